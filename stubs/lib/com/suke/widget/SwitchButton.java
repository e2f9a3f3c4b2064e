package com.suke.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * Stand-in for the com.suke.widget SwitchButton library: a checkable on/off switch view (a
 * rounded track with a round knob, green and knob on the right when checked). A tap toggles it.
 * The listener hears every change of the checked state, whether from a tap, toggle() or
 * setChecked(); setting the state it already has reports nothing. Only the members this app
 * calls.
 */
public class SwitchButton extends View implements Checkable {
    private static final int CHECKED_COLOR = 0xFF51D367;
    private static final int UNCHECKED_COLOR = 0xFFDDDDDD;

    private boolean isChecked;
    private OnCheckedChangeListener onCheckedChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        onCheckedChangeListener = l;
    }

    @Override
    public void setChecked(boolean checked) {
        if (checked == isChecked) {
            return;
        }
        isChecked = checked;
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, isChecked);
        }
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked);
    }

    /**
     * Only a tap toggles it here. The library's switch also follows a drag of the knob.
     */
    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (52 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * The knob is drawn straight at its end position. The library animates it from one side to the
     * other, and this stub has no animation.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float trackHeight = Math.min(height, width / 1.7f);
        top += (height - trackHeight) / 2;
        float radius = trackHeight / 2;
        rect.set(left, top, left + width, top + trackHeight);
        paint.setStyle(Paint.Style.FILL);
        int color = isChecked ? CHECKED_COLOR : UNCHECKED_COLOR;
        if (!isEnabled()) {
            color = (color & 0x00FFFFFF) | 0x80000000;
        }
        paint.setColor(color);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float knobX = isChecked ? left + width - radius : left + radius;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(knobX, top + radius, radius - 2, paint);
    }
}
