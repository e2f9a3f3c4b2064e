/*
 * Shows one pending popup item in a dialog-style activity that is 75% of the screen width, taking
 * its content from ScreenPopupManager. configView reads the manager's current type code (1001 to
 * 1007), fetches that type's item and count, and fills the shared views, showing or hiding parts
 * per type; any other code calls exit. It runs again on new intents, on activity results and after
 * the close or next buttons, so the manager's state decides what appears next. Audio taps go
 * through PlayAudioUtil and detail taps go to the manager's switchToDetail. The back key is
 * swallowed, so only the popup's own buttons dismiss it.
 */
package com.ixvivik.qihua.notification.screenpopup;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.ScheduleRemind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.notification.screenpopup.popups.ApprovalPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.RemindPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.SchedulePopup;
import com.ixvivik.qihua.notification.screenpopup.popups.ScheduleRemindPopup;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.StringUtils;

public class ScreenPopupActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;

    private TextView subject;

    private Button btnDetail;

    private TextView summary;

    private TextView from;

    private TextView time;

    private ImageView audioImage;

    private TextView audioDuration;

    private ProgressBar audioProgress;

    private Button btnNext;

    /**
     * Type code of the item on screen; configView sets it and the click handlers read it.
     */
    private int type = 0;

    private LinearLayout audioParent;

    private ImageView close;


    private PlayAudioUtil playAudioUtil;

    private TextView fast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_popup);
        // init runs before the views exist; configView must follow initView because it writes to
        // the views found there.
        init();
        initView();
        configView();

    }


    private void initView() {
        title = (TextView) findViewById(R.id.notice_title);
        fast = (TextView) findViewById(R.id.fast);
        subject = (TextView) findViewById(R.id.notice_subject);
        close = (ImageView) findViewById(R.id.close_popup);
        time = (TextView) findViewById(R.id.notice_time);
        summary = (TextView) findViewById(R.id.notice_summary);
        from = (TextView) findViewById(R.id.remind_from);
        btnDetail = (Button) findViewById(R.id.notice_detail_btn);
        btnNext = (Button) findViewById(R.id.remind_next);
        btnDetail.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        close.setOnClickListener(this);

        audioParent = (LinearLayout) findViewById(R.id.audio_parent);
        audioDuration = (TextView) findViewById(R.id.audio_duration);
        audioProgress = (ProgressBar) findViewById(R.id.audio_progress);
        audioImage = (ImageView) findViewById(R.id.audio_image);
        audioImage.setOnClickListener(this);

    }


    private void init() {
        checkNotice(false);
        // Swipe-back and outside touches are disabled, so the popup stays until one of its buttons
        // handles it.
        this.setSwipeBackEnable(false);
        this.setFinishOnTouchOutside(false);
        setWindowSize();
        // Built with the application context rather than this activity.
        playAudioUtil = new PlayAudioUtil(QIhuaAPP.getInstance());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        configView();

    }

    public void configView() {

        // Each case casts the manager's item to the class for that code, so the manager must store
        // matching objects per code.
        type = ScreenPopupManager.getInstance().getCurrentType();
        switch (type) {
            case 1001:
            case 1002:
                Notice notice = (Notice) ScreenPopupManager.getInstance().getViewData(type);
                configNoticeView(notice, ScreenPopupManager.getInstance().getDataCount(type));
                break;
            case 1003:
                TelNotice telNotice = (TelNotice) ScreenPopupManager.getInstance().getViewData(type);
                configTelNoticeView(telNotice, ScreenPopupManager.getInstance().getDataCount(type));
                break;
            case 1004:
                Recvremind recvremind = (Recvremind) ScreenPopupManager.getInstance().getViewData(type);
                configRemindView(recvremind, ScreenPopupManager.getInstance().getDataCount(type));
                break;
            case 1005:
                ApproveMsg approveMsg = (ApproveMsg) ScreenPopupManager.getInstance().getViewData(type);
                configApprovalView(approveMsg, ScreenPopupManager.getInstance().getDataCount(type));
                break;
            case 1006:
                Schedule schedule = (Schedule) ScreenPopupManager.getInstance().getViewData(type);
                configScheduleView(schedule, ScreenPopupManager.getInstance().getDataCount(type));
                break;
            case 1007:
                ScheduleRemind scheduleRemind = (ScheduleRemind) ScreenPopupManager.getInstance().getViewData(type);
                configScheduleRemindView(scheduleRemind, ScreenPopupManager.getInstance().getDataCount(type));
                break;
            default:
                exit();
                break;
        }
    }

    /**
     * Codes 1001 and 1002 both land here. Only a notice with subtype 1 gets the meeting-notice
     * wording; with count 3 the default title reads 您有3条新通知.
     */
    private void configNoticeView(Notice notice, int count) {
        subject.setVisibility(View.VISIBLE);
        audioParent.setVisibility(View.GONE);
        from.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
        fast.setVisibility(View.GONE);
        btnDetail.setVisibility(View.VISIBLE);
        String wordKind = "通知";
        if (notice.subtype == 1) {
            wordKind = "会议通知";
        }

        title.setText("您有" + count + "条新" + wordKind);
        subject.setText("" + notice.Subject);
        time.setText(StringUtils.getNewsData(notice.CreateTime) + " 来自 " + notice.sendname);

        summary.setText("" + notice.Summary);

    }

    /**
     * In the reminder layout the audio row is hidden when NotifyMethod is 1, the next button
     * appears only when more than one reminder is counted, and the detail button is hidden for
     * RemindType 1.
     */
    private void configRemindView(Recvremind recvremind, int count) {
        subject.setVisibility(View.GONE);
        from.setVisibility(View.VISIBLE);
        // This value is overridden by the count check further down.
        btnNext.setVisibility(View.VISIBLE);
        close.setVisibility(View.VISIBLE);
        fast.setVisibility(View.GONE);
        btnDetail.setVisibility(View.VISIBLE);

        title.setText("您有" + count + "条新提醒");
        time.setText(StringUtils.getNewsData(recvremind.CreateTime) + recvremind.SendName + "发来了一个提醒");
        summary.setText("" + recvremind.Subject);
        if (recvremind.NotifyMethod == 1) {
            audioParent.setVisibility(View.GONE);

        } else {
            audioParent.setVisibility(View.VISIBLE);
        }

        if (count == 1) {
            btnNext.setVisibility(View.GONE);
        } else {
            btnNext.setVisibility(View.VISIBLE);
        }

        audioDuration.setText(recvremind.audioduration + "秒");
        if (recvremind.RemindType == 1) {
            btnDetail.setVisibility(View.GONE);
        }
        String fromView = "";

        // Types 2, 3 and 4 look up the source notice by NotifyId, and type 5 looks up the phone
        // notice. A missing record leaves empty brackets, e.g. 来自通知  <>, and any other type leaves
        // the line blank.
        switch (recvremind.RemindType) {
            //提醒
            case 1:
                fromView = "来自提醒";
                break;
            //通知
            case 2:
                Notice noticeMsg = dbSevice.getNoticeByServId(recvremind.NotifyId);
                if (noticeMsg != null) {
                    fromView = noticeMsg.Subject;
                }
                fromView = "来自通知  <" + fromView + ">";
                break;
            //活动通知
            case 4:
                Notice noticeMsg1 = dbSevice.getNoticeByServId(recvremind.NotifyId);
                if (noticeMsg1 != null) {
                    fromView = noticeMsg1.Subject;
                }
                fromView = "来自活动通知  <" + fromView + ">";
                break;
            //会议通知
            case 3:
                Notice noticeMsg2 = dbSevice.getNoticeByServId(recvremind.NotifyId);
                if (noticeMsg2 != null) {
                    fromView = noticeMsg2.Subject;
                }
                fromView = "来自会议通知  <" + fromView + ">";
                break;
            //电话通知
            case 5:
                TelNotice noticeMsg4 = dbSevice.getTelNoticeByServId(recvremind.NotifyId);
                if (noticeMsg4 != null) {
                    fromView = noticeMsg4.Subject;
                }
                fromView = "来自电话通知  <" + fromView + ">";
                break;
            default:
                break;
        }
        from.setText(fromView);

    }


    /**
     * Phone notices show their subject in both the subject and summary fields, along with the clip
     * length in seconds.
     */
    private void configTelNoticeView(TelNotice notice, int count) {
        subject.setVisibility(View.VISIBLE);
        audioParent.setVisibility(View.VISIBLE);
        from.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
        fast.setVisibility(View.GONE);
        btnDetail.setVisibility(View.VISIBLE);
        title.setText("您有" + count + "条电话通知");
        subject.setText("" + notice.Subject);
        time.setText(StringUtils.getNewsData(notice.CreateTime) + " 来自 " + notice.SendName);
        summary.setText("" + notice.Subject);
        audioDuration.setText(notice.audioduration + "秒");

    }

    /**
     * Only approvals show the fast view. For servtype 3 a flow record must exist for ServID:
     * flowtype 2 gives 用章申请, 1 gives 车辆申请, and any other value leaves the subject empty.
     */
    private void configApprovalView(ApproveMsg msg, int count) {
        subject.setVisibility(View.VISIBLE);
        audioParent.setVisibility(View.GONE);
        from.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        fast.setVisibility(View.VISIBLE);
        btnDetail.setVisibility(View.VISIBLE);

        title.setText("您有" + count + "条新审批事项");
        time.setText(StringUtils.getNewsData(msg.msgtime) + " 来自 " + msg.fromname);
        String sub = "";
        if (msg.servtype == 3) {
            YqflowInfo yqflowInfo = dbSevice.getFlowInfoBySerID(msg.ServID);
            if (yqflowInfo.flowtype == 2) {
                sub = "用章申请";
            } else if (yqflowInfo.flowtype == 1) {
                sub = "车辆申请";
            }

        }

        subject.setText(sub);
        summary.setText(msg.Reason);

    }

    private void configScheduleView(Schedule schedule, int count) {
        subject.setVisibility(View.VISIBLE);
        audioParent.setVisibility(View.GONE);
        from.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        fast.setVisibility(View.GONE);
        btnDetail.setVisibility(View.VISIBLE);
        title.setText("您有" + count + "条新日程");
        time.setText(StringUtils.getNewsData(schedule.CreateTime) + "  来自：" + schedule.SendName);
        subject.setText(schedule.Subject);
        // substring(0, 16) keeps the first 16 characters of each time, so StartTime and StopTime
        // must be at least that long.
        String startTime = "开始时间：" + schedule.StartTime.substring(0, 16);
        String stopTime = "结束时间：" + schedule.StopTime.substring(0, 16);
        summary.setText(startTime + "\n" + stopTime);
    }

    private void configScheduleRemindView(ScheduleRemind remind, int count) {
        subject.setVisibility(View.VISIBLE);
        audioParent.setVisibility(View.GONE);
        from.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        fast.setVisibility(View.GONE);
        btnDetail.setVisibility(View.VISIBLE);
        title.setText("您有" + count + "条日程提醒");
        time.setText(StringUtils.getNewsData(remind.RemindTime) + "  来自：" + remind.SendName);
        Schedule schedule = ScheduleDbManager.getInstance().getScheduleByServId(remind.SchID);
        // When the schedule is not in the local database, subject and summary keep the text of the
        // previous item.
        if (schedule == null) {
            return;
        }
        subject.setText(schedule.Subject);
        String startTime = "开始时间：" + schedule.StartTime.substring(0, 16);
        String stopTime = "结束时间：" + schedule.StopTime.substring(0, 16);
        summary.setText(startTime + "\n" + stopTime);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_detail_btn:
                detail();
                break;
            case R.id.remind_next:
                next();
                break;
            case R.id.close_popup:
                closeWindow();
                break;
            case R.id.audio_image:
                playAudio();
                break;
            default:
                break;
        }
    }

    private void detail() {
        // FastClickUtil drops rapid repeat taps, so the detail screen opens only once.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        ScreenPopupManager.getInstance().switchToDetail(this, type);

    }

    /**
     * Only codes 1004 to 1007 have a close action. It closes the matching popup source, and
     * configView then shows the next item or exits.
     */
    private void closeWindow() {
        if (type == 1004) {
            RemindPopup.getInstance().close();
            configView();
        } else if (type == 1005) {
            ApprovalPopup.getInstance().close();
            configView();
        } else if (type == 1006) {
            SchedulePopup.getInstance().close();
            configView();
        } else if (type == 1007) {
            ScheduleRemindPopup.getInstance().close();
            configView();
        }

    }


    /**
     * Next applies only to reminders, the one type whose layout shows the next button.
     */
    private void next() {
        if (type == 1004) {
            RemindPopup.getInstance().next();
            configView();
        }

    }

    private void playAudio() {
        // The views are rebound on every tap, which also registers PlayAudioUtil again for
        // download callbacks.
        playAudioUtil.setView(audioImage, audioProgress, audioDuration);
        switch (type) {
            case 1004:
                Recvremind recvremind = (Recvremind) ScreenPopupManager.getInstance().getViewData(type);
                playAudioUtil.setDuration(recvremind.audioduration);
                // Passing 8 lets a reminder with no file fall back to the default sound; the 7
                // passed for phone notices only shows a toast. Other types do nothing.
                playAudioUtil.webSound(recvremind.audiofile, 8);
                break;
            case 1003:
                TelNotice telNotice = (TelNotice) ScreenPopupManager.getInstance().getViewData(type);
                playAudioUtil.setDuration(telNotice.audioduration);
                playAudioUtil.webSound(telNotice.audiofile, 7);
                break;

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the current item again after a started activity returns.
        configView();
    }


    public void exit() {
        // While the manager reports unread items the popup stays and redraws; otherwise the
        // manager is released and this activity is popped from ScreenManager's stack.
        if (ScreenPopupManager.getInstance().isHasUnReadMessage(true)) {
            configView();
            return;
        }
        ScreenPopupManager.getInstance().release();
        ScreenManager.getScreenManager().popActivity(ScreenPopupActivity.class);

    }

    private void setWindowSize() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Example: a display 1080 pixels wide gives a width of 810; the height is left unchanged.
        params.width = (int) (dm.widthPixels * 0.75);
        this.getWindow().setAttributes(params);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Returning true consumes back presses.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);

    }
}
