/*
 * Builds the end-of-round screen for the flip game and records the round's results. onCreateView
 * reads the score, remaining lives and the question, answer and score lists from the fragment
 * arguments, and reads road-map and set details from the host activity's intent extras. It passes
 * the results to StoreRetrieveDetails, lists each question with its answer, and plots the stored
 * "flip" accuracy series as a line chart. After the first layout pass it sizes the title, score
 * strip and chart from the page height and starts the fade and scale animations. The submit button
 * slides the panels away, fades the background, then opens HomePageActivity; the share button
 * captures the root view and hands the image to a link generator.
 */
package com.zensatra.rinapp.interview.flip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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

/**
 * Views found in onCreateView are kept as fields because the click listeners and the layout and
 * animation callbacks use them after onCreateView has returned.
 */
public class FlipEndFragment extends BaseFragment {
    View rootView;
    RobotoBoldTextView congratsText;
    TextView flipBonusScore;
    AppCompatTextView flipBonusScoreText;
    TextView flipYourScore;
    AppCompatTextView flipYourScoreText;
    TextView flipTotalScore;
    AppCompatTextView flipTotalScoreText;
    LinearLayout bonusScoreLayout;
    LinearLayout levelScoreLayout;
    LinearLayout totalScoreLayout;
    RelativeLayout congratsScoreLay, flipScoreContentLayout,flipContentTextLayout,flipPerformanceTextLayout,flipChartLayout;
    View congratsViewLine;
    LinearLayout flipScoreLayout,flipContentHolder;
    /**
     * Chart points filled in onCreateView; the 5 is only an initial capacity, and the list grows
     * to fit the whole stored series.
     */
    ArrayList<PointValue> list = new ArrayList<>(5);
    Handler handler;
    Typeface tfRegular;
    RelativeLayout flipEndPage,flipEndBg;
    ScrollView flipContentLayout;
    ImageView flipSubmit,flipShare;
    LinearLayout flipSubmitLay;
    /**
     * Taken from the activity intent in onCreateView and only forwarded to HomePageActivity when
     * the round was started from the road map.
     */
    private int fromRoadMapPosition,badgePosition;
    private String roadMapSetId;

    public FlipEndFragment() {

    }

