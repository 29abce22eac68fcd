/*
 * Shows the results screen at the end of a conversation exercise. It reads the outcome from the
 * fragment arguments and the host activity's intent extras, counts happy, neutral and unhappy
 * responses, shows the scores, and records completion and the best score. It then offers review or
 * retry, continue to the home screen, a screenshot share, and an exit confirmed on back. onAttach
 * must run before onCreateView, because the character images come from the ConvoInterface it
 * stores. Work that needs sizes waits in a global layout listener until the happy row has a
 * nonzero height.
 */
package com.zensatra.rinapp.conversation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.CircularTextView;
import com.zensatra.rinapp.supportClasses.RobotoBoldTextView;
import com.zensatra.rinapp.supportClasses.ScreenshotUtils;
import com.zensatra.rinapp.supportClasses.SlantingView;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ConvoEndFragment extends BaseFragment {

    private RobotoBoldTextView niceTryText;
    SharedPreferences.Editor editor;
    TextView yourScore, bonusScore, totalScore;
    AppCompatTextView yourScoreText, bonusScoreText, totalScoreText;
    AppCompatTextView reviewButton;
    /**
     * lives is the remaining lives from the arguments and decides success (greater than zero) or
     * failure everywhere below. livesPassed is only filled when the screen is reopened with
     * isFromReview set.
     */
    private int livesPassed, lives;
    /**
     * Career total returned by storeCareerTotalScore. It is kept so the review transition can pass
     * it on as totalPassed.
     */
    private int totalPassedScore;
    private RelativeLayout bannerConvo;
    private LinearLayout convoTopCommonLayout;
    private RelativeLayout bottomLayoutConvoEnd;
    private LinearLayout happyParent, nuetralParent, sadParent;
    private TextView happyNum, nuetralnum, sadNum;
    /**
     * Total shown when isFromReview is set, taken from arguments instead of being stored again.
     */
    private int totalPassed;
    private LinearLayout scoreLayoutConvo;
    private int screenHeight;
    private View scoreDash1, scoreDash2;
    private RelativeLayout reviewButtonLayout;
    private LinearLayout chartBack;
    private int clickCount;
    private ImageView happyGirl;
    private ImageView neutralGirl;
    private ImageView unhappyGirl;
    private ImageView happyFill;
    private ImageView neutralFill;
    private ImageView unhappyFill;
    private ImageView happyStroke;
    private ImageView neutralStroke;
    private ImageView unHappyStroke;
    /**
     * Host activity captured once in onCreateView and used by every later click handler and by the
     * back-key dialog.
     */
    private FragmentActivity currentActivity;
    private boolean isFromReview = false;
    /**
     * Set in onAttach. onCreateView calls it without a null check to get the character's happy,
     * neutral and angry images.
     */
    private ConvoInterface mCallback;
    private int totalCount;
    private int wrongCount;
    private boolean retryClicked;
    /**
     * Road-map navigation values read from the activity intent. They are forwarded to
     * HomePageActivity only when the intent's fromRoadMap extra is true.
     */
    private int fromRoadMapPosition;
    private int badgePosition;
    private String roadMapSetId;
    /**
     * Response tallies filled in onCreateView and drawn later inside the layout listener as
     * numbers and rows of circles.
     */
    int happyint = 0, unhappyint = 0, nuetralint = 0;
    StoreRetrieveDetails storeRetrieveDetails;
    /**
     * Preferences file "userSetScore", opened in private mode (0). It holds the best score per
     * set.
     */
    SharedPreferences userSetScore;
    /**
     * Set id from the arguments. It is used as the suffix of the best-score preference key.
     */
    String originalSetId;
    /**
     * Both views belong to the activity layout, not this fragment's, and are hidden while the
     * results screen is up.
     */
    ImageButton proceedButton;
    SlantingView convoSlanting;
    RelativeLayout endPage;
    View rootView;
    Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.convo_end_fragment, container, false);
        Constants.tagScreen("Convo End page");
        // The WeakReference is dereferenced at once, so currentActivity holds a normal strong
        // reference from here on.
        currentActivity = new WeakReference<>(getActivity()).get();

        storeRetrieveDetails = StoreRetrieveDetails.getInstance();

        if (getArguments() != null) {

            originalSetId = getArguments().getString("original_setId");
        }

        // Road-map extras are optional. When the intent has no extras, the three fields keep their
        // defaults of 0, 0 and null.
        if (currentActivity.getIntent().getExtras() != null) {

            fromRoadMapPosition = currentActivity.getIntent().getExtras().getInt("fromRoadMapPosition");
            badgePosition = currentActivity.getIntent().getExtras().getInt("badgePosition");
            roadMapSetId = currentActivity.getIntent().getExtras().getString("roadMapSetId");
        }
        userSetScore = currentActivity.getSharedPreferences("userSetScore", 0);

        handler = new Handler();

        // One typeface loaded from assets and applied to all score labels below.
        Typeface typeface = Typeface.createFromAsset(ApplicationClass.getContext().getAssets(), getString(R.string.titillium_regular));

        reviewButton = rootView.findViewById(R.id.review_button);
        ImageView doneButton = (ImageView) rootView.findViewById(R.id.done_button);
        ImageView shareButton = (ImageView) rootView.findViewById(R.id.share_button);
        Picasso.get().load(R.drawable.arrow_right_blue).into(doneButton);
        Picasso.get().load(R.drawable.share_icon_blue).into(shareButton);

        // findViewById on the activity, so these ids must exist in the host activity's layout.
        proceedButton = (ImageButton) currentActivity.findViewById(R.id.proceedButton);
        convoSlanting = (SlantingView) currentActivity.findViewById(R.id.convo_slant);
        scoreLayoutConvo = (LinearLayout) rootView.findViewById(R.id.scoreLayout);
        convoTopCommonLayout = (LinearLayout) rootView.findViewById(R.id.convo_top_common_layout);
        scoreDash1 = rootView.findViewById(R.id.score_dash1);
        scoreDash2 = rootView.findViewById(R.id.score_dash2);
        convoSlanting.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
        niceTryText = rootView.findViewById(R.id.txtv_NiceTry);
        bannerConvo = (RelativeLayout) rootView.findViewById(R.id.banner_convo);
        happyParent = (LinearLayout) rootView.findViewById(R.id.parent_happy);
        nuetralParent = (LinearLayout) rootView.findViewById(R.id.nuetral_parent);
        sadParent = (LinearLayout) rootView.findViewById(R.id.sad_parent);
        chartBack = (LinearLayout) rootView.findViewById(R.id.chart_back);
        reviewButtonLayout = (RelativeLayout) rootView.findViewById(R.id.review_button_layout);
        bottomLayoutConvoEnd = (RelativeLayout) rootView.findViewById(R.id.bottom_layout_convo_end);
        happyNum = (TextView) rootView.findViewById(R.id.three);
        nuetralnum = (TextView) rootView.findViewById(R.id.two);
        sadNum = (TextView) rootView.findViewById(R.id.one);
        happyGirl = (ImageView) rootView.findViewById(R.id.happy_girl);
        happyFill = (ImageView) rootView.findViewById(R.id.happy_fill);
        happyStroke = (ImageView) rootView.findViewById(R.id.happy_stroke);
        neutralGirl = (ImageView) rootView.findViewById(R.id.neutral_girl);
        neutralFill = (ImageView) rootView.findViewById(R.id.neutral_fill);
        neutralStroke = (ImageView) rootView.findViewById(R.id.neutral_stroke);
        unhappyGirl = (ImageView) rootView.findViewById(R.id.unhappy_girl);
        unhappyFill = (ImageView) rootView.findViewById(R.id.unhappy_fill);
        unHappyStroke = (ImageView) rootView.findViewById(R.id.unhappy_stroke);

        // Alpha is zeroed as well as hiding the button, so anything that later makes it visible
        // again has to fade it in.
        proceedButton.setAlpha(0f);
        proceedButton.setVisibility(View.GONE);

        // Falls back to a fixed default set id when the extra is missing. The same default is used
        // when building the HomePageActivity intent.
        String setId = currentActivity.getIntent().getExtras().getString("setId", "GEBL03");
        String convoPath = getArguments().getString("convo_path");
        // Requires the host to be a ConversationActivity. Its startTime is recorded with the
        // completion below.
        String startTime = ((ConversationActivity) currentActivity).startTime;

        lives = getArguments().getInt("livesRemaining");

        // Success (at least one life left) picks the congratulation text and jingle. Zero or fewer
        // lives picks the nice-try text and sound.
        if (lives > 0) {

            niceTryText.setText(currentActivity.getResources().getText(R.string.congrats_ending_page));
            Constants.playRawFile(R.raw.rin_jingle);
        } else {

            niceTryText.setText(currentActivity.getResources().getText(R.string.nicetry_ending_page));
            Constants.playRawFile(R.raw.nice_try4);
        }

        // Options mode counts responses from the encoded path. Speaking mode takes the three
        // counts directly from arguments.
        if (!storeRetrieveDetails.convoSpeakEnabled()) {

            if (convoPath != null) {

                // Compares the characters at indices 2 and 3 of the path, case-insensitively. A
                // match hides the neutral row, and the loop below then counts every answer of 2 as
                // unhappy.
                if (convoPath.substring(2, 4).equalsIgnoreCase("bl")) {

                    rootView.findViewById(R.id.neutral_parent_layout).setVisibility(View.GONE);
                }
            }

            // Paths of eight characters or fewer are not parsed, so all three counts stay 0.
            if (convoPath != null && convoPath.length() > 8) {

                // Splits on a literal dot, since split takes a regex and an unescaped dot would
                // match every character.
                String[] splitPath = convoPath.split("\\.");

                for (int i = 0; i < splitPath.length; i++) {

                    float answer;

                    // The first segment holds a prefix, so only its last character is the first
                    // answer. Later segments are whole numbers. A segment that isn't numeric makes
                    // Float.parseFloat throw.
                    if (i == 0) {

                        answer = Float.parseFloat(splitPath[0].charAt((splitPath[0].length() - 1)) + "");
                    } else {

                        answer = Float.parseFloat(splitPath[i]);
                    }

                    // Example: "abcd1.2.3" gives answers 1, 2 and 3, so happy, neutral and unhappy
                    // are each 1. Any value other than 1 or 2 counts as unhappy.
                    if (answer == 1) {

                        happyint += 1;
                    } else if (answer == 2 && !(convoPath.substring(2, 4).equalsIgnoreCase("bl"))) {

                        nuetralint += 1;
                    } else {

                        unhappyint += 1;
                    }
                }
            }
        } else {

            unhappyint = getArguments().getInt("nextCount");
            happyint = getArguments().getInt("correctAnswer");
            nuetralint = getArguments().getInt("mediumAnswer");
        }

        // Remaining results come from the arguments bundle. getInt and getBoolean return 0 or
        // false for absent keys.
        clickCount = getArguments().getInt("click_count");
        int scoreAchieved = getArguments().getInt("scoreAchieved");
        isFromReview = getArguments().getBoolean("isFromReview");

        if (isFromReview) {

            livesPassed = getArguments().getInt("livesPassed");
            totalPassed = getArguments().getInt("totalPassed");
        }

        retryClicked = getArguments().getBoolean("retryClicked");
        wrongCount = getArguments().getInt("wrongCount");
        totalCount = getArguments().getInt("totalCount");

        endPage = (RelativeLayout) rootView.findViewById(R.id.end_page);

        Picasso.get().load(mCallback.getCharacter().getmIdHappy()).into(happyGirl);
        Picasso.get().load(mCallback.getCharacter().getmIdNeutral()).into(neutralGirl);
        Picasso.get().load(mCallback.getCharacter().getmIdAngry()).into(unhappyGirl);

        // Full display height in pixels. The layout listener sizes the score strip, dashes and
        // banner as percentages of it.
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        yourScore = (TextView) rootView.findViewById(R.id.yourscr);
        yourScore.setTypeface(typeface);
        yourScoreText = rootView.findViewById(R.id.yourscore_txt);
        yourScoreText.setTypeface(typeface);

        bonusScore = (TextView) rootView.findViewById(R.id.bonus_score);
        bonusScore.setTypeface(typeface);
        bonusScoreText = rootView.findViewById(R.id.bscore_txt);
        bonusScoreText.setTypeface(typeface);

        totalScore = (TextView) rootView.findViewById(R.id.total_score);
        totalScore.setTypeface(typeface);

        yourScore.setText(String.valueOf(scoreAchieved));

        // In Options mode the bonus is lives and the career total is updated with score plus
        // lives, for example 8 and 2 giving 10. When returning from review the values saved on the
        // first visit are shown and storeCareerTotalScore is not called again.
        if (!storeRetrieveDetails.convoSpeakEnabled()) {

            if (!isFromReview) {

                bonusScore.setText(String.valueOf(lives));
                totalPassedScore = storeRetrieveDetails.storeCareerTotalScore(lives + scoreAchieved);
                totalScore.setText(String.valueOf(totalPassedScore));

            } else {

                bonusScore.setText(String.valueOf(livesPassed));
                totalScore.setText(String.valueOf(totalPassed));
            }
        } else {

            // Speaking mode adds only scoreAchieved to the career total, though lives still show
            // as bonus. The review button turns into retry.
            bonusScore.setText(String.valueOf(lives));
            totalPassedScore = storeRetrieveDetails.storeCareerTotalScore(scoreAchieved);
            totalScore.setText(String.valueOf(totalPassedScore));
            reviewButton.setText(getResources().getText(R.string.retry));
        }

        // Completion is recorded on every visit with the "CO"-suffixed set id, a mode label and
        // points of scoreAchieved plus lives. It is passed this fragment as its first argument.
        if (!storeRetrieveDetails.convoSpeakEnabled()) {

            boolean isCompleted = lives > 0;

            storeRetrieveDetails.storeConvoCompletion(this, setId + "CO", isCompleted, convoPath, "Options", startTime, Constants.getCurrentTime(), scoreAchieved + lives);
        } else {

            storeRetrieveDetails.storeConvoCompletion(this, setId + "CO", lives > 0, convoPath, "Speaking", startTime, Constants.getCurrentTime(), scoreAchieved + lives);
        }

        totalScoreText = rootView.findViewById(R.id.tscore_txt);
        totalScoreText.setTypeface(typeface);

        // Raises the fragment container above the activity's other children so the results screen
        // covers them.
        currentActivity.findViewById(R.id.container).bringToFront();

        // Runs on each layout pass until the happy row has been measured. The chart and animations
        // then run once, because the listener removes itself.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Each mood label auto-sizes between 6dp and 14dp in 1dp steps. The sizes are
                // converted to pixels, so the unit given is PX.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                        (TextView) rootView.findViewById(R.id.happy_text), CircularTextView.convertDptoPixels(currentActivity, 6), CircularTextView.convertDptoPixels(currentActivity, 14),
                        CircularTextView.convertDptoPixels(currentActivity, 1), TypedValue.COMPLEX_UNIT_PX);

                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                        (TextView) rootView.findViewById(R.id.neutral_text), CircularTextView.convertDptoPixels(currentActivity, 6), CircularTextView.convertDptoPixels(currentActivity, 14),
                        CircularTextView.convertDptoPixels(currentActivity, 1), TypedValue.COMPLEX_UNIT_PX);

                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                        (TextView) rootView.findViewById(R.id.unhappy_text), CircularTextView.convertDptoPixels(currentActivity, 6), CircularTextView.convertDptoPixels(currentActivity, 14),
                        CircularTextView.convertDptoPixels(currentActivity, 1), TypedValue.COMPLEX_UNIT_PX);

                // Integer percentages of screen height. On a 1920 px screen the score strip is 345
                // px, each dash 134 px and the banner 288 px.
                scoreLayoutConvo.getLayoutParams().height = (screenHeight * 18) / 100;
                scoreLayoutConvo.invalidate();
                scoreLayoutConvo.requestLayout();

                scoreDash1.getLayoutParams().height = (screenHeight * 7) / 100;
                scoreDash1.invalidate();
                scoreDash1.requestLayout();

                scoreDash2.getLayoutParams().height = (screenHeight * 7) / 100;
                scoreDash2.invalidate();
                scoreDash2.requestLayout();

                bannerConvo.getLayoutParams().height = (screenHeight * 15) / 100;
                bannerConvo.invalidate();
                bannerConvo.requestLayout();

                // Counts are written on every pass, including passes that return early before the
                // chart is built.
                happyNum.setText(String.valueOf(happyint));
                sadNum.setText(String.valueOf(unhappyint));
                nuetralnum.setText(String.valueOf(nuetralint));

                // A zero height means the row isn't laid out yet. Returning keeps the listener
                // registered, so the next layout pass tries again.
                if (happyParent.getHeight() == 0) {

                    return;
                }

                //removing the onGlobalListener
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Builds six circle slots per row. Slot i is visible only when the count is
                // greater than i, so 4 shows slots 0 to 3. Counts of six or more fill the row.
                // INVISIBLE rather than GONE keeps each slot's space, so columns line up across
                // the three rows.
                for (int i = 0; i < 6; i++) {

                    ImageView happyCircle = new ImageView(currentActivity);

                    happyCircle.setImageResource(R.drawable.green_circle);

                    // Weight 1 on each of the six children splits the row into equal shares.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            1
                    );

                    params.gravity = Gravity.BOTTOM;

                    happyCircle.setLayoutParams(params);
                    happyCircle.setPadding(CircularTextView.convertDptoPixels(currentActivity, 2), 0, 0, 0);
                    happyCircle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    if (happyint <= i) {

                        happyCircle.setVisibility(View.INVISIBLE);
                    }

                    happyParent.addView(happyCircle);

                    ImageView nuetralCircle = new ImageView(currentActivity);

                    nuetralCircle.setImageResource(R.drawable.yell_circle);

                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            1
                    );

                    params.gravity = Gravity.BOTTOM;

                    nuetralCircle.setLayoutParams(params1);
                    nuetralCircle.setPadding(CircularTextView.convertDptoPixels(currentActivity, 2), 0, 0, 0);
                    nuetralCircle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    if (nuetralint <= i) {

                        nuetralCircle.setVisibility(View.INVISIBLE);
                    }

                    nuetralParent.addView(nuetralCircle);

                    ImageView unhappyCircle = new ImageView(currentActivity);

                    unhappyCircle.setImageResource(R.drawable.red_circle);

                    LinearLayout.LayoutParams params2 =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    1
                            );

                    params.gravity = Gravity.BOTTOM;

                    unhappyCircle.setLayoutParams(params2);
                    unhappyCircle.setPadding(CircularTextView.convertDptoPixels(currentActivity, 2), 0, 0, 0);
                    unhappyCircle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    if (unhappyint <= i) {

                        unhappyCircle.setVisibility(View.INVISIBLE);
                    }

                    sadParent.addView(unhappyCircle);

                }

                // The headline pops in from zero scale to full size over 700 ms with an overshoot.
                niceTryText.setVisibility(View.VISIBLE);
                niceTryText.setScaleX(0f);
                niceTryText.setScaleY(0f);
                niceTryText.animate().scaleX(1f).setDuration(700).setInterpolator(new OvershootInterpolator()).withLayer().start();
                niceTryText.animate().scaleY(1f).setDuration(700).setInterpolator(new OvershootInterpolator()).withLayer().start();

                // Alpha is set to zero before the views are shown, so the chart, buttons and
                // scores fade in over 1000 ms instead of appearing abruptly.
                chartBack.setAlpha(0f);
                reviewButtonLayout.setAlpha(0f);
                scoreLayoutConvo.setAlpha(0f);

                chartBack.setVisibility(View.VISIBLE);
                reviewButtonLayout.setVisibility(View.VISIBLE);
                scoreLayoutConvo.setVisibility(View.VISIBLE);

                reviewButtonLayout.animate().alpha(1f).setDuration(1000).withLayer().start();
                scoreLayoutConvo.animate().alpha(1f).setDuration(1000).withLayer().start();
                chartBack.animate().alpha(1f).setDuration(1000).withLayer().setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                }).start();
            }
        });

        // Keeps the highest score per set. With 6 stored, a score of 8 replaces it and a score of
        // 5 leaves it unchanged. A missing key reads as 0.
        if (scoreAchieved > userSetScore.getInt("convoComp" + originalSetId, 0)) {

            editor = userSetScore.edit();
            editor.putInt("convoComp" + originalSetId, scoreAchieved);
            editor.apply();
            editor.commit();
        }

        // One handler serves both review and retry. Which it does depends on lives and speaking
        // mode at click time.
        final View.OnClickListener reviewClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("label", "review");
                eventValue.put("context", "ConvoEndFragment");

                Constants.tagEvent("ButtonClick", eventValue);
                Constants.playRawFile(R.raw.button);

                // On failure, or in speaking mode, it finishes the activity and starts it again
                // with the same intent, which restarts the conversation.
                if (!(lives > 0) || storeRetrieveDetails.convoSpeakEnabled()) {

                    currentActivity.finish();

                    startActivity(currentActivity.getIntent());
                    return;
                }

                // On success the end page fades out for 500 ms, and only then is it swapped for
                // the review fragment.
                endPage.animate().alpha(0f).withLayer().setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if (currentActivity != null) {

                            Fragment mFragment = new ConvoReviewFragment();
                            // Reuses this fragment's own arguments bundle. The keys added here on
                            // the first visit are the ones it reads back when opened with
                            // isFromReview.
                            Bundle bundle = getArguments();

                            if (!isFromReview) {

                                bundle.putInt("sumPassed", scoreAchieved);
                                bundle.putInt("livesPassed", lives);
                                bundle.putInt("totalPassed", totalPassedScore);
                            }

                            mFragment.setArguments(bundle);

                            FragmentManager fragmentManager = currentActivity.getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                            // Added to the back stack so back returns here.
                            // commitAllowingStateLoss lets the commit go through even if state was
                            // already saved when the animation ended.
                            fragmentTransaction
                                    .addToBackStack(null)
                                    .replace(R.id.container, mFragment)
                                    .commitAllowingStateLoss();
                        }
                    }
                }).start();
            }
        };

        // A failed attempt always shows retry. Speaking mode set retry earlier regardless of
        // lives.
        if (!(lives > 0)) {

            reviewButton.setText(getResources().getText(R.string.retry));
        }

        reviewButton.setOnClickListener(reviewClickListener);

        // Continue slides the top block up and the bottom block down by their own heights over
        // 1000 ms. When the top animation ends it opens HomePageActivity and finishes this
        // activity.
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("label", "next");
                eventValue.put("context", "ConvoEndFragment");

                Constants.tagEvent("ButtonClick", eventValue);

                // White background shows behind the panels as they slide away.
                endPage.setBackgroundResource(R.color.white);

                Constants.playRawFile(R.raw.button);

                final ObjectAnimator topAnimator = ObjectAnimator.ofFloat(convoTopCommonLayout, "translationY", -convoTopCommonLayout.getHeight());

                topAnimator.setDuration(1000);

                final ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomLayoutConvoEnd, "translationY", bottomLayoutConvoEnd.getHeight());

                bottomAnimator.setDuration(1000);

                topAnimator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

                        super.onAnimationEnd(animation);

                        Intent intent = new Intent(currentActivity, HomePageActivity.class);

                        // The "completed module" extra is only added on success, so the home
                        // screen can tell a pass from a fail by its presence.
                        if (lives > 0) {

                            intent.putExtra("completed module", 1);
                        }

                        // isIdCorrect defaults to true. When it is false, the original_setId extra
                        // is sent instead. Both reads fall back to the same default id.
                        if (currentActivity.getIntent().getExtras().getBoolean("isIdCorrect", true)) {

                            intent.putExtra("set_id", currentActivity.getIntent().getExtras().getString("setId", "GEBL03"));
                        } else {

                            intent.putExtra("set_id", currentActivity.getIntent().getExtras().getString("original_setId", "GEBL03"));
                        }

                        // Road-map launches return to tab 2 with the road-map position values.
                        // Other launches return to tab 1 with tabs shown. hasFailed mirrors lives
                        // in both cases.
                        if (currentActivity.getIntent().getExtras().getBoolean("fromRoadMap", false)) {

                            intent.putExtra("tabno", 2);
                            intent.putExtra("fromRoadMapPosition", fromRoadMapPosition);
                            intent.putExtra("badgePosition", badgePosition);
                            intent.putExtra("roadMapSetId", roadMapSetId);
                            intent.putExtra("fromRoadMap", true);

                            if (lives > 0) {

                                intent.putExtra("hasFailed", false);
                            } else {

                                intent.putExtra("hasFailed", true);
                            }

                            // The animation can end after the user has left, so navigation only
                            // happens while the fragment is attached and the activity is neither
                            // finishing nor destroyed.
                            if (currentActivity != null && isAdded()) {

                                if (!currentActivity.isFinishing() && !currentActivity.isDestroyed()) {

                                    startActivity(intent);
                                    currentActivity.finish();
                                }
                            }
                        } else {

                            intent.putExtra("tabno", 1);
                            intent.putExtra("showTabs", true);

                            if (lives > 0) {

                                intent.putExtra("hasFailed", false);
                            } else {

                                intent.putExtra("hasFailed", true);
                            }

                            if (currentActivity != null && isAdded()) {

                                if (!currentActivity.isFinishing() && !currentActivity.isDestroyed()) {

                                    startActivity(intent);
                                    currentActivity.finish();
                                }
                            }
                        }
                    }
                });

                // An exception while starting the animators is printed and swallowed. In that case
                // the end listener never fires and no navigation happens.
                try {

                    topAnimator.start();
                    bottomAnimator.start();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        // The review button row is hidden so it is not in the screenshot. It is made visible
        // again whether or not capture succeeds.
        shareButton.setOnClickListener(v -> {

            // Plays the button sound before the capture starts.
            Constants.playRawFile(R.raw.button);

            // The review row is hidden before the capture so it doesn't appear in the image.
            reviewButtonLayout.setVisibility(View.INVISIBLE);

            //create bitmap screen capture
            Bitmap bitmap = ScreenshotUtils.getScreenShot(rootView);

            File imageFile;

            if (bitmap != null) {

                // The bitmap is saved as "screenshot.jpg" in the directory given by
                // ScreenshotUtils. The returned file is handed to shareScreenshot, which makes the
                // review row visible again.
                imageFile = ScreenshotUtils.store(bitmap, "screenshot.jpg", ScreenshotUtils.getMainDirectoryName(currentActivity));

                shareScreenshot(imageFile);
            } else {

                // When capture fails, the row is shown again here and a short toast reports the
                // failure.
                reviewButtonLayout.setVisibility(View.VISIBLE);

                Toast.makeText(ApplicationClass.getContext(), getString(R.string.failed_img_capture), Toast.LENGTH_SHORT).show();
            }
        });

        return rootView;
    }

    /**
     * Picks a display name: the user model's first name, then the stored "userName" value, then
     * "User" when that is empty. It builds a share message with the setNo intent extra, which is 0
     * when absent, and passes the image and text to Constants.generateBranchLink.
     */
    private void shareScreenshot(File imageFile) {

        // Undoes the hiding done by the share click now that the image has been stored.
        reviewButtonLayout.setVisibility(View.VISIBLE);

        String userName = storeRetrieveDetails.userModelComplete.getFirstName();

        if (userName == null) {
            userName = storeRetrieveDetails.getStringUserDetails("userName", "");
            if (userName.equalsIgnoreCase("")) {
                userName = "User";
            }
        }

        // Nothing is shared when the activity intent has no extras.
        if (currentActivity.getIntent().getExtras() != null) {

            String shareText = userName + " is now at level " + currentActivity.getIntent().getExtras().getInt("setNo") + " on Rin Shine Academy! Can you beat that?";

            Constants.generateBranchLink(currentActivity, imageFile, shareText);
        }
    }

    /**
     * Stores the host as the ConvoInterface. A host that doesn't implement it fails at attach time
     * with a ClassCastException naming the requirement.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        try {
            mCallback = (ConvoInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement Interfaces.ConvoInterface");
        }
    }

    /**
     * Takes over the back key on the root view, which must be focusable and focused to receive key
     * events. Back then opens an exit-confirmation dialog instead of leaving directly.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (getView() == null) {

            return;
        }

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {

            // Only the key-up of back opens the dialog, so one press shows it once. Returning true
            // consumes that event. Every other key event returns false and is left to normal
            // handling.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                // Not cancelable, so only the cancel or confirm button closes it.
                final SweetAlertDialog messageWarning = new SweetAlertDialog(currentActivity , SweetAlertDialog.WARNING_TYPE);
                messageWarning.setCancelable(false);
                messageWarning.showCancelButton(true);
                messageWarning.setTitleText((String) getResources().getText(R.string.les_warn_conf))
                        .setContentText((String) getResources().getText(R.string.animal_instr))
                        .setConfirmText((String) getResources().getText(R.string.exit))
                        .setCancelText((String) getResources().getText(R.string.cance))
                        .setCancelClickListener(sweetAlertDialog -> {

                            // Cancel only logs the click, plays the sound and dismisses, so the
                            // user stays on this screen.
                            Map<String, Object> eventValue = new HashMap<>();
                            eventValue.put("label", "cancel");
                            eventValue.put("context", "ConvoEndFragment");

                            Constants.tagEvent("ButtonClick", eventValue);
                            Constants.playRawFile(R.raw.button);

                            sweetAlertDialog.dismissWithAnimation();

                        })
                        .setConfirmClickListener(sweetAlertDialog -> {

                            // Confirm goes home like the continue button but without the set id or
                            // completion extras. Road-map launches get tab 2 and the road-map
                            // values. Others only get showTabs.
                            Map<String, Object> eventValue = new HashMap<>();
                            eventValue.put("label", "confirm");
                            eventValue.put("context", "ConvoEndFragment");

                            Constants.tagEvent("ButtonClick", eventValue);
                            Constants.playRawFile(R.raw.button);

                            sweetAlertDialog.dismissWithAnimation();

                            Intent intent = new Intent(currentActivity, HomePageActivity.class);

                            // Each level of the intent is checked for null before fromRoadMap is
                            // read, so a missing extras bundle takes the showTabs branch.
                            if(currentActivity.getIntent() != null
                                    && currentActivity.getIntent().getExtras() != null
                                    && currentActivity.getIntent().getExtras().getBoolean("fromRoadMap" , false)){

                                intent.putExtra("tabno" , 2);
                                intent.putExtra("fromRoadMap" , true);
                                intent.putExtra("fromRoadMapPosition" , fromRoadMapPosition);
                                intent.putExtra("badgePosition" , badgePosition);
                                intent.putExtra("roadMapSetId" , roadMapSetId);
                            }else {

                                intent.putExtra("showTabs" , true);
                            }

                            if (lives > 0) {

                                intent.putExtra("hasFailed", false);
                            } else {

                                intent.putExtra("hasFailed", true);
                            }

                            // The same guard as on continue: navigation only happens while the
                            // fragment is attached and the activity is still alive.
                            if (currentActivity != null && isAdded()) {

                                if (!currentActivity.isFinishing() && !currentActivity.isDestroyed()) {

                                    startActivity(intent);
                                    currentActivity.finish();
                                }
                            }
                        });

                // An exception from showing the dialog is printed. The back event is still
                // consumed.
                try{

                    messageWarning.show();
                }catch (Exception e){

                    e.printStackTrace();
                }

                return true;
            }
            return false;
        });

    }
}
