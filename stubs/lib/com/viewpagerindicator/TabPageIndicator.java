package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ViewPagerIndicator library's TabPageIndicator (com.viewpagerindicator): a
 * scrollable row of tabs bound to a ViewPager, one tab per page titled by the adapter's
 * getPageTitle. Tapping a tab shows its page, the current tab is marked selected (coloured and
 * underlined) and scrolled into view, and the page events are passed on to the listener given
 * to setOnPageChangeListener. Only the members this app calls.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * The library styles its tabs from the theme. This stub uses fixed colours and draws its own
     * underline.
     */
    private static final int SELECTED_COLOR = 0xFF2D7BE5;
    private static final int NORMAL_COLOR = 0xFF333333;

    private final LinearLayout mTabLayout;
    private final Paint mUnderlinePaint = new Paint();
    private final int mUnderlineHeight;
    private final int mTabPadding;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mSelectedTabIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        mUnderlineHeight = (int) (2 * density);
        mTabPadding = (int) (14 * density);
        mUnderlinePaint.setColor(SELECTED_COLOR);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        // This adds the indicator beside any other listeners on the pager. The library calls
        // setOnPageChangeListener, which replaces the pager's listener.
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * The listener hears every page event of the bound pager, after the indicator.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Rebuilds the tabs from the adapter, e.g. after pages were added or removed.
     */
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        // A pager without an adapter throws NullPointerException here. The library checks in
        // setViewPager and throws IllegalStateException.
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        setCurrentItem(mViewPager.getCurrentItem());
        requestLayout();
    }

    protected TextView createTab(Context context) {
        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        tab.setMinHeight(mTabPadding * 3);
        return tab;
    }

    private void addTab(final int index, CharSequence text) {
        TextView tab = createTab(getContext());
        tab.setText(text);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(index);
            }
        });
        mTabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
    }

    public void setCurrentItem(int item) {
        mSelectedTabIndex = item;
        // With no bound pager this throws NullPointerException. The library throws
        // IllegalStateException.
        if (mViewPager.getCurrentItem() != item) {
            mViewPager.setCurrentItem(item);
        }
        int tabCount = mTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            TextView child = (TextView) mTabLayout.getChildAt(i);
            boolean isSelected = (i == item);
            child.setSelected(isSelected);
            child.setTextColor(isSelected ? SELECTED_COLOR : NORMAL_COLOR);
            if (isSelected) {
                animateToTab(item);
            }
        }
        invalidate();
    }

    private void animateToTab(int position) {
        final View tabView = mTabLayout.getChildAt(position);
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2, 0);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabLayout.getChildAt(mSelectedTabIndex);
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - mUnderlineHeight, tab.getRight(), getHeight(), mUnderlinePaint);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }
}
