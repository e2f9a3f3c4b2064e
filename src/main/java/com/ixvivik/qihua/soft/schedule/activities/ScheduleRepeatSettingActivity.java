/*
 * Lets the user pick how a schedule repeats and returns that choice to the caller. The incoming
 * repeatType, repeatText and repeatLast preselect a row of ScheduleCheckAdapter and restore the
 * matching week, month or calendar editor. Choosing a row puts that editor into repeatContainer,
 * and the editors report edits through onRepeatInfoChange into repeatInfoTv. On confirm, weekly
 * and monthly types first open ScheduleRepeatFinishActivity for an end condition, and its result
 * sets endType and endText before setRepeat runs. Other types call setRepeat directly, which packs
 * the editor's info and ids into the result Intent and finishes.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleCheckAdapter;
import com.ixvivik.qihua.soft.schedule.views.OnRepeatInfoChangeListener;
import com.ixvivik.qihua.soft.schedule.views.RepeatCalendarView;
import com.ixvivik.qihua.soft.schedule.views.RepeatMonthView;
import com.ixvivik.qihua.soft.schedule.views.RepeatWeekView;

import java.util.List;

/**
 * 日程重复重复选择界面
 */
public class ScheduleRepeatSettingActivity extends BaseActivity implements View.OnClickListener, ScheduleCheckAdapter.OnScheduleCheckChangedListener, OnRepeatInfoChangeListener {
    private RelativeLayout titleBack;
    private TextView titleTv;
    private RelativeLayout titleMenu;
    private TextView menuTv;
    private ListView repeatListView;
    private LinearLayout repeatContainer;
    private ScheduleCheckAdapter adapter;
    private TextView repeatInfoTv;

    /**
     * Each editor is created once in init and reused, so values entered in one survive switching
     * to another row and back.
     */
    private RepeatWeekView weekView;
    private RepeatMonthView monthView;
    private RepeatCalendarView calendarView;

    private int repeatType = 0;// 0 不重复，1 每周，2 每月，3 自定义
    /**
     * Filled only from ScheduleRepeatFinishActivity's result; if that screen is never confirmed, 0
     * and "" are returned.
     */
    private int endType = 0;
    private String endText = "";
    /**
     * Id string handed to the editor's restoreRepeatInfo. repeatLast is used only by the month
     * editor.
     */
    private String repeatText;
    private int repeatLast;

