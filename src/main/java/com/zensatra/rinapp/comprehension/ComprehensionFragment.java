/*
 * Runs a timed reading-comprehension quiz inside a host activity: it shows a story as text or as
 * text-to-speech audio, then plays a series of questions and ends on a results page. The host
 * drives the scenes through FragmentInteractionListener, calling showStory, showStoryWithInfo and
 * showQuestions, while mSceneType records which layout is on screen. showQuestions, when it leaves
 * the STORY scene, calls loadFirstQuestion. From there each answer path (an option tap, a finished
 * TC1 sorting game, a TP1 submit, or timer expiry) goes through loadNextQuestion, which advances
 * mCurrentQuestionIndex and calls loadQuestions. loadQuestions calls exit once lives run out or
 * the index passes the last question. The pieces share the score, lives, answer codes and a single
 * CountDownTimer, and the static setID and mLastTickedTime are shared by every instance; exit
 * stores the results and shows the ending page, whose buttons lead back to HomePageActivity.
 */
package com.zensatra.rinapp.comprehension;

import android.Manifest;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.CustomProgressDialog;
import com.zensatra.rinapp.commonClasses.DottedUnderlineSpan;
import com.zensatra.rinapp.commonClasses.StaticFunctions;
import com.zensatra.rinapp.comprehension.model.ComprehensionQuestion;
import com.zensatra.rinapp.comprehension.model.ComprehensionQuestionnaire;
import com.zensatra.rinapp.comprehension.model.ComprehensionStory;
import com.zensatra.rinapp.lesson.QuestionsModel;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.CircularCountProgressBar;
import com.zensatra.rinapp.supportClasses.CircularTextView;
import com.zensatra.rinapp.supportClasses.DragDropLinearLayout;
import com.zensatra.rinapp.supportClasses.PointerPopupWindow;
import com.zensatra.rinapp.supportClasses.RobotoBoldTextView;
import com.zensatra.rinapp.supportClasses.ScreenshotUtils;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;
import com.zensatra.rinapp.supportClasses.TTSManager;
import com.zensatra.rinapp.supportClasses.TouchMovementMethod;
import com.zensatra.rinapp.supportClasses.TouchableSpan;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Implements TTSManager.InitListener so that the "can't hear" button can rebuild the speech engine
 * and receive onSuccess or onFailed back in this fragment.
 */
public class ComprehensionFragment extends BaseFragment implements TTSManager.InitListener {

    /**
     * Bundle keys under which newInstance stores the story and the question list, read back in
     * onCreate.
     */
    private static final String EXTRA_STORY = "extra_story";
    private static final String EXTRA_QUESTIONNAIRE = "extra_questionnaire";
    private static final int ENTRY_DURATION = 500;
    /**
     * Time limit in milliseconds for T1 and T5 questions. The countdown ring shows whole seconds,
     * so 20000 ms gives a ring maximum of 20.
     */
    private static final long TOTAL_AVAILABLE_TIME = 20000;
    /**
     * Time limit in milliseconds for a whole TC1 sorting question, shown on the ring as 35
     * seconds.
     */
    private static final long TOTAL_TIME_TC1 = 35000;
    /**
     * Static, so it is shared by all instances. It holds the milliseconds left at the most recent
     * timer tick, and onResume restarts the timer from this value while the game is still running.
     */
    private static long mLastTickedTime;
    /**
     * Static set id passed to newInstance. A later newInstance call overwrites it for every
     * instance, and onCreateView and exit read it.
     */
    private static String setID;
    /**
     * Duration in milliseconds of the short scale and slide animations of the audio speed
     * controls.
     */
    private static final int CLICK_DURATION = 250;
    private RobotoBoldTextView mTxtvComprehensionTitle;
    private RobotoBoldTextView mTxtvComprehensionTitleExit;
    private AppCompatTextView mTxtvQuestion;
    private TextView mTxtvStoryTitle;
    private TextView mTxtvStory;
    private TextView mTxtvScore;
    private ImageView mRightIcon;
    private ImageView mLeftIcon;
    private ImageView mMidFullCircle, mLeftHalfCircle, mRightHalfCircle;
    private ImageView mMiddleRect;
    private ImageView mImgvShadowInfoLayer;
    private ImageView mImgvShadowStoryLayer;
    private TextView unableToHearLeft, unableToHearRight;
    private LinearLayout mLlytQuestionCount;
    private LinearLayout mLlytOptions;
    private RelativeLayout mRlytInfoLayer1;
    private RelativeLayout mRlytStoryTitleLayer2;
    private RelativeLayout mRlytStoryLayer3;
    private RelativeLayout mRlytQuestionsLayer4;
    private RelativeLayout mRlytOptionsLayer5;
    private RelativeLayout mRlytGame;
    private ScrollView mScrlStory;
    private FragmentActivity currentActivity;
    private ComprehensionQuestionnaire mComprehensionQuestionnaire;
    private ComprehensionStory mComprehensionStory;
    private int mHeightPixels;
    private int mWidthPixels;
    /**
     * Index of the question on screen. loadNextQuestion increments it only after the outgoing
     * animation ends, so click handlers that run before then still read the old question.
     */
    private int mCurrentQuestionIndex;
    private ImageView fabSwitch, fabBegin;
    private RelativeLayout endingPage;
    /**
     * Host activity, set in onAttach and cleared in onDetach. This is why several paths check it
     * for null before use.
     */
    private FragmentInteractionListener mListener;
    /**
     * TOTAL_AVAILABLE_LIVES is replaced in onCreateView by half the question count (1 for a single
     * question), so the 2 here only holds if that step fails.
     */
    private int wrongCount = 0, TOTAL_AVAILABLE_LIVES = 2, mCurrentlyAvailableLives;
    private LinearLayout livesLayout, submitLayout, TC1QuestionLayout;
    /**
     * gameCount indexes the current item of a TC1 question. currentScore gains 2 for each correct
     * question and loses 1 for each wrong one, so it can go below zero.
     */
    private int gameCount = 0, currentScore = 0;
    private AppCompatTextView gameQuestionText;
    private RelativeLayout gameOptionLayout1, gameOptionLayout2;
    private AppCompatTextView gameOptionText1, gameOptionText2;
    /**
     * Items of the current TC1 question. Each item's text before '#' is shown, and its last
     * character picks the box that is correct: "1" means the first box, anything else means the
     * second.
     */
    private List<String> gameQuestions;
    private ImageView submitEnd, shareEnd, fabTP1Submit;
    private LinearLayout contentLayout, compCommonTopLayout, scoreLayout;
    private TextView contentTitle, scoreTv, highScoreTv, totalScoreTv;
    private LinearLayout contentHolder;
    private ScrollView scrollView;
    private LinearLayout fullLayout, shadowFullLayout;
    private RelativeLayout scoreContentLay;
    private TextView compGuideText;
    private RelativeLayout circularProgressLayout;
    private Handler handler;
    private Vibrator vibrator;
    private String startTime, translation, currentWord, genders, compGuideScreen, roadMapSetId;
    /**
     * Maps a word as it appears in a question to its translation. setWords fills it, and the touch
     * span reads it to show the popup.
     */
    private HashMap<String, String> translatedWords = new HashMap<>();
    /**
     * Translation table keyed by upper-case word. On the first setWords call it is set to the same
     * map object that ApplicationClass holds.
     */
    private HashMap<String, String> wordsTranslations = new HashMap<>();
    private StoreRetrieveDetails storeRetrieveDetails;
    private TTSManager ttsManager;
    private CustomProgressDialog progressDialog;
    /**
     * The single translation popup kept at a time. It is dismissed before a new one is created and
     * whenever questions change or the quiz exits.
     */
    private PointerPopupWindow p;
    /**
     * Outcome of the question just left. updateQuestionCounts reads it to colour the previous
     * number in the count row.
     */
    private AnswerStatus mAnswerStatus;
    private RelativeLayout sceneRoot;
    private ProgressBar topProgressComprehension;
    private TextView progressTextComprehension;
    private View view, storyAudioIncludeLayout;
    private String originalSetId;
    private AVLoadingIndicatorView mVisualizerView;
    private SharedPreferences userSetScore;
    /**
     * Return-navigation values read from the launching intent and handed back to HomePageActivity
     * on leaving. badgePosition defaults to -1 when the extra is absent.
     */
    private int totalPassedScore, badgePosition, fromRoadMapPosition;
    private SharedPreferences.Editor editor;
    private Typeface tf, tfSemi;
    private AppCompatTextView sequenceQuestionText, tc1InstructionText;
    /**
     * On-screen order of the TP1 tiles. The drag-swap listener swaps its entries so they match
     * what the player sees.
     */
    private ArrayList<TextView> ansTextList;
    private DragDropLinearLayout sequenceAnswerList;
    private RelativeLayout sequenceTypeQuestionLay;
    private CircularCountProgressBar mCcpCountdownTimer;
    private CountDownTimer mCountDownTimer;
    /**
     * Per-answer codes sent to storeComprehensionCompletion: option taps add 1 for correct or 0
     * for wrong, and timer expiry adds -1.
     */
    private ArrayList<Integer> answerSubmitted;
    /**
     * Cleared while the back-key confirmation dialog is open, so a second back press does not
     * stack another dialog. The cancel button sets it again.
     */
    private boolean backPressedEnabled = true;
    /**
     * Records which audio button was pressed last: left is normal speed, right is slow. The expand
     * and reverse animations use it to pick their pivots, scales and order.
     */
    private boolean isLeftFirst;
    private View scoreDash1, scoreDash2;
    /**
     * Horizontal offset in pixels derived from screen density. For example, densityDpi 480 × 0.36
     * gives 172.8 px, and × 0.72 gives 345.6 px.
     */
    private float tpx;
    /**
     * The TP1 correct sequence, lower-cased with spaces and '#' removed. The tile order,
     * normalised the same way, is compared against it.
     */
    private String trim_qn;
    /**
     * Set when the story layout is shown and cleared by exit. onResume uses it to decide whether
     * to bring the switch button back.
     */
    private boolean storyShown = false;
    /**
     * Scratch array that exit reuses to split a TC1 question into its two category names.
     */
    private String[] options = new String[2];
    /**
     * Set once a question has loaded. The timer's onFinish acts only when this is true, so an
     * expiry before any question counts for nothing.
     */
    private boolean questionStarted = false;
    /**
     * True while the audio controls are in their expanded, playing state. Leaving the story while
     * it is true calls utterenceOnCompletion to fold them back.
     */
    private boolean audioStretched = false;
    /**
     * Proceed handler for the ending page. It starts exitAnim, then after a delay returns to
     * HomePageActivity with the extras that tell it which tab and road-map position to show.
     */
    private View.OnClickListener comprehension_end = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("label", "Proceed");
            eventParams.put("context", "ComprehensionFragment");
            Constants.tagEvent("ButtonClick", eventParams);
            Constants.playRawFile(R.raw.button);
            exitAnim();

