package com.ixvivik.qihua.view.datepicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel of the date picker: a vertical list of texts scrolled with a finger, whose middle
 * row is the selection. Rows away from the middle are drawn smaller and fainter. When the finger
 * lifts the wheel settles on the nearest row and reports it through OnSelectListener. With
 * recycle on (the default) the list wraps round, so after the last item comes the first.
 */
public class PickerView extends View {
    /**
     * Rows drawn on each side of the middle one.
     */
    private static final int SIDE_ROWS = 2;

    private final List<String> mDataList = new ArrayList<String>();
    private int mCurrentSelected = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mMaxTextSize;
    private float mMinTextSize;
    private float mRowHeight;
    /**
     * How far the rows are dragged off their places, in px; positive is down.
     */
    private float mMoveLen = 0;
    private float mLastDownY;
    private boolean isRecycle = true;
    private boolean isReset24 = false;
    private int mWidth = 0;
    private ValueAnimator mSettleAnimator;
    private OnSelectListener mSelectListener;

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().scaledDensity;
        mMaxTextSize = 20 * density;
        mMinTextSize = 13 * density;
        mRowHeight = 40 * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(0xFF333333);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * Replaces the items. The selection keeps its index, moved to the last item if the list got
     * shorter.
     */
    public void setData(List<String> datas) {
        mDataList.clear();
        mDataList.addAll(datas);
        if (mCurrentSelected >= mDataList.size()) {
            mCurrentSelected = Math.max(0, mDataList.size() - 1);
        }
        mMoveLen = 0;
        invalidate();
    }

    /**
     * Selects the item at index selected without reporting it.
     */
    public void setSelected(int selected) {
        if (selected < 0 || selected >= mDataList.size()) {
            return;
        }
        cancelSettle();
        mCurrentSelected = selected;
        mMoveLen = 0;
        invalidate();
    }

    public int getSelection() {
        return mCurrentSelected;
    }

    /**
     * Whether the list wraps round from its last item to its first.
     */
    public void setRecycle(boolean isRecycle) {
        this.isRecycle = isRecycle;
    }

    /**
     * For the hour wheel, whose items run "01" to "24": the item "24" is shown as "00".
     */
    public void setReset24(boolean isReset24) {
        this.isReset24 = isReset24;
        invalidate();
    }

    /**
     * Width of the wheel in px.
     */
    public void setWidth(int width) {
        mWidth = width;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mWidth > 0 ? mWidth : (int) (mMaxTextSize * 3);
        int height = (int) (mRowHeight * (SIDE_ROWS * 2 + 1));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = mDataList.size();
        if (size == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        // One row more than shown on each side, so rows slide in while dragging.
        for (int i = -SIDE_ROWS - 1; i <= SIDE_ROWS + 1; i++) {
            int index = mCurrentSelected + i;
            if (isRecycle) {
                index = ((index % size) + size) % size;
                // A wrapped list shorter than the wheel would show an item twice.
                if (size < SIDE_ROWS * 2 + 3 && i != 0 && Math.abs(i) > (size - 1) / 2) {
                    continue;
                }
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + i * mRowHeight + mMoveLen;
            float distance = Math.abs(y - centerY);
            float f = 1 - distance / (mRowHeight * (SIDE_ROWS + 1));
            if (f <= 0) {
                continue;
            }
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * f * f);
            mPaint.setAlpha((int) (60 + 195 * f * f));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float baseline = y - (fm.bottom + fm.top) / 2;
            canvas.drawText(getShownText(index), x, baseline, mPaint);
        }
    }

    private String getShownText(int index) {
        String text = mDataList.get(index);
        if (isReset24 && "24".equals(text)) {
            return "00";
        }
        return text;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelSettle();
                mLastDownY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                moveRows();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
        }
        return true;
    }

    /**
     * Each half row dragged moves the selection by one item; rows dragged down bring the earlier
     * items to the middle.
     */
    private void moveRows() {
        int size = mDataList.size();
        while (mMoveLen > mRowHeight / 2) {
            if (!isRecycle && mCurrentSelected == 0) {
                mMoveLen = Math.min(mMoveLen, mRowHeight / 2);
                break;
            }
            mCurrentSelected = (mCurrentSelected - 1 + size) % size;
            mMoveLen -= mRowHeight;
        }
        while (mMoveLen < -mRowHeight / 2) {
            if (!isRecycle && mCurrentSelected == size - 1) {
                mMoveLen = Math.max(mMoveLen, -mRowHeight / 2);
                break;
            }
            mCurrentSelected = (mCurrentSelected + 1) % size;
            mMoveLen += mRowHeight;
        }
    }

    private void settle() {
        cancelSettle();
        mSettleAnimator = ValueAnimator.ofFloat(mMoveLen, 0);
        mSettleAnimator.setDuration((long) (Math.abs(mMoveLen) / mRowHeight * 300) + 1);
        mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMoveLen = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mSettleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMoveLen = 0;
                invalidate();
                if (!cancelled) {
                    performSelect();
                }
            }
        });
        mSettleAnimator.start();
    }

    private void cancelSettle() {
        if (mSettleAnimator != null) {
            mSettleAnimator.cancel();
            mSettleAnimator = null;
        }
    }

    private void performSelect() {
        if (mSelectListener != null && mCurrentSelected < mDataList.size()) {
            mSelectListener.onSelect(mDataList.get(mCurrentSelected));
        }
    }

    public interface OnSelectListener {
        void onSelect(String text);
    }
}
