/*
 * Draws a half-ring progress gauge: an upper half-disc in the orange paint, a wedge in the
 * progress paint sweeping clockwise from the left end in proportion to progress, and an inner
 * half-ellipse cut out so only a band shows. The setters only store a value and call invalidate,
 * and onDraw rebuilds all geometry from the current view size on each pass.
 */
package com.zensatra.rinapp.mainPackage.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zensatra.rinapp.R;

public class SemiCircleProgressView extends View {

    private Context mContext;
    private Paint paint2;
    private Paint mPaintClip;
    private Paint mPaintProgress;
    private RectF mOval,mOvalInner;
    private int mProgress;
    private Path clipPath;
    private float ovalsDiff;

    public SemiCircleProgressView(Context context) {
        super(context);
        mContext  = context;
        init();
    }

    public SemiCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext  = context;
        init();
    }

    public SemiCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext  = context;
        init();
    }

    private void init() {

        mProgress = 0;
        mOval = new RectF();
        mOvalInner = new RectF();
        clipPath = new Path();
        mPaintProgress = new Paint();
        mPaintProgress.setColor(ContextCompat.getColor(mContext,R.color.completed_progress_yellow));
        mPaintProgress.setAntiAlias(true);
        mPaintClip = new Paint();
        mPaintClip.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaintClip.setAlpha(0);
        mPaintClip.setAntiAlias(true);
        paint2 = new Paint();
        paint2.setColor(ContextCompat.getColor(mContext,R.color.completed_progress_orange));
        paint2.setAntiAlias(true);
    }

    public void setProgress(int degree) {

        mProgress = degree;
        invalidate();
    }

    public void setProgressBarWidth(float strokeWidth) {

        ovalsDiff = strokeWidth;
        invalidate();
    }

    public void setProgressBarColor(int color) {
        mPaintProgress.setColor(color);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // When no width has been set, diff equals the view height, which moves the inner oval's
        // upper half below the visible area, so nothing is cut out and a solid half-disc is drawn.
        float diff = ovalsDiff > 0 ? ovalsDiff : getHeight();

        // The oval is twice the view height, so its upper half fills the view exactly; arcs start
        // at 180 degrees (the left end) and sweep clockwise across the top.
        mOval.set(0,0,getWidth(),getHeight()*2);

        // Inset by diff on the left, top and right but sharing the bottom edge, so the band is
        // diff thick at the sides and at the top.
        mOvalInner.set(0f+diff,0f+diff,getWidth()-diff,getHeight()*2);

        clipPath.reset();
        clipPath.addArc(mOvalInner,180,180);

        // DIFFERENCE excludes the area enclosed by the inner arc and its chord from every later
        // draw, leaving only the band.
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);

        canvas.drawArc(mOval,180,180,true,paint2);

        // Progress is read as 0 to 100, so 50 sweeps 90 degrees and ends at the top center; values
        // outside that range are not clamped.
        canvas.drawArc(mOval, 180, (mProgress/100f) * 180, true, mPaintProgress);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reports half the width given by the parent and the full height.
        setMeasuredDimension(width/2, height);
    }
}
