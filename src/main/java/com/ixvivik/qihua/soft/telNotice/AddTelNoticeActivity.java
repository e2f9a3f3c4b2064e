/*
 * Composes a telephone notice and either sends it or saves it as a draft. The user picks
 * recipients, a title, an optional reply deadline and a redial interval and count, and records
 * audio by pressing and holding a button. onCreate runs in a fixed order: initValue loads an
 * optional TelNotice extra and snapshots it, the views and listeners are set up, restoreNotice
 * fills the form, and a worker thread resolves the saved recipients. setNotice copies the form
 * into the shared telNotice. The send and draft paths then pass it through the mQihuaJni calls,
 * and HanderRecvMsg handles the outcome under methodid 200601. Recording and playback share
 * mRecorder's IDLE/RECORDING/PLAYING state, which drives a one-second tick chain on mHandler.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 新电话通知添加界面
 */

public class AddTelNoticeActivity extends BaseActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {
    private ClearEditText titleEdt;
    private ImageView fsfw_add, fsfw_arrow;
    private TextView fsfwName, fsfwAll, tvRight;
    private TextView titlecontext;
    private RelativeLayout titleleft;
    private RelativeLayout setFsfw, titleright;
    private ImageView recordBtn, playBtn;
    private TextView playOrStop, luyintishi;
    /**
     * Path of the finished MP3. It is null or empty while no usable recording exists. endRecord
     * sets it only for recordings of at least one second, initRecordLayout clears it, and
     * restoreNotice takes it from telNotice.audiofile.
     */
    private String localpath;
    /**
     * Counted in whole seconds by manageRecordTime, from 0 up to MAX_RECORD_TIME. It is also sent
     * as audioduration and marks where playback timing stops.
     */
    private int recordTime;// 录音时间
    /**
     * Mirrors the reply switch. onCheckedChanged updates it, and setDefaultCheckBtnValue seeds it
     * after the form is restored.
     */
    private boolean xyqrBtnValue = false;
    /**
     * Mirrors the redial switch. When it is false, setNotice writes zero interval and zero times.
     */
    private boolean chszBtnValue = false;
    private MediaPlayer mPlayer = null;
    private EditText divideTime, callCount;
    private SwitchButton xyqrBtn, chszBtn;
    private RelativeLayout answerParent;
    /**
     * Absolute base path without extension. createRecorder appends ".raw" and ".mp3" to it for the
     * recorder's input and output.
     */
    private String fileName;
    /**
     * True from ACTION_DOWN until endRecord or a recorder error. While it is set, a new press is
     * refused.
     */
    private boolean Soundflag = false;
    private ProgressBar progressBar;
    private int playTime;
    /**
     * Stays false until the first recording has started. From the second recording on, each new
     * recorder runs cleanFile(1) before it starts.
     */
    private boolean canClean = false;
    /**
     * Set only when a draft save is confirmed, so that HanderRecvMsg reports "save" rather than
     * "send" for the same methodid.
     */
    private boolean isSaveDraft = false;
    /**
     * The recipients. onActivityResult replaces the list wholesale with a clone, setReceivedUser
     * appends to it, and getRecvUsers joins their accounts.
     */
    private ArrayList<UserInfor> worksArray = new ArrayList<>();
    private TextView answerTime;
    private AudioRecorder2Mp3Util mRecorder;
    private TextView recordTimeTV, xyqrExtra;
    private TelNotice telNotice;
    /**
     * Snapshot of the notice passed in, used by isNoticeChanged. Only subject, recipients and
     * audio file are compared there. For a new notice the values stay at these defaults.
     */
    private String oldSubject = "", oldRecvUsers = "", oldStopTime = "", oldAudioFile = "";
    private int oldRepeatInteval = 5, oldRepeatTimes = 2;
    /**
     * These values are compared against mRecorder.state() and passed to mRecorder.setState to
     * drive the timer chain and the play button toggle.
     */
    public static final int IDLE_STATE = 0;// 空闲
    public static final int RECORDING_STATE = 1;// 录音
    public static final int PLAYING_STATE = 2;// 播放
    /**
     * Upper bound in ticks (seconds) for recordTime, and also the progress bar maximum.
     */
    private final int MAX_RECORD_TIME = 120;
    /**
     * Ensures doActionUp acts only once per press, even if both UP and CANCEL arrive. doActionDown
     * resets it.
     */
    private boolean isExecuteDoActionUp = false;
    /**
     * Ensures only one of endRecord and the recorder's onError finishes a recording. doActionDown
     * resets it.
     */
    private boolean isExecuteEndMethod = false;
    protected boolean convertStart;

