/*
 * Wraps a calendar pager for picking repeat dates in the schedule repeat settings screen. getView
 * inflates the layout once, fills the weekday header, wires the pager to the title text and the
 * listener, and hooks the previous and next arrows to page the calendar. Reading and restoring
 * repeat data go straight to the pager, which only exists after getView has run.
 */
package com.ixvivik.qihua.soft.schedule.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRepeatSettingActivity;
import com.ixvivik.qihua.soft.schedule.calendar.improve.CalendarSelectPager;

/**
 * 重复日历界面
 *
 */
public class RepeatCalendarView implements View.OnClickListener {

	private ScheduleRepeatSettingActivity context;
	private CalendarSelectPager calendarPager;
	private View view;
	private OnRepeatInfoChangeListener onRepeatInfoChangeListener;
	private TextView text_calendar_date;

	public RepeatCalendarView(ScheduleRepeatSettingActivity context) {
		this.context = context;
	}

	/**
	 * The listener may be set before or after getView; if the pager is not inflated yet, it is
	 * stored here and handed over in initPager instead.
	 */
	public void setOnRepeatInfoChangeListener(OnRepeatInfoChangeListener onRepeatInfoChangeListener) {
		this.onRepeatInfoChangeListener = onRepeatInfoChangeListener;
		if (onRepeatInfoChangeListener != null && calendarPager != null) {
			calendarPager.setOnRepeatInfoChangeListener(onRepeatInfoChangeListener);
		}
	}

	public View getView() {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_schedule_repeat_calendar, null);
			populateDays(view);
			initPager(view);
			ImageView pre = (ImageView) view.findViewById(R.id.textview_repeat_calendar_pre);
			ImageView next = (ImageView) view.findViewById(R.id.textview_repeat_calendar_next);
			pre.setOnClickListener(this);
			next.setOnClickListener(this);
		}
		return view;
	}

	private void initPager(View view) {
		text_calendar_date = (TextView) view.findViewById(R.id.textview_repeat_calendar_title);
		calendarPager = (CalendarSelectPager) view.findViewById(R.id.viewpager_schedule_calendar);
		if (onRepeatInfoChangeListener != null) {
			calendarPager.setOnRepeatInfoChangeListener(onRepeatInfoChangeListener);
		}
		calendarPager.setTitleView(text_calendar_date);
		calendarPager.initCalendarPager();
	}

	/**
	 * Fills the first seven children of the days row with the weeks string array in order, so the
	 * layout needs at least seven TextView children and the array at least seven entries.
	 */
	private void populateDays(View view) {
		String[] weeks = context.getResources().getStringArray(R.array.weeks);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.days);
		for (int i = 0; i < 7; i++) {
			TextView text = (TextView) ll.getChildAt(i);
			text.setText(weeks[i]);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.textview_repeat_calendar_pre:
				calendarPager.pre();
				break;
			case R.id.textview_repeat_calendar_next:
				calendarPager.next();
				break;
			default:
				break;
		}
	}

	/**
	 * Summary text, ids and restore all delegate to the pager, so getView must have been called
	 * first.
	 */
	public String getRepeatInfo() {
		return calendarPager.getRepeatInfo();
	}

	public String getRepeatIds() {
		return calendarPager.getRepeatIds();
	}

	public void restoreRepeatInfo(String repeatInfo) {
		calendarPager.restoreRepeatInfo(repeatInfo);
	}
}
