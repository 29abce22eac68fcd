/*
 * Callback base with an empty default, so listeners override only what they need.
 */
package com.zensatra.rinapp.mainPackage.progress.accuracy;

import com.nineoldandroids.animation.Animator;

public abstract class PolygraphFragmentInteraction {

    public void onContentsAnimationStart(Animator animation) {
    }
}
