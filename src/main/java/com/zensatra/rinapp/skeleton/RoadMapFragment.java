/*
 * Shows the course roadmap. For career "GE" it first shows a three-badge progress view, and
 * tapping an unlocked badge loads that badge's sets; any other career loads its whole set list at
 * once. Sets are fetched off the UI thread by SetDetailsTask through SetViewModel and bound to the
 * RecyclerView through RoadMapAdapter. A row tap runs lock and upload checks, then openLevel
 * scrolls to the top, hides the list and lets setModules fill the guide panel, whose button can
 * hand off to DailyLessonsFragment in the activity's video container. The static currentView and
 * the backPressEnabled flag are shared by every step, and the back-key handler installed in
 * onResume reads them to step back one stage.
 */
package com.zensatra.rinapp.skeleton;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.bottomBar.BottomBar;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.course.content.Set;
import com.zensatra.rinapp.interview.SchedulingActivity;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.LoadingFragment;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;
import com.zensatra.rinapp.supportClasses.TouchMovementMethod;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

import static com.zensatra.rinapp.commonClasses.Constants.isNetworkAvailable;
import static com.zensatra.rinapp.commonClasses.Constants.playRawFile;
import static com.zensatra.rinapp.commonClasses.Constants.tagEvent;
import static com.zensatra.rinapp.commonClasses.Constants.tagScreen;
import static com.zensatra.rinapp.skeleton.RoadMapFragment.CurrentView.BADGEVIEW;
import static com.zensatra.rinapp.skeleton.RoadMapFragment.CurrentView.LISTVIEW;
import static com.zensatra.rinapp.skeleton.RoadMapFragment.CurrentView.SETGUIDEVIEW;
import static com.zensatra.rinapp.skeleton.RoadMapFragment.CurrentView.TABVIEW;

/**
 * Views are looked up both in this fragment's own layout (rootView) and in the host activity's
 * layout (scroll view, bottom bar, video container, progress bars, menu container). The code calls
 * methods on them without null checks, so the host layout must contain those ids.
 */
public class RoadMapFragment extends BaseFragment {

    /**
     * Static, so the stage survives this fragment instance and is shared with any other instance.
     * It stays DEFAULT until the badge view or a list is shown, and backAnimation does nothing
     * while it is DEFAULT.
     */
    public static CurrentView currentView = CurrentView.DEFAULT;
    private CourseInfo courseInfo;
    /**
     * Id of the set the learner is on. onCreateView turns it into maxPosition, and onPostExecute
     * uses it to find the row to scroll to.
     */
    private String currentSetID;
    /**
     * Rebuilt on every list load; setName holds the set ids in row order, so indexOf on it gives
     * the adapter position of a set id.
     */
    private ArrayList<String> setName = new ArrayList<>(), lessonContext = new ArrayList<>(), lessonKeywords = new ArrayList<>();
    /**
     * maxPosition is the course index of the current set, and sets with a larger index are locked
     * unless their own progress flag is set. clickPosition is the last opened row. scrolledPos is
     * the scroll offset saved when a level opens and restored on back.
     */
    private int maxPosition = 0, clickPosition, scrolledPos;
    private TextView roadMapTitleText, roadMapSubTitle, badge1Num, badge1LevelText, badge1LevelInfo, badge2Num, badge2LevelText, badge2LevelInfo, badge3Num, badge3LevelText, badge3LevelInfo, setGuideLevelNumber, setGuideLessonTitle;
    private View badge2Progress, badge3Progress, roadMapFinalProgress;
    private NestedScrollView nested;
    /**
     * backPressEnabled gates the back key so it is ignored while animations run. fromRoadMap,
     * taken from the arguments, makes the list load reopen the row at fromRoadMapPosition and is
     * cleared by setModules after one use. openLevel changes how openLevel computes scrolledPos.
     */
    private boolean nowExpanded = false, backPressEnabled = false, fromRoadMap, fromJobReady, openLevel;
    private RelativeLayout setGuideLayout, homePageLayoutParent, baseImageLayout, menuIconContainer;
    private AppCompatTextView setGuideText;
    /**
     * guideTextString holds the guide text shown for the open level, and its emptiness decides
     * between guide and tab view on back. audio is the set id handed to playGuide. setID is kept
     * so the guide can be replayed from backAnimation.
     */
    private String guideTextString, audio, setID;
    private int fromRoadMapPosition, height, width;
    /**
     * Index, 0 to 2, of the badge whose list is shown. It is set from the arguments or a badge tap
     * and passed on to DailyLessonsFragment and ThemeActivity so they can send the learner back to
     * the same badge.
     */
    int badgePosition;
    private SetViewModel setViewModel;
    private LinearLayout setGuideTitleLayout, badge1Layout, badge2Layout, badge3Layout, progressLayoutGE, titleIconLayout;
    private ImageView badge1Image, badge2Image, badge3Image, badge1Arrow, badge2Arrow, badge3Arrow, baseImage, baseFlag;
    private ProgressBar circularProgressBar;
    private FrameLayout videoContainer;
    private StoreRetrieveDetails storeRetrieveDetails;
    private RoadMapAdapter mAdapter;
    private SetDetailsTask setDetailsTask;
    private FragmentActivity activity;
    private BottomBar bottomBar;

    /**
     * Shared by the three badge rows. Each row's tag must hold its badge index as a numeric
     * string, otherwise parseInt throws. With currentBadge 1, tapping the row tagged "2" only
     * shows the locked toast, while tags "0" and "1" load that badge's sets.
     */
    private View.OnClickListener badgeLayoutOnClick = view -> {
        playRawFile(R.raw.button);
        badgePosition = Integer.parseInt(view.getTag().toString());
        if (badgePosition > this.currentBadge)
            Toast.makeText(activity, getResources().getText(R.string.level_locked), Toast.LENGTH_SHORT).show();
        else
            showLevelList(CourseInfo.getInstance().getSetsForCoursePoint(badgePosition));
    };
    /**
     * Badge number taken from CourseInfo in the "GE" path. It drives the lock check above, which
     * badges get completion counts, and the badge-view scroll offset of currentBadge times 10% of
     * screen height.
     */
    int currentBadge = 0, scrollAmount = 0;

