/*
 * Runs one audio question of a bubble-shooting lesson. It inflates the question layout into the
 * activity's questions container, animates a full bubble into two half-circles joined by a
 * stretching rectangle, and reads the prompt aloud through TTSManager at normal speed (left icon)
 * or half speed (right icon). When speech ends, or after a 3-second fallback, it reveals the
 * answer controls: mic and keyboard buttons for most types, or tick/cross bubbles for A10. Spoken
 * answers arrive from an in-app SpeechRecognizer or an external recognizer activity; both reach
 * answerMatcher, or for A3 a scored popup first. Submitting grades the answer, reports it through
 * BubbleShootInterface, drops the bubble and then fires onBubbleFall; loadAudioViews must run
 * before any listener because it binds the views they use.
 */
package com.zensatra.rinapp.lesson.themes.BubbleShoot;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.UnitPosition;

import com.crashlytics.android.Crashlytics;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.StaticFunctions;
import com.zensatra.rinapp.lesson.Interfaces;
import com.zensatra.rinapp.lesson.QuestionsModel;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.lesson.ThemeViewModel;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.CircularEditText;
import com.zensatra.rinapp.supportClasses.CircularImageView;
import com.zensatra.rinapp.supportClasses.CircularTextView;
import com.zensatra.rinapp.supportClasses.PermissionOverLay;
import com.zensatra.rinapp.supportClasses.TTSManager;
import com.zensatra.rinapp.supportClasses.blurView.Blur;
import com.zensatra.rinapp.supportClasses.blurView.Util;
import com.zensatra.rinapp.supportClasses.flowLayout.FlowLayout;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements FragmentLifeCycleInterface so the owning fragment can forward onDestroy and onPause
 * to it. Its view fields and flags describe only the question last passed to loadAudioViews, and
 * each call rebinds them.
 */
