/*
 * A swipeable calendar with three CollapseCalendarView pages. After setup and after each settled
 * swipe, the page at index 1 shows the current period, and the pages beside it show the period
 * before and after it, as months or weeks. Layouts are inflated on background threads, and once
 * all three exist the handler moves the work back to the UI thread to build the pages, attach the
 * adapter and notify PagerInitListener. When a swipe settles, the list is rotated so the shown
 * page returns to index 1. Mode changes, date taps and today() keep the pages one period apart and
 * refresh the title.
 */
package com.ixvivik.qihua.soft.schedule.calendar.improve;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.schedule.calendar.CollapseCalendarView;
import com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager;
import com.ixvivik.qihua.soft.schedule.calendar.manager.Month;
import com.ixvivik.qihua.soft.schedule.calendar.manager.Week;
import com.ixvivik.qihua.soft.schedule.calendar.widget.CalendarPagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * 多页日历控件
 */

public class CalendarViewPager extends ViewPager implements CollapseCalendarView.OnModeChangeListener, CollapseCalendarView.OnDateSelect{
    /**
     * Bound to the looper of the thread that constructs this view; used to leave the inflation
     * threads and to delay the height reset.
     */
    private Handler handler = new Handler();
    /**
     * List order is page order and index 1 is the centre page; the list stays empty until
     * initCalendarView runs, which onDateSelected and getCalendarView check.
     */
    private List<CollapseCalendarView> calendarViews; // 日历控件
    private CalendarPagerAdapter adapter;
    /**
     * Filled by three worker threads in whatever order they finish; index i becomes page i's
     * layout, and all three come from the same layout resource.
     */
    private List<View> inflateViews; // 存放日历布局的view
    /**
     * These three flags are copied into each page only in initCalendarView, so their setters must
     * be called before initialisation completes.
     */
    private boolean canCollapse = true;
    private boolean showChinaDay = true;
    private boolean selectMode = false;
    private TextView titleView;
    private PagerInitListener pagerInitListener;

    public CalendarViewPager(Context context) {
        super(context);
        calendarViews = new ArrayList<>();
        inflateViews = new ArrayList<>();
    }

    public CalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendarViews = new ArrayList<>();
        inflateViews = new ArrayList<>();
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setPagerInitListener(PagerInitListener pagerInitListener) {
        this.pagerInitListener = pagerInitListener;
    }

    // 初始化控件
    public void initCalendarPager() {
        if(pagerInitListener != null) {
            pagerInitListener.onPagerInitStart();
        }
        // 初始化3个日历控件
        for(int i = 0; i < 3; i++) {
            // Each call starts its own thread, so this method returns before inflation ends;
            // completion is reported through onPagerInitFinish.
            inflateCalendarView();
        }
    }

