package com.ixvivik.qihua.components.adapter;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public abstract class MyFragmentAdapter extends android.support.v4.app.FragmentPagerAdapter {
    public MyFragmentAdapter(android.support.v4.app.FragmentManager p0) { super(p0); }
}
