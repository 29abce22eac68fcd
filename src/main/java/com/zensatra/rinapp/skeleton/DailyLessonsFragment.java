/*
 * Drives the screen for one lesson set: it reads the set's modules, builds up to three module tabs
 * with their progress marks, and optionally plays an introductory YouTube video before the tabs
 * appear. onCreateView sizes the views as percentages of the screen and picks one of two paths. A
 * set ID containing "locked" gets the course-completed screen with a list of other courses and a
 * certificate request. Any other set goes through setModules, which fills the tabs and then either
 * shows them at once or runs startEntryAnimation, which plays the video first. Shared fields carry
 * the state between the player callbacks, the click listeners and the back handling, chiefly
 * levelsCompleted, totalLevels, videoStarted, videoSkipped, paused and backPressEnabled. Picking a
 * tab launches the matching activity and finishes the host, while going back either slides this
 * fragment away or restarts the host through unlockNextLesson.
 */
package com.zensatra.rinapp.skeleton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.bottomBar.BottomBar;
import com.zensatra.rinapp.commonClasses.ActivityModule.EmailUploadModule;
import com.zensatra.rinapp.commonClasses.ActivityModule.LessonModule;
import com.zensatra.rinapp.commonClasses.ActivityModule.Module;
import com.zensatra.rinapp.commonClasses.ActivityModule.ReviewModule;
import com.zensatra.rinapp.commonClasses.ActivityModule.ScheduleModule;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.CustomProgressDialog;
import com.zensatra.rinapp.commonClasses.EmailUploadFragment;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.comprehension.ComprehensionActivity;
import com.zensatra.rinapp.conversation.ConversationActivity;
import com.zensatra.rinapp.course.Course;
import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.course.content.ActivityTask;
import com.zensatra.rinapp.course.content.Set;
import com.zensatra.rinapp.cvBuilder.CVBuilderActivity;
import com.zensatra.rinapp.flashCard.FlashCardActivity;
import com.zensatra.rinapp.hotSeat.HotSeatActivity;
import com.zensatra.rinapp.interview.SchedulingActivity;
import com.zensatra.rinapp.interview.flip.FlipActivity;
import com.zensatra.rinapp.interview.interviewSpeaking.InterviewSpeakingActivity;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.lesson.themes.BubbleShoot.BubbleGameFill;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.memorization.MemorizationActivity;
import com.zensatra.rinapp.skeleton.premium.PremiumFeatureInfoClass;
import com.zensatra.rinapp.supportClasses.CustomEllipsizeTextView;
import com.zensatra.rinapp.supportClasses.util.TinyDB;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * A fragment hosted by HomePageActivity: onCreateView and setModules both cast the host to that
 * type to reach its setViewModel, so any other host fails with a ClassCastException.
 */
public class DailyLessonsFragment extends BaseFragment {

    private TextView lessonCompletedText, learnAgainText, viewCoursesText, coursesTitleText;
    private TextView viewMoreCourses;
    LinearLayout availableCoursesLayout;
    ImageView currentLevelBgTab2, currentLevelBgTab3;
    LinearLayout coursesChildAddLayout;
    FrameLayout coursesChildLayout;
    private ScrollView coursesChildScroll;
    private ImageView courseCompletedImage, startTestImage, coursesCloseButton;
    private RelativeLayout lessonFullLayout, levelTabsBaseLayout;
    private FrameLayout videoContainer;
    private FrameLayout tab1, levelHeadingLayout;
    FrameLayout tab2, tab3;
    private RelativeLayout tab1ContentLayout, tab2ContentLayout, tab3ContentLayout;
    private RelativeLayout menuIconContainer;
    private RelativeLayout homePageLayoutParent, levelTabsLayout, levelTabsParentLayout;
    private LinearLayout levelInfoLayout;
    ImageView skipVideoLayout;
    private TextView levelTextName;
    private FrameLayout levelTextDesc;
    /**
     * Holds the description view that is created at runtime and added into levelTextDesc. Its
     * class depends on the API level, and every later write to it casts by the same SDK_INT <= 19
     * test that chose the class.
     */
    private View levelDescTextCreated = null;
    private TextView descTextExpanded;
    private FrameLayout descTextExpandedLayout;
    RelativeLayout nextLessonButton;
    private LinearLayout expandedTextLayout, getCertificateLayout, learnAgainLayout, emailPopUp;
    private FrameLayout lessonCompletedLayout, emailPopUpLayout;
    private TextView getCertificateText, expandedTextButton;
    private TextView getCertificateButton;
    private TextView certificateEmailSubmit;
    private EditText certificateEmailEdit;
    private RelativeLayout setGuideVideoLayout;
    private ImageView nextLessonImage;
    ImageView nextLessonCancelImage;
    private LinearLayout overlayImage;
    private ImageView overlayImageSample, levelBaseImage, levelBaseImageBg, levelFlag, levelFinishedStars;
    private ImageView overlayVideoPlay;
    private TextView overLayVideoText;
    private ImageView levelBackButton;
    FragmentActivity activity;
    private Typeface tf;
    private Typeface tfBold;
    private YouTubePlayer setGuideVideoView;
    /**
     * Screen height in pixels, taken from the display metrics in onCreateView. Together with width
     * it is the base for every percentage-based size, margin and animation offset in this class.
     */
    int height;
    private BottomBar bottomBar;
    private String currentCareer;

    private ImageView redoLessonImage, getCertifiedImage;
    private String setName = null;
    private String lessonName = null;
    private String lessonKeywords = null;
    private String lessonContext = "";
    /**
     * The set's 1-based position as text, for example "1" when CourseInfo reports position 0.
     * Every launch intent parses it back to an int for its "setNo" extra.
     */
    private String setNo;
    /**
     * Set ID from the "set_id" argument. It picks the screen: a value containing "locked" shows
     * the completed-course layout, an "RV" prefix gives a single review tab, and anything else
     * gets the module tabs.
     */
    String setID;
    private ProgressBar tab1Progress, tab2Progress, tab3Progress;
    private ImageView tab1StatusImage;
    ImageView tab2StatusImage, tab3StatusImage;
    private View rootView;
    /**
     * True while the player reports a pause. onPaused and pauseOverride set it and onPlaying
     * clears it; goToTabPageAfterVideo uses it to choose between keeping the player paused and
     * releasing it.
     */
    private boolean paused = false;
    private Set currentSetInfo;
    private NestedScrollView nested;
    /**
     * When true, the next successful YouTube initialization loads the video even if the
     * first-visit conditions in onInitializationSuccess fail. It is set before a re-initialization
     * (a replay after the player was released, or a service disconnection) and cleared once
     * loadVideo has been called.
     */
    private boolean errorOccured  = false;
    StoreRetrieveDetails storeRetrieveDetails;
    int width;
    /**
     * Road-map position and badge position from the arguments. They are only forwarded as extras
     * to launched activities when fromRoadMap is true.
     */
    private int fromRoadMapPosition;
    private int badgePosition;
    /**
     * Dialog shown while a certificate is being sent; certificateResponse cancels it.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Click handler on the shrunken video overlay that replays the guide video. It needs a network
     * connection and otherwise only shows a toast.
     */
    private View.OnClickListener playVideoAgain = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        Constants.playRawFile(R.raw.button);
            if (Constants.isNetworkAvailable()) {
                setGuideVideoLayout.setVisibility(View.VISIBLE);
                // The overlay's click listener is removed while it expands, so further taps cannot
                // start a second replay; goToTabPageAfterVideo sets it again when the overlay
                // shrinks back.
                overlayImage.setOnClickListener(null);
                overlayVideoPlay.setVisibility(View.INVISIBLE);
                overLayVideoText.setVisibility(View.INVISIBLE);
                setGuideVideoLayout.setVisibility(View.VISIBLE);
                // The overlay grows to 2x width and 20x height over 500 ms to cover the area while
                // the player comes back. These are the same scale factors that loadVideo sets
                // directly, and goToTabPageAfterVideo animates them back to 1.
                overlayImage.animate().scaleX(2).setDuration(500).withLayer().start();
                overlayImage.animate().scaleY(20).setDuration(500).withLayer().setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
            // Once the overlay has fully grown it is hidden, so the player below shows through.
            // The tabs are hidden and the skip button is armed again, because skipVideoOnClick
            // removes its own listener on each use.
            overlayImage.setVisibility(View.INVISIBLE);
            overlayImage.setAlpha(1f);
            levelTabsParentLayout.setVisibility(View.INVISIBLE);
            skipVideoLayout.setOnClickListener(skipVideoOnClick);

            // A true videoStarted means goToTabPageAfterVideo kept the player and only paused it,
            // so playback simply resumes. Otherwise the video either never played or its player
            // was released, and it has to be loaded again.
            if (videoStarted) {
                setGuideVideoView.play();
            } else {
                videoSkipped = false;
                // A player released by an early skip is set up again, and onInitializationSuccess
                // then loads the video.
                if (setGuideVideoView == null) {
                    errorOccured = true;
                    initializeYoutube();
                } else
                loadVideo();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }).start();

