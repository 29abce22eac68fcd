/*
 * Shows the closing screen of a flash card round. It hides the host activity's question area,
 * records the completion and the score through StoreRetrieveDetails, and animates a score panel
 * into view. onCreateView reads fragment arguments and activity intent extras, binds the views and
 * click handlers, and registers a one-shot layout listener. That listener sizes views from the
 * screen dimensions and then calls wellDoneAnimation, which staggers the entrance animations and
 * starts the score counters. The "hasWon" argument chooses between a congratulate/continue state
 * and a nice-try/retry state. Both exits run exitAnim and, 800 ms later, start a new activity and
 * finish this one.
 */
package com.zensatra.rinapp.flashCard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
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

/**
 * This is the class to handle all final pages
 * to show end page,completion page and scores.
 **/
public class FlashCardEndFragment extends BaseFragment {

    TextView livesLeft, congratsText;
    private AppCompatTextView fcSkipLayout;
    TextView livesLeftText, levelScore, bonusScore, totalScore, retryText, fcContinueText;
    RelativeLayout fcContinueLayout, backgroundLayout, fcEndPage;
    LinearLayout totalScoreLayout, scoreLayout, endPageLayout, reloadLayout;
    ImageView fcContinueBtn, fcRetryButton, fcShare, fcReload, fcLivesHeart;
    private FrameLayout fcQuestionBg, retrySkipLayout;
    SharedPreferences userSetScore;
    /**
     * setNo holds the 1-based position of setID as a string, and reloadAgain parses it back to an
     * int; setId is a separate value taken from the "setId" argument.
     */
    String setNo, setId;
    /**
     * fromRoadMapPosition and badgePosition come from the intent and are only forwarded by the
     * exits; the two score values come from the arguments; height is the screen height in pixels,
     * used both for sizing and as the exit slide distance.
     */
    private int fromRoadMapPosition, badgePosition, bonusScoreValue, levelScoreValue,
            height;
    private FragmentActivity currentActivity;
    StoreRetrieveDetails storeRetrieveDetails;
    View wellDoneView, aboveSkipLayoutViewLine, afterScoreViewLine;
    /**
     * Read from the intent's "set_id" extra with a fixed fallback; it feeds the set position
     * lookup and the completion key.
     */
    private String setID;
    private String startTime;
    private String roadMapSetId;
    /**
     * Replaced by the "answerList" argument when arguments exist; Bundle.getStringArrayList yields
     * null if that key is absent.
     */
    private ArrayList<String> answerList = new ArrayList<>();
    LinearLayout shareLayout;
    LinearLayout reloadShareLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_end_flash_card_theme,
                container, false);
        // currentActivity is the host activity, used for assets, views outside this fragment's
        // layout, intent extras and window metrics.
        WeakReference<FragmentActivity> fragmentActivityWeakReference = new WeakReference<>(getActivity());
        currentActivity = fragmentActivityWeakReference.get();

        Typeface medium = Typeface.createFromAsset(currentActivity.getAssets(), getString(R.string.titillium_semibold));
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        // These views belong to the activity layout, not this fragment's; the question container
        // and the common top bar are hidden so only the end panel shows.
        FrameLayout container1 = currentActivity.findViewById(R.id.questions_container);
        container1.setVisibility(View.GONE);
        backgroundLayout = (RelativeLayout) currentActivity.findViewById(R.id.theme_layout);
        fcQuestionBg = (FrameLayout) currentActivity.findViewById(R.id.fc_question_bg);
        View commonTopLayout = currentActivity.findViewById(R.id.common_top_fc);
        commonTopLayout.setVisibility(View.GONE);

        // Without arguments, both scores stay 0, setID stays null and answerList keeps its empty
        // list. The intent extras below are still read only inside this guard.
        if (getArguments() != null) {
            setID = currentActivity.getIntent().getExtras().getString("set_id", "GEBL03");
            startTime = getActivity().getIntent().getExtras().getString("startTime");
            setId = getArguments().getString("setId");
            levelScoreValue = getArguments().getInt("levelScore");
            bonusScoreValue = getArguments().getInt("bonusScore");
            answerList = getArguments().getStringArrayList("answerList");
        }

        // The set number is the lookup position plus one, so position 2 gives "3".
        int setNoInt = CourseInfo.getInstance().getSetIDPosition(setID) + 1;
        setNo = String.valueOf(setNoInt);
        userSetScore = getActivity().getSharedPreferences("userSetScore",
                Context.MODE_PRIVATE);

        // These intent extras are read whether or not arguments exist; reloadAgain and goBack
        // forward them unchanged.
        fromRoadMapPosition = getActivity().getIntent().getExtras().getInt("fromRoadMapPosition");
        badgePosition = getActivity().getIntent().getExtras().getInt("badgePosition");
        roadMapSetId = getActivity().getIntent().getExtras().getString("roadMapSetId");

        scoreLayout = (LinearLayout) view.findViewById(R.id.fc_score_layout);
        levelScore = (TextView) view.findViewById(R.id.this_level_score);
        bonusScore = (TextView) view.findViewById(R.id.fc_bonus_score);
        livesLeftText = (TextView) view.findViewById(R.id.lives_left_text);
        totalScore = (TextView) view.findViewById(R.id.fc_total_score);
        livesLeft = (TextView) view.findViewById(R.id.fc_lives_left);
        totalScoreLayout = (LinearLayout) view.findViewById(R.id.fc_total_score_layout);
        reloadLayout = (LinearLayout) view.findViewById(R.id.fc_reload_layout);
        // reloadAgain is also reached from the continue bar in the lost state, through
        // performClick.
        reloadLayout.setOnClickListener(reloadAgain);
        shareLayout = (LinearLayout) view.findViewById(R.id.fc_share_layout);
        afterScoreViewLine = view.findViewById(R.id.after_score_view_line);
        wellDoneView = view.findViewById(R.id.well_done_view);
        aboveSkipLayoutViewLine = view.findViewById(R.id.above_skip_lay);
        retrySkipLayout = (FrameLayout) view.findViewById(R.id.retry_skip_layout);
        livesLeftText.setTypeface(medium);
        storeRetrieveDetails.getHighScore("FlashCard", levelScoreValue);
        // The completion key is setID with "FL" appended, and the won flag is bonusScoreValue > 0,
        // so a bonus of 0 is stored as false whatever "hasWon" says. The start time comes from the
        // intent and the end time is now. This runs each time the view is created.
        storeRetrieveDetails.storeGameCompletion(this, setID + "FL", bonusScoreValue > 0, answerList,
                "FlashCard", levelScoreValue, startTime, Constants.getCurrentTime());
        // Share plays the button sound and captures the fragment's root view as a bitmap. It
        // stores the bitmap as screenshot.jpg in the app's screenshot directory and hands the file
        // to shareScreenshot; if capture returns null, only a toast appears.
        shareLayout.setOnClickListener(v -> {

            Constants.playRawFile(R.raw.button);
            Bitmap bitmap = ScreenshotUtils.getScreenShot(view);
            File file;
            if (bitmap != null) {
                file = ScreenshotUtils.store(bitmap, "screenshot.jpg",
                        ScreenshotUtils.getMainDirectoryName(currentActivity));
                shareScreenshot(file);
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.failed_img_capture),
                        Toast.LENGTH_SHORT).show();
            }


        });
        reloadShareLayout = (LinearLayout) view.findViewById(R.id.retry_share_layout);
        fcContinueLayout = (RelativeLayout) view.findViewById(R.id.fc_continue_layout);
        fcContinueLayout.setOnClickListener(v -> {
            // The listener is removed first so repeated taps during the 800 ms exit delay cannot
            // start a second exit.
            fcContinueLayout.setOnClickListener(null);
            // The label was set by wellDoneAnimation from "hasWon", so comparing it with the retry
            // string tells a lost round from a won one.
            if (fcContinueText.getText().
                    equals(ApplicationClass.getContext().getResources().getText(R.string.retry))) {
                // Delegates to reloadAgain, which plays the button sound itself, so this branch
                // plays no sound.
                reloadLayout.performClick();

            } else {
                Constants.playRawFile(R.raw.button);
                goBack();
            }
        });
        endPageLayout = (LinearLayout) view.findViewById(R.id.end_page_layout);
        fcEndPage = (RelativeLayout) view.findViewById(R.id.fc_end_page);
        fcRetryButton = (ImageView) view.findViewById(R.id.fc_start_image);
        fcContinueBtn = (ImageView) view.findViewById(R.id.fc_end_image);
        fcShare = (ImageView) view.findViewById(R.id.fc_share);
        fcReload = (ImageView) view.findViewById(R.id.fc_reload);
        fcLivesHeart = (ImageView) view.findViewById(R.id.lives_heart);

        Picasso.get().load(R.drawable.bolt_full).into(fcLivesHeart);
        Picasso.get().load(R.drawable.reload_grey).into(fcReload);
        Picasso.get().load(R.drawable.share_grey).into(fcShare);

        congratsText = (TextView) view.findViewById(R.id.well_done_text);
        retryText = (TextView) view.findViewById(R.id.fc_retry);
        retryText.setTypeface(medium);
        fcContinueText = (TextView) view.findViewById(R.id.fc_continue_text);
        fcSkipLayout = (AppCompatTextView) view.findViewById(R.id.fc_skip_layout);
        fcSkipLayout.setTypeface(medium);

        // The full display size is used, not the fragment's size, so proportions follow the
        // physical screen.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        final int width = displaymetrics.widthPixels;

        final ViewTreeObserver vto = fcEndPage.getViewTreeObserver();
        // Layout-dependent work waits for the first layout pass, so wellDoneAnimation can read
        // measured view heights for its off-screen offsets.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed straight away because the requestLayout calls below would otherwise fire
                // this listener again and restart the animations.
                fcEndPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Integer percentages of the screen: at 2000 by 1080 pixels the panel becomes 1200
                // high and 918 wide.
                endPageLayout.getLayoutParams().height = 60 * height / 100;
                endPageLayout.getLayoutParams().width = 85 * width / 100;
                endPageLayout.invalidate();
                endPageLayout.requestLayout();

                congratsText.getLayoutParams().height = 15 * height / 100;
                congratsText.invalidate();
                congratsText.requestLayout();

                scoreLayout.getLayoutParams().height = 15 * height / 100;
                scoreLayout.invalidate();
                scoreLayout.requestLayout();

                totalScoreLayout.getLayoutParams().height = 10 * height / 100;
                totalScoreLayout.invalidate();
                totalScoreLayout.requestLayout();

                retrySkipLayout.getLayoutParams().height = 15 * height / 100;
                retrySkipLayout.invalidate();
                retrySkipLayout.requestLayout();

                // The same 4% of height is used for both sides to keep the icon square; a 2000 px
                // screen gives 80 by 80.
                fcContinueBtn.getLayoutParams().height = 4 * height / 100;
                fcContinueBtn.getLayoutParams().width = 4 * height / 100;
                fcContinueBtn.invalidate();
                fcContinueBtn.requestLayout();

                fcRetryButton.getLayoutParams().height = 4 * height / 100;
                fcRetryButton.getLayoutParams().width = 4 * height / 100;
                fcRetryButton.invalidate();
                fcRetryButton.requestLayout();


                fcShare.getLayoutParams().height = 3 * height / 100;
                fcShare.getLayoutParams().width = 3 * height / 100;
                fcShare.invalidate();
                fcShare.requestLayout();

                // The float division is truncated by the cast, so for positive heights this equals
                // the integer form: 1999 gives 59.97, which becomes 59.
                fcLivesHeart.getLayoutParams().height = (int) (3 * height / 100f);
                fcLivesHeart.getLayoutParams().width = (int) (3 * height / 100f);
                fcLivesHeart.invalidate();
                fcLivesHeart.requestLayout();

                fcReload.getLayoutParams().height = 3 * height / 100;
                fcReload.getLayoutParams().width = 3 * height / 100;
                fcReload.invalidate();
                fcReload.requestLayout();

                // The continue bar uses the panel's 85% width so their edges line up.
                fcContinueLayout.getLayoutParams().height = 10 * height / 100;
                fcContinueLayout.getLayoutParams().width = 85 * width / 100;
                fcContinueLayout.invalidate();
                fcContinueLayout.requestLayout();

                // Entrance animations start only after sizing, inside this one-shot callback.
                wellDoneAnimation();

            }
        });


        return view;
    }


    /**
     * Restarts the same set. It removes its own listener to ignore repeat taps, plays the sound,
     * runs the 800 ms exit animation and, after 800 ms, launches FlashCardActivity with the
     * current set and lesson extras.
     */
    private View.OnClickListener reloadAgain = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            reloadLayout.setOnClickListener(null);
            Constants.playRawFile(R.raw.button);
            exitAnim();
            Handler handler = new Handler();
            // The delay matches exitAnim's duration so the slide finishes first. If the fragment
            // is detached by then, getActivity() returns null and the exception is only printed.
            handler.postDelayed(() -> {
                try {
                    Intent intent = new Intent(getActivity(),
                            FlashCardActivity.class);
                    // The lesson extras are copied with their own fallbacks, so missing values
                    // arrive as these defaults rather than being dropped.
                    intent.putExtra("set_id", getActivity().getIntent().getExtras()
                            .getString("set_id", "GEBL03"));
                    intent.putExtra("lessonKeywords", getActivity().getIntent().getExtras()
                            .getString("lessonKeywords", ""));
                    intent.putExtra("lessonName", getActivity().getIntent().getExtras()
                            .getString("lessonName", "Lesson"));
                    intent.putExtra("lessonContext", getActivity().getIntent().getExtras()
                            .getString("lessonContext", null));
                    intent.putExtra("fromRoadMap", getActivity().getIntent().getExtras()
                            .getBoolean("fromRoadMap"));
                    intent.putExtra("fromRoadMapPosition", fromRoadMapPosition);
                    intent.putExtra("badgePosition", badgePosition);
                    intent.putExtra("roadMapSetId", roadMapSetId);
                    // setNo is turned back into an int, so "3" is sent as 3; a parse failure lands
                    // in the catch below.
                    intent.putExtra("setNo", Integer.parseInt(setNo));
                    // A new start time is recorded so the next attempt is timed from now, not from
                    // the first attempt.
                    intent.putExtra("startTime", Constants.getCurrentTime());
                    // The current activity is finished before the replacement starts; goBack uses
                    // the opposite order.
                    getActivity().finish();
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }, 800);

        }
    };

    /**
     * Returns to HomePageActivity after the same 800 ms exit sequence as a retry. It chooses the
     * tab and extras by whether the flow came from the road map.
     */
    private void goBack() {
        exitAnim();
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            try {
                Intent intent = new Intent(getActivity(),
                        HomePageActivity.class);
                intent.putExtra("completed module", 0);
                intent.putExtra("set_id", getActivity().getIntent().getExtras()
                        .getString("set_id", "GEBL03"));

                // to tell from which layout it was called
                if (getActivity().getIntent().getExtras().getBoolean("fromRoadMap", false)) {
                    intent.putExtra("tabno", 2);
                    intent.putExtra("fromRoadMap", true);
                    intent.putExtra("fromRoadMapPosition", fromRoadMapPosition);
                    intent.putExtra("badgePosition", badgePosition);
                    intent.putExtra("roadMapSetId", roadMapSetId);
                } else {
                    intent.putExtra("tabno", 1);
                    intent.putExtra("showTabs",
                            true);
                }
                // hasFailed is the inverse of "hasWon", and missing arguments count as a failure.
                if (getArguments() != null && getArguments().getBoolean("hasWon", false)) {
                    intent.putExtra("hasFailed",
                            false);
                } else {
                    intent.putExtra("hasFailed",
                            true);
                }
                startActivity(intent);
                getActivity().finish();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }, 800);

    }

    /**
     * Slides the panel and the question background up by a full screen height over 800 ms.
     * AnticipateInterpolator first dips them slightly the other way. The continue bar fades out
     * over the same time.
     */
    private void exitAnim() {
        ObjectAnimator animation1 = ObjectAnimator.ofFloat(endPageLayout,
                "translationY", -height);
        animation1.setDuration(800);
        animation1.setInterpolator(new AnticipateInterpolator(0.7f));
        animation1.start();
        ObjectAnimator animation6 = ObjectAnimator.ofFloat(fcQuestionBg,
                "translationY", -height);
        animation6.setDuration(800);
        animation6.setInterpolator(new AnticipateInterpolator(0.7f));
        animation6.start();

        // A hardware layer is used only while the fade runs and is reset at the end.
        fcContinueLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ObjectAnimator scale = ObjectAnimator.ofFloat(fcContinueLayout,
                "alpha", 1f, 0f);
        scale.setDuration(800);
        scale.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fcContinueLayout.setLayerType(View.LAYER_TYPE_NONE, null);

            }
        });
        scale.start();

    }

    /**
     * livesLeft shows the bonus value at once. Level, bonus and total then count up from 0 over
     * 500 ms each, using the nineoldandroids ValueAnimator imported here.
     */
    private void startCountAnimation() {

        livesLeft.setText(String.valueOf(bonusScoreValue));
        try {
            ValueAnimator animator = ValueAnimator.ofInt(0, levelScoreValue);
            animator.setDuration(500);
            animator.addUpdateListener(animation -> levelScore.setText(animation.getAnimatedValue().toString()));
            animator.start();

            ValueAnimator animator1 = ValueAnimator.ofInt(0, bonusScoreValue);
            animator1.setDuration(500);
            animator1.addUpdateListener(animation -> bonusScore.setText(animation.getAnimatedValue().toString()));
            animator1.start();

            // The total shown is whatever storeCareerTotalScore returns for this round's level
            // plus bonus, for example the result for 40 + 10 = 50. The call happens each time this
            // method runs.
            int totalInt = StoreRetrieveDetails.getInstance().storeCareerTotalScore(levelScoreValue + bonusScoreValue);

            ValueAnimator animator2 = ValueAnimator.ofInt(0, totalInt);
            animator2.setDuration(500);
            animator2.addUpdateListener(animation -> totalScore.setText(animation.getAnimatedValue().toString()));
            animator2.start();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void wellDoneAnimation() {

        // "hasWon" chooses both the heading text and the jingle; missing arguments count as not
        // won.
        if (getArguments() != null && getArguments().getBoolean("hasWon", false)) {
            congratsText.setText(ApplicationClass.getContext().getResources().getText(R.string.congrats_ending_page));
            Constants.playRawFile(R.raw.rin_jingle);
        } else {
            congratsText.setText(ApplicationClass.getContext().getResources().getText(R.string.nicetry_ending_page));
            Constants.playRawFile(R.raw.nice_try4);
        }
        endPageLayout.setVisibility(View.VISIBLE);
        congratsText.setVisibility(View.VISIBLE);
        // The start offset is the end page height plus the view's own height, which places the
        // view fully below the visible area before it slides up.
        congratsText.setTranslationY(fcEndPage.getHeight() +
                congratsText.getHeight());

        congratsText.animate().translationY(0f)
                .setDuration(500)
                .setInterpolator(new OvershootInterpolator(0.7f))
                .withLayer()
                .start();
        // Alpha is set to 0 after the slide is started, so the text fades in over 300 ms while it
        // rises.
        congratsText.setAlpha(0f);

        congratsText.animate().alpha(1f).setDuration(300).withLayer().start();

        // Three separators fade in at 500, 700 and 900 ms. Each becomes visible only when its fade
        // starts and keeps a hardware layer just for the fade.
        wellDoneView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ObjectAnimator scale = ObjectAnimator.ofFloat(wellDoneView,
                "alpha", 0f, 1f);
        scale.setDuration(500);
        scale.setStartDelay(500);
        scale.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                wellDoneView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                wellDoneView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        scale.start();


        afterScoreViewLine.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ObjectAnimator scale2 = ObjectAnimator.ofFloat(afterScoreViewLine,
                "alpha", 0f, 1f);
        scale2.setDuration(500);
        scale2.setStartDelay(700);
        scale2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                afterScoreViewLine.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                afterScoreViewLine.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        scale2.start();

        aboveSkipLayoutViewLine.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ObjectAnimator scale3 = ObjectAnimator.ofFloat(aboveSkipLayoutViewLine,
                "alpha", 0f, 1f);
        scale3.setDuration(500);
        scale3.setStartDelay(900);
        scale3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                aboveSkipLayoutViewLine.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                aboveSkipLayoutViewLine.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        scale3.start();


        scoreLayout.setTranslationY(fcEndPage.getHeight() +
                scoreLayout.getHeight());

        // The score row starts at 300 ms, and the score counters start at the same moment the row
        // becomes visible.
        scoreLayout.animate().translationY(0f)
                .setDuration(500)
                .setInterpolator(new OvershootInterpolator(0.7f))
                .setStartDelay(300)
                .withLayer()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        scoreLayout.setVisibility(View.VISIBLE);
                        startCountAnimation();

                    }
                })
                .start();

        totalScoreLayout.setTranslationY(fcEndPage.getHeight() +
                totalScoreLayout.getHeight());

        // The total row follows at 600 ms, after the score row.
        totalScoreLayout.animate().translationY(0f)
                .setDuration(500)
                .setInterpolator(new OvershootInterpolator(0.7f))
                .setStartDelay(600)
                .withLayer()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        totalScoreLayout.setVisibility(View.VISIBLE);


                    }
                })
                .start();

        // The won state shows the continue label, the arrow and the reload/share row. The lost
        // state shows the retry label, the reload icon and the skip text, which the continue click
        // later reads to pick reloadAgain.
        if (getArguments() != null && getArguments().getBoolean("hasWon", false)) {
            fcContinueText.setText(ApplicationClass.getContext().getResources().getText(R.string.continue_again));
            fcSkipLayout.setVisibility(View.GONE);
            fcContinueBtn.setVisibility(View.VISIBLE);
            fcRetryButton.setVisibility(View.GONE);
            Picasso.get().load(R.drawable.fc_right_arrow).into(fcContinueBtn);
            reloadShareLayout.setVisibility(View.VISIBLE);

        } else {
            fcContinueText.setText(ApplicationClass.getContext().getResources().getText(R.string.retry));
            reloadShareLayout.setVisibility(View.GONE);
            fcSkipLayout.setVisibility(View.VISIBLE);
            fcRetryButton.setVisibility(View.VISIBLE);
            fcContinueBtn.setVisibility(View.GONE);
            Picasso.get().load(R.drawable.reload_grey).into(fcRetryButton);
        }
        retrySkipLayout.setTranslationY(fcEndPage.getHeight() +
                retrySkipLayout.getHeight());

        // The button row arrives at 900 ms, after the total row.
        retrySkipLayout.animate().translationY(0f)
                .setDuration(500)
                .setInterpolator(new OvershootInterpolator(0.7f))
                .setStartDelay(900)
                .withLayer()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        retrySkipLayout.setVisibility(View.VISIBLE);

                    }
                })
                .start();

        // This offset uses half the end page's bottom edge plus the bar's height. The bar is made
        // visible now but starts off position and arrives last, at 1000 ms.
        fcContinueLayout.setTranslationY(fcEndPage.getBottom() / 2 +
                fcContinueLayout.getHeight());
        fcContinueLayout.setVisibility(View.VISIBLE);

        fcContinueLayout.animate().translationY(0f)
                .setDuration(500)
                .setInterpolator(new OvershootInterpolator(0.7f))
                .setStartDelay(1000)
                .withLayer()
                .start();


    }

    /**
     * Builds a share message from the user's name and a level, then passes it with the screenshot
     * file to Constants.generateBranchLink.
     */
    private void shareScreenshot(File file) {
        StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        // The name falls back from the complete user model's first name, to the stored "userName"
        // detail, to "User" when that is empty.
        String userName = storeRetrieveDetails.userModelComplete.getFirstName();
        if (userName == null) {
            userName = storeRetrieveDetails.getStringUserDetails("userName", "");
            if (userName.equalsIgnoreCase("")) {
                userName = "User";
            }
        }
        // The level in the message is the intent's "setNo" extra, which reads as 0 when absent; it
        // is not the setNo field computed from setID.
        String message = userName + " is now at level " + currentActivity.getIntent()
                .getExtras().getInt("setNo")
                + " on Rin Shine Academy! Can you beat that?";

        Constants.generateBranchLink(getActivity(), file, message);

    }
}
