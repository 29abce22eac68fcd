/*
 * Runs one bubble-shooting question round inside the activity's questions container. It shows the
 * question with the answer removed, puts the correct option and two wrong options in random order
 * on three bubbles, and makes each bubble's text speakable. After the parent layout has been
 * measured, it places speaker icons beside the bubbles, tags each bubble with whether it is
 * correct, and animates the bubbles outward. The first tap reports the result to the host
 * fragment, shrinks the icons, pulls the bubbles back and drops the image bubble, then reports the
 * landing. inflateOptions must run first, because it creates the views, handler and TTS manager
 * that every later step uses.
 */
package com.zensatra.rinapp.lesson.themes.BubbleShoot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.StaticFunctions;
import com.zensatra.rinapp.lesson.Interfaces;
import com.zensatra.rinapp.lesson.QuestionsModel;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.CircularImageView;
import com.zensatra.rinapp.supportClasses.CircularTextView;
import com.zensatra.rinapp.supportClasses.TTSManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

class BubbleGameI4 implements Interfaces.FragmentLifeCycleInterface {

    /**
     * Number of option bubbles. It bounds the setup loop, and the parent width is divided by it to
     * get the outer bubbles' horizontal offset.
     */
    private static final int MAX_OPTIONS = 3;
    /**
     * Host fragment cast in the constructor. It renders the image bitmap and receives both the
     * select event and the fall event.
     */
    private Interfaces.BubbleShootInterface mBubbleShootCallback;
    private CircularImageView i4;
    private QuestionsModel questionsModel;
    private FragmentActivity mActivity;
    private RelativeLayout opt1Layout, opt2Layout, opt3Layout;
    private CircularTextView opt1, opt2, opt3;
    private CircularImageView listenOpt1, listenOpt2, listenOpt3;
    private CircularTextView bubbleBottom;
    private RelativeLayout parentLayout;
    private FrameLayout questionContainer;

    /**
     * Parent layout size, read only inside the global-layout callback. The fields stay 0 until
     * then, so optionsMove(1) would move nothing if it ran earlier.
     */
    private float width, height;
    private TTSManager ttsManager;
    private Handler handler;
    private View mRootView;

    /**
     * Option bubbles in the order opt1, opt2, opt3. Index i-1 pairs with entry i-1 of the shuffled
     * options array in the layout callback.
     */
    private ArrayList<CircularTextView> i4Opts = new ArrayList<>(MAX_OPTIONS);
    private String genders;
    /**
     * Result of the tap, stored so the delayed fall can pass it to onBubbleFall after the
     * animations finish.
     */
    private boolean mIsCorrect;
    /**
     * Text of the wrongly chosen bubble, including the trailing space that initCircle adds. It
     * stays empty when the correct bubble is tapped.
     */
    private String wrongAns = "";
    /**
     * Full physical display width from getRealMetrics, which counts system bars. Five percent of
     * it becomes the speaker icons' left margin.
     */
    private int realWidth;
    private TextView questionText;

    /**
     * Stores the activity, root view and question, then fails at once with a ClassCastException
     * naming the fragment if the fragment does not implement BubbleShootInterface.
     */
    BubbleGameI4(Fragment fragment, View rootView, QuestionsModel questionsModeli) {
        this.mActivity = fragment.getActivity();
        this.mRootView = rootView;
        this.questionsModel = questionsModeli;

        //Confirm the fragment has implemented the interface
        try {
            this.mBubbleShootCallback = (Interfaces.BubbleShootInterface) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement BubbleShootInterface");
        }
    }

    void inflateOptions() {
        questionContainer = mActivity.findViewById(R.id.questions_container);
        // Clears whatever the container held before, so only this round's layout is shown after
        // inflating into it.
        questionContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.bubble_i4, questionContainer);
        // The parent relative layout
        this.parentLayout = view.findViewById(R.id.main_layout);
        questionText = mActivity.findViewById(R.id.question_text);
        ThemeActivity themeActivity = (ThemeActivity) mActivity;
        // Shows the question with the correct answer taken out, splitting words on a single space.
        themeActivity.setWords(questionText, StaticFunctions.removeAnswerFromQuestion(questionsModel.getQuestion(),
                questionsModel.getCorrectOption()), " ");

