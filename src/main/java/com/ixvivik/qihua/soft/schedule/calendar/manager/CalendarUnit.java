package com.ixvivik.qihua.soft.schedule.calendar.manager;

import org.joda.time.LocalDate;

/**
 * What one page of the collapsible calendar shows: a Month (month state) or a Week (week
 * state). CalendarManager.getUnits() returns it.
 */
public abstract class CalendarUnit {
    private final LocalDate from;
    private final LocalDate to;

    protected CalendarUnit(LocalDate from, LocalDate to) {
        this.from = from;
        this.to = to;
    }

    /**
     * First day that belongs to the unit.
     */
    public LocalDate getFrom() {
        return from;
    }

    /**
     * Last day that belongs to the unit.
     */
    public LocalDate getTo() {
        return to;
    }

    /**
     * -1 when date lies before the unit, 1 when after it, 0 when inside.
     */
    public int compareDate(LocalDate date) {
        if (date.isBefore(from)) {
            return -1;
        }
        if (date.isAfter(to)) {
            return 1;
        }
        return 0;
    }
}
