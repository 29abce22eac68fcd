/*
 * Runs one branching conversation exercise. Question and answer texts are read from the
 * DatabaseHelper, keyed by the "convo_string" argument, and shown as chat bubbles. The user
 * answers either by tapping one of three shuffled options or, when speaking is enabled, by saying
 * the single correct line into the microphone. Each answer is scored, costs or keeps lives,
 * advances the top progress bar, and picks the next question from the tag of the chosen option.
 * When count passes totalCount, the counters go to ConvoEndFragment. When lives run out,
 * customerWalkedOut offers a retry or an exit. The per-answer CountDownTimer, livesRemaining,
 * count, topProgress and mOptionTag are shared by all these paths.
 */
package com.zensatra.rinapp.conversation;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.UnitPosition;

import com.crashlytics.android.Crashlytics;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.CircularCountProgressBar;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.PermissionOverLay;
import com.zensatra.rinapp.supportClasses.SlantingView;
import com.zensatra.rinapp.supportClasses.SupportAnimator;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;
import com.zensatra.rinapp.supportClasses.TTSManager;
import com.zensatra.rinapp.supportClasses.ViewAnimationUtils;
import com.zensatra.rinapp.supportClasses.blurView.Blur;
import com.zensatra.rinapp.supportClasses.blurView.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import io.codetail.animation.arcanimator.ArcAnimator;
import io.codetail.animation.arcanimator.Side;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Fragment for the conversation screen. The host activity must implement ConvoInterface, which
 * onAttach enforces, and micClicked casts the activity to ConversationActivity to reach its
 * permissionOverLay. All view work runs on the main thread; speech callbacks are passed back to it
 * with runOnUiThread or the handler.
 */
public class ConversationFragment extends BaseFragment {

    /**
     * Slot numbers for the layout views option1..option3. loadOptions and loadNextOptions shuffle
     * this list so each answer lands in a random view. Being static, the list and its last shuffle
     * order are shared by every instance of the fragment.
     */
    private static ArrayList<Integer> options = new ArrayList<>(Arrays.asList(1, 2, 3));
    /**
     * Indexed by the loop counter, never shuffled, so loop step 0 always places the correct answer
     * ('a'), step 1 the medium answer ('b') and step 2 the wrong answer ('c'). Only the view each
     * one lands in changes, through the shuffled options list.
     */
    private static ArrayList<Character> chara = new ArrayList<>(Arrays.asList('a', 'b', 'c'));
    /**
     * Request code passed to startActivityForResult in startSpeechRecognizer. onActivityResult
     * only reads recognition results that come back with this code.
     */
    private final int REQUEST_SPEECH_RECOGNIZER = 3000;
    CircleProgressView mCircleView;
    TextView livesLeft;
    View rootView;
    FragmentActivity currentActivity;
    private DatabaseHelper db;
    TextView btnRetry;
    TextView btnExit;
    ConvoInterface mCallback;
    TextView speakCorrectButton;
    Handler handler;
    /**
     * The three *Matched strings are the letter-only, lower-case forms of the current answers,
     * built in answerMatcher for comparison with speech. getQuestion sets convoPath to the base
     * key, and the end of the conversation sets it to the tag of the last chosen option; it is
     * sent to ConvoEndFragment as "convo_path".
     */
    String mediumAnsMatched,
            originalSetId,
            correctAnsMatched,
            wrongAnsMatched,
            convoPath;
    /**
     * Texts of the current turn's options. getQuestion fills them from the keys base+"1", base+"2"
     * and base+"3". Later turns fill them in loadNextOptions from tag+".1", ".2" and ".3".
     * optionClicked compares the tapped text against them to score it.
     */
    private String correct_ans,
            medium_ans,
            wrong_ans;
    LinearLayout customerWalkedLay;
    String mOptionTag;
    StoreRetrieveDetails storeRetrieveDetails;
    /**
     * Number of options in the first turn: 3, or 2 when reading the third answer throws in
     * getQuestion. With 2, loadOptions hides the third slot and optionClicked treats the medium
     * answer as a losing choice.
     */
    private int optionCount = 3;
    LinearLayout micRevealLayout;
    private ImageView micButton;
    private ImageView micIndicatingButton;
    private ImageView cancelMicButton;
    /**
     * Number of answers in the conversation, set in onCreateView: 7, or 5 for a "BL" conversation
     * string. The progress label shows topProgress out of totalCount - 1.
     */
    int totalCount = 5;
    /**
     * Turn counter. beginConversation sets it to 1 and every answer adds one before comparing with
     * totalCount. With totalCount 5, answers one to four give count 2..5 and add a question; the
     * fifth gives 6, which ends the conversation.
     */
    int count = 0;
    private TextView progressTextConvo;
    private ProgressBar topProgressBar;
    /**
     * Answers given so far. The top bar's max is (totalCount - 1) * 10000, so each answer adds
     * 10000 progress units, a scale large enough for the progress animation to move smoothly.
     */
    private int topProgress = 0;
    private TextView notOptionsText;
    private TextView tryAgain;
    /**
     * Lives for the energy bar: 6 in tap mode, 4 in speak mode. The bar max is totalLives * 10000,
     * so one life is max / totalLives = 10000 units.
     */
    private int totalLives = 6;
    /**
     * Lives left, shown in livesLeft. A timeout or a poor spoken match costs 1, a wrong tap costs
     * 2. At 0 or below, customerWalkedOut runs.
     */
    int livesRemaining = 6;
    /**
     * Set on each mic press. It is cleared only when reverseRevealAnimation finishes. While true,
     * customerWalkedOut and a tapped option also close the red recording panel.
     */
    boolean mic_clicked = false;
    LinearLayout optLayOne, optLayTwo, optLayThree;
    /**
     * Incremented by finishAnim for every non-correct status, both -1 and 0, and passed to the end
     * page.
     */
    private int wrongCount = 0;
    /**
     * Milliseconds allowed per answer. The difficulty level overwrites it before countDownTimer is
     * built, so later changes have no effect on that timer.
     */
    private long totalTime = 20000;
    /**
     * Set true once a retry restarts the conversation, and reported to ConvoEndFragment.
     */
    private boolean retryClicked = false;
    private CountDownTimer countDownTimer;
    private FrameLayout popupConvoLayout;
    private LinearLayout popupContainer;
    /**
     * Becomes true after the first mic press has arced the mic button to the centre. Later presses
     * skip that arc and open the recording panel directly, until reverseRevealAnimation clears the
     * flag again.
     */
    private boolean mic_againClick = false;
    /**
     * Answers given in this run. optionLayoutReveal hides the large player figures only while it
     * is 0, and the end page receives the total.
     */
    private int click_count = 0;
    /**
     * Running score: +3 for a correct answer, -1 for a wrong tap, -2 for a spoken correct line
     * matched at 25% or less.
     */
    private int scoreAchieved = 0;
    /**
     * Set when the user cancels a recording. micAgainClicked closes the recording panel only when
     * this is true; otherwise the panel stays open for another try.
     */
    private boolean record_cancel = false;
    TTSManager ttsManager;
    /**
     * Result of the last isTypo call.
     */
    boolean typo = false;
    boolean flag = false;
    /**
     * True while TTS is reading a line. hear_question ignores bubble taps during that time, so two
     * replays never overlap.
     */
    boolean speaking = false;
    LinearLayout chatLayout;
    private String convoString;
    /**
     * "0" marks a regular conversation. In that case the indicator controls (micIndicatingButton
     * and optionIndicatingPopup) are shown, animated and wired to the mic dialog. Any other value
     * from the arguments skips them.
     */
    private String alternativeConvo = "0";
    ScrollView chatScrollingView;
    /**
     * Becomes true the first time TTS starts reading a question. It decides whether answers are
     * read aloud before the next turn. If it is still false after the 3 s fallback in
     * beginConversation, options load without speech.
     */
    boolean speakingWorked = false;
    private CircularCountProgressBar countDownBar;
    RelativeLayout mainLayout;
    private RelativeLayout person1;
    private RelativeLayout person2;
    /**
     * Always the newest question bubble; beginConversation and addNextQuestion replace both box
     * fields every turn.
     */
    ChatQuestionBox chatQuestionBox;
    ChatAnswerBox chatAnswerBox;
    private SlantingView optionsLayout;
    private SlantingView convoSlanting;
    private ProgressBar convoEnergyView;
    private FrameLayout energyTimerLayout;
    /**
     * True from customerWalkedOut until reverseRevealAnimation ends. It stops beginConversation
     * from sliding the options in after the question appears.
     */
    boolean customer_walk;
    /**
     * run calls handleSpeaking, which posts run again after 100 ms. Once posted, it keeps
     * repeating until handler.removeCallbacks(run), which beginConversation's onStartOfSpeech
     * calls.
     */
    Runnable run;
    /**
     * Text of the first question, read by getQuestion from the key convoString itself.
     */
    private String getqn;
    RelativeLayout optionIndicatingPopup;
    private RelativeLayout convoLayout;
    private ProgressBar circularProgressView;
    String voiceGenders;
    /**
     * genders is the user's gender and voices the user's answers. hearToGenders is chosen on each
     * bubble tap: the question voice for question bubbles, the user's gender for answer bubbles.
     */
    private String genders, hearToGenders;
    /**
     * Copy of the speak-mode setting taken at creation. The toggle in askForUsingMicOrNot changes
     * it, and comparing it with the stored setting decides whether the activity restarts.
     */
    private boolean convoSwitchEnabled;
    SharedPreferences.Editor editor;
    SharedPreferences speakPref;
    /**
     * The road-map extras from the starting intent. They are passed back to HomePageActivity when
     * the user leaves with the back key.
     */
    private int fromRoadMapPosition;
    private String roadMapSetId;
    private int badgePosition;
    private SupportAnimator anim;
    private LinearLayout optionsLay;
    private RelativeLayout bothLayout;
    private AppCompatTextView opt1;
    private AppCompatTextView opt2;
    private AppCompatTextView opt3;
    private AppCompatTextView answerSpoken;
    private TextView percentageText;
    private AVLoadingIndicatorView avLoadingIndicatorView;
    /**
     * Recognizer for in-app listening. askForOfflineSpeechInput creates it for each recording
     * after destroying any older one. answerMatcher, customerWalkedOut and onDestroy destroy it
     * and set it to null, so null means none is live.
     */
    private SpeechRecognizer sr;
    /**
     * Grades counted in speak mode by answerMatcher: nextCount for matches at 25% or less,
     * mediumAnswer for 26–50%, correctAnswer above 50%.
     */
    private int nextCount = 0;
    private int mediumAnswer = 0;
    private int correctAnswer = 0;

