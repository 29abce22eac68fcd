/*
 * Runs a timed two-choice quiz in which each question shows its correct and wrong answers in
 * random slots, and the player picks one and submits before a 20-second countdown ends.
 * onCreateView loads the question set, builds the lives row, positions the regions once the page
 * is laid out, then calls loadQuestion for index 0. Selecting an option arms submit, and
 * submitAnswer scores it, flips the card, updates lives and progress, and reveals a review panel
 * whose forward arrow loads the next index. A timeout scores a miss and advances directly, and
 * when questions or lives run out endSkills hands the collected lists and score to
 * FlipEndFragment.
 */
package com.zensatra.rinapp.interview.flip;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.game.GameModel;
import com.zensatra.rinapp.supportClasses.ExpandableTextLayoutView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class FlipMainFragment extends BaseFragment {

    /**
     * Records handed to the end screen: questionList and answerList grow when a question is shown,
     * and scoreList gets a 1 or 0 when that question is answered or times out.
     */
    ArrayList<String> questionList = new ArrayList<>();
    ArrayList<String> answerList = new ArrayList<>();
    ArrayList<Integer> scoreList = new ArrayList<>();
    private TextView txt1, txt2, flipTimerSeconds, flipLevelScoreText;
    private ProgressBar topProgressFlip;
    private TextView progressTextFlip;
    private FrameLayout flipSubmitLayout;
    private ImageView flipTopWheel1, flipTopWheel2, flipTopWheel3, submitRipple;
    private LinearLayout flipQuestionLayout, flipOption1Layout, flipOption2Layout;
    private LinearLayout bothOptionsContainer;
    TextView instructionText;
    RelativeLayout flipTimerLayout, flipMainPage, flipReviewLayout;
    AppCompatTextView flipQuestionText;
    ExpandableTextLayoutView flipOption1, flipOption2;
    private LinearLayout livesLayout;
    /**
     * Index into questionSet of the question on screen; both the forward arrow and the timeout
     * pre-increment it before calling loadQuestion.
     */
    private int currentIndex = 0;
    ImageView reviewForward;
    /**
     * Text of the chosen option, compared with equals against the correct option on submit; an
     * empty string means nothing is selected.
     */
    String selectedAns = "";
    /**
     * totalLives sets how many bolt icons are built; livesRemaining drops by one on each wrong
     * answer or timeout, and loadQuestion stops the quiz once it reaches zero.
     */
    private int totalLives = 3, livesRemaining = 3, score = 0;
    ArrayList<GameModel> questionSet;
    String setID;
    private TextView reviewText;
    private Random random;
    /**
     * Option card currently highlighted; submitAnswer flips and measures this view, and submit is
     * only armed by optionsOnClick, which sets it.
     */
    private LinearLayout selectedView = null;
    /**
     * Number of questions in the set; it scales both the progress bar, whose max is maxCount *
     * 10000, and the position of the progress label.
     */
    private int maxCount = 0;
    private Typeface tfRegular;
    ScrollView flipLowerLayout;
    private FragmentActivity currentActivity;

    /**
     * Unhooks itself first so repeated taps cannot advance twice, fades the text and arrow out
     * over 500 ms, then collapses the panel vertically during the next 500 ms before moving on.
     */
    private View.OnClickListener forwardOnClick = v -> {
        Map<String, Object> forwardBtn = new HashMap<>();
        forwardBtn.put("label", "review forward icon");
        forwardBtn.put("context", FlipMainFragment.class.getSimpleName());
        Constants.tagEvent("ButtonClick", forwardBtn);

        reviewForward.setOnClickListener(null);
        Constants.playRawFile(R.raw.button);

        ObjectAnimator reviewTextAlpha = ObjectAnimator.ofFloat(reviewText, "alpha", 1, 0);
        reviewTextAlpha.setDuration(500);
        reviewTextAlpha.start();

        ObjectAnimator reviewForwardAlpha = ObjectAnimator.ofFloat(reviewForward, "alpha", 1, 0);
        reviewForwardAlpha.setDuration(500);
        reviewForwardAlpha.start();

        ObjectAnimator reviewLayoutScaleY = ObjectAnimator.ofFloat(flipReviewLayout, "scaleY", 1, 0);
        reviewLayoutScaleY.setDuration(500);
        reviewLayoutScaleY.setStartDelay(500);
        reviewLayoutScaleY.addListener(new AnimatorListenerAdapter() {
            @Override

            public void onAnimationEnd(Animator animation) {
                super.onAnimationStart(animation);
                flipReviewLayout.setVisibility(View.INVISIBLE);
                reviewText.setVisibility(View.INVISIBLE);
                reviewForward.setVisibility(View.INVISIBLE);
                // Scale goes back to 1 once the panel is hidden, leaving it at full size until the
                // next reveal animates scaleY from 0 again.
                flipReviewLayout.setScaleY(1);
                // Pre-increment moves to the next question before loading; loadQuestion ends the
                // quiz if this passes the last index or no lives remain.
                loadQuestion(++currentIndex);
            }
        });
        reviewLayoutScaleY.start();
    };
    /**
     * Submit is armed only after an option is chosen, and it unhooks itself before scoring so a
     * second tap cannot score the same question twice.
     */
    private View.OnClickListener submitOnClick = v -> {
        Map<String, Object> submit = new HashMap<>();
        submit.put("label", "submit");
        submit.put("context", FlipMainFragment.class.getSimpleName());
        Constants.tagEvent("ButtonClick", submit);
        flipSubmitLayout.setOnClickListener(null);
        if (FlipMainFragment.this.selectedAns.equals(questionSet.get(currentIndex).getCorrectOption())) {
            submitAnswer(true);
        } else {
            submitAnswer(false);
        }
    };
    /**
     * Clears the selection when the page or the lower area is tapped outside an option, disarming
     * submit and removing these background listeners until an option is chosen again.
     */
    private View.OnClickListener optionsDeselect = v -> {
        Map<String, Object> deselectevent = new HashMap<>();
        deselectevent.put("label", "optionsDeselected");
        deselectevent.put("context", FlipMainFragment.class.getSimpleName());
        Constants.tagEvent("ButtonClick", deselectevent);
        FlipMainFragment.this.selectedAns = "";
        FlipMainFragment.this.selectedView = null;
        submitRipple.setVisibility(View.INVISIBLE);

        flipSubmitLayout.setOnClickListener(null);
        flipMainPage.setOnClickListener(null);
        flipLowerLayout.setOnClickListener(null);
        for (int index = 0; index < bothOptionsContainer.getChildCount(); index++) {
            bothOptionsContainer.getChildAt(index).setBackgroundResource(R.drawable.memorization_hint_bg);
        }
    };
    /**
     * Each option card holds its ExpandableTextLayoutView as child 0, and that view's text becomes
     * the answer to compare; the tapped card is highlighted, the other is reset, and both submit
     * and tap-outside deselection are armed.
     */
    private View.OnClickListener optionsOnClick = v -> {
        LinearLayout viewGroup = (LinearLayout) v;
        FlipMainFragment.this.selectedView = (LinearLayout) v;
        FlipMainFragment.this.selectedAns = ((ExpandableTextLayoutView) viewGroup.getChildAt(0)).getLayoutText();
        v.setBackgroundResource(R.drawable.flip_option_selected);

        for (int index = 0; index < bothOptionsContainer.getChildCount(); index++) {
            if (bothOptionsContainer.getChildAt(index) != v)
                bothOptionsContainer.getChildAt(index).setBackgroundResource(R.drawable.memorization_hint_bg);
        }
        submitRipple.setVisibility(View.VISIBLE);
        flipSubmitLayout.setOnClickListener(submitOnClick);
        flipMainPage.setOnClickListener(optionsDeselect);
        flipLowerLayout.setOnClickListener(optionsDeselect);

    };

    /**
     * Scores the current question, then runs the reveal: the chosen card flips for 1 s, the review
     * panel grows from the card after 600 ms, and once the panel is full size the review text and
     * forward arrow fade in while the question and options are hidden.
     */
    private void submitAnswer(boolean isCorrect) {
        int bgColor;
        // Stops the countdown so its onFinish cannot also score this question.
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (isCorrect) {
            bgColor = ContextCompat.getColor(ApplicationClass.getContext(), R.color.flip_purple);
            reviewText.setText(questionSet.get(currentIndex).getCorrectReview());
            flipReviewLayout.setBackgroundColor(bgColor);
            // One scoreList entry per question: 1 for correct, 0 for wrong or timed out.
            scoreList.add(1);

            score++;
            flipLevelScoreText.setText(String.valueOf(score));
            Constants.playRawFile(R.raw.sound_shuffle_correct);
        } else {
            bgColor = ContextCompat.getColor(ApplicationClass.getContext(), R.color.flip_grey);
            reviewText.setText(questionSet.get(currentIndex).getWrongReview());
            flipReviewLayout.setBackgroundColor(bgColor);
            scoreList.add(0);

            // A wrong answer costs a life, and reduceLife empties the matching bolt.
            livesRemaining -= 1;
            reduceLife(livesRemaining);
            Constants.playRawFile(R.raw.sound_shuffle_wrong);
        }

        // Label shows a caret over the count of questions done, e.g. "^\n3/10" after the third of
        // ten.
        progressTextFlip.setText(String.format(Locale.US, "^\n%d/%d", currentIndex + 1, maxCount));

        // Centres the label on the progress point: with a 1000 px bar, 10 questions and an 80 px
        // label, answering the third gives 0.3 * 1000 - 40 = 260; the *100 and /100 cancel, and
        // the half width uses integer division.
        final float x = ((float) (currentIndex + 1) / maxCount) * 100 * topProgressFlip.getWidth() / 100 - (progressTextFlip.getWidth() / 2);
        // On the last question the label is right-aligned instead, so it ends at the bar's end:
        // 1.0 * 1000 - 80 = 920.
        float labelX = (currentIndex + 1 == maxCount) ? (((float) (currentIndex + 1) / maxCount) * 100 * topProgressFlip.getWidth() / 100 - progressTextFlip.getWidth()) : x;
        ObjectAnimator progressX = ObjectAnimator.ofFloat(progressTextFlip, "x", labelX);
        progressX.setDuration(500);
        progressX.setInterpolator(new AnticipateOvershootInterpolator(0.7f));
        progressX.start();

        // Each question is worth 10000 units against a max of maxCount * 10000, so the bar fills
        // in equal steps and is full after the last question.
        startProgressAnimation(topProgressFlip, (currentIndex + 1) * 10000);


        // Captured so the end listener restores the card that actually flipped, even if
        // selectedView is cleared or replaced before the flip ends.
        final LinearLayout flippedView = selectedView;
        ObjectAnimator rotationX = ObjectAnimator.ofFloat(selectedView, "rotationX", 0, 180);
        rotationX.setDuration(1000);
        rotationX.addListener(new AnimatorListenerAdapter() {
            @Override

            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // 400 ms into the flip, the card's text is hidden and its background set to the
                // result colour; the null check covers a selection cleared during that wait.
                new Handler().postDelayed(() -> {
                    if (selectedView != null) {
                        selectedView.getChildAt(0).setVisibility(View.INVISIBLE);
                        selectedView.setBackgroundColor(bgColor);
                    }
                }, 400);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (flippedView != null) {
                    // The card's text is visible again after the flip, ready for the next question
                    // to reuse the card.
                    flippedView.getChildAt(0).setVisibility(View.VISIBLE);
                }
            }
        });
        rotationX.start();


        // Pivot sits at the page's horizontal centre and at the vertical middle of the chosen
        // card, taken from its on-screen position.
        int[] loc = new int[2];
        selectedView.getLocationOnScreen(loc);
        flipReviewLayout.setPivotX(flipMainPage.getWidth() / 2);
        flipReviewLayout.setPivotY(loc[1] + selectedView.getMeasuredHeight() / 2);

        // Both scale animations wait 600 ms into the 1 s flip; scaleX from 0.8 ends at 900 ms,
        // before scaleY from 0, which ends at 1.1 s.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(flipReviewLayout, "scaleX", 0.8f, 1);
        scaleX.setDuration(300);
        scaleX.setStartDelay(600);
        scaleX.addListener(new AnimatorListenerAdapter() {
            @Override

            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The panel becomes visible only as it starts growing, so it never shows at full
                // size before the animation begins.
                flipReviewLayout.setVisibility(View.VISIBLE);
            }
        });
        scaleX.start();

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(flipReviewLayout, "scaleY", 0, 1);
        scaleY.setDuration(500);
        scaleY.setStartDelay(600);
        scaleY.addListener(new AnimatorListenerAdapter() {
            @Override

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ObjectAnimator reviewTextAlpha = ObjectAnimator.ofFloat(reviewText, "alpha", 0, 1);
                reviewTextAlpha.setDuration(500);

                ObjectAnimator reviewForwardAlpha = ObjectAnimator.ofFloat(reviewForward, "alpha", 0, 1);
                reviewForwardAlpha.setDuration(500);
                reviewForwardAlpha.addListener(new AnimatorListenerAdapter() {
                    @Override

                    public void onAnimationStart(Animator animation) {
                        // Once the review text starts appearing, the card is unrotated and the
                        // question screen hidden, and only then is the forward arrow given its
                        // listener.
                        flippedView.setRotationX(0);
                        flipOption1Layout.setVisibility(View.INVISIBLE);
                        flipOption2Layout.setVisibility(View.INVISIBLE);
                        super.onAnimationStart(animation);
                        reviewForward.setVisibility(View.VISIBLE);
                        reviewText.setVisibility(View.VISIBLE);
                        flipQuestionLayout.setVisibility(View.INVISIBLE);
                        flipQuestionText.setVisibility(View.INVISIBLE);
                        instructionText.setVisibility(View.INVISIBLE);
                        reviewForward.setOnClickListener(forwardOnClick);
                    }
                });
                reviewTextAlpha.start();
                reviewForwardAlpha.start();
            }
        });
        scaleY.start();
    }

    /**
     * Empties the bolt at index livesRemaining, so with three bolts a first miss empties child 2
     * and a second empties child 1; at zero or below every bolt is emptied, which also covers the
     * third miss.
     */
    private void reduceLife(int livesRemaining) {
        if (livesRemaining <= 0) {
            for (int i = 0; i < livesLayout.getChildCount(); i++) {
                Picasso.get().load(R.drawable.bolt_empty).into((ImageView) livesLayout.getChildAt(i));
            }
        } else {
            Picasso.get().load(R.drawable.bolt_empty).into((ImageView) livesLayout.getChildAt(livesRemaining));
        }
    }

    /**
     * Builds the screen: reads the set id from the activity intent, loads its questions, creates
     * the lives row, sizes the regions after the first layout pass, and shows question 0.
     */
    @Nullable
    @Override

    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flip_main, container, false);

        Constants.tagScreen("flip game main screen");
        currentActivity = new WeakReference<>(getActivity()).get();
        tfRegular = Typeface.createFromAsset(ApplicationClass.getContext().getAssets(), getString(R.string.titillium_regular));
        random = new Random();
        String tempId = currentActivity.getIntent().getStringExtra("setId");
        // The setId extra must be present and at least six characters long, because only its first
        // six characters are kept.
        setID = tempId.substring(0, 6);

        try {
            // The question set is loaded under the six-character id with "IT" appended.
            questionSet = GameModel.interviewGameModel( setID+"IT");
            int index = 0;
            do {
                index++;

            } while (index < questionSet.size());

        } catch (Exception e) {
            e.printStackTrace();
        }
        maxCount = questionSet.size();

        flipMainPage = view.findViewById(R.id.flip_main_page);
        flipQuestionLayout = view.findViewById(R.id.flip_question_layout);
        flipLowerLayout = view.findViewById(R.id.flip_lower_layout);
        reviewText = view.findViewById(R.id.flip_review_text);
        reviewForward = view.findViewById(R.id.review_forward);
        Picasso.get().load(R.drawable.memorization_arrow).into(reviewForward);
        flipReviewLayout = view.findViewById(R.id.flip_review_layout);
        flipTimerLayout = view.findViewById(R.id.flip_timer_Layout);
        flipSubmitLayout = view.findViewById(R.id.flip_submit_layout);
        flipQuestionText = view.findViewById(R.id.flip_question_text);
        instructionText = view.findViewById(R.id.flip_instruction_text);
        instructionText.setTypeface(tfRegular);

        flipOption1 = view.findViewById(R.id.option1);
        flipOption2 = view.findViewById(R.id.option2);


        flipOption1Layout = view.findViewById(R.id.flip_option1_layout);
        flipOption2Layout = view.findViewById(R.id.flip_option2_layout);
        bothOptionsContainer = view.findViewById(R.id.both_options_container);
        txt1 = view.findViewById(R.id.sample_text1);
        txt2 = view.findViewById(R.id.sample_text2);

        flipTimerSeconds = view.findViewById(R.id.flip_timer_sec);
        flipLevelScoreText = view.findViewById(R.id.level_score_text);
        flipTopWheel1 = view.findViewById(R.id.main_top_wheel1);
        flipTopWheel2 = view.findViewById(R.id.main_top_wheel2);
        flipTopWheel3 = view.findViewById(R.id.main_top_wheel3);
        submitRipple = view.findViewById(R.id.submit_ripple);
        livesLayout = view.findViewById(R.id.lives_layout);
        topProgressFlip = view.findViewById(R.id.top_progress_flip);
        progressTextFlip = view.findViewById(R.id.progress_text_flip);
        // The bar's max is maxCount * 10000, so answering question i animates it to (i + 1) *
        // 10000; the label starts at "^\n0/max".
        topProgressFlip.setMax(maxCount * 10000);

        progressTextFlip.setText(String.format(Locale.US, "^\n%d/%d", currentIndex, maxCount));

        int heightInPixels = 0;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        heightInPixels = displayMetrics.heightPixels;

        // One bolt per life, each a square whose side is 2.5% of the screen height, e.g. 48 px on
        // a 1920 px display, with 4 px side margins.
        for (int i = 0; i < totalLives; i++) {
            ImageView life = new ImageView(getContext());
            int size = (int) (heightInPixels * 2.5f / 100);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            layoutParams.setMargins(4, 0, 4, 0);
            Picasso.get().load(R.drawable.bolt_full).into(life);
            livesLayout.addView(life, layoutParams);
        }
        // Both options share one listener; it tells them apart by the clicked view.
        flipOption1Layout.setOnClickListener(optionsOnClick);
        flipOption2Layout.setOnClickListener(optionsOnClick);

        // Runs once after the first layout, when the page height is known, then removes itself;
        // regions are placed as percentages of that height, e.g. at 1000 px the question band
        // spans 150–350, the options 350–860 and submit 870–950.
        flipMainPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                flipMainPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                flipQuestionLayout.setY(15 * flipMainPage.getHeight() / 100);
                flipQuestionLayout.getLayoutParams().height = 20 * (flipMainPage.getHeight()) / 100;
                flipQuestionLayout.invalidate();
                flipQuestionLayout.requestLayout();

                flipLowerLayout.setY(35 * flipMainPage.getHeight() / 100);
                flipLowerLayout.getLayoutParams().height = 51 * (flipMainPage.getHeight()) / 100;
                flipLowerLayout.invalidate();
                flipLowerLayout.requestLayout();

                flipSubmitLayout.setY(87 * flipMainPage.getHeight() / 100);
                flipSubmitLayout.getLayoutParams().height = 8 * (flipMainPage.getHeight()) / 100;
                flipSubmitLayout.invalidate();
                flipSubmitLayout.requestLayout();

                // The three wheel images cluster around the point at 75% width and 20% height,
                // each offset by its own or its neighbour's size divided by 1.2.
                flipTopWheel1.setY(20 * flipMainPage.getHeight() / 100 - flipTopWheel1.getHeight() / 1.2f);
                flipTopWheel1.setX(75 * flipMainPage.getWidth() / 100);
                flipTopWheel1.invalidate();
                flipTopWheel1.requestLayout();


                flipTopWheel2.setY(20 * flipMainPage.getHeight() / 100);
                flipTopWheel2.setX(75 * flipMainPage.getWidth() / 100 - flipTopWheel2.getWidth() / 1.2f);
                flipTopWheel2.invalidate();
                flipTopWheel2.requestLayout();


                flipTopWheel3.setY(20 * flipMainPage.getHeight() / 100 + flipTopWheel2.getHeight() / 1.2f);
                flipTopWheel3.setX(75 * flipMainPage.getWidth() / 100);
                flipTopWheel3.invalidate();
                flipTopWheel3.requestLayout();

                reviewText.getLayoutParams().height = 50 * (flipMainPage.getHeight()) / 100;
                reviewText.invalidate();
                reviewText.requestLayout();

                reviewForward.setY(75 * flipMainPage.getHeight() / 100);
                reviewForward.invalidate();
                reviewForward.requestLayout();

                // The timer bar slides down from just above the page top to its resting place with
                // an overshoot, and becomes visible as the slide starts.
                ObjectAnimator timerTranslate = ObjectAnimator.ofFloat(flipTimerLayout, "translationY", flipMainPage.getTop() - flipTimerLayout.getHeight(), 0);
                timerTranslate.setDuration(1000);
                timerTranslate.setInterpolator(new OvershootInterpolator());
                timerTranslate.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        flipTimerLayout.setVisibility(View.VISIBLE);

                    }
                });
                timerTranslate.start();

            }
        });

        // The first question loads at once, before the layout listener has run.
        loadQuestion(currentIndex);
        return view;

    }

    /**
     * Animates the bar's progress from its current value to progressTo over 500 ms, slowing at the
     * end; an exception while starting is only printed.
     */
    public static void startProgressAnimation(ProgressBar progressBar, int progressTo) {

        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressTo);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        try {
            animation.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the option highlights and disarms submit, then either shows question currentIndex or
     * ends the game when the index is past the last question or no lives remain; the parameter
     * shadows the field of the same name.
     */
    private void loadQuestion(int currentIndex) {

        for (int index = 0; index < bothOptionsContainer.getChildCount(); index++) {
            bothOptionsContainer.getChildAt(index).setBackgroundResource(R.drawable.memorization_hint_bg);
        }
        submitRipple.setVisibility(View.INVISIBLE);
        flipSubmitLayout.setOnClickListener(null);

        if (currentIndex < questionSet.size() && livesRemaining > 0) {
            flipQuestionText.setText(questionSet.get(currentIndex).getQuestion());
            flipQuestionText.setTypeface(tfRegular);
            flipQuestionLayout.setVisibility(View.VISIBLE);

            ObjectAnimator rotationX = ObjectAnimator.ofFloat(flipQuestionText, "rotationX", 90, -15, 15, 0);
            rotationX.setDuration(1000);

            ObjectAnimator alpha = ObjectAnimator.ofFloat(flipQuestionText, "alpha", 0.25f, 0.5f, 0.75f, 1f);
            alpha.setDuration(1000);

            ObjectAnimator option1Alpha = ObjectAnimator.ofFloat(flipOption1Layout, "alpha", 0, 1);
            option1Alpha.setDuration(1000);

            ObjectAnimator option2Alpha = ObjectAnimator.ofFloat(flipOption2Layout, "alpha", 0, 1);
            option2Alpha.setDuration(1000);

            ObjectAnimator instructionAlpha = ObjectAnimator.ofFloat(instructionText, "alpha", 0, 1);
            instructionAlpha.setDuration(1000);
            instructionAlpha.addListener(new AnimatorListenerAdapter() {
                @Override

                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    flipQuestionText.setVisibility(View.VISIBLE);
                    instructionText.setVisibility(View.VISIBLE);
                    flipOption1Layout.setVisibility(View.VISIBLE);
                    flipOption2Layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The label shows this text until the timer's first tick replaces it.
                    flipTimerSeconds.setText("0 : 19");
                    // The timer is null after onDestroy, so an animation that ends late does not
                    // restart it.
                    if (countDownTimer != null)
                        countDownTimer.start();

                }
            });
            try {
                rotationX.start();
                alpha.start();

                option1Alpha.start();
                option2Alpha.start();
                instructionAlpha.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // These are recorded when the question is shown, so the end screen's lists include
            // every question reached.
            questionList.add(questionSet.get(currentIndex).getQuestion());
            answerList.add(questionSet.get(currentIndex).getCorrectOption());
            // nextInt(100) < 50 puts the correct answer in the first slot for values 0–49 and in
            // the second for 50–99, an even split.
            int i = random.nextInt(100);
            if (i < 50) {
                flipOption1.setLayoutText(questionSet.get(currentIndex).getCorrectOption());
                flipOption2.setLayoutText(questionSet.get(currentIndex).getWrongOption());
                // txt1 and txt2 get the same strings as the options so that their line counts can
                // be measured.
                txt1.setText(questionSet.get(currentIndex).getCorrectOption());
                txt2.setText(questionSet.get(currentIndex).getWrongOption());
            } else {
                flipOption1.setLayoutText(questionSet.get(currentIndex).getWrongOption());
                flipOption2.setLayoutText(questionSet.get(currentIndex).getCorrectOption());
                txt1.setText(questionSet.get(currentIndex).getWrongOption());
                txt2.setText(questionSet.get(currentIndex).getCorrectOption());
            }
            // The line count is only known after layout, hence post; more than four lines shows
            // that option's expand icon.
            txt1.post(() -> {
                if (txt1.getLineCount() > 4) {
                    flipOption1.setIconVisibility(View.VISIBLE);
                } else {
                    flipOption1.setIconVisibility(View.GONE);
                }
            });
            txt2.post(() -> {
                if (txt2.getLineCount() > 4) {
                    flipOption2.setIconVisibility(View.VISIBLE);
                } else {
                    flipOption2.setIconVisibility(View.GONE);
                }
            });
        } else {
            endSkills();
        }
    }

    /**
     * One 20 s timer with 1 s ticks is reused for every question: submitAnswer cancels it, and
     * loadQuestion restarts it after the question fade-in ends.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(20000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows minutes and the leftover seconds, e.g. 14500 ms gives 0 minutes and 14
            // seconds, "0 : 14"; the seconds are not zero-padded.
            flipTimerSeconds.setText(String.format(Locale.US, "%d : %d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
        }

        @Override
        public void onFinish() {
            Constants.playRawFile(R.raw.sound_shuffle_wrong);
            countDownTimer.cancel();
            scoreList.add(0);
            livesRemaining -= 1;
            reduceLife(livesRemaining);

            progressTextFlip.setText(String.format(Locale.US, "^\n%d/%d", currentIndex + 1, maxCount));

            final float x = ((float) (currentIndex + 1) / maxCount) * 100 * topProgressFlip.getWidth() / 100 - (progressTextFlip.getWidth() / 2);
            float labelX = (currentIndex + 1 == maxCount) ? (((float) (currentIndex + 1) / maxCount) * 100 * topProgressFlip.getWidth() / 100 - progressTextFlip.getWidth()) : x;
            ObjectAnimator progressX = ObjectAnimator.ofFloat(progressTextFlip, "x", labelX);
            progressX.setDuration(500);

            progressX.setInterpolator(new AnticipateOvershootInterpolator(0.7f));
            progressX.start();
            startProgressAnimation(topProgressFlip, (currentIndex + 1) * 10000);
            loadQuestion(++currentIndex);
        }
    };

    /**
     * Stops the timer and replaces this fragment in flip_container with FlipEndFragment, passing
     * the three lists, the score and the remaining lives; commitAllowingStateLoss lets the swap go
     * through even after the activity has saved its state.
     */
    private void endSkills() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (currentActivity != null) {
            Bundle b = new Bundle();
            b.putStringArrayList("questionList", questionList);
            b.putStringArrayList("answerList", answerList);
            b.putIntegerArrayList("scoreList", scoreList);
            b.putInt("score", score);
            b.putInt("livesRemaining", livesRemaining);
            FragmentManager fragmentManager = currentActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            FlipEndFragment mainFragment = new FlipEndFragment();
            mainFragment.setArguments(b);
            fragmentTransaction.replace(R.id.flip_container, mainFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Cancels and drops the timer so no later tick or finish updates views after destruction; the
     * other uses of the timer check for null.
     */
    @Override

    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
