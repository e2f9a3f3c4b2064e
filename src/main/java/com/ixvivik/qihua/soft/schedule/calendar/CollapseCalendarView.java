package com.ixvivik.qihua.soft.schedule.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager;
import com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarUnit;
import com.ixvivik.qihua.soft.schedule.calendar.manager.Day;
import com.ixvivik.qihua.soft.schedule.calendar.manager.Month;
import com.ixvivik.qihua.soft.schedule.calendar.manager.ResizeManager;
import com.ixvivik.qihua.soft.schedule.calendar.manager.Week;

import org.joda.time.LocalDate;

import java.util.Collections;
import java.util.List;

/**
 * One page of the schedule calendar: a month (or, collapsed, the week of the selected day) as
 * rows of seven day cells from Sunday to Saturday. A cell shows the day, optionally the Chinese
 * lunar day under it, and a dot when the day has schedules; today is blue and the selected day
 * is a filled circle. Tapping a day reports it with the page it lies on (-1 previous, 0 this,
 * 1 next) to the OnDateSelect listener. In month state an upward drag collapses the calendar to
 * the selected week (see ResizeManager) and reports the new state to OnModeChangeListener.
 * The height of the pager holding the pages (the container) is set to fit the shown rows.
 */
public class CollapseCalendarView extends LinearLayout implements CalendarManager.OnUnitChangeListener {
    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] LUNAR_DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] LUNAR_DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_DISABLED = 0xFFBDBDBD;
    private static final int COLOR_LUNAR = 0xFF9E9E9E;
    private static final int COLOR_TODAY = 0xFF2D7BE5;
    private static final int COLOR_SCHEDULE = 0xFFFB8C00;

    private CalendarManager manager;
    private final ResizeManager resizeManager;
    private LinearLayout weeksView;
    private View extView;
    private ViewPager container;
    private OnModeChangeListener onModeChangeListener;
    private OnDateSelect onDateSelect;
    private boolean canCollapse = true;
    private boolean showChinaDay = true;
    private boolean selectMode = false;

    public CollapseCalendarView(Context context) {
        this(context, null);
    }

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        resizeManager = new ResizeManager(this);
    }

    public interface OnModeChangeListener {
        void onModeChange(CalendarManager.State state);
    }

    public interface OnDateSelect {
        /**
         * @param page where the day lies from the shown unit: -1 before, 0 inside, 1 after
         */
        void onDateSelected(LocalDate selectDate, int page);
    }

    /**
     * The inflated R.layout.calendar_layout that this page shows.
     */
    public void setInflateView(View view) {
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        weeksView = (LinearLayout) view.findViewById(R.id.calendar_weeks);
        extView = view.findViewById(R.id.calendar_ext);
    }

    public void init(CalendarManager manager) {
        this.manager = manager;
        manager.setOnUnitChangeListener(this);
        populateLayout();
    }

    public void setCanCollapse(boolean canCollapse) {
        this.canCollapse = canCollapse;
    }

    public void showChinaDay(boolean showChinaDay) {
        this.showChinaDay = showChinaDay;
    }

    /**
     * In select mode the calendar only picks dates: no schedule dots.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * The pager whose height follows this page.
     */
    public void setContainer(ViewPager container) {
        this.container = container;
    }

    public void setDateSelectListener(OnDateSelect onDateSelect) {
        this.onDateSelect = onDateSelect;
    }

    public void setOnModeChangeListener(OnModeChangeListener onModeChangeListener) {
        this.onModeChangeListener = onModeChangeListener;
    }

    public CalendarManager getManager() {
        return manager;
    }

    public ResizeManager getResizeManager() {
        return resizeManager;
    }

    public LocalDate getSelectedDate() {
        return manager.getSelectedDay();
    }

    public CalendarManager.State getState() {
        return manager.getState();
    }

    /**
     * Selects date and shows its month or week.
     */
    public void changeDate(LocalDate date) {
        manager.changeDate(date);
        populateLayout();
    }

    @Override
    public void onUnitChanged() {
        populateLayout();
    }

    /**
     * Height of the page besides its rows (the drag handle).
     */
    public int getCalendarExtH() {
        return canCollapse ? extView.getLayoutParams().height : 0;
    }

    private int getRowHeight() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, showChinaDay ? 50 : 40,
                getResources().getDisplayMetrics());
    }

    private List<Week> getWeeks() {
        CalendarUnit unit = manager.getUnits();
        if (unit instanceof Month) {
            return ((Month) unit).getWeeks();
        }
        return Collections.singletonList((Week) unit);
    }

    /**
     * Builds the rows for the current unit.
     */
    public void populateLayout() {
        weeksView.removeAllViews();
        weeksView.scrollTo(0, 0);
        ViewGroup.LayoutParams params = weeksView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        weeksView.setLayoutParams(params);
        extView.setVisibility(canCollapse ? View.VISIBLE : View.GONE);
        int rowHeight = getRowHeight();
        for (Week week : getWeeks()) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (Day day : week.getDays()) {
                row.addView(createDayView(day), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            weeksView.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        }
    }

    private View createDayView(final Day day) {
        float density = getResources().getDisplayMetrics().density;
        boolean inMonth = day.isEnabled();
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);

        TextView dayText = new TextView(getContext());
        dayText.setGravity(Gravity.CENTER);
        dayText.setText(day.getText());
        dayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int size = (int) (30 * density);
        cell.addView(dayText, new LayoutParams(size, size));
        if (day.isSelected()) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(COLOR_TODAY);
            dayText.setBackgroundDrawable(circle);
            dayText.setTextColor(0xFFFFFFFF);
        } else if (day.isToday()) {
            dayText.setTextColor(COLOR_TODAY);
            dayText.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            dayText.setTextColor(inMonth ? COLOR_TEXT : COLOR_DISABLED);
        }

        if (showChinaDay) {
            TextView lunarText = new TextView(getContext());
            lunarText.setGravity(Gravity.CENTER);
            lunarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            lunarText.setTextColor(inMonth ? COLOR_LUNAR : COLOR_DISABLED);
            lunarText.setText(getLunarText(day.getDate()));
            cell.addView(lunarText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        View dot = new View(getContext());
        int dotSize = (int) (4 * density);
        GradientDrawable dotDrawable = new GradientDrawable();
        dotDrawable.setShape(GradientDrawable.OVAL);
        dotDrawable.setColor(COLOR_SCHEDULE);
        dot.setBackgroundDrawable(dotDrawable);
        dot.setVisibility(!selectMode && hasSchedule(day.getDate()) ? View.VISIBLE : View.INVISIBLE);
        LayoutParams dotParams = new LayoutParams(dotSize, dotSize);
        dotParams.topMargin = (int) (2 * density);
        cell.addView(dot, dotParams);

        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClick(day.getDate());
            }
        });
        return cell;
    }

    private boolean hasSchedule(LocalDate date) {
        List<Schedule> schedules = manager.getScheduleUtil().getSchedulesByDate(date);
        return schedules != null && !schedules.isEmpty();
    }

    private void onDayClick(LocalDate date) {
        if (onDateSelect != null) {
            onDateSelect.onDateSelected(date, manager.getPageOfDate(date));
        } else {
            changeDate(date);
        }
    }

    /**
     * The lunar day ("初八", "廿三"), or the lunar month on its first day ("腊月", "闰四月").
     * Lunar dates come from the platform's ICU, which Android has from 7.0; before that the
     * text is empty.
     */
    static String getLunarText(LocalDate date) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return "";
        }
        android.icu.util.ChineseCalendar lunar = new android.icu.util.ChineseCalendar(date.toDate());
        int day = lunar.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
        if (day == 1) {
            int month = lunar.get(android.icu.util.ChineseCalendar.MONTH);
            boolean leap = lunar.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1;
            return (leap ? "闰" : "") + LUNAR_MONTHS[month];
        }
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return LUNAR_DAY_TENS[day / 10] + LUNAR_DIGITS[day % 10 - 1];
    }

    private int getRowCount() {
        return getWeeks().size();
    }

    /**
     * Sets the container's height to fit the rows shown now.
     */
    public void resetContainerHeight() {
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = getRowCount() * getRowHeight() + getCalendarExtH();
        container.setLayoutParams(params);
    }

    // ---- collapsing, driven by ResizeManager ----

    /**
     * A drag may collapse the calendar only in month state.
     */
    public boolean canResize() {
        return canCollapse && container != null && manager != null
                && manager.getState() == CalendarManager.State.MONTH;
    }

    public int getMonthHeight() {
        return getRowCount() * getRowHeight() + getCalendarExtH();
    }

    public int getWeekHeight() {
        return getRowHeight() + getCalendarExtH();
    }

    /**
     * Shows the calendar at height during a drag: the rows scroll up as it shrinks, so that the
     * selected week is the row left when it reaches the week height.
     */
    public void applyResizeHeight(int height) {
        int monthHeight = getMonthHeight();
        int weekHeight = getWeekHeight();
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = height;
        container.setLayoutParams(params);
        ViewGroup.LayoutParams weeksParams = weeksView.getLayoutParams();
        weeksParams.height = height - getCalendarExtH();
        weeksView.setLayoutParams(weeksParams);
        float progress = monthHeight == weekHeight ? 1f : (monthHeight - height) / (float) (monthHeight - weekHeight);
        weeksView.scrollTo(0, (int) (progress * getSelectedRow() * getRowHeight()));
    }

    private int getSelectedRow() {
        List<Week> weeks = getWeeks();
        for (int i = 0; i < weeks.size(); i++) {
            if (weeks.get(i).compareDate(manager.getSelectedDay()) == 0) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The drag ended at the week height: switch to week state.
     */
    public void onCollapsed() {
        manager.toggleViewWithoutListener();
        populateLayout();
        resetContainerHeight();
        if (onModeChangeListener != null) {
            onModeChangeListener.onModeChange(manager.getState());
        }
    }

    /**
     * The drag ended back at the month height.
     */
    public void onResizeCancelled() {
        populateLayout();
        resetContainerHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canResize()) {
            resizeManager.setDealExtView(false);
            resizeManager.onInterceptTouchEvent(ev);
            if (resizeManager.isResizing()) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (manager != null && (canResize() || resizeManager.isResizing())) {
            resizeManager.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