    // The tabs fade out while their base layout slides down by the bottom of lessonFullLayout plus
    // the tab block's height, for example 1800 + 600 = 2400 px, which moves it below the visible
    // area. goToTabPageAfterVideo runs the same offset in reverse.
    levelTabsParentLayout.setAlpha(1f);
    levelTabsParentLayout.animate().alpha(0).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
    levelTabsBaseLayout.animate().translationY(lessonFullLayout.getBottom() + levelTabsLayout.getHeight()).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
            } else {
                Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }

    };
    /**
     * Countdown text written by countDownTimer each second; onCreateView starts it at "5".
     */
    TextView nextLevelTimeText;
    TextView nextLevelTitleText;
    /**
     * Number of modules whose state is 1 (done), counted while setModules or setSingleTab build
     * the tabs. When it equals totalLevels, the completion animation runs, and back navigation
     * restarts the host through unlockNextLesson instead of sliding away.
     */
    int levelsCompleted = 0;
    int totalLevels = 0;
    /**
     * Read from the host's intent. When true, the tabs show at once without the video, and the
     * completion animation leaves the tab block in place. unlockNextLesson writes false back into
     * that intent.
     */
    boolean showTabs = false;
    /**
     * Read from the host's intent. When true, levelProgressAnimation sets the progress bars and
     * ticks without animation.
     */
    private boolean hasFailed = false;
    /**
     * Set by onVideoStarted, and by goToTabPageAfterVideo when it keeps a paused player. While
     * true, a replay resumes the existing player instead of loading the video again.
     */
    private boolean videoStarted  = false;
    /**
     * Set on the first skip. It keeps onLoaded from starting playback after a skip, and makes sure
     * the skip analytics event is sent only once.
     */
    private boolean videoSkipped = false;
    /**
     * Gate for both back paths (backPressMethod and the level back button). It opens only after
     * the entry animation or a 1 second delay, and is cleared when a module launches or while back
     * handling is in progress.
     */
    private boolean backPressEnabled = false;
    boolean fromRoadMap = false;
    /**
     * YouTube video ID of the set's guide video. An empty string means there is no video, which
     * hides the overlay, the sample image and the skip button.
     */
    private String videoString = "";
    TextView tab2Label, tab2Num, tab3Label, tab3Num;
    boolean badgeShown = false;

    /**
     * Skip handler. It removes itself first, so a quick double tap cannot run the flow twice. It
     * is armed again in playVideoAgain and at the end of onCreateView.
     */
    private View.OnClickListener skipVideoOnClick = v -> {
        skipVideoLayout.setOnClickListener(null);
        Constants.playRawFile(R.raw.button);
        // The watched share is the current position divided by the duration, times 100. For
        // example, 30000 ms of 120000 ms gives 25. If the player call throws (for instance because
        // no player exists), percentage stays 0.0.
        Double percentage=0.0;
        try {
                int videoDuration = setGuideVideoView.getCurrentTimeMillis();
                int specificTime = setGuideVideoView.getDurationMillis();
                percentage = ((double)videoDuration / specificTime) * 100;
            } catch (Exception e) {
                e.printStackTrace();
            }
        int finalPercentage = percentage.intValue();
        // Only the first skip is reported. The event's "type" value combines the set ID with the
        // language name of the stored "lastLessonVideoLanguage" setting, which defaults to "en".
        if(!videoSkipped)
        {
            Constants.triggerEvent("video", new HashMap<String,String>(){
                {
                put("skipped",String.valueOf(finalPercentage));
                put("type",setID+Constants.getLanguageName(storeRetrieveDetails.getStringProgress("lastLessonVideoLanguage","en")));
                }
            },true);
        }
        videoSkipped = true;
        skipVideoLayout.setVisibility(View.GONE);
        // The tabs come back the same way as after a normal video end.
        goToTabPageAfterVideo();
    };
    /**
     * True while the certificate email popup is open. The back key listener in onResume checks it
     * to close the popup instead of leaving the screen.
     */
    private boolean popupShown = false;

    /**
     * Set only in onInitializationSuccess. If loadVideo finds a player object while this is false,
     * it shows an error toast and the skip button instead of loading.
     */
    private boolean initializedYoutube = false;
    /**
     * Certificate request. It uses the email from the user model, falls back to the stored user
     * details, and opens the email popup only when both are empty.
     */
    private View.OnClickListener getCertificateOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        Constants.playRawFile(R.raw.button);
        // The listener removes itself to block repeat taps. sendCertificate, the popup's outside
        // tap and the back key handler all attach it again.
        getCertificateLayout.setOnClickListener(null);
        String email = storeRetrieveDetails.userModelComplete.getEmail();
            if(email==null||email.equals("")){
                StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
                email = storeRetrieveDetails.getStringUserDetails("email","");

            }
            if (email.equals("")) {
                popupShown = true;
                showPopUp();
            } else {
                sendCertificate(email);
                popupShown = false;
            }
        }
    };

    private View.OnClickListener certificateEmailOnSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The address is lowercased and trimmed before the check and before sending. An
            // invalid one only shows a toast and keeps the popup open with its listener armed.
            if (Constants.isValidEmail(certificateEmailEdit.getText().toString().toLowerCase().trim())) {
        BubbleGameFill.hideKeyboard(activity,certificateEmailEdit);
        certificateEmailSubmit.setOnClickListener(null);
        sendCertificate(certificateEmailEdit.getText().toString().toLowerCase().trim());
    } else {
        Toast.makeText(activity, "Please enter a valid email", Toast.LENGTH_SHORT).show();
    }
        }
    };

    /**
     * A 5 second countdown that ticks once per second and calls unlockNextLesson when it finishes.
     */
    CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

                // Shows the seconds within the current minute. For example, with 3999 ms left,
                // toSeconds gives 3 and toMinutes gives 0, so "3" is formatted into the
                // next_level_in string.
                nextLevelTimeText.setText(String.format(Locale.ENGLISH,(String) getResources().getText(R.string.next_level_in),
                    String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))));


        }

        @Override
        public void onFinish() {
            // onDetach cancels the timer and sets this field to null, so a finish that arrives
            // after detaching does not restart the host.
            if(countDownTimer!=null) {
                countDownTimer.cancel();
                countDownTimer = null;
                unlockNextLesson();
            }
        }
    };

    /**
     * Guide description of the set, filled by setModules and used by onCreateView for the
     * description views. Empty, null and the text "null" all count as missing.
     */
    private String guideTextString = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_dailylessons, container, false);
        Constants.tagScreen("Daily lessons Page");
        activity = getActivity();

        // Missing arguments leave setID null and the road-map values at their defaults.
        // badgePosition explicitly defaults to 0.
        Bundle args = getArguments();
        if (args != null) {
            setID = args.getString("set_id");
            fromRoadMap = args.getBoolean("fromRoadMap");
            fromRoadMapPosition = args.getInt("fromRoadMapPosition");
            badgePosition = args.getInt("badgePosition",0);
        }

        tf = Typeface.createFromAsset(activity.getAssets(), getString(R.string.titillium_regular));
        tfBold = Typeface.createFromAsset(activity.getAssets(), getString(R.string.titillium_semibold));


        // Reads the set's data from the host's view model before any view work. Many later
        // branches depend on it, and a null result skips the video lookup below.
        currentSetInfo = ((HomePageActivity) activity).setViewModel.getSetInfo(setID);

        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        showTabs = activity.getIntent().getBooleanExtra("showTabs", false);
        hasFailed = activity.getIntent().getBooleanExtra("hasFailed", false);

        // The set's index in the course is turned into a 1-based label, for example index 4 gives
        // "5". It is shown as "Level 5" and sent as the setNo extra.
        int setNumber = CourseInfo.getInstance().getSetIDPosition(this.setID);
        setNo = String.valueOf(setNumber + 1);

        lessonFullLayout = rootView.findViewById(R.id.lesson_full_layout);
        currentCareer = storeRetrieveDetails.getCurrentCareer();

        // The host's loading spinner is hidden, and its bottom bar is moved back to its resting
        // position.
        ProgressBar progressBar = activity.findViewById(R.id.loading_progress);
        progressBar.setVisibility(View.GONE);


        activity.findViewById(R.id.bottomBar).setTranslationY(0);

        tab1 = rootView.findViewById(R.id.tab1);
        tab2 = rootView.findViewById(R.id.tab2);
        tab3 = rootView.findViewById(R.id.tab3);

        lessonCompletedLayout = rootView.findViewById(R.id.lesson_completed_layout);
        bottomBar = activity.findViewById(R.id.bottomBar);

        lessonCompletedText = rootView.findViewById(R.id.lesson_completed_text);
        learnAgainText = rootView.findViewById(R.id.learn_again_text);
        viewCoursesText = rootView.findViewById(R.id.view_courses_text);
        courseCompletedImage = rootView.findViewById(R.id.course_completed_image);
        startTestImage = rootView.findViewById(R.id.start_test_image);
        viewMoreCourses = rootView.findViewById(R.id.view_courses_text);
        availableCoursesLayout = rootView.findViewById(R.id.courses_add_layout);
        learnAgainLayout = rootView.findViewById(R.id.learn_again_layout);
        getCertificateText = rootView.findViewById(R.id.get_certificate_text);
        coursesTitleText = rootView.findViewById(R.id.courses_title);
        getCertificateButton = rootView.findViewById(R.id.get_certificate_button);
        getCertificateLayout = rootView.findViewById(R.id.get_certificate_layout);

        // These views are looked up in the host activity, not in this fragment's layout. They
        // belong to the host's courses sheet and are reused by addCourses.
        coursesChildLayout = activity.findViewById(R.id.courses_child_layout);
        coursesChildScroll = activity.findViewById(R.id.courses_child_scroll);
        categoryNameText = activity.findViewById(R.id.category_name_text);
        categoryDescText = activity.findViewById(R.id.category_description);
        coursesCloseButton = activity.findViewById(R.id.courses_close_button);
        coursesChildAddLayout = activity.findViewById(R.id.courses_child_add_layout);
        redoLessonImage = rootView.findViewById(R.id.redo_lesson_image);
        getCertifiedImage = rootView.findViewById(R.id.get_certified_image);
        courseCompletedImage = rootView.findViewById(R.id.course_completed_image);
        emailPopUpLayout = rootView.findViewById(R.id.email_pop_up_layout);
        emailPopUp = rootView.findViewById(R.id.email_pop_up);
        certificateEmailEdit = rootView.findViewById(R.id.certificate_email_edit);
        certificateEmailSubmit = rootView.findViewById(R.id.certificate_email_submit);

        Picasso.get().load(R.drawable.redo_lessons).into(redoLessonImage);
        Picasso.get().load(R.drawable.get_completion_certificate).into(getCertifiedImage);
        Picasso.get().load(R.drawable.course_complete_image).into(courseCompletedImage);
        Picasso.get().load(R.drawable.start_test_image).into(startTestImage);
        Picasso.get().load(R.drawable.certificates_close).into(coursesCloseButton);

        // Nested scrolling starts disabled. The touch listener returns false, so touches still
        // reach the scroll view; showPopUp and goBackAnimation swap in a listener that returns
        // true to consume them.
        nested = activity.findViewById(R.id.nested_scroll_view);
        ViewCompat.setNestedScrollingEnabled(nested, false);
        nested.setOnTouchListener((v, event) -> false);

        // All three tabs start hidden. setModules or setSingleTab shows only the ones the set
        // uses.
        tab1.setVisibility(View.GONE);
        tab2.setVisibility(View.GONE);
        tab3.setVisibility(View.GONE);

        menuIconContainer = activity.findViewById(R.id.menu_container);
        homePageLayoutParent = activity.findViewById(R.id.home_page_layout_parent);
        videoContainer = activity.findViewById(R.id.video_container);
        skipVideoLayout = rootView.findViewById(R.id.skip_video_layout);
        setGuideVideoLayout = rootView.findViewById(R.id.set_guide_video_layout);
        overlayImage = rootView.findViewById(R.id.overlay_image);
        overlayImageSample = rootView.findViewById(R.id.overlay_image_sample);
        levelInfoLayout = rootView.findViewById(R.id.level_info_layout);
        levelTabsLayout = rootView.findViewById(R.id.level_tabs_layout);
        levelTabsParentLayout = rootView.findViewById(R.id.level_tabs_parent_layout);
        TextView levelTextNum = rootView.findViewById(R.id.level_text_num);
        levelTextName = rootView.findViewById(R.id.level_text_name);
        levelTextDesc = rootView.findViewById(R.id.level_text_desc);
        TextView titleTextExpanded = rootView.findViewById(R.id.title_text_expanded);
        descTextExpanded = rootView.findViewById(R.id.desc_text_expanded);
        descTextExpandedLayout = rootView.findViewById(R.id.desc_text_expanded_layout);
        expandedTextLayout = rootView.findViewById(R.id.expanded_text_layout);
        expandedTextButton = rootView.findViewById(R.id.text_expanded_button);
        tab1Progress = rootView.findViewById(R.id.tab1_progress_bar);
        tab2Progress = rootView.findViewById(R.id.tab2_progress_bar);
        tab3Progress = rootView.findViewById(R.id.tab3_progress_bar);
        tab1StatusImage = rootView.findViewById(R.id.tab1_stat);
        tab2StatusImage = rootView.findViewById(R.id.tab2_stat);
        tab3StatusImage = rootView.findViewById(R.id.tab3_stat);
        levelFlag = rootView.findViewById(R.id.level_flag);
        levelBaseImage = rootView.findViewById(R.id.level_base_image);
        levelBaseImageBg = rootView.findViewById(R.id.level_base_image_bg);
        levelTabsBaseLayout = rootView.findViewById(R.id.level_tabs_base_layout);
        tab1ContentLayout = rootView.findViewById(R.id.tab1_content_layout);
        tab2ContentLayout = rootView.findViewById(R.id.tab2_content_layout);
        tab3ContentLayout = rootView.findViewById(R.id.tab3_content_layout);
        overlayVideoPlay = rootView.findViewById(R.id.overlay_video_play);
        overLayVideoText = rootView.findViewById(R.id.overlay_video_text);
        levelBackButton = rootView.findViewById(R.id.level_back_button);
        levelHeadingLayout = rootView.findViewById(R.id.level_heading_layout);
        nextLessonButton = rootView.findViewById(R.id.next_lesson_button);
        nextLessonImage = rootView.findViewById(R.id.next_lesson_image);
        nextLessonCancelImage = rootView.findViewById(R.id.next_lesson_cancel_image);
        levelFinishedStars = rootView.findViewById(R.id.level_finish_stars);

        currentLevelBgTab2 = rootView.findViewById(R.id.current_level_bg_tab2);
        currentLevelBgTab3 = rootView.findViewById(R.id.current_level_bg_tab3);

        tab2Label= rootView.findViewById(R.id.tab2_label);
        tab2Num= rootView.findViewById(R.id.tab2_num);
        tab3Label= rootView.findViewById(R.id.tab3_label);
        tab3Num= rootView.findViewById(R.id.tab3_num);

        nextLevelTimeText = rootView.findViewById(R.id.next_level_time_text);
        nextLevelTitleText = rootView.findViewById(R.id.next_level_title_text);

        Picasso.get().load(R.drawable.video_skip).into(skipVideoLayout);

        getCertificateLayout.setOnClickListener(getCertificateOnClick);
        nextLevelTimeText.setText(String.format(Locale.ENGLISH,(String) getResources().getText(R.string.next_level_in), String.valueOf("5")));

           // A player is prepared only above API 19 and with the YouTube app installed, and never
           // for locked sets. The success callback reads videoString and the level counters, which
           // are filled in further down this method.
           if (Build.VERSION.SDK_INT > 19 && Constants.isAppInstalled("com.google.android.youtube"))
               if(!setID.contains("locked")) {
                   initializeYoutube();
               }

        // The on-screen back arrow. Unlike backPressMethod, it releases a playing player instead
        // of only pausing it, and it does not clear backPressEnabled.
        levelBackButton.setOnClickListener(view -> {
            if (backPressEnabled) {
            Constants.playRawFile(R.raw.button);
            tab1.setOnClickListener(null);
            tab2.setOnClickListener(null);
            if (setGuideVideoView != null && setGuideVideoView.isPlaying()) {
                setGuideVideoView.pause();
                setGuideVideoView.release();
                setGuideVideoView = null;
            }

            // With every module done and the screen not opened from the road map, the host
            // restarts so the next set unlocks. In every other case the fragment slides away to
            // the home layout.
            if (levelsCompleted == totalLevels && !fromRoadMap) {
                unlockNextLesson();
            } else {
                goBackAnimation();
            }
        }
    });

        // Load UI images
        Picasso.get().load(R.drawable.level_progress_base_grey).into(levelBaseImage);
        Picasso.get().load(R.drawable.level_base_pink_light).into(levelBaseImageBg);
        Picasso.get().load(R.drawable.level_flag_grey).into(levelFlag);
        Picasso.get().load(R.drawable.level_to_play).into(nextLessonImage);
        Picasso.get().load(R.drawable.next_level_cancel).into(nextLessonCancelImage);
        Picasso.get().load(R.drawable.video_play).into(overlayVideoPlay);
        Picasso.get().load(R.drawable.fc_left_arrow).into(levelBackButton);
        Picasso.get().load(R.drawable.level_completed_stars).into(levelFinishedStars);
        Picasso.get().load(R.drawable.level_locked).into(tab1StatusImage);
        Picasso.get().load(R.drawable.level_locked).into(tab2StatusImage);
        Picasso.get().load(R.drawable.level_locked).into(tab3StatusImage);

        // Use a plain TextView for the level description on API <= 19, a CustomEllipsizeTextView above
        if (Build.VERSION.SDK_INT <= 19) {
            levelDescTextCreated = new TextView(activity);
            ((TextView) levelDescTextCreated).setTextSize(17);
            ((TextView) levelDescTextCreated).setMaxLines(2);
            ((TextView) levelDescTextCreated).setEllipsize(TextUtils.TruncateAt.END);
            ((TextView) levelDescTextCreated).setGravity(Gravity.START);
            ((TextView) levelDescTextCreated).setTypeface(tf);
            ((TextView) levelDescTextCreated).setTextColor(ContextCompat.getColor(activity, R.color.dark_grey_primary_text));
        } else
            levelDescTextCreated = new CustomEllipsizeTextView(activity);
        // The description view is added to its container before the click handler is attached. The
        // handler opens the full text only when the short view is actually truncated.
        levelTextDesc.addView(levelDescTextCreated);
        levelDescTextCreated.setOnClickListener(view -> {

            // The custom view reports truncation itself through isEllipse.
            if (levelDescTextCreated instanceof CustomEllipsizeTextView) {
                if (((CustomEllipsizeTextView) levelDescTextCreated).isEllipse()) {
                    descTextExpandedLayout.setVisibility(View.VISIBLE);
                    descTextExpandedLayout.setOnClickListener(view1 -> descTextExpandedLayout.setVisibility(View.INVISIBLE));
                    expandedTextButton.setOnClickListener(view12 -> descTextExpandedLayout.setVisibility(View.INVISIBLE));
                }
            } else {
                // A plain TextView has no layout before its first measure, so a tap at that time
                // does nothing. Otherwise only the last of its at most two lines is checked for
                // ellipsized characters.
                Layout l = ((TextView) levelDescTextCreated).getLayout();
                if (l != null) {
                    int lines = l.getLineCount();
                    if (lines > 0)
                        if (l.getEllipsisCount(lines - 1) > 0) {
                            descTextExpandedLayout.setVisibility(View.VISIBLE);
                            // The expanded overlay closes on a tap anywhere on it or on its
                            // button.
                            descTextExpandedLayout.setOnClickListener(view1 -> descTextExpandedLayout.setVisibility(View.INVISIBLE));
                            expandedTextButton.setOnClickListener(view12 -> descTextExpandedLayout.setVisibility(View.INVISIBLE));
                        }
                }
            }

        });
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pixel sizes of the default display, for example 2000 by 1080, used by all later
        // percentage sizes.
        height = metrics.heightPixels;
        width = metrics.widthPixels;

        // Runs once after the first layout pass and removes itself straight away, so the sizing
        // below is not repeated on later layouts. With height 2000 and width 1080, for example,
        // each tab becomes 972 by 240 px.
        lessonFullLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                lessonFullLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                lessonCompletedLayout.setPadding(0,0,0,height*9/100);
                lessonCompletedLayout.invalidate();
                lessonCompletedLayout.requestLayout();

                // The MarginLayoutParams assignment below replaces this first size. The skip
                // button ends up height*8/100 by height*16/100, for example 160 by 320 px, with a
                // bottom margin of 200 px.
                skipVideoLayout.getLayoutParams().height = height*7/100;
                skipVideoLayout.getLayoutParams().width = width*30/100;
                skipVideoLayout.invalidate();
                skipVideoLayout.requestLayout();

                ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) skipVideoLayout.getLayoutParams();
                params1.setMargins(0, 0, 0, height * 10/100);
                params1.height = height * 8/100;
                params1.width = height * 16/100;
                skipVideoLayout.setLayoutParams(params1);
                skipVideoLayout.invalidate();
                skipVideoLayout.requestLayout();

                levelTabsLayout.getLayoutParams().width = width*90/100;
                levelTabsLayout.invalidate();
                levelTabsLayout.requestLayout();

                levelInfoLayout.getLayoutParams().width = width*98/100;
                levelInfoLayout.invalidate();
                levelInfoLayout.requestLayout();

                levelHeadingLayout.getLayoutParams().height = height*10/100;
                levelHeadingLayout.invalidate();
                levelHeadingLayout.requestLayout();

                // The name's height is fixed at 6% of screen height only for these two set IDs.
                // The width line after it applies to every set.
                if (setID.equals("GEEL01")||setID.equals("BL01"))
                levelTextName.getLayoutParams().height = height * 6/100;
                levelTextName.getLayoutParams().width = width * 80/100;
                levelTextName.invalidate();
                levelTextName.requestLayout();

                levelTextDesc.getLayoutParams().height = height*7/100;
                levelTextDesc.getLayoutParams().width = width*80/100;
                levelTextDesc.invalidate();
                levelTextDesc.requestLayout();

                // The video overlay sits at 28% of the screen height and is 80% of the width by
                // 12% of the height. playVideoAgain and loadVideo scale it from this size.
                overlayImage.setY(height*28/100);
                overlayImage.getLayoutParams().width = width*80/100;
                overlayImage.getLayoutParams().height = height*12/100;
                overlayImage.invalidate();
                overlayImage.requestLayout();

                tab1.getLayoutParams().width = width*90/100;
                tab1.getLayoutParams().height = height*12/100;
                tab1.invalidate();
                tab1.requestLayout();

                tab2.getLayoutParams().width = width*90/100;
                tab2.getLayoutParams().height = height*12/100;
                tab2.invalidate();
                tab2.requestLayout();

                tab3.getLayoutParams().width = width*90/100;
                tab3.getLayoutParams().height = height*12/100;
                tab3.invalidate();
                tab3.requestLayout();

                currentLevelBgTab2.getLayoutParams().width = width*90/100;
                currentLevelBgTab2.getLayoutParams().height = height*12/100;
                currentLevelBgTab2.invalidate();
                currentLevelBgTab2.requestLayout();

                currentLevelBgTab3.getLayoutParams().width = width*90/100;
                currentLevelBgTab3.getLayoutParams().height = height*12/100;
                currentLevelBgTab3.invalidate();
                currentLevelBgTab3.requestLayout();

                overlayImageSample.getLayoutParams().width = width*85/100;
                overlayImageSample.getLayoutParams().height = height*15/100;
                overlayImageSample.invalidate();
                overlayImageSample.requestLayout();

                // The play icon and the back arrow are sized from height alone, so they stay
                // square, for example 60 by 60 px at height 2000.
                overlayVideoPlay.getLayoutParams().width = height * 3/100;
                overlayVideoPlay.getLayoutParams().height = height * 3/100;
                overlayVideoPlay.invalidate();
                overlayVideoPlay.requestLayout();

                levelBackButton.getLayoutParams().width  = (int)(height * 3.0f/100);
                levelBackButton.getLayoutParams().height = (int)(height * 3.0f/100);
                levelBackButton.invalidate();
                levelBackButton.requestLayout();

                nextLessonButton.getLayoutParams().width = width*90/100;
                nextLessonButton.getLayoutParams().height = height*12/100;
                nextLessonButton.invalidate();
                nextLessonButton.requestLayout();

                nextLessonImage.getLayoutParams().width = height * 5/100;
                nextLessonImage.getLayoutParams().height = height * 5/100;
                nextLessonImage.invalidate();
                nextLessonImage.requestLayout();

                nextLessonCancelImage.getLayoutParams().width = height * 5/100;
                nextLessonCancelImage.getLayoutParams().height = height * 5/100;
                nextLessonCancelImage.invalidate();
                nextLessonCancelImage.requestLayout();

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) levelFlag.getLayoutParams();
                // The flag's negative bottom margin, -(height*1.5/100) or -30 px at height 2000,
                // lets it overlap the base image under it.
                params.setMargins(width*12/100, params.topMargin, params.rightMargin, -(int)(height * 1.5f/100));
                params.width = width*5/100;
                params.height = height*6/100;
                levelFlag.setLayoutParams(params);
                levelFlag.invalidate();
                levelFlag.requestLayout();

                ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) levelBaseImage.getLayoutParams();
                // Negative top margins pull the base image and its background up onto the row
                // above. They differ slightly: 1.7% of height for the image and 1.5% for the
                // background.
                params2.setMargins(width*8/100, -(int)(height * 1.7f/100), params2.rightMargin,params2.bottomMargin);
                params2.width = width*10/100;
                params2.height = height*4/100;
                levelBaseImage.setLayoutParams(params2);
                levelBaseImage.invalidate();
                levelBaseImage.requestLayout();

                ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) levelBaseImageBg.getLayoutParams();
                params3.setMargins(width*8/100, -(int)(height * 1.5f/100), params3.rightMargin,params3.bottomMargin);
                params3.width = width*10/100;
                params3.height = height*4/100;
                levelBaseImageBg.setLayoutParams(params3);
                levelBaseImageBg.invalidate();
                levelBaseImageBg.requestLayout();


                ViewGroup.MarginLayoutParams params5 = (ViewGroup.MarginLayoutParams) levelFinishedStars.getLayoutParams();
                params5.setMargins(width*9/100, params5.topMargin, params5.rightMargin,height*1/100);
                params5.width = width*14/100;
                params5.height = height*8/100;
                levelFinishedStars.setLayoutParams(params5);
                levelFinishedStars.invalidate();
                levelFinishedStars.requestLayout();

                expandedTextLayout.getLayoutParams().width = width*85/100;
                expandedTextLayout.setMinimumHeight(height*30/100);
                expandedTextLayout.invalidate();
                expandedTextLayout.requestLayout();

                expandedTextButton.getLayoutParams().width = width*77/100;
                expandedTextButton.getLayoutParams().height = height*8/100;
                expandedTextButton.invalidate();
                expandedTextButton.requestLayout();

                titleTextExpanded.getLayoutParams().width = width*77/100;
                titleTextExpanded.invalidate();
                titleTextExpanded.requestLayout();


                descTextExpanded.getLayoutParams().width = width*77/100;
                descTextExpanded.invalidate();
                descTextExpanded.requestLayout();


                tab1StatusImage.getLayoutParams().width = height * 5/100;
                tab1StatusImage.getLayoutParams().height = height * 5/100;
                tab1StatusImage.invalidate();
                tab1StatusImage.requestLayout();


                tab2StatusImage.getLayoutParams().width = height * 5/100;
                tab2StatusImage.getLayoutParams().height = height * 5/100;
                tab2StatusImage.invalidate();
                tab2StatusImage.requestLayout();

                tab3StatusImage.getLayoutParams().width = height * 5/100;
                tab3StatusImage.getLayoutParams().height = height * 5/100;
                tab3StatusImage.invalidate();
                tab3StatusImage.requestLayout();

                tab1ContentLayout.getLayoutParams().width = width*80/100;
                tab1ContentLayout.invalidate();
                tab1ContentLayout.requestLayout();

                tab2ContentLayout.getLayoutParams().width = width*80/100;
                tab2ContentLayout.invalidate();
                tab2ContentLayout.requestLayout();

                tab3ContentLayout.getLayoutParams().width = width*80/100;
                tab3ContentLayout.invalidate();
                tab3ContentLayout.requestLayout();

                // The bottom bar and the menu accept taps again only after this first layout pass.
                bottomBar.enableClicks();
                menuIconContainer.setEnabled(true);


                courseCompletedImage.getLayoutParams().height = height * 20/100;
                courseCompletedImage.getLayoutParams().width = height * 20/100;
                courseCompletedImage.invalidate();
                courseCompletedImage.requestLayout();


                startTestImage.getLayoutParams().width = width*30/100;
                startTestImage.getLayoutParams().height = width*20/100;
                startTestImage.invalidate();
                startTestImage.requestLayout();


                redoLessonImage.getLayoutParams().width = width * 5/100;
                redoLessonImage.getLayoutParams().height = width * 5/100;
                redoLessonImage.invalidate();
                redoLessonImage.requestLayout();

                getCertifiedImage.getLayoutParams().width = width * 5/100;
                getCertifiedImage.getLayoutParams().height = width * 5/100;
                getCertifiedImage.invalidate();
                getCertifiedImage.requestLayout();

                viewCoursesText.getLayoutParams().width = width * 90/100;
                viewCoursesText.getLayoutParams().height = height * 8/100;
                viewCoursesText.invalidate();
                viewCoursesText.requestLayout();

                coursesTitleText.getLayoutParams().width = width * 90/100;
                coursesTitleText.invalidate();
                coursesTitleText.requestLayout();

                // The email popup area takes 60% of the screen height, with its card at 90% of the
                // width by 40% of the height.
                emailPopUpLayout.getLayoutParams().height = height * 60/100;
                emailPopUpLayout.invalidate();
                emailPopUpLayout.requestLayout();

                emailPopUp.getLayoutParams().width = width * 90 / 100;
                emailPopUp.getLayoutParams().height = height * 40 / 100;
                emailPopUp.invalidate();
                emailPopUp.requestLayout();

                certificateEmailSubmit.getLayoutParams().width = width * 80 / 100;
                certificateEmailSubmit.getLayoutParams().height = height * 8 / 100;
                certificateEmailSubmit.invalidate();
                certificateEmailSubmit.requestLayout();

                ViewGroup.MarginLayoutParams params6 = (ViewGroup.MarginLayoutParams) coursesCloseButton.getLayoutParams();
                params6.height = height*3/100;
                params6.width = height*3/100;
                params6.setMargins(height*5/100, 0, height*5/100, 0);
                coursesCloseButton.setLayoutParams(params6);

                ViewGroup.MarginLayoutParams params7 = (ViewGroup.MarginLayoutParams) coursesChildLayout.getLayoutParams();
                params7.setMargins(params7.leftMargin, params7.topMargin, params7.rightMargin, height*7/100);
                coursesChildLayout.setLayoutParams(params7);
            }
        });
        // Any exception while the set content is built is printed and swallowed, and the view is
        // still returned.
        try {

            // The video ID is read only under the same conditions that allowed initializeYoutube,
            // plus non-null set data. The text "null" from the data counts as no video.
            if (Build.VERSION.SDK_INT > 19 && Constants.isAppInstalled("com.google.android.youtube")
                    && currentSetInfo != null && !setID.contains("locked")) {
                videoString = currentSetInfo.getLevelVideo();
                if (videoString == null || videoString.equals("null"))
                    videoString = "";
            }


            // A locked set shows the completed-course screen. Every other set builds its tabs.
            // setModules has to run before the lines below, because it assigns setName and
            // guideTextString, which they display.
            if (setID.contains("locked")) {
                startCompletedEntryAnim();
            } else {
                setModules();
            }
            levelTextName.setTypeface(tfBold);
            levelTextName.setText(setName);

            titleTextExpanded.setText(setName);

            levelTextNum.setTypeface(tf);
            // Formats the level label from the "level" string and setNo, for example "Level 5".
            levelTextNum.setText(String.format("%s %s", getResources().getText(R.string.level), setNo));
            if (levelDescTextCreated != null) {
                // The set's own guide text wins. Review levels without one get the shared review
                // guide text, and otherwise the description stays empty.
                if (guideTextString != null && !guideTextString.equalsIgnoreCase("") && !guideTextString.equalsIgnoreCase("null")) {
                    if (Build.VERSION.SDK_INT <= 19)
                        ((TextView) levelDescTextCreated).setText(guideTextString);
                    else
                        ((CustomEllipsizeTextView) levelDescTextCreated).setText(guideTextString);
                    descTextExpanded.setText(guideTextString);
                } else if (CourseInfo.getInstance().isReviewLevel(setID)) {
                    if (Build.VERSION.SDK_INT <= 19)
                        ((TextView) levelDescTextCreated).setText(getResources().getText(R.string.review_guide_text));
                    else
                        ((CustomEllipsizeTextView) levelDescTextCreated).setText(getResources().getText(R.string.review_guide_text));
                    descTextExpanded.setText(getResources().getText(R.string.review_guide_text));

                }

            }
            TextView tab1Label = rootView.findViewById(R.id.tab1_label);
            tab1Label.setTypeface(tfBold);

            TextView tab3Label = rootView.findViewById(R.id.tab3_label);
            tab3Label.setTypeface(tfBold);

            TextView tab3Num = rootView.findViewById(R.id.tab3_num);
            tab3Num.setTypeface(tf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a video ID, the overlay, the sample image and the skip button never appear.
        if (videoString.equals("")) {
            overlayImageSample.setVisibility(View.GONE);
            overlayImage.setVisibility(View.GONE);
            skipVideoLayout.setVisibility(View.GONE);
        }

        skipVideoLayout.setOnClickListener(skipVideoOnClick);
        return rootView;
    }

    /**
     * Sends the certificate to the given address with this fragment as the second argument. It
     * then closes the popup, frees scrolling again, and re-arms the two listeners that removed
     * themselves on click.
     */
    private void sendCertificate(String email){
        ServerHelper.getInstance().sendCertificate(email,this);
        emailPopUpLayout.setVisibility(View.INVISIBLE);
        ViewCompat.setNestedScrollingEnabled(nested, true);
        nested.setOnTouchListener((v, event) -> false);
        getCertificateLayout.setOnClickListener(getCertificateOnClick);
        certificateEmailSubmit.setOnClickListener(certificateEmailOnSubmit);

        // The progress dialog is created last. Any failure while showing it is printed and does
        // not stop the send.
        try {
            progressDialog = new CustomProgressDialog(activity);
            progressDialog.setProgressTitle(getString(R.string.please_wait));
            progressDialog.setProgressDescription(getString(R.string.sending_certificate));
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the progress dialog and shows a success or failure toast according to response. It
     * returns early when the host is gone, finishing or destroyed, because the toast needs a live
     * activity.
     */
    public void certificateResponse(boolean response) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;

        try {
            if (progressDialog != null)
                progressDialog.cancelProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (response)
            Toast.makeText(activity, getResources().getText(R.string.sending_certificate_success), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(activity, getResources().getText(R.string.sending_certificate_failure), Toast.LENGTH_SHORT).show();

    }

    /**
     * Moves from the video back to the tabs. It is used after a skip, after a video ends (with a
     * 500 ms delay), and when the entry animation finds no network.
     */
    private void goToTabPageAfterVideo(){
        overlayImage.setOnClickListener(null);
        skipVideoLayout.setVisibility(View.INVISIBLE);
        // A player that is neither paused nor started is released and its container hidden, so a
        // later replay builds a new one. Otherwise the player is kept paused and videoStarted is
        // marked, so playVideoAgain can resume it with play().
        if(!paused&&!videoStarted) {
            if (setGuideVideoView != null) {
                setGuideVideoView.release();
                setGuideVideoView = null;
            }
            View view = rootView.findViewById(R.id.video_youtube_layout);
            view.setVisibility(View.INVISIBLE);
        }
        else {
            videoStarted = true;
            setGuideVideoView.pause();
        }
        skipVideoLayout.setVisibility(View.INVISIBLE);
        overlayImage.setVisibility(View.VISIBLE);
        overlayImage.setAlpha(1f);
        // The overlay shrinks from its expanded 2x by 20x back to normal size over 500 ms. Only
        // after that does it become the replay button, so taps during the shrink are ignored.
        overlayImage.animate().scaleX(1).setDuration(500).withLayer().start();
        overlayImage.animate().scaleY(1).setDuration(500).withLayer().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                overlayImage.setOnClickListener(playVideoAgain);
            overlayVideoPlay.setVisibility(View.VISIBLE);
            overLayVideoText.setVisibility(View.VISIBLE);
            skipVideoLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();

        // The tab block fades in, and its base slides up from the same off-screen offset that
        // playVideoAgain used to push it down.
        levelTabsParentLayout.setVisibility(View.VISIBLE);
        levelTabsParentLayout.setAlpha(0f);
        levelTabsParentLayout.animate().alpha(1).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
        levelTabsBaseLayout.setTranslationY(lessonFullLayout.getBottom() + levelTabsLayout.getHeight());
        levelTabsBaseLayout.animate().translationY(0).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
    }

    /**
     * Animates the tab marks for the number of completed modules: the last finished tab gets a
     * tick and a full progress bar, and the next tab is highlighted as the one to play. When
     * hasFailed is true, the same end state is set without animation. When every module is done,
     * it finishes by starting levelCompletedAnimation.
     */
    private void levelProgressAnimation(){

        // One module done: tab1 gets its tick, and tab2 becomes current if more modules remain.
        if (levelsCompleted == 1) {
            tab2StatusImage.setVisibility(View.VISIBLE);
            // The third tab's status icon shows already at this stage only for the "IN" career.
            if(storeRetrieveDetails.getCurrentCareer().equals("IN"))
            tab3StatusImage.setVisibility(View.VISIBLE);
            if (hasFailed) {
                tab1StatusImage.setVisibility(View.VISIBLE);
                tab1Progress.setProgress(100);
                if (levelsCompleted < totalLevels) {
                    tab2.setBackgroundResource(0);
                    currentLevelBgTab2.setVisibility(View.VISIBLE);
                    Picasso.get().load(R.drawable.level_to_play).into(tab2StatusImage);
                    tab2Label.setTextColor(ContextCompat.getColor(activity,R.color.white));
                    tab2Num.setTextColor(ContextCompat.getColor(activity,R.color.white));
                }
            } else {

                // After 500 ms the tick pops in with a spring that settles at scale 1 (stiffness
                // 300, damping 0.6), while the progress bar fills to 100 over 500 ms.
                final Handler handler = new Handler();
                handler.postDelayed(() -> {

                        SpringForce force = new SpringForce();
                        force.setFinalPosition(1f);
                        force.setStiffness(300);
                        force.setDampingRatio(0.6f);

                        tab1StatusImage.setVisibility(View.VISIBLE);

                        tab1StatusImage.setScaleX(0);
                        tab1StatusImage.setScaleY(0);

                        SpringAnimation springAnimation = new SpringAnimation(tab1StatusImage, SpringAnimation.SCALE_X);
                        springAnimation.setSpring(force);
                        springAnimation.start();

                        SpringAnimation springAnimation2 = new SpringAnimation(tab1StatusImage, SpringAnimation.SCALE_Y);
                        springAnimation2.setSpring(force);
                        springAnimation2.start();

                        ObjectAnimator progressAnim = ObjectAnimator.ofInt(tab1Progress, "progress", 100);
                        progressAnim.setDuration(500);
                        progressAnim.setInterpolator(new AccelerateInterpolator());
                        progressAnim.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                // The next tab is highlighted only when the fill ends, and only if
                                // not every module is done, so the last tab never gets the to-play
                                // look.
                                tab1StatusImage.setImageResource(R.drawable.blue_tick_white_circle);
                                if (levelsCompleted < totalLevels) {
                                    tab2.setBackgroundResource(0);
                                    currentLevelBgTab2.setVisibility(View.VISIBLE);
                                    Picasso.get().load(R.drawable.level_to_play).into(tab2StatusImage);
                                    tab2Label.setTextColor(ContextCompat.getColor(activity,R.color.white));
                                    tab2Num.setTextColor(ContextCompat.getColor(activity,R.color.white));
                                }

                            }
                        });
                        try {
                            progressAnim.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                },500);
            }
        }

        else if (levelsCompleted == 2) {
            // Two modules done: tab1 is shown complete at once, and tab2 gets the animation that
            // tab1 gets in the one-module case, highlighting tab3 when it ends.
            tab1StatusImage.setVisibility(View.VISIBLE);
            tab1Progress.setProgress(100);
            if (storeRetrieveDetails.getCurrentCareer().equals("IN"))
                tab3StatusImage.setVisibility(View.VISIBLE);
            if (hasFailed) {
                tab2StatusImage.setVisibility(View.VISIBLE);
                tab2Progress.setProgress(100);
                if (levelsCompleted < totalLevels) {
                    tab3.setBackgroundResource(0);
                    currentLevelBgTab3.setVisibility(View.VISIBLE);
                    Picasso.get().load(R.drawable.level_to_play).into(tab3StatusImage);
                    tab3Label.setTextColor(ContextCompat.getColor(activity,R.color.white));
                    tab3Num.setTextColor(ContextCompat.getColor(activity,R.color.white));
                }
            } else {

                final Handler handler = new Handler();

                handler.postDelayed(() -> {
                    SpringForce force = new SpringForce();
                    force.setFinalPosition(1f);
                    force.setStiffness(300);
                    force.setDampingRatio(0.6f);

                    tab2StatusImage.setVisibility(View.VISIBLE);

                    tab2StatusImage.setScaleX(0);
                    tab2StatusImage.setScaleY(0);

                    SpringAnimation springAnimation = new SpringAnimation(tab2StatusImage, SpringAnimation.SCALE_X);
                    springAnimation.setSpring(force);
                    springAnimation.start();

                    SpringAnimation springAnimation2 = new SpringAnimation(tab2StatusImage, SpringAnimation.SCALE_Y);
                    springAnimation2.setSpring(force);
                    springAnimation2.start();

                    ObjectAnimator progressAnim = ObjectAnimator.ofInt(tab2Progress, "progress", 100);
                    progressAnim.setDuration(500);
                    progressAnim.setInterpolator(new AccelerateInterpolator());
                    progressAnim.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            tab2StatusImage.setImageResource(R.drawable.blue_tick_white_circle);
                            if (levelsCompleted < totalLevels) {
                                tab3.setBackgroundResource(0);
                                currentLevelBgTab3.setVisibility(View.VISIBLE);
                                Picasso.get().load(R.drawable.level_to_play).into(tab3StatusImage);
                                tab3Label.setTextColor(ContextCompat.getColor(activity,R.color.white));
                                tab3Num.setTextColor(ContextCompat.getColor(activity,R.color.white));
                            }

                        }
                    });
                    try {
                        progressAnim.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },500);
            }
        }

        else if (levelsCompleted == 3) {
                // Three modules done: the first two are set complete at once, and only tab3
                // animates. This case uses an overshoot scale and no next-tab highlight, because
                // no fourth tab exists.
                tab1StatusImage.setVisibility(View.VISIBLE);
                tab2StatusImage.setVisibility(View.VISIBLE);
                tab1Progress.setProgress(100);
                tab2Progress.setProgress(100);
            if (hasFailed) {
                tab3StatusImage.setVisibility(View.VISIBLE);
                tab3Progress.setProgress(100);

            } else {
                final Handler handler = new Handler();

                handler.postDelayed(() -> {
                    tab3StatusImage.setVisibility(View.VISIBLE);
                    tab3StatusImage.setScaleX(0);
                    tab3StatusImage.setScaleY(0);
                    tab3StatusImage.animate().scaleX(1).setDuration(500).setInterpolator(new OvershootInterpolator(0.7f)).withLayer().start();
                    tab3StatusImage.animate().scaleY(1).setDuration(500).setInterpolator(new OvershootInterpolator(0.7f)).withLayer().start();
                    ObjectAnimator progressAnim = ObjectAnimator.ofInt(tab3Progress, "progress", 100);
                    progressAnim.setDuration(500);
                    progressAnim.setInterpolator(new AccelerateInterpolator());
                    progressAnim.setInterpolator(new DecelerateInterpolator());
                    try {
                        progressAnim.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                },500);
            }
        }
        else{
            // For zero completed modules, or more than three, only the status icons are made
            // visible.
            tab1StatusImage.setVisibility(View.VISIBLE);
            tab2StatusImage.setVisibility(View.VISIBLE);
            tab3StatusImage.setVisibility(View.VISIBLE);
        }

        // Also true when totalLevels is 0 and nothing is completed.
        if (levelsCompleted == totalLevels) {
            levelCompletedAnimation();
        }



    }

    /**
     * Celebrates a finished set one second after it is called. The base and the flag switch to
     * their pink images, spring to 1.5x scale and the flag shifts a little. A star burst then
     * grows, rises and fades, and at the end of the fade the tabs are hidden unless showTabs is
     * set.
     */
    private void levelCompletedAnimation(){
        final Handler handler = new Handler();

        handler.postDelayed(() -> {
                Picasso.get().load(R.drawable.level_base_pink_dark).into(levelBaseImage);
                Picasso.get().load(R.drawable.level_flag_pink).into(levelFlag);

                levelBaseImageBg.setVisibility(View.VISIBLE);

                levelBaseImageBg.setScaleX(0);
                levelBaseImageBg.setScaleY(0);

                // One spring force (final scale 1.5, stiffness 300, damping 0.6) drives both axes
                // of the base background and of the flag, so all four animations settle together.
                SpringForce force = new SpringForce();
                force.setFinalPosition(1.5f);
                force.setStiffness(300);
                force.setDampingRatio(0.6f);

                SpringAnimation springAnimation2 = new SpringAnimation(levelBaseImageBg, SpringAnimation.SCALE_X);
                springAnimation2.setSpring(force);
                springAnimation2.start();

                SpringAnimation springAnimation3 = new SpringAnimation(levelBaseImageBg, SpringAnimation.SCALE_Y);
                springAnimation3.setSpring(force);
                springAnimation3.start();


                SpringAnimation springAnimation4 = new SpringAnimation(levelFlag, SpringAnimation.SCALE_X);
                springAnimation4.setSpring(force);
                springAnimation4.start();


                SpringAnimation springAnimation5 = new SpringAnimation(levelFlag, SpringAnimation.SCALE_Y);
                springAnimation5.setSpring(force);
                springAnimation5.start();


                // The flag moves up by 0.6% of the height and right by 1% of the width, for
                // example 12 px and 10 px on a 2000 by 1080 screen.
                levelFlag.animate().translationY(-(height*0.6f/100)).setDuration(200).withLayer().start();
                levelFlag.animate().translationX(width/100).setDuration(200).withLayer().start();



                levelFinishedStars.setVisibility(View.VISIBLE);


                // The stars scale from 0 to 1.3 over one second while rising by 2% of the height.
                // That offset is computed in integers before the sign flips, for example
                // -(2000*2/100) gives -40 px.
                ObjectAnimator finishedStatsScaleAnimX = ObjectAnimator.ofFloat(levelFinishedStars, "scaleX", new float[] {0f, 1.3f});
                finishedStatsScaleAnimX.setDuration(1000);
                finishedStatsScaleAnimX.setInterpolator(new AccelerateDecelerateInterpolator());
                finishedStatsScaleAnimX.start();

                ObjectAnimator finishedStatsScaleAnimY = ObjectAnimator.ofFloat(levelFinishedStars, "scaleY", new float[] {0f, 1.3f});
                finishedStatsScaleAnimY.setDuration(1000);
                finishedStatsScaleAnimY.setInterpolator(new AccelerateDecelerateInterpolator());
                finishedStatsScaleAnimY.start();

                ObjectAnimator finishedStatsTransAnim = ObjectAnimator.ofFloat(levelFinishedStars, "translationY", new float[] {-(height*2/100)});
                finishedStatsTransAnim.setDuration(1000);
                finishedStatsTransAnim.start();

                // The fade starts 500 ms into the one-second scale, so the stars vanish while they
                // are still growing. Both listeners below run when the fade ends.
                ObjectAnimator finishedStatsAlphaAnim = ObjectAnimator.ofFloat(levelFinishedStars, "alpha",new float[] {1f, 0f});
                finishedStatsAlphaAnim.setDuration(700);
                finishedStatsAlphaAnim.setStartDelay(500);
                finishedStatsAlphaAnim.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

                        levelFinishedStars.setVisibility(View.GONE);

                        // Without showTabs, the tab block fades out over 300 ms and then every tab
                        // and progress bar is removed from the layout. With showTabs set, only the
                        // base becomes invisible.
                        if(!showTabs) {
                            levelTabsParentLayout.setAlpha(1f);
                            levelTabsParentLayout.animate().alpha(0).setDuration(300).withLayer().setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    tab1.setVisibility(View.GONE);
                                    tab1Progress.setVisibility(View.GONE);
                                    tab2.setVisibility(View.GONE);
                                    tab2Progress.setVisibility(View.GONE);
                                    tab3.setVisibility(View.GONE);
                                    tab3Progress.setVisibility(View.GONE);

                                    levelTabsParentLayout.setVisibility(View.GONE);


                                }
                            }).start();
                        }
                        else {
                            levelTabsBaseLayout.setVisibility(View.INVISIBLE);
                        }

                    }
                });
                // A second listener is given this fragment and fires at the same moment as the one
                // above.
                finishedStatsAlphaAnim.addListener(new NextLessonAnimationListener(DailyLessonsFragment.this));
                finishedStatsAlphaAnim.start();
        },1000);
    }
    /**
     * Opens the email popup. The page is scrolled to the top and its scrolling is locked by a
     * touch listener that consumes every touch, until the popup is closed by a send, an outside
     * tap or the back key.
     */
    private void showPopUp() {
        nested.scrollTo(0, 0);

        ViewCompat.setNestedScrollingEnabled(nested, false);
        nested.setOnTouchListener((v, event) -> true);

        emailPopUpLayout.setVisibility(View.VISIBLE);
        certificateEmailSubmit.setOnClickListener(certificateEmailOnSubmit);
        // A tap on the dimmed area closes the popup and undoes everything showPopUp changed. It
        // also re-arms getCertificateOnClick, which removed itself when the popup was opened.
        emailPopUpLayout.setOnClickListener(view -> {
            popupShown = false;
            emailPopUpLayout.setVisibility(View.INVISIBLE);
            getCertificateLayout.setOnClickListener(getCertificateOnClick);
            certificateEmailSubmit.setOnClickListener(certificateEmailOnSubmit);
            ViewCompat.setNestedScrollingEnabled(nested, true);
            nested.setOnTouchListener((v, event) -> false);

        });
    }

    /**
     * Records progress for the set, then restarts the host with its own intent. The intent is the
     * same object the extras are written into, so the restart sees showTabs and hasFailed as
     * false. finish comes first, but startActivity still works because the fragment is still
     * attached at that point.
     */
    final void unlockNextLesson(){
        CourseInfo.getInstance().checkProgress(setID);
        Intent intent = activity.getIntent();
        activity.getIntent().putExtra("showTabs", false);
        activity.getIntent().putExtra("hasFailed", false);
        activity.finish();
        startActivity(intent);
    }

    /**
     * Completed-course screen for locked set IDs. It unlocks scrolling, the bottom bar and the
     * menu, hides the video area, fills both messages with the current career's name, and lists
     * the other courses.
     */
    private void startCompletedEntryAnim() {
        nested.scrollTo(0, 0);

        ViewCompat.setNestedScrollingEnabled(nested, true);
        nested.setOnTouchListener((v, event) -> false);

        bottomBar.enableClicks();
        bottomBar.setTranslationY(0);

        menuIconContainer.setEnabled(true);

        View bg = rootView.findViewById(R.id.lessons_tab_video_layout);
        bg.setVisibility(View.INVISIBLE);
        String currentCareerString = CourseInfo.getInstance().getCareerName(currentCareer);
        String completedCourse = String.format(Locale.ENGLISH,(String) getResources().getText(R.string.course_completed), currentCareerString);
        String getCertificate = String.format(Locale.ENGLISH,(String) getResources().getText(R.string.get_course_certificate), currentCareerString);
        lessonCompletedText.setText(completedCourse);
        getCertificateText.setText(getCertificate);
        lessonCompletedLayout.setVisibility(View.VISIBLE);


        // These two links move the bottom bar to tabs 3 and 1.
        viewMoreCourses.setOnClickListener(view -> bottomBar.setDefaultTabPosition(3));
        learnAgainLayout.setOnClickListener(view ->  bottomBar.setDefaultTabPosition(1));
        showAvailableCourses();

    }

    /**
     * Builds one card per course group and leaves out the group of the current career. The names
     * list holds the localized labels, and the careers list holds fixed English keys used for the
     * card tags and by getCourses. For example, with the career "GE" the cards are job-related,
     * interview, email and CV builder.
     */
    private void showAvailableCourses() {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> careers = new ArrayList<>();

        if(!currentCareer.equalsIgnoreCase("GE")) {
            names.add((String) getResources().getText(R.string.ge));
            careers.add("General English");
        }

        names.add((String) getResources().getText(R.string.job_related_courses));
        careers.add("Job-Related Courses");

        if (!currentCareer.equalsIgnoreCase("IN")) {
            names.add((String) getResources().getText(R.string.interview_job_preparation));
            careers.add("Interview & Job preparation");
        }

        if(!currentCareer.equalsIgnoreCase("EM")) {
            names.add((String) getResources().getText(R.string.email_writing));
            careers.add("E-mail writing");
        }

        names.add((String) getResources().getText(R.string.cv_builder));
        careers.add("CV builder");

        for (int i = 0; i < names.size(); i++) {

            // getCourses returns an empty list for "CV builder", which has no case in its switch.
            // That is why the CV branch below is checked first, before the code that reads
            // courses.get(0).
            ArrayList<Course> courses = getCourses(careers.get(i));

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                final View careerItem = inflater.inflate(R.layout.course_item_new, null);

                final RelativeLayout careerItemLayout = careerItem.findViewById(R.id.course_item_layout);
                final LinearLayout courseButtonBg = careerItem.findViewById(R.id.course_button_layout);

                TextView careerName = careerItem.findViewById(R.id.career_name);
                TextView NoOfCourses = careerItem.findViewById(R.id.num_courses);
                TextView desc = careerItem.findViewById(R.id.course_description);

                // A group with several courses shows its count, for example "6 courses" for the
                // job-related group. A single-course group shows that course's subheading instead.
                if (careers.get(i).equals("CV builder")) {
                    NoOfCourses.setVisibility(View.INVISIBLE);
                    desc.setText(getResources().getText(R.string.cv_desc));
                } else if (courses.size() > 1) {
                    NoOfCourses.setText(String.format(Locale.ENGLISH, "%d courses", courses.size()));
                    desc.setText(getResources().getText(R.string.job_related_courses_desc));
                } else {
                    NoOfCourses.setVisibility(View.INVISIBLE);
                    desc.setText(courses.get(0).getSubHeadingID());
                }

                careerItemLayout.setTag(careers.get(i));

                // Each card adds its own one-shot layout listener, which gives its button a
                // minimum height of 12% of the screen and a width of 90%.
                lessonFullLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        lessonFullLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        courseButtonBg.setMinimumHeight(height * 12/100);
                        courseButtonBg.getLayoutParams().width  = width * 90/100;
                        courseButtonBg.invalidate();
                        courseButtonBg.requestLayout();

                    }
                });


                careerName.setText(names.get(i));
                int index = i;
                careerItemLayout.setOnClickListener(v -> {
                    Constants.playRawFile(R.raw.button);
                    // All cards are disabled first, so a second tap cannot start another action. A
                    // CV card opens the builder, a multi-course card opens the course sheet, and a
                    // single-course card switches the career directly.
                    handleClicks(availableCoursesLayout, false);

                    if (v.getTag().toString().equalsIgnoreCase("CV builder")) {
                        startActivity(new Intent(activity, CVBuilderActivity.class));
                        activity.finish();
                    } else if (courses.size() > 1) {
                        addCourses(courses, names.get(index), desc.getText().toString());
                    } else
                        setCareer(courses.get(0).getCareerCode());

                });
                availableCoursesLayout.addView(careerItem);
            }

        }

    }
    /**
     * Enables or disables each direct child of the layout. Deeper descendants are not changed.
     */
    final void handleClicks(ViewGroup layout, boolean enabled) {

        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setEnabled(enabled);
        }
    }
    /**
     * Opens the host's course sheet for one group, with one text row per course. The sheet fades
     * in and slides up from a full screen height below with an overshoot; its close button
     * reverses both movements.
     */
    private void addCourses(final ArrayList<Course> courses, String careerName, String description) {
        bottomBar.setTranslationY(0);
        // Rows from an earlier opening are removed before the new list is added.
        coursesChildAddLayout.removeAllViews();
        coursesChildLayout.setVisibility(View.VISIBLE);
        categoryNameText.setText(careerName);
        categoryDescText.setText(description);
        for (int i = 0; i < courses.size(); i++) {

            final Course course = courses.get(i);

            TextView courseName = new TextView(activity);
            courseName.setText(course.getCourseNameToShow());
            courseName.setTypeface(tfBold);
            courseName.setMinHeight(height * 10/100);
            courseName.setTextSize(17);
            courseName.setTextColor(ContextCompat.getColor(activity, R.color.rin_blue));
            courseName.setPadding(width*3/100, width*3/100, width*3/100, width*3/100);

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.setMargins(0, width*3/100, 0, 0);
            coursesChildAddLayout.addView(courseName, textParams);

            // The current career's course is drawn as selected and gets no click listener. Any
            // other row switches the career and then disables every row.
            if (currentCareer.equals(course.getCareerCode())) {
                courseName.setBackgroundResource(R.drawable.blue_button_4dp);
                courseName.setTextColor(ContextCompat.getColor(activity, R.color.white));

            } else {
                courseName.setBackgroundResource(R.drawable.course_rounded_bg);

                int index = i;
                courseName.setOnClickListener(v -> {
                    Constants.playRawFile(R.raw.button);
                    setCareer(courses.get(index).getCareerCode());
                    handleClicks(coursesChildAddLayout, false);
                });
            }
            // All rows are enabled again on each pass, so rows disabled by an earlier opening
            // become tappable.
            handleClicks(coursesChildAddLayout, true);
        }

        coursesCloseButton.setOnClickListener(v -> {
            Constants.playRawFile(R.raw.button);
            handleClicks(coursesChildAddLayout, false);
            coursesChildLayout.setAlpha(1);
            coursesChildLayout.animate().alpha(0).setDuration(1000).withLayer().start();

            // On close, the sheet slides down by a full screen height and fades over one second.
            // It becomes invisible when the slide ends, and a second listener, given this
            // fragment, fires at the same time.
            ObjectAnimator scrollAnim = ObjectAnimator.ofFloat(coursesChildScroll, "translationY", new float[]{height});
            scrollAnim.setDuration(500);
            scrollAnim.setInterpolator(new android.view.animation.OvershootInterpolator(0.7f));
            scrollAnim.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    coursesChildLayout.setVisibility(View.INVISIBLE);
                }
            });
            scrollAnim.addListener(new CoursesCollapseListener(DailyLessonsFragment.this));


            scrollAnim.start();
        });

        coursesChildLayout.setAlpha(0);
        coursesChildLayout.animate().alpha(1).setDuration(500).withLayer().start();

        ObjectAnimator scrollAnim = ObjectAnimator.ofFloat(coursesChildScroll, "translationY", new float[]{height, 0});
        scrollAnim.setDuration(500);
        scrollAnim.setInterpolator(new android.view.animation.OvershootInterpolator(0.7f));
        scrollAnim.start();

    }

    /**
     * Switches the user to a career. Choosing "GE" with no placed level stored starts
     * ThemeActivity with set "PTEL01" and theme "plane" instead. Otherwise the choice is logged,
     * stored, the remote config is refreshed and the host restarts.
     */
    private void setCareer(String Career){

        if (Career.equalsIgnoreCase("GE") && storeRetrieveDetails.getPlacedLevel("").equals("")) {
            Intent intent = new Intent(ApplicationClass.getContext(), ThemeActivity.class);
            intent.putExtra("set_id", "PTEL01");
            intent.putExtra("theme","plane");
            startActivity(intent);
            activity.finish();
        } else {

            Constants.triggerEvent("Course Selection Page",new HashMap<String, String>(){
                {put("pressed",Career);
                }
            },true);
            storeRetrieveDetails.setCareer(Career);
            Constants.getRemoteConfigData(activity);
            restartActivity();
        }
    }

    /**
     * Checks the stored career again, after setCareer has saved it. A "GE" user without a placed
     * level goes to the same placement activity, and everyone else gets the home page opened on
     * tab 1.
     */
    private void restartActivity() {
        if(storeRetrieveDetails.getCurrentCareer().equalsIgnoreCase("GE") && storeRetrieveDetails.getPlacedLevel("").equals("")) {
            Intent intent = new Intent(ApplicationClass.getContext(), ThemeActivity.class);
            intent.putExtra("set_id", "PTEL01");
            intent.putExtra("theme","plane");

            startActivity(intent);
            activity.finish();
        }
        else {
            Intent intent = new Intent(activity, HomePageActivity.class);
            intent.putExtra("tabno", 1);

            // When the host is already the home page, it finishes and relaunches its own intent
            // without transition animation. The road-map and showTabs extras are cleared first, so
            // the restart shows the plain tab 1.
            if (activity instanceof HomePageActivity) {
                activity.finish();
                activity.overridePendingTransition(R.anim.noanim, R.anim.noanim);
                activity.getIntent().putExtra("fromRoadMap", false);
                activity.getIntent().putExtra("showTabs", false);
                activity.getIntent().putExtra("showTabs", false);
                activity.getIntent().putExtra("tabno", 1);
                startActivity(activity.getIntent());
            }
            else{
                startActivity(intent);
                activity.finish();
            }
        }
    }

    /**
     * Maps a group key to its fixed list of courses, each marked "FREE". Several spellings are
     * accepted per group. Any other key, including "cv builder", gives an empty list.
     */
    private ArrayList<Course> getCourses(String Career) {

        ArrayList<Course> courses = new ArrayList<>();
        // The switch compares lowercase text, so "Job-Related Courses" becomes "job-related
        // courses" and matches the job group with its six courses.
        Career = Career.toLowerCase();

        switch (Career) {
            case "general english":
            case "general":
                courses.add(new Course("General English", "FREE"));
                break;
            case "job related courses":
            case "job-related courses":
            case "job ready":
            case "job":
                courses.add(new Course("Retail", "FREE"));
                courses.add(new Course("Hospitality", "FREE"));
                courses.add(new Course("BPO", "FREE"));
                courses.add(new Course("Healthcare", "FREE"));
                courses.add(new Course("Food Service Retail", "FREE"));
                courses.add(new Course("Banking & Financial Services", "FREE"));
                break;
            case "interview & job preparation":
            case "interview":
                courses.add(new Course("Job Ready", "FREE"));
                break;
            case "e-mail writing":
            case "e-mail":
            case "email writing":
            case "email":
                courses.add(new Course("Email", "FREE"));
                break;
        }

        return courses;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    /**
     * Builds the tab page from the set's modules. Everything runs inside a try block, so a failure
     * prints its stack trace and leaves the page partly built. Locked IDs only show the completed
     * layout, "RV" IDs and one-activity sets get a single tab, and the rest get up to three module
     * tabs.
     */
    private void setModules() {
        try {


            guideTextString = currentSetInfo.getGuideDesc();

            if (setID.contains("locked")) {
                // The text after "%" in a locked ID is either "completed" or a number. Subtracting
                // that number from the stored dayLimit gives the days left, for example 3 - 2 = 1.
                // At exactly 1, the end-of-day timer starts.
                String lastLevelCompletedDate = setID.substring(setID.indexOf("%")+1);
                lessonCompletedLayout.setVisibility(View.VISIBLE);
                lessonCompletedLayout.setAlpha(0);
                lessonCompletedLayout.animate().alpha(1).withLayer().setDuration(1000).start();
                if (!lastLevelCompletedDate.equalsIgnoreCase("completed")) {
                    String daysLeftInString = String.valueOf(storeRetrieveDetails.getIntUserDetails("dayLimit")-Integer.parseInt(lastLevelCompletedDate));
                    if (daysLeftInString.equals("1")) {
                        startTimer();
                    }
                }
            } else {

                    if (setID.substring(0, 2).equalsIgnoreCase("RV")) {
                        setSingleTab(new String[]{"Review"});
                    }
                    else {
                        String[] levelsToAdd;

                        // Review levels always get two tab entries and the localized review title.
                        // Other sets split their activity list on "#", for example
                        // "lesson#convo#game" into three entries.
                        if (CourseInfo.getInstance().isReviewLevel(setID)) {
                            setName = getString(R.string.review);
                            levelsToAdd = new String[]{"lesson", "game"};
                        } else {
                            setName = currentSetInfo.getTitle();
                            levelsToAdd = currentSetInfo.getActivities().split("#");
                        }
                        ArrayList<ActivityTask> activityTasks =((HomePageActivity) activity).setViewModel.getActivityTaskInfo(setID);
                        if (levelsToAdd.length > 1) {
                            tab1.setVisibility(View.VISIBLE);
                            tab2.setVisibility(View.VISIBLE);
                            tab1Progress.setVisibility(View.VISIBLE);
                            tab2Progress.setVisibility(View.VISIBLE);
                            // A third tab appears only when a third entry exists and does not
                            // contain "game". With "lesson#convo#game", only two tabs are shown.
                            if (levelsToAdd.length > 2 && !levelsToAdd[2].contains("game")) {
                                tab3.setVisibility(View.VISIBLE);
                                tab3Progress.setVisibility(View.VISIBLE);
                            }


                            String[] finalLevelsToAdd = levelsToAdd;

                            // One-shot sizing of the three vertical progress bars between the
                            // tabs. Tab2's bar becomes the taller 8% end piece when there is no
                            // third tab, and 3% when there is one.
                            lessonFullLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    lessonFullLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) tab1Progress.getLayoutParams();
                                    params1.setMargins(width*4/100, params1.topMargin, params1.rightMargin, params1.bottomMargin);
                                    params1.width = (int)(width*2f/100);
                                    params1.height = height*3/100;
                                    tab1Progress.setLayoutParams(params1);
                                    tab1Progress.invalidate();
                                    tab1Progress.requestLayout();

                                    ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) tab2Progress.getLayoutParams();
                                    params2.setMargins(width*4/100, params2.topMargin, params2.rightMargin, params2.bottomMargin);
                                    params2.width = (int)(width*2f/100);
                                    if (finalLevelsToAdd.length > 2 && !finalLevelsToAdd[2].contains("game"))
                                        params2.height = height*3/100;
                                    else
                                        params2.height = height*8/100;
                                    tab2Progress.setLayoutParams(params2);
                                    tab2Progress.invalidate();
                                    tab2Progress.requestLayout();

                                    ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) tab3Progress.getLayoutParams();
                                    params3.setMargins(width*4/100, params3.topMargin, params3.rightMargin, params3.bottomMargin);
                                    params3.width = (int)(width*2f/100);
                                    params3.height = height*8/100;
                                    tab3Progress.setLayoutParams(params3);
                                    tab3Progress.invalidate();
                                    tab3Progress.requestLayout();

                                }
                            });


                            ArrayList<Module> modules = ((HomePageActivity) activity).setViewModel.getModules(setID);
                            Context context = ApplicationClass.getContext();
                            // totalLevels counts the modules from the view model, not the tabs
                            // made visible above. The loop below expects one ActivityTask per
                            // module at the same index.
                            totalLevels =modules.size();
                            // Becomes true at the first unfinished module. Every module after that
                            // gets the locked icon.
                            boolean levelLocked1 = false;
                            for (int i = 0; i < modules.size(); i++) {
                                ActivityTask activityTask =activityTasks.get(i);
                                String id = "tab" + (i + 1);
                                Module currentMod = modules.get(i);
                                // Tab views are found by resource name, so module i uses tab{i+1}
                                // together with its _icon, _stat, _num and _label children.
                                FrameLayout tab = rootView.findViewById(context.getResources().getIdentifier(id, "id", activity.getPackageName()));
                                tab.setTag(R.id.MOD_TYPE, currentMod.getType());

                                // The keywords and context of a lesson module are kept in fields.
                                // theme, flashCard and hotSeat later put them into their intents.
                                if (currentMod.getType().equalsIgnoreCase("lesson")) {
                                    String[] lessonDetails = ((LessonModule)currentMod).getLessonDetails();
                                        lessonKeywords = lessonDetails[0];
                                        lessonContext = lessonDetails[1];
                                    }
                                 else if (currentMod.getType().equalsIgnoreCase("comprehension")) {
                                     tab.setTag(R.id.comp_type,  currentMod.getType() );
                                }

                                ImageView tabIcon = rootView.findViewById(context.getResources().getIdentifier(id + "_icon", "id", activity.getPackageName()));
                                ImageView tabStat = rootView.findViewById(context.getResources().getIdentifier(id + "_stat", "id", activity.getPackageName()));

                                if(tabIcon!=null) {
                                    Picasso.get().load(currentMod.getIconResID()).into(tabIcon);
                                }
                                TextView tabNum = rootView.findViewById(context.getResources().getIdentifier(id + "_num", "id", activity.getPackageName()));
                                if(!CourseInfo.getInstance().isReviewLevel(setID)) {
                                    tabNum.setText(getResources().getText(currentMod.getStringResource()));
                                }
                                else{
                                    tabNum.setVisibility(View.GONE);
                                }
                                tabNum.setTypeface(tf);

                                AppCompatTextView tabLabel = rootView.findViewById(context.getResources().getIdentifier(id + "_label", "id", activity.getPackageName()));
                                tabLabel.setTypeface(tfBold);
                                tabLabel.setText(currentMod.getName());
                                // State 1 counts as done: the tab gets the completed style and
                                // levelsCompleted goes up. Any other state goes to the branch
                                // below.
                                int modState = currentMod.getModuleState(setID);
                                if ( modState == 1) {
                                    tab.setBackgroundResource(R.drawable.course_button_4dp);
                                    Picasso.get().load(R.drawable.blue_tick_white_circle).into(tabStat);
                                    tabNum.setTextColor(ContextCompat.getColor(activity, R.color.rin_blue));
                                    tabLabel.setTextColor(ContextCompat.getColor(activity, R.color.rin_blue));
                                    levelsCompleted++;
                                }
                                else {
                                    // The first unfinished module is set to state 0, meaning
                                    // playable. Only when it is the first tab is it drawn as the
                                    // one to play here; for later tabs, levelProgressAnimation
                                    // applies that look once the previous tab finishes.
                                    if (!levelLocked1) {
                                        currentMod.setState(0);
                                        if (i == 0) {
                                            Picasso.get().load(R.drawable.level_to_play).into(tabStat);
                                            tab.setBackgroundResource(R.drawable.blue_button_4dp);
                                            tabNum.setTextColor(ContextCompat.getColor(activity, R.color.white));
                                            tabLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
                                        }
                                        levelLocked1 = true;
                                    } else {
                                        Picasso.get().load(R.drawable.level_locked).into(tabStat);
                                    }
                                }
                                // The state tag is read back through getModuleState after the
                                // possible setState(0), so it records the updated state.
                                tab.setTag(R.id.MOD_STATE, currentMod.getModuleState(setID));
                                int index = i;
                                // The click reads the module's state when the tap happens. State
                                // -1 only shows a toast; any other state launches the module's
                                // activity through onModuleSelect.
                                tab.setOnClickListener(view -> {
                                    Constants.playRawFile(R.raw.button);
                                    int state = currentMod.getModuleState(setID);
                                    if (state ==-1) {
                                        // Locked: name the module of the preceding tab that has to be played first
                                        FrameLayout tab4 = rootView.findViewById(context.getResources().getIdentifier("tab"+index, "id", activity.getPackageName()));
                                        String type = (String)tab4.getTag(R.id.MOD_TYPE);
                                        String message =  String.format(Locale.ENGLISH, (String)getResources().getText(R.string.play_first), type);
                                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                    } else
                                    onModuleSelect(activityTask);
                                });
                            }

                            // A lesson deep link starts the set's lesson as its tab does.
                            if (((HomePageActivity) activity).deepLinked && lessonKeywords != null) {
                                theme();
                                return;
                            }

                            // Returning users, review levels, the road map and showTabs all skip
                            // the intro video. The tabs appear with the progress animation, and
                            // the overlay stays available as a replay button when a video exists.
                            if (levelsCompleted > 0||CourseInfo.getInstance().isReviewLevel(setID) ||showTabs||fromRoadMap) {
                                lessonFullLayout.setAlpha(0);
                                lessonFullLayout.animate().alpha(1).withLayer().setDuration(500).start();
                                levelProgressAnimation();
                                if(!videoString.equals("")) {
                                    setGuideVideoLayout.setVisibility(View.INVISIBLE);
                                    skipVideoLayout.setVisibility(View.INVISIBLE);
                                    overlayImage.setVisibility(View.VISIBLE);
                                    setGuideVideoLayout.setVisibility(View.VISIBLE);
                                    overlayImage.setAlpha(1f);
                                    overlayImage.setScaleX(1);
                                    overlayImage.setScaleY(1);
                                    overlayImage.setOnClickListener(playVideoAgain);
                                    overlayVideoPlay.setVisibility(View.VISIBLE);
                                    overLayVideoText.setVisibility(View.VISIBLE);

                                }
                                else {
                                    overlayImageSample.setVisibility(View.GONE);
                                    overlayImage.setVisibility(View.GONE);
                                }
                                levelTabsParentLayout.setVisibility(View.VISIBLE);
                                final Handler handler = new Handler();
                                // Back handling is delayed by one second so it cannot interrupt
                                // the fade-in.
                                handler.postDelayed(() -> backPressEnabled = true, 1000);

                            } else {
                                // First visit to an unplayed set: the page fades in and then plays
                                // the video before showing the tabs.
                                startEntryAnimation();
                            }
                        } else {
                            setSingleTab(levelsToAdd);
                        }
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down to 23:59:59 today and restarts the host when it ends. For example, at 23:00:00
     * the limit is about 3,599,000 ms.
     */
    private void startTimer(){
        Calendar c1 = Calendar.getInstance();
        int yyyy = c1.get(Calendar.YEAR);
        int mm = c1.get(Calendar.MONTH);
        int dd = c1.get(Calendar.DAY_OF_MONTH);
        final long timeLimit = new GregorianCalendar(yyyy, mm, dd, 23, 59, 59).getTimeInMillis() - System.currentTimeMillis();
        new CountDownTimer(timeLimit, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            }

            @Override
            public void onFinish() {
                // The timer is not cancelled on detach, so the host and the fragment are checked
                // before the restart.
                if(activity != null && isAdded()) {
                    activity.finish();
                    startActivity(activity.getIntent());
                }
            }
        }.start();
    }


    /**
     * Shows a single tab for review, scheduling or email-upload sets, with no intro video. It
     * resets the counters to 0 of 1 and enables back handling after one second.
     */
    private void setSingleTab(final String[] levelsToAdd) {
        levelsCompleted = 0;
        totalLevels = 1;
        final Handler handler = new Handler();
        handler.postDelayed(() -> backPressEnabled = true, 1000);

        setGuideVideoLayout.setVisibility(View.INVISIBLE);
        skipVideoLayout.setVisibility(View.INVISIBLE);
        overlayImage.setOnClickListener(playVideoAgain);
        overlayVideoPlay.setVisibility(View.VISIBLE);
        overLayVideoText.setVisibility(View.VISIBLE);
        levelTabsParentLayout.setVisibility(View.VISIBLE);
        overlayImage.setVisibility(View.GONE);
        overlayImageSample.setVisibility(View.GONE);
        skipVideoLayout.setVisibility(View.GONE);
        tab1.setVisibility(View.VISIBLE);
        tab1Progress.setVisibility(View.VISIBLE);
        tab1StatusImage.setVisibility(View.VISIBLE);
        tab2.setVisibility(View.GONE);
        tab2Progress.setVisibility(View.GONE);
        tab3.setVisibility(View.GONE);
        tab3Progress.setVisibility(View.GONE);

        lessonFullLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                lessonFullLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                tab1Progress.getLayoutParams().height = height * 10/100;
                tab1Progress.invalidate();
                tab1Progress.requestLayout();
            }
        });
        // The first entry picks the module: "review" exactly (ignoring case), anything containing
        // "schedule", and otherwise the email upload module.
        Module currentMod;
        if (levelsToAdd[0].equalsIgnoreCase("review")) {
            currentMod = new ReviewModule();
            lessonName = "Review";
            lessonKeywords = "";
            // The review keywords come from the stored list, starting at the stored review index
            // and limited to four. For example, with 10 keywords and index 7, three remain and are
            // joined as "a, b, c". subList throws when the index is larger than the list size, and
            // setModules catches the exception.
            List<String>  allKeywordsList = TinyDB.getInstance().getListString("reviewKeywords");
            int reviewIndex = storeRetrieveDetails.getReviewIndex();
            int totalReviewIndex = allKeywordsList.size();
            List<String> newList = allKeywordsList.subList(reviewIndex, totalReviewIndex);
            int reviewCount = newList.size();
            if (reviewCount >= 4)
                reviewCount = 4;
            for (int i = 0; i < reviewCount; i++) {
                lessonKeywords = lessonKeywords + newList.get(i) + ((i < reviewCount - 1) ? ", " : "");
            }
            if (levelDescTextCreated != null) {
                if (Build.VERSION.SDK_INT <= 19)
                    ((TextView) levelDescTextCreated).setText(getResources().getText(R.string.review_guide_text));
                else
                    ((CustomEllipsizeTextView) levelDescTextCreated).setText(getResources().getText(R.string.review_guide_text));
                descTextExpanded.setText(getResources().getText(R.string.review_guide_text));
            }
        } else if (levelsToAdd[0].contains("schedule")) {
            currentMod = new ScheduleModule();
            if (levelDescTextCreated != null) {
                if (Build.VERSION.SDK_INT <= 19)
                    ((TextView) levelDescTextCreated).setText(getResources().getText(R.string.mock_interview_guide_text));
                else
                    ((CustomEllipsizeTextView) levelDescTextCreated).setText(getResources().getText(R.string.mock_interview_guide_text));
                descTextExpanded.setText(getResources().getText(R.string.mock_interview_guide_text));
            }
        } else {
            currentMod = new EmailUploadModule();
            // For the email upload module the number text also becomes the send_email string.
            TextView tabNum = rootView.findViewById(R.id.tab1_num);
            tabNum.setText(getResources().getText(R.string.send_email));
            if (levelDescTextCreated != null) {
                if (Build.VERSION.SDK_INT <= 19)
                    ((TextView) levelDescTextCreated).setText(getResources().getText(R.string.email_upload_guide_text));
                else
                    ((CustomEllipsizeTextView) levelDescTextCreated).setText(getResources().getText(R.string.email_upload_guide_text));
                descTextExpanded.setText(getResources().getText(R.string.email_upload_guide_text));
            }
        }

        TextView tabLabel = rootView.findViewById(R.id.tab1_label);
        // The tab's label shows the module's type text.
        tabLabel.setText(currentMod.getType());
        if ( currentMod.getModuleState(setID) == 1) {
            tab1.setBackgroundResource(R.drawable.course_button_4dp);
            Picasso.get().load(R.drawable.blue_tick_white_circle).into(tab1StatusImage);
            ((TextView) rootView.findViewById(R.id.tab1_num)).setTextColor(ContextCompat.getColor(activity,R.color.rin_blue));
            ((TextView) rootView.findViewById(R.id.tab1_label)).setTextColor(ContextCompat.getColor(activity,R.color.rin_blue));
            levelsCompleted++;
        } else {
            currentMod.setState(0);
            Picasso.get().load(R.drawable.level_to_play).into(tab1StatusImage);
            tab1.setBackgroundResource(R.drawable.blue_button_4dp);
            ((TextView) rootView.findViewById(R.id.tab1_num)).setTextColor(ContextCompat.getColor(activity, R.color.white));
            ((TextView) rootView.findViewById(R.id.tab1_label)).setTextColor(ContextCompat.getColor(activity, R.color.white));
        }

        // A done single tab triggers the same completion animation as a fully done multi-tab set.
        if (levelsCompleted == totalLevels) {
            levelCompletedAnimation();
        }


            tab1.setOnClickListener(v -> {
            Constants.playRawFile(R.raw.button);
            // Back handling is turned off as soon as the tab is tapped, because every branch below
            // either leaves the screen or restarts the host.
            backPressEnabled = false;
            if (levelsToAdd[0].equalsIgnoreCase("review")) {
                theme();
            } else if (levelsToAdd[0].contains("schedule")) {
                // Scheduling needs a positive count from the premium info for key 1. Without one,
                // the user sees "Already Scheduled" and the host restarts through
                // unlockNextLesson.
                if (PremiumFeatureInfoClass.getFeatureCount(1) > 0) {
                    Intent intent = new Intent(activity, SchedulingActivity.class);
                    if (fromRoadMap) {
                        intent.putExtra("fromRoadMap", true);
                        intent.putExtra("fromRoadMapPosition", fromRoadMapPosition);
                        intent.putExtra("badgePosition", badgePosition);
                        intent.putExtra("roadMapSetId", setID);
                    }
                    startActivity(intent);
                    activity.finish();
                } else {
                    Toast.makeText(activity, "Already Scheduled", Toast.LENGTH_LONG).show();
                    unlockNextLesson();
                }
            } else if (levelsToAdd[0].contains("upload")) {
                // Upload sets need a connection. Email uploads need a positive premium count for
                // key 3, and then the upload fragment is added to the host's container_email,
                // which fades in over 500 ms. Any other case restarts the host.
                if(!Constants.isNetworkAvailable())
                    Toast.makeText(activity, "Please enable the data connection", Toast.LENGTH_LONG).show();
                else if (levelsToAdd[0].contains("email")) {
                    if (PremiumFeatureInfoClass.getFeatureCount(3) > 0) {
                        EmailUploadFragment emailScheduleFragment = new EmailUploadFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("fromRoadMap", false);
                        emailScheduleFragment.setArguments(bundle);
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        FrameLayout frameLayout = activity.findViewById(R.id.container_email);
                        fragmentManager.beginTransaction().add(R.id.container_email, emailScheduleFragment).commit();
                        frameLayout.setAlpha(0);
                        frameLayout.setVisibility(View.VISIBLE);
                        frameLayout.animate().alpha(1).setDuration(500).withLayer().start();
                    } else {
                        unlockNextLesson();
                    }
                    }
                else
                    unlockNextLesson();
            }

        });

    }

    /**
     * Opens the activity for the chosen module type and finishes the host. The tab listeners are
     * removed first, so a second tap cannot launch twice.
     */
    private void onModuleSelect(ActivityTask module) {

        tab1.setOnClickListener(null);

        tab2.setOnClickListener(null);
        skipVideoLayout.setVisibility(View.INVISIBLE);
        skipVideoLayout.setAlpha(0);
        backPressEnabled = false;
        Intent intent = null;
        Map<String, Object> props = new HashMap<>();
        // Lesson, conversation, hotseat and flashcard types hand off to their own methods and
        // return right away. The remaining types build an intent here. An unknown type leaves the
        // intent null, so the event below is logged and nothing launches.
        switch (module.getType()) {
            case "lesson":
            case "lessons":
                props.put("label","Lesson");
                theme();
                return;
            case "convo":
                props.put("label","Conversation");
                conversation();
                return;
            case "hotseat":
                props.put("label","HotSeat");
                hotSeat();
                return;
            case "comprehension":
            case "read":
            case "listen":
                props.put("label","Comprehension");
                intent = new Intent(activity, ComprehensionActivity.class);
                // The type gets "ing" appended, so "read" becomes "reading" and "listen" becomes
                // "listening".
                intent.putExtra("comp_type", module.getType() + "ing");
                intent.putExtra("setNo", Integer.parseInt(setNo));
                break;
            case "mem":
                props.put("label","Memorization");
                intent = new Intent(activity, MemorizationActivity.class);
                break;
            case "int":
                props.put("label","Flip");
                intent = new Intent(activity, FlipActivity.class);
                break;
            case "rec":
                props.put("label","Record");
                intent = new Intent(activity, InterviewSpeakingActivity.class);

                break;
            case "flash":
            case "flashcards":
                props.put("label","FlashCard");
                flashCard();
                return;
        }
        props.put("context","DailyLessonsFragment");
        Constants.tagEvent("ButtonClick",props);
        if (intent != null) {
            intent.putExtra("setId", setID);
            intent.putExtra("setNo", Integer.parseInt(setNo));
            intent.putExtra("startTime", Constants.getCurrentTime());
            if(fromRoadMap){
                intent.putExtra("fromRoadMap", true);
                intent.putExtra("fromRoadMapPosition", fromRoadMapPosition);
                intent.putExtra("badgePosition", badgePosition);
                intent.putExtra("roadMapSetId",setID);
            }
            ((HomePageActivity) activity).setViewModel.setChosenActivityTask(module);
            if ( activity == null||activity.isFinishing() || activity.isDestroyed())
                return;
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            activity.finish();
        }

    }
    /**
     * Places a fresh YouTube player fragment in video_youtube_layout, replacing any earlier one.
     * commitAllowingStateLoss lets this run even after the state has been saved, as it does when
     * it is called from a player error callback.
     */
    private void initializeYoutube() {
        YouTubePlayerSupportFragment youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.video_youtube_layout, youTubePlayerFragment).commitAllowingStateLoss();
        // The listener receives the player once the service is ready. It is called for every
        // re-initialization too, which is how replays and reconnects get a new player.
        youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {

                // Only a player that was not restored is used. The video starts on its own only on
                // a first visit to a non-review set that has a video.
                if (!b) {
                    setGuideVideoView = youTubePlayer;
                    initializedYoutube = true;
                    setGuideVideoView.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    if ((levelsCompleted == 0 && !fromRoadMap && !showTabs && !CourseInfo.getInstance().isReviewLevel(setID)) && !videoString.equals(""))
                        loadVideo();

                    // After a reconnect triggered by a disconnection error, or a new setup for a
                    // replay, the video loads again whatever the conditions above.
                    if(errorOccured) {
                        loadVideo();
                        errorOccured = false;
                    }
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                // On failure the reason is shown and the skip button appears, so the user can
                // still reach the tabs.
                String error = youTubeInitializationResult.toString();
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                skipVideoLayout.setVisibility(View.VISIBLE);
                skipVideoLayout.setAlpha(1f);
               Timber.d(error);
            }
        });

    }

    /**
     * Loads and plays the guide video in the existing player. The overlay is set straight to its
     * expanded 2x by 20x scale and made unclickable, so the player area looks as it does during a
     * replay. Without a player object, only the views change.
     */
    private void loadVideo(){
        setGuideVideoLayout.setVisibility(View.VISIBLE);
        overlayImage.setScaleX(2);
        overlayImage.setScaleY(20);
        overlayImage.setOnClickListener(null);
        View targetView = rootView.findViewById(R.id.video_youtube_layout);
        targetView.setVisibility(View.VISIBLE);
        overlayImage.setVisibility(View.VISIBLE);
        if(setGuideVideoView!=null) {
            if(initializedYoutube) {
                try {
                    setGuideVideoView.loadVideo(videoString);

                    setGuideVideoView.setShowFullscreenButton(false);

                    setGuideVideoView.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                        @Override
                        public void onLoading() {

                        }

                        @Override
                        public void onLoaded(String s) {
                            // Playback starts on load only if the user has not skipped in the
                            // meantime.
                            if(!videoSkipped) {

                                setGuideVideoView.play();
                            }
                        }

                        @Override
                        public void onAdStarted() {
                        }

                        @Override
                        public void onVideoStarted() {
                            // Marks the video as started, so later skips and back presses pause
                            // the player instead of releasing it, and fades the skip button out.
                            videoStarted = true;
                            skipVideoLayout.animate().alpha(0).setDuration(500).withLayer().setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    skipVideoLayout.setVisibility(View.GONE);
                                }
                            }).start();
                        }

                        @Override
                        public void onVideoEnded() {
                            // At the natural end the skip button comes back, the event reports
                            // 100% watched, and the tabs return after 500 ms.
                            skipVideoLayout.setVisibility(View.VISIBLE);
                            skipVideoLayout.setAlpha(1);
                            Constants.triggerEvent("video", new HashMap<String,String>(){
                                {
                                    put("skipped","100");
                                    put("type",setID+Constants.getLanguageName(storeRetrieveDetails.getLang()));
                                }
                            },true);
                            final Handler handler = new Handler();
                            handler.postDelayed(() -> goToTabPageAfterVideo(),500);
                        }

                        @Override
                        public void onError(YouTubePlayer.ErrorReason errorReason) {
                            skipVideoLayout.setVisibility(View.VISIBLE);
                            // A service disconnection after playback has started re-initializes
                            // the player with errorOccured set, so the new player reloads the
                            // video. Every other error only shows a toast.
                            if(errorReason.name().equals("UNEXPECTED_SERVICE_DISCONNECTION")&&videoStarted) {
                                errorOccured = true;
                                initializeYoutube();

                            }
                            else {
                                try {
                                Toast.makeText(activity, getString(R.string.error_playing_video), Toast.LENGTH_SHORT).show();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    setGuideVideoView.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                        @Override
                        public void onPlaying() {
                            // The overlay is hidden while playing. The skip button disappears at
                            // once only if it is fully visible.
                            paused = false;
                            overlayImage.setVisibility(View.INVISIBLE);
                            if(skipVideoLayout.getAlpha() == 1) {
                                skipVideoLayout.setAlpha(0);
                                skipVideoLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onPaused() {
                            // A pause, or a stop, fades the skip button back in over 500 ms; it
                            // becomes visible as the fade starts.
                            paused =true;
                            skipVideoLayout.animate().alpha(1).setDuration(500).withLayer().setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    skipVideoLayout.setVisibility(View.VISIBLE);
                                }
                            }).start();
                        }

                        @Override
                        public void onStopped() {
                            skipVideoLayout.animate().alpha(1).setDuration(500).withLayer().setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    skipVideoLayout.setVisibility(View.VISIBLE);
                                }
                            }).start();
                        }

                        @Override
                        public void onBuffering(boolean b) {

                        }

                        @Override
                        public void onSeekTo(int i) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // A player object exists but initialization never reported success, so only an
                // error toast and the skip button are shown.
                Toast.makeText(activity, "Failed to initialize youtube", Toast.LENGTH_LONG).show();
                skipVideoLayout.setVisibility(View.VISIBLE);
                skipVideoLayout.setAlpha(1f);
            }
        }
    }

    /**
     * Sends a screen view to the analytics tracker. If tab1's label equals the lessons string,
     * setModules runs again. It also makes the root view focusable so it receives key events.
     */
    @Override
    public void onResume() {
        super.onResume();

        ApplicationClass application = (ApplicationClass) activity.getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Daily lessons Fragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        if(((TextView)rootView.findViewById(R.id.tab1_label)).getText().equals(getResources().getText(R.string.lessons)))
            setModules();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            // Back key release closes an open email popup, restores scrolling and listeners, and
            // consumes the event. Any other key, or back with no popup, returns false so the host
            // handles it.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                if (popupShown) {
                    popupShown = false;
                    emailPopUpLayout.setVisibility(View.INVISIBLE);
                    getCertificateLayout.setOnClickListener(getCertificateOnClick);
                    certificateEmailSubmit.setOnClickListener(certificateEmailOnSubmit);
                    ViewCompat.setNestedScrollingEnabled(nested, true);
                    nested.setOnTouchListener((v1, event1) -> false);
                    return true;
                }
            }
            return false;
        });

    }


    /**
     * Back handling called from outside the fragment, and active only while backPressEnabled is
     * set. A playing video is paused first and the gate reopens, so a second back is needed to
     * leave; with every module done the host restarts, otherwise the fragment slides away.
     */
    public void backPressMethod() {
        if (backPressEnabled) {
            backPressEnabled = false;
            if (setGuideVideoView != null && setGuideVideoView.isPlaying()) {
                setGuideVideoView.pause();
                backPressEnabled = true;
            } else if (levelsCompleted == totalLevels && !fromRoadMap) {
                unlockNextLesson();
            } else {

                goBackAnimation();
            }
        }
    }
    /**
     * Slides the home layout in from the left and this fragment's video container out to the
     * right, using springs with stiffness 100 and damping 0.9. Touch scrolling is locked for the
     * duration.
     */
    private void goBackAnimation() {

        ViewCompat.setNestedScrollingEnabled(nested, false);
        nested.setOnTouchListener((v, event) -> true);

        bottomBar.setTranslationY(0);
        homePageLayoutParent.setVisibility(View.VISIBLE);
        homePageLayoutParent.setTranslationX(-width);

        SpringAnimation springAnim = new SpringAnimation(homePageLayoutParent, SpringAnimation.TRANSLATION_X);
        SpringForce force = new SpringForce();
        force.setFinalPosition(0f);
        force.setStiffness(100f);
        force.setDampingRatio(0.9f);
        springAnim.setSpring(force);
        springAnim.start();

        videoContainer.setTranslationX(0);
        SpringAnimation springAnim2 = new SpringAnimation(videoContainer, SpringAnimation.TRANSLATION_X);
        SpringForce force2 = new SpringForce();
        force2.setFinalPosition(width);
        force2.setStiffness(100f);
        force2.setDampingRatio(0.9f);
        springAnim2.setSpring(force2);
        // When the outgoing slide settles, the container is hidden, back handling is reopened and
        // this fragment is removed with commitAllowingStateLoss.
        springAnim2.addEndListener((animation, canceled, value, velocity) -> {
            videoContainer.setVisibility(View.INVISIBLE);
            backPressEnabled = true;
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        });
        springAnim2.start();
    }


    /**
     * Keeps the host as a FragmentActivity whenever the context is one. Other contexts leave the
     * field unchanged.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity)
            activity = (FragmentActivity) context;

    }

    /**
     * The older Activity callback stores the host only below API 23.
     */
    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);
        if (Build.VERSION.SDK_INT < 23)
            this.activity = (FragmentActivity) activity1;

    }

    /**
     * Starts the flashcard activity with the lesson fields, the set number, the start time and any
     * road-map extras. Within this class, lessonName is assigned only in the review branch of
     * setSingleTab, so for other sets the extra is null.
     */
    public void flashCard(){
        Intent intent = new Intent(activity, FlashCardActivity.class);
        intent.putExtra("lessonName", lessonName);
        intent.putExtra("lessonKeywords", lessonKeywords);
        intent.putExtra("lessonContext", lessonContext);
        intent.putExtra("setNo", Integer.parseInt(setNo));
        intent.putExtra("startTime", Constants.getCurrentTime());
        if(fromRoadMap){
            intent.putExtra("fromRoadMap", true);
            intent.putExtra("fromRoadMapPosition", fromRoadMapPosition);
            intent.putExtra("badgePosition", badgePosition);
            intent.putExtra("roadMapSetId",setID);
        }
        intent.putExtra("set_id", setID);
        // The launch is skipped when the fragment is detached or the host is finishing or
        // destroyed. Otherwise the host finishes right after the launch, with no transition
        // animation.
        if(!isAdded()||activity == null||activity.isFinishing() || activity.isDestroyed())
            return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        activity.finish();
    }

    /**
     * Starts the hotseat activity with the same extras and lifecycle guard as flashCard.
     */
    public void hotSeat(){
        Intent intent = new Intent(activity, HotSeatActivity.class);
        intent.putExtra("lessonName", lessonName);
        intent.putExtra("lessonKeywords", lessonKeywords);
        intent.putExtra("lessonContext", lessonContext);
        intent.putExtra("setNo", Integer.parseInt(setNo));
        intent.putExtra("startTime", Constants.getCurrentTime());
        if(fromRoadMap){
            intent.putExtra("fromRoadMap", true);
            intent.putExtra("fromRoadMapPosition", fromRoadMapPosition);
            intent.putExtra("badgePosition", badgePosition);
            intent.putExtra("roadMapSetId",setID);
        }
        intent.putExtra("set_id", setID);
        if(!isAdded()||activity == null||activity.isFinishing() || activity.isDestroyed())
            return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        activity.finish();
    }

    /**
     * Starts ThemeActivity with the lesson fields and the set ID. Lesson tabs, review tabs and the
     * deep-link path in setModules all lead here.
     */
    public void theme(){
        Intent intent = new Intent(activity, ThemeActivity.class);
        intent.putExtra("lessonName", lessonName);
        intent.putExtra("lessonKeywords", lessonKeywords);
        intent.putExtra("lessonContext", lessonContext);
        intent.putExtra("setNo", Integer.parseInt(setNo));
        intent.putExtra("set_id", setID);
        if(fromRoadMap){
            intent.putExtra("fromRoadMap", true);
            intent.putExtra("fromRoadMapPosition", fromRoadMapPosition);
            intent.putExtra("badgePosition", badgePosition);
            intent.putExtra("roadMapSetId",setID);
        }
        if(!isAdded()||activity == null||activity.isFinishing() || activity.isDestroyed())
            return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        activity.finish();
    }

    public void conversation(){
        Intent intent = new Intent(activity, ConversationActivity.class);
        String setIDTemp = setID;
        // Set IDs that start with "GE" and whose next two characters are not "BL" get the extra
        // isIdCorrect set to false. Such an ID needs at least four characters, because the second
        // substring call covers positions 2 to 4.
        if (setID.substring(0, 2).equals("GE") && !setID.substring(2, 4).equals("BL")) {
            setIDTemp = "GE" + setID.substring(2);
            intent.putExtra("isIdCorrect", false);
            intent.putExtra("original_setId", setID);
        }
        intent.putExtra("setId", setIDTemp);
        intent.putExtra("setNo", Integer.parseInt(setNo));
        intent.putExtra("original_setId", setIDTemp);
        if (fromRoadMap) {
            intent.putExtra("fromRoadMap", true);
            intent.putExtra("fromRoadMapPosition", fromRoadMapPosition);
            intent.putExtra("badgePosition", badgePosition);
            intent.putExtra("roadMapSetId", setID);
        }
        // This guard does not check isAdded, unlike the other launch methods.
        if(activity == null||activity.isFinishing() || activity.isDestroyed())
            return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        activity.finish();
    }

    /**
     * First-visit entry. After the first layout, the lesson page fades in over 500 ms. Then either
     * the guide video starts, or the tabs fade in when there is no video.
     */
    public void startEntryAnimation() {
        lessonFullLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                lessonFullLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                lessonFullLayout.setAlpha(0);
                lessonFullLayout.animate().alpha(1).withLayer().setDuration(500).setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Back handling opens only when the fade-in ends. Without a network
                        // connection, the skip button's click is simulated, which runs the skip
                        // flow and brings the tabs in at once.
                        super.onAnimationEnd(animation);
                        tab1StatusImage.setVisibility(View.VISIBLE);
                        tab2StatusImage.setVisibility(View.VISIBLE);
                        backPressEnabled = true;
                        if (!videoString.equals("")) {

                            levelTabsParentLayout.setVisibility(View.INVISIBLE);
                            setGuideVideoLayout.setVisibility(View.VISIBLE);

                            if (Constants.isNetworkAvailable())
                                loadVideo();
                            else
                                skipVideoLayout.performClick();
                        } else {

                            levelTabsParentLayout.setVisibility(View.VISIBLE);
                            levelTabsBaseLayout.setVisibility(View.VISIBLE);
                            levelTabsParentLayout.setAlpha(0);
                            levelTabsParentLayout.animate().alpha(1).setDuration(500).withLayer().start();

                            setGuideVideoLayout.setVisibility(View.INVISIBLE);
                            overlayImageSample.setVisibility(View.GONE);
                            overlayImage.setVisibility(View.GONE);
                            skipVideoLayout.setVisibility(View.GONE);
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Pauses the guide video when the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseOverride();
    }

    /**
     * Pauses a playing video and shows the skip button at full opacity. The paused check keeps
     * repeat calls from pausing twice. It is package-private, so code outside this class can
     * trigger the same pause.
     */
    void pauseOverride(){
        try {
            if (setGuideVideoView != null && setGuideVideoView.isPlaying()&&!paused) {
                skipVideoLayout.setVisibility(View.VISIBLE);
                skipVideoLayout.setAlpha(1);
                setGuideVideoView.pause();
                paused = true;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the next-level countdown and sets the field to null, so its onFinish does not fire
     * after detach.
     */
    @Override
    public void onDetach() {
        if(countDownTimer!=null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDetach();
    }
    /**
     * Title and description of the host's course sheet, looked up in onCreateView and filled by
     * addCourses.
     */
    private TextView categoryNameText, categoryDescText;
}
