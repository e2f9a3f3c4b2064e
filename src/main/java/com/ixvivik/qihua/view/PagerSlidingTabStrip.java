/*
 * Builds one TextView per adapter page into a horizontal LinearLayout inside the scroll view and
 * keeps it in step through pageListener. currentPosition and currentPositionOffset drive the
 * sliding underline drawn in onDraw, while selectedPosition drives tab colours and scrolling.
 * setViewPager must come first, since notifyDataSetChanged reads the pager, and
 * notifyDataSetChanged must be called again whenever the adapter's pages change. When the tabs
 * fit, measuring runs twice: at natural widths, then with equal weights.
 */
package com.ixvivik.qihua.view;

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
 * Row of tabs bound to a ViewPager: one tab per page with the adapter's page title, a tap on a
 * tab shows its page, and an underline slides under the tabs as the pages are swiped. When the
 * tabs do not fill the width they share it equally; otherwise the strip scrolls to keep the
 * current tab in view.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Text colour of the selected tab and colour of the underline; every other tab uses
     * NORMAL_COLOR.
     */
    private static final int SELECTED_COLOR = 0xFF2D7BE5;
    private static final int NORMAL_COLOR = 0xFF333333;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;

    private ViewPager pager;
    private int tabCount;
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    private int selectedPosition = 0;

    /**
     * During a swipe onPageScrolled fires repeatedly with the left-hand page and an offset from 0
     * towards 1 for the next page.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateTabStyles();
            // The strip scrolls only when a page is selected, not during each scroll step.
            scrollToChild(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the full width so that weighted tabs can share it.
        setFillViewport(true);
        // A ViewGroup skips its own onDraw by default; without this the underline and divider
        // would never be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        float density = getResources().getDisplayMetrics().density;
        // Sizes in px from dp: at density 3 the underline is 6 px and the tab padding 48 px.
        indicatorHeight = (int) (2 * density);
        tabPadding = (int) (16 * density);
        indicatorPaint.setColor(SELECTED_COLOR);
        dividerPaint.setColor(0xFFE0E0E0);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
    }

    public void setViewPager(ViewPager pager) {
        // Detaching from the previous pager keeps its page changes from moving this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        // pager must not be null, and it needs its adapter set to produce any tabs.
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the adapter's titles.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter there are zero tabs and onDraw draws nothing.
        tabCount = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        // Taking the state from the pager's current item makes colours and underline right before
        // any scroll event arrives.
        selectedPosition = pager.getCurrentItem();
        currentPosition = selectedPosition;
        currentPositionOffset = 0f;
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // Minimum height is 2.75 times the padding, that is 44 dp.
        tab.setMinHeight(tabPadding * 11 / 4);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Styles are not changed here; pageListener's onPageSelected does that once the
                // pager switches page.
                pager.setCurrentItem(position);
            }
        });
        // The weight of 1 only takes effect when onMeasure sets the width to 0.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == selectedPosition ? SELECTED_COLOR : NORMAL_COLOR);
            tab.setSelected(i == selectedPosition);
        }
    }

    private void scrollToChild(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab in the strip; HorizontalScrollView clamps targets beyond its range.
            // Example: a tab at left 500 and width 200 in a 400 px strip scrolls to 500 - 100 =
            // 400.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Widths go back to wrap_content on every pass, so tabs that no longer fit are measured by
        // their text rather than by earlier zero widths.
        setTabWidths(LayoutParams.WRAP_CONTENT);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Tabs that fit are given equal shares of the width.
        if (tabsContainer.getMeasuredWidth() <= getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) {
            // A width of 0 with weight 1 on each tab gives every tab an equal share of the width.
            setTabWidths(0);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void setTabWidths(int width) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).getLayoutParams().width = width;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();
        // A 1 px divider along the bottom of the whole tab row.
        canvas.drawRect(0, height - 1, tabsContainer.getWidth(), height, dividerPaint);
        // The line sits under the current tab and moves towards the next one by the swipe offset.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab == null) {
            return;
        }
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Example: current tab 0 to 200, next tab 200 to 300, offset 0.5 gives an underline from
        // 100 to 250.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }
}
