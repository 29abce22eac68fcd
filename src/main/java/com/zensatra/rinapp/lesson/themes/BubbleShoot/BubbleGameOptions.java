/*
 * Builds and animates the answer-bubble round of a question: inflateOptions fills the shared
 * question container with the question text, shuffled answer bubbles and, for A6 questions, an
 * audio bar with a normal-speed and a slow-speed play icon. Tapping a bubble runs mergeCircles,
 * which reports the choice to the fragment through BubbleShootInterface.onSelect, gathers every
 * bubble at the centre, and then translateToCenter drops them onto the bottom bubble and calls
 * onBubbleFall. TTSManager reads prompts and answers aloud; speakOutString drives the audio bar's
 * indicator and starts iconReverseAnimations when speech ends. A can't-hear panel sends the user
 * to install or set up speech, or tells them to raise the volume. Flags such as the option count,
 * question kind and which icon was tapped live in fields shared by these callbacks, so
 * inflateOptions must run before any click handler fires.
 */
package com.zensatra.rinapp.lesson.themes.BubbleShoot;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.CustomProgressDialog;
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
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Built by the hosting fragment with its root view, and that fragment must implement
 * BubbleShootInterface or the constructor throws. Each call of inflateOptions clears the
 * per-question lists before building a new round, and the fragment forwards lifecycle events
 * through onDestroy and onPause.
 */
public class BubbleGameOptions implements Interfaces.FragmentLifeCycleInterface {

