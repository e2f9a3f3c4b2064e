package com.viewpagerindicator;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class TabPageIndicator extends android.widget.HorizontalScrollView {
    public TabPageIndicator(android.content.Context c) { super(c); }
    public TabPageIndicator(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public void setOnPageChangeListener(android.support.v4.view.ViewPager.OnPageChangeListener p0) {  }
    public void setViewPager(android.support.v4.view.ViewPager p0) {  }
}
