/*
 * Sizes the span to the spanned text's own width and copies the paint's font metrics, so layout
 * treats it like unspanned text. The dash pattern, stroke width and gap below the baseline are
 * fixed once in the constructor, in pixels scaled by the system display density. draw then paints
 * the text unchanged and strokes a dashed path under it.
 */
package com.zensatra.rinapp.commonClasses;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.style.ReplacementSpan;

/**
 * Draws the spanned text as it is and a dotted line of the given colour under the word, marking
 * a word that has a translation.
 */
public class DottedUnderlineSpan extends ReplacementSpan {

    /**
     * Stroke is one density unit wide. For example, at density 2.0 the stroke is 2 px, dashes are
     * 4 px on and 4 px off, and the line sits 4 px below the baseline.
     */
    private final Paint linePaint;
    private final String word;
    private final float lineOffset;

    public DottedUnderlineSpan(int color, String word) {
        this.word = word;
        // Density comes from the system resources, not from a Context, so the constructor needs no
        // Context.
        float density = Resources.getSystem().getDisplayMetrics().density;
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(color);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
        linePaint.setPathEffect(new DashPathEffect(new float[]{2 * density, 2 * density}, 0));
        lineOffset = 2 * density;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Filling fm gives the line the same ascent and descent as plain text; when fm is null
        // only the width is asked for.
        if (fm != null)
            paint.getFontMetricsInt(fm);
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(text, start, end, x, y, paint);
        // y is the text baseline, so the line is drawn lineOffset pixels below it.
        float lineY = y + lineOffset;
        Path path = new Path();
        path.moveTo(x, lineY);
        // The line length is the width of word in the text paint, not of the start..end range, so
        // it matches the text only when word is that text.
        path.lineTo(x + paint.measureText(word), lineY);
        canvas.drawPath(path, linePaint);
    }
}