    /**
     * 250 ms, used for the icon pop-ins and every audio-bar open and close step.
     */
    private static final int CLICK_DURATION = 250;
    /**
     * 500 ms, used for the bar's entry animations and for gathering the bubbles at the centre.
     */
    private static final int ENTRY_DURATION = 500;
    /**
     * Static and mutable, so every instance shares it: inflateOptions sets it to 3 at the start of
     * each question and lowers it to 2 for T5, and the bubble-building and gathering loops both
     * count up to it.
     */
    private static int MAX_OPTIONS = 3;
    /**
     * Answer bubbles in the order they were added; their view ids run from 1 to MAX_OPTIONS, which
     * lets mergeCircles look them up with findViewById(i).
     */
    private ArrayList<ViewGroup> circularViews = new ArrayList<>();
    /**
     * Speak-out icons that sit beside text bubbles; image questions never fill it, so
     * mergeCircles' shrink loop does nothing for them.
     */
    private ArrayList<CircularImageView> circleViewGroup = new ArrayList<>();
    /**
     * Caption views placed under image bubbles, hidden by mergeCircles before the bubbles gather.
     */
    private ArrayList<TextView> imageTexts = new ArrayList<>();
    private String questionType, mAnswer;
    private Typeface tf, tfBold;
    private String[] answerOptions;
    /**
     * Indexed by bubble number minus one, so there is one color per possible bubble and
     * MAX_OPTIONS can never exceed three without running past the end.
     */
    private int[] colors = {
            Color.parseColor("#e040fb"), // Purple
            Color.parseColor("#ff4081"), // Pink
            Color.parseColor("#1de9b6"), // Green
    };
    /**
     * Element 0 is kept in place when options are shuffled; elements 1 to n follow the answer
     * options, so bubble i draws the image from imageTags[i].
     */
    private String[] imageTags = null;
    /**
     * When true, the end of the audio bar's entry animation auto-clicks the left icon so the
     * prompt plays once without a tap; inflateOptions sets it back to true for every question.
     */
    private boolean playFirst = true;
    private View mRootView;
    private Handler handler;
    /**
     * Full physical width from getRealMetrics, system bars included; text bubbles use 5% of it as
     * the left margin of their speak-out icon.
     */
    private int realWidth;
    private RelativeLayout parentLayout;
    private TextView questionText;
    private CustomProgressDialog progressDialog;
    private String genders;
    private boolean mIsCorrect;
    private FrameLayout questionContainer;
    private View includedLayout;
    private ImageView mMidFullCircle, mLeftHalfCircle, mRightHalfCircle, mMiddleRect, mLeftIcon, mRightIcon;
    private TextView unableToHearRight, unableToHearLeft;
    private TTSManager ttsManager;
    private AVLoadingIndicatorView mVisualizerView;
    /**
     * Records which audio icon started playback; the bar animations choose their pivots and scale
     * steps from it, and iconReverseAnimations reverses in the matching order.
     */
    private boolean isLeftFirst;
    private CircularTextView bubbleBottom;
    private boolean isImageQuestion;
    private boolean isAudioLayout;
    private QuestionsModel questionModel;
    private RelativeLayout audio, circularProgressLayout;
    /**
     * The tapped speak-out icon's tag holds its bubble's visible text, so the option is read aloud
     * at normal rate with no completion listener.
     */
    private View.OnClickListener onClickSpeakOut = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ttsManager != null)
                ttsManager.speak(view.getTag().toString(), genders, 1, null);
        }
    };
    /**
     * Text of the chosen option when it is wrong, empty when it is right; passed as the last
     * argument of onSelect.
     */
    private String wrongAns = "";
    /**
     * Handles a tap on any answer bubble: shrink the speak-out icons, then after 400 ms score the
     * choice, report it, and gather all bubbles at the centre before the drop in
     * translateToCenter.
     */
    private View.OnClickListener mergeCircles = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            // Listeners are removed first so that a second tap while the animations run cannot
            // score or report another answer.
            for (ViewGroup circularView : circularViews) {
                circularView.setOnClickListener(null);
            }
            // Each speak-out icon shrinks to zero over 300 ms and is removed from the layout once
            // its X scale finishes.
            for (int i = 0; i < circleViewGroup.size(); i++) {

                final ObjectAnimator animX = ObjectAnimator.ofFloat(circleViewGroup.get(i),
                        "scaleX", 0);
                animX.setDuration(300);
                final ObjectAnimator animY = ObjectAnimator.ofFloat(circleViewGroup.get(i),
                        "scaleY", 0);
                animY.setDuration(300);
                final int finalI = i;
                // Only the X animation carries the removal listener; both axes share the same 300
                // ms, so the icon is gone just as both reach zero.
                animX.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        parentLayout.removeView(circleViewGroup.get(finalI));
                    }
                });
                animX.start();
                animY.start();
            }
            // The 400 ms delay lets the 300 ms shrink finish before the bubbles start to move.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimatorSet animatorSet = null;
                    for (ViewGroup bubbles : circularViews) {
                        bubbles.setOnClickListener(null);
                    }
                    final int clickedId = v.getId();
                    String tagAnswer = v.getTag().toString();
                    // Bubble tags are built as "<isCorrect>#<option>", for example "true#Yes0", so
                    // parts[0] gives correctness and parts[1] the raw option string.
                    String[] parts = tagAnswer.split("#");
                    boolean response = Boolean.parseBoolean(parts[0]);
                    // Raising the tapped bubble keeps it drawn over the others when they all meet
                    // at the centre.
                    v.bringToFront();
                    if (response) {
                        mIsCorrect = true;
                        wrongAns = "";
                    } else {
                        mIsCorrect = false;
                        // The wrong answer's text is read from whichever bubble kind was tapped;
                        // for an image bubble it comes from the tag, since its caption is a
                        // separate view.
                        if (v instanceof TextView)
                            wrongAns = ((TextView) v).getText().toString();
                        else if (v instanceof CircularImageView)
                            wrongAns = parts[1];
                        else if (v instanceof CircularTextView)
                            wrongAns = ((CircularTextView) v).getCircleText();

                    }

                    // The fixed 1 is passed through to the fragment unchanged along with the
                    // bubble id, correctness and wrong text.
                    mBubbleShootCallback.onSelect(
                            clickedId,
                            mIsCorrect,
                            1,
                            wrongAns);

                    // Ids 1 to MAX_OPTIONS match the setId(finalI) calls made when the bubbles
                    // were built, so every bubble is found here.
                    for (int i = 1; i <= MAX_OPTIONS; i++) {
                        final View bubble;
                        if (isImageQuestion) {
                            imageTexts.get(i - 1).setVisibility(View.GONE);
                            bubble = parentLayout.findViewById(i);
                            ((CircularImageView) bubble).stopRippleAnimation();
                        } else {
                            bubble = parentLayout.findViewById(i);
                            ((CircularTextView) bubble).stopRippleAnimation();
                        }
                        animatorSet = new AnimatorSet();

                        // Each bubble is centred in the parent; for example a 1080-wide parent and
                        // a 300-wide bubble give x = 540 - 150 = 390.
                        ObjectAnimator xAnim = ObjectAnimator.ofFloat(bubble, "x",
                                (float) (parentLayout.getWidth() / 2 - bubble.getWidth() / 2));
                        ObjectAnimator yAnim = ObjectAnimator.ofFloat(bubble, "y",
                                (float) (parentLayout.getHeight() / 2 - bubble.getHeight() / 2));
                        xAnim.setDuration(ENTRY_DURATION);
                        yAnim.setDuration(ENTRY_DURATION);
                        // A tension of 5 makes each bubble pull back noticeably before rushing to
                        // the centre.
                        animatorSet.setInterpolator(new AnticipateInterpolator(5));
                        animatorSet.playTogether(xAnim, yAnim);
                        try {
                            animatorSet.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // Only the last set created gets the end listener; all sets start in the same
                    // loop with the same 500 ms duration, so its end stands for the whole group.
                    if (animatorSet != null) {
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                translateToCenter(clickedId);
                                // Clearing both flags here means the next inflateOptions starts
                                // from text mode, since it only ever sets them to true.
                                isAudioLayout = false;
                                isImageQuestion = false;
                            }
                        });
                    }
                }
            }, 400);

        }
    };
    private boolean ttsStopped = false;
    private ObjectAnimator arrowAnim;
    /**
     * Opens the can't-hear panel, logs the tap as an analytics event, and shows one of three help
     * screens: install the speech engine, raise the volume, or download a voice.
     */
    private View.OnClickListener cantHearInitializeTTs = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cleared each time the panel opens; set only by "continue without audio", so closing
            // the panel afterwards skips the speech re-initialisation.
            ttsStopped = false;
            Map<String, Object> params = new HashMap<>();
            params.put("label", "can't hear");
            params.put("context", "BubbleGameOptions");
            Constants.tagEvent("ButtonClick", params);
            tf = Typeface.createFromAsset(mActivity.getAssets(), mActivity.getString(R.string.titillium_regular));
            tfBold = Typeface.createFromAsset(mActivity.getAssets(), mActivity.getString(R.string.titillium_semibold));
            ttsManager = TTSManager.getInstance();
            // Inflating with the container as root attaches the layout to it and returns the
            // container itself, so all the lookups below search inside it.
            final FrameLayout cantHearLayout = (FrameLayout) mActivity.findViewById(R.id.cant_hear_container);
            cantHearLayout.setVisibility(View.VISIBLE);
            LayoutInflater mInflater = (LayoutInflater) mActivity.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view1;
            if (mInflater != null) {
                view1 = mInflater.inflate(R.layout.cant_hear_audio_layout, cantHearLayout);
            } else {
                view1 = null;
            }
            // Screen size is read once here and captured by the layout listener, where every panel
            // size is a percentage of it.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            final int SCREEN_HEIGHT = displayMetrics.heightPixels;
            final int SCREEN_WIDTH = displayMetrics.widthPixels;
            final RelativeLayout ttsAudioLayout = (RelativeLayout) view1.findViewById(R.id.tts_audio_layout);
            final FrameLayout imageLayout = (FrameLayout) view1.findViewById(R.id.image_layout);
            final LinearLayout ttsFeatures = (LinearLayout) view1.findViewById(R.id.continue__without_audio_layout);
            final ImageView pinkArrowImage = (ImageView) view1.findViewById(R.id.pink_arrow);
            final ImageView pinkArrowDownImage = (ImageView) view1.findViewById(R.id.pink_arrow_down);
            final ImageView closeTTS = (ImageView) view1.findViewById(R.id.close_tts);
            final ImageView mainImage = (ImageView) view1.findViewById(R.id.tts_main_image_layout);
            final TextView imageHeading = (TextView) view1.findViewById(R.id.tts_text);
            final TextView imageHeading1 = (TextView) view1.findViewById(R.id.tts_text1);
            final TextView imageHeading2 = (TextView) view1.findViewById(R.id.tts_text2);
            final TextView gotoSettings = (TextView) view1.findViewById(R.id.Goto_button);
            final TextView continueWithoutAudio = (TextView) view1.findViewById(R.id.continue_without_audio);

            Picasso.get().load(R.drawable.tts_close).into(closeTTS);

            // The button's action depends on its current label, which the layout pass below sets
            // to either the Play Store text or the settings text.
            gotoSettings.setOnClickListener(v -> {
                Constants.playRawFile(R.raw.button);
                if (gotoSettings.getText().toString().equalsIgnoreCase(mActivity.getString(R.string.goto_play_store))) {
                    try {
                        // The market scheme opens the store app; when no activity can handle it,
                        // the web page for the same package is opened instead.
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + Constants.ttsPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + Constants.ttsPackageName)));
                    }
                } else {
                    Intent intent = new Intent();
                    // Asks the installed speech engine to install its voice data.
                    intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                    mActivity.startActivity(intent);
                }
            });
            // Stops speech, cancels the arrow bounce and clears the panel; ttsStopped then stops
            // closeTTS from starting speech again.
            continueWithoutAudio.setOnClickListener(v -> {
                Constants.playRawFile(R.raw.button);
                // When no manager exists yet, one is created with the activity as its init
                // listener, so the activity must implement TTSManager.InitListener or this cast
                // fails.
                if (ttsManager == null) {
                    ttsManager = TTSManager.getInstance((TTSManager.InitListener) BubbleGameOptions.this.mActivity);
                }

                if (ttsManager != null) {
                    ttsManager.stop();
                }
                if (arrowAnim != null) {
                    arrowAnim.cancel();
                    arrowAnim = null;
                }
                cantHearLayout.removeAllViews();
                cantHearLayout.setVisibility(View.GONE);
                ttsStopped = true;

            });
            // Closing hides the panel the same way, but unless the user chose to continue without
            // audio it also re-initialises speech, noting this class as the source so the activity
            // can route the init result back.
            closeTTS.setOnClickListener(v -> {
                Constants.playRawFile(R.raw.button);
                if (arrowAnim != null) {
                    arrowAnim.cancel();
                    arrowAnim = null;
                }
                cantHearLayout.removeAllViews();
                cantHearLayout.setVisibility(View.GONE);
                if (!ttsStopped) {
                    ThemeActivity.TTSisReinitializedFrom(ThemeActivity.TTSFrom.BubbleOption);
                    ttsManager = TTSManager.getInstance((TTSManager.InitListener) BubbleGameOptions.this.mActivity);
                }
            });


            // Sizing waits for the first layout pass, and the listener removes itself at once so
            // the sizes are applied only once.
            ttsAudioLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    ttsAudioLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Integer percentages of the screen; for a 1920-pixel height the image block
                    // starts at (1920 * 13) / 100 = 249 and is (1920 * 40) / 100 = 768 tall.
                    imageLayout.setY((SCREEN_HEIGHT * 13) / 100);
                    imageLayout.getLayoutParams().height = (SCREEN_HEIGHT * 40) / 100;
                    imageLayout.requestLayout();
                    imageLayout.invalidate();
                    closeTTS.getLayoutParams().height = (SCREEN_HEIGHT * 3) / 100;
                    closeTTS.getLayoutParams().width = (SCREEN_HEIGHT * 3) / 100;
                    closeTTS.requestLayout();
                    closeTTS.invalidate();
                    mainImage.getLayoutParams().height = (SCREEN_HEIGHT * 35) / 100;
                    mainImage.getLayoutParams().width = (SCREEN_WIDTH * 85) / 100;
                    mainImage.requestLayout();
                    mainImage.invalidate();
                    ttsFeatures.getLayoutParams().height = (SCREEN_HEIGHT * 15) / 100;
                    ttsFeatures.requestLayout();
                    ttsFeatures.invalidate();
                    imageHeading.getLayoutParams().height = (SCREEN_HEIGHT * 18) / 100;
                    imageHeading.requestLayout();
                    imageHeading.invalidate();
                    gotoSettings.getLayoutParams().width = (SCREEN_WIDTH * 50) / 100;
                    gotoSettings.getLayoutParams().height = (SCREEN_HEIGHT * 8) / 100;
                    gotoSettings.requestLayout();
                    gotoSettings.invalidate();
                    continueWithoutAudio.getLayoutParams().width = (SCREEN_WIDTH * 90) / 100;
                    continueWithoutAudio.getLayoutParams().height = (SCREEN_HEIGHT * 8) / 100;
                    continueWithoutAudio.requestLayout();
                    continueWithoutAudio.invalidate();
                    // A missing speech engine is checked first, then low volume, and the
                    // voice-download screen is shown only when neither applies.
                    if (Constants.isGoogleTTSNotInstalled()) {
                        pinkArrowDownImage.setY((SCREEN_HEIGHT * 19) / 100);
                        pinkArrowDownImage.getLayoutParams().height = (SCREEN_HEIGHT * 7) / 100;
                        pinkArrowDownImage.getLayoutParams().width = (SCREEN_WIDTH * 7) / 100;
                        pinkArrowDownImage.requestLayout();
                        pinkArrowDownImage.invalidate();
                        pinkArrowImage.setVisibility(View.GONE);
                        pinkArrowDownImage.setVisibility(View.VISIBLE);
                        Picasso.get().load(R.drawable.tts_install_image).into(mainImage);
                        Picasso.get().load(R.drawable.tts_pink_arrow_down).into(pinkArrowDownImage);
                        gotoSettings.setVisibility(View.VISIBLE);
                        gotoSettings.setText(R.string.goto_play_store);

                        // The arrow bounces 10 pixels up and back every 500 ms without end; it is
                        // kept in arrowAnim so both close buttons can cancel it.
                        ObjectAnimator anim = ObjectAnimator.ofFloat(pinkArrowDownImage, "translationY",
                                pinkArrowDownImage.getY(), pinkArrowDownImage.getY() - 10f);
                        anim.setDuration(500);
                        anim.setRepeatCount(ValueAnimator.INFINITE);
                        anim.setRepeatMode(ValueAnimator.REVERSE);
                        anim.start();
                        arrowAnim = anim;
                        imageHeading.setText(mActivity.getResources().getText(R.string.install));
                        imageHeading1.setText(mActivity.getResources().getText(R.string.google_tts));
                        imageHeading2.setText(mActivity.getResources().getText(R.string.from_play_store));
                        imageHeading.setTypeface(tf);
                        imageHeading1.setTypeface(tfBold);
                        imageHeading2.setTypeface(tf);
                    } else if (Constants.isLowVolume()) {
                        // The X offset uses floating-point arithmetic for 4.5%; for a 1080-pixel
                        // width that gives 48.6 pixels.
                        pinkArrowImage.setX((float) ((SCREEN_WIDTH * 4.5) / 100));
                        pinkArrowImage.setY((float) ((SCREEN_HEIGHT * 11.5) / 100));
                        pinkArrowImage.getLayoutParams().height = (SCREEN_HEIGHT * 7) / 100;
                        pinkArrowImage.getLayoutParams().width = (SCREEN_WIDTH * 12) / 100;
                        pinkArrowImage.requestLayout();
                        pinkArrowImage.invalidate();
                        pinkArrowImage.setVisibility(View.VISIBLE);
                        pinkArrowDownImage.setVisibility(View.GONE);
                        Picasso.get().load(R.drawable.tts_volume_image).into(mainImage);
                        Picasso.get().load(R.drawable.tts_pink_arrow).into(pinkArrowImage);
                        gotoSettings.setVisibility(View.GONE);
                        // Same endless 10-pixel bounce, but sideways toward the volume hint.
                        ObjectAnimator anim = ObjectAnimator.ofFloat(pinkArrowImage, "translationX",
                                pinkArrowImage.getX(), pinkArrowImage.getX() - 10f);
                        anim.setDuration(500);
                        anim.setRepeatCount(ValueAnimator.INFINITE);
                        anim.setRepeatMode(ValueAnimator.REVERSE);
                        anim.start();
                        arrowAnim = anim;
                        imageHeading.setText(mActivity.getResources().getText(R.string.increase_mobile));
                        imageHeading1.setText(mActivity.getResources().getText(R.string.volume_text));
                        imageHeading.setTypeface(tf);
                        imageHeading1.setTypeface(tfBold);
                    } else {
                        // Positions the sideways arrow for the voice-download screen; here the
                        // button is labelled for settings, so tapping it starts the voice-data
                        // install request.
                        pinkArrowImage.setX((SCREEN_WIDTH * 6) / 100);
                        pinkArrowImage.setY((SCREEN_HEIGHT * 23) / 100);
                        pinkArrowImage.getLayoutParams().height = (SCREEN_HEIGHT * 7) / 100;
                        pinkArrowImage.getLayoutParams().width = (SCREEN_WIDTH * 12) / 100;
                        pinkArrowImage.requestLayout();
                        pinkArrowImage.invalidate();
                        gotoSettings.setVisibility(View.VISIBLE);
                        gotoSettings.setText(R.string.goto_settings);
                        pinkArrowImage.setVisibility(View.VISIBLE);
                        pinkArrowDownImage.setVisibility(View.GONE);
                        Picasso.get().load(R.drawable.tts_voice_image).into(mainImage);
                        Picasso.get().load(R.drawable.tts_pink_arrow).into(pinkArrowImage);

                        ObjectAnimator anim = ObjectAnimator.ofFloat(pinkArrowImage, "translationX",
                                pinkArrowImage.getX(), pinkArrowImage.getX() - 10f);
                        anim.setDuration(500);
                        anim.setRepeatCount(ValueAnimator.INFINITE);
                        anim.setRepeatMode(ValueAnimator.REVERSE);
                        anim.start();
                        arrowAnim = anim;
                        imageHeading.setText(mActivity.getResources().getText(R.string.download));
                        imageHeading1.setText(mActivity.getResources().getText(R.string.eng_indian));
                        imageHeading2.setText(mActivity.getResources().getText(R.string.default_voice_settings));
                        imageHeading.setTypeface(tf);
                        imageHeading1.setTypeface(tfBold);
                        imageHeading2.setTypeface(tf);
                    }


                }
            });
        }
    };
    /**
     * Speech rate last chosen from the audio bar: 1 for the normal icon, 0.5 for the slow one;
     * ttsInitialize replays at this rate.
     */
    private float floatRate = 1;
    /**
     * Slow playback: the bar first closes over the right icon, then over the left, after which the
     * left icon is hidden, the can't-hear text takes its place, and the prompt is read at half
     * speed.
     */
    private View.OnClickListener onClick_rightIcon = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isLeftFirst = false;
            unableToHearLeft.setVisibility(View.GONE);
            unableToHearRight.setVisibility(View.GONE);
            unableToHearLeft.setAlpha(0f);
            unableToHearRight.setAlpha(0f);
            mRightIcon.setVisibility(View.VISIBLE);
            mLeftIcon.setVisibility(View.VISIBLE);
            mLeftIcon.setAlpha(1.0f);
            mRightIcon.setAlpha(1.0f);
            mLeftIcon.setOnClickListener(null);

            // The listener is attached to the animation rightAnimation has just started; a view
            // animation only runs on later frames, so its start and end callbacks still fire.
            rightAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    unableToHearLeft.bringToFront();
                    unableToHearRight.setVisibility(View.GONE);
                    unableToHearRight.setAlpha(0f);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // With isLeftFirst false, leftAnimation takes the bar's second step, from 0.75
                    // to 1.0 of its width.
                    leftAnimation();
                    mLeftIcon.setVisibility(View.GONE);
                    mLeftIcon.setAlpha(0f);
                    unableToHearLeft.setVisibility(View.VISIBLE);
                    unableToHearLeft.setAlpha(1.0f);
                    mLeftIcon.setOnClickListener(null);
                    // The can't-hear text shown in place of the left icon opens the help panel.
                    unableToHearLeft.setOnClickListener(cantHearInitializeTTs);
                    mVisualizerView.setVisibility(View.GONE);
                    mVisualizerView.setAlpha(0.0f);
                    circularProgressLayout.setVisibility(View.VISIBLE);
                    floatRate = 0.5f;
                    // Both icons lose their listeners below, so they stay inert until
                    // iconReverseAnimations reattaches them when speech ends.
                    speakOutString(mAnswer, genders, floatRate);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mLeftIcon.setOnClickListener(null);
            mRightIcon.setOnClickListener(null);
        }
    };
    /**
     * Normal-speed playback, mirroring onClick_rightIcon: the bar closes over the left icon first,
     * then the right one, and the can't-hear text replaces the right icon before the prompt is
     * read at rate 1.
     */
    private View.OnClickListener onClick_leftIcon = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isLeftFirst = true;
            // Cleared here but not in the right-icon handler, so only a left-icon tap marks the
            // automatic first play as done.
            playFirst = false;
            unableToHearLeft.setVisibility(View.GONE);
            unableToHearRight.setVisibility(View.GONE);
            unableToHearLeft.setAlpha(0f);
            unableToHearRight.setAlpha(0f);
            mLeftIcon.setVisibility(View.VISIBLE);
            mRightIcon.setVisibility(View.VISIBLE);
            mLeftIcon.setAlpha(1.0f);
            mRightIcon.setAlpha(1.0f);
            leftAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    unableToHearRight.bringToFront();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // With isLeftFirst true, rightAnimation takes the bar from 0.75 to about 1.0
                    // of its width.
                    rightAnimation();
                    mRightIcon.setVisibility(View.GONE);
                    mRightIcon.setAlpha(0f);
                    mRightIcon.setOnClickListener(null);
                    unableToHearRight.setVisibility(View.VISIBLE);
                    unableToHearRight.setAlpha(1.0f);
                    unableToHearRight.setOnClickListener(cantHearInitializeTTs);
                    circularProgressLayout.setVisibility(View.VISIBLE);
                    mVisualizerView.setVisibility(View.GONE);
                    mVisualizerView.setAlpha(0.0f);
                    floatRate = 1;
                    speakOutString(mAnswer, genders, floatRate);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mLeftIcon.setOnClickListener(null);
            mRightIcon.setOnClickListener(null);
        }
    };
    private float offsetPx;
    /**
     * Entry sequence for the audio bar once the layout has sizes: the full circle pops in, splits
     * into two half circles with a stretching rectangle between them, then both play icons pop in
     * and get their listeners.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayout_mMiddleRect = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            includedLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            final ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1, 0f, 1,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(ENTRY_DURATION);
            scaleAnimation.setInterpolator(new OvershootInterpolator());
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLeftHalfCircle.setVisibility(View.VISIBLE);    //show left half circle
                    mRightHalfCircle.setVisibility(View.VISIBLE);   //show right half circle
                    mMidFullCircle.setVisibility(View.INVISIBLE);    //hide full circle

                    // The halves start pushed toward the centre by 0.72 of densityDpi; at 480 dpi
                    // that is 345.6 pixels each way.
                    offsetPx = mActivity.getResources().getDisplayMetrics().densityDpi * 0.72f;
                    mLeftHalfCircle.setTranslationX(offsetPx);
                    mRightHalfCircle.setTranslationX(-offsetPx);

                    // The rectangle grows horizontally from nothing to 51% of its width around its
                    // centre, and fillAfter keeps it there.
                    ScaleAnimation scaleAnimation1 = new ScaleAnimation(0, 0.51f, 1, 1,   //Stretch the middle rectangle horizontally
                            Animation.RELATIVE_TO_SELF, 0.5f,                       //around its centre
                            Animation.RELATIVE_TO_SELF, 0.5f);

                    scaleAnimation1.setDuration(ENTRY_DURATION);
                    scaleAnimation1.setFillAfter(true); //Set the state of view to end state of animation after completion
                    scaleAnimation1.setInterpolator(new OvershootInterpolator());
                    scaleAnimation1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mMiddleRect.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // The offset is left at 0.36 of densityDpi; rightAnimation reads
                            // offsetPx without setting it, so this value is what it uses.
                            offsetPx = mActivity.getResources().getDisplayMetrics().densityDpi * 0.36f;
                            ScaleAnimation scaleAnimation2 = new ScaleAnimation(0, 1, 0, 1,
                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnimation2.setDuration(CLICK_DURATION);
                            scaleAnimation2.setInterpolator(new OvershootInterpolator());

                            final ScaleAnimation scaleAnimation3 = new ScaleAnimation(0, 1, 0, 1,
                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnimation3.setDuration(CLICK_DURATION);
                            scaleAnimation3.setInterpolator(new OvershootInterpolator());

                            mLeftIcon.startAnimation(scaleAnimation3);
                            mRightIcon.startAnimation(scaleAnimation2);
                            mLeftIcon.setVisibility(View.VISIBLE);
                            mRightIcon.setVisibility(View.VISIBLE);
                            mLeftIcon.setOnClickListener(onClick_leftIcon);
                            mRightIcon.setOnClickListener(onClick_rightIcon);
                            // On the first showing of each question the left icon is clicked, so
                            // the prompt is read at normal speed without a tap.
                            if (playFirst) {
                                mLeftIcon.performClick();
                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // The halves slide back by half their starting push: at 480 dpi the left half
                    // moves from +345.6 to +172.8 and the right from -345.6 to -172.8, opening out
                    // as the rectangle stretches.
                    offsetPx = mActivity.getResources().getDisplayMetrics().densityDpi * 0.36f;
                    TranslateAnimation translateLeft = new TranslateAnimation(0,
                            -offsetPx,
                            0,
                            0);
                    translateLeft.setDuration(ENTRY_DURATION);
                    translateLeft.setFillAfter(true);
                    translateLeft.setInterpolator(new OvershootInterpolator());
                    TranslateAnimation translateRight = new TranslateAnimation(0,
                            offsetPx,
                            0,
                            0);
                    translateRight.setDuration(ENTRY_DURATION);
                    translateRight.setFillAfter(true);
                    translateRight.setInterpolator(new OvershootInterpolator());
                    // All three animations start together and share ENTRY_DURATION, so the bar
                    // opens as one motion.
                    mMiddleRect.startAnimation(scaleAnimation1);
                    mLeftHalfCircle.startAnimation(translateLeft);
                    mRightHalfCircle.startAnimation(translateRight);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mMidFullCircle.startAnimation(scaleAnimation);
        }
    };
    private FragmentActivity mActivity;
    private Interfaces.BubbleShootInterface mBubbleShootCallback;

    //constructor
    BubbleGameOptions(Fragment fragment, View rootView) {
        // The activity comes from the fragment, so the fragment must already be attached when this
        // object is built.
        this.mActivity = fragment.getActivity();
        mRootView = rootView;
        try {
            // The cast is the only check that the fragment can take onSelect, onBubbleFall and
            // getSVGCanvas calls; a failure is rethrown with the fragment named in the message.
            mBubbleShootCallback = (Interfaces.BubbleShootInterface) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString()
                    + " must implement BubbleShootInterface");
        }
    }

    /**
     * Tints a view's background with the purple bubble color at 20% of its alpha, using SRC_IN so
     * the tint keeps the background's shape.
     */
    private static void changeToBubbleBG(ImageView view) {
        //fill color code: #e040fb , filter percent: 20%
        int fillColor = Color.parseColor("#e040fb");
        // The color string has no alpha part, so alpha is 255 and the filled color's alpha is
        // (int) (255 * 0.2) = 51.
        double opacity = (double) Color.alpha(fillColor);
        int filledColor = Color.argb((int) (opacity * 0.2), Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor));
        view.getBackground().setColorFilter(filledColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Builds one question round in the shared container: the question text and optional speak
     * icon, the shuffled option list, the audio bar for A6, and one bubble per option added at 200
     * ms steps.
     */
    void inflateOptions(QuestionsModel questionModel) {
        this.questionModel = questionModel;
        // The static option count is reset before T5 can lower it, so a two-option question does
        // not carry over into the next one.
        MAX_OPTIONS = 3;
        questionContainer = (FrameLayout) mActivity.findViewById(R.id.questions_container);
        // Clearing the container and the three lists removes every view and reference left from
        // the previous round.
        questionContainer.removeAllViews();
        circularViews.clear();
        circleViewGroup.clear();
        imageTexts.clear();
        playFirst = true;
        LayoutInflater mInflater = (LayoutInflater) mActivity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to the container, and all bubbles and captions are added to the
        // parent layout found inside it.
        View rootView = mInflater.inflate(R.layout.game_bubble_3options, questionContainer);
        parentLayout = rootView.findViewById(R.id.bubble_parent_layout);
        questionText = (TextView) mActivity.findViewById(R.id.question_text);
        Display display = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        realWidth = displayMetrics.widthPixels;

        questionType = questionModel.getQuestionType();
        ttsManager = TTSManager.getInstance();
        genders = StoreRetrieveDetails.getInstance().getUserGender();
        // T9 and I1 show the localized question; T1 and A6 show the question with its correct
        // answer taken out, and all other types show it as it is.
        if (questionType.equals("T9") || questionType.equals("I1")) {
            String quesLocal = questionModel.getQuestionLocal();
            questionText.setText(quesLocal);

        } else {
            String question = questionModel.getQuestion();
            if (questionType.equals("T1") || questionType.equals("A6")) {
                ((ThemeActivity) mActivity).setWords(questionText, StaticFunctions.removeAnswerFromQuestion(question, questionModel.getCorrectOption()), " ");
            } else
                ((ThemeActivity) mActivity).setWords(questionText, question, " ");
        }

        questionText.setVisibility(View.VISIBLE);
        final ImageView speakIcon = (ImageView) mActivity.findViewById(R.id.question_speak);
        // The speak icon is offered only for T1, I4 and T5, and only when accessibility is on; for
        // every other type it is hidden.
        if (questionType.equals("T1") || questionType.equals("I4") || questionType.equals("T5")) {
            if (StoreRetrieveDetails.getInstance().accessibilityEnabled()) {
                speakIcon.setVisibility(View.VISIBLE);
                speakIcon.setEnabled(true);
                speakIcon.setOnClickListener(view -> {
                    // The icon stays disabled while speaking so taps cannot queue overlapping
                    // speech; the end and error callbacks, or a missing manager, enable it again.
                    speakIcon.setEnabled(false);
                    if (questionType.equals("T1") || questionType.equals("I4")) {
                        String text = questionText.getText().toString();
                        String newText = text.replaceAll("(_)+", "dash");
                        if (ttsManager != null)
                            ttsManager.speak(newText, genders, 1f, new TTSManager.MyUtteranceListener() {
                                @Override
                                public void onStartOfSpeech(String utteranceId) {

                                }

                                @Override
                                public void onEndOfSpeech(String utteranceId) {
                                    speakIcon.setEnabled(true);
                                }

                                @Override
                                public void onErrorInSpeech(String utteranceId) {
                                    // The error callback moves to the UI thread before touching
                                    // the view.
                                    mActivity.runOnUiThread(() -> speakIcon.setEnabled(true));
                                }
                            });
                        else
                            speakIcon.setEnabled(true);
                    } else {
                        if (ttsManager != null)
                            ttsManager.speak(questionModel.getQuestion(), genders, 1f, new TTSManager.MyUtteranceListener() {
                                @Override
                                public void onStartOfSpeech(String utteranceId) {

                                }

                                @Override
                                public void onEndOfSpeech(String utteranceId) {
                                    speakIcon.setEnabled(true);
                                }

                                @Override
                                public void onErrorInSpeech(String utteranceId) {
                                    mActivity.runOnUiThread(() -> speakIcon.setEnabled(true));
                                }
                            });
                        else
                            speakIcon.setEnabled(true);
                    }

                });
            }
        } else
            speakIcon.setVisibility(View.GONE);

        final ImageView greenGun = mRootView.findViewById(R.id.gun_green);
        final ImageView redGun = mRootView.findViewById(R.id.gun_red);

        Picasso.get().load(R.drawable.greengun).into(greenGun);
        Picasso.get().load(R.drawable.redgun).into(redGun);

        // mAnswer holds the question text, not the correct option; it is what the audio bar reads
        // aloud.
        mAnswer = questionModel.getQuestion();

        includedLayout = rootView.findViewById(R.id.includeLayout);
        // T5 is a two-option question: the correct option goes first, then the first wrong one.
        if (questionType.equals("T5")) {
            MAX_OPTIONS = 2;
            answerOptions = new String[MAX_OPTIONS];
            answerOptions[0] = questionModel.getCorrectOption();
            answerOptions[1] = questionModel.getWrongOption1();
            for (int i = 0; i < answerOptions.length; i++) {
                String ans = answerOptions[i].toUpperCase(Locale.ENGLISH).trim();
                switch (ans) {
                    case "0":
                    case "FALSE":
                        // True/false values become display words with their original index
                        // appended, so correct "TRUE" becomes "Yes0" and wrong "false" becomes
                        // "No1"; the bubble shows the text without the digit, and a digit of 0
                        // marks the correct bubble.
                        answerOptions[i] = "No" + i;
                        break;
                    case "1":
                    case "TRUE":
                        answerOptions[i] = "Yes" + i;
                        break;
                }
            }
        } else {
            // Other types have three options, correct first then two wrong ones; the shuffle below
            // sets their on-screen order.
            answerOptions = new String[MAX_OPTIONS];
            answerOptions[0] = questionModel.getCorrectOption();
            answerOptions[1] = questionModel.getWrongOption1();
            answerOptions[2] = questionModel.getWrongOption2();
        }

        mAnswer = questionModel.getQuestion();
        // I1 questions draw their images from imageTags; A6 questions show the audio bar instead
        // and start its entry sequence.
        if (questionType.equals("I1")) {
            isImageQuestion = true;
            imageTags = questionModel.getImageTags();
        } else if (questionType.equals("A6")) {
            isAudioLayout = true;
            mMidFullCircle = (ImageView) includedLayout.findViewById(R.id.midFullCircle);
            mLeftHalfCircle = (ImageView) includedLayout.findViewById(R.id.leftHalfCircle);
            mRightHalfCircle = (ImageView) includedLayout.findViewById(R.id.rightHalfCircle);
            mMiddleRect = (ImageView) includedLayout.findViewById(R.id.rectangle);
            unableToHearRight = (TextView) includedLayout.findViewById(R.id.unable_to_hear_right);
            unableToHearLeft = (TextView) includedLayout.findViewById(R.id.unable_to_hear_left);
            mLeftIcon = (ImageView) includedLayout.findViewById(R.id.leftIcon);
            circularProgressLayout = includedLayout.findViewById(R.id.circular_progress_layout);
            Picasso.get().load(R.drawable.audioicon).into(mLeftIcon);
            mRightIcon = (ImageView) includedLayout.findViewById(R.id.rightIcon);
            Picasso.get().load(R.drawable.audioiconslow).into(mRightIcon);
            mVisualizerView = (AVLoadingIndicatorView) includedLayout.findViewById(R.id.speakOutIndicator);
            audio = rootView.findViewById(R.id.audio);
            audio.setVisibility(View.VISIBLE);
            //Changing the Background color to Bubble BG color
            changeToBubbleBG(mMidFullCircle);
            changeToBubbleBG(mLeftHalfCircle);
            changeToBubbleBG(mRightHalfCircle);
            changeToBubbleBG(mMiddleRect);
            loadAudioViews();
        }

        //Randomizing A B C and respective Images
        String[] AnswertTextShuffled = new String[answerOptions != null ? answerOptions.length : 0];
        String[] imageTagsTextShuffled = new String[imageTags != null ? imageTags.length : 0];
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < answerOptions.length; i++) {
            order.add(i);
        }
        Collections.shuffle(order);
        for (int i = 0; i < order.size(); i++) {
            AnswertTextShuffled[i] = answerOptions[order.get(i)];
        }
        // Image tags are reordered by the same list, shifted by one so index 0 is skipped, but
        // only when there is exactly one more tag than options; otherwise the new array keeps only
        // its first slot.
        if (imageTags != null && imageTags.length == answerOptions.length + 1) {
            for (int i = 0; i < order.size(); i++) {
                imageTagsTextShuffled[i + 1] = imageTags[order.get(i) + 1];
            }
        }
        answerOptions = AnswertTextShuffled;
        // The first tag is copied back into slot 0; when imageTags is null the lookup throws, and
        // the exception is caught and printed so the round still builds.
        try {
            String first = imageTags[0];
            imageTags = imageTagsTextShuffled;
            imageTags[0] = first;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Image questions reuse the three bubbles from the layout, so circularViews is filled
        // here, while text bubbles are built and added inside the runnables below.
        if (isImageQuestion) {
            CircularImageView option1 = (CircularImageView) rootView.findViewById(R.id.option1);
            CircularImageView option2 = (CircularImageView) rootView.findViewById(R.id.option2);
            CircularImageView option3 = (CircularImageView) rootView.findViewById(R.id.option3);
            circularViews.add(0, option1);
            circularViews.add(1, option2);
            circularViews.add(2, option3);
        }
        bubbleBottom = (CircularTextView) mRootView.findViewById(R.id.bubble_bottom);
        handler = new Handler();
        // Bubble i is added after (i - 1) * 200 ms, so three bubbles appear at 0, 200 and 400 ms.
        for (int i = 1; i <= MAX_OPTIONS; i++) {
            try {
                final int finalI = i;
                handler.postDelayed(new Runnable() {
                    // Per-runnable fields: the bubble being built, the speak-out icon for text
                    // questions, and a caption view used only for image questions.
                    ViewGroup circularView;
                    CircularImageView circularImageView;
                    TextView imageText = new TextView(mActivity);

                    @Override
                    public void run() {
                        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                        RelativeLayout.LayoutParams imageViewLP = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                        RelativeLayout.LayoutParams imageTextLP = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                        );

                        if (isImageQuestion) {
                            try {
                                CircularImageView circularImageView = (CircularImageView) circularViews.get(finalI - 1);
                                // Each bubble gets its fixed color by position, purple, pink then
                                // green, whatever option it holds after shuffling.
                                circularImageView.setBaseColor(colors[finalI - 1]);
                                Bitmap bitmap = null;

                                // Bubble i reads imageTags[i]; the bound check leaves the bubble
                                // without an image when the tag array is shorter.
                                if (finalI < imageTags.length) {
                                    bitmap = mBubbleShootCallback.getSVGCanvas(imageTags[finalI]);
                                }

                                if (bitmap != null)
                                    circularImageView.setImage(new BitmapDrawable(mActivity.getResources(), bitmap));
                                circularImageView.setTag(answerOptions[finalI - 1]);
                                circularView = circularImageView;
                                imageText.setTextColor(Color.WHITE);
                                imageText.setText(answerOptions[finalI - 1]);
                                // The caption under an image keeps its space but is invisible when
                                // the app language is English, and shows the option text
                                // otherwise.
                                if (StoreRetrieveDetails.getInstance().getLang().equals("en")) {
                                    imageText.setVisibility(View.INVISIBLE);
                                } else
                                    imageText.setVisibility(View.VISIBLE);


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Text questions get a fresh small text bubble plus a separate
                            // speak-out icon placed at its lower left.
                            CircularTextView circularTextView = new CircularTextView(mActivity, "small");
                            circularTextView.setBaseColor(colors[finalI - 1]);
                            circularImageView = new CircularImageView(mActivity);

                            if (questionType.equals("T5")) {
                                // T5 options carry a trailing index digit, so the last character
                                // is cut off before display: "Yes0" shows as "Yes".
                                circularTextView.setCircleText(answerOptions[finalI - 1].substring(0, answerOptions[finalI - 1].length() - 1));
                            } else
                                circularTextView.setCircleText(answerOptions[finalI - 1]);
                            circularView = circularTextView;

                            // The speak-out icon's tag is the visible bubble text, which
                            // onClickSpeakOut reads aloud.
                            circularImageView.setTag(circularTextView.getCircleText());
                            circularImageView.setImage(ContextCompat.getDrawable(mActivity, R.drawable.speak_out_icon));

                        }

                        // The id is the bubble's 1-based position, used by the layout rules below
                        // and by the findViewById lookups in mergeCircles.
                        circularView.setId(finalI);
                        // For T5, correctness comes from the appended digit (0 means the correct
                        // option); for other types the question model checks the option text.
                        if (questionType.equals("T5")) {
                            boolean isCorrect = Integer.parseInt(answerOptions[finalI - 1].substring(answerOptions[finalI - 1].length() - 1)) == 0;
                            circularView.setTag(isCorrect + "#" + answerOptions[finalI - 1]);
                        } else
                            circularView.setTag(questionModel.checkAnswer(answerOptions[finalI - 1]) + "#" + answerOptions[finalI - 1]);
                        // Odd positions below the last go left under the question and even
                        // positions go right; when the last bubble has an odd position, as the
                        // third of three does, it is centred.
                        if (finalI % 2 == 1) {
                            //odd numbers
                            if (finalI < MAX_OPTIONS) {
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                layoutParams.addRule(RelativeLayout.BELOW, questionText.getId());
                            } else {
                                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                imageViewLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            }
                        } else {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            layoutParams.addRule(RelativeLayout.BELOW, questionText.getId());
                        }

                        // The speak-out icon is aligned to its bubble's left and bottom edges.
                        imageViewLP.addRule(RelativeLayout.ALIGN_LEFT, circularView.getId());
                        imageViewLP.addRule(RelativeLayout.ALIGN_BOTTOM, circularView.getId());
                        try {
                            // The left margin is 5% of the real width, for example 54 pixels on a
                            // 1080-wide screen.
                            imageViewLP.setMargins(5 * realWidth / 100,
                                    layoutParams.topMargin,
                                    layoutParams.getMarginEnd(),
                                    circularImageView.getHeight() / 2);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only position 3 gives finalI / 2 > 1 (1.5), which puts the third bubble
                        // below bubble 1, on the row under the first pair.
                        if ((double) finalI / 2 > 1) {
                            layoutParams.addRule(RelativeLayout.BELOW, finalI - 2);
                        }

                        if (isImageQuestion) {
                            circularView.setLayoutParams(layoutParams);
                            imageTextLP.addRule(RelativeLayout.ALIGN_START, circularView.getId());
                            imageTextLP.addRule(RelativeLayout.ALIGN_END, circularView.getId());
                            imageText.setGravity(Gravity.CENTER);
                            imageTextLP.addRule(RelativeLayout.BELOW, circularView.getId());
                            parentLayout.addView(imageText, imageTextLP);
                            imageTexts.add(imageText);
                            circularView.setVisibility(View.VISIBLE);
                            ((CircularImageView) circularView).startAnimation();
                        } else {
                            // In the audio layout the first two bubbles get a 100-pixel top margin
                            // to make room for the bar, using start/end margins on API level 17
                            // and above.
                            if (isAudioLayout) {
                                if (finalI <= 2) {
                                    if (Build.VERSION.SDK_INT >= 17) {
                                        layoutParams.setMargins(layoutParams.getMarginStart(), 100, layoutParams.getMarginEnd(), 0);
                                    } else {
                                        layoutParams.setMargins(layoutParams.leftMargin, 100, layoutParams.rightMargin, 0);
                                    }
                                }
                                // The bar's ABOVE rule is replaced on each pass, so the last
                                // bubble added decides where the bar sits.
                                RelativeLayout.LayoutParams audio_mlp = (RelativeLayout.LayoutParams) audio.getLayoutParams();
                                audio_mlp.addRule(RelativeLayout.ABOVE, circularView.getId());
                                audio.setLayoutParams(audio_mlp);

                            }
                            // The bubble goes in before its speak-out icon so the icon is drawn on
                            // top, and both lists are filled here for mergeCircles to use.
                            circularImageView.startAnimation();
                            parentLayout.addView(circularView, layoutParams);
                            parentLayout.addView(circularImageView, imageViewLP);
                            ((CircularTextView) circularView).startAnimation();
                            circleViewGroup.add(circularImageView);
                            circularViews.add(circularView);
                            circularImageView.setOnClickListener(onClickSpeakOut);
                        }
                        // Every bubble, image or text, leads to the same scoring and gathering
                        // path.
                        circularView.setOnClickListener(mergeCircles);

                    }
                }, (i - 1) * 200);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads text through TTSManager when it exists and drives the audio bar: on start the
     * indicator replaces the progress view, and on end the icons are rolled back by
     * iconReverseAnimations on the UI thread.
     */
    private void speakOutString(String text, String gender, float floatRate) {
        if (ttsManager != null)
            ttsManager.speak(text, gender, floatRate, new TTSManager.MyUtteranceListener() {
                @Override
                public void onStartOfSpeech(String utteranceId) {
                    mActivity.runOnUiThread(() -> {
                        mVisualizerView.setVisibility(View.VISIBLE);
                        mVisualizerView.setAlpha(1.0f);
                        circularProgressLayout.setVisibility(View.GONE);
                        circularProgressLayout.setAlpha(0.0f);
                    });

                }

                @Override
                public void onEndOfSpeech(String utteranceId) {
                    mActivity.runOnUiThread(BubbleGameOptions.this::iconReverseAnimations);

                }

                @Override
                public void onErrorInSpeech(String utteranceId) {

                }
            });
    }

    /**
     * Puts the audio bar back to its two-icon state after speech: hides the indicator, progress
     * view and can't-hear texts, shows both icons, and reopens the bar in the reverse of the order
     * it closed.
     */
    private void iconReverseAnimations() {
        mVisualizerView.setVisibility(View.GONE);
        mVisualizerView.setAlpha(0f);
        circularProgressLayout.setVisibility(View.GONE);
        circularProgressLayout.setAlpha(0f);
        unableToHearLeft.setVisibility(View.GONE);
        unableToHearRight.setVisibility(View.GONE);
        unableToHearLeft.setAlpha(0f);
        unableToHearRight.setAlpha(0f);
        mLeftIcon.bringToFront();
        mRightIcon.bringToFront();
        mLeftIcon.setVisibility(View.VISIBLE);
        mRightIcon.setVisibility(View.VISIBLE);
        mLeftIcon.setAlpha(1f);
        mRightIcon.setAlpha(1f);
        // Left-first playback reopens left then right, otherwise right then left; each second step
        // is started from the first step's end callback.
        if (isLeftFirst) {
            leftReverseAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rightReverseAnimation().setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            unableToHearRight.setOnClickListener(null);
                            unableToHearLeft.setOnClickListener(null);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Icon listeners come back only when the last reverse step ends, so a
                            // tap during the rollback does nothing.
                            mLeftIcon.setOnClickListener(onClick_leftIcon);
                            mRightIcon.setOnClickListener(onClick_rightIcon);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            rightReverseAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    leftReverseAnimation().setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            unableToHearRight.setOnClickListener(null);
                            unableToHearLeft.setOnClickListener(null);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mLeftIcon.setOnClickListener(onClick_leftIcon);
                            mRightIcon.setOnClickListener(onClick_rightIcon);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }

    }

    /**
     * Hides every bubble except the chosen one, then drops all of them onto the bottom bubble with
     * a one-second bounce and, when the drop ends, reports the result through onBubbleFall.
     */
    private void translateToCenter(int clickedId) {
        ObjectAnimator firstToTranslate = null;
        for (ViewGroup option : circularViews) {
            if (clickedId != option.getId()) {
                option.setVisibility(View.INVISIBLE);
            }
            // The target Y is the bottom bubble's position minus the parent's and container's
            // tops; for example 1500 - 0 - 300 gives 1200 in the parent's coordinates.
            firstToTranslate = ObjectAnimator.ofFloat(option, "y",
                    (bubbleBottom.getY() - parentLayout.getTop() - questionContainer.getTop()));
            firstToTranslate.setDuration(1000);
            firstToTranslate.setInterpolator(new BounceInterpolator());
            // Setting the same layout params again asks for a fresh layout pass.
            option.setLayoutParams(((RelativeLayout.LayoutParams) option.getLayoutParams()));

            try {
                firstToTranslate.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the last bubble's animator reports the end; all of them share the same one-second
        // duration and start in the same loop.
        if (firstToTranslate != null) {
            firstToTranslate.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mBubbleShootCallback.onBubbleFall(mIsCorrect);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * The bar's parts start invisible; the entry sequence in onGlobalLayout_mMiddleRect runs once
     * the rectangle has been laid out and has real sizes.
     */
    private void loadAudioViews() {
        mLeftHalfCircle.setVisibility(View.INVISIBLE);
        mRightHalfCircle.setVisibility(View.INVISIBLE);
        mMiddleRect.setVisibility(View.INVISIBLE);
        mLeftIcon.setVisibility(View.INVISIBLE);
        mRightIcon.setVisibility(View.INVISIBLE);

        mMiddleRect.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayout_mMiddleRect);
    }

    /**
     * Converts dp to whole pixels by rounding; for example 10 dp at density 2.75 gives 27.5 + 0.5
     * = 28.
     */
    private int convertDptoPixels(float dp) {
        return (int) (dp * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Closes the bar over the left icon: the rectangle widens while the left icon and left half
     * circle slide right by 0.36 of densityDpi, and the caller gets the rectangle's animation to
     * attach its listener.
     */
    private Animation leftAnimation() {
        float pivotXmRect, mRectScaleTo, mMiddleRectScaleFrom;
        offsetPx = mActivity.getResources().getDisplayMetrics().densityDpi * 0.36f;
        mMiddleRect.setPivotX(mMiddleRect.getWidth() / 2);
        // A ScaleAnimation multiplies the view's own scaleX, so left-first gives 0.5 times 1.0 to
        // 1.5, a width of 0.5 to 0.75, while the second step gives 0.5 times 1.5 to 2.0, a width
        // of 0.75 to 1.0.
        if (isLeftFirst) {
            pivotXmRect = 0.75f * mMiddleRect.getWidth();
            mMiddleRect.setScaleX(0.5f);
            mRectScaleTo = 1.5f;
            mMiddleRectScaleFrom = 1.0f;
        } else {
            pivotXmRect = mMiddleRect.getWidth();
            mMiddleRect.setPivotX(pivotXmRect);
            mRectScaleTo = 2.0f;
            mMiddleRectScaleFrom = 1.5f;
        }
        mLeftHalfCircle.setTranslationX(offsetPx);
        ScaleAnimation widthReduceMiddleRect = new ScaleAnimation(
                mMiddleRectScaleFrom, mRectScaleTo, 1, 1,
                pivotXmRect, mMiddleRect.getPivotY());
        widthReduceMiddleRect.setDuration(CLICK_DURATION);
        widthReduceMiddleRect.setFillAfter(true);
        widthReduceMiddleRect.setInterpolator(new OvershootInterpolator());

        TranslateAnimation moveTOCenter = new TranslateAnimation(0,
                -offsetPx,
                0,
                0);
        moveTOCenter.setDuration(CLICK_DURATION);
        moveTOCenter.setFillAfter(true);
        moveTOCenter.setInterpolator(new OvershootInterpolator());
        mMiddleRect.startAnimation(widthReduceMiddleRect);
        mLeftIcon.startAnimation(moveTOCenter);
        mLeftIcon.setClickable(false);
        // The can't-hear text is moved into the spot the icon slides to, so it appears there when
        // the icon is hidden.
        unableToHearLeft.setTranslationX(-offsetPx);
        mLeftHalfCircle.startAnimation(moveTOCenter);
        return widthReduceMiddleRect;
    }

    /**
     * Reopens the bar on the left: the rectangle narrows and the left icon and half circle slide
     * back from the left offset to zero, after which the left icon is shown and clickable again.
     */
    private Animation leftReverseAnimation() {
        float pivotXmRect, mRectScaleTo;
        offsetPx = mActivity.getResources().getDisplayMetrics().densityDpi * 0.36f;

        // Left-first scales from 1.0 to 0.75 as the first step; otherwise scaleX 0.75 times 1 to
        // 0.67 takes the width from 0.75 to about 0.5.
        if (isLeftFirst) {
            pivotXmRect = mMiddleRect.getWidth();
            mMiddleRect.setPivotX(pivotXmRect);
            mMiddleRect.setScaleX(1.0f);
            mRectScaleTo = 0.75f;
        } else {
            pivotXmRect = 0.75f * mMiddleRect.getWidth();
            mMiddleRect.setScaleX(0.75f);
            mRectScaleTo = 0.67f;
        }
        mLeftHalfCircle.setTranslationX(offsetPx);
        ScaleAnimation widthIncreaseMiddleRect = new ScaleAnimation(1,
                mRectScaleTo, 1, 1,
                pivotXmRect, mMiddleRect.getPivotY());
        widthIncreaseMiddleRect.setDuration(CLICK_DURATION);
        widthIncreaseMiddleRect.setFillAfter(true);
        widthIncreaseMiddleRect.setInterpolator(new OvershootInterpolator());

        TranslateAnimation moveTOIntial = new TranslateAnimation(-offsetPx,
                0,
                0,
                0);
        moveTOIntial.setDuration(CLICK_DURATION);
        moveTOIntial.setFillAfter(true);
        moveTOIntial.setInterpolator(new OvershootInterpolator());

        mMiddleRect.startAnimation(widthIncreaseMiddleRect);
        mLeftIcon.startAnimation(moveTOIntial);
        mLeftHalfCircle.startAnimation(moveTOIntial);
        unableToHearLeft.setVisibility(View.GONE);
        unableToHearLeft.setAlpha(0f);
        mLeftIcon.setVisibility(View.VISIBLE);
        mLeftIcon.setClickable(true);
        return widthIncreaseMiddleRect;

    }

    /**
     * Mirror of leftAnimation for the right side; it uses the offsetPx left by the last left step
     * or entry step rather than setting its own.
     */
    private Animation rightAnimation() {
        float pivotXmRect, mRectScaleTo;
        mMiddleRect.setPivotX(mMiddleRect.getWidth() / 2);
        // Left-first gives 0.75 times 1 to 1.34, a width of 0.75 to about 1.0; right-first gives
        // 0.5 times 1 to 1.5, a width of 0.5 to 0.75.
        if (isLeftFirst) {
            pivotXmRect = 0;
            mMiddleRect.setPivotX(pivotXmRect);
            mMiddleRect.setScaleX(0.75f);
            mRectScaleTo = 1.34f;
        } else {
            pivotXmRect = 0.25f * mMiddleRect.getWidth();
            mMiddleRect.setScaleX(0.5f);
            mRectScaleTo = 1.50f;
        }
        mRightHalfCircle.setTranslationX(-offsetPx);
        ScaleAnimation widthReduceMiddleRect = new ScaleAnimation(1,
                mRectScaleTo, 1, 1,
                pivotXmRect, mMiddleRect.getPivotY());
        widthReduceMiddleRect.setDuration(CLICK_DURATION);
        widthReduceMiddleRect.setFillAfter(true);
        widthReduceMiddleRect.setInterpolator(new OvershootInterpolator());

        TranslateAnimation moveToCenter = new TranslateAnimation(0,
                offsetPx,
                0,
                0);
        moveToCenter.setDuration(CLICK_DURATION);
        moveToCenter.setFillAfter(true);
        moveToCenter.setInterpolator(new OvershootInterpolator());

        mMiddleRect.startAnimation(widthReduceMiddleRect);
        mRightIcon.startAnimation(moveToCenter);
        // As on the left, the can't-hear text is moved to the point the right icon slides to.
        unableToHearRight.setTranslationX(offsetPx);
        mRightHalfCircle.startAnimation(moveToCenter);

        return widthReduceMiddleRect;

    }

    /**
     * Mirror of leftReverseAnimation for the right side, ending with the right icon shown, opaque
     * and clickable.
     */
    private Animation rightReverseAnimation() {
        float pivotXmRect, mRectScaleTo;
        // Left-first uses 0.75 times 1 to 0.67 as the second step, taking the width to about 0.5;
        // otherwise it is the first step, from 1.0 to 0.75.
        if (isLeftFirst) {
            pivotXmRect = 0.25f * mMiddleRect.getWidth();
            mMiddleRect.setScaleX(0.75f);
            mRectScaleTo = 0.67f;
        } else {
            pivotXmRect = 0;
            mMiddleRect.setPivotX(pivotXmRect);
            mMiddleRect.setScaleX(1.0f);
            mRectScaleTo = 0.75f;
        }
        mRightHalfCircle.setTranslationX(-offsetPx);
        ScaleAnimation widthIncreaseMiddleRect = new ScaleAnimation(1,
                mRectScaleTo, 1, 1,
                pivotXmRect, mMiddleRect.getPivotY());
        widthIncreaseMiddleRect.setDuration(CLICK_DURATION);
        widthIncreaseMiddleRect.setFillAfter(true);
        widthIncreaseMiddleRect.setInterpolator(new OvershootInterpolator());

        TranslateAnimation moveToCenter = new TranslateAnimation(offsetPx,
                0,
                0,
                0);
        moveToCenter.setDuration(CLICK_DURATION);
        moveToCenter.setFillAfter(true);
        moveToCenter.setInterpolator(new OvershootInterpolator());

        mMiddleRect.startAnimation(widthIncreaseMiddleRect);
        mRightIcon.startAnimation(moveToCenter);
        mRightHalfCircle.startAnimation(moveToCenter);
        unableToHearRight.setVisibility(View.GONE);
        unableToHearRight.setAlpha(0f);
        mRightIcon.setVisibility(View.VISIBLE);
        mRightIcon.setAlpha(1f);
        mRightIcon.setClickable(true);
        return widthIncreaseMiddleRect;

    }

    /**
     * Stops any speech still running when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (ttsManager != null)
            ttsManager.stop();
    }

    /**
     * Pausing needs no action; speech keeps going until destroy.
     */
    @Override
    public void onPause() {

    }

    /**
     * Called once speech set-up finishes: on success the question is read again at the last chosen
     * rate, on failure the shared flag in BaseFragmentActivity is cleared.
     */
    public void ttsInitialize(boolean isInit) {
        if (isInit) {
            speakOutString(mAnswer, genders, floatRate);
        } else {
            BaseFragmentActivity.ttsInitializeSuccess = false;

        }
    }
}
