/*
 * Lets the user pick a reminder option from a fixed list of labels, then returns it as extras and
 * closes. RemindViewAdapter shows the labels. For the custom row, the adapter calls checkTime,
 * which opens QihuaDatePickerDialog and writes the picked value back into the TextView it was
 * given. On confirm, the checked label, or the custom text, is classified into a type from 0 to 3.
 * It is then turned into a reminder text, which for preset offsets is a number of minutes, and
 * returned with the raw text under RemindInfo.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.soft.schedule.adapters.RemindViewAdapter;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementing onLisenerTime lets the adapter call checkTime when the custom row needs a time.
 */
public class RemindViewActivity extends BaseActivity implements View.OnClickListener,RemindViewAdapter.onLisenerTime{
    private RemindViewAdapter adapter;
    private ListView remind_list;

    /**
     * Each label ending in 前 must match a key in minutes exactly, or its minute lookup fails.
     */
    private ArrayList<String> list = new ArrayList<>();


    private String timeContent = "";
    /**
     * Maps each preset label to its offset in minutes.
     */
    private Map<String, Integer> minutes = new HashMap<>();

    protected RelativeLayout titleLeft, titleRight;
    protected TextView titlecontext;
    protected TextView tvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_remind);
        initTitle();
        remind_list = (ListView) findViewById(R.id.remind_list);
        list.clear();
        list.add("不提醒");
        list.add("事件发生时");
        list.add("15分钟前");
        list.add("2小时前");
        list.add("4小时前");
        list.add("1天前");
        list.add("2天前");
        list.add("自定义");
        // The activity is passed twice: once as the context and once as the onLisenerTime
        // listener.
        adapter = new RemindViewAdapter(list, this, this);
        remind_list.setAdapter(adapter);
        initMinutes();

    }

    private void initMinutes() {
        minutes.put("15分钟前", 15);
        minutes.put("2小时前", 120);
        minutes.put("4小时前", 240);
        // One day is 24 × 60 = 1440 minutes, and two days is 2880.
        minutes.put("1天前", 1440);
        minutes.put("2天前", 2880);
    }

    private void initTitle() {
        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleRight.setVisibility(View.VISIBLE);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        tvRight = (TextView) findViewById(R.id.tvRight);
        titlecontext.setText("提醒");
        tvRight.setTextSize(16);
        tvRight.setText("确定");
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                Intent intent = new Intent();
                // When the checked label contains 自定义, the text shown in the adapter's TextView is
                // used in place of the label itself.
                if (adapter.getCheckTag().contains("自定义")) {
                    timeContent = adapter.getTextView().getText().toString();
                } else {
                    timeContent = adapter.getCheckTag();
                }
                int remindType = getRemindTypeByContent(timeContent);
                intent.putExtra("RemindType", remindType);
                intent.putExtra("RemindText", getRemindTextByContent(remindType, timeContent));
                intent.putExtra("RemindInfo", timeContent);
                // The three extras are returned under the result code RESULT_CANCELED.
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
        }
    }

    /**
     * For example, 2小时前 gives type 2, and the minutes lookup turns it into the text 120. Type 3
     * returns the custom text unchanged, and types 0 and 1 return an empty string.
     */
    private String getRemindTextByContent(int remindType, String timeContent) {
        String remindText = "";
        switch (remindType) {
            case 3://自定义
                remindText = timeContent;
                break;
            case 2://提前若干分钟
                // A label that contains 前 but is not a key in minutes makes get return null, and
                // String.valueOf turns that into the text null.
                remindText = "" + String.valueOf(minutes.get(timeContent));
                break;

            case 0://不提醒
                remindText = "";
                break;

            case 1://事件发生时
                remindText = "";
                break;
            default:
                remindText = "";
                break;
        }
        return remindText;
    }

    /**
     * Checks run in order and the first match wins. So 15分钟前 gives 2, while a picked time string,
     * or an empty one, contains none of the words and falls through to 3.
     */
    private int getRemindTypeByContent(String remindText) {
        if (remindText.contains("不提醒")) {
            return 0;
        }
        if (remindText.contains("事件发生时")) {
            return 1;
        }
        if (remindText.contains("前")) {
            return 2;
        }
        return 3;
    }

    @Override
    public void checkTime(TextView textView) {
            // false is passed straight to the QihuaDatePickerDialog constructor through
            // selectDate.
            selectDate(textView,false);
    }

    private void selectDate(final View view, boolean datePick) {
        // 调用时间选择控件
        String date = ((TextView) view).getText().toString();
        if (date == null) {
            date = "";
        }
        // The view's current text becomes the picker's starting value.
        QihuaDatePickerDialog qihuaDatePickerDialog = new QihuaDatePickerDialog(datePick);
        qihuaDatePickerDialog.showPickerView(this, date, new QihuaDatePickerDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean isYes, String date) {
                // Only a confirmed pick overwrites the view; cancelling keeps the earlier text.
                if (isYes) {
                    ((TextView)view).setText(date);
                }
            }

            // After a clear, the placeholder becomes the text. If it is then confirmed as custom
            // content, it contains no matched word and is classified as type 3.
            @Override
            public void clearCallBack() {
                ((TextView)view).setText("请选择(非必填)");
            }
        });
    }
}
