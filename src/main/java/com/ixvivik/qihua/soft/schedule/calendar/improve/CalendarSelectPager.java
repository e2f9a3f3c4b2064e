/*
 * A three-page month picker for choosing repeat dates: initCalendarPager builds pages for the
 * previous, current and next month and shows the middle one. After each swipe settles, the far
 * page is recycled to the month beyond the new one, so index 1 again holds the visible month. Date
 * taps toggle strings in the static checkDates list. Each change rebuilds a readable summary
 * (repeatInfo) and a comma-joined id string (repeatIds), then reports the summary to the listener.
 * checkDates is shared by all instances and read directly by the page views.
 */
package com.ixvivik.qihua.soft.schedule.calendar.improve;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.soft.schedule.views.OnRepeatInfoChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

public class CalendarSelectPager extends ViewPager  implements CalendarSelectView.OnSelectedStateChangeListener{

	// 点击选中的日期 日历滚动时不应清除
	public static final List<String> checkDates = new ArrayList<String>();
	private OnRepeatInfoChangeListener onRepeatInfoChangeListener;
	
	private List<View>views = new ArrayList<>();
	private List<CalendarSelectView>calendarSelectViews = new ArrayList<>();
	private CalendarSelectPagerAdapter adapter;
	private TextView titleView;
	private String repeatInfo = "";
	private String repeatIds = ""; //id串形式 2016-02-17,2016-05-17
	/**
	 * Unlike views and calendarSelectViews, which keep creation order, this list is reordered as
	 * pages rotate, and the adapter reads it directly.
	 */
	private List<CalendarSelectView>managers = new ArrayList<>();
	
	public CalendarSelectPager(Context context) {
		super(context);
	}