        ImageView greenGun = mRootView.findViewById(R.id.gun_green);
        ImageView redGun = mRootView.findViewById(R.id.gun_red);
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        realWidth = metrics.widthPixels;
        boolean accessibilityEnabled = StoreRetrieveDetails.getInstance().accessibilityEnabled();
        ImageView questionSpeak = mActivity.findViewById(R.id.question_speak);
        ttsManager = TTSManager.getInstance();

        // The question speaker is wired up only when accessibility is on. The button disables
        // itself while speaking and re-enables on end or error, so repeated taps cannot start
        // overlapping utterances.
        if (accessibilityEnabled) {
            questionSpeak.setVisibility(View.VISIBLE);
            questionSpeak.setEnabled(true);
            questionSpeak.setOnClickListener(v -> {
                questionSpeak.setEnabled(false);
                String question = questionText.getText().toString();
                //replace all dashes in the line
                question = question.replaceAll("(_)+", "dash");
                // genders is read when the button is clicked, and by then it has been assigned a
                // few lines below.
                ttsManager.speak(question, genders, 1, new TTSManager.MyUtteranceListener() {
                    @Override
                    public void onStartOfSpeech(String utteranceId) {
                    }

                    @Override
                    public void onErrorInSpeech(String utteranceId) {
                        questionSpeak.setEnabled(true);
                    }

                    @Override
                    public void onEndOfSpeech(String utteranceId) {
                        questionSpeak.setEnabled(true);
                    }
                });

            });

        }

        Picasso.get().load(R.drawable.greengun).into(greenGun);
        Picasso.get().load(R.drawable.redgun).into(redGun);
        genders = StoreRetrieveDetails.getInstance().getUserGender();
        this.i4 = view.findViewById(R.id.i4);
        // Asks the host to render the second image tag. If the bitmap is null, the bubble keeps
        // whatever image the layout gave it.
        Bitmap image = mBubbleShootCallback.getSVGCanvas(questionsModel.getImageTags()[1]);
        if (image != null) {
            Drawable drawable = new BitmapDrawable(mActivity.getResources(), image);
            this.i4.setImage(drawable);
        }
        this.opt1 = view.findViewById(R.id.opt1);
        this.opt2 = view.findViewById(R.id.opt2);
        this.opt3 = view.findViewById(R.id.opt3);

        this.opt1Layout = view.findViewById(R.id.opt1_layout);
        this.opt2Layout = view.findViewById(R.id.opt2_layout);
        this.opt3Layout = view.findViewById(R.id.opt3_layout);

        this.listenOpt1 = view.findViewById(R.id.listen_opt1);
        this.listenOpt2 = view.findViewById(R.id.listen_opt2);
        this.listenOpt3 = view.findViewById(R.id.listen_opt3);

        listenOpt1.setImage(ContextCompat.getDrawable(mActivity, R.drawable.speak_out_icon));
        listenOpt2.setImage(ContextCompat.getDrawable(mActivity, R.drawable.speak_out_icon));
        listenOpt3.setImage(ContextCompat.getDrawable(mActivity, R.drawable.speak_out_icon));

        listenOpt1.startAnimation();
        listenOpt2.startAnimation();
        listenOpt3.startAnimation();

        // Each speaker reads the current text of its own bubble, so it always matches the option
        // shuffled onto it.
        listenOpt1.setOnClickListener(v -> {
            String word = opt1.getCircleText();
            speakOutString(word);
        });
        listenOpt2.setOnClickListener(v -> {
            String word = opt2.getCircleText();
            speakOutString(word);
        });
        listenOpt3.setOnClickListener(v -> {
            String word = opt3.getCircleText();
            speakOutString(word);
        });

        // Bubbles start fully transparent; optionsMove(1) fades them in.
        opt1Layout.setAlpha(0f);
        opt2Layout.setAlpha(0f);
        opt3Layout.setAlpha(0f);

        i4Opts.add(opt1);
        i4Opts.add(opt2);
        i4Opts.add(opt3);

