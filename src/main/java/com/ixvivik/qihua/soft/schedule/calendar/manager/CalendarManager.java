package com.ixvivik.qihua.soft.schedule.calendar.manager;

import com.ixvivik.qihua.soft.schedule.utils.ScheduleUtil;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * State of one collapsible calendar page: the selected day, whether it shows its month or only
 * the week of the selected day, and the schedules of the days it shows.
 */
public class CalendarManager {

    public enum State {
        MONTH, WEEK
    }

    private State state;
    private LocalDate selected;
    private final LocalDate minDate;
    private final LocalDate maxDate;
    private CalendarUnit unit;
    private ScheduleUtil scheduleUtil;
    private OnUnitChangeListener onUnitChangeListener;

    /**
     * @param selected the selected day
     * @param minDate  earliest day that can be selected
     * @param maxDate  latest day that can be selected
     */
    public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
        this.state = state;
        this.minDate = minDate;
        this.maxDate = maxDate;
        setSelected(selected);
    }

    /**
     * Tells the calendar view to redraw when toggleView changes the unit or the schedules are
     * reloaded.
     */
    public interface OnUnitChangeListener {
        void onUnitChanged();
    }

    public void setOnUnitChangeListener(OnUnitChangeListener listener) {
        onUnitChangeListener = listener;
    }

    /**
     * Title of the page, e.g. "2024年3月": the month of the selected day.
     */
    public String getHeaderText() {
        return selected.toString(DateTimeFormat.forPattern("yyyy年M月"));
    }

    /**
     * Schedules of the days of the current unit.
     */
    public ScheduleUtil getScheduleUtil() {
        return scheduleUtil;
    }

    public LocalDate getSelectedDay() {
        return selected;
    }

    public State getState() {
        return state;
    }

    /**
     * The Month in month state, the Week in week state.
     */
    public CalendarUnit getUnits() {
        return unit;
    }

    /**
     * Selects date and shows its month or week.
     */
    public void changeDate(LocalDate date) {
        setSelected(date);
    }

    /**
     * Where date lies from the current unit: -1 before, 0 inside, 1 after.
     */
    public int getPageOfDate(LocalDate date) {
        return unit.compareDate(date);
    }

    /**
     * Reloads the schedules of the shown days, e.g. after one was added or deleted, and has the
     * calendar view redraw its marks.
     */
    public void resetSchedule() {
        loadSchedules();
        if (onUnitChangeListener != null) {
            onUnitChangeListener.onUnitChanged();
        }
    }

    /**
     * ScheduleUtil expands monthly repeats only within the month of its range's start, so a
     * week that spans two months is loaded month by month.
     */
    private void loadSchedules() {
        scheduleUtil = new ScheduleUtil();
        LocalDate from = unit.getFrom();
        LocalDate to = unit.getTo();
        while (from.getMonthOfYear() != to.getMonthOfYear() || from.getYear() != to.getYear()) {
            LocalDate monthEnd = from.dayOfMonth().withMaximumValue();
            scheduleUtil.setDateRange(from, monthEnd);
            from = monthEnd.plusDays(1);
        }
        scheduleUtil.setDateRange(from, to);
    }

    /**
     * Switches between month and week state and tells the calendar view.
     */
    public void toggleView() {
        toggleViewWithoutListener();
        if (onUnitChangeListener != null) {
            onUnitChangeListener.onUnitChanged();
        }
    }

    /**
     * Switches between month and week state; the caller redraws the view.
     */
    public void toggleViewWithoutListener() {
        state = state == State.MONTH ? State.WEEK : State.MONTH;
        setSelected(selected);
    }

    private void setSelected(LocalDate date) {
        if (date.isBefore(minDate)) {
            date = minDate;
        } else if (date.isAfter(maxDate)) {
            date = maxDate;
        }
        selected = date;
        LocalDate today = LocalDate.now();
        if (state == State.MONTH) {
            unit = new Month(selected, today, selected);
        } else {
            unit = new Week(selected, today, selected);
        }
        loadSchedules();
    }
}
