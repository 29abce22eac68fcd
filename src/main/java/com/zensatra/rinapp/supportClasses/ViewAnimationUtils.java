package com.zensatra.rinapp.supportClasses;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Circular reveals. Inside a RevealAnimator parent (RevealFrameLayout) the parent clips the view
 * to the growing or shrinking circle; anywhere else the platform's reveal is used.
 */
public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        if (!(view.getParent() instanceof RevealAnimator)) {
            return new SupportAnimator(android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius));
        }
        RevealAnimator parent = (RevealAnimator) view.getParent();
        parent.attachRevealInfo(new RevealAnimator.RevealInfo(centerX, centerY, startRadius, endRadius, new WeakReference<>(view)));
        return new SupportAnimator(radiusAnimator(parent, startRadius, endRadius));
    }

    /**
     * Animates the parent's reveal radius and tells it when the reveal starts, ends or is
     * cancelled.
     */
    static Animator radiusAnimator(RevealAnimator parent, float fromRadius, float toRadius) {
        ValueAnimator animator = ValueAnimator.ofFloat(fromRadius, toRadius);
        animator.addUpdateListener(a -> parent.setRevealRadius((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                parent.onRevealAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                parent.onRevealAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                parent.onRevealAnimationCancel();
            }
        });
        return animator;
    }
}