            // The 1200 ms delay lets exitAnim's 1000 ms slides finish first. The guard skips
            // navigation if the activity is already finishing or destroyed.
            handler.postDelayed(() -> {
                if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                    currentActivity.supportFinishAfterTransition();
                    Intent intent = new Intent(currentActivity, HomePageActivity.class);
                    intent.putExtra("completed module", 0);
                    // Fallback set id used when the launching intent carries no extras or no
                    // "set_id".
                    String setId = "GEBL03";
                    if (currentActivity.getIntent().getExtras() != null)
                        setId = currentActivity.getIntent().getExtras().getString("set_id", "GEBL03");
                    intent.putExtra("set_id", setId);

                    // A road-map launch returns to tab 2 with its positions and set id; any other
                    // launch returns to tab 1 with tabs shown.
                    if (currentActivity.getIntent().getExtras() != null &&
                            currentActivity.getIntent().getExtras().getBoolean("fromRoadMap", false)) {
                        intent.putExtra("tabno", 2);
                        intent.putExtra("fromRoadMapPosition", fromRoadMapPosition);
                        intent.putExtra("badgePosition", badgePosition);
                        intent.putExtra("roadMapSetId", roadMapSetId);
                        intent.putExtra("fromRoadMap", true);
                    } else {
                        intent.putExtra("tabno", 1);
                        intent.putExtra("showTabs", true);
                    }


                    // Failure means no lives left. For example, a four-question set gives 2 lives,
                    // and two lost answers mark it failed.
                    if (mCurrentlyAvailableLives <= 0) {
                        intent.putExtra("hasFailed", true);
                    } else {
                        intent.putExtra("hasFailed", false);
                    }
                    startActivity(intent);
                    currentActivity.finish();
                }
            }, 1200);
        }
    };
    /**
     * Starts true. startTimer clears it and exit sets it again, and onResume restarts the timer
     * only while it is false.
     */
    private boolean gameEnded = true;
    /**
     * Set by exit. After that, onResume no longer reports onComprehensionFragmentLoad to the host.
     */
    private boolean exited = false;
    /**
     * Scene state: showStory sets STORY, showQuestions sets QUESTIONS, and showStoryWithInfo sets
     * STORY_W_INFO when the story is laid over the questions.
     */
    private SceneType mSceneType = SceneType.DEFAULT;
    /**
     * Share handler for the ending page. It captures sceneRoot as a bitmap, saves it as
     * screenshot.jpg and passes the file to shareScreenshot.
     */
    private View.OnClickListener comprehension_share = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The submit row is hidden so it does not appear in the screenshot. It is made
            // visible again whether or not capture succeeds.
            submitLayout.setVisibility(View.INVISIBLE);
            // A null bitmap means capture failed. The else branch then restores the submit row
            // itself and shows a toast.
            Bitmap screenShot = ScreenshotUtils.getScreenShot(sceneRoot);
            if (screenShot != null) {
                File saveFile = ScreenshotUtils.getMainDirectoryName(currentActivity);
                File file = ScreenshotUtils.store(screenShot, "screenshot.jpg", saveFile);
                // shareScreenshot makes the submit row visible again on the success path.
                shareScreenshot(file);
            } else {
                submitLayout.setVisibility(View.VISIBLE);
                Toast.makeText(currentActivity, getString(R.string.failed_img_capture), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Whether the current TP1 tile order matches the answer. It can already be true right after
     * shuffling, if the shuffle happens to keep the correct order.
     */
    private boolean tp1IsCorrect = false;

    public ComprehensionFragment() {
        // Required empty public constructor
    }

    /**
     * The story and questions travel in the arguments bundle, but sID goes into the static setID.
     * The most recent call therefore decides the set id for every instance.
     */
    public static ComprehensionFragment newInstance(ComprehensionStory story, ComprehensionQuestionnaire questionnaire, String sID) {
        ComprehensionFragment fragment = new ComprehensionFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_STORY, story);
        setID = sID;
        args.putParcelableArrayList(EXTRA_QUESTIONNAIRE, questionnaire);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Alpha is set to 0 before the view becomes visible, so it fades in over 1000 ms instead of
     * appearing at full opacity first.
     */
    private void fadeInContentAnimation(View v) {
        v.setAlpha(0f);
        v.animate()
                .alpha(1f)
                .setDuration(1000)
                .withLayer()
                .start();
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Lives icons are addressed by index. With 3 lives, losing one leaves 2 and empties the icon
     * at child index 2, the last one. At zero or below, every icon is emptied, which also covers a
     * count pushed below zero.
     */
    private void reduceLife() {
        --mCurrentlyAvailableLives;
        if (mCurrentlyAvailableLives <= 0) {
            for (int i = 0; i < livesLayout.getChildCount(); i++) {
                Picasso.get().load(R.drawable.bolt_empty).into(((ImageView) livesLayout.getChildAt(i)));
            }
        } else {
            Picasso.get().load(R.drawable.bolt_empty).into(((ImageView) livesLayout.getChildAt(mCurrentlyAvailableLives)));
        }
    }

    /**
     * Returns the current scene for the host, and for the crash log written in onCreateView.
     */
    SceneType getSceneType() {
        return mSceneType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If reading or casting the arguments fails, the error is logged and the fields stay null.
        // onCreateView's try block then fails on size() and sends the user home.
        Bundle args = getArguments();
        if (args != null) {
            try {
                mComprehensionStory = args.getParcelable(EXTRA_STORY);
                mComprehensionQuestionnaire = ComprehensionQuestionnaire.class.cast(args.getParcelableArrayList(EXTRA_QUESTIONNAIRE));
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_comprehension, container, false);
        Constants.tagScreen("Comprehension");
        // originalSetId is the first six characters of the set id. It forms the best-score
        // preference key and appears in the crash log.
        if (ComprehensionFragment.setID != null)
            originalSetId = ComprehensionFragment.setID.substring(0, 6);
        currentActivity = (FragmentActivity) new WeakReference<>(getActivity()).get();
        // Both fonts are loaded from asset paths named by string resources and reused for
        // question, option and result text.
        tf = Typeface.createFromAsset(currentActivity.getAssets(), getString(R.string.titillium_regular));
        tfSemi = Typeface.createFromAsset(currentActivity.getAssets(), getString(R.string.titillium_semibold));
        handler = new Handler();
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        ttsManager = TTSManager.getInstance();
        // These values are only carried through to HomePageActivity when the user leaves. Without
        // extras they stay at their defaults.
        if (currentActivity.getIntent().getExtras() != null) {
            fromRoadMapPosition = currentActivity.getIntent().getExtras().getInt("fromRoadMapPosition");
            badgePosition = currentActivity.getIntent().getExtras().getInt("badgePosition", -1);
            roadMapSetId = currentActivity.getIntent().getExtras().getString("roadMapSetId", "");
        }
        genders = storeRetrieveDetails.getUserGender();
        // Private preferences file that keeps the best score per set under "convoComp" plus the
        // six-character set id.
        userSetScore = currentActivity.getSharedPreferences("userSetScore", Context.MODE_PRIVATE);
        startTime = Constants.getCurrentTime();

        // The title, guide text and both floating buttons are looked up in the activity's layout,
        // not the fragment's, so the host layout must already contain them.
        mTxtvComprehensionTitle = currentActivity.findViewById(R.id.txtv_comprehension_title);
        mTxtvComprehensionTitleExit = view.findViewById(R.id.txtv_comprehension_title_exit);
        compGuideText = currentActivity.findViewById(R.id.comp_guide_text);
        fabSwitch = currentActivity.findViewById(R.id.fab_switch);
        fabBegin = currentActivity.findViewById(R.id.fab_begin);

        mRlytInfoLayer1 = view.findViewById(R.id.rlyt_comprehension_info_layer_1);
        mRlytStoryTitleLayer2 = view.findViewById(R.id.rlyt_comprehension_story_title_layer_2);
        mRlytStoryLayer3 = view.findViewById(R.id.rlyt_comprehension_story_layer_3);
        mRlytQuestionsLayer4 = view.findViewById(R.id.rlyt_comprehension_questions_layer_4);
        mRlytOptionsLayer5 = view.findViewById(R.id.rlyt_comprehension_options_layer_5);
        mRlytGame = view.findViewById(R.id.llyt_game);
        mRlytStoryTitleLayer2.setVisibility(View.VISIBLE);
        mRlytStoryLayer3.setVisibility(View.VISIBLE);

        livesLayout = view.findViewById(R.id.lives_layout);
        try {

            // Lives are half the question count, using integer division. 5 questions give 2 lives,
            // 4 give 2, and 1 gives 1, so a single question is still played. Only an empty set gets
            // 0 lives; then no icons are added, and loadQuestions exits at once.
            TOTAL_AVAILABLE_LIVES = mComprehensionQuestionnaire.size() == 1 ? 1 : mComprehensionQuestionnaire.size() / 2;
            mCurrentlyAvailableLives = TOTAL_AVAILABLE_LIVES;
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            // One lightning icon per life, each a square 2.5% of screen height. For example, 1920
            // px high gives 48 px icons.
            for (int i = 0; i < mCurrentlyAvailableLives; i++) {
                ImageView imv = new ImageView(getContext());
                int width = (int) (height * 2.5F / 100);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
                layoutParams.setMargins(4, 0, 4, 0);
                Picasso.get().load(R.drawable.bolt_full).into(imv);
                livesLayout.addView(imv, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log("setid:" + originalSetId + ";scene=" + (getSceneType() != null ? getSceneType() : "null"));
            Toast.makeText(ApplicationClass.getContext(), "An error occured while opening.Please try again.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getActivity(), HomePageActivity.class));
            currentActivity.finish();
        }

        fabTP1Submit = view.findViewById(R.id.fab_tp1_submit);
        Picasso.get().load(R.drawable.tick2).into(fabTP1Submit);

        mTxtvComprehensionTitle.setVisibility(View.VISIBLE);


        // Guide text for this screen. showStory skips the guide animation when it is null, empty
        // or the literal "null".
        compGuideScreen = Constants.guideMap.get("comp");

        mTxtvStoryTitle = view.findViewById(R.id.txtv_comprehension_story_title);
        mTxtvStory = view.findViewById(R.id.txtv_comprehension_story);
        storyAudioIncludeLayout = view.findViewById(R.id.includeLayout);
        fullLayout = currentActivity.findViewById(R.id.full_layout);
        shadowFullLayout = currentActivity.findViewById(R.id.shadow_guide_text_lay);
        circularProgressLayout = storyAudioIncludeLayout.findViewById(R.id.circular_progress_layout);
        scoreContentLay = view.findViewById(R.id.score_content_lay);
        sceneRoot = view.findViewById(R.id.scene_root);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // One-shot listener that places the TP1 submit button once the layout has sizes. It
        // removes itself so it runs only once.
        sceneRoot.getViewTreeObserver().addOnGlobalLayoutListener(

                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Ensure you call it only once :
                        sceneRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The button sits at 26% of screen height and halfway across. For example,
                        // 1920 × 1080 gives y 499.2 and x 540.
                        fabTP1Submit.setY(getResources().getDisplayMetrics().heightPixels * 0.26f);
                        fabTP1Submit.setX(screenWidth * 50f / 100f);
                    }

                });
        endingPage = view.findViewById(R.id.ending_page);
        contentLayout = view.findViewById(R.id.content_layout);
        compCommonTopLayout = view.findViewById(R.id.comp_common_top_layout);
        submitEnd = view.findViewById(R.id.submit_comp);
        shareEnd = view.findViewById(R.id.share_comp);
        submitLayout = view.findViewById(R.id.submit_lay);
        TC1QuestionLayout = view.findViewById(R.id.tc1_ques_lay);
        scoreDash1 = view.findViewById(R.id.score_dash1);
        scoreDash2 = view.findViewById(R.id.score_dash2);
        sequenceAnswerList = view.findViewById(R.id.sequence_qn);
        sequenceTypeQuestionLay = view.findViewById(R.id.sequencetype_ques_lay);

        Picasso.get().load(R.drawable.expand_arrow_white_right).into(submitEnd);
        Picasso.get().load(R.drawable.share_icon_white).into(shareEnd);
        mMidFullCircle = storyAudioIncludeLayout.findViewById(R.id.midFullCircle);
        mLeftHalfCircle = storyAudioIncludeLayout.findViewById(R.id.leftHalfCircle);
        mRightHalfCircle = storyAudioIncludeLayout.findViewById(R.id.rightHalfCircle);
        mMiddleRect = storyAudioIncludeLayout.findViewById(R.id.rectangle);
        unableToHearLeft = storyAudioIncludeLayout.findViewById(R.id.unable_to_hear_left);
        unableToHearRight = storyAudioIncludeLayout.findViewById(R.id.unable_to_hear_right);
        mLeftIcon = storyAudioIncludeLayout.findViewById(R.id.leftIcon);
        Picasso.get().load(R.drawable.audioicon).into(mLeftIcon);
        mRightIcon = storyAudioIncludeLayout.findViewById(R.id.rightIcon);
        Picasso.get().load(R.drawable.audioiconslow).into(mRightIcon);
        // The rectangle and all three circles of the audio control share one blue tint, so they
        // read as one shape when they split and merge.
        mMiddleRect.getBackground().setColorFilter(Color.parseColor("#49b0ff"), PorterDuff.Mode.SRC_IN);

        mMidFullCircle.getBackground().setColorFilter(Color.parseColor("#49b0ff"), PorterDuff.Mode.SRC_IN);
        mLeftHalfCircle.getBackground().setColorFilter(Color.parseColor("#49b0ff"), PorterDuff.Mode.SRC_IN);
        mRightHalfCircle.getBackground().setColorFilter(Color.parseColor("#49b0ff"), PorterDuff.Mode.SRC_IN);
        mVisualizerView = storyAudioIncludeLayout.findViewById(R.id.speakOutIndicator);
        scrollView = view.findViewById(R.id.content_report_scroll);
        scoreLayout = view.findViewById(R.id.scoreLayout);
        scoreTv = view.findViewById(R.id.yourscr);
        highScoreTv = view.findViewById(R.id.high_score);
        totalScoreTv = view.findViewById(R.id.total_score);
        sequenceQuestionText = view.findViewById(R.id.question);
        contentTitle = view.findViewById(R.id.content_report_title);
        contentHolder = view.findViewById(R.id.content_holder);
        mTxtvQuestion = view.findViewById(R.id.txtv_comprehension_question);
        AppCompatTextView instruction = view.findViewById(R.id.ques_instruction);
        mTxtvScore = view.findViewById(R.id.txtv_comprehension_score);
        gameOptionLayout1 = view.findViewById(R.id.game_option_layout1);
        gameOptionLayout2 = view.findViewById(R.id.game_option_layout2);
        gameQuestionText = view.findViewById(R.id.game_question_Text);
        tc1InstructionText = view.findViewById(R.id.tc1_ques_instruction);
        gameOptionText1 = view.findViewById(R.id.game_option_text1);
        gameOptionText2 = view.findViewById(R.id.game_option_text2);
        mLlytOptions = view.findViewById(R.id.llyt_options);
        mLlytQuestionCount = view.findViewById(R.id.llyt_question_count);
        mScrlStory = view.findViewById(R.id.scrl_story);
        mCcpCountdownTimer = view.findViewById(R.id.comprehension_countdown_timer);
        // The countdown ring starts empty until startTimer fills it.
        mCcpCountdownTimer.setProgress(0);
        mImgvShadowInfoLayer = view.findViewById(R.id.imgv_shadow_info_layer_1);
        mImgvShadowStoryLayer = view.findViewById(R.id.imgv_shadow_story_layer);
        answerSubmitted = new ArrayList<>();
        // Story title and text stay hidden until translateStoryMethod fades them in.
        mTxtvStoryTitle.setVisibility(View.GONE);
        mTxtvStory.setVisibility(View.GONE);
        gameQuestionText.setTypeface(tf);
        tc1InstructionText.setTypeface(tf);
        gameOptionText1.setTypeface(tf);
        gameOptionText2.setTypeface(tf);
        sequenceQuestionText.setTypeface(tf);
        instruction.setTypeface(tf);
        // The audio panel stays hidden until translateStoryMethod shows it in speech mode.
        storyAudioIncludeLayout.setVisibility(View.GONE);


        topProgressComprehension = view.findViewById(R.id.top_progress_comprehension);
        progressTextComprehension = view.findViewById(R.id.progress_text_comprehension);

        if (mComprehensionQuestionnaire != null) {
            // Each question is worth 10000 progress steps, so the bar can animate smoothly. For
            // example, 5 questions give a maximum of 50000, and finishing question 2 animates to
            // 20000.
            topProgressComprehension.setMax(mComprehensionQuestionnaire.size() * 10000);
            // The progress label is a caret above "answered/total", for example "^\n0/5" at the
            // start.
            progressTextComprehension.setText(String.format(Locale.US, "^\n%d/%d", mCurrentQuestionIndex, mComprehensionQuestionnaire.size()));
        }

        return view;
    }

    /**
     * The display name falls back from the user model's first name, to the stored "userName", to
     * "User". The level comes from the intent's "setNo" extra, and Constants.generateBranchLink
     * receives the image file and the message.
     */
    private void shareScreenshot(File file) {
        submitLayout.setVisibility(View.VISIBLE);
        String firstName;
        if (storeRetrieveDetails.userModelComplete.getFirstName() != null) {
            firstName = storeRetrieveDetails.userModelComplete.getFirstName();
        } else {
            firstName = storeRetrieveDetails.getStringUserDetails("userName", "");
            if (firstName.equalsIgnoreCase("")) {
                firstName = "User";
            }
        }
        String played = currentActivity != null ? currentActivity.getIntent().getIntExtra("setNo", 0) + "" : "0";
        String msg = firstName + " is now at level " + played + " on Rin Shine Academy! Can you beat that?";

        Constants.generateBranchLink(currentActivity, file, msg);
    }

    /**
     * Only one timer runs at a time: any previous timer is cancelled before a new one is built.
     * The ring shows whole seconds, so 20000 ms starts at 20, and a tick with 13400 ms left shows
     * 13.
     */
    private void startTimer(long time) {
        gameEnded = false;
        if (mCountDownTimer != null) {
            mCcpCountdownTimer.setProgress(0);
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mCcpCountdownTimer.setProgress((int) (time / 1000f));
        mCountDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Saved on every tick so onResume can restart from the remaining time after
                // onPause has cancelled the timer.
                mLastTickedTime = millisUntilFinished;
                mCcpCountdownTimer.setProgress((int) (millisUntilFinished / 1000f));
            }

            @Override
            public void onFinish() {
                // Expiry counts as a missed answer. It disables the TC1 boxes, hides the TP1
                // submit button, records -1, costs a life and moves on.
                if (questionStarted) {
                    gameOptionLayout1.setOnClickListener(null);
                    gameOptionLayout2.setOnClickListener(null);
                    fabTP1Submit.setVisibility(View.INVISIBLE);
                    mAnswerStatus = AnswerStatus.MISSED;
                    answerSubmitted.add(-1);
                    if (currentActivity != null) {
                        Constants.playRawFile(R.raw.sound_shuffle_wrong);
                        if (storeRetrieveDetails.vibEnabled()) {
                            vibrator = (Vibrator) currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator != null) {
                                vibrator.vibrate(500);
                            }
                        }
                    }
                    reduceLife();
                    loadNextQuestion();
                }
            }
        };
        mCountDownTimer.start();
    }

    /**
     * The numbered count row must exist before loadQuestions, because updateQuestionCounts colours
     * the child at the current index.
     */
    private void loadFirstQuestion() {
        loadQuestionsCount();
        fabSwitch.setScaleX(1f);
        fabSwitch.setScaleY(1f);
        fabSwitch.setAlpha(1f);
        mCurrentQuestionIndex = 0;
        loadQuestions(mCurrentQuestionIndex);
    }

    /**
     * Moves the progress label and bar to the next question, then either slides the current T1/T5
     * question out or swaps straight to the next one.
     */
    private void loadNextQuestion() {
        fabSwitch.setAlpha(1f);
        fabSwitch.setScaleX(1f);
        fabSwitch.setScaleY(1f);
        // The label shows the count after this question. For example, at index 1 of 5 it reads
        // "2/5".
        progressTextComprehension.setText(String.format(Locale.US, "^\n%d/%d", mCurrentQuestionIndex + 1, mComprehensionQuestionnaire.size()));
        // The label is centred on the new bar end. For example, index 1 of 5 with a 1000 px bar
        // and an 80 px label gives 0.4 × 1000 − 40 = 360.
        float nextPosition = ((float) ((mCurrentQuestionIndex + 1) / (float) mComprehensionQuestionnaire.size()) * (float) 100) * (float) topProgressComprehension.getWidth() / (float) 100;
        nextPosition = nextPosition - progressTextComprehension.getWidth() / 2f;
        // On the last question the label is right-aligned instead, so it stays over the bar: 1000
        // − 80 = 920.
        if (mCurrentQuestionIndex + 1 == mComprehensionQuestionnaire.size()) {
            nextPosition = ((float) ((mCurrentQuestionIndex + 1) / (float) mComprehensionQuestionnaire.size()) * (float) 100) * (float) topProgressComprehension.getWidth() / (float) 100;
            nextPosition = nextPosition - progressTextComprehension.getWidth();
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(progressTextComprehension, "x", nextPosition);
        objectAnimator.setDuration(500);

        objectAnimator.setInterpolator(new AnticipateOvershootInterpolator(0.7f));
        objectAnimator.start();

        startProgressAnimation(topProgressComprehension, (mCurrentQuestionIndex + 1) * 10000);

        // The outgoing path depends on whether the T1/T5 question layer is currently showing.
        if (mCurrentQuestionIndex < mComprehensionQuestionnaire.size()) {
            mRlytOptionsLayer5.setVisibility(View.VISIBLE);
            if (mRlytQuestionsLayer4.getVisibility() == View.VISIBLE) {
                // Without a host, this returns before advancing, so the current question stays on
                // screen.
                if (mListener == null) return;

                // In speech mode, narration stops and any expanded audio controls fold back before
                // the questions take over.
                if (mListener.isSpeechQn()) {
                    if (ttsManager != null)
                        ttsManager.stop();
                    if (audioStretched) {
                        utterenceOnCompletion();
                    }
                }

                // If the story was laid over the questions, the layout is returned to the question
                // scene first.
                if (mSceneType != SceneType.QUESTIONS) showQuestions();

                Animation animation = AnimationUtils.loadAnimation(currentActivity, R.anim.translate_question_options_to_left);
                animation.setFillAfter(true);
                mTxtvQuestion.startAnimation(animation);

                // The question and its options slide out to the left, each option starting 100 ms
                // after the previous. Only the last option's end listener loads the next question.
                for (int i = 0; i < mLlytOptions.getChildCount(); ++i) {
                    ComprehensionOptionButton optionButton = (ComprehensionOptionButton) mLlytOptions.getChildAt(i);

                    Animation anim = AnimationUtils.loadAnimation(currentActivity, R.anim.translate_question_options_to_left);
                    anim.setFillAfter(true);
                    anim.setStartOffset(100 * (i + 1));

                    if (i == mLlytOptions.getChildCount() - 1) {
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                if (p != null) {
                                    p.dismiss();
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The index is incremented here, after every outgoing animation
                                // has finished.
                                loadQuestions(++mCurrentQuestionIndex);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }

                    optionButton.startAnimation(anim);
                }
            } else {
                // For TC1 and TP1 there is no T1/T5 layer to animate out, so the game layer is
                // hidden and the next question loads at once.
                mRlytQuestionsLayer4.setVisibility(View.VISIBLE);
                mRlytGame.setVisibility(View.GONE);
                loadQuestions(++mCurrentQuestionIndex);
            }
        }
    }

    /**
     * Animates the bar's "progress" property to the target over 300 ms. A failure to start is only
     * logged.
     */
    private void startProgressAnimation(ProgressBar progressBar, int currentScore) {
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", currentScore);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        try {
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets up the question text so that each word can be touched: the word is spoken and, if a
     * translation is known, shown in a popup. Words with translations are drawn underlined and
     * bold.
     */
    public void setWords(AppCompatTextView textView, final String words) {
        if (wordsTranslations.size() == 0)
            wordsTranslations = ApplicationClass.wordsTranslations;
        if (currentActivity != null) {
            float translationTextSize = currentActivity.getResources().getDimension(R.dimen.large_text);
            textView.setTextSize(translationTextSize);
        }
        textView.setTypeface(tf);
        textView.setTextColor(Color.WHITE);
        final SpannableStringBuilder ssBuilder = new SpannableStringBuilder(words);
        String temp = words;
        int start = 0;
        int end;

        // Character offsets assume words are separated by single spaces. For "The cat sat" the
        // spans are 0–3, 4–7 and 8–11, and start advances by each word's length plus one.
        for (final String s : Arrays.asList(temp.split(" "))) {
            end = start + s.length();

            currentWord = s.trim();
            // Words containing '_' are blanks in the question and get no spans.
            if (!currentWord.contains("_")) {
                if (!storeRetrieveDetails.getLang().equals("en")) {
                    // Translations are looked up only when the app language is not "en", using the
                    // word upper-cased with special characters removed.
                    translation = getTranslation(QuestionsModel.removeSpecialChars(currentWord.trim().toUpperCase(Locale.ENGLISH)));
                }

                // An empty token, for example from two spaces in a row, gives start == end and is
                // skipped. The offset still advances past it.
                if (start < end) {
                    // Only words with a non-empty translation are drawn underlined and bold and
                    // recorded for the popup.
                    if (translation != null && !translation.equals("")) {
                        translatedWords.put(currentWord, translation);
                        DottedUnderlineSpan dottedUnderlineSpan = new DottedUnderlineSpan(-1, currentWord);
                        ssBuilder.setSpan(
                                dottedUnderlineSpan,
                                start,
                                end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );

                        ssBuilder.setSpan(
                                new StyleSpan(Typeface.BOLD),
                                start,
                                end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }

                    final int finalStart = start;
                    final int finalEnd = end;
                    // Every non-blank word gets a touch span, whether or not it has a translation.
                    ssBuilder.setSpan(
                            new TouchableSpan(start, end, words) {
                                @Override
                                public boolean onTouch(View widget, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        // The word is cut from the original string by offset, so
                                        // it matches the key stored in translatedWords.
                                        currentWord = words.substring(finalStart, finalEnd);
                                        ttsManager.speak(currentWord, genders, 1.0f, null);
                                        if (translatedWords.get(currentWord) != null) {
                                            if (p != null)
                                                p.dismiss();
                                            p = create(translatedWords.get(currentWord));
                                            // The popup points at the touch's x position, 25 px
                                            // above the word.
                                            p.showAsPointer(widget, (int) event.getX(), -25);
                                        }
                                    }
                                    // Returning true consumes every touch on the word, not only
                                    // the press.
                                    return true;
                                }

                                @Override
                                public void updateDrawState(TextPaint textPaint) {
                                    // keep the default text appearance
                                }
                            },
                            start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
            }
            start += s.length() + 1;
        }

        // For T1, only the text before '#' is shown, with the answer removed by StaticFunctions.
        // That plain text replaces the spanned text, so T1 words are not touchable.
        if (mComprehensionQuestionnaire.get(mCurrentQuestionIndex).getQnType().trim().equals("T1")) {
            textView.setText(StaticFunctions.removeAnswerFromQuestion(words.split("#")[0], mComprehensionQuestionnaire.get(mCurrentQuestionIndex).getCorrectOption()));
        } else {
            textView.setText(ssBuilder);
        }

        textView.setTextColor(Color.WHITE);
        // The spans receive touches only through this movement method.
        textView.setMovementMethod(new TouchMovementMethod());
    }

    /**
     * Returns null when the table is empty or has no entry for the word. The key is upper-cased
     * and trimmed before the lookup.
     */
    private String getTranslation(String wrd) {
        String result = null;
        if (wordsTranslations.size() > 0) {
            result = wordsTranslations.get(wrd.toUpperCase(Locale.ENGLISH).trim());
        }
        return result;
    }

    /**
     * Builds the translation popup: one line of text sized automatically between 18 and 20 dp in 2
     * dp steps, on a card background. It also stores the popup in p.
     */
    public PointerPopupWindow create(String text) {
        p = new PointerPopupWindow(currentActivity, getResources().getDimensionPixelSize(R.dimen.popup_width), getResources().getDimensionPixelSize(R.dimen.convo_person_height));
        AppCompatTextView tv = new AppCompatTextView(currentActivity);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, CircularTextView.convertDptoPixels(currentActivity, 18),
                CircularTextView.convertDptoPixels(currentActivity, 20), CircularTextView.convertDptoPixels(currentActivity, 2), TypedValue.COMPLEX_UNIT_PX);
        tv.setTextColor(Color.WHITE);
        tv.setTypeface(tf, Typeface.BOLD);
        tv.setPadding(2, tv.getPaddingTop(), 2, tv.getPaddingBottom());
        tv.setMaxLines(1);
        p.setContentView(tv);
        tv.setBackground(ContextCompat.getDrawable(currentActivity, R.drawable.namecard_new));
        // The final text colour is black, overriding the white set above, so the text shows on the
        // light card.
        tv.setTextColor(Color.BLACK);
        return p;
    }

    /**
     * Clears the old options, then either ends the quiz or builds the question at index. The
     * question's trimmed type picks the layout: T1 and T5 are tapped options, TC1 sorts items into
     * two boxes, and TP1 reorders tiles.
     */
    private void loadQuestions(int index) {
        mLlytOptions.removeAllViews();
        // Ends the quiz when no lives remain or the index is past the end. For example, with 5
        // questions an index of 5 calls exit.
        if (mCurrentlyAvailableLives == 0 || index > mComprehensionQuestionnaire.size() - 1 || index >= mComprehensionQuestionnaire.size()) {
            if (p != null) {
                p.dismiss();
            }
            exit();
        } else {
            ComprehensionQuestion comprehensionQuestion = mComprehensionQuestionnaire.get(index);
            switch (comprehensionQuestion.getQnType().trim()) {
                case "T1":
                case "T5":
                    fabSwitch.setAlpha(1f);
                    fabSwitch.setScaleY(1f);
                    fabSwitch.setScaleX(1f);
                    if (mListener != null)
                        mListener.toggleFab(true);
                    mRlytQuestionsLayer4.setVisibility(View.VISIBLE);
                    mRlytOptionsLayer5.setVisibility(View.VISIBLE);
                    mRlytGame.setVisibility(View.GONE);
                    TC1QuestionLayout.setVisibility(View.GONE);
                    sequenceTypeQuestionLay.setVisibility(View.GONE);
                    setWords(mTxtvQuestion, comprehensionQuestion.getQuestion());
                    Animation animation1 = AnimationUtils.loadAnimation(currentActivity, R.anim.translate_question_options_from_right);
                    animation1.setFillAfter(true);
                    mTxtvQuestion.startAnimation(animation1);
                    // One equally weighted button per option. Each enters 200 ms after the
                    // previous one.
                    List<String> options = comprehensionQuestion.getOptions();

                    for (int i = 0; i < options.size(); ++i) {
                        ComprehensionOptionButton optionButton = new ComprehensionOptionButton(currentActivity);
                        optionButton.setText(options.get(i));
                        optionButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                        optionButton.setOnClickListener(onClick_optionButton);
                        mLlytOptions.addView(optionButton);

                        Animation animation = AnimationUtils.loadAnimation(currentActivity, R.anim.comprehension_option_button_entry_anim);
                        animation.setFillAfter(true);
                        animation.setStartOffset(200 * i);

                        if (i == options.size() - 1) {
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The timer starts only after the last option has finished
                                    // entering, so entry animations do not use up answer time.
                                    startTimer(TOTAL_AVAILABLE_TIME);
                                    mCcpCountdownTimer.setMax((int) (TOTAL_AVAILABLE_TIME / 1000f));
                                    mListener.toggleFab(true);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }

                        optionButton.startAnimation(animation);
                    }
                    break;
                // The question text holds the two category names joined by '#', and they label the
                // two boxes. Without a '#', questions.get(1) fails.
                case "TC1":
                    mRlytOptionsLayer5.setVisibility(View.GONE);
                    mRlytStoryLayer3.setVisibility(View.GONE);
                    mRlytQuestionsLayer4.setVisibility(View.GONE);
                    mRlytInfoLayer1.setVisibility(View.VISIBLE);
                    mRlytGame.setVisibility(View.VISIBLE);
                    TC1QuestionLayout.setVisibility(View.VISIBLE);
                    sequenceTypeQuestionLay.setVisibility(View.GONE);
                    // The item position and miss count restart for each TC1 question.
                    gameCount = 0;
                    wrongCount = 0;
                    gameQuestions = comprehensionQuestion.getOptions();
                    String question = comprehensionQuestion.getQuestion();
                    List<String> questions = Arrays.asList(question.split("#"));
                    gameOptionText1.setText(questions.get(0));
                    gameOptionText2.setText(questions.get(1));
                    tc1InstructionText.setVisibility(View.VISIBLE);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(tc1InstructionText, "alpha", 0f, 1f);
                    objectAnimator.setDuration(1000);
                    try {
                        objectAnimator.start();
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                    // getGameQuestions shows the first item. The single 35-second timer covers
                    // every item of the question.
                    getGameQuestions();
                    startTimer(TOTAL_TIME_TC1);
                    mCcpCountdownTimer.setMax((int) (TOTAL_TIME_TC1 / 1000f));
                    mListener.toggleFab(true);
                    break;
                // TP1: the submit button pops in, and the answer (steps joined by '#') is shuffled
                // into draggable tiles.
                case "TP1":
                    tp1IsCorrect = false;
                    fabTP1Submit.setVisibility(View.VISIBLE);
                    fabTP1Submit.setScaleX(0f);
                    fabTP1Submit.animate()
                            .scaleX(1f)
                            .setDuration(500)
                            .withLayer()
                            .start();
                    fabTP1Submit.setScaleY(0f);
                    fabTP1Submit.animate()
                            .scaleY(1f)
                            .setDuration(500)
                            .withLayer()
                            .start();

                    sequenceAnswerList.removeAllViews();
                    mRlytQuestionsLayer4.setVisibility(View.GONE);
                    mRlytGame.setVisibility(View.VISIBLE);
                    TC1QuestionLayout.setVisibility(View.GONE);
                    sequenceTypeQuestionLay.setVisibility(View.VISIBLE);
                    String answer = comprehensionQuestion.getCorrectOption();
                    sequenceQuestionText.setText(comprehensionQuestion.getQuestion());
                    getSequenceQuestionType(answer);
                    // A 35000 ms limit, with a ring maximum of 35 to match.
                    startTimer(35000);
                    mCcpCountdownTimer.setMax(35);
                    mListener.toggleFab(true);
                    break;
            }
            // For every type, the count row is recoloured and questionStarted is set, so the
            // timer's expiry now counts.
            updateQuestionCounts();
            questionStarted = true;
        }
    }

    /**
     * Ends the quiz: it stops the timer, removes the host's buttons, tears down the story and
     * question views, stores scores and completion, and shows the ending page. The per-question
     * result list is built once the question layer has moved out.
     */
    private void exit() {
        gameEnded = true;
        storyShown = false;
        // Cancelled first, so a late expiry cannot cost a life after the quiz has ended.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        if (mListener != null) {
            mListener.toggleFab(false);
            mListener.removeFab();
        }
        exited = true;

        mLlytOptions.setVisibility(View.GONE);
        // The question text and story views are removed so they do not show behind the ending
        // page.
        mRlytQuestionsLayer4.removeView(mTxtvQuestion);
        mRlytStoryLayer3.removeAllViews();
        mRlytStoryTitleLayer2.removeAllViews();
        mRlytStoryLayer3.setBackgroundResource(android.R.color.transparent);
        mRlytStoryTitleLayer2.setBackgroundResource(android.R.color.transparent);

        Animation hideInfoLayerAnim = AnimationUtils.loadAnimation(currentActivity, R.anim.translate_info_layer_hide);
        hideInfoLayerAnim.setFillAfter(true);
        hideInfoLayerAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRlytOptionsLayer5.getLayoutParams();
                // While the info layer hides, the options layer is stretched to 80% of screen
                // height.
                params.height = (int) (mHeightPixels * 0.8f);
                mRlytOptionsLayer5.setLayoutParams(params);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRlytInfoLayer1.getLayoutParams();
                params.height = 0;
                mRlytInfoLayer1.setLayoutParams(params);
                mRlytInfoLayer1.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mRlytInfoLayer1.startAnimation(hideInfoLayerAnim);
        // The career total gains the score plus remaining lives. For example, a score of 6 with 1
        // life left adds 7.
        storeRetrieveDetails.storeCareerTotalScore(currentScore + mCurrentlyAvailableLives);

        Animation questionLayerToTopAnim = AnimationUtils.loadAnimation(currentActivity, R.anim.translate_question_layer_to_top);
        questionLayerToTopAnim.setFillAfter(true);
        questionLayerToTopAnim.setStartOffset(200);
        questionLayerToTopAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentTitle.setTypeface(tf);
                // One block per question, showing the question and its answer.
                for (int i = 0; i < mComprehensionQuestionnaire.size(); i++) {
                    LinearLayout newCont = new LinearLayout(currentActivity);
                    newCont.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    int width = CircularTextView.convertDptoPixels(currentActivity, 10);
                    layoutparams.setMargins(width, width, width, width);
                    layoutparams.weight = 1;

                    LinearLayout.LayoutParams questionTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    questionTextParams.setMargins(5, 5, 5, 5);
                    TextView questionTextView = new TextView(currentActivity);
                    TextView answerTextView = new TextView(currentActivity);
                    answerTextView.setTypeface(tf);
                    questionTextView.setTextColor(ContextCompat.getColor(currentActivity, R.color.dark_secondary_text));
                    questionTextView.setTypeface(tf);
                    questionTextView.setTextSize(18);
                    answerTextView.setTextSize(16);
                    // A TC1 block lists each category with its items, comma-separated. For
                    // "Animals#Trees" with items "dog#1", "cat#1", "oak#2", it reads "ANIMALS:
                    // dog, cat" and "TREES:  oak".
                    if (mComprehensionQuestionnaire.get(i).getQnType().trim().equals("TC1")) {
                        boolean isFirstAdded = false, isSecondAdded = false;
                        options = mComprehensionQuestionnaire.get(i).getQuestion().split("#");
                        questionTextView.setText(String.format("%s: ", options[0].toUpperCase(Locale.ENGLISH)));
                        answerTextView.setText(String.format("%s: ", options[1].toUpperCase(Locale.ENGLISH)));
                        List<String> tc1Answers = mComprehensionQuestionnaire.get(i).getOptions();

                        for (int j = 0; j < tc1Answers.size(); j++) {
                            // The last character of an item decides its category, just as
                            // getGameQuestions decides which box is correct.
                            if (tc1Answers.get(j).substring(tc1Answers.get(j).length() - 1).equals("1")) {
                                if (isFirstAdded) {
                                    questionTextView.setText(String.format("%s,", questionTextView.getText()));
                                }
                                questionTextView.setText(String.format(Locale.ENGLISH, "%s %s", questionTextView.getText(), tc1Answers.get(j).split("#")[0]));
                                isFirstAdded = true;
                            } else {
                                if (isSecondAdded) {
                                    answerTextView.setText(String.format("%s,", answerTextView.getText()));
                                }
                                answerTextView.setText(String.format(Locale.ENGLISH, "%s %s", answerTextView.getText(), tc1Answers.get(j).split("#")[0]));
                                isSecondAdded = true;
                            }
                        }
                    } else {
                        // A TP1 answer is shown one step per line, with '#' turned into line
                        // breaks.
                        if (mComprehensionQuestionnaire.get(i).getQnType().trim().equals("TP1")) {
                            answerTextView.setText(mComprehensionQuestionnaire.get(i).getCorrectOption().toUpperCase(Locale.ENGLISH).replace("#", "\n"));
                        } else
                            answerTextView.setText(mComprehensionQuestionnaire.get(i).getCorrectOption().toUpperCase(Locale.ENGLISH));
                        questionTextView.setText(mComprehensionQuestionnaire.get(i).getQuestion());
                        answerTextView.setTextColor(ContextCompat.getColor(currentActivity, R.color.dark_primary_text));
                    }
                    newCont.addView(questionTextView, questionTextParams);
                    newCont.addView(answerTextView, questionTextParams);
                    contentHolder.addView(newCont, layoutparams);
                }
                scoreTv.setText(String.format(Locale.US, "%d", currentScore));
                // The title and jingle depend only on whether any lives remain.
                if (mCurrentlyAvailableLives > 0) {
                    mTxtvComprehensionTitleExit.setText((String) getResources().getText(R.string.congrats_ending_page));
                    Constants.playRawFile(R.raw.rin_jingle);
                } else {
                    mTxtvComprehensionTitleExit.setText((String) getResources().getText(R.string.nicetry_ending_page));
                    Constants.playRawFile(R.raw.nice_try3);
                }
                // The remaining lives are shown in the high-score slot. storeCareerTotalScore(0)
                // returns the total shown beside it.
                highScoreTv.setText(String.valueOf(mCurrentlyAvailableLives));
                totalPassedScore = storeRetrieveDetails.storeCareerTotalScore(0);
                totalScoreTv.setText(String.valueOf(totalPassedScore));
                // The per-set best score is written only when beaten.
                if (currentScore > userSetScore.getInt("convoComp" + originalSetId, 0)) {
                    editor = userSetScore.edit();
                    editor.putInt("convoComp" + originalSetId, currentScore);
                    editor.apply();
                    editor.commit();
                }
                fabSwitch.setVisibility(View.GONE);
                fabBegin.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Completion is recorded only when a set id exists. It receives pass or fail (lives above
        // zero), the answer codes, start and end times, and score plus lives.
        String set = ComprehensionFragment.setID;
        if (set != null)
            storeRetrieveDetails.storeComprehensionCompletion(this, set, mCurrentlyAvailableLives > 0,
                    answerSubmitted, startTime, Constants.getCurrentTime(), currentScore + mCurrentlyAvailableLives);
        // The ending page starts appearing at once, while the question layer animates away.
        showComprehensionAtExit();
        mRlytQuestionsLayer4.startAnimation(questionLayerToTopAnim);

        mRlytGame.setVisibility(View.GONE);
        mRlytQuestionsLayer4.setVisibility(View.GONE);
        mRlytOptionsLayer5.setVisibility(View.GONE);
        mImgvShadowInfoLayer.setVisibility(View.GONE);

        if (mListener != null)
            mListener.removeFab();
    }

    /**
     * Colours the previous question's number by mAnswerStatus (missed, correct or wrong) and marks
     * the current one as active. At index 0 only the current number changes.
     */
    private void updateQuestionCounts() {
        if (mCurrentQuestionIndex > 0 && mAnswerStatus != null) {
            TextView previous = (TextView) mLlytQuestionCount.getChildAt(mCurrentQuestionIndex - 1);
            if (mAnswerStatus == AnswerStatus.MISSED) {
                previous.setTextColor(ContextCompat.getColor(currentActivity, R.color.comprehension_question_count_missed));
            } else if (mAnswerStatus == AnswerStatus.CORRECT) {
                previous.setTextColor(ContextCompat.getColor(currentActivity, R.color.comprehension_question_count_correct));
            } else if (mAnswerStatus == AnswerStatus.WRONG) {
                previous.setTextColor(ContextCompat.getColor(currentActivity, R.color.rin_red));
            }
        }

        ((TextView) mLlytQuestionCount.getChildAt(mCurrentQuestionIndex)).setTextColor(ContextCompat.getColor(currentActivity, R.color.comprehension_question_count_active));
    }

    /**
     * Both end buttons lose their listeners until the ending animation finishes and
     * endPageAnimations attaches them again, so a tap cannot act on a half-built page.
     */
    private void showComprehensionAtExit() {
        submitEnd.setOnClickListener(null);
        shareEnd.setOnClickListener(null);
        sceneRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    public void onGlobalLayout() {
                        // Ensure you call it only once :
                        sceneRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Sizes are set after layout, as shares of the scene. For a 1600 px scene:
                        // title 240 px, each dash 128 px, score block 288 px.
                        mTxtvComprehensionTitleExit.getLayoutParams().height = 15 * sceneRoot.getHeight() / 100;
                        mTxtvComprehensionTitleExit.invalidate();
                        mTxtvComprehensionTitleExit.requestLayout();

                        scoreDash1.getLayoutParams().height = 8 * sceneRoot.getHeight() / 100;
                        scoreDash1.invalidate();
                        scoreDash1.requestLayout();

                        scoreDash2.getLayoutParams().height = 8 * sceneRoot.getHeight() / 100;
                        scoreDash2.invalidate();
                        scoreDash2.requestLayout();

                        scoreLayout.getLayoutParams().height = 18 * sceneRoot.getHeight() / 100;
                        scoreLayout.invalidate();
                        scoreLayout.requestLayout();

                        // The buttons are squares of 7% of screen height. For example, 1920 px
                        // gives 134 px after integer division.
                        submitEnd.getLayoutParams().height = 7 * mHeightPixels / 100;
                        submitEnd.getLayoutParams().width = 7 * mHeightPixels / 100;
                        submitEnd.invalidate();
                        submitEnd.requestLayout();

                        shareEnd.getLayoutParams().height = 7 * mHeightPixels / 100;
                        shareEnd.getLayoutParams().width = 7 * mHeightPixels / 100;

                        shareEnd.invalidate();
                        shareEnd.requestLayout();

                        fabTP1Submit.getLayoutParams().height = 7 * mHeightPixels / 100;
                        fabTP1Submit.getLayoutParams().width = 7 * mHeightPixels / 100;
                        fabTP1Submit.invalidate();
                        fabTP1Submit.requestLayout();
                    }
                });
        endPageAnimations();
        scrollView.setVisibility(View.VISIBLE);
        contentTitle.setVisibility(View.VISIBLE);
        scoreContentLay.setVisibility(View.VISIBLE);
    }

    /**
     * The ending page fades in over 1000 ms. Then the title pops in with overshoot, the content
     * fades, and the proceed and share handlers are attached.
     */
    private void endPageAnimations() {
        Constants.tagScreen("Comprehension ending page");
        endingPage.setVisibility(View.VISIBLE);
        fabTP1Submit.setVisibility(View.INVISIBLE);
        endingPage.setAlpha(0f);
        endingPage.animate()
                .alpha(1f).
                setDuration(1000)
                .withLayer()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                        mTxtvComprehensionTitleExit.setVisibility(View.VISIBLE);
                        mTxtvComprehensionTitleExit.setScaleX(0f);
                        mTxtvComprehensionTitleExit.setScaleY(0f);
                        mTxtvComprehensionTitleExit.animate()
                                .scaleX(1f)
                                .setDuration(700)
                                .setInterpolator(new OvershootInterpolator())
                                .withLayer()
                                .start();
                        mTxtvComprehensionTitleExit.animate()
                                .scaleY(1f)
                                .setDuration(700)
                                .setInterpolator(new OvershootInterpolator())
                                .withLayer()
                                .start();

                        fadeInContentAnimation(contentLayout);
                        fadeInContentAnimation(submitLayout);
                        fadeInContentAnimation(scoreLayout);
                        submitLayout.setVisibility(View.VISIBLE);
                        submitEnd.setOnClickListener(comprehension_end);
                        // The host's begin button also proceeds, so either control leaves the
                        // ending page.
                        fabBegin.setOnClickListener(comprehension_end);
                        shareEnd.setOnClickListener(comprehension_share);
                    }
                }).start();


    }

    /**
     * Adds one numbered label per question in the inactive colour. The labels fade in 100 ms
     * apart.
     */
    private void loadQuestionsCount() {
        for (int i = 0; i < mComprehensionQuestionnaire.size(); ++i) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            TextView textView = new TextView(currentActivity);
            textView.setText(String.valueOf(i + 1));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(ContextCompat.getColor(currentActivity, R.color.comprehension_question_count_inactive));
            mLlytQuestionCount.addView(textView);

            Animation animation = AnimationUtils.loadAnimation(currentActivity, android.R.anim.fade_in);
            animation.setFillAfter(true);
            animation.setStartOffset(100 * i);
            textView.startAnimation(animation);
        }
    }

    /**
     * Sends a screen view to the analytics tracker and restores the switch button if the story was
     * shown. It refreshes the screen size used by later layout code, restarts a running timer and
     * installs the back-key handler.
     */
    @Override
    public void onResume() {
        super.onResume();
        Tracker t = ((ApplicationClass) currentActivity.getApplication()).getDefaultTracker();
        t.setScreenName("comprehension");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // The switch button returns only after the story has been shown, and only when the
        // activity was not launched as a video.
        if (currentActivity.getIntent().getExtras() != null &&
                !currentActivity.getIntent().getExtras().getBoolean("isVideo", false) && storyShown) {
            fabSwitch.setVisibility(View.VISIBLE);
            fabSwitch.setAlpha(1f);
            fabSwitch.setScaleX(1f);
            fabSwitch.setScaleY(1f);
        }

        if (mListener != null && !exited) {
            mListener.onComprehensionFragmentLoad();
        }

        mHeightPixels = getResources().getDisplayMetrics().heightPixels;
        mWidthPixels = getResources().getDisplayMetrics().widthPixels;

        // Resumes from the last tick. For example, pausing with 12400 ms left starts a new 12400
        // ms timer, because onPause cancelled the old one.
        if (!gameEnded)
            startTimer(mLastTickedTime);
        if (getView() == null) {
            return;
        }
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // The back key is handled on key-up and always consumed. It opens an exit confirmation
        // unless one is already open.
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                if (backPressedEnabled) {
                    backPressedEnabled = false;
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(currentActivity, SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.setCancelable(false);
                    sweetAlertDialog.showCancelButton(true);
                    sweetAlertDialog.setTitleText((String) getResources().getText(R.string.les_warn_conf))
                            .setContentText((String) getResources().getText(R.string.animal_instr))
                            .setConfirmText((String) getResources().getText(R.string.exit))
                            .setCancelText((String) getResources().getText(R.string.cance))
                            .setCancelClickListener(sweetAlertDialog1 -> {
                                Map<String, Object> eventParams = new HashMap<>();
                                eventParams.put("label", "cancel");
                                eventParams.put("context", "ComprehensionFragment");
                                Constants.tagEvent("ButtonClick", eventParams);
                                backPressedEnabled = true;
                                Constants.playRawFile(R.raw.button);
                                sweetAlertDialog1.dismissWithAnimation();
                            })
                            .setConfirmClickListener(sweetAlertDialog12 -> {
                                Map<String, Object> eventParams = new HashMap<>();
                                eventParams.put("label", "confirm");
                                eventParams.put("context", "ComprehensionFragment");
                                Constants.tagEvent("ButtonClick", eventParams);
                                Constants.playRawFile(R.raw.button);
                                sweetAlertDialog12.dismissWithAnimation();
                                try {
                                    if (storeRetrieveDetails.mpq != null && storeRetrieveDetails.mpq.isPlaying())
                                        storeRetrieveDetails.mpq.stop();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }

                                if (ttsManager != null)
                                    ttsManager.stop();

                                if (mCountDownTimer != null) {
                                    mCcpCountdownTimer.setProgress(0);
                                    mCountDownTimer.cancel();
                                }
                                if (mListener != null) {
                                    Intent intent = new Intent(currentActivity, HomePageActivity.class);
                                    if (currentActivity.getIntent().getExtras() != null
                                            && currentActivity.getIntent().getExtras().getBoolean("fromRoadMap", false)) {
                                        intent.putExtra("tabno", 2);
                                        intent.putExtra("fromRoadMapPosition", fromRoadMapPosition);
                                        intent.putExtra("badgePosition", badgePosition);
                                        intent.putExtra("roadMapSetId", roadMapSetId);
                                        intent.putExtra("fromRoadMap", true);
                                    } else {
                                        // Outside the road map, this path asks only for tabs to be
                                        // shown and sets no tab number.
                                        intent.putExtra("showTabs", true);
                                    }
                                    // Here, failure needs both an ended game and no lives, so
                                    // leaving mid-quiz never reports failure.
                                    if (gameEnded && mCurrentlyAvailableLives <= 0) {
                                        intent.putExtra("hasFailed", true);
                                    } else {
                                        intent.putExtra("hasFailed", false);
                                    }
                                    startActivity(intent);
                                    currentActivity.finish();
                                }
                            });
                    try {
                        sweetAlertDialog.show();
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
                return true;
            }

            return false;
        });
    }

    /**
     * The host must implement FragmentInteractionListener, otherwise attaching fails with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The timer is also cancelled in onPause. This covers destruction without a pause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) mCountDownTimer.cancel();
    }

    /**
     * Stops other media, prepares the audio controls and fills in the story, then shrinks the
     * title. The story then appears either after a 1500 ms delay or after the guide text fades.
     * The scene becomes STORY before those animations finish, and any exception is only printed.
     */
    void showStory() {
        StoreRetrieveDetails.getInstance().stopMediaPlayer(this);

        try {
            // The layer fields are looked up again if null, since this can be called from the
            // host.
            if (mRlytStoryTitleLayer2 == null)
                mRlytStoryTitleLayer2 = view.findViewById(R.id.rlyt_comprehension_story_title_layer_2);

            if (mRlytStoryLayer3 == null)
                mRlytStoryLayer3 = view.findViewById(R.id.rlyt_comprehension_story_layer_3);
            mRlytStoryTitleLayer2.setVisibility(View.VISIBLE);
            mRlytStoryLayer3.setVisibility(View.VISIBLE);

            loadAudioViews();
            mTxtvStoryTitle.setText(mComprehensionStory.getTitle());
            // In speech mode the story text is not set; the story is heard through the audio
            // controls instead.
            if (!mListener.isSpeechQn())
                mTxtvStory.setText(mComprehensionStory.getStory());

            mTxtvComprehensionTitle.animate()
                    .scaleX(0f)
                    .setDuration(700)
                    .setInterpolator(new AnticipateInterpolator())
                    .withLayer()
                    .start();
            mTxtvComprehensionTitle.animate()
                    .scaleY(0f)
                    .setDuration(700)
                    .setInterpolator(new AnticipateInterpolator())
                    .withLayer()
                    .start();
            // With no guide text, the story appears after a short delay. Otherwise the guide fades
            // first and translateGuideLayout follows.
            if (compGuideScreen == null || compGuideScreen.equalsIgnoreCase("") || compGuideScreen.equalsIgnoreCase("null")) {
                handler.postDelayed(this::translateStoryMethod, 1500);
            } else {
                compGuideText.animate()
                        .alpha(0f)
                        .setDuration(1000)
                        .withLayer()
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(android.animation.Animator animation) {
                                super.onAnimationEnd(animation);
                                translateGuideLayout();
                            }
                        })
                        .start();
            }


            mSceneType = SceneType.STORY;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the guide layout up by 10% of screen height (192 px on a 1920 px screen) and stops
     * its audio before the story appears.
     */
    private void translateGuideLayout() {
        fullLayout.animate().
                translationY(-mHeightPixels * 10.0f / 100.0f)
                .setDuration(800)
                .start();
        try {
            if (storeRetrieveDetails.mpq != null && storeRetrieveDetails.mpq.isPlaying())
                storeRetrieveDetails.mpq.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        translateStoryMethod();
    }

    /**
     * Slides the story title layer up. When that ends, the guide is hidden, the title layer is
     * pinned to the top at 33% of screen height, and the title fades in along with either the
     * audio panel (speech mode) or the story text. Meanwhile the story layer takes 70% of the
     * height at the bottom.
     */
    private void translateStoryMethod() {
        storyShown = true;
        Animation animation = AnimationUtils.loadAnimation(currentActivity, R.anim.translate_story_title_layer_up);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide, the layout params set below hold the final position instead of
                // the animation's fill.
                animation.setFillAfter(false);
                try {
                    if (storeRetrieveDetails.mpq != null && storeRetrieveDetails.mpq.isPlaying())
                        storeRetrieveDetails.mpq.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                shadowFullLayout.setVisibility(View.GONE);
                fullLayout.setVisibility(View.GONE);
                fullLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRlytStoryTitleLayer2.getLayoutParams();
                params.height = (int) (mHeightPixels * 0.33f);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // A rule value of 0 removes bottom alignment, so the layer is held only by the
                // top.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                mRlytStoryTitleLayer2.setLayoutParams(params);
                mImgvShadowStoryLayer.setVisibility(View.VISIBLE);
                Animation animation1 = AnimationUtils.loadAnimation(currentActivity, android.R.anim.fade_in);
                animation1.setFillAfter(true);
                mTxtvStoryTitle.startAnimation(animation1);
                mTxtvStoryTitle.setVisibility(View.VISIBLE);
                if (mListener != null) {
                    if (mListener.isSpeechQn()) {
                        storyAudioIncludeLayout.setVisibility(View.VISIBLE);
                    } else {
                        mTxtvStory.startAnimation(animation1);
                        mTxtvStory.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mRlytStoryTitleLayer2.startAnimation(animation);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRlytStoryLayer3.getLayoutParams();
        params.height = (int) (mHeightPixels * 0.7f);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRlytStoryLayer3.setLayoutParams(params);
        // Asks the host for the switch button that lets the player move on to the questions.
        mListener.loadSwitchFab();
    }

    /**
     * Clears the ending page: it turns the background white, removes the host's button, and over
     * 1000 ms slides the top section up by its own height and the score section down by the scene
     * height.
     */
    private void exitAnim() {
        sceneRoot.setBackgroundColor(Color.parseColor("#ffffff"));

        if (mListener != null)
            mListener.removeFab();
        ObjectAnimator topAnimator = ObjectAnimator.ofFloat(compCommonTopLayout, "translationY", -compCommonTopLayout.getHeight());
        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(scoreContentLay, "translationY", sceneRoot.getHeight());

        topAnimator.setDuration(1000);
        bottomAnimator.setDuration(1000);
        topAnimator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        try {
            topAnimator.start();
            bottomAnimator.start();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Lays the story over the questions: the title layer takes 20% of the height and the story
     * 50%, both at the bottom, and the question layer is pushed down to 80%. The scene becomes
     * STORY_W_INFO only when the question layer's animation ends.
     */
    void showStoryWithInfo() {
        StoreRetrieveDetails.getInstance().stopMediaPlayer(this);

        Animation upAnim = AnimationUtils.loadAnimation(currentActivity, R.anim.translate_story_title_layer_half_down);
        upAnim.setDuration(600);
        upAnim.setFillAfter(true);
        mRlytStoryTitleLayer2.startAnimation(upAnim);

        RelativeLayout.LayoutParams upLayerLayoutParam = (RelativeLayout.LayoutParams) mRlytStoryTitleLayer2.getLayoutParams();
        upLayerLayoutParam.height = (int) (mHeightPixels * 0.2f);
        upLayerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        upLayerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRlytStoryTitleLayer2.setLayoutParams(upLayerLayoutParam);
        mRlytStoryTitleLayer2.setVisibility(View.VISIBLE);
        // showQuestions detaches the title and scroll views, so they are reattached here only if
        // missing.
        if (mRlytStoryTitleLayer2.getChildCount() == 0) {
            mRlytStoryTitleLayer2.addView(mTxtvStoryTitle);
        }

        Animation downAnim = AnimationUtils.loadAnimation(currentActivity, R.anim.translate_story_layer_down);
        downAnim.setFillAfter(true);
        downAnim.setDuration(600);
        mRlytStoryLayer3.startAnimation(downAnim);

        RelativeLayout.LayoutParams downLayerLayoutParam = (RelativeLayout.LayoutParams) mRlytStoryLayer3.getLayoutParams();
        downLayerLayoutParam.height = (int) (mHeightPixels * 0.5f);
        downLayerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRlytStoryLayer3.setLayoutParams(downLayerLayoutParam);
        mRlytStoryLayer3.setVisibility(View.VISIBLE);
        if (mRlytStoryLayer3.indexOfChild(mScrlStory) == -1)
            mRlytStoryLayer3.addView(mScrlStory);

        Animation anim = AnimationUtils.loadAnimation(currentActivity, R.anim.translate_question_layer_bottom);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                loadAudioViews();
                RelativeLayout.LayoutParams questionLayerLayoutParam = (RelativeLayout.LayoutParams) mRlytQuestionsLayer4.getLayoutParams();
                questionLayerLayoutParam.height = (int) (mHeightPixels * 0.8f);
                questionLayerLayoutParam.addRule(RelativeLayout.BELOW, 0);
                questionLayerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mRlytQuestionsLayer4.setLayoutParams(questionLayerLayoutParam);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mListener.toggleFab(true);
                mSceneType = SceneType.STORY_W_INFO;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mRlytQuestionsLayer4.startAnimation(anim);
    }

    /**
     * Stops narration, then moves to the question layout. From STORY it shows the info layer and
     * slides the story out, then loads the first question. From STORY_W_INFO it only slides the
     * story away and re-enables the button, keeping the current question.
     */
    void showQuestions() {
        circularProgressLayout.setVisibility(View.INVISIBLE);
        if (mListener != null && mListener.isSpeechQn()) {
            if (ttsManager != null)
                ttsManager.stop();
            if (audioStretched)
                utterenceOnCompletion();
        }
        if (mSceneType == SceneType.STORY) {
            Animation infoLayerShowAnim = AnimationUtils.loadAnimation(currentActivity, R.anim.translate_info_layer_show);
            infoLayerShowAnim.setFillAfter(true);
            infoLayerShowAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Lives, score and timer are hidden when the info layer starts moving; their
                    // own slide-ins are offset by 500 ms.
                    livesLayout.setVisibility(View.INVISIBLE);
                    mTxtvScore.setVisibility(View.INVISIBLE);
                    mCcpCountdownTimer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mRlytInfoLayer1.startAnimation(infoLayerShowAnim);
            mRlytInfoLayer1.setVisibility(View.VISIBLE);
            Animation rightToLeftAnimation =
                    AnimationUtils.loadAnimation(currentActivity,
                            R.anim.slide_in_from_right_comprehension);
            rightToLeftAnimation.setFillAfter(true);
            rightToLeftAnimation.setStartOffset(500);

            Animation animationFromLeftToRight =
                    AnimationUtils.loadAnimation(currentActivity,
                            R.anim.slide_in_from_left_comprehension);
            animationFromLeftToRight.setFillAfter(true);
            animationFromLeftToRight.setStartOffset(500);

            Animation animationFromTopToDown =
                    AnimationUtils.loadAnimation(currentActivity,
                            R.anim.slide_in_from_top_comprehension);
            animationFromTopToDown.setFillAfter(true);
            animationFromTopToDown.setStartOffset(500);
            livesLayout.setVisibility(View.VISIBLE);
            mTxtvScore.setVisibility(View.VISIBLE);
            mCcpCountdownTimer.setVisibility(View.VISIBLE);

            livesLayout.startAnimation(rightToLeftAnimation);
            mTxtvScore.startAnimation(animationFromLeftToRight);
            mCcpCountdownTimer.startAnimation(animationFromTopToDown);

            RelativeLayout.LayoutParams infoLayerLayoutParam = (RelativeLayout.LayoutParams) mRlytInfoLayer1.getLayoutParams();
            // The info layer takes a third of the screen, for example 640 px of 1920.
            infoLayerLayoutParam.height = (int) (mHeightPixels * 0.33f);
            mRlytInfoLayer1.setLayoutParams(infoLayerLayoutParam);

            Animation downAnim = AnimationUtils.loadAnimation(currentActivity, R.anim.translate_story_layer_out);
            downAnim.setFillAfter(true);
            downAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mImgvShadowInfoLayer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The story views are detached at the end and reattached by showStoryWithInfo
                    // if the story is shown again.
                    mRlytStoryLayer3.removeView(mScrlStory);
                    mRlytStoryTitleLayer2.removeView(mTxtvStoryTitle);
                    mSceneType = SceneType.QUESTIONS;
                    // Only the first move from STORY to questions starts the quiz here.
                    loadFirstQuestion();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mRlytStoryLayer3.startAnimation(downAnim);
        } else if (mSceneType == SceneType.STORY_W_INFO) {
            Animation upAnim = AnimationUtils.loadAnimation(currentActivity, R.anim.translate_story_title_layer_half_up);
            upAnim.setDuration(600);
            upAnim.setFillAfter(true);
            mRlytStoryTitleLayer2.startAnimation(upAnim);
            mRlytStoryTitleLayer2.setVisibility(View.GONE);

            Animation downAnim = AnimationUtils.loadAnimation(currentActivity, R.anim.translate_story_layer_up);
            downAnim.setFillAfter(true);
            downAnim.setDuration(600);
            downAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mImgvShadowInfoLayer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRlytStoryLayer3.removeView(mScrlStory);
                    mRlytStoryTitleLayer2.removeView(mTxtvStoryTitle);
                    mListener.toggleFab(true);
                    mSceneType = SceneType.QUESTIONS;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mRlytStoryLayer3.startAnimation(downAnim);
        }
        Animation anim = AnimationUtils.loadAnimation(currentActivity, R.anim.translate_question_layer_up);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Fill is switched on when the slide starts, and off at the end once the new
                // layout params hold the layer below the info layer.
                anim.setFillAfter(true);
                anim.setFillBefore(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams questionLayerLayoutParam = (RelativeLayout.LayoutParams) mRlytQuestionsLayer4.getLayoutParams();
                // The question layer settles at 20% of screen height, directly below the info
                // layer.
                questionLayerLayoutParam.height = (int) (mHeightPixels * 0.2f);
                questionLayerLayoutParam.addRule(RelativeLayout.BELOW, mRlytInfoLayer1.getId());
                questionLayerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                mRlytQuestionsLayer4.setLayoutParams(questionLayerLayoutParam);
                anim.setFillAfter(false);
                anim.setFillBefore(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mRlytQuestionsLayer4.startAnimation(anim);
        // Only T1 and T5 use the question layer; TC1 and TP1 draw in the game layer.
        if (mComprehensionQuestionnaire.get(mCurrentQuestionIndex).getQnType().trim().equalsIgnoreCase("T1") || mComprehensionQuestionnaire.get(mCurrentQuestionIndex).getQnType().trim().equalsIgnoreCase("T5"))
            mRlytQuestionsLayer4.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams gameLayoutParams = (RelativeLayout.LayoutParams) mRlytGame.getLayoutParams();
        gameLayoutParams.height = (int) (mHeightPixels * 0.7f);
        mRlytGame.setLayoutParams(gameLayoutParams);

        LinearLayout.LayoutParams optionsLayoutParams = (LinearLayout.LayoutParams) gameOptionLayout1.getLayoutParams();
        // Each TC1 box is a square 45% of screen width, for example 486 px on a 1080 px screen.
        optionsLayoutParams.width = (int) (mWidthPixels * 0.45f);
        optionsLayoutParams.height = (int) (mWidthPixels * 0.45f);
        gameOptionLayout1.setLayoutParams(optionsLayoutParams);
        gameOptionLayout2.setLayoutParams(optionsLayoutParams);

        RelativeLayout.LayoutParams layoutParam5 = (RelativeLayout.LayoutParams) mRlytOptionsLayer5.getLayoutParams();
        layoutParam5.height = (mHeightPixels / 2);
        mRlytOptionsLayer5.setLayoutParams(layoutParam5);
    }

    /**
     * Slides the current TC1 item out to the left over 1000 ms, then hides it and moves to the
     * next item. After the second miss it fails the whole question instead.
     */
    private void nextQuestAnim() {
        ObjectAnimator left = ObjectAnimator.ofFloat(gameQuestionText, "translationX", 0, mRlytGame.getLeft() - gameQuestionText.getWidth());
        left.setDuration(1000);
        left.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                gameQuestionText.setVisibility(View.GONE);
                gameQuestionText.setTranslationX(0);
                gameOptionLayout1.setVisibility(View.GONE);
                gameOptionLayout2.setVisibility(View.GONE);
                ++gameCount;
                // One miss is allowed. On the second miss, for example, wrongCount reaches 2: the
                // question scores −1, costs a life and the quiz moves to the next question.
                if (wrongCount < 2) {
                    getGameQuestions();
                    mAnswerStatus = AnswerStatus.CORRECT;
                } else {
                    gameCount = 0;
                    wrongCount = 0;
                    mAnswerStatus = AnswerStatus.WRONG;
                    currentScore -= 1;
                    mTxtvScore.setText(String.valueOf(currentScore));

                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                    reduceLife();
                    loadNextQuestion();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        try {
            left.start();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Shows the item at gameCount and tags which box is correct, then slides it in from the right.
     * Once all items are done, the question scores +2 and the quiz moves on; for example, 4 items
     * finish when gameCount reaches 4.
     */
    private void getGameQuestions() {
        if (gameCount < gameQuestions.size()) {
            // The last character picks the correct box. For example, "apple#1" makes the first box
            // correct.
            String answer = gameQuestions.get(gameCount).substring(gameQuestions.get(gameCount).length() - 1);
            String[] separated = gameQuestions.get(gameCount).split("#");
            gameQuestionText.setText(separated[0]);

            if (answer.equals("1")) {
                gameOptionLayout1.setTag("correct");
                gameOptionLayout2.setTag("wrong");
            } else {
                gameOptionLayout1.setTag("wrong");
                gameOptionLayout2.setTag("correct");
            }

            ObjectAnimator back = ObjectAnimator.ofFloat(gameQuestionText, "translationX", sceneRoot.getRight() + gameQuestionText.getWidth(), 0);
            back.setDuration(1000);

            back.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    gameQuestionText.setTextColor(ContextCompat.getColor(currentActivity, R.color.white));
                    gameQuestionText.setVisibility(View.VISIBLE);
                    gameOptionLayout1.setVisibility(View.VISIBLE);
                    gameOptionLayout2.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The boxes become clickable only after the slide-in ends, so a tap during the
                    // animation is not counted.
                    gameOptionLayout1.setOnClickListener(gameOptionsOnClick);
                    gameOptionLayout2.setOnClickListener(gameOptionsOnClick);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            try {
                back.start();
            } catch (Exception e) {
                Timber.e(e);
            }
        } else {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }

            currentScore += 2;
            mTxtvScore.setText(String.valueOf(currentScore));
            loadNextQuestion();
        }
    }

    /**
     * Callbacks the host activity implements. isSpeechQn chooses between the spoken and the
     * written story, and the others control the host's floating buttons and report that this
     * fragment has loaded.
     */
    interface FragmentInteractionListener {
        void toggleFab(boolean enable);

        void loadSwitchFab();

        void removeFab();

        void onComprehensionFragmentLoad();

        Boolean isSpeechQn();
    }

    /**
     * Called when the speech engine rebuilt by the "can't hear" button is ready. It closes the
     * progress dialog and replays the story at the last chosen rate.
     */
    @Override
    public void onSuccess() {
        if (progressDialog != null) {
            progressDialog.cancelProgress();
            progressDialog.dismissProgress();
        }
        speakOutQuestion(mComprehensionStory.getStory(), genders, floatRate);
    }

    /**
     * Speech rate of the last played story: 1.0 for the normal button, 0.5 for the slow one.
     * onSuccess reuses it so a rebuilt engine keeps the same speed.
     */
    private float floatRate = 1.0f;

    /**
     * On failure only the dialog closes. The audio controls stay in their expanded state.
     */
    @Override
    public void onFailed() {
        if (progressDialog != null) {
            progressDialog.cancelProgress();
            progressDialog.dismissProgress();
        }
    }

    /**
     * Speaks the story with callbacks that update the audio controls. The callbacks switch to the
     * UI thread before touching views, and speech errors are ignored.
     */
    private void speakOutQuestion(String currentQuestion, String gender, float rate) {
        ttsManager.speak(currentQuestion, gender, rate, new TTSManager.MyUtteranceListener() {
            @Override
            public void onStartOfSpeech(String utteranceId) {
                currentActivity.runOnUiThread(() -> {
                    circularProgressLayout.setVisibility(View.GONE);
                    circularProgressLayout.setAlpha(0f);
                    mVisualizerView.setVisibility(View.VISIBLE);
                    mVisualizerView.setAlpha(1f);
                });
            }

            @Override
            public void onEndOfSpeech(String utteranceId) {
                // When speech ends, the controls fold back to the two speed buttons.
                currentActivity.runOnUiThread(() -> {
                    utterenceOnCompletion();
                });
            }

            @Override
            public void onErrorInSpeech(String utteranceId) {

            }
        });

    }

    /**
     * Drops the current speech engine and builds a new one with this fragment as listener. The
     * result arrives in onSuccess or onFailed while a progress dialog is shown.
     */
    private View.OnClickListener cantHearInitializeTTs = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("label", "cant hear");
            eventParams.put("context", "ComprehensionFragment");
            Constants.tagEvent("ButtonClick", eventParams);
            ttsManager.clearInstance();
            progressDialog = new CustomProgressDialog(currentActivity);
            progressDialog.setProgressTitle("Please Wait");
            progressDialog.setProgressDescription("Initializing Audio..");
            progressDialog.showProgress();
            ttsManager = TTSManager.getInstance(ComprehensionFragment.this);
        }
    };

    /**
     * Requests storage and audio permissions when neither is granted. Then it hides the control
     * parts and waits for layout to play the opening animation.
     */
    private void loadAudioViews() {
        PackageManager pm = currentActivity.getPackageManager();
        int isResultWrite = pm.checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                currentActivity.getApplicationContext().getPackageName());
        int isResultAudio = pm.checkPermission(
                Manifest.permission.RECORD_AUDIO,
                currentActivity.getApplicationContext().getPackageName());
        if (isResultWrite != PackageManager.PERMISSION_GRANTED && isResultAudio != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    currentActivity,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
                    },
                    1
            );
        }

        mLeftHalfCircle.setVisibility(View.INVISIBLE);
        mRightHalfCircle.setVisibility(View.INVISIBLE);
        mMiddleRect.setVisibility(View.INVISIBLE);
        mLeftIcon.setVisibility(View.INVISIBLE);
        mRightIcon.setVisibility(View.INVISIBLE);
        // The opening animation needs mMiddleRect's measured size, so it runs from a one-shot
        // layout listener.
        mMiddleRect.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayout_mMiddleRect);
    }

    /**
     * Normal-speed button: it expands the control toward the left and then the right. It shows the
     * loading ring and a "can't hear" action in place of the right icon, and reads the story at
     * rate 1.0.
     */
    private View.OnClickListener onClick_leftIcon = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("label", "speaker(audioNormal)");
            eventParams.put("context", "ComprehensionFragment");
            Constants.tagEvent("ButtonClick", eventParams);
            isLeftFirst = true;
            unableToHearLeft.setVisibility(View.INVISIBLE);
            unableToHearRight.setVisibility(View.INVISIBLE);
            unableToHearLeft.setAlpha(0f);
            unableToHearRight.setAlpha(0f);
            mLeftIcon.setVisibility(View.VISIBLE);
            mRightIcon.setVisibility(View.VISIBLE);
            mLeftIcon.setAlpha(1f);
            mRightIcon.setAlpha(1f);
            leftAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    unableToHearRight.bringToFront();
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    rightAnimation();
                    circularProgressLayout.setVisibility(View.VISIBLE);
                    circularProgressLayout.setAlpha(1f);
                    mRightIcon.setVisibility(View.INVISIBLE);
                    mRightIcon.setAlpha(0f);
                    mRightIcon.setOnClickListener(null);
                    unableToHearRight.setVisibility(View.VISIBLE);
                    unableToHearRight.setAlpha(1f);
                    unableToHearRight.setOnClickListener(cantHearInitializeTTs);
                    mVisualizerView.setVisibility(View.GONE);
                    mVisualizerView.setAlpha(0f);
                    floatRate = 1.0f;
                    audioStretched = true;
                    speakOutQuestion(mComprehensionStory.getStory(), genders, floatRate);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Both icons lose their listeners until the reverse animation sets them again after
            // speech ends.
            mLeftIcon.setOnClickListener(null);
            mRightIcon.setOnClickListener(null);
        }
    };
    /**
     * Slow button: the mirror of the left handler. It expands right first, puts "can't hear" in
     * place of the left icon, and reads at rate 0.5.
     */
    private View.OnClickListener onClick_rightIcon = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("label", "tortoise(audioSlow)");
            eventParams.put("context", "ComprehensionFragment");
            Constants.tagEvent("ButtonClick", eventParams);
            isLeftFirst = false;
            rightAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    unableToHearLeft.bringToFront();
                    unableToHearRight.setVisibility(View.GONE);
                    unableToHearRight.setAlpha(0f);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    leftAnimation();
                    circularProgressLayout.setVisibility(View.VISIBLE);
                    circularProgressLayout.setAlpha(1f);
                    mVisualizerView.setVisibility(View.GONE);
                    mVisualizerView.setAlpha(0f);
                    mLeftIcon.setVisibility(View.INVISIBLE);
                    mLeftIcon.setAlpha(0f);
                    mLeftIcon.setOnClickListener(null);
                    unableToHearLeft.setVisibility(View.VISIBLE);
                    unableToHearLeft.setAlpha(1f);
                    unableToHearLeft.setOnClickListener(cantHearInitializeTTs);
                    floatRate = 0.5f;
                    audioStretched = true;
                    speakOutQuestion(mComprehensionStory.getStory(), genders, floatRate);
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
     * Splits the answer on '#' into tiles and shuffles them. For "Wake up#Brush#Eat", trim_qn
     * becomes "wakeupbrusheat", and a shuffle that keeps this order already counts as correct.
     */
    private void getSequenceQuestionType(String answer) {
        ansTextList = new ArrayList<>();
        ArrayList<Question> QuestionList = new ArrayList<>();
        String[] seperated = answer.split("#");
        trim_qn = answer.trim().toLowerCase(Locale.ENGLISH);
        trim_qn = trim_qn.replace(" ", "").replace("#", "").trim();
        for (int i = 0; i < seperated.length; i++) {
            QuestionList.add(new Question(i, seperated[i]));
        }
        Collections.shuffle(QuestionList);
        StringBuilder shuffledOrder = new StringBuilder();
        for (Question q : QuestionList) {
            shuffledOrder.append(q.getText());
        }
        tp1IsCorrect = trim_qn.equals(shuffledOrder.toString().replace(" ", "").trim().toLowerCase(Locale.ENGLISH));
        for (int j = 0; j < QuestionList.size(); j++) {
            addToOptionsLay(QuestionList.get(j), j);
        }
    }

    /**
     * Adds one tile tagged with its shuffled position. It makes every tile draggable, and it sets
     * the handlers for swaps and for the submit button.
     */
    private void addToOptionsLay(Question question, int ansPosition) {
        TextView tv = new TextView(currentActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 10, 10, 10);
        layoutParams.weight = 1;

        tv.setTag(ansPosition);
        float textSize = currentActivity.getResources().getDimension(R.dimen.small_text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(5, 8, 5, 8);
        tv.setLayoutParams(layoutParams);
        tv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        tv.setTypeface(tfSemi);
        tv.setTextSize(16);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.rin_blue));
        tv.setText(String.valueOf(question.getText()));
        ansTextList.add(tv);
        sequenceAnswerList.addView(tv);
        // Each time a tile is added, every tile is made draggable again and the swap listener is
        // set again; the last one set is the one that runs.
        for (int k = 0; k < sequenceAnswerList.getChildCount(); k++) {
            View view = sequenceAnswerList.getChildAt(k);
            sequenceAnswerList.setViewDraggable(view, view);
            sequenceAnswerList.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {

                // The list entries are swapped to mirror the dragged tiles, so concatenating them
                // gives the on-screen order.
                ansTextList.set(firstPosition, (TextView) secondView);
                ansTextList.set(secondPosition, (TextView) firstView);

                StringBuilder checkQuestion = new StringBuilder();

                for (TextView tV : ansTextList) {
                    checkQuestion.append(tV.getText().toString());
                    // The text is normalised after each append, so the result matches trim_qn's
                    // lower-case form without spaces.
                    checkQuestion = new StringBuilder(checkQuestion.toString().replace(" ", "").trim().toLowerCase(Locale.ENGLISH));
                }
                if (trim_qn.equals(checkQuestion.toString())) {
                    tp1IsCorrect = true;
                    // A matching order submits by itself, without waiting for a tap.
                    fabTP1Submit.performClick();
                } else {
                    tp1IsCorrect = false;
                }
            });
        }

        // The submit button shrinks away, and the answer is judged 500 ms later.
        fabTP1Submit.setOnClickListener(v -> {
            fabTP1Submit.animate()
                    .scaleX(0f)
                    .setDuration(500)
                    .withLayer()
                    .start();
            fabTP1Submit.animate()
                    .scaleY(0f)
                    .setDuration(500)
                    .withLayer()
                    .start();
            handler.postDelayed(() -> {
                if (tp1IsCorrect) {
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                    Constants.playRawFile(R.raw.sound_shuffle_correct);
                    mAnswerStatus = AnswerStatus.CORRECT;
                    currentScore += 2;
                    mTxtvScore.setText(String.valueOf(currentScore));
                    fabTP1Submit.setVisibility(View.INVISIBLE);
                    loadNextQuestion();
                } else {
                    // A wrong order goes through the timer's expiry path: it records -1, costs a
                    // life and moves on.
                    mCountDownTimer.onFinish();
                }
            }, 500);
        });
    }

    /**
     * Pairs a tile's text with its original position in the answer. Only the text is read here.
     */
    private class Question {
        private int index;
        private String text;

        private Question(int index, String text) {
            this.index = index;
            this.text = text;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

    }

    /**
     * Opening animation of the audio control, run once after layout. The full circle pops in and
     * splits into two half circles that move apart while the rectangle grows between them. Then
     * both speed icons pop in and become clickable.
     */
    public ViewTreeObserver.OnGlobalLayoutListener onGlobalLayout_mMiddleRect = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            mMiddleRect.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            Animation claim = new ScaleAnimation(
                    0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            claim.setDuration(500);
            claim.setInterpolator(new OvershootInterpolator());
            claim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLeftHalfCircle.setVisibility(View.VISIBLE);
                    mRightHalfCircle.setVisibility(View.VISIBLE);
                    mMidFullCircle.setVisibility(View.INVISIBLE);
                    // The halves start 0.72 × densityDpi apart, for example 345.6 px at 480 dpi,
                    // and move back by 0.36 × densityDpi (172.8 px).
                    tpx = currentActivity.getResources().getDisplayMetrics().densityDpi * 0.72f;

                    mLeftHalfCircle.setTranslationX(tpx);
                    mRightHalfCircle.setTranslationX(-tpx);

                    // The rectangle grows from zero to half width around its centre while the
                    // halves slide out.
                    Animation mAnim = new ScaleAnimation(
                            0.f, .5f, 1f, 1f,
                            Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    mAnim.setDuration(500);
                    mAnim.setFillAfter(true);
                    mAnim.setInterpolator(new OvershootInterpolator());
                    mAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mMiddleRect.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tpx = currentActivity.getResources().getDisplayMetrics().densityDpi * 0.36f;

                            Animation leftIcon = new ScaleAnimation(
                                    0f, 1f, 0f, 1f,
                                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                            leftIcon.setDuration(CLICK_DURATION);
                            leftIcon.setInterpolator(new OvershootInterpolator());

                            Animation rightIcon = new ScaleAnimation(
                                    0f, 1f, 0f, 1f,
                                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                            rightIcon.setDuration(CLICK_DURATION);
                            rightIcon.setInterpolator(new OvershootInterpolator());

                            mLeftIcon.startAnimation(rightIcon);
                            mRightIcon.startAnimation(leftIcon);
                            mLeftIcon.setVisibility(View.VISIBLE);
                            mRightIcon.setVisibility(View.VISIBLE);

                            // Clicks are enabled only once the icons have appeared.
                            mLeftIcon.setOnClickListener(onClick_leftIcon);
                            mRightIcon.setOnClickListener(onClick_rightIcon);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    tpx = currentActivity.getResources().getDisplayMetrics().densityDpi * 0.36f;

                    Animation leftHalfAnim = new TranslateAnimation(
                            0, -tpx, 0, 0
                    );
                    leftHalfAnim.setDuration(500);
                    leftHalfAnim.setFillAfter(true);
                    leftHalfAnim.setInterpolator(new OvershootInterpolator());

                    Animation rightHalfAnim = new TranslateAnimation(
                            0, tpx, 0, 0
                    );
                    rightHalfAnim.setDuration(500);
                    rightHalfAnim.setFillAfter(true);
                    rightHalfAnim.setInterpolator(new OvershootInterpolator());

                    mMiddleRect.startAnimation(mAnim);
                    mLeftHalfCircle.startAnimation(leftHalfAnim);
                    mRightHalfCircle.startAnimation(rightHalfAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mMidFullCircle.startAnimation(claim);
        }
    };

    /**
     * Called when narration ends or is cut short. It hides the visualizer and loading ring and
     * folds the controls back.
     */
    private void utterenceOnCompletion() {
        mVisualizerView.setVisibility(View.GONE);
        mVisualizerView.setAlpha(0f);
        circularProgressLayout.setVisibility(View.GONE);
        circularProgressLayout.setAlpha(0f);

        reverseAnimation();
    }

    /**
     * Restores both icons, then plays the reverse animations in the opposite order to the
     * expansion chosen by isLeftFirst. Clicks return and audioStretched clears only after the
     * second reverse ends.
     */
    private void reverseAnimation() {
        unableToHearLeft.setVisibility(View.INVISIBLE);
        unableToHearRight.setVisibility(View.INVISIBLE);
        unableToHearLeft.setAlpha(0f);
        unableToHearRight.setAlpha(0f);
        mLeftIcon.setVisibility(View.VISIBLE);
        mRightIcon.setVisibility(View.VISIBLE);
        mLeftIcon.bringToFront();
        mRightIcon.bringToFront();
        mLeftIcon.setAlpha(1f);
        mRightIcon.setAlpha(1f);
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
                            audioStretched = false;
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
                            audioStretched = false;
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
     * Widens the rectangle toward the left and slides the left icon and half circle out by tpx.
     * After the left button (isLeftFirst) it scales 1 to 1.5 from a half-width start around three
     * quarters of the width. As the second step it scales 1.5 to 2 around the right edge.
     */
    private Animation leftAnimation() {
        tpx = currentActivity.getResources().getDisplayMetrics().densityDpi * (0.36f);
        float fpx, spx;

        mMiddleRect.setPivotX(mMiddleRect.getWidth() / 2f);
        float pxv;
        if (isLeftFirst) {
            pxv = .75f * mMiddleRect.getWidth();
            mMiddleRect.setScaleX(.5f);
            fpx = 1.f;
            spx = 1.5f;
        } else {
            pxv = mMiddleRect.getWidth();
            mMiddleRect.setPivotX(pxv);
            fpx = 1.5f;
            spx = 2f;

        }
        mLeftHalfCircle.setTranslationX(tpx);

        Animation mAnim = new ScaleAnimation(
                fpx, spx, 1f, 1f,
                pxv, mMiddleRect.getPivotY());
        mAnim.setDuration(CLICK_DURATION);
        mAnim.setFillAfter(true);
        mAnim.setInterpolator(new OvershootInterpolator());

        Animation leftHalfAcross = new TranslateAnimation(
                0, -tpx, 0, 0
        );
        leftHalfAcross.setDuration(CLICK_DURATION);
        leftHalfAcross.setFillAfter(true);
        leftHalfAcross.setInterpolator(new OvershootInterpolator());


        mMiddleRect.startAnimation(mAnim);
        mLeftIcon.startAnimation(leftHalfAcross);
        mLeftIcon.setOnClickListener(null);
        unableToHearLeft.setTranslationX(-tpx);
        mLeftHalfCircle.startAnimation(leftHalfAcross);
        return mAnim;
    }

    /**
     * Undoes leftAnimation: it slides the left icon and half circle back, narrows the rectangle,
     * hides the left "can't hear" label and makes the left icon clickable again.
     */
    private Animation leftReverseAnimation() {
        float fpx, spx;
        tpx = currentActivity.getResources().getDisplayMetrics().densityDpi * (0.36f);

        float pxv;
        if (isLeftFirst) {
            pxv = mMiddleRect.getWidth();
            mMiddleRect.setPivotX(pxv);
            mMiddleRect.setScaleX(1f);
            fpx = 1.f;
            spx = 0.75f;
        } else {
            pxv = .75f * mMiddleRect.getWidth();
            mMiddleRect.setScaleX(.75f);
            fpx = 1.f;
            spx = 0.67f;
        }
        mLeftHalfCircle.setTranslationX(tpx);

        Animation mAnim = new ScaleAnimation(
                fpx, spx, 1f, 1f,
                pxv, mMiddleRect.getPivotY());
        mAnim.setDuration(CLICK_DURATION);
        mAnim.setFillAfter(true);
        mAnim.setInterpolator(new OvershootInterpolator());

        Animation leftHalfBack = new TranslateAnimation(
                -tpx, 0, 0, 0
        );
        leftHalfBack.setDuration(CLICK_DURATION);
        leftHalfBack.setFillAfter(true);
        leftHalfBack.setInterpolator(new OvershootInterpolator());

        mMiddleRect.startAnimation(mAnim);
        mLeftIcon.startAnimation(leftHalfBack);
        mLeftHalfCircle.startAnimation(leftHalfBack);
        unableToHearLeft.setVisibility(View.INVISIBLE);
        unableToHearLeft.setAlpha(0f);
        mLeftIcon.setVisibility(View.VISIBLE);
        mLeftIcon.setClickable(true);
        return mAnim;
    }

    /**
     * Widens the rectangle toward the right and slides the right icon and half circle out by tpx.
     * The pivot is the left edge after the left button, or a quarter of the width after the right
     * button.
     */
    private Animation rightAnimation() {
        float fpx;
        float spx;
        mMiddleRect.setPivotX(mMiddleRect.getWidth() / 2f);
        float pxv;
        if (isLeftFirst) {
            pxv = 0;
            mMiddleRect.setPivotX(pxv);
            mMiddleRect.setScaleX(.75f);
            fpx = 1.0f;
            spx = 1.34f;
        } else {
            pxv = .25f * mMiddleRect.getWidth();
            mMiddleRect.setScaleX(.5f);
            fpx = 1.0f;
            spx = 1.5f;
        }
        // tpx is not recomputed here; it keeps the density-based value set by the caller's earlier
        // step.
        mRightHalfCircle.setTranslationX(-tpx);

        Animation mAnim = new ScaleAnimation(
                fpx, spx, 1f, 1f,
                pxv, mMiddleRect.getPivotY());
        mAnim.setDuration(CLICK_DURATION);
        mAnim.setFillAfter(true);
        mAnim.setInterpolator(new OvershootInterpolator());

        Animation rightHalfAcross = new TranslateAnimation(
                0, tpx, 0, 0
        );
        rightHalfAcross.setDuration(CLICK_DURATION);
        rightHalfAcross.setFillAfter(true);
        rightHalfAcross.setInterpolator(new OvershootInterpolator());

        mMiddleRect.startAnimation(mAnim);
        mRightIcon.startAnimation(rightHalfAcross);
        mRightIcon.setOnClickListener(null);
        unableToHearRight.setTranslationX(tpx);
        mRightHalfCircle.startAnimation(rightHalfAcross);
        return mAnim;
    }

    /**
     * Undoes rightAnimation: it slides the right icon and half circle back, narrows the rectangle,
     * hides the right "can't hear" label and restores the right icon.
     */
    private Animation rightReverseAnimation() {
        float spx;
        float pxv;
        if (isLeftFirst) {
            pxv = .25f * mMiddleRect.getWidth();
            mMiddleRect.setScaleX(.75f);
            spx = .67f;
        } else {
            pxv = 0;
            mMiddleRect.setPivotX(pxv);
            mMiddleRect.setScaleX(1f);
            spx = .75f;
        }
        mRightHalfCircle.setTranslationX(-tpx);

        Animation mAnim = new ScaleAnimation(
                1f, spx, 1f, 1f,
                pxv, mMiddleRect.getPivotY());
        mAnim.setDuration(CLICK_DURATION);
        mAnim.setFillAfter(true);
        mAnim.setInterpolator(new OvershootInterpolator());

        Animation rightHalfAcross = new TranslateAnimation(
                tpx, 0, 0, 0
        );
        rightHalfAcross.setDuration(CLICK_DURATION);
        rightHalfAcross.setFillAfter(true);
        rightHalfAcross.setInterpolator(new OvershootInterpolator());

        mMiddleRect.startAnimation(mAnim);
        mRightIcon.startAnimation(rightHalfAcross);
        mRightHalfCircle.startAnimation(rightHalfAcross);
        unableToHearRight.setVisibility(View.INVISIBLE);
        unableToHearRight.setAlpha(0f);
        mRightIcon.setVisibility(View.VISIBLE);
        mRightIcon.setAlpha(1f);
        mRightIcon.setClickable(true);
        return mAnim;
    }

    /**
     * Cancelling here stops expiry while the screen is away. onResume restarts from
     * mLastTickedTime.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
    }

    /**
     * Scene states with numeric codes available through getType.
     */
    enum SceneType {
        DEFAULT(-1),
        STORY(0),
        QUESTIONS(1),
        STORY_W_INFO(2);

        private int mType;

        SceneType(int i) {
            mType = i;
        }

        public int getType() {
            return mType;
        }
    }

    /**
     * Outcome of a question, used to colour its number in the count row.
     */
    private enum AnswerStatus {
        MISSED(-1),
        WRONG(0),
        CORRECT(1);
        final int mType;

        AnswerStatus(int i) {
            mType = i;
        }
    }

    /**
     * Handles a T1 or T5 option tap: it stops the timer and disables every option, then scores the
     * choice. The next question loads when the button's correct or wrong animation ends.
     */
    private final View.OnClickListener onClick_optionButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.toggleFab(false);
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            ViewGroup parent = (ViewGroup) v.getParent();
            for (int i = 0; i < parent.getChildCount(); ++i) {
                parent.getChildAt(i).setOnClickListener(null);
            }

            Animation.AnimationListener animationEndListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loadNextQuestion();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };

            ComprehensionOptionButton comprehensionOptionButton = (ComprehensionOptionButton) v;
            // Exact, case-sensitive comparison of the button text with the stored correct option.
            if (comprehensionOptionButton.getText().contentEquals(mComprehensionQuestionnaire.get(mCurrentQuestionIndex).getCorrectOption())) {
                mAnswerStatus = AnswerStatus.CORRECT;
                answerSubmitted.add(1);
                Constants.playRawFile(R.raw.sound_shuffle_correct);
                comprehensionOptionButton.showAnswerStatusAsCorrect(animationEndListener);
                // A correct answer adds 2 and records 1.
                currentScore += 2;
                mTxtvScore.setText(String.valueOf(currentScore));
            } else {
                mAnswerStatus = AnswerStatus.WRONG;
                answerSubmitted.add(0);
                Constants.playRawFile(R.raw.sound_shuffle_wrong);
                if (storeRetrieveDetails.vibEnabled()) {
                    if (currentActivity != null) {
                        vibrator = (Vibrator) currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(500);
                        }
                    }
                }
                comprehensionOptionButton.showAnswerStatusAsWrong(animationEndListener);
                // A wrong answer costs a life, subtracts 1 and records 0.
                reduceLife();
                currentScore -= 1;
                mTxtvScore.setText(String.valueOf(currentScore));
            }
        }
    };
    /**
     * Handles a tap on a TC1 box: both boxes are disabled and the tapped one is pressed to 90% and
     * back over 200 ms. A correct box moves straight on; a wrong box counts a miss, turns the item
     * red and shakes it first.
     */
    private View.OnClickListener gameOptionsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gameOptionLayout1.setOnClickListener(null);
            gameOptionLayout2.setOnClickListener(null);
            ObjectAnimator clickAnimation = ObjectAnimator.ofFloat(v, "scaleX", 1.f, .9f);
            clickAnimation.setDuration(100);

            ObjectAnimator clickAnimation_Y = ObjectAnimator.ofFloat(v, "scaleY", 1.f, .9f);
            clickAnimation_Y.setDuration(100);

            ObjectAnimator mAnim = ObjectAnimator.ofFloat(v, "scaleX", .9f, 1.f);
            mAnim.setDuration(100);
            mAnim.setStartDelay(100);

            ObjectAnimator mAnim_Y = ObjectAnimator.ofFloat(v, "scaleY", .9f, 1.f);
            mAnim_Y.setDuration(100);
            mAnim_Y.setStartDelay(100);
            try {
                clickAnimation.start();
                clickAnimation_Y.start();
                mAnim.start();
                mAnim_Y.start();
            } catch (Exception e) {
                Timber.e(e);
            }
            // The tag set by getGameQuestions decides the result.
            if (v.getTag().equals("correct")) {
                Constants.playRawFile(R.raw.sound_shuffle_correct);
                nextQuestAnim();
            } else {
                ++wrongCount;
                Constants.playRawFile(R.raw.sound_shuffle_wrong);
                if (storeRetrieveDetails.vibEnabled()) {
                    vibrator = (Vibrator) currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(500);
                    }
                }
                gameQuestionText.setTextColor(ContextCompat.getColor(currentActivity, R.color.red));

                ObjectAnimator shake = ObjectAnimator.ofFloat(gameQuestionText, "translationX",
                        10);
                shake.setDuration(50);
                // Seven repeats in reverse mode give eight 50 ms moves, about 400 ms of shaking,
                // before nextQuestAnim.
                shake.setRepeatCount(7);
                shake.setRepeatMode(ValueAnimator.REVERSE);
                shake.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        nextQuestAnim();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                try {
                    shake.start();
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        }
    };


}
