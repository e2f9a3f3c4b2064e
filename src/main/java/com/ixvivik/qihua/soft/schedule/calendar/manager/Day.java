package com.ixvivik.qihua.soft.schedule.calendar.manager;

import org.joda.time.LocalDate;

/**
 * One day cell of a calendar. The text is the day of the month.
 */
public class Day {
    private final LocalDate date;
    private final boolean today;
    /**
     * False for the days of the neighbouring months that fill a month's first and last week.
     */
    private boolean enabled = true;
    private boolean selected;

    /**
     * @param today whether date is today
     */
    public Day(LocalDate date, boolean today) {
        this.date = date;
        this.today = today;
    }

    public LocalDate getDate() {
        return date;
    }

    public String getText() {
        return String.valueOf(date.getDayOfMonth());
    }

    public boolean isToday() {
        return today;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
