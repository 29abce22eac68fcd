/*
 * Runs a timed keyword-guessing round inside the hot seat activity. It plays an animated intro,
 * shows a collapsible list of every keyword with its definition, and then, for each keyword,
 * reveals clues one at a time on a ten-second timer while a ball rolls along a stick and drops
 * into a capsule. A one-shot global layout callback sizes the views and starts the entry
 * animations, and each button enables the next stage only when its animation ends. Shared counters
 * (keyWordIndex, clueIndex, localClueIndex, correctWords, scoreAchieved, isBallFalling) carry
 * state between the timer, clue arrows, submit, skip and result dialogs. After the last keyword,
 * the results pass to HotSeatMainFragment.
 */
package com.zensatra.rinapp.hotSeat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.flashCard.FlashCardExpandableAdapter;
import com.zensatra.rinapp.game.GameModel;
import com.zensatra.rinapp.lesson.themes.BubbleShoot.BubbleGameFill;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.AnimatedExpandableListView;
import com.zensatra.rinapp.supportClasses.SupportAnimator;
import com.zensatra.rinapp.supportClasses.ViewAnimationUtils;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Contains slide up hint showing all words and the timer
 * along with the question top bar showing the current progress
 * hs_intro_main_layout - whole layout with adjustresize to move everything when editText focus is on with softkeyboard on
 */
public class HotSeatIntroFragment extends BaseFragment {
    //for timer
    TextView timerText;
    ImageView hsSideStick;
    private ImageView hsStraightStick;
    ImageView hsBallImage;
    /**
     * Hold the latest slide or drop animators so onDestroy can remove their listeners and cancel
     * them. Each new slide or drop overwrites the previous references.
     */
    ObjectAnimator ballTranslate, ballTranslateY;
    /**
     * Set when a drop starts and cleared when the drop finishes or showDialog runs. goToNextClue
     * ignores the right arrow while it is set, and the drop's last callback starts the next clue
     * only if it is still set.
     */
    private boolean isBallFalling;
    //initial screen on click, show words page
    private AppCompatTextView hotSeatLessonName;
    private RelativeLayout hotSeatIntroPageLayout;
    private AppCompatTextView hotSeatIntroDesc;
    ImageView hotSeatStartFab;
    private RelativeLayout hotSeatMainBg;
    LayoutAnimationController animation;
    /**
     * The question set taken from HotSeatActivity. Index keyWordIndex gives the current keyword's
     * hints and definition.
     */
    private ArrayList<GameModel> hotSeatGameModel;
    FragmentActivity currentActivity;
    /**
     * All delayed steps are posted on this handler, so onDestroy can drop every pending one with a
     * single call.
     */
    Handler handler;
    String setId = "";

