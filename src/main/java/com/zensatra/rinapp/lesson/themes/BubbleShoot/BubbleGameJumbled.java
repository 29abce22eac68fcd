/*
 * Runs a sentence-ordering bubble round: the question text is split into words, shuffled and shown
 * as tappable word bubbles, and tapping a word moves it into an answer area as a removable block.
 * Call the constructor first, then loadBubbles once the activity's views exist; the two click
 * listeners share ques_layout, ans_layout and len, and link each answer block to its source word
 * through the view tag. When the answer area holds len blocks, the words are joined into uAns and
 * checked. The answer panel then shrinks, a circular bubble carrying the answer is reported
 * through onSelect, and once its bounce-drop animation ends, onBubbleFall is called with the
 * result.
 */
package com.zensatra.rinapp.lesson.themes.BubbleShoot;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.lesson.Interfaces;
import com.zensatra.rinapp.lesson.QuestionsModel;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.CircularTextView;
import com.zensatra.rinapp.supportClasses.TTSManager;
import com.zensatra.rinapp.supportClasses.flowLayout.FlowLayout;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/**
 * Takes part in the fragment lifecycle through Interfaces.FragmentLifeCycleInterface, but onPause
 * and onDestroy do nothing here; all work happens in loadBubbles and the listeners it installs.
 */
class BubbleGameJumbled implements Interfaces.FragmentLifeCycleInterface {

    /**
     * The hosting fragment, cast in the constructor; it receives onSelect when the result bubble
     * appears and onBubbleFall when that bubble lands.
     */
    private Interfaces.BubbleShootInterface mBubbleShootCallback;
    private RelativeLayout mainLayout;
    private FragmentActivity mActivity;

    private ViewGroup ques_layout, ans_layout, ans_parentLayout;
    TextView dragDropHint, dragDropInstruction;
    ImageView t2InstructionImage, redGun, greenGun;
    private CircularTextView bubbleBottom;
    private FrameLayout questionContainer;
    /**
     * len is the number of words after splitting; the answer counts as complete when ans_layout
     * holds exactly this many blocks.
     */
    private int screenHeight, screenWidth, len;
    private Typeface tf, tfBold;
    private Handler handler;
    /**
     * submitted is set by finishAnim and gates bubble creation when the shrink animation ends;
     * mIsCorrect is computed on the last word tap and passed to both callbacks.
     */
    private boolean submitted, mIsCorrect;
    /**
     * Built only on submission as each answer word trimmed plus one space, so it always ends in a
     * trailing space, e.g. "The cat sat ".
     */
    private String uAns;
    private static AnimatorSet answerBlink;
    RelativeLayout mainPage;
    private View mRootView;
    private QuestionsModel questionsModel;
    Context context;
    /**
     * Used both as the result bubble's view id and as the id reported through onSelect.
     */
    private int bubbleId;

    public void onPause() {

    }

    public void onDestroy() {

    }

