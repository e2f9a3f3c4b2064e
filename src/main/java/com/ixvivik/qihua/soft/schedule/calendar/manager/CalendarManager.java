package com.ixvivik.qihua.soft.schedule.calendar.manager;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class CalendarManager {
    public enum State { MONTH, WEEK }
    public CalendarManager(org.joda.time.LocalDate p0, com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager.State p1, org.joda.time.LocalDate p2, org.joda.time.LocalDate p3) { }
    public String getHeaderText() { return null; }
    public com.ixvivik.qihua.soft.schedule.utils.ScheduleUtil getScheduleUtil() { return null; }
    public org.joda.time.LocalDate getSelectedDay() { return null; }
    public com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager.State getState() { return null; }
    public com.ixvivik.qihua.soft.schedule.calendar.manager.Month getUnits() { return null; }
    public void resetSchedule() {  }
    public void toggleView() {  }
    public void toggleViewWithoutListener() {  }
}
