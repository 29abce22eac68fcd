/*
 * Shows the end-of-game summary for a memorization round and records its result. onCreateView
 * reads the round's lists, score and remaining lives from the fragment arguments, and the road-map
 * values from the activity's intent. It fills the score fields, saves career total, accuracy, high
 * score and completion through StoreRetrieveDetails, builds one row per scored item and plots the
 * stored accuracy history. Once the page is first laid out, its sections are sized as shares of
 * the page height and the intro animations start. The done button slides the page away and opens
 * HomePageActivity, while the share button captures the root view and hands the image to link
 * sharing.
 */
package com.zensatra.rinapp.memorization;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.CircularTextView;
import com.zensatra.rinapp.supportClasses.RobotoBoldTextView;
import com.zensatra.rinapp.supportClasses.ScreenshotUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

public class MemorizationEndFragment extends BaseFragment {
    RelativeLayout belowLayout;
    /**
     * Chart points built at the end of onCreateView; the 5 is only the starting capacity, not a
     * limit.
     */
    ArrayList<PointValue> list = new ArrayList<>(5);
    View rootView;
    LinearLayout memorizationSubmitLay;
    View congratsViewLine;
    RelativeLayout memorizationEndPage;
    Typeface tf, tfRegular;
    RelativeLayout memorizationCongratsLayout,memorizationPerformanceTextLayout, memorizationContentTextLayout, memorizationScoreContentLayout;
    RelativeLayout memorizationChartLayout, congratsScoreLay;
    LinearLayout memorizationScoreLayout,totalScoreLayout, memorizationContentHolder, levelScoreLayout, bonusScoreLayout;
    ScrollView contentLayout;
    RobotoBoldTextView congratsText;
    AppCompatTextView memBonusScore, memYourScore, memTotalScore, memTotalScoreText, memYourScoreText, memBonusScoreText;


    Handler handler;
    /**
     * Set from the arguments in onCreateView and read later by the done button and the intro
     * animation: above zero counts as a pass, zero or less as a failure.
     */
    private int livesRemaining;
    ImageView memorizationSubmit, memorizationShare;
    /**
     * Copied from the launching intent so the done button can send the player back to the same
     * road-map spot.
     */
    private String roadMapSetId;
    private int fromRoadMapPosition, badgePosition;

    /**
     * The submit bar is hidden before capture so it is not in the screenshot; it is shown again in
     * shareScreenshot on success, or in the else branch when no bitmap comes back.
     */
    View.OnClickListener memorization_share = view -> {
        memorizationSubmitLay.setVisibility(View.INVISIBLE);
        Bitmap b = ScreenshotUtils.getScreenShot(rootView);
        if(null!=b) {
            File file = ScreenshotUtils.store(b, "screenshot.jpg", ScreenshotUtils.getMainDirectoryName(getActivity()));
            shareScreenshot(file);
        }
        else {
            memorizationSubmitLay.setVisibility(View.VISIBLE);
            Toast.makeText(ApplicationClass.getContext(),getString(R.string.failed_img_capture),Toast.LENGTH_SHORT).show();
        }
    };


    View.OnClickListener endPage_submit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> eventData = new HashMap<String, Object>();
            eventData.put("label", "done");
            eventData.put("context", "MemorizationEndFragment");
            Constants.tagEvent("ButtonClick", eventData);

            // Detaching the listener makes a second tap do nothing, so the exit animations and the
            // home page launch run only once.
            v.setOnClickListener(null);
            Constants.playRawFile(R.raw.button);
            // The score header moves up by the full root height and the report moves down by it,
            // so both leave the screen while the submit bar fades; all three last 1000 ms.
            ObjectAnimator contentAnim = ObjectAnimator.ofFloat(congratsScoreLay, "y", -rootView.getHeight());
            contentAnim.setDuration(1000);

            ObjectAnimator reportAnim = ObjectAnimator.ofFloat(contentLayout, "y", rootView.getHeight());
            reportAnim.setDuration(1000);

            ObjectAnimator submitAnim = ObjectAnimator.ofFloat(memorizationSubmitLay, "alpha", 1f, 0f);
            submitAnim.setDuration(1000);

