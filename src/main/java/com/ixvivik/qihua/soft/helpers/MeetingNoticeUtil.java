/*
 * Carries out actions on one meeting notice for a web-view screen: adding minutes, appending or
 * inviting participants, and sending a change message. The notice comes from the constructor, but
 * only when the object passed is a Notice, or from setNotice. Adding participants takes two steps:
 * addParticipants or addjoinpants opens the WebViewHelper user picker with the current recipients
 * and a request code, and showPartDialog later takes the chosen users and that code, asks for
 * confirmation and sends them through QihuaJni. Each native send is followed by a loading dialog.
 */
package com.ixvivik.qihua.soft.helpers;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMinuteActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeetingNoticeUtil{

    /**
     * Null when the constructor's object was not a Notice.
     */
    private Notice notice;
    private BaseActivity context;
    private WebViewHelper helper;
    private QihuaJni mQihuaJni;
    private DBSevice dbSevice;

    public MeetingNoticeUtil(BaseActivity context,QihuaJni mQihuaJni,DBSevice dbSevice,Object object,WebViewHelper helper){
        this.context = context;
        this.mQihuaJni = mQihuaJni;
        this.dbSevice = dbSevice;
        this.helper = helper;
        if(object!=null&&object instanceof Notice){
            notice = (Notice) object;
        }
    }
    /**
     * When subtype is 1 or 2, the web view is first asked for an answer tagged
     * PROMPT_GET_ANSWER_ADDMINUTE; otherwise the minutes screen opens right away.
     */
    public void meetMinutesClick() {
        if (isNeedChoice()) {//需要选择
            helper.loadGetAnswer(WebViewHelper.PROMPT_GET_ANSWER_ADDMINUTE);
        } else {//不需要选择
            addMeetingMinutes();
        }
    }
    /**
     * 添加会议纪要
     */
    public void addMeetingMinutes() {
        Intent mIntent = new Intent(context, AddMinuteActivity.class);
        // Passes the server-side ServID, not the local ID that the native send calls below use.
        mIntent.putExtra("noticeId", notice.ServID);
        context.startActivity(mIntent);
    }

    public boolean isNeedChoice() {
        if(notice ==null){
            return false;
        }
        // Subtype is a boxed value, so it is null-checked before the comparison; a null subtype
        // means no choice is needed.
        return notice != null && notice.subtype != null && (notice.subtype == 1 || notice.subtype == 2);
    }
    /**
     * 追加与会人
     */
    public void addParticipants() {
        // Repeated fast taps are dropped so the picker is not opened twice.
        if(FastClickUtil.isFastClick()){
            return;
        }
        // Appending is refused once Utility.isEnd reports that the start time has passed, as the
        // toast says.
        if (Utility.isEnd(notice.startTime)) {
            Toast.makeText(context, "会议已开始，不能追加与会人", Toast.LENGTH_SHORT).show();
            return;
        }
        // The current recipients go to the picker together with the request code that
        // showPartDialog checks later.
        ArrayList<UserInfor> user = getNoticeRecvUsers();
        helper.chooseUser("addpart",WebViewHelper.ADD_CONF_REQUEST_CODE,user);

    }

    /**
     * 邀请与会人员
     */
    public void addjoinpants() {
        if(FastClickUtil.isFastClick()){
            return;
        }
        ArrayList<UserInfor> user = getNoticeRecvUsers();
        helper.chooseUser("addjoin",WebViewHelper.ADD_JOIN_REQUEST_CODE,user);

    }

    /**
     * 获取当前通知的相关联系人
     */
    private ArrayList<UserInfor> getNoticeRecvUsers() {
        // Always returns a list, which is empty when there is no notice or it has no recipients.
        ArrayList<UserInfor> list = new ArrayList<>();
        if (notice != null && !TextUtils.isEmpty(notice.recvusers)) {
            // Reloads the notice from the database by ServID and keeps that copy in the field for
            // later calls.
            notice = dbSevice.getNoticeByServId(notice.ServID);
            String[] recvs = notice.recvusers.split(",");
            for (int i = 0; i < recvs.length; i++) {
                String ids = recvs[i];
                //数据库找人
                UserInfor userInfor = dbSevice.getUserInfor(Integer.valueOf(ids));
                if (userInfor != null && !list.contains(userInfor)) {
                    list.add(userInfor);
                }

            }
        }
        return list;
    }
    public void showPartDialog(ArrayList<UserInfor> result,int requestcode) {
        String title = "";
        String message = "";
        String Ids = "";
        if (result != null) {
            if (result.size() > 0) {
                // Chosen users who are already among the notice's recipients are dropped; with
                // recipients "3,5" and chosen users 5 (A) and 7 (B), Ids becomes "7" and message
                // becomes "B".
                List<String> members = Arrays.asList(notice.recvusers.split(","));
                for (int i = 0; i < result.size(); i++) {
                    UserInfor info = result.get(i);
                    //如果通知里面已经有这个人了就不再加了
                    if (!members.contains("" + info.UserID)) {
                        message += "," + result.get(i).Name;
                        Ids += "," + info.UserID;
                    }

                }
                if (TextUtils.isEmpty(Ids)) {
                    Ids = "";
                } else {
                    // Each entry was added with a leading comma, so the first character is cut
                    // off.
                    Ids = Ids.substring(1);
                }
                if (!TextUtils.isEmpty(message)) {
                    message = message.substring(1);
                }

            }
        }
        // If nobody new remains, which includes a null or empty result, only a toast is shown.
        if (TextUtils.isEmpty(Ids)) {
            Toast.makeText(context, "请选择人员", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // ADD_CONF_REQUEST_CODE means appending to the conference, and the names get a "发送给："
            // prefix; any other code is treated as an invitation.
            if(requestcode==WebViewHelper.ADD_CONF_REQUEST_CODE){
                message = "发送给：" + message;
                title = "追加与会人";
            }else{
                title = "加人";
            }

        }
        final String finalIds = Ids;
            new UIAlertView().show(title, message, "取消", "发送", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isAgreed) {
                    if (isAgreed) {

                        // The same code picks AppendConfNoticeUser or JoinConfNoticeUser, and both
                        // are keyed by the notice's local ID.
                        if (requestcode==WebViewHelper.ADD_CONF_REQUEST_CODE) {
                            mQihuaJni.AppendConfNoticeUser(notice.ID, "" + finalIds);
                        } else {
                            mQihuaJni.JoinConfNoticeUser(notice.ID, "" + finalIds);
                        }
                        context.showLoadingDialog("发送中...");
                    }
                }
            }, context);
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    /**
     * 修改会议通知
     */
    public void modifyMeeting() {
        final AlertDialog myDialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window content is replaced, because showing an
        // AlertDialog installs its default content, which would otherwise overwrite the custom
        // view.
        myDialog.show();
        LayoutInflater factory = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        final View view = factory.inflate(R.layout.dialog_modify_meeting_notice, null);
        TextView modify_cancel_btn = (TextView) view.findViewById(R.id.modify_cancel_btn);
        TextView modify_send_btn = (TextView) view.findViewById(R.id.modify_send_btn);
        final TextView modify_input_count = (TextView) view.findViewById(R.id.modify_input_count);
        final EditText modify_content = (EditText) view.findViewById(R.id.modify_content);
        modify_content.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            public void afterTextChanged(Editable s) {
                int curt_count = modify_content.getText().length();
                // The counter shows the current length out of 200, such as "12/200"; the limit
                // itself is not enforced here.
                modify_input_count.setText(curt_count + "/200");
            }
        });
        Window window = myDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // AlertDialog sets this flag when it has no text field of its own, and the flag would stop
        // the soft keyboard from opening for the EditText.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(view);//设置视图
        myDialog.setCanceledOnTouchOutside(false);
        modify_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
        modify_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = modify_content.getText().toString();
                // Empty text keeps the dialog open and shows a toast; otherwise the dialog closes
                // and the change is sent.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(context, "请填写变更内容", Toast.LENGTH_SHORT).show();
                } else {
                    myDialog.dismiss();
                    mQihuaJni.ModifyMsgNotice(notice.ID, content);
                    context.showLoadingDialog("发送中...");
                }
            }
        });

    }
}