public class BubbleGameA3 implements Interfaces.FragmentLifeCycleInterface {
    /**
     * Base time in ms for the speaker-icon tap animations (250 ms); translateToCenter uses four
     * times this, so the bubble drop lasts 1000 ms.
     */
    private static final int CLICK_DURATION = 250;
    /**
     * Base time in ms for entry animations: the mic/keyboard slide uses ENTRY_DURATION + 200 = 700
     * ms, and the icon pop-in after the entry sequence uses ENTRY_DURATION / 2 = 250 ms.
     */
    private static final int ENTRY_DURATION = 500;
    /**
     * Request code given to startActivityForResult in startSpeechRecognizer; onActivityResult
     * ignores any result that does not carry this code.
     */
    private final int REQUEST_SPEECH_RECOGNIZER = 200;
    /**
     * Built in the constructor and attached to mMiddleRect's tree observer in loadAudioViews; it
     * detaches itself on its first call so the entry sequence plays once after layout, when view
     * sizes are known.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayout_mMiddleRect;
    private FragmentActivity mActivity;
    private Interfaces.BubbleShootInterface mBubbleShootCallback;
    /**
     * Grade of the current attempt. It is passed to onSelect and later to onBubbleFall after the
     * drop, so it has to be settled before translateToCenter runs.
     */
    private boolean mIsCorrect;
    /**
     * Text that TTS speaks and that the A3 popup compares with the recognized speech;
     * loadAudioViews sets it from the question, or for non-adaptive A8 from the correct option.
     */
    private String mAnswer;
    /**
     * Set by "continue without audio" in the help overlay; while it is true, closing the overlay
     * does not create a new TTSManager.
     */
    private boolean ttsStopped = false;
    /**
     * True until the first playback of the current question finishes; it makes the entry sequence
     * auto-click the left icon and makes the first end of speech reveal the answer controls.
     */
    private boolean playFirst = true;
    /**
     * Opens the "can't hear" help overlay from an unable-to-hear label. It logs a button event,
     * inflates cant_hear_audio_layout into cant_hear_container, and after layout sizes every piece
     * as a percentage of the screen and fills one of three variants: TTS engine missing, volume
     * low, or the voice-settings hint.
     */
    private View.OnClickListener cantHearInitializeTTs = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cleared on every opening so a previous "continue without audio" choice does not stop
            // the close button from reinitializing TTS.
            ttsStopped = false;
            Map<String, Object> eventLabelParams = new HashMap<>();
            eventLabelParams.put("label", "can't hear");
            eventLabelParams.put("context", "BubbleGameA3");
            Constants.tagEvent("ButtonClick", eventLabelParams);
            // Fonts are loaded here because only the overlay texts below use tf and tfBold.
            tf = Typeface.createFromAsset(mActivity.getAssets(), mActivity.getString(R.string.titillium_regular));
            tfBold = Typeface.createFromAsset(mActivity.getAssets(), mActivity.getString(R.string.titillium_semibold));
            ttsManager = TTSManager.getInstance();
            final FrameLayout cantHearLayoutContainer = mActivity.findViewById(R.id.cant_hear_container);
            cantHearLayoutContainer.setVisibility(View.VISIBLE);
            LayoutInflater li = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View cantHearAudioLayout = null;
            if (li != null) {
                // Inflating with a non-null root attaches the layout to the container and returns
                // the container, so the lookups below search inside it.
                cantHearAudioLayout = li.inflate(R.layout.cant_hear_audio_layout, cantHearLayoutContainer);
            }
            DisplayMetrics displaymetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // All sizes below are percentages of the full display; on a 2000 px tall screen, for
            // example, image_layout is placed at y = 260 and made 800 px tall.
            final int SCREEN_HEIGHT = displaymetrics.heightPixels;
            final int SCREEN_WIDTH = displaymetrics.widthPixels;
            final RelativeLayout ttsAudioLayout = cantHearAudioLayout.findViewById(R.id.tts_audio_layout);
            final FrameLayout imageLayout = cantHearAudioLayout.findViewById(R.id.image_layout);
            final LinearLayout continueWithoutAudioLayout = cantHearAudioLayout.findViewById(R.id.continue__without_audio_layout);
            final FlowLayout textLayout = cantHearAudioLayout.findViewById(R.id.text_layout);
            final ImageView pinkArrow = cantHearAudioLayout.findViewById(R.id.pink_arrow);
            final ImageView pinkArrowDown = cantHearAudioLayout.findViewById(R.id.pink_arrow_down);
            final ImageView closeTTS = cantHearAudioLayout.findViewById(R.id.close_tts);
            final ImageView TTSImageLayout = cantHearAudioLayout.findViewById(R.id.tts_main_image_layout);
            final TextView ttsText = cantHearAudioLayout.findViewById(R.id.tts_text);
            final TextView ttsText1 = cantHearAudioLayout.findViewById(R.id.tts_text1);
            final TextView ttsText2 = cantHearAudioLayout.findViewById(R.id.tts_text2);
            final TextView gotoButton = cantHearAudioLayout.findViewById(R.id.Goto_button);
            final TextView continueWithoutAudioText = cantHearAudioLayout.findViewById(R.id.continue_without_audio);
            Picasso.get().load(R.drawable.tts_close).into(closeTTS);
            // The button's current label chooses the action: the Play Store label, set only in the
            // missing-engine branch, opens the store page for Constants.ttsPackageName, and any
            // other label fires ACTION_INSTALL_TTS_DATA.
            gotoButton.setOnClickListener((View view) -> {
                Constants.playRawFile(R.raw.button);
                if (gotoButton.getText().toString().equalsIgnoreCase((String) mActivity.getResources().getText(R.string.goto_play_store))) {
                    try {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Constants.ttsPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Constants.ttsPackageName)));
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    mActivity.startActivity(intent);
                }
            });

            continueWithoutAudioText.setOnClickListener((View view) -> {
                Constants.playRawFile(R.raw.button);
                if (ttsManager == null) {
                    // The cast requires the hosting activity to implement TTSManager.InitListener.
                    ttsManager = TTSManager.getInstance((TTSManager.InitListener) mActivity);
                }
                if (ttsManager != null)
                    ttsManager.stop();
                // Removing the inflated views empties the container, so the next tap on a label
                // inflates a fresh overlay rather than stacking onto an old one.
                cantHearLayoutContainer.removeAllViews();
                cantHearLayoutContainer.setVisibility(View.GONE);
                // Read by the close handler below so that choosing to go on without audio does not
                // set up TTS again.
                ttsStopped = true;
            });
            closeTTS.setOnClickListener((View view) -> {
                Constants.playRawFile(R.raw.button);
                cantHearLayoutContainer.removeAllViews();
                cantHearLayoutContainer.setVisibility(View.GONE);
                // Unless the user opted out, ThemeActivity is told the reinitialization came from
                // BubbleA3 and a new TTSManager is fetched with the activity as its init listener.
                if (!ttsStopped) {
                    ThemeActivity.TTSisReinitializedFrom(ThemeActivity.TTSFrom.BubbleA3);
                    ttsManager = TTSManager.getInstance((TTSManager.InitListener) mActivity);
                }
            });

            // Sizing waits for the first layout pass so layout params exist; the listener removes
            // itself first so the sizing and the arrow animations start once.
            ttsAudioLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ttsAudioLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Percentages use integer division, so values truncate; for example a 1999 px
                    // screen gives 1999 * 13 / 100 = 259.
                    imageLayout.setY(SCREEN_HEIGHT * 13 / 100);
                    imageLayout.getLayoutParams().height = SCREEN_HEIGHT * 40 / 100;
                    imageLayout.requestLayout();
                    imageLayout.invalidate();
                    closeTTS.getLayoutParams().height = SCREEN_HEIGHT * 3 / 100;
                    closeTTS.getLayoutParams().width = SCREEN_HEIGHT * 3 / 100;
                    closeTTS.requestLayout();
                    closeTTS.invalidate();
                    TTSImageLayout.getLayoutParams().height = SCREEN_HEIGHT * 35 / 100;
                    TTSImageLayout.getLayoutParams().width = SCREEN_WIDTH * 85 / 100;
                    TTSImageLayout.requestLayout();
                    TTSImageLayout.invalidate();
                    continueWithoutAudioLayout.getLayoutParams().height = SCREEN_HEIGHT * 15 / 100;
                    continueWithoutAudioLayout.requestLayout();
                    continueWithoutAudioLayout.invalidate();
                    ttsText.getLayoutParams().height = SCREEN_HEIGHT * 18 / 100;
                    ttsText.requestLayout();
                    ttsText.invalidate();
                    gotoButton.getLayoutParams().width = SCREEN_WIDTH * 40 / 100;
                    gotoButton.getLayoutParams().height = SCREEN_HEIGHT * 8 / 100;
                    gotoButton.requestLayout();
                    gotoButton.invalidate();
                    continueWithoutAudioText.getLayoutParams().width = SCREEN_WIDTH * 90 / 100;
                    continueWithoutAudioText.getLayoutParams().height = SCREEN_HEIGHT * 8 / 100;
                    continueWithoutAudioText.requestLayout();
                    continueWithoutAudioText.invalidate();
                    // The three cases are checked in this order: TTS engine not installed, then
                    // low volume, then the fallback telling the user to download a voice in
                    // settings.
                    if (Constants.isGoogleTTSNotInstalled()) {
                        pinkArrowDown.setY(SCREEN_HEIGHT * 19 / 100);
                        pinkArrowDown.getLayoutParams().height = SCREEN_HEIGHT * 7 / 100;
                        pinkArrowDown.getLayoutParams().width = SCREEN_WIDTH * 7 / 100;
                        pinkArrowDown.requestLayout();
                        pinkArrowDown.invalidate();
                        pinkArrow.setVisibility(View.GONE);
                        pinkArrowDown.setVisibility(View.VISIBLE);
                        Picasso.get().load(R.drawable.tts_install_image).into(TTSImageLayout);
                        Picasso.get().load(R.drawable.tts_pink_arrow_down).into(pinkArrowDown);
                        gotoButton.setVisibility(View.VISIBLE);
                        gotoButton.setText(R.string.goto_play_store);
                        // The arrow bobs 10 px up and back, 500 ms each way, repeating without end
                        // because of INFINITE with REVERSE.
                        ObjectAnimator downToNormal = ObjectAnimator.ofFloat(pinkArrowDown, "translationY", pinkArrowDown.getY(), pinkArrowDown.getY() - 10);
                        downToNormal.setDuration(500);
                        downToNormal.setRepeatCount(ObjectAnimator.INFINITE);
                        downToNormal.setRepeatMode(ObjectAnimator.REVERSE);
                        downToNormal.start();
                        ttsText.setText(mActivity.getResources().getText(R.string.install));
                        ttsText1.setText(mActivity.getResources().getText(R.string.google_tts));
                        ttsText2.setText(mActivity.getResources().getText(R.string.from_play_store));
                        ttsText.setTypeface(tf);
                        ttsText1.setTypeface(tfBold);
                        ttsText2.setTypeface(tf);
                    } else if (Constants.isLowVolume()) {
                        // This branch computes with doubles (4.5% and 11.5%) and casts to float,
                        // unlike the integer percentages used elsewhere.
                        pinkArrow.setX((float) ((SCREEN_WIDTH * 4.5) / 100));
                        pinkArrow.setY((float) ((SCREEN_HEIGHT * 11.5) / 100));
                        pinkArrow.getLayoutParams().height = SCREEN_HEIGHT * 7 / 100;
                        pinkArrow.getLayoutParams().width = SCREEN_WIDTH * 12 / 100;
                        pinkArrow.requestLayout();
                        pinkArrow.invalidate();
                        pinkArrow.setVisibility(View.VISIBLE);
                        pinkArrowDown.setVisibility(View.GONE);
                        Picasso.get().load(R.drawable.tts_volume_image).into(TTSImageLayout);
                        Picasso.get().load(R.drawable.tts_pink_arrow).into(pinkArrow);
                        // The low-volume variant has no action button, so only the close and
                        // "continue without audio" controls remain.
                        gotoButton.setVisibility(View.GONE);
                        ObjectAnimator leftToNormal = ObjectAnimator.ofFloat(pinkArrow, "translationX", pinkArrow.getX(), pinkArrow.getX() - 10);
                        leftToNormal.setDuration(500);
                        leftToNormal.setRepeatCount(ObjectAnimator.INFINITE);
                        leftToNormal.setRepeatMode(ObjectAnimator.REVERSE);
                        leftToNormal.start();
                        ttsText.setText(mActivity.getResources().getText(R.string.increase_mobile));
                        ttsText1.setText(mActivity.getResources().getText(R.string.volume_text));
                        ttsText.setTypeface(tf);
                        ttsText1.setTypeface(tfBold);
                    } else {
                        // The integer results are widened to float by setX and setY.
                        pinkArrow.setX(SCREEN_WIDTH * 6 / 100);
                        pinkArrow.setY(SCREEN_HEIGHT * 23 / 100);
                        pinkArrow.getLayoutParams().height = SCREEN_HEIGHT * 7 / 100;
                        pinkArrow.getLayoutParams().width = SCREEN_WIDTH * 12 / 100;
                        pinkArrow.requestLayout();
                        pinkArrow.invalidate();
                        gotoButton.setVisibility(View.VISIBLE);
                        gotoButton.setText(R.string.goto_settings);
                        pinkArrow.setVisibility(View.VISIBLE);
                        pinkArrowDown.setVisibility(View.GONE);
                        Picasso.get().load(R.drawable.tts_voice_image).into(TTSImageLayout);
                        Picasso.get().load(R.drawable.tts_pink_arrow).into(pinkArrow);
                        ObjectAnimator leftToNormal = ObjectAnimator.ofFloat(pinkArrow, "translationX", pinkArrow.getX(), pinkArrow.getX() - 10);
                        leftToNormal.setDuration(500);
                        leftToNormal.setRepeatCount(ObjectAnimator.INFINITE);
                        leftToNormal.setRepeatMode(ObjectAnimator.REVERSE);
                        leftToNormal.start();
                        ttsText.setText(mActivity.getResources().getText(R.string.download));
                        ttsText1.setText(mActivity.getResources().getText(R.string.eng_indian));
                        ttsText2.setText(mActivity.getResources().getText(R.string.default_voice_settings));
                        ttsText.setTypeface(tf);
                        ttsText1.setTypeface(tfBold);
                        ttsText2.setTypeface(tf);
                    }
                }
            });
        }
    };
    /**
     * speakOutWorked becomes true when TTS starts speaking and stops the 3-second fallback from
     * acting. animationDone makes the controls reveal happen once, by whichever of the fallback or
     * end-of-speech comes first. micType is true after a mic choice and false after a keyboard
     * choice; submitClicked reads it for A3.
     */
    private boolean speakOutWorked, animationDone, micType;
    /**
     * Handles the A10 tick and cross bubbles. The tag set in loadAudioViews decides correctness,
     * which is reported to the callback at once with count 1 and an empty answer; both bubbles
     * then slide to the horizontal center, the untapped one is hidden, and the tapped one is
     * dropped.
     */
    private View.OnClickListener audioT5OptionClicked = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final int id = view.getId();
            if (view.getTag().toString().equals("correct")) {
                mIsCorrect = true;
                mBubbleShootCallback.onSelect(id, true, 1, "");
            } else {
                mIsCorrect = false;
                mBubbleShootCallback.onSelect(id, false, 1, "");
            }
            // Bringing the tapped bubble to the front keeps it drawn above the other while both
            // slide onto the same spot.
            view.bringToFront();
            // Target x is half the container width minus half the bubble width; with a 1080 px
            // container and a 200 px bubble both move to x = 440.
            ObjectAnimator anim = ObjectAnimator.ofFloat(audioT5Option1, "x", (mainPage.getWidth() / 2) - (audioT5Option1.getWidth() / 2));
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(audioT5Option2, "x", (mainPage.getWidth() / 2) - (audioT5Option2.getWidth() / 2));
            anim.setDuration(ENTRY_DURATION);
            anim.start();
            anim2.setDuration(ENTRY_DURATION);
            // Only anim2 carries the follow-up listener; both animations share ENTRY_DURATION, so
            // they finish together.
            anim2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (view == audioT5Option1) {
                        audioT5Option2.setVisibility(View.INVISIBLE);
                    } else {
                        audioT5Option1.setVisibility(View.INVISIBLE);
                    }
                    // The tapped bubble's id is looked up in questionLayout by translateToCenter
                    // to find the view to drop.
                    translateToCenter(id);
                }
            });
            anim2.start();

        }
    };
    /**
     * Resets the answer step so the user can choose mic or keyboard again: it stops any recognizer
     * session, retracts and disables retry and submit, clears whichever answer bubble is visible
     * along with userAns, and zooms both input buttons back in.
     */
    private View.OnClickListener retryClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            avlIndicator.setVisibility(View.INVISIBLE);
            retry.reverseAnimations(0);
            retry.setEnabled(false);
            // sr exists only after askForOfflineSpeechInput; stopping and cancelling ends the
            // current session before the inputs are reset.
            if (sr != null) {
                sr.stopListening();
                sr.cancel();
            }

            if (submit.isShown()) {
                submit.reverseAnimations(0);
                submit.setEnabled(false);
            }

            // Only one of the two answer bubbles is visible at a time, so only that one is
            // reversed and cleared.
            if (circularTextView.isShown()) {
                circularTextView.reverseAnimations();
                circularTextView.setCircleText("");
                userAns = "";
            } else {
                if (circularEditText.isShown()) {
                    circularEditText.clearText();
                    circularEditText.reverseAnimations();
                    circularEditText.setEditTextEnabled(false);
                    userAns = "";
                }
            }

            micButton.setVisibility(View.VISIBLE);
            // inputTypeClicked moved the chosen button with the "x" property, which sets
            // translationX, and scaled it to 0; resetting translation and scale returns both
            // buttons to their layout position at full size.
            micButton.setScaleX(1);
            micButton.setScaleY(1);
            micButton.setTranslationX(0);
            typeButton.setTranslationX(0);
            typeButton.setScaleX(1);
            typeButton.setScaleY(1);
            // Both buttons zoom in together after 200 ms over 800 ms, unlike the staggered 200/400
            // ms offsets of the first reveal.
            micZoomIn.setStartOffset(200);
            keyboardZoomIn.setStartOffset(200);
            micZoomIn.setDuration(800);
            keyboardZoomIn.setDuration(800);
            typeButton.setVisibility(View.VISIBLE);
            micButton.startAnimation(micZoomIn);
            typeButton.startAnimation(keyboardZoomIn);
            typeButton.setEnabled(true);
            micButton.setEnabled(true);
        }
    };
    /**
     * Shared by the mic and keyboard buttons; the view's tag picks the path. Either path slides
     * the chosen button to the center while spinning it, shrinks it to nothing, and in its place
     * shows the answer bubble with retry and submit, which become enabled after 1 s.
     */
    private View.OnClickListener inputTypeClicked = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The text bubble and userAns are cleared before either path so leftovers from an
            // earlier attempt never reach submitClicked.
            circularTextView.setCircleText("");
            circularTextView.setVisibility(View.INVISIBLE);
            micButton.setVisibility(View.VISIBLE);
            typeButton.setVisibility(View.VISIBLE);
            userAns = "";
            micButton.setRotation(0);
            typeButton.setRotation(0);

            // Set before the tag check; the keyboard branch switches it back to false.
            micType = true;
            // Grade is reset so a previous attempt's result cannot carry into this one.
            mIsCorrect = false;

            StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();

            if (view.getTag().toString().equals("mic")) {
                String[] mPermissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                final PermissionOverLay dialog = ((ThemeActivity) mActivity).permissionOverLay;


                // On API 23 and above the runtime grant is checked; below that permissions are
                // granted at install, so true is stored. Both results are written to the
                // "userShown" store and read straight back below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        ApplicationClass.getContext().checkSelfPermission(
                                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    storeRetrieveDetails.storeBoolean("userShown", "show_microphone_overlay_permission", false);
                } else
                    storeRetrieveDetails.storeBoolean("userShown", "show_microphone_overlay_permission", true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        ApplicationClass.getContext().checkSelfPermission(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    storeRetrieveDetails.storeBoolean("userShown", "show_storage_overlay_permission", false);
                } else
                    storeRetrieveDetails.storeBoolean("userShown", "show_storage_overlay_permission", true);

                // Both permissions must be granted; if, say, the microphone is granted but storage
                // is not, the permission overlay is shown and asks for both.
                if (storeRetrieveDetails.getBoolean("userShown", "show_microphone_overlay_permission") &&
                        storeRetrieveDetails.getBoolean("userShown", "show_storage_overlay_permission")) {
                    typeButton.setVisibility(View.INVISIBLE);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(micButton, "x", (mainPage.getWidth() / 2) - (micButton.getWidth() / 2));
                    ObjectAnimator rotate = ObjectAnimator.ofFloat(micButton, "rotation", 360f);
                    anim.setDuration(ENTRY_DURATION + 200);
                    rotate.setDuration(ENTRY_DURATION + 200);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The centered mic shrinks to scale 0 over 500 ms, and as the shrink
                            // starts the text bubble appears with empty text.
                            ObjectAnimator animationX = ObjectAnimator.ofFloat(micButton, "scaleX", 0f);
                            ObjectAnimator animationY = ObjectAnimator.ofFloat(micButton, "scaleY", 0f);
                            animationX.setDuration(ENTRY_DURATION);
                            animationY.setDuration(ENTRY_DURATION);

                            animationX.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    circularTextView.setVisibility(View.VISIBLE);
                                    circularEditText.setVisibility(View.INVISIBLE);
                                    circularTextView.setCircleText("");
                                    userAns = "";
                                    circularTextView.setAlpha(1.0f);
                                    circularTextView.startAnimation();
                                    circularTextView.stopRippleAnimation();
                                }
                            });

                            try {
                                animationX.start();
                                animationY.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            retry.setVisibility(View.VISIBLE);
                            retry.startAnimation();
                            submit.setVisibility(View.VISIBLE);
                            submit.startAnimation();

                            // The 1 s delay lets the retry and submit entry animations play before
                            // they are enabled and recognition begins.
                            handler.postDelayed(() -> {
                                retry.setEnabled(true);
                                submit.setEnabled(true);
                                try {
                                    // API 21 and above use the in-app SpeechRecognizer; older
                                    // versions launch a recognizer activity, and only when a
                                    // network is available.
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        askForOfflineSpeechInput();
                                    } else {
                                        if (Constants.isNetworkAvailable()) {
                                            // When the voice search activity is not found, retry
                                            // is clicked to reset the inputs and retry/submit are
                                            // hidden; startSpeechRecognizer still runs and falls
                                            // back to the store page if no recognizer activity can
                                            // be started.
                                            if (!voiceSearchExists()) {
                                                retry.performClick();
                                                retry.setVisibility(View.GONE);
                                                submit.setVisibility(View.GONE);
                                            }
                                            startSpeechRecognizer();
                                        } else {
                                            // Without a network on older versions the text bubble
                                            // shows the red no-internet message, the edit bubble
                                            // loses focusability, the keyboard is hidden, and
                                            // submit stays visible and enabled.
                                            circularTextView.setVisibility(View.VISIBLE);
                                            circularTextView.setAlpha(1.0f);
                                            circularTextView.setCircleTextColor(ContextCompat.getColor(mActivity, R.color.red));
                                            circularTextView.setCircleText((String) mActivity.getResources().getText(R.string.no_internet));
                                            circularEditText.setFocusable(false);
                                            circularEditText.setFocusableInTouchMode(false);
                                            InputMethodManager mgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                            if (mgr != null) {
                                                mgr.hideSoftInputFromWindow(circularEditText.getWindowToken(), 0);
                                            }
                                            submit.setVisibility(View.VISIBLE);
                                            submit.setEnabled(true);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }, 1000);
                        }
                    });
                    try {
                        anim.start();
                        rotate.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The permissions to request are handed to the overlay through its public
                    // field before it is shown.
                    dialog.permissionAllow = mPermissions;
                    dialog.show(mActivity.getSupportFragmentManager(), "dialog");
                    dialog.setOnDismissListener(dialogInterface -> dialog.dismiss());
                }
            } else {
                // Keyboard path: the mic is hidden and typeButton disabled against repeat taps,
                // then the button slides to center, spins -360 degrees and shrinks; as the shrink
                // starts the edit bubble, retry and submit appear.
                if (view.getTag().toString().equals("keyboard")) {
                    micType = false;
                    micButton.setVisibility(View.INVISIBLE);
                    typeButton.setEnabled(false);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(typeButton, "x", (mainPage.getWidth() / 2) - (typeButton.getWidth() / 2));
                    // Here view is typeButton, so this rotation and the slide above act on the
                    // same button.
                    ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", -360f);
                    anim.setDuration(ENTRY_DURATION + 200);
                    rotate.setDuration(ENTRY_DURATION + 200);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            ObjectAnimator animationX = ObjectAnimator.ofFloat(typeButton, "scaleX", 0f);
                            ObjectAnimator animationY = ObjectAnimator.ofFloat(typeButton, "scaleY", 0f);
                            animationX.setDuration(ENTRY_DURATION);
                            animationY.setDuration(ENTRY_DURATION);
                            animationX.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    circularEditText.setVisibility(View.VISIBLE);
                                    circularEditText.stopRippleAnimation();
                                    circularTextView.setVisibility(View.INVISIBLE);
                                    circularEditText.clearText();
                                    circularEditText.startAnimation();
                                    submit.setVisibility(View.VISIBLE);
                                    retry.setVisibility(View.VISIBLE);
                                    submit.startAnimation();
                                    submit.stopRippleAnimation();
                                    retry.startAnimation();
                                    retry.stopRippleAnimation();
                                    handler.postDelayed(() -> {
                                        retry.setEnabled(true);
                                        submit.setEnabled(true);
                                    }, 1000);
                                }
                            });

                            try {
                                animationX.start();
                                animationY.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    try {
                        anim.start();
                        rotate.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Activity-scoped view model shared with the host; the default grading path in submitClicked
     * writes its isCorrect.
     */
    private ThemeViewModel themeViewModel;
    /**
     * Top recognizer result from answerMatcher; the default grading path also accepts the answer
     * when this passes checkAnswer or is not flagged by checkWrong.
     */
    private String responseGot;
    /**
     * Answer text reported to onSelect: the recognized or typed text, or empty after a reset.
     */
    private String userAns;
    private CircularImageView retry, submit;
    private ImageButton micButton, typeButton;
    private CircularTextView circularTextView;
    private CircularEditText circularEditText;
    private View mRootView;
    private View questionLayout, includedLayout;
    private Animation micZoomIn, keyboardZoomIn;
    private SpeechRecognizer sr;
    private String questionType;
    private RelativeLayout mainPage;
    private ArrayList<String> questionList;
    /**
     * Horizontal offset for the icon animations derived from screen density: 0.72 × densityDpi
     * during entry and 0.36 × densityDpi afterwards, so at 480 dpi it is 345.6 px and then 172.8
     * px.
     */
    private float tpx;
    private ImageView mMidFullCircle, mLeftHalfCircle, mRightHalfCircle, mLeftIcon, mRightIcon;
    private RelativeLayout circularProgressLayout;
    private TextView unableToHearRight, unableToHearLeft;
    private AVLoadingIndicatorView mVisualizerView, avlIndicator;
    private ImageView mMiddleRect;
    /**
     * Which speaker icon was tapped last; the four expand and collapse methods use it to pick
     * scale factors and pivots so the rectangle ends at matching widths.
     */
    private boolean isLeftFirst;
    private RelativeLayout audioLayout;
    private TextView audioOptionInstruction;
    /**
     * User gender read from StoreRetrieveDetails and passed with every speak call.
     */
    private String genders;
    private CircularImageView audioT5Option1, audioT5Option2;
    private RelativeLayout audioOptionsLayout;
    private RelativeLayout viewLinesLayout;
    private Handler handler;
    private TTSManager ttsManager;
    private Typeface tfBold, tf;
    private QuestionsModel questionModel;
    private MediaPlayer mMediaPlayer;
    /**
     * Speech rate of the last playback: 1 for the left icon, 0.5 for the right icon; ttsInitialize
     * reuses it.
     */
    private float floatRate = 1f;
    /**
     * Slow playback. The right side expands first; when it ends, leftAnimation runs, the left icon
     * is swapped for its unable-to-hear label wired to the help overlay, and the prompt is spoken
     * at rate 0.5. Both icon listeners are cleared here and restored only by iconReverseAnimation.
     */
    private View.OnClickListener onClick_rightIcon = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isLeftFirst = false;
            unableToHearLeft.setVisibility(View.GONE);
            unableToHearRight.setVisibility(View.GONE);
            unableToHearLeft.setAlpha(0);
            unableToHearRight.setAlpha(0);
            mRightIcon.setVisibility(View.VISIBLE);
            mLeftIcon.setVisibility(View.VISIBLE);
            mLeftIcon.setAlpha(1);
            mRightIcon.setAlpha(1);
            Animation textZoomIn;
            textZoomIn = rightAnimation();
            textZoomIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    unableToHearLeft.bringToFront();
                    unableToHearRight.setVisibility(View.GONE);
                    unableToHearRight.setAlpha(0);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    leftAnimation();
                    mLeftIcon.setVisibility(View.GONE);
                    mLeftIcon.setAlpha(0);
                    unableToHearLeft.setVisibility(View.VISIBLE);
                    unableToHearLeft.setAlpha(1);
                    mLeftIcon.setOnClickListener(null);
                    unableToHearLeft.setOnClickListener(cantHearInitializeTTs);
                    circularProgressLayout.setVisibility(View.VISIBLE);
                    floatRate = 0.5f;
                    switch (questionType) {
                        case "A8":
                            mVisualizerView.setVisibility(View.VISIBLE);
                            circularProgressLayout.setVisibility(View.GONE);
                            speakOutList(0, floatRate);
                            break;
                        case "A9":
                            String q = StaticFunctions.removeAnswerFromQuestion(questionModel.getQuestion(), questionModel.getCorrectOption());
                            if (q.equals(""))
                                speakOutString(mAnswer, floatRate);
                            else
                                speakOutString(q.replaceAll("(_)+", "dash"), floatRate);
                            break;
                        default:
                            speakOutString(mAnswer, floatRate);
                            break;
                    }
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
     * Normal-speed playback, the mirror of onClick_rightIcon: the left side expands first, then
     * the right icon is swapped for its unable-to-hear label and the prompt is spoken at rate 1.
     */
    private View.OnClickListener onClick_leftIcon = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isLeftFirst = true;
            unableToHearLeft.setVisibility(View.GONE);
            unableToHearRight.setVisibility(View.GONE);
            unableToHearLeft.setAlpha(0);
            unableToHearRight.setAlpha(0);
            mLeftIcon.setVisibility(View.VISIBLE);
            mRightIcon.setVisibility(View.VISIBLE);
            mLeftIcon.setAlpha(1);
            mRightIcon.setAlpha(1);
            Animation textZoomIn;
            textZoomIn = leftAnimation();
            textZoomIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    unableToHearRight.bringToFront();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rightAnimation();
                    mRightIcon.setVisibility(View.GONE);
                    mRightIcon.setAlpha(0);
                    unableToHearRight.setVisibility(View.VISIBLE);
                    unableToHearRight.setAlpha(1);
                    mRightIcon.setOnClickListener(null);
                    unableToHearRight.setOnClickListener(cantHearInitializeTTs);
                    circularProgressLayout.setVisibility(View.VISIBLE);
                    circularProgressLayout.setVisibility(View.VISIBLE);
                    floatRate = 1f;
                    switch (questionType) {
                        case "A8":
                            mVisualizerView.setVisibility(View.VISIBLE);
                            circularProgressLayout.setVisibility(View.GONE);
                            speakOutList(0, floatRate);
                            break;
                        case "A9":
                            String q = StaticFunctions.removeAnswerFromQuestion(questionModel.getQuestion(), questionModel.getCorrectOption());
                            if (q.equals(""))
                                speakOutString(mAnswer, floatRate);
                            else
                                speakOutString(q.replaceAll("(_)+", "dash"), floatRate);
                            break;
                        default:
                            speakOutString(mAnswer, floatRate);
                            break;
                    }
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
     * Grades the answer: it stops any recognizer session, retracts retry and submit, reads the
     * text from whichever answer bubble is visible, grades it by question type, reports through
     * onSelect and drops the bubble.
     */
    private View.OnClickListener submitClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            avlIndicator.setVisibility(View.INVISIBLE);
            if (sr != null) {
                sr.stopListening();
                sr.cancel();
            }
            submit.reverseAnimations(0);
            submit.setEnabled(false);
            retry.reverseAnimations(0);
            retry.setEnabled(false);
            // id stays -1 when neither bubble is shown; translateToCenter's lookup then finds no
            // view and its catch block reports onBubbleFall right away.
            int id = -1;
            String answer;
            if (circularTextView.isShown()) {
                answer = circularTextView.getCircleText();
                id = circularTextView.getId();
                userAns = answer;
            } else if (circularEditText.isShown()) {
                circularEditText.setEditTextEnabled(false);
                id = circularEditText.getId();
                answer = circularEditText.getCircleText();
                userAns = answer;
            } else {
                answer = "";
            }
            // A8 uses checkAnswer alone; A9 also accepts checkAnswerA3 for adaptive questions; A3
            // answered by mic keeps the grade set in the popup; every other case is lenient,
            // accepting when the typed or recognized text passes checkAnswer or is not flagged by
            // checkWrong.
            if (questionType.equals("A8")) {
                mIsCorrect = questionModel.checkAnswer(answer);
            } else if (questionType.equals("A9")) {
                mIsCorrect = questionModel.checkAnswer(answer)
                        || (questionModel.isAdaptive() && questionModel.checkAnswerA3(answer));
            } else if (questionType.equals("A3") && micType) {
                // the spoken A3 answer was already graded in the response popup
                micType = false;
            } else {
                mIsCorrect = questionModel.checkAnswer(answer)
                        || questionModel.checkAnswer(responseGot)
                        || !questionModel.checkWrong(answer)
                        || !questionModel.checkWrong(responseGot);
                themeViewModel.isCorrect = mIsCorrect;
            }
            // Count 1 and userAns are reported before the drop animation; onBubbleFall follows
            // once the drop ends.
            mBubbleShootCallback.onSelect(id, mIsCorrect, 1, userAns);
            translateToCenter(id);
        }
    };
    /**
     * Needs the fragment attached, since its activity scopes the view model and every later view
     * lookup.
     */
    BubbleGameA3(BubbleGameFragment bubbleGameFragment, View rootView) {
        mActivity = bubbleGameFragment.getActivity();
        mRootView = rootView;
        themeViewModel = ViewModelProviders.of(mActivity).get(ThemeViewModel.class);
        try {
            mBubbleShootCallback = bubbleGameFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(bubbleGameFragment.toString()
                    + " must implement BubbleShootInterface");
        }
        // Entry sequence: the full circle pops in over 500 ms; it is then replaced by two
        // half-circles that start offset toward the center and pull apart while the rectangle
        // stretches from 0 to 0.51 of its width; finally both speaker icons pop in over 250 ms and
        // receive their click listeners.
        onGlobalLayout_mMiddleRect = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                includedLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                scale.setDuration(ENTRY_DURATION);
                scale.setInterpolator(new OvershootInterpolator());
                scale.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mLeftHalfCircle.setVisibility(View.VISIBLE);
                        mRightHalfCircle.setVisibility(View.VISIBLE);
                        mMidFullCircle.setVisibility(View.INVISIBLE);
                        // Starting offset of the half-circles toward the center; at 480 dpi it is
                        // 345.6 px, and the move below of 0.36 × dpi leaves each half 172.8 px
                        // inside its layout position.
                        tpx = mActivity.getResources().getDisplayMetrics().densityDpi * 0.72f;
                        mLeftHalfCircle.setTranslationX(tpx);
                        mRightHalfCircle.setTranslationX(-tpx);
                        ScaleAnimation animation1 = new ScaleAnimation(0, 0.51f, 1, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                        animation1.setDuration(ENTRY_DURATION);
                        animation1.setFillAfter(true);
                        animation1.setInterpolator(new OvershootInterpolator());
                        animation1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                mMiddleRect.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                tpx = mActivity.getResources().getDisplayMetrics().densityDpi * 0.36f;
                                ScaleAnimation scale1 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                                scale1.setDuration(ENTRY_DURATION / 2);
                                scale1.setInterpolator(new OvershootInterpolator());
                                ScaleAnimation scale2 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                                scale2.setDuration(ENTRY_DURATION / 2);
                                scale2.setInterpolator(new OvershootInterpolator());
                                mLeftIcon.startAnimation(scale1);
                                mRightIcon.startAnimation(scale2);
                                mLeftIcon.setVisibility(View.VISIBLE);
                                mRightIcon.setVisibility(View.VISIBLE);
                                mLeftIcon.setOnClickListener(onClick_leftIcon);
                                mRightIcon.setOnClickListener(onClick_rightIcon);
                                // speak the question out automatically the first time
                                if (playFirst)
                                    mLeftIcon.performClick();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        tpx = mActivity.getResources().getDisplayMetrics().densityDpi * 0.36f;
                        TranslateAnimation moveLeft = new TranslateAnimation(0, -tpx, 0, 0);
                        moveLeft.setDuration(ENTRY_DURATION);
                        moveLeft.setFillAfter(true);
                        moveLeft.setInterpolator(new OvershootInterpolator());
                        TranslateAnimation moveRight = new TranslateAnimation(0, tpx, 0, 0);
                        moveRight.setDuration(ENTRY_DURATION);
                        moveRight.setFillAfter(true);
                        moveRight.setInterpolator(new OvershootInterpolator());
                        mMiddleRect.startAnimation(animation1);
                        mLeftHalfCircle.startAnimation(moveLeft);
                        mRightHalfCircle.startAnimation(moveRight);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mMidFullCircle.startAnimation(scale);
            }
        };
    }

    /**
     * Launches a recognizer activity in free-form mode with the device locale and a prompt; its
     * result reaches onActivityResult only if the host forwards it there. When no activity can
     * handle the request, the store page for the search app opens instead, as a market URI first
     * and a web URL second.
     */
    private void startSpeechRecognizer() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, mActivity.getString(R.string.please_speak_out));
        try {
            mActivity.startActivityForResult(intent, REQUEST_SPEECH_RECOGNIZER);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
            try {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + "com.google.android.googlequicksearchbox")));
            } catch (android.content.ActivityNotFoundException anfe) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.googlequicksearchbox")));
            }
        }
    }

    /**
     * Returns true only when package com.google.android.googlequicksearchbox is installed and its
     * VoiceSearchActivity appears among the launcher activities found by the query.
     */
    private boolean voiceSearchExists() {
        final Intent voiceSearchIntent = new Intent(Intent.ACTION_MAIN, null);
        voiceSearchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = mActivity.getPackageManager();
        List<PackageInfo> apps = pm.getInstalledPackages(0);
        boolean is_installed = false;
        final List<ResolveInfo> availableActivities = mActivity.getPackageManager().queryIntentActivities(voiceSearchIntent, 0);
        for (PackageInfo app : apps) {
            String packageNames = app.applicationInfo.packageName;
            if (packageNames != null && packageNames.equals("com.google.android.googlequicksearchbox")) {
                is_installed = true;
                break;
            }
        }
        if (!is_installed) {
            return false;
        } else {
            for (ResolveInfo availableActivity : availableActivities) {
                ActivityInfo activityInfo = availableActivity.activityInfo;
                if (activityInfo != null && activityInfo.name != null && activityInfo.name.equals("com.google.android.googlequicksearchbox.VoiceSearchActivity"))
                    return true;
            }
            return false;
        }
    }

    /**
     * When at least one recognition service is registered, any previous recognizer is destroyed
     * and a new one is bound to the named component, listening in English, free-form, for up to 3
     * results delivered to SpeechListener. With no service it falls back to startSpeechRecognizer.
     */
    private void askForOfflineSpeechInput() {
        try {
            PackageManager packageManager = ApplicationClass.getContext().getPackageManager();
            Intent intent = new Intent(RecognitionService.SERVICE_INTERFACE);
            List<ResolveInfo> speechRecognitionServices = packageManager.queryIntentServices(intent, 0);

            if (speechRecognitionServices.size() > 0) {
                if (sr != null)
                    sr.destroy();
                sr = SpeechRecognizer.createSpeechRecognizer(ApplicationClass.getContext(),
                        ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService"));
                final Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
                sr.setRecognitionListener(new BubbleGameA3.SpeechListener());
                sr.startListening(i);
            } else {
                startSpeechRecognizer();
            }
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A resultCode of -1 is Activity.RESULT_OK. A3 results go to the scored popup, all other types
     * straight to answerMatcher.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SPEECH_RECOGNIZER && resultCode == -1 && data != null) {
            final ArrayList<String> list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (questionType.equals("A3"))
                showDialogWithGoogleResponse(list);
            else
                answerMatcher(list);
        }
    }

    /**
     * Shows the A3 popup: a blurred screenshot as backdrop, mAnswer with the words returned by
     * Constants.matching colored red, and a ring showing the match percentage. Proceed accepts the
     * attempt (correct above 50%); retry resets the inputs.
     */
    private void showDialogWithGoogleResponse(ArrayList<String> list) {
        // A null or empty list skips the popup; answerMatcher then shows the could-not-catch
        // message.
        if (list == null || list.isEmpty()) {
            answerMatcher(list);
            return;
        }
        final FrameLayout frameLayout = mActivity.findViewById(R.id.popup_A3_response);
        final LinearLayout linearLayout = mActivity.findViewById(R.id.popup_container);
        final TextView percentSignTextView = mActivity.findViewById(R.id.percent_sign);
        frameLayout.setVisibility(View.VISIBLE);
        ImageView blurImageView = mActivity.findViewById(R.id.blurImageView);
        blurImageView.setImageBitmap(null);
        Rect rect = new Rect();
        ViewGroup container = (ViewGroup) mActivity.getWindow().getDecorView();
        container.getWindowVisibleDisplayFrame(rect);
        // The visible window frame is drawn to a bitmap; it is blurred only on API 23 and above
        // when drawing succeeded, otherwise a plain overlay color is used. Blur failures are
        // logged to Crashlytics and leave the image empty.
        Bitmap bmp = Util.drawViewToBitmap(container, rect.right, rect.bottom, rect.left, rect.top, 3);
        try {
            if (bmp != null && Build.VERSION.SDK_INT >= 23) {
                blurImageView.setImageBitmap(Blur.apply(bmp));
                bmp.recycle();
            } else {
                blurImageView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.overlay_black));
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        linearLayout.setVisibility(View.VISIBLE);
        final LinearLayout submitLayout = mActivity.findViewById(R.id.submit_layout);
        final LinearLayout skipLayout = mActivity.findViewById(R.id.skip_layout);
        final TextView a3Answer = mActivity.findViewById(R.id.colorful_a3_answer);
        final ImageView submitA3Image = mActivity.findViewById(R.id.submit_a3_image);
        final ImageView retryA3Image = mActivity.findViewById(R.id.retry_a3_image);
        Picasso.get().load(R.drawable.new_covo_retry_icon).into(retryA3Image);
        Picasso.get().load(R.drawable.new_covo_proceed_con).into(submitA3Image);
        String res = list.get(0);
        // Both strings are lowercased before matching. Only the first map entry is used: its key
        // is the match percentage and its value the list of entries to highlight.
        SparseArray<ArrayList> fm = Constants.matching(mAnswer.toLowerCase(Locale.ENGLISH), res.toLowerCase(Locale.ENGLISH));
        int percentage = fm.keyAt(0);
        int n = fm.valueAt(0).size();
        SpannableStringBuilder sb = new SpannableStringBuilder(mAnswer);
        for (int i = 0; i < n; i++) {
            String text = String.valueOf(fm.valueAt(0).get(i));
            if (text == null || text.trim().equals(""))
                continue;
            // Each occurrence is colored only when it stands as a whole word. For mAnswer "cat
            // catalog" and text "cat": at index 0 the next character (index 3) is a space, so 0..3
            // is colored; at index 4 the characters at 8 and 7 are letters, so it is skipped.
            if (mAnswer.toLowerCase(Locale.ENGLISH).indexOf(text.trim()) >= 0) {
                int number = mAnswer.toLowerCase(Locale.ENGLISH).indexOf(text.trim());
                while (number >= 0) {
                    if ((number == 0 || !Character.isLetterOrDigit(mAnswer.charAt(number - 1))) &&
                            (mAnswer.length() == text.length() + number || (mAnswer.length() > text.length() + number + 1
                                    && (String.valueOf(mAnswer.charAt(text.length() + number + 1)).equalsIgnoreCase(" ")
                                    || !Character.isLetterOrDigit(mAnswer.charAt(text.length() + number))))))
                        sb.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.red)), number, text.length() + number, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // Searching again from number + 1 finds every later occurrence, overlapping
                    // ones included; the loop ends when indexOf returns -1.
                    number = mAnswer.toLowerCase(Locale.ENGLISH).indexOf(text.trim(), number + 1);
                }
            }
        }
        a3Answer.setText(sb, TextView.BufferType.SPANNABLE);
        final CircleProgressView circleProgressView = mActivity.findViewById(R.id.correct_percentage);
        // The ring is red when the match is 50 or less, and green with a maximum of 100 above
        // that.
        circleProgressView.setMaxValue(99);
        circleProgressView.setValue(0);
        circleProgressView.setValueAnimated(percentage);
        circleProgressView.setTextSize(45);
        circleProgressView.setUnitSize(35);
        if (percentage <= 50)
            circleProgressView.setBarColor(Color.RED);
        else {
            circleProgressView.setMaxValue(100);
            circleProgressView.setBarColor(Color.GREEN);
        }
        circleProgressView.setUnitPosition(UnitPosition.BOTTOM);

        circleProgressView.setRimColor(Color.parseColor("#66000000"));
        circleProgressView.setBarWidth(15);
        circleProgressView.setRimWidth(15);

        // The ring's own text is made transparent; percentSignTextView shows the count-up from
        // animateTextView.
        circleProgressView.setTextColor(Color.TRANSPARENT);
        circleProgressView.setUnitColor(Color.TRANSPARENT);
        circleProgressView.setTextColorAuto(false);
        percentSignTextView.setText(String.valueOf(percentage));
        animateTextView(percentage, percentSignTextView);
        circleProgressView.spin();
        circleProgressView.stopSpinning();
        circleProgressView.setValueAnimated(percentage);
        // answerMatcher puts the heard text in the edit bubble, then mIsCorrect is set before
        // submit.performClick, so submitClicked (A3 with micType true) keeps it: 72 counts as
        // correct, 50 as wrong.
        submitLayout.setOnClickListener(v -> {
            Constants.playRawFile(R.raw.button);
            answerMatcher(new ArrayList<String>(Collections.singletonList(res)));
            mIsCorrect = percentage > 50;
            submit.performClick();
            frameLayout.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
        });
        // Skip resets the inputs through the retry handler and closes the popup without grading.
        skipLayout.setOnClickListener(v -> {
            Constants.playRawFile(R.raw.button);
            retry.performClick();
            frameLayout.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
        });
    }

    /**
     * Releases the recognizer and shows the top result. If it contains a lowercase letter it goes
     * into the editable bubble and becomes userAns; otherwise, or when the list is empty, the text
     * bubble shows the red could-not-catch message, submit is hidden, the edit bubble loses
     * focusability and the keyboard is hidden.
     */
    private void answerMatcher(ArrayList<String> list) {
        try {
            if (sr != null) {
                sr.cancel();
                sr.destroy();
                sr = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        submit.setVisibility(View.VISIBLE);
        submit.startAnimation();
        avlIndicator.setVisibility(View.INVISIBLE);
        if (list != null && list.size() > 0) {
            responseGot = list.get(0);
            // The pattern needs at least one ASCII letter a to z, so results such as "123" or
            // "HELLO" are treated like no result.
            if (responseGot.matches(".*[a-z].*")) {
                circularTextView.setVisibility(View.INVISIBLE);
                circularEditText.setVisibility(View.VISIBLE);
                circularEditText.startAnimation();
                circularEditText.setCircleTextColor(ContextCompat.getColor(mActivity, R.color.white));
                circularEditText.setCircleText(responseGot);
                userAns = responseGot;
            } else {
                circularEditText.reverseAnimations();
                circularTextView.startAnimation();
                circularTextView.setVisibility(View.VISIBLE);
                circularTextView.setCircleTextColor(ContextCompat.getColor(mActivity, R.color.red));
                circularTextView.setCircleText((String) mActivity.getResources().getText(R.string.audio_couldnt_catch));
                submit.setVisibility(View.INVISIBLE);
                circularEditText.setFocusable(false);
                circularEditText.setFocusableInTouchMode(false);
                InputMethodManager mgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mgr != null) {
                    mgr.hideSoftInputFromWindow(circularEditText.getWindowToken(), 0);
                }
            }
        } else {
            circularEditText.reverseAnimations();
            circularTextView.startAnimation();
            circularTextView.setVisibility(View.VISIBLE);
            circularTextView.setCircleTextColor(ContextCompat.getColor(mActivity, R.color.red));
            circularTextView.setCircleText((String) mActivity.getResources().getText(R.string.audio_couldnt_catch));
            submit.setVisibility(View.INVISIBLE);
            circularEditText.setFocusable(false);
            circularEditText.setFocusableInTouchMode(false);
            InputMethodManager mgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr != null) {
                mgr.hideSoftInputFromWindow(circularEditText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Speaks questionList one item at a time: each end of speech schedules the next index on the
     * UI thread, and after the last item the icons collapse and, on the first playback only, the
     * mic and keyboard buttons zoom in. Nothing is spoken when ttsManager is null, and errors stop
     * the chain.
     */
    private void speakOutList(final int currentIndex, final float floatrate) {
        if (currentIndex < questionList.size()) {
            if (ttsManager != null) {
                ttsManager.speak(questionList.get(currentIndex), genders, floatrate, new TTSManager.MyUtteranceListener() {
                    @Override
                    public void onStartOfSpeech(String utteranceId) {
                        speakOutWorked = true;
                    }

                    @Override
                    public void onEndOfSpeech(String s) {
                        mActivity.runOnUiThread(() -> {
                            int nextIndex = currentIndex + 1;
                            if (nextIndex >= questionList.size()) {
                                iconReverseAnimation();
                                if (playFirst) {
                                    playFirst = false;
                                    micZoomIn = AnimationUtils.loadAnimation(mActivity, R.anim.zoomin);
                                    micZoomIn.setInterpolator(new OvershootInterpolator());
                                    keyboardZoomIn = AnimationUtils.loadAnimation(mActivity, R.anim.zoomin);
                                    keyboardZoomIn.setInterpolator(new OvershootInterpolator());
                                    micButton.startAnimation(micZoomIn);
                                    typeButton.startAnimation(keyboardZoomIn);
                                    micZoomIn.setStartOffset(200);
                                    keyboardZoomIn.setStartOffset(400);
                                    micButton.setVisibility(View.VISIBLE);
                                    // typeButton becomes visible 200 ms after the mic to stagger
                                    // the two buttons.
                                    new Handler().postDelayed(() -> typeButton.setVisibility(View.VISIBLE), 200);
                                }
                            } else {
                                speakOutList(nextIndex, floatrate);
                            }
                        });
                    }

                    @Override
                    public void onErrorInSpeech(String s) {

                    }
                });
            }
        }
    }

    /**
     * Ends a playback: hides the visualizer, progress and unable-to-hear labels, restores both
     * icons, and collapses the two sides one after the other, starting with the side last tapped
     * first. Icon listeners return only when the second collapse ends.
     */
    private void iconReverseAnimation() {
        mVisualizerView.setVisibility(View.GONE);
        circularProgressLayout.setVisibility(View.GONE);
        unableToHearLeft.setVisibility(View.GONE);
        unableToHearRight.setVisibility(View.GONE);
        unableToHearLeft.setAlpha(0);
        unableToHearRight.setAlpha(0);
        mLeftIcon.bringToFront();
        mRightIcon.bringToFront();
        mLeftIcon.setVisibility(View.VISIBLE);
        mRightIcon.setVisibility(View.VISIBLE);
        mLeftIcon.setAlpha(1);
        mRightIcon.setAlpha(1);
        if (isLeftFirst) {
            Animation leftAnimation = leftReverseAnimation();
            leftAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation rightAnimation = rightReverseAnimation();
                    rightAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Label listeners are cleared as the second collapse starts so the
                            // help overlay cannot open while the icons come back.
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
        } else {
            Animation rightAnimation = rightReverseAnimation();
            rightAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation leftAnimation = leftReverseAnimation();
                    leftAnimation.setAnimationListener(new Animation.AnimationListener() {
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
     * Sets up one question: clears the container, picks mAnswer, inflates the A9 or the general
     * layout, binds views, builds the A8 word list, places retry and submit, fills A9 options and
     * A10 tags, wires listeners, schedules the 3-second fallback and arms the entry sequence.
     */
    void loadAudioViews(QuestionsModel questionModel) {
        this.questionModel = questionModel;
        FrameLayout container = mActivity.findViewById(R.id.questions_container);
        container.removeAllViews();
        questionType = this.questionModel.getQuestionType();
        // Adaptive A8 questions speak the question text and others the correct option; every other
        // type uses the question.
        if (questionType.equals("A8")) {
            if (questionModel.isAdaptive())
                mAnswer = questionModel.getQuestion();
            else
                mAnswer = this.questionModel.getCorrectOption();
        } else
            mAnswer = this.questionModel.getQuestion();
        LayoutInflater li = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (li != null) {
            if (questionType.equals("A9"))
                questionLayout = li.inflate(R.layout.fragment_bubble_audio_a9, container);
            else
                questionLayout = li.inflate(R.layout.fragment_bubble_audio, container);
        }
        // Reset so this question's first playback is started automatically and reveals the
        // controls when it ends.
        playFirst = true;
        ttsManager = TTSManager.getInstance();
        includedLayout = questionLayout.findViewById(R.id.includeLayout);
        mMidFullCircle = includedLayout.findViewById(R.id.midFullCircle);
        mLeftHalfCircle = includedLayout.findViewById(R.id.leftHalfCircle);
        mRightHalfCircle = includedLayout.findViewById(R.id.rightHalfCircle);
        circularProgressLayout = includedLayout.findViewById(R.id.circular_progress_layout);
        mMiddleRect = includedLayout.findViewById(R.id.rectangle);
        unableToHearRight = includedLayout.findViewById(R.id.unable_to_hear_right);
        unableToHearLeft = includedLayout.findViewById(R.id.unable_to_hear_left);
        mLeftIcon = includedLayout.findViewById(R.id.leftIcon);
        Picasso.get().load(R.drawable.audioicon).into(mLeftIcon);
        mRightIcon = includedLayout.findViewById(R.id.rightIcon);
        Picasso.get().load(R.drawable.audioiconslow).into(mRightIcon);
        audioT5Option1 = questionLayout.findViewById(R.id.audiot5_option1);
        audioT5Option2 = questionLayout.findViewById(R.id.audiot5_option2);
        audioLayout = questionLayout.findViewById(R.id.audio);
        // The A8 text is split on "/", else on "#", else on spaces, then shuffled;
        // "red/blue/green" gives three items and "red blue" two, while a text with none of these
        // stays one item.
        if (questionType.equals("A8")) {
            if (questionList != null) {
                questionList.clear();
            }
            questionList = new ArrayList<>(Arrays.asList(mAnswer.split("/")));
            if (questionList.size() == 1) {
                questionList = new ArrayList<>(Arrays.asList(mAnswer.split("#")));
            }
            if (questionList.size() == 1) {
                questionList = new ArrayList<>(Arrays.asList(mAnswer.split(" ")));
            }
            Collections.shuffle(questionList);
        }
        // Tints the four entry shapes with the same translucent bubble color.
        changeToBubbleBG(mMidFullCircle);
        changeToBubbleBG(mLeftHalfCircle);
        changeToBubbleBG(mRightHalfCircle);
        changeToBubbleBG(mMiddleRect);

        handler = new Handler();

        genders = StoreRetrieveDetails.getInstance().getUserGender();

        retry = questionLayout.findViewById(R.id.retry_image);
        submit = questionLayout.findViewById(R.id.submit_image);
        retry.stopRippleAnimation();
        submit.stopRippleAnimation();

        mainPage = questionLayout.findViewById(R.id.main_page);

        micButton = questionLayout.findViewById(R.id.mic);
        Picasso.get().load(R.drawable.audio_icon_mic).into(micButton);
        typeButton = questionLayout.findViewById(R.id.type);
        Picasso.get().load(R.drawable.audio_icon_type).into(typeButton);

        circularEditText = questionLayout.findViewById(R.id.bubble_edit);
        circularEditText.stopRippleAnimation();
        circularTextView = questionLayout.findViewById(R.id.bubble);
        circularTextView.stopRippleAnimation();
        setIconParams();

        mVisualizerView = includedLayout.findViewById(R.id.speakOutIndicator);
        avlIndicator = questionLayout.findViewById(R.id.avloadingIndicatorView);

        submit.setImage(ContextCompat.getDrawable(mActivity, R.drawable.submit));
        retry.setImage(ContextCompat.getDrawable(mActivity, R.drawable.retry));
        // After layout, retry goes to the lower-left of the text bubble and submit to its
        // upper-right; with the bubble bottom at 800 and retry 100 px tall, retry's y is 800 - 120
        // = 680.
        mainPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mainPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                retry.setY(circularTextView.getBottom() - (retry.getHeight() * 1.2f));
                retry.setX(circularTextView.getLeft() + (retry.getWidth() / 2));
                retry.invalidate();
                retry.requestLayout();
                submit.setY(circularTextView.getTop() + (submit.getHeight() / 2f));
                submit.setX(circularTextView.getRight() - (retry.getWidth() * 1.2f));
                submit.invalidate();
                submit.requestLayout();
            }
        });

        if (questionType.equals("A9")) {
            audioOptionsLayout = questionLayout.findViewById(R.id.audio_options_layout1);
            viewLinesLayout = questionLayout.findViewById(R.id.view_lines_layout);
            TextView options1 = questionLayout.findViewById(R.id.audio_option11);
            TextView options2 = questionLayout.findViewById(R.id.audio_option22);
            TextView options3 = questionLayout.findViewById(R.id.audio_option33);
            audioOptionInstruction = questionLayout.findViewById(R.id.audio_options_instruction1);
            mainPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mainPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    audioLayout.getLayoutParams().height = mainPage.getHeight() * 20 / 100;
                    audioLayout.requestLayout();
                    audioLayout.invalidate();
                    audioOptionsLayout.getLayoutParams().height = mainPage.getHeight() * 30 / 100;
                    audioOptionsLayout.requestLayout();
                    audioOptionsLayout.invalidate();
                    viewLinesLayout.getLayoutParams().height = mainPage.getHeight() * 10 / 100;
                    viewLinesLayout.getLayoutParams().width = mainPage.getWidth() * 60 / 100;
                    viewLinesLayout.requestLayout();
                    viewLinesLayout.invalidate();
                }
            });
            // The correct and two wrong options are shuffled and written back into the array, then
            // shown trimmed and uppercased.
            String[] optionsArray = {questionModel.getCorrectOption(), questionModel.getWrongOption1(), questionModel.getWrongOption2()};
            ArrayList<String> list = new ArrayList<>();
            Collections.addAll(list, optionsArray);
            Collections.shuffle(list);
            for (int i = 0; i < list.size(); i++) {
                optionsArray[i] = list.get(i);
            }
            options1.setText(optionsArray[0].trim().toUpperCase(Locale.ENGLISH));
            options2.setText(optionsArray[1].trim().toUpperCase(Locale.ENGLISH));
            options3.setText(optionsArray[2].trim().toUpperCase(Locale.ENGLISH));
        }
        // A correct option of "1" makes the first bubble (tick) correct; any other value makes the
        // second (cross) correct.
        if (questionType.equals("A10")) {
            if (questionModel.getCorrectOption().equals("1")) {
                audioT5Option1.setTag("correct");
                audioT5Option2.setTag("wrong");
            } else {
                audioT5Option1.setTag("wrong");
                audioT5Option2.setTag("correct");
            }
            audioT5Option1.setImage(ContextCompat.getDrawable(ApplicationClass.getContext(), R.drawable.tick));
            audioT5Option2.setImage(ContextCompat.getDrawable(ApplicationClass.getContext(), R.drawable.wrong));
            audioT5Option1.setOnClickListener(audioT5OptionClicked);
            audioT5Option2.setOnClickListener(audioT5OptionClicked);
        }
        micButton.setOnClickListener(inputTypeClicked);
        typeButton.setOnClickListener(inputTypeClicked);
        retry.setOnClickListener(retryClicked);
        submit.setOnClickListener(submitClicked);
        micZoomIn = AnimationUtils.loadAnimation(mActivity, R.anim.zoomin);
        micZoomIn.setInterpolator(new OvershootInterpolator());
        keyboardZoomIn = AnimationUtils.loadAnimation(mActivity, R.anim.zoomin);
        keyboardZoomIn.setInterpolator(new OvershootInterpolator());

        speakOutWorked = false;
        animationDone = false;

        // Fallback: if speech has not started within 3 s, the controls are revealed anyway and
        // animationDone is set so a later end of speech does not reveal them twice; the second
        // control follows 200 ms later.
        handler.postDelayed(() -> {
            if (!speakOutWorked) {
                animationDone = true;
                try {
                    if (questionType.equals("A10")) {
                        audioT5Option1.setVisibility(View.VISIBLE);
                        audioT5Option1.startAnimation();
                    } else {
                        micButton.setVisibility(View.VISIBLE);
                        micButton.startAnimation(micZoomIn);
                        typeButton.startAnimation(keyboardZoomIn);
                        if (questionType.equals("A9")) {
                            audioOptionsLayout.setVisibility(View.VISIBLE);
                            audioOptionsLayout.setAlpha(0f);
                            audioOptionsLayout.animate().alpha(1f).setDuration(700).withLayer().start();
                            audioOptionInstruction.setVisibility(View.VISIBLE);
                            audioOptionInstruction.setAlpha(0f);
                            audioOptionInstruction.animate().alpha(0.8f).setDuration(700).withLayer().start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                micZoomIn.setStartOffset(200);
                keyboardZoomIn.setStartOffset(400);

                handler.postDelayed(() -> {
                    if (questionType.equals("A10")) {
                        audioT5Option2.setVisibility(View.VISIBLE);
                        audioT5Option2.startAnimation();
                    } else {
                        typeButton.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        }, 3000);

        // These stay hidden until the entry sequence reveals them.
        mLeftHalfCircle.setVisibility(View.INVISIBLE);
        mRightHalfCircle.setVisibility(View.INVISIBLE);
        mMiddleRect.setVisibility(View.INVISIBLE);
        mLeftIcon.setVisibility(View.INVISIBLE);
        mRightIcon.setVisibility(View.INVISIBLE);
        // Arming the listener here means the entry sequence starts after the first layout, when
        // mMiddleRect has its size.
        mMiddleRect.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayout_mMiddleRect);
    }

    /**
     * Tints a background with the parsed color at 20% of its alpha: an alpha of 255 becomes
     * (int)(0.2 * 255) = 51. SRC_IN keeps the drawable's shape and replaces its color.
     */
    private static void changeToBubbleBG(ImageView image) {
        String colorCode = "#e040fb";
        int color = Color.parseColor(colorCode);
        color = Color.argb((int) (0.2 * Color.alpha(color)), Color.red(color), Color.green(color), Color.blue(color));
        image.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Sets a margin of a quarter of the bubble radius, on retry's left and bottom and on submit's
     * top and right; a radius of 200 gives 50 px.
     */
    private void setIconParams() {
        int padding = (int) (circularTextView.getCircleRadius() * 0.25);
        RelativeLayout.LayoutParams retryLayoutParams = (RelativeLayout.LayoutParams) retry.getLayoutParams();
        retryLayoutParams.setMargins(padding, retryLayoutParams.topMargin, retryLayoutParams.rightMargin, padding);
        retry.setLayoutParams(retryLayoutParams);
        RelativeLayout.LayoutParams submitLayoutParams = (RelativeLayout.LayoutParams) submit.getLayoutParams();
        submitLayoutParams.setMargins(submitLayoutParams.leftMargin, padding, padding, submitLayoutParams.bottomMargin);
        submit.setLayoutParams(submitLayoutParams);
    }

    /**
     * Drops the view with the given id to the bottom of mainPage with a bounce over 1000 ms, hides
     * the keyboard, and calls onBubbleFall with the current grade. Any failure, such as a missing
     * view, skips the animation and reports at once.
     */
    private void translateToCenter(int id) {
        BubbleGameFill.hideKeyboard(mActivity, circularEditText);
        try {
            final RelativeLayout rl = questionLayout.findViewById(id);
            // Target y is mainPage's bottom minus the view height; a bottom of 1600 and a 300 px
            // view give y = 1300.
            ObjectAnimator anim = ObjectAnimator.ofFloat(rl, "y", mainPage.getBottom() - rl.getHeight());
            anim.setDuration(CLICK_DURATION * 4);
            anim.setInterpolator(new BounceInterpolator());
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    BubbleGameFill.hideKeyboard(mActivity, circularEditText);
                    mBubbleShootCallback.onBubbleFall(mIsCorrect);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            anim.start();
        } catch (Exception e) {
            e.printStackTrace();
            BubbleGameFill.hideKeyboard(mActivity, circularEditText);
            mBubbleShootCallback.onBubbleFall(mIsCorrect);
        }
    }

    /**
     * Animates an integer toward initialValue over 1.5 s with deceleration, writing it as "N%" on
     * each frame, and cancels once the value reaches the target.
     */
    private void animateTextView(int initialValue, final TextView textview) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialValue);
        valueAnimator.setDuration(1500);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            textview.setText(String.format("%s%%", valueAnimator1.getAnimatedValue().toString()));
            if (((int) valueAnimator1.getAnimatedValue()) == initialValue)
                valueAnimator1.cancel();
        });
        valueAnimator.start();
    }

    /**
     * Expands the left side over 250 ms: the left icon and half-circle slide out by 0.36 ×
     * densityDpi while the rectangle widens. Animation scale multiplies the view's scaleX, so
     * tapped first it goes 0.5 × 1.0 to 0.5 × 1.5 = 0.75, and as the second side it goes 0.5 × 1.5
     * = 0.75 to 0.5 × 2.0 = 1.0.
     */
    private Animation leftAnimation() {
        tpx = mActivity.getResources().getDisplayMetrics().densityDpi * 0.36f;
        mMiddleRect.setPivotX(mMiddleRect.getWidth() / 2);
        float pivot = 0, fromX = 0, toX = 0;
        if (isLeftFirst) {
            pivot = mMiddleRect.getWidth() * 0.75f;
            mMiddleRect.setScaleX(0.5f);
            fromX = 1.0f;
            toX = 1.5f;
        } else {
            pivot = mMiddleRect.getWidth();
            mMiddleRect.setPivotX(pivot);
            fromX = 1.5f;
            toX = 2.0f;
        }

        mLeftHalfCircle.setTranslationX(tpx);
        ScaleAnimation scale = new ScaleAnimation(fromX, toX, 1, 1, pivot, mMiddleRect.getPivotY());
        scale.setDuration(CLICK_DURATION);
        scale.setFillAfter(true);
        scale.setInterpolator(new OvershootInterpolator());
        TranslateAnimation translate = new TranslateAnimation(0, -tpx, 0, 0);
        translate.setDuration(CLICK_DURATION);
        translate.setFillAfter(true);
        translate.setInterpolator(new OvershootInterpolator());
        mMiddleRect.startAnimation(scale);
        mLeftIcon.startAnimation(translate);
        mLeftIcon.setClickable(false);
        // The label is moved to where the icon ends up so it can replace the icon.
        unableToHearLeft.setTranslationX(-tpx);
        mLeftHalfCircle.startAnimation(translate);
        return scale;
    }

    /**
     * Collapses the left side over 250 ms by sliding the icon and half-circle back. Collapsed
     * first (left tapped first), the rectangle goes from 1 × 1 to 0.75; collapsed second, from
     * 0.75 to 0.75 × 0.67, about 0.5, the width before playback.
     */
    private Animation leftReverseAnimation() {
        tpx = mActivity.getResources().getDisplayMetrics().densityDpi * 0.36f;
        float fromX = 0, toX = 0, pivot = 0;
        if (isLeftFirst) {
            pivot = mMiddleRect.getWidth();
            mMiddleRect.setPivotX(pivot);
            mMiddleRect.setScaleX(1f);
            fromX = 1;
            toX = 0.75f;
        } else {
            pivot = mMiddleRect.getWidth() * 0.75f;
            mMiddleRect.setScaleX(0.75f);
            fromX = 1;
            toX = 0.67f;
        }
        mLeftHalfCircle.setTranslationX(tpx);
        ScaleAnimation scale = new ScaleAnimation(fromX, toX, 1, 1, pivot, mMiddleRect.getPivotY());
        scale.setDuration(CLICK_DURATION);
        scale.setFillAfter(true);
        scale.setInterpolator(new OvershootInterpolator());
        TranslateAnimation translate = new TranslateAnimation(-tpx, 0, 0, 0);
        translate.setDuration(CLICK_DURATION);
        translate.setFillAfter(true);
        translate.setInterpolator(new OvershootInterpolator());
        mMiddleRect.startAnimation(scale);
        mLeftIcon.startAnimation(translate);
        mLeftHalfCircle.startAnimation(translate);
        unableToHearLeft.setVisibility(View.GONE);
        unableToHearLeft.setAlpha(0);
        mLeftIcon.setVisibility(View.VISIBLE);
        mLeftIcon.setClickable(true);
        return scale;
    }

    /**
     * Expands the right side, mirroring leftAnimation and reusing the last tpx. Tapped first it
     * goes from 0.5 to 0.75 about a pivot at a quarter of the width; as the second side it goes
     * from 0.75 to 0.75 × 1.34, about 1.0, pivoted at the left edge.
     */
    private Animation rightAnimation() {
        float fromX = 0, toX = 0, pivot = 0;
        mMiddleRect.setPivotX(mMiddleRect.getWidth() / 2);
        if (isLeftFirst) {
            mMiddleRect.setPivotX(0);
            mMiddleRect.setScaleX(0.75f);
            fromX = 1.0f;
            toX = 1.34f;
            pivot = 0;
        } else {
            pivot = mMiddleRect.getWidth() * 0.25f;
            mMiddleRect.setScaleX(0.5f);
            fromX = 1.0f;
            toX = 1.5f;
        }
        mRightHalfCircle.setTranslationX(-tpx);
        ScaleAnimation scale = new ScaleAnimation(fromX, toX, 1, 1, pivot, mMiddleRect.getPivotY());
        scale.setDuration(CLICK_DURATION);
        scale.setFillAfter(true);
        scale.setInterpolator(new OvershootInterpolator());
        TranslateAnimation translate = new TranslateAnimation(0, tpx, 0, 0);
        translate.setDuration(CLICK_DURATION);
        translate.setFillAfter(true);
        translate.setInterpolator(new OvershootInterpolator());
        mMiddleRect.startAnimation(scale);
        mRightIcon.startAnimation(translate);
        unableToHearRight.setTranslationX(tpx);
        mRightHalfCircle.startAnimation(translate);
        return scale;
    }

    /**
     * Collapses the right side, mirroring leftReverseAnimation: collapsed first it narrows from 1
     * to 0.75 pivoted at the left edge, and collapsed second from 0.75 to about 0.5.
     */
    private Animation rightReverseAnimation() {
        float fromX = 0, toX = 0, pivot = 0;
        if (isLeftFirst) {
            pivot = mMiddleRect.getWidth() * 0.25f;
            mMiddleRect.setScaleX(0.75f);
            fromX = 1;
            toX = 0.67f;
        } else {
            mMiddleRect.setPivotX(0);
            mMiddleRect.setScaleX(1f);
            fromX = 1;
            toX = 0.75f;
            pivot = 0;
        }
        mRightHalfCircle.setTranslationX(-tpx);
        ScaleAnimation scale = new ScaleAnimation(fromX, toX, 1, 1, pivot, mMiddleRect.getPivotY());
        scale.setDuration(CLICK_DURATION);
        scale.setFillAfter(true);
        scale.setInterpolator(new OvershootInterpolator());
        TranslateAnimation translate = new TranslateAnimation(tpx, 0, 0, 0);
        translate.setDuration(CLICK_DURATION);
        translate.setFillAfter(true);
        translate.setInterpolator(new OvershootInterpolator());
        mMiddleRect.startAnimation(scale);
        mRightIcon.startAnimation(translate);
        mRightHalfCircle.startAnimation(translate);
        unableToHearRight.setVisibility(View.GONE);
        unableToHearRight.setAlpha(0);
        mRightIcon.setVisibility(View.VISIBLE);
        mRightIcon.setAlpha(1);
        mRightIcon.setClickable(true);
        return scale;
    }

    /**
     * Speaks one string at the given rate and gender. Start of speech, on the UI thread, marks
     * speakOutWorked and swaps the progress ring for the visualizer. End of speech collapses the
     * icons and, on the first playback if the fallback has not already acted, reveals the
     * controls. Speech errors are ignored.
     */
    private void speakOutString(final String s, final float floatRate) {
        if (ttsManager != null) {
            ttsManager.speak(s, genders, floatRate, new TTSManager.MyUtteranceListener() {
                @Override
                public void onStartOfSpeech(String utteranceId) {
                    mActivity.runOnUiThread(() -> {
                        speakOutWorked = true;
                        mVisualizerView.setVisibility(View.VISIBLE);
                        circularProgressLayout.setVisibility(View.GONE);
                    });
                }

                @Override
                public void onEndOfSpeech(String s) {
                    mActivity.runOnUiThread(() -> {
                        iconReverseAnimation();
                        if (playFirst && !animationDone) {
                            animationDone = true;
                            playFirst = false;
                            micZoomIn.setStartOffset(200);
                            keyboardZoomIn.setStartOffset(400);
                            // A10 reveals the tick bubble now and the cross 200 ms later; other
                            // types zoom in the mic and keyboard, and A9 also fades in its options
                            // and instruction.
                            if (questionType.equals("A10")) {
                                audioT5Option1.setVisibility(View.VISIBLE);
                                audioT5Option1.startAnimation();
                            } else {
                                micButton.setVisibility(View.VISIBLE);
                                micButton.startAnimation(micZoomIn);
                                typeButton.startAnimation(keyboardZoomIn);
                                if (questionType.equals("A9")) {
                                    audioOptionsLayout.setVisibility(View.VISIBLE);
                                    audioOptionsLayout.setAlpha(0f);
                                    audioOptionsLayout.animate().alpha(1f).setDuration(700).withLayer().start();
                                    audioOptionInstruction.setVisibility(View.VISIBLE);
                                    audioOptionInstruction.setAlpha(0f);
                                    audioOptionInstruction.animate().alpha(0.8f).setDuration(700).withLayer().start();
                                }
                            }
                            handler.postDelayed(() -> {
                                if (questionType.equals("A10")) {
                                    audioT5Option2.setVisibility(View.VISIBLE);
                                    audioT5Option2.startAnimation();
                                } else {
                                    typeButton.setVisibility(View.VISIBLE);
                                }
                            }, 200);
                        }
                    });
                }

                @Override
                public void onErrorInSpeech(String s) {

                }
            });
        }
    }

    /**
     * Stops any speech and destroys the recognizer so nothing keeps listening after the screen
     * goes away.
     */
    @Override
    public void onDestroy() {
        if (ttsManager != null)
            ttsManager.stop();
        if (sr != null) {
            sr.destroy();
            sr = null;
        }
    }

    /**
     * The media player is released only when the activity is finishing and the visualizer was
     * bound.
     */
    @Override
    public void onPause() {
        if (mActivity.isFinishing()) {
            if (mMediaPlayer != null && mVisualizerView != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    /**
     * Callback after TTS setup: success replays mAnswer as one string at the last rate, even for
     * A8; failure records it in BaseFragmentActivity's static flag.
     */
    public void ttsInitialize(boolean b) {
        if (b)
            speakOutString(mAnswer, floatRate);
        else
            BaseFragmentActivity.ttsInitializeSuccess = false;
    }

    /**
     * Receives callbacks from the recognizer created in askForOfflineSpeechInput: it prompts in
     * the text bubble, shows a loading indicator once speech begins, stops listening on end of
     * speech or the first partial result, shows errors in red, and routes final results the same
     * way onActivityResult does.
     */
    private class SpeechListener implements RecognitionListener {
        public SpeechListener() {
        }

        public void onReadyForSpeech(Bundle param) {
            circularTextView.setVisibility(View.VISIBLE);
            circularTextView.setCircleTextColor(ContextCompat.getColor(mActivity, R.color.white));
            circularTextView.setCircleText((String) mActivity.getResources().getText(R.string.speak_now));
        }

        public void onBeginningOfSpeech() {
            circularTextView.setCircleText("");
            avlIndicator.setVisibility(View.VISIBLE);
        }

        public void onRmsChanged(float rmsdB) {
        }

        public void onBufferReceived(byte[] buffer) {
        }

        public void onEndOfSpeech() {
            // Stopping here tells the recognizer the utterance is over so it moves on to final
            // results.
            sr.stopListening();
        }

        /**
         * The message starts as the general recording error and is replaced by short fixed text
         * for known codes; unknown codes keep the general message. Submit is shown so the user can
         * still go on.
         */
        public void onError(int error) {
            String errorMessage = mActivity.getString(R.string.error_while_recording);
            switch (error) {
                case SpeechRecognizer.ERROR_AUDIO:
                    errorMessage = " audio";
                    break;
                case SpeechRecognizer.ERROR_CLIENT:
                    errorMessage = " client";
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    errorMessage = " insufficient permissions";
                    break;
                case SpeechRecognizer.ERROR_NETWORK:
                    errorMessage = " network";
                    break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    errorMessage = " network timeout";
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    errorMessage = " no match";
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    errorMessage = " recogniser busy";
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    errorMessage = " server";
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    errorMessage = " speech time out";
                    break;
            }
            avlIndicator.setVisibility(View.INVISIBLE);
            circularTextView.setCircleTextColor(ContextCompat.getColor(mActivity, R.color.red));
            circularTextView.setCircleText(errorMessage);
            submit.setVisibility(View.VISIBLE);
        }

        public void onResults(Bundle results) {
            // Routing matches onActivityResult: A3 goes to the scored popup, everything else to
            // answerMatcher.
            ArrayList<String> list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (questionType.equals("A3"))
                showDialogWithGoogleResponse(list);
            else
                answerMatcher(list);
        }

        public void onPartialResults(Bundle partialResults) {
            // The first partial result stops listening, so final results follow shortly after.
            sr.stopListening();
        }

        public void onEvent(int eventType, Bundle params) {

        }
    }
}
