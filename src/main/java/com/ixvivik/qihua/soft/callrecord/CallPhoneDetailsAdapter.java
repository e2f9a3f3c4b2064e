package com.ixvivik.qihua.soft.callrecord;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The pages of CallPhoneDetailsActivity: one fragment per page, in the order of the array
 * (records, then info).
 */
public class CallPhoneDetailsAdapter extends FragmentPagerAdapter {

	private Fragment[] fragments;

	public CallPhoneDetailsAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
