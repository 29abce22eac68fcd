/*
 * Shows the results screen at the end of a hot seat round and routes the player onward. Scores
 * come from the fragment arguments and the launching activity's intent. They are saved through
 * StoreRetrieveDetails, and the end page is sized against the screen height once the first layout
 * pass has run. After that sizing, an entry animation counts up the scores and fills the two
 * progress bars. Whether bonusScoreValue is above zero decides the whole outcome: a pass shows the
 * congratulations text, a continue arrow and the share row, and a fail shows the nice-try text and
 * a retry button. Tapping the continue area runs an exit animation, whose end either restarts
 * HotSeatActivity through the reload listener or returns to HomePageActivity.
 */
package com.zensatra.rinapp.hotSeat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.ScreenshotUtils;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment placed inside the hot seat activity. It depends on that activity's intent having extras
 * and a view with id hs_top_progress_layout, which it hides.
 */
public class HotSeatEndFragment extends BaseFragment {

    /**
     * Sum of the clue page and question page scores. It is used for the high score call, the level
     * counter, the stored completion and, with the bonus added, the career total.
     */
    int totalLevelScoreAdded;
    private ProgressBar clueProgress, answerProgress;
    private TextView levelCompletedStatus;
    private ImageView hsContinueBtn, hsRetryButton, hsShare, hsReload;
    private String setID = "";
    /**
     * A bonusScoreValue above zero is the pass test used by the stored completion flag, goBack,
     * the entry texts and the continue label.
     */
    private int keyWordSize, questionsSize, correctWords, correctAnswers, bonusScoreValue, quesPageTotalScore, cluePageTotalScore, badgePosition;
    private TextView niceTryText, levelScore, totalScore, bonusScore, hsContinueText;
    private RelativeLayout hsEndPage;
    private FrameLayout retrySkipLayout;
    private LinearLayout endPageDetailsLayout, levelScoreLayout, totalScoreLayout, progressLayout, reloadLayout, reloadShareLayout;
    private RelativeLayout hsContinueLayout;
    /**
     * Display height in pixels. It is the base for every percentage size set in the layout
     * listener and the distance the exit animation moves the page.
     */
    private int screenHeight, fromRoadMapPosition;
    private FragmentActivity currentActivity;


