/*
 * Runs when the tab-3 animation ends and levels remain: it marks tab 3 as the current level to
 * play. It clears the tab's background, grows a highlight view from zero height and swaps the
 * status icon through Picasso. It also turns the label and number white. The growth follows a
 * SpringForce supplied by the caller rather than one built here. When every level is complete,
 * nothing changes.
 */
package com.zensatra.rinapp.skeleton;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.zensatra.rinapp.R;
import com.nineoldandroids.animation.Animator;
import com.squareup.picasso.Picasso;

class Tab3AnimationListener implements Animator.AnimatorListener {
    final DailyLessonsFragment fragment;
    /**
     * Supplied by the constructor, this spring's final position, stiffness and damping alone
     * decide how the tab-3 highlight grows.
     */
    final SpringForce springForceScale;

    Tab3AnimationListener(DailyLessonsFragment dailyLessonsFragment, SpringForce springForce) {
        fragment = dailyLessonsFragment;
        springForceScale = springForce;
    }

    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        // Nothing happens once levelsCompleted reaches totalLevels, for example 7 of 7.
        if (fragment.levelsCompleted < fragment.totalLevels) {
            // Resource id 0 removes the tab's background so the highlight view shows instead.
            fragment.tab3.setBackgroundResource(0);
            fragment.currentLevelBgTab3.setPivotY(fragment.currentLevelBgTab3.getTop());
            fragment.currentLevelBgTab3.setVisibility(View.VISIBLE);
            // Starting at scale 0 right after becoming visible lets the highlight grow from
            // nothing toward the spring's final position.
            fragment.currentLevelBgTab3.setScaleY(0f);

            // Change icon of the tab
            Picasso.get().load(R.drawable.level_to_play).into(fragment.tab3StatusImage);

            SpringAnimation scaleAnimation = new SpringAnimation(fragment.currentLevelBgTab3,
                    SpringAnimation.SCALE_Y);
            scaleAnimation.setSpring(springForceScale);
            scaleAnimation.start();

            // The fragment's activity is the context for resolving the white color used by the
            // label and number.
            fragment.tab3Label.setTextColor(ContextCompat.getColor(fragment.activity,
                    R.color.white));
            fragment.tab3Num.setTextColor(ContextCompat.getColor(fragment.activity,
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
