package com.ixvivik.qihua.soft.schedule.calendar.manager;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * A month as the rows of weeks that show it: from the week of the 1st to the week of the last
 * day, so 4 to 6 weeks. Days of the neighbouring months in those weeks are disabled.
 */
public class Month extends CalendarUnit {
    private final List<Week> weeks = new ArrayList<Week>();

    /**
     * The month that holds date.
     */
    public Month(LocalDate date, LocalDate today, LocalDate selected) {
        super(date.withDayOfMonth(1), date.dayOfMonth().withMaximumValue());
        LocalDate weekStart = Week.firstDayOfWeek(getFrom());
        while (!weekStart.isAfter(getTo())) {
            weeks.add(new Week(weekStart, today, selected, getFrom(), getTo()));
            weekStart = weekStart.plusWeeks(1);
        }
    }

    public List<Week> getWeeks() {
        return weeks;
    }
}