    /**
     * Exit sequence: slide both panels off screen, fade the background, then launch the home
     * screen and finish this activity. Each step starts from the end callback of the step before
     * it.
     */
    private View.OnClickListener endPage_submit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> params = new HashMap<>();
            params.put("label", "next icon");
            params.put("context", "FlipEndFragment");
            Constants.tagEvent("ButtonClick", params);
            // Dropping the listener makes the button ignore later taps, so the animations and the
            // activity launch run once only.
            v.setOnClickListener(null);
            Constants.playRawFile(R.raw.button);
            // The heading panel moves up until its bottom meets the root's top edge, while the
            // scroll content moves below the root's bottom; both take 700 ms and run together.
            congratsScoreLay.animate().y(rootView.getTop() - congratsScoreLay.getHeight()).setDuration(700).withLayer().start();
            // Only this animation carries a listener, so the background fade starts when the
            // content slide ends, which is also when the heading slide ends.
            flipContentLayout.animate().y(rootView.getBottom() + flipContentLayout.getHeight()).setDuration(700).withLayer().setListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            congratsScoreLay.setVisibility(View.INVISIBLE);
                            flipContentLayout.setVisibility(View.INVISIBLE);
                            flipEndBg.animate().alpha(0f).setDuration(500).withLayer().setListener(
                                    new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            super.onAnimationEnd(animator);
                                            // The fade completes asynchronously, and the fragment
                                            // may be detached by then; getActivity then returns
                                            // null and nothing is launched.
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            Intent i = new Intent(getActivity(), HomePageActivity.class);
                                            // Road-map rounds return to tab 2 with the position,
                                            // badge and set id they came with; every other round
                                            // returns to tab 1 with the tabs shown.
                                            if (getActivity().getIntent().getExtras().getBoolean("fromRoadMap", false)) {
                                                i.putExtra("tabno", 2);
                                                i.putExtra("fromRoadMapPosition", fromRoadMapPosition);
                                                i.putExtra("badgePosition", badgePosition);
                                                i.putExtra("roadMapSetId", roadMapSetId);
                                                i.putExtra("fromRoadMap",true);
                                            } else {
                                                i.putExtra("tabno", 1);
                                                i.putExtra("showTabs", true);
                                            }
                                            // Zero or fewer lives counts as a failure: 0 lives
                                            // gives hasFailed true, 2 lives gives false. This
                                            // matches the gameSuccess rule in onCreateView.
                                            if (livesRemaining <= 0) {
                                                i.putExtra("hasFailed", true);
                                            } else {
                                                i.putExtra("hasFailed", false);
                                            }
                                            // Finishing after the launch removes this end screen
                                            // instead of leaving it under the home screen.
                                            startActivity(i);
                                            getActivity().finish();
                                        }
                                    }).start();
                        }
                    }
            ).start();
        }
    };
    /**
     * Share handler: hide the button bar, capture the root view, then store and share the image,
     * or restore the bar and show a toast if the capture returns null.
     */
    View.OnClickListener flip_share = v ->{
            // Hides the submit/share bar so it is left out of the captured image. shareScreenshot
            // makes it visible again, as does a failed capture.
            flipSubmitLay.setVisibility(View.INVISIBLE);
            Bitmap bitmap = ScreenshotUtils.getScreenShot(rootView);
            if(bitmap != null){
                // Every share writes to the same file name in the directory that ScreenshotUtils
                // picks for this activity.
                File imageFile = ScreenshotUtils.store(bitmap,"screenshot.jpg",ScreenshotUtils.getMainDirectoryName(getActivity()));
                shareScreenshot(imageFile);
            }
            else {
                flipSubmitLay.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(),getString(R.string.failed_img_capture),Toast.LENGTH_SHORT).show();
            }
    };
    /**
     * Set from the arguments in onCreateView. The submit listener and startLoadingAnimation read
     * it to choose between the success path and the failure path.
     */
    private int livesRemaining = 0;

    /**
     * The bar is shown again here because the capture is already taken; the share text is built
     * next.
     */
    private void shareScreenshot(File file){
             flipSubmitLay.setVisibility(View.VISIBLE);
             StoreRetrieveDetails store = StoreRetrieveDetails.getInstance();
             String name = store.userModelComplete.getFirstName();
             // Name fallback order: first name from the full user model, then the stored
             // "userName", then "User" when that stored value is empty.
             if(name == null){
               name = store.getStringUserDetails("userName","");
               if(name.equalsIgnoreCase("")){
                   name = "User";
               }
             }
            // The level in the message is the "setNo" intent extra; Bundle.getInt gives 0 when the
            // key is absent.
            String shareLine = name+ " is now at level "+getActivity().getIntent().getExtras().getInt("setNo") +" on Rin Shine Academy! Can you beat that?";
            Constants.generateBranchLink(getActivity(),file,shareLine);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        rootView = inflater.inflate(R.layout.fragment_flip_end, container, false);
        Constants.tagScreen("flip end page");
        tfRegular = Typeface.createFromAsset(getActivity().getAssets(),getString(R.string.titillium_regular));
        // Bundle.getInt returns 0 and getString returns null for absent keys; these values are
        // passed on to HomePageActivity unchanged.
        fromRoadMapPosition = getActivity().getIntent().getExtras().getInt("fromRoadMapPosition");
        badgePosition = getActivity().getIntent().getExtras().getInt("badgePosition");
        roadMapSetId = getActivity().getIntent().getExtras().getString("roadMapSetId");
        flipEndPage = rootView.findViewById(R.id.flip_end_page);
        bonusScoreLayout = rootView.findViewById(R.id.bonus_score_layout);
        levelScoreLayout = rootView.findViewById(R.id.level_score_layout);
        totalScoreLayout = rootView.findViewById(R.id.total_score_layout);
        congratsScoreLay = rootView.findViewById(R.id.cong_score_lay);
        flipScoreContentLayout = rootView.findViewById(R.id.flip_score_content_lay);
        flipContentTextLayout = rootView.findViewById(R.id.flip_content_text_lay);
        flipPerformanceTextLayout = rootView.findViewById(R.id.flip_performance_text_lay);
        flipChartLayout = rootView.findViewById(R.id.flip_chart_lay);
        flipScoreLayout = rootView.findViewById(R.id.flip_scoreLayout);
        flipContentHolder = rootView.findViewById(R.id.flip_content_holder);
        flipSubmitLay = rootView.findViewById(R.id.flip_submit_lay);
        flipContentLayout = rootView.findViewById(R.id.flip_content_report_scroll);
        flipEndBg = rootView.findViewById(R.id.flip_end_bg);
        flipSubmit=rootView.findViewById(R.id.submit_flip);
        flipShare=rootView.findViewById(R.id.share_flip);
        Picasso.get().load(R.drawable.arrow_right_blue).into(flipSubmit);
        Picasso.get().load(R.drawable.share_icon_blue).into(flipShare);
        flipSubmit.setOnClickListener(endPage_submit);
        flipShare.setOnClickListener(flip_share);
        LineChartView chart = rootView.findViewById(R.id.flip_line_chart_polygraph);
        StoreRetrieveDetails retrieve = StoreRetrieveDetails.getInstance();
        // questionList and answerList are matched by index with scoreList, which decides how many
        // rows are built below.
        ArrayList<String> questionList = getArguments().getStringArrayList("questionList");
        ArrayList<String> answerList = getArguments().getStringArrayList("answerList");
        ArrayList<Integer> scoreList = getArguments().getIntegerArrayList("scoreList");
        int score = getArguments().getInt("score");
        // Stored in the field so the callbacks that run after this method can read it.
        livesRemaining = getArguments().getInt("livesRemaining");
        String startTime = getActivity().getIntent().getExtras().getString("startTime");
        String setId = getActivity().getIntent().getExtras().getString("setId");
        congratsText = rootView.findViewById(R.id.flip_congrats_title);
        congratsViewLine = rootView.findViewById(R.id.congrats_view);
        flipBonusScore = rootView.findViewById(R.id.flip_bonus_score);
        flipBonusScoreText = rootView.findViewById(R.id.bonus_score_txt);
        flipBonusScoreText.setTypeface(tfRegular);
        flipBonusScore.setTypeface(tfRegular);
        flipYourScore = rootView.findViewById(R.id.flip_your_score);
        flipYourScoreText = rootView.findViewById(R.id.your_score_txt);
        flipYourScoreText.setTypeface(tfRegular);
        flipYourScore.setTypeface(tfRegular);
        flipTotalScore = rootView.findViewById(R.id.flip_total_score);
        flipTotalScoreText = rootView.findViewById(R.id.total_score_txt);
        flipTotalScoreText.setTypeface(tfRegular);
        flipTotalScore.setTypeface(tfRegular);

        ///ADD USER SCORE EARNED IN THIS SET,ALSO ADD LEFT OVERLIFE
        flipYourScore.setText(String.valueOf(score));
        // The bonus is one point per remaining life, so the bonus shown is the life count itself.
        flipBonusScore.setText(String.valueOf(livesRemaining));
        // For example, a score of 8 with 2 lives gives 10. That 10 goes to storeCareerTotalScore,
        // and the text shows the value that method returns, not the 10.
        int totalScore = score + livesRemaining;
        totalScore = retrieve.storeCareerTotalScore(totalScore);
        flipTotalScore.setText(String.valueOf(totalScore));

        int highScore = score;
        retrieve.getHighScore("flip", highScore);

        // The score is stored as a float under the "flip" key before the chart series is read back
        // further down.
        retrieve.storeAccuracyOverTime("flip", (float) score);
        handler = new Handler();

        // The completion record uses the set id with "IT" appended as its game id.
        String gameId = setId + "IT";
        // Success means at least one life remains, the same rule that picks the title, the sound
        // and the hasFailed extra.
        boolean gameSuccess = livesRemaining > 0;
        retrieve.storeGameCompletion(this, gameId, gameSuccess, answerList, "Flip", score, startTime, Constants.getCurrentTime());

        // The sizes depend on the page's measured height, which is 0 before layout, so the
        // resizing waits for the first global layout pass.
        flipEndPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed at once so the resizing and the animations happen only
                // once, not again on the relayouts that requestLayout below triggers.
                flipEndPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // For a page height of 1600 px, the title gets 240 px, the score strip 320 px
                // (20%) and the chart 320 px (a fifth).
                congratsText.getLayoutParams().height = flipEndPage.getHeight() * 15 / 100;
                congratsText.invalidate();
                congratsText.requestLayout();

                flipScoreLayout.getLayoutParams().height = flipEndPage.getHeight() * 20 / 100;
                flipScoreLayout.invalidate();
                flipScoreLayout.requestLayout();

                flipChartLayout.getLayoutParams().height = flipEndPage.getHeight() / 5;
                flipChartLayout.invalidate();
                flipChartLayout.requestLayout();

                // The animations start only after the new heights are set, so the content appears
                // at its final size.
                startLoadingAnimation();
            }
        });

        if(scoreList != null){
            int count = 0;
            // One card per score entry. questionList and answerList, when not null, must hold at
            // least as many items as scoreList, or get(count) throws IndexOutOfBoundsException.
            for(Integer score1 : scoreList){
                int temp = score1;
                LinearLayout scoreLayout = new LinearLayout(getActivity());
                scoreLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams scoreLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                // The card's outer margin is 5 dp converted to pixels, while the inner text
                // margins are raw pixel values.
                int margin = CircularTextView.convertDptoPixels(getActivity(),5);
                scoreLayoutParams.setMargins(margin,margin,margin,margin);
                scoreLayoutParams.weight = 1;

                LinearLayout.LayoutParams insidelayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                insidelayoutParams.setMargins(5,2,5,2);


                TextView question = new TextView(getActivity());
                if(questionList != null){
                    question.setText(questionList.get(count));
                }
                question.setTextColor(ContextCompat.getColor(ApplicationClass.getContext(), R.color.light_secondary_text));
                question.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.medium_text));
                question.setTypeface(tfRegular);
                TextView answer = new TextView(getActivity());
                if(answerList != null){
                    answer.setText(answerList.get(count));
                }
                answer.setTextColor(ContextCompat.getColor(ApplicationClass.getContext(), R.color.light_primary_text));
                answer.setTypeface(tfRegular);
                answer.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.small1_text));
                scoreLayout.addView(question,insidelayoutParams);
                scoreLayout.addView(answer,insidelayoutParams);
                // Each card has weight 1 inside the holder.
                flipContentHolder.addView(scoreLayout,scoreLayoutParams);

                count++;
            }
        }



        // The series is a raw list. Each element is cast to Integer for the y value, and the
        // element's index becomes the x value.
        ArrayList accuracyOverTime = retrieve.retrieveAccuracyOverTime("flip");
        if(accuracyOverTime.size() == 1){
            // a single stored value is drawn as a line from the origin
            list.add(new PointValue(0, 0));
            // With one stored value, the line runs from (0,0) to (1,value), so a single result
            // still draws a segment. An empty series adds no points.
            list.add(new PointValue(1, (Integer) accuracyOverTime.get(0)));
        }else{
            for(int i = 0; i < accuracyOverTime.size(); i++){
                // For example, stored values [40, 70, 90] give the points (0,40), (1,70) and
                // (2,90).
                list.add(new PointValue(i, (Integer) accuracyOverTime.get(i)));
            }
        }

        List<Line> lines = new ArrayList<>();
        String colorCode1 = "#ffffff";
        int colorGreen1 = Color.parseColor(colorCode1);
        // White straight-segment line, 2 px wide, with point markers but no fill or value labels.
        Line line = new Line(list).setColor(colorGreen1).setFilled(false).setHasPoints(true).setStrokeWidth(2).setAreaTransparency(255).setCubic(false).setHasLabels(false);
        lines.add(line);

        LineChartData data = new LineChartData(lines);
        chart.setLineChartData(data);

        return rootView;
    }

    /**
     * Fades the score content in over 500 ms. When the fade starts, it sets the title text and
     * sound from the lives left, pops the title in, and fades in the heading panel.
     */
    private void startLoadingAnimation() {
        ObjectAnimator animation = ObjectAnimator.ofFloat(flipScoreContentLayout, "alpha",0f,1f);
        animation.setDuration(500);
        animation.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationStart(animation);
                // The view is made visible as the fade begins, so it is not seen at full opacity
                // before the alpha reaches it.
                flipScoreContentLayout.setVisibility(View.VISIBLE);
                // Success (lives above zero) gets the congratulations text and jingle; otherwise
                // the nice-try text and sound play.
                if(livesRemaining > 0){
                    congratsText.setText(getResources().getText(R.string.congrats_ending_page));
                    Constants.playRawFile(R.raw.rin_jingle);
                }
                else {
                    congratsText.setText(getResources().getText(R.string.nicetry_ending_page));
                    Constants.playRawFile(R.raw.nice_try3);
                }
                congratsText.setVisibility(View.VISIBLE);
                // The scale starts at 0 and the overshoot interpolator grows it slightly past 1
                // before settling. Both axes use the view's single property animator, so they run
                // together over 700 ms.
                congratsText.setScaleX(0);
                congratsText.setScaleY(0);
                congratsText.animate().scaleX(1f).setDuration(700).setInterpolator(new OvershootInterpolator()).withLayer().start();
                congratsText.animate().scaleY(1f).setDuration(700).setInterpolator(new OvershootInterpolator()).withLayer().start();
                // The heading panel fades in over 1000 ms, starting together with the score
                // content's 500 ms fade.
                fadeInContentAnimation(congratsScoreLay);
            }
        });
        animation.start();
    }

    private void fadeInContentAnimation(View view){
        // A 1000 ms alpha fade from 0 to 1 using the nineoldandroids ObjectAnimator, like
        // startLoadingAnimation.
        ObjectAnimator animation = ObjectAnimator.ofFloat(view,"alpha",0f,1f);
        animation.setDuration(1000);
        animation.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationStart(animation);
                view.setVisibility(View.VISIBLE);
            }
        });
        animation.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view hit is sent on every resume, not only the first, so returning to this
        // screen counts again.
        Tracker t = ((ApplicationClass)getActivity().getApplication()).getDefaultTracker();
        t.setScreenName("interview_flip_end");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
