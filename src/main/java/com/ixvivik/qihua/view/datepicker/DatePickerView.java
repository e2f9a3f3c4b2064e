/*
 * Builds a row of wheel pickers for year, month, day, hour and minute, and reports the chosen
 * value as a "yyyy-MM-dd HH:mm" string. On construction the current time, rounded up to a multiple
 * of five minutes, fills the sys_* string fields that seed every picker; setDate reseeds them from
 * a given string. The chosen year and month live in selected_year and selected_month, and changing
 * either rebuilds the day list to that month's length. All five pickers are created and filled,
 * but only three are attached: day, hour and minute when isShowTime is true, otherwise year, month
 * and day.
 */
package com.ixvivik.qihua.view.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.ToolUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Picker年月日时分
 */
public class DatePickerView extends LinearLayout implements PickerView.OnSelectListener {
    /**
     * Both patterns have fixed widths, so fields are cut by position: year 0–4, month 5–7, day
     * 8–10, hour 11–13, minute from 14.
     */
    public static final String PATTERN = "yyyy/MM/dd HH:mm";
    public static final String PATTERN2 = "yyyy-MM-dd HH:mm";

    private PickerView yearPicker;
    private PickerView monthPicker;
    private PickerView dayPicker;
    private PickerView hourPicker;
    private PickerView minutePicker;

    private String sysDate;
    private int width;
    /**
     * Seed values as zero-padded strings; selected_year and selected_month start from them but
     * then follow the pickers.
     */
    private String sys_year;
    private String sys_month;
    private String sys_day;
    private String sys_hour;
    private String sys_minute;
    private String selected_year;
    private String selected_month;
    private OnDateChangeListener onDateChangeListener;
    /**
     * Decides which three columns generateItem attaches, so it must be set before init runs; the
     * attribute constructors read it first, and the one-argument constructor keeps the default
     * true.
     */
    private boolean isShowTime = true;

    public DatePickerView(Context context) {
        super(context);
        init();
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIsShowTime(context, attrs);
        init();
    }

