/*
 * Shows the end-of-game result screen for the bubble game: a scripted intro animation, then level,
 * bonus and total scores, a four-bar chart of skill percentages with per-skill change labels, a
 * share button and a next button. onCreateView reads the arguments, the activity intent extras and
 * ThemeViewModel values. It saves the level score when it beats the stored best for the set, and
 * waits for the first layout pass before calling startAnimation. startAnimation chains into
 * endAnimation, which fills the chart and fades in the details, and the end of that fade starts
 * concentricCircleAnimation, which loops through startScaling and continueScale. Tapping next
 * plays an exit transition whose end opens either the review screen or the home page and finishes
 * the activity.
 */
package com.zensatra.rinapp.lesson.themes.BubbleShoot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.lesson.ThemeViewModel;
import com.zensatra.rinapp.mainPackage.ReviewActivity;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.CircularTextView;
import com.zensatra.rinapp.supportClasses.RobotoBoldTextView;
import com.zensatra.rinapp.supportClasses.ScreenshotUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Expects fragment arguments "setId" and "hasWon". The hosting activity's intent must carry an
 * extras bundle, because it is read at creation, during the exit transition and when sharing.
 */
public class BubbleGameOverFragment extends BaseFragment {
    View rootView;
    /**
     * Screen width in pixels, set in startAnimation. concentricCircleAnimation uses it to push the
     * circle views against the right edge.
     */
    int width;
    CircularTextView scalingCircle;
    private RobotoBoldTextView niceTryTextSecond;
    /**
     * Created in onCreateView. startScaling posts the pulse phase on it 1500 ms after the grow-in
     * starts.
     */
    Handler handler;
    /**
     * Six corner-circle images that grow in one after another and then pulse, all anchored at the
     * same corner in a given round.
     */
    ImageView view1, view2, view3, view4, view5, view6;
    RelativeLayout viewLayout;

