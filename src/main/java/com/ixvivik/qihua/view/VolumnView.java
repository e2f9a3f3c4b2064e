/*
 * Works out the lit bar count from progress on each draw and lays the ten bars out inside a margin
 * of one fifth of the height. setProgress clamps the value to 0 to 100 and redraws, and the view
 * asks for 200x40 dp unless its parent sets the size.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Volume level in VolumnController's toast: a row of ten bars, of which progress / 10 are lit
 * (progress is 0 to 100, so a call volume of 6 shown as 60 lights six bars).
 */
public class VolumnView extends View {
    private static final int BAR_COUNT = 10;
    private final Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Percentage from 0 to 100, kept in that range by setProgress.
     */
    private float progress = 0;

    public VolumnView(Context context) {
        super(context);
        init();
    }

    public VolumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        onPaint.setColor(0xFFFFFFFF);
        offPaint.setColor(0x55FFFFFF);
        setBackgroundColor(0xAA000000);
    }

    public void setProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps 200 dp unless the spec is EXACTLY or an AT_MOST limit that is smaller.
        int w = resolveSize((int) (200 * density), widthMeasureSpec);
        int h = resolveSize((int) (40 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rounds to the nearest bar: 64 lights 6 bars, 65 lights 7.
        int lit = Math.round(progress / 10f);
        float pad = getHeight() / 5f;
        // Example: 600x120 px gives pad 24, slot 55.2, gap 13.8 and bars 41.4 px wide.
        float slot = (getWidth() - 2 * pad) / BAR_COUNT;
        float gap = slot / 4f;
        for (int i = 0; i < BAR_COUNT; i++) {
            float left = pad + i * slot + gap / 2;
            // Bars grow taller from left to right.
            float top = getHeight() - pad - (getHeight() - 2 * pad) * (i + 1) / BAR_COUNT;
            canvas.drawRect(left, top, left + slot - gap, getHeight() - pad, i < lit ? onPaint : offPaint);
        }
    }
}