    /**
     * Routes the speak-correct button to the same path as the mic button. It disables itself
     * first, so a double tap cannot start two recordings.
     */
    private View.OnClickListener speakCorrectClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            speakCorrectButton.setEnabled(false);
            micButton.performClick();
        }
    };

    /**
     * The public no-argument constructor lets the framework recreate the fragment. It also builds
     * the run Runnable.
     */
    public ConversationFragment() {
        run = () -> ConversationFragment.this.handleSpeaking();
    }

    /**
     * Cancels the timer so onFinish cannot touch views after teardown. It also stops TTS and
     * destroys the recognizer so its service connection is released.
     */
    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        //Close the Text to Speech Library
        if (ttsManager != null) {
            ttsManager.stop();
        }
        if (sr != null) {
            sr.destroy();
            sr = null;
        }
        super.onDestroy();
    }

    /**
     * Ends play when lives reach zero. It is reached from the timer, from a losing tap after 2.5
     * s, or from a poor spoken match. It stops input, hides the indicators and popup, takes one
     * more energy step, clears the last chat pair, shows the walk-out panel, and after 700 ms
     * binds Retry and Exit.
     */
    private void customerWalkedOut() {
        // The listener stays off during the walk-out; retry or the end of reverseRevealAnimation
        // puts micClicked back.
        micButton.setOnClickListener(null);
        micButton.setEnabled(false);
        try {
            // Only regular conversations have the indicator controls, so only they are shrunk to
            // zero and then set to GONE when the Y animation ends.
            if (alternativeConvo.equals("0")) {
                Animator animScaleX = ObjectAnimator.ofFloat(micIndicatingButton, "scaleX", 0f).setDuration(600);
                Animator animScaleY = ObjectAnimator.ofFloat(micIndicatingButton, "scaleY", 0f).setDuration(600);
                Animator animScaleX1 = ObjectAnimator.ofFloat(optionIndicatingPopup, "scaleX", 0f).setDuration(600);
                Animator animScaleY1 = ObjectAnimator.ofFloat(optionIndicatingPopup, "scaleY", 0f).setDuration(600);
                animScaleY1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        optionIndicatingPopup.setVisibility(View.GONE);
                        micIndicatingButton.setVisibility(View.GONE);
                    }
                });
                animScaleX.start();
                animScaleY.start();
                animScaleX1.start();
                animScaleY1.start();
            }
            // Hides the speech-score popup in case it was open. The popup fields are only looked
            // up in showDialogToType; if they are still null here, the exception is caught so the
            // teardown below still runs.
            popupConvoLayout.setVisibility(View.GONE);
            popupContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancels any recording in progress and releases the recognizer before the walk-out panel
        // appears. A later mic press builds a new one.
        if (sr != null) {
            try {
                sr.cancel();
                sr.destroy();
                sr = null;
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        try {
            customer_walk = true;
            // The red recording panel is only open after a mic press, so it is only closed in that
            // case.
            if (mic_clicked) {
                reverseRevealAnimation();
            }
            // Drains one life's worth of the energy bar: max / totalLives, for example 60000 / 6 =
            // 10000 units.
            startProgressAnimation(convoEnergyView, convoEnergyView.getProgress() - (convoEnergyView.getMax() / totalLives));
            countDownTimer.cancel();
            mCallback.setPlayer1Visibility(View.INVISIBLE);
            mCallback.setPlayer2Visibility(View.INVISIBLE);
            if (chatQuestionBox != null) {
                chatQuestionBox.removeAllViews();
            }
            if (chatAnswerBox != null) {
                chatAnswerBox.removeAllViews();
            }
            // The walk-out panel shows with its text and buttons back in place (a retry slid
            // them out and hid it).
            customerWalkedLay.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.cust_walked_text).setTranslationX(0);
            btnRetry.setTranslationX(0);
            btnExit.setTranslationX(0);
            // Retry and Exit get fresh listeners 700 ms later, copies of the ones set in
            // onCreateView. The delay gives the panel and the slide-back settings time to apply
            // before a tap can start the slide-out.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Retry slides the text, Retry and Exit out to the right, started 0, 150 and
                    // 300 ms apart, then restarts the same conversation from its first question.
                    btnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Constants.playRawFile(R.raw.button);
                            // Sliding by the panel's own width moves each item fully past its
                            // right edge.
                            ObjectAnimator hide = ObjectAnimator.ofFloat(rootView.findViewById(R.id.cust_walked_text), "translationX", 0, customerWalkedLay.getWidth()).setDuration(500);
                            hide.setInterpolator(new LinearInterpolator());
                            ObjectAnimator hideRetry = ObjectAnimator.ofFloat(btnRetry, "translationX", 0, customerWalkedLay.getWidth()).setDuration(500);
                            hideRetry.setStartDelay(150);
                            hideRetry.setInterpolator(new LinearInterpolator());
                            ObjectAnimator hideExit = ObjectAnimator.ofFloat(btnExit, "translationX", 0, customerWalkedLay.getWidth()).setDuration(500);
                            hideExit.setStartDelay(300);
                            hideExit.setInterpolator(new LinearInterpolator());

                            // Exit starts last (300 ms delay), so its end means all three slides
                            // are done before the panel is hidden.
                            hideExit.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    customerWalkedLay.setVisibility(View.GONE);
                                    convoSlanting.setVisibility(View.GONE);
                                    ObjectAnimator.ofInt(chatScrollingView, "scrollY", chatScrollingView.getChildAt(0).getTop()).setDuration(500).start();
                                    // After a 1 s pause, every counter returns to its start value
                                    // and the bars and label are reset. Then getQuestion re-reads
                                    // the first turn and beginConversation rebuilds the first chat
                                    // pair.
                                    handler.postDelayed(() -> {
                                        click_count = 0;
                                        wrongCount = 0;
                                        // Lives follow the current mode, as in onCreateView: 6 for
                                        // tapping; 4 for speaking, which also brings the mic back
                                        // to the front.
                                        if (!storeRetrieveDetails.convoSpeakEnabled()) {
                                            livesRemaining = 6;
                                        } else {
                                            micButton.bringToFront();
                                            Picasso.get().load(R.drawable.audio_icon_mic).into(micButton);
                                            livesRemaining = 4;
                                            totalLives = 4;
                                        }
                                        livesLeft.setText(String.valueOf(livesRemaining));
                                        scoreAchieved = 0;
                                        nextCount = 0;
                                        mediumAnswer = correctAnswer = 0;
                                        countDownBar.setProgress(0);
                                        count = 0;
                                        // A full energy bar: totalLives * 10000 equals the max set
                                        // in onCreateView, for example 4 * 10000 = 40000.
                                        convoEnergyView.setProgress(totalLives * 10000);
                                        topProgressBar.setProgress(0);
                                        progressTextConvo.setX(0);
                                        progressTextConvo.setText(String.format(Locale.US, "^\n%d/%d", 0, totalCount - 1));
                                        topProgress = 0;
                                        // Restores the top bar's max; with totalCount 7 it is
                                        // 60000, so each answer's 10000 is one sixth of the bar.
                                        topProgressBar.setMax((totalCount - 1) * 10000);
                                        // Removes all previous turns before the first pair is
                                        // added again.
                                        chatLayout.removeAllViewsInLayout();
                                        chatLayout.setVisibility(View.VISIBLE);
                                        getQuestion();
                                        beginConversation();
                                        micButton.setOnClickListener(micClicked);
                                        // Reported to the end page so it knows the run was
                                        // retried.
                                        retryClicked = true;
                                    }, 1000);

                                }
                            });
                            try {
                                hide.start();
                                hideRetry.start();
                                hideExit.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
                    // Exit plays the same staggered slide-out, then endTranslateAll closes the
                    // screen and opens the end page with the current counters.
                    btnExit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Constants.playRawFile(R.raw.button);
                            ObjectAnimator hide = ObjectAnimator.ofFloat(rootView.findViewById(R.id.cust_walked_text), "translationX", 0, customerWalkedLay.getWidth()).setDuration(500);
                            hide.setInterpolator(new LinearInterpolator());
                            ObjectAnimator hideRetry = ObjectAnimator.ofFloat(btnRetry, "translationX", 0, customerWalkedLay.getWidth()).setDuration(500);
                            hideRetry.setStartDelay(150);
                            hideRetry.setInterpolator(new LinearInterpolator());
                            ObjectAnimator hideExit = ObjectAnimator.ofFloat(btnExit, "translationX", 0, customerWalkedLay.getWidth()).setDuration(500);
                            hideExit.setStartDelay(300);
                            hideExit.setInterpolator(new LinearInterpolator());

                            hideExit.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);

                                    endTranslateAll();
                                }
                            });
                            try {
                                hide.start();
                                hideRetry.start();
                                hideExit.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }, 700);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (ConvoInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement Interfaces.ConvoInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the callback to the detached activity; the chat and walk-out code reads mCallback
        // directly.
        mCallback = null;
    }

    /**
     * Closes the red recording panel. It clears the status texts, shrinks the circular reveal over
     * 700 ms, then restores the mic icon, makes options clickable again, and arcs the mic back to
     * the cancel button. When that arc ends, the recording flags are reset and micClicked is
     * attached again.
     */
    private void reverseRevealAnimation() {
        tryAgain.setVisibility(View.GONE);
        answerSpoken.setVisibility(View.INVISIBLE);
        notOptionsText.setVisibility(View.GONE);
        avLoadingIndicatorView.setVisibility(View.GONE);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.mic_reveal);
        linearLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.rin_red));
        // Centre and radius of the circle. Using the larger side as radius always covers the panel
        // from its centre. For 1000 x 800, the corner is about 640 px away and the radius is 1000.
        int cx = convoLayout.getWidth() / 2;
        int cy = convoLayout.getHeight() / 2;

        int finalRadius = Math.max(convoLayout.getWidth(), convoLayout.getHeight());


        // create the reverse circular reveal animator
        try {
            anim =
                    ViewAnimationUtils.createCircularReveal(micRevealLayout, cx, cy, finalRadius, 0);
            // reveal the layout

            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(700);
            anim.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {

                    // Cancel is unhooked while the panel closes so a second tap cannot start a
                    // second close. optionLayoutReveal hooks it up again.
                    cancelMicButton.setOnClickListener(null);

                }

                @Override
                public void onAnimationEnd() {
                    micButton.bringToFront();
                    Picasso.get().load(R.drawable.audio_icon_mic).into(micButton);
                    if (storeRetrieveDetails.convoSpeakEnabled()) {
                        speakCorrectButton.setEnabled(true);
                    }
                    micRevealLayout.setVisibility(View.INVISIBLE);
                    opt1.setClickable(true);
                    opt2.setClickable(true);
                    opt3.setClickable(true);

                    // Moves the mic button onto the cancel button's position over 600 ms along an
                    // arc, undoing the arc micClicked made.
                    ArcAnimator arcAnimator = ArcAnimator.createArcAnimator(micButton, cancelMicButton, 270, Side.LEFT).setDuration(600);
                    arcAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

                    // Only after the mic is back are its listener and buttons re-enabled and the
                    // state flags cleared. This keeps a new press from starting mid-animation.
                    arcAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            micButton.setOnClickListener(micClicked);
                            record_cancel = false;
                            mic_againClick = false;
                            mic_clicked = false;
                            customer_walk = false;
                            speakCorrectButton.setEnabled(true);
                            micButton.setEnabled(true);
                        }
                    });

                    arcAnimator.start();

                }

                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationRepeat() {

                }
            });
            anim.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the red recording panel from a point at the centre of convoLayout to the covering
     * radius over 700 ms. When it is fully open, cancel is wired and listening begins.
     */
    private void optionLayoutReveal() {

        final int cx = (convoLayout.getWidth()) / 2;
        final int cy = (convoLayout.getHeight()) / 2;
        int finalRadius = Math.max(convoLayout.getWidth(), convoLayout.getHeight());
        micRevealLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.rin_red));

        anim =
                ViewAnimationUtils.createCircularReveal(micRevealLayout,
                        cx, cy, 0, finalRadius);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());

        anim.setDuration(700);
        anim.addListener(new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {
                // On the first turn (click_count 0) the large player figures are hidden and the
                // small chat icons shown, since the icons stand in for them from now on.
                if (click_count < 1) {
                    mCallback.setPlayer1Visibility(View.INVISIBLE);
                    mCallback.setPlayer2Visibility(View.INVISIBLE);
                    chatAnswerBox.getChatPersonIcon().setVisibility(View.VISIBLE);
                    chatQuestionBox.getChatPersonIcon().setVisibility(View.VISIBLE);
                }
                micRevealLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd() {
                cancelMicButton.setOnClickListener(cancelRecording);
                opt1.setClickable(true);
                opt2.setClickable(true);
                opt3.setClickable(true);
                try {
                    // From API 21 the in-app recognizer is used and the loading indicator shows.
                    // Older versions fall back to the recognizer activity, which needs a network
                    // connection.
                    if (Build.VERSION.SDK_INT >= 21) {
                        askForOfflineSpeechInput();
                        avLoadingIndicatorView.setVisibility(View.VISIBLE);
                    } else {

                        if (Constants.isNetworkAvailable()) {
                            // Without the voice search activity the panel closes and the timer
                            // stops. startSpeechRecognizer still runs, and when no activity can
                            // handle its intent it offers a store page instead.
                            if (!voiceSearchExists()) {
                                reverseRevealAnimation();
                                countDownTimer.cancel();
                            }
                            startSpeechRecognizer();
                        } else {
                            // With no network, a message is shown and the panel closes 300 ms
                            // later.
                            Toast.makeText(currentActivity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            handler.postDelayed(() -> reverseRevealAnimation(), 300);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAnimationCancel() {

            }

            @Override
            public void onAnimationRepeat() {

            }
        });
        try {
            anim.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_conversations, container, false);
        currentActivity = new WeakReference<>(getActivity()).get();
        // Without extras the road-map position is 0, the badge position -1 and the set id "". They
        // are only used on the back-key exit.
        fromRoadMapPosition = currentActivity.getIntent().getExtras() != null ? currentActivity.getIntent().getExtras().getInt("fromRoadMapPosition") : 0;
        badgePosition = currentActivity.getIntent().getExtras() != null ? currentActivity.getIntent().getExtras().getInt("badgePosition") : -1;
        roadMapSetId = currentActivity.getIntent().getExtras() != null ? currentActivity.getIntent().getExtras().getString("roadMapSetId") : "";
        ttsManager = TTSManager.getInstance();
        // The access text belongs to the activity's layout and is hidden while a conversation
        // runs.
        AppCompatTextView accessText = (AppCompatTextView) currentActivity.findViewById(R.id.access_text);
        accessText.setVisibility(View.GONE);
        // original_setId goes back to the end page and convo_string is the database key of the
        // first question. A missing alternativeConvo counts as "0", a regular conversation.
        if (getArguments() != null) {
            this.originalSetId = getArguments().getString("original_setId");
            this.convoString = getArguments().getString("convo_string");
            this.alternativeConvo = getArguments().getString("alternativeConvo");
            if (this.alternativeConvo == null) {
                this.alternativeConvo = "0";
            }
        }
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        convoSwitchEnabled = storeRetrieveDetails.convoSpeakEnabled();
        // Characters 2 and 3 of the conversation key pick the length: "BL" gives 5 answers,
        // anything else 7. A key shorter than four characters makes substring throw.
        int total = 7;
        if (convoString != null && convoString.substring(2, 4).equals("BL")) {
            total = 5;
        }
        this.totalCount = total;
        // Answers are voiced with the user's gender. The full user model is tried first and the
        // stored gender is the fallback.
        genders = storeRetrieveDetails.userModelComplete.getGender();
        if (genders == null) {
            genders = storeRetrieveDetails.getUserGender();
        }
        // A Handler created here, on the main thread, so every delayed step below runs on the UI
        // thread.
        handler = new Handler();
        getQuestion();

        chatScrollingView = (ScrollView) rootView.findViewById(R.id.chatScroll);
        chatLayout = (LinearLayout) rootView.findViewById(R.id.chatLayout);

        optionsLayout = (SlantingView) rootView.findViewById(R.id.optionsLayout);
        convoSlanting = (SlantingView) currentActivity.findViewById(R.id.convo_slant);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.mainLayout);
        // revealOptLayout is declared further down, after optionClicked.
        revealOptLayout = (FrameLayout) rootView.findViewById(R.id.reveal_opt_layout);
        micRevealLayout = (LinearLayout) rootView.findViewById(R.id.mic_reveal);
        optionsLay = (LinearLayout) rootView.findViewById(R.id.options_lay);
        customerWalkedLay = (LinearLayout) rootView.findViewById(R.id.customer_walked_lay);
        optLayOne = (LinearLayout) rootView.findViewById(R.id.layout1);
        optLayTwo = (LinearLayout) rootView.findViewById(R.id.layout2);
        optLayThree = (LinearLayout) rootView.findViewById(R.id.layout3);
        bothLayout = (RelativeLayout) rootView.findViewById(R.id.both_layout);
        convoLayout = (RelativeLayout) rootView.findViewById(R.id.convo_layout);
        micButton = (ImageView) rootView.findViewById(R.id.mic);
        micIndicatingButton = (ImageView) rootView.findViewById(R.id.mic_indicating_popup);
        cancelMicButton = (ImageView) rootView.findViewById(R.id.cancelMic);
        Picasso.get().load(R.drawable.cancel_icon_blue).into(cancelMicButton);
        Picasso.get().load(R.drawable.audio_icon_mic).into(micButton);
        // The mic listener is attached from the start. showOptions clears it in speak mode until
        // loadOptions attaches it again.
        micButton.setOnClickListener(micClicked);
        //Hide the mic buttons when speaking is disabled for a regular conversation
        if (!storeRetrieveDetails.convoSpeakEnabled() && this.alternativeConvo.equals("0")) {
            micButton.setVisibility(View.GONE);
            cancelMicButton.setVisibility(View.GONE);
        }
        opt1 = (AppCompatTextView) rootView.findViewById(R.id.option1);
        opt2 = (AppCompatTextView) rootView.findViewById(R.id.option2);
        opt3 = (AppCompatTextView) rootView.findViewById(R.id.option3);
        person1 = (RelativeLayout) currentActivity.findViewById(R.id.playerone);
        person2 = (RelativeLayout) currentActivity.findViewById(R.id.playertwo);
        answerSpoken = (AppCompatTextView) rootView.findViewById(R.id.answerSpoken);
        tryAgain = (TextView) rootView.findViewById(R.id.try_again);
        notOptionsText = (TextView) rootView.findViewById(R.id.not_options);
        speakCorrectButton = (TextView) rootView.findViewById(R.id.speak_correct_ans);
        avLoadingIndicatorView = (AVLoadingIndicatorView) rootView.findViewById(R.id.avloadingIndicatorView);
        countDownBar = (CircularCountProgressBar) rootView.findViewById(R.id.convo_count_down);
        energyTimerLayout = (FrameLayout) rootView.findViewById(R.id.energy_timer_layout);
        optionIndicatingPopup = (RelativeLayout) rootView.findViewById(R.id.option_indicating_popup);
        topProgressBar = (ProgressBar) rootView.findViewById(R.id.top_progress_bar);
        progressTextConvo = (TextView) rootView.findViewById(R.id.progress_text_convo);
        convoEnergyView = (ProgressBar) rootView.findViewById(R.id.convo_energy_view);
        circularProgressView = (ProgressBar) rootView.findViewById(R.id.circular_progress_view);

        // The label starts at "^\n0/6" for a 7-answer conversation: answers given over totalCount
        // - 1.
        progressTextConvo.setText(String.format(Locale.US, "^\n%d/%d", topProgress, totalCount - 1));

        //Fewer lives when speaking is enabled
        if (!storeRetrieveDetails.convoSpeakEnabled()) {
            // Speak mode allows 4 lives, tap mode 6, and totalLives follows so the energy-bar
            // scale matches.
            livesRemaining = 6;
        } else {
            livesRemaining = 4;
            totalLives = 4;
        }
        livesLeft = (TextView) rootView.findViewById(R.id.lives_left);
        livesLeft.setText(String.valueOf(livesRemaining));
        btnRetry = (TextView) rootView.findViewById(R.id.btn1);
        // Retry slides the walk-out text and both buttons out, then restarts the conversation. It
        // duplicates the listener customerWalkedOut rebinds.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.playRawFile(R.raw.button);
                ObjectAnimator hide = ObjectAnimator.ofFloat(rootView.findViewById(R.id.cust_walked_text), "translationX", 0, customerWalkedLay.getWidth()).setDuration(500);
                hide.setInterpolator(new LinearInterpolator());
                ObjectAnimator hideRetry = ObjectAnimator.ofFloat(btnRetry, "translationX", 0, customerWalkedLay.getWidth()).setDuration(500);
                hideRetry.setStartDelay(150);
                hideRetry.setInterpolator(new LinearInterpolator());
                ObjectAnimator hideExit = ObjectAnimator.ofFloat(btnExit, "translationX", 0, customerWalkedLay.getWidth()).setDuration(500);
                hideExit.setStartDelay(300);
                hideExit.setInterpolator(new LinearInterpolator());

                hideExit.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        customerWalkedLay.setVisibility(View.GONE);
                        convoSlanting.setVisibility(View.GONE);
                        ObjectAnimator.ofInt(chatScrollingView, "scrollY", chatScrollingView.getChildAt(0).getTop()).setDuration(500).start();
                        handler.postDelayed(() -> {
                            click_count = 0;
                            wrongCount = 0;
                            if (!storeRetrieveDetails.convoSpeakEnabled()) {
                                livesRemaining = 6;
                            } else {
                                micButton.bringToFront();
                                Picasso.get().load(R.drawable.audio_icon_mic).into(micButton);
                                livesRemaining = 4;
                                totalLives = 4;
                            }
                            livesLeft.setText(String.valueOf(livesRemaining));
                            scoreAchieved = 0;
                            nextCount = 0;
                            mediumAnswer = correctAnswer = 0;
                            countDownBar.setProgress(0);
                            count = 0;
                            convoEnergyView.setProgress(totalLives * 10000);
                            topProgressBar.setProgress(0);
                            progressTextConvo.setX(0);
                            progressTextConvo.setText(String.format(Locale.US, "^\n%d/%d", 0, totalCount - 1));
                            topProgress = 0;
                            topProgressBar.setMax((totalCount - 1) * 10000);
                            chatLayout.removeAllViewsInLayout();
                            chatLayout.setVisibility(View.VISIBLE);
                            getQuestion();
                            beginConversation();
                            micButton.setOnClickListener(micClicked);
                            retryClicked = true;
                        }, 1000);

                    }
                });
                try {
                    hide.start();
                    hideRetry.start();
                    hideExit.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        btnExit = (TextView) rootView.findViewById(R.id.btn2);
        // Exit slides the walk-out panel out the same way, then ends the conversation through
        // endTranslateAll.
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.playRawFile(R.raw.button);
                ObjectAnimator hide = ObjectAnimator.ofFloat(rootView.findViewById(R.id.cust_walked_text), "translationX", 0, customerWalkedLay.getWidth()).setDuration(500);
                hide.setInterpolator(new LinearInterpolator());
                ObjectAnimator hideRetry = ObjectAnimator.ofFloat(btnRetry, "translationX", 0, customerWalkedLay.getWidth()).setDuration(500);
                hideRetry.setStartDelay(150);
                hideRetry.setInterpolator(new LinearInterpolator());
                ObjectAnimator hideExit = ObjectAnimator.ofFloat(btnExit, "translationX", 0, customerWalkedLay.getWidth()).setDuration(500);
                hideExit.setStartDelay(300);
                hideExit.setInterpolator(new LinearInterpolator());

                hideExit.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        endTranslateAll();
                    }
                });
                try {
                    hide.start();
                    hideRetry.start();
                    hideExit.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Sets the bar scales before the timer is built. With totalCount 7 the top bar max is
        // 60000. With 4 lives the energy bar max and start are 40000.
        topProgressBar.setMax((totalCount - 1) * 10000);
        convoEnergyView.setMax(totalLives * 10000);
        convoEnergyView.setProgress(totalLives * 10000);
        //Answer time depends on the difficulty level
        if (storeRetrieveDetails.getDifficultyLevel().contains("Easy")) {
            // Easy gives 25 s, Medium 20 s, Hard 15 s. A level containing none of these words
            // keeps the 20000 ms default and leaves the count-down bar's max as set by the layout.
            totalTime = 25000;
            countDownBar.setMax(25000);
        } else if (storeRetrieveDetails.getDifficultyLevel().contains("Medium")) {
            totalTime = 20000;
            countDownBar.setMax(20000);
        } else if (storeRetrieveDetails.getDifficultyLevel().contains("Hard")) {
            totalTime = 15000;
            countDownBar.setMax(15000);
        }
        // Per-answer timer that ticks every 10 ms and shows the remaining milliseconds on the
        // count-down bar. Option and speech handlers cancel it and the loaders restart it.
        countDownTimer = new CountDownTimer(totalTime, 10) {
            @Override
            public void onTick(long l) {

                countDownBar.setProgress((int) l);
            }

            @Override
            public void onFinish() {
                countDownBar.setProgress(0);
                // A timeout costs one life. The timer then restarts for the same question with the
                // full time again, unless lives are gone and the walk-out takes over.
                livesRemaining -= 1;
                livesLeft.setText(String.valueOf(livesRemaining));
                if (livesRemaining <= 0) {
                    countDownTimer.cancel();
                    customerWalkedOut();
                } else {
                    startProgressAnimation(convoEnergyView, convoEnergyView.getProgress() - (convoEnergyView.getMax() / totalLives));
                    countDownTimer.start();
                }
            }
        };
        // This listener is never removed. After every layout pass it scrolls the chat to the
        // bottom, so each newly added bubble comes into view, and it resizes the views. For a 1600
        // px screen, the chat is 896 px (56%) and the spoken-text view 320 px (20%).
        chatScrollingView.getViewTreeObserver().addOnGlobalLayoutListener(() -> chatScrollingView.post(() -> {

            ObjectAnimator.ofInt(chatScrollingView, "scrollY", chatScrollingView.getChildAt(0).getBottom()).setDuration(500).start();
            chatScrollingView.getLayoutParams().width = mainLayout.getWidth();
            chatScrollingView.getLayoutParams().height = (int) (mainLayout.getHeight() * 0.56);
            answerSpoken.getLayoutParams().height = (int) (mainLayout.getHeight() * 0.20);

        }));
        // One-shot placement after the first layout, when heights are known. The three mic buttons
        // are centred at 57.5% of the height: 1600 px gives 800 + 120 - half the button. The
        // energy timer is centred at 50%, and the option indicator sits a quarter of its height
        // below that.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                optionsLayout.getLayoutParams().width = mainLayout.getWidth();
                optionsLayout.getLayoutParams().height = mainLayout.getHeight() / 2;
                micButton.setY((mainLayout.getHeight() * 50 / 100) + (mainLayout.getHeight() * 15 / 2 / 100) - (micButton.getHeight() / 2));
                micButton.invalidate();
                micButton.requestLayout();
                micIndicatingButton.setY((mainLayout.getHeight() * 50 / 100) + (mainLayout.getHeight() * 15 / 2 / 100) - (micIndicatingButton.getHeight() / 2));
                micIndicatingButton.invalidate();
                micIndicatingButton.requestLayout();
                cancelMicButton.setY((mainLayout.getHeight() * 50 / 100) + (mainLayout.getHeight() * 15 / 2 / 100) - (cancelMicButton.getHeight() / 2));
                cancelMicButton.invalidate();
                cancelMicButton.requestLayout();
                energyTimerLayout.setY((mainLayout.getHeight() * 50 / 100) - (energyTimerLayout.getHeight() / 2));
                energyTimerLayout.invalidate();
                energyTimerLayout.requestLayout();
                optionIndicatingPopup.setY((mainLayout.getHeight() * 50 / 100) - (optionIndicatingPopup.getHeight() / 2) + (optionIndicatingPopup.getHeight() / 4));
                optionIndicatingPopup.invalidate();
                optionIndicatingPopup.requestLayout();
            }
        });
        // One-shot margin fix for the option list. Its top goes below half the energy timer in tap
        // mode, or below the mic button in speak mode, and the dimension resource is added to the
        // existing bottom margin.
        optionsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                optionsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) optionsLay.getLayoutParams();
                try {
                    if (!storeRetrieveDetails.convoSpeakEnabled()) {
                        marginLayoutParams.setMargins(marginLayoutParams.leftMargin, optionsLayout.getTop() + (energyTimerLayout.getHeight() / 2), marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin + getResources().getDimensionPixelSize(R.dimen.conversation_option_layout_margin_bottom));
                    } else {
                        marginLayoutParams.setMargins(marginLayoutParams.leftMargin, optionsLayout.getTop() + (micButton.getHeight()), marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin + currentActivity.getResources().getDimensionPixelSize(R.dimen.conversation_option_layout_margin_bottom));
                    }

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                optionsLay.setLayoutParams(marginLayoutParams);
            }
        });
        // The first turn starts last, after every view it touches has been looked up.
        beginConversation();
        return rootView;
    }

    private void bgFadeIn() {
        // The conversation background is made visible first so the alpha fade is seen. The
        // hardware layer keeps the fade smooth.
        convoLayout.setVisibility(View.VISIBLE);
        convoLayout.animate().alpha(1f).setDuration(600).withLayer().start();
    }

    /**
     * Returns true only when the named package is installed and a launcher activity with the named
     * class exists. Both lists are scanned separately; a false result from the first scan stops
     * before the second.
     */
    private boolean voiceSearchExists() {
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PackageManager pm = currentActivity.getPackageManager();
        //get a list of installed apps.
        final List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        final List<ResolveInfo> appList = currentActivity.getPackageManager()
                .queryIntentActivities(mainIntent, 0);
        boolean googleVoiceSearchFound = false;
        boolean hasGoogleVoiceApp = false;
        //Check for Google App
        for (final PackageInfo app : packageInfoList) {
            final String pkName = app.applicationInfo.packageName;
            if (pkName != null && pkName.equals("com.google.android.googlequicksearchbox")) {
                hasGoogleVoiceApp = true;
                break;
            }
        }
        if (!hasGoogleVoiceApp) {
            return false;
        }
        //Check for VoiceSearchActivity in the Google App
        for (final ResolveInfo resolveInfo : appList) {
            final ActivityInfo activity = resolveInfo.activityInfo;
            if (activity != null && activity.name != null && activity.name.equals("com.google.android.googlequicksearchbox.VoiceSearchActivity")) {
                googleVoiceSearchFound = true;
                break;
            }
        }
        return googleVoiceSearchFound;
    }

    /**
     * Launches the system speech activity with the free-form model, the device locale and a
     * prompt; results return to onActivityResult under REQUEST_SPEECH_RECOGNIZER.
     */
    private void startSpeechRecognizer() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, currentActivity.getString(R.string.please_speak_out));
        try {
            currentActivity.startActivityForResult(intent, REQUEST_SPEECH_RECOGNIZER);
        } catch (ActivityNotFoundException e) {
            // When no activity can handle recognition, the first package is offered if it is
            // installed, the second if only that one is, and nothing if neither is.
            e.printStackTrace();
            String packageName = "com.google.android.googlequicksearchbox";
            if (!Constants.isAppInstalled(packageName)) {
                if (Constants.isAppInstalled("com.google.android.apps.searchlite")) {
                    packageName = "com.google.android.apps.searchlite";
                } else {
                    packageName = "";
                }
            }
            if (!packageName.equals("")) {
                try {
                    // The store app's details page is tried first, and the web page is the
                    // fallback when no store app handles the URI.
                    currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (android.content.ActivityNotFoundException activityNotFoundException) {
                    currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        }
    }

    /**
     * In-app listening for API 21 and up. It needs recognition to be available and at least one
     * RecognitionService. It binds to a named service component when the first package is
     * installed, or to the default recognizer when only the second is. With no service at all, it
     * falls back to the speech activity.
     */
    private void askForOfflineSpeechInput() {
        try {
            if (SpeechRecognizer.isRecognitionAvailable(currentActivity)) {
                boolean offlineRecognitionPossible;
                PackageManager pm = ApplicationClass.getContext().getPackageManager();
                List<ResolveInfo> list = pm.queryIntentServices(new Intent(RecognitionService.SERVICE_INTERFACE), 0);
                if (list.size() > 0) {
                    // The previous recognizer is destroyed first so only one stays bound at a
                    // time.
                    if (sr != null) {
                        sr.destroy();
                        sr = null;
                    }
                    String packageName = "com.google.android.googlequicksearchbox";
                    if (Constants.isAppInstalled(packageName)) {
                        // The string is in "package/class" form, which unflattenFromString splits
                        // into a ComponentName.
                        ComponentName component = ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService");
                        sr = SpeechRecognizer.createSpeechRecognizer(ApplicationClass.getContext(), component);
                        offlineRecognitionPossible = true;
                    } else if (Constants.isAppInstalled("com.google.android.apps.searchlite")) {
                        sr = SpeechRecognizer.createSpeechRecognizer(ApplicationClass.getContext());
                        offlineRecognitionPossible = true;
                    } else {
                        offlineRecognitionPossible = false;
                    }
                    if (offlineRecognitionPossible) {
                        // Requests English, free-form speech and up to three guesses;
                        // answerMatcher only uses the first.
                        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,3);
                        sr.setRecognitionListener(new SpeechListener());
                        sr.startListening(intent);
                    } else {
                        Toast.makeText(currentActivity, "Package not installed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    startSpeechRecognizer();
                }
            } else {
                Toast.makeText(currentActivity, "Speech to text not available", Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SPEECH_RECOGNIZER) {
            if (resultCode == Activity.RESULT_OK && null != data) {

                final ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                //Use the percentage match, if speech to text option is enabled else use the normal way without popup
                if (!storeRetrieveDetails.convoSpeakEnabled()) {
                    answerMatcher(result, 0);
                } else {
                    showDialogToType(result);
                }
            }
        }
    }

    /**
     * Receives the in-app recognizer's callbacks, which the platform delivers on the main thread.
     * That is why the listener can update views directly.
     */
    private class SpeechListener implements RecognitionListener {

        @Override
        public void onReadyForSpeech(final Bundle params) {

        }

        @Override
        public void onBeginningOfSpeech() {
            avLoadingIndicatorView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRmsChanged(final float rmsdB) {

        }

        @Override
        public void onBufferReceived(final byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {
            // Stops listening as soon as the user falls silent, so results arrive without waiting
            // for the recognizer's own timeout.
            if (sr != null) {
                sr.stopListening();
            }
        }

        /**
         * Maps the error code to a short label, shows it, and closes the recording panel. For
         * codes not listed the label stays null, and the not-among-options prompt with Try Again
         * is shown instead.
         */
        @Override
        public void onError(final int error) {
            try {
                String errorMessage = null;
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

                mCallback.setPlayer1Visibility(View.INVISIBLE);
                mCallback.setPlayer2Visibility(View.INVISIBLE);
                answerSpoken.setText(errorMessage);
                Toast.makeText(ApplicationClass.getContext(), errorMessage, Toast.LENGTH_LONG).show();
                reverseRevealAnimation();
                if (errorMessage == null) {
                    notOptionsText.setVisibility(View.VISIBLE);
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    notOptionsText.setText(getResources().getText(R.string.not_among_options));
                    tryAgain.setVisibility(View.VISIBLE);
                    Picasso.get().load(R.drawable.audio_icon_mic).into(micButton);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onResults(Bundle results) {
            // The first entry is the recognizer's best guess. Routing matches onActivityResult: a
            // direct match in tap mode, the score popup in speak mode.
            ArrayList<String> matches = results
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            //Use the percentage match, if speech to text option is enabled else use the normal way without popup
            if (!storeRetrieveDetails.convoSpeakEnabled()) {
                answerMatcher(matches, 0);
            } else {
                showDialogToType(matches);
            }

        }

        @Override
        public void onPartialResults(final Bundle partialResults) {
            // Listening stops on the first partial result, which makes the recognizer deliver its
            // final results.
            sr.stopListening();
        }

        @Override
        public void onEvent(final int eventType, final Bundle params) {

        }
    }

    /**
     * Posts run again after 100 ms; together with run this repeats until the callback is removed.
     */
    private void handleSpeaking() {
        handler.postDelayed(run, 100);
    }

    /**
     * Builds the first question and answer pair and the listener that reads the question aloud and
     * then loads the options. After the first layout it animates the large player figures into the
     * bubble icons. When that ends, the question text is shown and, unless the customer has walked
     * out, the options panel slides in.
     */
    private void beginConversation() {
        this.circularProgressView.setVisibility(View.VISIBLE);
        // The first question counts as turn 1; each answer then adds one.
        count = 1;
        chatScrollingView.setY(progressTextConvo.getBottom());
        // The static gender flag on ConversationActivity picks the voice for questions. Answers
        // use the user's own gender.
        if (ConversationActivity.isMale) {
            this.voiceGenders = "male";
        } else {
            this.voiceGenders = "female";
        }
        chatQuestionBox = new ChatQuestionBox(currentActivity);
        chatAnswerBox = new ChatAnswerBox(currentActivity);
        chatAnswerBox.setChatPersonIcon(mCallback.getUserCharacterID());
        this.chatQuestionBox.setQuestionText(this.getqn);
        chatQuestionBox.setCharacter(mCallback.getCharacter());
        this.chatQuestionBox.setClickable(true);

        this.chatQuestionBox.setChatQuestionListener(new ChatQuestionListener() {
            @Override
            public void afterQuestionTextShown(final String message) {
                // Fallback after 3 s: if TTS has not started by then, the spinner goes, options
                // load without speech, and any late TTS start is stopped.
                handler.postDelayed(() -> {
                    if (!speakingWorked) {
                        circularProgressView.setVisibility(View.GONE);
                        // No options are loaded after the last life is gone.
                        if (ConversationFragment.this.livesRemaining > 0) {
                            chatAnswerBox.expandBubble();
                            loadOptions();
                        }
                        if (ttsManager != null) {
                            ttsManager.stop();
                        }
                    }

                }, 3000);
                if (ttsManager != null) {
                    ttsManager.speak(message, voiceGenders, 1, new TTSManager.MyUtteranceListener() {
                        @Override
                        public void onStartOfSpeech(String id) {
                            speaking = true;
                            speakingWorked = true;
                            handler.removeCallbacks(run);
                            // The TTS callbacks may arrive off the main thread, so view changes
                            // are posted to the UI thread.
                            currentActivity.runOnUiThread(() -> circularProgressView.setVisibility(View.GONE));
                        }

                        @Override
                        public void onEndOfSpeech(String id) {
                            speaking = false;
                            // When reading ends, the question bubble becomes tappable for a replay
                            // and the options load.
                            if (ConversationFragment.this.livesRemaining > 0) {

                                currentActivity.runOnUiThread(() -> {
                                    chatQuestionBox.setOnClickListener(hear_question);
                                    chatAnswerBox.expandBubble();
                                    loadOptions();
                                });
                            }
                        }

                        @Override
                        public void onErrorInSpeech(String s) {
                            speaking = false;
                        }
                    });
                }
            }
        });

        // The speak-correct button stays disabled until the options for this turn are loaded.
        speakCorrectButton.setEnabled(false);
        this.chatLayout.addView(this.chatQuestionBox);
        this.chatLayout.addView(this.chatAnswerBox);
        // One-shot: after the pair is laid out, the screen positions of the bubble icons and the
        // player figures are known.
        chatLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                chatLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                optionsLayout.getLayoutParams().width = mainLayout.getWidth();
                optionsLayout.getLayoutParams().height = mainLayout.getHeight() / 2;
                int[] chatQuestLocs = new int[2];
                chatQuestionBox.getChatPersonIcon().getLocationOnScreen(chatQuestLocs);
                int[] personQuestLocs = new int[2];
                person1.getLocationOnScreen(personQuestLocs);
                int[] chatAnsLocs = new int[2];
                chatAnswerBox.getChatPersonIcon().getLocationOnScreen(chatAnsLocs);
                int[] personAnsLocs = new int[2];
                person2.getLocationOnScreen(personAnsLocs);
                AnimationSet set = new AnimationSet(true);
                // Moves the first figure by icon position minus figure position. With the icon at
                // (40, 300) and the figure at (200, 900), the shift is (-160, -600). At the same
                // time it shrinks from 1.5x to normal size about its centre.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0, (float) chatQuestLocs[0] - personQuestLocs[0],
                        0, (float) chatQuestLocs[1] - personQuestLocs[1]);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, person1.getWidth() / 2, person1.getHeight() / 2);
                set.setDuration(1000);
                // fillAfter keeps the figure on the icon after the animation, instead of snapping
                // back.
                set.setFillAfter(true);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.addAnimation(translateAnimation);
                set.addAnimation(scaleAnimation);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        try {
                            // The second figure moves to the answer icon in the same way, starting
                            // 200 ms later.
                            ConversationFragment.this.bgFadeIn();
                            mCallback.setPlayer1Visibility(View.VISIBLE);
                            mCallback.setPlayer2Visibility(View.VISIBLE);
                            AnimationSet set1 = new AnimationSet(true);
                            TranslateAnimation translateAnimation1 = new TranslateAnimation(
                                    0, (float) chatAnsLocs[0] - personAnsLocs[0],
                                    0, (float) chatAnsLocs[1] - personAnsLocs[1]);
                            ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, person2.getWidth() / 2, person2.getHeight() / 2);
                            set1.setDuration(1000);
                            set1.setFillAfter(true);
                            set1.setStartOffset(200);
                            set1.setInterpolator(new AccelerateDecelerateInterpolator());
                            set1.addAnimation(translateAnimation1);
                            set1.addAnimation(scaleAnimation1);
                            person2.startAnimation(set1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        chatQuestionBox.showQuestionText();
                        handler.postDelayed(() -> {
                            // The options slide in only while the game is still on. A walk-out
                            // during the animation skips them.
                            if (!customer_walk) {
                                showOptions();
                            }

                            topProgressBar.setVisibility(View.VISIBLE);
                            progressTextConvo.setVisibility(View.VISIBLE);
                        }, 100);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                person1.startAnimation(set);

            }
        });

    }

    /**
     * Animates a bar's progress from its current value to toProgress over 1 s, easing out. Both
     * the energy and the top bar use it. ProgressBar clamps the value to its range, so a drain
     * below 0 stops at empty.
     */
    public static void startProgressAnimation(ProgressBar progressBar, int toProgress) {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", toProgress);
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator());
        try {
            animation.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tap handler for chat bubbles: reads the bubble's text aloud again. Taps are ignored while
     * anything is being read, and the option buttons are disabled until playback ends.
     */
    View.OnClickListener hear_question = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!speaking) {
                String question = "";
                try {
                    // A question bubble uses the question voice, an answer bubble the user's
                    // gender. If the cast fails, the text stays empty and nothing is read.
                    if (view instanceof ChatQuestionBox) {
                        question = ((ChatQuestionBox) view).getTextMessage();
                        hearToGenders = voiceGenders;
                    } else {
                        question = ((ChatAnswerBox) view).getAnswerText();
                        hearToGenders = genders;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!question.equals("")) {
                    ttsManager.speak(question, hearToGenders, 1, new TTSManager.MyUtteranceListener() {
                        @Override
                        public void onStartOfSpeech(String id) {
                            currentActivity.runOnUiThread(() -> {
                                speaking = true;
                                try {
                                    disableAllOptionButtons();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });

                        }

                        @Override
                        public void onEndOfSpeech(String id) {
                            speaking = false;
                            currentActivity.runOnUiThread(() -> {
                                try {
                                    enableAllOptionButtons();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }

                        @Override
                        public void onErrorInSpeech(String s) {
                            speaking = false;
                            try {
                                enableAllOptionButtons();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    };
    /**
     * Opens a dialog that lets the user switch speak mode. On Continue, if the toggle differs from
     * the stored setting, the timer stops and the activity restarts with its own intent, since the
     * mode is only read when the screen is built. The toggle value is then stored.
     */
    private View.OnClickListener askForUsingMicOrNot = v -> {
        if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
            View dialogLayout = getLayoutInflater().inflate(R.layout.ask_changing_mic_option, null);
            ToggleButton toggleBtn = dialogLayout.findViewById(R.id.toggle_speak_convo);
            TextView btnContinue = (TextView) dialogLayout.findViewById(R.id.continue_button);
            final AlertDialog dfPerm = new AlertDialog.Builder(currentActivity).create();
            if (dfPerm.getWindow() != null) {
                dfPerm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dfPerm.setCanceledOnTouchOutside(false);
            dfPerm.setCancelable(false);
            dfPerm.setView(dialogLayout);
            dfPerm.show();
            speakPref = currentActivity.getSharedPreferences("userSettings", Context.MODE_PRIVATE);
            editor = speakPref.edit();
            editor.apply();
            // The toggle starts from the "convoSpeak" preference, defaulting to on.
            toggleBtn.setChecked(speakPref.getBoolean("convoSpeak", true));
            btnContinue.setOnClickListener(view -> {
                // The comparison has to come before setConvoSpeakEnabled below; once the value is
                // stored, a change could no longer be detected.
                if ((convoSwitchEnabled != StoreRetrieveDetails.getInstance().convoSpeakEnabled()) && currentActivity != null) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    currentActivity.finish();
                    startActivity(currentActivity.getIntent());
                }
                StoreRetrieveDetails.getInstance().setConvoSpeakEnabled(convoSwitchEnabled);
                dfPerm.dismiss();
                dfPerm.cancel();
            });
            toggleBtn.setOnClickListener(view -> {
                // Keeps convoSwitchEnabled equal to the toggle's checked state. Nothing is stored
                // until Continue.
                if (!toggleBtn.isChecked()) {
                    toggleBtn.setChecked(false);
                    convoSwitchEnabled = false;
                } else {
                    toggleBtn.setChecked(true);
                    convoSwitchEnabled = true;
                }

            });
        }

    };
    /**
     * Cancels a recording: logs the tap, marks record_cancel, unhooks itself against repeat taps,
     * clears the status texts, stops listening and closes the panel.
     */
    private View.OnClickListener cancelRecording = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("label", "cancelRecording");
            eventValue.put("context", "ConversationFragment");
            Constants.tagEvent("ButtonClick", eventValue);
            record_cancel = true;
            cancelMicButton.setOnClickListener(null);
            mic_againClick = false;
            tryAgain.setVisibility(View.GONE);
            answerSpoken.setVisibility(View.INVISIBLE);
            notOptionsText.setVisibility(View.GONE);
            avLoadingIndicatorView.setVisibility(View.GONE);
            if (sr != null) {
                sr.stopListening();
            }
            if (avLoadingIndicatorView != null) {
                avLoadingIndicatorView.setVisibility(View.GONE);
            }
            reverseRevealAnimation();
        }
    };
    /**
     * Starts a recording attempt. It records whether microphone and storage access are granted. If
     * either is missing, it pauses the timer and shows the permission overlay. Otherwise it
     * restarts the answer timer, disables the buttons and opens the recording panel, moving the
     * mic on an arc first on the first press.
     */
    private final View.OnClickListener micClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("label", "micClicked");
            eventValue.put("context", "ConversationFragment");
            Constants.tagEvent("ButtonClick", eventValue);
            mic_clicked = true;
            PermissionOverLay permissionOverLay = ((ConversationActivity) getActivity()).permissionOverLay;
            String[] PERMISSIONS = {
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // Below Android M permissions are granted at install time, so the flags are simply set
            // to true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ApplicationClass.getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                storeRetrieveDetails.storeBoolean("userShown", "show_microphone_overlay_permission", false);
            } else {
                storeRetrieveDetails.storeBoolean("userShown", "show_microphone_overlay_permission", true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ApplicationClass.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                storeRetrieveDetails.storeBoolean("userShown", "show_storage_overlay_permission", false);
            } else {
                storeRetrieveDetails.storeBoolean("userShown", "show_storage_overlay_permission", true);
            }
            // Both permissions must be granted. Otherwise the buttons stay disabled and the timer
            // stays stopped until the overlay is dismissed.
            if (!(storeRetrieveDetails.getBoolean("userShown", "show_microphone_overlay_permission") && storeRetrieveDetails.getBoolean("userShown", "show_storage_overlay_permission"))) {
                permissionOverLay.permissionAllow = PERMISSIONS;
                speakCorrectButton.setEnabled(false);
                micButton.setEnabled(false);
                countDownTimer.cancel();
                permissionOverLay.show(currentActivity.getSupportFragmentManager(), "dialog");
                permissionOverLay.setOnDismissListener(dialog -> {
                    permissionOverLay.dismiss();
                    speakCorrectButton.setEnabled(true);
                    micButton.setEnabled(true);
                });
            } else {
                permissionOverLay.setOnDismissListener(dialog -> {
                    permissionOverLay.dismiss();
                    speakCorrectButton.setEnabled(true);
                    micButton.setEnabled(true);
                });

                speakCorrectButton.setEnabled(false);
                micButton.setEnabled(false);
                // start() begins the countdown again from totalTime, so each mic press gives the
                // full answer time again.
                countDownTimer.start();
                if (!mic_againClick) {
                    // The mic moves to half the options width and 47% of the screen height. The
                    // icon is cleared at the end, and then the panel opens.
                    ArcAnimator arcAnimator = ArcAnimator.createArcAnimator(micButton, optionsLayout.getWidth() / 2, mainLayout.getHeight() * 0.47f, 270, Side.LEFT).setDuration(600);
                    arcAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    arcAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            micButton.setImageResource(0);
                            notOptionsText.setVisibility(View.VISIBLE);
                            notOptionsText.setText("");
                            answerSpoken.setText("");
                            tryAgain.setVisibility(View.INVISIBLE);
                            optionLayoutReveal();
                            mic_againClick = true;
                        }
                    });
                    try {
                        arcAnimator.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    notOptionsText.setVisibility(View.VISIBLE);
                    notOptionsText.setText("");
                    answerSpoken.setText("");
                    tryAgain.setVisibility(View.INVISIBLE);
                    optionLayoutReveal();
                }

            }
        }

    };
    /**
     * Handles an option tap in tap mode. It stops any recording and the timer, advances the
     * progress, fills the answer bubble and scores the choice. After reading the answer aloud (or
     * after 500 ms) it adds the next question or ends the conversation. In speak mode a tap only
     * reads the option aloud.
     */
    private final View.OnClickListener optionClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String answerText = ((TextView) view).getText().toString();
            // The tag is the option's database key, for example base+"1" or tag+".2".
            // addNextQuestion uses it to find the next question, and it becomes convoPath at the
            // end.
            mOptionTag = view.getTag().toString();
            if (!storeRetrieveDetails.convoSpeakEnabled()) {
                if (mic_clicked) {
                    if (sr != null) {
                        sr.stopListening();
                    }
                    if (avLoadingIndicatorView != null) {
                        avLoadingIndicatorView.setVisibility(View.GONE);
                    }
                    handler.postDelayed(() -> reverseRevealAnimation(), 500);
                }
                countDownTimer.cancel();
                topProgress++;
                startProgressAnimation(topProgressBar, topProgress * 10000);
                progressTextConvo.setText(String.format(Locale.US, "^\n%d/%d", topProgress, totalCount - 1));
                // Keeps the label under the bar's filled end. With bar width 600, label width 80,
                // totalCount 7 and topProgress 3: 3/6 * 600 - 40 = 260. The last step subtracts
                // the full width (600 - 80 = 520) so the label stays inside.
                float val = (float) topProgress / (totalCount - 1) * 100f * topProgressBar.getWidth() / 100f - progressTextConvo.getWidth() / 2;
                if (topProgress == totalCount - 1) {
                    val = (float) topProgress / (totalCount - 1) * 100f * topProgressBar.getWidth() / 100f - progressTextConvo.getWidth();
                }
                ObjectAnimator animation = ObjectAnimator.ofFloat(progressTextConvo, "x", val);
                animation.setDuration(1000);
                animation.setInterpolator(new AnticipateOvershootInterpolator(0.7f));
                animation.start();
                disableAllOptionButtons();
                click_count++;
                mCallback.setPlayer1Visibility(View.INVISIBLE);
                mCallback.setPlayer2Visibility(View.INVISIBLE);
                // The last child of chatLayout is the current turn's answer box.
                final ChatAnswerBox chatAnsBox = (ChatAnswerBox) chatLayout.getChildAt(chatLayout.getChildCount() - 1);
                chatAnsBox.setAnswerText(answerText);
                chatAnsBox.showAnswerText();
                chatAnsBox.setClickable(true);
                if (speakingWorked) {
                    ttsManager.speak(answerText, genders, 1, new TTSManager.MyUtteranceListener() {
                        @Override
                        public void onStartOfSpeech(String id) {
                            speaking = true;
                        }

                        @Override
                        public void onEndOfSpeech(final String id) {

                            currentActivity.runOnUiThread(() -> {
                                    speaking = false;
                                    chatAnsBox.setOnClickListener(hear_question);
                                    //Add next question to the chat box
                                    count++;
                                    // count was raised just before this check. Once it passes
                                    // totalCount, the chosen tag becomes convoPath and the end
                                    // sequence starts.
                                    if (count <= totalCount) {
                                        addNextQuestion();
                                    } else {
                                        convoPath = mOptionTag;
                                        endTranslateAll();
                                    }
                            });

                        }

                        @Override
                        public void onErrorInSpeech(String id) {
                            speaking = false;
                        }
                    });
                } else {
                    // Without working speech, the same step runs after a short 500 ms pause.
                    handler.postDelayed(() -> currentActivity.runOnUiThread(() -> {
                        count++;
                        if (count <= totalCount) {
                            addNextQuestion();
                        } else {
                            convoPath = mOptionTag;
                            endTranslateAll();
                        }

                    }), 500);

                }
                // Exactly two children means this was the first turn, so both small icons are
                // shown in place of the player figures.
                if (chatLayout.getChildCount() == 2) {
                    chatAnsBox.getChatPersonIcon().setVisibility(View.VISIBLE);
                    View childView = chatLayout.getChildAt(chatLayout.getChildCount() - 2);
                    ((ChatQuestionBox) childView).getChatPersonIcon().setVisibility(View.VISIBLE);

                }
                //To get which option was clicked and how much score they get
                int answerStatus = -1;
                // Correct: +3 score, status 1. Wrong: -2 lives, -1 score, two energy steps, status
                // -1. When only two options exist, the medium answer costs 2 lives like a wrong
                // one. Otherwise the medium answer has status 0 and no change in score or lives.
                if (answerText.equals(correct_ans)) {
                    scoreAchieved += 3;
                    answerStatus = 1;
                } else if (answerText.equals(wrong_ans)) {
                    livesRemaining -= 2;
                    livesLeft.setText(String.valueOf(livesRemaining));
                    // Lives can be odd after timeouts, so a wrong pick at 1 life gives -1, which
                    // is shown as 0.
                    if (livesRemaining == -1) {
                        livesLeft.setText(String.valueOf(0));
                    }
                    answerStatus = -1;
                    scoreAchieved -= 1;
                    startProgressAnimation(convoEnergyView, convoEnergyView.getProgress() - (convoEnergyView.getMax() / totalLives) * 2);
                    if (livesRemaining <= 0) {
                        countDownTimer.cancel();
                        // The walk-out waits 2.5 s so the answer's feedback animation can finish
                        // first.
                        handler.postDelayed(() -> ConversationFragment.this.customerWalkedOut(), 2500);
                    }

                } else if (optionCount == 2) {
                    if (livesRemaining > 0) {
                        if (answerText.equals(correct_ans)) {
                            answerStatus = 1;
                            scoreAchieved += 3;
                        } else if (answerText.equals(medium_ans)) {
                            answerStatus = -1;
                            livesRemaining -= 2;
                            livesLeft.setText(String.valueOf(livesRemaining));
                            if (livesRemaining == -1) {
                                livesLeft.setText(String.valueOf(0));
                            }
                            startProgressAnimation(convoEnergyView, convoEnergyView.getProgress() - (convoEnergyView.getMax() / totalLives) * 2);
                            if (livesRemaining <= 0) {
                                countDownTimer.cancel();
                                handler.postDelayed(() -> customerWalkedOut(), 2500);
                            }
                        } else {
                            answerStatus = 0;
                        }
                    } else {
                        answerStatus = 0;
                    }
                } else {
                    answerStatus = 0;
                }
                // Shows the coloured feedback on the tapped option for the chosen status.
                finishAnim(view, answerStatus);

            } else {
                //Speak out the option selected only if speech is enabled
                if (speakingWorked) {
                    // In speak mode options are not scored by tapping; the tap only reads the line
                    // aloud.
                    ttsManager.speak(answerText, genders, 1, new TTSManager.MyUtteranceListener() {
                        @Override
                        public void onStartOfSpeech(String id) {
                            speaking = true;
                        }

                        @Override
                        public void onEndOfSpeech(String id) {

                            currentActivity.runOnUiThread(() -> {
                                    speaking = false;
                                    chatAnswerBox.setOnClickListener(hear_question);
                            });

                        }

                        @Override
                        public void onErrorInSpeech(String id) {
                            speaking = false;
                        }
                    });
                }
            }
        }
    };
    /**
     * Container made visible by showOptions when the options panel is in place.
     */
    private FrameLayout revealOptLayout;

    /**
     * Loads the first turn from the DatabaseHelper singleton: the question under convoString and
     * the answers under convoString + "1", "2" and "3". convoPath goes back to the base key. If
     * reading the third answer throws, the turn has two options.
     */
    private void getQuestion() {
        db = DatabaseHelper.getInstance();
        getqn = db.getData(convoString);
        convoPath = convoString;
        correct_ans = db.getData(convoString + "1");
        medium_ans = db.getData(convoString + "2");
        try {
            wrong_ans = db.getData(convoString + "3");
        } catch (Exception e) {
            e.printStackTrace();
            wrong_ans = null;
            optionCount = 2;
        }

    }

    /*
    Show the options under the question asked when the animation for question is complete
     */
    private void showOptions() {
        // The slant overlay starts opaque and fades out after 400 ms while the options panel
        // slides up from below the screen into place.
        this.convoSlanting.setVisibility(View.VISIBLE);
        try {
            convoSlanting.setAlpha(1);
            convoSlanting.animate().alpha(0).setStartDelay(400).setDuration(1000).withLayer().start();

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(optionsLayout, "translationY", mainLayout.getBottom() + optionsLayout.getHeight(), 0);
            objectAnimator.setDuration(800);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    optionsLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Tap mode shows the energy timer and, for regular conversations, the mic
                    // indicator. Speak mode shows the mic and cancel buttons, the option indicator
                    // and resets the lives to 4.
                    if (!storeRetrieveDetails.convoSpeakEnabled()) {
                        energyTimerLayout.setVisibility(View.VISIBLE);
                        if (alternativeConvo.equals("0")) {
                            micIndicatingButton.setVisibility(View.VISIBLE);
                            Picasso.get().load(R.drawable.audio_icon_mic).into(micIndicatingButton);
                            optionIndicatingPopup.setVisibility(View.GONE);
                        }
                        micButton.setVisibility(View.GONE);
                        cancelMicButton.setVisibility(View.GONE);
                    } else {
                        if (alternativeConvo.equals("0")) {
                            optionIndicatingPopup.setVisibility(View.VISIBLE);
                            micIndicatingButton.setVisibility(View.GONE);
                        }
                        livesRemaining = 4;
                        energyTimerLayout.setVisibility(View.VISIBLE);
                        micButton.setVisibility(View.VISIBLE);
                        // The mic stays unhooked until loadOptions attaches micClicked, so a press
                        // cannot come before the options exist.
                        micButton.setOnClickListener(null);
                        cancelMicButton.setVisibility(View.VISIBLE);
                    }
                    revealOptLayout.setVisibility(View.VISIBLE);
                    ObjectAnimator animScaleX = ObjectAnimator.ofFloat(micButton, "scaleX", 0f, 1f);

                    ObjectAnimator animScaleY = ObjectAnimator.ofFloat(micButton, "scaleY", 0f, 1f);

                    // Pivot at half the view size, so each control grows from its centre.
                    ObjectAnimator animPivotX = ObjectAnimator.ofFloat(micButton, "pivotX", micButton.getWidth() / 2);
                    ObjectAnimator animPivotY = ObjectAnimator.ofFloat(micButton, "pivotY", micButton.getHeight() / 2);
                    if (alternativeConvo.equals("0")) {
                        ObjectAnimator animScaleX2 = ObjectAnimator.ofFloat(micIndicatingButton, "scaleX", 0f, 1f);
                        ObjectAnimator animScaleY2 = ObjectAnimator.ofFloat(micIndicatingButton, "scaleY", 0f, 1f);
                        ObjectAnimator animPivotX2 = ObjectAnimator.ofFloat(micIndicatingButton, "pivotX", micIndicatingButton.getWidth() / 2);
                        ObjectAnimator animPivotY2 = ObjectAnimator.ofFloat(micIndicatingButton, "pivotY", micIndicatingButton.getHeight() / 2);
                        ObjectAnimator animScaleX3 = ObjectAnimator.ofFloat(optionIndicatingPopup, "scaleX", 0f, 1f);
                        ObjectAnimator animScaleY3 = ObjectAnimator.ofFloat(optionIndicatingPopup, "scaleY", 0f, 1f);
                        ObjectAnimator animPivotX3 = ObjectAnimator.ofFloat(optionIndicatingPopup, "pivotX", optionIndicatingPopup.getWidth() / 2);
                        ObjectAnimator animPivotY3 = ObjectAnimator.ofFloat(optionIndicatingPopup, "pivotY", optionIndicatingPopup.getHeight() / 2);
                        animScaleX2.start();
                        animScaleY2.start();
                        animPivotX2.start();
                        animPivotY2.start();
                        animScaleX3.start();
                        animScaleY3.start();
                        animPivotX3.start();
                        animPivotY3.start();
                    }
                    ObjectAnimator animScaleX4 = ObjectAnimator.ofFloat(cancelMicButton, "scaleX", 0f, 1f);
                    ObjectAnimator animScaleY4 = ObjectAnimator.ofFloat(cancelMicButton, "scaleY", 0f, 1f);
                    ObjectAnimator animPivotX4 = ObjectAnimator.ofFloat(cancelMicButton, "pivotX", micButton.getWidth() / 2);
                    ObjectAnimator animPivotY4 = ObjectAnimator.ofFloat(cancelMicButton, "pivotY", micButton.getHeight() / 2);
                    ObjectAnimator animScaleX5 = ObjectAnimator.ofFloat(energyTimerLayout, "scaleX", 0f, 1f);
                    ObjectAnimator animScaleY5 = ObjectAnimator.ofFloat(energyTimerLayout, "scaleY", 0f, 1f);
                    ObjectAnimator animPivotX5 = ObjectAnimator.ofFloat(energyTimerLayout, "pivotX", energyTimerLayout.getWidth() / 2);
                    ObjectAnimator animPivotY5 = ObjectAnimator.ofFloat(energyTimerLayout, "pivotY", energyTimerLayout.getHeight() / 2);

                    // Only the mic's X scale gets 1 s and an overshoot. The other animators keep
                    // the animation library's default duration.
                    animScaleX.setDuration(1000);

                    animScaleX.setInterpolator(new OvershootInterpolator());
                    //Animate micButton animate with object animator scale
                    try {
                        animScaleX.start();
                        animScaleY.start();
                        animPivotX.start();
                        animPivotY.start();
                        animScaleX5.start();
                        animScaleY5.start();
                        animPivotX5.start();
                        animPivotY5.start();
                        animScaleX4.start();
                        animScaleY4.start();
                        animPivotX4.start();
                        animPivotY4.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            objectAnimator.start();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks recognised speech against the options. The text is made letter-only and lower case.
     * In tap mode it must equal an option. In speak mode it must equal the correct line ignoring
     * spaces, and percentMatch sets the grade. A near miss counts as correct; otherwise the user
     * is asked again.
     */
    private void answerMatcher(ArrayList<String> matches, Integer percentMatch) {
        try {
            avLoadingIndicatorView.setVisibility(View.GONE);
            Pattern p = Pattern.compile("[^a-z A-Z]");
            String whatSaid = "";
            if (!storeRetrieveDetails.convoSpeakEnabled()) {
                correctAnsMatched = p.matcher(correct_ans).replaceAll("").toLowerCase(Locale.ENGLISH).trim();
                mediumAnsMatched = p.matcher(medium_ans).replaceAll("").toLowerCase(Locale.ENGLISH).trim();
                // "BL" conversations have no third answer, so only correct and medium are
                // normalised.
                if (convoString != null && !convoString.substring(2, 4).equals("BL")) {
                    wrongAnsMatched = p.matcher(wrong_ans).replaceAll("").toLowerCase(Locale.ENGLISH).trim();
                }
            } else {
                correctAnsMatched = p.matcher(correct_ans).replaceAll("").toLowerCase(Locale.ENGLISH).trim();
            }
            // The recognizer is released once results are in. A new one is built for the next
            // recording.
            try {
                if (sr != null) {
                    sr.cancel();
                    sr.destroy();
                    sr = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (matches != null && matches.size() > 0) {
                String whatWasSaid = matches.get(0).toLowerCase(Locale.ENGLISH);
                String saidMatched;
                // The best guess must contain at least one letter; otherwise the user is told they
                // were not caught and prompted again.
                if (whatWasSaid.matches(".*[a-z].*")) {
                    answerSpoken.setText(whatWasSaid);
                    saidMatched = p.matcher(whatWasSaid).replaceAll("").toLowerCase(Locale.ENGLISH).trim();
                } else {
                    answerSpoken.setText(getResources().getText(R.string.could_not_catch_you));
                    micAgainClicked();
                    return;
                }
                boolean optionMatches = false;
                if (!storeRetrieveDetails.convoSpeakEnabled()) {
                    if (convoString == null || convoString.substring(2, 4).equals("BL")) {
                        if (saidMatched.equals(correctAnsMatched) || saidMatched.equals(mediumAnsMatched)) {
                            optionMatches = true;
                        }
                    } else {
                        if (saidMatched.equals(correctAnsMatched) || saidMatched.equals(mediumAnsMatched) || saidMatched.equals(wrongAnsMatched)) {
                            optionMatches = true;
                        }
                    }
                } else if (saidMatched.replace(" ", "").equals(correctAnsMatched.replace(" ", ""))) {
                    optionMatches = true;
                }
                if (optionMatches) {
                    //If everything works with speech to text fine proceed that way
                    if (!storeRetrieveDetails.convoSpeakEnabled()) {
                        // Matched speech selects its option view: correct gives status 1, medium
                        // status 0, wrong status -1. "BL" conversations only choose between the
                        // first two.
                        try {
                            if (convoString != null && !convoString.substring(2, 4).equals("BL")) {
                                if (saidMatched.equals(correctAnsMatched)) {
                                    mOptionTag = opt1.getTag().toString();
                                    whatSaid = opt1.getText().toString();
                                    finishAnim(opt1, 1);
                                } else if (saidMatched.equals(mediumAnsMatched)) {
                                    mOptionTag = opt2.getTag().toString();
                                    whatSaid = opt2.getText().toString();
                                    finishAnim(opt2, 0);
                                } else {
                                    mOptionTag = opt3.getTag().toString();
                                    whatSaid = opt3.getText().toString();
                                    finishAnim(opt3, -1);
                                }
                            } else {
                                if (saidMatched.equals(correctAnsMatched)) {
                                    mOptionTag = opt1.getTag().toString();
                                    whatSaid = opt1.getText().toString();
                                    finishAnim(opt1, 1);
                                } else {
                                    mOptionTag = opt2.getTag().toString();
                                    whatSaid = opt2.getText().toString();
                                    finishAnim(opt2, 0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        //Implementing percentage match for speech to text match
                        if (saidMatched.equals(correctAnsMatched)) {
                            try {
                                mOptionTag = opt1.getTag().toString();
                                whatSaid = opt1.getText().toString();
                                // Grades the spoken correct line by percentMatch. 20 costs a life,
                                // -2 score and status -1. 40 counts as medium (status 0). 75
                                // counts as correct, +3 score.
                                if (percentMatch <= 25) {
                                    nextCount++;
                                    livesRemaining -= 1;
                                    livesLeft.setText(String.valueOf(livesRemaining));
                                    startProgressAnimation(convoEnergyView, convoEnergyView.getProgress() - (convoEnergyView.getMax() / totalLives));
                                    if (livesRemaining <= 0) {
                                        countDownTimer.cancel();
                                        handler.postDelayed(() -> ConversationFragment.this.customerWalkedOut(), 2500);
                                    }
                                    finishAnim(opt1, -1);
                                    scoreAchieved = scoreAchieved - 2;
                                } else if (percentMatch > 50) {
                                    correctAnswer++;
                                    finishAnim(opt1, 1);
                                    scoreAchieved += 3;
                                } else {
                                    mediumAnswer++;
                                    finishAnim(opt1, 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Shared step for every match: stop the timer, advance the label and bar, lock
                    // the options, then fill the answer bubble.
                    countDownTimer.cancel();
                    topProgress++;
                    progressTextConvo.setText(String.format(Locale.US, "^\n%d/%d", topProgress, totalCount - 1));
                    float val = (float) topProgress / (totalCount - 1) * 100f * topProgressBar.getWidth() / 100f - progressTextConvo.getWidth() / 2;
                    if (topProgress == totalCount - 1) {
                        val = (float) topProgress / (totalCount - 1) * 100f * topProgressBar.getWidth() / 100f - progressTextConvo.getWidth();
                    }
                    ObjectAnimator animation = ObjectAnimator.ofFloat(progressTextConvo, "x", val);
                    animation.setInterpolator(new AnticipateOvershootInterpolator(0.7f));
                    animation.setDuration(1000);
                    animation.start();
                    startProgressAnimation(topProgressBar, topProgress * 10000);
                    disableAllOptionButtons();
                    click_count++;
                    mCallback.setPlayer1Visibility(View.INVISIBLE);
                    mCallback.setPlayer2Visibility(View.INVISIBLE);
                    // On the first turn the icons are shown. The child is type-checked before each
                    // cast because the last two children are normally a question and an answer
                    // box.
                    if (chatLayout.getChildCount() == 2) {
                        chatAnswerBox.getChatPersonIcon().setVisibility(View.VISIBLE);
                        View childView = chatLayout.getChildAt(chatLayout.getChildCount() - 2);
                        if (childView instanceof ChatQuestionBox) {
                            ((ChatQuestionBox) childView).getChatPersonIcon().setVisibility(View.VISIBLE);
                        } else if (childView instanceof ChatAnswerBox) {
                            ((ChatAnswerBox) childView).setAnswerText(whatSaid);
                            ((ChatAnswerBox) childView).showAnswerText();
                        }

                    }
                    View childView = chatLayout.getChildAt(chatLayout.getChildCount() - 1);
                    if (childView instanceof ChatAnswerBox) {
                        ((ChatAnswerBox) childView).setAnswerText(whatSaid);
                        ((ChatAnswerBox) childView).showAnswerText();
                    } else if (childView instanceof ChatQuestionBox) {
                        ((ChatQuestionBox) childView).getChatPersonIcon().setVisibility(View.VISIBLE);
                    }
                    // The answer is read aloud when speech works. Its end then adds the next
                    // question or ends the conversation, as in optionClicked.
                    if (speakingWorked) {
                        ttsManager.speak(whatSaid, genders, 1, new TTSManager.MyUtteranceListener() {
                            @Override
                            public void onStartOfSpeech(String id) {

                            }

                            @Override
                            public void onEndOfSpeech(String id) {

                                currentActivity.runOnUiThread(() -> {
                                        count++;
                                        if (count <= totalCount) {
                                            addNextQuestion();
                                        } else {
                                            convoPath = mOptionTag;
                                            endTranslateAll();
                                        }

                                });
                            }

                            @Override
                            public void onErrorInSpeech(String id) {

                            }
                        });
                    } else {
                        currentActivity.runOnUiThread(() -> {
                            count++;
                            if (count <= totalCount) {
                                addNextQuestion();
                            } else {
                                convoPath = mOptionTag;
                                endTranslateAll();
                            }

                        });

                    }
                } else {

                    //Check for typos
                    if (isTypo(whatWasSaid, correctAnsMatched)) {
                        // isTypo compares the lower-cased transcript, with punctuation still in
                        // it, against the normalised correct answer. A close enough attempt counts
                        // as the correct option after the 700 ms panel close.
                        reverseRevealAnimation();
                        handler.postDelayed(() -> {
                            mOptionTag = opt1.getTag().toString();
                            final String option = opt1.getText().toString();
                            finishAnim(opt1, 1);
                            countDownTimer.cancel();
                            topProgress++;
                            startProgressAnimation(topProgressBar, topProgress * 10000);
                            progressTextConvo.setText(String.format(Locale.US, "^\n%d/%d", topProgress, totalCount - 1));
                            float val = (float) topProgress / (totalCount - 1) * 100f * topProgressBar.getWidth() / 100f - progressTextConvo.getWidth() / 2;
                            if (topProgress == totalCount - 1) {
                                val = (float) topProgress / (totalCount - 1) * 100f * topProgressBar.getWidth() / 100f - progressTextConvo.getWidth();
                            }
                            ObjectAnimator animation = ObjectAnimator.ofFloat(progressTextConvo, "x", val);
                            animation.setDuration(1000);
                            animation.setInterpolator(new AnticipateOvershootInterpolator(0.7f));
                            animation.start();

                            disableAllOptionButtons();
                            click_count++;
                            mCallback.setPlayer1Visibility(View.INVISIBLE);
                            mCallback.setPlayer2Visibility(View.INVISIBLE);
                            try {
                                if (chatLayout.getChildCount() == 2) {
                                    chatAnswerBox.getChatPersonIcon().setVisibility(View.VISIBLE);
                                    View childView = chatLayout.getChildAt(chatLayout.getChildCount() - 2);
                                    ((ChatQuestionBox) childView).getChatPersonIcon().setVisibility(View.VISIBLE);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            final ChatAnswerBox chatAnsBox = ((ChatAnswerBox) chatLayout.getChildAt(chatLayout.getChildCount() - 1));
                            chatAnsBox.setAnswerText(option);
                            chatAnsBox.showAnswerText();
                            if (speakingWorked) {
                                ttsManager.speak(option, genders, 1, new TTSManager.MyUtteranceListener() {
                                    @Override
                                    public void onStartOfSpeech(String id) {

                                    }

                                    @Override
                                    public void onEndOfSpeech(String id) {
                                        currentActivity.runOnUiThread(() -> {
                                                count++;
                                                if (count <= totalCount) {
                                                    addNextQuestion();
                                                } else {
                                                    convoPath = mOptionTag;
                                                    endTranslateAll();
                                                }
                                        });
                                    }

                                    @Override
                                    public void onErrorInSpeech(String id) {

                                    }
                                });
                            } else {
                                currentActivity.runOnUiThread(() -> {
                                    count++;
                                    if (count <= totalCount) {
                                        addNextQuestion();
                                    } else {
                                        convoPath = mOptionTag;
                                        endTranslateAll();
                                    }
                                });
                            }

                        }, 700);
                    } else {
                        // With no match and no near miss, the transcript is shown and the panel
                        // stays open for another try.
                        answerSpoken.setVisibility(View.VISIBLE);
                        answerSpoken.setText(whatWasSaid);
                        micAgainClicked();
                    }
                }
            } else {
                // An empty result list only shows the not-caught message and closes the panel
                // after 500 ms.
                answerSpoken.setText(getResources().getText(R.string.could_not_catch_you));
                handler.postDelayed(() -> reverseRevealAnimation(), 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Levenshtein edit distance, ignoring case, keeping a single row of costs. "tea" against "tee"
     * gives 1; "cat" against "cart" gives 1 (one insertion).
     */
    public static int LVdistance(String A, String B) {
        A = A.toLowerCase(Locale.ENGLISH);
        B = B.toLowerCase(Locale.ENGLISH);
        int[] costs = new int[B.length() + 1];
        for (int j = 0; j < costs.length; j++)
            costs[j] = j;
        for (int i = 1; i <= A.length(); i++) {
            costs[0] = i;
            // nw holds the previous row's value at j - 1, the diagonal cell, before costs[j - 1]
            // is overwritten.
            int nw = i - 1;
            for (int j = 1; j <= B.length(); j++) {
                // The cell is the cheapest of deleting or inserting (+1) and keeping or replacing
                // the character (diagonal, +1 only when the letters differ).
                int cj = Math.min(1 + Math.min(costs[j], costs[j - 1]), A.charAt(i - 1) == B.charAt(j - 1) ? nw : nw + 1);
                nw = costs[j];
                costs[j] = cj;
            }
        }
        return costs[B.length()];
    }

    /**
     * Counts a near miss by the trimmed length of str1. Lengths 5 to 9 allow 1 edit, 10 or more
     * allow 2, and shorter strings never count. "helo there" (10) against "hello there" has
     * distance 1, so it is a typo.
     */
    public boolean isTypo(String str1, String str2) {
        typo = false;
        int val = str1.trim().length();
        int diff = LVdistance(str2, str1);
        if ((val >= 5 && val < 10 && diff <= 1) || (val >= 10 && diff <= 2)) {
            typo = true;
        } else {
            flag = false;
        }
        return typo;
    }

    /**
     * Keeps the recording panel open for another try. It shows the prompt for the mode and Try
     * Again, and reattaches the mic. mic_againClick makes the next press skip the arc, and the
     * panel only closes if the user cancelled.
     */
    private void micAgainClicked() {
        mic_againClick = true;
        notOptionsText.setVisibility(View.VISIBLE);
        avLoadingIndicatorView.setVisibility(View.GONE);
        if (!storeRetrieveDetails.convoSpeakEnabled()) {
            notOptionsText.setText(getResources().getText(R.string.not_among_options));
        } else {
            tryAgain.setVisibility(View.GONE);
            notOptionsText.setText(getResources().getText(R.string.try_clicking_speak_again));
        }
        tryAgain.setVisibility(View.VISIBLE);
        micButton.setOnClickListener(micClicked);
        Picasso.get().load(R.drawable.audio_icon_mic).into(micButton);
        //Reverse the mic only if it was cancelled
        if (record_cancel) {
            reverseRevealAnimation();
        }
    }

    /**
     * Counts the text view up to i over 1.5 s, showing the value with a percent sign: i = 64 ends
     * on "64%". The animator is cancelled once it reaches i.
     */
    public void animateTextView(int i, final TextView tv) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(i);
        valueAnimator.setDuration(1500);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            tv.setText(String.format("%s%%", valueAnimator1.getAnimatedValue().toString()));
            if ((Integer) valueAnimator1.getAnimatedValue() == (i)) {
                valueAnimator1.cancel();
            }
        });
        valueAnimator.start();
    }

    /**
     * Speak-mode result popup. It closes the recording panel and stops the timer. 1.3 s later,
     * once the 700 ms close and 600 ms arc are done, it shows a blurred screenshot, the correct
     * line with matched words in red, and the match percentage. Submit then grades; Skip records
     * again.
     */
    private void showDialogToType(final ArrayList<String> result) {
        reverseRevealAnimation();
        micButton.bringToFront();
        Picasso.get().load(R.drawable.audio_icon_mic).into(micButton);
        countDownTimer.cancel();
        try {
            handler.postDelayed(() -> {
                popupConvoLayout = (FrameLayout) rootView.findViewById(R.id.popup_convo_response);
                popupContainer = (LinearLayout) rootView.findViewById(R.id.popup_container);
                percentageText = (TextView) rootView.findViewById(R.id.percent_sign);
                popupConvoLayout.setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) rootView.findViewById(R.id.blurImageView);
                imageView.setImageBitmap(null);

                Rect rect = new Rect();
                ViewGroup window = (ViewGroup) currentActivity.getWindow().getDecorView();
                window.getWindowVisibleDisplayFrame(rect);
                // Draws the visible window into a bitmap for the blurred backdrop. Before Android
                // M, or without a bitmap, a plain overlay colour is used.
                Bitmap bitmap = Util.drawViewToBitmap(window, rect.right, rect.bottom, rect.left, rect.top, 3);
                try {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && bitmap != null) {
                        imageView.setImageBitmap(Blur.apply(bitmap));
                        bitmap.recycle();
                    } else {
                        //Custom Background
                        imageView.setBackgroundColor(ContextCompat.getColor(currentActivity, R.color.overlay_black));
                    }
                } catch (Exception npex) {
                    Crashlytics.logException(npex);
                }
                popupContainer.setVisibility(View.VISIBLE);
                final LinearLayout submitResponse = (LinearLayout) rootView.findViewById(R.id.submit_layout);
                LinearLayout skipResponse = (LinearLayout) rootView.findViewById(R.id.skip_layout);
                TextView colorfulAnswer = (TextView) rootView.findViewById(R.id.colorful_convo_answer);
                ImageView skipImage = (ImageView) rootView.findViewById(R.id.submit_image);
                ImageView retryImage = (ImageView) rootView.findViewById(R.id.retry_image);
                Picasso.get().load(R.drawable.new_covo_retry_icon).into(retryImage);
                Picasso.get().load(R.drawable.new_covo_proceed_con).into(skipImage);
                String word = "";
                final String answer;
                // An empty result list is matched as an empty answer.
                if (result != null && result.size() > 0) {
                    answer = result.get(0);
                } else {
                    answer = word;
                }

                // The single entry's key is the match percentage and its value the list of words
                // to highlight in the correct answer.
                final SparseArray<ArrayList> matchedwords = Constants.matching(correct_ans.toLowerCase(Locale.ENGLISH), answer.toLowerCase(Locale.ENGLISH));
                final int percentageMatch = matchedwords.keyAt(0);
                int size = matchedwords.valueAt(0).size();
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(correct_ans);
                for (int i = 0; i < size; i++) {
                    String aWord = String.valueOf(matchedwords.valueAt(0).get(i));
                    if (aWord != null) {
                        if (!aWord.trim().equals("")) {
                            int ind = correct_ans.toLowerCase(Locale.ENGLISH).indexOf(aWord.trim());
                            while (ind >= 0) {
                                // A word is coloured only where it starts a word: at index 0 or
                                // after a character that is not a letter or digit.
                                if ((ind == 0 || !Character.isLetterOrDigit(correct_ans.charAt(ind - 1)))) {
                                    if (correct_ans.length() == aWord.length() + ind) {
                                        stringBuilder.setSpan(new ForegroundColorSpan(ApplicationClass.getContext().getResources().getColor(R.color.red)), ind, aWord.length() + ind, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    } else if (correct_ans.length() > aWord.length() + ind) {
                                        if (!Character.isLetterOrDigit(correct_ans.charAt(aWord.length() + ind)) || (correct_ans.length() > aWord.length() + ind + 1 && ((Character) correct_ans.charAt(aWord.length() + ind + 1)).toString().equalsIgnoreCase(" "))) {
                                            stringBuilder.setSpan(new ForegroundColorSpan(ApplicationClass.getContext().getResources().getColor(R.color.red)), ind, aWord.length() + ind, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                }
                                // Searching again from ind + 1 finds every later occurrence of the
                                // same word.
                                ind = correct_ans.toLowerCase(Locale.ENGLISH).indexOf(aWord.trim(), ind + 1);
                            }
                        }
                    }
                }

                colorfulAnswer.setText(stringBuilder, TextView.BufferType.SPANNABLE);
                mCircleView = (CircleProgressView) rootView.findViewById(R.id.correct_percentage);
                mCircleView.setMaxValue(99f);
                mCircleView.setValue(0);
                mCircleView.setValueAnimated(percentageMatch);
                mCircleView.setTextSize(45);
                mCircleView.setUnitSize(35);
                // The gauge bar is red up to 25%, yellow up to 50% and green above, the same bands
                // answerMatcher uses for grading.
                if (percentageMatch <= 25) {
                    mCircleView.setBarColor(Color.RED);
                } else if (percentageMatch <= 50) {
                    mCircleView.setBarColor(Color.YELLOW);
                } else {
                    mCircleView.setMaxValue(100f);
                    mCircleView.setBarColor(Color.GREEN);
                }
                mCircleView.setUnitPosition(UnitPosition.BOTTOM);
                mCircleView.setRimColor(Color.parseColor("#a3000000"));
                mCircleView.setBarWidth(15);
                mCircleView.setRimWidth(15);
                // The gauge's own text and unit are transparent; percentageText shows the number
                // instead.
                mCircleView.setTextColor(Color.TRANSPARENT);
                mCircleView.setUnitColor(Color.TRANSPARENT);
                mCircleView.setTextColorAuto(false);
                percentageText.setText(String.valueOf(percentageMatch));
                animateTextView(percentageMatch, percentageText);
                mCircleView.spin();
                mCircleView.stopSpinning();
                mCircleView.setValueAnimated(percentageMatch);

                // Submit restarts the timer and grades the attempt. Passing the correct answer
                // itself always makes the text match, so percentMatch alone sets the grade.
                submitResponse.setOnClickListener(v -> {
                    Constants.playRawFile(R.raw.button);
                    countDownTimer.start();
                    ArrayList<String> correctAnsList = new ArrayList<>(Collections.singletonList(correct_ans));
                    answerMatcher(correctAnsList, percentageMatch);
                    popupConvoLayout.setVisibility(View.GONE);
                    popupContainer.setVisibility(View.GONE);
                    speakCorrectButton.setEnabled(false);
                });
                // Skip restarts the timer and presses the mic again for a new recording, with no
                // grading.
                skipResponse.setOnClickListener(v -> {
                    Constants.playRawFile(R.raw.button);
                    countDownTimer.start();
                    micButton.performClick();
                    speakCorrectButton.setEnabled(true);
                    popupConvoLayout.setVisibility(View.GONE);
                    popupContainer.setVisibility(View.GONE);
                });
            }, 1300);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows feedback on the chosen option. Status 1 plays the correct sound with a green tick.
     * Status -1 plays the wrong sound, vibrates if enabled, and shows red with a cross. Any other
     * status plays the medium sound and shows yellow with a cross. A circular colour reveal covers
     * the option, the question bubble gets the status, and then all options slide out.
     */
    private void finishAnim(View view, final int ansType) {
        //Show the mic again when speaking is enabled
        if (storeRetrieveDetails.convoSpeakEnabled() && alternativeConvo.equals("0")) {
            Picasso.get().load(R.drawable.audio_icon_mic).into(micButton);
            micButton.setBackground(getResources().getDrawable(R.drawable.draw_mic_circle));
            micButton.setVisibility(View.VISIBLE);
        }
        ImageView imageView = new ImageView(currentActivity);
        int color;
        if (ansType == 1) {
            Constants.playRawFile(R.raw.sound_convo_correct);
            color = Color.parseColor("#33cc33");
            Picasso.get().load(R.drawable.tick).into(imageView);
        } else if (ansType == -1) {
            // wrongCount counts both wrong (-1) and medium (0) answers.
            wrongCount++;
            Constants.playRawFile(R.raw.sound_convo_wrong);
            if (storeRetrieveDetails.vibEnabled()) {
                Vibrator v = (Vibrator) currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                    v.vibrate(500);
                }
            }
            color = Color.parseColor("#f44336");
            Picasso.get().load(R.drawable.wrong).into(imageView);
        } else {
            wrongCount++;
            Constants.playRawFile(R.raw.sound_convo_medium);
            color = Color.parseColor("#ffe400");
            Picasso.get().load(R.drawable.wrong).into(imageView);
        }
        // The reveal grows from the option's centre to a radius of half its width.
        int cx = (view.getWidth()) / 2;
        int cy = (view.getHeight()) / 2;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.ABSOLUTE, (float) imageView.getWidth() / 2 + 15, Animation.ABSOLUTE, (float) view.getHeight() / 2 - 25);
        scaleAnimation.setStartOffset(200);
        scaleAnimation.setDuration(200);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        // The option text's grandparent frame gets the overlays. It is the same frame loadOptions
        // shows and hides.
        ViewGroup group = (ViewGroup) view.getParent().getParent();
        final ImageView viewReveal = new ImageView(currentActivity);
        viewReveal.setMinimumWidth(group.getWidth());
        viewReveal.setMinimumHeight(group.getHeight());
        viewReveal.setVisibility(View.INVISIBLE);
        viewReveal.setImageResource(R.drawable.rectangle_reveal);
        params.setMargins(0, 20, 0, 20);


        group.addView(viewReveal);
        group.addView(imageView, params);

        // SRC_OVER paints the status colour over the reveal drawable.
        viewReveal.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_OVER);
        try {
            SupportAnimator supportAnimator =
                    ViewAnimationUtils.createCircularReveal(viewReveal, cx, cy, 0, cx);
            supportAnimator.setDuration(400);
            supportAnimator.setStartDelay(100);

            supportAnimator.start();
            imageView.startAnimation(scaleAnimation);
            supportAnimator.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {
                    try {
                        // The current question box is normally the second-last child of
                        // chatLayout; if that cast throws, the third-last child gets the status
                        // instead.
                        viewReveal.setVisibility(View.VISIBLE);
                        ((ChatQuestionBox) chatLayout.getChildAt(chatLayout.getChildCount() - 2)).setAnswerStatus(ansType);
                    } catch (Exception e) {
                        ((ChatQuestionBox) chatLayout.getChildAt(chatLayout.getChildCount() - 3)).setAnswerStatus(ansType);
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAnimationEnd() {
                    // Each option frame slides right by the list's right edge plus its own width,
                    // 100 ms apart. The last one's end hides the overlays.
                    for (int i = 0; i < optionsLay.getChildCount(); i++) {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(optionsLay.getChildAt(i), "translationX", 0, optionsLay.getRight() + optionsLay.getChildAt(i).getWidth()).setDuration(500);

                        objectAnimator.setStartDelay((i + 1) * 100);
                        objectAnimator.start();
                        if ((i + 1) == optionsLay.getChildCount()) {
                            objectAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    viewReveal.setVisibility(View.GONE);
                                    imageView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                }

                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationRepeat() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    Load the answer options for the current question.
     */
    private void loadOptions() {
        // Places the first turn's options. Tap mode shuffles the three answers into random slots,
        // hides the third if there are only two, and slides the frames in. Speak mode shows only
        // the correct line in option1 with the speak button. Both then attach listeners and start
        // the timer.
        this.micButton.setEnabled(true);
        if (!this.storeRetrieveDetails.convoSpeakEnabled()) {
            try {
                Collections.shuffle(options);
                int incr = 0;
                for (int i = 0; i < 3; i++) {
                    // With options shuffled to [3, 1, 2], option3 gets the correct answer, option1
                    // the medium and option2 the wrong one.
                    int r = options.get(i);
                    char c = chara.get(incr);
                    // The id for "option" + r is looked up by resource name, so the layout must
                    // define option1..option3.
                    int id = currentActivity.getResources().getIdentifier("option" + r, "id", currentActivity.getPackageName());

                    if (c == 'a') {
                        opt1 = (AppCompatTextView) rootView.findViewById(id);
                        opt1.setText(this.correct_ans);
                        // Tags are the database keys of the answers; addNextQuestion appends "a"
                        // to find the follow-up question.
                        opt1.setTag(convoString + "1");
                        View viewOne = (View) opt1.getParent().getParent();
                        viewOne.setVisibility(View.VISIBLE);
                    } else if (c == 'b') {
                        opt2 = (AppCompatTextView) rootView.findViewById(id);
                        opt2.setText(this.medium_ans);
                        View viewTwo = (View) opt2.getParent().getParent();
                        opt2.setTag(convoString + "2");
                        viewTwo.setVisibility(View.VISIBLE);
                    } else if (c == 'c') {
                        opt3 = (AppCompatTextView) rootView.findViewById(id);
                        if (optionCount != 2) {
                            opt3.setText(this.wrong_ans);
                            View viewThree = (View) opt3.getParent().getParent();
                            viewThree.setVisibility(View.VISIBLE);
                            opt3.setTag(convoString + "3");
                        } else {
                            View viewThree = (View) opt3.getParent().getParent();
                            viewThree.setVisibility(View.GONE);
                        }


                    }
                    incr += 1;

                }
                this.optionsLay.setVisibility(View.VISIBLE);
                final Handler handler = new Handler();
                if (alternativeConvo.equals("0")) {
                    this.micIndicatingButton.setVisibility(View.VISIBLE);
                    // In regular conversations the mic indicator opens the speak-mode dialog.
                    this.micIndicatingButton.setOnClickListener(askForUsingMicOrNot);
                    optionIndicatingPopup.setVisibility(View.GONE);
                }
                speakCorrectButton.setVisibility(View.GONE);
                for (int i = 0; i < optionsLay.getChildCount(); i++) {
                    final FrameLayout frameLayout = (FrameLayout) optionsLay.getChildAt(i);
                    // Each frame starts just left of the list and slides in over 500 ms, 100 ms
                    // after the previous one. A failed start leaves it visible in place.
                    frameLayout.setX(optionsLay.getLeft() - frameLayout.getWidth());
                    Animator objectAnimator = ObjectAnimator.ofFloat(frameLayout, "translationX",
                            (optionsLay.getLeft() - frameLayout.getWidth()),
                            0)
                            .setDuration(500);
                    objectAnimator.setStartDelay(i * 100);
                    optionsLay.invalidate();
                    try {
                        objectAnimator.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        frameLayout.setVisibility(View.VISIBLE);
                        frameLayout.setTranslationX(0);
                    }

                    // Each option's child view is enabled 20 ms after its own slide starts.
                    handler.postDelayed(() -> {
                        frameLayout.getChildAt(0).setEnabled(true);
                        frameLayout.getChildAt(0).setVisibility(View.VISIBLE);
                    }, i * 100 + 20);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            int incr = 0;
            char c;
            c = chara.get(incr);
            // Speak mode always uses option1 for the single correct line.
            int id = currentActivity.getResources().getIdentifier("option1", "id", currentActivity.getPackageName());

            if (c == 'a') {
                opt1 = (AppCompatTextView) rootView.findViewById(id);
                opt1.setText(this.correct_ans);
                opt1.setTag(convoString + "1");
                this.optionsLay.setVisibility(View.VISIBLE);

                if (alternativeConvo.equals("0")) {
                    this.micIndicatingButton.setVisibility(View.GONE);
                    optionIndicatingPopup.setVisibility(View.VISIBLE);
                    optionIndicatingPopup.setOnClickListener(askForUsingMicOrNot);
                }
                micButton.bringToFront();
                Picasso.get().load(R.drawable.audio_icon_mic).into(micButton);
                speakCorrectButton.setVisibility(View.VISIBLE);
                speakCorrectButton.setOnClickListener(speakCorrectClick);
                speakCorrectButton.setEnabled(true);
                View viewOne = (View) opt1.getParent().getParent();
                viewOne.setVisibility(View.VISIBLE);
                // The second option's text view is hidden, while the first and third are handled
                // through their frames.
                opt2.setVisibility(View.GONE);
                View viewThree = (View) opt3.getParent().getParent();
                viewThree.setVisibility(View.GONE);
            }

            final Handler handler = new Handler();
            for (int i = 0; i < optionsLay.getChildCount(); i++) {
                final FrameLayout frameLayout = (FrameLayout) optionsLay.getChildAt(i);
                frameLayout.setX(optionsLay.getLeft() - frameLayout.getWidth());
                Animator objectAnimator = ObjectAnimator.ofFloat(frameLayout, "translationX",
                        (optionsLay.getLeft() - frameLayout.getWidth()),
                        0)
                        .setDuration(500);
                objectAnimator.setStartDelay(i * 100);
                optionsLay.invalidate();
                try {
                    objectAnimator.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    frameLayout.setVisibility(View.VISIBLE);
                    frameLayout.setTranslationX(0);
                }

                handler.postDelayed(() -> {
                    frameLayout.getChildAt(0).setEnabled(true);
                    frameLayout.getChildAt(0).setVisibility(View.VISIBLE);
                }, i * 100 + 20);
            }

        }

        // Listeners and the timer come last, after the option texts are set.
        this.micButton.setOnClickListener(micClicked);
        this.enableAllOptionButtons();
        countDownTimer.start();
    }

    /**
     * Adds the next turn to the chat: the question that follows the answer tagged mOptionTag (its
     * key is the tag + "a") and an empty answer box. The question is read aloud where speech
     * works, then the answer bubble opens and the options that follow that answer are loaded.
     */
    private void addNextQuestion() {
        // The tag is copied into a final local so the answer listener below still uses this turn's
        // tag if mOptionTag changes later.
        final String tag = mOptionTag;
        chatQuestionBox = new ChatQuestionBox(currentActivity);
        chatAnswerBox = new ChatAnswerBox(currentActivity);
        chatAnswerBox.setChatPersonIcon(mCallback.getUserCharacterID());
        chatQuestionBox.setCharacter(mCallback.getCharacter());
        // Follow-up keys build on the tag. If the chosen tag were K2, this question is K2a, its
        // options are K2.1, K2.2 and K2.3, and picking K2.1 next leads to K2.1a.
        chatQuestionBox.setQuestionText(db.getData(tag + "a"));
        chatQuestionBox.setClickable(true);
        chatAnswerBox.setChatAnswerListener(new ChatAnswerListener() {
            @Override
            public void waitingForAnswer() {
                // When the answer box signals waitingForAnswer, the options for this tag load, but
                // only while lives remain.
                if (livesRemaining > 0) {
                    loadNextOptions(tag);
                }
            }
        });
        chatQuestionBox.setChatQuestionListener(new ChatQuestionListener() {
            @Override
            void afterQuestionTextShown(String message) {
                // Without working speech, the answer icon animates at once. Otherwise it waits
                // until the question has been read.
                if (ttsManager == null || !speakingWorked) {
                    chatAnswerBox.zoomOutPersonIcon(true);
                    return;
                }
                ttsManager.speak(message, voiceGenders, 1, new TTSManager.MyUtteranceListener() {
                    @Override
                    public void onStartOfSpeech(String id) {
                        speaking = true;
                    }

                    @Override
                    public void onEndOfSpeech(String id) {
                        speaking = false;
                        currentActivity.runOnUiThread(() -> {
                            chatQuestionBox.setOnClickListener(hear_question);
                            chatAnswerBox.zoomOutPersonIcon(true);
                        });
                    }

                    @Override
                    public void onErrorInSpeech(String id) {
                        speaking = false;
                        currentActivity.runOnUiThread(() -> chatAnswerBox.zoomOutPersonIcon(true));
                    }
                });
            }
        });
        chatLayout.addView(chatQuestionBox);
        chatLayout.addView(chatAnswerBox);
        // Starts the turn's animation on the question box, which shows the text and then calls the
        // listener above.
        chatQuestionBox.zoomOutPersonIcon(true);
    }

    /**
     * Loads the options for the answer tagged optionTag. It shrinks the indicators in regular
     * conversations, reads the answers under optionTag + ".1", ".2" and ".3" into shuffled slots
     * (speak mode only ".1"), slides the frames in, then attaches listeners and restarts the
     * timer.
     */
    final void loadNextOptions(String optionTag) {
        if (alternativeConvo.equals("0")) {
            ObjectAnimator animSScaleX2 = ObjectAnimator.ofFloat(micIndicatingButton, "scaleX", 1f, 0f).setDuration(500);
            ObjectAnimator animSScaleY2 = ObjectAnimator.ofFloat(micIndicatingButton, "scaleY", 1f, 0f).setDuration(500);
            ObjectAnimator animSPivotX2 = ObjectAnimator.ofFloat(micIndicatingButton, "pivotX", micIndicatingButton.getWidth() / 2);
            ObjectAnimator animPivotY2 = ObjectAnimator.ofFloat(micIndicatingButton, "pivotY", micIndicatingButton.getHeight() / 2);
            animSScaleX2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    micIndicatingButton.setVisibility(View.GONE);
                }
            });
            ObjectAnimator animScaleX3 = ObjectAnimator.ofFloat(optionIndicatingPopup, "scaleX", 1f, 0f).setDuration(500);
            ObjectAnimator animScaleY3 = ObjectAnimator.ofFloat(optionIndicatingPopup, "scaleY", 1f, 0f).setDuration(500);
            ObjectAnimator animPivotX3 = ObjectAnimator.ofFloat(optionIndicatingPopup, "pivotX", optionIndicatingPopup.getWidth() / 2);
            ObjectAnimator animPivotY3 = ObjectAnimator.ofFloat(optionIndicatingPopup, "pivotY", optionIndicatingPopup.getHeight() / 2);
            animScaleX3.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    optionIndicatingPopup.setVisibility(View.GONE);
                }
            });

            animSScaleX2.start();
            animSScaleY2.start();
            animSPivotX2.start();
            animPivotY2.start();
            animScaleX3.start();
            animScaleY3.start();
            animPivotX3.start();
            animPivotY3.start();
        }
        if (!storeRetrieveDetails.convoSpeakEnabled()) {
            Collections.shuffle(options);
            int incr = 0;
            for (int i = 0; i < 3; i++) {

                int r = options.get(i);
                char c = chara.get(incr);

                if (c == 'a') {
                    try {
                        String optionId = "option" + r;
                        int id = getResources().getIdentifier(optionId, "id", currentActivity.getPackageName());
                        opt1 = (AppCompatTextView) rootView.findViewById(id);
                        // correct_ans and the other two fields are overwritten here, so
                        // optionClicked scores against this turn's answers.
                        correct_ans = db.getData(optionTag + ".1");
                        View viewOne = (View) opt1.getParent().getParent();
                        viewOne.setVisibility(View.VISIBLE);
                        opt1.setText(this.correct_ans);
                        opt1.setTag(optionTag + ".1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (c == 'b') {
                    try {
                        String optionId = "option" + r;
                        int id = getResources().getIdentifier(optionId, "id", currentActivity.getPackageName());
                        opt2 = (AppCompatTextView) rootView.findViewById(id);
                        medium_ans = db.getData(optionTag + ".2");
                        View viewTwo = (View) opt2.getParent().getParent();
                        viewTwo.setVisibility(View.VISIBLE);
                        opt2.setText(this.medium_ans);
                        opt2.setTag(optionTag + ".2");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (c == 'c') {
                    try {
                        String optionId = "option" + r;
                        int id = getResources().getIdentifier(optionId, "id", currentActivity.getPackageName());
                        opt3 = (AppCompatTextView) rootView.findViewById(id);
                        // A turn with only two answers throws here. The catch hides the third
                        // frame and clears its text.
                        wrong_ans = db.getData(optionTag + ".3");
                        opt3.setText(this.wrong_ans);
                        opt3.setTag(optionTag + ".3");
                        View viewThree = (View) opt3.getParent().getParent();
                        viewThree.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        View viewThree = (View) opt3.getParent().getParent();
                        viewThree.setVisibility(View.GONE);
                        opt3.setText(null);
                    }

                }
                incr += 1;
            }
            // The same staggered slide-in as loadOptions, 100 ms per frame.
            for (int i = 0; i < optionsLay.getChildCount(); i++) {
                Animator objectAnimator = ObjectAnimator.ofFloat(optionsLay.getChildAt(i), "translationX",
                        (optionsLay.getLeft() - optionsLay.getChildAt(i).getWidth()),
                        0)
                        .setDuration(500);
                objectAnimator.setStartDelay(i * 100);
                try {
                    objectAnimator.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    optionsLay.getChildAt(i).setTranslationX(0);
                }
            }
        } else {
            int incr = 0;
            char c;
            c = chara.get(incr);
            // Speak mode fills option1 with the correct line, hides the other two, and enables the
            // speak button.
            int id = currentActivity.getResources().getIdentifier("option1", "id", currentActivity.getPackageName());
            if (c == 'a') {
                try {
                    opt1 = (AppCompatTextView) rootView.findViewById(id);
                    this.correct_ans = db.getData(optionTag + ".1");
                    View viewOne = (View) opt1.getParent().getParent();
                    viewOne.setVisibility(View.VISIBLE);
                    opt1.setText(this.correct_ans);
                    opt1.setTag(optionTag + ".1");
                    opt2.setVisibility(View.GONE);
                    View viewThree = (View) opt3.getParent().getParent();
                    viewThree.setVisibility(View.GONE);
                    speakCorrectButton.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < optionsLay.getChildCount(); i++) {
                Animator objectAnimator = ObjectAnimator.ofFloat(optionsLay.getChildAt(i), "translationX",
                        (optionsLay.getLeft() - optionsLay.getChildAt(i).getWidth()),
                        0)
                        .setDuration(500);
                objectAnimator.setStartDelay(i * 100);
                try {
                    objectAnimator.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    optionsLay.getChildAt(i).setTranslationX(0);
                }
            }

        }
        micButton.bringToFront();
        Picasso.get().load(R.drawable.audio_icon_mic).into(micButton);
        micButton.setOnClickListener(micClicked);
        this.enableAllOptionButtons();
        countDownTimer.start();
    }

    private void enableAllOptionButtons() {
        // All three views get optionClicked. In speak mode the second and third are hidden, so
        // only option1 can be tapped.
        this.opt1.setOnClickListener(optionClicked);
        this.opt2.setOnClickListener(optionClicked);
        this.opt3.setOnClickListener(optionClicked);
        this.opt1.setEnabled(true);
        this.opt2.setEnabled(true);
        this.opt3.setEnabled(true);
    }

    private void disableAllOptionButtons() {
        // Removing the listeners as well as disabling the views keeps a tap from being handled
        // twice while an answer is processed.
        this.opt1.setOnClickListener(null);
        this.opt2.setOnClickListener(null);
        this.opt3.setOnClickListener(null);
        this.opt1.setEnabled(false);
        this.opt2.setEnabled(false);
        this.opt3.setEnabled(false);
    }

    /**
     * Animates the controls and the chat out of view, then opens the end page.
     */

    final void endTranslateAll() {

        // The speak button fades out and the mic, cancel button, indicators and energy timer
        // shrink to nothing. Only the mic's Y scale drives the next step.
        speakCorrectButton.setAlpha(1);
        speakCorrectButton.animate().alpha(0).setDuration(1000).withLayer().start();
        Animator animScaleX = ObjectAnimator.ofFloat(micButton, "scaleX", 0f).setDuration(600);
        Animator animScaleY = ObjectAnimator.ofFloat(micButton, "scaleY", 0f).setDuration(600);
        if (alternativeConvo.equals("0")) {
            Animator animScaleX2 = ObjectAnimator.ofFloat(micIndicatingButton, "scaleX", 0f).setDuration(600);
            Animator animScaleY2 = ObjectAnimator.ofFloat(micIndicatingButton, "scaleY", 0f).setDuration(600);
            Animator animScaleX3 = ObjectAnimator.ofFloat(optionIndicatingPopup, "scaleX", 0f).setDuration(600);
            Animator animScaleY3 = ObjectAnimator.ofFloat(optionIndicatingPopup, "scaleY", 0f).setDuration(600);
            animScaleX2.start();
            animScaleY2.start();
            animScaleX3.start();
            animScaleY3.start();
        }
        Animator animScaleX4 = ObjectAnimator.ofFloat(cancelMicButton, "scaleX", 0f).setDuration(600);
        Animator animScaleY4 = ObjectAnimator.ofFloat(cancelMicButton, "scaleY", 0f).setDuration(600);
        Animator animScaleX5 = ObjectAnimator.ofFloat(energyTimerLayout, "scaleX", 0f);
        animScaleX.setDuration(600);
        Animator animScaleY5 = ObjectAnimator.ofFloat(energyTimerLayout, "scaleY", 0f);
        animScaleY.setDuration(600);
        // Once the mic has shrunk, the chat slides up by bothLayout's height while fading, and the
        // mic slides down. The end of the chat slide opens the end page.
        animScaleY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(chatScrollingView, "translationY", (mainLayout.getTop() - bothLayout.getHeight())).setDuration(1000);
                chatScrollingView.setAlpha(1);
                chatScrollingView.animate().alpha(0).setDuration(1000).withLayer().start();
                ObjectAnimator objectAnimatorMic = ObjectAnimator.ofFloat(micButton, "translationY", optionsLayout.getHeight()).setDuration(1000);
                objectAnimatorY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        callEndPage();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The slant overlay is made visible at zero alpha, and after 1 s the
                        // shrunken controls, bar and label are set to GONE.
                        convoSlanting.setVisibility(View.VISIBLE);
                        convoSlanting.setAlpha(0);
                        handler.postDelayed(() -> {
                            micButton.setVisibility(View.GONE);
                            if (alternativeConvo.equals("0")) {
                                optionIndicatingPopup.setVisibility(View.GONE);
                                micIndicatingButton.setVisibility(View.GONE);
                            }
                            energyTimerLayout.setVisibility(View.GONE);
                            topProgressBar.setVisibility(View.GONE);
                            progressTextConvo.setVisibility(View.GONE);
                        }, 1000);

                    }
                });
                try {
                    objectAnimatorY.start();
                    objectAnimatorMic.start();
                } catch (Exception e) {
                    // If the animations cannot start, the views are put into their end state at
                    // once and the end page opens directly.
                    e.printStackTrace();
                    convoSlanting.setVisibility(View.VISIBLE);
                    convoSlanting.setAlpha(0);
                    micButton.setVisibility(View.GONE);
                    energyTimerLayout.setVisibility(View.GONE);
                    if (alternativeConvo.equals("0")) {
                        micIndicatingButton.setVisibility(View.GONE);
                        optionIndicatingPopup.setVisibility(View.GONE);
                    }
                    callEndPage();
                }


            }
        });
        try {
            animScaleX.start();
            animScaleY.start();
            animScaleX4.start();
            animScaleY4.start();
            animScaleX5.start();
            animScaleY5.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Zooms the options panel to 4x over 1 s, then replaces the container with ConvoEndFragment
     * carrying the run's counters. commitAllowingStateLoss lets the swap happen even after the
     * activity's state has been saved.
     */
    private void callEndPage() {
        ObjectAnimator animateX = ObjectAnimator.ofFloat(optionsLayout, "scaleX", 4f).setDuration(1000);
        // X and Y are started separately; only the Y animator's end swaps the fragment.
        animateX.start();
        ObjectAnimator animYDown = ObjectAnimator.ofFloat(optionsLayout, "scaleY", 4f).setDuration(1000);
        animYDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Fragment mFragment = new ConvoEndFragment();
                Bundle bundle = new Bundle();
                bundle.putString("convo_path", convoPath);
                bundle.putInt("click_count", click_count);
                bundle.putInt("livesRemaining", livesRemaining);
                bundle.putInt("wrongCount", wrongCount);
                bundle.putInt("totalCount", totalCount);
                bundle.putInt("nextCount", nextCount);
                bundle.putInt("correctAnswer", correctAnswer);
                bundle.putInt("mediumAnswer", mediumAnswer);
                bundle.putBoolean("isFromReview", false);
                bundle.putString("original_setId", originalSetId);
                bundle.putBoolean("retryClicked", retryClicked);
                bundle.putInt("scoreAchieved", scoreAchieved);

                mFragment.setArguments(bundle);

                if (currentActivity != null) {
                    currentActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, mFragment)
                            .commitAllowingStateLoss();
                }
            }
        });
        try {
            animYDown.start();
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback bundle carries the same keys except nextCount, correctAnswer and
            // mediumAnswer.
            Fragment mFragment = new ConvoEndFragment();
            Bundle bundle = new Bundle();
            bundle.putString("convo_path", convoPath);
            bundle.putInt("click_count", click_count);
            bundle.putInt("livesRemaining", livesRemaining);
            bundle.putInt("wrongCount", wrongCount);
            bundle.putInt("totalCount", totalCount);
            bundle.putBoolean("isFromReview", false);
            bundle.putString("original_setId", originalSetId);
            bundle.putBoolean("retryClicked", retryClicked);
            bundle.putInt("scoreAchieved", scoreAchieved);

            mFragment.setArguments(bundle);

            if (currentActivity != null) {
                currentActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, mFragment)
                        .commitAllowingStateLoss();
            }
        }


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker t = ((ApplicationClass) currentActivity.getApplication()).getDefaultTracker();
        t.setScreenName("convo");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // Without a view there is nothing to attach the key listener to.
        if (getView() == null) {
            return;
        }
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Back is handled and consumed, so one press opens one dialog.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    try {

                        SweetAlertDialog pDialog = new SweetAlertDialog(currentActivity, SweetAlertDialog.WARNING_TYPE);
                        pDialog.setCancelable(false);
                        pDialog.showCancelButton(true);
                        pDialog.setTitleText((String) ConversationFragment.this.getResources().getText(R.string.les_warn_conf))
                                .setContentText((String) ConversationFragment.this.getResources().getText(R.string.animal_instr))
                                .setConfirmText((String) ConversationFragment.this.getResources().getText(R.string.exit))
                                .setCancelText((String) ConversationFragment.this.getResources().getText(R.string.cance));
                        pDialog.setCancelClickListener(sweetAlertDialog -> {
                            Constants.playRawFile(R.raw.button);
                            sweetAlertDialog.dismissWithAnimation();
                        }).setConfirmClickListener(sweetAlertDialog -> {
                            Constants.playRawFile(R.raw.button);
                            // Confirming stops the timer before leaving, so onFinish cannot run on
                            // the closing screen.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            sweetAlertDialog.dismissWithAnimation();
                            if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                                Intent intent = new Intent(currentActivity, HomePageActivity.class);
                                // A road-map start returns to tab 2 with its position, badge and
                                // set id; other starts just show the tabs. Both mark the exit with
                                // hasFailed.
                                if ((currentActivity.getIntent().getExtras() != null) && currentActivity.getIntent().getExtras().getBoolean("fromRoadMap", false)) {
                                    intent.putExtra("tabno", 2);
                                    intent.putExtra("fromRoadMapPosition", fromRoadMapPosition);
                                    intent.putExtra("badgePosition", badgePosition);
                                    intent.putExtra("roadMapSetId", roadMapSetId);
                                    intent.putExtra("fromRoadMap", true);
                                } else {
                                    intent.putExtra("showTabs", true);

                                }
                                intent.putExtra("hasFailed", true);
                                try {
                                    if (currentActivity != null) {
                                        startActivity(intent);
                                        currentActivity.finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        pDialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else return false;

            }
        });
    }

}
