/*
 * Runs when the courses panel's collapse animation ends: it empties and hides the fragment's
 * course child panel, then calls handleClicks with true on the available-courses layout.
 */
package com.zensatra.rinapp.skeleton;

import android.view.View;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

class CoursesCollapseListener extends AnimatorListenerAdapter {
    CoursesCollapseListener(DailyLessonsFragment dailyLessonsFragment) {
        fragment = dailyLessonsFragment;
    }

    final DailyLessonsFragment fragment;

    @Override
    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        super.onAnimationEnd(animation);
        // Children are removed only here, after the animation, so they stay on screen while the
        // panel collapses.
        fragment.coursesChildAddLayout.removeAllViews();
        fragment.coursesChildLayout.setVisibility(View.INVISIBLE);
        fragment.handleClicks(fragment.availableCoursesLayout, true);
    }
}
