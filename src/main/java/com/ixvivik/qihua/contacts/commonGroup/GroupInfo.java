/*
 * Shows one common contact group taken from the intent extra "ComGroup": its name, a grid of
 * members, and buttons to send a notice, send a meeting notice, start a phone meeting, send SMS,
 * rename the group or delete it. Changes to the group are sent through mQihuaJni calls, which show
 * a loading dialog when accepted. HanderRecvMsg later receives the result, dismisses the dialog,
 * reloads the group from dbSevice by GroupID and refreshes the views. The inner GroupInfoAdapter
 * reads the outer comGroup field directly, so swapping comGroup and calling notifyDataSetChanged
 * is how the grid follows every change. The messaging actions look up in-company members
 * (isInCompany == 0) in the local database, and the call and SMS actions also check phone
 * visibility before adding them.
 */
package com.ixvivik.qihua.contacts.commonGroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMeetingNoticeActivity;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.tools.UIAlertViewEdit;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.MyGridView;

import java.util.ArrayList;

public class GroupInfo extends BaseActivity implements View.OnClickListener {

    private RelativeLayout groupInfo_back;
    private TextView groupInfo_groupName;
    private RelativeLayout groupInfo_edit;
    private ImageView com_group_notice,com_group_conf_notice,com_group_phone_meeting,com_group_sms;

    private MyGridView groupinfo_gridView;
    private TextView more_person;
    private Button del_Group;

    /**
     * Null when the intent has no "ComGroup" extra. It is replaced by the database copy after
     * rename and member-removal callbacks and in reloadMembers.
     */
    private ComGroup comGroup;
    /**
     * Created in initData, so onResume depends on onCreate having run first.
     */
    private GroupInfoAdapter adapter;
    private RelativeLayout more_person_layout,update_groupName;
    /**
     * 修改组名
     */
    private TextView updateBtn_groupName;

