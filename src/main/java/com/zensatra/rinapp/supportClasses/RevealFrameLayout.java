/*
 * Clips one child to a circle whose radius an animator changes. ViewAnimationUtils first calls
 * attachRevealInfo, which stores the child, centre and radii and starts clipping at the start
 * radius. Each setRevealRadius then redraws, and the end or cancel callback switches clipping off,
 * so the child is drawn in full again.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that, while a reveal of one of its children runs, draws that child only inside the
 * reveal circle.
 */
public class RevealFrameLayout extends FrameLayout implements RevealAnimator {

    private final Path revealPath = new Path();
    private RevealInfo revealInfo;
    private boolean running;
    private float radius;

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Children other than the target draw unclipped, and so does every child when no reveal
        // runs or the target has been collected.
        if (!running || revealInfo == null || child != revealInfo.target.get()) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // A radius of zero or less skips drawing the child entirely.
        if (radius <= 0f) {
            return false;
        }
        int state = canvas.save();
        revealPath.reset();
        // The centre is in the child's coordinates, so the child's left and top move it into this
        // layout's: a child at left 40 with centerX 10 gives a circle at x 50.
        revealPath.addCircle(child.getLeft() + revealInfo.centerX, child.getTop() + revealInfo.centerY, radius, Path.Direction.CW);
        canvas.clipPath(revealPath);
        boolean invalidated = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(state);
        return invalidated;
    }

    @Override
    public void onRevealAnimationStart() {
        running = true;
    }

    @Override
    public void onRevealAnimationEnd() {
        running = false;
        invalidate();
    }

    @Override
    public void onRevealAnimationCancel() {
        onRevealAnimationEnd();
    }

    @Override
    public void setRevealRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    public float getRevealRadius() {
        return radius;
    }

    @Override
    public void attachRevealInfo(RevealInfo info) {
        revealInfo = info;
        radius = info.startRadius;
        running = true;
        invalidate();
    }

    @Override
    public SupportAnimator startReverseAnimation() {
        if (revealInfo == null) {
            return null;
        }
        SupportAnimator animator = new SupportAnimator(ViewAnimationUtils.radiusAnimator(this, revealInfo.endRadius, revealInfo.startRadius));
        animator.start();
        return animator;
    }
}
