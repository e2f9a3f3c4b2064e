package com.ixvivik.qihua.soft.schedule.calendar.manager;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Seven days from a Sunday to the Saturday after it, matching the calendar's 日 一 ... 六 header.
 */
public class Week extends CalendarUnit {
    private final List<Day> days = new ArrayList<Day>(7);

    /**
     * The week that holds date.
     */
    public Week(LocalDate date, LocalDate today, LocalDate selected) {
        this(date, today, selected, null, null);
    }

    /**
     * Days outside [enabledFrom, enabledTo] are marked disabled; null bounds disable none.
     */
    Week(LocalDate date, LocalDate today, LocalDate selected, LocalDate enabledFrom, LocalDate enabledTo) {
        super(firstDayOfWeek(date), firstDayOfWeek(date).plusDays(6));
        LocalDate day = getFrom();
        for (int i = 0; i < 7; i++) {
            Day d = new Day(day, day.equals(today));
            d.setSelected(day.equals(selected));
            if (enabledFrom != null && (day.isBefore(enabledFrom) || day.isAfter(enabledTo))) {
                d.setEnabled(false);
            }
            days.add(d);
            day = day.plusDays(1);
        }
    }

    /**
     * The Sunday on or before date (Joda weeks start on Monday, day 1; Sunday is day 7).
     */
    static LocalDate firstDayOfWeek(LocalDate date) {
        int dayOfWeek = date.getDayOfWeek();
        return dayOfWeek == DateTimeConstants.SUNDAY ? date : date.minusDays(dayOfWeek);
    }

    public List<Day> getDays() {
        return days;
    }
}
