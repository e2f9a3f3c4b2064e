/*
 * Routes an intent carrying a "flag" extra and a serialized "message" payload to the screen for
 * that item, then finishes itself. initViewFromXML hides the window and zeroes the stored
 * "notification" count and the launcher badge. initData stops early if the user is not logged in
 * or a password or gesture auth screen is open, and offers to hang up an open TongHuaActivity
 * call. It then hands off to intentSkip, which lets an open WebViewActivity veto the jump before
 * dealData dispatches on the flag. Most handlers mark the item read through mQihuaJni.SetSeeInfo,
 * start InformationActivity with CLEAR_TOP as the base screen, then start the detail screen above
 * it.
 */
package com.ixvivik.qihua.notification;

import android.app.Activity;
import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.StartPageActivity;
import com.ixvivik.qihua.base.BaseNewActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.notification.screennotice.ScreenNoticeActivity;
import com.ixvivik.qihua.setting.gesturelock.GestureAuthActivity;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.soft.news.AuditActivity;
import com.ixvivik.qihua.soft.remind.RemindActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeDetailActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedUtil;

public class IntentSkipActivity extends BaseNewActivity{

    @Override
    public void initViewFromXML() {
        // Nothing is ever drawn here; the activity only launches other screens and finishes.
        setVisible(false);

        SharedUtil sharedUtil = new SharedUtil(this);
        // Zeroes the counter stored under "notification" so it matches the badge cleared on the
        // next line.
        sharedUtil.saveIntValue("notification", 0);
        //角标清除为0
        ShortcutBadger.applyCount(this, 0);

    }

