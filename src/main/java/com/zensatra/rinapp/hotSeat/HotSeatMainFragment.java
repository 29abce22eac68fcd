/*
 * Runs a timed, type-the-answer quiz round over the question list held by HotSeatActivity, one
 * question at a time, with a limited number of lives. onCreateView shuffles the questions, derives
 * the lives, builds a progress strip and a heart row, and calls loadQuestions. loadQuestions
 * rebuilds the question view and either starts the 30-second timer or hands the totals to
 * HotSeatEndFragment. A correct submit in answerOnClick scores and advances. A wrong submit, a
 * timeout or a progress-bar tap goes through showDialog, which costs a life and shows the correct
 * answer until its button advances. questionIndex, mLivesRemaining, the scores and answerList are
 * shared by all of these steps.
 */
package com.zensatra.rinapp.hotSeat;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.StaticFunctions;
import com.zensatra.rinapp.game.GameModel;
import com.zensatra.rinapp.lesson.themes.BubbleShoot.BubbleGameFill;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class HotSeatMainFragment extends BaseFragment {
    /**
     * Most view fields here are reassigned on every loadQuestions call because the question layout
     * is inflated anew each time, so they always point at the current question's views. rootView,
     * topProgressLayout and commonTopHeartLayout are set once in onCreateView and last for the
     * whole round.
     */
    private AppCompatTextView hsQuestionText;
    private FrameLayout hsQuestionContainerLayout, hsProgressLayout;
    private ImageView hsQuesSubmit;
    RelativeLayout hsMainPage;
    LinearLayout hsQuestionLayout, hsAnswerLayout;

    View rootView;
    FragmentActivity currentActivity;
    /**
     * Belongs to the activity's layout, not this fragment's. It holds one segment per question,
     * and a segment's child index equals the questionIndex it is coloured for.
     */
    LinearLayout topProgressLayout;
    private ProgressBar quesProgress;
    /**
     * Non-null only while a question is being timed. Every path that ends a question cancels it
     * and sets it to null, and the progress-bar tap uses that null as its guard.
     */
    private CountDownTimer mCountDownTimer;
    Handler handler;
    EditText hsQuesEditText;
    private ImageView hsQuesDialogFab;
    /**
     * Index into the shuffled hotSeatModel. It is advanced only by the pre-increment in the two
     * animation-end callbacks that call loadQuestions.
     */
    int questionIndex = 0;
    private RelativeLayout hsQuesAnsLayout;
    private RelativeLayout hsQuesDialogLayout;
    private TextView hsQuesRightWrongText;
    private ImageView quesDialogImage;
    private TextView quesDialogKeyword, quesDialogExp;
    private LinearLayout quesAnswerDisplayLayout;
    private int screenHeight, screenWidth;
    private RelativeLayout quesEditLayout;
    /**
     * Starts at about 30% of the question count and drops by one in each showDialog call. When it
     * reaches zero, the next loadQuestions call ends the round.
     */
    private int mLivesRemaining = 0;
    private LinearLayout commonTopHeartLayout, wrongQuestionIconLayout;
    /**
     * Time allowed per question in milliseconds. It is also used as the progress bar's max, so the
     * bar's progress is elapsed milliseconds.
     */
    private long timeToAnswer = 30000;
    ArrayList<GameModel> hotSeatModel;
    ImageView editTickImage;
    View editTextLine;
    /**
     * A correct submit adds 3 and a wrong submit subtracts 1, while a timeout or a give-up costs a
     * life but no points. For example, 4 correct answers and 2 wrong submits give 12 - 2 = 10.
     */
    int scoreAchieved = 0, correctAnswers = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hot_seat_main, container, false);
        handler = new Handler();
        Constants.tagScreen("Flash Card Main");
        // The activity is cast to HotSeatActivity below, so this fragment must be hosted by that
        // activity.
        currentActivity = new WeakReference<FragmentActivity>(getActivity()).get();
        topProgressLayout = currentActivity.findViewById(R.id.hs_top_progress_layout);
        commonTopHeartLayout = rootView.findViewById(R.id.common_top_heart_layout);
        hotSeatModel = ((HotSeatActivity) currentActivity).questionSet;
        // hotSeatModel refers to the activity's own list, so the shuffle reorders that list in
        // place.
        Collections.shuffle(hotSeatModel);
        // Lives are 30% of the question count, rounded up. For example, 10 questions give 3 lives
        // and 7 questions give ceil(2.1) = 3. An empty list gives 0 lives, so loadQuestions goes
        // straight to the end screen.
        mLivesRemaining = (int) (Math.ceil(hotSeatModel.size() * 0.3));
        int l = mLivesRemaining;
        setProgress();
        // loadQuestions must run before the loop below because it is where screenHeight is
        // measured. Without it, the heart icons would be sized from 0.
        loadQuestions(questionIndex);
        handler.postDelayed(this::fcLifeAnimation, TIME_LIFE_ANIMATION);
        for (int i = 0; i < l; i++) {
            ImageView imageView = new ImageView(currentActivity);
            // Each life icon is a square 4% of the screen height with 0.8% padding. On a 2000 px
            // tall screen that is 80 px with 16 px padding.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (4 * (screenHeight * 1f / 100)), (int) (4 * (screenHeight * 1f / 100)));
            params.setMargins(3, 0, 3, 0);
            imageView.setPadding((int) (screenHeight * 0.8f / 100), (int) (screenHeight * 0.8f / 100), (int) (screenHeight * 0.8f / 100), (int) (screenHeight * 0.8f / 100));
            imageView.setBackgroundResource(R.drawable.circle_filled_white);
            Picasso.get().load(R.drawable.bolt_full).into(imageView);
            commonTopHeartLayout.addView(imageView, params);
        }
        return rootView;
    }

    /**
     * Marks a lost life by emptying the icon at index lifeRemaining, which is the rightmost icon
     * still full. With 3 lives: at 2 remaining child 2 is emptied, at 1 remaining child 1 is
     * emptied, and at 0 or below every icon is emptied at once.
     */
    private void setEmptyHeart(int lifeRemaining) {
        if (lifeRemaining <= 0) {
            for (int k = 0; k < commonTopHeartLayout.getChildCount(); k++) {
                Picasso.get().load(R.drawable.bolt_empty).into(((ImageView) commonTopHeartLayout.getChildAt(k)));
            }
        } else {
            Picasso.get().load(R.drawable.bolt_empty).into(((ImageView) commonTopHeartLayout.getChildAt(lifeRemaining)));
        }
    }


    /**
     * Shows the heart row by growing it from scale 0 to 1 with a slight overshoot. showDialog
     * shrinks and hides the row, so each new question brings it back this way.
     */
    private void fcLifeAnimation() {
        commonTopHeartLayout.setVisibility(View.VISIBLE);
        commonTopHeartLayout.setScaleX(0f);
        commonTopHeartLayout.setScaleY(0f);
        commonTopHeartLayout.animate().scaleY(1f).setDuration(500).withLayer().setInterpolator(new OvershootInterpolator(0.8f)).start();
        commonTopHeartLayout.animate().scaleX(1f).setDuration(500).withLayer().setInterpolator(new OvershootInterpolator(0.8f)).start();
    }

    /**
     * Rebuilds the top strip with one equal-weight segment per question, all in the neutral
     * background. The answer paths later recolour segments green or red by index.
     */
    private void setProgress() {
        topProgressLayout.removeAllViews();
        for (int i = 0; i < hotSeatModel.size(); i++) {
            FrameLayout topProgress = new FrameLayout(currentActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(3, 3, 3, 3);
            topProgress.setBackgroundResource(R.drawable.hs_progress);
            topProgress.setLayoutParams(params);
            topProgressLayout.addView(topProgress);
        }
    }

    /**
     * Rebuilds the whole question screen for questionIndex and then starts that question or, once
     * the index passes the last question or no lives remain, closes the round. Views are found
     * again after each inflate, so translations or listeners left on the old views do not carry
     * over.
     */
    final void loadQuestions(int questionIndex) {
        Typeface mRobotoCondensed = Typeface.createFromAsset(currentActivity.getAssets(), getString(R.string.titillium_semibold));
        Typeface robotoRegular = Typeface.createFromAsset(currentActivity.getAssets(), getString(R.string.titillium_regular));
        FrameLayout container = rootView.findViewById(R.id.hs_question_container);
        // Drops the previous question's views so that only one inflated question layout sits in
        // the container.
        container.removeAllViews();
        View viewFlater;

        LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Inflating with the container as root attaches the layout and returns the container
            // itself, so the lookups below search within it.
            viewFlater = inflater.inflate(R.layout.fragment_hot_seat_questions, container);
        } else viewFlater = null;
        hsMainPage = viewFlater.findViewById(R.id.hs_main_page);
        TextView typeCorrectTitle = viewFlater.findViewById(R.id.type_correct_title);
        hsQuestionLayout = viewFlater.findViewById(R.id.hs_question_layout);
        hsAnswerLayout = viewFlater.findViewById(R.id.hs_answer_layout);
        wrongQuestionIconLayout = viewFlater.findViewById(R.id.wrong_question_icon_layout);
        hsQuestionContainerLayout = viewFlater.findViewById(R.id.hs_question_container_layout);
        hsProgressLayout = viewFlater.findViewById(R.id.hs_progress_layout);
        hsQuestionText = viewFlater.findViewById(R.id.hs_question_text);
        hsQuestionText.setTypeface(robotoRegular);
        hsQuesEditText = viewFlater.findViewById(R.id.hs_ques_edit_text);
        hsQuesSubmit = viewFlater.findViewById(R.id.hs_ques_edit_submit);
        quesEditLayout = viewFlater.findViewById(R.id.hs_ques_edit_layout);
        quesProgress = viewFlater.findViewById(R.id.hs_ques_progress);
        hsQuesDialogFab = viewFlater.findViewById(R.id.hs_ques_dialog_fab);
        quesAnswerDisplayLayout = viewFlater.findViewById(R.id.dialog_ques_answer_display_layout);
        quesDialogImage = viewFlater.findViewById(R.id.hs_ques_dialog_image);
        quesDialogKeyword = viewFlater.findViewById(R.id.hs_ques_dialog_keyword);
        quesDialogExp = viewFlater.findViewById(R.id.hs_ques_dialog_exp);
        hsQuesAnsLayout = viewFlater.findViewById(R.id.hs_ques_ans_layout);
        hsQuesDialogLayout = viewFlater.findViewById(R.id.hs_ques_dialog_layout);
        hsQuesRightWrongText = viewFlater.findViewById(R.id.hs_ques_right_wrong_text);

        quesDialogKeyword.setTypeface(mRobotoCondensed);
        typeCorrectTitle.setTypeface(mRobotoCondensed);
        editTickImage = viewFlater.findViewById(R.id.edit_tick_image);
        editTextLine = viewFlater.findViewById(R.id.edit_text_line);
        Picasso.get().load(R.drawable.tick_green_circle).into(editTickImage);


        hsQuesEditText.clearFocus();
        // The submit button is visible only while the answer field has focus. Gaining focus also
        // asks the window to show the keyboard and resize for it.
        hsQuesEditText.setOnFocusChangeListener((view, b) -> {
            if (b) {
                currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                hsQuesSubmit.setVisibility(View.VISIBLE);

            } else {
                hsQuesSubmit.setVisibility(View.GONE);
            }
        });

        // Max is 30000 because the timer reports elapsed milliseconds directly as progress.
        quesProgress.setMax((int) timeToAnswer);
        quesProgress.setProgress(0);
        // Tapping the bar while the timer runs gives up the question through showDialog, the same
        // path as a wrong answer or a timeout.
        quesProgress.setOnClickListener(view -> {
            // The null check keeps a second tap, or a tap after the question has ended, from
            // calling showDialog again and costing another life.
            if (mCountDownTimer != null) {
                showDialog();
            }
        });

        Picasso.get().load(R.drawable.fc_right_arrow).into(hsQuesDialogFab);
        Picasso.get().load(R.drawable.submit_white).into(hsQuesSubmit);

        // Screen size in pixels drives every percentage-based size below and the heart icon size
        // in onCreateView.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager window =
                (WindowManager) currentActivity.getWindowManager();
        window.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // Sizes are applied after the first layout pass so that hsMainPage has a real height for
        // the slide-in animations.
        hsMainPage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself at once, so the sizing and entry animations
                        // run once per inflated layout and not on every later layout pass.
                        hsMainPage.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);

                        // Sizes are fixed fractions of the screen. On a 1000 by 2000 px screen the
                        // question panel becomes 900 by 1200 px and the answer panel 900 by 600
                        // px.
                        hsQuestionLayout.getLayoutParams().height = screenHeight * 60 / 100;
                        hsQuestionLayout.getLayoutParams().width = screenWidth * 90 / 100;
                        hsQuestionLayout.invalidate();
                        hsQuestionLayout.requestLayout();

                        hsAnswerLayout.getLayoutParams().height = screenHeight * 30 / 100;
                        hsAnswerLayout.getLayoutParams().width = screenWidth * 90 / 100;
                        hsAnswerLayout.invalidate();
                        hsAnswerLayout.requestLayout();

                        hsQuestionContainerLayout.getLayoutParams().height = (int) (screenHeight * 30 / 100);
                        hsQuestionContainerLayout.invalidate();
                        hsQuestionContainerLayout.requestLayout();

                        quesEditLayout.getLayoutParams().height = screenHeight * 10 / 100;
                        quesEditLayout.invalidate();
                        quesEditLayout.requestLayout();

                        hsQuesSubmit.getLayoutParams().height = screenHeight * 7 / 100;
                        hsQuesSubmit.getLayoutParams().width = screenHeight * 7 / 100;
                        hsQuesSubmit.invalidate();
                        hsQuesSubmit.requestLayout();

                        editTickImage.getLayoutParams().height = screenHeight * 5 / 100;
                        editTickImage.getLayoutParams().width = screenHeight * 5 / 100;
                        editTickImage.invalidate();
                        editTickImage.requestLayout();

                        hsProgressLayout.getLayoutParams().height = (int) (screenHeight * 5.5f / 100);
                        hsProgressLayout.getLayoutParams().width = screenHeight * 20 / 100;
                        hsProgressLayout.invalidate();
                        hsProgressLayout.requestLayout();

                        hsQuesDialogFab.setY(screenHeight * 80 / 100);
                        hsQuesDialogFab.getLayoutParams().height = screenHeight * 10 / 100;
                        hsQuesDialogFab.getLayoutParams().width = screenHeight * 10 / 100;
                        hsQuesDialogFab.invalidate();
                        hsQuesDialogFab.requestLayout();

                        quesAnswerDisplayLayout.getLayoutParams().height = screenHeight * 45 / 100;
                        quesAnswerDisplayLayout.getLayoutParams().width = screenWidth * 80 / 100;
                        quesAnswerDisplayLayout.invalidate();
                        quesAnswerDisplayLayout.requestLayout();

                        quesDialogImage.getLayoutParams().height = screenWidth * 15 / 100;
                        quesDialogImage.getLayoutParams().width = screenWidth * 15 / 100;
                        quesDialogImage.invalidate();
                        quesDialogImage.requestLayout();

                        // Starts the question panel a full page height below its place and slides
                        // it up to 0. It is made visible only when the animation starts, so it
                        // never shows at its resting position first.
                        ObjectAnimator animation = ObjectAnimator.ofFloat(hsQuestionLayout, "translationY", hsMainPage.getHeight(), 0);
                        animation.setDuration(500);
                        animation.setInterpolator(new AnticipateInterpolator(0.7f));
                        animation.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                hsQuestionLayout.setVisibility(View.VISIBLE);
                            }
                        });
                        animation.start();
                        ObjectAnimator animation1 = ObjectAnimator.ofFloat(hsAnswerLayout, "translationY", hsMainPage.getHeight(), 0);
                        animation1.setDuration(500);
                        // The answer panel follows 100 ms behind the question panel, so the two
                        // arrive staggered.
                        animation1.setStartDelay(100);
                        animation1.setInterpolator(new AnticipateInterpolator(0.7f));
                        animation1.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                hsAnswerLayout.setVisibility(View.VISIBLE);
                            }
                        });
                        animation1.start();
                    }

                });
        // A fresh Handler replaces the field on each load, and the delayed call re-shows the heart
        // row that showDialog had hidden.
        handler = new Handler();
        handler.postDelayed(this::fcLifeAnimation, TIME_LIFE_ANIMATION);
        // Resets the per-question state: dialog hidden, tick hidden, grey answer text and answer
        // area shown.
        hsQuesDialogLayout.setVisibility(View.INVISIBLE);
        editTickImage.setVisibility(View.GONE);
        hsQuesEditText.setTextColor(ContextCompat.getColor(currentActivity, R.color.hot_seat_ans_grey));
        hsQuesAnsLayout.setVisibility(View.VISIBLE);
        hsQuesEditText.clearFocus();
        // Both conditions are checked, so running out of lives ends the round even when questions
        // remain.
        if (questionIndex < hotSeatModel.size() && mLivesRemaining > 0) {
            removeAnswerFromQuestion(questionIndex);
            // Records the correct option of each question reached, in shuffled order, for the end
            // screen.
            answerList.add(hotSeatModel.get(questionIndex).getCorrectOption());
            hsQuesEditText.setText("");
            // The submit listener detaches itself on each click, so it is attached again for every
            // new question.
            hsQuesSubmit.setOnClickListener(answerOnClick);
            startTimer();
        } else {
            // End of round: the timer is stopped so that no late onFinish can call showDialog
            // after the hand-off.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
            commonTopHeartLayout.setScaleX(1f);
            commonTopHeartLayout.setScaleY(1f);
            commonTopHeartLayout.animate().scaleY(0f).setDuration(500).withLayer().setInterpolator(new AnticipateInterpolator()).start();
            commonTopHeartLayout.animate().scaleX(0f).setDuration(500).withLayer().setInterpolator(new AnticipateInterpolator()).start();
            // The 200 ms delay lets the heart row's shrink animation get under way before the
            // fragment is replaced.
            handler.postDelayed(() -> {
                HotSeatEndFragment endFragment = new HotSeatEndFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("correctAnswers", correctAnswers);
                bundle.putInt("questionCount", hotSeatModel.size());
                bundle.putInt("questionPageTotalScore", scoreAchieved);
                // Remaining lives become the bonus, floored at 0. For example, 2 lives left give a
                // bonus of 2.
                bundle.putInt("bonusScore", mLivesRemaining < 0 ? 0 : mLivesRemaining);
                // Clue-page results passed into this fragment are forwarded unchanged, so the end
                // screen receives both pages' figures.
                if (getArguments() != null) {
                    bundle.putInt("correctWords", getArguments().getInt("correctWords"));
                    bundle.putInt("keyWordsSize", getArguments().getInt("keyWordsSize"));
                    bundle.putInt("cluePageTotalScore", getArguments().getInt("cluePageTotalScore"));
                }
                bundle.putStringArrayList("answerList", answerList);
                endFragment.setArguments(bundle);
                FragmentTransaction transaction = currentActivity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.hot_seat_container, endFragment);
                // commitAllowingStateLoss lets the replacement go ahead even if it runs after the
                // activity has saved its state, which commit would reject with an exception.
                transaction.commitAllowingStateLoss();
            }, 200);
        }
    }

    /**
     * Shows the question text after StaticFunctions.removeAnswerFromQuestion has processed it
     * together with that question's correct option.
     */
    private void removeAnswerFromQuestion(int questionNumber) {
        String question = hotSeatModel.get(questionNumber).getQuestion();
        String updatedQuestion = StaticFunctions.removeAnswerFromQuestion(question, hotSeatModel.get(questionNumber).getCorrectOption());
        hsQuestionText.setText(updatedQuestion);
    }

    /**
     * Correct options for each question loaded, appended in loadQuestions and passed to the end
     * fragment as "answerList".
     */
    private ArrayList<String> answerList = new ArrayList<>();
    /**
     * Checks the typed answer against the current question and either starts the wrong-answer flow
     * or plays the correct-answer sequence and advances.
     */
    private View.OnClickListener answerOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Detaches itself first so that repeated taps during the animations cannot score the
            // same question twice.
            view.setOnClickListener(null);
            BubbleGameFill.hideKeyboard(currentActivity, view);
            // Both sides are trimmed and compared ignoring case, so " Paris " matches "paris". Any
            // other text, including empty input, counts as wrong.
            if (!hsQuesEditText.getText().toString().trim().equalsIgnoreCase(hotSeatModel.get(questionIndex).getCorrectOption().trim())) {
                // Only a wrong submit costs a point. showDialog itself does not change the score,
                // so timeouts and give-ups do not.
                scoreAchieved--;
                showDialog();
            } else {
                // Cancelling the timer here keeps its onFinish from also calling showDialog during
                // the one-second celebration.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
                scoreAchieved += 3;
                correctAnswers++;
                Constants.playRawFile(R.raw.sound_car_plane_correct);
                int startColor = ContextCompat.getColor(currentActivity, R.color.hot_seat_ans_grey);
                int endColor = ContextCompat.getColor(currentActivity, R.color.hot_seat_ans_correct);
                // Over 500 ms, the answer text fades from grey to the correct colour and the
                // underline fades from the hint colour to the same colour, while the tick appears.
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
                colorAnimation.setDuration(500); // milliseconds
                colorAnimation.addUpdateListener(animator -> hsQuesEditText.setTextColor((int) animator.getAnimatedValue()));


                int lineStartColor = ContextCompat.getColor(currentActivity, R.color.hot_seat_hint);
                int lineEndColor = ContextCompat.getColor(currentActivity, R.color.hot_seat_ans_correct);
                ValueAnimator lineColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), lineStartColor, lineEndColor);
                lineColorAnimation.setDuration(500); // milliseconds
                lineColorAnimation.addUpdateListener(animator -> editTextLine.setBackgroundColor((int) animator.getAnimatedValue()));

                editTickImage.setVisibility(View.VISIBLE);
                colorAnimation.start();
                lineColorAnimation.start();

                // Waits one second so the player sees the green answer before the panels leave.
                handler.postDelayed(() -> {
                    // Marks this question's strip segment green. This uses the index before it is
                    // incremented, because the increment happens only in the animation end below.
                    topProgressLayout.getChildAt(questionIndex).setBackgroundResource(R.drawable.hs_green_progress);
                    ObjectAnimator animation = ObjectAnimator.ofFloat(hsQuestionLayout, "translationY", -hsMainPage.getHeight());
                    animation.setDuration(500);
                    animation.setInterpolator(new AnticipateInterpolator(0.7f));
                    animation.start();
                    ObjectAnimator animation2 = ObjectAnimator.ofFloat(hsAnswerLayout, "translationY", -hsMainPage.getHeight());
                    animation2.setDuration(500);
                    // The answer panel leaves 200 ms after the question panel, and the next
                    // question is loaded only when this later animation ends.
                    animation2.setStartDelay(200);
                    animation2.setInterpolator(new AnticipateInterpolator(0.7f));
                    animation2.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The pre-increment moves to the next question before loading it.
                            // loadQuestions then either shows it or ends the round.
                            loadQuestions(++questionIndex);
                        }
                    });
                    animation2.start();
                }, 1000);
            }
        }
    };

    /**
     * Wrong-answer flow, shared by a wrong submit, a timeout and a progress-bar tap. It stops the
     * timer, takes a life, slides the question away and shows the correct answer with its review
     * text until the arrow button is tapped.
     */
    final void showDialog() {
        BubbleGameFill.hideKeyboard(ApplicationClass.getContext(), hsQuesEditText);
        // The timer is stopped here as well, because a wrong submit and a progress-bar tap reach
        // this method while it is still running.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        ObjectAnimator animation = ObjectAnimator.ofFloat(hsQuestionLayout, "translationY", -hsMainPage.getHeight());
        animation.setDuration(500);
        animation.setInterpolator(new AnticipateInterpolator(0.7f));
        animation.start();
        // The heart row shrinks along with the panels and is hidden when they finish.
        // loadQuestions later brings it back through fcLifeAnimation.
        ObjectAnimator animation1X = ObjectAnimator.ofFloat(commonTopHeartLayout, "scaleX", 1f, 0f);
        animation1X.setDuration(500);
        animation1X.setInterpolator(new AnticipateInterpolator(0.7f));
        animation1X.start();
        ObjectAnimator animation1Y = ObjectAnimator.ofFloat(commonTopHeartLayout, "scaleY", 1f, 0f);
        animation1Y.setDuration(500);
        animation1Y.setInterpolator(new AnticipateInterpolator(0.7f));
        animation1Y.start();
        ObjectAnimator animation2 = ObjectAnimator.ofFloat(hsAnswerLayout, "translationY", -hsMainPage.getHeight());
        animation2.setDuration(500);
        animation2.setInterpolator(new AnticipateInterpolator(0.7f));
        animation2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the answer panel is off screen, the question area and hearts are hidden and
                // the dialog is shown in their place.
                hsQuesAnsLayout.setVisibility(View.INVISIBLE);
                commonTopHeartLayout.setVisibility(View.INVISIBLE);
                hsQuesDialogLayout.setVisibility(View.VISIBLE);
                // The dialog starts one own-height below its place and slides up to 0 over 600 ms.
                // Its height is read here, after the dialog has been laid out.
                ObjectAnimator dialogAnimation = ObjectAnimator.ofFloat(hsQuesDialogLayout, "translationY", hsQuesDialogLayout.getHeight(), 0);
                dialogAnimation.setDuration(600);
                dialogAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Constants.playRawFile(R.raw.sound_car_plane_wrong);
                        // The icon moves 0 to 15 px and back in 100 ms steps. A repeat count of 5
                        // in reverse mode gives 6 passes, 600 ms in all, ending at 0.
                        ObjectAnimator shake = ObjectAnimator.ofFloat(wrongQuestionIconLayout, "translationX", 0, 15);
                        shake.setDuration(100);
                        shake.setRepeatCount(5);
                        shake.setRepeatMode(ObjectAnimator.REVERSE);
                        shake.start();
                    }
                });
                dialogAnimation.start();
            }
        });
        animation2.start();
        // The life is taken at once, before the animations finish, so the emptied heart and the
        // end check in the next loadQuestions both see the new count.
        mLivesRemaining--;
        setEmptyHeart(mLivesRemaining);
        Picasso.get().load(R.drawable.circular_wrong_red).into(quesDialogImage);
        // If the string resource cannot be read, a literal English text is shown instead.
        try {
            hsQuesRightWrongText.setText(currentActivity.getResources().getText(R.string.wrong_answer_text));
        } catch (Exception e) {
            e.printStackTrace();
            hsQuesRightWrongText.setText("Wrong Answer");
        }
        // The dialog shows the correct option as the keyword and the question's wrong-answer
        // review as the explanation.
        quesDialogKeyword.setText(hotSeatModel.get(questionIndex).getCorrectOption());
        quesDialogExp.setText(hotSeatModel.get(questionIndex).getWrongReview());
        // Marks this question's strip segment red, using the index before it advances.
        topProgressLayout.getChildAt(questionIndex).setBackgroundResource(R.drawable.hs_red_progress);
        // The arrow button is the only way forward from the dialog, so the round waits here until
        // it is tapped.
        hsQuesDialogFab.setOnClickListener(view1 -> {
            // Clearing the listener first means repeated taps start only one transition and
            // advance questionIndex only once.
            hsQuesDialogFab.setOnClickListener(null);
            Constants.playRawFile(R.raw.button);
            ObjectAnimator animation1 = ObjectAnimator.ofFloat(quesDialogImage, "translationY", 0, -hsMainPage.getHeight());
            animation1.setDuration(500);
            animation1.setInterpolator(new AnticipateInterpolator(0.7f));
            animation1.start();
            ObjectAnimator textAnimation = ObjectAnimator.ofFloat(hsQuesRightWrongText, "translationY", 0, -hsMainPage.getHeight());
            textAnimation.setDuration(500);
            textAnimation.setInterpolator(new AnticipateInterpolator(0.7f));
            textAnimation.start();
            ObjectAnimator animation3 = ObjectAnimator.ofFloat(quesAnswerDisplayLayout, "translationY", 0, -hsMainPage.getHeight());
            animation3.setDuration(500);
            animation3.setInterpolator(new AnticipateInterpolator(0.7f));
            animation3.start();
            // Moves the arrow from its 80%-height position to just above the top of the main page,
            // so it leaves together with the dialog contents.
            ObjectAnimator animation4 = ObjectAnimator.ofFloat(hsQuesDialogFab, "y", screenHeight * 80 / 100, hsMainPage.getTop() - hsQuesDialogFab.getHeight());
            animation4.setDuration(500);
            animation4.setInterpolator(new AnticipateInterpolator(0.7f));
            animation4.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The next question loads only after the arrow animation ends. By then any
                    // life loss has been counted, so loadQuestions can end the round if no lives
                    // remain.
                    loadQuestions(++questionIndex);
                }
            });
            animation4.start();
        });
    }

    /**
     * Any previous timer is cancelled first so that two timers can never run together and each
     * call showDialog.
     */
    private void startTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        // Ticks every 10 ms over 30000 ms, so the bar fills smoothly from 0 to max.
        mCountDownTimer = new CountDownTimer(timeToAnswer, 10) {

            public void onTick(long millisUntilFinished) {
                // Progress is the elapsed time. For example, 12000 ms left gives 30000 - 12000 =
                // 18000, so the bar is 60% full.
                quesProgress.setProgress((int) (timeToAnswer - millisUntilFinished));
            }

            public void onFinish() {
                // Running out of time takes the same path as a wrong answer but without the score
                // penalty.
                showDialog();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        // Clears pending callbacks on the current handler, such as the end-screen hand-off, the
        // one-second advance and the heart animation.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Delay in milliseconds before the heart row grows back in after a question is loaded.
     */
    private static final int TIME_LIFE_ANIMATION = 300;
}
