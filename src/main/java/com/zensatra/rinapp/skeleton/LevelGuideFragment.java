/*
 * Shows a guide card for the current set, sizes it from the screen dimensions and fills it in once
 * the card has been laid out, then fades it in. On the first visit, when the stored flag is unset,
 * a walkthrough is drawn over the host activity's home layout and advanced one step per tap on the
 * overlay button. When the walkthrough is skipped or finishes, storeRetrieveDetails.playGuide is
 * called under the same intent and language checks. After the fade, the card's button swaps
 * DailyLessonsFragment into the activity's video container and springs the home layout off to the
 * left while that container slides in from the right. The shared state across these steps is
 * count, showingOverlay, the stored flag, and the width and height read at creation.
 */
package com.zensatra.rinapp.skeleton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.bottomBar.BottomBar;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.course.content.Set;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class LevelGuideFragment extends BaseFragment {
    private SharedPreferences prefs;
    private boolean overlay;
    RelativeLayout homePageLayoutParent;
    FragmentActivity activity;
    private RelativeLayout homePageOverlay, setGuideLayout, setGuideScreen, guideScreenMainLayout;
    private NestedScrollView nested;
    /**
     * Walkthrough step counter, changed only by nextButtonClick; startEntryAnim starts the
     * walkthrough only while it is still 0.
     */
    private int count = 0;
    private TextView topOverlayText, bottomOverlayText, buttonOverlay, setGuideLessonTitle, submitGuideButton, setGuideText, setGuideLevelNumber;
    StoreRetrieveDetails storeRetrieveDetails;
    private Typeface tf;
    private BottomBar bottomBar;
    FrameLayout videoContainer;
    private ImageView setGuideLessonIcon, bottomArrow1, bottomArrow2, bottomArrow3, bottomArrow4;
    /**
     * Used when there are no arguments or no "set_id" key; it keys the CourseInfo lookups and
     * playGuide, and is passed on to DailyLessonsFragment.
     */
    String setId = "GEBL01";
    private LinearLayout setGuideTitleLayout;
    /**
     * Set once the walkthrough is shown, so a later startEntryAnim call cannot start it again.
     */
    private boolean showingOverlay = false;
    /**
     * Full display size in pixels, read in onCreateView; used as percentages for view sizes and as
     * the slide distance.
     */
    int width, height;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_level_guide, container, false);
        Constants.tagScreen("Set Guide Page");
        // The "userShown" preferences file holds "overlay_homepage", which nextButtonClick sets to
        // true after the last walkthrough step.
        prefs = ApplicationClass.getContext().getSharedPreferences(
            "userShown", Context.MODE_PRIVATE);
        // Most views below are looked up on this activity rather than in the inflated layout, so
        // they belong to the host's shared home screen.
        activity = new WeakReference<>(getActivity()).get();
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();

        tf = Typeface.createFromAsset(activity.getAssets(), getString(R.string.titillium_regular));
        Typeface tf1 = Typeface.createFromAsset(activity.getAssets(), getString(R.string.titillium_semibold));
        if (getArguments() != null) {
            setId = getArguments().getString("set_id", "GEBL01");
        }
        // True means the walkthrough has already been completed, so startEntryAnim skips it.
        overlay = prefs.getBoolean("overlay_homepage", false);
        homePageOverlay = activity.findViewById(R.id.home_page_overlay);
        topOverlayText = activity.findViewById(R.id.top_overlay_text);
        bottomOverlayText = activity.findViewById(R.id.bottom_overlay_text);
        buttonOverlay = activity.findViewById(R.id.button_overlay);
        buttonOverlay.setTypeface(tf1);
        bottomOverlayText.setTypeface(tf);

        setGuideTitleLayout = v.findViewById(R.id.set_guide_title_layout);
        setGuideLayout = v.findViewById(R.id.set_guide_layout);
        setGuideLessonIcon = v.findViewById(R.id.set_guide_lesson_icon);
        setGuideLessonTitle = v.findViewById(R.id.set_guide_lesson_title);
        submitGuideButton = v.findViewById(R.id.submit_guide_button);
        setGuideScreen = v.findViewById(R.id.set_guide_screen);
        setGuideText = v.findViewById(R.id.set_guide_text);
        setGuideLevelNumber = v.findViewById(R.id.set_guide_level_number);
        guideScreenMainLayout = v.findViewById(R.id.guide_screen_main_layout);

        bottomBar = activity.findViewById(R.id.bottomBar);
        // Returns the bottom bar to its resting position and accepts taps; the same reset is
        // repeated before returning.
        bottomBar.setTranslationY(0);
        bottomBar.enableClicks();



        homePageLayoutParent = activity.findViewById(R.id.home_page_layout_parent);
        videoContainer = activity.findViewById(R.id.video_container);

        final BottomBar bottomBar = activity.findViewById(R.id.bottomBar);
        RelativeLayout menuContainer = activity.findViewById(R.id.menu_container);

        bottomArrow1 = activity.findViewById(R.id.bottom_arrow1);
        bottomArrow2 = activity.findViewById(R.id.bottom_arrow2);
        bottomArrow3 = activity.findViewById(R.id.bottom_arrow3);
        bottomArrow4 = activity.findViewById(R.id.bottom_arrow4);

        nested = activity.findViewById(R.id.nested_scroll_view);
        // A touch listener that returns false consumes nothing, so the scroll view still handles
        // its own touches.
        ViewCompat.setNestedScrollingEnabled(nested, false);
        nested.setOnTouchListener( (v1, event) -> false);

        // Swallow clicks so they don't reach the views beneath the overlay
        homePageOverlay.setOnClickListener( view -> {
        });

        Picasso.get()
            .load(R.drawable.todays_lessons)
            .into(setGuideLessonIcon);

        // The host must be a HomePageActivity or this cast throws; the set read here is captured
        // by the layout listener below.
        Set selectedSet = ((HomePageActivity)activity).setViewModel.getCurrentSetInfo();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics reports the display size in pixels; every percentage below is based on these
        // numbers.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        // Sizing waits for the first layout pass, and the listener removes itself first, because
        // the requestLayout calls below would otherwise fire it again and restart the entry
        // animation.
        setGuideScreen.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setGuideScreen.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) submitGuideButton.getLayoutParams();
                    // The negative top margin pulls the button up over the card's edge; on a
                    // 1080x2000 screen that is -80, and the button becomes 648 wide and 160 tall.
                    params.setMargins(params.leftMargin, -(height*4/100),
                        params.rightMargin, params.bottomMargin);
                    params.height = (int)(height*8f/100);
                    params.width = (int)(width*60f/100);
                    submitGuideButton.setLayoutParams(params);
                    submitGuideButton.invalidate();
                    submitGuideButton.requestLayout();

                    // The icon is square and based on height alone, so it is 160x160 at a height
                    // of 2000; multiplying before dividing keeps the integer result from
                    // truncating early.
                    setGuideLessonIcon.getLayoutParams().width = height*8 / 100;
                    setGuideLessonIcon.getLayoutParams().height = height*8 / 100;
                    setGuideLessonIcon.invalidate();
                    setGuideLessonIcon.requestLayout();

                    ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) guideScreenMainLayout.getLayoutParams();
                    params1.setMargins(params1.leftMargin, (height*4/100),
                        params1.rightMargin, params1.bottomMargin);
                    // At 1080x2000 the card becomes 972 wide and 800 tall, with an 80 pixel top
                    // margin.
                    params1.height = (int)(height*40f/100);
                    params1.width = (int)(width*90f/100);
                    guideScreenMainLayout.setLayoutParams(params1);
                    guideScreenMainLayout.requestLayout();
                    guideScreenMainLayout.invalidate();

                    ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) setGuideTitleLayout.getLayoutParams();
                    // Only the title's top margin changes: 5% of the height, for example 100
                    // pixels at a height of 2000.
                    params2.setMargins(params2.leftMargin, (height*5/100),
                        params2.rightMargin, params2.bottomMargin);
                    setGuideTitleLayout.setLayoutParams(params2);
                    setGuideTitleLayout.requestLayout();
                    setGuideTitleLayout.invalidate();

                    String setDescription = selectedSet.getGuideDesc();
                    // A null, empty or literal "null" description (ignoring case) falls back to a
                    // stock text chosen from the set's activities.
                    if(setDescription == null || setDescription.equalsIgnoreCase("") || setDescription.equalsIgnoreCase("null")){
                        String activities = selectedSet.getActivities();
                        // The activities string is '#'-separated and only its first entry matters;
                        // an empty string still yields one empty entry.
                        String[] activityList = activities.split("#");
                        // Review text is used if the first activity is "review" or the set is a
                        // review level; otherwise the text is matched by substring, so
                        // "email_x#quiz" picks the email upload text, and anything matching
                        // neither word picks the resume text.
                        if(!activityList[0].equalsIgnoreCase("review") && !CourseInfo.getInstance().isReviewLevel(setId)){
                            if(activityList[0].contains("schedule")){
                                setGuideText.setText(getResources().getText(R.string.mock_interview_guide_text));
                            }
                            else if(activityList[0].contains("email")){
                                setGuideText.setText(getResources().getText(R.string.email_upload_guide_text));
                            }
                            else {
                                setGuideText.setText(getResources().getText(R.string.resume_upload_guide_text));
                            }
                        }
                        else {
                            setGuideText.setText(getResources().getText(R.string.review_guide_text));
                        }
                    }
                    else {
                        setGuideText.setText(setDescription);
                    }

                    // The position is zero-based, so a set at position 2 is shown with the level
                    // label followed by 3.
                    String levelNumber = String.valueOf(CourseInfo.getInstance().getSetIDPosition(setId)+1);
                    setGuideLevelNumber.setText(String.format("%s %s", getResources().getText(R.string.level), levelNumber));
                    if(CourseInfo.getInstance().isReviewLevel(setId)){
                        setGuideLessonTitle.setText(getResources().getText(R.string.review));
                    }
                    else {
                        setGuideLessonTitle.setText(selectedSet.getGuideTitle());
                    }

                    // Started only after the sizes and texts are in place, so the fade-in shows
                    // the final card.
                    startEntryAnim();

                }
            }
        );

        nested = activity.findViewById(R.id.nested_scroll_view);
        ViewCompat.setNestedScrollingEnabled(nested, false);
        nested.setOnTouchListener( (view, event) -> false);

        bottomBar.enableClicks();
        bottomBar.setTranslationY(0);
        menuContainer.setEnabled(true);

        return v;
    }

    /**
     * Either starts the first-run walkthrough or calls playGuide, then always fades the card in
     * and only afterwards makes its button clickable.
     */
    private void startEntryAnim() {

        try {
            // All five conditions must hold; a flag already set in prefs, or a walkthrough already
            // started, sends control to the playGuide branch.
            if (!showingOverlay && count == 0 && !overlay && (getActivity() != null)
                && (getActivity() instanceof HomePageActivity)){
                showingOverlay = true;
                buttonOverlay.setOnClickListener(nextButtonClick);
                bottomOverlayText.setTypeface(tf);
                bottomOverlayText.setText(getResources().getText(R.string.hp_overlay_1));
                homePageOverlay.setVisibility(View.VISIBLE);
                // Step 0 shows the first arrow; nextButtonClick moves the highlight to arrows 2, 3
                // and 4.
                bottomArrow1.setVisibility(View.VISIBLE);
                buttonOverlay.setVisibility(View.VISIBLE);
            }
            else {
                assert activity.getIntent().getExtras() != null;
                // playGuide runs only when the "showTabs" extra is false or absent and the stored
                // language is exactly "en" or "hi".
                if (!activity.getIntent().getExtras().getBoolean("showTabs", false) && (storeRetrieveDetails.getLang().equals("en") || storeRetrieveDetails.getLang().equals("hi"))) {
                    storeRetrieveDetails.playGuide(setId, LevelGuideFragment.this);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        setGuideLayout.setAlpha(0f);
        // Fades from 0 to 1 over 1500 ms; withLayer draws through a hardware layer for the length
        // of the fade.
        setGuideLayout.animate().alpha(1f)
            .withLayer()
            .setDuration(1500)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The click handler is attached only when the fade ends, so taps during the
                    // fade do nothing.
                    submitGuideButton.setOnClickListener( view -> {
                        // Blocks repeated taps until the slide-out spring's end listener enables
                        // the button again.
                        submitGuideButton.setEnabled(false);
                        try {
                            // An IllegalStateException from stopping the player is caught so
                            // navigation still goes ahead.
                            storeRetrieveDetails.stopMediaPlayer(LevelGuideFragment.this);
                        }
                        catch (IllegalStateException e){
                            e.printStackTrace();
                        }
                        Constants.playRawFile(R.raw.button);

                        DailyLessonsFragment dailyLessonsFragment = new DailyLessonsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("set_id", setId);
                        bundle.putBoolean("fromRoadMap", false);
                        dailyLessonsFragment.setArguments(bundle);

                        if (activity.getSupportFragmentManager() != null) {
                            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                            // Replaces whatever is in the video container; commitAllowingStateLoss
                            // still commits after the activity has saved its state, at the cost of
                            // that change possibly being lost.
                            ft.replace(R.id.video_container, dailyLessonsFragment, "dailyLessonsFragment");
                            ft.commitAllowingStateLoss();
                        }

                        // Press feedback: each axis goes 1 to 0.9 and back to 1 in 300 ms, and
                        // only the X animator's end listener triggers the slide.
                        final ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view,
                            "scaleX", 1f, 0.9f, 1f);
                        final ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view,
                            "scaleY", 1f, 0.9f, 1f);
                        scaleDownX.setDuration(300);
                        scaleDownY.setDuration(300);

                        scaleDownX.start();

                        // Adding the listener after start still catches the end, because the
                        // animation runs over later frames.
                        scaleDownX.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                // Starting from 0 with the final position at -width moves the
                                // layout a full screen width to the left; stiffness 100 with
                                // damping 0.9 gives a slow move with almost no overshoot.
                                homePageLayoutParent.setTranslationX(0f);
                                SpringAnimation animationH = new SpringAnimation(homePageLayoutParent,
                                    SpringAnimation.TRANSLATION_X);
                                SpringForce springForce = new SpringForce();
                                springForce.setFinalPosition(-width);
                                springForce.setStiffness(100f);
                                springForce.setDampingRatio(0.9f);
                                animationH.setSpring(springForce);
                                // Runs whether the spring ends or is cancelled, hiding the
                                // off-screen layout and enabling the button again.
                                animationH.addEndListener( (animation1, canceled, value, velocity) -> {
                                    homePageLayoutParent.setVisibility(View.INVISIBLE);
                                    submitGuideButton.setEnabled(true);
                                });
                                animationH.start();

                                videoContainer.setVisibility(View.VISIBLE);
                                // The container starts one screen width to the right and springs
                                // to 0 with the same settings, so the two views move in step.
                                videoContainer.setTranslationX(width);
                                SpringAnimation animationL = new SpringAnimation(videoContainer,
                                    SpringAnimation.TRANSLATION_X);
                                SpringForce springForceL = new SpringForce();
                                springForceL.setFinalPosition(0);
                                springForceL.setStiffness(100f);
                                springForceL.setDampingRatio(0.9f);
                                animationL.setSpring(springForceL);
                                animationL.start();
                            }
                        });

                        scaleDownY.start();

                    });
                }
            }).start();


    }

    /**
     * Each tap on the overlay button advances count: taps 1 to 3 change the text and show exactly
     * one of arrows 2 to 4, and tap 4 closes the walkthrough.
     */
    private View.OnClickListener nextButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                if (getActivity() != null && getActivity() instanceof HomePageActivity) {
                    Constants.playRawFile(R.raw.button);
                    // Incremented before the checks, so the first tap handles step 1; the step-0
                    // screen was set up by startEntryAnim.
                    count++;
                    if (count == 1) {
                        topOverlayText.setVisibility(View.GONE);
                        bottomOverlayText.setText(getResources().getText(R.string.hp_overlay_3));
                        bottomOverlayText.setVisibility(View.VISIBLE);
                        bottomArrow2.setVisibility(View.VISIBLE);
                        bottomArrow1.setVisibility(View.INVISIBLE);
                        bottomArrow3.setVisibility(View.INVISIBLE);
                        bottomArrow4.setVisibility(View.INVISIBLE);
                    }

                    else if(count == 2) {
                        topOverlayText.setVisibility(View.GONE);
                        bottomOverlayText.setText(getResources().getText(R.string.ho_overlay_2));
                        bottomOverlayText.setVisibility(View.VISIBLE);
                        bottomArrow3.setVisibility(View.VISIBLE);
                        bottomArrow1.setVisibility(View.INVISIBLE);
                        bottomArrow2.setVisibility(View.INVISIBLE);
                        bottomArrow4.setVisibility(View.INVISIBLE);
                    }

                    else if(count == 3) {
                        topOverlayText.setVisibility(View.GONE);
                        bottomOverlayText.setText(getResources().getText(R.string.hp_overlay_4));
                        bottomOverlayText.setVisibility(View.VISIBLE);
                        bottomArrow4.setVisibility(View.VISIBLE);
                        bottomArrow1.setVisibility(View.INVISIBLE);
                        bottomArrow2.setVisibility(View.INVISIBLE);
                        bottomArrow3.setVisibility(View.INVISIBLE);
                    }
                    else {
                        // Removing the listener keeps later taps from pushing count past the final
                        // step.
                        buttonOverlay.setOnClickListener(null);
                        homePageOverlay.setVisibility(View.GONE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("overlay_homepage", true);
                        // commit writes synchronously, so the flag is stored before playGuide can
                        // run; its boolean result is not checked.
                        editor.commit();
                        assert activity.getIntent().getExtras() != null;
                        // Uses the same showTabs and language checks as startEntryAnim, so the
                        // guide starts once the walkthrough ends.
                        if(!activity.getIntent().getExtras().getBoolean("showTabs", false)) {
                            if (storeRetrieveDetails.getLang().equals("en") || storeRetrieveDetails.getLang().equals("hi")) {
                                storeRetrieveDetails.playGuide(setId, LevelGuideFragment.this);
                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; its inputs
     * come only through getArguments.
     */
    public LevelGuideFragment() {
    }
}
