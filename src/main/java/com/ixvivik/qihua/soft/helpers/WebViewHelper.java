/*
 * Backs a message-detail screen that hosts an ADWebView. It sets the title, decides which
 * top-right menu and buttons show for the page currently loaded, and sends menu taps to the
 * collect, remind, transmit and meeting helpers built in the constructor. The message object and
 * its type string, both fixed at construction, drive every decision; for summary and leave types
 * the related Notice is looked up through DBSevice. Going back, and jumps out of the screen on
 * some pages, first inject a script that calls prompt with a code, and onJsPrompt finishes the
 * action once it receives that code and the page's answer. Contact choices come back through
 * activityResult, which reads the shared selection in ChooseHelper.
 */
package com.ixvivik.qihua.soft.helpers;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.IntentSkipActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.view.ADWebView;
import com.ixvivik.qihua.view.TitleBarMenu;

import java.util.ArrayList;
import java.util.List;

public class WebViewHelper {

    //消息数据
    private Object data;
    //消息类型
    private String type;
    //自定义菜单
    private TitleBarMenu titleBarMenu;
    private BaseActivity activity;
    /**
     * Menu labels rebuilt by configMenus. showMenu matches taps against these exact strings, so a
     * label changed here must also change there.
     */
    private List<String> menus = new ArrayList<>();
    //webview
    private ADWebView adWebView;
    private QihuaJni mQihuaJni;
    //DBSevice
    private DBSevice dbSevice;
    //收发人员
    private final RecvUserHelper fsfwHelper;
    //收藏方法类
    private CollectUtil collectUtil;
    //提醒方法类
    private RemindUtil remindUtil;
    //转发方法类
    private TransmitUtil transmitUtil;
    //会议方法类
    private MeetingNoticeUtil meetingNoticeUtil;

    //追加与会人选择code
    public static final int ADD_CONF_REQUEST_CODE = 13;
    //跳转参会人表单code
    public static final int ADD_JOIN_REQUEST_CODE = 15;


    /**
     * 选择转发联系人
     */
    public static final int TRANSMIT_REQUEST_CODE = 12;

    /**
     * 移除参会人
     */
    public static final int REMOVE_REQUEST_CODE = 14;

    /**
     * Set by intentSkip and answered later in onJsPrompt under PROMPT_INTENT_SKIP; it stays set
     * after the callback.
     */
    IntentSkipActivity.IntentSkipListener intentSkipListener;

    /**
     * 提醒前验证确认结果
     */
    public static final int PROMPT_GET_ANSWER_REMIND = 100;

    /**
     * Prompt code whose confirmed answer makes onJsPrompt call transmitUtil.transmit. All prompt
     * codes here are distinct because onJsPrompt switches on them.
     */
    public static final int PROMPT_GET_ANSWER_TRANSMIT = 200;


    /**
     * 返回时验证确认结果
     */
    public static final int PROMPT_GET_ANSWER_BACK = 300;

    /**
     * 会议纪要验证结果
     */
    public static final int PROMPT_GET_ANSWER_ADDMINUTE = 400;

    /**
     * 表单为空判断
     */
    public static final int PROMPT_IS_EMPTY_FORM = 500;


    /**
     * intent跳转前验证确认结果
     */
    public static final int PROMPT_INTENT_SKIP = 600;


    /**
     * Takes the app-wide jni and database from QIhuaAPP, so the application instance must exist
     * first. All four helpers get the same data object, and the remind, transmit and meeting
     * helpers also receive this instance.
     */
    public WebViewHelper(BaseActivity activity, Object data, String type, ADWebView adWebView) {
        this.activity = activity;
        this.data = data;
        this.type = type;
        this.adWebView = adWebView;
        mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
        dbSevice = QIhuaAPP.getInstance().dbSevice();
        titleBarMenu = new TitleBarMenu(activity);
        fsfwHelper = new RecvUserHelper();
        collectUtil = new CollectUtil(mQihuaJni, dbSevice, data, activity);
        remindUtil = new RemindUtil(activity, mQihuaJni, dbSevice, data,this);
        transmitUtil = new TransmitUtil(activity, mQihuaJni, dbSevice, data,this);
        meetingNoticeUtil = new MeetingNoticeUtil(activity, mQihuaJni, dbSevice, data,this);
    }

