/*
 * Builds one month page of the repeat-date picker: a grid of day cells in whole weeks, from the
 * Monday of the week holding the 1st through the week holding the month's last day. changeDate
 * refills the day list and getView lazily inflates the grid whose inner adapter renders it. Days
 * outside the month are greyed, and days found in CalendarSelectPager.checkDates are filled blue.
 * Tapping a cell toggles its date string in that shared list, notifies the listener, and redraws.
 */
package com.ixvivik.qihua.soft.schedule.calendar.improve;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.schedule.calendar.manager.Day;
import com.ixvivik.qihua.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CalendarSelectView {
	private List<Day> days = new ArrayList<>();
	private GridView gridView;
	private CalendarGridViewAdapter adapter;
	private  LocalDate mSelected;
	private Context context;
	private View view;
	/**
	 * Cell height is one seventh of this width.
	 */
	private int screenW = 0;
	public CalendarSelectView(Context context){
		this.context = context;
		screenW = ToolUtils.getScreenWidth(context);
	}
	
	/**
	 * Inflates once. Before the first call, adapter is null, so changeDate skips its refresh and
	 * restoreView cannot run.
	 */
	public View getView(){
		if(view == null){
			view =  LayoutInflater.from(context).inflate(
					R.layout.calendar_gridview_item, null);
			gridView = (GridView) view.findViewById(R.id.gridview);
			adapter = new CalendarGridViewAdapter();
			gridView.setAdapter(adapter);
		}
		return view;
	}
	
	public void changeDate(LocalDate target){
		// This is the page's month reference, not a tapped date; the pager reads it through
		// getSelectedDate to compute the next month offset.
		mSelected = target;
		days.clear();
		LocalDate currMonday;
		LocalDate targetFirst = target.withDayOfMonth(1);
		LocalDate next = target.withDayOfMonth(target.dayOfMonth().getMaximumValue());

		// Monday of the week containing the first day of the month
		currMonday = targetFirst.withDayOfWeek(DateTimeConstants.MONDAY);

		int row = 0;
		// Example for February 2016: the 1st and the 29th are both Mondays, so rows start on Feb
		// 1, 8, 15, 22 and 29. That gives 35 cells ending on Mar 6, and the loop stops at Mar 7.
		while (row == 0 || next.compareTo(currMonday) >= 0) {
			LocalDate lastDayOfWeek = currMonday;
			for (int col = 0; col < 7; col++) {
				Day day = new Day(lastDayOfWeek, false);
				days.add(day);
				lastDayOfWeek = lastDayOfWeek.plusDays(1);
			}
			currMonday = currMonday.plusWeeks(1);
			row++;
		}
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	public LocalDate getSelectedDate(){
		return mSelected;
	}
	
	public String getHeaderText(){
		 DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy' - 'MM' ");
		 // With no month set yet, today is stored and used for the header.
		 if(mSelected == null){
			 mSelected = LocalDate.now();
		 }
		return mSelected.toString(fmt);
	}
	
	OnSelectedStateChangeListener onSelectedStateChangeListener;
	
	public void setOnDateSelectedListener(OnSelectedStateChangeListener onSelectedStateChangeListener){
		this.onSelectedStateChangeListener = onSelectedStateChangeListener;
	}
	
	class CalendarGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return days.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			final Day day = days.get(position);
			TextView view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,screenW/7));
			view.setTextSize(13);
			view.setTextColor(Color.BLACK);// 默认
			view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_schedule_repeat_month_item));
			view.setText(day.getText());
			setDayViewColor(day, view);
			// Membership is checked by the same ISO string form the pager sorts and formats.
			if(CalendarSelectPager.checkDates.contains(day.getDate().toString())){
				view.setBackgroundColor(context.getResources().getColor(R.color.qihua_blue_style));
			}else{
				view.setBackgroundColor(Color.WHITE);
			}
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The old state is read before the toggle, so the listener receives the new
					// state as !isSelect. Only this page redraws; other pages catch up when
					// rebuilt or restored.
					boolean isSelect = CalendarSelectPager.checkDates.contains(day.getDate().toString());
					if(isSelect){
						CalendarSelectPager.checkDates.remove(day.getDate().toString());
					}else{
						CalendarSelectPager.checkDates.add(day.getDate().toString());
					}
					if(onSelectedStateChangeListener != null){
						onSelectedStateChangeListener.onDateSelectedChange(day.getDate(), !isSelect);
					}
					notifyDataSetChanged();
				}
			});
			return view;
		}
		
		/**
		 * Cells whose year and month differ from mSelected are the spill-over days of neighbouring
		 * months and get the grey color.
		 */
		private void setDayViewColor(Day day, TextView view) {
			if (mSelected == null) {
				return;
			}
			if ((day.getDate().getYear() == mSelected
					.getYear())
					&& (day.getDate().getMonthOfYear() == mSelected
							.getMonthOfYear())) {
				view.setTextColor(context.getResources().getColor(
						R.color.cal_text_normal));
			} else {
				view.setTextColor(context.getResources().getColor(
						R.color.cal_line_grey));
			}
		}
	}
	
	interface OnSelectedStateChangeListener{
		public void onDateSelectedChange(LocalDate date,boolean isSelected);
	}
	
	/**
	 * Redraws highlights after the shared list is replaced; requires getView to have run so that
	 * adapter exists.
	 */
	public void  restoreView(){
		adapter.notifyDataSetChanged();
	}
	
}