        opt1.startAnimation();
        opt2.startAnimation();
        opt3.startAnimation();
        // The order is correct, wrong1, wrong2 before shuffling. The shuffled order is copied back
        // into the same array because the layout callback below reads that array.
        String[] optionsArray = new String[]{questionsModel.getCorrectOption(),
                questionsModel.getWrongOption1(), questionsModel.getWrongOption2()};

        ArrayList<String> newList = new ArrayList<>();
        Collections.addAll(newList, optionsArray);

        Collections.shuffle(newList);
        for (int i = 0; i < newList.size(); i++)
            optionsArray[i] = newList.get(i);

        // The y position of this view is the landing height used by bubbleFall.
        this.bubbleBottom = mRootView.findViewById(R.id.bubble_bottom);
        //Get the width once the layout has actually been laid out
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so it runs once. Otherwise each later layout pass
                // would move the icons again and restart the entry animation.
                parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.MarginLayoutParams listenOpt1LayoutParams = (ViewGroup.MarginLayoutParams) listenOpt1.getLayoutParams();
                // Integer percentage of the real width: a 1080 px display gives 1080*5/100 = 54
                // px.
                listenOpt1LayoutParams.setMargins(realWidth * 5 / 100, 0, 0, 0);
                listenOpt1.setLayoutParams(listenOpt1LayoutParams);
                // Raises the icon 1.2 of its own heights above the bubble's bottom edge and aligns
                // it with the bubble's left edge. A bottom of 400 and icon height of 50 gives y =
                // 340.
                listenOpt1.setY(opt1.getBottom() - (listenOpt1.getHeight() * 1.2f));
                listenOpt1.setX(opt1.getLeft());
                listenOpt1.invalidate();
                listenOpt1.requestLayout();
                ViewGroup.MarginLayoutParams listenOpt2LayoutParams = (ViewGroup.MarginLayoutParams) listenOpt2.getLayoutParams();
                listenOpt2LayoutParams.setMargins(realWidth * 5 / 100, 0, 0, 0);
                listenOpt2.setLayoutParams(listenOpt2LayoutParams);
                listenOpt2.setY(opt2.getBottom() - (listenOpt2.getHeight() * 1.2f));
                listenOpt2.setX(opt2.getLeft());
                listenOpt2.invalidate();
                listenOpt2.requestLayout();
                ViewGroup.MarginLayoutParams listenOpt3LayoutParams = (ViewGroup.MarginLayoutParams) listenOpt3.getLayoutParams();
                listenOpt3LayoutParams.setMargins(realWidth * 5 / 100, 0, 0, 0);
                listenOpt3.setLayoutParams(listenOpt3LayoutParams);
                listenOpt3.setY(opt3.getBottom() - (listenOpt3.getHeight() * 1.2f));
                listenOpt3.setX(opt3.getLeft());
                listenOpt3.invalidate();
                listenOpt3.requestLayout();
                width = parentLayout.getWidth();
                height = parentLayout.getHeight();

                // Gives bubbles 1 to 3 their text, ids 1 to 3 and the shared click handler. Each
                // tag holds the Boolean from checkAnswer, which optClick compares with true.
                for (int i = 1; i <= MAX_OPTIONS; i++) {
                    CircularTextView i4Opt = i4Opts.get(i - 1);
                    initCircle(i4Opt, optionsArray[i - 1], i);
                    i4Opt.setOnClickListener(optClick);
                    i4Opt.setTag(questionsModel.checkAnswer(optionsArray[i - 1]));
                }

                i4.startAnimation();