    public void configTitle(TextView textView) {

        // type must not be null, since equals is called on it. CNLEAVE and APPROVE_TYPE_CONFLEAVE
        // both get the leave-record title, and an unknown type leaves the text view unchanged.
        if (type.equals("tongzhi")) {
            textView.setText("通知");
        } else if (type.equals("gonggao")) {
            textView.setText("公告");
        } else if (type.equals("diaocha")) {
            textView.setText("调查");
        } else if (type.equals("xinwen")) {
            textView.setText("新闻");
        } else if (type.equals("confSummary")) {
            textView.setText("会议纪要");
        } else if (type.equals("CNLEAVE")) {
            textView.setText("请假记录");
        } else if (type.equals("flow_instruction")) {
            textView.setText("审批说明");
        }
        else if (type.equals("APPROVE_TYPE_CONFLEAVE")) {
            textView.setText("请假记录");
        }
    }

    /**
     * 自定义菜单
     *
     * @param type 页面类型
     * @param url  当前链接
     */
    private void configMenus(String type, String url) {
        // Cleared first so that repeated calls from configMenuVisible do not stack duplicate
        // labels.
        menus.clear();
        if (type.equals("tongzhi")) {
            if (data instanceof Notice) {
                Notice notice = (Notice) data;

                ConfNoticeSummary confNoticeSummary = dbSevice.getSummaryByNoticeServerID(notice.ServID);

                menus.clear();
                // On the notice detail page the notice itself is the collect and forward target.
                // On the meeting-summary page the summary record is the target, and only collect
                // and forward are offered. Any other url, including null from configMenus(String),
                // leaves the tongzhi menu empty.
                if (notice != null && !TextUtils.isEmpty(url) && url.endsWith(Router.NOTICE_DETAIL)) {
                    setNoticeMenu(notice);
                    collectUtil.setNotice(notice);
                    transmitUtil.setNotice(notice);
                } else if (!TextUtils.isEmpty(url) && url.endsWith(Router.REQUEST_CON_SUMMARY)) {
                    menus.add("收藏");
                    menus.add("转发");
                    collectUtil.setNotice(confNoticeSummary);
                    transmitUtil.setNotice(confNoticeSummary);
                }
            }
        } else if (type.equals("gonggao") || type.equals("xinwen")) {
            // Announcements and news only offer collect, and no helper is given a target here.
            menus.add("收藏");
        } else if (type.equals("confSummary")) {
            if (data != null && data instanceof ConfNoticeSummary) {
                configConfSummaryMenu(url);
            }
        } else if (type.equals("CNLEAVE")) {
            if (data != null && data instanceof AppMessage) {
                configLeaveMenu();
            }
        } else if (type.equals("APPROVE_TYPE_CONFLEAVE")) {
            if (data != null && data instanceof Notice) {
                configApproveLeaveMenu();
            }
        }
    }

    //请假审批消息详情配置菜单相关逻辑
    private void configApproveLeaveMenu() {
        // Here data is itself the Notice, so unlike configLeaveMenu no database lookup is needed.
        Notice notice = (Notice) data;

        collectUtil.setNotice(notice);
        remindUtil.setNotice(notice);
        transmitUtil.setNotice(notice);
        meetingNoticeUtil.setNotice(notice);
        //获取该消息发送方式
        if (notice != null) {
            setNoticeMenu(notice);
        }
    }

