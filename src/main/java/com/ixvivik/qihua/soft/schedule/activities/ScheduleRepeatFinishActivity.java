/*
 * Lets the user choose how a repeating schedule ends: never, after a typed number of times, or on
 * a picked date. The caller passes the current choice as EndType and EndText, and initView checks
 * the matching box and fills its field. onClick then keeps one box checked and tracks endType. The
 * title menu runs setRepeatFinish, which checks the chosen field, puts endType and endText in the
 * result Intent under lowercase keys, and closes. The date row opens DateSelectDialog, whose
 * callback writes the picked text into repeatDateTv.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.view.datepicker.DateSelectDialog;

/**
 * 重复结束的设置
 */

public class ScheduleRepeatFinishActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleBack;
    private TextView titleTv;
    private RelativeLayout titleMenu;
    private TextView menuTv;
    private CheckBox checkBoxNone, checkBoxCount, checkBoxDate;
    private EditText repeatCountTv;
    private TextView repeatDateTv;
    private RelativeLayout repeatDateParent;
    /**
     * End condition code: 0 never ends, 1 ends after a count, 2 ends on a date. It is read from
     * the Intent, changed by onClick and returned by setRepeatFinish.
     */
    private int endType = 0;
    /**
     * Incoming text for the preselected end type. Only initView reads it; the returned text is
     * taken from the fields instead.
     */
    private String endText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_repeat_finish);
        init();
        initView();
    }

    private void init() {
        // The incoming keys are capitalised (EndType, EndText), while setRepeatFinish writes
        // lowercase keys. A missing EndType means 0, so the never box is checked.
        endType = getIntent().getIntExtra("EndType", 0);
        endText = getIntent().getStringExtra("EndText");
    }


    private void initView() {
        titleBack = (RelativeLayout) findViewById(R.id.title_bar_back);
        titleTv = (TextView) findViewById(R.id.title_bar_title);
        titleMenu = (RelativeLayout) findViewById(R.id.title_bar_menu);
        menuTv = (TextView) findViewById(R.id.title_bar_menu_tv);
        titleTv.setText("重复结束");
        menuTv.setText("确定");
        titleBack.setOnClickListener(this);
        titleMenu.setOnClickListener(this);
        checkBoxNone = (CheckBox) findViewById(R.id.repeat_finish_none_box);
        checkBoxCount = (CheckBox) findViewById(R.id.repeat_finish_count_box);
        checkBoxDate = (CheckBox) findViewById(R.id.repeat_finish_date_box);
        repeatCountTv = (EditText) findViewById(R.id.repeat_finish_count_edt);
        repeatDateTv = (TextView) findViewById(R.id.repeat_finish_date_tv);
        repeatDateParent = (RelativeLayout) findViewById(R.id.repeat_finish_date_parent);
        // Any value other than 0, 1 or 2 leaves all three boxes unchecked until the user taps one.
        switch (endType) {
            case 0:
                checkBoxNone.setChecked(true);
                break;
            case 1:
                checkBoxCount.setChecked(true);
                repeatCountTv.setText(endText);
                break;
            case 2:
                checkBoxDate.setChecked(true);
                // Only the first ten characters are shown. selectDate appends a time of day again
                // before it opens the picker.
                String text = endText.substring(0, 10);
                repeatDateTv.setText(text);
                break;
        }
        checkBoxNone.setOnClickListener(this);
        checkBoxCount.setOnClickListener(this);
        checkBoxDate.setOnClickListener(this);

        repeatDateParent.setOnClickListener(this);
        // Tapping the count field also selects the count option, through the shared case in
        // onClick.
        repeatCountTv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // A CheckBox has already toggled itself when this runs, so each option sets all three
        // boxes explicitly. Without that, tapping the checked box would uncheck it, and two boxes
        // could stay checked.
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.title_bar_menu:
                setRepeatFinish();
                break;
            case R.id.repeat_finish_none_box:
                endType = 0;
                checkBoxNone.setChecked(true);
                checkBoxCount.setChecked(false);
                checkBoxDate.setChecked(false);
                break;
            case R.id.repeat_finish_count_box:
            case R.id.repeat_finish_count_edt:
                endType = 1;
                checkBoxNone.setChecked(false);
                checkBoxCount.setChecked(true);
                checkBoxDate.setChecked(false);
                break;
            case R.id.repeat_finish_date_box:
            case R.id.repeat_finish_date_parent:
                checkBoxNone.setChecked(false);
                checkBoxCount.setChecked(false);
                endType = 2;
                checkBoxDate.setChecked(true);
                // The picker opens every time either the date box or its row is tapped, even if a
                // date is already shown.
                selectDate(repeatDateTv);
                break;
        }
    }

    /**
     * 保存结束项 并退出
     */
    private void setRepeatFinish() {
        Intent intent = new Intent();
        intent.putExtra("endType", endType);
        // For endType 0 the text stays empty and is returned as an empty endText.
        String text = "";
        switch (endType) {
            case 1:
                text = repeatCountTv.getText().toString();
                // An empty field shows a toast and returns before setResult, so the screen stays
                // open and nothing is sent back.
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(ScheduleRepeatFinishActivity.this, "请填写重复次数", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 2:
                text = repeatDateTv.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(ScheduleRepeatFinishActivity.this, "请填写结束时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
        intent.putExtra("endText", text);
        // ScheduleRepeatSettingActivity accepts this result only when the code is RESULT_CANCELED
        // and data is non-null. The back button finishes without data, so the caller keeps its
        // previous end values.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Turns the shown text into picker input and writes the chosen value back into the same view.
     * A non-empty date gets " 00:00" appended; an empty field is passed as an empty string. The
     * view changes only when the callback reports isResult true, so a cancelled dialog leaves the
     * old text.
     */
    private void selectDate(final View view) {
        TextView textView = (TextView) view;
        String datePickStr = textView.getText().toString();

        if (!TextUtils.isEmpty(datePickStr)) {
            datePickStr = datePickStr + " 00:00";
        }


        new DateSelectDialog().showPickerView(this, datePickStr, new DateSelectDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean isResult, String resultStr) {
                if (isResult) {
                    ((TextView) view).setText(resultStr);
                }
            }
        });
    }
}
