package com.ixvivik.qihua.components.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Base of the app's fragment pager adapters: a FragmentPagerAdapter on the given FragmentManager,
 * whose pages, titles and positions the subclass supplies (FragmentViewPagerAdapter from a list,
 * MeetingNoticeActivity's FragmentAdapter from its two fields).
 */
public abstract class MyFragmentAdapter extends FragmentPagerAdapter {

    public MyFragmentAdapter(FragmentManager fm) {
        super(fm);
    }
}