    //配置请假消息详情收藏等菜单相关逻辑
    private void configLeaveMenu() {
        // Leave messages point to their notice through relationid. If no such notice is stored,
        // every helper receives null and no menu items are added.
        Notice notice = dbSevice.getNoticeByServId(((AppMessage) data).relationid);

        collectUtil.setNotice(notice);
        remindUtil.setNotice(notice);
        transmitUtil.setNotice(notice);
        meetingNoticeUtil.setNotice(notice);
        //获取该消息发送方式
        if (notice != null) {
            setNoticeMenu(notice);
        }
    }

    //配置会议纪要消息详情收藏等菜单相关逻辑
    private void configConfSummaryMenu(String url) {
        ConfNoticeSummary meet = (ConfNoticeSummary) data;

        // The notice detail page gets the full notice menu. Any other url, including null, gets
        // collect and forward aimed at the summary itself.
        Notice notice = dbSevice.getNoticeByServId(meet.noticeid);
        if (notice != null) {
            meetingNoticeUtil.setNotice(notice);
        }
        if (notice != null && !TextUtils.isEmpty(url) && url.endsWith(Router.NOTICE_DETAIL)) {
            setNoticeMenu(notice);
            collectUtil.setNotice(notice);
            transmitUtil.setNotice(notice);
        } else {
            menus.add("收藏");
            menus.add("转发");
            // These helpers receive the raw ConfNoticeSummary rather than a Notice.
            collectUtil.setNotice(data);
            transmitUtil.setNotice(data);
        }
    }


    /**
     * Builds the menu without a url. A tongzhi type then gets no items, and confSummary falls to
     * its collect-and-forward branch.
     */
    public void configMenus(String type) {
        configMenus(type, null);
    }

    /**
     * 设置会议通知的追加与会人、会议纪要和变更菜单
     */
    private void setNoticeMenu(Notice notice) {
        // Only a sent meeting notice (subtype 1, SendFlag "1") gets meeting items. Example: fwid 0
        // and modifyid 0 give add participants, a summary item and change; fwid 0 with a nonzero
        // modifyid gives only change; a nonzero fwid gives none.
        if (notice != null && notice.subtype != null && notice.subtype == 1 && !TextUtils.isEmpty(notice.SendFlag) && notice.SendFlag.equals("1")) {
            if (notice.fwid == 0 && notice.modifyid == 0) {
                menus.add("追加与会人");

                // A 0 result offers writing a summary and anything else offers editing it. Both
                // labels lead to the same meetMinutesClick.
                if (dbSevice.getMeetingSummaryisSend(notice.ServID) == 0) {
                    menus.add("编写会议纪要");
                } else {
                    menus.add("修改会议纪要");
                }
            }
            if (notice.fwid == 0)
                menus.add("变更");
        }
        // Collect, remind and forward are added for every notice, meeting or not.
        addType();
    }

    /**
     * 添加收藏，提醒，转发  按钮
     */
    private void addType() {
        // Collect is always offered. Remind is skipped for confSummary. Like forward, remind also
        // needs the native layer to report its service as both supported and creatable.
        menus.add("收藏");
        if (!type.equals("confSummary")) {
            //判断提醒功能是否可用
            if (mQihuaJni.SupportService(10) != 0 && mQihuaJni.AuthServiceCreate(10) != 0) {
                menus.add("提醒");
            }
        }
        //判断转发功能是否可用
        if (mQihuaJni.SupportService(3) != 0 && mQihuaJni.AuthServiceCreate(3) != 0) {
            menus.add("转发");
        }
    }

    //菜单是否可见
    public boolean isCanShowMenu() {
        // Only a tongzhi Notice is checked for revocation: Revoke "1" hides the menu. As a side
        // effect the check passes the notice id to the web view. gonggao, xinwen and confSummary
        // always show the menu, and null data hides it.
        if (data != null) {
            if (data instanceof Notice && type.equals("tongzhi")) {
                adWebView.setNoticeId(((Notice) data).ServID);
                return ((Notice) data).Revoke == null || !((Notice) data).Revoke.equals("1");
            } else if (type.equals("gonggao") || type.equals("xinwen") || type.equals("confSummary")) {
                return true;
            }
        }
        return false;
    }


