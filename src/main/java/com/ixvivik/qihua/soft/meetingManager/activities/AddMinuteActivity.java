/*
 * Edits a meeting minute linked to a meeting notice, then sends it or saves it as a draft through
 * native calls on mQihuaJni. The summary comes from the intent, from the local database by notice
 * ID, or is built new from the linked notice. restoreMinute loads the notice, makes sure a summary
 * exists and fills the views, then snapshots the result for change checks. Recipient names are
 * resolved on background threads and applied on the UI thread. The send or save result arrives as
 * message 200033 in HanderRecvMsg, which deletes the local record, shows a toast and opens the
 * minutes list.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.adapter.SendFileListAdapter;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.ConfNoticeType;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Acts as the file adapter's delete listener, so a delete in the attachment list reaches
 * deletePosition with the row's position.
 */
public class AddMinuteActivity extends AbstractAddMinuteActivity implements View.OnClickListener, SendFileListAdapter.DelePositionListener {



    /**
     * The summary being edited. It is replaced when another notice is linked, and it is non-null
     * after initConfNoticeSummary runs.
     */
    private ConfNoticeSummary confNoticeSummary;
    /**
     * Notice this minute is linked to; null when there is no link.
     */
    private Notice associateNotice;
    /**
     * Server ID of the notice from the intent or from the chooser; 0 means no notice.
     */
    private int noticeId;
    /**
     * Set just before the native calls, so the 200033 handler can tell a draft save from a send
     * when choosing its toast.
     */
    private boolean isDraft = false;
    /**
     * Becomes false once the summary has a server ID, which locks the linked notice.
     */
    private boolean isCanModifyAssociate = true;
    /**
     * User IDs, as strings, that the native leave lookup returned. It is written on a worker
     * thread and read in getJoinUser, and it stays null when the lookup returns nothing.
     */
    private List<String> leaveIds;

    /**
     * Snapshot compared in setDraft to decide whether to ask about saving. setRecvAndJoinUsers
     * patches it, so recipients loaded in the background do not count as user edits.
     */
    private ConfNoticeSummary tempSummary;

    @Override
    protected void init() {
        // An absent noticeId extra reads as 0, which getAssociateNotice treats as "no notice".
        confNoticeSummary = (ConfNoticeSummary) getIntent().getSerializableExtra("confNoticeSummary");
        noticeId = getIntent().getIntExtra("noticeId", 0);
    }

    @Override
    protected void restoreMinute() {
        // The order matters. getAssociateNotice may replace confNoticeSummary,
        // initConfNoticeSummary guarantees it is non-null before its ServID is read, and the views
        // are restored before the snapshot is taken.
        getAssociateNotice();
        initConfNoticeSummary();
        isAssociateNoticeCanModify();
        restoreView();
        setAssociateView();
        // Hands the adapter the list that restoreAttachement just refilled from localdocfile.
        fileAdapter.setFlieList(flieList);

        // Taken after all fields are filled, so setDraft only sees later changes as edits.
        tempSummary = confNoticeSummary.generateSummary();
    }

    private void getAssociateNotice() {
        // The notice ID stored in the summary wins. The noticeId extra is used only when there is
        // no summary or its noticeid is 0, and then any stored summary for that notice is also
        // loaded. If that lookup leaves it null, initConfNoticeSummary builds one.
        if (confNoticeSummary != null && confNoticeSummary.noticeid != 0) {
            associateNotice = dbSevice.getNoticeByServId(confNoticeSummary.noticeid);
        } else if (noticeId != 0) {
            associateNotice = dbSevice.getNoticeByServId(noticeId);
            confNoticeSummary = dbSevice.getSummaryByNoticeServerID(noticeId);
        }
    }

    /**
     * 收件人，被邀请人，发送人从通知获取（这三个只有写纪要时需要，读的时候从服务器获取）
     */
    private void initConfNoticeSummary() {
        // An existing summary only needs its recipient names resolved. A new one copies subject,
        // time and place from the notice and starts the leave filter, which goes on to resolve
        // recipients and attendees.
        if (confNoticeSummary != null) {
            setRecvUsers(null, confNoticeSummary.recvusers);
        } else {
            confNoticeSummary = new ConfNoticeSummary();
            if (associateNotice != null) {
                confNoticeSummary.noticeid = associateNotice.ServID;//获取关联会议的ID
                confNoticeSummary.subject = associateNotice.Subject;
                confNoticeSummary.joinTime = associateNotice.startTime;
                confNoticeSummary.joinPlace = associateNotice.place;
                filterNoticeLeave(associateNotice);
            }
        }
    }

