// Stand-in for MPAndroidChart's BarChart (not served here): draws each bar of its data from the
// bottom, scaled to the left axis's range, with the value labels from the data's formatter above
// (or inside) the bars, the enabled axes as lines, and the no-data text while it has no data.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class BarChart extends View {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint();
    private final RectF bar = new RectF();

    private BarData data;
    private String noDataText = "No chart data available.";
    private String description = "";
    private boolean drawValueAboveBar = true;
    private float phaseX = 1f;
    private float phaseY = 1f;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        axisPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /**
     * Ignored in this stub; in MPAndroidChart it sets an extra line of text drawn with the no-data
     * text.
     */
    public void setNoDataTextDescription(String text) {
    }

    /**
     * Ignored here: this stub draws no marker views, whereas MPAndroidChart draws them for
     * highlighted values when this is enabled.
     */
    public void setDrawMarkerViews(boolean enabled) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** Grows the bars from the left (x) and from the bottom (y) over the given times. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator x = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillisX);
        x.addUpdateListener(a -> {
            phaseX = (float) a.getAnimatedValue();
            invalidate();
        });
        ValueAnimator y = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillisY);
        y.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        x.start();
        y.start();
    }

    /**
     * Unlike MPAndroidChart, this stub draws no axis labels, grid lines or legend and offers no
     * touch, zoom or highlighting, and it never reads the axes' granularity, label count or text
     * size.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        viewPortHandler.getContentRect().set(left, top, right, bottom);
        if (data == null) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(36);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float xMin = xAxis.getAxisMinimum(data.getXMin() - 0.5f);
        float xMax = xAxis.getAxisMaximum(data.getXMax() + 0.5f);
        float yMin = axisLeft.getAxisMinimum(0f);
        float yMax = axisLeft.getAxisMaximum(Math.max(data.getYMax(), yMin + 1));
        float xScale = (right - left) / Math.max(xMax - xMin, 1e-6f);
        float yScale = (bottom - top) / Math.max(yMax - yMin, 1e-6f);
        if (axisLeft.isEnabled()) canvas.drawLine(left, top, left, bottom, axisPaint);
        if (axisRight.isEnabled()) canvas.drawLine(right, top, right, bottom, axisPaint);
        if (xAxis.isEnabled()) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? top : bottom;
            canvas.drawLine(left, y, right, y, axisPaint);
        }
        List<BarDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            textPaint.setColor(set.getValueTextColor());
            textPaint.setTextSize(set.getValueTextSize() * getResources().getDisplayMetrics().density);
            int shown = (int) Math.ceil(set.getValues().size() * phaseX);
            for (int i = 0; i < shown; i++) {
                BarEntry entry = set.getValues().get(i);
                // Values are clamped to the axis range, so with the default minimum of 0 a
                // negative entry draws no bar, unlike MPAndroidChart, which draws it below zero.
                float value = Math.max(yMin, Math.min(yMax, entry.getY() * phaseY));
                bar.set(left + (entry.getX() - data.getBarWidth() / 2 - xMin) * xScale,
                        bottom - (value - yMin) * yScale,
                        left + (entry.getX() + data.getBarWidth() / 2 - xMin) * xScale,
                        bottom);
                barPaint.setColor(set.getColor(i));
                canvas.drawRect(bar, barPaint);
                if (set.isDrawValuesEnabled()) {
                    String label = data.getValueFormatter() != null
                            ? data.getValueFormatter().getFormattedValue(entry.getY(), entry, s, viewPortHandler)
                            : String.valueOf(entry.getY());
                    float y = drawValueAboveBar ? bar.top - textPaint.descent() - 4 : bar.top - textPaint.ascent() + 4;
                    canvas.drawText(label, bar.centerX(), y, textPaint);
                }
            }
        }
        if (!description.equals("")) {
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, bottom - 4, textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }
}