    //获取会议纪要或者请假记录通知信息
    private boolean isCanShowMenuExt() {
        // Covers types whose notice is found indirectly. Like isCanShowMenu it passes the notice
        // id to the web view, and it hides the menu for a revoked or missing notice.
        if (data == null) {
            return false;
        }
        Notice notice = null;
        if (type.equals("confSummary")) {
            notice = dbSevice.getNoticeByServId(((ConfNoticeSummary) data).noticeid);
        } else if (type.equals("CNLEAVE")) {
            notice = dbSevice.getNoticeByServId(((AppMessage) data).relationid);
        } else if (type.equals("APPROVE_TYPE_CONFLEAVE")) {
            notice = (Notice) data;
        }
        if (notice != null) {
            adWebView.setNoticeId(notice.ServID);
            return notice.Revoke == null || !notice.Revoke.equals("1");
        } else {
            return false;
        }
    }

    /**
     * Both export checks return false, so configMenuVisible never shows the export button.
     */
    public boolean isCanShowExport() {
        return false;
    }

    public boolean isCanShowExportExt() {
        return false;
    }

    /**
     * Shows add-participant for any sent tongzhi notice (SendFlag "1"), whatever its subtype.
     */
    public boolean isCanShowAddPerson() {
        if (data instanceof Notice && type.equals("tongzhi")) {
            Notice notice = (Notice) data;
            return !TextUtils.isEmpty(notice.SendFlag) && notice.SendFlag.equals("1");
        }
        return false;
    }

    /**
     * Same rule as isCanShowAddPerson, applied to the related notice of summary and leave types.
     * Any other type gives false.
     */
    public boolean isCanShowAddPersonExt() {
        Notice notice = null;
        if (type.equals("confSummary")) {
            notice = dbSevice.getNoticeByServId(((ConfNoticeSummary) data).noticeid);
        } else if (type.equals("CNLEAVE")) {
            notice = dbSevice.getNoticeByServId(((AppMessage) data).relationid);
        } else if (type.equals("APPROVE_TYPE_CONFLEAVE")) {
            notice = (Notice) data;
        }
        return notice != null && !TextUtils.isEmpty(notice.SendFlag) && notice.SendFlag.equals("1");

    }


