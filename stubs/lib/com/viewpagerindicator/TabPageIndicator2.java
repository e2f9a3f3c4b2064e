package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Stand-in for TabPageIndicator2, a variant of the ViewPagerIndicator library's
 * TabPageIndicator (com.viewpagerindicator) used by the contacts tabs: the same tab row bound
 * to a ViewPager, with slightly larger tab titles. notifyDataSetChanged rebuilds the tabs when
 * the contacts tabs change. Only the members this app calls.
 */
public class TabPageIndicator2 extends TabPageIndicator {

    public TabPageIndicator2(Context context) {
        super(context);
    }

    public TabPageIndicator2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected TextView createTab(Context context) {
        TextView tab = super.createTab(context);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return tab;
    }
}