    public DatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initIsShowTime(context, attrs);
        init();
    }

    private void initIsShowTime(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.datePicker);
        //第二个参数是默认值
        isShowTime = ta.getBoolean(0, true);
        // The TypedArray is recycled once the single boolean has been read.
        ta.recycle();
    }

    private void init() {
        //设置屏幕边距
        this.setPadding(10, 0, 10, 0);
        // Equals the dialog's 85% of screen width minus the 10-pixel left and right padding; each
        // visible column takes 2/9 for the picker plus 1/9 for its label, so three columns fill
        // it.
        width = (int) (ToolUtils.getScreenWidth(getContext()) * 0.85 - 20);
        Date day = new Date();
        long millis = day.getTime();
        SimpleDateFormat df = new SimpleDateFormat(PATTERN, Locale.getDefault());
        sysDate = df.format(day);
        sys_minute = sysDate.substring(14);
        // Rounds the minute up to the next multiple of five, e.g. 07 gives tem 2 and adds 3
        // minutes to reach 10, while 05 adds nothing.
        int tem = Integer.valueOf(sys_minute) % 5;
        int add_minute = tem > 0 ? 5 - tem : 0;
        // Formatting the shifted instant, rather than editing the minute text, lets the rounding
        // carry over, e.g. 23:58 on 31 December becomes 00:00 on 1 January.
        sysDate = df.format(new Date((millis + add_minute * 60 * 1000)));
        sys_year = sysDate.substring(0, 4);
        sys_month = sysDate.substring(5, 7);
        sys_day = sysDate.substring(8, 10);
        sys_hour = sysDate.substring(11, 13);
        sys_minute = sysDate.substring(14);
        // The year range and day count are built from these, so they must be set before
        // addPickerView.
        selected_year = sys_year;
        selected_month = sys_month;
        setOrientation(LinearLayout.HORIZONTAL);
        addPickerView();
    }

    /**
     * Expects PATTERN2 ("yyyy-MM-dd HH:mm"). The minute is read from the parsed date. On a
     * parse failure the previous fields are kept and the pickers are rebuilt from them.
     */
    public void setDate(String date) {
        SimpleDateFormat df2 = new SimpleDateFormat(PATTERN2, Locale.getDefault());
        try {
            long mills = df2.parse(date).getTime();
            // Applies the same round-up to five minutes as init, but to the parsed time.
            sys_minute = df2.format(new Date(mills)).substring(14);
            int tem = Integer.valueOf(sys_minute) % 5;
            int add_minute = tem > 0 ? 5 - tem : 0;
            sysDate = df2.format(new Date((mills + add_minute * 60 * 1000)));
            sys_year = sysDate.substring(0, 4);
            sys_month = sysDate.substring(5, 7);
            sys_day = sysDate.substring(8, 10);
            sys_hour = sysDate.substring(11, 13);
            sys_minute = sysDate.substring(14);
            selected_year = sys_year;
            selected_month = sys_month;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached even after a parse failure, so the listener is notified with the unchanged value
        // as well.
        setDataList();
        if (onDateChangeListener != null) {
            onDateChangeListener.onDateChange(getCurrentDate());
        }

    }

    public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }

    private void showTimePicker(boolean showTimePicker) {
        isShowTime = showTimePicker;
    }

    private List<String> yearData = new ArrayList<>();
    private List<String> monthData = new ArrayList<>();
    private List<String> dayData = new ArrayList<>();
    private List<String> hourData = new ArrayList<>();
    private List<String> minuteData = new ArrayList<>();

    private void addPickerView() {
        yearPicker = generateItem("年");
        monthPicker = generateItem("月");
        dayPicker = generateItem("日");
        hourPicker = generateItem("时");
        minutePicker = generateItem("分");
        // Year and month get their own listeners because they change the day count; day, hour and
        // minute only notify.
        yearPicker.setOnSelectListener(onYearSelectListener);
        monthPicker.setOnSelectListener(onMonthSelectListener);
        dayPicker.setOnSelectListener(this);
        hourPicker.setOnSelectListener(this);
        minutePicker.setOnSelectListener(this);
        setDataList();
    }

    /**
     * set the value of the date or time.
     */
    private void setDataList() {
        setYear();
        setMonth();
        // With true, setDay ignores the day picker's current index and selects sys_day, so a
        // reseed always lands on the seed day.
        setDay(true);
        setHour();
        seMinute();
    }

    private PickerView generateItem(String unit) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.weight = 1;
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(lp);
        ll.setGravity(Gravity.CENTER);
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER_VERTICAL;
        PickerView tv = new PickerView(getContext());
        //oneText width is 2 / 9 all picker width(picker width out of this Class)
        tv.setWidth(width * 2 / 9);
        tv.setLayoutParams(lp1);
        if (unit.equals("时")) {
            tv.setReset24(true);
        }
        ll.addView(tv);
        TextView tv1 = new TextView(getContext());
        tv1.setLayoutParams(lp1);
        tv1.setText(unit);
        //tag width is 1 / 9 all picker width(picker width out of this Class)
        tv1.setWidth(width * 1 / 9);
        tv1.setTextSize(16);
        tv1.setGravity(Gravity.CENTER);
        ll.addView(tv1);
        // The unattached pickers still get data and a selection, and getCurrentDate reads the hour
        // and minute pickers even when they are hidden.
        if (isShowTime) {
            if (unit.equals("日") || unit.equals("时") || unit.equals("分")) {
                this.addView(ll);
            }
        } else {
            if (unit.equals("日") || unit.equals("年") || unit.equals("月")) {
                this.addView(ll);
            }
        }
        return tv;
    }

    @Override
    public void onSelect(String text) {
        if (onDateChangeListener != null) {
            onDateChangeListener.onDateChange(getCurrentDate());
        }
    }

    PickerView.OnSelectListener onMonthSelectListener = new PickerView.OnSelectListener() {
        @Override
        public void onSelect(String text) {
            // Month items are unpadded "1" to "12", so a single digit is padded to keep
            // selected_month two digits, e.g. "3" becomes "03".
            if (text.length() == 1) {
                text = "0" + text;
            }
            setYearAndMonth(selected_year, text);
            if (onDateChangeListener != null) {
                onDateChangeListener.onDateChange(getCurrentDate());
            }
        }
    };

    PickerView.OnSelectListener onYearSelectListener = new PickerView.OnSelectListener() {
        @Override
        public void onSelect(String text) {
            setYearAndMonth(text, selected_month);
            if (onDateChangeListener != null) {
                onDateChangeListener.onDateChange(getCurrentDate());
            }
        }
    };

    /**
     * get current choice date which format is yyyy-MM-dd HH:mm
     */
    public String getCurrentDate() {
        // Day items start at 1, so the index is shifted up and padded, e.g. index 4 gives "05".
        String day = addZeroPrefix(dayPicker.getSelection() + 1);
        String result = selected_year + "-" + selected_month + "-" + day;
        int hourIndex = hourPicker.getSelection();
        // Minute items step by five, so index 7 gives 35.
        int minutes = minutePicker.getSelection() * 5;
        String hour, min;
        // Hour items run 01–24; the last index, 23, shown as 24, is reported as "00", and any
        // other index i as i + 1, e.g. index 8 gives "09".
        if (hourIndex == 23) {
            hour = "00";
        } else {
            hour = addZeroPrefix(hourIndex + 1);
        }
        min = addZeroPrefix(minutes);
        result = result + " " + hour + ":" + min;
        return result;
    }

    public String getYearAndMonth() {
        // Yields e.g. "2024年03月" from the zero-padded selected fields.
        String result = selected_year + "年" + selected_month + "月";
        return result;
    }

    public void setSelectedYear(String year) {
        selected_year = year;
        setDay(false);
    }

    public void setSelectedMonth(String month) {
        selected_month = month;
        setDay(false);
    }

    private void setYearAndMonth(String year, String month) {
        selected_year = year;
        selected_month = month;
        setDay(false);
    }

    //set the selectable years.
    private void setYear() {
        yearData.clear();
        // Offers three consecutive years starting at selected_year, e.g. 2024, 2025 and 2026; no
        // selected index is set here.
        int end = 3;
        for (int i = 0; i < end; i++) {
            String data = "" + (Integer.valueOf(selected_year) + i);
            yearData.add(data);
        }
        yearPicker.setRecycle(false);
        yearPicker.setData(yearData);
    }


    private void setMonth() {
        monthData.clear();
        for (int i = 0; i < 12; i++) {
            String month = "" + (i + 1);
            monthData.add(month);
        }
        monthPicker.setData(monthData);
        // The zero-padded month maps to its index, e.g. "03" selects index 2.
        monthPicker.setSelected(Integer.valueOf(selected_month) - 1);
    }

    /**
     * @param isFirst    if this is first time to set days.
     */
    private void setDay(boolean isFirst) {
        // Keeps the current day index so a later year or month change stays on the same day where
        // that day exists.
        int tem = dayPicker.getSelection();
        int dayOfMonth = CalendarUtils.getDaysOfMonth(Integer.valueOf(selected_year), Integer.valueOf(selected_month));
        dayData.clear();
        for (int i = 1; i < dayOfMonth + 1; i++) {
            String data = "" + (i);
            dayData.add(data);
        }
        dayPicker.setData(dayData);
        if (isFirst) {
            tem = Integer.valueOf(sys_day) - 1;
            dayPicker.setSelected(Integer.valueOf(sys_day) - 1);
        } else {
            // Clamps to the month's last day, e.g. day 31 (index 30) moving to February 2023, with
            // 28 days, becomes index 27, day 28.
            if (tem >= dayData.size()) {
                tem = dayData.size() - 1;
            }
        }
        dayPicker.setSelected(tem);
    }

    private void setHour() {
        hourData.clear();
        for (int i = 1; i < 25; i++) {
            hourData.add(addZeroPrefix(i));
        }
        hourPicker.setData(hourData);
        // "00" selects the last item (24), any other hour h selects index h − 1, e.g. "09" gives
        // index 8.
        if (sys_hour.equals("00")) {
            hourPicker.setSelected(23);
        } else {
            hourPicker.setSelected(Integer.valueOf(sys_hour) - 1);
        }
    }

    private void seMinute() {
        minuteData.clear();
        for (int i = 0; i < 60; i += 5) {
            minuteData.add(addZeroPrefix(i));
        }
        minutePicker.setData(minuteData);
        // The seed minute is already a multiple of five, so dividing gives its exact index, e.g.
        // "35" gives 7.
        minutePicker.setSelected(Integer.valueOf(sys_minute) / 5);
    }

    /**
     * add zero prefix
     */
    private String addZeroPrefix(int time) {
        // Pads only values below 10, e.g. 5 becomes "05" and 24 stays "24".
        String result = time < 10 ? "0" + time : "" + time;
        return result;
    }

    public interface OnDateChangeListener {
        /**
         * called when the selected date changes
         *
         * @param date the current date
         */
        void onDateChange(String date);
    }

    public void nextMonth() {
        int month = Integer.valueOf(selected_month);
        int year = Integer.valueOf(selected_year);
        month += 1;
        // December rolls into January of the next year, e.g. 12/2024 becomes 01/2025; only the day
        // list is rebuilt and the listener is not called.
        if (month > 12) {
            month = 1;
            year += 1;
        }
        selected_month = addZeroPrefix(month);
        // A four-digit year passes through addZeroPrefix unchanged.
        selected_year = addZeroPrefix(year);
        setYearAndMonth(selected_year, selected_month);

    }

    public void preMonth() {
        int month = Integer.valueOf(selected_month);
        int year = Integer.valueOf(selected_year);
        month -= 1;
        // January steps back to December of the previous year, e.g. 01/2025 becomes 12/2024.
        if (month <= 0) {
            month = 12;
            year -= 1;
        }
        selected_month = addZeroPrefix(month);
        selected_year = addZeroPrefix(year);
        setYearAndMonth(selected_year, selected_month);
    }
}
