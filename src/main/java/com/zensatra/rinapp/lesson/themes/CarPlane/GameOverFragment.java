/*
 * Shows the result screen at the end of a car- or plane-themed lesson: a win or retry headline,
 * level, bonus and total scores, and a four-bar chart of reading, speaking, writing and listening
 * with each skill's signed change. onCreate reads the theme, onCreateView binds and styles the
 * views and keeps the best level score, and a one-time layout listener sizes sections from the
 * screen height before calling startAnimation. The next button slides the layers away and, when
 * the score slide ends, opens the review screen or the home page. A share button captures the view
 * as an image for a link with a short message.
 */
package com.zensatra.rinapp.lesson.themes.CarPlane;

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
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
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
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Needs a ThemeActivity host whose intent carries extras, and arguments holding "setId", "hasWon"
 * and "themeSelector". It also changes views owned by the activity: the theme layers, proceed_fab
 * and background_layout.
 */
public class GameOverFragment extends BaseFragment {
    private RelativeLayout backgroundLayout;
    RelativeLayout viewLayout;
    private RobotoBoldTextView niceTryTextFirst;
    TextView bonusScore, levelScore, totalScore;
    FloatingActionButton proceedFab;
    private FloatingActionButton shareProgressImage;
    private FloatingActionButton nextButton;
    private FrameLayout planeThemeLayout, carThemeLayout, planeScrollLayout, carScrollLayout;
    /**
     * 0 selects the car styling, with dark sections and white chart labels; any other value shows
     * the plane layers. onCreate sets it before the view is built.
     */
    int selectedTheme;
    private BarChart barChart;
    private TextView progressBarTitle;
    private LinearLayout scoreSection, mainBackground;
    private LinearLayout topCommonLayout;
    RelativeLayout scoreSectionParent;
    private RelativeLayout commonLayoutBelow, shareProgressLayout;
    private AppCompatTextView readingTitleText;
    private AppCompatTextView speakingTitleText;
    private AppCompatTextView writingTitleText;
    private AppCompatTextView listeningTitleText;
    private TextView readingData, speakingData, writingData, listeningData;
    private View dashLine, dashLine2;
    private View scoreDash1, scoreDash2;
    /**
     * Change labels for the four bars, in chart order: reading, speaking, writing, listening.
     * startAnimation fills them and NewValueFormatter hands them out in this order, so the
     * entries, colours and this array must keep one order.
     */
    String[] percentViewString = new String[4];

    /**
     * Preference file that keeps the highest level score of each set, under "lesson" followed by
     * the set id.
     */
    SharedPreferences userSetScore;
    SharedPreferences.Editor editor;

    /**
     * Passed back to HomePageActivity when the lesson was opened from the road map
     */
    private int fromRoadMapPosition;
    /**
     * Reads as -1 when the intent has no "badgePosition"; it is forwarded unchanged to
     * HomePageActivity.
     */
    private int badgePosition;
    /**
     * Empty when absent; it is forwarded only with the road-map extras.
     */
    private String roadMapSetId;

    /**
     * Full display height in pixels, used by the layout listener to size sections as percentages
     * of the screen.
     */
    private int screenHeight;
    private ThemeViewModel themeViewModel;


