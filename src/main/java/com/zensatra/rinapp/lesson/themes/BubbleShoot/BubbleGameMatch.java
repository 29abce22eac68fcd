/*
 * Builds the round in loadBubbles, which must run first: it inflates the match layout into the
 * questions container, splits the '#'-separated question and options, and registers every bubble
 * in bubbleWords and bubbles. The drop callbacks then keep the joined map current. When the number
 * of joins reaches the number of question words, submit judges them against rightPairs and adds
 * the answer bubble. It reports the verdict through onSelect, and half a second later bubbleFall
 * drops the bubble and reports the same mIsCorrect through onBubbleFall.
 */
package com.zensatra.rinapp.lesson.themes.BubbleShoot;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.lesson.Interfaces;
import com.zensatra.rinapp.lesson.QuestionsModel;
import com.zensatra.rinapp.supportClasses.CircularTextView;
import com.zensatra.rinapp.supportClasses.CircularTextViewMatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Runs one T6 round: the two words of the question are bubbles, and the words of the right and the
 * first wrong option are bubbles to drag onto them. The first word of the right option goes with
 * the first question word, the first word of the wrong option with the second; the other option
 * words mislead. Once both question words are joined, the answer is fired as a bubble.
 */
class BubbleGameMatch implements Interfaces.FragmentLifeCycleInterface, CircularTextViewMatch.ActionListener {

    /**
     * The length of this array sets how many question words are read and how many joins end the
     * round, so the question string needs at least two '#'-separated parts.
     */
    private static final int[] QUESTION_BUBBLES = {R.id.match_question1, R.id.match_question2};
    /**
     * Up to four option words can be shown; loadBubbles hides any slot without a word.
     */
    private static final int[] OPTION_BUBBLES = {R.id.match_option1, R.id.match_option2, R.id.match_option3, R.id.match_option4};

    private Interfaces.BubbleShootInterface mBubbleShootCallback;
    private FragmentActivity mActivity;
    private View mRootView;
    private QuestionsModel questionsModel;
    private RelativeLayout mainLayout;

    /**
     * The word each bubble started with, and the question word that goes with each option word.
     */
    private final HashMap<View, String> bubbleWords = new HashMap<>();
    /**
     * Keyed by the trimmed question word and filled once in loadBubbles.
     */
    private final HashMap<String, String> rightPairs = new HashMap<>();
    private final List<String> questionWords = new ArrayList<>();
    private final List<CircularTextViewMatch> bubbles = new ArrayList<>();
    /**
     * Joined bubbles: the bubble dropped on, to the bubble dragged.
     */
    private final HashMap<View, View> joined = new HashMap<>();
    /**
     * Kept as a field so bubbleFall reports the same verdict that submit computed.
     */
    private boolean mIsCorrect;

    BubbleGameMatch(BubbleGameFragment fragment, View view, QuestionsModel questionsModel) {
        mActivity = fragment.getActivity();
        mRootView = view;
        this.questionsModel = questionsModel;
        mBubbleShootCallback = fragment;
    }

    void loadBubbles() {
        FrameLayout questionContainer = mActivity.findViewById(R.id.questions_container);
        // Clears whatever the container held before, so only the match layout is shown.
        questionContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bubble_match, questionContainer);
        mainLayout = questionContainer.findViewById(R.id.main_layout);

        // Example: question "Cat#Dog", right option "Meow#Bark" and wrong option "Woof#Purr" give
        // rightPairs Cat to Meow and Dog to Woof, and the four option bubbles Meow, Bark, Woof and
        // Purr in shuffled order.
        String[] question = questionsModel.getQuestion().split("#");
        String[] correct = questionsModel.getCorrectOption().split("#");
        String[] wrong = questionsModel.getWrongOption1().split("#");
        for (int i = 0; i < QUESTION_BUBBLES.length; i++) {
            questionWords.add(question[i].trim());
            setBubble(mainLayout.findViewById(QUESTION_BUBBLES[i]), question[i].trim());
        }
        rightPairs.put(questionWords.get(0), correct[0].trim());
        rightPairs.put(questionWords.get(1), wrong[0].trim());

