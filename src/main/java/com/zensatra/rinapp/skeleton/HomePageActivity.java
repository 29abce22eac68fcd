/*
 * Runs the app's home screen: a header with profile picture, name, coins and career, a bottom tab
 * bar that swaps fragments into one container, a notification drop-down with swipe-to-dismiss
 * rows, and a sliding menu. onCreate reads the intent extras and calls bindActivity, which loads
 * notifications and, after the first layout pass, sizes views as screen percentages and then
 * either opens a lesson over the layout or plays the entry animation. onCreate also checks for app
 * and database updates and for stale sync dates, and builds per-skill AccuracyData. After the
 * parent layout is first laid out, it picks the starting tab and fills the shared word cursors on
 * background threads. The notificationOpened and menuOpened flags decide which close routine back
 * presses and tab changes run, and geSetId is the set id passed to every tab fragment and to the
 * word queries.
 */
package com.zensatra.rinapp.skeleton;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.LongSparseArray;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.adobe.mobile.Config;
import com.amazonaws.auth.IdentityChangedListener;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.bottomBar.BottomBar;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.CustomProgressDialog;
import com.zensatra.rinapp.commonClasses.DbOperations;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.commonClasses.StaticFunctions;
import com.zensatra.rinapp.course.CareerSelectionFragment;
import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.database.databaseUpdation.DatabaseAsyncTask;
import com.zensatra.rinapp.database.databaseUpdation.DbDownloadService;
import com.zensatra.rinapp.lesson.QuestionsModel;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.mainPackage.DailyQuestions;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.mainPackage.progress.ProgressFragment;
import com.zensatra.rinapp.mainPackage.progress.accuracy.AccuracyData;
import com.zensatra.rinapp.menuPackage.SettingsActivity;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.LoadingFragment;
import com.zensatra.rinapp.supportClasses.NotificationsListAdapter;
import com.zensatra.rinapp.supportClasses.PermissionOverLay;
import com.zensatra.rinapp.supportClasses.RevealFrameLayout;
import com.zensatra.rinapp.supportClasses.SessionManager;
import com.zensatra.rinapp.supportClasses.SupportAnimator;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;
import com.zensatra.rinapp.supportClasses.TTSManager;
import com.zensatra.rinapp.supportClasses.ViewAnimationUtils;
import needle.Needle;
import needle.UiRelatedTask;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.zensatra.rinapp.supportClasses.util.TinyDB;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import timber.log.Timber;

