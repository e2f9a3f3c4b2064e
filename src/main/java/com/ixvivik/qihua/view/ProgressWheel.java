/*
 * Recomputes the ring from the view's current size on each draw, using the largest square inside
 * the padding. setProgress only clamps, stores and invalidates, so changing progress needs no new
 * layout pass.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress shown over a video being sent: a grey ring, an arc of progress degrees
 * (0 to 360) clockwise from the top, and the percentage in the middle.
 */
public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    /**
     * Stroke width in px, 3 dp, shared by the rim and the progress arc.
     */
    private int barWidth;
    /**
     * Degrees of the arc, 0 to 360.
     */
    private int progress = 0;

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        barWidth = (int) (3 * density);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(0x66FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setColor(0xFF2D7BE5);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Values outside 0 to 360 are clamped, so 400 draws a full ring and shows 100%.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 360) {
            progress = 360;
        }
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = Math.min(width, height);
        // Strokes are centred on their path, so the bounds are inset by half a stroke to keep the
        // ring inside the square. Example: 100x100 with no padding and a 6 px stroke gives bounds
        // from 3 to 97.
        float left = getPaddingLeft() + (width - size) / 2f + barWidth / 2f;
        float top = getPaddingTop() + (height - size) / 2f + barWidth / 2f;
        circleBounds.set(left, top, left + size - barWidth, top + size - barWidth);
        canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        // Starting at -90 puts the arc's start at the top, and a positive sweep runs clockwise.
        canvas.drawArc(circleBounds, -90, progress, false, barPaint);
        // Degrees become a rounded percentage: 90 shows 25%, 180 shows 50%.
        String text = Math.round(progress * 100f / 360f) + "%";
        // ascent is negative and descent positive, so this offset centres the text vertically on
        // the ring.
        float textY = circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, circleBounds.centerX(), textY, textPaint);
    }
}
