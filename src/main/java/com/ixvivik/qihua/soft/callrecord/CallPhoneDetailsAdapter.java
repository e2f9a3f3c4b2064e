package com.ixvivik.qihua.soft.callrecord;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class CallPhoneDetailsAdapter extends android.support.v4.view.PagerAdapter {
    public int getCount() { return 0; }
    public boolean isViewFromObject(android.view.View v, Object o) { return false; }
    public CallPhoneDetailsAdapter(android.support.v4.app.FragmentManager p0, android.support.v4.app.Fragment[] p1) { }
}
