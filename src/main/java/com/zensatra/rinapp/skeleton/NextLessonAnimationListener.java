/*
 * Runs when the lesson-end animation finishes. When the lesson was opened from the road map, it
 * only checks progress for the played set. Otherwise it finds the next set id, skipping one set
 * for the DR career when CourseInfo asks. It puts the next lesson's title on the next-lesson
 * button and springs the button in with a fade and a downward slide. Click handlers and the
 * countdown are attached only after the slide settles, and only while the fragment is still
 * attached to a live activity. The listener reads and writes the fragment's fields directly,
 * including the shared countDownTimer.
 */
package com.zensatra.rinapp.skeleton;

import android.view.View;

import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.course.content.Set;
import com.nineoldandroids.animation.Animator;

class NextLessonAnimationListener implements Animator.AnimatorListener {
    NextLessonAnimationListener(DailyLessonsFragment dailyLessonsFragment) {
        fragment = dailyLessonsFragment;
    }

    final DailyLessonsFragment fragment;

    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        // animation finished
        if (!fragment.fromRoadMap) {
            CourseInfo courseInfo = CourseInfo.getInstance();
            // getNextSetID may be called twice for DR, so a skipped set moves two positions ahead.
            // Only one skip is checked, even if the following set also qualifies.
            String nextSetId = courseInfo.getNextSetID(fragment.setID);
            if (fragment.storeRetrieveDetails.getCurrentCareer().equals("DR")) {
                // For the "DR" career skip the dressing lesson
                if (courseInfo.shouldSkipDressingLesson(nextSetId)) {
                    nextSetId = courseInfo.getNextSetID(nextSetId);
                }
            }

            // The fragment's activity is cast to HomePageActivity to reach its setViewModel. The
            // lookup runs even for the last set, where its result is not used.
            Set nextLesson = ((HomePageActivity) fragment.activity).setViewModel.getSetInfoWithSetId(nextSetId);
            // The last-set test uses the current set id, not nextSetId, so a DR skip does not
            // change whether the title is hidden.
            if (courseInfo.isLastSetID(fragment.setID)) {
                // if last lesson is played
                fragment.nextLevelTitleText.setVisibility(View.INVISIBLE);
            } else {
                fragment.nextLevelTitleText.setText(nextLesson.getTitle());
            }

            fragment.skipVideoLayout.setVisibility(View.INVISIBLE);
            fragment.nextLessonButton.setVisibility(View.VISIBLE);

            // Alpha starts at 0 and springs to 1. Stiffness 350 with medium-bouncy damping settles
            // quickly with a slight bounce.
            fragment.nextLessonButton.setAlpha(0.0f);
            SpringForce springForce = new SpringForce();
            springForce.setFinalPosition(1.0f);
            springForce.setStiffness(350.0f);
            springForce.setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY);
            SpringAnimation buttonBounceAnimation = new SpringAnimation(fragment.nextLessonButton, SpringAnimation.ALPHA);
            buttonBounceAnimation.setSpring(springForce);
            buttonBounceAnimation.start();

            //setting from translationY
            fragment.nextLessonButton.setTranslationY(-fragment.nextLessonButton.getHeight());
            // This second spring runs alongside the fade and moves the button from one button
            // height above its place back to 0. For example, a 120 px tall button starts at
            // translationY -120.
            SpringForce springForce2 = new SpringForce();
            springForce2.setFinalPosition(0);
            springForce2.setStiffness(350.0f);
            springForce2.setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY);
            SpringAnimation buttonBounceAnimation2 = new SpringAnimation(fragment.nextLessonButton, SpringAnimation.TRANSLATION_Y);
            buttonBounceAnimation2.setSpring(springForce2);
            // Fires once the slide settles or is cancelled. The canceled flag is not checked, so
            // the handlers are attached either way.
            buttonBounceAnimation2.addEndListener((animation12, canceled, value, velocity) -> {
                try {
                    // Skips all wiring if the fragment was detached or its activity is finishing
                    // or destroyed while the spring ran. In that case the button gets no click
                    // listener.
                    if (fragment.isAdded() && !fragment.isDetached() && fragment.activity != null && !fragment.activity.isFinishing() && !fragment.activity.isDestroyed()) {
                        // Cancelling and nulling the timer before unlocking stops a running
                        // countdown from continuing after the user taps.
                        fragment.nextLessonButton.setOnClickListener(v -> {
                            Constants.playRawFile(R.raw.button);
                            if (fragment.countDownTimer != null) {
                                fragment.countDownTimer.cancel();
                                fragment.countDownTimer = null;
                            }
                            fragment.unlockNextLesson();
                        });

                        // The countdown starts only when a timer exists, tabs are shown and no
                        // badge was shown. Otherwise the cancel icon is hidden and the time text
                        // shows the plain next-level label.
                        if (fragment.countDownTimer != null && fragment.showTabs && !fragment.badgeShown) {
                            fragment.countDownTimer.start();
                        } else {
                            fragment.nextLessonCancelImage.setVisibility(View.GONE);
                            fragment.nextLevelTimeText.setText(fragment.getResources().getText(R.string.next_level));
                        }

                        // The cancel icon stops the countdown without unlocking, which leaves the
                        // button for a manual tap.
                        fragment.nextLessonCancelImage.setOnClickListener(v -> {
                            Constants.playRawFile(R.raw.button);
                            fragment.nextLessonCancelImage.setVisibility(View.GONE);
                            if (fragment.countDownTimer != null) {
                                fragment.countDownTimer.cancel();
                                fragment.countDownTimer = null;
                            }
                            fragment.nextLevelTimeText.setText(fragment.getResources().getText(R.string.next_level));
                        });
                    }
                } catch (Exception e) {
                    // Any exception inside the callback is printed and swallowed, so it does not
                    // propagate out of the animation end listener.
                    e.printStackTrace();
                }
            });
            buttonBounceAnimation2.start();
        } else {
            // From the road map no button is shown, and only progress for the played set is
            // checked.
            CourseInfo.getInstance().checkProgress(fragment.setID);
        }
    }

    /**
     * Start, cancel and repeat do nothing. Only the end of the animation drives the UI.
     */
    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

    }

    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

    }

    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

    }
}
