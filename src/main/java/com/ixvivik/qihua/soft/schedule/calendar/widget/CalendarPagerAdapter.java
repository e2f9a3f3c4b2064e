/*
 * Serves the shared list of calendar views to the pager. Each page is the list entry at its
 * position, added to and removed from the container as is, and the page object is the view itself,
 * so isViewFromObject compares by identity.
 */
package com.ixvivik.qihua.soft.schedule.calendar.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixvivik.qihua.soft.schedule.calendar.CollapseCalendarView;

import java.util.List;

/**
 * The three calendar pages of CalendarViewPager (previous, current, next). The pager reorders
 * the list after a swipe; setChanged(true) before notifyDataSetChanged makes it lay all pages
 * out again in the new order.
 */
public class CalendarPagerAdapter extends PagerAdapter {
    private final List<CollapseCalendarView> calendarViews;
    private boolean changed = false;

    public CalendarPagerAdapter(Context context, List<CollapseCalendarView> calendarViews) {
        this.calendarViews = calendarViews;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public int getCount() {
        return calendarViews.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CollapseCalendarView view = calendarViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // While changed is set, every page reports POSITION_NONE, so the pager destroys each page
        // and instantiates it again from its new list position. Otherwise the default keeps pages
        // where they are.
        if (changed) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // Cleared once the update completes, so only the single pass after setChanged(true) relays
        // pages out and later passes leave them in place.
        changed = false;
    }
}