    private StoreRetrieveDetails storeRetrieveDetails;
    /**
     * Replaced by the "answerList" argument when arguments exist, then handed unchanged to
     * storeGameCompletion.
     */
    private ArrayList<String> answerList = new ArrayList<>();
    private String startTime;
    private String setNo, roadMapSetId;
    /**
     * Restarts the same hot seat set. Most extras are copied from the current activity's intent,
     * and the current activity is finished before the new one starts.
     */
    private View.OnClickListener reloadAgain = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is removed first so a second tap cannot launch a second
            // HotSeatActivity.
            reloadLayout.setOnClickListener(null);
            Constants.playRawFile(R.raw.button);
            try {
                Intent i = new Intent(getActivity(), HotSeatActivity.class);
                i.putExtra("set_id", getActivity().getIntent().getExtras().getString("set_id", "GEBL03"));
                i.putExtra("lessonKeywords", getActivity().getIntent().getExtras().getString("lessonKeywords", ""));
                i.putExtra("lessonName", getActivity().getIntent().getExtras().getString("lessonName", "Lesson"));
                i.putExtra("lessonContext", getActivity().getIntent().getExtras().getString("lessonContext", null));
                i.putExtra("theme", "flashCard");
                i.putExtra("fromRoadMap", getActivity().getIntent().getExtras().getBoolean("fromRoadMap"));
                i.putExtra("fromRoadMapPosition", fromRoadMapPosition);
                i.putExtra("badgePosition", badgePosition);
                i.putExtra("roadMapSetId", roadMapSetId);
                // setNo comes from a set position plus one, so it parses as an integer; for
                // example, position 2 gives "3" and then 3. The catch only covers this parse.
                i.putExtra("setNo", Integer.parseInt(setNo));
                // A fresh start time, so the restarted attempt is timed from this tap and not from
                // the previous round.
                i.putExtra("startTime", Constants.getCurrentTime());
                getActivity().finish();
                startActivity(i);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View innerView = inflater.inflate(R.layout.fragment_hot_seat_end, container, false);
        Constants.tagScreen("Flash Card Main");


        // The weak reference is read at once, and the result is kept as a normal field, so
        // currentActivity holds the activity for the fragment's lifetime.
        final WeakReference<FragmentActivity> activityWeakReference = new WeakReference<FragmentActivity>(getActivity());
        currentActivity = activityWeakReference.get();
        final Typeface typefaceRegular = Typeface.createFromAsset(currentActivity.getAssets(), getString(R.string.titillium_semibold));
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();

        //get screen metrics
        final DisplayMetrics metrics = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The set id and start time come from the activity intent, not from the arguments, even
        // though they are read only when arguments exist. All counts and scores stay 0 without
        // arguments.
        if (getArguments() != null) {
            setID = currentActivity.getIntent().getExtras().getString("set_id", "GEBL03");
            startTime = getActivity().getIntent().getExtras().getString("startTime");
            keyWordSize = getArguments().getInt("keyWordsSize");
            questionsSize = getArguments().getInt("questionCount");
            correctWords = getArguments().getInt("correctWords");
            correctAnswers = getArguments().getInt("correctAnswers");
            bonusScoreValue = getArguments().getInt("bonusScore");
            quesPageTotalScore = getArguments().getInt("questionPageTotalScore");
            cluePageTotalScore = getArguments().getInt("cluePageTotalScore");
            answerList = getArguments().getStringArrayList("answerList");
        }
        // This runs even without arguments, in which case setID is still the empty string it was
        // initialised with.
        setNo = String.valueOf(CourseInfo.getInstance().getSetIDPosition(setID) + 1);
        screenHeight = metrics.heightPixels;

        // These reads do not check for null, so the launching intent must carry extras.
        fromRoadMapPosition = getActivity().getIntent().getExtras().getInt("fromRoadMapPosition");
        badgePosition = getActivity().getIntent().getExtras().getInt("badgePosition", -1);
        roadMapSetId = getActivity().getIntent().getExtras().getString("roadMapSetId", "");

        //hide the top bar which shows the progress
        currentActivity.findViewById(R.id.hs_top_progress_layout).setVisibility(View.GONE);

        //initializing views
        reloadShareLayout = innerView.findViewById(R.id.retry_share_layout);
        hsContinueBtn = innerView.findViewById(R.id.hs_end_image);
        hsRetryButton = innerView.findViewById(R.id.hs_start_image);
        hsContinueLayout = innerView.findViewById(R.id.hs_continue_layout);
        endPageDetailsLayout = innerView.findViewById(R.id.end_page_details_layout);
        hsEndPage = innerView.findViewById(R.id.hs_end_page);
        niceTryText = innerView.findViewById(R.id.nice_try_text);
        levelScoreLayout = innerView.findViewById(R.id.level_score_layout);
        totalScoreLayout = innerView.findViewById(R.id.total_score_layout);
        progressLayout = innerView.findViewById(R.id.progress_layout);
        levelCompletedStatus = innerView.findViewById(R.id.level_completed_status);
        clueProgress = innerView.findViewById(R.id.clue_progress);
        answerProgress = innerView.findViewById(R.id.answers_progress);
        TextView clueProgressData = innerView.findViewById(R.id.clue_progress_data);
        TextView questionProgressData = innerView.findViewById(R.id.question_progress_data);
        levelScore = innerView.findViewById(R.id.level_score);
        TextView thisLevelText = innerView.findViewById(R.id.this_level_text);
        TextView totalScoreText = innerView.findViewById(R.id.hs_total_score_text);
        totalScore = innerView.findViewById(R.id.hs_total_score);
        bonusScore = innerView.findViewById(R.id.hs_bonus_score);
        TextView correctWordsText = innerView.findViewById(R.id.correct_words_text);
        TextView correctAnswersText = innerView.findViewById(R.id.correct_answers_text);
        hsContinueText = innerView.findViewById(R.id.hs_continue_text);
        retrySkipLayout = innerView.findViewById(R.id.retry_skip_layout);
        hsShare = innerView.findViewById(R.id.hs_share);
        hsReload = innerView.findViewById(R.id.hs_reload);
        reloadLayout = innerView.findViewById(R.id.hs_reload_layout);

        // set listener for reload
        reloadLayout.setOnClickListener(reloadAgain);
        LinearLayout hsShareLayout = innerView.findViewById(R.id.hs_share_layout);
        // For example, a clue page score of 40 and a question page score of 60 give 100.
        totalLevelScoreAdded = cluePageTotalScore + quesPageTotalScore;

        // Captures the fragment's root view as a bitmap and stores it as screenshot.jpg before
        // sharing. If the capture returns null, only a toast is shown.
        hsShareLayout.setOnClickListener(v -> {
            Constants.playRawFile(R.raw.button);
            Bitmap bmp = ScreenshotUtils.getScreenShot(innerView);
            if (bmp != null) {
                File file = ScreenshotUtils.store(bmp, "screenshot.jpg", ScreenshotUtils.getMainDirectoryName(currentActivity));
                shareScreenshot(file);

            } else {
                Toast.makeText(getActivity(), getString(R.string.failed_img_capture), Toast.LENGTH_SHORT).show();
            }
        });

        //setting typeface
        niceTryText.setTypeface(typefaceRegular);
        thisLevelText.setTypeface(typefaceRegular);
        levelScore.setTypeface(typefaceRegular);
        totalScoreText.setTypeface(typefaceRegular);
        totalScore.setTypeface(typefaceRegular);
        clueProgressData.setTypeface(typefaceRegular);
        questionProgressData.setTypeface(typefaceRegular);
        correctAnswersText.setTypeface(typefaceRegular);
        correctWordsText.setTypeface(typefaceRegular);
        levelCompletedStatus.setTypeface(typefaceRegular);
        hsContinueText.setTypeface(typefaceRegular);

        // The listener clears itself before animating, so repeated taps cannot start overlapping
        // exit animations or duplicate navigation.
        hsContinueLayout.setOnClickListener(view -> {
                hsContinueLayout.setOnClickListener(null);
                exitAnim();
        });

        // Both bars use a 0–100 range because startEntryAnimation feeds them percentages.
        clueProgress.setMax(100);
        answerProgress.setMax(100);

        Picasso.get().load(R.drawable.reload_grey).into(hsReload);
        Picasso.get().load(R.drawable.share_grey).into(hsShare);

        // Shown as plain "correct/total" text, for example "3/4". Locale.US keeps the digits in
        // ASCII.
        clueProgressData.setText(String.format(Locale.US, "%d/%d", correctWords, keyWordSize));
        questionProgressData.setText(String.format(Locale.US, "%d/%d", correctAnswers, questionsSize));

        storeRetrieveDetails.getHighScore("HotSeat", totalLevelScoreAdded);

        // Sizes depend on the real layout, so the work waits for the first global layout, and the
        // listener removes itself so it runs only once.
        hsEndPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                hsEndPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //set height of ending layout
                hsContinueLayout.getLayoutParams().height = screenHeight * 10 / 100;
                hsContinueLayout.invalidate();
                hsContinueLayout.requestLayout();

                niceTryText.getLayoutParams().height = screenHeight * 10 / 100;
                niceTryText.invalidate();
                niceTryText.requestLayout();

                levelScoreLayout.getLayoutParams().height = screenHeight * 15 / 100;
                levelScoreLayout.invalidate();
                levelScoreLayout.requestLayout();

                totalScoreLayout.getLayoutParams().height = screenHeight * 7 / 100;
                totalScoreLayout.invalidate();
                totalScoreLayout.requestLayout();

                progressLayout.getLayoutParams().height = screenHeight * 30 / 100;
                progressLayout.invalidate();
                progressLayout.requestLayout();

                retrySkipLayout.getLayoutParams().height = screenHeight * 7 / 100;
                retrySkipLayout.invalidate();
                retrySkipLayout.requestLayout();

                // 4% of 1920 is 76.8, which integer division truncates to 76 px; the icons are
                // square.
                hsReload.getLayoutParams().height = screenHeight * 4 / 100;
                hsReload.getLayoutParams().width = screenHeight * 4 / 100;
                hsReload.invalidate();
                hsReload.requestLayout();

                hsShare.getLayoutParams().height = screenHeight * 4 / 100;
                hsShare.getLayoutParams().width = screenHeight * 4 / 100;
                hsShare.invalidate();
                hsShare.requestLayout();

                // Here the multiplication is done in double and then cast, so 4.5% of 1920 gives
                // 86.4 and then 86 px.
                hsContinueBtn.getLayoutParams().height = (int) (screenHeight * 4.5 / 100);
                hsContinueBtn.getLayoutParams().width = (int) (screenHeight * 4.5 / 100);
                hsContinueBtn.invalidate();
                hsContinueBtn.requestLayout();

                hsRetryButton.getLayoutParams().height = (int) (screenHeight * 4.5 / 100);
                hsRetryButton.getLayoutParams().width = (int) (screenHeight * 4.5 / 100);
                hsRetryButton.invalidate();
                hsRetryButton.requestLayout();

                // Started only after sizing, because the entry animation reads
                // hsEndPage.getHeight() as its starting offset.
                startEntryAnimation();
            }
        });
        //update score
        storeRetrieveDetails.storeGameCompletion(this, setID + "HT", bonusScoreValue > 0, answerList, "HotSeat", totalLevelScoreAdded, startTime, Constants.getCurrentTime());
        return innerView;
    }

    /**
     * Returns to HomePageActivity. A round started from the road map goes to tab 2 with its road
     * map position data, and any other round goes to tab 1 with tabs shown. hasFailed mirrors the
     * bonusScoreValue <= 0 fail test. The catch covers a missing activity or missing extras.
     */
    private void goBack() {
        try {
            Intent i = new Intent(getActivity(), HomePageActivity.class);
            i.putExtra("completed module", 0);
            i.putExtra("set_id", getActivity().getIntent().getExtras().getString("set_id", "GEBL03"));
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
            if (bonusScoreValue <= 0)
                i.putExtra("hasFailed", true);
            else
                i.putExtra("hasFailed", false);
            startActivity(i);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the page and the details up by a full screen height and fades the continue area out.
     * All three animations take 800 ms, so they finish together. The outcome is chosen in the
     * fade's end callback.
     */
    private void exitAnim(){
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(hsEndPage, "translationY", -screenHeight);
        objectAnimator.setDuration(800);
        objectAnimator.setInterpolator(new AnticipateInterpolator(0.7f));
        objectAnimator.start();

        objectAnimator = ObjectAnimator.ofFloat(endPageDetailsLayout, "translationY", -screenHeight);
        objectAnimator.setDuration(800);
        objectAnimator.setInterpolator(new AnticipateInterpolator(0.7f));
        objectAnimator.start();

        // A hardware layer is used only while the alpha changes and is dropped in the end
        // callback.
        hsContinueLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        objectAnimator = ObjectAnimator.ofFloat(hsContinueLayout, "alpha", 1f, 0f);
        objectAnimator.setDuration(800);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hsContinueLayout.setLayerType(View.LAYER_TYPE_NONE, null);
                // The label compared here was set in startEntryAnimation. The retry label reuses
                // the reload listener's restart path, and the other label goes back home.
                if(hsContinueText.getText().equals(ApplicationClass.getContext().getResources().getText(R.string.retry)))
                    reloadLayout.performClick();
                else {
                    Constants.playRawFile(R.raw.button);
                    goBack();
                }
            }
        });
        objectAnimator.start();
    }

    /**
     * Picks a display name in this order: the stored first name, then the saved "userName" detail,
     * then the literal "User" when that detail is empty.
     */
    private void shareScreenshot(File file) {
        StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        String name = storeRetrieveDetails.userModelComplete.getFirstName();
        if (name == null) {
            name = storeRetrieveDetails.getStringUserDetails("userName", "");
            if(name.equalsIgnoreCase(""))
                name = "User";
        }
        // The level number is the "setNo" int extra from the activity intent, not the setNo field
        // computed in onCreateView.
        String message = name + " is now at level " + currentActivity.getIntent().getExtras().getInt("setNo") +
                " on Rin Shine Academy! Can you beat that?";
        Constants.generateBranchLink(getActivity(), file, message);

    }

    /**
     * Chooses the result text and sound, slides the details up from below the page, and on arrival
     * fades in the children, counts up the scores and fills the bars. The continue area slides in
     * separately after a 900 ms delay.
     */
    private void startEntryAnimation() {
        endPageDetailsLayout.setVisibility(View.VISIBLE);
        if(bonusScoreValue > 0) {
            niceTryText.setText(ApplicationClass.getContext().getResources().getText(R.string.congrats_ending_page));
            Constants.playRawFile(R.raw.rin_jingle);
        }else {
            niceTryText.setText(ApplicationClass.getContext().getResources().getText(R.string.nicetry_ending_page));
            Constants.playRawFile(R.raw.nice_try4);
        }
        com.nineoldandroids.animation.ObjectAnimator objectAnimator;

        // Starting at the page height places the details just below the visible page before they
        // overshoot back to 0.
        objectAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(endPageDetailsLayout, "translationY", hsEndPage.getHeight(), 0f);
        objectAnimator.setDuration(500);
        objectAnimator.setInterpolator(new OvershootInterpolator(0.7f));
        objectAnimator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationEnd(animation);
                // Children fade in staggered by 100 ms each; with four children, they start at 0,
                // 100, 200 and 300 ms.
                for (int i = 0; i < endPageDetailsLayout.getChildCount(); i++) {
                    fadeInObject(endPageDetailsLayout.getChildAt(i), i * 100);
                }

                //animate score updating
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, totalLevelScoreAdded);
                valueAnimator.setDuration(500);
                valueAnimator.setStartDelay(300);
                valueAnimator.addUpdateListener(valueAnimator1 -> levelScore.setText(valueAnimator1.getAnimatedValue().toString()));
                valueAnimator.start();

                // The career total is stored here, with the bonus included, only when the slide-in
                // ends, and the value it returns is what the counter runs up to.
                valueAnimator = ValueAnimator.ofInt(0, storeRetrieveDetails.storeCareerTotalScore(totalLevelScoreAdded + bonusScoreValue));
                valueAnimator.setDuration(500);
                valueAnimator.setStartDelay(500);
                valueAnimator.addUpdateListener(valueAnimator12 -> totalScore.setText(valueAnimator12.getAnimatedValue().toString()));
                valueAnimator.start();

                // The bonus counter has no start delay, so it begins before the other two
                // counters.
                valueAnimator = ValueAnimator.ofInt(0, bonusScoreValue);
                valueAnimator.setDuration(500);
                valueAnimator.addUpdateListener(valueAnimator13 -> bonusScore.setText(valueAnimator13.getAnimatedValue().toString()));
                valueAnimator.start();

                //animate progress bars
                int clueProgressValue = Double.valueOf(((double) correctWords / (double) keyWordSize) * 100).intValue();
                int answerProgressValue = Double.valueOf(((double) correctAnswers / (double) questionsSize) * 100).intValue();
                // With one value, the animator starts from the bar's current progress and moves to
                // the target.
                com.nineoldandroids.animation.ObjectAnimator clueProgressAnimator = com.nineoldandroids.animation.ObjectAnimator.ofInt(clueProgress, "progress", clueProgressValue);
                clueProgressAnimator.setDuration(1000);
                clueProgressAnimator.setStartDelay(300);
                clueProgressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                clueProgressAnimator.start();

                com.nineoldandroids.animation.ObjectAnimator answerProgressAnimator = com.nineoldandroids.animation.ObjectAnimator.ofInt(answerProgress, "progress", answerProgressValue);
                answerProgressAnimator.setDuration(1000);
                answerProgressAnimator.setStartDelay(300);
                answerProgressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                answerProgressAnimator.start();
            }
        });
        objectAnimator.start();

        //animate continue layout to be at the end of screen
        objectAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(hsContinueLayout, "translationY", hsEndPage.getHeight(), 0f);
        objectAnimator.setDuration(500);
        objectAnimator.setStartDelay(900);
        objectAnimator.setInterpolator(new OvershootInterpolator(0.7f));
        objectAnimator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationStart(animation);
                hsContinueLayout.setVisibility(View.VISIBLE);
                // On a pass, the continue arrow and the share row are shown. On a fail, the retry
                // label, the status text and the reload icon are shown, and the share row is
                // hidden.
                if (bonusScoreValue > 0) {
                    hsContinueText.setText(ApplicationClass.getContext().getResources().getText(R.string.continue_again));
                    levelCompletedStatus.setVisibility(View.GONE);
                    hsContinueBtn.setVisibility(View.VISIBLE);
                    hsRetryButton.setVisibility(View.GONE);
                    Picasso.get().load(R.drawable.fc_right_arrow).into(hsContinueBtn);

                    //show share option
                    reloadShareLayout.setVisibility(View.VISIBLE);
                } else {
                    hsContinueText.setText(ApplicationClass.getContext().getResources().getText(R.string.retry));
                    reloadShareLayout.setVisibility(View.GONE);
                    levelCompletedStatus.setVisibility(View.VISIBLE);
                    hsRetryButton.setVisibility(View.VISIBLE);
                    hsContinueBtn.setVisibility(View.GONE);
                    Picasso.get().load(R.drawable.reload_grey).into(hsRetryButton);
                }
            }
        });
        objectAnimator.start();
    }

    /**
     * Fades a view from alpha 0 to 1 over 500 ms after the given delay. The view is made visible
     * only when the animation starts, and it keeps a hardware layer only while fading.
     */
    private void fadeInObject(final View view, int delay) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        com.nineoldandroids.animation.ObjectAnimator animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(500);
        animator.setStartDelay(delay);
        animator.setInterpolator(new OvershootInterpolator(0.7f));
        animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationStart(animation);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationEnd(animation);
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        animator.start();
    }
}
