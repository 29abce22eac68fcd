/*
 * Runs the intro screen of a lesson and hands off to the game fragment. There are two modes: a
 * themed intro, where selectedTheme 0 uses a city/car look and any other value a plane look, and a
 * placement or test-out intro. onCreateView wires the views and builds a one-page guide pager. It
 * defers the entrance animation until the first layout pass, takes over the activity's shared
 * proceed button, and records microphone and storage permission state before possibly showing the
 * activity's permission overlay. A proceed tap either pages the guide forward or plays an exit
 * animation and replaces the container with CarGameFragment or FlyGameFragment. selectedTheme is
 * read in onStart, so only deferred callbacks and click handlers use it. currentPageIndex is
 * written by the page listener and read by the proceed handler.
 */
package com.zensatra.rinapp.lesson.themes.CarPlane;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.lesson.ThemeViewModel;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.PermissionOverLay;
import com.zensatra.rinapp.supportClasses.util.TinyDB;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import io.codetail.animation.arcanimator.ArcAnimator;

import java.util.ArrayList;
import java.util.List;

public class IntroFragment extends BaseFragment {

    /**
     * Front and back images of the themed intro; startAnimationForBackground loads them per theme
     * and the exit path animates them away.
     */
    private ImageView background;
    private ImageView background1;
    /**
     * Images of the placement intro, loaded in onCreateView whatever the mode.
     */
    ImageView backgroundPlacement;
    ImageView backgroundPlacement1;
    FloatingActionButton proceed;
    private Typeface tf, tf1;
    private TextView lesson_num;
    private LinearLayout logoText;
    private RelativeLayout placementLayout;
    AppCompatTextView placementDescription;
    private RelativeLayout themeLay;
    StoreRetrieveDetails storeRetrieveDetails;
    /**
     * hidden is shown 1300 ms into the themed entrance and hidden 400 ms into its exit;
     * hiddenPlaced plays the same role on the placement screen.
     */
    private ImageView hidden, hiddenPlaced;
    ViewPager viewPagerLayout;
    private View descriptionViewLine;
    private AppCompatTextView lessonDescription;
    private String[] guideScreenText;
    TextView placementText;
    private int[] locations;
    private int x, y;
    private RelativeLayout themeLayout;
    private ThemeViewModel themeViewModel;
    private Handler handler;
    private View mainLayout;
    ArcAnimator arcAnimator;
    /**
     * Starts true so the themed exit branch ignores proceed taps until the first layout callback
     * clears it, and is set true again on the first accepted tap so that exit runs once.
     */
    private boolean clicked = true;
    private LinearLayout lessonDescriptionLayout;
    /**
     * isPlacementTest is true for either a placement run or a test-out run, and both use the
     * placement layout instead of the guide pager.
     */
    private boolean isPlacementTest = false, isPlaceOut = false, isPlacement = false;
    /**
     * Kept at 0, so the guide array built in onCreateView has length 0 + 1 = 1.
     */
    private int viewPagerLength = 0;
    private View rootView;
    String setId;

    /**
     * Pages of the guide pager; the proceed handler compares currentPageIndex against its last
     * index to decide between paging forward and leaving the screen.
     */
    private final List<LessonGuideScreen> lessonGuideList = new ArrayList<>();
    private int currentPageIndex = 0;
    int selectedTheme;

