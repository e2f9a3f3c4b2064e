package com.viewpagerindicator;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class TabPageIndicator2 extends android.widget.HorizontalScrollView {
    public TabPageIndicator2(android.content.Context c) { super(c); }
    public TabPageIndicator2(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public void notifyDataSetChanged() {  }
    public void setViewPager(android.support.v4.view.ViewPager p0) {  }
}
