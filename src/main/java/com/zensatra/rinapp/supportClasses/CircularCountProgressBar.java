/*
 * Recomputes the ring's size and stroke on each onDraw from the view's current size and padding;
 * setMax and setProgress only store a value and invalidate, so the next draw uses it.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A countdown ring: a grey track with a coloured arc from the top, clockwise, covering
 * progress / max of the circle.
 */
public class CircularCountProgressBar extends View {

    private static final int TRACK_COLOR = Color.parseColor("#E0E0E0");
    private static final int PROGRESS_COLOR = Color.parseColor("#F5A623");

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int max = 100;
    private int progress;

    public CircularCountProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(TRACK_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(PROGRESS_COLOR);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Side of the largest square that fits inside the padding.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // Example: a side of 200 px gives a 20 px stroke.
        float stroke = size / 10f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        // Centres the square and insets it by half a stroke, so the stroke stays inside the view;
        // with 200 px the ring is 180 px across.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f + stroke / 2f;
        ring.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawOval(ring, trackPaint);
        // A max of 0 or less draws no arc, and progress above max is capped, so 150 of 100 draws a
        // full circle.
        if (max > 0 && progress > 0) {
            // -90 degrees is the top of the circle, and a positive sweep runs clockwise; 25 of 100
            // sweeps 90 degrees.
            canvas.drawArc(ring, -90f, 360f * Math.min(progress, max) / max, false, progressPaint);
        }
    }
}
