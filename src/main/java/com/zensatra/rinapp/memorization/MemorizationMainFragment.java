/*
 * Runs a timed fill-in-the-blank quiz inside a fragment: it loads a question set keyed by the
 * activity's setId, shows each question as a row of word views with an input box wherever a word
 * holds an underscore, and gives the player 20 seconds per question and three lives. A submit, the
 * keyboard's Done action or the timer running out goes through resultAnimation, which records a 1
 * or 0 score, moves the progress bar and plays a coloured circular reveal. A correct answer loads
 * the next question at once; a wrong one shows a review panel whose arrow loads the next question.
 * currentIndex, livesRemaining and the parallel questionList, answerList and scoreList are shared
 * by every step. When lives run out or the questions are used up, endGame hands those lists to
 * MemorizationEndFragment.
 */
package com.zensatra.rinapp.memorization;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.SupportAnimator;
import com.zensatra.rinapp.supportClasses.ViewAnimationUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MemorizationMainFragment extends BaseFragment {

    ImageView memorizationHint;
    RelativeLayout memorizationHintImageLayout, memorizationHintTextLayout, memorizationReview, fullQuestionLayout;
    TextView correctWord;
    AppCompatTextView correctWordHint, hintText;
    TextView memorisationInstructionText;
    View rootView;
    ImageView questionRightBoxes, proceedToNextQues;
    ViewGroup questionFlow;
    LinearLayout memorizationQuestionLayout, livesLayout, correctWrongRevealLayout;
    FrameLayout memorizationSubmit, memorizationProceedLayout;
    RelativeLayout memorizationMainPage, timerLayout;
    /**
     * Points at the input box built most recently by loadQuestion, which is the last blank of the
     * current question; the submit check and the focus request after the entry animation both read
     * it.
     */
    private EditText ed;
    private ProgressBar topProgressMemorization;


    private TextView progressTextMemorization;

    /**
     * Parallel lists filled one entry per question, so entry i of each belongs to question i;
     * loadQuestion appends to questionList and answerList, and resultAnimation appends to
     * scoreList.
     */
    private ArrayList<String> questionList = new ArrayList<>();
    private ArrayList<String> answerList = new ArrayList<>();
    private ArrayList<Integer> scoreList = new ArrayList<>();

    private ArrayList<GameModel> questionSet;
    private boolean hintClicked = false;
    /**
     * Both counts start at 3. totalLives sets how many bolt icons are built, and livesRemaining
     * drops by one on each wrong or timed-out answer, which ends the game at zero.
     */
    private int totalLives = 3, livesRemaining = 3;
    /**
     * Index of the question on screen; it only moves forward through the pre-increment in
     * next_question or in the correct-answer branch of resultAnimation.
     */
    private int currentIndex = 0;
    private int maxCount;
    private FragmentActivity currentActivity;
    private Typeface tf;
    TextView timerSecond, levelScoreText;

    int score = 0;
    /**
     * Cleared while result and transition animations run and set again when they finish; the
     * back-key listener in onResume reads it.
     */
    private boolean backPressedEnabled = true;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_memorization_main, container, false);
        Constants.tagScreen("Memorisation main fragment");
        currentActivity = getActivity();
        // Both typefaces come from font asset paths stored as string resources; tf is kept in a
        // field because loadQuestion applies it to every word view it builds.
        tf = Typeface.createFromAsset(ApplicationClass.getContext().getAssets(), getString(R.string.titillium_regular));
        Typeface semiBoldTf = Typeface.createFromAsset(ApplicationClass.getContext().getAssets(), getString(R.string.titillium_semibold));
        memorizationProceedLayout = rootView.findViewById(R.id.mem_proceed_layout);
        memorizationMainPage = rootView.findViewById(R.id.memorization_main_page);
        if (!hintClicked) {
            memorizationMainPage.setOnClickListener(null);
        }
        memorizationHintImageLayout = rootView.findViewById(R.id.memorization_hint_img_layout);
        fullQuestionLayout = rootView.findViewById(R.id.full_question_layout);
        memorizationHintTextLayout = rootView.findViewById(R.id.memorization_hint_text_layout);
        memorizationReview = rootView.findViewById(R.id.memorization_review);
        timerLayout = rootView.findViewById(R.id.timer_Layout);
        memorizationQuestionLayout = rootView.findViewById(R.id.memorization_question_lay);
        questionRightBoxes = rootView.findViewById(R.id.question_right_boxes);
        proceedToNextQues = rootView.findViewById(R.id.proceed_next_question);
        memorizationHint = rootView.findViewById(R.id.memorization_hint);
        memorizationHint.setOnClickListener(click_hint);
        correctWordHint = rootView.findViewById(R.id.correct_word_hint);
        memorisationInstructionText = rootView.findViewById(R.id.memorisation_instruction_text);
        correctWordHint.setTypeface(tf);
        memorisationInstructionText.setTypeface(tf);
        hintText = rootView.findViewById(R.id.hint_text);
        hintText.setTypeface(tf);
        questionFlow = rootView.findViewById(R.id.question_flow);
        correctWord = rootView.findViewById(R.id.correct_word);
        memorizationSubmit = rootView.findViewById(R.id.memorization_submit);
        // The intent must carry a setId of at least six characters; only its first six characters,
        // plus "ME", select the question set.
        String setId = currentActivity.getIntent().getStringExtra("setId");
        String tempSetId = setId.substring(0, 6);
        try {
            questionSet = GameModel.interviewGameModel(tempSetId + "ME");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // maxCount fixes the number of questions; the progress bar and the "n/total" label are
        // both scaled from it.
        maxCount = questionSet.size();
        correctWord.setTypeface(semiBoldTf);
        correctWrongRevealLayout = rootView.findViewById(R.id.correct_wrong_reveal_layout);
        levelScoreText = rootView.findViewById(R.id.level_score_text);
        timerSecond = rootView.findViewById(R.id.timer_sec);
        livesLayout = rootView.findViewById(R.id.lives_layout);
        Picasso.get().load(R.drawable.memorization_right_boxes).into(questionRightBoxes);
        Picasso.get().load(R.drawable.memorization_arrow).into(proceedToNextQues);
        Picasso.get().load(R.drawable.memorization_idea).into(memorizationHint);
        topProgressMemorization = rootView.findViewById(R.id.top_progress_memorization);
        progressTextMemorization = rootView.findViewById(R.id.progress_text_memorization);
        // Each question takes 10000 progress units, so with 5 questions the max is 50000 and
        // finishing the first question animates the bar to 10000, which is 20%.
        topProgressMemorization.setMax(10000 * maxCount);
        // The label starts as a caret over "0/total" and is moved along the bar by
        // resultAnimation.
        progressTextMemorization.setText(String.format(Locale.US, "^\n%d/%d", currentIndex, maxCount));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        for (int i = 0; i < totalLives; i++) {
            ImageView img = new ImageView(getContext());
            // Each bolt icon is a square 2.5% of the screen height, so a 2000 px tall display
            // gives 50 px icons.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (2.5f * height / 100f), (int) (2.5f * height / 100f));
            layoutParams.setMargins(4, 0, 4, 0);
            Picasso.get().load(R.drawable.bolt_full).into(img);
            livesLayout.addView(img, layoutParams);
        }

        // The page height is zero until the first layout pass, so the views are positioned here as
        // percentages of the measured height; the listener removes itself first so this runs only
        // once.
        memorizationMainPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                memorizationMainPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // With a page height of 2000 px, the correct word sits at y 500, its hint at 700
                // and the proceed and submit buttons at 1700.
                correctWord.setY(25 * memorizationMainPage.getHeight() / 100);
                correctWord.invalidate();
                correctWord.requestLayout();
                correctWordHint.setY(35 * memorizationMainPage.getHeight() / 100);
                correctWordHint.invalidate();
                correctWordHint.requestLayout();
                memorizationProceedLayout.setY(85 * memorizationMainPage.getHeight() / 100);
                memorizationProceedLayout.invalidate();
                memorizationProceedLayout.requestLayout();
                // The timer bar's height is set to 10% of the page height rather than moved.
                timerLayout.getLayoutParams().height = 10 * memorizationMainPage.getHeight() / 100;
                timerLayout.invalidate();
                timerLayout.requestLayout();
                memorizationHintImageLayout.setY(15 * memorizationMainPage.getHeight() / 100);
                memorizationHintImageLayout.invalidate();
                memorizationHintImageLayout.requestLayout();
                memorizationHintTextLayout.setY(15 * memorizationMainPage.getHeight() / 100);
                memorizationHintTextLayout.invalidate();
                memorizationHintTextLayout.requestLayout();
                memorizationQuestionLayout.setY(30 * memorizationMainPage.getHeight() / 100);
                memorizationQuestionLayout.invalidate();
                memorizationQuestionLayout.requestLayout();
                memorizationSubmit.setY(85 * memorizationMainPage.getHeight() / 100);
                memorizationSubmit.invalidate();
                memorizationSubmit.requestLayout();
                questionRightBoxes.setY(55 * memorizationMainPage.getHeight() / 100);
                questionRightBoxes.invalidate();
                questionRightBoxes.requestLayout();
            }
        });
        // Builds the first question only after the views and the lives row exist, because
        // loadQuestion reads them.
        loadQuestion(currentIndex);
        return rootView;
    }

    /**
     * Gets the count left after the decrement and empties the icon at that child index, so with
     * three icons the first loss empties index 2 and the next empties index 1. At zero or below it
     * empties every icon rather than indexing out of range.
     */
    private void reduceLife(int livesRemaining) {
        if (livesRemaining <= 0) {
            for (int i = 0; i < livesLayout.getChildCount(); i++) {
                Picasso.get().load(R.drawable.bolt_empty).into((ImageView) livesLayout.getChildAt(i));
            }
        } else {
            ImageView imageView = (ImageView) livesLayout.getChildAt(livesRemaining);
            Picasso.get().load(R.drawable.bolt_empty).into(imageView);
        }
    }

    /**
     * If lives remain and the index is in range, builds the question's word views, refits the
     * submit listener and plays the entry animations, with the timer started when they finish;
     * otherwise it stops the timer, fades the progress views and calls endGame.
     */
    private void loadQuestion(int currentIndex) {
        questionFlow.removeAllViews();
        // Resets the timer text shown before the countdown's first tick, matching the value that
        // tick shows for a 20 second timer.
        timerSecond.setText("0 : 19");
        // Adds the submit listener back, since submit_answer and the timeout both remove it to
        // block a second answer.
        memorizationSubmit.setOnClickListener(submit_answer);
        if (livesRemaining > 0 && currentIndex < maxCount) {
            String actualQuestion = questionSet.get(currentIndex).getQuestion();
            String answer = questionSet.get(currentIndex).getCorrectOption();
            // Appending here keeps questionList index-aligned with currentIndex, because each
            // index is loaded once and in increasing order.
            questionList.add(StaticFunctions.removeAnswerFromQuestion(actualQuestion, answer));
            // The blanked question is split on single spaces; each word with an underscore becomes
            // an input box and every other word becomes a text view with a trailing space.
            String[] partitionedQuestion = questionList.get(currentIndex).split(" ");
            answerList.add(answer);
            int id = 0;
            for (String word : partitionedQuestion) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (word.contains("_")) {
                    ed = new EditText(currentActivity);
                    // Ids are counted up across both input boxes and text views, so they give each
                    // view's position in the question.
                    ed.setId(id++);
                    ed.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentActivity.getResources().getDimension(R.dimen.medium_text));
                    ed.setFocusable(true);
                    ed.setClickable(false);
                    ed.setBackgroundColor(Color.TRANSPARENT);
                    ed.setHint("______");
                    ed.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    ed.setSingleLine();
                    ed.setInputType(InputType.TYPE_CLASS_TEXT);
                    ed.setTypeface(tf);
                    ed.setText("");
                    ed.setPadding(10, 0, 10, 0);
                    ed.setCursorVisible(true);
                    ed.setTextColor(Color.parseColor("#ffffff"));
                    ed.setHintTextColor(Color.parseColor("#ffffff"));
                    // Pressing Done on the keyboard runs the same path as tapping submit.
                    ed.setOnEditorActionListener((v, actionId, event) -> {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            memorizationSubmit.performClick();
                            handled = true;
                        }
                        return handled;
                    });
                    try {
                        // Asks for the soft keyboard as soon as a blank is built; any failure is
                        // printed and the question is still shown.
                        currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    questionFlow.addView(ed);
                } else {
                    TextView textView = new TextView(currentActivity);
                    textView.setText(String.format("%s ", word));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentActivity.getResources().getDimension(R.dimen.medium_text));
                    textView.setTextColor(Color.WHITE);
                    textView.setTypeface(tf);
                    textView.setPadding(10, 0, 10, 0);
                    questionFlow.addView(textView, layoutParams);
                    textView.setId(id++);
                }
            }
            ObjectAnimator meAlpha = ObjectAnimator.ofFloat(memorizationHintImageLayout, "alpha", 0, 1);
            meAlpha.setDuration(1000);
            memorizationHintImageLayout.setVisibility(View.VISIBLE);
            meAlpha.setInterpolator(new OvershootInterpolator());
            meAlpha.start();

            ObjectAnimator meSubmitAlpha = ObjectAnimator.ofFloat(memorizationSubmit, "alpha", 0, 1);
            meSubmitAlpha.setDuration(1000);
            memorizationSubmit.setVisibility(View.VISIBLE);
            meSubmitAlpha.setInterpolator(new OvershootInterpolator());
            meSubmitAlpha.start();

            ObjectAnimator tlTranslate = ObjectAnimator.ofFloat(rootView.findViewById(R.id.lives_layout), "translationY", -50, 0);
            tlTranslate.setDuration(1000);
            tlTranslate.setInterpolator(new OvershootInterpolator());
            tlTranslate.start();

            timerLayout.setVisibility(View.VISIBLE);
            ObjectAnimator timerTranslate = ObjectAnimator.ofFloat(timerSecond, "translationY", -50, 0);
            timerTranslate.setDuration(1000);
            timerTranslate.setInterpolator(new OvershootInterpolator());
            timerTranslate.start();

            ObjectAnimator flipAnim = ObjectAnimator.ofFloat(memorizationQuestionLayout, "rotationX", 90f, -15f, 15f, 0f);
            flipAnim.setDuration(1000);

            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(memorizationQuestionLayout, "alpha", .25f, .5f, .75f, 1f);
            alphaAnim.setDuration(1000);

            // The countdown starts and the input takes focus only once the question has faded in,
            // so the 20 seconds are not spent on the animation. countDownTimer is null after
            // onDestroy, hence the check.
            alphaAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (countDownTimer != null) {
                        countDownTimer.start();
                    }
                    ed.requestFocus();
                }
            });
            try {
                flipAnim.start();
                alphaAnim.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // STUFF TO DO AFTER GAME END
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            topProgressMemorization.animate().alpha(0).setDuration(500).withLayer().start();
            progressTextMemorization.animate().alpha(0).setDuration(500).withLayer().start();
            endGame();
        }
    }

    /**
     * Packs the three lists, the remaining lives and the score into the arguments of a new
     * MemorizationEndFragment and swaps it into memorization_container. commitAllowingStateLoss
     * does not throw if the activity has already saved its state.
     */
    private void endGame() {
        Bundle args = new Bundle();
        FragmentTransaction ft = currentActivity.getSupportFragmentManager().beginTransaction();
        MemorizationEndFragment memorizationEndFragment = new MemorizationEndFragment();
        args.putStringArrayList("questionList", questionList);
        args.putStringArrayList("answerList", answerList);
        args.putIntegerArrayList("scoreList", scoreList);
        args.putInt("livesRemaining", livesRemaining);
        args.putInt("score", score);
        memorizationEndFragment.setArguments(args);
        ft.replace(R.id.memorization_container, memorizationEndFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Logs the tap, disables the hint button and fades the bulb out. It then shows the current
     * question's hint text and schedules disAppearHint after 3 seconds, which hides the text and
     * brings the button back.
     */
    View.OnClickListener click_hint = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> hintLabel = new HashMap<>();
            hintLabel.put("label", "hint");
            hintLabel.put("action", "clicked hint");
            hintLabel.put("context", "MemorizationMainFragment");
            Constants.tagEvent("ButtonClick", hintLabel);
            // Lets submit and next_question know to hide the hint before they move on.
            hintClicked = true;
            memorizationHint.setOnClickListener(null);
            ObjectAnimator me = ObjectAnimator.ofFloat(memorizationHintImageLayout, "alpha", 1f, 0f);
            me.setDuration(500);
            me.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ObjectAnimator mtr = ObjectAnimator.ofFloat(memorizationHintTextLayout, "alpha", 0f, 1f);
                    mtr.setDuration(500);
                    hintText.setText(questionSet.get(currentIndex).getHint());
                    memorizationHintTextLayout.setVisibility(View.VISIBLE);
                    memorizationHintImageLayout.setVisibility(View.INVISIBLE);
                    try {
                        mtr.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            try {
                me.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Drops any hide still pending from an earlier hint, so only the latest 3 second delay
            // runs.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            handler = new Handler();
            handler.postDelayed(() -> disAppearHint(), 3000);
        }
    };
    Handler handler;

    /**
     * Compares the last input box with the stored answer and passes the outcome to
     * resultAnimation, which updates lives, score list and progress and decides between the next
     * question and the review panel.
     */
    private View.OnClickListener submit_answer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> submit = new HashMap<>();
            submit.put("label", "submit");
            submit.put("context", "MemorizationMainFragment");
            Constants.tagEvent("ButtonClick", submit);
            // Removing its own listener makes extra taps do nothing until loadQuestion sets it
            // again for the next question.
            memorizationSubmit.setOnClickListener(null);
            if (hintClicked) {
                disAppearHint();
            }
            // Stops the countdown so onFinish cannot report a second, wrong result for an answer
            // already judged.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Both sides are lowercased and trimmed, so an input of " Paris " matches a stored
            // "paris".
            if (ed.getText() != null && ed.getText().toString().toLowerCase(Locale.ENGLISH).trim().equals(answerList.get(currentIndex).trim().toLowerCase(Locale.ENGLISH))) {
                score = score + 1;
                levelScoreText.setText(String.valueOf(score));
                resultAnimation(true);
                Constants.playRawFile(R.raw.sound_shuffle_correct);


            } else {
                resultAnimation(false);
                Constants.playRawFile(R.raw.sound_shuffle_wrong);
                // Vibrates for 500 ms only when vibEnabled() returns true.
                if (StoreRetrieveDetails.getInstance().vibEnabled()) {
                    Vibrator v1 = (Vibrator) currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    v1.vibrate(500);
                }
            }
        }
    };

    /**
     * Runs from the review panel's arrow: it blocks back, hides any shown hint and fades out the
     * review and the correct word, then loads the question after the current one.
     */
    private View.OnClickListener next_question = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> continueLabel = new HashMap<>();
            continueLabel.put("label", "next");
            continueLabel.put("context", "MemorizationMainFragment");
            Constants.tagEvent("ButtonClick", continueLabel);
            backPressedEnabled = false;
            // Removing the listener stops a double tap from skipping a question; resultAnimation
            // sets it again on the next wrong answer.
            proceedToNextQues.setOnClickListener(null);
            if (hintClicked) {
                disAppearHint();
            }
            Constants.playRawFile(R.raw.button);
            questionFlow.removeAllViews();
            ObjectAnimator me = ObjectAnimator.ofFloat(memorizationReview, "alpha", 1f, 0f);
            me.setDuration(400);
            me.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ObjectAnimator word = ObjectAnimator.ofFloat(correctWordHint, "alpha", 1f, 0f);
                    word.setDuration(200);
                    word.start();
                    ObjectAnimator word2 = ObjectAnimator.ofFloat(correctWord, "alpha", 1f, 0f);
                    word2.setDuration(200);
                    word2.start();
                    proceedToNextQues.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    backPressedEnabled = true;
                    memorizationReview.setVisibility(View.INVISIBLE);
                    // The pre-increment moves currentIndex before loading, so loadQuestion sees
                    // the new index or ends the game when it passes the last question.
                    loadQuestion(++currentIndex);
                }
            });
            me.start();
        }
    };

    /**
     * One timer of 20 seconds ticking each second, reused for every question; start() in
     * loadQuestion begins a fresh 20 second count each time.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(20000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Prints minutes and leftover seconds, so 19000 ms left gives "0 : 19" and 5000 ms
            // gives "0 : 5", with no zero padding.
            timerSecond.setText(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)) + " : " +
                    String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
        }

        @Override
        public void onFinish() {
            countDownTimer.cancel();
            // As after a submit, the question takes no further answer.
            memorizationSubmit.setOnClickListener(null);
            // A timeout counts as a wrong answer: a life is lost and the review panel is shown.
            resultAnimation(false);
        }
    };

    /**
     * Fades the hint text from its current alpha to 0, then shows the bulb again, clears
     * hintClicked and refits the hint button's listener, so a new hint can be asked for.
     */
    private void disAppearHint() {
        ObjectAnimator mtr = ObjectAnimator.ofFloat(memorizationHintTextLayout, "alpha", 0f);
        mtr.setDuration(500);
        mtr.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ObjectAnimator me = ObjectAnimator.ofFloat(memorizationHintImageLayout, "alpha", 0f, 1f);
                me.setDuration(500);
                hintClicked = false;
                memorizationHint.setOnClickListener(click_hint);
                memorizationHintTextLayout.setVisibility(View.INVISIBLE);
                memorizationHintImageLayout.setVisibility(View.VISIBLE);
                try {
                    me.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            mtr.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Settles one answer: it hides the keyboard, moves the progress label and bar one question on,
     * records 1 or 0 in scoreList and takes a life when wrong. It then plays a circular reveal in
     * green or red; a correct answer loads the next question right away, and a wrong one fades in
     * the review panel with the hint and the correct answer.
     */
    private void resultAnimation(boolean isCorrect) {
        backPressedEnabled = false;
        if (currentActivity != null) {
            View view = currentActivity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            progressTextMemorization.setText(String.format(Locale.US, "^\n%d/%d", currentIndex + 1, maxCount));
            // The label is centred on the bar's new fill point; with a 1000 px bar, 5 questions
            // and a 100 px label, after the first question x is 200 - 50 = 150.
            float position = ((float) (currentIndex + 1) / maxCount) * 100 * topProgressMemorization.getWidth() / 100 - (progressTextMemorization.getWidth()) / 2;
            // On the last question the full label width is taken off instead, so the label ends at
            // the bar's right edge rather than half past it.
            if (currentIndex + 1 == maxCount) {
                position = ((float) (currentIndex + 1) / maxCount) * 100 * topProgressMemorization.getWidth() / 100 - (progressTextMemorization.getWidth());
            }
            ObjectAnimator progressTextOA = ObjectAnimator.ofFloat(progressTextMemorization, "x", position);
            progressTextOA.setDuration(500);
            progressTextOA.setInterpolator(new AnticipateOvershootInterpolator(.7f));
            progressTextOA.start();
            startProgressAnimation(topProgressMemorization, (currentIndex + 1) * 10000);

            if (isCorrect) {
                correctWrongRevealLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.memory_correct));
                scoreList.add(1);
            } else {
                correctWrongRevealLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.rin_red));
                livesRemaining = livesRemaining - 1;
                reduceLife(livesRemaining);
                scoreList.add(0);
            }
            int x = memorizationMainPage.getWidth() / 2;
            int y = memorizationMainPage.getHeight() / 2;
            int startRadius = 0;
            // The reveal grows from the page centre to a radius equal to the page's larger side,
            // which is enough to cover the whole page.
            int endRadius = Math.max(memorizationMainPage.getWidth(), memorizationMainPage.getHeight());

            ObjectAnimator memorizationAlpha = ObjectAnimator.ofFloat(memorizationSubmit, "alpha", 1f, 0f);
            memorizationAlpha.setDuration(300);
            memorizationAlpha.start();
            SupportAnimator anim = ViewAnimationUtils.createCircularReveal(correctWrongRevealLayout, x, y, startRadius, endRadius);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(800);

            anim.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {
                    correctWrongRevealLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd() {
                    // Only a wrong answer stops on the review panel; the back key is enabled again
                    // only once that panel has faded in.
                    if (!isCorrect) {
                        ObjectAnimator memRev = ObjectAnimator.ofFloat(memorizationReview, "alpha", 0f, 1f);
                        memRev.setDuration(400);
                        memRev.setInterpolator(new OvershootInterpolator(.7f));
                        memRev.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                backPressedEnabled = true;
                                correctWrongRevealLayout.setVisibility(View.GONE);
                                memorizationHintImageLayout.setVisibility(View.GONE);
                                memorizationSubmit.setVisibility(View.GONE);
                                timerLayout.setVisibility(View.GONE);

                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                memorizationSubmit.setOnClickListener(null);
                                if (isCorrect) {
                                    memorizationReview.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.memory_correct));
                                } else {
                                    memorizationReview.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.rin_red));
                                }
                                memorizationReview.setVisibility(View.VISIBLE);
                                correctWordHint.setVisibility(View.VISIBLE);
                                correctWord.setVisibility(View.VISIBLE);
                                proceedToNextQues.setVisibility(View.VISIBLE);
                                proceedToNextQues.setOnClickListener(next_question);
                                correctWordHint.setAlpha(1);
                                correctWord.setAlpha(1);
                            }
                        });
                        memRev.start();
                        // The hint and correct answer are filled in as the fade begins;
                        // currentIndex has not moved yet, so they belong to the question just
                        // answered.
                        correctWordHint.setText(questionSet.get(currentIndex).getHint());
                        correctWord.setText(answerList.get(currentIndex));
                    } else {
                        // A correct answer goes straight on, so the next question is built while
                        // the green reveal is hidden.
                        loadQuestion(++currentIndex);
                        correctWrongRevealLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationRepeat() {

                }
            });
            anim.start();
        }

    }

    /**
     * Animates the bar from its current progress to the given value over half a second, easing
     * out; a failure to start is only printed.
     */
    public static void startProgressAnimation(ProgressBar progressBar, int value) {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", value);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        try {
            animation.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen view to the application's analytics tracker every time the fragment
        // resumes.
        Tracker mTracker = ((ApplicationClass) currentActivity.getApplication()).getDefaultTracker();
        mTracker.setScreenName("memorization_main");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (getView() == null) {
            return;
        }
        // The root view must be focusable and focused to receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Each back-key release is consumed, so back never leaves this screen through this view.
        // When backPressedEnabled is true, that press only hides the keyboard and clears the flag.
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                if (backPressedEnabled) {
                    backPressedEnabled = false;
                    View view = currentActivity.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                return true;
            }
            return false;
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks and onFinish from touching views after the fragment is destroyed;
        // setting the field to null is what the null checks in the other methods test for.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}