    /**
     * initView must run before initData because initData writes the group name into views that
     * initView looks up.
     */
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.groupinfo_layout);
        if(null != getIntent().getSerializableExtra("ComGroup")){
            comGroup = (ComGroup) getIntent().getSerializableExtra("ComGroup");
        }
        initView();
        initData();
    }

    /**
     * Looks up every view and sets this activity as the click listener. Then it hides the notice,
     * meeting-notice and phone-meeting buttons for services 3, 13 and 5. The SMS button is never
     * hidden.
     */
    private void initView(){
        groupInfo_back = (RelativeLayout) findViewById(R.id.groupInfo_back);
        groupInfo_back.setOnClickListener(this);
        groupInfo_groupName = (TextView) findViewById(R.id.groupInfo_group_name);
        groupInfo_edit = (RelativeLayout) findViewById(R.id.groupInfo_edit);
        groupInfo_edit.setOnClickListener(this);

        com_group_notice = (ImageView) findViewById(R.id.com_group_notice);
        com_group_conf_notice = (ImageView) findViewById(R.id.com_group_conf_notice);
        com_group_phone_meeting = (ImageView) findViewById(R.id.com_group_phone_meeting);
        com_group_sms = (ImageView) findViewById(R.id.com_group_sms);

        com_group_notice.setOnClickListener(this);
        com_group_conf_notice.setOnClickListener(this);
        com_group_phone_meeting.setOnClickListener(this);
        com_group_sms.setOnClickListener(this);


        groupinfo_gridView = (MyGridView) findViewById(R.id.gridView_group_member);
        more_person = (TextView) findViewById(R.id.more_person);
        del_Group = (Button) findViewById(R.id.del_Group);
        del_Group.setOnClickListener(this);

        more_person_layout = (RelativeLayout) findViewById(R.id.more_person_layout);
        more_person_layout.setOnClickListener(this);

        //组名修改显示
        update_groupName = (RelativeLayout) findViewById(R.id.update_groupName);
        update_groupName.setOnClickListener(this);
        updateBtn_groupName = (TextView) findViewById(R.id.updateBtn_groupName);

        //屏蔽功能
        if(mQihuaJni.SupportService(3) == 0 ||
                mQihuaJni.AuthServiceCreate(3) == 0){
            com_group_notice.setVisibility(View.GONE);
        }
        if(mQihuaJni.SupportService(13) == 0 ||
                mQihuaJni.AuthServiceCreate(13) == 0){
            com_group_conf_notice.setVisibility(View.GONE);
        }
        if(mQihuaJni.SupportService(5) == 0 ||
                mQihuaJni.AuthServiceCreate(5) == 0){
            com_group_phone_meeting.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the adapter, then copies the group name into both the title and the rename row.
     */
    private void initData(){
        adapter = new GroupInfoAdapter(GroupInfo.this);
        groupinfo_gridView.setAdapter(adapter);

        if(null != comGroup){
            groupInfo_groupName.setText(comGroup.Groupname);
            updateBtn_groupName.setText(comGroup.Groupname);
        }
        setShowAllMember();


    }

    /**
     * 设置显示全部与否
     */
    private void setShowAllMember(){
        // Shows the "all members" row only above 10 members, matching the adapter's 10-member cap.
        // For example, 12 members shows "全部组成员  ( 12 )", while 10 or fewer hides the row. Nothing
        // changes when comGroup is null.
        if(null != comGroup){
            if(comGroup.GroupMembers.size() > 10){
                more_person_layout.setVisibility(View.VISIBLE);
                more_person.setText("全部组成员"+"  ( "+comGroup.GroupMembers.size()+" )");
            }else{
                more_person_layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Redraws the grid from the current comGroup whenever the screen returns to the front. getView
     * re-reads each in-company member from dbSevice, so newer avatars appear, but comGroup itself
     * is not reloaded here.
     */
    @Override
    protected void onResume(){
        super.onResume();
        adapter.notifyDataSetChanged();
    }


    /**
     * Dispatches on the clicked view's id. Cell taps inside the grid are handled by the adapter's
     * own onClick instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.groupInfo_back:  //返回
                this.finish();
                break;

            case R.id.com_group_notice:  //发通知
                sendNotice();
                break;
            case R.id.com_group_conf_notice:  //发会议通知
                sendConfNotice();
                break;
            case R.id.com_group_phone_meeting:  //召开电话会议
                createMeeting();
                break;
            case R.id.com_group_sms:  //发短信
                sendSms();
                break;

            case R.id.del_Group:  //删除组
                delCommnGroup();
                break;

            case R.id.update_groupName: //更改组名
                showChangeNameAlert();
                break;
            // Opens the full member list and passes the whole group under the extra key
            // "comGroup".
            case R.id.more_person_layout:
                ArrayList<UserInfor> list = new ArrayList<>();
                for (CommonContact c :comGroup.GroupMembers) {
                    if(c.isInCompany == 0){
                        list.add(dbSevice.getUserInfor(c.Account));
                    }
                }
                Intent it = new Intent(GroupInfo.this,MoreGroupPersonActivity.class);
                it.putExtra("comGroup",comGroup);
                startActivity(it);
                break;
            default:
                break;
        }
    }

    /**
     * 发会议通知
     */
    private void sendConfNotice(){
        // Collects the accounts of in-company members that have a local record, whose userstate is
        // not 1 and whose SeeFlag is non-zero, joined with commas. Members outside the company are
        // not added.
        String sendUsers = "";
        if(null != comGroup){
            for (CommonContact c : comGroup.GroupMembers) {
                if(c.isInCompany == 0){
                    UserInfor u = dbSevice.getUserInfor(c.Account);
                    if(null != u){
                        if(null != u.userstate && u.userstate == 1){
                        }else{
                            if(u.SeeFlag != 0 ){
                                sendUsers = sendUsers+c.Account+",";
                            }
                        }
                    }
                }
            }
        }

        // Drops the trailing comma, so "u1,u2," becomes "u1,u2". An empty list stays empty.
        if(sendUsers.length() > 1){
            sendUsers = sendUsers.substring(0,sendUsers.length()-1);
        }
        // The meeting notice is gated on service 13 here, the same service that shows its button.
        if(mQihuaJni.SupportService(13) == 0){
            showToast("您未开通此服务");
            return;
        }
        if(mQihuaJni.AuthServiceCreate(13) == 0){
            showToast("没有发送权限");
            return;
        }
        String names = (String) "";
        if(TextUtils.isEmpty(names)){
            sendConfNotice(sendUsers);
        }else{
            names = names.substring(0,names.length()-1);
            final String finalSendUser = sendUsers;
            new UIAlertView().show("提示", names+"的联系方式保密，不能发通知，是否继续？", "取消", "继续", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean flag) {
                    if(flag){
                        sendConfNotice(finalSendUser);
                    }
                }
            },GroupInfo.this);
        }
    }

    /**
     * Opens the meeting-notice editor with the comma-joined recipients and fromtype 3, the same
     * fromtype that sendNotice(String) sends.
     */
    private void sendConfNotice(String sendUser){
        Intent it = new Intent(GroupInfo.this,AddMeetingNoticeActivity.class);
        it.putExtra("sendUser",sendUser);
        it.putExtra("fromtype",3);
        startActivity(it);
    }

    /**
     * 发通知
     */
    private void sendNotice(){
        // Builds recipients with the same filter as sendConfNotice. Its service checks use service
        // 3, the one that controls the notice button.
        String sendUsers = "";
        if(null != comGroup){
            for (CommonContact c : comGroup.GroupMembers) {
                if(c.isInCompany == 0){
                    UserInfor u = dbSevice.getUserInfor(c.Account);
                    if(null != u){
                        if(null != u.userstate && u.userstate == 1){
                        }else{
                            if(u.SeeFlag != 0 ){
                                sendUsers = sendUsers+c.Account+",";
                            }
                        }
                    }
                }
            }
        }

        if(sendUsers.length() > 1){
            sendUsers = sendUsers.substring(0,sendUsers.length()-1);
        }
        if(mQihuaJni.SupportService(3) == 0){
            showToast("您未开通此服务");
            return;
        }
        if(mQihuaJni.AuthServiceCreate(3) == 0){
            showToast("没有发送权限");
            return;
        }
        String names = (String) "";
        if(TextUtils.isEmpty(names)){
            sendNotice(sendUsers);
        }else{
            names = names.substring(0,names.length()-1);
            final String finalSendUser = sendUsers;
            new UIAlertView().show("提示", names+"的联系方式保密，不能发通知，是否继续？", "取消", "继续", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean flag) {
                    if(flag){
                        sendNotice(finalSendUser);
                    }
                }
            },GroupInfo.this);
        }
    }

    /**
     * Opens the general message editor, labelled as a notice, with the recipient list and fromtype
     * 3.
     */
    private void sendNotice(String sendUser){
        Intent it = new Intent(GroupInfo.this,NewSendMessageActivity.class);
        it.putExtra("sendUser",sendUser);
        it.putExtra("title","通知");
        it.putExtra("titleStr","通知标题");
        it.putExtra("contentStr","通知内容");
        it.putExtra("fromtype",3);
        startActivity(it);
    }

    /**
     * 召开电话会议
     */
    private void createMeeting() {
        // Checks only SupportService(5) before building the participant list. AuthServiceCreate(5)
        // is checked after the list is built. Members outside the company are always added. An
        // in-company member is added only if it has a local record and at least one non-empty,
        // visible number.
        if(mQihuaJni.SupportService(5) == 0){
            Toast.makeText(GroupInfo.this,"您未开通此服务",Toast.LENGTH_SHORT).show();
            return;
        }
        boolean addSelfFlag = false;
        String names = "";
        ArrayList<SelectMeetingPerson> smpList = new ArrayList<>();
        if(null != comGroup){
            for (CommonContact c: comGroup.GroupMembers) {
                if(c.isInCompany == 0){
                    // In-company members missing from the local database are skipped.
                    UserInfor u = dbSevice.getUserInfor(c.Account);
                    if(null == u){
                        continue;
                    }
                    // Records whether the logged-in user is already an in-company member of the
                    // group, so they are not added twice below.
                    if(u.Account.equals(mQihuaJni.GetUserAccount())){
                        addSelfFlag = true;
                    }
                    boolean isVisibleFlag1 = false;
                    boolean isVisibleFlag2 = false;
                    boolean isVisibleFlag3 = false;
                    boolean isVisibleFlag4 = false;

                    // Each number is paired with a PhoneVisible index: Mobile with 0, Phone1 with
                    // 2, Phone2 with 3 and Phone3 with 4. A number counts only when it is
                    // non-empty and PhoneVisible returns 1.
                    if(!TextUtils.isEmpty(u.Mobile)){
                        if(mQihuaJni.PhoneVisible(u.UserID, 0) == 1){
                            isVisibleFlag1 = true;
                        }
                    }

                    if(!TextUtils.isEmpty(u.Phone1)){
                        if(mQihuaJni.PhoneVisible(u.UserID, 2) == 1){
                            isVisibleFlag2 = true;
                        }
                    }

                    if(!TextUtils.isEmpty(u.Phone2)){
                        if(mQihuaJni.PhoneVisible(u.UserID, 3) == 1){
                            isVisibleFlag3 = true;
                        }
                    }

                    if(!TextUtils.isEmpty(u.Phone3)){
                        if(mQihuaJni.PhoneVisible(u.UserID, 4) == 1){
                            isVisibleFlag4 = true;
                        }
                    }
                    // A member whose mobile, Phone1, Phone2 and Phone3 are all empty or not
                    // visible is left out and named in the warning.
                    if(!isVisibleFlag1 && !isVisibleFlag2 && !isVisibleFlag3 && !isVisibleFlag4 ){
                        names = names + u.Name +",";
                        continue;
                    }
                }
                // Reached by every member outside the company and by every in-company member that
                // passed the visibility check. The moble field is filled with the account, not
                // with one of the checked numbers.
                SelectMeetingPerson smp = new SelectMeetingPerson();
                smp.isincompany = c.isInCompany;
                smp.name = c.Name;
                smp.Account = c.Account;
                smp.moble = c.Account;
                smpList.add(smp);
            }
            // Appends the logged-in user from the local database when the group does not contain
            // them, so the caller is always among the participants.
            if(!addSelfFlag){
                SelectMeetingPerson smp = new SelectMeetingPerson();
                UserInfor ui = dbSevice.getUserInfor(mQihuaJni.GetUserAccount());
                smp.isincompany = 0;
                smp.name = ui.Name;
                smp.Account = ui.Account;
                smp.moble = ui.Account;
                smpList.add(smp);
            }
        }


        // Declared final so the dialog callback below can start the same intent. smpList is
        // captured the same way.
        final Intent it = new Intent(GroupInfo.this,ConfirmationMeetingInforAcitvity.class);
        if(mQihuaJni.AuthServiceCreate(5) == 0){
            showToast("没有召开会议权限");
        }else{
            if(TextUtils.isEmpty(names)){
                it.putExtra("data", smpList);
                startActivity(it);
            }else{
                // Trims the trailing comma, so "A,B," becomes "A,B". The meeting starts only if
                // the user taps "继续", which makes the callback flag true.
                names = names.substring(0,names.length()-1);
                new UIAlertView().show("提示", names+"的联系方式保密，不能拨打，是否继续？", "取消", "继续", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean flag) {
                        if(flag){
                            it.putExtra("data", smpList);
                            startActivity(it);
                        }
                    }
                },GroupInfo.this);
            }
        }
    }
    /**
     * 发送短信
     */
    private void sendSms(){
        // Builds a ';'-joined recipient string and opens the default SMS app with an ACTION_SENDTO
        // "smsto:" URI. In-company members use their local Mobile only when PhoneVisible(UserID,
        // 0) returns 1. Otherwise they are named in the warning, and those with no local record
        // are skipped without a warning. Members outside the company use their Account as the
        // number.
        if(comGroup != null){
            String name = "";
            String storeStr = "";
            for(int i=0;i<comGroup.GroupMembers.size();i++){
                CommonContact c  = comGroup.GroupMembers.get(i);
                if(c.isInCompany == 0){
                    UserInfor u = dbSevice.getUserInfor(c.Account);
                    if(null != u){
                        if(mQihuaJni.PhoneVisible(u.UserID, 0) != 1){
                            name = name + u.Name+",";
                            continue;
                        }
                    }else{
                        continue;
                    }

                    // ';' is added after each entry except the member at the last index of
                    // GroupMembers. For example, out-of-company accounts 111, 222 and 333 give
                    // "111;222;333".
                    if(i == (comGroup.GroupMembers.size()-1)){
                        storeStr = storeStr + u.Mobile;
                    }else{
                        storeStr = storeStr + u.Mobile+";";
                    }
                }else{
                    if(i == (comGroup.GroupMembers.size()-1)){
                        storeStr = storeStr + c.Account;
                    }else{
                        storeStr = storeStr + c.Account+";";
                    }
                }
            }
            final String finalStoreStr = storeStr;
            if(TextUtils.isEmpty(name)){
                Intent it = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+finalStoreStr));
                startActivity(it);
            }else{
                name = name.substring(0,name.length()-1);
                new UIAlertView().show("提示", name+"的联系方式保密，不能发短信，是否继续？", "取消", "继续", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean flag) {
                        if(flag){
                            Intent it = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+finalStoreStr));
                            startActivity(it);
                        }
                    }
                },GroupInfo.this);
            }
        }
    }

    /**
     * 显示选择组员界面
     */
    private void showAddMemberView(){
        // Shows a loading dialog, then reads the database on a background thread. It collects the
        // UserID strings of in-company members and the accounts of local contacts, which mark who
        // is already chosen. It then returns to the UI thread to dismiss the dialog and open
        // ComGroup_Choose with the group name, id and type 200.
        showLoadingDialog("请稍后...");
        new Thread(){
            @Override
            public void run() {
                final ArrayList<String> memberIdArray = new ArrayList<String>();
                final ArrayList<String> personArray = new ArrayList<String>();
                for(CommonContact c : comGroup.GroupMembers){
                    if(c.isInCompany == 0){
                        UserInfor u =  dbSevice.getUserInfor(c.Account);
                        if(null != u){
                            memberIdArray.add(""+u.UserID);
                        }
                    }else{
                        UserInfor u = dbSevice.getLocalContactFromQihua_LocalCall(c.Account);
                        if(null != u){
                            personArray.add(u.Account);
                        }
                    }
                }

                // Activity starts and dialog changes must run on the UI thread, so the lists are
                // handed over through runOnUiThread.
                GroupInfo.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Intent it = new Intent(GroupInfo.this,ComGroup_Choose.class);
                        it.putExtra("GROUP_NAME",comGroup.Groupname);
                        it.putExtra("GROUP_ID", comGroup.GroupID);
                        it.putExtra("GROUP_TYPE", 200);
                        it.putStringArrayListExtra("organize_allReadyChoosed_users", memberIdArray);
                        it.putStringArrayListExtra("person_allReadyChoosed_contacts", personArray);
                        startActivity(it);
                    }
                });
            }
        }.start();
    }

    /**
     * 删除组
     */
    private void delCommnGroup(){
        // Needs a network connection. A zero from RemoveCommonGroup means the request was not
        // accepted, so only a toast appears. Otherwise the loading dialog stays until the 200404
        // callback, which finishes the screen when the result is 0.
        if(!ConUtil.isConn(GroupInfo.this)){
            showToast("请检测网络连接");
            return;
        }
        if(mQihuaJni.RemoveCommonGroup(comGroup.GroupID) == 0){
            showToast("删除常用组失败, 稍后再试");
        }else{
            showLoadingDialog("删除中...");
        }
    }

    /**
     * 修改组名dialog
     */
    private void showChangeNameAlert(){
        // Fills the edit dialog with the current name. The input is trimmed, and blank input
        // closes the dialog without sending anything.
        final UIAlertViewEdit alertViewEdit = new UIAlertViewEdit();
        alertViewEdit.show("修改组名", comGroup != null ?comGroup.Groupname:"", "取消", "确认", "", new UIAlertViewEdit.AlertCallBackEdit() {
            @Override
            public void onCallBackEdit(boolean flag) {
                if(flag){
                    String name = alertViewEdit.alertDialog_content.getText().toString().trim();
                    if(name != null && name.length() > 0){
                        updateName(name);
                    }
                }
            }
        },GroupInfo.this);
    }

    /**
     * 修改组名
     */
    private void updateName(String name){
        // Follows the same pattern as delCommnGroup. The new name is shown only after the 200402
        // callback reports result 0 and the group is reloaded.
        if(!ConUtil.isConn(GroupInfo.this)){
            showToast("请检测网络连接");
            return;
        }
        if(mQihuaJni.ModifyCommonGroupName(comGroup.GroupID, name) == 0){
            showToast("修改组名失败, 稍后再试");
        }else{
            showLoadingDialog("修改中...");
        }
    }

    /**
     * 删除组成员
     */
    private void delMember(int position){
        // The network check comes before the removal, so being offline leaves the list untouched.
        // The member is removed from the in-memory list first, then updateMember sends the
        // remaining members. For member cells, the grid position equals the index in GroupMembers.
        if(!ConUtil.isConn(GroupInfo.this)){
            showToast("请检测网络连接");
            return;
        }
        comGroup.GroupMembers.remove(position);
        updateMember();
    }

    /**
     * 更新组成员服务器
     */
    private void updateMember(){
        // Sends the full remaining member list in a fixed order: StartCommonGroupUsers, then
        // AddCommonGroupUsers for each member, then EncodeCommonGroupUsers, then
        // ModifyCommonGroupUsers with that encoding. A zero return or an empty encoding at any
        // step stops the sequence, shows a toast and reloads the group from the database.
        if(mQihuaJni.StartCommonGroupUsers() == 0){
            showToast("删除联系人失败, 稍后再试");
            reloadMembers();
            return;
        }
        for(CommonContact c : comGroup.GroupMembers){
            if(mQihuaJni.AddCommonGroupUsers(c.isInCompany, c.Account, c.Name) == 0){
                showToast("删除联系人失败, 稍后再试");
                reloadMembers();
                return;
            }
        }
        String users = mQihuaJni.EncodeCommonGroupUsers();
        if(users == null || users.length() == 0){
            showToast("删除联系人失败, 稍后再试");
            reloadMembers();
            return;
        }
        if(mQihuaJni.ModifyCommonGroupUsers(comGroup.GroupID, users) == 0){
            showToast("删除联系人失败, 稍后再试");
            reloadMembers();
        }else{
            showLoadingDialog("删除中...");
        }
    }

    /**
     * Replaces comGroup with the database copy for the same GroupID, or keeps the current object
     * if none is found. It then recomputes the "all members" row and redraws the grid.
     */
    private void reloadMembers(){
        ComGroup c = dbSevice.getCommGroupById(comGroup.GroupID);
        if(c != null){
            comGroup = c;
        }
        setShowAllMember();
        adapter.notifyDataSetChanged();
    }

    /**
     * 回调
     * */
    @Override
    public void HanderRecvMsg(int message, int result, int arg1,
                              String arg2, String arg3,String arg4) {
        // Handles replies for member update (200403), rename (200402) and group deletion (200404).
        // Each reply first dismisses the loading dialog that the matching request showed.
        switch (message) {
            case 200403:  //删除组成员
                dismissDialog();
                if(result != 0 ){
                    showToast("联系人删除失败");
                }
                // Reloads from the database whatever the result, so the grid always matches the
                // stored group after a member update.
                ComGroup c = dbSevice.getCommGroupById(comGroup.GroupID);
                if(c != null){
                    comGroup = c;
                }
                setShowAllMember();
                adapter.notifyDataSetChanged();
                break;
            case 200402:  //修改组名
                dismissDialog();
                if(result == 0){
                    ComGroup c1 = dbSevice.getCommGroupById(comGroup.GroupID);
                    if(c1 != null){
                        comGroup = c1;
                    }
                    groupInfo_groupName.setText(comGroup.Groupname);
                    updateBtn_groupName.setText(comGroup.Groupname);
                }else{
                    showToast("组名修改失败");
                }
                break;
            case 200404:  //删除常用组
                dismissDialog();
                if(result == 0){
                    finish();
                }else{
                    showToast("删除组失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the member grid with up to 10 member cells, followed by an "添加" (add) cell and a "删除"
     * (delete) cell. Member data is read from the outer comGroup at bind time.
     */
    public class GroupInfoAdapter extends BaseAdapter implements View.OnClickListener{

        private GroupInfo groupInfo;

        /**
         * When true, each member cell shows its delete badge.
         */
        private boolean flag = false;
        private DisplayImageOptions holdOptions;

        /**
         * Redraws the grid so the badges match the new mode.
         */
        public void setFlag(boolean flag) {
            this.flag = flag;
            this.notifyDataSetChanged();
        }

        public GroupInfoAdapter(GroupInfo groupInfo) {
            this.groupInfo = groupInfo;
            holdOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.moren_icon)
                    .showImageForEmptyUri(R.drawable.moren_icon)
                    .displayer(new RoundedBitmapDisplayer(10)) //设置图片圆角角度
                    .showImageOnFail(R.drawable.moren_icon).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public int getCount() {
            // Member cells plus two action cells, capped at 12. For example, 3 members give 5
            // cells and 15 members give 12 cells, of which 10 are members.
            if(null != comGroup && comGroup.GroupMembers.size() > 10){   //最多显示10个成员
                return 12;
            }else{
                return comGroup.GroupMembers.size()+2;
            }
        }

        @Override
        public Object getItem(int position) {
            // Indexes GroupMembers directly by grid position.
            return comGroup.GroupMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Toggle state for the delete cell, always the opposite of flag after a tap. True means
         * the next tap turns delete mode on.
         */
        boolean isFlag = true;
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(groupInfo).inflate(R.layout.groupinfo_gridview_item_layout, null);
                holder.hand_Img = (ImageView) convertView.findViewById(R.id.groupinfo_hand_img);
                holder.person_Name = (TextView) convertView.findViewById(R.id.groupinfo_person_name);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Views are recycled, so the listener and the position tag are set again on every
            // bind. The tag lets the shared onClick tell which cell was tapped.
            holder.hand_Img.setClickable(true);
            holder.hand_Img.setOnClickListener(this);
            holder.hand_Img.setTag(position);

            // Looked up on every bind instead of being stored in the holder when it is created.
            holder.del_Img = (ImageView) convertView.findViewById(R.id.groupinfo_del_img);

            // Positions below getCount()-2 are members. With 12 cells, positions 0 to 9 are
            // members, 10 is add and 11 is delete.
            if(position < getCount()-2){
                CommonContact c = comGroup.GroupMembers.get(position);
                if(c != null){
                    holder.person_Name.setText(c.Name);
                    // Sets the default avatar first so a recycled cell does not keep the previous
                    // member's photo. Only in-company members with a local record then load a
                    // server icon, whose URL is getSeverUrl(icon) followed by the icon.
                    Glide.with(QIhuaAPP.getInstance()).load(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.hand_Img);
                    if(c.isInCompany == 0){
                        UserInfor u = dbSevice.getUserInfor(c.Account);
                        if(null != u){
                            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(u.user_icon) + u.user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.hand_Img);
                        }
                    }
                }else{
                    Glide.with(QIhuaAPP.getInstance()).load(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.hand_Img);
                }
                if(flag){
                    holder.del_Img.setVisibility(View.VISIBLE);
                }else{
                    holder.del_Img.setVisibility(View.INVISIBLE);
                }
                holder.del_Img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getCount()-2 is the number of member cells shown. When exactly one
                        // remains, deleting it removes the whole group rather than leaving it
                        // empty. With more than 10 members this value is 10, so delMember is used.
                        if((getCount()-2) == 1){  //只剩一个成员, 直接删除组
                            delCommnGroup();
                        }else{
                            delMember(position);
                        }
                    }
                });
            }else{
                // The add cell has no delete badge, whatever the mode.
                if(position == (getCount()-2)){
                    holder.person_Name.setText("添加");
                    holder.del_Img.setVisibility(View.INVISIBLE);
                    Glide.with(QIhuaAPP.getInstance()).load(R.drawable.add_jiahao).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.hand_Img);
                }else if(position == (getCount()-1 )){
                    holder.del_Img.setVisibility(View.INVISIBLE);
                    holder.person_Name.setText("删除");
                    Glide.with(QIhuaAPP.getInstance()).load(R.drawable.del_jianhao).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.hand_Img);
                }

            }


            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.groupinfo_hand_img:
                    // A member cell opens UserInforAcitvity with that contact, except for contacts
                    // whose isInCompany is 1. The add cell opens the member chooser, and the
                    // delete cell switches delete mode on or off.
                    int x = (Integer) v.getTag();
                    if (x < this.getCount() - 2) {
                        if (v.getTag() == null) {
                            return;
                        }
                        CommonContact  c = comGroup.GroupMembers.get(x);
                        if(c.isInCompany == 1){
                            return;
                        }
                        groupInfo.startActivity(new Intent(groupInfo, UserInforAcitvity.class).putExtra("contact", c));

                    } else {
                        if ((Integer) v.getTag() == getCount() - 2) {
                            showAddMemberView();
                        } else if ((Integer) v.getTag() == getCount() - 1) {

                            if (isFlag) {
                                GroupInfoAdapter.this.setFlag(true);
                                isFlag = false;
                            } else {
                                GroupInfoAdapter.this.setFlag(false);
                                isFlag = true;
                            }
                        }
                    }
                    break;

                default:
                    break;

            }
        }


        /**
         * Caches the avatar and name views for a recycled cell. The delete badge is looked up
         * again on each bind.
         */
        class ViewHolder{
            ImageView hand_Img;
            TextView person_Name;
            ImageView del_Img;
        }

    }


}
