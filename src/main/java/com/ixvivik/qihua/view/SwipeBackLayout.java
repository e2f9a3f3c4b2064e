package com.ixvivik.qihua.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Swipe-to-go-back frame. attachToActivity moves the activity's content into this layout, which
 * then sits directly in the window's decor view. A drag to the right that starts at the left edge
 * moves the whole screen with the finger; released past half the width the screen slides out and
 * the activity finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {
    private Activity mActivity;
    private final Scroller mScroller;
    private final int mTouchSlop;
    /**
     * A drag must start within this distance of the left edge.
     */
    private final int mEdgeSize;
    private boolean mEnable = true;
    private boolean isSwiping;
    private boolean isFinish;
    private int downX;
    private int downY;
    private int lastX;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
        mEdgeSize = (int) (30 * getResources().getDisplayMetrics().density);
    }

    /**
     * Call after setContentView.
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // The window background is cleared by the activities, so the sliding content needs its own.
        if (decorChild.getBackground() == null) {
            decorChild.setBackgroundColor(Color.WHITE);
        }
        decor.removeView(decorChild);
        addView(decorChild);
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getRawX();
                if (downX < mEdgeSize && moveX - downX > mTouchSlop
                        && Math.abs((int) ev.getRawY() - downY) < moveX - downX) {
                    isSwiping = true;
                    lastX = moveX;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch; the edge rule still applies.
                downX = lastX = (int) event.getRawX();
                downY = (int) event.getRawY();
                return downX < mEdgeSize;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getRawX();
                if (!isSwiping && downX < mEdgeSize && moveX - downX > mTouchSlop) {
                    isSwiping = true;
                }
                if (isSwiping) {
                    int scrollX = getScrollX() - (moveX - lastX);
                    // The content may only move right of its place.
                    scrollTo(Math.min(scrollX, 0), 0);
                }
                lastX = moveX;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isSwiping) {
                    isSwiping = false;
                    if (-getScrollX() >= getWidth() / 2) {
                        isFinish = true;
                        scrollOut();
                    } else {
                        isFinish = false;
                        scrollBack();
                    }
                }
                break;
        }
        return true;
    }

    private void scrollOut() {
        int delta = getWidth() + getScrollX();
        mScroller.startScroll(getScrollX(), 0, -delta + 1, 0, Math.abs(delta));
        postInvalidate();
    }

    private void scrollBack() {
        int delta = getScrollX();
        mScroller.startScroll(getScrollX(), 0, -delta, 0, Math.abs(delta));
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            if (mScroller.isFinished() && isFinish && mActivity != null) {
                mActivity.finish();
                mActivity.overridePendingTransition(0, 0);
            }
        }
    }
}
