package com.ixvivik.qihua.view;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class PagerSlidingTabStrip extends android.widget.HorizontalScrollView {
    public PagerSlidingTabStrip(android.content.Context c) { super(c); }
    public PagerSlidingTabStrip(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public void setViewPager(android.support.v4.view.ViewPager p0) {  }
}