    DisplayMetrics displaymetrics;
    /**
     * Scale pivot chosen each round by concentricCircleAnimation, as fractions of each view's own
     * size: (0,0) for the top-left corner or (1,0) for the top-right.
     */
    float pivotX, pivotY;
    int layoutWidth;
    /**
     * Decides each round whether the circles sit in the left or the right corner.
     */
    Random random;
    private FragmentActivity activity;
    private FloatingActionButton shareProgressImage;
    private RelativeLayout shareProgressLayout;
    private RelativeLayout scalingCircles;
    private FrameLayout whiteReveal;
    private RelativeLayout detailsLayout;
    private LinearLayout mainLayout;
    private TextView speakingData;
    private TextView readingData;
    private TextView writingData;
    private TextView listeningData;
    private BarChart barChart;
    /**
     * Change labels for the four bars, in bar order reading, speaking, writing, listening.
     * endAnimation fills them, and the same array object is handed to NewValueFormatter.
     */
    String[] percentViewString = new String[4];
    private LinearLayout scoreSection;
    TextView levelScore;
    TextView bonusScore;
    TextView totalScore;
    /**
     * Full display height in pixels. onGlobalLayout sizes several sections as percentages of it.
     */
    private int screenHeight;
    private View scoreDash1;
    private View scoreDash2;
    private LinearLayout bubbleTopCommonLayout;
    private FloatingActionButton nextButton;
    /**
     * Taken from the activity intent and forwarded to the home page when the game was opened from
     * the road map. badgePosition defaults to -1 when absent; fromRoadMapPosition defaults to 0.
     */
    private int badgePosition;
    private int fromRoadMapPosition;
    private FloatingActionButton proceedButton;
    String setId;
    private ThemeActivity themeActivity;
    /**
     * Preferences file "userSetScore". It holds the best level score per set under the key
     * "lesson" followed by setId.
     */
    SharedPreferences userSetScore;
    SharedPreferences.Editor editor;
    ThemeViewModel themeViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bubble_gameover, container, false);
        activity = new WeakReference<>(getActivity()).get();
        // The view model is scoped to the host activity, so the level score, bonus score and skill
        // percentages are the ones stored there by the game screens.
        themeViewModel = ViewModelProviders.of(activity).get(ThemeViewModel.class);
        Constants.tagScreen("Bubble Game Over");
        // setId must be present in the arguments. It forms the preferences key under which the
        // best level score is kept.
        setId = getArguments().getString("setId");
        userSetScore = activity.getSharedPreferences("userSetScore", Activity.MODE_PRIVATE);
        handler = new Handler();
        random = new Random();
        // The same asset typeface goes on the four skill titles and the three score fields below.
        Typeface myCustomFont = Typeface.createFromAsset(activity.getAssets(), getString(R.string.titillium_regular));
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // Read from the activity intent, not the fragment arguments. getInt returns 0 when the key
        // is missing.
        fromRoadMapPosition = activity.getIntent().getExtras().getInt("fromRoadMapPosition");
        badgePosition = activity.getIntent().getExtras().getInt("badgePosition", -1);

        detailsLayout = rootView.findViewById(R.id.details_layout);
        mainLayout = rootView.findViewById(R.id.mainLayout);
        bubbleTopCommonLayout = rootView.findViewById(R.id.bubble_top_common_layout);
        viewLayout = rootView.findViewById(R.id.viewLayout);
        niceTryTextSecond = rootView.findViewById(R.id.txtv_NiceTry_reveal);
        scalingCircle = rootView.findViewById(R.id.scaling_circle);
        view1 = rootView.findViewById(R.id.view1);
        view2 = rootView.findViewById(R.id.view2);
        view3 = rootView.findViewById(R.id.view3);
        view4 = rootView.findViewById(R.id.view4);
        view5 = rootView.findViewById(R.id.view5);
        view6 = rootView.findViewById(R.id.view6);
        scalingCircles = rootView.findViewById(R.id.scaling_circles);
        whiteReveal = rootView.findViewById(R.id.white_reveal);
        scoreSection = rootView.findViewById(R.id.score_sec);
        levelScore = rootView.findViewById(R.id.level_score);
        bonusScore = rootView.findViewById(R.id.bonus_score);
        totalScore = rootView.findViewById(R.id.total_score);
        // The proceed button is looked up in the activity layout, not in this fragment's. It is
        // hidden, made transparent and disabled so it cannot be tapped over the result screen.
        proceedButton = activity.findViewById(R.id.proceed_fab);
        proceedButton.hide();
        proceedButton.setAlpha(0.0f);
        proceedButton.setClickable(false);
        proceedButton.setEnabled(false);
        nextButton = rootView.findViewById(R.id.next_button);
        nextButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.pink)));
        scoreDash1 = rootView.findViewById(R.id.score_dash1);
        scoreDash2 = rootView.findViewById(R.id.score_dash2);

        barChart = rootView.findViewById(R.id.bar_chart);
        speakingData =  rootView.findViewById(R.id.speaking_data);
        readingData =  rootView.findViewById(R.id.reading_data);
        writingData =  rootView.findViewById(R.id.writing_data);
        listeningData =  rootView.findViewById(R.id.listening_data);
        shareProgressLayout =  rootView.findViewById(R.id.share_progress_layout);
        shareProgressImage =  rootView.findViewById(R.id.share_progress_image);

        AppCompatTextView readingText =  rootView.findViewById(R.id.reading_title_text);
        AppCompatTextView speakingText =  rootView.findViewById(R.id.speaking_title_text);
        AppCompatTextView writingText = rootView.findViewById(R.id.writing_title_text);
        AppCompatTextView listeningText = rootView.findViewById(R.id.listening_title_text);

        // Each skill title auto-sizes between 8 dp and 14 dp in 1 dp steps. convertDptoPixels
        // turns those dp values into pixels, which is why the unit passed is COMPLEX_UNIT_PX.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(readingText, CircularTextView.convertDptoPixels(getContext(), 8), CircularTextView.convertDptoPixels(getContext(), 14),
                CircularTextView.convertDptoPixels(getContext(), 1), TypedValue.COMPLEX_UNIT_PX);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(speakingText, CircularTextView.convertDptoPixels(getContext(), 8), CircularTextView.convertDptoPixels(getContext(), 14),
                CircularTextView.convertDptoPixels(getContext(), 1), TypedValue.COMPLEX_UNIT_PX);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(writingText, CircularTextView.convertDptoPixels(getContext(), 8), CircularTextView.convertDptoPixels(getContext(), 14),
                CircularTextView.convertDptoPixels(getContext(), 1), TypedValue.COMPLEX_UNIT_PX);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(listeningText, CircularTextView.convertDptoPixels(getContext(), 8), CircularTextView.convertDptoPixels(getContext(), 14),
                CircularTextView.convertDptoPixels(getContext(), 1), TypedValue.COMPLEX_UNIT_PX);


        readingText.setTypeface(myCustomFont);
        speakingText.setTypeface(myCustomFont);
        writingText.setTypeface(myCustomFont);
        listeningText.setTypeface(myCustomFont);
        levelScore.setTypeface(myCustomFont);
        bonusScore.setTypeface(myCustomFont);
        totalScore.setTypeface(myCustomFont);

        // hasWon picks the congratulations headline on a win and the nice-try headline otherwise.
        // The same flag picks the sound in startAnimation and the hasFailed extra on exit. A
        // missing flag counts as a loss.
        if (getArguments().getBoolean("hasWon", false)) {
            niceTryTextSecond.setText((String) getResources().getText(R.string.congrats_ending_page));
        } else {
            niceTryTextSecond.setText((String) getResources().getText(R.string.nicetry_ending_page));
        }

        StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        // Level and bonus come from the shared view model. The total shows the value returned by
        // storeCareerTotalScore(0).
        levelScore.setText(String.valueOf(themeViewModel.getLevelScore()));
        bonusScore.setText(String.valueOf(themeViewModel.getBonusScore()));
        totalScore.setText(String.valueOf(storeRetrieveDetails.storeCareerTotalScore(0)));

        // The height-based sizing and the intro animation wait for the first layout pass, so the
        // views have real dimensions when they are measured and animated.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the body runs only once. Each requestLayout below triggers
                // another layout pass, which would otherwise fire this listener again and restart
                // the animation.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // With a 1920 px tall screen, viewLayout becomes 288 px, scoreSection 384 px and
                // each dash 153 px, because integer division drops the .6 of 153.6.
                viewLayout.getLayoutParams().height = (screenHeight * 15) / 100;
                viewLayout.invalidate();
                viewLayout.requestLayout();
                scoreSection.getLayoutParams().height = (screenHeight * 20) / 100;
                scoreSection.invalidate();
                scoreSection.requestLayout();
                scoreDash1.getLayoutParams().height = (screenHeight * 8) / 100;
                scoreDash1.invalidate();
                scoreDash1.requestLayout();
                scoreDash2.getLayoutParams().height = (screenHeight * 8) / 100;
                scoreDash2.invalidate();
                scoreDash2.requestLayout();
                // Runs only after the sizes above are set, since endAnimation later centres the
                // headline using viewLayout's height.
                startAnimation();
            }
        });

        // Only mainLayout is captured. On success the bitmap is stored as screenshot.jpg in the
        // directory ScreenshotUtils names for this activity and then shared. On failure a toast
        // reports it.
        shareProgressImage.setOnClickListener((View v) -> {
            // Both buttons are hidden before capture so they stay out of the screenshot. They are
            // shown again whether or not capture succeeds.
            shareProgressImage.hide();
            nextButton.hide();
            nextButton.setAlpha(0.0f);
            Bitmap bitmap = ScreenshotUtils.getScreenShot(mainLayout);
            if (bitmap != null) {
                File screenShotFile = ScreenshotUtils.store(bitmap, "screenshot.jpg", ScreenshotUtils.getMainDirectoryName(activity));
                // shareScreenshot brings both buttons back before building the share.
                shareScreenshot(screenShotFile);
            } else {
                shareProgressImage.show();
                nextButton.show();
                nextButton.setAlpha(1.0f);
                Toast.makeText(ApplicationClass.getContext(), getString(R.string.failed_img_capture), Toast.LENGTH_SHORT).show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared at once so a second tap cannot start the exit transition, or the
                // navigation at its end, a second time.
                nextButton.setOnClickListener(null);
                scalingCircles.setVisibility(View.GONE);
                Constants.playRawFile(R.raw.button);
                // Stops here if the fragment is already detached. By then the click sound has
                // played and the listener is already gone.
                if (getActivity() == null)
                    return;

                viewLayout.animate().alpha(0f).setDuration(1000).withLayer().start();

                // Moves the headline so it sits directly above where bubbleTopCommonLayout ends
                // up. For example, with mainLayout top 100, a top layout 300 px tall and text 60
                // px tall, the target y is 100 - 360 = -260.
                ObjectAnimator animator = ObjectAnimator.ofFloat(niceTryTextSecond, "y", mainLayout.getTop() - (bubbleTopCommonLayout.getHeight() + niceTryTextSecond.getHeight()));
                animator.setDuration(1000);
                animator.start();
                ObjectAnimator translate1 = ObjectAnimator.ofFloat(bubbleTopCommonLayout, "y",
                        mainLayout.getTop() - bubbleTopCommonLayout.getHeight());
                // Slides the details down by the full height of mainLayout, past the bottom of the
                // container.
                ObjectAnimator translate2 = ObjectAnimator.ofFloat(detailsLayout, "translationY", 0, mainLayout.getHeight());

                shareProgressLayout.animate().alpha(0f).setDuration(1000).withLayer().start();

                translate1.setDuration(1000);
                translate2.setDuration(1000);
                translate2.start();
                translate1.start();

                // The white cover grows vertically from nothing to full height between 400 ms and
                // 1300 ms. It therefore finishes after the 1000 ms moves and fades, and navigation
                // waits for it.
                ObjectAnimator whiteRevealScaleAnimation = ObjectAnimator.ofFloat(whiteReveal, "scaleY", 0, 1);
                whiteRevealScaleAnimation.setDuration(900);
                whiteRevealScaleAnimation.setStartDelay(400);
                whiteRevealScaleAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        whiteReveal.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Once the cover is complete, the share row is taken out of layout instead
                        // of merely being transparent.
                        shareProgressLayout.setVisibility(View.GONE);
                        try {
                            // Review practice sets go to the review screen and everything else
                            // returns to the home page. An exception while building or starting
                            // the intent is printed and swallowed, and the activity is then not
                            // finished.
                            if (activity instanceof ThemeActivity && themeViewModel.isReviewPracticeSet()) {
                                Intent intent = new Intent(activity, ReviewActivity.class);
                                startActivity(intent);
                                activity.finish();
                            } else {
                                Intent i = new Intent(getActivity(), HomePageActivity.class);
                                i.putExtra("completed module", 0);
                                // Copies the activity intent's "set_id" extra, or a fixed default
                                // when it is absent.
                                i.putExtra("set_id", getActivity().getIntent().getExtras().getString("set_id", "GEBL03"));
                                // Road-map launches return with tabno 2 and both road-map
                                // positions. Other launches return with tabno 1 and showTabs set.
                                if (getActivity().getIntent().getExtras().getBoolean("fromRoadMap", false)) {
                                    i.putExtra("tabno", 2);
                                    i.putExtra("fromRoadMap", true);
                                    i.putExtra("fromRoadMapPosition", fromRoadMapPosition);
                                    i.putExtra("badgePosition", badgePosition);
                                } else {
                                    i.putExtra("tabno", 1);
                                    i.putExtra("showTabs", true);
                                }
                                // hasFailed is always the inverse of hasWon, so a missing hasWon
                                // sends hasFailed true.
                                if (getArguments().getBoolean("hasWon", false)) {
                                    i.putExtra("hasFailed", false);
                                } else {
                                    i.putExtra("hasFailed", true);
                                }
                                startActivity(i);
                                getActivity().finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                whiteRevealScaleAnimation.start();

            }
        });

        // Keeps only the best score. With 40 stored, a level score of 55 is written and 30 is
        // ignored. With nothing stored, the default 0 means any positive score is written and a
        // score of 0 is not.
        if (themeViewModel.getLevelScore() > userSetScore.getInt("lesson" + setId, 0)) {
            editor = userSetScore.edit();
            editor.putInt("lesson" + setId, themeViewModel.getLevelScore());
            editor.apply();
            editor.commit();
        }

        return rootView;
    }

    /**
     * Restores both buttons, builds the share text and passes it with the image file to
     * Constants.generateBranchLink. The name comes from the full user model's first name; when
     * that is null it comes from the stored "userName", and it becomes "User" when that is empty.
     * The level number is the activity intent's "setNo" extra, which is 0 when missing.
     */
    private void shareScreenshot(File mainImageFile) {
        shareProgressImage.show();
        nextButton.show();
        nextButton.setAlpha(1.0f);
        StoreRetrieveDetails retrieveDetails = StoreRetrieveDetails.getInstance();
        String firstName = retrieveDetails.userModelComplete.getFirstName();
        if (firstName == null) {
            firstName = retrieveDetails.getStringUserDetails("userName", "");
            if (firstName.equalsIgnoreCase("")) {
                firstName = "User";
            }
        }
        String text = firstName + " is now at level " + getActivity().getIntent().getExtras().getInt("setNo") + " on Brightpath Learning! Can you beat that?";
        Constants.generateBranchLink(getActivity(), mainImageFile, text);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttachToContext sets themeActivity only when the context is a ThemeActivity, so
        // running it more than once just sets the same value again.
        onAttachToContext(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view to the application's analytics tracker on every resume, not only
        // on the first showing.
        Tracker mTracker = ((ApplicationClass) getActivity().getApplication()).getDefaultTracker();
        mTracker.setScreenName("Bubble game over");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * On API levels below 23 this overload also forwards to onAttachToContext, so themeActivity
     * gets set there as well.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        if (context instanceof ThemeActivity) {
            themeActivity = (ThemeActivity) context;
        }
    }

    /**
     * Runs three linked stages. The circle pops from nothing to full size with overshoot in 800
     * ms. After a 400 ms pause it grows to ten times its size in 800 ms while the headline scales
     * in and a sound plays. When that stage ends, endAnimation runs. fillAfter keeps each stage's
     * final scale, so the circle does not snap back between stages.
     */
    public void startAnimation() {
        displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Stored for concentricCircleAnimation, which runs later and positions the circles from
        // the right edge.
        width = displaymetrics.widthPixels;
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(800);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                scalingCircle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starts from scale 1 because the first stage filled after at full size. The 10x
                // end scale is kept afterwards by fillAfter.
                ScaleAnimation scaleAnimation1 = new ScaleAnimation(1f, 10f, 1f, 10f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                scaleAnimation1.setDuration(800);
                scaleAnimation1.setStartOffset(400);
                scaleAnimation1.setFillAfter(true);
                scaleAnimation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The headline becomes visible at scale 0 and then grows to full size, so
                        // it never shows at full size before the overshoot starts.
                        niceTryTextSecond.setVisibility(View.VISIBLE);
                        niceTryTextSecond.setScaleX(0);
                        niceTryTextSecond.setScaleY(0);
                        niceTryTextSecond.animate().scaleX(1).setDuration(700).setInterpolator(new OvershootInterpolator()).withLayer().start();
                        niceTryTextSecond.animate().scaleY(1).setDuration(700).setInterpolator(new OvershootInterpolator()).withLayer().start();

                        // A win plays the jingle, otherwise the nice-try sound, in step with the
                        // headline appearing.
                        if (getArguments().getBoolean("hasWon", false)) {
                            Constants.playRawFile(R.raw.rin_jingle);
                        } else {
                            Constants.playRawFile(R.raw.nice_try4);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        endAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                scalingCircle.startAnimation(scaleAnimation1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scalingCircle.startAnimation(scaleAnimation);
    }

    /**
     * Centres the headline vertically within viewLayout's height, then fills the chart, the labels
     * and the score and detail sections. For a viewLayout 288 px tall and text 60 px tall, the
     * target y is 144 - 30 = 114.
     */
    private void endAnimation() {
        niceTryTextSecond.animate().y(viewLayout.getHeight() / 2 - niceTryTextSecond.getHeight() / 2).setDuration(800).withLayer()
                .setInterpolator(new OvershootInterpolator(0.6f)).setListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);

                // Each change is getSkillsPercent(false, skill) minus getSkillsPercent(true,
                // skill). The false value is also what the bars and the four text labels show.
                float speakingPercentageChange = themeViewModel.getSkillsPercent(false, "speaking") -
                        themeViewModel.getSkillsPercent(true, "speaking");
                float readingPercentageChange = themeViewModel.getSkillsPercent(false, "reading") -
                        themeViewModel.getSkillsPercent(true, "reading");
                float writingPercentageChange = themeViewModel.getSkillsPercent(false, "writing") -
                        themeViewModel.getSkillsPercent(true, "writing");
                float listeningPercentageChange = themeViewModel.getSkillsPercent(false, "listening") -
                        themeViewModel.getSkillsPercent(true, "listening");

                // Positive changes get a leading plus, negatives keep their own minus, and zero
                // shows without a sign. A change of 0.05 scales to 5.0, stays 5.0 after rounding
                // and prints as "+5.0%". A change of -0.031 prints as "-3.1%", and a change of 0
                // prints as "0.0%".
                if(readingPercentageChange>0f){
                    percentViewString[0] = String.format("+%s%%", roundTWoDecimals(readingPercentageChange * 100f));
                }else{
                    percentViewString[0] = String.format("%s%%", roundTWoDecimals(readingPercentageChange * 100f));
                }
                if(speakingPercentageChange>0f){
                    percentViewString[1] = String.format("+%s%%", roundTWoDecimals(speakingPercentageChange * 100f));
                }else{
                    percentViewString[1] = String.format("%s%%", roundTWoDecimals(speakingPercentageChange * 100f));
                }
                if(writingPercentageChange>0f){
                    percentViewString[2] = String.format("+%s%%", roundTWoDecimals(writingPercentageChange * 100f));
                }else{
                    percentViewString[2] = String.format("%s%%", roundTWoDecimals(writingPercentageChange * 100f));
                }
                if(listeningPercentageChange>0f){
                    percentViewString[3] = String.format("+%s%%", roundTWoDecimals(listeningPercentageChange * 100f));
                }else{
                    percentViewString[3] = String.format("%s%%", roundTWoDecimals(listeningPercentageChange * 100f));
                }

                float speakingPercent = themeViewModel.getSkillsPercent(false, "speaking");
                float readingPercent = themeViewModel.getSkillsPercent(false, "reading");
                float writingPercent = themeViewModel.getSkillsPercent(false, "writing");
                float listeningPercent = themeViewModel.getSkillsPercent(false, "listening");

                // X positions 0 to 3 fix the bar order as reading, speaking, writing, listening.
                // That order must match percentViewString and the colour array, because labels are
                // handed out by call order and colours by index.
                List<BarEntry> entries = new ArrayList<>();
                entries.add(new BarEntry(0f, readingPercent));
                entries.add(new BarEntry(1f, speakingPercent));
                entries.add(new BarEntry(2f, writingPercent));
                entries.add(new BarEntry(3f, listeningPercent));

                //Colour for bars
                MyBarDataSet dataSet = new MyBarDataSet(entries, "Bar 1");
                // One colour per bar, in the same order as the entries. MyBarDataSet reads these
                // by bar index.
                dataSet.setColors(new int[]{
                        ContextCompat.getColor(ApplicationClass.getContext(), R.color.reading_bar),
                        ContextCompat.getColor(ApplicationClass.getContext(), R.color.speaking_bar),
                        ContextCompat.getColor(ApplicationClass.getContext(), R.color.writing_bar),
                        ContextCompat.getColor(ApplicationClass.getContext(), R.color.listening_bar),

                });
                dataSet.setLabel("");
                dataSet.setDrawValues(true);
                dataSet.setValueTextSize(15);
                dataSet.setValueTextColor(Color.WHITE);

                // The values are fractions, so the left axis is pinned to 0..1 and bars are scaled
                // against that range even though the axis itself is hidden below.
                YAxis yAxis = barChart.getAxisLeft();
                yAxis.setTextSize(12);
                yAxis.setAxisMinValue(0f);
                yAxis.setAxisMaxValue(1f);
                yAxis.setGranularity(1f);
                yAxis.setLabelCount(10, true);

                BarData data = new BarData(dataSet);
                // Starts with blank bar labels, so no numbers show while the bars are still
                // growing.
                data.setValueFormatter(new FirstValueFormatter());
                data.setBarWidth(0.8f); // set custom bar width

                // Half a unit of padding on each side keeps the outer bars, 0.8 wide and centred
                // on x 0 and x 3, inside the visible range -0.5 to 3.5.
                barChart.getXAxis().setAxisMinValue(data.getXMin() - 0.5f);
                barChart.getXAxis().setAxisMaxValue(data.getXMax() + 0.5f);

                barChart.setOnTouchListener(null);
                barChart.getXAxis().setEnabled(false);
                barChart.getAxisRight().setEnabled(false);
                barChart.getAxisLeft().setDrawGridLines(false);
                barChart.getXAxis().setDrawGridLines(false);
                barChart.getAxisLeft().setEnabled(false);
                barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                barChart.setNoDataText("");
                barChart.setNoDataTextDescription("");
                barChart.setContentDescription("");
                barChart.setDrawMarkerViews(false);
                barChart.getLegend().setEnabled(false);
                barChart.setDescription("");

                barChart.setData(data);
                barChart.invalidate();

                // These labels show the current value, not the change: 0.456 appears as "46%".
                speakingData.setText(String.format(Locale.US, "%.0f%%", speakingPercent * 100f));
                readingData.setText(String.format(Locale.US, "%.0f%%", readingPercent * 100f));
                writingData.setText(String.format(Locale.US, "%.0f%%", writingPercent * 100f));
                listeningData.setText(String.format(Locale.US, "%.0f%%", listeningPercent * 100f));

                // The share row is made visible at alpha 0 first, so it fades in instead of
                // appearing at once.
                shareProgressLayout.setVisibility(View.VISIBLE);
                shareProgressLayout.setAlpha(0.0f);
                shareProgressLayout.animate().alpha(1.0f).setDuration(1000).withLayer().start();

                bubbleTopCommonLayout.setVisibility(View.VISIBLE);
                scoreSection.setVisibility(View.VISIBLE);
                scoreSection.setAlpha(0.0f);
                scoreSection.animate().alpha(1f).setDuration(800).withLayer().start();
                detailsLayout.setVisibility(View.VISIBLE);
                detailsLayout.setAlpha(0.0f);
                // Only after the details finish fading does the next button slide up from twice
                // the share button's height below. The circles then start, straight away when the
                // intent type is "Review", and otherwise after the share button has slid in as
                // well.
                detailsLayout.animate().alpha(1f).setDuration(800).withLayer().setListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                        nextButton.show();
                        nextButton.setTranslationY(shareProgressImage.getHeight() * 2);
                        nextButton.animate().translationY(0).setDuration(700).setStartDelay(200).setInterpolator(new OvershootInterpolator(0.5f)).withLayer().start();
                        if (getActivity() != null) {
                            String type = getActivity().getIntent().getExtras().getString("type", "");
                            if (type.equalsIgnoreCase("Review")) {
                                concentricCircleAnimation();
                            } else {
                                shareProgressImage.show();
                                shareProgressImage.setTranslationY(shareProgressImage.getHeight() * 2);
                                shareProgressImage.animate().translationY(0).setDuration(700).setInterpolator(new OvershootInterpolator(0.5f)).withLayer().setListener(new android.animation.AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(android.animation.Animator animation) {
                                        super.onAnimationEnd(animation);
                                        concentricCircleAnimation();
                                    }
                                }).start();
                            }
                        }
                    }
                }).start();
                // The chart animates for 1000 ms on both axes. The delayed post at the same 1000
                // ms swaps the blank labels for the change strings once the bars have reached full
                // height.
                barChart.setVisibility(View.VISIBLE);
                barChart.animateXY(1000, 1000);
                // A local Handler, separate from the field, created on the main thread inside an
                // animation callback, so the post runs there too.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    data.setValueFormatter(new NewValueFormatter(percentViewString));
                    barChart.invalidate();
                }, 1000L);

            }
        }).start();
    }

    /**
     * Returns an empty label for every bar, whatever the value.
     */
    public class FirstValueFormatter implements ValueFormatter {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return "";
        }
    }

    /**
     * Hands out the change strings. It keeps the array it is given rather than a copy, so it sees
     * the values endAnimation wrote.
     */
    public class NewValueFormatter implements ValueFormatter {

        private final String[] values;

        public NewValueFormatter(String[] mValues) {
            values = mValues;
        }

        /**
         * Starts at -1 so that the first call moves to index 0.
         */
        private int index = -1;

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

            // Each call hands out the next string. The first call gets values[0], the fourth gets
            // values[3], and the fifth starts again at values[0]. Strings go out in call order, not
            // by entry x, so each redraw pass over the four bars gets the same four strings.
            index = (index + 1) % values.length;
            return (index >= 0 && index < values.length) ? values[index] : "0.0";

        }
    }

    /**
     * Each round picks an index into num_array at random, so only the array's length of two
     * matters. Index 0 anchors all six circles at the top-left with x 0 and pivot (0,0). Index 1
     * anchors them at the top-right with x equal to width minus the view's width and pivot (1,0);
     * for width 1080 and a 300 px view, x is 780. Drawables change only while attached, but
     * positioning and scaling go ahead either way.
     */
    public void concentricCircleAnimation() {
        int[] num_array = {0, layoutWidth};

        if (random.nextInt(num_array.length) == 0) {
            if (getActivity() != null) {
                view1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.corner_circle));
                view2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.corner_circle));
                view3.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.corner_circle));
                view4.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.corner_circle));
                view5.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.corner_circle));
                view6.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.corner_circle));
            }
            pivotX = 0f;
            pivotY = 0f;
            view1.setX(0);
            view2.setX(0);
            view3.setX(0);
            view4.setX(0);
            view5.setX(0);
            view6.setX(0);
        } else {
            if (getActivity() != null) {
                view1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.corner_circle_right));
                view2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.corner_circle_right));
                view3.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.corner_circle_right));
                view4.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.corner_circle_right));
                view5.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.corner_circle_right));
                view6.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.corner_circle_right));
            }
            pivotX = 1f;
            pivotY = 0f;
            view1.setX(width - view1.getWidth());
            view2.setX(width - view2.getWidth());
            view3.setX(width - view3.getWidth());
            view4.setX(width - view4.getWidth());
            view5.setX(width - view5.getWidth());
            view6.setX(width - view6.getWidth());
        }
        startScaling(pivotX, pivotY);

    }

    /**
     * Makes the six circles visible and grows each one from nothing to full size over 1000 ms,
     * starting 100 ms apart. view6 therefore finishes at 1500 ms, exactly when the posted
     * continueScale runs.
     */
    public void startScaling(float pivotX, float pivotY) {
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);
        view3.setVisibility(View.VISIBLE);
        view4.setVisibility(View.VISIBLE);
        view5.setVisibility(View.VISIBLE);
        view6.setVisibility(View.VISIBLE);
        // These pivot values are fractions of each view's own size.
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation1.setDuration(1000);
        view1.startAnimation(scaleAnimation1);
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation2.setDuration(1000);
        scaleAnimation2.setStartOffset(100);
        view2.startAnimation(scaleAnimation2);
        ScaleAnimation scaleAnimation3 = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation3.setDuration(1000);
        scaleAnimation3.setStartOffset(200);
        view3.startAnimation(scaleAnimation3);
        ScaleAnimation scaleAnimation4 = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation4.setDuration(1000);
        scaleAnimation4.setStartOffset(300);
        view4.startAnimation(scaleAnimation4);
        ScaleAnimation scaleAnimation5 = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation5.setDuration(1000);
        scaleAnimation5.setStartOffset(400);
        view5.startAnimation(scaleAnimation5);
        ScaleAnimation scaleAnimation6 = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation6.setDuration(1000);
        scaleAnimation6.setStartOffset(500);
        view6.startAnimation(scaleAnimation6);
        handler.postDelayed(() -> continueScale(pivotX, pivotY), 1500);

    }

    /**
     * Pulses each circle between full size and 0.7 of it. With repeat count 7 in reverse mode,
     * each animation makes 8 passes of 1000 ms and ends back at full size. The start offsets are
     * 50 ms apart, so view6, with a 250 ms offset, finishes last at 8250 ms.
     */
    public void continueScale(float pivotX, float pivotY) {
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(1f, .7f, 1f, .7f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation1.setDuration(1000);
        scaleAnimation1.setRepeatCount(7);
        scaleAnimation1.setRepeatMode(Animation.REVERSE);
        view1.startAnimation(scaleAnimation1);
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1f, .7f, 1f, .7f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation2.setDuration(1000);
        scaleAnimation2.setStartOffset(50);
        scaleAnimation2.setRepeatCount(7);
        scaleAnimation2.setRepeatMode(Animation.REVERSE);
        view2.startAnimation(scaleAnimation2);
        ScaleAnimation scaleAnimation3 = new ScaleAnimation(1f, .7f, 1f, .7f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation3.setDuration(1000);
        scaleAnimation3.setStartOffset(100);
        scaleAnimation3.setRepeatCount(7);
        scaleAnimation3.setRepeatMode(Animation.REVERSE);
        view3.startAnimation(scaleAnimation3);
        ScaleAnimation scaleAnimation4 = new ScaleAnimation(1f, .7f, 1f, .7f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation4.setDuration(1000);
        scaleAnimation4.setStartOffset(150);
        scaleAnimation4.setRepeatCount(7);
        scaleAnimation4.setRepeatMode(Animation.REVERSE);
        view4.startAnimation(scaleAnimation4);
        ScaleAnimation scaleAnimation5 = new ScaleAnimation(1f, .7f, 1f, .7f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation5.setDuration(1000);
        scaleAnimation5.setStartOffset(200);
        scaleAnimation5.setRepeatCount(7);
        scaleAnimation5.setRepeatMode(Animation.REVERSE);
        view5.startAnimation(scaleAnimation5);
        ScaleAnimation scaleAnimation6 = new ScaleAnimation(1f, .7f, 1f, .7f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation6.setDuration(1000);
        scaleAnimation6.setStartOffset(250);
        scaleAnimation6.setRepeatCount(7);
        scaleAnimation6.setRepeatMode(Animation.REVERSE);
        view6.startAnimation(scaleAnimation6);
        // The listener sits on view6's animation, the last to start, so the reset waits until
        // every circle has finished. It then hides all six and calls concentricCircleAnimation
        // again, which repeats the effect with a freshly chosen corner.
        scaleAnimation6.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.INVISIBLE);
                view3.setVisibility(View.INVISIBLE);
                view4.setVisibility(View.INVISIBLE);
                view5.setVisibility(View.INVISIBLE);
                view6.setVisibility(View.INVISIBLE);
                concentricCircleAnimation();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Rounds to at most two decimals by formatting with "#.##" and parsing the text back.
     * Locale.UK supplies the dot as decimal separator, which Float.valueOf needs, and the pattern
     * has no grouping, so large values carry no commas. 5.678 becomes 5.68, and 5.0 formats as "5"
     * but comes back as the float 5.0.
     */
    public static float roundTWoDecimals(float floatValue) {

        DecimalFormat twoDForm = (DecimalFormat) NumberFormat.getNumberInstance(Locale.UK);
        twoDForm.applyPattern("#.##");
        return Float.valueOf(twoDForm.format(floatValue));
    }

    /**
     * getColor returns the colour at exactly the given index, with no wrap-around. The index must
     * therefore be below the number of colours set, which is four here, one per bar.
     */
    private class MyBarDataSet extends BarDataSet {
        private MyBarDataSet(List<BarEntry> yVals, String label) {
            super(yVals, label);
        }

        @Override
        public int getColor(int index) {
            return mColors.get(index);
        }
    }

}
