/*
 * Shows a hidden view group when an animation begins. It is attached as an animator listener and
 * keeps a reference to the question it belongs to.
 */
package com.zensatra.rinapp.lesson;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class TextSixQuestionsAnimatorListener extends AnimatorListenerAdapter {
    final QuestionUpdates.TextSixQuestions textSixQuestions;
    final ViewGroup source;

    TextSixQuestionsAnimatorListener(QuestionUpdates.TextSixQuestions textSixQuestions, ViewGroup source) {
        this.textSixQuestions = textSixQuestions;
        this.source = source;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // The group is made visible only when the animation starts, not when the listener is
        // created.
        source.setVisibility(View.VISIBLE);
    }
}