    // 控件初始化完成
    private void inflateCalendarFinish() {
        // addCalendarView runs on a worker thread, so view and adapter setup is posted to the
        // handler's thread instead of running there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setCalendarAdapter();
                if(pagerInitListener != null) {
                    pagerInitListener.onPagerInitFinish();
                }
            }
        });
    }

    private void inflateCalendarView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Inflated with no parent, off the UI thread; the view is attached only later
                // through the adapter.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.calendar_layout, null);
                addCalendarView(view);
            }
        }).start();
    }

    /**
     * Synchronized so the three threads cannot corrupt the list and only one call sees a size of 3
     * and triggers the finish step.
     */
    private synchronized void addCalendarView(View view) {
        inflateViews.add(view);
        if(inflateViews.size() == 3) {
            inflateCalendarFinish();
        }
    }

    private void setCalendarAdapter() {
        initCalendarView();
        adapter = new CalendarPagerAdapter(getContext(), calendarViews);
        setAdapter(adapter);
        setCurrentItem(1);
        // A limit of 2 keeps both neighbours of the centre page alive, so no page of the three is
        // destroyed while paging.
        setOffscreenPageLimit(2);
        setTitleView();
        addOnPageChangeListener(pageChangeListener);
        // 在填充好布局后, 设置container高度
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                calendarViews.get(1).resetContainerHeight();
            }
        }, 100);
    }

    private void initCalendarView() {
        final LocalDate now = LocalDate.now();
        for(int i = 0; i < 3; i++) {
            // 初始化日期控制类
            CollapseCalendarView calendarView = new CollapseCalendarView(getContext());
            calendarView.setInflateView(inflateViews.get(i));
            // Page i starts at now shifted by i - 1 months: page 0 is last month, page 1 this
            // month and page 2 next month, with a navigable range of 100 years either way.
            CalendarManager manager = new CalendarManager(getPageLocalDate(now, CalendarManager.State.MONTH, i - 1),
                    CalendarManager.State.MONTH, LocalDate.now().minusYears(100), LocalDate.now().plusYears(100));
            calendarView.setCanCollapse(canCollapse);
            calendarView.showChinaDay(showChinaDay);
            calendarView.setSelectMode(selectMode);
            calendarView.setContainer(this);
            calendarView.setOnModeChangeListener(this);
            calendarView.setDateSelectListener(this);
            calendarView.init(manager);
            calendarViews.add(calendarView);
        }
    }

    /**
     * Shifts by months in MONTH state and by weeks otherwise, through java.util.Calendar; a month
     * shift clamps the day, so a 31st moved into a 30-day month becomes the 30th.
     */
    private LocalDate getPageLocalDate(LocalDate localDate, CalendarManager.State state, int offset) {
        if(offset == 0) {
            return localDate;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(localDate.toDate());
        if(state == CalendarManager.State.MONTH) {
            calendar.add(Calendar.MONTH, offset);
        }else {
            calendar.add(Calendar.WEEK_OF_MONTH, offset);
        }
        return LocalDate.fromCalendarFields(calendar);
    }

    private float mLastX;
    private float mLastY;
    private float mDistanceX;
    private float mDistanceY;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDistanceX = mDistanceY = 0f;
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                mDistanceX = Math.abs(curX - mLastX);
                mDistanceY = Math.abs(curY - mLastY);
                mLastX = curX;
                mLastY = curY;
                if(mDistanceX < mDistanceY) {  // 横向滑动, 才给pager处理
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override
        public void onPageSelected(int position) {}
        @Override
        public void onPageScrollStateChanged(int state) {
            // 0 is the idle scroll state; rotating only once the pager has settled avoids
            // reordering pages in the middle of an animation.
            if(state == 0) {  // 静止状态, 开始重新布局
                int position = getCurrentItem();
                pageSelected(position);
            }
        }
    };

    /**
     * Example after swiping to page 2 from [A, B, C]: C is selected, A is removed from index 0 and
     * inserted at 2, giving [B, C, A]; A is redated one period after C's date and the pager jumps
     * to index 1 without animation. A swipe to page 0 moves C to the front, giving [C, A, B].
     */
    private void pageSelected(int position) {
        if(position != 1) {
            CollapseCalendarView selectCalendar = calendarViews.get(position);
            // 调换位置
            CollapseCalendarView view = calendarViews.remove(2 - position);
            calendarViews.add(position, view);
            // 设置数据
            adapter.setChanged(true);
            // Child views are cleared and the adapter notified so the pager shows pages in the
            // reordered list order.
            removeAllViews();
            adapter.notifyDataSetChanged();
            // 重新布局
            view.changeDate(getPageLocalDate(selectCalendar.getSelectedDate(), selectCalendar.getManager().getState(), position - 1));
            setCurrentItem(1, false);
            selectCalendar.resetContainerHeight();
        }
        setTitleView();
        // The listener gets the centre date even when no rotation happened.
        if(pagerInitListener != null) {
            CollapseCalendarView centerCalendar = calendarViews.get(1);
            pagerInitListener.onDateSelected(centerCalendar.getSelectedDate(), centerCalendar.getManager().getState());
        }
    }

    private void setTitleView() {
        if(titleView != null) {
            CollapseCalendarView calendar = calendarViews.get(1);
            titleView.setText(calendar.getManager().getHeaderText());
        }
    }

    // 返回选中的日期
    public LocalDate getSelectedDate() {
        return calendarViews.get(1).getManager().getSelectedDay();
    }

    @Override
    public void onModeChange(CalendarManager.State state) {
        // 设置目标状态, 并重新布局
        for(CollapseCalendarView calendarView : calendarViews) {
            if(calendarView.getManager().getState() == state) {
                continue;
            }
            // The listener is detached while this page switches so the switch cannot re-enter this
            // method.
            calendarView.setOnModeChangeListener(null);
            calendarView.getManager().toggleViewWithoutListener();
            calendarView.populateLayout();  // 在改变状态的时候重新布局
            calendarView.setOnModeChangeListener(this);
        }
        adapter.setChanged(true);
        removeAllViews();
        adapter.notifyDataSetChanged();
        // 设置日期
        CollapseCalendarView calendarView = calendarViews.get(1);
        LocalDate selectDate = calendarView.getSelectedDate();
        calendarViews.get(0).changeDate(getPageLocalDate(selectDate, calendarView.getManager().getState(), -1));
        calendarViews.get(2).changeDate(getPageLocalDate(selectDate, calendarView.getManager().getState(), 1));
        // 设置标题
        setTitleView();
        if(pagerInitListener != null) {
            pagerInitListener.onDateSelected(selectDate, calendarView.getManager().getState());
        }
    }

    /**
     * Moves the centre page to today and its neighbours one period either side, using the centre
     * page's current state.
     */
    public void today() {
        CollapseCalendarView calendarView = calendarViews.get(1);
        LocalDate today = LocalDate.now();
        calendarViews.get(1).changeDate(today);
        calendarViews.get(0).changeDate(getPageLocalDate(today, calendarView.getManager().getState(), -1));
        calendarViews.get(2).changeDate(getPageLocalDate(today, calendarView.getManager().getState(), 1));
        calendarViews.get(1).resetContainerHeight();
        setTitleView();
        if(pagerInitListener != null) {
            pagerInitListener.onDateSelected(today, calendarView.getManager().getState());
        }
    }

    @Override
    public void onDateSelected(LocalDate selectDate, int page) {
        // 日历尚未初始化
        if(calendarViews.size() == 0) {
            return;
        }
        CollapseCalendarView calendarView = calendarViews.get(1);
        CalendarManager.State state = calendarView.getState();
        setTitleView();
        switch (page) {
            case 1:
                CollapseCalendarView rightCalendarView = calendarViews.get(2);
                rightCalendarView.changeDate(selectDate);
                // Before the animated scroll, the right page gets the tapped date and the others
                // step back one period each; pageSelected then rotates the list and notifies the
                // listener once the scroll settles.
                calendarViews.get(1).changeDate(getPageLocalDate(selectDate, state, -1));
                calendarViews.get(0).changeDate(getPageLocalDate(selectDate, state, -2));
                // 滚动viewPager
                setCurrentItem(2, true);
                break;
            case 0: 
                // No scroll happens here, so the listener is called directly.
                calendarViews.get(0).changeDate(getPageLocalDate(selectDate, state, -1));
                calendarViews.get(1).changeDate(selectDate);
                calendarViews.get(2).changeDate(getPageLocalDate(selectDate, state, 1));
                if(pagerInitListener != null) {
                    pagerInitListener.onDateSelected(selectDate, state);
                }
                break;
            case -1:
                // Mirror of page 1: the left page takes the tapped date and the pager scrolls to
                // it.
                calendarViews.get(0).changeDate(selectDate);
                calendarViews.get(1).changeDate(getPageLocalDate(selectDate, state, 1));
                calendarViews.get(2).changeDate(getPageLocalDate(selectDate, state, 2));
                setCurrentItem(0, true);
                break;
        }
    }

    public void backToMonth() {
        // 要回到月模式, 则先转换到月模然后再转回来, 转换的时候计算月有几周
        calendarViews.get(1).getManager().toggleView();
        List<Week> weeks = ((Month)calendarViews.get(1).getManager().getUnits()).getWeeks();
        calendarViews.get(1).getManager().toggleView();
        // 计算高度
        int weekCount = weeks.size();
        // The current height is taken as one week row plus the calendar's extra height; each
        // further week adds dh minus that extra height. Example: dh 300 and extra height 200 give
        // rows of 100, so 5 weeks give 300 + 4 * 100 = 700.
        int dh = getLayoutParams().height;
        int containerH = dh + (weekCount - 1) * (dh - calendarViews.get(1).getCalendarExtH());
        onModeChange(CalendarManager.State.MONTH);
        // With a height of 0 only the mode changes and the layout height stays as it is.
        if(dh != 0) {
            getLayoutParams().height = containerH;
            requestLayout();
        }
    }

    public void setCanCollapse(boolean canCollapse) {
        this.canCollapse = canCollapse;
    }

    public void setShowChinaDay(boolean showChinaDay) {
        this.showChinaDay = showChinaDay;
    }

    public void setSelectMode(boolean selectMode) {
        if(selectMode) { // 如果是选取模式, 那么不能展开, 也不显示中国农历
            setCanCollapse(false);
            setShowChinaDay(false);
        }
        // Turning select mode off leaves canCollapse and showChinaDay as they were.
        this.selectMode = selectMode;
    }

    // 返回当前选中的日历控件
    public CollapseCalendarView getCalendarView() {
        // Returns null until all three pages have been built.
        if(calendarViews.size() == 3) {
            return calendarViews.get(1);
        }
        return null;
    }

    // 更新全部日历的日程信息
    public void updateAllSchedules() {
        // Before initialisation the list is empty, so this does nothing.
        for(CollapseCalendarView calendarView : calendarViews) {
            calendarView.getManager().resetSchedule();
        }
    }

    /**
     * onDateSelected fires after a settled swipe, a mode change, today(), or a tap inside the
     * centre page's own period.
     */
    public interface PagerInitListener {
        void onPagerInitStart();    // 初始化控件开始
        void onPagerInitFinish();   // 初始化控件结束
        void onDateSelected(LocalDate selectDate, CalendarManager.State state);  // 日期选择回调
    }
}