    //after star fab click
    private RelativeLayout wordsLayout;
    private AppCompatTextView hotSeatLearningWordsText;
    private RelativeLayout introLayout;
    private RelativeLayout themeLayout;
    private RelativeLayout fullClueEditedLayout;
    //for animation shifting
    private TextView guessText;
    private FrameLayout hsIntroMainLayout;
    private AnimatedExpandableListView expandableListView;
    private LinearLayout hsSkipLayout;
    TextView hsClueNum;
    private TextView hsDialogExp, hsDialogKeyword;
    private View editTextLine;
    private AppCompatTextView hsClue;
    private ImageView hsDialogFab;
    RelativeLayout timerLayout;
    //background properties
    ImageView hotSeatBg1, hotSeatBg2;
    //top progress
    private LinearLayout topProgressLayout;
    private RelativeLayout hsBallFallingLayout;
    private LinearLayout wrongIconLayout;
    private int screenHeight;
    private int screenWidth;
    /**
     * The group position last expanded in the word list, or -1 before any group opens. The expand
     * listener uses it to collapse the earlier group.
     */
    int previousItem = -1;
    /**
     * Filled together in prepareListData in model order. They feed the word list adapter, the
     * answer check and the result dialog text.
     */
    HashMap<String, String> listDataDesc;
    ArrayList<String> listDataKeywords;
    ArrayList<String> colorList;
    //ball capsule stick
    ImageView ballCap1, ballCap2, ballCap3, ballCap4, ballCap5, clueLayoutBg, clueLeft, clueRight;
    TextView ballCapText1, ballCapText2, ballCapText3, ballCapText4, ballCapText5;
    LinearLayout answerDisplayLayout;
    TextView rightWrongText;
    ImageView dialogImage, hsEditSubmit;
    RelativeLayout clueDialogLayout;
    private RelativeLayout hsEditLayout;
    FrameLayout hsDialogLayout;
    private FrameLayout clueBackgroundLayout;
    private RelativeLayout keyWordsCompletedLayout;
    /**
     * The sum, over correctly answered keywords, of clueIndexLeft minus the clues used beyond the
     * first. It is sent as cluePageTotalScore at the end.
     */
    int scoreAchieved = 0;
    TextView goodJobText, completedDetailsText;
    EditText hsEditText;
    //chronometer timer
    CountDownTimer countDownTimer = new CountDownTimer(10 * 1000, 1000) {

        // Shows the whole seconds left within the current minute, which for a ten-second countdown
        // is just the seconds. For example, 7400 ms left gives toSeconds 7 minus 0 * 60, so "7".
        // The timer runs 10 s with 1 s ticks and is restarted for each clue by startTimer.
        public void onTick(long millisUntilFinished) {
            timerText.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
        }

        // When a clue's ten seconds run out, the ball drops into that clue's capsule. The end of
        // the drop calls changeClueBallBg, which either reveals the next clue or, once the hints
        // are used up, opens the wrong-answer dialog.
        public void onFinish() {
            ballFallingAnimation(clueIndex);
            if (countDownTimer != null)
                countDownTimer.cancel();
        }
    };
    /********************************************#####SETTING FUNCTIONALITY ANIMATION#####*******************************************/
    private View.OnClickListener onclick_show_words_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removed first so repeated taps during the 500 ms slide-out cannot restart the
            // sequence. The fab gets a listener again only at the end of runLayoutAnimation.
            hotSeatStartFab.setOnClickListener(null);
            Constants.playRawFile(R.raw.button);
            // The lesson name, description and fab each move to just above the intro page top (top
            // minus their own height), staggered at 0, 200 and 400 ms. AnticipateInterpolator
            // pulls each one back slightly before it moves.
            hotSeatLessonName.animate()
                    .y(hotSeatIntroPageLayout.getTop() - hotSeatLessonName.getHeight())
                    .setDuration(500)
                    .setInterpolator(new AnticipateInterpolator(.6f))
                    .withLayer()
                    .start();
            hotSeatIntroDesc.animate()
                    .y(hotSeatIntroPageLayout.getTop() - hotSeatIntroDesc.getHeight())
                    .setDuration(500)
                    .setStartDelay(200)
                    .setInterpolator(new AnticipateInterpolator(.6f))
                    .withLayer()
                    .start();
            hotSeatStartFab.animate()
                    .y(hotSeatIntroPageLayout.getTop() - hotSeatStartFab.getHeight())
                    .setDuration(500)
                    .setStartDelay(400)
                    .setInterpolator(new AnticipateInterpolator(.6f))
                    .withLayer()
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // GONE keeps the hidden fab out of layout until runLayoutAnimation
                            // makes it visible again at the start of its slide-in.
                            hotSeatStartFab.setVisibility(View.GONE);
                        }
                    })
                    .start();
            wordsLayout.setVisibility(View.VISIBLE); //All Words page visible after ripple effect
            hotSeatLearningWordsText.setVisibility(View.VISIBLE);
            // The heading starts below the page by the page height plus its own height, then
            // slides up to its laid-out place after a 700 ms delay.
            hotSeatLearningWordsText.setTranslationY(hotSeatIntroPageLayout.getHeight() + hotSeatLearningWordsText.getHeight());
            hotSeatLearningWordsText.animate().translationY(0)
                    .setDuration(800)
                    .setStartDelay(700)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withLayer()
                    .start(); //move up
            // After 900 ms the word list fades in from alpha 0 and its rows play the move-up
            // layout animation, which also schedules the fab's return.
            handler.postDelayed(() -> {
                expandableListView.setVisibility(View.VISIBLE); //list view visible
                expandableListView.setAlpha(0);
                expandableListView.animate().alpha(1)
                        .setDuration(800)
                        .withLayer()
                        .start();
                runLayoutAnimation();

            }, 900);
        }
    };
    private View.OnClickListener onclick_show_timer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Constants.playRawFile(R.raw.button);
            // Cleared so a second tap during the 400 ms exit cannot start the clue page twice.
            hotSeatStartFab.setOnClickListener(null);
            // Moves the words heading to a y just above the screen top (its own height negated)
            // over 400 ms.
            ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(hotSeatLearningWordsText, "y", -hotSeatLearningWordsText.getHeight());
            translateYAnimator.setDuration(400);
            translateYAnimator.start();

            expandableListView.animate().y(-expandableListView.getHeight())
                    .setDuration(400)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withLayer()
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // Runs as the list begins moving: the fab is pushed up by the whole
                            // page height, with a slight anticipation.
                            ObjectAnimator translateUpposition = ObjectAnimator.ofFloat(hotSeatStartFab, "translationY", 0, -hotSeatIntroPageLayout.getHeight());
                            translateUpposition.setDuration(300);
                            translateUpposition.setInterpolator(new AnticipateInterpolator(0.7f));
                            translateUpposition.start();
                        }
                    })
                    .start();

            // The 500 ms delay lets the 400 ms exit animations finish before the clue page layouts
            // take over.
            handler.postDelayed(() -> {
                        cluePageAnimation();


                    }
                    , 500);
        }
    };

    private void startEntryAnimation() {
        // The circular reveal is centered at the bottom middle of the intro page. For example, a
        // 1080 x 1800 page gives cx 540, cy 1800 and a final radius of max(1080, 1900) = 1900,
        // which reaches the top corners about 1879 px away.
        int cx = hotSeatIntroPageLayout.getWidth() / 2;
        int cy = hotSeatIntroPageLayout.getHeight();
        int finalRadius = Math.max(hotSeatIntroPageLayout.getWidth(), hotSeatIntroPageLayout.getHeight() + 100);

        // The theme layout belongs to the host activity. It is made visible and tinted first so
        // the reveal shows that color spreading outward.
        themeLayout.setVisibility(View.VISIBLE);
        themeLayout.setBackgroundColor(ContextCompat.getColor(ApplicationClass.getContext(), R.color.hot_seat_bg));

        try {
            SupportAnimator animator =
                    ViewAnimationUtils.createCircularReveal(themeLayout, cx, cy, 0, finalRadius);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(450);
            animator.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    // The intro texts, backgrounds and start fab animate in only after the reveal
                    // completes.
                    callOtherAnimations();
                }

                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationRepeat() {

                }
            });
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
            callOtherAnimations();
        }

    }

    /**
     * Slides the lesson name and description up from the 35% and 45% screen-height positions set
     * in the layout callback to 25% and 33%. It also lifts the two activity backgrounds from their
     * hidden offset to 50 px with an overshoot, and raises the start fab. Each view is made
     * visible in its onAnimationStart, so nothing appears before it starts moving.
     */
    private void callOtherAnimations() {
        hotSeatLessonName.setVisibility(View.VISIBLE);
        // Uses integer math on screen height; for example, 1920 px gives y = 480.
        hotSeatLessonName.animate().y(screenHeight * 25 / 100)
                .setDuration(300).
                setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().
                setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        hotSeatLessonName.setVisibility(View.VISIBLE);
                    }
                })
                .start();

        hotSeatIntroDesc.animate().y(screenHeight * 33 / 100).setDuration(300)
                .setStartDelay(50).
                setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().
                setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        hotSeatIntroDesc.setVisibility(View.VISIBLE);
                    }
                }).start();
        hotSeatBg1.animate().translationY(50).setDuration(300)
                .withLayer().setInterpolator(new OvershootInterpolator(2))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        hotSeatMainBg.setVisibility(View.VISIBLE);
                        hotSeatBg1.setVisibility(View.VISIBLE);
                    }
                })
                .start();
        hotSeatBg2.animate().translationY(50).setDuration(300)
                .withLayer().setStartDelay(50).setInterpolator(new OvershootInterpolator(2))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        hotSeatBg2.setVisibility(View.VISIBLE);
                    }
                })
                .start();
        // The fab starts two lesson-name heights below its place; for example, a 64 px name height
        // gives a 128 px offset.
        hotSeatStartFab.setTranslationY(hotSeatLessonName.getHeight() * 2);
        hotSeatStartFab.animate().translationY(0).setDuration(300).setStartDelay(100)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withLayer()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        hotSeatStartFab.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Attached only when the slide-in ends, so taps during the entry animation
                        // do nothing.
                        hotSeatStartFab.setOnClickListener(onclick_show_words_list);
                    }
                }).start();

    }

    /**
     * Plays the move-up layout animation on the list rows. 400 ms later it brings the start fab
     * back from five lesson-name heights below. When the fab settles, group 0 opens after another
     * 500 ms and the fab switches to onclick_show_timer, so the next tap moves on to the clues.
     */
    private void runLayoutAnimation() {
        animation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_move_up);
        expandableListView.setLayoutAnimation(animation);
        expandableListView.startLayoutAnimation();
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        hotSeatStartFab.setTranslationY(hotSeatLessonName.getHeight() * 5);
                        hotSeatStartFab.animate().translationY(0).setDuration(300)
                                .setInterpolator(new DecelerateInterpolator())
                                .withLayer()
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        super.onAnimationStart(animation);
                                        // Needed because the first tap left the fab GONE.
                                        hotSeatStartFab.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        handler.postDelayed(() -> {
                                            //1st group expanded
                                            expandableListView.expandGroupWithAnimation(0);
                                        }, 500);
                                        hotSeatStartFab.setOnClickListener(onclick_show_timer);
                                    }
                                }).start();
                    }
                }, 400);
    }

    /**
     * Entry point for each keyword round. While keywords remain, it resets the timer views and
     * slides in the side stick, timer text and upright stick. Once keyWordIndex has reached the
     * keyword count, including an empty list, it opens the completion dialog instead. It is called
     * first from the fab and then after each result dialog.
     */
    final void cluePageAnimation() {
        // Stops any countdown left from the previous keyword before a new one is scheduled.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (keyWordIndex < listDataKeywords.size()) {
            // showDialog moved the timer layout above the page; resetting y puts it back at the
            // top for the new round.
            timerLayout.setY(0);
            hsBallImage.setVisibility(View.INVISIBLE);
            hsStraightStick.setVisibility(View.INVISIBLE); //clue pok poking stick invisible
            // Shown before the first tick so the text matches the ten-second countdown that
            // startTimer starts later.
            timerText.setText("10"); //timer set
            fullClueEditedLayout.setVisibility(View.VISIBLE);
            topProgressLayout.setVisibility(View.VISIBLE);
            guessText.animate().alpha(1).withLayer().setDuration(900).start();
            topProgressLayout.animate().alpha(1).withLayer().setDuration(900).start();
            // The side stick slides in from the right by its own width, after a 300 ms delay.
            ObjectAnimator horizontalStickTranslate = ObjectAnimator.ofFloat(hsSideStick, "translationX", hsSideStick.getWidth(), 0);
            horizontalStickTranslate.setDuration(400);
            horizontalStickTranslate.setStartDelay(300);
            horizontalStickTranslate.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    super.onAnimationStart(animation);
                    hsSideStick.setVisibility(View.VISIBLE);
                }
            });
            horizontalStickTranslate.start();
            // The timer text rises from below the page (page height plus 500 px) with a slight
            // overshoot.
            ObjectAnimator timTextTranslate = ObjectAnimator.ofFloat(timerText, "translationY", hotSeatIntroPageLayout.getHeight() + 500, 0);
            timTextTranslate.setDuration(350);
            timTextTranslate.setInterpolator(new OvershootInterpolator(0.9f));
            timTextTranslate.setStartDelay(200);
            timTextTranslate.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    super.onAnimationStart(animation);
                    timerText.setVisibility(View.VISIBLE);
                }
            });
            timTextTranslate.start();
            // The upright stick rises from three of its own heights below. Its start hides the
            // intro layers and shows the timer layout, and its end schedules the clues.
            ObjectAnimator strainghtStickTranslate = ObjectAnimator.ofFloat(hsStraightStick, "translationY", hsStraightStick.getHeight() * 3, 0);
            strainghtStickTranslate.setDuration(350);
            strainghtStickTranslate.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    super.onAnimationEnd(animation);
                    handler.postDelayed(() -> {
                        // Clues start 400 ms after the stick settles. showClues also starts the
                        // countdown and the ball slide through startTimer.
                        showClues();
                        hsClue.setVisibility(View.VISIBLE);
                        hsClueNum.setVisibility(View.VISIBLE);
                        ObjectAnimator clueDescTranslate = ObjectAnimator.ofFloat(hsClue, "alpha", 0, 1);
                        clueDescTranslate.setDuration(400);
                        clueDescTranslate.start();
                        ObjectAnimator clueNumTranslate = ObjectAnimator.ofFloat(hsClueNum, "alpha", 0, 1);
                        clueNumTranslate.setDuration(400);
                        clueNumTranslate.start();
                    }, 400);

                    // The word list page is hidden once the clue page is in place.
                    wordsLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    super.onAnimationStart(animation);
                    hsStraightStick.setVisibility(View.VISIBLE);
                    introLayout.setVisibility(View.GONE);
                    hsIntroMainLayout.setVisibility(View.GONE);
                    timerLayout.setVisibility(View.VISIBLE);
                }
            });
            strainghtStickTranslate.start();
            // The clue panel rises from 1.5 of its own heights below; for example, a 200 px panel
            // starts 300 px down.
            ObjectAnimator topProgressTranslate = ObjectAnimator.ofFloat(fullClueEditedLayout, "translationY", (float) (fullClueEditedLayout.getHeight() * 1.5), 0);
            topProgressTranslate.setDuration(450);
            topProgressTranslate.start();
        } else {
            // Reached when keyWordIndex has passed the last keyword, so the round ends with the
            // completion dialog.
            showDialog(true, false, false); //if no more keywords, completed dialog
        }
    }

    /**
     * Prepares the current keyword. It zeroes both clue counters and loads that keyword's hints
     * from the game model at keyWordIndex. It also returns the answer text and underline to grey
     * after a previous red or green result, then reveals the first clue through startTimer.
     */
    private void showClues() {
        clueIndex = 0;
        localClueIndex = 0;
        if (clueArray != null && clueArray.size() > 0) {
            clueArray.clear();
        }
        // clueArray is indexed from 0, while the clue numbers shown to the player start at 1.
        clueArray = hotSeatGameModel.get(keyWordIndex).gethotSeatHints();
        hsEditText.setTextColor(ContextCompat.getColor(currentActivity, R.color.hot_seat_ans_grey));
        editTextLine.setBackgroundColor(ContextCompat.getColor(currentActivity, R.color.hot_seat_grey));
        startTimer();

    }

    /**
     * Reveals the next clue: clueIndex counts the clues revealed so far and localClueIndex jumps
     * to it. With three hints, calls one to three show "Clue 1" to "Clue 3" and start the
     * ten-second countdown. A fourth call opens the wrong-answer dialog because clueIndex 4 is
     * past the list size.
     */
    private void startTimer() {
        try {
            // Hides the soft keyboard for each new clue. The answer field's focus listener
            // switches to resize mode and shows the keyboard again when focused.
            currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            clueIndex++;
            localClueIndex = clueIndex;
            // The ball slide uses the same ten seconds as countDownTimer, so both run over the
            // same span.
            ballSlidingAnimation(10 * 1000);
            if (clueIndex <= clueArray.size()) {
                countDownTimer.start();
                hsClue.setText(clueArray.get(clueIndex - 1)); //clue description
                hsClueNum.setText(String.format(Locale.ENGLISH, "Clue %d", clueIndex)); //clue number
            } else {
                showDialog(false, false, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the ball back at its rest offset (19% of the page height down, no x offset). It then
     * moves the ball left along the side stick and downward over i milliseconds, speeding up. For
     * example, an 800 px stick and a 60 px ball give an end translationX of -800 + 30 = -770.
     */
    private void ballSlidingAnimation(long i) {
        hsBallImage.setTranslationX(0);
        hsBallImage.setTranslationY((hotSeatIntroPageLayout.getHeight() * 19) / 100);
        ballTranslate = ObjectAnimator.ofFloat(hsBallImage, "translationX"
                , -hsSideStick.getWidth() + (hsBallImage.getWidth() / 2));
        ballTranslate.setDuration(i);
        ballTranslate.setInterpolator(new AccelerateInterpolator());
        ballTranslate.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationStart(animation);
                hsBallImage.setVisibility(View.VISIBLE); //initial ball in timer stick visible
            }

        });
        ballTranslate.start();
        ballTranslateY = ObjectAnimator.ofFloat(hsBallImage, "translationY",
                hsSideStick.getTranslationY() + hsBallImage.getHeight());
        ballTranslateY.setDuration(i);
        ballTranslateY.setInterpolator(new AccelerateInterpolator());
        ballTranslateY.start();
        // The clue arrows are wired here, so they respond only after the first clue has been
        // revealed.
        clueLeft.setOnClickListener(v -> goToPreviousClue());
        clueRight.setOnClickListener(v -> goToNextClue());
    }

    /**
     * Steps back through clues already revealed, without touching the timer or clueIndex, and does
     * nothing on clue 1. For example, localClueIndex 3 becomes 2 and shows clueArray[1] as "Clue
     * 2".
     */
    private void goToPreviousClue() {
        try {
            if (localClueIndex > 1) {
                Constants.playRawFile(R.raw.button);
                localClueIndex--;
                hsClue.setText(clueArray.get(localClueIndex - 1)); //clue text
                hsClueNum.setText(String.format(Locale.ENGLISH, "Clue %d", localClueIndex)); //goto previous clue num
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the displayed clue is the newest one, a right tap asks for the next clue early. The
     * timer stops and changeClueBallBg fills the capsule and calls startTimer, skipping the drop
     * animation. Otherwise the tap steps forward through clues already revealed; for example,
     * clueIndex 3 with localClueIndex 1 shows "Clue 2".
     */
    private void goToNextClue() {
        try {
            if (localClueIndex <= clueArray.size()) {
                Constants.playRawFile(R.raw.button);
                if (localClueIndex == clueIndex) { //clue is now the last one
                    // While a drop is running, its last callback will reveal the next clue, so an
                    // extra tap here would reveal two.
                    if (isBallFalling) return;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    changeClueBallBg();

                } else {
                    localClueIndex++;
                    hsClue.setText(clueArray.get(localClueIndex - 1));
                    hsClueNum.setText(String.format(Locale.ENGLISH, "Clue %d", localClueIndex));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //*******************ANIMATION*****************
    private void ballFallingAnimation(int clueIndex) {
        // The drop sequence after time runs out. The ball falls to 35.5% of the page height in 150
        // ms, rolls toward this clue's capsule over 600 ms, then settles 10 px further right and a
        // little lower in 150 ms. With a 1000 px page, clue 2 and 60 px capsules, y goes 355, 363,
        // 376 and x goes 130, then 140. The parameter is the clueIndex value at the moment the
        // timer finished.
        isBallFalling = true;
        ballTranslate = ObjectAnimator.ofFloat(hsBallImage, "y", (hotSeatIntroPageLayout.getHeight() * 35.5f) / 100);
        ballTranslate.setDuration(150);
        ballTranslate.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationEnd(animation);
                ballTranslate = ObjectAnimator.ofFloat(hsBallImage, "x", clueIndex * ballCap2.getWidth() + 10);
                ballTranslate.setDuration(600);
                ballTranslate.setInterpolator(new AccelerateInterpolator());
                ballTranslate.start();
                ballTranslateY = ObjectAnimator.ofFloat(hsBallImage, "y", (hotSeatIntroPageLayout.getHeight() * 35.5f) / 100 + (clueIndex * 4));
                ballTranslateY.setDuration(600);
                ballTranslateY.setInterpolator(new AccelerateInterpolator());
                ballTranslateY.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                        ObjectAnimator ballSettleX = ObjectAnimator.ofFloat(hsBallImage, "x", clueIndex * ballCap2.getWidth() + 20);
                        ballSettleX.setDuration(150);
                        ballSettleX.setInterpolator(new AccelerateInterpolator());
                        ballSettleX.start();
                        ObjectAnimator ballSettleY = ObjectAnimator.ofFloat(hsBallImage, "y", (hotSeatIntroPageLayout.getHeight() * 35.5f) / 100 + (clueIndex * 6) + 9.0f);
                        ballSettleY.setDuration(150);
                        ballSettleY.setInterpolator(new AccelerateInterpolator());
                        ballSettleY.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                super.onAnimationEnd(animation);
                                // Translation is reset to the rest position used by
                                // ballSlidingAnimation, so the next slide starts from the stick.
                                hsBallImage.setTranslationX(0);
                                hsBallImage.setTranslationY((hotSeatIntroPageLayout.getHeight() * 19) / 100);
                                // showDialog clears the flag, so if a dialog opened during the
                                // drop, no further clue is started.
                                if (isBallFalling) {
                                    isBallFalling = false;
                                    changeClueBallBg();
                                }
                            }
                        });
                        ballSettleY.start();
                    }
                });
                ballTranslateY.start();
            }
        });
        ballTranslate.start();

    }


    /***************************************** TIMER LAYOUT OUT CLUE ADJUSTING*************************************************/
    private int localClueIndex;
    /**
     * clueIndex counts the clues revealed for the current keyword. localClueIndex is the clue on
     * screen, moved by the arrow buttons; the arrows never raise it above clueIndex.
     */
    int clueIndex = 0;
    /**
     * Points for answering on the first clue; one point is subtracted for each extra clue used. It
     * matches the five capsules.
     */
    int clueIndexLeft = 5;
    ArrayList<String> clueArray = new ArrayList<>();
    //scoring
    int keyWordIndex = 0;
    /**
     * keyWordIndex selects the current entry in listDataKeywords, hotSeatGameModel and the top
     * progress segments. correctWords counts matches and is sent to HotSeatMainFragment.
     */
    int correctWords = 0;
    /**
     * Handles the submit button. The typed answer is compared with the current keyword after
     * trimming both, ignoring case. A match adds one correct word and clueIndexLeft - (clueIndex -
     * 1) points (for example, 5 on the first clue and 3 on the third) and fades the text and
     * underline green. Otherwise both fade red. The result dialog opens 600 ms later, after the
     * 500 ms color fade.
     */
    View.OnClickListener keyWordSubmitted = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removed to block repeat submits; it is reattached only when the player moves on from
            // the result dialog.
            hsEditSubmit.setOnClickListener(null);
            Constants.playRawFile(R.raw.button);
            BubbleGameFill.hideKeyboard(currentActivity, v);
            if (hsEditText.getText().toString().trim().equalsIgnoreCase(listDataKeywords.get(keyWordIndex).trim())) {
                correctWords++;
                scoreAchieved = scoreAchieved + (clueIndexLeft - (clueIndex - 1));
                Constants.playRawFile(R.raw.sound_car_plane_correct);
                int initialColor = ContextCompat.getColor(currentActivity, R.color.hot_seat_ans_grey);
                int finalColor = ContextCompat.getColor(currentActivity, R.color.hot_seat_ans_correct);
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), initialColor, finalColor);
                colorAnimation.setDuration(500); // milliseconds
                colorAnimation.addUpdateListener(animator -> hsEditText.setTextColor((int) animator.getAnimatedValue()));
                int initialColor2 = ContextCompat.getColor(currentActivity, R.color.hot_seat_hint);
                int finalColor2 = ContextCompat.getColor(currentActivity, R.color.hot_seat_ans_correct);
                ValueAnimator colorAnimation2 = ValueAnimator.ofObject(new ArgbEvaluator(), initialColor2, finalColor2);
                colorAnimation2.setDuration(500); // milliseconds
                colorAnimation2.addUpdateListener(animator -> editTextLine.setBackgroundColor((int) animator.getAnimatedValue()));
                colorAnimation.start();
                colorAnimation2.start();
                handler.postDelayed(() -> showDialog(false, true, false), 600); //YAY
            } else {
                Constants.playRawFile(R.raw.sound_car_plane_wrong);
                int initialColor = ContextCompat.getColor(currentActivity, R.color.hot_seat_ans_grey);
                int finalColor = ContextCompat.getColor(currentActivity, R.color.hot_seat_red_progress);
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), initialColor, finalColor);
                colorAnimation.setDuration(500); // milliseconds
                colorAnimation.addUpdateListener(animator -> hsEditText.setTextColor((int) animator.getAnimatedValue()));
                int initialColor2 = ContextCompat.getColor(currentActivity, R.color.hot_seat_hint);
                int finalColor2 = ContextCompat.getColor(currentActivity, R.color.hot_seat_red_progress);
                ValueAnimator colorAnimation2 = ValueAnimator.ofObject(new ArgbEvaluator(), initialColor2, finalColor2);
                colorAnimation2.setDuration(500); // milliseconds
                colorAnimation2.addUpdateListener(animator -> editTextLine.setBackgroundColor((int) animator.getAnimatedValue()));
                colorAnimation.start();
                colorAnimation2.start();
                handler.postDelayed(() -> showDialog(false, false, false), 600); //OOPS WRONG
            }
        }
    };
    /**************************************#####ANIMATION OF DIALOGS WHEN TIME UP OR SUBMITTED OR SKIPPED #####**************************************/

    private void showDialog(boolean isCompletedDialog, boolean isCorrect, boolean isSkipped) {
        // Shared by time-outs, wrong answers, skips, correct answers and completion. The countdown
        // stops and isBallFalling is cleared first, so a running drop cannot start another clue
        // behind the dialog. The timer and clue panels then slide off the top, and once the panel
        // has left, the dialog rises from below by its own height.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        isBallFalling = false;
        BubbleGameFill.hideKeyboard(ApplicationClass.getContext(), hsEditText);
        //hide clue and keyword slidng
        ObjectAnimator timerTranslate = ObjectAnimator.ofFloat(timerLayout, "translationY", hotSeatIntroPageLayout.getTop() - (timerLayout.getHeight() + 200));
        timerTranslate.setDuration(400);
        timerTranslate.start();
        ObjectAnimator topClueKeywordTranslate = ObjectAnimator.ofFloat(fullClueEditedLayout, "translationY", hotSeatIntroPageLayout.getTop() - fullClueEditedLayout.getHeight());
        topClueKeywordTranslate.setDuration(400);
        topClueKeywordTranslate.setStartDelay(100);
        topClueKeywordTranslate.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationEnd(animation);
                timerLayout.setVisibility(View.INVISIBLE);
                fullClueEditedLayout.setVisibility(View.INVISIBLE);
                hsClue.setText("");
                hsClueNum.setText("");
                hsDialogLayout.setVisibility(View.VISIBLE);
                ObjectAnimator dialogTranslate = ObjectAnimator.ofFloat(hsDialogLayout, "translationY",
                        hsDialogLayout.getHeight(), 0);
                dialogTranslate.setDuration(400);
                dialogTranslate.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                        // Wrong answers, time-outs and skips shake the wrong icon from 0 to 15 px
                        // and back. There are six 100 ms passes, and it ends at 0 because a repeat
                        // count of 5 with REVERSE finishes on a reverse pass.
                        if (!isCorrect && !isCompletedDialog) {
                            //shake the wrong icon
                            ObjectAnimator shakeAnimation = ObjectAnimator.ofFloat(wrongIconLayout, "translationX", 0, 15);

                            shakeAnimation.setDuration(100);

                            shakeAnimation.setRepeatCount(5);

                            shakeAnimation.setRepeatMode(ValueAnimator.REVERSE);
                            shakeAnimation.setRepeatMode(ValueAnimator.REVERSE);

                            shakeAnimation.start();
                        } else if (isSkipped && !isCompletedDialog) {
                            Constants.playRawFile(R.raw.sound_car_plane_wrong);
                        }

                    }
                });
                dialogTranslate.start();
            }
        });
        topClueKeywordTranslate.start();

        // Completion dialog: the score texts rise from below the page, and the fab comes up from
        // twice the screen height to 80% of it.
        if (isCompletedDialog) {
            keyWordsCompletedLayout.setVisibility(View.VISIBLE);
            clueDialogLayout.setVisibility(View.INVISIBLE);
            ObjectAnimator goodJobTranslate = ObjectAnimator.ofFloat(goodJobText, "translationY",
                    hotSeatIntroPageLayout.getBottom() + goodJobText.getHeight(), 0);
            goodJobTranslate.setDuration(500);
            goodJobTranslate.setInterpolator(new AnticipateInterpolator(0.7f));
            goodJobTranslate.start();
            ObjectAnimator completedDetailsTranslate = ObjectAnimator.ofFloat(completedDetailsText, "translationY",
                    hotSeatIntroPageLayout.getBottom() + completedDetailsText.getHeight(), 0);
            completedDetailsTranslate.setDuration(500);
            completedDetailsTranslate.setInterpolator(new AnticipateInterpolator(0.7f));
            completedDetailsTranslate.start();
            ObjectAnimator hsDialogFabTranslate = ObjectAnimator.ofFloat(hsDialogFab,
                    "y", screenHeight * 2, (screenHeight * 80) / 100);
            hsDialogFabTranslate.setDuration(500);
            hsDialogFabTranslate.setInterpolator(new OvershootInterpolator(0.7f));
            hsDialogFabTranslate.start();

            // The fab listener is removed on tap so the fragment replacement runs only once.
            hsDialogFab.setOnClickListener(v -> {
                hsDialogFab.setOnClickListener(null);
                Constants.playRawFile(R.raw.button);
                ObjectAnimator goodJobTranstalte = ObjectAnimator.ofFloat(goodJobText, "translationY",
                        0, -hotSeatIntroPageLayout.getHeight());
                goodJobTranstalte.setDuration(500);
                goodJobTranstalte.setInterpolator(new AnticipateInterpolator(0.7f));
                goodJobTranstalte.start();
                ObjectAnimator completedDetailsTranslate1 = ObjectAnimator.ofFloat(completedDetailsText, "translationY",
                        0, -hotSeatIntroPageLayout.getHeight());
                completedDetailsTranslate1.setDuration(500);
                completedDetailsTranslate1.setInterpolator(new AnticipateInterpolator(0.7f));
                completedDetailsTranslate1.start();
                ObjectAnimator hsDialogFabTranslatel = ObjectAnimator.ofFloat(hsDialogFab, "translationY",
                        (screenHeight * 80) / 100, hotSeatIntroPageLayout.getTop() - hsDialogFab.getHeight());
                hsDialogFabTranslatel.setDuration(500);
                hsDialogFabTranslatel.setInterpolator(new AnticipateInterpolator(0.7f));
                hsDialogFabTranslatel.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                        //all keywords done, go to hot seat main fragment with the score
                        clueDialogLayout.setVisibility(View.INVISIBLE);
                        hsDialogLayout.setVisibility(View.INVISIBLE);
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Replaces the container with HotSeatMainFragment, carrying the correct
                        // count, keyword total and score. commitAllowingStateLoss does not throw
                        // if the activity has already saved its state.
                        HotSeatMainFragment fragment = new HotSeatMainFragment();

                        Bundle bundle = new Bundle();
                        bundle.putInt("correctWords", correctWords);
                        bundle.putInt("keyWordsSize", listDataKeywords.size());
                        bundle.putInt("cluePageTotalScore", scoreAchieved);
                        fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = currentActivity.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.hot_seat_container, fragment);
                        fragmentTransaction.commitAllowingStateLoss();

                    }
                });
                hsDialogFabTranslatel.start();
            });
        } else {
            // Per-keyword result: the icon and text scale in from 0, the answer card rises from
            // below, and the fab comes up to 80% of the screen height.
            clueDialogLayout.setVisibility(View.VISIBLE);
            keyWordsCompletedLayout.setVisibility(View.INVISIBLE);
            keyWordsCompletedLayout.setVisibility(View.INVISIBLE);

            ObjectAnimator clueDialogIconScalx = ObjectAnimator.ofFloat(dialogImage, "scaleX", 0, 1);
            clueDialogIconScalx.setDuration(350);
            clueDialogIconScalx.setInterpolator(new OvershootInterpolator(0.7f));
            clueDialogIconScalx.start();
            ObjectAnimator clueDialogIconScaly = ObjectAnimator.ofFloat(dialogImage, "scaleY", 0, 1);
            clueDialogIconScaly.setDuration(350);
            clueDialogIconScaly.setInterpolator(new OvershootInterpolator(0.7f));
            clueDialogIconScaly.start();
            ObjectAnimator clueDialogTextScalx = ObjectAnimator.ofFloat(rightWrongText, "scaleX", 0, 1);
            clueDialogTextScalx.setDuration(350);
            clueDialogTextScalx.setInterpolator(new OvershootInterpolator(0.7f));
            clueDialogTextScalx.start();
            ObjectAnimator clueDialogTextScaly = ObjectAnimator.ofFloat(rightWrongText, "scaleY", 0, 1);
            clueDialogTextScaly.setDuration(350);
            clueDialogTextScaly.setInterpolator(new OvershootInterpolator(0.7f));
            clueDialogTextScaly.start();
            ObjectAnimator answerDisplayTranslate = ObjectAnimator.ofFloat(answerDisplayLayout, "translationY",
                    hotSeatIntroPageLayout.getBottom() + answerDisplayLayout.getHeight(), 0);
            answerDisplayTranslate.setDuration(350);
            answerDisplayTranslate.setInterpolator(new OvershootInterpolator(0.7f));
            answerDisplayTranslate.start();

            ObjectAnimator hsDialogFabTranslate = ObjectAnimator.ofFloat(hsDialogFab, "y",
                    screenHeight + hsDialogFab.getHeight(), (screenHeight * 80) / 100);
            hsDialogFabTranslate.setDuration(350);
            hsDialogFabTranslate.setInterpolator(new OvershootInterpolator(0.7f));
            hsDialogFabTranslate.start();
            if (isCorrect) {
                // Correct answer: a green tick, and the keyword's progress segment turns green.
                // The segment index is keyWordIndex because prepareListData adds one segment per
                // keyword in the same order.
                Picasso.get().load(R.drawable.circular_tick_green).into(dialogImage);
                rightWrongText.setText(getResources().getText(R.string.correct_answer_text));
                hsDialogKeyword.setText(listDataKeywords.get(keyWordIndex));
                hsDialogExp.setText(hotSeatGameModel.get(keyWordIndex).getDefinition());
                //top progress bar
                topProgressLayout.getChildAt(keyWordIndex).setBackgroundResource(R.drawable.hs_green_progress);
            } else {
                // Wrong answers, skips and time-outs all get the red icon and a red segment; only
                // the text tells a skip apart.
                Picasso.get().load(R.drawable.circular_wrong_red).into(dialogImage);
                if (isSkipped) {
                    rightWrongText.setText(getResources().getText(R.string.skipped_text));
                } else {
                    rightWrongText.setText(getResources().getText(R.string.wrong_answer_text));
                }
                hsDialogKeyword.setText(listDataKeywords.get(keyWordIndex));
                hsDialogExp.setText(hotSeatGameModel.get(keyWordIndex).getDefinition());
                topProgressLayout.getChildAt(keyWordIndex).setBackgroundResource(R.drawable.hs_red_progress);

            }
            // Moving on: everything slides up, then the capsules and ball views return to their
            // empty state. keyWordIndex advances, submit is reattached and the answer field
            // cleared before cluePageAnimation starts the next keyword or the completion dialog.
            hsDialogFab.setOnClickListener(v -> {
                hsDialogFab.setOnClickListener(null);
                Constants.playRawFile(R.raw.button);
                ObjectAnimator clueDialogImageTrans = ObjectAnimator.ofFloat(dialogImage, "translationY",
                        0, -hotSeatIntroPageLayout.getHeight());
                clueDialogImageTrans.setDuration(500);
                clueDialogImageTrans.setInterpolator(new AnticipateInterpolator(0.7f));
                clueDialogImageTrans.start();
                ObjectAnimator textTranslate = ObjectAnimator.ofFloat(rightWrongText, "translationY",
                        0, -hotSeatIntroPageLayout.getHeight());
                textTranslate.setDuration(500);
                textTranslate.setInterpolator(new AnticipateInterpolator(0.7f));
                textTranslate.start();
                ObjectAnimator answerDisplayTranslatel = ObjectAnimator.ofFloat(answerDisplayLayout, "translationY",
                        0, -hotSeatIntroPageLayout.getHeight());
                answerDisplayTranslatel.setDuration(500);
                answerDisplayTranslatel.setInterpolator(new AnticipateInterpolator(0.7f));
                answerDisplayTranslatel.start();
                ObjectAnimator hsDialogFabTranslateUp = ObjectAnimator.ofFloat(hsDialogFab, "y",
                        (screenHeight * 80) / 100, hotSeatIntroPageLayout.getTop() - hsDialogFab.getHeight());
                hsDialogFabTranslateUp.setDuration(500);
                hsDialogFabTranslateUp.setInterpolator(new AnticipateInterpolator(0.7f));
                hsDialogFabTranslateUp.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                        //here go to next keyword
                        //resetting all animation properties
                        answerDisplayLayout.setTranslationY(0);
                        dialogImage.setTranslationY(0);
                        rightWrongText.setTranslationY(0);
                        ballCapText1.setBackgroundResource(R.drawable.circle_solid_grey);
                        ballCapText2.setBackgroundResource(R.drawable.circle_solid_grey);
                        ballCapText3.setBackgroundResource(R.drawable.circle_solid_grey);
                        ballCapText4.setBackgroundResource(R.drawable.circle_solid_grey);
                        ballCapText5.setBackgroundResource(R.drawable.circle_solid_grey);
                        ballCapText1.setTextColor(ContextCompat.getColor(ApplicationClass.getContext(), R.color.hot_seat_text_grey));
                        ballCapText2.setTextColor(ContextCompat.getColor(ApplicationClass.getContext(), R.color.hot_seat_text_grey));
                        ballCapText3.setTextColor(ContextCompat.getColor(ApplicationClass.getContext(), R.color.hot_seat_text_grey));
                        ballCapText4.setTextColor(ContextCompat.getColor(ApplicationClass.getContext(), R.color.hot_seat_text_grey));
                        ballCapText5.setTextColor(ContextCompat.getColor(ApplicationClass.getContext(), R.color.hot_seat_text_grey));
                        ballCap1.setVisibility(View.INVISIBLE);
                        ballCap2.setVisibility(View.INVISIBLE);
                        ballCap3.setVisibility(View.INVISIBLE);
                        ballCap4.setVisibility(View.INVISIBLE);
                        ballCap5.setVisibility(View.INVISIBLE);
                        clueDialogLayout.setVisibility(View.INVISIBLE);
                        hsDialogLayout.setVisibility(View.INVISIBLE);
                        timerLayout.setVisibility(View.INVISIBLE);
                        hsSideStick.setVisibility(View.INVISIBLE);
                        timerText.setVisibility(View.INVISIBLE);
                        hsBallImage.setVisibility(View.INVISIBLE);
                        // Advanced only after the dialog leaves, so the dialog showed the keyword
                        // that was just played.
                        keyWordIndex++;
                        hsEditSubmit.setOnClickListener(keyWordSubmitted);
                        hsEditText.setText("");
                        hsEditText.clearFocus();
                        cluePageAnimation();

                    }
                });
                hsDialogFabTranslateUp.start();
            });
        }
    }

    /**
     * Marks the capsule for clue number clueIndex as used (1 to 5; other values mark none), then
     * reveals the next clue through startTimer. Reached from the end of a drop or from an early
     * right-arrow tap.
     */
    private void changeClueBallBg() {
        if (clueIndex == 1) {
            changeBallToWhite(ballCapText1);
            ballCap1.setVisibility(View.VISIBLE);
        } else if (clueIndex == 2) {
            changeBallToWhite(ballCapText2);
            ballCap2.setVisibility(View.VISIBLE);
        } else if (clueIndex == 3) {
            changeBallToWhite(ballCapText3);
            ballCap3.setVisibility(View.VISIBLE);
        } else if (clueIndex == 4) {
            changeBallToWhite(ballCapText4);
            ballCap4.setVisibility(View.VISIBLE);
        } else if (clueIndex == 5) {
            changeBallToWhite(ballCapText5);
            ballCap5.setVisibility(View.VISIBLE);
        }
        startTimer();
    }

    /**
     * Pops the capsule label from 0.8 to full scale and bumps the clue background 10 px down and
     * back. The caller must pass a TextView because of the cast at the end.
     */
    private void changeBallToWhite(View view)
    {
        view.setVisibility(View.VISIBLE); //after ball falls
        view.setBackgroundResource(R.drawable.circle_white_grey);
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        view.animate().scaleX(1).setDuration(200).withLayer().start();
        view.animate().scaleY(1).setDuration(200).withLayer().start();
        clueBackgroundLayout.animate().translationY(10).withLayer().setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // ViewPropertyAnimator keeps a listener for later animations of the same view, so
                // it is cleared here to stop the bounce from repeating endlessly.
                clueBackgroundLayout.animate().translationY(0).withLayer().setDuration(100).setListener(null).start();
            }
        }).start();
        ((TextView) view).setTextColor(ContextCompat.getColor(ApplicationClass.getContext(), R.color.black));
    }

    /******************************#### MAIN VIEW CREATION #######***********************************************/
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflates the layout and binds views from it and from the host activity, then sets fonts,
        // images and listeners and builds the word list and progress segments. Sizing and the
        // entry animation wait for the first layout pass.
        View itemLayout = layoutInflater.inflate(R.layout.fragment_intro_hot_seat, viewGroup, false);
        Constants.tagScreen("Flash Card Intro");
        currentActivity = new WeakReference<>(getActivity()).get();
        handler = new Handler();
        if (getArguments() != null) {
            setId = getArguments().getString("set_id");
        }
        // The host must be a HotSeatActivity; its questionSet supplies the keywords, definitions
        // and hints for the whole round.
        hotSeatGameModel = ((HotSeatActivity) currentActivity).questionSet;
        Typeface mediumTypeface = Typeface.createFromAsset(
                currentActivity.getAssets(), getString(R.string.titillium_semibold));
        Typeface regularTypeface = Typeface.createFromAsset(
                currentActivity.getAssets(), getString(R.string.titillium_regular));
        // The background, theme, progress and bg views are looked up in the activity's layout, not
        // this fragment's.
        hotSeatMainBg = currentActivity.findViewById(R.id.hot_seat_bg_section); //theme background bg
        hotSeatStartFab = itemLayout.findViewById(R.id.hot_seat_start_fab); //get started fab
        clueBackgroundLayout = itemLayout.findViewById(R.id.clue_background_layout); //clue timer intro background
        clueLayoutBg = itemLayout.findViewById(R.id.clue_layout_bg);
        Picasso.get().load(R.drawable.fc_down_arrow).into(hotSeatStartFab);
        hotSeatLessonName = itemLayout.findViewById(R.id.hot_seat_lesson_name); //LESSON NAME -INiTIAL
        expandableListView = itemLayout.findViewById(R.id.hot_seat_expandable_view); //list view with words
        hotSeatIntroDesc = itemLayout.findViewById(R.id.hot_seat_intro_description_text); //Description text -INiTIAL
        hotSeatLearningWordsText = itemLayout.findViewById(R.id.hot_seat_learning_words_text);
        hotSeatIntroPageLayout = itemLayout.findViewById(R.id.hot_seat_intro_page);
        hsIntroMainLayout = itemLayout.findViewById(R.id.hs_intro_main_layout);
        timerLayout = itemLayout.findViewById(R.id.hot_seat_timer_layout); //complete timer layout

        introLayout = itemLayout.findViewById(R.id.hot_seat_intro_layout);
        themeLayout = currentActivity.findViewById(R.id.theme_layout);
        wordsLayout = itemLayout.findViewById(R.id.hot_seat_intro_words_layout);

        guessText = itemLayout.findViewById(R.id.guess_text);
        fullClueEditedLayout = itemLayout.findViewById(R.id.full_clue_edit_layout);

        hotSeatBg1 = currentActivity.findViewById(R.id.hot_seat_bg1);
        hotSeatBg2 = currentActivity.findViewById(R.id.hot_seat_bg2);
        //ball and capsule controls
        ballCap1 = itemLayout.findViewById(R.id.stick_fill1);
        ballCap2 = itemLayout.findViewById(R.id.stick_fill2);
        ballCap3 = itemLayout.findViewById(R.id.stick_fill3);
        ballCap4 = itemLayout.findViewById(R.id.stick_fill4);
        ballCap5 = itemLayout.findViewById(R.id.stick_fill5);
        clueLeft = itemLayout.findViewById(R.id.clue_left);
        clueRight = itemLayout.findViewById(R.id.clue_right);
        ballCapText1 = itemLayout.findViewById(R.id.ball_cap_text_1);
        ballCapText2 = itemLayout.findViewById(R.id.ball_cap_text_2);
        ballCapText3 = itemLayout.findViewById(R.id.ball_cap_text_3);
        ballCapText4 = itemLayout.findViewById(R.id.ball_cap_text_4);
        ballCapText5 = itemLayout.findViewById(R.id.ball_cap_text_5);
        // timer
        timerText = itemLayout.findViewById(R.id.hs_timer_text);
        hsSideStick = itemLayout.findViewById(R.id.hs_side_stick);
        hsStraightStick = itemLayout.findViewById(R.id.hs_timer_stick_view);
        hsBallImage = itemLayout.findViewById(R.id.hs_ball);
        hsDialogFab = itemLayout.findViewById(R.id.hs_dialog_fab);
        ImageView hsSkipArrow = itemLayout.findViewById(R.id.skip_arrow);
        hsEditLayout = itemLayout.findViewById(R.id.hs_edit_layout);
        hsSkipLayout = itemLayout.findViewById(R.id.hs_skip_layout);
        hsBallFallingLayout = itemLayout.findViewById(R.id.ball_falling_layout);
        wrongIconLayout = itemLayout.findViewById(R.id.wrong_icon_layout);
        // Expects the launching intent to carry extras; the lesson name defaults to "Lesson".
        String lessonName = currentActivity.getIntent().getExtras().getString("lessonName", "Lesson");
        topProgressLayout = currentActivity.findViewById(R.id.hs_top_progress_layout);
        rightWrongText = itemLayout.findViewById(R.id.hs_right_wrong_text);
        hsDialogKeyword = itemLayout.findViewById(R.id.hs_dialog_keyword);
        hsDialogExp = itemLayout.findViewById(R.id.hs_dialog_exp);
        dialogImage = itemLayout.findViewById(R.id.hs_dialog_image);
        editTextLine = itemLayout.findViewById(R.id.edit_text_line);
        hsDialogLayout = itemLayout.findViewById(R.id.hs_dialog_layout);
        answerDisplayLayout = itemLayout.findViewById(R.id.dialog_answer_display_layout);
        clueDialogLayout = itemLayout.findViewById(R.id.hs_clue_dialog_layout);
        keyWordsCompletedLayout = itemLayout.findViewById(R.id.hs_keywords_completed_layout);
        goodJobText = itemLayout.findViewById(R.id.good_job_text);
        completedDetailsText = itemLayout.findViewById(R.id.completed_details_text);
        hsClueNum = itemLayout.findViewById(R.id.hs_clue_num);
        hsClue = itemLayout.findViewById(R.id.hs_clue);
        hsEditSubmit = itemLayout.findViewById(R.id.hs_edit_submit);

        hsEditText = itemLayout.findViewById(R.id.hs_edit_text);
        hsClue.setTypeface(mediumTypeface);
        hotSeatIntroDesc.setTypeface(regularTypeface);
        timerText.setTypeface(regularTypeface);

        hsEditText.clearFocus();
        // Focusing the answer field switches the window to resize mode with the keyboard shown, so
        // the layout moves above the keyboard, and shows submit. Losing focus hides submit.
        hsEditText.setOnFocusChangeListener((view, b) -> {
            if (b) {
                currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                hsEditSubmit.setVisibility(View.VISIBLE);
            } else {
                hsEditSubmit.setVisibility(View.GONE);
            }
        });
        Picasso.get().load(R.drawable.double_white_arrow).into(hsSkipArrow);
        Picasso.get().load(R.drawable.hs_bg2).into(hotSeatBg1);
        Picasso.get().load(R.drawable.hs_bg1).into(hotSeatBg2);
        //timer picassoo
        Picasso.get().load(R.drawable.hot_seat_ball).into(hsBallImage);
        Picasso.get().load(R.drawable.hot_seat_horizontal_stick).into(hsSideStick);
        Picasso.get().load(R.drawable.hot_seat_timer_stick).into(hsStraightStick);
        Picasso.get().load(R.drawable.fc_right_arrow).into(hsDialogFab);
        Picasso.get().load(R.drawable.submit_white).into(hsEditSubmit);
        //ball and capsules
        Picasso.get().load(R.drawable.stick_to_fill_gap).into(ballCap1);
        Picasso.get().load(R.drawable.stick_to_fill_gap).into(ballCap2);
        Picasso.get().load(R.drawable.stick_to_fill_gap).into(ballCap3);
        Picasso.get().load(R.drawable.stick_to_fill_gap).into(ballCap4);
        Picasso.get().load(R.drawable.stick_to_fill_gap).into(ballCap5);
        Picasso.get().load(R.drawable.left_arrow_with_circle).into(clueLeft);
        Picasso.get().load(R.drawable.right_arrow_with_circle).into(clueRight);

        //get screen height and width
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Screen size in pixels drives all the percentage-based sizes and positions below.
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        //customise layout
        hsSkipLayout.setOnClickListener(v -> showDialog(false, false, true));
        hsEditSubmit.setOnClickListener(keyWordSubmitted);

        StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        String firstName = storeRetrieveDetails.userModelComplete.getFirstName();
        //first word of the first name, or of the stored user name when no first name is set
        String userName = (firstName == null ? storeRetrieveDetails.getStringUserDetails("userName", "") : firstName).split(" ")[0];
        // An empty name falls back to "User". Otherwise the first letter is uppercased and the
        // rest kept as is.
        if (userName.equalsIgnoreCase("")) {
            userName = "User";
            goodJobText.setText("Good Job! " + userName);
        } else {
            String capitalizedUser = userName.substring(0, 1).toUpperCase(Locale.ENGLISH) + userName.substring(1); //making first letter uppercase
            userName = capitalizedUser;
            goodJobText.setText("Good Job! " + userName);
        }

        //Set all style attributes
        hotSeatLessonName.setTypeface(mediumTypeface);
        hotSeatLearningWordsText.setTypeface(mediumTypeface);
        guessText.setTypeface(mediumTypeface);
        hsDialogKeyword.setTypeface(mediumTypeface);
        goodJobText.setTypeface(mediumTypeface);
        hotSeatLessonName.setText(lessonName);
        /*List of words***************************INITIAL EXPANDABLE VIEW ************/
        expandableListView.setGroupIndicator(null);
        expandableListView.setChildIndicator(null);
        expandableListView.setDivider(null);

        // Must run before the adapter is created because it fills listDataKeywords, listDataDesc
        // and colorList.
        prepareListData();
        // Gives accordion behavior: expanding a new group collapses the previous one and, 450 ms
        // later, restores its fully rounded card background. The child index is the flat list
        // position minus the first visible position, so the view is null when the old group is
        // scrolled out of view and only the collapse runs.
        expandableListView.setOnGroupExpandListener(groupPosition -> {
            if (groupPosition != previousItem) {
                try {
                    if (expandableListView.isGroupExpanded(previousItem)) {
                        View oldView = expandableListView.getChildAt(expandableListView.getFlatListPosition(
                                AnimatedExpandableListView.getPackedPositionForGroup(previousItem)) - expandableListView.getFirstVisiblePosition());
                        if (oldView != null) {
                            ViewGroup viewGrp = (ViewGroup) oldView;
                            ViewGroup viewGroup1 = (ViewGroup) viewGrp.getChildAt(0);
                            handler.postDelayed(() -> viewGroup1.setBackgroundResource(R.drawable.white_card_full_rounded), 450); //set bg for next expand
                        }
                        expandableListView.collapseGroupWithAnimation(previousItem);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
            previousItem = groupPosition;
        });
        // Tapping a group toggles it. Open cards use a top-rounded background, and the fully
        // rounded one returns 450 ms after collapsing.
        FlashCardExpandableAdapter bubbleGameAdapter = new FlashCardExpandableAdapter(currentActivity, colorList,
                listDataKeywords, listDataDesc, (v, groupPosition) -> {
            View view1 = v;
            ViewGroup viewGr = (ViewGroup) view1;
            ViewGroup viewGroup2 = (ViewGroup) viewGr.getChildAt(0);
            if (expandableListView.isGroupExpanded(groupPosition)) {
                expandableListView.collapseGroupWithAnimation(groupPosition);
                handler.postDelayed(() -> viewGroup2.setBackgroundResource(R.drawable.white_card_full_rounded), 450); //set bg for next expand
            } else {
                expandableListView.expandGroupWithAnimation(groupPosition);
                viewGroup2.setBackgroundResource(R.drawable.white_card_top_rounded);
            }
        }); //listview expanded collapsed adapter
        expandableListView.setAdapter(bubbleGameAdapter);

        // Runs after the first layout, when view sizes are known. The listener removes itself so
        // later layout passes do not resize the views and restart the intro.
        hotSeatIntroPageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                hotSeatIntroPageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Heights and y positions are percentages of screen height; for example, a 1920 px
                // screen puts the lesson name at 480 px with a 153 px height.
                hotSeatLessonName.setY(screenHeight * 25 / 100);
                hotSeatLessonName.getLayoutParams().height = (screenHeight * 8) / 100;
                hotSeatLessonName.invalidate();
                hotSeatLessonName.requestLayout();
                wordsLayout.getLayoutParams().height = (screenHeight * 85) / 100;
                wordsLayout.invalidate();
                wordsLayout.requestLayout();

                hotSeatIntroDesc.setY(screenHeight * 33 / 100);
                hotSeatIntroDesc.getLayoutParams().height = (screenHeight * 20) / 100;
                hotSeatIntroDesc.invalidate();
                hotSeatIntroDesc.requestLayout();

                //FAB
                hsDialogFab.setY((screenHeight * 80) / 100);
                hsDialogFab.getLayoutParams().height = (screenHeight * 10) / 100;
                hsDialogFab.getLayoutParams().width = (screenHeight * 10) / 100;
                hsDialogFab.invalidate();
                hsDialogFab.requestLayout();

                hotSeatStartFab.getLayoutParams().height = (screenHeight * 10) / 100;
                hotSeatStartFab.getLayoutParams().width = (screenHeight * 10) / 100;
                hotSeatStartFab.invalidate();
                hotSeatStartFab.requestLayout();

                answerDisplayLayout.getLayoutParams().height = (screenHeight * 50) / 100;
                answerDisplayLayout.getLayoutParams().width = (screenWidth * 80) / 100;
                answerDisplayLayout.invalidate();
                answerDisplayLayout.requestLayout();

                dialogImage.getLayoutParams().height = (screenWidth * 15) / 100;
                dialogImage.getLayoutParams().width = (screenWidth * 15) / 100;
                dialogImage.invalidate();
                dialogImage.requestLayout();

                hsEditSubmit.getLayoutParams().height = (screenHeight * 7) / 100;
                hsEditSubmit.getLayoutParams().width = (screenHeight * 7) / 100;
                hsEditSubmit.invalidate();
                hsEditSubmit.requestLayout();

                hsEditLayout.getLayoutParams().height = (screenHeight * 10) / 100;
                hsEditLayout.invalidate();
                hsEditLayout.requestLayout();

                hsSkipLayout.setY((screenHeight * 74) / 100);
                hsSkipLayout.getLayoutParams().height = (screenHeight * 10) / 100;
                hsSkipLayout.invalidate();
                hsSkipLayout.requestLayout();

                hsBallFallingLayout.setY((screenHeight * 40) / 100);
                hsBallFallingLayout.getLayoutParams().height = (screenHeight * 26) / 100;
                hsBallFallingLayout.invalidate();
                hsBallFallingLayout.requestLayout();

                timerLayout.getLayoutParams().height = (screenHeight * 70) / 100;
                timerLayout.invalidate();
                timerLayout.requestLayout();
                //ball and capsules
                hsBallImage.setY((screenHeight * 19) / 100);
                hsBallImage.invalidate();
                hsBallImage.requestLayout();
                clueLayoutBg.setY((screenHeight * 46) / 100);
                clueLayoutBg.getLayoutParams().height = (screenHeight * 28) / 100;
                clueLayoutBg.invalidate();
                clueLayoutBg.requestLayout();
                clueLeft.setY((float) ((screenHeight * 55.5) / 100));
                clueLeft.invalidate();
                clueLeft.requestLayout();
                hsClueNum.setY((screenHeight * 53) / 100);
                hsClueNum.invalidate();
                hsClueNum.requestLayout();
                hsClue.setY((float) ((screenHeight * 57.5) / 100));
                hsClue.invalidate();
                hsClue.requestLayout();
                clueRight.setY((screenHeight * 57) / 100);
                clueRight.invalidate();
                clueRight.requestLayout();
                // The side stick sits at the same 19% height as the ball, and its width of 80% of
                // screen width sets how far the ball slides.
                hsSideStick.setY((screenHeight * 19) / 100);
                hsSideStick.getLayoutParams().width = (screenWidth * 80) / 100;
                hsSideStick.invalidate();
                hsSideStick.requestLayout();
                // The backgrounds are pushed down by their own height so callOtherAnimations can
                // raise them into view.
                hotSeatBg1.setTranslationY(hotSeatBg1.getHeight());
                hotSeatBg2.setTranslationY(hotSeatBg2.getHeight());

                // These replace the 25% and 33% positions set above, giving the starting points
                // from which callOtherAnimations slides the texts back up.
                hotSeatLessonName.setY((screenHeight * 35) / 100);
                hotSeatLessonName.invalidate();
                hotSeatLessonName.requestLayout();
                hotSeatIntroDesc.setY((screenHeight * 45) / 100);
                hotSeatIntroDesc.invalidate();
                hotSeatIntroDesc.requestLayout();
                startEntryAnimation();
            }
        });
        return itemLayout;
    }

    @Override
    public void onDestroy() {
        // Stops everything that could call back into the views after destruction: the countdown,
        // posted runnables and the ball animators. The animators' listeners are removed before
        // cancel so their end callbacks do not start another clue.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        isBallFalling = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (ballTranslate != null) {
            ballTranslate.removeAllListeners();
            ballTranslate.cancel();
        }
        if (ballTranslateY != null) {
            ballTranslateY.removeAllListeners();
            ballTranslateY.cancel();
        }
    }

    //********ARRAYLISTS**************
    private void prepareListData() {
        // Builds three collections from the game model in model order: trimmed keywords, a
        // definition per keyword and a random palette entry per keyword. listDataDesc is keyed by
        // keyword, so duplicate keywords keep the last definition.
        listDataKeywords = new ArrayList<>();
        listDataDesc = new HashMap<>();
        colorList = new ArrayList<>();
        if (hotSeatGameModel != null) {
            String[] colorValueList = {"4D7EA8", "3D9F48", "BD6597", "3D829F", "533A71", "3D9F8D", "673D9F", "9F3D99", "E44040", "3D829F"};
            for (GameModel gameModel :
                    hotSeatGameModel) {
                // A new Random picks an entry for each keyword independently, so entries can
                // repeat.
                int rnd = new Random().nextInt(colorValueList.length - 1);
                listDataKeywords.add(gameModel.getKeyword().trim()); //keyword for adapter
                colorList.add(colorValueList[rnd]); //colorlist
                listDataDesc.put(gameModel.getKeyword().trim(), gameModel.getDefinition()); //description
            }
            //top progress layout
            for (int i = 0; i < listDataKeywords.size(); i++) {
                // Adds one progress segment per keyword, each with weight 1 so they share the
                // bar's width equally, with 3 px margins. showDialog recolors segment
                // keyWordIndex.
                FrameLayout frameLayout = new FrameLayout(currentActivity);
                LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                listLayoutParams.setMargins(3, 3, 3, 3);
                frameLayout.setBackgroundResource(R.drawable.hs_progress);
                frameLayout.setLayoutParams(listLayoutParams);
                topProgressLayout.addView(frameLayout); //top keyword progress
            }
        } else {
            // Without a question set, the player is sent to the home page, keeping the road-map
            // extras when the activity was opened from the road map, and this activity finishes.
            Toast.makeText(currentActivity, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(currentActivity, HomePageActivity.class);
            if (currentActivity.getIntent().getExtras().getBoolean("fromRoadMap", false)) {
                intent.putExtra("tabno", 2);
                intent.putExtra("fromRoadMap", true);
                intent.putExtra("fromRoadMapPosition", currentActivity.getIntent().getExtras().getInt("fromRoadMapPosition"));
                intent.putExtra("badgePosition", currentActivity.getIntent().getExtras().getInt("badgePosition", -1));
                intent.putExtra("roadMapSetId", currentActivity.getIntent().getExtras().getString("roadMapSetId", ""));
            }
            startActivity(intent);
            currentActivity.finish();
        }
    }
}
