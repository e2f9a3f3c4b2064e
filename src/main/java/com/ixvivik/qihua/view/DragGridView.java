package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Grid whose items are reordered by dragging: a long press on an item lifts it (the item is
 * hidden and its image follows the finger), moving over another item reports onChange(from, to)
 * so the owner can move it in its list, and lifting the finger drops it there.
 */
public class DragGridView extends GridView {
    /**
     * How long a finger must rest on an item before it is lifted.
     */
    private static final long DRAG_RESPONSE_MS = 800;

    private final Handler mHandler = new Handler();
    private final Paint mDragPaint = new Paint();
    private OnChanageListener onChanageListener;

    private boolean isDrag = false;
    private int mDownX;
    private int mDownY;
    private int moveX;
    private int moveY;
    /**
     * Adapter position of the item being dragged; it follows the item as it moves.
     */
    private int mDragPosition = AdapterView.INVALID_POSITION;
    private View mStartDragItemView;
    private Bitmap mDragBitmap;
    /**
     * Touch point inside the lifted item, so the image keeps its offset under the finger.
     */
    private int mPoint2ItemTop;
    private int mPoint2ItemLeft;
    private final int mTouchSlop;

    private final Runnable mLongClickRunnable = new Runnable() {
        @Override
        public void run() {
            isDrag = true;
            mStartDragItemView.setDrawingCacheEnabled(true);
            Bitmap cache = mStartDragItemView.getDrawingCache();
            mDragBitmap = cache == null ? null : Bitmap.createBitmap(cache);
            mStartDragItemView.destroyDrawingCache();
            mStartDragItemView.setVisibility(View.INVISIBLE);
            invalidate();
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDragPaint.setAlpha(200);
    }

    public void setOnChangeListener(OnChanageListener onChanageListener) {
        this.onChanageListener = onChanageListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                moveX = 0;
                moveY = 0;
                mDragPosition = pointToPosition(mDownX, mDownY);
                if (mDragPosition == AdapterView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(ev);
                }
                mStartDragItemView = getChildAt(mDragPosition - getFirstVisiblePosition());
                mPoint2ItemTop = mDownY - mStartDragItemView.getTop();
                mPoint2ItemLeft = mDownX - mStartDragItemView.getLeft();
                mHandler.postDelayed(mLongClickRunnable, DRAG_RESPONSE_MS);
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger that wanders off before the long press ends is a scroll, not a drag.
                if (!isDrag && (Math.abs(ev.getX() - mDownX) > mTouchSlop
                        || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
                    mHandler.removeCallbacks(mLongClickRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mLongClickRunnable);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * While an item is lifted the grid takes the gesture from the item views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isDrag) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isDrag && mDragPosition != AdapterView.INVALID_POSITION) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();
                    onSwapItem(moveX, moveY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onStopDrag();
                    isDrag = false;
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Reports the move when the finger is over another item. The owner reorders its list and
     * refreshes the adapter; the item now at the target is the one kept hidden.
     */
    private void onSwapItem(int x, int y) {
        int tempPosition = pointToPosition(x, y);
        if (tempPosition != mDragPosition && tempPosition != AdapterView.INVALID_POSITION) {
            if (onChanageListener != null) {
                onChanageListener.onChange(mDragPosition, tempPosition);
            }
            mDragPosition = tempPosition;
            // The adapter rebinds the rows on the next layout; hide the item at the new place
            // once that has happened.
            showAllItem();
            post(new Runnable() {
                @Override
                public void run() {
                    if (isDrag) {
                        hideDragItem();
                    }
                }
            });
        }
    }

    private void hideDragItem() {
        View view = getChildAt(mDragPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void onStopDrag() {
        showAllItem();
        removeDragImage();
    }

    /**
     * Makes every item visible again, also the one hidden by a drag.
     */
    public void showAllItem() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops the floating image of the dragged item, e.g. when the screen is left mid-drag.
     */
    public void removeDragImage() {
        mHandler.removeCallbacks(mLongClickRunnable);
        if (mDragBitmap != null) {
            mDragBitmap = null;
            invalidate();
        }
        if (isDrag) {
            isDrag = false;
            showAllItem();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isDrag && mDragBitmap != null) {
            int x = isMoved() ? moveX : mDownX;
            int y = isMoved() ? moveY : mDownY;
            canvas.drawBitmap(mDragBitmap, x - mPoint2ItemLeft, y - mPoint2ItemTop, mDragPaint);
        }
    }

    private boolean isMoved() {
        return moveX != 0 || moveY != 0;
    }

    public interface OnChanageListener {
        /**
         * The item at from is moved to to.
         */
        void onChange(int from, int to);
    }
}