        List<String> options = new ArrayList<>();
        // Second words are optional, and blank words are skipped, so a round can show two to four
        // option bubbles.
        for (String word : new String[]{correct[0], correct.length > 1 ? correct[1] : "", wrong[0], wrong.length > 1 ? wrong[1] : ""}) {
            if (!word.trim().isEmpty())
                options.add(word.trim());
        }
        Collections.shuffle(options);
        for (int i = 0; i < OPTION_BUBBLES.length; i++) {
            CircularTextViewMatch bubble = mainLayout.findViewById(OPTION_BUBBLES[i]);
            if (i < options.size())
                setBubble(bubble, options.get(i));
            else
                bubble.setVisibility(View.GONE);
        }
    }

    private void setBubble(CircularTextViewMatch bubble, String word) {
        bubble.setCircleText(word);
        bubble.setActionListener(this);
        bubbleWords.put(bubble, word);
        bubbles.add(bubble);
    }

    @Override
    public void onTouchBeforeDrop(View view, String text) {
    }

    /**
     * A join was undone.
     */
    @Override
    public void onTouchAfterDrop(View view, View view2) {
        // The map is keyed by the bubble that was dropped on, so only that join is removed.
        joined.remove(view);
    }

    @Override
    public void onActionDrop(View view, View view2) {
        // A second drop on the same target replaces the earlier join and does not raise the count.
        joined.put(view, view2);
        if (joined.size() == questionWords.size())
            submit();
    }

    /**
     * Locks the bubbles, judges both joins and sends the answer bubble down.
     */
    private void submit() {
        for (CircularTextViewMatch bubble : bubbles)
            bubble.changeListener(null, null);
        HashMap<String, String> chosen = new HashMap<>();
        for (View target : joined.keySet()) {
            // Either side of a join may be the question word, so each pair is turned around to
            // read question word to option word.
            String first = bubbleWords.get(target), second = bubbleWords.get(joined.get(target));
            if (questionWords.contains(first))
                chosen.put(first, second);
            else
                chosen.put(second, first);
        }
        mIsCorrect = true;
        StringBuilder answer = new StringBuilder();
        for (String word : questionWords) {
            // A question word with no join gives null, and equalsIgnoreCase on null is false, so
            // that answer counts as wrong.
            mIsCorrect &= rightPairs.get(word).equalsIgnoreCase(chosen.get(word));
            // With the example above, the text reads "Cat : Meow and Dog : Woof".
            answer.append(answer.length() > 0 ? " and " : "").append(word).append(" : ").append(chosen.get(word));
        }

        CircularTextView bubble = new CircularTextView(mActivity);
        bubble.setBaseColor(Color.parseColor("#004EA8"));
        bubble.setCircleText(answer.toString());
        bubble.startAnimation();
        bubble.setId(View.generateViewId());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bottom margin equals the height of the bubble_bottom view, so the answer bubble
        // starts just above it.
        lp.bottomMargin = mRootView.findViewById(R.id.bubble_bottom).getHeight();
        mainLayout.addView(bubble, lp);
        // The answer bubble is shown only and does not take touches.
        bubble.setEnabled(false);
        // The fragment learns the verdict before the bubble falls.
        mBubbleShootCallback.onSelect(bubble.getId(), mIsCorrect, 1, answer.toString());
        // The wait gives the new bubble a layout pass, so the getHeight call in bubbleFall reads
        // its real size.
        new Handler().postDelayed(() -> bubbleFall(bubble), 500);
    }

    /**
     * Drops the answer bubble to the bottom of the layout; the fragment then fires the guns.
     */
    private void bubbleFall(CircularTextView bubble) {
        android.animation.ObjectAnimator fall = android.animation.ObjectAnimator.ofFloat(bubble, "y",
                mainLayout.getBottom() - bubble.getHeight());
        fall.setDuration(1300);
        // Together with the 500 ms in submit, the fall begins 1.5 s after the round is judged and
        // lasts 1.3 s.
        fall.setStartDelay(1000);
        fall.setInterpolator(new BounceInterpolator());
        fall.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mBubbleShootCallback.onBubbleFall(mIsCorrect);
            }
        });
        fall.start();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }
}
