/*
 * A LinearLayout that paints a blue four-sided background whose top edge slopes from the top-left
 * corner down to 20% of the height on the right, and clips its children to that shape.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.zensatra.rinapp.R;

public class SlantingView extends LinearLayout {

    public SlantingView(Context context) {
        super(context);
    }

    public SlantingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlantingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int mRightTopCoordinates = 0;

    @Override
    protected void dispatchDraw(Canvas canvas) {

        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.rin_blue));

        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();
        // Recomputed on every draw. For example, a height of 200 puts the top-right corner at y =
        // 40. The getter returns 0 until the first draw.
        mRightTopCoordinates = (int) (viewHeight * 0.20);

        // Coordinates of the 4 corners of the view
        Point pointTopLeft = new Point(0, 0);
        Point pointBottomLeft = new Point(0, viewHeight);
        Point pointBottomRight = new Point(viewWidth, viewHeight);
        Point pointTopRight = new Point(viewWidth, mRightTopCoordinates);

        // Draw the Path to be filled and clipped
        Path path = new Path();
        path.moveTo(pointTopLeft.x, pointTopLeft.y);
        path.lineTo(pointBottomLeft.x, pointBottomLeft.y);
        path.lineTo(pointBottomRight.x, pointBottomRight.y);
        path.lineTo(pointTopRight.x, pointTopRight.y);
        path.lineTo(pointTopLeft.x, pointTopLeft.y);
        path.moveTo(pointTopLeft.x, pointTopLeft.y);
        // The shape is filled before clipping, so the background covers the whole slanted area.
        canvas.drawPath(path, paint);

        // We clip off the canvas for its child elements
        canvas.clipPath(path);

        // The children draw after the clip, so anything above the slope is cut off.
        super.dispatchDraw(canvas);
    }

    public int getRightTopCoordinates() {
        return mRightTopCoordinates;
    }
}
