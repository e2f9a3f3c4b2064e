package com.ixvivik.qihua.soft.schedule.calendar.widget;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class CalendarPagerAdapter extends android.support.v4.view.PagerAdapter {
    public int getCount() { return 0; }
    public boolean isViewFromObject(android.view.View v, Object o) { return false; }
    public CalendarPagerAdapter(android.content.Context p0, List<com.ixvivik.qihua.soft.schedule.calendar.CollapseCalendarView> p1) { }
    public void setChanged(boolean p0) {  }
}