	public CalendarSelectPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnRepeatInfoChangeListener(OnRepeatInfoChangeListener onRepeatInfoChangeListener) {
		this.onRepeatInfoChangeListener = onRepeatInfoChangeListener;
	}
	
	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}
	
	/**
	 * Reads the page at index 1, so it requires initCalendarPager to have filled managers.
	 */
	private void setTitleView(){
		if(titleView != null){
			titleView.setText(managers.get(1).getHeaderText());
		}
	}
	
	public void  initCalendarPager(){
		checkDates.clear();
		LocalDate today = LocalDate.now();
		// Page i gets a month offset of i-1 from today: -1, 0, +1.
		for(int i=0;i<3;i++){
			CalendarSelectView dateView = new CalendarSelectView(getContext());
			dateView.setOnDateSelectedListener(this);
			views.add(dateView.getView());
			calendarSelectViews.add(dateView);
			int week = i-1;
			dateView.changeDate(getPageLocalDate(today, week));
			managers.add(dateView);
		}
		setCalendarAdapter();
		setTitleView();
	}

	/**
	 * The week argument is applied as a number of months. Calendar.add clamps the day when the
	 * target month is shorter, e.g. Jan 31 plus one month gives the last day of February.
	 */
	private LocalDate getPageLocalDate(LocalDate baseDate,int week){
		LocalDate currentStartDate = baseDate;
		if(week == 0){
			return currentStartDate;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentStartDate.toDate());
		calendar.add(Calendar.MONTH, week);
		return LocalDate.fromCalendarFields(calendar);
	}
	
	/**
	 * 设置Adapter
	 */
	private void setCalendarAdapter() {
		adapter = new CalendarSelectPagerAdapter(getContext(), managers);
		// 设置Adapter
		setAdapter(adapter);
		// 设置当前显示为默认的当前月
		setCurrentItem(1);
		// 设置最多加载以当前显示的月信息为基准的前后两页数据
		setOffscreenPageLimit(2);
		// 添加页面改变事件监听
		addOnPageChangeListener(pageChangeListener);
	}
	private OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Rotation waits until the scroll goes idle, so pages are not reshuffled
			// mid-animation.
			if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
				int newIndex = getCurrentItem();
				pageSelected(newIndex);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

		}

	};
	/**
	 * Example swipe to index 2 with pages [A(M-1), B(M), C(M+1)]: remove(0) takes A, add(2, A)
	 * gives [B, C, A], and A becomes month M+2. Index 1 (C) is then shown without animation.
	 * Swiping to 0 gives [C, A, B], with C moved to M-2.
	 */
	private void pageSelected(int newIndex) {
		if(newIndex != 1){
			CalendarSelectView dateView = managers.get(newIndex);
			LocalDate currentStartDate = dateView.getSelectedDate();
			// 重新设置当前日历
			CalendarSelectView removeDateView = managers.remove(2-newIndex);
			// 并重新添加到回收数据
			managers.add(newIndex, removeDateView);
			// Adapter设置数据发送变化
			adapter.setChanged(true);
			removeAllViews();
			adapter.notifyDataSetChanged();
			removeDateView.changeDate(getPageLocalDate(currentStartDate, newIndex-1));
			// 设置当前显示为默认的当前月
			setCurrentItem(1,false);
		}
		setTitleView();
	}
	
	/**
	 * Only animates; the month rotation happens later, in pageSelected, once scrolling is idle.
	 */
	public void pre(){
		 setCurrentItem(0,true);
	}
	
	public void next(){
		 setCurrentItem(2,true);
	}
	@Override
	public void onDateSelectedChange(LocalDate date, boolean isSelected) {
		setRepeatInfo();
		if(onRepeatInfoChangeListener != null){
			onRepeatInfoChangeListener.onRepeatInfoChange(repeatInfo);
		}
	}
	
	/**
	 * Sorting fixed-width yyyy-MM-dd strings orders them by date. Example: 2016-02-17, 2016-02-20,
	 * 2016-05-17 gives "2016年02月17日、20日，05月17日重复" and ids "2016-02-17,2016-02-20,2016-05-17".
	 */
	public void setRepeatInfo(){
		Collections.sort(checkDates);
		String repeatInfoStr = "";
		String repeatIdStr = "";
		String pre = "";
		for(String date:checkDates){
			repeatIdStr += date+",";
			repeatInfoStr = formatRepeatInfo(repeatInfoStr,date,pre);
			pre = date;
		}
		if(repeatInfoStr.endsWith("、")){
			repeatInfoStr = repeatInfoStr.substring(0, repeatInfoStr.length()-1);
		}
		if(repeatIdStr.endsWith(",")){
			repeatIdStr = repeatIdStr.substring(0,repeatIdStr.length()-1);
		}
		repeatInfo= repeatInfoStr;
		if(!TextUtils.isEmpty(repeatInfo)){
			repeatInfo+="重复";
		}
		repeatIds= repeatIdStr;
	}
	/**
	 * Compares each date with the previous one and appends only what changed. The same month adds
	 * "、day日", a new month adds "，month月day日", and a new year first closes the last group with
	 * "重复，" before giving the full date.
	 */
	private String formatRepeatInfo(String repeatInfo,String date,String pre){
		String year = date.substring(0, 4);
		String month = date.substring(5,7);
		String day = date.substring(8,10);
		if(TextUtils.isEmpty(pre)){
			repeatInfo +=year+"年"+month+"月"+day+"日";
		}else{
			String preYear = pre.substring(0, 4);
			String preMonth = pre.substring(5,7);
			if(preYear.equals(year)&&preMonth.equals(month)){
				repeatInfo += "、"+day+"日";
			}else if(preYear.equals(year)&&!preMonth.equals(month)){
				repeatInfo += "，"+month+"月"+day+"日";
			}else if(!preYear.equals(year)){
				repeatInfo += "重复，"+year+"年"+month+"月"+day+"日";
			}
		}
		return repeatInfo;
	}
	
	public String getRepeatInfo() {
		return repeatInfo;
	}
	
	public String getRepeatIds() {
		return repeatIds;
	}
	
	/**
	 * Expects the comma-joined form returned by getRepeatIds. The pages are redrawn so their
	 * highlights match the replaced list before the summary is rebuilt and reported.
	 */
	public void restoreRepeatInfo(String orgRepeatIds){
		String[]dateArr = orgRepeatIds.split(",");
		checkDates.clear();
		checkDates.addAll(Arrays.asList(dateArr));
		for(CalendarSelectView view:calendarSelectViews){
			view.restoreView();
		}
		setRepeatInfo();
		if(onRepeatInfoChangeListener !=null){
			onRepeatInfoChangeListener.onRepeatInfoChange(getRepeatInfo());
		}
	}
	
}
