package com.zensatra.rinapp.supportClasses;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A parent view that draws a circular reveal of one of its children: ViewAnimationUtils attaches
 * the reveal's centre and radii, then animates the radius through setRevealRadius.
 */
public interface RevealAnimator {

    void onRevealAnimationStart();

    void onRevealAnimationEnd();

    void onRevealAnimationCancel();

    void setRevealRadius(float radius);

    float getRevealRadius();

    void attachRevealInfo(RevealInfo info);

    /**
     * Runs the attached reveal backwards, from its end radius to its start radius.
     */
    SupportAnimator startReverseAnimation();

    /**
     * The revealed child, and the centre (in the child's coordinates) and radii of its circle.
     */
    class RevealInfo {
        public final int centerX;
        public final int centerY;
        public final float startRadius;
        public final float endRadius;
        public final WeakReference<View> target;

        public RevealInfo(int centerX, int centerY, float startRadius, float endRadius, WeakReference<View> target) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.startRadius = startRadius;
            this.endRadius = endRadius;
            this.target = target;
        }
    }
}