public class HomePageActivity extends BaseFragmentActivity implements ProgressFragment.OnDataPass,
        IdentityChangedListener {

    /**
     * Time in milliseconds for each remaining notification row to slide into its new place after a
     * row is swiped away in animateRemoval.
     */
    private final int MOVE_DURATION = 150;
    /**
     * Read from the "badgePosition" extra, -1 when absent, and forwarded unchanged to the
     * RoadMapFragment and DailyLessonsFragment bundles.
     */
    public int badgePosition;
    /**
     * Pixel size of the display, read once in onCreate; every percentage-based size and offset is
     * computed from these, e.g. 17% of a 1920-pixel height gives a 326-pixel profile header.
     */
    public int SCREEN_HEIGHT, SCREEN_WIDTH;
    public Cursor cursor;
    /**
     * Holds the notification query only while getNotificationListData walks it; that method closes
     * it before returning.
     */
    public Cursor notificationCursor;
    /**
     * Stays null if PermissionOverLay.newInstance throws in onCreate; onRequestPermissionsResult
     * calls into it.
     */
    public PermissionOverLay permissionOverLay;
    /**
     * Obtained from the same ViewModelProviders owner and class as setViewModel, so both fields
     * refer to one SetViewModel instance.
     */
    public SetViewModel currentSetInfo;
    public CustomProgressDialog progressDialog;
    public DatabaseHelper dbHelper;
    public SetViewModel setViewModel;
    /**
     * One accuracy record per skill, built in onCreate from Constants.getSkillDetails and then
     * given poly-graph values; all four are handed to every ProgressFragment this activity
     * creates.
     */
    public AccuracyData speakingData, listeningData, readingData, writingData;
    public String userGender;
    public String userName;
    public String fromActivity = null;
    public int fromRoadMapPosition;
    /**
     * Starts as "GEBL01" and is replaced in onCreate by CourseInfo.checkCurrentSetID; the
     * ProgressFragment built in onCreate gets the starting value, while the tab handlers build
     * their fragments with whatever value it holds at click time.
     */
    public String geSetId = "GEBL01";
    BottomBar bottomBar;
    DbOperations dbo;
    SlidingMenuNewFragment sFragment;
    LoadingFragment loadingFragment, loadingForSync;
    NestedScrollView nested;
    NotificationsListAdapter notificationsListAdapter;
    /**
     * Backing list for notificationsListAdapter; rebuilt from the database by
     * getNotificationListData, emptied by the clear-all button, and indexed by the Integer items
     * the adapter returns.
     */
    List<NotificationItems> notifyItems;
    /**
     * True while a notification row is being dragged sideways; set in ACTION_MOVE and cleared when
     * the snap-back or removal animation ends.
     */
    boolean mSwiping = false;
    /**
     * Marks that one row already has a finger down, so a second ACTION_DOWN on another row is
     * refused until ACTION_UP or ACTION_CANCEL clears it.
     */
    boolean mItemPressed = false;
    /**
     * Maps adapter item ids to each row's top pixel before a removal, so the pre-draw pass can
     * slide rows from their old positions; cleared after each use.
     */
    LongSparseArray<Integer> mItemIdTopMap = new LongSparseArray<>();
    TinyDB tinyDB;
    View notificationCountText;
    LinearLayout profileLayoutContainer;
    /**
     * The "completed module" extra, -1 when absent; its copy tempPromptIndex is what the home tab
     * passes to DailyLessonsFragment.
     */
    int promptIndex;
    /**
     * Set from the "showTabs" extra; when true, bindActivity opens the lesson over the home layout
     * instead of playing the entry animation.
     */
    boolean showTabs = false;
    int tempPromptIndex;
    boolean deepLinked = false;
    private RelativeLayout homePageOverlay;
    private FrameLayout videoContainer;
    private ImageView profileImage;
    private ImageView profileBg;
    private TextView playerName;
    private TextView playerLevel;
    private TextView playerCoins;
    private ImageView rinLogo, menuLine1, menuLine3;
    /**
     * The "tabno" extra, 1 by default, a one-based tab number that setTabs turns into a zero-based
     * bottom bar position.
     */
    private int tabToOpen;
    private RelativeLayout menuIcon;
    private RelativeLayout topIconsLayout;
    private ConstraintLayout profileLayout;
    private Handler handler;
    private RelativeLayout menuIconContainer;
    private StoreRetrieveDetails storeRetrieveDetails;
    private RelativeLayout notificationIconsLayout;
    private LinearLayout notificationListLayout;
    private RevealFrameLayout notificationRevealLayout;
    private FrameLayout menuContainer;
    private ProgressBar blockingFinishedProgressView;
    private ProgressBar blockingUnfinishedProgressView;
    private RelativeLayout homePageLayoutParent;
    private Typeface tf;
    private ImageView notificationIconWhite, menuLine2;
    private ImageView clearAllNotification;
    private SweetAlertDialog dialogue;
    private FrameLayout homePageMainLayout, fragmentContainerLayout;
    /**
     * One-shot: roadMapClicked forwards it to the first RoadMapFragment and then clears it, so
     * later road map visits start plainly.
     */
    private boolean fromRoadMap;
    private boolean fromJobReady;
    private ListView listViewNotifications;
    private ProgressFragment progressFragment = null;
    /**
     * Set while the notification drop-down is open; openNotification sets it and the end of the
     * close animation clears it.
     */
    private boolean notificationOpened = false;
    /**
     * Set only when the menu fade-in animation finishes and cleared when the fade-out finishes, so
     * it is false during both animations.
     */
    private boolean menuOpened = false;
    private String roadMapSetId;
    private String practiceDeepLink = "";
    private ServerHelper serverHelper;
    /**
     * Set by setTabs when tab 2 is requested, passed once to RoadMapFragment, then reset by
     * roadMapClicked.
     */
    private boolean openLevel = false;
    /**
     * Course completion percentage, clamped to at least 0, written by showCompletionDetails and
     * read back by its animation listener to place the second ring.
     */
    private int completionProgressValue = 0;
    /**
     * Profile picture tap: logs the click, plays the button sound and starts the exit animation,
     * then after 700 ms, the same length as that animation, opens SettingsActivity and finishes
     * this activity.
     */
    private View.OnClickListener openProfile = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Map<String, Object> params = new HashMap<>();
            params.put("label", "profile pic");
            params.put("context", "HomePageActivity");
            Constants.tagEvent("ButtonClick", params);
            Constants.playRawFile(R.raw.button);
            startExitAnimation();
            handler.postDelayed(() -> {
                Intent intent = new Intent(HomePageActivity.this, SettingsActivity.class);
                startActivity(intent);
                HomePageActivity.this.finish();
            }, 700);

        }
    };

    public HomePageActivity() {
    }

    /**
     * Builds a new SlidingMenuNewFragment on every call and keeps it in sFragment, which
     * closeMenuFragment needs to reverse the menu; commitAllowingStateLoss keeps a commit after
     * the state is saved from throwing.
     */
    public void callSlidingFragment() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        sFragment = new SlidingMenuNewFragment();
        trans.replace(R.id.container_layout, sFragment);
        trans.commitAllowingStateLoss();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar; bindActivity later also makes the status bar background
        // transparent on API 21 and above.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.noanim);
        setContentView(R.layout.activity_home_page);
        // Config needs the application context before the lifecycle collection calls in onResume
        // and onPause.
        Config.setContext(getApplicationContext());
        Constants.tagScreen("home page activity");
        Constants.getRemoteConfigData(HomePageActivity.this);
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        tinyDB = TinyDB.getInstance();
        setViewModel = ViewModelProviders.of(HomePageActivity.this).get(SetViewModel.class);
        TTSManager.getInstance();
        // Only when online, asks for a file named from "GE" plus characters 2 to 3 of the current
        // set id and the language, e.g. set "GEBL01" gives "GEBL"; the set id must be at least
        // four characters for substring to succeed.
        if (Constants.isNetworkAvailable()) {
            StaticFunctions.downloadFile("GE" + storeRetrieveDetails.getCurrentSetID().substring(2, 4), storeRetrieveDetails.getLang());
        }
        // A failure to build the permission overlay is only logged, leaving the field null.
        try {
            permissionOverLay = PermissionOverLay.newInstance();
        } catch (Exception e) {
            Timber.e(e);
        }
        serverHelper = ServerHelper.getInstance();

        // The update check runs only with a network; offline, the flag stays false and no dialog
        // appears.
        boolean updateAvailable = false;
        if (Constants.isNetworkAvailable()) {
            updateAvailable = Constants.checkForUpdate();
        }
        if (updateAvailable) {
            // This dialog cannot be cancelled, so the only action it offers is opening the app's
            // store listing through ACTION_VIEW.
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setTitleText("Update Available");
            sweetAlertDialog.setContentText("A new update is available.Please update to continue.");
            sweetAlertDialog.setConfirmText("Update");
            sweetAlertDialog.setConfirmClickListener(sDialog -> {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zensatra.rin&hl=en"));
                startActivity(browserIntent);
            });
            sweetAlertDialog.show();
        }


        tf = Typeface.createFromAsset(getAssets(), getString(R.string.titillium_regular));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Screen size must be read before bindActivity runs, because its layout listener and the
        // exit and entry animations compute sizes from these values.
        SCREEN_HEIGHT = displaymetrics.heightPixels;
        SCREEN_WIDTH = displaymetrics.widthPixels;
        CourseInfo courseInfo = CourseInfo.getInstance();
        dbHelper = DatabaseHelper.getInstance();
        handler = new Handler();
        // The extras below use -1, false or null when absent; roadMapSetId is used only when
        // fromRoadMap is true.
        promptIndex = getIntent().getIntExtra("completed module", -1);
        fromActivity = getIntent().getStringExtra("fromActivity");
        fromRoadMapPosition = getIntent().getIntExtra("fromRoadMapPosition", -1);
        badgePosition = getIntent().getIntExtra("badgePosition", -1);
        roadMapSetId = getIntent().getStringExtra("roadMapSetId");
        fromRoadMap = getIntent().getBooleanExtra("fromRoadMap", false);
        practiceDeepLink = getIntent().getStringExtra("practiceDeepLink");
        fromJobReady = getIntent().getBooleanExtra("fromJobReady", false);
        // A lesson deep link (LessonLinkingActivity) asks for the current lesson.
        deepLinked = getIntent().getBooleanExtra("openLesson", false);
        showTabs = getIntent().getBooleanExtra("showTabs", false);
        // Loading overlay used only for sync progress; setUpdateMessage writes into it and
        // syncCompleted reverses it.
        loadingForSync = LoadingFragment.newInstance(getSupportFragmentManager(), R.id.container_loading_for_slide);
        // bindActivity must run before anything touches the view fields, such as playerCoins at
        // the header setup below, and it also loads the notification list the adapter needs.
        bindActivity();
        // Kept as a separate copy so the home tab always passes the value this activity was
        // started with.
        tempPromptIndex = promptIndex;

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // With either stored sync date missing, the stale-sync check is skipped and only the
            // new-database check runs.
            if (tinyDB.getString("updatedAtServer").equals("") || tinyDB.getString("updatedAt").equals("")) {
                checkNewDb();
            } else {
                Date serverUpdatedDate = simpleDateFormat.parse(tinyDB.getString("updatedAtServer"));
                Date clientUpdatedDate = simpleDateFormat.parse(tinyDB.getString("updatedAt"));
                String popUpShown = tinyDB.getString("popUpShownDate");
                String pastDate = "2018-02-20";
                // With no record of a past pop-up, a fixed earlier date is used so the
                // before-today test passes and the pop-up may show.
                if (popUpShown == null || popUpShown.equalsIgnoreCase(""))
                    popUpShown = pastDate;
                Date popUpShownDate = simpleDateFormat.parse(popUpShown);
                // The current time is parsed with the same day-only pattern, so comparisons work
                // in whole days.
                Date currentDate = simpleDateFormat.parse(Constants.getCurrentTime());
                // The absolute gap is divided by milliseconds per day with integer division, e.g.
                // 3 days apart gives 259200000 / 86400000 = 3, which triggers the pop-up, while 47
                // hours gives 1 and does not.
                long diffInDays = Math.abs(clientUpdatedDate.getTime() - serverUpdatedDate.getTime()) / 86400000L;
                // Pressing cancel, or confirming while online, stores today's date, so a shown
                // pop-up does not return the same day; when the pop-up is shown, checkNewDb is
                // left to syncCompleted.
                if (diffInDays >= 2 && popUpShownDate.before(currentDate)) {
                    showPopUpToSync();
                } else {
                    checkNewDb();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Forces career selection when the career code is "BP" with a language outside
        // Constants.BPOLanguages, when the career name is "Custom", when no career is stored, or
        // when the code is "DR".
        if (((storeRetrieveDetails.getCurrentCareer().equals("BP") && !Arrays.asList(Constants.BPOLanguages).contains(storeRetrieveDetails.getLang()))
                || courseInfo.getCareerName(storeRetrieveDetails.getCurrentCareer()).equalsIgnoreCase("Custom")
                || storeRetrieveDetails.getCurrentCareer().equals(""))
                || storeRetrieveDetails.getCurrentCareer().equalsIgnoreCase("DR")) {
            // The career picker is placed in R.id.container, not the tab container, and gets
            // fromSettings=true, the same setup showCourseSelectionPage uses.
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            CareerSelectionFragment fragment = new CareerSelectionFragment();
            transaction.replace(R.id.container, fragment, "careerFragment");
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromSettings", true);
            fragment.setArguments(bundle);
            transaction.commitAllowingStateLoss();
            Toast.makeText(ApplicationClass.getContext(), getResources().getText(R.string.course_unavailable), Toast.LENGTH_LONG).show();
        }
        // Each call returns an int array; element 1 and then element 0 are passed to the
        // AccuracyData constructor in that order.
        int[] readingDetails = Constants.getSkillDetails(HomePageActivity.this, "Reading");
        int[] writingDetails = Constants.getSkillDetails(HomePageActivity.this, "Writing");
        int[] speakingDetails = Constants.getSkillDetails(HomePageActivity.this, "Speaking");
        int[] listeningDetails = Constants.getSkillDetails(HomePageActivity.this, "Listening");

        readingData = new AccuracyData("Reading", readingDetails[1], readingDetails[0]);
        writingData = new AccuracyData("Writing", writingDetails[1], writingDetails[0]);
        speakingData = new AccuracyData("Speaking", speakingDetails[1], speakingDetails[0]);
        listeningData = new AccuracyData("Listening", listeningDetails[1], listeningDetails[0]);


        // Sets a 10 ms gap between frames for the animators from the nineoldandroids library,
        // which the menu and progress ring animations use.
        ValueAnimator.setFrameDelay(10);
        ObjectAnimator.setFrameDelay(10);

        String currentCareer = storeRetrieveDetails.getCurrentCareer();
        progressFragment = ProgressFragment.newInstance(speakingData, readingData, writingData, listeningData, geSetId);

        // A user on career "IN" whose stored set is still "GEBL01" is moved to set "IL01" before
        // geSetId is computed below.
        if (currentCareer.equalsIgnoreCase("IN") && storeRetrieveDetails.getCareerSetID("IN").equalsIgnoreCase("GEBL01")
                ) {
            storeRetrieveDetails.setCareerSetID("IN", "IL01");
        }

        // Shows whatever storeTotalScore(0) returns as the coin total.
        playerCoins.setText(String.valueOf(storeRetrieveDetails.storeTotalScore(0)));
        playerCoins.setTypeface(tf);
        playerLevel.setText(courseInfo.getCareerNameInLocalLang(storeRetrieveDetails.getCurrentCareer()));
        playerLevel.setTypeface(tf);
        playerLevel.setVisibility(View.VISIBLE);

        // geSetId now follows the stored set of the current career, as checked by CourseInfo;
        // every tab opened from here on receives this value.
        geSetId = courseInfo.checkCurrentSetID(storeRetrieveDetails.getCareerSetID(storeRetrieveDetails.getCurrentCareer()));

        // checkProgress runs only when returning from the road map.
        if (fromRoadMap) {
            courseInfo.checkProgress(geSetId);
        }
        currentSetInfo = ViewModelProviders.of(this).get(SetViewModel.class);
        // A non-empty "banner_logo" value means a banner is known: the cached PNG is loaded when
        // present, otherwise the stored value itself is given to Picasso.
        String loadImage = storeRetrieveDetails.getStringCompletion("banner_logo");
        if (!loadImage.equals("")) {
            File file = new File(getApplicationInfo().dataDir + "/imgs/banner_logo.png");
            if (file.exists())
                Picasso.get().load(file).placeholder(R.drawable.app_icon_loader).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Write the loaded bitmap back to the cached file
                        File dir = new File(ApplicationClass.getContext().getApplicationInfo().dataDir + "/imgs");
                        // Recreates the folder if needed, deletes the old file and writes the
                        // decoded bitmap as PNG; PNG is lossless, so the quality argument 100 has
                        // no effect.
                        try {
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }

                            if (file.exists()) {
                                file.delete();
                            }

                            // When createNewFile returns false, nothing is written and the deleted
                            // cache file stays missing until the next successful load.
                            boolean success = file.createNewFile();

                            if (success) {
                                FileOutputStream ostream = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                                ostream.flush();
                                ostream.close();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        Toast.makeText(getApplicationContext(), "Failed Loading", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            else {
                // The bitmap from this load is discarded; only a failure is reported, with a
                // toast.
                Picasso.get().load(loadImage).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        Toast.makeText(getApplicationContext(), "Failed Loading", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }
        }

        clearAllNotification = (ImageView) findViewById(R.id.clear_all_notification);
        Picasso.get().load(R.drawable.clear_all).into(clearAllNotification);

        // Clear-all empties the list in place so the adapter sees it, and resets the update
        // notification's shown flag so getNotificationListData lists the update again next time.
        clearAllNotification.setOnClickListener(view -> {
            Constants.playRawFile(R.raw.button);
            notifyItems.clear();
            if (StoreRetrieveDetails.getInstance().isUpdateAvailable()) {
                StoreRetrieveDetails.getInstance().setNotificationShown(false);
            }
            // Unlike the per-row deletions, which pass an id, this call passes null.
            dbo.writeDeletedDb(null);
            notificationsListAdapter.notifyDataSetChanged();
            clearAllNotification.setVisibility(View.INVISIBLE);
            closeNotification();

        });
        // Fills the name and profile picture now; onResume repeats this while the user is logged
        // in.
        getUSerDetails();

        tabToOpen = getIntent().getIntExtra("tabno", 1);
        // Records the first arrival at the home page; the flag is written only once.
        if (!storeRetrieveDetails.getBooleanCompletion("reachedHomePage")) {
            storeRetrieveDetails.storeBooleanCompletion("reachedHomePage", true);
        }


        // Waits for the first layout so the loading container exists with its size, then removes
        // itself so the tab setup and cursor loads run once per activity.
        homePageLayoutParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                homePageLayoutParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                loadingFragment = LoadingFragment.newInstance(getSupportFragmentManager(), R.id.loading_container);
                try {
                    loadingFragment.reverseLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after onCreate has finished, so geSetId and bottomBar are both set by the
                // time the tab listener and the cursor queries use them.
                setTabs(tabToOpen);
                loadWordsLearnedDB();
                loadWordsLeftDB();
            }
        });

        {
            Random random = new Random();
            float a[] = null;
            float b[] = null;
            float c[] = null;
            float d[] = null;
            for (int i = 0; i < 10; i++) {

                if (a == null)
                    a = new float[10];
                if (b == null)
                    b = new float[10];
                if (c == null)
                    c = new float[10];
                if (d == null)
                    d = new float[10];
                Array.setFloat(a, i, random.nextInt(10));
                Array.setFloat(b, i, random.nextInt(10));
                Array.setFloat(c, i, random.nextInt(10));
                Array.setFloat(d, i, random.nextInt(10));
            }
            // Each skill's accuracy history becomes the graph points for its AccuracyData, with
            // null entries drawn as 0.
            speakingData.setPolyGraphValues(getAccuracyArray(storeRetrieveDetails.retrieveAccuracyOverTime("speaking")));
            readingData.setPolyGraphValues(getAccuracyArray(storeRetrieveDetails.retrieveAccuracyOverTime("reading")));
            writingData.setPolyGraphValues(getAccuracyArray(storeRetrieveDetails.retrieveAccuracyOverTime("writing")));
            listeningData.setPolyGraphValues(getAccuracyArray(storeRetrieveDetails.retrieveAccuracyOverTime("listening")));


        }


        // bottomBar is assigned only here, at the end of onCreate; both global layout listeners
        // that use it run after the first layout pass, which happens after onCreate returns.
        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setItems(R.xml.bottombar_tabs);

    }

    /**
     * Runs only online when Constants.checkForNewDB reports a newer database and more than 40 MB
     * of memory is reported. The trial counter key is "dbExtractionTrial" plus the stored
     * "NewVersionDatabase" number, which defaults to DATABASE_VERSION, e.g. version 7 reads
     * "dbExtractionTrial7".
     */
    private void checkNewDb() {
        if (Constants.isNetworkAvailable()) {
            try {
                if (Constants.checkForNewDB()) {
                    if (Constants.getMemoryInMB() > 40) {
                        int dbExtractionTrial = storeRetrieveDetails.getIntegerProgress("dbExtractionTrial" + storeRetrieveDetails.getIntegerProgress("NewVersionDatabase", DatabaseHelper.DATABASE_VERSION), 0);
                        // With no attempts yet, the user is asked first; on later launches the
                        // download runs silently through DbDownloadService.
                        if (dbExtractionTrial == 0) {
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
                            sweetAlertDialog.setCancelable(true);
                            sweetAlertDialog.setCustomImage(R.drawable.new_db);
                            sweetAlertDialog.setCustomImageWidth(200);
                            sweetAlertDialog.setContentText(getString(R.string.content_improved)+getString(R.string.download_db));
                            sweetAlertDialog.setCanceledOnTouchOutside(true);
                            sweetAlertDialog.setConfirmText(getString(R.string.continue_again))
                                    .setCancelText((String) getResources().getText(R.string.cancel))
                                    .setConfirmClickListener((SweetAlertDialog sDialog) -> {
                                        // Confirming swaps the prompt for a download dialog that
                                        // cannot be dismissed, and hands it to DatabaseAsyncTask
                                        // on a Needle background thread.
                                        sweetAlertDialog.cancel();
                                        LayoutInflater inflater = getLayoutInflater();
                                        View update = inflater.inflate(R.layout.download_layout, null);
                                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                                        alertDialog.setCanceledOnTouchOutside(false);
                                        alertDialog.setCancelable(false);
                                        alertDialog.setView(update);

                                        try {
                                            // Showing a dialog on a finishing or destroyed
                                            // activity throws a window token error, so the dialog
                                            // is shown only while the activity is alive.
                                            if (!(isFinishing()|| isDestroyed()))
                                                alertDialog.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        Needle.onBackgroundThread().withThreadPoolSize(200)
                                                .execute(new DatabaseAsyncTask(alertDialog, this, this));
                                    })
                                    .setCancelClickListener(sDialog -> {
                                        sweetAlertDialog.dismissWithAnimation();
                                        sweetAlertDialog.cancel();
                                    });
                            try {
                                if (!(isFinishing()|| isDestroyed()))
                                    sweetAlertDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // The silent download is skipped when "useExternalDB" is set, and
                            // stops once the counter reaches 4: counts 1, 2 and 3 start the
                            // service, 4 and above do nothing.
                            if (!storeRetrieveDetails.getBooleanCompletion("useExternalDB")) {
                                if (storeRetrieveDetails.getIntegerProgress("dbExtractionTrial" + storeRetrieveDetails.getIntegerProgress("NewVersionDatabase", DatabaseHelper.DATABASE_VERSION), 0) < 4) {
                                    startService(new Intent(ApplicationClass.getContext(), DbDownloadService.class));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Progress tab: logs the click, blocks further tab and menu clicks and closes an open
     * notification list before the fragment swap.
     */
    private void progressTabClicked() {
        Map<String, Object> params;
        params = new HashMap<>();
        params.put("label", "progress tab");
        params.put("context", "HomePageActivity");
        Constants.tagEvent("ButtonClick", params);
        bottomBar.disableClicks();
        menuIconContainer.setEnabled(false);
        if (notificationOpened) {
            closeNotification();
        }
        // Scrolls the nested scroll view back to the top so the new fragment is shown from its
        // beginning.
        nested.smoothScrollTo(0, 0);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // A new ProgressFragment is built on every click so it carries the current geSetId and the
        // skill data.
        progressFragment = ProgressFragment
                .newInstance(speakingData, readingData, writingData, listeningData, geSetId);
        trans.replace(R.id.fragment_container_layout, progressFragment);
        // "set_id" is written into the arguments only when newInstance created a bundle, and
        // before the commit so the fragment sees it.
        if (progressFragment.getArguments() != null) {
            progressFragment.getArguments().putString("set_id", geSetId);
        }
        trans.commitAllowingStateLoss();
    }

    /**
     * Road map tab: passes the set id and the return-from-road-map details into RoadMapFragment's
     * bundle.
     */
    private void roadMapClicked() {
        try {
            Map<String, Object> params;
            params = new HashMap<>();
            params.put("label", "all lessons tab");
            params.put("context", "HomePageActivity");
            Constants.tagEvent("ButtonClick", params);
            bottomBar.disableClicks();
            menuIconContainer.setEnabled(false);
            if (notificationOpened) {
                closeNotification();
            }
            RoadMapFragment roadMapFragment = new RoadMapFragment();
            Bundle bundle = new Bundle();
            bundle.putString("set_id", geSetId);
            bundle.putInt("fromRoadMapPosition", fromRoadMapPosition);
            bundle.putInt("badgePosition", badgePosition);
            bundle.putBoolean("fromRoadMap", fromRoadMap);
            bundle.putBoolean("fromJobReady", fromJobReady);
            bundle.putBoolean("openLevel", openLevel);
            roadMapFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_layout, roadMapFragment);
            transaction.commitAllowingStateLoss();
            // Clears the one-shot flags after forwarding them, so a later visit to this tab does
            // not repeat the road map return, job-ready or open-level behaviour.
            fromRoadMap = false;
            fromJobReady = false;
            openLevel = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers a manual sync. Confirming offline only shows a toast and leaves the dialog open;
     * confirming online stores today's date, shows the sync loading overlay and starts
     * ServerHelper.forwardSync with this activity.
     */
    private void showPopUpToSync() {
        try {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setCancelable(true);
            sweetAlertDialog.showCancelButton(true);
            sweetAlertDialog.setTitleText("Sync data")
                    .setContentText("You have not synced your data")
                    .setConfirmText("Sync now")
                    .setCancelText((String) getResources().getText(R.string.cancel))
                    .setConfirmClickListener(sDialog -> {
                        if (Constants.isNetworkAvailable()) {
                            tinyDB.putString("popUpShownDate", Constants.getCurrentTime());
                            sweetAlertDialog.dismissWithAnimation();
                            sweetAlertDialog.cancel();
                            findViewById(R.id.container_loading_for_slide).setVisibility(View.VISIBLE);
                            serverHelper.forwardSync(null, HomePageActivity.this);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.enable_internet_sync), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setCancelClickListener(sDialog -> {
                        tinyDB.putString("popUpShownDate", Constants.getCurrentTime());
                        sweetAlertDialog.dismissWithAnimation();
                        sweetAlertDialog.cancel();
                    });
            if (!(isFinishing() || isDestroyed()))
                sweetAlertDialog.show();
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    /**
     * Updates the sync overlay's text; an error while doing so is logged rather than thrown.
     */
    public void setUpdateMessage(String message) {
        try {
            loadingForSync.setMessageText(message);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Reverses the sync overlay, and after 3.5 s hides its container and reports success or
     * failure. checkNewDb runs at once either way, which gives the database check that onCreate
     * skipped when it showed the sync pop-up.
     */
    public void syncCompleted(boolean status) {
        loadingForSync.reverseLoading();
        handler.postDelayed(() -> {
            findViewById(R.id.container_loading_for_slide).setVisibility(View.GONE);
            if (status) {
                Toast.makeText(getApplicationContext(), getString(R.string.sync_complete), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.sync_fail), Toast.LENGTH_SHORT).show();
            }
        }, 3500L);

        checkNewDb();
    }

    /**
     * Converts the boxed list to a primitive array of the same length, mapping null to 0, e.g.
     * [80, null, 65] gives [80.0, 0.0, 65.0]; an empty list gives an empty array.
     */
    private float[] getAccuracyArray(ArrayList<Integer> accuracyList) {
        float[] floatArray = new float[accuracyList.size()];

        int i = 0;

        for (Integer f : accuracyList) {
            floatArray[i++] = (f != null ? f : 0);
        }
        return floatArray;
    }

    private void loadWordsLearnedDB() {

        // Runs off the main thread with a pool of two, closing the previous shared cursor before
        // querying for geSetId.
        Needle.onBackgroundThread().withThreadPoolSize(2).execute(() -> {
            try {
                if (ApplicationClass.wordsLearnedCursor != null) {
                    ApplicationClass.wordsLearnedCursor.close();
                    ApplicationClass.wordsLearnedCursor = null;
                }
                // The shared cursor is replaced for the current set. The translation map is rebuilt
                // from it before it is shared: the progress page reads it on the main thread, and
                // two threads filling one cursor at once corrupt its window.
                Cursor wordsLearnt = dbHelper.getWordsLearnt(geSetId);
                try {
                    getTranslations(wordsLearnt);
                } finally {
                    ApplicationClass.wordsLearnedCursor = wordsLearnt;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Replaces the shared words-left cursor for geSetId on a background thread, closing the
     * previous one first; errors are logged and leave the field null.
     */
    private void loadWordsLeftDB() {

        Needle.onBackgroundThread().withThreadPoolSize(200).execute(new UiRelatedTask<String>() {
            @Override
            protected String doWork() {
                try {
                    if (ApplicationClass.wordsLeftCursor != null) {
                        ApplicationClass.wordsLeftCursor.close();
                        ApplicationClass.wordsLeftCursor = null;
                    }
                    ApplicationClass.wordsLeftCursor = dbHelper.getWordsLeft(geSetId);
                } catch (Exception e) {
                    Timber.e(e);
                }
                return null;
            }

            // No main-thread step follows the query.
            @Override
            protected void thenDoUiRelatedWork(String result) {
            }
        });
    }

    /**
     * Turns the one-based tab number into a zero-based bar position, e.g. 3 gives position 2; tab
     * 2 also sets openLevel for the road map, and any value outside 1 to 5 gives position 0.
     */
    private void setTabs(int tabToOpen) {
        switch (tabToOpen) {
            case 5:
                bottomBar.setDefaultTabPosition(4);
                break;
            case 4:
                bottomBar.setDefaultTabPosition(3);
                break;
            case 3:
                bottomBar.setDefaultTabPosition(2);
                break;
            case 2:
                openLevel = true;
                bottomBar.setDefaultTabPosition(1);
                break;
            case 1:
                bottomBar.setDefaultTabPosition(0);
                break;
            default:
                bottomBar.setDefaultTabPosition(0);
        }

        // Any tab change first closes an open menu, so the menu and a new tab fragment are never
        // shown together.
        bottomBar.setOnTabSelectListener(tabId -> {

            if (menuOpened) {
                closeMenuFragment();
            }
            if (tabId == R.id.tab_home) {
                bottomBar.disableClicks();
                menuIconContainer.setEnabled(false);
                if (notificationOpened) {
                    closeNotification();
                }
                Map<String, Object> params;
                params = new HashMap<>();
                params.put("label", "daily lesson tab");
                params.put("context", "HomePageActivity");
                Constants.tagEvent("ButtonClick", params);
                // A geSetId containing "locked" opens the daily lessons list with the prompt
                // index; otherwise LevelGuideFragment is shown under the tag "levelGuideFragment",
                // which onBackPressed and backPressedOverride look up to stop its media.
                if (geSetId.contains("locked")) {
                    DailyLessonsFragment dailyLessonsFragment = new DailyLessonsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("set_id", geSetId);
                    bundle.putInt("tempPromptIndex", tempPromptIndex);
                    dailyLessonsFragment.setArguments(bundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container_layout, dailyLessonsFragment);
                    transaction.commitAllowingStateLoss();
                } else {
                    LevelGuideFragment roadMapFragment = new LevelGuideFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("set_id", geSetId);
                    roadMapFragment.setArguments(bundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container_layout, roadMapFragment, "levelGuideFragment");
                    transaction.commitAllowingStateLoss();
                }
            } else if (tabId == R.id.tab_progress) {
                progressTabClicked();
            } else if (tabId == R.id.tab_roadmap) {
                roadMapClicked();
            } else if (tabId == R.id.tab_courses) {
                showCourseSelectionPage();
            }
        });


        // Tapping the progress, road map or courses tab again rebuilds that page; the home tab has
        // no reselect action.
        bottomBar.setOnTabReselectListener(tabId -> {
            switch (tabId) {
                case R.id.tab_progress:
                    progressTabClicked();
                    break;
                case R.id.tab_roadmap:
                    roadMapClicked();
                    break;
                case R.id.tab_courses:
                    showCourseSelectionPage();
                    break;
            }
        });
    }

    /**
     * Shows the career picker over the home screen in R.id.container, with fromSettings=true,
     * leaving the current tab fragment in place underneath.
     */
    private void showCourseSelectionPage() {
        Map<String, Object> params;
        params = new HashMap<>();
        params.put("label", "course selection tab");
        params.put("context", "HomePageActivity");
        Constants.tagEvent("ButtonClick", params);
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        CareerSelectionFragment fragment = new CareerSelectionFragment();
        transaction.replace(R.id.container, fragment, "careerFragment");
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromSettings", true);
        fragment.setArguments(bundle);
        transaction.commitAllowingStateLoss();
    }


    /**
     * Pauses Config lifecycle collection; when a lesson is open over the home layout, the pause is
     * also forwarded to the fragment tagged "dailyLessonsFragment".
     */
    @Override
    protected void onPause() {
        super.onPause();

        //Adobe analytics ends

        Config.pauseCollectingLifecycleData();
        if (videoContainer.getVisibility() == View.VISIBLE) {
            DailyLessonsFragment dailyLessonsFragment = (DailyLessonsFragment) getSupportFragmentManager().findFragmentByTag("dailyLessonsFragment");
            if (dailyLessonsFragment != null) {
                dailyLessonsFragment.pauseOverride();
            }
        }
    }

    /**
     * Resumes lifecycle collection, copies all models into TinyDB after a successful sync, and
     * refreshes the header for logged-in users.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Adobe analytics starts
        Config.collectLifecycleData(this);

        if (ApplicationClass.isSyncSuccessful()) {
            StoreRetrieveDetails.getInstance().storeToTinyDB(StoreRetrieveDetails.modelType.all, true);
        } else {
            Log.e(HomePageActivity.class.getSimpleName(), "Sync Failed!!");
        }
        if (storeRetrieveDetails.isLoggedIn()) {
            getUSerDetails();
        }

        // When both "ok_clicked" and "call_resume" are set, "call_resume" is cleared, so that pair
        // takes effect for only one resume.
        if (StoreRetrieveDetails.getInstance().getBoolean("userShown", "ok_clicked") && StoreRetrieveDetails.getInstance().getBoolean("userShown", "call_resume")) {
            StoreRetrieveDetails.getInstance().storeBoolean("userShown", "call_resume", false);
        }
    }

    /**
     * Applies only on API 23 and above and ignores requestCode, treating every result as the
     * storage permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissionsList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // If the user denied again and may still be asked, the overlay asks again; if the
                // system will not ask any more, an explanatory dialog is shown instead.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // user denied the permission, ask for it again
                            permissionOverLay.checkParticularPermission(this, permissionsList);
                        } else {
                            permissionOverLay.showAlertDialog(getResources().getText(R.string.permission_storage_required).toString(), this);
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        StoreRetrieveDetails.getInstance().storeBoolean("userShown", "show_storage_overlay_permission", true);
                        permissionOverLay.setOnDismissListener(dialog -> permissionOverLay.dismiss());
                    }
                }
            } else {
                StoreRetrieveDetails.getInstance().storeBoolean("userShown", "show_storage_overlay_permission", true);
                permissionOverLay.setOnDismissListener(dialog -> permissionOverLay.dismiss());
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Takes the first name, falling back to the stored "userName" with "" as default, and the
     * gender, falling back to the stored gender when empty; the placeholder is the male image
     * unless the gender is exactly "female".
     */
    public void getUSerDetails() {
        userName = storeRetrieveDetails.userModelComplete.getFirstName();
        if (userName == null)
            userName = storeRetrieveDetails.getStringUserDetails("userName", "");
        userGender = storeRetrieveDetails.userModelComplete.getGender();
        if (userGender == null || userGender.equals("")) {
            userGender = storeRetrieveDetails.getUserGender();
        }

        int placeHolder;
        if (!userGender.equals("female")) {
            placeHolder = R.drawable.default_image_male;
        } else {
            placeHolder = R.drawable.default_image_female;
        }
        playerName.setText(userName);
        playerName.setTypeface(tf);
        // A saved profile picture is resized to a square 23.7% of the screen width with the same
        // corner radius, e.g. 1080 pixels wide gives 255 by 255 with radius 255; without one, the
        // default image for the gender is used, matched ignoring case here.
        File file = new File(getApplicationInfo().dataDir + "/imgs/profilePic.png");
        if (file.exists()) {
            Transformation transformation = new RoundedTransformationBuilder()
                    .borderColor(Color.WHITE)
                    .borderWidthDp(0)
                    .cornerRadiusDp((int) ((23.7f * SCREEN_WIDTH) / 100))
                    .oval(false)
                    .build();
            Picasso.get()
                    .load(file)
                    .resize((int) ((23.7f * SCREEN_WIDTH) / 100), (int) ((23.7f * SCREEN_WIDTH) / 100))
                    .transform(transformation)
                    .placeholder(placeHolder)
                    .into(profileImage);
        } else if (userGender.equalsIgnoreCase("female")) {
            Picasso.get()
                    .load(R.drawable.default_image_female)
                    .into(profileImage);
        } else {
            Picasso.get()
                    .load(R.drawable.default_image_male)
                    .into(profileImage);
        }
    }

    /**
     * Replaces a null intent with an empty one so super.startActivityForResult never receives
     * null.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (intent == null) {
            intent = new Intent();
        }
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Back is handled in priority order: an open lesson overlay handles it itself, then an open
     * notification list or menu is closed; on the first tab an exit dialog appears, and on any
     * other tab the bar returns to the first tab.
     */
    @Override
    public void onBackPressed() {
        if (videoContainer.getVisibility() == View.VISIBLE) {
            DailyLessonsFragment dailyLessonsFragment = (DailyLessonsFragment) getSupportFragmentManager().findFragmentByTag("dailyLessonsFragment");
            if (dailyLessonsFragment != null) {
                dailyLessonsFragment.backPressMethod();
            }
        } else if (notificationOpened) {
            closeNotification();
        } else if (menuOpened) {
            closeMenuFragment();
        } else if (bottomBar.getCurrentTabPosition() == 0) {
            // "25:00" is the default returned when no reminder time is stored. Exiting from this
            // dialog stores "19:00" before leaving, and choosing set opens SettingsActivity with
            // goToGameTab after stopping the level guide's media.
            if (storeRetrieveDetails.getStringUserDetails("notif_time", "25:00").equals("25:00")) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setCancelable(true);
                sweetAlertDialog.showCancelButton(true);
                sweetAlertDialog.setCanceledOnTouchOutside(true);
                sweetAlertDialog.setTitleText((String) getResources().getText(R.string.daily_reminder))
                        .setContentText((String) getResources().getText(R.string.prompt))
                        .setConfirmText((String) getResources().getText(R.string.set))
                        .setCancelText((String) getResources().getText(R.string.exit))
                        .setCancelClickListener(sDialog -> {
                            Constants.playRawFile(R.raw.button);
                            sDialog.dismissWithAnimation();
                            storeRetrieveDetails.storeStringUserDetails("notif_time", "19:00");
                            backPressedOverride();
                        })
                        .setConfirmClickListener(sDialog -> {
                            LevelGuideFragment levelGuideFragment2 = (LevelGuideFragment) getSupportFragmentManager().findFragmentByTag("levelGuideFragment");
                            if (levelGuideFragment2 != null) {
                                storeRetrieveDetails.stopMediaPlayer(levelGuideFragment2);
                            }
                            Constants.playRawFile(R.raw.button);
                            bottomBar.disableClicks();
                            sDialog.dismissWithAnimation();
                            Intent intent = new Intent(this, SettingsActivity.class);
                            intent.putExtra("goToGameTab", true);
                            startActivity(intent);
                            finish();

                        });
                try {
                    sweetAlertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With a reminder time already stored, a plain exit confirmation appears instead;
                // it cannot be cancelled by touching outside, and only its confirm button leaves.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.showCancelButton(true);
                sweetAlertDialog.setTitleText((String) getResources().getText(R.string.les_warn_conf))
                        .setContentText((String) getResources().getText(R.string.animal_instr))
                        .setConfirmText((String) getResources().getText(R.string.exit))
                        .setCancelText((String) getResources().getText(R.string.cance))
                        .setCancelClickListener(sDialog -> {
                            Constants.playRawFile(R.raw.button);
                            sDialog.dismissWithAnimation();
                        })
                        .setConfirmClickListener(sDialog -> {
                            Constants.playRawFile(R.raw.button);
                            sDialog.dismissWithAnimation();
                            backPressedOverride();
                        });
                try {
                    sweetAlertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            bottomBar.setDefaultTabPosition(0);
        }

    }

    /**
     * Leaves without finishing: stops the level guide's media if that fragment is present, lowers
     * the session's activity count and brings the launcher home screen forward through a new-task
     * MAIN/HOME intent.
     */
    private void backPressedOverride() {
        LevelGuideFragment levelGuideFragment2 = (LevelGuideFragment) getSupportFragmentManager().findFragmentByTag("levelGuideFragment");
        if (levelGuideFragment2 != null) {
            storeRetrieveDetails.stopMediaPlayer(levelGuideFragment2);
        }
        SessionManager.getInstance().decrementActivityCount(this.getClass().getSimpleName());
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * The only reaction to an identity change is a short toast.
     */
    @Override
    public void identityChanged(String oldIdentityId, String newIdentityId) {
        Toast.makeText(getApplicationContext(), "Identities merged", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Fills ApplicationClass.wordsTranslations with one entry per row: the key is the keyword with
     * special characters removed, upper-cased in English rules and trimmed, and the value is the
     * trimmed text from the language column named by getLangDB. A later duplicate keyword
     * overwrites an earlier one.
     */
    public void getTranslations(Cursor wordsLearnt) {
        if (wordsLearnt != null) {
            // On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop adds
            // nothing; on return the cursor sits after its last row, and readers of the shared
            // cursor must move it themselves.
            wordsLearnt.moveToFirst();
            while (!wordsLearnt.isAfterLast()) {
                String keyword = wordsLearnt.getString(wordsLearnt.getColumnIndex("keyword"));
                String lang = wordsLearnt.getString(wordsLearnt.getColumnIndex(storeRetrieveDetails.getLangDB()));
                // Locale.ENGLISH keeps upper-casing the same on every device language, so lookups
                // built elsewhere with the same rule match.
                ApplicationClass.wordsTranslations.put(QuestionsModel.removeSpecialChars(keyword).toUpperCase(Locale.ENGLISH).trim(), lang.trim());
                wordsLearnt.moveToNext();
            }
        }
    }

    /**
     * Restarts the home screen on the given tab: this activity finishes and a fresh one receives
     * "tabno", which setTabs then applies.
     */
    public void loginComplete(int tabno) {
        Intent intent = new Intent(this, HomePageActivity.class);
        intent.putExtra("tabno", tabno);
        finish();
        startActivity(intent);



    }

    /**
     * Looks up every view field and wires the notification list and click listeners. The
     * percentage sizing and the choice between the lesson overlay and the entry animation wait for
     * the main layout's first pass.
     */
    private void bindActivity() {
        homePageMainLayout = (FrameLayout) findViewById(R.id.home_page_main);
        menuLine1 = (ImageView) findViewById(R.id.menu_line1);
        menuLine2 = (ImageView) findViewById(R.id.menu_line2);
        menuLine3 = (ImageView) findViewById(R.id.menu_line3);
        profileImage = (ImageView) findViewById(R.id.profile_image);
        profileBg = (ImageView) findViewById(R.id.profile_bg);
        playerName = (TextView) findViewById(R.id.profile_name);
        rinLogo = (ImageView) findViewById(R.id.rin_logo);
        playerCoins = (TextView) findViewById(R.id.profile_coins);
        playerLevel = (TextView) findViewById(R.id.profile_level);
        notificationCountText = findViewById(R.id.notification_count_text);
        notificationIconsLayout = (RelativeLayout) findViewById(R.id.notification_icons_layout);
        notificationListLayout = (LinearLayout) findViewById(R.id.notification_list_layout);
        notificationIconWhite = (ImageView) findViewById(R.id.notification_icon_white);
        notificationCountText = findViewById(R.id.notification_count_text);
        profileLayoutContainer = (LinearLayout) findViewById(R.id.profile_layout_container);
        menuIcon = (RelativeLayout) findViewById(R.id.menu_icon);
        menuIconContainer = (RelativeLayout) findViewById(R.id.menu_container);
        homePageLayoutParent = (RelativeLayout) findViewById(R.id.home_page_layout_parent);
        topIconsLayout = (RelativeLayout) findViewById(R.id.top_icons_layout);
        profileLayout = (ConstraintLayout) findViewById(R.id.profile_layout);
        nested = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        fragmentContainerLayout = (FrameLayout) findViewById(R.id.fragment_container_layout);
        homePageOverlay = (RelativeLayout) findViewById(R.id.home_page_overlay);
        listViewNotifications = (ListView) findViewById(R.id.list_view_notifications);
        // Must run before the adapter below is built, since the adapter receives notifyItems.
        getNotificationListData();
        menuContainer = (FrameLayout) findViewById(R.id.container_layout);
        notificationRevealLayout = (RevealFrameLayout) findViewById(R.id.notification_reveal_layout);
        blockingFinishedProgressView = (ProgressBar) findViewById(R.id.blocking_finished_progress_view);
        blockingUnfinishedProgressView = (ProgressBar) findViewById(R.id.blocking_unfinished_progress_view);
        videoContainer = (FrameLayout) findViewById(R.id.video_container);
        notificationsListAdapter = new NotificationsListAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, notifyItems, mTouchListener);
        listViewNotifications.setAdapter(notificationsListAdapter);
        nested.setFillViewport(true);
        notificationIconsLayout.setOnClickListener(onClickOpenNotification);
        menuIconContainer.setOnClickListener(onClickOpenMenu);
        Picasso.get().load(R.drawable.notification_bell_white).into(notificationIconWhite);
        Picasso.get().load(R.drawable.rin_logo_home).into(rinLogo);


        // On API 21 and above, the window draws the system bar backgrounds with a fully
        // transparent color, so the header shows beneath the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#00000000"));
        }


        // Runs once after the first layout, because homePageMainLayout.getWidth is 0 before then.
        // Sizes on a 1080 by 1920 screen: header 326, top icons (int)(14.6 × 1920) / 100 = 280,
        // bottom bar 192, menu icon 9% of the layout width, notification icon 8% of the screen
        // width.
        homePageMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                homePageMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                profileLayout.getLayoutParams().height = (17 * SCREEN_HEIGHT) / 100;
                topIconsLayout.getLayoutParams().height = (int) (14.6f * SCREEN_HEIGHT) / 100;
                findViewById(R.id.loading_progress).setY((55f * SCREEN_HEIGHT) / 100);
                profileBg.getLayoutParams().height = (SCREEN_HEIGHT * 12) / 100;
                profileBg.invalidate();
                profileBg.requestLayout();
                rinLogo.setY((4f * SCREEN_HEIGHT) / 100);
                rinLogo.getLayoutParams().height = (int) (23.7 * SCREEN_WIDTH / 100);
                rinLogo.getLayoutParams().width = (int) (23.7 * SCREEN_WIDTH / 100);
                rinLogo.invalidate();
                rinLogo.requestLayout();
                ViewGroup.MarginLayoutParams notificationIconParams = (ViewGroup.MarginLayoutParams) notificationIconsLayout.getLayoutParams();
                notificationIconParams.setMargins(0, (int) ((2.0f * SCREEN_HEIGHT) / 100), (int) ((5.0f * homePageMainLayout.getWidth()) / 100), 0);
                notificationIconsLayout.setLayoutParams(notificationIconParams);
                ViewGroup.MarginLayoutParams menuIconParams = (ViewGroup.MarginLayoutParams) menuIcon.getLayoutParams();
                menuIconParams.setMargins((int) ((5.0f * homePageMainLayout.getWidth()) / 100), (int) ((2.0f * SCREEN_HEIGHT) / 100), 0, 0);
                menuIcon.setLayoutParams(menuIconParams);
                menuIcon.getLayoutParams().width = (9 * homePageMainLayout.getWidth()) / 100;
                menuIcon.getLayoutParams().height = (9 * homePageMainLayout.getWidth()) / 100;
                notificationIconsLayout.getLayoutParams().width = (8 * SCREEN_WIDTH) / 100;
                notificationIconsLayout.getLayoutParams().height = (8 * SCREEN_WIDTH) / 100;
                bottomBar.getLayoutParams().height = (int) ((10.0f * SCREEN_HEIGHT) / 100);
                // Bottom padding equal to the bottom bar's height keeps the overlay's content
                // above the bar.
                homePageOverlay.setPadding(0, 0, 0, (int) ((10.0f * SCREEN_HEIGHT) / 100));


                // A career "GE" user with no placed level is sent to ThemeActivity with set
                // "PTEL01" and theme "plane", and this activity finishes without showing its tabs.
                if (storeRetrieveDetails.getCurrentCareer().equals("GE") && storeRetrieveDetails.getPlacedLevel("").equals("")) {
                    Intent intent = new Intent(ApplicationClass.getContext(), ThemeActivity.class);
                    intent.putExtra("set_id", "PTEL01");
                    intent.putExtra("theme", "plane");
                    startActivity(intent);
                    finish();
                } else {
                    // When asked to show tabs, when returning from the road map, or for a lesson
                    // deep link, the lesson opens over the home layout. The layout is hidden, the
                    // completion ring is drawn directly, and the entry animation is skipped.
                    if (showTabs || fromRoadMap || deepLinked) {
                        DailyLessonsFragment dailyLessonsFragment = new DailyLessonsFragment();
                        Bundle bundle = new Bundle();
                        // Returning from the road map opens the road map's set with its positions;
                        // the other two cases open the current geSetId.
                        if (fromRoadMap) {
                            bundle.putString("set_id", roadMapSetId);
                            bundle.putBoolean("fromRoadMap", true);
                            bundle.putInt("fromRoadMapPosition", fromRoadMapPosition);
                            bundle.putInt("badgePosition", badgePosition);
                        } else {
                            bundle.putString("set_id", geSetId);
                        }
                        dailyLessonsFragment.setArguments(bundle);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        // The "dailyLessonsFragment" tag is what onPause and onBackPressed search
                        // for while videoContainer is visible.
                        transaction.replace(R.id.video_container, dailyLessonsFragment, "dailyLessonsFragment");
                        transaction.commitAllowingStateLoss();
                        videoContainer.setVisibility(View.VISIBLE);
                        homePageLayoutParent.setVisibility(View.INVISIBLE);
                        // The lesson fades in over one second while the home layout underneath is
                        // hidden.
                        findViewById(R.id.video_container).setAlpha(0);
                        findViewById(R.id.video_container).animate().alpha(1).setDuration(1000).withLayer().start();
                        profileBg.setVisibility(View.VISIBLE);
                        profileImage.setVisibility(View.VISIBLE);
                        profileLayoutContainer.setVisibility(View.VISIBLE);
                        fragmentContainerLayout.setVisibility(View.VISIBLE);
                        bottomBar.setVisibility(View.VISIBLE);
                        rinLogo.setVisibility(View.VISIBLE);
                        // Called directly here because the entry animation, which normally calls
                        // it when it ends, is skipped on this path.
                        showCompletionDetails();
                    } else {
                        startEntryAnimation();
                    }

                    // Shows the notification icon only when the list already has row views.
                    updateNotificationCount();
                }
            }
        });
        profileImage.setOnClickListener(openProfile);
    }

    /**
     * Reads stored notifications, using column 0 as type, 1 as title and 4 as id. Titles are
     * deduplicated: the first row with a title is kept, and every later row with the same title is
     * deleted through writeDeletedDb with its id, e.g. two rows titled alike with ids "7" and "9"
     * keep "7" and delete "9".
     */
    public void getNotificationListData() {
        dbo = new DbOperations(HomePageActivity.this);
        notificationCursor = dbo.readDb();
        notifyItems = new ArrayList<>();
        ArrayList<String> checkList = new ArrayList<>();
        dbo = new DbOperations(HomePageActivity.this);
        if (notificationCursor != null) {
            if (notificationCursor.moveToFirst()) {
                do {
                    // Each row is read inside its own try, so one bad row is printed and skipped
                    // without ending the loop.
                    try {
                        if (!checkList.contains(notificationCursor.getString(1))) {
                            NotificationItems items = new NotificationItems();
                            items.setType(notificationCursor.getString(0));
                            items.setTitle(notificationCursor.getString(1));
                            items.setId(notificationCursor.getString(4));
                            notifyItems.add(items);
                            checkList.add(notificationCursor.getString(1));
                        } else {
                            dbo.writeDeletedDb(notificationCursor.getString(4));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (notificationCursor.moveToNext());
            }
            notificationCursor.close();
        }

        // While an update is available and its notification has not been marked shown, an
        // "updation" item is appended, with the stored "content_for_notification" text, or the
        // default update string, as both its id and title.
        if (StoreRetrieveDetails.getInstance().isUpdateAvailable() && !StoreRetrieveDetails.getInstance().notificationShown()) {
            NotificationItems notificationItem = new NotificationItems();
            notificationItem.setType("updation");
            SharedPreferences sharedPreference = getSharedPreferences("databaseSharedPref", Context.MODE_PRIVATE);
            notificationItem.setId(sharedPreference.getString("content_for_notification", getString(R.string.app_update_available)));
            notificationItem.setTitle(sharedPreference.getString("content_for_notification", getString(R.string.app_update_available)));
            notifyItems.add(notificationItem);
        }
    }

    /**
     * Opens the menu: the notification icons fade out while the three menu lines turn into a cross
     * over 350 ms. menuLine3 rotates 135 degrees and rises a quarter of the icon height, menuLine1
     * rotates 45 degrees about its left edge, both stretch by 1.5, and menuLine2 fades.
     */
    private void openMenuFragment() {
        menuContainer.setVisibility(View.VISIBLE);
        callSlidingFragment();
        // Fade out notification icons
        notificationIconsLayout.setAlpha(1);
        notificationIconsLayout.animate().setListener(null).alpha(0).withLayer().setDuration(500).start();
        menuLine1.setPivotX(0);
        menuLine3.setPivotX(menuLine3.getWidth() / 2);
        ObjectAnimator menuLine3MovableY = ObjectAnimator.ofFloat(menuLine3, "translationY", -(menuIcon.getHeight()) / 4f);

        ObjectAnimator menuLine2Rotation = ObjectAnimator.ofFloat(menuLine3, "rotation", 135);
        ObjectAnimator menuLine1Alpha = ObjectAnimator.ofFloat(menuLine2, "alpha", 1f, 0f);
        ObjectAnimator menuLine1Rotation = ObjectAnimator.ofFloat(menuLine1, "rotation", 45);

        ObjectAnimator menuLine1ScaleX = ObjectAnimator.ofFloat(menuLine1, "scaleX", 1.5f);
        ObjectAnimator menuLine3ScaleX = ObjectAnimator.ofFloat(menuLine3, "scaleX", 1.5f);

        menuLine1ScaleX.setDuration(350);
        menuLine3ScaleX.setDuration(350);

        menuLine3MovableY.setDuration(350);
        menuLine2Rotation.setDuration(350);
        menuLine1Alpha.setDuration(350);
        menuLine1Rotation.setDuration(350);

        menuLine1ScaleX.setInterpolator(new AccelerateDecelerateInterpolator());
        menuLine3ScaleX.setInterpolator(new AccelerateDecelerateInterpolator());
        menuLine3MovableY.setInterpolator(new AccelerateDecelerateInterpolator());
        menuLine2Rotation.setInterpolator(new AccelerateDecelerateInterpolator());
        menuLine1Alpha.setInterpolator(new AccelerateDecelerateInterpolator());
        menuLine1Rotation.setInterpolator(new AccelerateDecelerateInterpolator());

        menuLine1ScaleX.start();
        menuLine3ScaleX.start();
        menuLine3MovableY.start();
        menuLine2Rotation.start();
        menuLine1Alpha.start();
        menuLine1Rotation.start();
        menuContainer.setAlpha(0);
        // menuOpened turns true only when the 500 ms fade ends; the icon's listener then switches
        // to closing, and the notification icon is disabled and hidden.
        menuContainer.animate().alpha(1).setDuration(500).withLayer().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuOpened = true;
                menuIconContainer.setEnabled(true);
                notificationIconsLayout.setEnabled(false);
                notificationIconsLayout.setVisibility(View.INVISIBLE);
                menuIconContainer.setOnClickListener(onClickCloseMenu);
            }
        }).start();


    }

    /**
     * Reverses the menu fragment and the cross-shaped icon over 500 ms. Callers reach it only when
     * menuOpened is true, which happens only after callSlidingFragment has set sFragment.
     */
    public void closeMenuFragment() {
        sFragment.reverseAnimation(-1);
        // The notification icon fades back in only if the list has rows to show.
        if (listViewNotifications.getChildCount() > 0) {
            notificationIconsLayout.setVisibility(View.VISIBLE);
            notificationIconsLayout.setAlpha(0);
            notificationIconsLayout.animate().alpha(1).withLayer().setDuration(500).start();
        }
        menuLine1.setPivotX(0);
        menuLine3.setPivotX(menuLine3.getWidth() / 2);
        ObjectAnimator menuLine3MovableY = ObjectAnimator.ofFloat(menuLine3, "translationY", 0);
        ObjectAnimator menuLine2Rotation = ObjectAnimator.ofFloat(menuLine3, "rotation", 0);
        ObjectAnimator menuLine1Alpha = ObjectAnimator.ofFloat(menuLine2, "alpha", 0.0f, 1.0f);
        ObjectAnimator menuLine1Rotation = ObjectAnimator.ofFloat(menuLine1, "rotation", 0);

        ObjectAnimator menuLine1ScaleX = ObjectAnimator.ofFloat(menuLine1, "scaleX", 1f);
        ObjectAnimator menuLine3ScaleX = ObjectAnimator.ofFloat(menuLine3, "scaleX", 1f);

        menuLine1ScaleX.setDuration(500);
        menuLine3ScaleX.setDuration(500);

        menuLine3MovableY.setDuration(500);
        menuLine2Rotation.setDuration(500);
        menuLine1Alpha.setDuration(500);
        menuLine1Rotation.setDuration(500);

        menuLine1ScaleX.setInterpolator(new AccelerateDecelerateInterpolator());
        menuLine3ScaleX.setInterpolator(new AccelerateDecelerateInterpolator());
        menuLine3MovableY.setInterpolator(new AccelerateDecelerateInterpolator());
        menuLine2Rotation.setInterpolator(new AccelerateDecelerateInterpolator());
        menuLine1Alpha.setInterpolator(new AccelerateDecelerateInterpolator());
        menuLine1Rotation.setInterpolator(new AccelerateDecelerateInterpolator());

        menuLine1ScaleX.start();
        menuLine3ScaleX.start();
        menuLine3MovableY.start();
        menuLine2Rotation.start();
        menuLine1Alpha.start();
        menuLine1Rotation.start();
        menuContainer.setAlpha(1);
        // When the fade ends, the menu container is hidden, the icon's listener goes back to
        // opening, and notification clicks are enabled again.
        menuContainer.animate().alpha(0).setDuration(500).withLayer().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuIconContainer.setEnabled(true);
                menuContainer.setVisibility(View.INVISIBLE);
                menuIconContainer.setOnClickListener(onClickOpenMenu);
                menuOpened = false;
                notificationIconsLayout.setEnabled(true);
            }
        }).start();
    }

    @Override
    public void setIconsProfileVisibility(int visibility) {
    }

    /**
     * Animates a row removal: it saves every other row's top by item id, removes the item, and
     * then, just before the next draw, shifts each row back by the distance it jumped and slides
     * it to 0 over MOVE_DURATION.
     */
    private void animateRemoval(final ListView listView, View viewToRemove) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); ++i) {
            View child = listView.getChildAt(i);
            if (child != viewToRemove) {
                int position = firstVisiblePosition + i;
                long itemId = notificationsListAdapter.getItemId(position);
                mItemIdTopMap.put(itemId, child.getTop());
            }
        }
        int positionForView = listViewNotifications.getPositionForView(viewToRemove);
        NotificationsListAdapter adapter = notificationsListAdapter;
        // The adapter's items are Integer values, so getItem is cast back to Integer before
        // removal.
        adapter.remove((Integer) adapter.getItem(positionForView));

        listViewNotifications.invalidateViews();
        // The removed row's tag is the value passed to writeDeletedDb, so the deletion is also
        // stored.
        dbo.writeDeletedDb(viewToRemove.getTag().toString());

        // Animate the Views.
        final ViewTreeObserver observer = listView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                observer.removeOnPreDrawListener(this);
                // Only the first animated row gets the end action that clears mSwiping and
                // re-enables the list, so the list unlocks once per removal.
                boolean firstAnimation = true;
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                for (int i = 0; i < listView.getChildCount(); ++i) {
                    final View child = listView.getChildAt(i);
                    int position = firstVisiblePosition + i;
                    long itemId = notificationsListAdapter.getItemId(position);
                    Integer startTop = mItemIdTopMap.get(itemId);
                    int top = child.getTop();
                    if (startTop != null) {
                        if (startTop != top) {
                            int delta = startTop - top;
                            child.setTranslationY(delta);
                            child.animate().setDuration(MOVE_DURATION).translationY(0);
                            if (firstAnimation) {
                                child.animate()
                                        .withEndAction(() -> {
                                            mSwiping = false;
                                            listViewNotifications.setEnabled(true);
                                        });
                                firstAnimation = false;
                            }
                        }
                    } else {
                        // Animate new views along with the others. The catch is that they did not
                        // exist in the start state, so we must calculate their starting position
                        // based on neighboring views.
                        int childHeight = child.getHeight() + listView.getDividerHeight();
                        // A row that was not on screen before starts one row height plus divider
                        // away, e.g. height 120 and divider 2 gives 122 pixels below, or above
                        // when it is the first child.
                        startTop = top + (i > 0 ? childHeight : -childHeight);
                        int delta = startTop - top;
                        child.setTranslationY(delta);
                        child.animate().setDuration(MOVE_DURATION).translationY(0);
                        if (firstAnimation) {
                            child.animate()
                                    .withEndAction(() -> {
                                        mSwiping = false;
                                        listViewNotifications.setEnabled(true);
                                    });
                            firstAnimation = false;
                        }
                    }
                }
                // Removing the last row closes the drop-down.
                if (listView.getChildCount() == 0) {
                    closeNotification();
                }
                mItemIdTopMap.clear();
                // Returning true lets this frame draw with the starting offsets already applied.
                return true;
            }
        });
    }

    /**
     * Shrinks the list with a circular reveal centred on the notification icon, from max(width,
     * height) down to 0 over 350 ms, while fading it after 100 ms. The icon turns back to 0
     * degrees and the menu icon fades back in and is enabled.
     */
    private void closeNotification() {
        notificationRevealLayout.setClickable(false);
        notificationListLayout.setAlpha(1);
        notificationListLayout.animate().alpha(0).withLayer().setStartDelay(100).setDuration(250).start();
        int iconWidth = notificationIconsLayout.getWidth();
        int iconHeight = notificationIconWhite.getHeight();
        // The centre is the icon layout's left and top plus half its width and half the bell
        // image's height, e.g. left 980 and width 86 gives x = 1023.
        int x = notificationIconsLayout.getLeft() + iconWidth / 2;
        int y = notificationIconsLayout.getTop() + iconHeight / 2;
        int width = notificationListLayout.getWidth();
        int height = notificationListLayout.getHeight();
        int radius = Math.max(width, height);
        SupportAnimator mAnimator = ViewAnimationUtils.createCircularReveal(notificationListLayout, x, y, radius, 0);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(350);
        mAnimator.addListener(new SupportAnimator.AnimatorListener() {

            @Override
            public void onAnimationStart() {

            }

            // Only at the end are the list hidden, notificationOpened cleared and the icon's
            // listener set back to opening; the scroll view's touch handler returns false again,
            // so scrolling works.
            @Override
            public void onAnimationEnd() {
                updateNotificationCount();
                notificationListLayout.setVisibility(View.INVISIBLE);
                notificationOpened = false;
                notificationIconsLayout.setEnabled(true);
                notificationIconsLayout.setOnClickListener(onClickOpenNotification);
                nested.setOnTouchListener((v, event) -> false);
                notificationRevealLayout.setOnClickListener(null);
                notificationRevealLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel() {

            }

            @Override
            public void onAnimationRepeat() {

            }
        });
        mAnimator.start();
        final int iconRotation = 0;
        notificationIconsLayout.animate().setListener(null).rotation(iconRotation).withLayer().setDuration(350).start();
        menuIconContainer.setAlpha(0);
        menuIconContainer.animate().alpha(1).withLayer().setDuration(350).start();
        menuIconContainer.setEnabled(true);
    }

    /**
     * getChildCount counts the row views the list has created, so the icon is hidden until rows
     * exist.
     */
    private void updateNotificationCount() {

        if (listViewNotifications.getChildCount() > 0) {
            notificationIconsLayout.setVisibility(View.VISIBLE);
        } else {
            notificationIconsLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Opens the list with a 500 ms circular reveal from the icon centre, tilts the icon 45
     * degrees, and fades out and disables the menu icon so the two panels cannot open together.
     */
    private void openNotification() {
        notificationCountText.setVisibility(View.INVISIBLE);
        notificationRevealLayout.setClickable(true);
        notificationOpened = true;
        notificationRevealLayout.setVisibility(View.VISIBLE);
        notificationListLayout.setVisibility(View.VISIBLE);
        notificationListLayout.setAlpha(0);
        notificationListLayout.animate().alpha(1).withLayer().setDuration(166).start();
        int iconWidth = notificationIconsLayout.getWidth();
        int iconHeight = notificationIconWhite.getHeight();
        int x = notificationIconsLayout.getLeft() + iconWidth / 2;
        int y = notificationIconsLayout.getTop() + iconHeight / 2;
        int width = notificationListLayout.getWidth();
        int height = notificationListLayout.getHeight();
        int radius = Math.max(width, height);
        SupportAnimator mAnimator = ViewAnimationUtils.createCircularReveal(notificationListLayout, x, y, 0, radius);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(500);
        mAnimator.start();
        final int iconRotation = 45;
        notificationIconsLayout.animate().rotation(iconRotation).withLayer()
                .setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                notificationIconsLayout.setEnabled(true);
                notificationIconsLayout.setOnClickListener(onClickCloseNotification);
                nested.setOnTouchListener((v, event) -> {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            v.performClick();
                            break;
                        case MotionEvent.ACTION_DOWN:
                            closeNotification();
                            break;
                    }
                    return true;
                });
                notificationRevealLayout.setOnClickListener(view -> closeNotification());
            }
        }).start();
        menuIconContainer.setAlpha(1);
        menuIconContainer.animate().alpha(0).withLayer().setDuration(500).start();
        menuIconContainer.setEnabled(false);
        notificationIconsLayout.invalidate();
        notificationIconsLayout.requestLayout();
    }

    /**
     * Close-menu click: disables the icon until closeMenuFragment's fade ends, which enables it
     * again.
     */
    private View.OnClickListener onClickCloseMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> params;
            params = new HashMap<>();
            params.put("label", "menu close icon");
            params.put("context", "HomePageActivity");
            Constants.tagEvent("ButtonClick", params);

            menuIconContainer.setEnabled(false);
            Constants.playRawFile(R.raw.button);
            closeMenuFragment();
        }
    };

    /**
     * Open-menu click: resets the bottom bar's vertical offset before opening the menu, so an
     * earlier slide-out does not leave it shifted.
     */
    private View.OnClickListener onClickOpenMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> params;
            params = new HashMap<>();
            params.put("label", "menu open icon");
            params.put("context", "HomePageActivity");
            Constants.tagEvent("ButtonClick", params);
            menuIconContainer.setEnabled(false);
            Constants.playRawFile(R.raw.button);
            bottomBar.setTranslationY(0);
            openMenuFragment();
        }
    };
    /**
     * Close-notification click: disables the icon so a second tap cannot start another close
     * before the first finishes.
     */
    private View.OnClickListener onClickCloseNotification = new View.OnClickListener() {
        @Override
        public void onClick(View reveal) {
            Map<String, Object> params;
            params = new HashMap<>();
            params.put("label", "notification close icon");
            params.put("context", "HomePageActivity");
            Constants.tagEvent("ButtonClick", params);
            notificationIconsLayout.setEnabled(false);
            Constants.playRawFile(R.raw.button);
            closeNotification();

        }
    };
    /**
     * Nothing opens when the list has no rows; otherwise the icon is disabled until
     * openNotification's animation finishes.
     */
    private View.OnClickListener onClickOpenNotification = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> params;
            params = new HashMap<>();
            params.put("label", "notification icon open");
            params.put("context", "HomePageActivity");
            Constants.tagEvent("ButtonClick", params);
            Constants.playRawFile(R.raw.button);
            if (listViewNotifications.getChildCount() > 0) {
                notificationIconsLayout.setEnabled(false);
                openNotification();
            }
        }
    };

    /**
     * Swipe-to-dismiss and tap handling for notification rows. mSwipeSlop is read once from
     * ViewConfiguration on the first touch, and mDownX holds the x of the finger's first contact.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        float mDownX;
        private int mSwipeSlop = -1;

        @Override
        public boolean onTouch(final View view, MotionEvent event) {

            if (mSwipeSlop < 0) {
                mSwipeSlop = ViewConfiguration.get(HomePageActivity.this).getScaledTouchSlop();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (mItemPressed) {
                        // Multi-item swipes not handled
                        return false;
                    }
                    mItemPressed = true;
                    mDownX = event.getX();
                }
                break;
                case MotionEvent.ACTION_CANCEL: {
                    view.setAlpha(1);
                    view.setTranslationX(0);
                    mItemPressed = false;
                }
                break;
                case MotionEvent.ACTION_UP: {
                    if (mSwiping) {
                        for (int j = 0; j <= listViewNotifications.getChildCount(); j++) {
                            if ((listViewNotifications.getChildAt(j)) == view) {
                                int position = listViewNotifications.getFirstVisiblePosition() + j;
                                // Swiping away the update item marks it shown, so
                                // getNotificationListData stops adding it.
                                if (notifyItems.get((Integer) notificationsListAdapter.getItem(position)).getType().equalsIgnoreCase("updation")) {
                                    StoreRetrieveDetails.getInstance().setNotificationShown(true);
                                }
                            }

                        }
                        // Event x is relative to the already shifted row, so adding its
                        // translation gives the distance from the starting touch point.
                        float x = event.getX() + view.getTranslationX();
                        float deltaX = x - mDownX;
                        float deltaXAbs = Math.abs(deltaX);
                        float fractionCovered;
                        float endX;
                        float endAlpha;
                        final boolean remove;
                        // More than a quarter of the width removes the row: 300 of 1000 pixels
                        // gives fractionCovered 0.3 and a (1 − 0.3) × 250 = 175 ms exit. 200
                        // pixels snaps back with fractionCovered 0.8 and a 50 ms return.
                        if (deltaXAbs > view.getWidth() / 4) {
                            // Greater than a quarter of the width - animate it
                            // out
                            fractionCovered = deltaXAbs / view.getWidth();
                            endX = deltaX < 0 ? -view.getWidth() : view.getWidth();
                            endAlpha = 0;
                            remove = true;
                        } else {
                            // Not far enough - animate it back
                            fractionCovered = 1 - (deltaXAbs / view.getWidth());
                            endX = 0;
                            endAlpha = 1;
                            remove = false;
                        }
                        // Animate position and alpha of swiped item
                        final long duration = (int) ((1 - fractionCovered) * 250);
                        // The list stays disabled during the animation, and is enabled again when
                        // the snap-back ends or, after a removal, when animateRemoval's first row
                        // animation ends.
                        listViewNotifications.setEnabled(false);
                        view.animate().setDuration(duration).alpha(endAlpha).translationX(endX)
                                .withEndAction(() -> {
                                    // Restore animated values
                                    view.setAlpha(1);
                                    view.setTranslationX(0);
                                    if (remove) {
                                        animateRemoval(listViewNotifications, view);
                                        notificationIconWhite.setAlpha(0f);
                                        notificationIconWhite.animate().alpha(1).withLayer().setDuration(0).start();
                                        notificationIconWhite.setVisibility(View.VISIBLE);
                                        notificationIconsLayout.invalidate();
                                        notificationIconsLayout.requestLayout();
                                    } else {
                                        mSwiping = false;
                                        listViewNotifications.setEnabled(true);
                                    }
                                });
                    } else {
                        // A tap without a swipe acts on the item's type: "question" and "tip" open
                        // DailyQuestions and finish this activity, "updation" clears its shown
                        // flag and opens the store listing, and any other type restarts the home
                        // screen.
                        for (int j = 0; j <= listViewNotifications.getChildCount(); j++) {
                            if ((listViewNotifications.getChildAt(j)) == view) {
                                View child = listViewNotifications.getChildAt(j);
                                int position = listViewNotifications.getFirstVisiblePosition() + j;
                                String id = notifyItems.get((Integer) notificationsListAdapter.getItem(position)).getType();
                                Map<String, Object> params;
                                params = new HashMap<>();
                                params.put("label", "notification item");
                                params.put("context", "HomePageActivity");
                                Constants.tagEvent("ButtonClick", params);
                                if (id.equalsIgnoreCase("question")) {
                                    bottomBar.disableClicks();
                                    Intent intent = new Intent(HomePageActivity.this, DailyQuestions.class);
                                    startActivity(intent);
                                    finish();
                                } else if (id.equalsIgnoreCase("tip")) {
                                    bottomBar.disableClicks();
                                    Intent intent = new Intent(HomePageActivity.this, DailyQuestions.class);
                                    startActivity(intent);
                                    finish();
                                } else if (id.equalsIgnoreCase("updation")) {
                                    StoreRetrieveDetails.getInstance().setNotificationShown(false);
                                    try {
                                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.zensatra.rinapp&hl=encom.zensatra.rinapp");
                                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                    } catch (ActivityNotFoundException anfe) {
                                        Timber.e(anfe);
                                    }
                                } else {
                                    bottomBar.disableClicks();
                                    Intent intent = new Intent(HomePageActivity.this, HomePageActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                int positionForView = listViewNotifications.getPositionForView(child);
                                // The update item stays in the list after a tap; other items are
                                // removed from the adapter and their deletion is stored before the
                                // list closes.
                                if (!id.equalsIgnoreCase("updation"))
                                    notificationsListAdapter.remove(positionForView);
                                listViewNotifications.invalidateViews();
                                dbo.writeDeletedDb(view.getTag().toString());
                                closeNotification();
                            }
                        }

                    }
                    mItemPressed = false;
                }
                break;
                // Dragging past the touch slop starts a swipe and stops the list from taking the
                // gesture; the row then follows the finger and fades with distance, e.g. 250 of
                // 1000 pixels gives alpha 0.75.
                case MotionEvent.ACTION_MOVE: {
                    float x = event.getX() + view.getTranslationX();
                    float deltaX = x - mDownX;
                    float deltaXAbs = Math.abs(deltaX);
                    if (!mSwiping) {
                        if (deltaXAbs > mSwipeSlop) {
                            mSwiping = true;
                            listViewNotifications.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    if (mSwiping) {
                        view.setTranslationX(x - mDownX);
                        view.setAlpha(1 - deltaXAbs / view.getWidth());
                    }
                }
                break;
                // Other actions are not handled, so they return false.
                default:
                    return false;
            }
            return true;
        }
    };


    /**
     * Plays the reverse of the entry animation over 700 ms, the same delay openProfile waits
     * before leaving: the header slides up, the logo shrinks to 0 and the header and top icons
     * fade out.
     */
    public void startExitAnimation() {
        bottomBar.disableClicks();
        if (notificationOpened) {
            closeNotification();
        }
        profileBg.animate().translationY(-((SCREEN_HEIGHT * 12) / 100)).withLayer()
                .setInterpolator(new LinearInterpolator()).
                setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        profileBg.setVisibility(View.INVISIBLE);
                        profileLayoutContainer.setVisibility(View.INVISIBLE);

                    }
                }).setDuration(700).start();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rinLogo, "scaleX", 0);
        scaleX.setDuration(700);
        scaleX.start();
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rinLogo, "scaleY", 0);
        scaleY.setDuration(700);
        scaleY.start();
        profileLayoutContainer.setAlpha(1);

        profileLayoutContainer.animate().alpha(0).withLayer().setDuration(700).start();
        fragmentContainerLayout.setVisibility(View.INVISIBLE);
        topIconsLayout.setAlpha(1);
        // The bottom bar starts sliding down by its own height as soon as the top icons begin to
        // fade, and is hidden when it arrives.
        topIconsLayout.animate().alpha(0).withLayer().setDuration(700).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                bottomBar.animate().translationY(bottomBar.getHeight()).withLayer()
                        .setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        bottomBar.setVisibility(View.INVISIBLE);


                    }
                }).start();
            }
        }).start();

    }

    /**
     * Slides the header down from 12% of the screen height above its place, grows the logo from 0,
     * and shows the profile container after 300 ms while it fades in over one second.
     */
    private void startEntryAnimation() {
        profileBg.setTranslationY(-((SCREEN_HEIGHT * 12.0f) / 100.0f));
        profileBg.setVisibility(View.VISIBLE);
        profileBg.animate().translationY(0).withLayer().setDuration(1000).start();
        rinLogo.setVisibility(View.VISIBLE);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rinLogo, "scaleX", 0, 1);
        scaleX.setDuration(1000);
        scaleX.start();
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rinLogo, "scaleY", 0, 1);
        scaleY.setDuration(1000);
        scaleY.start();

        handler.postDelayed(() -> profileLayoutContainer.setVisibility(View.VISIBLE), 300);
        profileLayoutContainer.setAlpha(0);

        profileLayoutContainer.animate().alpha(1).withLayer().setDuration(1000).start();
        fragmentContainerLayout.setVisibility(View.VISIBLE);
        topIconsLayout.setAlpha(0);
        topIconsLayout.animate().alpha(1).withLayer().setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // The bar starts one bar height below its place and is made visible only when its
                // slide begins, so it never shows in the wrong spot.
                bottomBar.setTranslationY(bottomBar.getHeight());
                bottomBar.animate().translationY(0).withLayer().setDuration(1000).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        bottomBar.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The completion rings are drawn only after the bottom bar settles.
                        showCompletionDetails();
                    }
                }).start();
            }
        }).start();

    }

    /**
     * Draws course progress as two rings: the finished ring animates to the completed percentage,
     * then the unfinished ring is rotated to start just past it and fills the rest. Example:
     * position 5 of 20 sets gives 25%.
     */
    private void showCompletionDetails() {

        CourseInfo courseInfo = CourseInfo.getInstance();
        int currentLevel = courseInfo.getSetIDPosition(storeRetrieveDetails.getCurrentSetID());
        int totalLevels = courseInfo.getSetIDList().size();
        completionProgressValue = (Double.valueOf((((double) currentLevel) / ((double) totalLevels)) * 100)).intValue();
        // A negative position, such as an unknown set, is clamped to 0%.
        if (completionProgressValue < 0) {
            completionProgressValue = 0;
        }
        // A full course is drawn slightly short of the complete circle
        int displayedProgress = completionProgressValue;
        if (displayedProgress == 100) {
            displayedProgress = 98;
        }
        ObjectAnimator progress = ObjectAnimator.ofInt(blockingFinishedProgressView, "progress", displayedProgress);

        // At 0% the finished ring gets no animation time and goes straight to the listener that
        // draws the unfinished ring.
        if (displayedProgress <= 0) {
            progress.setDuration(0);
        } else {
            progress.setDuration(1000);
        }
        progress.setInterpolator(new DecelerateInterpolator());
        progress.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                blockingFinishedProgressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                blockingUnfinishedProgressView.setVisibility(View.VISIBLE);
                if (completionProgressValue > 0) {
                    // The unfinished ring starts 3 degrees past the end of the finished arc, e.g.
                    // 25% gives 360 × 25 / 100 + 3 = 93 degrees, and it fills 100 − 25 − 2 = 73%,
                    // leaving small gaps between the arcs.
                    blockingUnfinishedProgressView.setRotation(((360 * completionProgressValue) / 100) + 3);
                }
                ObjectAnimator progress = ObjectAnimator.ofInt(blockingUnfinishedProgressView, "progress", 100 - completionProgressValue - 2);
                progress.setDuration(1000);
                progress.setInterpolator(new DecelerateInterpolator());

                progress.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
                progress.start();
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
            }
        });
        progress.start();


    }

    /**
     * Holds one notification row: the type chooses what a tap does, and the title is the key used
     * to drop duplicates. For the update item, id and title hold the same message text.
     */
    public class NotificationItems {
        String pType;
        String pTitle;
        String pId;

        public String getTitle() {
            return pTitle;
        }

        public void setTitle(String title) {
            this.pTitle = title;
        }

        public String getId() {
            return pId;
        }

        public void setId(String id) {
            this.pId = id;
        }

        public String getType() {
            return pType;
        }

        public void setType(String type) {
            this.pType = type;
        }
    }


}
