/*
 * Pager adapter over a fixed list of fragments, with optional page titles.
 */
package com.ixvivik.qihua.components.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentViewPagerAdapter extends MyFragmentAdapter {
	private String[] titles = null;
	private List<String> tagList;
	private ArrayList<Fragment> mfragments = new ArrayList<Fragment>();
	private FragmentManager fm;
	public FragmentViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	/**
	 * Only this constructor and the next one set fm and the list; the one-argument form leaves the
	 * list empty, so getCount returns 0.
	 */
	public FragmentViewPagerAdapter(FragmentManager fm,ArrayList<Fragment> mfragments) {
		super(fm);
		this.fm=fm;
		this.mfragments = mfragments;
	}
	public FragmentViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> mfragments, String[] titles) {
		super(fm);
		this.fm=fm;
		this.mfragments = mfragments;
		this.titles = titles;
	}
	
	@Override
	public Fragment getItem(int position) {
		return mfragments.get(position);
	}
	@Override
	public int getCount() {
		return mfragments.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		if (titles == null)
			return super.getPageTitle(position);
		// Titles wrap around the array: with three titles, position 4 gets titles[1].
		return titles[position % titles.length];
	}
	
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	@Override
	    public int getItemPosition(Object object) {
	        // Returning POSITION_NONE makes the pager treat every current page as gone when
	        // notifyDataSetChanged is called, so all pages are rebuilt.
	        return PagerAdapter.POSITION_NONE;
	    }

}
