package com.ixvivik.qihua.soft.schedule.calendar.improve;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the pager's list of CalendarSelectView objects to a ViewPager, using each one's inflated
 * view as the page key.
 */
public class CalendarSelectPagerAdapter extends PagerAdapter {

	private Context context;// 上下文

	/**
	 * The constructor stores the caller's list itself, so reordering done by the pager changes the
	 * count and positions seen here.
	 */
	List<CalendarSelectView> views = new ArrayList<CalendarSelectView>();
	boolean isChanged = false;

	public CalendarSelectPagerAdapter(Context context,List<CalendarSelectView> views) {
		this.context = context;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the view itself, so identity comparison pairs each page with its
		// key.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position).getView());
		return views.get(position).getView();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position).getView());
	}

	@Override
	public int getItemPosition(Object object) {
		// Once set, every page is treated as gone on the next notifyDataSetChanged and rebuilt
		// from the current list order.
		if (isChanged) {
			return POSITION_NONE;
		} else {
			return super.getItemPosition(object);
		}
	}

	public void setChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}
}