                optionsMove(1);
            }
        });
        // Created on the thread that calls inflateOptions. optClick uses it to delay the fall, and
        // onDestroy clears it.
        handler = new Handler();
    }

    /**
     * Speaks without a listener, so the option speakers are never disabled while talking.
     */
    private void speakOutString(String word) {
        ttsManager.speak(word, genders, 1, null);
    }

    /**
     * start works as a multiplier: 1 spreads the bubbles out and fades them in, 0 returns them to
     * their origin. With width 900 and height 700, start 1 sends opt1 to (-300, 100), opt2 to (1,
     * 140) and opt3 to (300, 100). start 0 sends all three to (0, 0).
     */
    private void optionsMove(final int start) {//set start 0 or 1
        ObjectAnimator opt1TranslationX1, opt1TranslationY1, opt2TranslationX1, opt2TranslationY1, opt3TranslationX1, opt3TranslationY1;

        opt1TranslationX1 = ObjectAnimator.ofFloat(opt1Layout, "translationX", (-width * start) / MAX_OPTIONS);
        opt1TranslationY1 = ObjectAnimator.ofFloat(opt1Layout, "translationY", (height / 7f) * start);
        // With start 1, alpha is set to 0 and then faded to 1 over 300 ms. With start 0, alpha is
        // set straight to 1 with no fade.
        opt1Layout.setAlpha(1f - start);
        // Moving out uses an overshoot after a 200 ms delay. Moving back uses an anticipate with
        // no delay. Every translation lasts 500 ms.
        if (start != 0) {
            opt1Layout.animate().alpha(start).setDuration(300).withLayer().setInterpolator(new OvershootInterpolator()).start();
            opt1TranslationX1.setInterpolator(new OvershootInterpolator());
            opt1TranslationY1.setInterpolator(new OvershootInterpolator());
            opt1TranslationY1.setStartDelay(200);
            opt1TranslationX1.setStartDelay(200);
        } else {
            opt1TranslationX1.setInterpolator(new AnticipateInterpolator());
            opt1TranslationY1.setInterpolator(new AnticipateInterpolator());

        }

        opt1TranslationX1.setDuration(500);
        opt1TranslationY1.setDuration(500);

        opt2TranslationX1 = ObjectAnimator.ofFloat(opt2Layout, "translationX", start);
        opt2TranslationY1 = ObjectAnimator.ofFloat(opt2Layout, "translationY", (height / 5f) * start);
        opt2Layout.setAlpha(1f - start);
        if (start != 0) {
            opt2Layout.animate().alpha(start).setDuration(300).withLayer().setInterpolator(new OvershootInterpolator()).start();
            opt2TranslationX1.setInterpolator(new OvershootInterpolator());
            opt2TranslationY1.setInterpolator(new OvershootInterpolator());
            opt2TranslationX1.setStartDelay(200);
            opt2TranslationY1.setStartDelay(200);
        } else {
            opt2TranslationX1.setInterpolator(new AnticipateInterpolator());
            opt2TranslationY1.setInterpolator(new AnticipateInterpolator());
        }

        opt2TranslationX1.setDuration(500);
        opt2TranslationY1.setDuration(500);

        opt3TranslationX1 = ObjectAnimator.ofFloat(opt3Layout, "translationX", (width * start) / MAX_OPTIONS);
        opt3TranslationY1 = ObjectAnimator.ofFloat(opt3Layout, "translationY", (height / 7f) * start);
        opt3Layout.setAlpha(1f - start);
        if (start != 0) {
            opt3Layout.animate().alpha(start).setDuration(300).withLayer().setInterpolator(new OvershootInterpolator()).start();
            opt3TranslationX1.setInterpolator(new OvershootInterpolator());
            opt3TranslationY1.setInterpolator(new OvershootInterpolator());
            opt3TranslationX1.setStartDelay(200);
            opt3TranslationY1.setStartDelay(200);
        } else {
            opt3TranslationX1.setInterpolator(new AnticipateInterpolator());
            opt3TranslationY1.setInterpolator(new AnticipateInterpolator());
        }

        opt3TranslationX1.setDuration(500);
        opt3TranslationY1.setDuration(500);

        // Only opt1's X animation has a listener. Within one call all six animations share the
        // same duration and delay, so its end stands for all of them; on the way back it hides all
        // three bubbles.
        opt1TranslationX1.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                opt1Layout.setVisibility(View.VISIBLE);
                opt2Layout.setVisibility(View.VISIBLE);
                opt3Layout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (start == 0) {
                    opt1Layout.setVisibility(View.GONE);
                    opt2Layout.setVisibility(View.GONE);
                    opt3Layout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // A failure to start is printed, not thrown, so the round continues without the motion.
        try {
            opt1TranslationX1.start();
            opt1TranslationY1.start();
            opt2TranslationX1.start();
            opt2TranslationY1.start();
            opt3TranslationX1.start();
            opt3TranslationY1.start();
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Appends a space to the shown text and replaces the view's id with egId (1 to 3). After this,
     * the bubbles can no longer be found by their layout ids.
     */
    private void initCircle(CircularTextView egCircle, String egCircleText, int egId) {
        egCircle.setCircleText(egCircleText + " ");
        egCircle.setId(egId);
        egCircle.startAnimation();
    }

    /**
     * Handles the first tap only: it removes every bubble's click listener before doing anything
     * else. The tag is the Boolean stored during setup, so equals(true) compares it as a boxed
     * value.
     */
    private View.OnClickListener optClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (ViewGroup opt : i4Opts) {
                opt.setOnClickListener(null);
            }
            if (v.getTag().equals(true)) {
                mIsCorrect = true;
            } else {
                mIsCorrect = false;

                wrongAns = ((CircularTextView) v).getCircleText();
            }

            ObjectAnimator scaleDownX1 = ObjectAnimator.ofFloat(listenOpt1, "scaleX", 0f);
            scaleDownX1.setDuration(300);

            ObjectAnimator scaleDownY1 = ObjectAnimator.ofFloat(listenOpt1, "scaleY", 0f);
            scaleDownY1.setDuration(300);

            ObjectAnimator scaleDownX2 = ObjectAnimator.ofFloat(listenOpt2, "scaleX", 0f);
            scaleDownX2.setDuration(300);

            ObjectAnimator scaleDownY2 = ObjectAnimator.ofFloat(listenOpt2, "scaleY", 0f);
            scaleDownY2.setDuration(300);

            ObjectAnimator scaleDownX3 = ObjectAnimator.ofFloat(listenOpt3, "scaleX", 0f);
            scaleDownX3.setDuration(300);

            ObjectAnimator scaleDownY3 = ObjectAnimator.ofFloat(listenOpt3, "scaleY", 0f);
            scaleDownY3.setDuration(300);

            // When listenOpt1's 300 ms shrink ends, the option bubbles move back and hide. The
            // other five shrinks have the same duration.
            scaleDownX1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    optionsMove(0);
                }
            });

            scaleDownX1.start();
            scaleDownY1.start();

            scaleDownX2.start();
            scaleDownY2.start();

            scaleDownX3.start();
            scaleDownY3.start();


            // The result is reported at once, before any animation ends. The 1 is passed as given,
            // and wrongAns is empty for a correct answer.
            mBubbleShootCallback.onSelect(i4.getId(), mIsCorrect,1, wrongAns);
            // The main-thread handler delays the fall by 700 ms, letting the shrink
            // animations play first.
            handler.postDelayed(() -> bubbleFall(i4), 700);
        }
    };

    /**
     * Drops the bubble in two stages. First it lifts 10 px over 300 ms with deceleration, then it
     * bounces down for 1000 ms. The host is told only after the bounce ends.
     */
    private void bubbleFall(final CircularImageView bubble) {
        final ObjectAnimator fallAnim2 = ObjectAnimator.ofFloat(bubble, "translationY", -10f);
        fallAnim2.setDuration(300);
        fallAnim2.setInterpolator(new DecelerateInterpolator());
        fallAnim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The target is computed when the lift ends: bubbleBottom's y less the tops of
                // parentLayout and questionContainer. For 1200 - 100 - 300, the bubble lands at y
                // = 800.
                final ObjectAnimator fallAnim3 = ObjectAnimator.ofFloat(bubble, "y", bubbleBottom.getY() - parentLayout.getTop() - questionContainer.getTop());
                fallAnim3.setDuration(1000);
                fallAnim3.setInterpolator(new BounceInterpolator());
                fallAnim3.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mBubbleShootCallback.onBubbleFall(mIsCorrect);
                        // Replaces the field, so onDestroy now clears this handler, which holds
                        // the pending TTS stop. The earlier handler's fall callback has already
                        // run.
                        handler = new Handler();
                        // Stops speech 1200 ms after landing, so any utterance still playing ends
                        // with the round.
                        handler.postDelayed(() -> {
                            if (ttsManager != null)
                                ttsManager.stop();
                        }, 1200);
                    }
                });
                try {
                    fallAnim3.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        fallAnim2.start();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // handler is null if inflateOptions never ran. Otherwise this drops the pending fall or
        // TTS stop so neither runs after the screen is destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
