package com.ixvivik.qihua.soft.schedule.calendar.manager;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ixvivik.qihua.soft.schedule.calendar.CollapseCalendarView;

/**
 * Collapses a calendar in month state to its week by an upward drag, on the calendar itself or
 * on the list below it (CalendarExtListView). While the finger moves, the calendar's height
 * follows it between the month and the week height; when it lifts, the calendar settles to the
 * nearer of the two, and if that is the week the calendar switches to week state.
 */
public class ResizeManager {
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_SETTLING = 2;

    private final CollapseCalendarView calendarView;
    private final Scroller scroller;
    private final int touchSlop;
    private int state = STATE_IDLE;
    /**
     * True while the current gesture is fed by the list below the calendar.
     */
    private boolean dealExtView = false;
    private float downX;
    private float downY;
    private int monthHeight;
    private int weekHeight;
    private int currentHeight;
    private int targetHeight;

    private final Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            onDraw();
        }
    };

    public ResizeManager(CollapseCalendarView calendarView) {
        this.calendarView = calendarView;
        this.scroller = new Scroller(calendarView.getContext());
        this.touchSlop = ViewConfiguration.get(calendarView.getContext()).getScaledTouchSlop();
    }

    public void setDealExtView(boolean dealExtView) {
        this.dealExtView = dealExtView;
    }

    /**
     * True while a drag resizes the calendar; the calendar then takes the gesture.
     */
    public boolean isResizing() {
        return state == STATE_DRAGGING;
    }

    public void onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dealExtView = false;
                break;
        }
    }

    public void onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_IDLE) {
                    checkStartDrag(ev);
                }
                if (state == STATE_DRAGGING) {
                    int height = (int) (monthHeight + ev.getRawY() - downY);
                    currentHeight = Math.max(weekHeight, Math.min(monthHeight, height));
                    calendarView.applyResizeHeight(currentHeight);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_DRAGGING) {
                    startSettle();
                }
                dealExtView = false;
                break;
        }
    }

    /**
     * A drag starts once the finger has moved more up or down than sideways, past the touch
     * slop. From the list below only an upward drag counts.
     */
    private void checkStartDrag(MotionEvent ev) {
        if (state != STATE_IDLE || !calendarView.canResize()) {
            return;
        }
        float dx = ev.getRawX() - downX;
        float dy = ev.getRawY() - downY;
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && (dy < 0 || !dealExtView)) {
            monthHeight = calendarView.getMonthHeight();
            weekHeight = calendarView.getWeekHeight();
            currentHeight = monthHeight;
            // The drag counts from here, so the calendar does not jump by the slop.
            downY = ev.getRawY();
            state = STATE_DRAGGING;
        }
    }

    private void startSettle() {
        targetHeight = currentHeight < (monthHeight + weekHeight) / 2 ? weekHeight : monthHeight;
        int distance = targetHeight - currentHeight;
        state = STATE_SETTLING;
        scroller.startScroll(0, currentHeight, 0, distance, Math.max(1, Math.abs(distance)));
        calendarView.postOnAnimation(stepRunnable);
    }

    /**
     * Advances the settling after a drag; called on every frame of the list below and by the
     * calendar itself until the settling is over.
     */
    public void onDraw() {
        if (state != STATE_SETTLING || !scroller.computeScrollOffset()) {
            return;
        }
        currentHeight = scroller.getCurrY();
        calendarView.applyResizeHeight(currentHeight);
        if (scroller.isFinished()) {
            state = STATE_IDLE;
            if (targetHeight == weekHeight) {
                calendarView.onCollapsed();
            } else {
                calendarView.onResizeCancelled();
            }
        } else {
            calendarView.postOnAnimation(stepRunnable);
        }
    }
}