    private static final int REQUEST_CODE_REPEAT_FINISH = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_repeat_setting);
        setSwipeBackEnable(false);
        init();
        initTitle();
        initView();
        // restoreRepeatView runs last, after init has created the editors it writes into.
        restoreRepeatView();
    }

    private void init() {
        repeatType = getIntent().getIntExtra("repeatType", 0);
        repeatText = getIntent().getStringExtra("repeatText");
        repeatLast = getIntent().getIntExtra("repeatLast", 0);

        weekView = new RepeatWeekView(this);
        monthView = new RepeatMonthView(this);
        calendarView = new RepeatCalendarView(this);

        weekView.setOnRepeatInfoChangeListener(this);
        monthView.setOnRepeatInfoChangeListener(this);
        calendarView.setOnRepeatInfoChangeListener(this);
    }


    private void initTitle() {
        titleBack = (RelativeLayout) findViewById(R.id.title_bar_back);
        titleTv = (TextView) findViewById(R.id.title_bar_title);
        titleMenu = (RelativeLayout) findViewById(R.id.title_bar_menu);
        menuTv = (TextView) findViewById(R.id.title_bar_menu_tv);
        titleTv.setText("重复");
        menuTv.setText("确定");
        titleBack.setOnClickListener(this);
        titleMenu.setOnClickListener(this);
    }

    private void initView() {
        repeatListView = (ListView) findViewById(R.id.listview_schedule_repeat);
        // Rows come from R.array.schedule_repeat. onCheckChange uses a row position directly as
        // repeatType, so the array order must match codes 0 to 3.
        adapter = new ScheduleCheckAdapter(this, R.array.schedule_repeat);
        repeatListView.setAdapter(adapter);
        repeatContainer = (LinearLayout) findViewById(R.id.ll_repeat_container);
        repeatInfoTv = (TextView) findViewById(R.id.textview_repeat_info);

        adapter.setOnCheckStateChangedListener(this);

        // Preselects the row whose position equals the incoming repeatType.
        adapter.checkedId(repeatType);


    }


    private void restoreRepeatView() {
        // Nothing is restored when no ids were passed; type 0 has no editor to restore.
        if (TextUtils.isEmpty(repeatText)) return;
        switch (repeatType) {
            case 0:
                break;
            case 1:
                weekView.restoreRepeatInfo(repeatText);
                break;
            case 2:
                // The month editor also needs repeatLast, which the other editors never receive.
                monthView.restoreRepeatInfo(repeatText, repeatLast);
                break;
            case 3:
                calendarView.restoreRepeatInfo(repeatText);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.title_bar_menu:
                ensureRepeat();
                break;
        }
    }

    /**
     * 跳转界面逻辑
     */

    public void ensureRepeat() {
        // The default case covers 0, 3 and any unknown value; only weekly and monthly repeats ask
        // for an end condition.
        switch (repeatType) {
            default:
                setRepeat();
                break;
            case 1:
            case 2:
                // No extras are passed, so the end screen opens with its own defaults, not the
                // current endType and endText.
                Intent intent = new Intent(ScheduleRepeatSettingActivity.this, ScheduleRepeatFinishActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REPEAT_FINISH);
                break;
        }
    }

    /**
     * @description 设置重复
     */
    private void setRepeat() {
        String repeatInfo = "";
        // This local variable hides the field of the same name, so the incoming repeatText field
        // is left unchanged.
        String repeatText = "";
        Intent intent = new Intent();
        // Only types 1 and 2 add the end extras, and only type 2 adds repeatLast. Type 0 returns
        // empty repeatInfo and repeatText.
        switch (repeatType) {
            case 0:
                break;
            case 1:
                repeatInfo = weekView.getRepeatInfo();
                repeatText = weekView.getRepeatIds();
                intent.putExtra("endType", endType);
                intent.putExtra("endText", endText);
                break;
            case 2:
                repeatInfo = monthView.getRepeatInfo();
                repeatText = monthView.getRepeatIds();
                intent.putExtra("repeatLast", monthView.getRepeatLast());
                intent.putExtra("endType", endType);
                intent.putExtra("endText", endText);
                break;
            case 3:
                repeatInfo = calendarView.getRepeatInfo();
                repeatText = calendarView.getRepeatIds();
                break;
        }
        intent.putExtra("repeatInfo", repeatInfo);
        intent.putExtra("repeatText", repeatText);
        intent.putExtra("repeatType", repeatType);
        // RESULT_CANCELED is the code the caller tests for; it carries the chosen values here.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onCheckChange(List<String> checkedPosition) {
        // Only the first entry is used and parsed as an int. For example, ["2"] makes repeatType 2
        // and shows the month editor. A null or empty list changes nothing.
        if (checkedPosition != null && checkedPosition.size() != 0) {
            String positionStr = checkedPosition.get(0);
            int position = Integer.valueOf(positionStr);
            repeatType = position;
            // The container is cleared first so only the selected editor is shown. For type 0 it
            // stays empty and the info text is hidden.
            repeatContainer.removeAllViews();
            switch (position) {
                case 0:
                    repeatInfoTv.setVisibility(View.GONE);
                    break;
                case 1:
                    configWeekView();
                    break;
                case 2:
                    configMonthView();
                    break;
                case 3:
                    configCalendarView();
                    break;
            }
        }
    }

    /**
     * Each config method makes the info text visible, adds the editor's view and fills the text
     * with that editor's current summary.
     */
    private void configCalendarView() {
        repeatInfoTv.setVisibility(View.VISIBLE);
        View view = calendarView.getView();
        repeatContainer.addView(view);
        repeatInfoTv.setText(calendarView.getRepeatInfo());
    }

    private void configWeekView() {
        repeatInfoTv.setVisibility(View.VISIBLE);
        View view = weekView.getView();
        repeatContainer.addView(view);
        repeatInfoTv.setText(weekView.getRepeatInfo());
    }

    private void configMonthView() {
        repeatInfoTv.setVisibility(View.VISIBLE);
        View view = monthView.getView();
        repeatContainer.addView(view);
        repeatInfoTv.setText(monthView.getRepeatInfo());
    }

    @Override
    public void onRepeatInfoChange(String repeatInfo) {
        // All three editors report here and write the same TextView. Only the editor currently in
        // the container can be edited, so the text follows the shown editor.
        repeatInfoTv.setText(repeatInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the end screen closes without data, nothing is saved and this screen stays open for
        // another confirm.
        if (requestCode == REQUEST_CODE_REPEAT_FINISH && resultCode == RESULT_CANCELED && data != null) {
            endType = data.getIntExtra("endType", 0);
            endText = data.getStringExtra("endText");
            setRepeat();
        }
    }
}