    /**
     * Makes the guide audio play once per fragment instance.
     */
    private boolean played = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.intro_fragment, container, false);
        Constants.tagScreen("Lesson Intro Page");
        // The ViewModel is scoped to the activity, so this is the same instance other fragments of
        // ThemeActivity get.
        themeViewModel = ViewModelProviders.of(getActivity()).get(ThemeViewModel.class);
        tf = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), getString(R.string.titillium_semibold));
        tf1 = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), getString(R.string.titillium_regular));
        handler = new Handler();
        final Bundle args = getArguments();
        // setId may be null; its substring calls below sit inside a try, and guide setup at 195 is
        // skipped when it is null.
        setId = args.getString("set_id");
        isPlacement = ((ThemeActivity) getActivity()).isPlacement();
        isPlaceOut = themeViewModel.isTestingOut();
        isPlacementTest = isPlacement || isPlaceOut;
        placementText = (TextView) rootView.findViewById(R.id.placement_text);
        placementText.setTypeface(tf);
        placementDescription = (AppCompatTextView) rootView.findViewById(R.id.placement_desc);
        placementDescription.setTypeface(tf1);
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        // Test-out replaces the placement heading and description; a plain placement run keeps the
        // texts from the layout.
        if (themeViewModel.isTestingOut()) {
            placementText.setText(R.string.place_out);
            placementDescription.setText(getResources().getText(R.string.test_out_intro));
        }
        logoText = (LinearLayout) rootView.findViewById(R.id.logo_text);
        placementLayout = (RelativeLayout) rootView.findViewById(R.id.placement_layout);
        themeLay = (RelativeLayout) rootView.findViewById(R.id.themeLay);
        // The proceed button belongs to the activity's layout, not this fragment's view, so the
        // listener set below replaces whatever an earlier fragment attached.
        proceed = getActivity().findViewById(R.id.proceed_fab);
        background = (ImageView) rootView.findViewById(R.id.background);
        background1 = (ImageView) rootView.findViewById(R.id.background1);
        backgroundPlacement = (ImageView) rootView.findViewById(R.id.background_placement);
        backgroundPlacement1 = (ImageView) rootView.findViewById(R.id.background1_placement);
        Picasso.get().load(R.drawable.plane_intro_bg_one).into(backgroundPlacement);
        Picasso.get().load(R.drawable.plane_intro_bg_two).into(backgroundPlacement1);
        hiddenPlaced = (ImageView) rootView.findViewById(R.id.hidden_placement);
        hidden = (ImageView) rootView.findViewById(R.id.hidden);
        viewPagerLayout = rootView.findViewById(R.id.view_pager_layout);
        descriptionViewLine = rootView.findViewById(R.id.description_viewLine);
        lessonDescription = (AppCompatTextView) rootView.findViewById(R.id.lesson_description);
        // When the activity has no lesson context, the line and description keep the visibility
        // set in the layout.
        String overView = ((ThemeActivity) getActivity()).getLessonContext();
        if (overView != null) {
            descriptionViewLine.setVisibility(View.VISIBLE);
            lessonDescription.setVisibility(View.VISIBLE);
            lessonDescription.setText(overView);
        }
        lessonDescriptionLayout = (LinearLayout) rootView.findViewById(R.id.lesson_description_layout);
        lessonDescription.setTypeface(tf);
        lesson_num = (TextView) rootView.findViewById(R.id.lesson_num);
        mainLayout = rootView.findViewById(R.id.main_layout);
        themeLayout = (RelativeLayout) getActivity().findViewById(R.id.theme_layout);
        lesson_num.setText(((ThemeActivity) getActivity()).getName());

        // Screen height in pixels, used in the layout callback to place the description and pager
        // as fractions of the screen.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int height = displayMetrics.heightPixels;
        // Waiting for the first global layout ensures widths and left offsets are measured before
        // the slide-in offsets are computed; the listener removes itself, so the entrance runs
        // once.
        themeLay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                themeLay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // From here the themed proceed branch accepts a tap.
                clicked = false;
                x = mainLayout.getWidth() / 2;
                y = mainLayout.getHeight() / 2;
                if (isPlacementTest) {
                    try {
                        placementStartAnimation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    placementLayout.setVisibility(View.INVISIBLE);
                    try {
                        startAnimationForBackground();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Multiplication happens before the integer division; with height 1920, the
                // description sits at 1920 * 20 / 100 = 384 px and the pager at 960 px.
                lessonDescriptionLayout.setY(height * 20 / 100);
                viewPagerLayout.setY(height * 50 / 100);
                viewPagerLayout.requestLayout();
                viewPagerLayout.invalidate();
                lessonDescription.requestLayout();
                lessonDescription.invalidate();
            }
        });

        lesson_num.setTypeface(tf);
        String keyWords = null;
        // Only the themed intro gets guide pages, so in placement mode lessonGuideList stays
        // empty.
        if (!isPlacementTest) {
            try {
                // The first six characters of setId act as the level key. A shorter or null setId
                // throws inside this try and leaves keyWords null.
                if (!CourseInfo.getInstance().isReviewLevel(setId.substring(0, 6))) {
                    keyWords = ((ThemeActivity) getActivity()).getKeywords();
                } else {
                    keyWords = DatabaseHelper.getInstance().getReviewLessonNames(setId.substring(0, 6));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (setId != null) {
                // Holds one page: index 0 is filled and added to the list.
                LessonGuideScreen[] lessonGuide = new LessonGuideScreen[viewPagerLength + 1];
                // Page mode is chosen here from the full setId, while the keyword source above
                // used its first six characters.
                if (!CourseInfo.getInstance().isReviewLevel(setId)) {
                    lessonGuide[0] = LessonGuideScreen.newInstance(keyWords, "wordsLearnt");
                } else {
                    lessonGuide[0] = LessonGuideScreen.newInstance(keyWords, "review");
                }
                lessonGuideList.add(lessonGuide[0]);
                // The child fragment manager is used because the guide pages are fragments nested
                // inside this one.
                LessonGuideAdapter adapter = new LessonGuideAdapter(getChildFragmentManager(), lessonGuideList);
                viewPagerLayout.setAdapter(adapter);
                viewPagerLayout.setOffscreenPageLimit(1);
                viewPagerLayout.addOnPageChangeListener(onPageChangeGuideScreen);
            }
        }
        locations = new int[2];
        // The condition is true on the first tap with one page (0 >= 1 - 1) and also with an empty
        // list (0 >= -1). Any other tap moves the pager one page forward.
        proceed.setOnClickListener(v -> {
            int viewPagerListSize = lessonGuideList.size();
            if (currentPageIndex >= viewPagerListSize - 1) {
                if (getActivity() instanceof ThemeActivity) {
                    // Sets whose id starts with "CT" need network; without it a toast is shown and
                    // the tap returns before the button is disabled, so the user can retry.
                    if (themeViewModel.getSetID().substring(0, 2).equals("CT")) {
                        if ((!Constants.isNetworkAvailable())) {
                            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // The button click sound plays only when mpq is null.
                if (storeRetrieveDetails.mpq == null) {
                    Constants.playRawFile(R.raw.button);
                }
                // Disabled before the exit animation so repeated taps cannot start a second
                // transition.
                proceed.setClickable(false);
                // The placement branch does not check clicked; disabling the button above is what
                // stops repeats.
                if (isPlacementTest) {
                    // Both axes shrink over the same 600 ms, so only the Y animator's end listener
                    // drives the next step.
                    ObjectAnimator scaleDown = ObjectAnimator.ofFloat(proceed, "scaleX", 1, 0);
                    scaleDown.setDuration(600);
                    scaleDown.setInterpolator(new AnticipateInterpolator(0.7f));
                    scaleDown.start();
                    ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(proceed, "scaleY", 1, 0);
                    scaleDownY.setDuration(600);
                    scaleDownY.setInterpolator(new AnticipateInterpolator(0.7f));
                    scaleDownY.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            super.onAnimationEnd(animation);
                            try {
                                // Placement exit: the backgrounds and hiddenPlaced go back, and
                                // the two texts fade with 200 and 400 ms delays. The transition
                                // waits for the last text fade to end.
                                new AnimRunnable(getActivity().getApplicationContext(), backgroundPlacement, new AnticipateInterpolator(), R.anim.goback).doAnimation();
                                new AnimRunnable(getActivity().getApplicationContext(), backgroundPlacement1, new AnticipateInterpolator(), R.anim.goback).doAnimation();
                                new AnimRunnable(getActivity().getApplicationContext(), hiddenPlaced, new OvershootInterpolator(), R.anim.goback, 400).doAnimation();
                                new AnimRunnable(getActivity().getApplicationContext(), placementDescription, new AnticipateInterpolator(), R.anim.lessonfadeout, 200).doAnimation();
                                new AnimRunnable(getActivity().getApplicationContext(), placementText, new AnticipateInterpolator(), R.anim.lessonfadeout, 400).doAnimation().setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Placement runs always continue to FlyGameFragment,
                                        // whatever selectedTheme is.
                                        Fragment nextFragment = new FlyGameFragment();
                                        // The same arguments Bundle is reused and passed on.
                                        // Re-putting setNo from that Bundle leaves it unchanged,
                                        // and setId and themeSelector are added under the keys the
                                        // next fragment receives.
                                        final Bundle args = getArguments();
                                        args.putString("setId", setId);
                                        args.putInt("setNo", getArguments().getInt("setNo"));
                                        args.putInt("themeSelector", selectedTheme);
                                        nextFragment.setArguments(args);
                                        if (getActivity().getSupportFragmentManager() != null) {
                                            FragmentManager childFragmentManager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction fragTran = childFragmentManager.beginTransaction();
                                            // commitAllowingStateLoss avoids the exception a
                                            // normal commit throws after the activity has saved
                                            // its state, at the price of that transaction possibly
                                            // being lost.
                                            fragTran.replace(R.id.container, nextFragment).commitAllowingStateLoss();
                                        }

                                    }


                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    scaleDownY.start();
                } else {
                    // Ignores taps before the entrance layout callback and any tap after the first
                    // accepted one.
                    if (!clicked) {
                        clicked = true;
                        ObjectAnimator scaleDown = ObjectAnimator.ofFloat(proceed, "scaleX", 1, 0);
                        scaleDown.setDuration(600);
                        scaleDown.setInterpolator(new AnticipateInterpolator(0.7f));
                        scaleDown.start();
                        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(proceed, "scaleY", 1, 0);
                        scaleDownY.setDuration(600);
                        scaleDownY.setInterpolator(new AnticipateInterpolator(0.7f));
                        scaleDownY.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                super.onAnimationEnd(animation);
                                // Hidden once shrunk so it stays out of view while the game
                                // fragment loads.
                                proceed.setVisibility(View.GONE);
                                Fragment nextFragment;
                                // Theme 0 goes to the car game; any other value goes to the fly
                                // game.
                                if (selectedTheme == 0) {
                                    nextFragment = new CarGameFragment();
                                } else {
                                    nextFragment = new FlyGameFragment();
                                }
                                Bundle args = getArguments();
                                args.putString("setId", setId);
                                args.putInt("setNo", getArguments().getInt("setNo"));
                                args.putInt("themeSelector", selectedTheme);
                                nextFragment.setArguments(args);
                                // Uses getHostFragmentManager, which can return null when the
                                // fragment is detached, in which case this call would throw.
                                getHostFragmentManager().beginTransaction().replace(R.id.container, nextFragment).commitAllowingStateLoss();

                            }
                        });
                        scaleDownY.start();
                      
                        // The transition sound plays, then any running media is stopped; an
                        // IllegalStateException from the stop is only logged, so the exit
                        // continues.
                        Constants.playRawFile(R.raw.sun_up);
                        try {
                            storeRetrieveDetails.stopMediaPlayer(this);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        // Clears the button icon while it shrinks.
                        proceed.setImageDrawable(null);
                        try {
                            // Staggered themed exit: background at 0 ms, foreground at 200 ms,
                            // hidden image off at 400 ms, description fade at 0 ms and pager fade
                            // at 100 ms.
                            new AnimRunnable(getActivity().getApplicationContext(), background, new AnticipateInterpolator(0.8f), R.anim.goback).doAnimation();
                            new AnimRunnable(getActivity().getApplicationContext(), background1, new AnticipateInterpolator(0.8f), R.anim.goback, 200).doAnimation();
                            handler.postDelayed(() -> hidden.setVisibility(View.INVISIBLE), 400);
                            new AnimRunnable(getActivity().getApplicationContext(), lessonDescriptionLayout, new AnticipateInterpolator(), R.anim.lessonfadeout).doAnimation();
                            new AnimRunnable(getActivity().getApplicationContext(), viewPagerLayout, new AnticipateInterpolator(), R.anim.lessonfadeout, 100).doAnimation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Not yet on the last page: advance one page. currentPageIndex catches up when the
                // scroll goes idle.
                viewPagerLayout.setCurrentItem(viewPagerLayout.getCurrentItem() + 1);
            }
        });
        // Grants are recorded as booleans in StoreRetrieveDetails under "userShown" and then read
        // back to decide whether the overlay is needed.
        PermissionOverLay permissionOverLay = ((ThemeActivity) getActivity()).permissionOverLay;
        String[] permissionAllow = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Below Android M permissions are granted at install time and count as allowed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ApplicationClass.getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Records that microphone access is still missing.
            storeRetrieveDetails.storeBoolean("userShown", "show_microphone_overlay_permission", false);
        } else {
            storeRetrieveDetails.storeBoolean("userShown", "show_microphone_overlay_permission", true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ApplicationClass.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            storeRetrieveDetails.storeBoolean("userShown", "show_storage_overlay_permission", false);
        } else {
            storeRetrieveDetails.storeBoolean("userShown", "show_storage_overlay_permission", true);
        }
        // When both are granted, the overlay is not shown and only a dismiss listener is attached.
        if (storeRetrieveDetails.getBoolean("userShown", "show_microphone_overlay_permission") && storeRetrieveDetails.getBoolean("userShown", "show_storage_overlay_permission")) {
            permissionOverLay.setOnDismissListener((DialogInterface.OnDismissListener) dialog -> permissionOverLay.dismiss());
        } else {
            // The overlay receives the permissions to request before it is shown through the
            // activity's fragment manager.
            permissionOverLay.permissionAllow = permissionAllow;
            permissionOverLay.show(getActivity().getSupportFragmentManager(), "dialog");
            permissionOverLay.setOnDismissListener(dialog -> {
                try {
                    // Dismissing while the activity is finishing or the fragment is detached is
                    // skipped; any other failure is logged and reported to Crashlytics.
                    if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                        permissionOverLay.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            });
        }
        return rootView;
    }

    /**
     * Placement entrance timeline, measured from the layout callback. The theme layout is hidden
     * at once. At 1000 ms the texts slide in and the start sound plays. The backgrounds bounce at
     * 1000 and 1200 ms, hiddenPlaced animates at 1100 ms, and proceed zooms in at 2700 ms.
     */
    private void placementStartAnimation() {
        themeLay.setVisibility(View.INVISIBLE);
        placementLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(() -> {
            placementText.setVisibility(View.VISIBLE);
            placementDescription.setVisibility(View.VISIBLE);
            // Starts the text shifted left by the layout width minus its own left edge; with width
            // 1080 and left 40 it starts at -1040, so its left edge is at 40 - 1040 = -1000, and
            // then settles at 0.
            ObjectAnimator slideFromLeft = ObjectAnimator.ofFloat(placementText, "translationX", -(placementLayout.getWidth() - placementText.getLeft()), 0f);
            slideFromLeft.setDuration(700);
            slideFromLeft.setInterpolator(new OvershootInterpolator());
            try {
                slideFromLeft.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ObjectAnimator slideFromLeft1 = ObjectAnimator.ofFloat(placementDescription, "translationX", -(placementLayout.getWidth() - placementDescription.getLeft()), 0f);
            slideFromLeft1.setDuration(1000);
            slideFromLeft1.setInterpolator(new OvershootInterpolator());
            try {
                slideFromLeft1.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Constants.playRawFile(R.raw.plane_start);
        }, 1000);
        handler.postDelayed(new AnimRunnable(getActivity().getApplicationContext(), backgroundPlacement, new OvershootInterpolator(0.9f), R.anim.bounce), 1200);
        handler.postDelayed(new AnimRunnable(getActivity().getApplicationContext(), backgroundPlacement1, new OvershootInterpolator(0.9f), R.anim.bounce), 1000);
        handler.postDelayed(new AnimRunnable(getActivity().getApplicationContext(), hiddenPlaced), 1100);
        // Only the proceed zoom is guarded by isAdded; the other runnables above are posted
        // unconditionally.
        if (isAdded()) {
            handler.postDelayed(new AnimRunnable(getActivity().getApplicationContext(), proceed, new OvershootInterpolator(), R.anim.zoomin), 2700);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        if (args != null) {
            selectedTheme = args.getInt("themeSelector");

        } else {
            selectedTheme = 0;
        }
    }

    /**
     * Themed entrance: picks the color and images per theme, fades the activity's theme layout in
     * over 1000 ms, then runs a delayed timeline of slide-ins, bounces, the hidden image and the
     * proceed zoom.
     */
    private void startAnimationForBackground() {
        int color;
        if (selectedTheme == 0) {
            color = ContextCompat.getColor(ApplicationClass.getContext(), R.color.road_theme);
            Picasso.get().load(R.drawable.city_background).into(background);
            Picasso.get().load(R.drawable.city_foreground).into(background1);
        } else {
            color = ContextCompat.getColor(ApplicationClass.getContext(), R.color.rin_blue);
            Picasso.get().load(R.drawable.plane_intro_bg_one).into(background);
            Picasso.get().load(R.drawable.plane_intro_bg_two).into(background1);
        }
        themeLayout.setBackgroundColor(color);
        mainLayout.setVisibility(View.VISIBLE);
        themeLayout.setAlpha(0f);
        // withLayer renders the fade on a hardware layer for the duration of the animation.
        themeLayout.animate().alpha(1f).setDuration(1000).withLayer().start();
        handler.postDelayed(() -> {
            lessonDescriptionLayout.setVisibility(View.VISIBLE);
            // The offset uses lesson_num's left edge rather than the description layout's own.
            ObjectAnimator slideFromLeft = ObjectAnimator.ofFloat(lessonDescriptionLayout, "translationX", -(mainLayout.getWidth() - lesson_num.getLeft()), 0f);
            slideFromLeft.setDuration(700);
            slideFromLeft.setInterpolator(new OvershootInterpolator());
            try {
                slideFromLeft.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ObjectAnimator slideFromLeft2 = ObjectAnimator.ofFloat(viewPagerLayout, "translationX", -(mainLayout.getWidth() - viewPagerLayout.getLeft()), 0f);
            slideFromLeft2.setDuration(1000);
            slideFromLeft2.setInterpolator(new OvershootInterpolator());
            // The pager becomes visible only when its slide starts, so it does not show at its
            // final position during the one-second delay.
            slideFromLeft2.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    super.onAnimationStart(animation);
                    viewPagerLayout.setVisibility(View.VISIBLE);
                }

            });
            try {
                slideFromLeft2.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The start sound plays only when mpq is null, the same check used for the button
            // sound.
            if (storeRetrieveDetails.mpq == null) {
                Constants.playRawFile(R.raw.plane_start);
            }
        }, 1000);
        // The foreground bounces at 1000 ms, the proceed button zooms at 1200 ms, the background
        // bounces at 1200 ms, and hidden appears at 1300 ms.
        handler.postDelayed(new AnimRunnable(getActivity().getApplicationContext(), background, new OvershootInterpolator(0.9f), R.anim.bounce), 1200);
        handler.postDelayed(new AnimRunnable(getActivity().getApplicationContext(), background1, new OvershootInterpolator(0.9f), R.anim.bounce), 1000);
        handler.postDelayed(() -> hidden.setVisibility(View.VISIBLE), 1300);
      
        handler.postDelayed(new AnimRunnable(getActivity().getApplicationContext(), proceed, new OvershootInterpolator(), R.anim.zoomin), 1200);

    }

    /**
     * Tracks the visible guide page for the proceed handler and starts the guide audio.
     */
    private final ViewPager.OnPageChangeListener onPageChangeGuideScreen = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // played is set only after playGuide returns without throwing, so a failed attempt is
            // retried the next time page 1 is selected.
            if (position == 1 && !played) {
                try {
                    storeRetrieveDetails.playGuide(setId, IntroFragment.this);
                    played = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            viewPagerLayout.setCurrentItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // currentPageIndex is updated only once a scroll settles, so a tap during a swipe
            // compares against the previous page.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                LessonGuideAdapter LessonGuideAdapter = (LessonGuideAdapter) viewPagerLayout.getAdapter();
                currentPageIndex = viewPagerLayout.getCurrentItem();
                LessonGuideAdapter.getItem(currentPageIndex);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        ApplicationClass application = (ApplicationClass) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Car plane Intro");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Without a view there is nothing to attach the key listener to.
        if (getView() == null) {
            return;
        }
        // The view must be focusable and focused for its key listener to receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            // Reacts only on ACTION_UP; the matching ACTION_DOWN returns false and passes through.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                // In placement mode back leaves the activity: to HomePageActivity when placement
                // was marked skipped in TinyDB, otherwise by just finishing.
                if (isPlacement) {
                    if (TinyDB.getInstance().getBoolean("isPlacementSkipped")) {
                        startActivity(new Intent(getActivity(), HomePageActivity.class));
                        getActivity().finish();
                    } else {
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return false;
                        }
                        activity.finish();
                    }

                } else {
                    // Outside placement, media is stopped first, then the activity's normal back
                    // handling runs.
                    try {
                        storeRetrieveDetails.stopMediaPlayer(this);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    getActivity().onBackPressed();
                }

                // Returning true consumes the back release so it is not handled a second time.
                return true;
            }
            return false;
        });

    }

    /**
     * Returns the manager that holds this fragment, falling back to the activity's support manager
     * only when the first is null while the fragment is added. The result can still be null.
     */
    public FragmentManager getHostFragmentManager() {
        FragmentManager fm = getFragmentManager();
        if (fm == null && isAdded()) {
            fm = getActivity() != null ? getActivity().getSupportFragmentManager() : null;
        }
        return fm;
    }
}
