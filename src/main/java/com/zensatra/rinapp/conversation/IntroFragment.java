/*
 * Plays the animated introduction for one conversation lesson and then swaps itself for
 * ConversationFragment. onCreateView reads the lesson row from the database using the first six
 * characters of convo_string, fills in the title and role texts, hides the title views, and clicks
 * the intro container in code. That click's listener waits for layout and then chains rotations,
 * slides and fades; when the second title lands, guide audio plays and the translated text or the
 * guide text appears together with the submit button. The shared count field records how far the
 * user has got: each submit tap either swaps translated text for guide text or fades everything
 * out and replaces the container. A back press, handled in onResume, asks for confirmation and
 * returns to HomePageActivity.
 */
package com.zensatra.rinapp.conversation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.SlantingView;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The submit button, access text, slanting line and both player views are found through the host
 * activity, not inside this fragment's layout. They therefore belong to the activity, and this
 * fragment only attaches listeners and animations to them.
 */
public class IntroFragment extends BaseFragment {
    /**
     * Base length in milliseconds for the title slide and fade animations. Each diamond rotation
     * uses this value plus 400, which gives 1000 ms.
     */
    private static final long DEFAULT_ANIM_DURATION = 600;
    /**
     * Fade-in length in milliseconds for the translated text, the guide text, the access text and
     * the submit button when they are revealed.
     */
    private long duration = 1000;
    private StoreRetrieveDetails storeRetrieveDetails;
    private FragmentActivity currentActivity;
    private SlantingView convoSlanting;
    /**
     * guidetext comes from Constants.guideMap and is treated as absent when it is null, "null" or
     * empty. audio is built from originalSetId just before the guide is played.
     */
    private String guidetext, audio, originalSetId;
    private TextView convoGuideText;
    private RelativeLayout wholeTextLay, introPage;
    private RelativeLayout person1, person2;
    /**
     * Read from the alternative_convo column of the lesson row. "1" switches speaking on
     * automatically, and "0" is the only value that shows the speak-option text. The default "0"
     * stays in place when the database returns no cursor.
     */
    private String alternativeConvoString = "0";
    private ImageView mTitleDiamond1ImageView, mTitleDiamond2ImageView;
    private AppCompatTextView mTitle1TextView, mTitle2TextView;
    private AppCompatTextView accessText;

    private ImageView introSubmitButton;
    private File file;