    /**
     * 录音触摸监听
     */
    private View.OnTouchListener rbtl = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (Soundflag) {
                        // 用户已经处于录音状态直接返回
                        return false;
                    }

                    if (convertStart) {
                        //转码过程中不可点击
                        return false;
                    }

                    doActionDown();

                    break;
                }
                // A cancelled gesture, such as the parent taking the touch, ends recording the
                // same way a finger lift does.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    doActionUp();
                    break;
                }
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_phone_notice);
        // initValue must run before restoreNotice, because it loads telNotice from the intent.
        // initView must run before setListener, which uses the views.
        initValue();
        initView();
        setListener();
        restoreNotice();
        setReceivedUser();
        // Runs last, so the flags match the switch states after restoreNotice, whether or not
        // setChecked fired the listener.
        setDefaultCheckBtnValue();
    }

    /**
     * 是否选中开关
     */
    private void setDefaultCheckBtnValue() {
        xyqrBtnValue = xyqrBtn.isChecked();
        chszBtnValue = chszBtn.isChecked();
    }

    /**
     * 控件监听
     */
    private void setListener() {
        titleleft.setOnClickListener(this);
        titleright.setOnClickListener(this);
        setFsfw.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        answerParent.setOnClickListener(this);
        recordBtn.setOnTouchListener(rbtl);
        chszBtn.setOnCheckedChangeListener(this);
        xyqrBtn.setOnCheckedChangeListener(this);
        // Redial is on by default. restoreNotice turns it off when a restored notice has
        // RepeatInteval of 0.
        chszBtn.setChecked(true);
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel://返回并保存草稿
                setDraft();
                break;
            case R.id.title_layout_rightRel://发送
                sendNotice();
                break;
            case R.id.btn_bofang_luyin://播放录音
                playRecord();
                break;
            case R.id.set_fsfw://选择接收者
                // Ignores rapid repeat taps so the chooser is not opened twice.
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                show_message_choose_active();
                break;
            case R.id.answer_parent://是否需要回复
                selectDate(answerTime);
                break;
        }
    }

    /**
     * 发送通知
     */
    private void sendNotice() {
        // Playback is stopped first so the confirm dialog and the send do not overlap a playing
        // recording.
        stopPlayback();
        if (worksArray.size() == 0) {
            showToast("请选择发送范围");
            return;
        }

        // Empty fields count as 0, so an empty interval fails the minimum check. These limits are
        // checked even when the redial switch is off. Example: interval "3" is rejected, while
        // interval "10" with an empty count passes as 10 minutes and 0 times.
        int divideTimeInteger = TextUtils.isEmpty(divideTime.getText().toString()) ? 0 : Integer.parseInt(divideTime.getText().toString());//重呼间隔最小5分钟
        int callCountInteger = TextUtils.isEmpty(callCount.getText().toString()) ? 0 : Integer.parseInt(callCount.getText().toString());//重呼最多5次

        if (divideTimeInteger < 5) {
            showToast("重呼设置最小间隔5分钟");
            return;

        } else if (divideTimeInteger > 200) {
            showToast("重呼设置最大间隔200分钟");
            return;

        } else if (callCountInteger > 5 || callCountInteger < 0) {
            showToast("重呼设置最多5次");
            return;
        }

        if (TextUtils.isEmpty(localpath)) {
            showToast("请添加录音");
            return;

        }

        // The path may come from a restored notice whose file has since gone, so existence is
        // checked separately from emptiness.
        if (!new File(localpath).exists()) {
            showToast("录音文件不存在,请重新添加录音");
            return;
        }

        // telNotice is filled before the dialog, so the callback sends the values as they stood
        // when the user tapped send.
        setNotice();

        UIAlertView uiAlertView = new UIAlertView();
        uiAlertView.show("提示", "您确认要发送吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isCall) {
                if (isCall) {
                    // On confirm the four calls are chained through the dialogId returned by
                    // CreateTelNotice: create, set recipients, attach the recording, send. The
                    // loading dialog is dismissed in HanderRecvMsg when methodid 200601 arrives.
                    showLoadingDialog("发送中...");
                    //新建电话通知
                    int dialogId = mQihuaJni.CreateTelNotice(telNotice.Subject, telNotice.RepeatInteval, telNotice.RepeatTimes, telNotice.NeedAnswer, telNotice.StopTime);
                    //接入人
                    mQihuaJni.SetRecvUsers(dialogId, telNotice.RecvUsers);
                    //设置录音文件、大小、时间
                    mQihuaJni.SetRecordFile(dialogId, telNotice.audiofile, telNotice.audiosize, telNotice.audioduration);
                    //发送电话通知
                    mQihuaJni.SendTelNotice(dialogId);
                }
            }
        }, AddTelNoticeActivity.this);
    }

    /**
     * 设置电话通知信息
     */
    private void setNotice() {
        // A restored notice is reused rather than replaced, so its ID survives for the delete and
        // update calls in HanderRecvMsg.
        if (telNotice == null) {
            telNotice = new TelNotice();
        }
        //标题
        telNotice.Subject = titleEdt.getText().toString();
        //收件人
        telNotice.RecvUsers = getRecvUsers();
        //回复日期
        String answerText = answerTime.getText().toString();
        // With reply on, a picked time becomes StopTime with ":00" appended, and the placeholder
        // means no deadline. restoreNotice cuts StopTime back to its first 16 characters.
        if (xyqrBtnValue) {
            telNotice.NeedAnswer = 1;
            if (TextUtils.isEmpty(answerText) || answerText.equals("请选择(非必填)")) {
                telNotice.StopTime = "";
            } else {
                telNotice.StopTime = answerText + ":00";
            }
        } else {
            telNotice.StopTime = "";
            telNotice.NeedAnswer = 0;
        }
        String divideTimes = divideTime.getText().toString();
        String calls = callCount.getText().toString();
        //是否重呼
        if (chszBtnValue) {
            if (!TextUtils.isEmpty(divideTimes)) {
                if (!TextUtils.isEmpty(calls)) {
                    telNotice.RepeatInteval = Integer.valueOf(divideTimes) * 60;
                    telNotice.RepeatTimes = Integer.valueOf(calls);
                }
            }
        } else {
            telNotice.RepeatInteval = 0;
            telNotice.RepeatTimes = 0;
        }
        // Audio fields are written only for an existing file. Otherwise they keep whatever the
        // notice already held.
        if (!TextUtils.isEmpty(localpath)) {
            File file = new File(localpath);
            if (file.exists()) {
                telNotice.audiofile = localpath;
                telNotice.audiosize = (int) file.length();
                telNotice.audioduration = recordTime;
            }
        }
    }

    /**
     * 恢复已编写的电话通知
     */
    private void restoreNotice() {
        if (telNotice != null) {
            //标题
            titleEdt.setText(telNotice.Subject);

            // A notice counts as needing a reply if either NeedAnswer is 1 or a StopTime is
            // present. The switch is set before answerTime, because turning it on resets the text
            // to the placeholder.
            if (telNotice.NeedAnswer == 1 || !TextUtils.isEmpty(telNotice.StopTime)) {
                xyqrBtn.setChecked(true);
                xyqrExtra.setVisibility(View.GONE);
                answerParent.setVisibility(View.VISIBLE);
                String answer = "";
                // A StopTime of 16 characters or fewer shows as empty text.
                if (telNotice.StopTime.length() > 16) {
                    answer = telNotice.StopTime.substring(0, 16);
                }
                answerTime.setText(answer);
            }
            // Seconds are shown back as minutes, so 600 becomes "10".
            chszBtn.setChecked(telNotice.RepeatInteval > 0);
            if (telNotice.RepeatInteval > 0) {
                divideTime.setText(telNotice.RepeatInteval / 60 + "");
                callCount.setText(telNotice.RepeatTimes + "");
            }

            //录音数据恢复
            localpath = telNotice.audiofile;
            recordTime = telNotice.audioduration;
            // This switches to the play layout only if the file exists and lasts at least one
            // second. The re-record listener is attached either way.
            setRecordCompleteLayout();
        }
    }

    /**
     * 拼接RecvUser
     *
     * @return
     */
    private String getRecvUsers() {
        // Accounts are joined with a leading comma, which is then stripped. For example, accounts
        // a, b, c give ",a,b,c" and then "a,b,c". An empty list gives "".
        String recvData = "";
        if (worksArray != null && worksArray.size() > 0) {
            for (int i = 0; i < worksArray.size(); i++) {
                recvData += "," + worksArray.get(i).Account;
            }
            recvData = recvData.substring(1);
        }
        return recvData;
    }

    /**
     * 退出并保存草稿
     */
    private void setDraft() {
        setNotice();
        // Unchanged notices close without a prompt. Cancelling the prompt closes the screen and
        // discards the edits.
        if (isNoticeChanged()) {
            UIAlertView Dialog = new UIAlertView();
            Dialog.show("提示", "信息尚未发送，是否保存在\"我编写的\"？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isCall) {
                    if (isCall) {
                        // The draft runs the same create, recipients and record-file sequence as
                        // sending, plus SetDraft before SendTelNotice. The result therefore
                        // arrives as methodid 200601, and this flag tells HanderRecvMsg that it
                        // was a save.
                        isSaveDraft = true;
                        //新建电话通知
                        int dialogId = mQihuaJni.CreateTelNotice(telNotice.Subject, telNotice.RepeatInteval, telNotice.RepeatTimes, telNotice.NeedAnswer, telNotice.StopTime);
                        //接入人
                        mQihuaJni.SetRecvUsers(dialogId, telNotice.RecvUsers);
                        //录音文件
                        String audiofile;
                        // Unlike sending, a draft may be saved without a recording, so a null path
                        // is passed as an empty string.
                        if (localpath == null) {
                            audiofile = "";
                        } else {
                            audiofile = localpath;
                        }
                        //设置录音文件
                        mQihuaJni.SetRecordFile(dialogId, audiofile, telNotice.audiosize, telNotice.audioduration);
                        //保存进入草稿箱
                        mQihuaJni.SetDraft(dialogId);
                        //发送电话通知
                        mQihuaJni.SendTelNotice(dialogId);
                        showLoadingDialog("保存中...");
                    } else {
                        finish();
                    }
                }
            }, AddTelNoticeActivity.this);
        } else {
            finish();
        }
    }

    /**
     * Called only when an existing notice was passed in. For new notices the defaults declared on
     * the fields remain.
     */
    private void setOldNotice() {
        if (telNotice != null) {
            oldSubject = telNotice.Subject;
            oldRecvUsers = telNotice.RecvUsers;
            oldStopTime = telNotice.StopTime;
            oldRepeatInteval = telNotice.RepeatInteval;
            oldRepeatTimes = telNotice.RepeatTimes;
            oldAudioFile = telNotice.audiofile;
        }
    }

    /**
     * 选择回复日期
     *
     * @param v
     */
    private void selectDate(final View v) {
        String answerText = ((TextView) v).getText().toString();
        // The placeholder is mapped to "" so the picker opens without a preset value.
        answerText = answerText.equals("请选择(非必填)") ? "" : answerText;
        QihuaDatePickerDialog datePickerDialog = new QihuaDatePickerDialog();
        datePickerDialog.showPickerView(this, answerText, new QihuaDatePickerDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean isCall, String dateTime) {
                if (isCall) {
                    ((TextView) v).setText(dateTime);
                }
            }

            @Override
            public void clearCallBack() {

            }
        });
    }

    /**
     * 通知内容是否有改动
     *
     * @return
     */
    private boolean isNoticeChanged() {
        // Empty and null count as equal on both sides. Example: a new notice with no title, no
        // recipients and no recording yields false, so setDraft simply finishes. telNotice is
        // non-null here because setNotice ran first.
        boolean isSubjectSame = TextUtils.isEmpty(oldSubject) ? TextUtils.isEmpty(telNotice.Subject) : oldSubject.equals(telNotice.Subject);
        boolean isRecvUsersSame = TextUtils.isEmpty(oldRecvUsers) ? TextUtils.isEmpty(telNotice.RecvUsers) : oldRecvUsers.equals(telNotice.RecvUsers);
        boolean isAudioFileNameNotCreated = TextUtils.isEmpty(oldAudioFile) ? TextUtils.isEmpty(telNotice.audiofile) : oldAudioFile.equals(telNotice.audiofile);
        return !isSubjectSame || !isRecvUsersSame || !isAudioFileNameNotCreated;
    }

    /**
     * 弹出选择接收者页面
     */
    private void show_message_choose_active() {
        // The copy is taken on the UI thread, so the worker iterates a fixed list even if
        // worksArray is later replaced. Only users whose isInCompany is 0 are passed as already
        // chosen. Request code 12 is matched in onActivityResult.
        showLoadingDialog("请稍后...");
        final ArrayList<UserInfor> chosenUsers = new ArrayList<UserInfor>(worksArray);
        Thread thread = new Thread() {
            @Override
            public void run() {
                //已选人员ID数组
                final ArrayList<String> memberIdArray = new ArrayList<String>();
                for (UserInfor userInfor : chosenUsers) {
                    if (userInfor.isInCompany == 0) {
                        memberIdArray.add(userInfor.UserID + "");
                    }
                }
                AddTelNoticeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Intent intent = new Intent(AddTelNoticeActivity.this, Message_Choose.class);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", memberIdArray);
                        intent.putExtra("fromType", "telNotice");
                        startActivityForResult(intent, 12);

                    }
                });
            }
        };
        thread.start();
    }

    /**
     * 获取通知中的接收者
     *
     * @param telnotice
     */
    public ArrayList<UserInfor> getRecvUsers(TelNotice telnotice) {
        ArrayList<UserInfor> works = new ArrayList<UserInfor>();
        // Accounts not found through dbSevice are skipped. Duplicates are dropped by contains,
        // which relies on UserInfor equality.
        if (telnotice != null && !TextUtils.isEmpty(telnotice.RecvUsers)) {
            String[] recvUsers = telnotice.RecvUsers.split(",");
            for (int i = 0; i < recvUsers.length; i++) {
                String account = recvUsers[i];
                UserInfor userInfor = dbSevice.getUserInfor(account);
                if (userInfor != null && !works.contains(userInfor)) {
                    works.add(userInfor);
                }

            }
        }
        return works;
    }

    /**
     * 设置接收者
     */
    private void setReceivedUser() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread, and the list update and label are posted back.
                final ArrayList<UserInfor> recvUsers = getRecvUsers(telNotice);
                AddTelNoticeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // addAll appends to whatever worksArray holds, rather than replacing it.
                        worksArray.addAll(recvUsers);
                        setDeptLabelText();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * 设置所属部门文字标签和按钮切换
     */
    private void setDeptLabelText() {
        // The label joins names with "、" and stops after the fourth, because the break happens
        // once i exceeds 2. Example: six users show "A、B、C、D" and "6人".
        String name = "";
        String all = "";
        if (worksArray != null && worksArray.size() > 0) {
            int length = worksArray.size();
            for (int i = 0; i < length; i++) {
                name += "、" + worksArray.get(i).Name;
                if (i > 2) {
                    break;
                }
            }
            name = name.substring(1);
            fsfwName.setText(name);
            fsfwAll.setText(worksArray.size() + "人");

        } else {
            fsfwName.setText(name);
            fsfwAll.setText(all);
        }
        // The plus icon shows when either label is empty, which means no recipients. Otherwise the
        // arrow shows.
        name = fsfwName.getText().toString().trim();
        all = fsfwAll.getText().toString().trim();
        if (name.equals("") || all.equals("") || name == null || all == null) {
            fsfw_add.setVisibility(View.VISIBLE);
            fsfw_arrow.setVisibility(View.INVISIBLE);
        } else {
            fsfw_arrow.setVisibility(View.VISIBLE);
            fsfw_add.setVisibility(View.GONE);
        }
    }

    /**
     * 判断重呼开关和需要回复开关
     *
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.chszBtn:
                chszBtnValue = isChecked;
                break;
            case R.id.set_layout_xyqrBtn:
                // Turning reply on always resets the deadline to the placeholder, so a time picked
                // earlier is discarded.
                if (isChecked) {
                    xyqrExtra.setVisibility(View.GONE);
                    answerParent.setVisibility(View.VISIBLE);
                    answerTime.setText("请选择(非必填)");
                } else {
                    xyqrExtra.setVisibility(View.VISIBLE);
                    answerParent.setVisibility(View.GONE);
                }
                xyqrBtnValue = isChecked;
                break;
        }
    }

    /**
     * 接收回调函数
     */
    @Override
    public void HanderRecvMsg(int methodid, int result, int dialogid,
                              String String1, String String2, String String3) {
        super.HanderRecvMsg(methodid, result, dialogid, String1, String2, String3);
        MLog.i("tag", "methodid:" + methodid + "  status:" + result + " --dialogid:" + dialogid);
        // 发送电话通知的结果
        if (methodid == 200601) {
            if (result == 0) {
                // On success, a notice restored with a non-zero ID is deleted locally, because a
                // new one was created in its place.
                if (telNotice != null && telNotice.ID != 0) {
                    //删除原有通知
                    dbSevice.deleteTelNotice(telNotice.ID);
                }
                if (isSaveDraft) {
                    //提示保存成功
                    showToast("保存成功");
                } else {
                    //提示发送成功
                    showToast("发送成功");
                }
                dismissDialog();
                //退出
                Intent intent = new Intent(this, TelNoticeActivity.class);
                intent.putExtra("fromValue", 100);
                startActivity(intent);
                finish();
            } else {
                dismissDialog();
                if (isSaveDraft) {
                    //提示保存失败
                    showToast("保存失败");
                } else {
                    //更新通知地址和文件大小
                    dbSevice.updateFailTelNoticeAudioFile(telNotice.ID, telNotice.audiofile);
                    Intent intent = new Intent(this, TelNoticeActivity.class);
                    intent.putExtra("fromValue", 100);
                    startActivity(intent);
                    finish();
                    //提示发送失败
                    showToast("发送失败");
                }
                isSaveDraft = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12 matches the request in show_message_choose_active. The shared selection is cloned so
        // that later changes to ChooseHelper.allSelectedUser do not change this list's membership.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            worksArray = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
            setDeptLabelText();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same draft prompt as the title's left button. Returning true
        // leaves it to setDraft to decide whether to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ConUtil.hideKeyBoard(AddTelNoticeActivity.this, titleEdt);
            stopPlayback();
            setDraft();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            stopPlayback();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        titleleft = (RelativeLayout) this
                .findViewById(R.id.title_layout_leftRel);// 标题左侧按钮
        titleright = (RelativeLayout) this
                .findViewById(R.id.title_layout_rightRel);// 标题右侧按钮
        tvRight = (TextView) findViewById(R.id.tvRight);
        titlecontext = (TextView) this.findViewById(R.id.title_layout_title);// 标题文字
        titleright.setVisibility(View.VISIBLE);
        titlecontext.setText("电话通知");
        tvRight.setText("发送");
        tvRight.setTextSize(16);

        titleEdt = (ClearEditText) findViewById(R.id.phone_notice_title);
        titleEdt.setHintTextColor(getResources().getColor(R.color.qihua_input_hint));
        setFsfw = (RelativeLayout) this.findViewById(R.id.set_fsfw);
        fsfwName = (TextView) findViewById(R.id.fsfw_name);// 发布范围
        fsfwAll = (TextView) findViewById(R.id.fsfw_all);// 人名
        fsfw_arrow = (ImageView) findViewById(R.id.fsfw_arrow);// 右箭头
        fsfw_add = (ImageView) findViewById(R.id.fsfw_add);// 添加人员的加号
        // 是否需要回复
        xyqrBtn = (SwitchButton) findViewById(R.id.set_layout_xyqrBtn);
        xyqrExtra = (TextView) findViewById(R.id.xyqr_extra);
        //手动选择回复时间
        answerParent = (RelativeLayout) findViewById(R.id.answer_parent);
        answerTime = (TextView) findViewById(R.id.answer_time);//回复时间
        //是否需要重呼
        chszBtn = (SwitchButton) findViewById(R.id.chszBtn);
        divideTime = (EditText) findViewById(R.id.divide_time);//分钟
        callCount = (EditText) findViewById(R.id.call_count);//次数
        // 录音部分
        progressBar = (ProgressBar) findViewById(R.id.luyin_ProgressBar);
        recordTimeTV = (TextView) findViewById(R.id.record_time);
        playOrStop = (TextView) findViewById(R.id.play_or_stop);
        recordBtn = (ImageView) findViewById(R.id.btn_luyin);
        playBtn = (ImageView) findViewById(R.id.btn_bofang_luyin);
        luyintishi = (TextView) findViewById(R.id.tv_luyintishi);
    }

    @SuppressWarnings("deprecation")
    private void initValue() {
        this.setSwipeBackEnable(false);
        sethideInputOnTouchOutside(true);
        // A default recorder exists so that mRecorder.state() and setState work before any
        // recording. createRecorder replaces it for each new recording.
        mRecorder = new AudioRecorder2Mp3Util();
        File dir = new File(Constent.AUDIO_PATH);
        // The audio directory is created up front because createRecorder writes into
        // Constent.AUDIO_PATH.
        if (!dir.exists() || dir.isFile()) {
            dir.mkdirs();
        }
        // A TelNotice extra means an existing notice is being edited. Its snapshot is the baseline
        // for isNoticeChanged.
        telNotice = (TelNotice) getIntent().getSerializableExtra("TelNotice");
        if (telNotice != null) {
            setOldNotice();
        }
    }

    /**
     * 播放控制
     */
    private void playRecord() {
        if (localpath == null) {
            return;
        }
        // 若是正在播放，点击后停止播放
        if (mRecorder.state() == PLAYING_STATE) {
            playOrStop.setText("点击播放");
            stopPlayback();
            mRecorder.setState(IDLE_STATE);
            playBtn.setBackgroundResource(R.drawable.bofangluyin);
            // 重新刷新录音时间
            recordTimeTV.setText(recordTime + "\"");
        } else {
            playBtn.setBackgroundResource(R.drawable.luyinbuju_bogang);
            // 点击播放
            startPlayback(localpath);
            // startPlayback leaves mPlayer null on failure, so the button resets and no timer
            // starts.
            if (mPlayer == null) {
                playBtn.setBackgroundResource(R.drawable.bofangluyin);
                return;
            }
            playOrStop.setText("点击停止");
            playTime = 0;
            recordTimeTV.setText(playTime + "\"");
            recordTime();
        }
    }

    /**
     * 事件UP
     */
    private void doActionUp() {
        // When a recording is running, endRecord is run 500 ms later on mHandler. If the press
        // never got as far as recording, or an error already ended it, the recorder is simply
        // closed.
        if (isExecuteDoActionUp) {
            return;
        }
        isExecuteDoActionUp = true;

        if (Soundflag) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    endRecord();
                }
            }, 500);
        } else if (!isExecuteEndMethod) {
            cancleRecord();
        }
    }

    /**
     * 设置录音完成之后界面布局
     */
    private void setRecordCompleteLayout() {
        // A restored or new recording switches to play mode only when it lasts at least one second
        // and its file exists.
        if (localpath != null && recordTime >= 1 && new File(localpath).exists()) {
            recordBtn.setVisibility(View.GONE);
            playBtn.setVisibility(View.VISIBLE);
            playOrStop.setText("点击播放");
            recordTimeTV.setText(recordTime + "\"");
            playBtn.setBackgroundResource(R.drawable.bofangluyin);
            luyintishi.setText("重录");
            luyintishi.setTextColor(getResources().getColor(
                    R.color.qihua_blue_style));
        }
        luyintishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果是重录则删除原有文件，和格式文件
                if (!TextUtils.isEmpty(localpath)) {
                    // cleanFile(2) runs on the current recorder only when a path exists. Playback
                    // is then stopped and the layout reset for a new take.
                    mRecorder.cleanFile(2);
                }
                stopPlayback();
                mRecorder.setState(IDLE_STATE);
                initRecordLayout();
            }
        });

    }

    /**
     * 设置录音初始化布局
     */
    private void initRecordLayout() {
        // Clearing localpath makes sendNotice ask for a new recording, and makes setNotice skip
        // the audio fields.
        localpath = null;
        recordTime = 0;
        recordTimeTV.setText("");
        playOrStop.setText("");
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        recordBtn.setVisibility(View.VISIBLE);
        playBtn.setVisibility(View.GONE);
        luyintishi.setTextColor(Color.BLACK);
        luyintishi.setText("按住录音");
        luyintishi.setBackgroundResource(R.color.white);
    }

    /**
     * 事件DOWN
     */
    private void doActionDown() {
        // Both once-only guards are reset at the start of each press.
        isExecuteEndMethod = false;
        isExecuteDoActionUp = false;

        recordBtn.setBackgroundResource(R.drawable.luyinzhong);
        progressBar.setVisibility(View.VISIBLE);
        Soundflag = true;

        createRecorder();
    }

    /**
     * 录音功能
     */
    private void createRecorder() {
        //录音
        try {
            // The current time is hashed by Md5FileNameGenerator, giving each recording its own
            // file name in the audio directory.
            String str = "qihuaSound" + System.currentTimeMillis();
            fileName = new File(Constent.AUDIO_PATH
                    + new Md5FileNameGenerator().generate(str)).getAbsolutePath();
            mRecorder = new AudioRecorder2Mp3Util(AddTelNoticeActivity.this, fileName + ".raw", fileName + ".mp3");
            if (canClean) {
                mRecorder.cleanFile(1);//删除PCM文件
            }

            // Clears pending ticks and any delayed endRecord left from earlier activity before the
            // new recording starts its own chain.
            mHandler.removeCallbacksAndMessages(null);

            mRecorder.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {

                @Override
                public void onStateChanged(int state) {
                }

                @Override
                public void onError(int error) {
                    // Shares the once-only guard with endRecord, so an error after the recording
                    // was ended does nothing. Otherwise the UI work is posted to mHandler and the
                    // recording is discarded.
                    if (isExecuteEndMethod) {
                        return;
                    }
                    isExecuteEndMethod = true;

                    Soundflag = false;

                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(AddTelNoticeActivity.this,
                                    "麦克风没有声音，请尝试在手机的应用权限管理或手机安全软件中打开录音权限",
                                    Toast.LENGTH_SHORT).show();
                            initRecordLayout();
                            cancleRecord();
                        }
                    });
                }

            });
            mRecorder.startRecording();
            // The counter restarts at 0 and the first tick is scheduled one second after recording
            // starts.
            recordTime = 0;
            recordTime();
            canClean = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 录音时间，播放时间
     */
    private void recordTime() {
        // Schedules a single tick one second ahead. The handlers reschedule it while the recorder
        // stays in the same state, so setting IDLE ends the chain.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecorder.state() == RECORDING_STATE) {
                    manageRecordTime();// 录音计时
                } else if (mRecorder.state() == PLAYING_STATE) {
                    managePlayTime();// 播放计时
                }
            }
        }, 1000);
    }

    /**
     * 录音时，增加录音时间和进度
     */
    private void manageRecordTime() {
        // Example: ticks raise recordTime to 120, which shows the limit toast. The next tick finds
        // 120 at or above the limit and calls endRecord.
        if (recordTime >= MAX_RECORD_TIME) {
            endRecord();
        } else {
            recordTime = recordTime + 1;
            recordTimeTV.setText(recordTime + "\"");
            progressBar.setMax(MAX_RECORD_TIME);
            if (recordTime == MAX_RECORD_TIME) {
                Toast.makeText(AddTelNoticeActivity.this, "已达最大录制时长",
                        Toast.LENGTH_SHORT).show();
            }
            progressBar.setProgress(recordTime);
            if (mRecorder.state() == IDLE_STATE) {
                return;
            }
            recordTime();
        }
    }

    /**
     * 播放时，增加播放时间和进度
     */
    private void managePlayTime() {
        playOrStop.setText("点击停止");
        playTime = playTime + 1;
        recordTimeTV.setText(playTime + "\"");
        // Playback is timed by ticks, not by the player. With recordTime 3, the third tick sets
        // IDLE, the labels reset and the chain stops. stopPlayback also sets IDLE, which ends the
        // chain the same way.
        if (playTime == recordTime) {
            mRecorder.setState(IDLE_STATE);// 得到当前状态为空闲
        }
        if (mRecorder.state() == IDLE_STATE) {
            playOrStop.setText("点击播放");
            playBtn.setBackgroundResource(R.drawable.bofangluyin);
            progressBar.setMax(MAX_RECORD_TIME);
            progressBar.setProgress(recordTime);
            recordTimeTV.setText(recordTime + "\"");
            return;
        }
        recordTime();
    }

    /**
     * 结束录音
     */
    private void endRecord() {
        // Once-only guard shared with onError, because the doActionUp delay and the tick at the
        // time limit can both call this.
        if (isExecuteEndMethod) {
            return;
        }
        isExecuteEndMethod = true;

        convertStart = false;
        if (mRecorder != null) {
            convertStart = true;

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // convertStart is raised before this worker starts and lowered on the UI thread
                    // only after the completed layout is set, so ACTION_DOWN is ignored while the
                    // MP3 conversion runs.
                    convertStart = true;
                    mRecorder.stopRecordingAndConvertFile();
                    mRecorder.cleanFile(1);
                    mRecorder.close();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setRecordCompleteLayout();//设置录音完成之后的布局
                            convertStart = false;
                        }
                    });

                }
            }).start();

        }
        // Cleared at once rather than after conversion. convertStart is what keeps new presses out
        // while the file is converted.
        Soundflag = false;

        // Under one second localpath is not set, so setRecordCompleteLayout leaves the record
        // button in place. The toast is skipped on a fast repeat.
        if (recordTime < 1) {
            if (!FastClickUtil.isFastClick()) {
                Toast.makeText(AddTelNoticeActivity.this, "录音时间太短",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // The path is set before conversion finishes. setRecordCompleteLayout checks that the
            // file exists once the worker is done.
            localpath = fileName + ".mp3";
        }
    }

    /**
     * 取消录音
     */
    private void cancleRecord() {
        // Stops and cleans the recorder off the UI thread without setting localpath, so no
        // recording is kept.
        if (mRecorder != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mRecorder.stopRecordingAndConvertFile();
                    mRecorder.cleanFile(1);
                    mRecorder.close();
                }
            }).start();
        }
    }

    /**
     * 结束播放
     */
    public void stopPlayback() {
        // Does nothing if nothing is playing. Setting IDLE lets the next play tick reset the play
        // labels.
        if (mPlayer == null) // 不存在播放
            return;
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
        mRecorder.setState(IDLE_STATE);
    }

    /**
     * 开始播放
     */
    private void startPlayback(String path) {
        // Any previous player is released first, so only one MediaPlayer exists at a time. prepare
        // blocks until the file is ready.
        stopPlayback();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IllegalArgumentException e) {
            mPlayer.release();
            mPlayer = null;
            return;
        } catch (IOException e) {
            mPlayer.release();
            mPlayer = null;
            return;
        }
        // Reached only when the file was prepared and started. On failure the player is
        // released, and playRecord starts no timer.
        mRecorder.setState(PLAYING_STATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayback();
        // The chooser's shared selection is cleared so the next compose screen starts with none
        // selected.
        ChooseHelper.clearAllSelectedUser();
    }

}
