/*
 * Lets the user fill in a schedule (subject, content, start and stop time, repeat, reminder, end
 * rule and share members) and submit it through the native mQihuaJni bridge. One Schedule object
 * is the shared state. initSchedule takes it from the launching intent or creates it,
 * initScheduleView renders it, results from the sub-screens update it, and setSchedule copies the
 * form back into it before sending. Submission runs a network check, the copy, validation, a
 * confirmation dialog and then createFlow. The outcome arrives in HanderRecvMsg, which closes the
 * screen on success.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.helpers.RecvUserHelper;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 新建日程
 * ========================================
 */

public class ScheduleAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which sub-screen a result comes from; the
     * selected-user result is matched by the literal code 12 instead.
     */
    public static final int REQUEST_CODE_SCHEDULE_REPEAT = 101;
    public static final int REQUEST_CODE_SCHEDULE_REMIND = 102;
    public static final int REQUEST_CODE_SCHEDULE_REPEAT_END = 103;

    /**
     * Working schedule read and written by every method; initSchedule replaces this default
     * instance with the intent's schedule or a new one.
     */
    private Schedule schedule = new Schedule();
    private RelativeLayout title_layout_leftRel_back;
    private RelativeLayout title_layout_rightRel_send;
    private RelativeLayout rl_startTime, rl_stopTime, rl_repetition_parent, rl_remind_parent;
    private RelativeLayout rl_share_parent;
    private TextView tv_start_time, tv_stop_time, tv_repetition, tv_remind, tv_share, tv_finish_repetition;
    private RelativeLayout repetition_finish_parent;
    private ClearEditText edit_name;
    private EditText edit_content;

    /**
     * Holds the chosen share members; created in onCreate before initScheduleView reads it.
     */
    private RecvUserHelper recvUserHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_add);
        // Order matters: the schedule must be resolved before the views are filled, and
        // recvUserHelper must exist before initScheduleView sets the default share member.
        initSchedule();
        recvUserHelper = new RecvUserHelper();
        initView();
        initScheduleView();
    }

    /*
    用以外部创建日程的情况，提供的组件有schedule对象和日期
   */
    private void initSchedule() {
        // An existing schedule passed in the intent is used as it is, and the "date" extra is then
        // ignored.
        schedule = (Schedule) getIntent().getSerializableExtra("schedule");
        String date = getIntent().getStringExtra("date");
        if (null == schedule) {
            schedule = new Schedule();

            if (!TextUtils.isEmpty(date)) {
                long currentTime = System.currentTimeMillis();
                // Appends the current time of day, leading space included, to the given date, so
                // the date is expected as yyyy-MM-dd; for example the date plus " 09:30:00".
                String додатак = StringUtils.formatDateTime(new Date(currentTime), " HH:mm:ss"); //处理时分秒部分
                schedule.StartTime = date + додатак;

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    //结束日期延后一小时
                    long stopTimeLong = sdf.parse(schedule.StartTime).getTime()+60*60*1000;
                    // The parsed start plus 3,600,000 ms, so 09:30:00 becomes 10:30:00, and
                    // 23:30:00 rolls to 00:30:00 of the next day.
                    schedule.StopTime = sdf.format(new Date(stopTimeLong));
                } catch (ParseException e) {
                    // If parsing fails, StopTime is left unset while StartTime is kept.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds the views and routes every tappable row to onClick; must run before initScheduleView,
     * which writes into these views.
     */
    private void initView() {

        title_layout_leftRel_back = (RelativeLayout) findViewById(R.id.title_layout_leftRel_back);
        title_layout_rightRel_send = (RelativeLayout) findViewById(R.id.title_layout_rightRel_send);
        rl_startTime = (RelativeLayout) findViewById(R.id.start_parent);
        rl_stopTime = (RelativeLayout) findViewById(R.id.stop_parent);
        rl_repetition_parent = (RelativeLayout) findViewById(R.id.repetition_parent);
        rl_remind_parent = (RelativeLayout) findViewById(R.id.remind_parent);
        rl_share_parent = (RelativeLayout) findViewById(R.id.share_parent);
        repetition_finish_parent = (RelativeLayout) findViewById(R.id.repetition_finish_parent);

        title_layout_leftRel_back.setOnClickListener(this);
        title_layout_rightRel_send.setOnClickListener(this);
        rl_startTime.setOnClickListener(this);
        rl_stopTime.setOnClickListener(this);
        rl_repetition_parent.setOnClickListener(this);
        rl_remind_parent.setOnClickListener(this);
        rl_share_parent.setOnClickListener(this);
        repetition_finish_parent.setOnClickListener(this);

        tv_start_time = (TextView) findViewById(R.id.start_time);
        tv_stop_time = (TextView) findViewById(R.id.stop_time);

        tv_repetition = (TextView) findViewById(R.id.tv_repetition);
        tv_remind = (TextView) findViewById(R.id.tv_remind);
        tv_share = (TextView) findViewById(R.id.tv_share);
        tv_finish_repetition = (TextView) findViewById(R.id.tv_finish_repetition);

        edit_name = (ClearEditText) findViewById(R.id.edit_name);
        edit_content = (EditText) findViewById(R.id.edit_content);

    }

    /*
    初始化界面日程信息
     */
    private void initScheduleView() {

        /*开始时间默认当前，结束时间默认延后一小时*/
        if(TextUtils.isEmpty(schedule.StartTime)){
            // With no start time, both labels come from one clock reading, so the stop is exactly
            // one hour after the start at minute precision.
            long currentTime = System.currentTimeMillis();
            tv_start_time.setText(StringUtils.formatDateTime(new Date(currentTime), "yyyy-MM-dd HH:mm"));
            tv_stop_time.setText(StringUtils.formatDateTime(new Date(currentTime + 60 * 60 * 1000), "yyyy-MM-dd HH:mm"));
        }else{
            // Stored times are yyyy-MM-dd HH:mm:ss; the first 16 characters drop the seconds,
            // which setSchedule adds back as ":00". This relies on StopTime being a full timestamp
            // whenever StartTime is set.
            tv_start_time.setText(schedule.StartTime.substring(0, 16));
            tv_stop_time.setText(schedule.StopTime.substring(0, 16));
        }

        if (!TextUtils.isEmpty(schedule.Subject)) {
            edit_name.setText(schedule.Subject);
        }

        if (!TextUtils.isEmpty(schedule.Content)) {
            edit_content.setText(schedule.Content);
        }

        // Saved members are a comma-separated ID list resolved off the UI thread; with none, the
        // current user becomes the default member.
        if (!TextUtils.isEmpty(schedule.RecvUser)) {
            setRecvUsers(schedule.RecvUser);
        } else {
            //默认添加自己为分享成员
            recvUserHelper.initSelf();
            setDeptLabelText();
        }

        setRepeatView();
        setRemindView();
    }

    /*
    设置提醒内容信息
     */
    private void setRemindView() {
        // Without reminder text, the layout's default label stays, whatever RemindType holds.
        if (TextUtils.isEmpty(schedule.RemindText)) {
            return;
        }

        String remindInfo = "";
        // Type 2 turns RemindText into a lead time through ScheduleConfig and adds 前; type 3 shows
        // the text as stored; any other type leaves the label empty.
        switch (schedule.RemindType) {
            case 0:
                remindInfo = "不提醒";
                break;
            case 1:
                remindInfo = "事件发生时提醒";
                break;
            case 2:
                remindInfo = ScheduleConfig.getRemindBeforeTime(schedule.RemindText)
                        + "前";
                break;
            case 3:
                remindInfo = schedule.RemindText;
                break;
        }

        tv_remind.setText(remindInfo);
    }

    /*
    设置重复设置的文字内容
     */
    private void setRepeatView() {
        // Hidden first, so only weekly and monthly repeats show the end-rule row; empty
        // RepeatText, type 0 and daily repeats keep it hidden.
        repetition_finish_parent.setVisibility(View.GONE);
        //设置重复文字信息
        if (!TextUtils.isEmpty(schedule.RepeatText)) {
            switch (schedule.RepeatType) {
                case 0:
                    // Type 0 leaves tv_repetition unchanged, so the caller must set its text.
                    break;
                case 1://按周重复

                    repetition_finish_parent.setVisibility(View.VISIBLE);
                    tv_finish_repetition.setText(getRepeatEndText());
                    tv_repetition.setText(getWeekRepeatInfo(schedule.RepeatText));
                    break;
                case 2://按月
                    repetition_finish_parent.setVisibility(View.VISIBLE);
                    tv_finish_repetition.setText(getRepeatEndText());
                    tv_repetition.setText(ScheduleConfig.getMonthRepeatInfo(schedule.RepeatText));
                    break;
                case 3://按日
                    tv_repetition.setText(ScheduleConfig.getCalendarRepeatInfo(schedule.RepeatText));
                    break;
            }
        }

    }

    /*
    获取结束规则的文字
     */
    private String getRepeatEndText() {
        // EndType 1 is a count, so EndText "5" shows as 5次; type 2 shows EndText verbatim; any
        // other type gives an empty string.
        String endText = "";
        switch (schedule.EndType) {
            case 0:
                endText = "从不";
                break;
            case 1:
                endText = schedule.EndText + "次";
                break;
            case 2:
                endText = schedule.EndText;
                break;
        }

        return endText;
    }

    //根据重复的天获取文字描述
    private String getWeekRepeatInfo(String repeatText) {

        // Week names come from the repeat_weeks resource and are handed with the stored repeat
        // text to ScheduleConfig for formatting.
        String[] weeks = getResources().getStringArray(R.array.repeat_weeks);
        return ScheduleConfig.getWeekRepeatInfo(repeatText, weeks);

    }

    //设置分享人员的界面信息
    private void setRecvUsers(final String recvusers) {

        // The database lookups in getRecvUsers run on a worker thread; the resulting list and
        // label are applied on the UI thread.
        new Thread() {

            @Override
            public void run() {
                final ArrayList<UserInfor> worksArray = getRecvUsers(recvusers);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recvUserHelper.setWorksArray(worksArray);
                        setDeptLabelText();
                        dismissDialog();
                    }
                });
            }
        }.start();
    }


    //根据id列表加载用户信息列表
    protected ArrayList<UserInfor> getRecvUsers(String recvusers) {

        ArrayList<UserInfor> userInfors = new ArrayList<>();
        if (!TextUtils.isEmpty(recvusers)) {

            UserInfor infor;
            // Each comma-separated entry must parse as an integer, or Integer.valueOf throws; IDs
            // with no local user record are skipped, so "5,7" with only 5 known yields one user.
            // An empty string yields an empty list.
            String[] array = recvusers.split(",");
            for (int i = 0; i < array.length; i++) {

                infor = dbSevice.getUserInfor(Integer.valueOf(array[i]));

                if (null != infor) {
                    userInfors.add(infor);
                }
            }
        }

        return userInfors;
    }


    /**
     * 点击日期组件
     *
     * @param view
     * @param isTime 是否显示时分
     */
    private void selectDate(final View view, boolean isTime) {

        // The label's current text seeds the picker's initial value.
        String input = ((TextView) view).getText().toString();//现有的值

        if (input == null) {
            input = "";
        }
        QihuaDatePickerDialog pickerDialog;
        // isTime only selects the picker's constructor flag; both the start and the stop rows pass
        // false.
        if (isTime) {
            pickerDialog = new QihuaDatePickerDialog(true);
        } else {
            pickerDialog = new QihuaDatePickerDialog(false);
        }

        pickerDialog.showPickerView(this, input, new QihuaDatePickerDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean isSuccess, String content) {
                // Only a successful pick overwrites the label; a failed pick keeps the old text,
                // and clearing writes a placeholder.
                if (isSuccess) {
                    ((TextView) view).setText(content);
                }
            }

            @Override
            public void clearCallBack() {
                ((TextView) view).setText("请选择(非必填)");
            }
        });

    }

    /**
     * Appends the member count only when more than one member is chosen; a count of 3 gives label
     * + "3人", and one member shows the label alone, after a leading space.
     */
    private void setDeptLabelText() {

        String label = recvUserHelper.getLabel();
        int count = recvUserHelper.getCount();

        if (count > 1) {
            label = label + count + "人";
        }

        tv_share.setText(" " + label);
    }

    /**
     * 选择转发对象
     */
    private void chooseRecvUser() {
        // Repeated quick taps are dropped, so the picker opens once.
        if (FastClickUtil.isFastClick())
            return;
        recvUserHelper.chooseUser(this, Message_Choose.class, "schedule");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel_back:
                back();
                break;
            case R.id.title_layout_rightRel_send:
                sendSchedule();
                break;
            case R.id.start_parent:
                selectDate(tv_start_time, false);
                break;
            case R.id.stop_parent:
                selectDate(tv_stop_time, false);
                break;
            case R.id.share_parent:
                chooseRecvUser();
                break;
            case R.id.repetition_parent:
                repeatSetting();
                break;
            case R.id.remind_parent:
                // The reminder screen starts with no current values, unlike the repeat screens,
                // which receive the schedule's fields.
                startActivityForResult(new Intent(ScheduleAddActivity.this, RemindViewActivity.class), REQUEST_CODE_SCHEDULE_REMIND);
                break;
            case R.id.repetition_finish_parent:
                setRepeatEnd();
                break;
        }
    }

    //设置结束规则
    private void setRepeatEnd() {
        // The current end rule is passed so the end-rule screen can open with it preselected.
        Intent intent = new Intent(this, ScheduleRepeatFinishActivity.class);
        intent.putExtra("EndType", schedule.EndType);
        intent.putExtra("EndText", schedule.EndText);
        startActivityForResult(intent, REQUEST_CODE_SCHEDULE_REPEAT_END);
    }

    /*
    返回界面
     */
    private void back() {
        // Both the title's back row and the hardware back key lead here; the screen closes only
        // when the user confirms.
        UIAlertView alert1 = new UIAlertView();
        alert1.show("提示", "确定取消本次操作吗？",
                "取消", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean isOk) {
                        if (isOk) {
                            finish();
                        }
                    }
                }, this);

    }

    /*
    创建日程
     */
    private void sendSchedule() {
        // A result of 0 means no network; nothing is copied or sent then.
        if (Utility.isNetworkAvailable(this) == 0) {
            showToast("请检查网络是否打开");
            return;
        }

        // The form must be copied into the schedule first, because validation reads the schedule
        // fields, not the views.
        setSchedule();
        if (checkScheduleEnable()) {
            UIAlertView alert1 = new UIAlertView();
            alert1.show("提示", "您确认创建日程吗？",
                    "取消", "确定", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean isOk) {
                            if (isOk) {
                                // The loading dialog opened here is dismissed in HanderRecvMsg
                                // when the reply arrives.
                                showLoadingDialog();
                                createFlow();
                            }
                        }
                    }, this);
        }
    }

    /*
    将界面的内容设置到schedule中，发送schedule
     */
    private void setSchedule() {
        schedule.Subject = edit_name.getText().toString();

        String startTime = tv_start_time.getText().toString();
        // Adds back the seconds trimmed for display, so "... 09:30" is stored as "... 09:30:00";
        // an empty label stays empty.
        startTime = TextUtils.isEmpty(startTime) ? startTime : startTime + ":00";
        schedule.StartTime = startTime;
        String stopTime = tv_stop_time.getText().toString();
        stopTime = TextUtils.isEmpty(stopTime) ? stopTime : stopTime + ":00";
        schedule.StopTime = stopTime;
        schedule.Content = edit_content.getText().toString();
        schedule.RecvUser = recvUserHelper.getRecvUsers();

        // Null reminder, repeat and end text become "", so these three values reach createFlow as
        // strings rather than null.
        schedule.RemindText = TextUtils.isEmpty(schedule.RemindText) ? "" : schedule.RemindText;
        schedule.RepeatText = TextUtils.isEmpty(schedule.RepeatText) ? "" : schedule.RepeatText;
        schedule.EndText = TextUtils.isEmpty(schedule.EndText) ? "" : schedule.EndText;
    }

    /*
    检查日程信息是否填写完整
     */
    private boolean checkScheduleEnable() {

        // Only the subject and the share members are required; times, content, repeat and reminder
        // may be empty.
        if (TextUtils.isEmpty(schedule.Subject)) {
            Toast.makeText(this, "请填写日程名称", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(schedule.RecvUser)) {
            Toast.makeText(this, "请填选择分享范围", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void createFlow() {

        // CreateSchema returns the handle that every later setter and SendSchedule refer to.
        int flowId = mQihuaJni.CreateSchema(schedule.Subject, schedule.Content);
        // Numeric keys pair with fields as written: 1 members, 2 start, 3 stop, 5 repeat text; the
        // int setter takes keys 4, 6, 7 and 9.
        mQihuaJni.SetScheduleParam(flowId, 1, schedule.RecvUser);
        mQihuaJni.SetScheduleParam(flowId, 2, schedule.StartTime);
        mQihuaJni.SetScheduleParam(flowId, 3, schedule.StopTime);
        mQihuaJni.SetScheduleParam(flowId, 5, schedule.RepeatText);

        mQihuaJni.SetScheduleIntParam(flowId, 4, schedule.RepeatType);
        mQihuaJni.SetScheduleIntParam(flowId, 6, schedule.RepeatLast);

        //提醒部分
        mQihuaJni.SetScheduleIntParam(flowId, 7, schedule.RemindType);
        mQihuaJni.SetScheduleParam(flowId, 8, schedule.RemindText);

        //结束规则
        mQihuaJni.SetScheduleIntParam(flowId, 9, schedule.EndType);
        mQihuaJni.SetScheduleParam(flowId, 10, schedule.EndText);

        // Sent last, after every field is set; the reply comes back through HanderRecvMsg.
        mQihuaJni.SendSchedule(flowId);
    }

    //重复设置
    private void repeatSetting() {
        Intent intent = new Intent(this, ScheduleRepeatSettingActivity.class);
        // The current repeat settings are passed so the repeat screen opens with them.
        intent.putExtra("repeatType", schedule.RepeatType);
        intent.putExtra("repeatText", schedule.RepeatText);
        intent.putExtra("repeatLast", schedule.RepeatLast);
        startActivityForResult(intent, REQUEST_CODE_SCHEDULE_REPEAT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Stores a clone of the shared static selection list, so later changes to
        // ChooseHelper.allSelectedUser do not alter this screen's members.
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                recvUserHelper.setWorksArray((ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone());
                setDeptLabelText();
            }
        } else if (requestCode == REQUEST_CODE_SCHEDULE_REMIND) {
            // Values are applied only when the result is RESULT_CANCELED with data; any other
            // result leaves the schedule untouched.
            if (resultCode == RESULT_CANCELED && data != null) {

                // Missing extras default the type to 0.
                int remindType = data.getIntExtra("RemindType", 0);
                String remind = data.getStringExtra("RemindText");
                String remindInfo = data.getStringExtra("RemindInfo");
                tv_remind.setText(remindInfo);

                schedule.RemindText = remind;
                schedule.RemindType = remindType;
            }

        } else if (requestCode == REQUEST_CODE_SCHEDULE_REPEAT) {
            if (resultCode == RESULT_CANCELED && data != null) {
                String repeatInfo = data.getStringExtra("repeatInfo");
                String repeatText = data.getStringExtra("repeatText");

                int repeatType = data.getIntExtra("repeatType", 0);
                int repeatLast = data.getIntExtra("repeatLast", 0);

                String endText = data.getStringExtra("endText");
                int endType = data.getIntExtra("endType", 0);

                // Type 0 is labelled 不重复 here because setRepeatView leaves the label untouched for
                // that type.
                if (repeatType == 0) {
                    tv_repetition.setText("不重复");
                } else {
                    tv_repetition.setText(repeatInfo);
                }

                schedule.RepeatText = repeatText;
                schedule.RepeatType = repeatType;
                schedule.RepeatLast = repeatLast;


                // The repeat result also carries an end rule, so it overwrites any rule set
                // earlier through the end-rule screen.
                schedule.EndType = endType;
                schedule.EndText = TextUtils.isEmpty(endText) ? "" : endText;

                // Re-rendering may replace repeatInfo with the text ScheduleConfig builds for
                // weekly, monthly and daily repeats, and it shows or hides the end-rule row.
                setRepeatView();
            }

        } else if (requestCode == REQUEST_CODE_SCHEDULE_REPEAT_END) {
            if (resultCode == RESULT_CANCELED && data != null) {
                String endText = data.getStringExtra("endText");
                int endType = data.getIntExtra("endType", 0);

                schedule.EndType = endType;
                schedule.EndText = TextUtils.isEmpty(endText) ? "" : endText;
                // Re-renders to refresh the end-rule label and the row's visibility.
                setRepeatView();
            }

        }
    }

    //拦截返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it goes through the same confirmation as the title's back row;
        // other keys fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //处理新建日程的结果
    @Override
    public void HanderRecvMsg(int nReqType, int nErrorCode, int nparam2, String strParam1,
                              String strParam2, String Param) {
        super.HanderRecvMsg(nReqType, nErrorCode, nparam2, strParam1, strParam2, Param);
        // Only replies with request type 200801 are handled here; all others go only to the base
        // class.
        if (nReqType == 200801) {
            dismissDialog();
            if (nErrorCode == 0) {
                // An edit's copy replaces the schedule it was opened with, which is revoked and
                // removed as the detail screen's 删除 does it.
                if (schedule.ID != 0) {
                    mQihuaJni.RevokeSchedule(schedule.ID);
                    ScheduleDbManager.getInstance().deleteScheduleById(schedule.ID);
                }
                // Finishes with RESULT_CANCELED after a successful send; on failure the screen
                // stays open with the form intact.
                setResult(RESULT_CANCELED);
                finish();
            } else {
                Toast.makeText(this, "新建日程失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
