package com.ixvivik.qihua.soft.schedule.calendar;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class CollapseCalendarView extends android.widget.LinearLayout {
    public CollapseCalendarView(android.content.Context c) { super(c); }
    public CollapseCalendarView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public interface OnModeChangeListener { void onModeChange(com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager.State state); }
    public interface OnDateSelect { void onDateSelected(org.joda.time.LocalDate selectDate, int page); }
    public void changeDate(org.joda.time.LocalDate p0) {  }
    public int getCalendarExtH() { return 0; }
    public com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager getManager() { return null; }
    public com.ixvivik.qihua.soft.schedule.calendar.manager.ResizeManager getResizeManager() { return null; }
    public org.joda.time.LocalDate getSelectedDate() { return null; }
    public com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager.State getState() { return null; }
    public void init(com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager p0) {  }
    public void populateLayout() {  }
    public void resetContainerHeight() {  }
    public void setCanCollapse(boolean p0) {  }
    public void setContainer(android.support.v4.view.ViewPager p0) {  }
    public void setDateSelectListener(com.ixvivik.qihua.soft.schedule.calendar.CollapseCalendarView.OnDateSelect p0) {  }
    public void setInflateView(android.view.View p0) {  }
    public void setOnModeChangeListener(com.ixvivik.qihua.soft.schedule.calendar.CollapseCalendarView.OnModeChangeListener p0) {  }
    public void setSelectMode(boolean p0) {  }
    public void showChinaDay(boolean p0) {  }
}