    /**
     * Handles taps on the activity's submit button, using count to pick the step. Example: on the
     * non-GEBL path, textAnimationTextOne sets count to 1. With guide text present, the first tap
     * slides the guide text in and raises count to 2, and the second tap leaves. With no guide
     * text, or on the GEBL path where count stays 0, the first tap leaves at once.
     */
    private View.OnClickListener submit_clicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is detached straight away so repeated taps cannot start overlapping
            // animations. It is attached again only in the branch that stays on this page.
            introSubmitButton.setOnClickListener(null);
            accessText.setEnabled(true);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("label", "submit icon");
            params.put("context", "IntroFragment");
            Constants.tagEvent("ButtonClick", params);
            try {
                // Stops any guide audio still playing. An IllegalStateException from the player is
                // caught so the tap still moves on.
                storeRetrieveDetails.stopMediaPlayer(IntroFragment.this);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            Constants.playRawFile(R.raw.button);
            // count equals 1 only after textAnimationTextOne has shown the translated text, so
            // only then can there be a further step before leaving.
            if (count == 1) {
                if (guidetext != null && !guidetext.equals("null") && !guidetext.equals("")) {
                    // Moves the translated block fully past the left edge of introPage. For
                    // example, with introPage left at 0 and a 400 px wide layout, the target is
                    // -400. The block is set to GONE only after the slide ends, so it stays
                    // visible while it moves.
                    translatedTextLayout.animate()
                            .translationX(introPage.getLeft() - translatedTextLayout.getWidth())
                            .setDuration(1000)
                            .withLayer()
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    translatedTextLayout.setVisibility(View.GONE);
                                }
                            })
                            .start();
                    convoGuideText.setVisibility(View.VISIBLE);
                    // Places the guide text just beyond the right edge of introPage before sliding
                    // it to 0, so it comes in from the right while the translated text leaves to
                    // the left.
                    convoGuideText.setTranslationX(introPage.getRight() + convoGuideText.getWidth());
                    convoGuideText.animate()
                            .translationX(0)
                            .setDuration(1000)
                            .withLayer()
                            .start();
                    // count becomes 2, so the next tap takes the else branch and leaves the page.
                    count++;
                    introSubmitButton.setOnClickListener(submit_clicked);
                } else {
                    // The speak-option text is disabled before leaving so its dialog cannot open
                    // while the page fades out.
                    accessText.setEnabled(false);
                    introPageGoingAnim();
                }
            } else {
                accessText.setEnabled(false);
                introPageGoingAnim();
            }
        }
    };

    /**
     * Fades the text block and the submit button over 500 ms and, when the button's fade ends,
     * replaces the container with ConversationFragment. Only the button animation carries a
     * listener, since both fades take the same time.
     */
    private void introPageGoingAnim() {
        wholeTextLay.animate()
                .alpha(0.0f)
                .setDuration(500)
                .withLayer()
                .start();
        introSubmitButton.animate()
                .alpha(0.0f)
                .setDuration(500)
                .withLayer()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The button lives in the activity and stays there after the replace, so
                        // its listener is cleared here and is not left pointing at this fragment.
                        introSubmitButton.setOnClickListener(null);

                        Bundle b = new Bundle();
                        Fragment conversationFragment = new ConversationFragment();
                        b.putString("original_setId", originalSetId);
                        // This fragment's own arguments, which already hold convo_string and
                        // original_setId, gain the alternativeConvo value and are handed unchanged
                        // to ConversationFragment.
                        if (getArguments() != null)
                            getArguments().putString("alternativeConvo", alternativeConvoString);
                        conversationFragment.setArguments(getArguments());
                        try {
                            // The replace runs from an animation callback that can fire after the
                            // activity has saved its state. A plain commit would throw there,
                            // while commitAllowingStateLoss does not.
                            if (getFragmentManager() != null) {
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, conversationFragment)
                                        .commitAllowingStateLoss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .start();
    }

    /**
     * Reveals the translated text and the submit button with a fade of length duration. It then
     * raises count, to 1 on the first pass, and arms the submit button. It is called only from the
     * end of the title animations when count is 0 and the lesson is not a GEBL one.
     */
    private void textAnimationTextOne() {
        translatedTextLayout.setVisibility(View.VISIBLE);
        translatedTextLayout.setAlpha(0.0f);
        translatedTextLayout.animate()
                .alpha(1.0f)
                .setDuration(duration)
                .withLayer()
                .start();

        introSubmitButton.setVisibility(View.VISIBLE);
        // The speak-option text is shown and made clickable only for lessons whose
        // alternative_convo value is "0".
        if (alternativeConvoString.equals("0")) {
            accessText.setVisibility(View.VISIBLE);
            accessText.setOnClickListener(accessMic);
        }
        introSubmitButton.animate()
                .alpha(1.0f)
                .setDuration(duration)
                .withLayer()
                .start();

        // This increment is what lets submit_clicked tell the translated-text step from the final
        // step.
        count = count + 1;
        introSubmitButton.setOnClickListener(submit_clicked);
    }

    /**
     * The user settings file and its editor are kept in fields and reloaded each time the
     * speak-option dialog opens.
     */
    private SharedPreferences speakPref;
    private SharedPreferences.Editor editor;
    /**
     * Opens a dialog where the user turns speaking in the conversation on or off. After the
     * dialog, the flow goes on through a programmatic submit tap, possibly after a confirmation.
     * The text is disabled while the dialog is up and enabled again only by the warning's cancel
     * button or by the next submit tap.
     */
    private View.OnClickListener accessMic = v -> {
        // The dialogs below need a live activity window, so the handler does nothing if the
        // activity is missing, finishing or destroyed.
        if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed()) {
            return;
        }
        accessText.setEnabled(false);

        View promptSpeakText = getLayoutInflater().inflate(R.layout.ask_changing_mic_option, null);
        final ToggleButton speakToggle = (ToggleButton) promptSpeakText.findViewById(R.id.toggle_speak_convo);
        final TextView continueButton = (TextView) promptSpeakText.findViewById(R.id.continue_button);
        final AlertDialog customBuilder = new AlertDialog.Builder(currentActivity).create();
        // A transparent window background lets the inflated custom layout set its own shape
        // instead of the default dialog frame.
        customBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog cannot be cancelled by touch or back, so it ends only through the continue
        // button and its follow-up steps.
        customBuilder.setCanceledOnTouchOutside(false);
        customBuilder.setCancelable(false);
        customBuilder.setView(promptSpeakText);
        customBuilder.show();
        speakPref = currentActivity.getSharedPreferences("userSettings", Context.MODE_PRIVATE);
        editor = speakPref.edit();
        editor.apply();
        // The toggle starts from the "convoSpeak" setting in "userSettings", which is on when the
        // key is absent.
        boolean canSpeak = speakPref.getBoolean("convoSpeak", true);
        speakToggle.setChecked(canSpeak);
        speakToggle.setOnClickListener(view -> {
            // A ToggleButton has already flipped its checked state before its click listener runs,
            // so isChecked here is the new choice. Each change counts up a stored counter and
            // updates the speak flag: optionClicked when turning off, speakClicked when turning
            // on.
            if (!speakToggle.isChecked()) {
                //disable speaking
                speakToggle.setChecked(false);
                int clickCount = StoreRetrieveDetails.getInstance().getIntegerProgress("optionClicked", 0);
                StoreRetrieveDetails.getInstance().storeIntegerProgress("optionClicked", ++clickCount);
                StoreRetrieveDetails.getInstance().setConvoSpeakEnabled(false);
            } else {
                speakToggle.setChecked(true);
                int clickCount = StoreRetrieveDetails.getInstance().getIntegerProgress("speakClicked", 0);
                StoreRetrieveDetails.getInstance().storeIntegerProgress("speakClicked", ++clickCount);
                StoreRetrieveDetails.getInstance().setConvoSpeakEnabled(true);
            }
        });
        // Continue closes the dialog, updates the access-text label from the stored speak flag
        // using the same rule as onCreateView, and then proceeds.
        continueButton.setOnClickListener(view -> {
            customBuilder.dismiss();
            customBuilder.cancel();
            if (!StoreRetrieveDetails.getInstance().convoSpeakEnabled()) {
                accessText.setText(getResources().getText(R.string.can_speak));
            } else {
                accessText.setText(getResources().getText(R.string.cannot_speak));
            }
            // The warning appears only when a counter equals exactly 2. Example: turning speaking
            // off for the first time stores optionClicked 1 and goes straight on. Turning it off a
            // second time stores 2 and shows the warning. A third time stores 3 and again skips
            // it.
            if (StoreRetrieveDetails.getInstance().getIntegerProgress("optionClicked", 0) == 2 ||
                    StoreRetrieveDetails.getInstance().getIntegerProgress("speakClicked", 0) == 2) {
                try {
                    if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(currentActivity, SweetAlertDialog.WARNING_TYPE);
                        pDialog.setCancelable(false);
                        pDialog.showCancelButton(true);
                        pDialog.setTitleText((String) getResources().getText(R.string.les_warn_conf));
                        // The message depends on which counter reached 2. speakClicked is checked
                        // first, so it wins when both equal 2.
                        if (StoreRetrieveDetails.getInstance().getIntegerProgress("speakClicked", 0) == 2) {
                            pDialog.setContentText((String) getResources().getText(R.string.set_default_text));
                        } else {
                            pDialog.setContentText((String) getResources().getText(R.string.set_options_default_text));
                        }
                        pDialog.setConfirmText((String) getResources().getText(R.string.continue_again))
                                .setCancelText((String) getResources().getText(R.string.cance))
                                .setCancelClickListener(sweetAlertDialog -> {
                                    Constants.playRawFile(R.raw.button);
                                    accessText.setEnabled(true);
                                    sweetAlertDialog.dismissWithAnimation();
                                })
                                .setConfirmClickListener(sweetAlertDialog -> {
                                    sweetAlertDialog.dismissWithAnimation();
                                    introSubmitButton.performClick();
                                });
                        pDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without a warning, the flow goes on at once through the submit button's current
                // listener.
                introSubmitButton.performClick();
            }
        });
    };
    /**
     * Holds the translated text. It is shown by textAnimationTextOne, slid out by submit_clicked,
     * and hidden directly on the GEBL path.
     */
    private LinearLayout translatedTextLayout;
    /**
     * Shared step counter for the title-end callback and submit_clicked. 0 means the titles have
     * not finished, 1 means translated text is showing, and 2 means guide text is showing.
     */
    int count = 0;
    /**
     * Starts the whole intro sequence and is triggered by the programmatic click at the end of
     * onCreateView. It runs once, because it removes itself from the clicked view.
     */
    private final View.OnClickListener initiate = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("label", "initiate button");
            params.put("context", "IntroFragment");
            Constants.tagEvent("ButtonClick", params);
            // Removing the listener stops a second tap from starting the animation chain again.
            v.setOnClickListener(null);
            // The animations need real view sizes and positions, so they are built inside a
            // one-shot layout listener. The listener removes itself at once so that later layout
            // passes do not restart them.
            introPage.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            introPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // Each diamond's pivot is set from its left and bottom positions, and
                            // the rotation from -60 to 0 degrees swings it around that point.
                            mTitleDiamond1ImageView.setPivotX(mTitleDiamond1ImageView.getLeft());
                            mTitleDiamond1ImageView.setPivotY(mTitleDiamond1ImageView.getBottom());
                            mTitleDiamond2ImageView.setPivotX(mTitleDiamond2ImageView.getLeft());
                            mTitleDiamond2ImageView.setPivotY(mTitleDiamond2ImageView.getBottom());
                            /*
                             * Animate the diamond 1
                             */
                            final com.nineoldandroids.animation.Animator diamond1AnimationAnimator = ObjectAnimator.ofFloat(mTitleDiamond1ImageView, "rotation", -60.0f, 0.0f);
                            // Rough timeline from the first layout: diamond 1 rotates over 0 to
                            // 1000 ms. Title 1 slides and fades over 1000 to 1600 ms. Diamond 2
                            // starts after an 800 ms delay and rotates over 800 to 1800 ms. Title
                            // 2 moves over 1800 to 2400 ms, and its end triggers the guide.
                            diamond1AnimationAnimator.setDuration(DEFAULT_ANIM_DURATION + 400);
                            diamond1AnimationAnimator.setInterpolator(new LinearInterpolator());

                            // When diamond 1 starts, the slanting background line is revealed and
                            // rises. When diamond 1 ends, title 1 enters.
                            diamond1AnimationAnimator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                                    super.onAnimationStart(animation);

                                    /*
                                     * The diamond is made visible once its rotation starts.
                                     */
                                    mTitleDiamond1ImageView.setVisibility(View.VISIBLE);
                                    convoSlanting.setVisibility(View.VISIBLE);

                                    /*
                                     * Lets animate the slanting Line in BG.
                                     */
                                    introPage.measure(0, 0);
                                    // measure(0, 0) passes an unspecified spec, so the measured
                                    // height is introPage's unconstrained content height. The line
                                    // starts that far below its resting place and rises to 0 over
                                    // 1000 ms.
                                    final ObjectAnimator slantAnimator = ObjectAnimator.ofFloat(convoSlanting, "translationY", introPage.getMeasuredHeight(), 0.0f);
                                    slantAnimator.setDuration(1000);
                                    slantAnimator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

                                            super.onAnimationEnd(animation);

                                            // After the line settles, each player is pushed
                                            // sideways by 1.3 times its own width, and its top
                                            // margin is set to 73% of introPage's height. Example:
                                            // a 100 px player with a 20 px left margin on a 1000
                                            // px page gets a left margin of 150 and a top margin
                                            // of 730.
                                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) person1.getLayoutParams();
                                            marginLayoutParams.setMargins((int) (marginLayoutParams.leftMargin + person1.getWidth() * 1.3f),
                                                    (int) (introPage.getHeight() * 0.73f),
                                                    marginLayoutParams.rightMargin,
                                                    marginLayoutParams.bottomMargin);
                                            person1.setLayoutParams(marginLayoutParams);

                                            marginLayoutParams = (ViewGroup.MarginLayoutParams) person2.getLayoutParams();
                                            marginLayoutParams.setMargins(marginLayoutParams.leftMargin,
                                                    (int) (introPage.getHeight() * 0.73),
                                                    (int) (marginLayoutParams.rightMargin + person2.getWidth() * 1.3f),
                                                    marginLayoutParams.bottomMargin);
                                            person2.setLayoutParams(marginLayoutParams);
                                            person1.setVisibility(View.VISIBLE);
                                            person2.setVisibility(View.VISIBLE);
                                            // Both players grow from nothing to 1.5 times their
                                            // size around their centres. An overshoot tension of 3
                                            // makes them pass the final size and settle back, and
                                            // fillAfter keeps them at 1.5 after the animation
                                            // ends.
                                            ScaleAnimation animation1 = new ScaleAnimation(0f, 1.5f, 0f, 1.5f,
                                                    person2.getWidth() / 2, person2.getHeight() / 2);
                                            animation1.setDuration(1000);
                                            animation1.setFillAfter(true);
                                            OvershootInterpolator Interpolator = new OvershootInterpolator(3f);
                                            animation1.setInterpolator(Interpolator);
                                            person2.startAnimation(animation1);
                                            ScaleAnimation animation2 = new ScaleAnimation(0f, 1.5f, 0f, 1.5f,
                                                    person1.getWidth() / 2, person1.getHeight() / 2);
                                            animation2.setDuration(1000);
                                            animation2.setFillAfter(true);
                                            OvershootInterpolator Interpolator2 = new OvershootInterpolator(3f);
                                            animation2.setInterpolator(Interpolator2);
                                            person1.startAnimation(animation2);
                                        }
                                    });
                                    // Failures to start an animation are printed and swallowed, so
                                    // the rest of the intro still runs.
                                    try {
                                        slantAnimator.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

                                    super.onAnimationEnd(animation);

                                    /*
                                     * Lets animate the {@link #mTitle1TextView}
                                     */
                                    final com.nineoldandroids.animation.Animator testMyAnimator = ObjectAnimator.ofFloat(mTitle1TextView, "translationX", -mTitle1TextView.getWidth(), 0.0f);
                                    // Title 1 starts one full width to the left and slides to its
                                    // place while a separate fade-in of the same length runs on
                                    // it.
                                    testMyAnimator.setDuration(DEFAULT_ANIM_DURATION);
                                    testMyAnimator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                                            super.onAnimationStart(animation);

                                            /*
                                             * Setting text view to visible.
                                             */
                                            mTitle1TextView.setVisibility(View.VISIBLE);
                                        }
                                    });

                                    /*
                                     * Compose the animation
                                     */
                                    final com.nineoldandroids.animation.Animator testMyOpacitAnimator = AnimatorInflater.loadAnimator(ApplicationClass.getContext(), android.R.animator.fade_in);
                                    // The platform fade_in animator is loaded and retargeted, then
                                    // given the same duration so the fade and the slide end
                                    // together.
                                    testMyOpacitAnimator.setTarget(mTitle1TextView);
                                    testMyOpacitAnimator.setDuration(DEFAULT_ANIM_DURATION);

                                    /*
                                     * Start the animation set
                                     */
                                    try {
                                        // Both animators are started together so the slide and the
                                        // fade run side by side.
                                        testMyAnimator.start();
                                        testMyOpacitAnimator.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            try {
                                diamond1AnimationAnimator.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            /*
                             * Animate the diamond 2
                             */
                            final com.nineoldandroids.animation.Animator diamond2AnimationAnimator = ObjectAnimator.ofFloat(mTitleDiamond2ImageView, "rotation", -60.0f, 0.0f);
                            // Diamond 2 uses the same 1000 ms rotation as diamond 1 but starts 800
                            // ms later, so it overlaps the end of diamond 1's turn.
                            diamond2AnimationAnimator.setDuration(DEFAULT_ANIM_DURATION + 400);
                            diamond2AnimationAnimator.setStartDelay(800);
                            diamond2AnimationAnimator.setInterpolator(new LinearInterpolator());

                            diamond2AnimationAnimator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                                    super.onAnimationStart(animation);

                                    /*
                                     * The diamond is made visible once its rotation starts.
                                     */
                                    mTitleDiamond2ImageView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

                                    super.onAnimationEnd(animation);

                                    /*
                                     * Let's animate the {@link #mTitle2TextView}
                                     */
                                    final com.nineoldandroids.animation.Animator testMyAnimatorTwo = ObjectAnimator.ofFloat(mTitle2TextView, "translationY", -mTitle2TextView.getHeight(), 0.0f);
                                    // Title 2 drops from one height above its place. Its end is
                                    // the point where the guide audio and the interactive part of
                                    // the page begin.
                                    testMyAnimatorTwo.setDuration(DEFAULT_ANIM_DURATION);
                                    testMyAnimatorTwo.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                                            super.onAnimationStart(animation);

                                            /*
                                             * Setting text view to visible.
                                             */
                                            mTitle2TextView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                            super.onAnimationEnd(animation);
                                            // The count check stops this step from running again
                                            // once the user has moved on. The activity check
                                            // avoids playing audio into a finishing activity.
                                            if (count == 0 && currentActivity != null && !currentActivity.isFinishing()) {
                                                // The guide audio key is the set id with "CO"
                                                // appended.
                                                audio = originalSetId.concat("CO");
                                                try {
                                                    storeRetrieveDetails.playGuide(audio, IntroFragment.this);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // The first four characters of convo_string pick the
                                                // path. For "GEBL" the translated text is skipped
                                                // and the guide text is faded in directly, and count
                                                // stays 0, so the first submit tap leaves the page.
                                                if (!getArguments().getString("convo_string").substring(0, 4).equals("GEBL")) {
                                                    try {
                                                        textAnimationTextOne();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    translatedTextLayout.setVisibility(View.GONE);
                                                    convoGuideText.setVisibility(View.VISIBLE);
                                                    convoGuideText.setAlpha(0.0f);
                                                    convoGuideText.animate()
                                                            .alpha(1.0f)
                                                            .setDuration(duration)
                                                            .withLayer()
                                                            .start();
                                                    // The GEBL path does the same speak-option and
                                                    // submit-button setup as textAnimationTextOne, but
                                                    // without raising count.
                                                    if (alternativeConvoString.equals("0")) {
                                                        accessText.setVisibility(View.VISIBLE);
                                                        accessText.animate()
                                                                .alpha(1.0f)
                                                                .setDuration(duration)
                                                                .withLayer()
                                                                .start();
                                                        accessText.setOnClickListener(accessMic);
                                                    }
                                                    introSubmitButton.setVisibility(View.VISIBLE);
                                                    introSubmitButton.animate()
                                                            .alpha(1.0f)
                                                            .setDuration(duration)
                                                            .withLayer()
                                                            .start();
                                                    introSubmitButton.setOnClickListener(submit_clicked);

                                                }
                                            }
                                        }
                                    });

                                    /*
                                     * Compose the animation
                                     */
                                    final com.nineoldandroids.animation.Animator testMyOpacitAnimatorTwo = AnimatorInflater.loadAnimator(ApplicationClass.getContext(), android.R.animator.fade_in);
                                    testMyOpacitAnimatorTwo.setTarget(mTitle2TextView);
                                    testMyOpacitAnimatorTwo.setDuration(DEFAULT_ANIM_DURATION);

                                    /*
                                     * Start the animation set
                                     */
                                    try {

                                        testMyAnimatorTwo.start();
                                        testMyOpacitAnimatorTwo.start();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            try {
                                diamond2AnimationAnimator.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
    };

    /**
     * Builds the view, fills the texts from the database row, finds the activity-level controls,
     * hides the title pieces, and starts the intro by clicking the container in code. The
     * arguments must hold convo_string and original_setId, and convo_string must have at least six
     * characters for substring to succeed.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View intro = inflater.inflate(R.layout.convo_intro_fragment, container, false);

        Constants.tagScreen("Convo Intro");

        currentActivity = new WeakReference<>(getActivity()).get();

        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();

        // The first six characters of convo_string are the key used to look up the lesson row.
        String convoString = getArguments().getString("convo_string").substring(0, 6);
        originalSetId = getArguments().getString("original_setId");
        Cursor convoDetails = databaseHelper.getConvoDetails(convoString);

        wholeTextLay = intro.findViewById(R.id.whole_text_lay);
        translatedTextLayout = intro.findViewById(R.id.translated_text_layout);
        TextView userProfile1TextView = intro.findViewById(R.id.user_profile1);
        TextView userProfile2TextView = intro.findViewById(R.id.user_profile2);
        TextView userProfile3TextView = intro.findViewById(R.id.user_profile3);
        TextView userProfile4TextView = intro.findViewById(R.id.user_profile4);
        mTitleDiamond2ImageView = intro.findViewById(R.id.imgv_title_diamond_2);
        mTitleDiamond1ImageView = intro.findViewById(R.id.imgv_title_diamond_1);

        Picasso.get().load(R.drawable.conversation_title_diamond).into(mTitleDiamond1ImageView);
        Picasso.get().load(R.drawable.conversation_title_diamond).into(mTitleDiamond2ImageView);
        // The submit button and several other controls are found through the activity, not through
        // the inflated view, so they are shared with whatever fragment fills the container next.
        introSubmitButton = currentActivity.findViewById(R.id.submit_button);

        Typeface titilliumSemibold = Typeface.createFromAsset(currentActivity.getAssets(), getString(R.string.titillium_semibold));
        Typeface titilliumRegular = Typeface.createFromAsset(currentActivity.getAssets(), getString(R.string.titillium_regular));
        mTitle1TextView = intro.findViewById(R.id.txtv_title_1);
        mTitle1TextView.setTypeface(titilliumSemibold);

        mTitle2TextView = intro.findViewById(R.id.txtv_title_2);
        mTitle2TextView.setTypeface(titilliumSemibold);

        accessText = currentActivity.findViewById(R.id.access_text);
        accessText.setTypeface(titilliumSemibold);
        // The label shows can_speak while speaking is off and cannot_speak while it is on. The
        // continue button in the dialog uses the same rule.
        if (!StoreRetrieveDetails.getInstance().convoSpeakEnabled()) {
            accessText.setText(getResources().getText(R.string.can_speak));
        } else {
            accessText.setText(getResources().getText(R.string.cannot_speak));
        }
        convoGuideText = intro.findViewById(R.id.convo_guide_text);
        convoGuideText.setTypeface(titilliumRegular);
        // A missing guide entry becomes the string "null", which the checks here and in
        // submit_clicked treat the same as no guide.
        guidetext = Constants.guideMap.containsKey("convo") ? Constants.guideMap.get("convo") : "null";
        if (guidetext != null && !guidetext.equals("null") && !guidetext.equals("")) {
            convoGuideText.setText(guidetext);
        }
        // Only the first row of the cursor is read. With no cursor, the role texts and titles keep
        // their layout defaults, and alternativeConvoString stays "0".
        if (convoDetails != null) {
            convoDetails.moveToFirst();
            alternativeConvoString = convoDetails.getString(convoDetails.getColumnIndex("alternative_convo"));
            // Alternative lessons turn speaking on without asking, and their speak-option text is
            // never shown.
            if (alternativeConvoString.equals("1")) {
                StoreRetrieveDetails.getInstance().setConvoSpeakEnabled(true);//auto set it.
            }
            userProfile1TextView.setText(String.format("%s %s %s", getResources().getText(R.string.you), getResources().getText(R.string.are),
                    convoDetails.getString(convoDetails.getColumnIndex("convo_youAre"))));
            userProfile2TextView.setText(String.format("%s %s %s", getResources().getText(R.string.you), getResources().getText(R.string.are_talking),
                    convoDetails.getString(convoDetails.getColumnIndex("convo_talkingTo"))));
            userProfile3TextView.setText(String.format("%s %s %s", getResources().getText(R.string.you), getResources().getText(R.string.are),
                    convoDetails.getString(convoDetails.getColumnIndex("convo_youre"))));
            userProfile4TextView.setText(String.format("%s %s %s", getResources().getText(R.string.you), getResources().getText(R.string.want),
                    convoDetails.getString(convoDetails.getColumnIndex("convo_youWant"))));

            String title = convoDetails.getString(convoDetails.getColumnIndex("convo_title"));
            String[] splitTitle = title.split(" ");
            // Titles of three or more words are split after the second word, and each part keeps a
            // trailing space. Example: "Ordering food at a cafe" becomes "Ordering food " and "at
            // a cafe ".
            if (splitTitle.length > 2) {
                StringBuilder stringBuilder1 = new StringBuilder();
                StringBuilder stringBuilder2 = new StringBuilder();
                for (int i = 0; i < splitTitle.length; i++) {
                    if (i < 2) {
                        stringBuilder1.append(splitTitle[i]).append(" ");
                    } else {
                        stringBuilder2.append(splitTitle[i]).append(" ");
                    }
                }
                mTitle1TextView.setText(stringBuilder1.toString());
                mTitle2TextView.setText(stringBuilder2.toString());
            } else {
                // A one-word title fills only title 1. An empty title also splits into one empty
                // element, so title 1 becomes blank.
                mTitle1TextView.setText(splitTitle[0]);
                if (splitTitle.length != 1) {
                    mTitle2TextView.setText(splitTitle[1]);
                }
            }
            convoDetails.close();
        }

        /*
         * Here we get the intro layout which is supposed to be clicked to initiate
         * the animation sequences.
         */
        RelativeLayout introContainer = (RelativeLayout) intro.findViewById(R.id.rlyt_intro_container);
        convoSlanting = currentActivity.findViewById(R.id.convo_slant);
        person1 = currentActivity.findViewById(R.id.playerone);
        person2 = currentActivity.findViewById(R.id.playertwo);
        introPage = intro.findViewById(R.id.intro_page);
        /*
         * Set all the views to be invisible
         */
        mTitleDiamond2ImageView.setVisibility(View.INVISIBLE);
        // The diamonds and titles start invisible, and each is made visible by the listener of the
        // animation that brings it in.
        mTitleDiamond1ImageView.setVisibility(View.INVISIBLE);

        mTitle1TextView.setVisibility(View.INVISIBLE);
        mTitle2TextView.setVisibility(View.INVISIBLE);

        // Once the layout is done, the text block's bottom margin is set to twice a player's
        // height, which keeps the text above the players. Example: a 120 px player gives a 240 px
        // margin.
        introPage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        introPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) wholeTextLay.getLayoutParams();
                        marginLayoutParams.setMargins(0, 0, 0, person1.getHeight() * 2);
                        wholeTextLay.setLayoutParams(marginLayoutParams);
                    }
                });
        /*
         * Take note of the single tap listener here. This will be the one who will be initiating
         * the sequence of animations
         */
        introContainer.setOnClickListener(initiate);
        // The programmatic click starts the intro without a user tap. The real work waits for the
        // layout listener inside initiate.
        introContainer.performClick();
        return intro;
    }

    /**
     * Takes focus so the fragment's root view receives key events, then handles the back key with
     * a confirmation dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getView() == null) return;
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            // Only the key-up of back is handled and consumed. Returning true stops the default
            // back handling, while other keys and the back key-down return false and pass through.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                try {
                    SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                    pDialog.setCancelable(false);
                    pDialog.showCancelButton(true);
                    pDialog.setTitleText((String) getResources().getText(R.string.les_warn_conf))
                            .setContentText((String) getResources().getText(R.string.animal_instr))
                            .setConfirmText((String) getResources().getText(R.string.exit))
                            .setCancelText((String) getResources().getText(R.string.cance));
                    pDialog.setCancelClickListener(sweetAlertDialog -> {
                        Constants.playRawFile(R.raw.button);
                        sweetAlertDialog.dismissWithAnimation();
                    })
                            .setConfirmClickListener(sweetAlertDialog -> {
                                Constants.playRawFile(R.raw.button);
                                sweetAlertDialog.dismissWithAnimation();
                                try {
                                    // Guide audio is stopped before leaving, and an
                                    // IllegalStateException from the player is ignored so the exit
                                    // still happens.
                                    storeRetrieveDetails.stopMediaPlayer(IntroFragment.this);

                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(getActivity(), HomePageActivity.class);
                                // If the activity was opened from the road map, the road-map
                                // position, badge, set id and zone are passed back along with tab
                                // number 2. Otherwise HomePageActivity is only told to show its
                                // tabs.
                                if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().getBoolean("fromRoadMap", false)) {
                                    intent.putExtra("tabno", 2);
                                    intent.putExtra("fromRoadMapPosition", getActivity().getIntent().getExtras().getInt("fromRoadMapPosition"));
                                    intent.putExtra("fromRoadMap", true);
                                    // The badge position falls back to -1 when the activity intent
                                    // has no extras.
                                    intent.putExtra("badgePosition", currentActivity.getIntent().getExtras() != null ? currentActivity.getIntent().getExtras().getInt("badgePosition") : -1);
                                    intent.putExtra("roadMapSetId", currentActivity.getIntent().getExtras().getString("roadMapSetId"));
                                    intent.putExtra("zoneName", getActivity().getIntent().getExtras().getString("zoneName"));
                                } else {
                                    intent.putExtra("showTabs", true);
                                }
                                // hasFailed is set on both paths, so HomePageActivity gets it
                                // whichever screen it returns to.
                                intent.putExtra("hasFailed", true);
                                try {
                                    startActivity(intent);
                                    getActivity().finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                    pDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                return false;
            }
        });
    }
}
