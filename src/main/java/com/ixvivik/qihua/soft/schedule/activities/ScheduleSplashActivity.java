/*
 * Main schedule screen: a calendar pager on top and, below it, the schedules for the selected day
 * sorted by start time. setCalendarPager starts the pager, which calls back through
 * PagerInitListener. The start callback shows a loading dialog, the finish callback loads today's
 * list, and each date selection reloads the list for that date. Tapping an entry opens a web page
 * for notices or ScheduleDetailActivity otherwise. The add and record screens use the same request
 * code, and returning from any of them, or a flagged received message, reloads all schedules and
 * refreshes the adapter's selected date.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleSplashAdapter;
import com.ixvivik.qihua.soft.schedule.calendar.improve.CalendarExtListView;
import com.ixvivik.qihua.soft.schedule.calendar.improve.CalendarViewPager;
import com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * 日程主界面：日历与所选日期的日程列表
 */
public class ScheduleSplashActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener , CalendarViewPager.PagerInitListener{
    private RelativeLayout titleLeft, titleRight;
    private TextView titlecontext;

    private TextView textViewBackToMonth;
    private LinearLayout backToMonthParent;
    private TextView scheduleToday;
    private ImageView imageScheduleRecord;
    private CalendarExtListView listviewSchedule;

    private ScheduleSplashAdapter adapter;
    /**
     * Shared with the adapter; updateList clears and refills it in place so the adapter keeps the
     * same reference.
     */
    private List<Schedule> schedules = new ArrayList<>();
    /**
     * One request code for every child screen, so onActivityResult handles their results the same
     * way.
     */
    private final int REQUEST_CODE_ADD_SCHEDULE = 100;

    /**
     * Set by HanderRecvMsg and cleared in onActivityResult once the refresh has run.
     */
    private boolean needRefreshView = false;
    private TextView text_calendar_date;

