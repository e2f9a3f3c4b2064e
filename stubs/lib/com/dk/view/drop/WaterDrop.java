package com.dk.view.drop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for the com.dk.view.drop library's WaterDrop: a red unread badge that can be dragged
 * away with a finger. It follows the finger; released farther than CoverManager's max drag
 * distance it fades out over the explosion time, is hidden, and OnDragCompeteListener.onDrag is
 * called; released nearer it springs back. Only the members this app calls.
 */
public class WaterDrop extends RelativeLayout {
    private DropCover.OnDragCompeteListener mOnDragCompeteListener;
    private float mDownX;
    private float mDownY;
    private boolean mExploding;

    public WaterDrop(Context context) {
        this(context, null);
    }

    public WaterDrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xFFE53935);
            setBackgroundDrawable(dot);
        }
        int size = (int) (10 * getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
    }

    public void setOnDragCompeteListener(DropCover.OnDragCompeteListener onDragCompeteListener) {
        mOnDragCompeteListener = onDragCompeteListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mExploding) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(event.getRawX() - mDownX);
                setTranslationY(event.getRawY() - mDownY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                double distance = Math.sqrt(dx * dx + dy * dy);
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && distance > CoverManager.getInstance().getMaxDragDistance()) {
                    explode();
                } else {
                    animate().translationX(0).translationY(0).setDuration(150).setListener(null).start();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void explode() {
        mExploding = true;
        animate().alpha(0f).setDuration(CoverManager.getInstance().getExplosionTime())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animate().setListener(null);
                        setVisibility(View.GONE);
                        setTranslationX(0);
                        setTranslationY(0);
                        setAlpha(1f);
                        mExploding = false;
                        if (mOnDragCompeteListener != null) {
                            mOnDragCompeteListener.onDrag();
                        }
                    }
                }).start();
    }
}
