/*
 * Shows a target view and can optionally animate it, packaged as a Runnable so both steps happen
 * only when it runs. The two public constructors store an animation resource id, an interpolator
 * and a start offset, and they set the flag that makes run() animate. The package-private
 * constructor leaves that flag false, so run() only makes the view visible. doAnimation() loads
 * the resource, applies the stored settings and starts it on the same view.
 */
package com.zensatra.rinapp.lesson.themes.CarPlane;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class AnimRunnable implements  Runnable{

    /**
     * This is the view that run() makes visible and that doAnimation() animates.
     */
    private View mTarget ;
    private Interpolator interpolator;
    /**
     * Resource id that is passed to AnimationUtils.loadAnimation.
     */
    private int animation;
    /**
     * Only the constructors set this flag; it decides whether run() goes on to animate after
     * showing the view.
     */
    private  boolean doAnim;
    private  long startOffset;
    private Context context;

    AnimRunnable(Context context, View target)
    {
        mTarget = target;
        doAnim = false;
        this.context = context;
    }

    public AnimRunnable(Context context, View target, Interpolator interpolator, int animation) {
        this.context = context;
        mTarget = target;
        this.interpolator = interpolator;
        this.animation = animation;
        this.doAnim = true;
        // A zero offset starts the animation as soon as startAnimation is called.
        startOffset = 0;
    }

    public AnimRunnable(Context context, View target, Interpolator interpolator, int animation,long startOffset) {
        this.context = context;
        mTarget = target;
        this.interpolator = interpolator;
        this.animation = animation;
        this.doAnim = true;
        this.startOffset = startOffset;
    }

    //the run renders the target visible and, if set, executes the animation.
    @Override
    public void run() {
        setViewVisible();

        if(doAnim)
            doAnimation();

    }



    // show the target view.
    private void setViewVisible()
    {
        mTarget.setVisibility(View.VISIBLE);
    }

    /**
     * Passes 0 so that the duration defined in the animation resource is kept.
     */
    Animation doAnimation()
    {
        return doAnimation(0);
    }

    // duration in milliseconds; values <= 0 keep the animation's own duration.
    public Animation doAnimation(long durationMillis)
    {
        // Without a context the resource cannot be loaded, so nothing starts and callers get null.
        if(context == null)
            return null;
        Animation anim = AnimationUtils.loadAnimation(context,animation);
        anim.setInterpolator(interpolator);
        // Setting the offset after loading overrides any offset written in the resource.
        anim.setStartOffset(startOffset);
        if(durationMillis > 0)
            anim.setDuration(durationMillis);
        mTarget.startAnimation(anim);
        return anim;
    }
}
