package com.zensatra.rinapp.conversation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading indicator: three dots in a row that grow and shrink one after another, for as long as
 * the view is shown.
 */
public class UberProgressView extends View {

    private static final int[] DOT_COLORS = {Color.parseColor("#F44336"), Color.parseColor("#FFC107"), Color.parseColor("#2196F3")};
    private static final long CYCLE_MS = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UberProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = getWidth() / (float) DOT_COLORS.length;
        float maxRadius = Math.min(slot, getHeight()) / 2f;
        float phase = (SystemClock.uptimeMillis() % CYCLE_MS) / (float) CYCLE_MS;
        for (int i = 0; i < DOT_COLORS.length; i++) {
            // Each dot peaks a third of a cycle after the one before it.
            float wave = (float) Math.sin(2 * Math.PI * (phase - i / (float) DOT_COLORS.length));
            paint.setColor(DOT_COLORS[i]);
            canvas.drawCircle(slot * (i + 0.5f), getHeight() / 2f, maxRadius * (0.6f + 0.3f * wave), paint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