    String setId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.game_over_fragment, container, false);
        Constants.tagScreen("game over cap plane");
        // Regular typeface loaded from assets for the four skill titles; the asset path comes from
        // a string resource.
        Typeface skillTextStyle = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.titillium_regular));
        // The view model is scoped to the activity, so the scores and skill percentages read here
        // are the ones the lesson screens left in it.
        themeViewModel = ViewModelProviders.of(getActivity()).get(ThemeViewModel.class);
        setId = getArguments().getString("setId");
        userSetScore = getActivity().getSharedPreferences("userSetScore", 0);

        // getExtras() is used without a null check, so the host intent must carry extras; a
        // missing "fromRoadMapPosition" reads as 0.
        fromRoadMapPosition = getActivity().getIntent().getExtras().getInt("fromRoadMapPosition");
        badgePosition = getActivity().getIntent().getExtras().getInt("badgePosition", -1);
        roadMapSetId = getActivity().getIntent().getExtras().getString("roadMapSetId", "");

        viewLayout = rootView.findViewById(R.id.viewLayout);
        scoreSectionParent = rootView.findViewById(R.id.score_sec_parent);
        mainBackground = rootView.findViewById(R.id.bg);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Only one pair of theme layouts is looked up, chosen by noScrollingImageView. The other
        // pair stays null, so every later use must branch on the same flag.
        if (!(((ThemeActivity) getActivity()).noScrollingImageView)) {
            carScrollLayout = getActivity().findViewById(R.id.car_theme_scroll);
            planeScrollLayout = getActivity().findViewById(R.id.plane_theme_scroll);
        } else {
            carThemeLayout = getActivity().findViewById(R.id.car_theme_layout);
            planeThemeLayout = getActivity().findViewById(R.id.plane_theme_layout);
        }
        niceTryTextFirst = rootView.findViewById(R.id.txtv_NiceTry_first);
        barChart = rootView.findViewById(R.id.bar_chart);
        progressBarTitle = rootView.findViewById(R.id.top_progress);
        scoreSection = rootView.findViewById(R.id.score_sec);
        topCommonLayout = rootView.findViewById(R.id.top_common_layout);
        levelScore = rootView.findViewById(R.id.level_scr);
        bonusScore = rootView.findViewById(R.id.bonus_score);
        totalScore = rootView.findViewById(R.id.total_score);
        // Belongs to the activity; the exit handler turns it white before the layers slide away.
        backgroundLayout = getActivity().findViewById(R.id.background_layout);
        nextButton = rootView.findViewById(R.id.proceed);
        // proceed_fab is the activity's button, while nextButton ("proceed") lives in this
        // fragment's layout.
        proceedFab = getActivity().findViewById(R.id.proceed_fab);
        speakingData = rootView.findViewById(R.id.speaking_data);
        readingData = rootView.findViewById(R.id.reading_data);
        writingData = rootView.findViewById(R.id.writing_data);
        listeningData = rootView.findViewById(R.id.listening_data);
        shareProgressImage = rootView.findViewById(R.id.share_progress_image);
        commonLayoutBelow = rootView.findViewById(R.id.common_layout_below);
        shareProgressLayout = rootView.findViewById(R.id.share_progress_layout);
        readingTitleText = rootView.findViewById(R.id.reading_title_text);
        speakingTitleText = rootView.findViewById(R.id.speaking_title_text);
        writingTitleText = rootView.findViewById(R.id.writing_title_text);
        listeningTitleText = rootView.findViewById(R.id.listening_title_text);
        // The share button stays hidden unless the intent's "type" equals "Review", ignoring case.
        if (getActivity().getIntent().getExtras().getString("type", "").equalsIgnoreCase("Review"))
            shareProgressImage.show();

        dashLine = rootView.findViewById(R.id.dash_line);
        dashLine2 = rootView.findViewById(R.id.dash_line2);
        scoreDash1 = rootView.findViewById(R.id.score_dash1);
        scoreDash2 = rootView.findViewById(R.id.score_dash2);

        // Each skill title shrinks uniformly from 14 dp down to 8 dp in 1 dp steps, so long titles
        // fit. The bounds are converted to pixels first, hence COMPLEX_UNIT_PX.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(readingTitleText,
                CircularTextView.convertDptoPixels(getContext(), 8), CircularTextView.convertDptoPixels(getContext(), 14),
                CircularTextView.convertDptoPixels(getContext(), 1), TypedValue.COMPLEX_UNIT_PX);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(speakingTitleText,
                CircularTextView.convertDptoPixels(getContext(), 8), CircularTextView.convertDptoPixels(getContext(), 14),
                CircularTextView.convertDptoPixels(getContext(), 1), TypedValue.COMPLEX_UNIT_PX);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(writingTitleText,
                CircularTextView.convertDptoPixels(getContext(), 8), CircularTextView.convertDptoPixels(getContext(), 14),
                CircularTextView.convertDptoPixels(getContext(), 1), TypedValue.COMPLEX_UNIT_PX);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(listeningTitleText,
                CircularTextView.convertDptoPixels(getContext(), 8), CircularTextView.convertDptoPixels(getContext(), 14),
                CircularTextView.convertDptoPixels(getContext(), 1), TypedValue.COMPLEX_UNIT_PX);

        readingTitleText.setTypeface(skillTextStyle);
        speakingTitleText.setTypeface(skillTextStyle);
        writingTitleText.setTypeface(skillTextStyle);
        listeningTitleText.setTypeface(skillTextStyle);

        // Fades the activity's proceed button out over one second; tapping next hides it outright.
        proceedFab.animate().alpha(0).setDuration(1000).withLayer().start();

        // hasWon defaults to false, so a missing flag shows the retry headline, plays the retry
        // sound and reports hasFailed as true.
        boolean hasWon = getArguments().getBoolean("hasWon", false);
        if (hasWon) {
            niceTryTextFirst.setText(getResources().getText(R.string.congrats_ending_page));
        } else {
            niceTryTextFirst.setText(getResources().getText(R.string.nicetry_ending_page));
        }

        // Writes the theme read in onCreate back into the arguments under the same key.
        getArguments().putInt("themeSelector", selectedTheme);
        // theme 0 is the car theme
        if (selectedTheme == 0) {
            changeTextColors();
            if (!(((ThemeActivity) getActivity()).noScrollingImageView)) {
                carScrollLayout.setVisibility(View.VISIBLE);
                planeScrollLayout.setVisibility(View.GONE);
            } else {
                carThemeLayout.setVisibility(View.VISIBLE);
                planeThemeLayout.setVisibility(View.GONE);
            }
        } else {
            if (!(((ThemeActivity) getActivity()).noScrollingImageView)) {
                carScrollLayout.setVisibility(View.GONE);
                planeScrollLayout.setVisibility(View.VISIBLE);
            }else {
                carThemeLayout.setVisibility(View.GONE);
                planeThemeLayout.setVisibility(View.VISIBLE);
            }
        }


        StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();

        //assign score values
        levelScore.setText(String.valueOf(themeViewModel.getLevelScore()));
        bonusScore.setText(String.valueOf(themeViewModel.getBonusScore()));
        // Shows the value storeCareerTotalScore returns when it is passed 0.
        totalScore.setText(String.valueOf(
                storeRetrieveDetails.storeCareerTotalScore(
                        0)));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proceedFab.hide();

                Constants.playRawFile(R.raw.button);
                // The fragment can already be detached when the tap is handled. Without the
                // activity, none of the views or intents below can be used.
                if (getActivity() == null) {
                    return;
                }
                // Clearing the listener makes the exit run once. Otherwise a second tap during the
                // 800 ms slide would start the animations and the next activity again.
                nextButton.setOnClickListener(null);

                backgroundLayout.setBackgroundResource(R.color.white);
                if (!(((ThemeActivity) getActivity()).noScrollingImageView)) {

                    // Moves each theme layer up by its own height plus the root view's top offset,
                    // which carries it past the top edge. The hidden layer of the pair moves as
                    // well.
                    ObjectAnimator planePropertyAnim = ObjectAnimator.ofFloat(planeScrollLayout, "translationY",
                            -rootView.getTop() - planeScrollLayout.getHeight());
                    planePropertyAnim.setDuration(800);

                    planePropertyAnim.start();
                    ObjectAnimator carPropertyAnim = ObjectAnimator.ofFloat(carScrollLayout, "translationY",
                            -rootView.getTop() - carScrollLayout.getHeight());
                    carPropertyAnim.setDuration(800);

                    carPropertyAnim.start();
                }else {

                    ObjectAnimator planePropertyAnim = ObjectAnimator.ofFloat(planeThemeLayout, "translationY",
                            -rootView.getTop() - planeThemeLayout.getHeight());
                    planePropertyAnim.setDuration(800);

                    planePropertyAnim.start();
                    ObjectAnimator carPropertyAnim = ObjectAnimator.ofFloat(carThemeLayout, "translationY",
                            -rootView.getTop() - carThemeLayout.getHeight());
                    carPropertyAnim.setDuration(800);

                    carPropertyAnim.start();
                }

                // The top block slides up by its height while the score block slides down by its
                // height. Both last 800 ms, so the two parts leave in opposite directions at the
                // same pace.
                ObjectAnimator topCommonLayoutPropertyAnim = ObjectAnimator.ofFloat(topCommonLayout, "translationY",
                        -topCommonLayout.getHeight());
                topCommonLayoutPropertyAnim.setDuration(800);

                ObjectAnimator scoreSectionPropertyAnim = ObjectAnimator.ofFloat(scoreSectionParent, "translationY",
                        scoreSectionParent.getHeight());

                scoreSectionPropertyAnim.setDuration(800);

                // Navigation waits for the score slide to end. Because both slides share one
                // duration, the screen is empty by then.
                scoreSectionPropertyAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Review-practice sets return to ReviewActivity; every other case goes to
                        // HomePageActivity. Either way this activity is finished, so back does not
                        // return to the result screen.
                        if (getActivity() instanceof ThemeActivity && themeViewModel.isReviewPracticeSet()) {
                            Intent intent = new Intent(getActivity(), ReviewActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            Intent i = new Intent(getActivity(), HomePageActivity.class);
                            i.putExtra("completed module", 0);
                            // A fixed set id is used when the intent has no "set_id".
                            i.putExtra("set_id", getActivity().getIntent().getExtras().getString("set_id", "GEBL03"));
                            // Road-map launches reopen tab 2 with the position, badge and set id
                            // they came with. Other launches ask for tab 1 with tabs shown.
                            if (getActivity().getIntent().getExtras().getBoolean("fromRoadMap", false)) {
                                i.putExtra("tabno", 2);
                                i.putExtra("fromRoadMapPosition", fromRoadMapPosition);
                                i.putExtra("fromRoadMap", true);
                                i.putExtra("badgePosition", badgePosition);
                                i.putExtra("roadMapSetId", roadMapSetId);
                            } else {
                                i.putExtra("showTabs", true);
                                i.putExtra("tabno", 1);
                            }
                            // hasFailed is the inverse of hasWon.
                            if (getArguments().getBoolean("hasWon", false)) {
                                i.putExtra("hasFailed", false);
                            } else {
                                i.putExtra("hasFailed", true);
                            }
                            startActivity(i);
                            getActivity().finish();
                        }
                    }
                });
                topCommonLayoutPropertyAnim.start();
                scoreSectionPropertyAnim.start();

            }
        });

        // Sizing waits for the first layout pass of the background. The listener removes itself
        // first, so later passes, including those caused by its own requestLayout calls, don't run
        // it again.
        mainBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mainBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Heights are screen percentages in integer arithmetic. On a 2000 px screen the
                // top view gets 300 px, the score section 360 px and each score divider 160 px.
                viewLayout.getLayoutParams().height = (screenHeight * 15) / 100;
                viewLayout.invalidate();
                viewLayout.requestLayout();

                scoreSection.getLayoutParams().height = (screenHeight * 18) / 100;
                scoreSection.invalidate();
                scoreSection.requestLayout();

                scoreDash1.getLayoutParams().height = (screenHeight * 8) / 100;
                scoreDash1.invalidate();
                scoreDash1.requestLayout();

                scoreDash2.getLayoutParams().height = (screenHeight * 8) / 100;
                scoreDash2.invalidate();
                scoreDash2.requestLayout();
                // The headline, chart and fades start only after sizing, so they animate in the
                // final layout.
                startAnimation();
            }
        });

        //updating user score data on local;
        if (themeViewModel.getLevelScore() > userSetScore.getInt("lesson" + setId, 0)) {
            // Only a strictly higher score is stored. With 40 saved, a new 40 leaves it alone and
            // 55 replaces it; because the default is 0, a first score of 0 is never written.
            editor = userSetScore.edit();
            editor.putInt("lesson" + setId, themeViewModel.getLevelScore());
            editor.apply();
            editor.commit();
        }

        // Both buttons become invisible before the capture so they are not in the image. They come
        // back after sharing or after a failed capture.
        shareProgressImage.setOnClickListener(view -> {
            nextButton.setVisibility(View.INVISIBLE);
            shareProgressImage.setVisibility(View.INVISIBLE);
            Bitmap bitmap = ScreenshotUtils.getScreenShot(rootView);

            // A null bitmap means the capture failed, so the buttons return and a short toast
            // reports it.
            if (bitmap != null) {
                File file = ScreenshotUtils.store(bitmap, "screenshot.jpg",
                        ScreenshotUtils.getMainDirectoryName(getActivity()));
                shareScreenshot(file);
            } else {
                nextButton.show();
                shareProgressImage.show();
                Toast.makeText(getActivity(), getString(R.string.failed_img_capture), Toast.LENGTH_SHORT).show();
            }
        });

        return rootView;
    }

    /**
     * Restores the buttons hidden for the capture, picks a display name and passes the image file
     * and message to Constants.generateBranchLink.
     */
    private void shareScreenshot(File file) {
        nextButton.show();
        shareProgressImage.show();
        StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        String userName = storeRetrieveDetails.userModelComplete.getFirstName();
        // Names are tried in order: the first name from the user model; if that is null, the
        // stored "userName"; if that is empty, "User". An empty first name is used as is.
        if (userName == null) {
            userName = storeRetrieveDetails.getStringUserDetails("userName", "");
            if (userName.equalsIgnoreCase("")) {
                userName = "User";
            }
        }
        // The level number is the intent's "setNo", which reads as 0 when absent.
        String shareText = userName + " is now at level " + this.getActivity().getIntent().getExtras().getInt("setNo") + " on Glow Learning Hub! Can you beat that?";
        Constants.generateBranchLink(this.getActivity(), file, shareText);
    }


    /**
     * Used while the bars grow. Every value label is empty, so no numbers show until
     * startAnimation swaps in NewValueFormatter.
     */
    public class FirstValueFormatter implements ValueFormatter {
        public FirstValueFormatter() {
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return "";
        }
    }

    /**
     * Returns the given labels one after another, one per drawn value.
     */
    public class NewValueFormatter implements ValueFormatter {

        /**
         * The index is advanced before it is read, so the first call returns mValues[0]. After the
         * last label it starts again at mValues[0], so each redraw gets the labels in order.
         */
        private final String[] mValues;
        private int index = -1;

        public NewValueFormatter(String[] values) {
            this.mValues = values;
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // With four labels and index 3, the next call gives (3 + 1) % 4 = 0, so the fifth call
            // returns the first label again.
            index = (index + 1) % mValues.length;

            if (index >= 0 && index < mValues.length) {
                return mValues[index];
            } else return "0.0";
        }
    }

    /**
     * Dark styling for the car theme: sections turn black, values and titles take light text
     * colours, dividers turn grey, and both buttons take the road colour. It does nothing when the
     * fragment has no context.
     */
    private void changeTextColors() {
        if (getContext() != null) {
            commonLayoutBelow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            progressBarTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.light_primary_text));
            readingData.setTextColor(ContextCompat.getColor(getContext(), R.color.light_primary_text));
            speakingData.setTextColor(ContextCompat.getColor(getContext(), R.color.light_primary_text));
            writingData.setTextColor(ContextCompat.getColor(getContext(), R.color.light_primary_text));
            listeningData.setTextColor(ContextCompat.getColor(getContext(), R.color.light_primary_text));
            readingTitleText.setTextColor(ContextCompat.getColor(getContext(), R.color.light_secondary_text));
            speakingTitleText.setTextColor(ContextCompat.getColor(getContext(), R.color.light_secondary_text));
            writingTitleText.setTextColor(ContextCompat.getColor(getContext(), R.color.light_secondary_text));
            listeningTitleText.setTextColor(ContextCompat.getColor(getContext(), R.color.light_secondary_text));
            scoreSection.setBackgroundResource(R.color.black);
            shareProgressLayout.setBackgroundResource(R.color.black);
            dashLine.setBackgroundResource(R.color.default_grey);
            dashLine2.setBackgroundResource(R.color.default_grey);
            scoreDash1.setBackgroundResource(R.color.default_grey);
            scoreDash2.setBackgroundResource(R.color.default_grey);
            shareProgressImage.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.road_theme)));
            nextButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.road_theme)));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Google Analytics screen tracking
        Tracker gTracker = ((ApplicationClass) getActivity().getApplication()).getDefaultTracker();
        // Sends a screen view each time the fragment resumes, not only the first time it is shown.
        gTracker.setScreenName("game over carplane");
        gTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * Runs once, from the layout listener after sizing. It pops the headline in, plays the win or
     * retry sound, builds the chart and its change labels, fills the percentage texts and fades in
     * the lower sections.
     */
    public void startAnimation() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        niceTryTextFirst.setVisibility(View.VISIBLE);
        // The headline starts at zero scale and grows to full size over 700 ms, overshooting
        // slightly before it settles.
        niceTryTextFirst.setScaleX(0.0f);
        niceTryTextFirst.setScaleY(0.0f);

        niceTryTextFirst.animate().scaleX(1.0f).setDuration(700).setInterpolator(new OvershootInterpolator()).withLayer().start();
        niceTryTextFirst.animate().scaleY(1.0f).setDuration(700).setInterpolator(new OvershootInterpolator()).withLayer().start();

        boolean hasWon = getArguments().getBoolean("hasWon", false);
        if (hasWon) {
            Constants.playRawFile(R.raw.rin_jingle);
        } else {
            Constants.playRawFile(R.raw.nice_try4);
        }

        // Each change is the value fetched with false, which is also the bar height, minus the
        // value fetched with true, both as fractions.
        float speakingDiff = themeViewModel.getSkillsPercent(false, "speaking") - themeViewModel.getSkillsPercent(true, "speaking");

        float readingDiff = themeViewModel.getSkillsPercent(false, "reading") - themeViewModel.getSkillsPercent(true, "reading");

        float writingDiff = themeViewModel.getSkillsPercent(false, "writing") - themeViewModel.getSkillsPercent(true, "writing");

        float listeningDiff = themeViewModel.getSkillsPercent(false, "listening") - themeViewModel.getSkillsPercent(true, "listening");
        // Only positive changes get a "+"; zero and negative changes print as formatted. For
        // example, 0.62 minus 0.50 times 100 is about 12, rounded to 12.0 and shown as "+12.0%";
        // an unchanged skill shows "0.0%".
        if (readingDiff > 0) {
            float percentValue = roundTWoDecimals(readingDiff * 100);
            percentViewString[0] = String.format("+%s%%",percentValue);
        } else {
            float percentValue = roundTWoDecimals(readingDiff * 100);
            percentViewString[0] = String.format("%s%%",percentValue);
        }
        if (speakingDiff > 0) {
            float percentValue = roundTWoDecimals(speakingDiff * 100);
            percentViewString[1] = String.format("+%s%%",percentValue);
        } else {
            float percentValue = roundTWoDecimals(speakingDiff * 100);
            percentViewString[1] = String.format("%s%%",percentValue);
        }
        if (writingDiff > 0) {
            float percentValue = roundTWoDecimals(writingDiff * 100);
            percentViewString[2] = String.format("+%s%%",percentValue);
        } else {
            float percentValue = roundTWoDecimals(writingDiff * 100);
            percentViewString[2] = String.format("%s%%",percentValue);
        }
        if (listeningDiff > 0) {
            float percentValue = roundTWoDecimals(listeningDiff * 100);
            percentViewString[3] =  String.format("+%s%%", percentValue);
        } else {
            float percentValue = roundTWoDecimals(listeningDiff * 100);
            percentViewString[3] =  String.format("%s%%",percentValue);
        }

        // These values become the bar heights. The left axis is fixed to 0..1, so they are treated
        // as fractions of a full bar.
        float speakingCurrent = themeViewModel.getSkillsPercent(false, "speaking");
        float readingCurrent = themeViewModel.getSkillsPercent(false, "reading");
        float writingCurrent = themeViewModel.getSkillsPercent(false, "writing");
        float listeningCurrent = themeViewModel.getSkillsPercent(false, "listening");

        final BarData barData;
        List<BarEntry> entries = new ArrayList<>();
        // The x positions 0 to 3 fix the bar order as reading, speaking, writing, listening,
        // matching the colour array and percentViewString.
        entries.add(new BarEntry(0f, readingCurrent));
        entries.add(new BarEntry(1f, speakingCurrent));
        entries.add(new BarEntry(2f, writingCurrent));
        entries.add(new BarEntry(3f, listeningCurrent));
        // MyBarDataSet gives each bar the colour at its own index, so the four entries need the
        // four colours set below.
        BarDataSet dataSet = new MyBarDataSet(entries, "Bar 1");
        int[] colors = new int[4];
        colors[0] = ContextCompat.getColor(getContext(), R.color.reading_bar);
        colors[1] = ContextCompat.getColor(getContext(), R.color.speaking_bar);
        colors[2] = ContextCompat.getColor(getContext(), R.color.writing_bar);
        colors[3] = ContextCompat.getColor(getContext(), R.color.listening_bar);

        dataSet.setColors(colors);
        dataSet.setLabel("");
        dataSet.setDrawValues(true);
        dataSet.setValueTextSize(15);
        // White labels suit the car theme's black background; black labels are used otherwise.
        if (selectedTheme == 0) {
            dataSet.setValueTextColor(Color.WHITE);
        }else {
            dataSet.setValueTextColor(Color.BLACK);
        }

        final YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setTextSize(12.0f);
        // The axis is fixed at 0 to 1, so a skill at 1 fills the chart height whatever the other
        // values are.
        leftAxis.setAxisMinValue(0);
        leftAxis.setAxisMaxValue(1);
        leftAxis.setGranularity(1f);
        leftAxis.setLabelCount(10, true);

        // The chart starts with empty labels; values appear only after the delayed swap below.
        barData = new BarData(dataSet);
        barData.setValueFormatter(new FirstValueFormatter());
        barData.setBarWidth(0.8f);
        // Adds half a slot at each end, so x runs from -0.5 to 3.5. With a bar width of 0.8, the
        // outer bars end 0.1 from the edges.
        barChart.getXAxis().setAxisMinValue(barData.getXMin() - 0.5f);
        barChart.getXAxis().setAxisMaxValue(barData.getXMax() + 0.5f);
        // Removing the touch listener and disabling the axes, grid, legend and description leaves
        // only the bars and their labels.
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
        barChart.setDrawValueAboveBar(true);
        barChart.setData(barData);
        barChart.invalidate();

        // The texts show whole percentages in US format, with Formatter rounding half up: 0.625
        // gives "63%".
        speakingData.setText(String.format(Locale.US, "%.0f%%", speakingCurrent * 100));
        readingData.setText(String.format(Locale.US, "%.0f%%", readingCurrent * 100));
        writingData.setText(String.format(Locale.US, "%.0f%%", writingCurrent * 100));
        listeningData.setText(String.format(Locale.US, "%.0f%%", listeningCurrent * 100));

        // Each section becomes visible at zero alpha and fades in over one second, the same time
        // the chart takes to grow.
        scoreSection.setVisibility(View.VISIBLE);
        scoreSection.setAlpha(0.0f);
        scoreSection.animate()
                .alpha(1.0f).setDuration(1000).withLayer().start();

        shareProgressLayout.setVisibility(View.VISIBLE);
        shareProgressLayout.setAlpha(0.0f);
        shareProgressLayout.animate()
                .alpha(1.0f).setDuration(1000).withLayer().start();

        commonLayoutBelow.setVisibility(View.VISIBLE);
        commonLayoutBelow.setAlpha(0.0f);
        commonLayoutBelow.animate()
                .alpha(1.0f).setDuration(1000).withLayer().start();


        barChart.setVisibility(View.VISIBLE);

        barChart.animateXY(1000, 1000);
        // once the bars have grown, label them with the change in each skill
        Handler handler = new Handler();
        // The delay equals the 1000 ms chart animation. NewValueFormatter returns labels by call
        // order, so it relies on the chart drawing the values in x order.
        handler.postDelayed(() -> {
            barData.setValueFormatter(new NewValueFormatter(percentViewString));
            barChart.invalidate();
        }, 1000);


        // Shown as soon as the animations start, without waiting for the fades to finish.
        nextButton.show();
    }

    /**
     * getColor returns the colour stored at the entry's own index, so the colour list needs one
     * colour for every bar.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the theme is known when the view is built. Without
        // arguments, the car theme (0) is used.
        Bundle bundle = getArguments();
        if (bundle != null)
            selectedTheme = bundle.getInt("themeSelector");
        else
            selectedTheme = 0;
    }

    private ThemeActivity themeActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This overload always forwards to onAttachToContext.
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and above, forwarding is left to onAttach(Context); this overload forwards
        // only below that level.
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        // Stores the host as a ThemeActivity whenever it is a FragmentActivity, so the cast needs
        // the host to be a ThemeActivity.
        if (context instanceof FragmentActivity) {
            themeActivity = (ThemeActivity) context;
        }
    }

    /**
     * Rounds to at most two decimals by formatting to text and parsing it back. The UK locale
     * gives a '.' separator and the pattern has no grouping, so Float.valueOf can read the result.
     * Rounding is half-even, DecimalFormat's default. For example, 12.3456 becomes "12.35" and
     * then 12.35, and 5.0 becomes "5" and then 5.0.
     */
    public static float roundTWoDecimals(float value) {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.UK);
        decimalFormat.applyPattern("#.##");
        String format = decimalFormat.format(value);
        return Float.valueOf(format);
    }
}
