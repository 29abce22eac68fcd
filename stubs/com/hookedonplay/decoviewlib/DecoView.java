// Stand-in for DecoView (com.hookedonplay.decoviewlib, not served here): draws each visible series
// as an arc from the top, clockwise, over its position within its range. An event moves a series
// to a new position after its delay.
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {

    private final List<SeriesItem> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    /** Puts every series back at its initial position and visibility. */
    public void executeReset() {
        for (SeriesItem item : series) {
            item.reset();
        }
        invalidate();
    }

    public void addEvent(DecoEvent event) {
        postDelayed(() -> {
            if (event.getIndex() >= 0 && event.getIndex() < series.size()) {
                series.get(event.getIndex()).moveTo(event.getEndPosition());
                invalidate();
            }
        }, event.getDelay());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        bounds.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        paint.setStrokeWidth(stroke);
        for (SeriesItem item : series) {
            if (!item.isVisible()) continue;
            paint.setColor(item.getColor());
            canvas.drawArc(bounds, -90, 360f * item.getPercent(), false, paint);
        }
    }
}