    /**
     * The {@link RecyclerView} that displays the list of lessons.
     */
    RecyclerView recyclerView;
    /**
     * setList holds the sets from the last successful load, and its indexes match the adapter
     * positions used by row clicks, openLevel, setModules and goToTabsPage.
     */
    RelativeLayout roadMapFullLayout, guideScreenMainLayout;
    ArrayList<Set> setList;
    /**
     * Runs the delayed scroll posted after a list load; onDestroy clears its pending callbacks.
     */
    Handler handler;
    View clickedView, rootView;
    ImageView roadMapIcon, setGuideLessonIcon;
    LoadingFragment loadingFragment;
    TextView submitGuideButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_roadmap, container, false);

        // Keeps this instance and its fields across configuration changes; onCreateView still runs
        // again and re-finds every view.
        setRetainInstance(true);

        tagScreen("All Lessons Page");

        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        // Only the object returned by get() is stored, so this field holds the activity itself and
        // every later callback goes through it.
        activity = new WeakReference<>(getActivity()).get();

        // Screen size in pixels. Most views below are sized as percentages of it; on a 1080×2000
        // screen, for example, height * 10 / 100 gives 200.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        courseInfo = CourseInfo.getInstance();
        // Scoped to the activity, so fragments of the same activity that ask for SetViewModel get
        // the same instance.
        setViewModel = ViewModelProviders.of(activity).get(SetViewModel.class);
        handler = new Handler();

        // Missing keys fall back to 0 or false, so without arguments the fragment opens no level
        // and uses badge 0.
        if (getArguments() != null) {
            fromRoadMapPosition = getArguments().getInt("fromRoadMapPosition");
            badgePosition = getArguments().getInt("badgePosition");
            fromRoadMap = getArguments().getBoolean("fromRoadMap");
            fromJobReady = getArguments().getBoolean("fromJobReady");
            openLevel = getArguments().getBoolean("openLevel", false);
        }

        circularProgressBar = activity.findViewById(R.id.roadmap_progress_view);

        currentSetID = storeRetrieveDetails.getCurrentSetID();
        // Any set whose course index is above this value is locked for row taps.
        maxPosition = courseInfo.getSetIDPosition(currentSetID);

        Typeface lightFont = Typeface.createFromAsset(activity.getAssets(), getString(R.string.titillium_regular));
        ProgressBar loadingProgress = activity.findViewById(R.id.loading_progress);
        // Hides the activity's loading spinner; the list load shows circularProgressBar instead.
        loadingProgress.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        roadMapTitleText = rootView.findViewById(R.id.roadmap_title_text);
        roadMapSubTitle = rootView.findViewById(R.id.roadmap_sub_title_text);
        roadMapSubTitle.setTypeface(lightFont);
        nested = activity.findViewById(R.id.nested_scroll_view);
        // Returning false lets the scroll view handle touches normally. openLevel swaps in a
        // listener that returns true to block scrolling, and later steps restore this one.
        nested.setOnTouchListener((v, event) -> false);
        bottomBar = activity.findViewById(R.id.bottomBar);
        menuIconContainer = activity.findViewById(R.id.menu_container);
        menuIconContainer.setEnabled(true);
        titleIconLayout = rootView.findViewById(R.id.roadmap_title_icon_layout);
        // set title Layout
        LinearLayout titleLayout = rootView.findViewById(R.id.roadmap_title_layout);
        ViewCompat.setNestedScrollingEnabled(nested, true);
        bottomBar.enableClicks();
        roadMapIcon = rootView.findViewById(R.id.road_map_icon);
        // set guide layout
        setGuideLayout = rootView.findViewById(R.id.set_guide_layout);
        // set guide text
        setGuideText = rootView.findViewById(R.id.set_guide_text);
        setGuideText.setTypeface(lightFont);
        setGuideText.setMovementMethod(new TouchMovementMethod());
        setGuideLessonTitle = rootView.findViewById(R.id.set_guide_lesson_title);
        setGuideTitleLayout = rootView.findViewById(R.id.set_guide_title_layout);
        guideScreenMainLayout = rootView.findViewById(R.id.guide_screen_main_layout);
        setGuideLessonIcon = rootView.findViewById(R.id.set_guide_lesson_icon);
        submitGuideButton = rootView.findViewById(R.id.submit_guide_button);
        setGuideLevelNumber = rootView.findViewById(R.id.set_guide_level_number);
        homePageLayoutParent = activity.findViewById(R.id.home_page_layout_parent);
        videoContainer = activity.findViewById(R.id.video_container);

        badge1Layout = rootView.findViewById(R.id.badge1_layout);
        badge1Image = rootView.findViewById(R.id.badge1_image);
        badge2Layout = rootView.findViewById(R.id.badge2_layout);
        badge2Image = rootView.findViewById(R.id.badge2_image);
        badge3Layout = rootView.findViewById(R.id.badge3_layout);
        badge3Image = rootView.findViewById(R.id.badge3_image);
        badge1Arrow = rootView.findViewById(R.id.badge1_arrow);
        badge2Arrow = rootView.findViewById(R.id.badge2_arrow);
        badge3Arrow = rootView.findViewById(R.id.badge3_arrow);
        baseImage = rootView.findViewById(R.id.base_image);
        baseFlag = rootView.findViewById(R.id.base_flag);
        baseImageLayout = rootView.findViewById(R.id.base_image_layout);
        badge2Progress = rootView.findViewById(R.id.badge2_progress);
        badge3Progress = rootView.findViewById(R.id.badge3_progress);
        roadMapFinalProgress = rootView.findViewById(R.id.roadmap_final_progress);
        badge1Num = rootView.findViewById(R.id.badge1_num);
        badge1LevelText = rootView.findViewById(R.id.badge1_level_text);
        badge1LevelInfo = rootView.findViewById(R.id.badge_level_info1);
        badge2Num = rootView.findViewById(R.id.badge2_num);
        badge2LevelText = rootView.findViewById(R.id.badge2_level_text);
        badge2LevelInfo = rootView.findViewById(R.id.badge_level_info2);
        badge3Num = rootView.findViewById(R.id.badge3_num);
        badge3LevelText = rootView.findViewById(R.id.badge3_level_text);
        badge3LevelInfo = rootView.findViewById(R.id.badge_level_info3);
        progressLayoutGE = rootView.findViewById(R.id.progress_layout_GE);

        badge1Layout.setOnClickListener(badgeLayoutOnClick);
        badge2Layout.setOnClickListener(badgeLayoutOnClick);
        badge3Layout.setOnClickListener(badgeLayoutOnClick);

        // For "GE" every badge, arrow, base and flag first gets its locked or grey image, then
        // setCurrentPosition loads new images for the current and earlier badges. Picasso cancels
        // the earlier request when a later load targets the same ImageView, so the later image
        // wins. Other careers skip the badge view and load the career's full set list.
        if (storeRetrieveDetails.getCurrentCareer().equals("GE")) {

            Picasso.get().load(R.drawable.placement_locked_badge).into(badge1Image);
            Picasso.get().load(R.drawable.placement_locked_badge).into(badge2Image);
            Picasso.get().load(R.drawable.placement_locked_badge).into(badge3Image);

            Picasso.get().load(R.drawable.roadmap_level_lock).into(badge1Arrow);
            Picasso.get().load(R.drawable.roadmap_level_lock).into(badge2Arrow);
            Picasso.get().load(R.drawable.roadmap_level_lock).into(badge3Arrow);

            Picasso.get().load(R.drawable.level_progress_base_grey).into(baseImage);
            Picasso.get().load(R.drawable.level_flag_grey).into(baseFlag);

            // Makes the first back press in the badge view reach backAnimation, which passes it to
            // the activity.
            backPressEnabled = true;
            currentView = BADGEVIEW;
            progressLayoutGE.setVisibility(View.VISIBLE);
            currentBadge = CourseInfo.getInstance().getCurrentBadgeNum();
            setCurrentPosition(currentBadge);
            setCountForLevelsCompleted();
        } else {
            showLevelList(CourseInfo.getInstance().getSetIDList(storeRetrieveDetails.getCurrentCareer()));
        }

        Picasso.get().load(R.drawable.todays_lessons).into(setGuideLessonIcon);

        // Sizes are applied once, after the first layout pass, when the layout params exist. The
        // listener removes itself first so the requestLayout calls below do not trigger it again.
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (storeRetrieveDetails.getCurrentCareer().equals("GE")) {
                    // "GE" sizing on a 1080×2000 screen: each badge row gets a minimum height of
                    // 200 and a width of 972, badge icons are 120×120 and arrows 60×60.
                    badge1Layout.setMinimumHeight(height * 10 / 100);
                    badge1Layout.getLayoutParams().width = width * 90 / 100;
                    badge1Layout.invalidate();
                    badge1Layout.requestLayout();

                    badge2Layout.setMinimumHeight(height * 10 / 100);
                    badge2Layout.getLayoutParams().width = width * 90 / 100;
                    badge2Layout.invalidate();
                    badge2Layout.requestLayout();

                    badge3Layout.setMinimumHeight(height * 10 / 100);
                    badge3Layout.getLayoutParams().width = width * 90 / 100;
                    badge3Layout.invalidate();
                    badge3Layout.requestLayout();

                    badge1Image.getLayoutParams().height = height * 6 / 100;
                    badge1Image.getLayoutParams().width = height * 6 / 100;
                    badge1Image.invalidate();
                    badge1Image.requestLayout();

                    badge2Image.getLayoutParams().height = height * 6 / 100;
                    badge2Image.getLayoutParams().width = height * 6 / 100;
                    badge2Image.invalidate();
                    badge2Image.requestLayout();

                    badge3Image.getLayoutParams().height = height * 6 / 100;
                    badge3Image.getLayoutParams().width = height * 6 / 100;
                    badge3Image.invalidate();
                    badge3Image.requestLayout();

                    badge1Arrow.getLayoutParams().height = height * 3 / 100;
                    badge1Arrow.getLayoutParams().width = height * 3 / 100;
                    badge1Arrow.invalidate();
                    badge1Arrow.requestLayout();

                    badge2Arrow.getLayoutParams().height = height * 3 / 100;
                    badge2Arrow.getLayoutParams().width = height * 3 / 100;
                    badge2Arrow.invalidate();
                    badge2Arrow.requestLayout();

                    badge3Arrow.getLayoutParams().height = height * 3 / 100;
                    badge3Arrow.getLayoutParams().width = height * 3 / 100;
                    badge3Arrow.invalidate();
                    badge3Arrow.requestLayout();

                    // Connector bars between badges: left margin 10% of width, height 2.5% of
                    // height computed in float so the fraction is kept (2000 gives 50), and width
                    // 1% of height (20).
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) badge2Progress.getLayoutParams();
                    params.setMargins(width * 10 / 100, params.topMargin, params.rightMargin, params.bottomMargin);
                    params.height = (int) ((float) height * 2.5f / 100);
                    params.width = height / 100;
                    badge2Progress.setLayoutParams(params);
                    badge2Progress.invalidate();
                    badge2Progress.requestLayout();

                    params = (ViewGroup.MarginLayoutParams) badge3Progress.getLayoutParams();
                    params.setMargins(width * 10 / 100, params.topMargin, params.rightMargin, params.bottomMargin);
                    params.height = (int) ((float) height * 2.5f / 100);
                    params.width = height / 100;
                    badge3Progress.setLayoutParams(params);
                    badge3Progress.invalidate();
                    badge3Progress.requestLayout();

                    params = (ViewGroup.MarginLayoutParams) roadMapFinalProgress.getLayoutParams();
                    params.setMargins(width * 10 / 100, params.topMargin, params.rightMargin, params.bottomMargin);
                    params.height = height * 12 / 100;
                    params.width = height / 100;
                    roadMapFinalProgress.setLayoutParams(params);
                    roadMapFinalProgress.invalidate();
                    roadMapFinalProgress.requestLayout();

                    params = (ViewGroup.MarginLayoutParams) baseFlag.getLayoutParams();
                    // The flag's negative bottom margin, −30 for a 2000-pixel screen, makes it
                    // overlap the base image below it.
                    params.setMargins(width * 12 / 100, params.topMargin, params.rightMargin, -(int) ((float) height * 1.5f / 100));
                    params.width = width * 7 / 100;
                    params.height = height * 8 / 100;
                    baseFlag.setLayoutParams(params);
                    baseFlag.invalidate();
                    baseFlag.requestLayout();

                    params = (ViewGroup.MarginLayoutParams) baseImage.getLayoutParams();
                    // A negative top margin of 2% of height pulls the base image up under the flag
                    // and the last connector.
                    params.setMargins(width * 6 / 100, -(height * 2 / 100), params.rightMargin, params.bottomMargin);
                    params.width = width * 13 / 100;
                    params.height = height * 5 / 100;
                    baseImage.setLayoutParams(params);
                    baseImage.invalidate();
                    baseImage.requestLayout();

                    params = (ViewGroup.MarginLayoutParams) baseImageLayout.getLayoutParams();
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, height * 9 / 100);
                    baseImageLayout.setLayoutParams(params);
                    baseImageLayout.invalidate();
                    baseImageLayout.requestLayout();
                }

                // Applied for every career. The button's negative top margin of 4% of height makes
                // it overlap the bottom edge of the guide panel, and it is sized 8% of height by
                // 60% of width.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) submitGuideButton.getLayoutParams();
                params.setMargins(params.leftMargin, -(height * 4 / 100), params.rightMargin, params.bottomMargin);
                params.height = (int) ((float) height * 8f / 100);
                params.width = (int) ((float) width * 60f / 100);
                submitGuideButton.setLayoutParams(params);
                submitGuideButton.invalidate();
                submitGuideButton.requestLayout();

                setGuideLessonIcon.getLayoutParams().width = height * 8 / 100;
                setGuideLessonIcon.getLayoutParams().height = height * 8 / 100;
                setGuideLessonIcon.invalidate();
                setGuideLessonIcon.requestLayout();

                // Guide panel is 40% of screen height by 90% of width, placed 4% of height below
                // the element above it.
                params = (ViewGroup.MarginLayoutParams) guideScreenMainLayout.getLayoutParams();
                params.setMargins(params.leftMargin, height * 4 / 100, params.rightMargin, params.bottomMargin);
                params.height = (int) ((float) height * 40f / 100);
                params.width = (int) ((float) width * 90f / 100);
                guideScreenMainLayout.setLayoutParams(params);
                guideScreenMainLayout.requestLayout();
                guideScreenMainLayout.invalidate();
                params = (ViewGroup.MarginLayoutParams) setGuideTitleLayout.getLayoutParams();
                params.setMargins(params.leftMargin, height * 5 / 100, params.rightMargin, params.bottomMargin);
                setGuideTitleLayout.setLayoutParams(params);
                setGuideTitleLayout.requestLayout();
                setGuideTitleLayout.invalidate();

                // The title icon column gets 25% of screen width and the title row 10% of screen
                // height.
                titleIconLayout.getLayoutParams().width = width * 25 / 100;
                titleIconLayout.invalidate();
                titleIconLayout.requestLayout();
                titleLayout.getLayoutParams().height = height * 10 / 100;
                titleLayout.invalidate();
                titleLayout.requestLayout();
            }
        });

        roadMapFullLayout = rootView.findViewById(R.id.roadmap_full_page);
        // No adapter yet; SetDetailsTask sets one once sets are loaded.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity.getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        roadMapIcon = rootView.findViewById(R.id.road_map_icon);
        Picasso.get().load(R.drawable.roadmap_tab_icon).into(roadMapIcon);
        roadMapIcon.setVisibility(View.VISIBLE);

        // rotation animation for roadMapIcon
        roadMapIcon.setRotationY(90);
        roadMapIcon.animate().rotationY(0).withLayer().setDuration(400).start();
        titleLayout.setAlpha(0f);
        titleLayout.animate().alpha(1f).withLayer().setDuration(400).start();
        roadMapIcon.setAlpha(0f);
        roadMapIcon.animate().alpha(1f).withLayer().setDuration(400).start();

        // Row taps come through RecyclerItemClickListener, which reports a tap only once the
        // finger lifts.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is NO_POSITION when the tapped view has no adapter position, for
                // example while rows are changing.
                if (position == RecyclerView.NO_POSITION) return;
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("action", "item/level selected in roadMap page");
                eventParams.put("context", "RoadMapFragment");
                tagEvent("ButtonClick", eventParams);
                clickedView = view;
                clickPosition = position;
                playRawFile(R.raw.button);

                // Activities are '#'-separated. Exactly one part marks a single-activity level
                // (email, upload, schedule) handled below. More parts mark a regular level, which
                // opens through openLevel once unlocked.
                String activities = setList.get(position).getActivities();
                String[] parts = activities.split("#");
                // only an unfinished upload level counts as not yet done
                boolean uploadAlready = true;
                // Only levels whose activities mention "upload" look up a stored flag. Every other
                // level keeps true and so takes the already-done popup branch below.
                if (activities.contains("upload")) {
                    if (!storeRetrieveDetails.getCurrentCareer().equalsIgnoreCase("EM")) {
                        // For careers other than "EM" the flag key is the career name lowercased
                        // plus "Resume"; a career named "Sales" would use "salesResume". "EM" uses
                        // the set's own progress flag instead.
                        uploadAlready = storeRetrieveDetails.getBooleanCompletion(CourseInfo.getInstance().getCareerName(storeRetrieveDetails.getCurrentCareer()).toLowerCase(Locale.ENGLISH) + "Resume");
                    } else {
                        uploadAlready = storeRetrieveDetails.getBooleanProgress(setList.get(position).getId());
                    }
                }
                // A set is locked when its course index is past maxPosition and its own progress
                // flag is unset. With maxPosition 4, a set at index 6 that is not marked done only
                // shows the toast.
                if (courseInfo.getSetIDPosition(setList.get(position).getId()) > maxPosition && !storeRetrieveDetails.getBooleanProgress(setList.get(position).getId())) {
                    Toast.makeText(activity, getResources().getText(R.string.level_locked), Toast.LENGTH_SHORT).show();
                } else if (parts.length == 1) {
                    if (uploadAlready) {
                        String titleText;
                        String contentText;
                        if (activities.contains("email")) {
                            titleText = "E-mail uploaded";
                            contentText = getString(R.string.already_uploaded_feature);
                        } else if (activities.contains("upload")) {
                            titleText = "Resume uploaded";
                            contentText = getString(R.string.already_uploaded_feature);
                        } else {
                            titleText = "Mock Interview";
                            // Reads the key the booking stores, "mock_" plus the set number, e.g.
                            // "mock_03" for INIL03; an empty string is used when nothing is stored.
                            contentText = "Your mock interview has already been scheduled \n " + storeRetrieveDetails.getStringUserDetails("mock_" + setList.get(position).getId().substring(4), "");
                        }
                        showPopup(titleText, contentText);
                    } else if (!isNetworkAvailable()) {
                        Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    } else {
                        // Of the unfinished single-activity levels, only those whose activities
                        // mention "email" open from this tap.
                        if (activities.contains("email"))
                            openLevel(position);
                    }

                } else {
                    openLevel(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        return rootView;
    }

    /**
     * setting the details in each badge
     */
    private void setCountForLevelsCompleted() {
        // Fixed at three badges. Only badges up to currentBadge get a real completed count; later
        // ones read 0 over their set count, so with currentBadge 1 a third badge of 12 sets shows
        // "0/12".
        for (int i = 0; i < 3; i++) {
            int completed = 0;
            List<String> sets = CourseInfo.getInstance().getSetsForCoursePoint(i);
            if (i <= currentBadge) {
                completed = CourseInfo.getInstance().getCompletedCount(sets);
            }
            ((TextView) rootView.findViewById(ApplicationClass.getContext().getResources().getIdentifier("badge_level_info" + (i + 1), "id", activity.getPackageName())))
                    .setText(String.format(Locale.ENGLISH, "%d/%d", completed, sets.size()));
        }
    }

    /**
     * Highlights the badge at position. Earlier badges get the beginner image, their connectors
     * turn red and their arrows grey. For position 2, both connectors turn red, badges 1 and 2
     * show the beginner image, and badge 3 gets the blue background, current image, white text and
     * white arrow.
     */
    private void setCurrentPosition(final int position) {
        LinearLayout badgeLayoutItem;
        switch (position) {
            case 0:
                rootView.findViewById(R.id.badge1_current_level).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.badge1_current_level_line).setVisibility(View.VISIBLE);
                badgeLayoutItem = badge1Layout;
                badgeLayoutItem.setBackgroundResource(R.drawable.blue_button_4dp);
                Picasso.get().load(R.drawable.roadmap_current_badge).into(badge1Image);
                badge1Num.setTextColor(ContextCompat.getColor(activity, R.color.white));
                badge1LevelText.setTextColor(ContextCompat.getColor(activity, R.color.white));
                badge1LevelInfo.setTextColor(ContextCompat.getColor(activity, R.color.white));
                Picasso.get().load(R.drawable.right_arrow_white).into(badge1Arrow);
                break;
            case 1:
                badge2Progress.setBackgroundColor(ContextCompat.getColor(activity, R.color.rin_red_light));
                Picasso.get().load(R.drawable.placement_beginner_badge).into(badge1Image);
                rootView.findViewById(R.id.badge2_current_level).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.badge2_current_level_line).setVisibility(View.VISIBLE);
                badgeLayoutItem = badge2Layout;
                badgeLayoutItem.setBackgroundResource(R.drawable.blue_button_4dp);
                Picasso.get().load(R.drawable.roadmap_current_badge).into(badge2Image);
                badge2Num.setTextColor(ContextCompat.getColor(activity, R.color.white));
                badge2LevelText.setTextColor(ContextCompat.getColor(activity, R.color.white));
                badge2LevelInfo.setTextColor(ContextCompat.getColor(activity, R.color.white));
                Picasso.get().load(R.drawable.right_arrow_grey).into(badge1Arrow);
                Picasso.get().load(R.drawable.right_arrow_white).into(badge2Arrow);
                break;
            case 2:
                badge2Progress.setBackgroundColor(ContextCompat.getColor(activity, R.color.rin_red_light));
                badge3Progress.setBackgroundColor(ContextCompat.getColor(activity, R.color.rin_red_light));
                Picasso.get().load(R.drawable.placement_beginner_badge).into(badge1Image);
                Picasso.get().load(R.drawable.placement_beginner_badge).into(badge2Image);
                rootView.findViewById(R.id.badge3_current_level).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.badge3_current_level_line).setVisibility(View.VISIBLE);
                badgeLayoutItem = badge3Layout;
                badgeLayoutItem.setBackgroundResource(R.drawable.blue_button_4dp);
                Picasso.get().load(R.drawable.roadmap_current_badge).into(badge3Image);
                badge3Num.setTextColor(ContextCompat.getColor(activity, R.color.white));
                badge3LevelText.setTextColor(ContextCompat.getColor(activity, R.color.white));
                badge3LevelInfo.setTextColor(ContextCompat.getColor(activity, R.color.white));
                Picasso.get().load(R.drawable.right_arrow_grey).into(badge1Arrow);
                Picasso.get().load(R.drawable.right_arrow_grey).into(badge2Arrow);
                Picasso.get().load(R.drawable.right_arrow_white).into(badge3Arrow);
                break;
            // A badge number outside 0 to 2 highlights nothing and leaves badgeLayoutItem null, so
            // the bounce below is skipped.
            default:
                badgeLayoutItem = null;
                break;
        }
        // When returning from a level (fromRoadMap set, the activity intent has extras, and the
        // badge index is not −1), the badge view is skipped and that badge's list loads at once.
        if (fromRoadMap && activity != null && activity.getIntent() != null && activity.getIntent().getExtras() != null && badgePosition != -1) {
            showLevelList(CourseInfo.getInstance().getSetsForCoursePoint(badgePosition));
        } else {
            if (badgeLayoutItem != null) {
                // Bounce: the row starts at 80% width and overshoots back to full width over 300
                // ms, with overshoot tension 2.
                badgeLayoutItem.setScaleX(0.8F);
                ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(badgeLayoutItem, "scaleX", 1F);
                scaleAnimator.setDuration(300);
                scaleAnimator.setInterpolator(new OvershootInterpolator(2));
                scaleAnimator.start();
            }
            // Scrolls the badge view down to the current badge over 1 second: currentBadge times
            // 10% of height, so badge 2 on a 2000-pixel screen scrolls to 400.
            ObjectAnimator animator = ObjectAnimator.ofInt(nested, "scrollY", currentBadge * (height * 10 / 100));
            animator.setDuration(1000);
            animator.start();
        }
    }

    /**
     * method to send data to tabs page
     *
     * @param setId for setId
     */
    private void callTabsPage(String setId, int position) {

        // The arguments carry the set id, the row position and the badge index, with fromRoadMap
        // true, so the lessons screen can rebuild this fragment opened on the same level.
        DailyLessonsFragment fragobj = new DailyLessonsFragment();
        Bundle data = new Bundle();
        data.putString("set_id", setId);
        data.putBoolean("fromRoadMap", true);
        data.putInt("fromRoadMapPosition", position);
        data.putInt("badgePosition", badgePosition);
        fragobj.setArguments(data);
        if (activity.getSupportFragmentManager() != null) {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            // Replaces whatever fragment is in the activity's video container.
            // commitAllowingStateLoss lets the commit run even after the activity has saved its
            // state, at the cost of that change being lost if state is later restored.
            fragmentTransaction.replace(R.id.video_container, fragobj, "dailyLessonsFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * method to callTestScreen
     *
     * @param setId for setId
     */
    private void testOut(String setId) {
        // The set id needs at least six characters. Characters 4–5 equal to "01" give "P1",
        // anything else "P2", and characters 2–3 are appended, so "XY1201" becomes "P112".
        String testID = setId.substring(4, 6).equalsIgnoreCase("01") ? "P1" : "P2";
        String setNo = testID + "" + setId.substring(2, 4);

        // will go to plane theme after test out
        Intent intent = new Intent(this.activity, ThemeActivity.class);
        intent.putExtra("theme", "plane");
        intent.putExtra("fromRoadMap", true);
        intent.putExtra("badgePosition", badgePosition);

        // will pass the set number and ID as same for testOut
        intent.putExtra("setNo", setNo);
        // The same built value goes into both "setNo" and "set_id".
        intent.putExtra("set_id", setNo);

        startActivity(intent);

        if (this.activity != null) {
            // Finishing the host activity after starting ThemeActivity means back from there does
            // not return to this screen.
            this.activity.finish();
        }
    }

    /**
     * method to showLevelList
     */
    private void showLevelList(List<String> setIdList) {
        // Hides the badge progress and blocks back until the load finishes. The list must not be
        // empty, because get(0) would throw; only its first and last ids are sent, as the range to
        // load.
        progressLayoutGE.setVisibility(View.INVISIBLE);
        backPressEnabled = false;
        currentView = LISTVIEW;
        nested.setOnTouchListener((v, event) -> false);
        ViewCompat.setNestedScrollingEnabled(nested, true);
        // With the RecyclerView's own nested scrolling off, the outer scroll view scrolls the list
        // together with the header.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        String startSetId = setIdList.get(0);
        String endSetId = setIdList.get(setIdList.size() - 1);
        setDetailsTask = new SetDetailsTask();
        // THREAD_POOL_EXECUTOR runs the load in parallel instead of queueing it behind other
        // AsyncTasks on the default serial executor.
        setDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, startSetId, endSetId);
    }

    /**
     * Public entry for code outside this class: true opens the last clicked row (clickPosition),
     * and false shows the resume-uploaded popup.
     */
    public void levelOpen(boolean isAfterClick) {
        if (isAfterClick)
            openLevel(clickPosition);
        else
            showPopup("Resume uploaded", getString(R.string.already_uploaded_feature));
    }

    /**
     * method to openLevel
     *
     * @param clickPosition for clickPosition
     */
    private void openLevel(final int clickPosition) {
        // Opening a level blocks back, outer scrolling and list touches, since listeners returning
        // true consume the events. It then scrolls to the top over 1 second, and only when that
        // ends are the list hidden and the details shown.
        backPressEnabled = false;
        ViewCompat.setNestedScrollingEnabled(nested, false);
        nested.setOnTouchListener((v, event) -> true);
        // Brings the bottom bar back on screen, since the list load may have slid it down by its
        // own height.
        bottomBar.setTranslationY(0f);
        recyclerView.setOnTouchListener((v, event) -> true);
        if (activity != null && activity.findViewById(R.id.bottomBar) != null) {
            activity.findViewById(R.id.bottomBar).setTranslationY(0f);
        }

        ObjectAnimator animator = ObjectAnimator.ofInt(nested, "scrollY", 0);
        animator.setDuration(1000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Runs before the scroll moves, so getScrollY still gives the list position to
                // restore on back. With openLevel set, the saved offset is the row's Y minus 1.5
                // row heights instead: a row at y = 900 with height 200 gives 600.
                if (openLevel) {
                    nowExpanded = true;
                    if (recyclerView.getChildAt(fromRoadMapPosition) != null) {
                        double calculateHeight = ((recyclerView.getChildAt(fromRoadMapPosition).getY())
                                - (1.5 * recyclerView.getChildAt(fromRoadMapPosition).getHeight()));
                        scrolledPos = (int) calculateHeight;
                    } else {
                        scrolledPos = nested.getScrollY();
                    }
                } else {
                    scrolledPos = nested.getScrollY();
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                recyclerView.setVisibility(View.INVISIBLE);
                try {
                    // A failure while setting the subtitle is only logged, and showDetails still
                    // runs afterwards.
                    if (setList.get(clickPosition).getTitle() != null) {
                        roadMapSubTitle.setText(setList.get(clickPosition).getTitle());
                    }
                } catch (Exception ex) {
                    Timber.e(ex);
                }
                showDetails(clickPosition);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();

    }

    /**
     * method to showDetails
     *
     * @param clickPosition
     */
    void showDetails(int clickPosition) {
        // The subtitle is hidden and its height set to 6% of screen height. Back is re-enabled
        // here, and the set id is kept in setID so backAnimation can replay the guide audio.
        roadMapSubTitle.setVisibility(View.INVISIBLE);
        backPressEnabled = true;
        roadMapSubTitle.getLayoutParams().height = (height * 6) / 100;
        setID = setList.get(clickPosition).getId();
        setModules(clickPosition, setID);
    }

    /**
     * method to check for setModules
     *
     * @param clickPosition clickPosition of card
     * @param audio         audio
     */
    private void setModules(final int clickPosition, final String audio) {
        // Fills the guide panel for the row. Levels with several activities get a button that
        // always goes to the tabs page. Single-activity levels get a button that routes by
        // activity type, network and upload state.
        Set set = setList.get(clickPosition);
        String[] parts = set.getActivities().split("#");

        try {
            if (parts.length > 1) {
                guideTextString = setList.get(clickPosition).getGuideDesc();
                // Fallback when the guide description is null, empty or the literal "null": review
                // levels get the review text; otherwise the first activity picks it, with
                // "schedule" giving mock-interview text, "email" giving email-upload text, and
                // anything else resume-upload text.
                if (guideTextString == null || guideTextString.equalsIgnoreCase("") || guideTextString.equalsIgnoreCase("null")) {
                    String[] typeMatch = set.getActivities().split("#");
                    if (CourseInfo.getInstance().isReviewLevel(audio)) {
                        guideTextString = (String) getResources().getText(R.string.review_guide_text);
                    } else {
                        if (typeMatch[0].contains("schedule")) {
                            guideTextString = (String) getResources().getText(R.string.mock_interview_guide_text);
                        } else if (typeMatch[0].contains("email")) {
                            guideTextString = (String) getResources().getText(R.string.email_upload_guide_text);
                        } else {
                            guideTextString = (String) getResources().getText(R.string.resume_upload_guide_text);
                        }
                    }
                }
                setGuideText.setText(guideTextString);
                // Level number is the course index plus one, so index 0 shows the level label
                // followed by 1.
                setGuideLevelNumber.setText(String.format("%s %s", getResources().getText(R.string.level), String.valueOf((courseInfo.getSetIDPosition(setList.get(clickPosition).getId()) + 1))));
                if (CourseInfo.getInstance().isReviewLevel(audio)) {
                    setGuideLessonTitle.setText(getResources().getText(R.string.review));
                } else {
                    setGuideLessonTitle.setText(set.getGuideTitle());
                }
                submitGuideButton.setOnClickListener(view -> {
                    playRawFile(R.raw.button);
                    goToTabsPage();
                });

                // Reopened from the lessons screen: the guide appears with no fade and no audio,
                // and the title row stays visible. The flag is then cleared so later taps take the
                // normal path.
                if (fromRoadMap) {
                    currentView = SETGUIDEVIEW;
                    setGuideLayout.setVisibility(View.VISIBLE);
                    roadMapTitleText.setVisibility(View.VISIBLE);
                    roadMapSubTitle.setVisibility(View.VISIBLE);
                    roadMapIcon.setVisibility(View.VISIBLE);
                    nested.scrollTo(0, 0);
                    fromRoadMap = false;
                } else {
                    // With guide text, the panel fades in over 1 second, the guide audio for this
                    // set plays, the title row hides and the page scrolls to the top. Without it
                    // the level goes straight to the tab stage and the guide panel is removed.
                    if (guideTextString != null && !guideTextString.equalsIgnoreCase("") && !guideTextString.equalsIgnoreCase("null")) {  //If guideText is present then show guideText else show Tab screen
                        currentView = SETGUIDEVIEW;
                        ObjectAnimator guideLayoutAnimator = ObjectAnimator.ofFloat(setGuideLayout, "alpha", 0f, 1f);
                        guideLayoutAnimator.setDuration(1000).start();

                        setGuideLayout.setVisibility(View.VISIBLE);
                        this.audio = audio;
                        // playGuide receives this fragment; the same fragment is passed to
                        // stopMediaPlayer in goToTabsPage, the back handler and onDestroy.
                        storeRetrieveDetails.playGuide(this.audio, this);
                        roadMapTitleText.setVisibility(View.INVISIBLE);
                        roadMapSubTitle.setVisibility(View.INVISIBLE);
                        roadMapIcon.setVisibility(View.INVISIBLE);
                        nested.scrollTo(0, 0);
                    } else {
                        currentView = TABVIEW;
                        setGuideLayout.setVisibility(View.GONE);
                        guideTextString = "";
                        roadMapTitleText.setVisibility(View.VISIBLE);
                        roadMapSubTitle.setVisibility(View.VISIBLE);
                        roadMapIcon.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Single-activity levels show the guide panel at once at full opacity. The same
                // fallback text rules apply as above.
                setGuideLayout.setVisibility(View.VISIBLE);
                setGuideLayout.setAlpha(1f);
                guideTextString = setList.get(clickPosition).getGuideDesc();

                if (guideTextString == null || guideTextString.equalsIgnoreCase("") || guideTextString.equalsIgnoreCase("null")) {
                    String[] typeMatch = set.getActivities().split("#");
                    if (CourseInfo.getInstance().isReviewLevel(audio)) {
                        guideTextString = (String) getResources().getText(R.string.review_guide_text);
                    } else {
                        if (typeMatch[0].contains("schedule")) {
                            guideTextString = (String) getResources().getText(R.string.mock_interview_guide_text);
                        } else if (typeMatch[0].contains("email")) {
                            guideTextString = (String) getResources().getText(R.string.email_upload_guide_text);
                        } else {
                            guideTextString = (String) getResources().getText(R.string.resume_upload_guide_text);
                        }
                    }
                }

                if (fromRoadMap) {
                    roadMapTitleText.setVisibility(View.VISIBLE);
                    roadMapSubTitle.setVisibility(View.VISIBLE);
                    roadMapIcon.setVisibility(View.VISIBLE);
                    fromRoadMap = false;
                    currentView = SETGUIDEVIEW;
                    nested.scrollTo(0, 0);
                }
                setGuideText.setText(guideTextString);
                setGuideLevelNumber.setText(String.format("%s %s", getResources().getText(R.string.level), String.valueOf((courseInfo.getSetIDPosition(setList.get(clickPosition).getId()) + 1))));
                if (CourseInfo.getInstance().isReviewLevel(audio)) {
                    setGuideLessonTitle.setText(getResources().getText(R.string.review));
                } else {
                    setGuideLessonTitle.setText(set.getGuideTitle());
                }

                // Captured once here, so the button acts on the activities of the row that was
                // open when the listener was set.
                final String uploadString = setList.get(clickPosition).getActivities();
                submitGuideButton.setOnClickListener(view -> {
                    playRawFile(R.raw.button);
                    // Routing: "schedule" opens SchedulingActivity and finishes this activity.
                    // With no network only a toast shows. "email" goes to the tabs page. Anything
                    // else goes to the tabs page only while the career's resume flag is unset, and
                    // otherwise shows the popup.
                    if (uploadString.contains("schedule")) {
                        Intent i = new Intent(activity, SchedulingActivity.class);
                        i.putExtra("fromJobReady", true);
                        startActivity(i);
                        if (activity != null) {
                            activity.finish();
                        }
                    } else if (!isNetworkAvailable()) {
                        Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    } else {
                        if (uploadString.contains("email"))
                            goToTabsPage();
                        else {
                            if (!storeRetrieveDetails.getBooleanCompletion(CourseInfo.getInstance().getCareerName(storeRetrieveDetails.getCurrentCareer()).toLowerCase(Locale.ENGLISH) + "Resume")) {
                                goToTabsPage();
                            } else
                                showPopup("Resume uploaded", getString(R.string.already_uploaded_feature));
                        }
                    }
                });

                currentView = SETGUIDEVIEW;
                nested.scrollTo(0, 0);
            }

        } catch (Exception e) {
            // Any failure while filling the panel is only printed, which can leave the panel
            // partly filled.
            e.printStackTrace();
        }
    }

    /**
     * Stops the guide audio first; an IllegalStateException there is printed so navigation still
     * goes ahead.
     */
    private void goToTabsPage() {
        try {
            storeRetrieveDetails.stopMediaPlayer(this);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // The button stays disabled until the slide ends, so a second press cannot start another
        // fragment transaction.
        submitGuideButton.setEnabled(false);
        callTabsPage(setList.get(clickPosition).getId(), clickPosition);
// submit guide animation
        android.animation.ObjectAnimator scaleXAnimator = android.animation.ObjectAnimator.ofFloat(submitGuideButton, "scaleX", 1f, 0.9f, 1f);
        android.animation.ObjectAnimator scaleYAnimator = android.animation.ObjectAnimator.ofFloat(submitGuideButton, "scaleY", 1f, 0.9f, 1f);

        scaleXAnimator.setDuration(300);
        scaleYAnimator.setDuration(300);
        scaleXAnimator.start();
        scaleXAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);
                // The home layout springs from 0 to minus the full screen width (stiffness 100,
                // damping ratio 0.9, a slight overshoot), then is hidden and the button
                // re-enabled. At the same time the video container starts one screen width to the
                // right and springs to 0, so the two panels slide across together.
                homePageLayoutParent.setTranslationX(0f);
                SpringAnimation swipeAnimation = new SpringAnimation(homePageLayoutParent, SpringAnimation.TRANSLATION_X);
                SpringForce springForce = new SpringForce();
                springForce.setFinalPosition(-width);
                springForce.setStiffness(100f);
                springForce.setDampingRatio(0.9f);
                swipeAnimation.setSpring(springForce);
                swipeAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                        homePageLayoutParent.setVisibility(View.INVISIBLE);
                        submitGuideButton.setEnabled(true);
                    }
                });
                swipeAnimation.start();
                videoContainer.setVisibility(View.VISIBLE);
                videoContainer.setTranslationX(width);
                SpringAnimation swipeAnimation1 = new SpringAnimation(videoContainer, SpringAnimation.TRANSLATION_X);
                SpringForce springForce1 = new SpringForce();
                springForce1.setFinalPosition(0f);
                springForce1.setStiffness(100f);
                springForce1.setDampingRatio(0.9f);
                swipeAnimation1.setSpring(springForce1);
                swipeAnimation1.start();
            }
        });
        scaleYAnimator.start();
        // The title, icon and subtitle fade back in over 1 second so they are visible when this
        // screen is shown again.
        roadMapTitleText.setVisibility(View.VISIBLE);
        roadMapTitleText.setAlpha(0f);
        roadMapTitleText.animate().alpha(1f).setDuration(1000).withLayer().start();
        roadMapIcon.setVisibility(View.VISIBLE);
        roadMapIcon.setAlpha(0f);
        roadMapIcon.animate().alpha(1f).setDuration(1000).withLayer().start();
        roadMapSubTitle.setVisibility(View.VISIBLE);
        roadMapSubTitle.setAlpha(0f);
        roadMapSubTitle.animate().alpha(1f).setDuration(1000).withLayer().start();
    }


    /**
     * Loads the sets from params[0] to params[1] through SetViewModel, then builds the list and
     * decides whether to reopen a level or scroll to the current set.
     */
    private class SetDetailsTask extends AsyncTask<String, Object, ArrayList<Set>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Set> doInBackground(String... params) {
            // View changes from the background method are posted to the UI thread. The spinner
            // shows only when the video container is not visible.
            activity.runOnUiThread(() -> {
                if (videoContainer.getVisibility() != View.VISIBLE) {
                    circularProgressBar.setVisibility(View.VISIBLE);
                }
            });


            try {
                // Loading overlay in loading_container. A failure is printed and leaves
                // loadingFragment as it was, which is why reverseLoading below sits in a try.
                if (activity != null)
                    loadingFragment = LoadingFragment.newInstance(activity.getSupportFragmentManager(), R.id.loading_container);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Without a view model the result is null, and onPostExecute stops early.
            if (setViewModel != null)
                return setViewModel.getSetsInfo(params[0], params[1]);
            else
                return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Set> setList) {
            super.onPostExecute(setList);

            // Cleared before the result checks, so a null or empty result leaves these lists empty
            // while setList keeps the previous load.
            setName.clear();
            lessonContext.clear();
            lessonKeywords.clear();

            try {
                // Dismisses the overlay before the null and empty checks, so it is dismissed on
                // those results too.
                loadingFragment.reverseLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (setList == null) return;
            if (setList.isEmpty()) return;
            RoadMapFragment.this.setList = setList;
            for (Set set : RoadMapFragment.this.setList) {

                setName.add(set.getId());
                lessonKeywords.add(set.getKeywords());
                lessonContext.add(set.getGuideTitle());
            }

            circularProgressBar.setVisibility(View.GONE);

            // The adapter gets the loaded sets and maxPosition.
            mAdapter = new RoadMapAdapter(activity, setList, maxPosition);
            recyclerView.setAdapter(mAdapter);
            nested.smoothScrollTo(0, 0);
            // Returning from a level: clickPosition is set first so goToTabsPage and
            // showRecyclerView later use the restored row.
            if (fromRoadMap) {
                clickPosition = fromRoadMapPosition;
                openLevel(fromRoadMapPosition);

            } else {
                recyclerView.setVisibility(View.VISIBLE);

                // A "GE" badge other than the current one does not contain the current set, so the
                // list just scrolls to the top over 500 ms.
                if (badgePosition != currentBadge && storeRetrieveDetails.getCurrentCareer().equalsIgnoreCase("GE")) {
                    bottomBar.enableClicks();
                    backPressEnabled = true;
                    ObjectAnimator animator = ObjectAnimator.ofInt(nested, "scrollY", 0);
                    animator.setDuration(500);
                    animator.start();

                } else {
                    // Adapter position of the current set, or −1 when it is not in this list.
                    // getChildAt returns null for −1, so then no scroll runs and only
                    // notifyDataSetChanged runs.
                    final int positionToScroll = setName.indexOf(currentSetID);
                    // The 500 ms delay gives the RecyclerView time to lay out its rows after
                    // setAdapter, so getChildAt and getY return real values. Child index is
                    // treated as adapter position here.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Bottom-bar clicks stay disabled while the bar slides down by its own
                            // height and the page scrolls. The end listener re-enables them along
                            // with the menu and the back key.
                            bottomBar.disableClicks();
                            if (recyclerView.getChildCount() > 0) {
                                if (recyclerView.getChildAt(positionToScroll) != null) {
                                    int calculateHeight;
                                    // Scroll target: the last row scrolls to its own Y, the first
                                    // to 0, and any other to Y minus 1.5 row heights. A row at y =
                                    // 1000 with height 200 gives 700, leaving the row above it in
                                    // view.
                                    if (positionToScroll == recyclerView.getChildCount() - 1) {
                                        calculateHeight = (int) recyclerView.getChildAt(positionToScroll).getY();
                                    } else if (positionToScroll == 0) {
                                        calculateHeight = 0;
                                    } else {
                                        double value = ((recyclerView.getChildAt(positionToScroll).getY())
                                                - (1.5 * recyclerView.getChildAt(positionToScroll).getHeight()));
                                        calculateHeight = (int) value;
                                    }

                                    recyclerView.setVisibility(View.VISIBLE);

                                    bottomBar.animate().translationY(bottomBar.getHeight()).setDuration(500).withLayer().start();

                                    ObjectAnimator animator = ObjectAnimator.ofInt(nested, "scrollY", calculateHeight);
                                    animator.setDuration(500);
                                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                                    animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                                            super.onAnimationStart(animation);
                                            circularProgressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                            super.onAnimationEnd(animation);
                                            bottomBar.enableClicks();
                                            menuIconContainer.setEnabled(true);
                                            backPressEnabled = true;

                                        }
                                    });
                                    animator.start();

                                }

                            }
                            try {
                                mAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Timber.e(e);
                            }

                        }
                    }, 500);
                }

            }


        }

    }

    /**
     * A simple {@link RecyclerView.OnItemTouchListener} implementation.
     */
    private static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        /**
         * Turns gesture-detector taps and long presses on RecyclerView children into item
         * callbacks with the adapter position.
         */
        private OnItemClickListener mListener;

        private GestureDetector mGestureDetector;

        private RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
            mListener = listener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here makes the detector report a completed single tap, on
                    // finger up, which is when onInterceptTouchEvent fires the click.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && mListener != null) {
                        // getChildAdapterPosition can give NO_POSITION; the row-click handler
                        // checks for it.
                        mListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            }
            // Always false, so the RecyclerView and its rows still get every touch; clicks are
            // only observed here.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        private interface OnItemClickListener {
            void onItemClick(View view, int position);

            void onItemLongClick(View view, int position);
        }
    }

    /**
     * Warning dialog that cannot be cancelled by back or an outside touch, so only OK, which
     * dismisses with animation, closes it. A failure to show is printed.
     */
    public void showPopup(String title, String message) {
        SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
        dialog.setCancelable(false);
        dialog.showCancelButton(false);
        dialog.setTitleText(title).setContentText(message)
                .setConfirmText("OK").setConfirmClickListener(SweetAlertDialog::dismissWithAnimation);

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // No view means onCreateView has not produced one, so neither the tracker nor the key
        // listener is set up.
        if (getView() == null) {
            return;
        }
        if (activity != null) {
            Tracker tracker = ((ApplicationClass) activity.getApplication()).getDefaultTracker();
            tracker.setScreenName("Roadmap");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // The root view has to be focusable and focused to receive key events, including the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            // Handles back on ACTION_UP, so one press acts once. When the video container is
            // visible, false lets the lessons screen or the activity handle it. Otherwise back is
            // consumed, and it moves a stage only while backPressEnabled is true.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                if (videoContainer.getVisibility() == View.VISIBLE) {
                    return false;
                } else if (backPressEnabled) {

                    try {
                        storeRetrieveDetails.stopMediaPlayer(this);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    backAnimation();

                }
                return true;

            } else return false;

        });
    }

    /**
     * method to backAnimation
     */
    private void backAnimation() {
        // Steps back one stage from currentView. The badge view, and a list outside "GE", pass
        // back to the activity. A "GE" list returns to the badges. The tab stage returns to the
        // guide when there is guide text and to the list otherwise. The guide returns to the list.
        // DEFAULT does nothing.
        if (currentView == BADGEVIEW) {
            activity.onBackPressed();
        } else if (currentView == LISTVIEW) {
            if (storeRetrieveDetails.getCurrentCareer().equals("GE")) {
                // Back to the badges: the list is removed, counts are recomputed and the page
                // scrolls to the current badge over 1 second, as on first entry.
                currentView = BADGEVIEW;
                backPressEnabled = true;
                recyclerView.setVisibility(View.GONE);
                nested.scrollTo(0, 0);
                nested.setOnTouchListener((v, event) -> false);
                progressLayoutGE.setVisibility(View.VISIBLE);
                setCountForLevelsCompleted();
                ObjectAnimator.ofInt(nested, "scrollY", currentBadge * (height * 10 / 100)).setDuration(1000).start();
            } else {
                activity.onBackPressed();
            }
        } else if (currentView == TABVIEW) {

            if (guideTextString != null && !guideTextString.equalsIgnoreCase("") && !guideTextString.equalsIgnoreCase("null")) {
                try {

                    roadMapIcon.setAlpha(1f);
                    roadMapIcon.animate().alpha(0f).setDuration(1000).withLayer().start();
                    roadMapSubTitle.setAlpha(1f);
                    roadMapSubTitle.animate().alpha(0f).setDuration(1000).withLayer().start();
                    roadMapTitleText.setAlpha(1f);
                    roadMapTitleText.animate().alpha(0f).setDuration(1000).withLayer().start();

                    setGuideLayout.setVisibility(View.VISIBLE);
                    setGuideLayout.setAlpha(0f);
                    // The guide audio restarts only after the panel has fully faded in. The stage
                    // switches to the guide and the title row hides at the same point.
                    setGuideLayout.animate().alpha(1f).setDuration(1000).withLayer().setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(android.animation.Animator animation) {
                            super.onAnimationEnd(animation);
                            audio = setID;
                            storeRetrieveDetails.playGuide(audio, RoadMapFragment.this);
                            backPressEnabled = true;
                            currentView = SETGUIDEVIEW;
                            nested.scrollTo(0, 0);
                            roadMapIcon.setVisibility(View.INVISIBLE);
                            roadMapSubTitle.setVisibility(View.INVISIBLE);
                            roadMapTitleText.setVisibility(View.INVISIBLE);
                        }
                    }).start();

                } catch (Exception ex) {
                    // If the animated path throws, the guide is shown at once without animation or
                    // audio.
                    ex.printStackTrace();
                    backPressEnabled = true;
                    currentView = SETGUIDEVIEW;
                    nested.scrollTo(0, 0);
                    setGuideLayout.setAlpha(1f);
                    setGuideLayout.setVisibility(View.VISIBLE);
                    roadMapSubTitle.setVisibility(View.INVISIBLE);
                    roadMapTitleText.setVisibility(View.INVISIBLE);
                    roadMapIcon.setVisibility(View.INVISIBLE);

                }


            } else {

                // No guide text: the list position saved when the level opened is restored over
                // 200 ms, and scrolling is re-enabled.
                ObjectAnimator animator = ObjectAnimator.ofInt(nested, "scrollY", scrolledPos);
                animator.setDuration(200);
                animator.start();
                backPressEnabled = true;
                if (nowExpanded) {
                    nowExpanded = false;
                }
                ViewCompat.setNestedScrollingEnabled(nested, true);
                nested.setOnTouchListener((v, event) -> false);
                roadMapIcon.setAlpha(1f);
                roadMapIcon.setVisibility(View.VISIBLE);
                roadMapTitleText.setAlpha(1f);
                roadMapTitleText.setVisibility(View.VISIBLE);
                roadMapSubTitle.setVisibility(View.VISIBLE);
                showRecyclerView();
            }
        } else if (currentView == SETGUIDEVIEW) {
            // The guide fades out over 1 second and only then restores the saved scroll and
            // scrolling. Meanwhile the title and icon fade in and the list is shown at once.
            setGuideLayout.setAlpha(1f);
            setGuideLayout.animate().alpha(0f).withLayer().setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    super.onAnimationEnd(animation);
                    ObjectAnimator animator = ObjectAnimator.ofInt(nested, "scrollY", scrolledPos);
                    animator.setDuration(200);
                    animator.start();
                    backPressEnabled = true;
                    setGuideLayout.setVisibility(View.GONE);
                    if (nowExpanded) {
                        nowExpanded = false;
                    }
                    ViewCompat.setNestedScrollingEnabled(nested, true);
                    nested.setOnTouchListener((v, event) -> false);
                }
            }).start();
            roadMapIcon.setVisibility(View.VISIBLE);
            roadMapTitleText.setVisibility(View.VISIBLE);
            roadMapIcon.setAlpha(0f);
            roadMapIcon.animate().alpha(1f).setDuration(1000).withLayer().start();
            roadMapTitleText.setAlpha(0f);
            roadMapTitleText.animate().alpha(1f).setDuration(1000).withLayer().start();
            roadMapSubTitle.setVisibility(View.INVISIBLE);
            showRecyclerView();
        }
    }

    /**
     * Returns to the list stage and clears the expand flags. It scrolls to the last opened row by
     * the same rule as after loading (last row: its Y, first: 0, else Y minus 1.5 heights). Back
     * is re-enabled after the 500 ms scroll, and list touches are restored.
     */
    private void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        nowExpanded = false;
        openLevel = false;
        currentView = LISTVIEW;

        double calculateHeight;
        if (clickPosition == recyclerView.getChildCount() - 1) {
            calculateHeight = recyclerView.getChildAt(clickPosition).getY();
        } else if (clickPosition == 0) {
            calculateHeight = 0;
        } else {
            calculateHeight = ((recyclerView.getChildAt(clickPosition).getY())
                    - (1.5 * recyclerView.getChildAt(clickPosition).getHeight()));
        }
        recyclerView.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofInt(nested, "scrollY", (int) calculateHeight);
        animator.setDuration(500);
        animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationEnd(animation);
                backPressEnabled = true;
            }
        });
        animator.start();
        recyclerView.setOnTouchListener((v, event) -> false);
    }


    @Override
    public void onDestroy() {
        // cancel(true) also interrupts the running load, and removing the handler callbacks keeps
        // a pending delayed scroll from touching views after destroy.
        if (setDetailsTask != null) {
            setDetailsTask.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        try {
            // Any exception from stopping the guide audio is printed so super.onDestroy still
            // runs.
            storeRetrieveDetails.stopMediaPlayer(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * enum for roadMapPage
     */
    enum CurrentView {

        /**
         * Each stage has a number from −1 to 3, and getSceneType maps a number back to its stage,
         * with any unknown number giving DEFAULT.
         */
        DEFAULT(-1), BADGEVIEW(0), LISTVIEW(1), SETGUIDEVIEW(2), TABVIEW(3);

        private int mType;

        CurrentView(int type) {
            mType = type;
        }

        public static CurrentView getSceneType(int type) {
            switch (type) {
                case 3:
                    return TABVIEW;
                case 2:
                    return SETGUIDEVIEW;
                case 1:
                    return LISTVIEW;
                case 0:
                    return BADGEVIEW;
                default:
                    return DEFAULT;
            }
        }

        public int getType() {
            return mType;
        }
    }
}