            // Only the header animation has a listener, so navigation happens when it ends; the
            // other two run for the same time and finish together.
            contentAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // For Starting the new Activity.
                    memorizationScoreContentLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                    memorizationSubmitLay.setVisibility(View.GONE);
                    Intent i = new Intent(getActivity(), HomePageActivity.class);
                    // Road-map launches return to tab 2 with the saved position, badge and set id;
                    // other launches go to tab 1 with tabs shown.
                    if (getActivity().getIntent().getExtras().getBoolean("fromRoadMap", false)) {
                        i.putExtra("tabno", 2);
                        i.putExtra("fromRoadMap", true);
                        i.putExtra("fromRoadMapPosition", fromRoadMapPosition);
                        i.putExtra("badgePosition", badgePosition);
                        i.putExtra("roadMapSetId", roadMapSetId);
                    } else {
                        i.putExtra("tabno", 1);
                        i.putExtra("showTabs", true);
                    }

                    // Same pass rule as the completion record: for example 0 lives left gives
                    // hasFailed true, 2 gives false.
                    if(livesRemaining<=0)
                        i.putExtra("hasFailed",true);
                    else
                        i.putExtra("hasFailed",false);

                    startActivity(i);
                    getActivity().finish();
                }
            });
            // If starting throws, the end listener never runs and the page stays, with the done
            // button already detached.
            try {
                contentAnim.start();
                reportAnim.start();
                submitAnim.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_memorization_end, parent, false);
        Constants.tagScreen("Memorisation end fragment");
        tf = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.titillium_semibold));
        tfRegular = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.titillium_regular));
        // Defaults when the extras lack these keys: position 0, badge -1 and an empty set id.
        fromRoadMapPosition = getActivity().getIntent().getExtras().getInt("fromRoadMapPosition");
        badgePosition = getActivity().getIntent().getExtras().getInt("badgePosition", -1);
        roadMapSetId = getActivity().getIntent().getExtras().getString("roadMapSetId", "");

        bonusScoreLayout = rootView.findViewById(R.id.bonus_score_layout);
        levelScoreLayout = rootView.findViewById(R.id.level_score_layout);
        totalScoreLayout = rootView.findViewById(R.id.total_score_layout);

        memorizationEndPage = rootView.findViewById(R.id.memorization_end_page);
        memorizationCongratsLayout = rootView.findViewById(R.id.congrats_text_lay);
        memorizationScoreContentLayout = rootView.findViewById(R.id.mem_score_content_lay);
        memorizationContentTextLayout = rootView.findViewById(R.id.mem_content_text_lay);
        memorizationPerformanceTextLayout = rootView.findViewById(R.id.performance_text_lay);
        memorizationChartLayout = rootView.findViewById(R.id.memorization_chart_lay);
        memorizationScoreLayout = rootView.findViewById(R.id.mem_scoreLayout);
        memorizationContentHolder = rootView.findViewById(R.id.mem_content_holder);
        congratsScoreLay = rootView.findViewById(R.id.cong_score_lay);
        memorizationSubmitLay = rootView.findViewById(R.id.mem_submit_lay);
        contentLayout = rootView.findViewById(R.id.mem_content_report_scroll);
        memorizationSubmit = rootView.findViewById(R.id.submit_memorization);
        memorizationShare = rootView.findViewById(R.id.share_memorization);

        memorizationSubmit.setOnClickListener(endPage_submit);
        memorizationShare.setOnClickListener(memorization_share);

        LineChartView lineChart = (LineChartView) rootView.findViewById(R.id.mem_line_chart_polygraph);
        belowLayout = (RelativeLayout) rootView.findViewById(R.id.below_layout);
        congratsViewLine = rootView.findViewById(R.id.congrats_view);

        StoreRetrieveDetails srd = StoreRetrieveDetails.getInstance();

        // The three lists run in parallel by index: the row loop below walks scoreList and reads
        // the other two at the same index, so when present they must be at least as long as it.
        ArrayList<String> memoryAreaNames = getArguments().getStringArrayList("questionList");
        ArrayList<String> qnAns = getArguments().getStringArrayList("answerList");
        ArrayList<Integer> qnAnsScore = getArguments().getIntegerArrayList("scoreList");

        int score = getArguments().getInt("score");
        livesRemaining = getArguments().getInt("livesRemaining");

        String startTime = getActivity().getIntent().getExtras().getString("startTime");
        String setId = getActivity().getIntent().getExtras().getString("setId");


        congratsText = (RobotoBoldTextView)rootView.findViewById(R.id.congrats_title);
        memBonusScore = rootView.findViewById(R.id.mem_bonus_score);

        memBonusScoreText = rootView.findViewById(R.id.bonus_score_txt);
        memBonusScoreText.setTypeface(tfRegular);
        memBonusScore.setTypeface(tfRegular);

        memYourScore = rootView.findViewById(R.id.mem_your_score);
        memYourScoreText = rootView.findViewById(R.id.your_score_txt);
        memYourScoreText.setTypeface(tfRegular);
        memYourScore.setTypeface(tfRegular);

        memTotalScore = rootView.findViewById(R.id.mem_total_score);
        memTotalScoreText = rootView.findViewById(R.id.total_score_txt);
        memTotalScoreText.setTypeface(tfRegular);
        memTotalScore.setTypeface(tfRegular);

        memYourScore.setText(String.valueOf(score));
        // The bonus is the number of lives left, shown as is.
        memBonusScore.setText(String.valueOf(livesRemaining));

        // The round's total adds the bonus to the score, e.g. score 7 with 2 lives gives 9; the
        // shown total is the value storeCareerTotalScore returns for it, not this sum.
        int total = score + livesRemaining;
        int totalScore = StoreRetrieveDetails.getInstance().storeCareerTotalScore(total);
        memTotalScore.setText(String.valueOf(totalScore));

        // The score goes into the accuracy history as a float; that history is read back as
        // integers for the chart below. getHighScore's return value is not used here.
        srd.storeAccuracyOverTime("memorization", (float) score);
        srd.getHighScore("memorization", score);


        handler = new Handler();

        Picasso.get().load(R.drawable.arrow_right_blue).into(memorizationSubmit);
        Picasso.get().load(R.drawable.share_icon_blue).into(memorizationShare);

        // Heights depend on the page height, which is only known after layout, so sizing waits for
        // the first global layout; the listener removes itself so the sizing and the intro
        // animation happen once.
        memorizationEndPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                memorizationEndPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                congratsScoreLay.setY(0f);
                // The header takes 35% of the page, the congrats title 15% and the score row 20%;
                // the report starts where the header ends, at 35%, and is 60% tall, and the chart
                // gets a fifth. For a 1600 px page: header 560, report at y 560 and 960 tall,
                // chart 320.
                congratsScoreLay.getLayoutParams().height = (memorizationEndPage.getHeight() * 35) / 100;
                congratsScoreLay.invalidate();
                congratsScoreLay.requestLayout();

                memorizationCongratsLayout.getLayoutParams().height = (memorizationEndPage.getHeight() * 15) / 100;
                memorizationCongratsLayout.invalidate();
                memorizationCongratsLayout.requestLayout();

                memorizationScoreLayout.getLayoutParams().height = (memorizationEndPage.getHeight() * 20) / 100;
                memorizationScoreLayout.invalidate();
                memorizationScoreLayout.requestLayout();

                contentLayout.setY((memorizationEndPage.getHeight() * 35) / 100);
                contentLayout.getLayoutParams().height = (memorizationEndPage.getHeight() * 60) / 100;
                contentLayout.invalidate();
                contentLayout.requestLayout();


                memorizationChartLayout.getLayoutParams().height = (memorizationEndPage.getHeight()) / 5;
                memorizationChartLayout.invalidate();
                memorizationChartLayout.requestLayout();

                startLoadingAnimation();
            }
        });

        // The completion record uses setId with an ME suffix and counts as passed when any lives
        // remain; the answer list and the start time from the intent go with it.
        srd.storeGameCompletion(this, setId + "ME", livesRemaining>0 ? true : false, qnAns, "Memorization", score, startTime, Constants.getCurrentTime());

        // Each score entry adds a vertical pair of texts, item name in semibold and answer in
        // regular; zero height with weight 1 makes the rows share the holder's height equally,
        // with 10 dp around each row and 5 px around each text.
        if (qnAnsScore != null) {
            // The index ties each score to the name and answer at the same position.
            int index = 0;
            for (Integer iteratorAns : qnAnsScore) {
                int value = iteratorAns;
                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                int margin = CircularTextView.convertDptoPixels(getActivity(), 10);
                lps.setMargins(margin, margin, margin, margin);
                lps.weight = 1f;

                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.setMargins(5, 5, 5, 5);

                TextView valueTV = new TextView(getActivity());
                // A missing name or answer list leaves that text empty rather than skipping the
                // row.
                if (memoryAreaNames != null)
                    valueTV.setText(memoryAreaNames.get(index));
                valueTV.setTextColor(Color.WHITE);
                float TextSize = getResources().getDimension(R.dimen.medium_text);
                valueTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSize);
                valueTV.setTypeface(tf);


                TextView valueTV2 = new TextView(getActivity());
                if (qnAns != null) {
                    valueTV2.setText(qnAns.get(index));
                }
                valueTV2.setTextColor(Color.WHITE);
                float TextSize2 = getResources().getDimension(R.dimen.medium_text);
                valueTV2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSize2);
                valueTV2.setTypeface(tfRegular);

                linearLayout.addView(valueTV, ll);
                linearLayout.addView(valueTV2, ll);

                memorizationContentHolder.addView(linearLayout, lps);
                index++;
            }
        }


        // A single stored score is padded with a point at the origin so the line has two ends,
        // e.g. [8] becomes (0,0) and (1,8); otherwise each score sits at its index on x, and an
        // empty history gives an empty line.
        ArrayList<Integer> setScoresArray = srd.retrieveAccuracyOverTime("memorization");

        if (setScoresArray.size() == 1) {
            list.add(new PointValue(0, 0));
            list.add(new PointValue(1, setScoresArray.get(0)));
        } else {
            for (int i = 0; i < setScoresArray.size(); ++i) {
                list.add(new PointValue(i, setScoresArray.get(i)));
            }
        }
        List<Line> lines = new ArrayList<Line>();
        int dataColor = Color.parseColor("#ffffff");
        // White line with points, straight segments, no labels and an opaque fill under it.
        Line line = new Line(list)
                .setColor(dataColor)
                .setFilled(true)
                .setHasPoints(true)
                .setStrokeWidth(2)
                .setAreaTransparency(255)
                .setCubic(false)
                .setHasLabels(false);
        lines.add(line);

        LineChartData data = new LineChartData(lines);

        lineChart.setLineChartData(data);

        return rootView;
    }

    /**
     * Shows the submit bar hidden by the share listener, builds the share message and passes it
     * with the image to Constants.generateBranchLink.
     */
    private void shareScreenshot(File file) {
        memorizationSubmitLay.setVisibility(View.VISIBLE);
        StoreRetrieveDetails srd = StoreRetrieveDetails.getInstance();
        String userName = "";

        // The name falls back from the user model's first name to the stored userName, and then to
        // User when that is empty.
        if (srd.userModelComplete.getFirstName() != null) {
            userName = srd.userModelComplete.getFirstName();
        } else {
            userName = srd.getStringUserDetails("userName", "");
            if (userName.equalsIgnoreCase(""))
                userName = "User";
        }

        // The level is the setNo extra; getInt gives 0 when the key is missing.
        String message = userName + " is now at level " + getActivity().getIntent().getExtras().getInt("setNo") +" on Rin Shine Academy! Can you beat that?";
        Constants.generateBranchLink(getActivity(), file, message);
    }

    /**
     * Fades the score content in over 1000 ms; everything else starts when that fade starts, not
     * when it ends.
     */
    private void startLoadingAnimation() {
        ObjectAnimator fade = ObjectAnimator.ofFloat(memorizationScoreContentLayout, "alpha", 0f, 1f);
        fade.setDuration(1000);
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                memorizationScoreContentLayout.setVisibility(View.VISIBLE);

                // Lives left pick the title and sound: a pass gets the congratulations text and
                // jingle, otherwise the nice-try text and sound.
                if(livesRemaining > 0){
                    congratsText.setText((String)getResources().getText(R.string.congrats_ending_page));
                    Constants.playRawFile(R.raw.rin_jingle);
                }else {
                    congratsText.setText((String) getResources().getText(R.string.nicetry_ending_page));
                    Constants.playRawFile(R.raw.nice_try3);
                }

                congratsText.setVisibility(View.VISIBLE);
                // The title starts at zero scale and grows to full size over 700 ms with an
                // overshoot, so it goes slightly past its size before settling.
                congratsText.setScaleX(0.0f);
                congratsText.setScaleY(0.0f);
                congratsText.animate().scaleX(1).setDuration(700).setInterpolator(new OvershootInterpolator()).withLayer().start();
                congratsText.animate().scaleY(1).setDuration(700).setInterpolator(new OvershootInterpolator()).withLayer().start();


                // These four fades start together, in parallel with the content fade.
                fadeInContentAnimation(memorizationSubmitLay);
                fadeInContentAnimation(contentLayout);
                fadeInContentAnimation(congratsViewLine);
                fadeInContentAnimation(memorizationScoreLayout);
            }
        });
        fade.start();
    }

    /**
     * Makes the view visible as its fade starts, so it appears from transparent instead of at full
     * opacity.
     */
    private void fadeInContentAnimation(final View v) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
        fade.setDuration(1000);
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                v.setVisibility(View.VISIBLE);
            }
        });
        fade.start();
    }

    /**
     * Sends a screen view hit to the application's Google Analytics tracker on every resume, not
     * only on the first show.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Obtain the shared Tracker instance.
        ApplicationClass application = (ApplicationClass) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("memorization_end");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
