/*
 * Wraps a platform Animator, either the platform's circular reveal or the radius animator
 * ViewAnimationUtils builds. Timing setters and start pass straight through, and the listener
 * callbacks are turned into ones that take no arguments. Only code in this package can construct
 * one.
 */
package com.zensatra.rinapp.supportClasses;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;

/**
 * A circular reveal made by ViewAnimationUtils, with listeners that take no arguments.
 */
public class SupportAnimator {

    private final Animator animator;

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    SupportAnimator(Animator animator) {
        this.animator = animator;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public void setStartDelay(long delay) {
        animator.setStartDelay(delay);
    }

    /**
     * For a reveal inside RevealFrameLayout, starting calls onRevealAnimationStart through the
     * radius animator's own listener.
     */
    public void start() {
        animator.start();
    }

    /**
     * Each call adds a separate adapter to the wrapped animator, so adding the same listener twice
     * makes every callback fire twice.
     */
    public void addListener(AnimatorListener listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }
        });
    }
}
