/*
 * Runs when the tab-2 animation ends and levels remain: it marks tab 2 as the current level to
 * play. It clears the tab's background, then grows a highlight view from zero height with a spring
 * built here. It also swaps the status icon through Picasso and turns the label and number white.
 * When every level is complete, the listener leaves the tab untouched.
 */
package com.zensatra.rinapp.skeleton;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.zensatra.rinapp.R;
import com.nineoldandroids.animation.Animator;
import com.squareup.picasso.Picasso;

class Tab2AnimationListener implements Animator.AnimatorListener {
    final DailyLessonsFragment fragment;

    Tab2AnimationListener(DailyLessonsFragment dailyLessonsFragment) {
        fragment = dailyLessonsFragment;
    }

    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        // With levelsCompleted equal to or above totalLevels, for example 5 of 5, nothing changes.
        if (fragment.levelsCompleted < fragment.totalLevels) {
            // Resource id 0 removes the tab's background so the highlight view shows instead.
            fragment.tab2.setBackgroundResource(0);
            fragment.currentLevelBgTab2.setPivotY(fragment.currentLevelBgTab2.getTop());
            fragment.currentLevelBgTab2.setVisibility(View.VISIBLE);
            // Starting at scale 0 right after becoming visible lets the highlight appear from
            // nothing as the spring grows it to scale 1.
            fragment.currentLevelBgTab2.setScaleY(0f);

            SpringForce springForce = new SpringForce();
            springForce.setFinalPosition(1f);
            springForce.setStiffness(300f);
            // Stiffness 300 and damping ratio 0.6 overshoot a little past scale 1 before settling.
            // Tab3AnimationListener takes its spring from the caller instead.
            springForce.setDampingRatio(0.6f);

            // Change icon of the tab
            Picasso.get().load(R.drawable.level_to_play).into(fragment.tab2StatusImage);

            SpringAnimation scaleAnimation = new SpringAnimation(fragment.currentLevelBgTab2,
                    SpringAnimation.SCALE_Y);
            scaleAnimation.setSpring(springForce);
            scaleAnimation.start();

            // The fragment's activity is the context for resolving the color.
            fragment.tab2Label.setTextColor(ContextCompat.getColor(fragment.activity,
                    R.color.white));
            fragment.tab2Num.setTextColor(ContextCompat.getColor(fragment.activity,
                    R.color.white));

        }
    }

    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

    }

    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

    }

    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

    }
}