    private CalendarViewPager calendarPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_splash);
        setSwipeBackEnable(false);
        configTitle();
        initView();
        // populateDays needs the first seven children of R.id.days to be TextViews and the weeks
        // array to hold at least seven entries.
        populateDays();
        setCalendarPager();
    }

    /**
     * 日程界面头部设置
     */
    private void configTitle() {
        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleRight.setVisibility(View.VISIBLE);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("日程");
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
    }

    /**
     * 控件初始化
     */
    private void initView() {
        textViewBackToMonth = (TextView) findViewById(R.id.textview_schedule_back_month);
        backToMonthParent = (LinearLayout) findViewById(R.id.schedule_back_month_parent);
        textViewBackToMonth.setOnClickListener(this);

        scheduleToday = (TextView) findViewById(R.id.textview_schedule_today);
        scheduleToday.setOnClickListener(this);
        imageScheduleRecord = (ImageView) findViewById(R.id.image_schedule_record);
        imageScheduleRecord.setOnClickListener(this);

        listviewSchedule = (CalendarExtListView) findViewById(R.id.listview_schedule_data);
        listviewSchedule.setOnItemClickListener(this);
        adapter = new ScheduleSplashAdapter(this, schedules);
        listviewSchedule.setAdapter(adapter);
    }


    /**
     * 将“日、一、二...”填入LinearView
     */
    private void populateDays() {
        String[] weeks = getResources().getStringArray(R.array.weeks);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.days);
        for (int i = 0; i < 7; i++) {
            ((TextView) linearLayout.getChildAt(i)).setText(weeks[i]);
        }
    }

    private void setCalendarPager() {
        text_calendar_date = (TextView) findViewById(R.id.text_calendar_date);
        calendarPager = (CalendarViewPager) findViewById(R.id.viewpager_schedule_calendar);

        calendarPager.setTitleView(text_calendar_date);
        calendarPager.setPagerInitListener(this);
        // Started after the title view and listener are set, so the start and finish callbacks
        // reach this activity.
        calendarPager.initCalendarPager();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Schedule schedule = schedules.get(position);
        if (schedule.isNotice) {
            // The notice is marked as seen through mQihuaJni.SetSeeInfo, with 8 and the notice ID,
            // before the web page opens.
            mQihuaJni.SetSeeInfo(8, schedule.notice.ID);
            startActivityForResult(new Intent(this, WebViewActivity.class)
                    .putExtra("key_intowebviewpage", schedule.notice.URL)
                    .putExtra("key_webviewpagetitle", schedule.notice.Subject)
                    .putExtra("key_compytitle", schedule.notice.Type + "")
                    .putExtra("key_webviewpagetitle", "官网").putExtra("data", schedule.notice)
                    .putExtra("titleType", "tongzhi"), REQUEST_CODE_ADD_SCHEDULE);
            // Returning here means a notice never opens the schedule detail screen.
            return;
        }
        Intent intent = new Intent(this, ScheduleDetailActivity.class);
        intent.putExtra("schedule", schedules.get(position));
        startActivityForResult(intent, REQUEST_CODE_ADD_SCHEDULE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                addSchedule();
                break;
            case R.id.textview_schedule_back_month:
                calendarPager.backToMonth();
                break;
            case R.id.textview_schedule_today:
                calendarPager.today();
                break;
            case R.id.image_schedule_record:
                scheduleRecord();
                break;
        }
    }

    private void scheduleRecord() {
        Intent intent = new Intent(this, ScheduleRecordActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ADD_SCHEDULE);
    }

    private void addSchedule() {
        Intent intent = new Intent(this, ScheduleAddActivity.class);
        LocalDate currentDate = calendarPager.getSelectedDate();
        // Joda LocalDate.toString gives an ISO yyyy-MM-dd string, which the add screen receives as
        // "date".
        intent.putExtra("date", currentDate.toString());
        startActivityForResult(intent, REQUEST_CODE_ADD_SCHEDULE);
    }

    @Override
    public void onPagerInitStart() {
        showLoadingDialog();
    }

    @Override
    public void onPagerInitFinish() {
        dismissDialog();
        // After the pager is ready, the list shows today's schedules.
        updateList(LocalDate.now());
    }

    @Override
    public void onDateSelected(LocalDate selectedDate, CalendarManager.State state) {
        resetScheduleView(state);
        updateList(selectedDate);
    }

    private void resetScheduleView(CalendarManager.State state) {

    }

    private void updateList(LocalDate date) {
        // Schedules come from the pager's schedule utility and may be null; then the list is
        // cleared and shows no rows.
        List<Schedule> scheduleList = calendarPager.getCalendarView().getManager().getScheduleUtil().getSchedulesByDate(date);
        if (scheduleList != null) {
            // Sorts by ascending start time converted by ScheduleConfig.getTime. Explicit
            // comparisons avoid the overflow a long difference cast to int could cause. Equal
            // times return 0, and Collections.sort is stable, so ties keep their order.
            Collections.sort(scheduleList, new Comparator<Schedule>() {
                @Override
                public int compare(Schedule o1, Schedule o2) {
                    long startTime1 = ScheduleConfig.getTime(o1.StartTime);
                    long startTime2 = ScheduleConfig.getTime(o2.StartTime);
                    if (startTime1 < startTime2) {
                        return -1;
                    } else if (startTime1 > startTime2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        schedules.clear();
        if (scheduleList != null) {
            schedules.addAll(scheduleList);
        }
        // The adapter keeps the date so that onActivityResult can refresh the same day through
        // adapter.getSelectedDate.
        adapter.setSelectedDate(date);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen that finishes without setResult also returns RESULT_CANCELED, so almost
        // every return reloads all schedules and the list.
        if (requestCode == REQUEST_CODE_ADD_SCHEDULE && resultCode == RESULT_CANCELED) {
            calendarPager.updateAllSchedules();
            updateList(adapter.getSelectedDate());
            return;
        }
        // Other result codes refresh only if a received message set needRefreshView in the
        // meantime; the flag is reset so one message triggers one refresh.
        if (requestCode == REQUEST_CODE_ADD_SCHEDULE && needRefreshView) {
            needRefreshView = false;
            calendarPager.updateAllSchedules();
            updateList(adapter.getSelectedDate());
        }
    }

    @Override
    public void HanderRecvMsg(int cmdtype, int cmdPara1, int cmdPara2, String cmdPara3, String cmdPara4, String cmdPara5) {
        super.HanderRecvMsg(cmdtype, cmdPara1, cmdPara2, cmdPara3, cmdPara4, cmdPara5);
        // Only command type 200802 with cmdPara1 0 sets the flag; everything else is left to the
        // base handler.
        if (cmdtype == 200802 && cmdPara1 == 0) {
            needRefreshView = true;
        }
    }
}
