/*
 * A ListView that, while the calendar shown by its pager is in month state, hands its draw and
 * touch events to that calendar's resize manager before running its own list handling. setPager
 * must be called first; until then every lookup yields null and the view acts as a plain ListView.
 */
package com.ixvivik.qihua.soft.schedule.calendar.improve;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.ixvivik.qihua.soft.schedule.calendar.CollapseCalendarView;
import com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager;
import com.ixvivik.qihua.soft.schedule.calendar.manager.ResizeManager;

public class CalendarExtListView extends ListView {
	/**
	 * Source of the calendar view; stays null until setPager is called.
	 */
	private CalendarViewPager  pager;
	
	public CalendarExtListView(Context context) {
		super(context);
	}

	public CalendarExtListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CalendarExtListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPager(CalendarViewPager pager){
		this.pager = pager;
	}
	
	/**
	 * Returns null when the pager or its calendar view is absent, so every caller checks the
	 * result before use.
	 */
	private ResizeManager getResizeManager(){
		ResizeManager manager = null;
		if(pager != null){
			CollapseCalendarView view = pager.getCalendarView();
			if(view != null){
				manager = view.getResizeManager();
			}
		}
		return manager;
	}
	
	/**
	 * Yields false when the pager, its view or the view's state is null, so a half-wired list
	 * never forwards events.
	 */
	private boolean isMonthState(){
		CalendarManager.State currentState = null;
		if(pager != null){
			CollapseCalendarView view = pager.getCalendarView();
			if(view != null){
				currentState = view.getState();
			}
		}
		return currentState == null?false:currentState == CalendarManager.State.MONTH;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The manager draws before the list children on every frame in month state.
		if(isMonthState()){
			ResizeManager manager = getResizeManager();
			if(manager != null){
				manager.onDraw();
			}
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(isMonthState()){
			ResizeManager manager = getResizeManager();
			if(manager != null){
				// The manager is marked and fed the event, but its result is ignored; the list's
				// own intercept decision is what gets returned.
				manager.setDealExtView(true);
				manager.onInterceptTouchEvent(ev);
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(isMonthState()){
			ResizeManager manager = getResizeManager();
			if(manager != null){
				// As with interception, the manager only observes the event; scrolling still
				// follows the ListView's handling.
				manager.onTouchEvent(event);
			}
		}
		return super.onTouchEvent(event);
	}
	
	

}
