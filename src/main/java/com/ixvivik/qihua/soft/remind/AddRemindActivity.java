/*
 * Builds and sends a reminder, either stand-alone (type 1) or tied to a stored notice or phone
 * notice (types 2–5), chosen by the "type" intent extra. initData configures the screen for that
 * type, fills the first spinner list and hands both lists to QihuaSpinner. The send button copies
 * the inputs into one reused Sendremind object, validates it, asks for confirmation, then calls
 * the native layer: create, set receivers, set one item per spinner row, attach audio and send.
 * The result arrives later in HanderRecvMsg, which closes the screen and opens RemindActivity.
 */
package com.ixvivik.qihua.soft.remind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.RecordView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddRemindActivity extends BaseActivity implements View.OnClickListener, QihuaSpinner.OnSpinnerSelectedListener {


    private RelativeLayout titleleft, titleright;
    private TextView tvRight, titlecontext;
    private EditText remind_description;
    private TextView fsfw_person_count;
    private TextView txfwName1;
    private RelativeLayout setTxfw1;
    private RelativeLayout setTxfw2;
    private CheckBox checkbox1;
    private CheckBox checkbox2;
    private Button addRemind;
    private QihuaSpinner qihuaSpinner;
    /**
     * Chosen receivers; refilled from ChooseHelper's selection, or set to the current user for
     * self-defined reminders.
     */
    private ArrayList<UserInfor> worksArray = new ArrayList<>();


    private RelativeLayout record_ll;
    private LinearLayout record_image;
    private ImageView record_image_img;

    private TextView tvContent, recordDuration, remindDefault, remindReRecord;

    /**
     * Audio file for phone reminders; set by a finished recording or by useDefaultAudio, and empty
     * until one of them runs.
     */
    private String localpath;
    private int recordTime, noticeId = 0;

    private LinearLayout answerParent;
    private TextView answerTv, answerTime;
    private LinearLayout luyin_content;


    private RecordView recordView;
    /**
     * remindType picks the configuration in initData and is sent as RemindType; telnoticeid is
     * read only by the phone-notice branch.
     */
    private int remindType = 0, telnoticeid = 0;
    private Sendremind sendRemind;
    private int servID;
    /**
     * tempTime is the event time that each spinner row's time is formatted against; startTime is
     * the meeting or activity start used in the default texts.
     */
    private String tempTime = "", startTime = "";

    private RemindManager remindManager;
    /**
     * data1 holds the timing choices for the first spinner column; it must be filled by a config
     * method before initData passes it to the spinner.
     */
    private List<String> data1 = new ArrayList<>();

    private List<String> data2 = new ArrayList<>();
    /**
     * Becomes true once any spinner row of type 2 is sent, which makes the send thread attach the
     * audio file.
     */
    private boolean isHasTelRemind = false;
    /**
     * True when the current account sent the linked notice; only then is checkbox1 shown and
     * counted in NotifyWho.
     */
    private boolean isSelfNotice = false;
    /**
     * Cap on spinner rows, reduced in initData by the "spinner" intent extra.
     */
    private int MAX_SPINNER_COUNT = 5;
    /**
     * Sent as StopTime: the meeting start for type 3, the signup deadline for type 4, and empty
     * for every other type.
     */
    private String stopTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remind);
        setSwipeBackEnable(false);
        checkNotice(false);
        sethideInputOnTouchOutside(true);
        remindManager = new RemindManager(this);
        // Also called again on the send thread whenever a phone reminder is included.
        remindManager.copyDefaultAudio();
        initView();
        initData();

    }

    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        tvRight = (TextView) findViewById(R.id.tvRight);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titleright.setVisibility(View.VISIBLE);
        titlecontext.setText("新建提醒");
        tvRight.setText("发送");
        tvRight.setTextSize(16);

        remind_description = (EditText) findViewById(R.id.remind_description);
        fsfw_person_count = (TextView) findViewById(R.id.fsfw_person_count);
        setTxfw1 = (RelativeLayout) findViewById(R.id.set_txfw);
        txfwName1 = (TextView) findViewById(R.id.fsfw_name);
        setTxfw2 = (RelativeLayout) findViewById(R.id.set_txfw2);
        checkbox1 = (CheckBox) findViewById(R.id.txfw_check1);
        checkbox2 = (CheckBox) findViewById(R.id.txfw_check2);

        answerParent = (LinearLayout) findViewById(R.id.answer_parent);
        answerTv = (TextView) findViewById(R.id.answer_tv);
        answerTime = (TextView) findViewById(R.id.answer_time);
        luyin_content = (LinearLayout) findViewById(R.id.luyin_content);
        luyin_content.setVisibility(View.GONE);


        record_ll = (RelativeLayout) findViewById(R.id.record_ll);
        record_image = (LinearLayout) findViewById(R.id.record_image);
        record_image_img = (ImageView) findViewById(R.id.record_image_img);
        tvContent = (TextView) findViewById(R.id.tv_content);
        recordDuration = (TextView) findViewById(R.id.tv_time);
        remindDefault = (TextView) findViewById(R.id.remind_default);
        remindDefault.setVisibility(View.GONE);
        remindReRecord = (TextView) findViewById(R.id.remind_re_record);


        record_image_img.setOnClickListener(this);
        remindDefault.setOnClickListener(this);
        remindReRecord.setOnClickListener(this);
        recordView = (RecordView) findViewById(R.id.recordView);
        recordView.setVisibility(View.GONE);
        recordView.SetRecordTime_MAX(120);
        recordView.setActivity(this);
        // A finished recording replaces any default audio, and the default button reappears so the
        // user can switch back.
        recordView.setRecordOkCallback(new RecordView.RecordOkCallback() {
            @Override
            public void callback(String localpath, int audiomsgtime) {
                tvContent.setText("录音");
                recordDuration.setText(audiomsgtime + "秒");
                AddRemindActivity.this.localpath = localpath;
                AddRemindActivity.this.recordTime = audiomsgtime;
                remindDefault.setVisibility(View.VISIBLE);
            }
        });

        setTxfw1.setOnClickListener(this);
        setTxfw2.setOnClickListener(this);
        titleleft.setOnClickListener(this);
        titleright.setOnClickListener(this);
        answerParent.setOnClickListener(this);

        addRemind = (Button) findViewById(R.id.btn_addremind);
        qihuaSpinner = (QihuaSpinner) findViewById(R.id.qihua_spinner);
        qihuaSpinner.setOnSpinnerSelectedListener(this);
        addRemind.setOnClickListener(this);
    }


    private void initData() {

        // Example: with a "spinner" extra of 2 the cap becomes 5 - 2 = 3 rows.
        MAX_SPINNER_COUNT = MAX_SPINNER_COUNT - getIntent().getIntExtra("spinner", 0);
        noticeId = getIntent().getIntExtra("noticeId", 10101);
        remindType = getIntent().getIntExtra("type", 11100);
        telnoticeid = getIntent().getIntExtra("telnoticeid", 0);

        // A type outside 1–5, such as the 11100 default, matches no case and leaves data1 empty.
        switch (remindType) {
            case 1: //自定义提醒
                configSelfDefinView();
                break;
            case 2: //通知提醒
                configCommonNotifyView();
                break;
            case 3: //会议通知
                configConfNotifyView();
                break;
            case 4: //活动通知
                configActivityNotifyView();
                break;
            case 5: //电话通知
                configTelNotifyView();
                break;
        }

        // The second column always offers popup and phone reminders; sendRemind treats a row of
        // type 2 as a phone reminder.
        data2.add("弹窗提醒");
        data2.add("电话提醒");
        qihuaSpinner.setData(data1, data2);
    }

    // 配置自定义提醒界面
    private void configSelfDefinView() {
        initNormalSpinnerData();
        setTxfw1.setVisibility(View.VISIBLE);
        setTxfw2.setVisibility(View.GONE);
        answerParent.setVisibility(View.GONE);
        // Self-defined reminders start with the current user as the only receiver.
        setReceivedUser();
    }

    // 配置平台通知提醒界面
    private void configCommonNotifyView() {
        // Reads the notice stored under noticeId; its ServID becomes the NotifyId that is sent.
        Notice app_notify = dbSevice.getNoticeById(noticeId);
        servID = app_notify.ServID;
        initNormalSpinnerData();
        answerParent.setVisibility(View.GONE);
        setTxfw1.setVisibility(View.GONE);
        setTxfw2.setVisibility(View.VISIBLE);
        checkbox1.setText("接收方");
        // If someone else sent the notice, checkbox1 is hidden, so checkbox2 becomes the only way
        // to pick receivers.
        isSelfNotice = mQihuaJni.GetUserAccount().equals(app_notify.sendUser);
        if (!isSelfNotice)
            checkbox1.setVisibility(View.GONE);
        titlecontext.setText("通知提醒");
    }

    // 配置平台会议通知提醒界面
    private void configConfNotifyView() {
        Notice app_notify = dbSevice.getNoticeById(noticeId);
        servID = app_notify.ServID;
        tempTime = app_notify.startTime;
        initNotNormalSpinnerData();
        setTxfw1.setVisibility(View.GONE);
        setTxfw2.setVisibility(View.VISIBLE);
        isSelfNotice = mQihuaJni.GetUserAccount().equals(app_notify.sendUser);
        if (!isSelfNotice)
            checkbox1.setVisibility(View.GONE);
        startTime = app_notify.startTime;
        // Shown only as a hint; setSendremindData builds a shorter subject from startTime when the
        // field is left blank.
        String conf_moren = "提醒描述：会议将于" + startTime + "开始。" + "会议开始后，不再发提醒。";
        remind_description.setHint(conf_moren);
        titlecontext.setText("会议提醒");
        answerTv.setText("会议开始时间：");
        answerTime.setText(app_notify.startTime);
        stopTime = app_notify.startTime;
    }

    // 配置平台活动通知提醒界面
    private void configActivityNotifyView() {
        Notice app_notify = dbSevice.getNoticeById(noticeId);
        servID = app_notify.ServID;
        tempTime = app_notify.startTime;
        initNotNormalSpinnerData();
        setTxfw1.setVisibility(View.GONE);
        setTxfw2.setVisibility(View.VISIBLE);
        isSelfNotice = mQihuaJni.GetUserAccount().equals(app_notify.sendUser);
        if (!isSelfNotice)
            checkbox1.setVisibility(View.GONE);
        startTime = app_notify.startTime;
        String notise_moren = "提醒描述：报名将于" + app_notify.answerTime + "截止。" + "截止时间到，不再发提醒。";
        remind_description.setHint(notise_moren);
        titlecontext.setText("活动提醒");
        answerTv.setText("报名截止时间：");
        answerTime.setText(app_notify.answerTime);
        // For activities the cut-off is the signup deadline, not the start time.
        stopTime = app_notify.answerTime;
    }

    // 配置电话通知提醒界面
    private void configTelNotifyView() {
        // Phone notices come from a separate table keyed by telnoticeid, and their StopTime
        // becomes the reference time for the spinner rows.
        TelNotice telNotice = dbSevice.getTelNoticeById(telnoticeid);
        tempTime = telNotice.StopTime;
        servID = telNotice.ServID;

        initNotNormalSpinnerData();
        // Without a required answer only "now" and "custom" are offered, and the answer-deadline
        // row stays hidden; it is also hidden when StopTime is empty.
        if (telNotice.NeedAnswer == 0) {
            initNormalSpinnerData();
            answerParent.setVisibility(View.GONE);
        } else {
            initNotNormalSpinnerData();
            if (TextUtils.isEmpty(telNotice.StopTime))
                answerParent.setVisibility(View.GONE);
            else
                answerParent.setVisibility(View.VISIBLE);
            answerTime.setText("" + telNotice.StopTime);
        }
        isSelfNotice = mQihuaJni.GetUserAccount().equals(telNotice.SendUser);
        if (!isSelfNotice)
            checkbox1.setVisibility(View.GONE);
        setTxfw1.setVisibility(View.GONE);
        setTxfw2.setVisibility(View.VISIBLE);
        titlecontext.setText("电话通知提醒");
    }

    private void initNormalSpinnerData() {
        // Clearing first keeps repeated calls from adding the choices twice.
        data1.clear();
        data1.add("立即发送");
        data1.add("自定义");
    }

    private void initNotNormalSpinnerData() {
        data1.clear();
        data1.add("立即发送");
        data1.add("提前15分钟");
        data1.add("提前30分钟");
        data1.add("提前2小时");
        data1.add("提前4小时");
        data1.add("提前1天");
        data1.add("提前2天");
        data1.add("事件发生时");
        data1.add("自定义");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.btn_addremind:
                addSpinner();
                break;
            case R.id.title_layout_rightRel:
                SendRemind();
                break;
            case R.id.set_txfw:
                // Ignores a rapid repeat tap so the chooser is not opened twice.
                if (FastClickUtil.isFastClick())
                    return;
                show_message_choose_active();
                break;
            case R.id.remind_default:
                useDefaultAudio();
                break;
            case R.id.remind_re_record:
                recordView.setVisibility(View.VISIBLE);
                break;
            case R.id.record_image_img:
                recordView.playRecord(record_image_img, localpath);
                break;
        }
    }

    private void addSpinner() {
        // Example: with a cap of 3 and 3 rows present, a toast is shown and no row is added.
        if (qihuaSpinner.GetCount() >= MAX_SPINNER_COUNT) {
            showToast("最多创建" + MAX_SPINNER_COUNT + "条提醒");
            return;
        }
        qihuaSpinner.addItem();
    }

    // 新建提醒
    private void SendRemind() {
        // Runs before validation so the subject check below sees the current text.
        setSendremindData();
        //判断输入内容,自定义提醒判断
        if (remindType == 1 && TextUtils.isEmpty(sendRemind.Subject)) {
            showToast("请输入内容");
            return;
        }
        //判断通知范围
        if (remindType == 1 && worksArray.size() < 1) {
            showToast("请选择发送范围");
            return;
        }

        //非自定义提醒
        if (remindType != 1) {
            if (isSelfNotice) {
                if (checkbox1.isChecked())
                    sendRemind.NotifyWho = 1;
                else if (checkbox2.isChecked())
                    sendRemind.NotifyWho = 2;

                if (checkbox1.isChecked() && checkbox2.isChecked())
                    sendRemind.NotifyWho = 3;

            } else {
                // When the user did not send the notice, checkbox2 is the only choice, and 0 means
                // nothing was chosen.
                if (checkbox2.isChecked())
                    sendRemind.NotifyWho = 2;
                else
                    sendRemind.NotifyWho = 0;
            }

            if (sendRemind.NotifyWho == 0) {
                showToast("请选择发送范围");
                return;
            }
        }

        // 对话框确认提醒
        new UIAlertView().show("提示", "您确认要发送吗？", "取消", "确定",
                new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean sub) {
                        if (sub) {
                            sendRemind();
                        }
                    }
                }, this);
    }

    private void sendRemind() {
        showLoadingDialog("发送中...");

        // The id returned here ties together every later native call for this reminder.
        final int id = mQihuaJni.CreateRemind(sendRemind.Subject,
                sendRemind.StopTime, sendRemind.RemindType,
                sendRemind.NotifyId, sendRemind.NotifyWho);
        // Receivers are set only when some were chosen, which in practice is self-defined
        // reminders.
        if (!TextUtils.isEmpty(sendRemind.RecvUsers))
            mQihuaJni.SetRecvUsers(id, sendRemind.RecvUsers);

        List<QihuaSpinner.SpinnerData> listData1 = qihuaSpinner.getSpinnerData();
        // Each row is sent with its index; its time is first formatted against tempTime, the event
        // time.
        for (int i = 0; i < qihuaSpinner.GetCount(); i++) {
            String time = remindManager.fortmatRemindTime(listData1.get(i).getTime(), tempTime);
            mQihuaJni.SetRemindItem(id, i, time, listData1.get(i).type);
            if (!isHasTelRemind)
                isHasTelRemind = listData1.get(i).getType() == 2;
        }
        // Audio setup and the final SendRemind run off the UI thread; the loading dialog stays up
        // until HanderRecvMsg handles the reply.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String defaultPath = RemindManager.getDefaultAudioPath();
                File file;
                int r = 0;
                if (isHasTelRemind) {
                    remindManager.copyDefaultAudio();
                    if (TextUtils.isEmpty(localpath) && defaultPath.equals(localpath))
                        localpath = "";
                    file = new File(localpath);
                    if (file.exists()) {
                        // The file size is sent with the path and stays 0 when the file does not
                        // exist.
                        r = (int) file.length();
                    }
                    mQihuaJni.SetRecordFile(id,
                            localpath, r, sendRemind.audioduration);
                }
                // Sent whether or not audio was attached.
                mQihuaJni.SendRemind(id);

            }
        }).start();
    }

    private void setSendremindData() {
        recordView.stopPlayback();
        // Created once and reused, so fields not assigned below keep values from an earlier
        // attempt.
        if (sendRemind == null)
            sendRemind = new Sendremind();
        String description = remind_description.getText().toString();
        // Example: a blank meeting reminder with startTime "10:00" gets the subject 会议将于10:00开始。
        // while a blank self-defined one stays empty and fails validation.
        if (TextUtils.isEmpty(description)) {
            // Default subjects for meeting and activity reminders when the description is blank.
            // stopTime holds the signup deadline for activities.
            if (remindType == 3) {
                description = "会议将于" + startTime + "开始。";

            } else if (remindType == 4) {
                description = "报名将于" + stopTime + "截止。";
            }
        }
        sendRemind.Subject = description;
        // Sent to the native layer only when non-empty, in sendRemind.
        sendRemind.RecvUsers = getRecvUsers();
        sendRemind.NotifyId = servID;
        sendRemind.audiofile = localpath;
        sendRemind.audioduration = recordTime;
        sendRemind.RemindType = remindType;
        sendRemind.StopTime = stopTime;
    }

    private String getRecvUsers() {
        String recvtotal = "";
        // Joins accounts with commas and drops the leading one: accounts a and b give ",a,b",
        // which becomes "a,b"; an empty list gives "".
        if (worksArray != null && worksArray.size() > 0) {
            for (int i = 0; i < worksArray.size(); i++) {
                recvtotal = recvtotal + "," + worksArray.get(i).Account;
            }
            recvtotal = recvtotal.substring(1);
        }
        return recvtotal;
    }

    public void useDefaultAudio() {
        recordView.stopPlayback();
        tvContent.setText("默认录音");
        // A duration of 0 or less leaves the length label blank instead of showing 0秒.
        recordTime = remindManager.getAudioDuration(this);
        if (recordTime > 0)
            recordDuration.setText(recordTime + "秒");
        else
            recordDuration.setText("");

        // Hiding the default button marks the default audio as the current choice until a new
        // recording is made.
        localpath = RemindManager.getDefaultAudioPath();
        remindDefault.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12 is the request code used by show_message_choose_active.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // Clones the shared static selection so later changes to it do not alter this list;
            // onDestroy clears the shared list.
            worksArray = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
            setDeptLabelText();
        }
    }

    private void setDeptLabelText() {
        fsfw_person_count.setText("");
        if (worksArray != null && worksArray.size() > 0) {
            // One receiver shows just the name; two or more show the first two names, an ellipsis
            // and the total count.
            if (worksArray.size() == 1) {
                UserInfor item = worksArray.get(0);
                txfwName1.setText(" " + item.Name);
            } else {
                txfwName1.setText(worksArray.get(0).Name + "、" + worksArray.get(1).Name + "...");
                fsfw_person_count.setText(worksArray.size() + "人");
            }
        } else {
            txfwName1.setText("");
        }
    }

    private void show_message_choose_active() {
        showLoadingDialog("请稍后...");
        new Thread() {
            public void run() {
                final ArrayList<String> memberIdArray = new ArrayList<String>();
                // Only users whose isInCompany is 0 are passed as already chosen, by UserID.
                for (UserInfor user : worksArray) {
                    if (user.isInCompany == 0)
                        memberIdArray.add(user.UserID + "");
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissDialog();
                        Intent intent = new Intent(AddRemindActivity.this,
                                Message_Choose.class);
                        intent.putStringArrayListExtra(
                                "organize_allReadyChoosed_users", memberIdArray);
                        intent.putExtra("fromType", "remind");
                        // The chooser's result comes back in onActivityResult under request code
                        // 12.
                        startActivityForResult(intent, 12);
                    }
                });
            }
        }.start();
    }


    // 设置默认为自己
    private void setReceivedUser() {
        // Looks up the logged-in account's profile so it can be the default receiver.
        UserInfor item = dbSevice.getUserInfor(mQihuaJni.GetUserAccount());
        worksArray.add(item);
        setDeptLabelText();
    }

    @Override
    public void selectItem(int position, int type) {
        // The audio section is shown only while at least one spinner row is a phone reminder.
        if (qihuaSpinner.isHastTelRemind())
            luyin_content.setVisibility(View.VISIBLE);
        else
            luyin_content.setVisibility(View.GONE);

        // When position and type are both 1 and nothing is recorded yet, the default audio is
        // filled in so the phone reminder is not left without audio.
        if (position == 1 && type == 1 && TextUtils.isEmpty(localpath)) {
            useDefaultAudio();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        recordView.stopPlayback();
        // Clears the shared chooser selection so it does not carry over into the next screen that
        // uses it.
        ChooseHelper.clearAllSelectedUser();
    }


    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2,
                              String arg3) {
        MLog.i("aaa", "methodid " + methodid + " status " + status + "   dialogid " + dialogid + " arg1" + arg1 + " arg2 " + arg2 + " arg3 " + arg3);

        // Reply to the creation call: the loading dialog is closed and success is status 0, but
        // either way the list screen opens and this one finishes.
        if (methodid == 200621) {//创建提醒返回值
            dismissDialog();
            if (status == 0)
                showToast("发送成功");
            else
                showToast("发送失败");
            Intent intent = new Intent(this, RemindActivity.class);
            intent.putExtra("fromValue", 100);
            startActivity(intent);
            finish();
        }
        // Every message, including 200621, is still passed on to the base class.
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
    }
}