    public void configMenuVisible(RelativeLayout menuBt, TextView exportMessage, TextView attendMessage, String url) {
        // All three views start hidden, so an empty url leaves everything hidden and skips
        // rebuilding the menu.
        attendMessage.setVisibility(View.GONE);
        exportMessage.setVisibility(View.GONE);
        menuBt.setVisibility(View.GONE);
        if (TextUtils.isEmpty(url))
            return;
        // Drops the query string so endsWith matches the route: "/notice/detail.do?id=5" becomes
        // "/notice/detail.do".
        int index = url.indexOf("?");
        if (index >= 0) {
            url = url.substring(0, index);
        }
        //是否可显示右上角菜单,是否是完全地址
        if ((url.endsWith(Router.NOTICE_DETAIL) || url.endsWith(Router.REQUEST_CON_SUMMARY))
                && (isCanShowMenu() || isCanShowMenuExt())) {
            menuBt.setVisibility(View.VISIBLE);
        } else {
            //不是完全的地址 webview cangoback()
            if (adWebView.webView != null && adWebView.webView.canGoBack()) {
                //导出结果按钮处理
                if (url.endsWith(Router.NOTICE_READ_BEFORE)) {
                    if (isCanShowExport() || isCanShowExportExt()) {
                        exportMessage.setVisibility(View.VISIBLE);
                    }
                } else if (url.endsWith(Router.NOTICE_READ_END)) {
                    //是否可增加联系人(可点击)
                    if (isCanShowAddPerson() || isCanShowAddPersonExt()) {
                        attendMessage.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // With no web history only the direct check applies, so CNLEAVE and
                // APPROVE_TYPE_CONFLEAVE get no menu here.
                if (isCanShowMenu()) {
                    menuBt.setVisibility(View.VISIBLE);
                }
            }
        }
        // Menu items are rebuilt from the stripped url even when the button stays hidden.
        configMenus(type, url);
    }


    //返回处理，必要时先通过页面脚本校验
    public void activityFinish() {
        String url = adWebView.webView.getUrl();
        // With no page url the activity closes at once.
        if (TextUtils.isEmpty(url)) {
            activity.finish();
            return;
        }
        int index = url.indexOf("?");
        if (index >= 0) {
            url = url.substring(0, index);
        }
        boolean isNeedChoice = isNeedChoice();
        // The leave-request page asks the script whether the form has content. The detail page of
        // a subtype 1 or 2 notice asks whether the user has confirmed. Both checks run only while
        // ConUtil reports a connection, and the actual goBack or finish then happens in
        // onJsPrompt.
        if (url.endsWith(Router.REQUEST_LEAVE) && ConUtil.isConn(activity)) {
            loadIsEmptyForm(PROMPT_IS_EMPTY_FORM);
        } else if (url.endsWith(Router.NOTICE_DETAIL) && isNeedChoice && ConUtil.isConn(activity)) {
            loadGetAnswer(PROMPT_GET_ANSWER_BACK);
        } else {
            // Otherwise it steps back in web history after hiding the reload message, and closes
            // only at the root.
            if (adWebView.webView.canGoBack()) {
                adWebView.hideReloadMsg();
                adWebView.webView.goBack();
            } else {
                activity.finish();
            }
        }
    }


    /**
     * 通知子类型为1或2时需要确认
     *
     * @return 是否需要确认
     */
    public boolean isNeedChoice() {
        // Example: a tongzhi Notice with subtype 2 gives true; subtype 3 or a null subtype gives
        // false.
        if (!TextUtils.isEmpty(type) && type.equals("tongzhi")) {
            if (data != null && data instanceof Notice) {
                Notice notice = (Notice) data;
                if (notice != null && notice.subtype != null && (notice.subtype == 1 || notice.subtype == 2)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void showMenu(View view) {

        // Taps are dispatched by label text, so both summary labels reach meetMinutesClick and an
        // unknown label does nothing.
        titleBarMenu.show(view, menus, new TitleBarMenu.TitleBarMenuClickListener() {
            @Override
            public void onClick(int index, String text) {
                if (text.equals("收藏")) {
                    collectUtil.collect();
                } else if (text.equals("提醒")) {
                    remindUtil.remindClick();
                } else if (text.equals("转发")) {
                    transmitUtil.transmitClick();
                } else if (text.equals("编写会议纪要")) {
                    meetingNoticeUtil.meetMinutesClick();
                } else if (text.equals("修改会议纪要")) {
                    meetingNoticeUtil.meetMinutesClick();
                } else if (text.equals("追加与会人")) {
                    meetingNoticeUtil.addParticipants();
                } else if (text.equals("变更")) {
                    meetingNoticeUtil.modifyMeeting();
                }
            }
        });
    }

    public void addjoinpants() {
        meetingNoticeUtil.addjoinpants();
    }

    /**
     * js注入getAnswer函数
     *
     * @param promptId prompt code
     */
    protected void loadGetAnswer(int promptId) {
        // The script passes the result of getAnswer() as the prompt text, or false when the page
        // defines no such function, and passes the code as the default text. Example: code 300
        // produces prompt(..., '300'). onJsPrompt blocks only on "0", so any other answer lets the
        // action go on.
        adWebView.webView.loadUrl(
                "javascript:prompt(" +
                        "typeof getAnswer === 'function'&&getAnswer()," +
                        "'" + promptId + "')"
        );
    }


    /**
     * 判断表单是否填写成功
     *
     * @param promptId prompt code
     */
    protected void loadIsEmptyForm(int promptId) {
        // Same pattern with isEmptyForm; onJsPrompt reads "1" as a form with content and asks
        // before leaving.
        adWebView.webView.loadUrl(
                "javascript:prompt(" +
                        "typeof isEmptyForm === 'function'&&isEmptyForm()," +
                        "'" + promptId + "')"
        );
    }


    /**
     * onJsPrompt钩子处理
     *
     * @param value 脚本返回值
     * @param code  prompt code
     */
    public boolean onJsPrompt(String value, String code) {

        // code must be numeric, or Integer.parseInt throws NumberFormatException. Unknown codes
        // skip every case and return false.
        int promptCode = Integer.parseInt(code);
        switch (promptCode) {
            case PROMPT_GET_ANSWER_ADDMINUTE:
                // Exactly "0" means not yet confirmed and shows a notice. Any other value, null
                // included, lets the action go on.
                if (value != null && value.equals("0")) {
                    new UIAlertView().show("提示", "您还没有确认，请先确认",
                            "", "知道了", null, activity);
                } else {
                    //用户已填写，可以编写会议纪要
                    meetingNoticeUtil.addMeetingMinutes();
                }
                // The confirm cases return true, while the form and intent-skip cases break and
                // return false.
                return true;
            case PROMPT_GET_ANSWER_REMIND:
                if (value != null && value.equals("0")) {
                    new UIAlertView().show("提示", "您还没有确认，请先确认",
                            "", "知道了", null, activity);
                } else {
                    remindUtil.remind();
                }
                return true;
            case PROMPT_GET_ANSWER_BACK:
                if (value != null && value.equals("0")) {
                    new UIAlertView().show("提示", "您还没有确认，请先确认",
                            "", "知道了", null, activity);
                } else {
                    activity.finish();
                }
                return true;
            case PROMPT_GET_ANSWER_TRANSMIT:
                if (value != null && value.equals("0")) {
                    new UIAlertView().show("提示", "您还没有确认，请先确认",
                            "", "知道了", null, activity);
                } else {
                    transmitUtil.transmit();
                }
                return true;
            case PROMPT_IS_EMPTY_FORM:
                if (value != null && value.equals("1")) {
                    // Asks before dropping a filled leave form; cancelling leaves the page as it
                    // is.
                    new UIAlertView().show("提示", "确定放弃当前请假申请吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean isOk) {
                            if (isOk) {
                                if (adWebView.webView.canGoBack()) {
                                    adWebView.hideReloadMsg();
                                    adWebView.webView.goBack();
                                } else {
                                    activity.finish();
                                }
                            }
                        }
                    }, activity);
                } else {
                    // An empty form goes back at once, like a normal back press.
                    if (adWebView.webView.canGoBack()) {
                        adWebView.hideReloadMsg();
                        adWebView.webView.goBack();
                    } else {
                        activity.finish();
                    }
                }
                break;
            case PROMPT_INTENT_SKIP:

                // With no listener set, the answer is dropped. "0" refuses the jump and any other
                // value allows it.
                if (intentSkipListener != null) {
                    if (value != null && value.equals("0")) {
                        intentSkipListener.callback(false);
                    } else {
                        intentSkipListener.callback(true);
                    }
                }
                break;

        }
        return false;
    }


    /**
     * 选择联系人
     */
    protected void chooseUser(String title, int reqcode, ArrayList<UserInfor> userInfors) {

        // The previous selection is cleared before the given users are preselected, so a null list
        // opens the chooser with nothing selected. The result returns to activityResult under
        // reqcode.
        fsfwHelper.clearWorksArray();
        if (userInfors != null) {
            fsfwHelper.setWorksArray(userInfors);
        }
        fsfwHelper.chooseUser(activity, Message_Choose.class,
                title,
                reqcode);
    }

    /**
     * 选择联系人
     */
    protected void chooseUser(String title, int reqcode) {
        chooseUser(title, reqcode, null);
    }


    /**
     * Prefixes each ID with a comma, then drops the first character: IDs a, b and c give ",a,b,c"
     * and then "a,b,c". A null or empty list gives the empty string.
     */
    protected String getRecvUsers(ArrayList<UserInfor> allSelectedUnit) {
        String friendUserID = "";

        if (allSelectedUnit != null && allSelectedUnit.size() > 0) {
            for (int i = 0; i < allSelectedUnit.size(); i++) {
                friendUserID += "," + allSelectedUnit.get(i).UserID;
            }
            friendUserID = friendUserID.substring(1);
        }

        return friendUserID;
    }

    /**
     * 转发和选择联系人出现在此响应结果
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. The choice is read from the static
        // ChooseHelper.allSelectedUser and copied with a shallow ArrayList clone before it is
        // passed on.
        if (resultCode == Activity.RESULT_OK) {
            //  选择转发的联系人
            if (requestCode == TRANSMIT_REQUEST_CODE) {

                ArrayList<UserInfor> forwardList = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
                // An empty forward choice only shows a toast and opens no dialog.
                if (forwardList == null || forwardList.size() == 0) {
                    Toast.makeText(activity, "请选择转发人员", Toast.LENGTH_SHORT).show();
                } else {
                    transmitUtil.showTransmitDialog(forwardList);
                }

            } else if (requestCode == ADD_CONF_REQUEST_CODE) {
                ArrayList<UserInfor> addconfCompere = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
                // Both participant codes go to showPartDialog, with the request code passed along
                // with the list.
                meetingNoticeUtil.showPartDialog(addconfCompere,ADD_CONF_REQUEST_CODE);
            } else if (requestCode == ADD_JOIN_REQUEST_CODE) {
                ArrayList<UserInfor> addjoinper = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
                meetingNoticeUtil.showPartDialog(addjoinper,ADD_JOIN_REQUEST_CODE);
            } else if (requestCode == 1200) {
                //刷新界面
                adWebView.webView.reload();
            }
        }
    }

    public void release() {
        titleBarMenu.dismiss();
    }


    /**
     * Mirrors activityFinish for jumps out of the screen. With no url, or no confirmation needed,
     * the listener gets true at once. Otherwise the answer arrives later through onJsPrompt under
     * PROMPT_INTENT_SKIP, which is why the listener is stored first.
     */
    public void intentSkip(IntentSkipActivity.IntentSkipListener listener) {
        this.intentSkipListener = listener;
        String url = adWebView.webView.getUrl();
        if (TextUtils.isEmpty(url)) {
            listener.callback(true);
            return;
        }
        int index = url.indexOf("?");
        if (index >= 0) {
            url = url.substring(0, index);
        }
        boolean isNeedChoice = isNeedChoice();
        if (url.endsWith(Router.NOTICE_DETAIL) && isNeedChoice && ConUtil.isConn(activity)) {
            loadGetAnswer(PROMPT_INTENT_SKIP);
        } else {
            listener.callback(true);

        }
    }


    /**
     * Route suffixes matched with endsWith against urls whose query string has already been
     * removed.
     */
    class Router {
        public static final String NOTICE_DETAIL = "/notice/detail.do";
        public static final String REQUEST_LEAVE = "/notice/toRequestLeave.do";
        public static final String REQUEST_CON_SUMMARY = "/notice/toMeetingSummary.do";
        public static final String NOTICE_READ_BEFORE =  "/notice/toJoinNoticeReadrec.do";
        public static final String NOTICE_READ_END = "/notice/toMeetingSign.do";
    }
}