    /**
     * 接收到信息
     */
    public void DataNews(){
        // A payload of another type makes this cast throw; dealData catches that, prints it and
        // still finishes.
        NewsVo newsVo = (NewsVo) getIntent().getSerializableExtra("message");
        if(newsVo==null){
            return;
        }

        if(newsVo!=null){
            // A revoked item is dropped entirely: it gets no read mark and no navigation.
            if(newsVo.Revoke==1){
                return;
            }
        }

        //审核
        Class activity;
        // ApproveFlag is boxed, so the null test comes first to avoid an unboxing exception. Only
        // 0 opens AuditActivity and leaves the item unread; null or any other value opens the web
        // view and marks it read with category 4.
        if(newsVo.ApproveFlag!=null && newsVo.ApproveFlag==0){
            activity = AuditActivity.class;
        }else{
            activity = WebViewActivity.class;
            //设置消息已读
            mQihuaJni.SetSeeInfo(4, newsVo.ID);
        }

        // Starting InformationActivity first with CLEAR_TOP closes anything above an existing
        // instance in the task, so Back from the detail screen lands there. Only this handler also
        // passes "from" = "skip".
        Intent intent = new Intent(this, InformationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isNeedShowAuthPage", true);
        intent.putExtra("from", "skip");
        startActivity(intent);

        // AuditActivity and WebViewActivity receive the same extras, so either target can read the
        // URL, subject, type and the whole NewsVo.
        startActivity(new Intent(this, activity)
                .putExtra("key_intowebviewpage", newsVo.URL)
                .putExtra("key_webviewpagetitle", newsVo.Subject)
                .putExtra("key_compytitle", newsVo.Type + "")
                .putExtra("data", newsVo)
                .putExtra("titleType", "xinwen"));
    }

    @Override
    public void initData() {

        // Without a login nothing is routed; the start page opens and this screen closes.
        if (!Save.isLogged(getApplicationContext())) {
            startActivity(new Intent(IntentSkipActivity.this, StartPageActivity.class));
            IntentSkipActivity.this.finish();
            return;
        }

        // Each lookup returns the instance ScreenManager is tracking for that class, or null if
        // none is open.
        final Activity passwordActivity = ScreenManager.getScreenManager().getActivity(PasswordAuthActivity.class);
        final Activity gestureActivity = ScreenManager.getScreenManager().getActivity(GestureAuthActivity.class);

        //密码或手势验证界面已打开时直接关闭
        if (passwordActivity != null || gestureActivity != null) {
            IntentSkipActivity.this.finish();
            return;
        }

        // With a call screen open, confirming the dialog ends the call before routing, and
        // cancelling closes this screen without routing.
        final Activity activity =  ScreenManager.getScreenManager().getActivity(TongHuaActivity.class);
        if (activity != null) {
            UIAlertView uIAlertView = new UIAlertView();
            uIAlertView.show("", "是否挂断网络电话", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isOk) {
                    if (isOk) {
                        ((TongHuaActivity) activity).exit();
                        intentSkip();
                    } else {
                        IntentSkipActivity.this.finish();
                    }
                }
            }, IntentSkipActivity.this);
        } else {
            intentSkip();
        }
    }

    /**
     * An open WebViewActivity gets the first say. isSkip true continues to dealData. False pops
     * ScreenNoticeActivity, finishes, and starts a WebViewActivity with no extras instead of the
     * item.
     */
    private void intentSkip() {
        //判断是否需要跳转界面
        final Activity srcActivity = ScreenManager.getScreenManager().getActivity(WebViewActivity.class);
        if (srcActivity != null) {
            ((WebViewActivity)srcActivity).intentSkip(new IntentSkipListener() {
                @Override
                public void callback(boolean isSkip) {
                    if (isSkip) {
                        dealData();
                    } else {
                        ScreenManager.getScreenManager().popActivity(ScreenNoticeActivity.class);
                        IntentSkipActivity.this.finish();
                        Intent intent = new Intent(IntentSkipActivity.this, WebViewActivity.class);
                        IntentSkipActivity.this.startActivity(intent);
                    }
                }
            });
        } else {
            dealData();
        }
    }

    /**
     * Callback through which WebViewActivity.intentSkip reports whether the pending jump may go
     * ahead.
     */
    public interface IntentSkipListener{
        void callback(boolean isSkip);
    }


    /**
     * Local notifications are cleared before any flag is read, so they go even if the handler
     * fails. Each flag is compared as "literal".equals(...), so a missing flag gives no exception
     * and falls through to the final else.
     */
    private void dealData() {
        //清空本地通知
        QIhuaAPP.getInstance().dbSevice().clearQihua_LocalNotication();

        try {
            // Each matched flag runs its handler, finishes and returns. A handler that returns
            // early on a null payload still ends here in finish, showing nothing.
            if ("news".equals(getIntent().getStringExtra("flag"))) {
                DataNews();
                finish();
                return;
            }

            if ("notice".equals(getIntent().getStringExtra("flag"))) {
                DataNotice();
                finish();
                return;
            }

            if ("chat".equals(getIntent().getStringExtra("flag"))) {

                DataMessage();
                finish();
                return;
            }

            if ("telNotice".equals(getIntent().getStringExtra("flag"))) {

                DataTelNotice();
                finish();
                return;
            }

            if ("remind".equals(getIntent().getStringExtra("flag"))) {

                DataRemind();
                finish();
                return;
            }

            if ("confSummary".equals(getIntent().getStringExtra("flag"))) {

                DataConfSummary();
                finish();
                return;
            }

            if ("appMessage".equals(getIntent().getStringExtra("flag"))) {

                DataAppMsg();
                finish();

                return;
            }

            if ("flow".equals(getIntent().getStringExtra("flag"))) {

                DataFlow();
                finish();

                return;
            }

            if ("approval".equals(getIntent().getStringExtra("flag"))) {

                DataApproval();
                finish();

                return;
            }


            // Both schedule flags share one handler and the same read category, 11.
            if ("schedule".equals(getIntent().getStringExtra("flag")) || "scheduleRemind".equals(getIntent().getStringExtra("flag"))) {
                DataSchedule();
                finish();

                return;
            }

            else {
                // An unknown or missing flag opens only the main screen, with no detail page.
                Intent intent = new Intent(this, InformationActivity.class);
                intent.putExtra("isNeedShowAuthPage", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } catch (Exception e){
            // Any exception from a handler or a payload cast stops routing, but control still
            // reaches the finish below, so this screen never lingers.
            e.printStackTrace();
        }

        finish();
    }


    /**
     * 接收到日程
     */
    private void DataSchedule() {
        // Marks the schedule read with category 11, then opens its detail page above the main
        // screen.
        Schedule schedule = (Schedule) getIntent().getSerializableExtra("message");
        if(schedule==null){
            return;
        }

        //设置消息已读
        mQihuaJni.SetSeeInfo(11, schedule.ID);

        Intent intent = new Intent(this, InformationActivity.class);
        intent.putExtra("isNeedShowAuthPage", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);


        Intent intent2 = new Intent(this, ScheduleDetailActivity.class);
        intent2.putExtra("schedule", schedule);
        startActivity(intent2);
    }


    /**
     * 接收到审批流程
     */
    private void DataApproval() {
        // The payload is used only for its ID and read mark (category 10); ApprovalMsgActivity
        // opens as a list with no extras.
        ApproveMsg approveMsg = (ApproveMsg) getIntent().getSerializableExtra("message");
        if(approveMsg==null){
            return;
        }

        //设置消息已读
        mQihuaJni.SetSeeInfo(10, approveMsg.ID);

        Intent intent = new Intent(this, InformationActivity.class);
        intent.putExtra("isNeedShowAuthPage", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        startActivity(new Intent(this, ApprovalMsgActivity.class));
    }


    private void DataFlow() {
        // Uses the same read category, 10, as DataApproval.
        YqflowInfo yqflowInfo = (YqflowInfo) getIntent().getSerializableExtra("message");
        if(yqflowInfo==null){
            return;
        }

        //设置消息已读
        mQihuaJni.SetSeeInfo(10, yqflowInfo.ID);

        Intent intent = new Intent(this, InformationActivity.class);
        intent.putExtra("isNeedShowAuthPage", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);


        Intent intent2;
        // flowtype 1 opens the car request detail; every other value, 0 included, opens the seal
        // request detail. Both get the flow ID as "flowId".
        if (yqflowInfo.flowtype == 1) {
            intent2 = new Intent(this, ApplyCarDetailActivity.class);
        } else {
            intent2 = new Intent(this, ApplySealDetailActivity.class);
        }
        intent2.putExtra("flowId", yqflowInfo.ID);
        startActivity(intent2);
    }

    private void DataConfSummary() {
        // Read category 9 uses this type's lowercase id field. The web view gets the URL and
        // payload but no title extra.
        ConfNoticeSummary confNoticeSummary = (ConfNoticeSummary) getIntent().getSerializableExtra("message");
        if(confNoticeSummary==null){
            return;
        }

        //设置消息已读
        mQihuaJni.SetSeeInfo(9, confNoticeSummary.id);

        Intent intent = new Intent(this, InformationActivity.class);
        intent.putExtra("isNeedShowAuthPage", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        Intent intent2 = new Intent(this, WebViewActivity.class)
                .putExtra("key_intowebviewpage", confNoticeSummary.URL)
                .putExtra("data", confNoticeSummary)
                .putExtra("titleType", "confSummary");
        startActivity(intent2);
    }

    private void DataAppMsg() {
        // Marks the item read with category 7 before branching. servtype 4 opens the leave record
        // web page from ExtData; 5 and 6 look up a stored Notice by relationid. Any other servtype
        // opens only the main screen.
        AppMessage appMessage = (AppMessage) getIntent().getSerializableExtra("message");
        if(appMessage == null){
            return;
        }

        //设置消息已读
        mQihuaJni.SetSeeInfo(7, appMessage.ID);


        Intent intent = new Intent(this, InformationActivity.class);
        intent.putExtra("isNeedShowAuthPage", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        switch (appMessage.servtype) {
            case 4: {
                //请假

                Intent intent2 = new Intent(this, WebViewActivity.class);
                intent2.putExtra("key_intowebviewpage", appMessage.ExtData);
                intent2.putExtra("key_webviewpagetitle", "请假记录");
                intent2.putExtra("data", appMessage);
                intent2.putExtra("titleType","CNLEAVE");
                startActivity(intent2);

                break;
            }

            case 5:
            case 6: {

                //消息
                Notice notice = QIhuaAPP.getInstance().dbSevice().getNoticeByServId(appMessage.relationid);
                //跳转到通知webview
                switchToNoticeWebView(notice);
                break;
            }

        }
    }

    /**
     * Revoke is a String here: null or any value other than "1" marks the notice read with
     * category 1 and opens it; "1" returns without navigation. A null notice from the local lookup
     * also returns quietly, leaving only the main screen open.
     */
    public void switchToNoticeWebView(Notice datainfo) {
        if (datainfo == null)
            return;
        if (datainfo.Revoke == null || !datainfo.Revoke.equals("1")) {

            //设置消息已读
            mQihuaJni.SetSeeInfo(1, datainfo.ID);
        }
        else {
            return;
        }

        Intent intent2 = new Intent(this, WebViewActivity.class)
                .putExtra("key_intowebviewpage", datainfo.URL)
                .putExtra("key_webviewpagetitle", datainfo.Subject)
                .putExtra("key_compytitle", datainfo.Type + "")
                .putExtra("data", datainfo)
                .putExtra("titleType", "tongzhi");
        startActivity(intent2);
    }


    /**
     * This handler sets no read mark. A null payload still opens the main screen, so a chat tap
     * never leaves the user nowhere.
     */
    private void DataMessage() {
        Message message = (Message) getIntent().getSerializableExtra("message");

        if (null == message) {
            Intent intent = new Intent(IntentSkipActivity.this, InformationActivity.class);
            intent.putExtra("isNeedShowAuthPage", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }

        // totype 0 opens a one-to-one chat from the message's user info; 1 needs a separate
        // "ChatGroup" extra. Any other value starts nothing at all, not even the main screen.
        if (message.totype == 0) {
            //单聊

            Intent intent = new Intent(IntentSkipActivity.this, InformationActivity.class);
            intent.putExtra("isNeedShowAuthPage", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);


            // CLEAR_TOP closes screens above an existing chat instance in the task, so repeated
            // taps do not stack chat screens.
            Intent intentChat = new Intent(this, ChatMessageAcivity.class);
            intentChat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentChat.putExtra("User", message.userInfor);
            startActivity(intentChat);
        } else if (message.totype == 1) {
            //群聊

            ChatGroup eneity = (ChatGroup) getIntent().getSerializableExtra("ChatGroup");

            // The group payload travels in its own extra. Without it the user lands on the main
            // screen only.
            if (null == eneity) {
                Intent intent = new Intent(IntentSkipActivity.this, InformationActivity.class);
                intent.putExtra("isNeedShowAuthPage", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
            }

            MLog.i("mmm", "group = " + eneity);
            MLog.i("mmm", "group = " + eneity.GroupAccount);

            Intent intent = new Intent(IntentSkipActivity.this, InformationActivity.class);
            intent.putExtra("isNeedShowAuthPage", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            Intent intentChat = new Intent(this, ChatMessageAcivity.class);
            intentChat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentChat.putExtra("ChatGroup", eneity);
            startActivity(intentChat);
        }
    }


    /**
     * 提醒
     */
    private void DataRemind() {
        // Marks the remind read with category 6, then branches on RemindType: 1 opens the memo
        // list, 5 opens a stored TelNotice, and any other value opens a stored Notice. Both
        // lookups key on NotifyId.
        Recvremind recvremind = (Recvremind) getIntent().getSerializableExtra("message");

        if(recvremind == null){
            return;
        }

        //设置消息已读
        mQihuaJni.SetSeeInfo(6, recvremind.ID);


        Intent intent = new Intent(this, InformationActivity.class);
        intent.putExtra("isNeedShowAuthPage", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);


        if (recvremind.RemindType == 1) {             //个人备忘录
            Intent intentRemind = new Intent(this, RemindActivity.class);
            startActivity(intentRemind);
        } else if (recvremind.RemindType == 5) {    //消息
            TelNotice telNotice = QIhuaAPP.getInstance().dbSevice().getTelNoticeByServId(recvremind.NotifyId);
            // The linked TelNotice is marked read with category 5 even when the local lookup finds
            // nothing.
            mQihuaJni.SetSeeInfo(5, recvremind.NotifyId);
            // A missing record or ID 0 counts as not found and falls back to the remind list.
            if (telNotice == null || telNotice.ID == 0) {
                Intent intentRemind = new Intent(this, RemindActivity.class);
                startActivity(intentRemind);
            } else {
                Intent intentTelNotice = new Intent(this, TelNoticeDetailActivity.class);
                intentTelNotice.putExtra("TelNotice", telNotice);
                startActivity(intentTelNotice);
            }
        }else{
            // Unlike switchToNoticeWebView, this path checks no revoked state.
            Notice notice = QIhuaAPP.getInstance().dbSevice().getNoticeByServId(recvremind.NotifyId);
            // ID is null-checked before comparing with 0. A null, zero or missing notice falls
            // back to the remind list.
            if(notice==null||notice.ID==null||notice.ID==0){
                Intent intentRemind = new Intent(this, RemindActivity.class);
                startActivity(intentRemind);
            }else{
                // Integer.valueOf(1).equals(...) tolerates a null subtype. subtype 1 gives read
                // category 8; null or any other value gives 1.
                mQihuaJni.SetSeeInfo(Integer.valueOf(1).equals(notice.subtype) ? 8 : 1, notice.ID);
                Intent intent2 = new Intent(this, WebViewActivity.class)
                        .putExtra("key_intowebviewpage", notice.URL)
                        .putExtra("key_webviewpagetitle", notice.Subject)
                        .putExtra("key_compytitle", notice.Type + "")
                        .putExtra("data", notice)
                        .putExtra("titleType", "tongzhi");
                startActivity(intent2);
            }
        }

    }


    /**
     * 接收到消息
     */
    private void DataTelNotice() {
        // Marks the TelNotice read with category 5, then shows it in its detail screen above the
        // main screen.
        TelNotice telNotice = (TelNotice) getIntent().getSerializableExtra("message");
        if(telNotice==null){
            return;
        }

        //设置消息已读
        mQihuaJni.SetSeeInfo(5, telNotice.ID);

        Intent intent = new Intent(this, InformationActivity.class);
        intent.putExtra("isNeedShowAuthPage", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        Intent intent2 = new Intent(this, TelNoticeDetailActivity.class);
        intent2.putExtra("TelNotice", telNotice);
        startActivity(intent2);
    }

    /**
     * 接收到通知
     */
    private void DataNotice() {
        // Type is a String parsed to int. A non-numeric value throws NumberFormatException, which
        // dealData catches, so nothing opens.
        Notice notice = (Notice) getIntent().getSerializableExtra("message");
        if(notice==null){
            return;
        }

        String titleType = "";

        //类型
        int type = Integer.parseInt(notice.Type);
        // Type 0 gives read category 2 and titleType "gonggao"; 1 gives 3 and "diaocha". For 2,
        // subtype 1 gives 8, else 1, with "tongzhi". Any other number sets no read mark, yet the
        // web view still opens with titleType left as "".
        switch (type){
            case 0:
                //设置消息已读
                mQihuaJni.SetSeeInfo(2, notice.ID);
                titleType = "gonggao";
                break;
            case 1:
                //设置消息已读
                mQihuaJni.SetSeeInfo(3, notice.ID);
                titleType = "diaocha";
                break;
            case 2:
                if(notice.subtype == 1){
                    mQihuaJni.SetSeeInfo(8, notice.ID);
                }else{
                    //设置消息已读
                    mQihuaJni.SetSeeInfo(1, notice.ID);
                }

                titleType = "tongzhi";
                break;
        }

        Intent intent = new Intent(this, InformationActivity.class);
        intent.putExtra("isNeedShowAuthPage", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        startActivity(new Intent(this, WebViewActivity.class)
                .putExtra("key_intowebviewpage", notice.URL)
                .putExtra("key_webviewpagetitle", notice.Subject)
                .putExtra("key_compytitle", notice.Type + "")
                .putExtra("data", notice)
                .putExtra("titleType", titleType));
    }

    @Override
    public void initListener() {

    }

    @Override
    public void fillView() {

    }
}