    /**
     * Fails fast with a ClassCastException naming the fragment if it does not implement
     * BubbleShootInterface, so a wrong host is caught at construction rather than at the first
     * callback.
     */
    BubbleGameJumbled(Fragment fragment, View view, QuestionsModel questionsModel) {
        mActivity = fragment.getActivity();
        mRootView = view;
        this.questionsModel = questionsModel;

        try {
            mBubbleShootCallback = (Interfaces.BubbleShootInterface) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString()
                    + " must implement BubbleShootInterface");
        }
    }


    /**
     * Must run after the constructor and while the activity's layout is present, since every view
     * is looked up through mActivity or mRootView. Any previous content of questions_container is
     * cleared before bubble_jumble is inflated into it, so a repeated call does not stack layouts.
     */
    void loadBubbles() {

        questionContainer = mActivity.findViewById(R.id.questions_container);
        questionContainer.removeAllViews();
        LayoutInflater inflater =
                (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bubble_jumble, questionContainer);

        mainLayout = mActivity.findViewById(R.id.main_layout);
        context = mRootView.getContext();

        tf = Typeface.createFromAsset(mActivity.getAssets(), mActivity.getString(R.string.titillium_regular));
        tfBold = Typeface.createFromAsset(mActivity.getAssets(), mActivity.getString(R.string.titillium_semibold));
        ques_layout = (ViewGroup) mActivity.findViewById(R.id.ques_layout);
        ans_layout = (ViewGroup) mActivity.findViewById(R.id.ans_layout);

        //Hiding the default Question View
        TextView questionTV = mActivity.findViewById(R.id.question_text);
        questionTV.setVisibility(View.GONE);

        ans_parentLayout = (ViewGroup) mActivity.findViewById(R.id.ans_parentLayout);
        bubbleBottom = mRootView.findViewById(R.id.bubble_bottom);

        mainPage = mRootView.findViewById(R.id.main_page);
        redGun = mRootView.findViewById(R.id.gun_red);
        greenGun = mRootView.findViewById(R.id.gun_green);

        dragDropHint = mActivity.findViewById(R.id.bubble_drag_drop_hint);
        dragDropInstruction = mActivity.findViewById(R.id.t2_bubble_drag_drop_instruction);
        t2InstructionImage = mActivity.findViewById(R.id.t2_drag_drop_image);
        Picasso.get().load(R.drawable.t2_click).into(t2InstructionImage);

        String quest = questionsModel.getQuestion();
        ArrayList<String> querWords = new ArrayList<>(Arrays.asList(quest.split("/")));
        if (querWords.size() == 1) {
            querWords = new ArrayList<>(Arrays.asList(quest.split(" ")));
        }

        // Shuffling happens before the views are built, so each word's tag records its shuffled
        // position in ques_layout, not its position in the sentence.
        Collections.shuffle(querWords);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        len = querWords.size();
        handler = new Handler();

        //Jumbled Bubbles
        for (int i = 0; i < len; i++) {
            TextView tv = new TextView(mActivity);
            tv.setBackgroundResource(R.drawable.white_rounded_rect_t6);
            // The tag equals this view's child index in ques_layout. The undo listener finds the
            // source word with getChildAt(tag), which holds because word views are only hidden or
            // shown, never removed from ques_layout.
            tv.setTag(i);
            // Heights scale with the screen: on a 1920 px tall screen, 6% gives a minimum of 115
            // px.
            tv.setMinimumHeight((screenHeight * 6) / 100);
            tv.setPadding(20, 0, 20, 0);
            tv.setText(String.format(" %s ", querWords.get(i).trim()));
            tv.setTextSize(17);
            tv.setIncludeFontPadding(false);
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(tfBold);
            tv.setTextColor(ContextCompat.getColor(mActivity, R.color.default_grey));
            tv.setOnClickListener(wordClick);

            LinearLayout.LayoutParams params_tv = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params_tv.gravity = Gravity.CENTER;
            params_tv.setMargins(7, 7, 7, 7);
            ques_layout.addView(tv, params_tv);
        }

        //Animation
        mainLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // The hint area takes 12% of the screen height, e.g. 230 px on a 1920 px
                        // screen; the instruction image is a square of 5% (96 px).
                        dragDropHint.getLayoutParams().height = screenHeight * 12 / 100;
                        dragDropHint.invalidate();
                        dragDropHint.requestLayout();

                        t2InstructionImage.getLayoutParams().height = screenHeight * 5 / 100;
                        t2InstructionImage.getLayoutParams().width = screenHeight * 5 / 100;
                        t2InstructionImage.invalidate();
                        t2InstructionImage.requestLayout();

                        //Jumbled Bubbles Animation
                        for (int i = 0; i < len; i++) {
                            try {
                                TextView temp = (TextView) ques_layout.getChildAt(i);
                                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                                fadeIn.setFillAfter(true);
                                fadeIn.setDuration(700);
                                fadeIn.setStartOffset(i * 200);
                                temp.startAnimation(fadeIn);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        //Fading In
                        ans_parentLayout.setAlpha(0.0f);
                        ans_parentLayout.animate()
                                .alpha(1.0f)
                                .setDuration(500)
                                .withLayer()
                                .start();

                        t2InstructionImage.setVisibility(View.VISIBLE);
                        t2InstructionImage.setAlpha(0.0f);
                        t2InstructionImage.animate()
                                .alpha(1.0f)
                                .setDuration(500)
                                .withLayer()
                                .start();

                        dragDropInstruction.setVisibility(View.VISIBLE);
                        dragDropInstruction.setAlpha(0.0f);
                        dragDropInstruction.animate()
                                .alpha(1.0f)
                                .setDuration(500)
                                .withLayer()
                                .start();

                        //Animate the Main Page
                        mainPage.animate()
                                .translationY(bubbleBottom.getHeight() - redGun.getHeight())
                                .setDuration(500)
                                .withLayer()
                                .start();

                    }
                });

    }

    //Word Click Animation
    View.OnClickListener wordClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Dropping the listener stops a double tap from adding the same word twice. It also
            // marks the word as used: the delayed hide below checks for it, and undo puts it back.
            v.setOnClickListener(null);

            //Hide the Instruction Hint.
            dragDropHint.setVisibility(View.INVISIBLE);
            int[] kk = new int[2];
            TextView wrdHide = (TextView) v;
            wrdHide.getLocationOnScreen(kk);

            String hintWord = wrdHide.getText().toString(); //Get Hint Text

            //Text to Speech
            String gender = StoreRetrieveDetails.getInstance().getUserGender();
            // The word is read aloud only when accessibility is enabled in the stored user
            // details, using the stored gender.
            if (StoreRetrieveDetails.getInstance().accessibilityEnabled()) {
                TTSManager.getInstance().speak(hintWord, gender, 1.0f, null);
            }

            //Destination Layout
            final LinearLayout hintWordBlock = new LinearLayout(mActivity);
            // The tag is copied from the source word so that undo can find and restore it.
            hintWordBlock.setTag(wrdHide.getTag());
            // FlowLayout params suggest the answer area wraps blocks onto new lines; the block's
            // minimum height is 8% of the screen, slightly taller than the 6% word bubbles.
            hintWordBlock.setLayoutParams(new FlowLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            hintWordBlock.setGravity(Gravity.CENTER);
            hintWordBlock.setMinimumHeight((screenHeight * 8) / 100);
            hintWordBlock.setBackgroundResource(R.drawable.white_rounded_rect_t6);

            final TextView hint = new TextView(mActivity);
            hint.setMinHeight((screenHeight * 6) / 100);
            hint.setTextSize(17);
            hint.setText(String.format("%s ", hintWord.trim()));
            hint.setTypeface(tfBold);
            hint.setIncludeFontPadding(false);
            hint.setTextColor(ContextCompat.getColor(mActivity, R.color.default_grey));
            hint.setVisibility(View.VISIBLE);
            hint.setGravity(Gravity.CENTER);


            hintWordBlock.setOnClickListener(undo);

            LinearLayout.LayoutParams hintTV = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            hintTV.setMargins(25, 0, 7, 0);
            final ImageView close = new ImageView(mActivity);
            Picasso.get().load(R.drawable.t2_close).into(close);
            LinearLayout.LayoutParams close_params = new LinearLayout.LayoutParams(
                    (screenHeight * 2) / 100, (screenHeight * 2) / 100);
            close_params.setMargins(7, 0, 25, 0);

            hintWordBlock.addView(hint, hintTV);
            hintWordBlock.addView(close, close_params);
            ans_layout.addView(hintWordBlock);

            //Bubble Implosion Animation
            ObjectAnimator wrdHideSX = ObjectAnimator.ofFloat(wrdHide, "scaleX", new float[]{1.0f, 0.0f});
            wrdHideSX.setDuration(300);
            wrdHideSX.setInterpolator(new AnticipateInterpolator(0.7f));
            wrdHideSX.start();

            ObjectAnimator wrdHideSY = ObjectAnimator.ofFloat(wrdHide, "scaleY", new float[]{1.0f, 0.0f});
            wrdHideSY.setDuration(300);
            wrdHideSY.setInterpolator(new AnticipateInterpolator(0.7f));
            wrdHideSY.start();

            //Answer Animation
            ObjectAnimator answerSX = ObjectAnimator.ofFloat(hintWordBlock, "scaleX", new float[]{0.0f, 1.0f});
            answerSX.setDuration(300);
            answerSX.setInterpolator(new OvershootInterpolator(0.7f));
            answerSX.start();

            ObjectAnimator answerSY = ObjectAnimator.ofFloat(hintWordBlock, "scaleY", new float[]{0.0f, 1.0f});
            answerSY.setDuration(300);
            answerSY.setInterpolator(new OvershootInterpolator(0.7f));
            answerSY.start();

            //Hiding Question Bubble
            Handler hl = new Handler();
            // After 250 ms, the word is set to GONE so the remaining bubbles close the gap. This
            // is done only if the word still has no listener, so a quick undo within that time
            // leaves the restored word visible.
            hl.postDelayed(() -> {
                if (!wrdHide.hasOnClickListeners()) {
                    wrdHide.setVisibility(View.GONE);
                }
            }, 250);

            //Uppercasing the first letter of the Sentence
            TextView hintText = (TextView) ((LinearLayout) ans_layout.getChildAt(0)).getChildAt(0);
            String hintTextS = hintText.getText().toString();
            hintText.setText(String.format("%s%s", hintTextS.substring(0, 1).toUpperCase(Locale.ENGLISH), hintTextS.substring(1)));


            //Submitting the Answer
            if (ans_layout.getChildCount() == len) {
                // Disabling the answer area stops undo taps once the answer has been submitted.
                Constants.enableDisableViewGroup(ans_layout, false);
                uAns = "";

                // get user answer
                for (int f = 0; f < len; f++) {
                    LinearLayout answerWord = (LinearLayout) ans_layout.getChildAt(f);
                    TextView g = (TextView) answerWord.getChildAt(0);
                    uAns += g.getText().toString().trim() + " ";
                }

                // Because && binds tighter than ||, the answer is correct if checkAnswer accepts
                // it, or if the question is adaptive and checkAnswerA3 accepts it.
                mIsCorrect = questionsModel.checkAnswer(uAns)
                        || questionsModel.isAdaptive() && questionsModel.checkAnswerA3(uAns);
                finishAnim();
            }
        }
    };

    //Undo Answer
    private View.OnClickListener undo = view -> {
        // Removing the listener first ignores further taps on a block that is already being taken
        // back.
        view.setOnClickListener(null);
        // The block's tag is the source word's index in ques_layout, copied from that word in
        // wordClick.
        TextView w = (TextView) ques_layout.getChildAt((int) view.getTag());  //Source

        //Answer Shrinking Animation
        ObjectAnimator animSX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, 0.0f});
        animSX.setDuration(300);
        animSX.setInterpolator(new AnticipateInterpolator(0.7f));
        animSX.start();
        ObjectAnimator animSY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, 0.0f});
        animSY.setDuration(300);
        animSY.setInterpolator(new AnticipateInterpolator(0.7f));
        animSY.start();

        //Bubble Explosion Animation
        w.setBackgroundResource(R.drawable.white_rounded_rect_t6);
        w.setVisibility(View.VISIBLE);
        ObjectAnimator ansSX = ObjectAnimator.ofFloat(w, "scaleX", new float[]{0.0f, 1.0f});
        ansSX.setDuration(300);
        ansSX.setInterpolator(new OvershootInterpolator(0.7f));
        ansSX.start();
        ObjectAnimator ansSY = ObjectAnimator.ofFloat(w, "scaleY", new float[]{0.0f, 1.0f});
        ansSY.setDuration(300);
        ansSY.setInterpolator(new OvershootInterpolator(0.7f));
        ansSY.start();

        w.setClickable(true);
        // Removing the block drops the answer-area count below len, so the next word tap does not
        // submit early.
        ViewGroup temp = (ViewGroup) view.getParent();
        temp.removeView(view);
        // Restoring the listener makes the word tappable again and keeps the pending 250 ms hide
        // in wordClick from hiding it.
        w.setOnClickListener(wordClick);
    };


    /**
     * Reached only from the end of the answer panel's shrink, after submission. Moves the page
     * back up, places the bubble at the bottom centre just above bubbleBottom, disables it,
     * reports the result through onSelect, and after 500 ms starts the fall.
     */
    private void initCircle(CircularTextView bubble, String bubbleText) {

        //Moving the main page back
        mainPage.animate()
                .translationY(0)
                .setDuration(500)
                .withLayer()
                .start();

        bubble.setBaseColor(Color.parseColor("#004EA8"));
        bubble.setCircleText(bubbleText);
        bubble.startAnimation();
        bubble.invalidate();
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bubble.setId(bubbleId);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // A bottom margin equal to the base's height keeps the new bubble sitting on top of it
        // rather than behind it.
        lp.bottomMargin = bubbleBottom.getHeight();
        mainLayout.addView(bubble, lp);
        bubble.setEnabled(false);
        //Sending Bubble Details to the gameplay
        mBubbleShootCallback.onSelect(bubbleId, mIsCorrect, 1, uAns);

        handler = new Handler();
        handler.postDelayed(() -> {
            bubbleFall(bubble);
        }, 500);
    }

    /**
     * Shrinks the whole answer panel to nothing on both axes over 300 ms, after a 200 ms delay.
     * The listener is on the Y animation only, which runs in step with the X animation.
     */
    private void setImplosion() {
        ObjectAnimator ansY = ObjectAnimator.ofFloat(ans_parentLayout, "scaleX", new float[]{1.0f, 0.0f});
        ansY.setDuration(300);
        ansY.setStartDelay(200);
        ansY.setInterpolator(new LinearInterpolator());

        ObjectAnimator ansYY = ObjectAnimator.ofFloat(ans_parentLayout, "scaleY", new float[]{1.0f, 0.0f});
        ansYY.setDuration(300);
        ansYY.setStartDelay(200);
        ansYY.setInterpolator(new LinearInterpolator());

        ansY.start();
        ansYY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Bubble creation depends on submitted, which finishAnim sets before this
                // animation starts; any other path that shrinks the panel without submitting would
                // create no bubble.
                if (submitted) {
                    CircularTextView bubble = new CircularTextView(context);
                    initCircle(bubble, uAns);
                }
            }
        });
        ansYY.start();
    }

    private static void answerAnimator(final ViewGroup layout) {

        //Blinks the children of the layout one after another
        if (answerBlink != null) {
            answerBlink.removeAllListeners();
            answerBlink.end();
            answerBlink.cancel();
        }
        answerBlink = new AnimatorSet();

        ArrayList<android.animation.ObjectAnimator> anims = new ArrayList<>();
        int len = layout.getChildCount();
        for (int i = 0; i < len; i++) {
            android.animation.ObjectAnimator a = android.animation.ObjectAnimator.ofFloat(
                    (TextView) layout.getChildAt(i), "alpha", 1.0f, 0.5f, 1.0f);
            //Setting Duration to each bubble
            a.setDuration(100);
            anims.add(a);
        }

        //Synchronizing the Blinks

        if (len > 1) {
            for (int i = 0; i < anims.size() - 1; i++) {
                answerBlink.play(anims.get(i)).before(anims.get(i + 1));
            }
        } else {
            answerBlink.play(anims.get(0));
        }

        //Blinking Repetitively
        answerBlink.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                this.mCanceled = false;
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                this.mCanceled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (!this.mCanceled) {
                    animation.start();
                }
            }
        });
        answerBlink.setStartDelay(1500);
        if (anims.size() > 1) {
            answerBlink.start();
        }

    }

    /**
     * submitted must be set before setImplosion, so the end listener sees it as true; the word
     * bubbles are hidden because the answer is now fixed.
     */
    private void finishAnim() {
        submitted = true;
        ques_layout.setVisibility(View.GONE);
        setImplosion();
    }


    /**
     * Animates the bubble's y position to the bottom of mainLayout minus its own height, so it
     * rests on the bottom edge; e.g. a bottom of 1800 px and a bubble height of 200 px give y =
     * 1600. The 1000 ms delay plus the 1300 ms bounce mean it lands about 2.3 s after the fall
     * starts.
     */
    private void bubbleFall(CircularTextView bubble) {
        android.animation.ObjectAnimator bubbleFall = android.animation.ObjectAnimator.ofFloat(bubble, "y",
                mainLayout.getBottom() - bubble.getHeight());
        bubbleFall.setDuration(1300);
        bubbleFall.setStartDelay(1000);
        bubbleFall.setInterpolator(new BounceInterpolator());
        bubbleFall.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animator) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animator) {
                // Called when the drop ends. Android also calls onAnimationEnd after a cancel, so
                // onBubbleFall fires in that case too.
                mBubbleShootCallback.onBubbleFall(mIsCorrect);

            }

            @Override
            public void onAnimationCancel(android.animation.Animator animator) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animator) {

            }
        });
        // Failures when starting the animation are only printed, so onBubbleFall would not be
        // called if start throws.
        try {
            bubbleFall.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