    private void isAssociateNoticeCanModify() {
        // A ServID of 0 means the summary has not been sent successfully yet.
        isCanModifyAssociate = confNoticeSummary.ServID == 0;//发送成功后不能修改
    }


    /**
     * 设置关联会议的view
     */
    private void setAssociateView() {
        if (isCanModifyAssociate) {
            deleteAssociate.setVisibility(View.VISIBLE);
            relative_notice_name.setTextColor(getResources().getColor(R.color.black));
            relative_notice_add.setImageResource(R.drawable.tjfsfw);
        } else {
            deleteAssociate.setVisibility(View.GONE);
            relative_notice_add.setImageResource(R.drawable.add_disable);
            relative_notice_name.setTextColor(getResources().getColor(R.color.normal_gray));
        }

        if (associateNotice != null) {
            relative_notice_name.setText(associateNotice.Subject);
        } else {
            relative_notice_name.setText("关联会议");
        }

        // This overrides the visibility set above: the delete button shows only when the link is
        // editable and a notice is actually linked.
        if (isCanModifyAssociate && associateNotice != null) {
            deleteAssociate.setVisibility(View.VISIBLE);
        } else {
            deleteAssociate.setVisibility(View.GONE);
        }
    }

    /**
     * 判断会议是否已开始
     *
     * @param time
     * @return false在未来，其余情况（包括解析失败）为true
     */
    public boolean isMeetingStart(String time) {
        // The string must match this full pattern including seconds. A value cut to minutes, or
        // any other unparsable text, throws ParseException and ends with true.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(time);// 字符串时间，转时间戳
            if (date != null) {
                if (date.getTime() > System.currentTimeMillis()) {
                    //未来
                    return false;
                } else {
                    //过去
                    return true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing failed, so unreadable times count as already started.
        return true;
    }

    /**
     * 过滤通知离开的人员
     */
    private void filterNoticeLeave(final Notice notice) {
        // The leave lookup runs first on this worker thread, and only then is setRecvAndJoinUsers
        // started. So leaveIds is already set when getJoinUser filters attendees. The lookup uses
        // the notice's local ID field, not ServID.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String leaveUsers = mQihuaJni.GetConfNoticeLeave(notice.ID);
                if (!TextUtils.isEmpty(leaveUsers)) {
                    String[] leaveUserArray = leaveUsers.split(",");
                    // Kept as strings, so getJoinUser converts each UserID to a string before
                    // calling contains.
                    leaveIds = Arrays.asList(leaveUserArray);
                }
                setRecvAndJoinUsers(notice.recvdepartments, notice.recvusers);
            }
        }).start();
    }

    /**
     * 设置收件人，从服务器获取姓名
     */
    private void setRecvUsers(final String recvdept, final String recvUsers) {
        // The name lookup runs off the UI thread, and views change only inside runOnUiThread.
        // dismissDialog there closes any loading dialog that is showing.
        new Thread() {
            public void run() {
                final ArrayList<UserInfor> workList = getRecvUsersFromNotice(recvdept, recvUsers);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fsfwHelper.setWorksArray(workList);
                        setDeptLabelText();
                        dismissDialog();
                    }
                });
            }
        }.start();
    }


    /**
     * 设置发送人和参会人，从服务器获取姓名
     */
    private void setRecvAndJoinUsers(final String recvdept, final String recvUsers) {
        new Thread() {
            public void run() {
                final ArrayList<UserInfor> workList = getRecvUsersFromNotice(recvdept, recvUsers);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Attendees are the resolved recipients minus anyone in leaveIds.
                        confNoticeSummary.JoinUser = getJoinUser(workList);
                        fsfwHelper.setWorksArray(workList);
                        minute_join.setText(getSubString(minute_join, confNoticeSummary.JoinUser));
                        minute_join_content.setText(confNoticeSummary.JoinUser);


                        // recvusers is rewritten in the helper's format, so send and draft use the
                        // same string that checkEmpty tests.
                        confNoticeSummary.recvusers = fsfwHelper.getRecvUsers();

                        // Copying into the snapshot keeps setDraft's isChanged from seeing these
                        // loaded values as edits. The null check covers a snapshot not yet taken.
                        if (tempSummary != null) {
                            tempSummary.recvusers = confNoticeSummary.recvusers;
                            tempSummary.JoinUser = confNoticeSummary.JoinUser;
                        }

                        setDeptLabelText();

                        dismissDialog();
                    }
                });
            }
        }.start();
    }

    /**
     * 恢复编辑和更新数据后的view
     */
    private void restoreView() {
        minute_title.setText(confNoticeSummary.subject);
        String startTime = confNoticeSummary.joinTime;
        // The stored time keeps seconds, and the field shows only the first 16 characters. For
        // example, "yyyy-MM-dd HH:mm:ss" (19 characters) is cut to "yyyy-MM-dd HH:mm", and
        // setMinute later appends ":00".
        if (!TextUtils.isEmpty(startTime) && startTime.length() > 16) {
            startTime = startTime.substring(0, 16);
        }
        minute_start.setText(startTime);
        minute_address.setText(confNoticeSummary.joinPlace);
        minute_join.setText(getSubString(minute_join, confNoticeSummary.JoinUser));
        minute_join_content.setText(confNoticeSummary.JoinUser);

        // Text the user has already typed is kept, for example when a different notice is linked
        // mid-edit.
        if (TextUtils.isEmpty(minute_edit_content.getText().toString()))
            minute_edit_content.setText(confNoticeSummary.content);


        //set会议类型
        Notice associateNotice = dbSevice.getNoticeByServId(confNoticeSummary.noticeid);
        if (associateNotice != null && associateNotice.ConfType != null) {
            List<ConfNoticeType> typeList = dbSevice.getConfNoticeType();
            // The first type whose typeId matches wins. No match, or a notice without ConfType,
            // shows "其他". Every branch still restores the attachments.
            for (ConfNoticeType type : typeList) {//循环遍历查询与该会议的typeID相等的会议类型，并设置。
                if (type.typeId == associateNotice.ConfType.intValue()) {
                    minute_conf_type.setText(type.typeName);
                    restoreAttachement();
                    return;
                }
            }
            minute_conf_type.setText("其他");
            restoreAttachement();
        } else {
            minute_conf_type.setText("其他");
            restoreAttachement();
        }

    }

    /**
     * 恢复附件列表
     */
    private void restoreAttachement() {
        // Paths are stored comma-separated. The list is cleared first, so an empty string leaves
        // no attachments.
        String fileString = confNoticeSummary.localdocfile;
        flieList.clear();
        if (!TextUtils.isEmpty(fileString)) {
            String[] flieArray = fileString.split(",");
            flieList.addAll(Arrays.asList(flieArray));
        }
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setStartTime() {
        String startTime = minute_start.getText().toString();
        // Despite its name, the callback's clear flag is what confirms a pick. The field changes
        // only when it is true.
        QihuaDatePickerDialog datePickerDialog = new QihuaDatePickerDialog(false);
        datePickerDialog.showPickerView(this, startTime, new QihuaDatePickerDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean clear, String time) {
                if (clear) {
                    minute_start.setText(time);
                }
            }

            @Override
            public void clearCallBack() {
            }
        });
    }

    @Override
    protected void sendMinute() {
        // The views are copied into the summary first, so checkEmpty and the native calls see what
        // is on screen.
        setMinute();
        if (checkEmpty()) {
            UIAlertView alter = new UIAlertView();
            alter.show("提示", "您确认要发送吗？",
                    "取消",
                    "确定", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean clear) {
                            if (clear) {
                                isDraft = false;
                                showLoadingDialog("发送中...");
                                // The create call returns an ID that the following calls use:
                                // recipients from the helper, the document paths only when
                                // non-empty, then the send. The outcome comes back later as
                                // message 200033.
                                int summaryId = mQihuaJni.CreateConfNoticeSummary(confNoticeSummary.noticeid, confNoticeSummary.subject, confNoticeSummary.content,
                                        confNoticeSummary.joinTime, confNoticeSummary.joinPlace, confNoticeSummary.JoinUser, "", meetingNoticeUtils.getSelectedTypeId(), confNoticeSummary.ServID);
                                mQihuaJni.SetRecvUsers(summaryId, fsfwHelper.getRecvUsers());
                                if (!TextUtils.isEmpty(confNoticeSummary.localdocfile)) {
                                    mQihuaJni.SetDocFile(summaryId, confNoticeSummary.localdocfile);
                                }
                                mQihuaJni.SendConfNoticeSummary(summaryId);
                            }
                        }
                    }, this);
        }
    }

    /**
     * 设置MinuteEntiy
     */
    private void setMinute() {
        String title = minute_title.getText().toString();
        String startTime = minute_start.getText().toString();
        String address = minute_address.getText().toString();
        String joinUser = minute_join_content.getText().toString();
        String content = minute_edit_content.getText().toString();


        confNoticeSummary.subject = title;
        // Seconds are added back to match the stored format, so "HH:mm" becomes "HH:mm:00". An
        // empty time stays empty so checkEmpty can reject it.
        if (!TextUtils.isEmpty(startTime)) startTime += ":00";
        confNoticeSummary.joinTime = startTime;
        confNoticeSummary.joinPlace = address;
        confNoticeSummary.JoinUser = joinUser;
        confNoticeSummary.content = content;
        confNoticeSummary.recvusers = fsfwHelper.getRecvUsers();
    }

    /**
     * 检测是否达到发送条件,不能为空
     */
    private boolean checkEmpty() {
        // Checks run in order and stop at the first empty field, each with its own toast. Place is
        // not required.
        if (TextUtils.isEmpty(confNoticeSummary.subject)) {
            Toast.makeText(this, "请填写会议名称", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(confNoticeSummary.joinTime)) {
            Toast.makeText(this, "请填写会议开始时间", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(confNoticeSummary.content)) {
            Toast.makeText(this, "纪要内容不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(confNoticeSummary.recvusers)) {
            Toast.makeText(this, "请选择发送人员", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void setDraft() {
        setMinute();
        // With nothing changed since the snapshot, the screen closes without a prompt. Choosing
        // cancel also closes it, without saving.
        if (confNoticeSummary.isChanged(tempSummary)) {
            UIAlertView alter = new UIAlertView();
            alter.show("提示", "纪要尚未发送，是否保存到\"我编写的\"？",
                    "取消",
                    "确定", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean clear) {
                            if (clear) {
                                isDraft = true;
                                int summaryId = mQihuaJni.CreateConfNoticeSummary(confNoticeSummary.noticeid, confNoticeSummary.subject, confNoticeSummary.content,
                                        confNoticeSummary.joinTime, confNoticeSummary.joinPlace, confNoticeSummary.JoinUser, "", meetingNoticeUtils.getSelectedTypeId(), confNoticeSummary.ServID);
                                mQihuaJni.SetRecvUsers(summaryId, fsfwHelper.getRecvUsers());
                                if (!TextUtils.isEmpty(confNoticeSummary.localdocfile)) {
                                    mQihuaJni.SetDocFile(summaryId, confNoticeSummary.localdocfile);
                                }
                                // The draft flag is set before the same send call, so a draft save
                                // also reports through message 200033.
                                mQihuaJni.SetDraft(summaryId);    //保存为草稿
                                mQihuaJni.SendConfNoticeSummary(summaryId);
                                // Unlike sendMinute, the loading dialog appears only after the
                                // native calls return.
                                showLoadingDialog("正在保存...");
                            } else {
                                finish();
                            }
                        }
                    }, this);
        } else {
            finish();
        }
    }

    @Override
    protected void setAttachment(String fileString) {
        // Only a single path arrives here. A path already in the list is ignored, and a fourth one
        // is refused with a toast.
        List<String> filePathList = new ArrayList<>();
        filePathList.add(fileString);

        //添加附件
        for (String period : filePathList) {
            if (!flieList.contains(period)) {
                if (flieList.size() >= 3) {
                    showToast("附件不能大于3个");
                } else {
                    flieList.add(period);
                }
            }
        }
        fileAdapter.setFlieList(flieList);

        //设置旧的附件
        int size = flieList.size() > 3 ? 3 : flieList.size();
        String pathString = "";
        for (int i = 0; i < size; i++) {
            pathString += flieList.get(i) + ",";
        }

        String LocalDocfile = pathString.isEmpty() ? pathString : pathString.substring(0, pathString.length() - 1);  //去掉最后一个","
        confNoticeSummary.localdocfile = LocalDocfile;
    }

    /**
     * 选择关联会议
     */
    @Override
    protected void setAssociateNotice(Notice notice) {
        if (notice != null) {
            // Clearing the summary makes getAssociateNotice take the noticeId branch. It loads the
            // stored summary for the chosen notice, or initConfNoticeSummary builds a fresh one
            // from the notice.
            confNoticeSummary = null;
            noticeId = notice.ServID;
            getAssociateNotice();
            initConfNoticeSummary();
            restoreView();
            setAssociateView();
        }
    }


    @Override
    protected void associateNotice() {
        // Once the minute has been sent, the link cannot be changed.
        if (!isCanModifyAssociate) {
            Toast.makeText(this, "不能修改", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, AssociateNoticeActivity.class);
        // The local ID of the current notice is passed so the chooser knows the existing link. Its
        // result returns under ADD_RELATIVE_NOTICE_REQUEST_CODE.
        if (confNoticeSummary.noticeid != 0) {
            Notice associateNotice = dbSevice.getNoticeByServId(confNoticeSummary.noticeid);
            if (associateNotice != null) {
                intent.putExtra("associateId", associateNotice.ID);
            }
        }
        startActivityForResult(intent, ADD_RELATIVE_NOTICE_REQUEST_CODE);
    }

    @Override
    protected void deleteAssociateNotice() {
        UIAlertView alertView = new UIAlertView();
        alertView.show("", "确定取消关联会议吗？",
                "取消",
                "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean clear) {
                        if (clear) {
                            // Both noticeId and the summary's noticeid are cleared, so a later
                            // getAssociateNotice finds no notice to reload.
                            noticeId = 0;
                            confNoticeSummary.noticeid = 0;
                            associateNotice = null;
                            setAssociateView();

                            // Sets the label grey after setAssociateView, overriding the black
                            // color it applies while the link is editable.
                            relative_notice_name.setTextColor(getResources().getColor(R.color.normal_gray));
                            relative_notice_name.setText("关联会议");
                        }
                    }
                }, this);
    }

    /**
     * 设置参会人员，如果是会议离开的人员不参会（不需要写纪要）
     *
     * @param list
     * @return
     */
    private String getJoinUser(ArrayList<UserInfor> list) {
        // Names are joined with "、", skipping leave IDs, and the leading separator is dropped. For
        // example, with A, B and C where B left, the loop builds "、A、C" and the method returns
        // "A、C".
        String str = "";
        for (UserInfor userInfor : list) {
            if (leaveIds != null && leaveIds.contains(userInfor.UserID + "")) {
                continue;
            }
            str += "、" + userInfor.Name;
        }
        if (!TextUtils.isEmpty(str)) {
            str = str.substring(1);
        }
        return str;
    }

    @Override
    public void HanderRecvMsg(int msgType, int msgArg0, int arg1, String arg2, String arg3, String arg4) {
        // The base class handles the message first.
        super.HanderRecvMsg(msgType, msgArg0, arg1, arg2, arg3, arg4);
        switch (msgType) {
            // 纪要创建/发送结果
            case 200033: {
                dismissDialog();
                // The local record is deleted by its local id whether the call succeeded or
                // failed. The screen then always opens the minutes list with fromValue 100 and
                // closes.
                dbSevice.deleteConNoticeSummary(confNoticeSummary.id);
                if (msgArg0 == 0) {
                    if (isDraft) Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
                } else {
                    if (isDraft) Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(this, MeetingMinutesActivity.class);
                intent.putExtra("fromValue", 100);
                startActivity(intent);
                finish();
            }
            break;
        }
    }

    public boolean isFileOutOfSize(String url) {
        long fSize = 0;
        // An empty url counts as size 0. File.length also gives 0 for a missing file.
        if (!TextUtils.isEmpty(url)) {
            File f = new File(url);
            fSize = f.length();
        }

        long allowSize = mQihuaJni.GetMaxFileSize();
        // An allowed size of 0 means no limit. For example, with a limit of 1000 a file of 1500
        // returns true.
        if (allowSize != 0 && fSize > allowSize) {
            return true;
        }
        return false;
    }

    @Override
    public void deletePosition(int position) {
        // Removes the entry by adapter position and rebuilds localdocfile from the remaining
        // paths. An empty list gives an empty string.
        flieList.remove(position);
        fileAdapter.setFlieList(flieList);
        confNoticeSummary.localdocfile = TextUtils.join(",", flieList);
    }

}
