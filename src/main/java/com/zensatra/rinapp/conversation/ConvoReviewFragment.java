/*
 * Replays a finished conversation as a step-by-step review, showing each question, its answer
 * choices and a commentary, with the first choice marked green and a chosen wrong choice marked
 * red. onCreateView reads a dot-separated path and a count from the arguments and splits the path
 * into segments. It then starts a background thread (getPages) that looks up the question, option
 * and commentary strings in DatabaseHelper and posts loadUI to the UI thread. loadUI places the
 * navigation buttons and starts a chain of view animations: startAnimation, then scaleChat, then
 * the player and option animations. The last option animation installs the next and previous
 * listeners, which move currentCount and nextCount through the loaded arrays; on the final entry
 * the next button becomes a home button that opens ConvoEndFragment.
 */
package com.zensatra.rinapp.conversation;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.supportClasses.CircularTextView;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.LoadingFragment;
import com.zensatra.rinapp.supportClasses.SlantingView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class ConvoReviewFragment extends BaseFragment {

    /**
     * Screen position of the answer layout, captured once in onCreateView.
     */
    float xLoc;
    float yLoc;
    /**
     * Filled by the one-shot layout listener in loadUI once the review layout has been measured.
     */
    float ansLayHeight;
    float ansLayTop;
    /**
     * Dot-separated path from the "convo_path" argument; each segment stands for one reviewed
     * entry.
     */
    private String convoPath;
    private DatabaseHelper db;

    /**
     * Each array has length l and is indexed by entry; getPages fills them on a background thread,
     * so they must not be read before loadUI has run.
     */
    private String[] qn;
    private String[] opt1;
    private String[] opt2;
    private String[] opt3;
    private String[] com_2;
    /**
     * Segments of convoPath; the last character of a segment is compared against "1", "2" and "3"
     * to decide which answer was picked.
     */
    private String[] qn_str;

    private TextView reviewTitle;
    private TextView reviewText;

    private AppCompatTextView questionText;
    private AppCompatTextView answer1, answer2, answer3;

    private RelativeLayout playerOne, playerTwo;

    LinearLayout answerLayout;
    SlantingView reviewDetails, convoSlanting;
    ImageView nextReviewButton, prevReviewButton;

    private RelativeLayout questionLayout, ansLay1, reviewLayout;

    /**
     * Picked option as a one-character string; "1" counts as correct, "2" and "3" as wrong.
     */
    private String clicked;

    /**
     * Number of path segments, and so the length of every content array.
     */
    private int l;
    /**
     * currentCount indexes the content arrays, and nextCount moves in step with it to drive button
     * visibility.
     */
    private int currentCount = 0; // starts from 0
    private int nextCount = 0;
    /**
     * Value of the "click_count" argument; when nextCount reaches clickCount - 1, the next button
     * turns into a home button.
     */
    private int clickCount;
    /**
     * Number of answer bubbles animated by scaleChat; getPages lowers it to 2 when reading the
     * first entry's third option throws.
     */
    private int optionCount = 3;

    View rootView;
    private FragmentActivity currentActivity;
    LoadingFragment mLoadFragment;
    /**
     * Set in onAttach; supplies the two character images.
     */
    private ConvoInterface mCallback;

    /**
     * Kept in a field so the previous button can reinstall it after the last entry has swapped the
     * next button over to onClick_Back.
     */
    private View.OnClickListener onClick_NextReviewBtn = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_convo_review, container, false);
        Constants.tagScreen("Convo Review");
        WeakReference<FragmentActivity> mActivity = new WeakReference<>(getActivity());
        currentActivity = mActivity.get();

        // The "convo_path" key must be present, because the split below needs a non-null path.
        Bundle args = getArguments();
        if (args != null) {
            convoPath = getArguments().getString("convo_path");
            clickCount = getArguments().getInt("click_count");
        }

        final String strPath = convoPath;

        db = DatabaseHelper.getInstance();
        // Splitting on the escaped dot turns "X1.Y.Z" into three segments, so l becomes 3.
        qn_str = new String[strPath.split("\\.").length];
        qn_str = strPath.split("\\.");

        l = qn_str.length;

        final Typeface typeface;

        //Setting up loading Fragment
        mLoadFragment = LoadingFragment.newInstance(getFragmentManager(), R.id.container);
        // getPages runs off the UI thread so the database reads do not block inflation.
        Runnable r = () -> getPages();
        typeface = Typeface.createFromAsset(ApplicationClass.getContext().getAssets(), getString(R.string.titillium_regular));
        // Because runOnUiThread called from another thread queues onto the main thread, loadUI
        // cannot run before this method returns, so every view field assigned below is set by
        // then.
        Thread thread = new Thread(r);
        thread.start();

        // locating views
        questionLayout = (RelativeLayout) rootView.findViewById(R.id.questionLayout);
        ansLay1 = (RelativeLayout) rootView.findViewById(R.id.answerLayout1);
        answerLayout = (LinearLayout) rootView.findViewById(R.id.answerLayout);

        nextReviewButton = (ImageView) rootView.findViewById(R.id.next_review);
        prevReviewButton = (ImageView) rootView.findViewById(R.id.prev_review);

        reviewDetails = (SlantingView) rootView.findViewById(R.id.review_details_layout);
        // Looked up in the activity, not in this fragment's view; startAnimation hides it when the
        // review begins.
        convoSlanting = (SlantingView) currentActivity.findViewById(R.id.convo_slant);

        answer1 = (AppCompatTextView) rootView.findViewById(R.id.ans_text1);
        answer2 = (AppCompatTextView) rootView.findViewById(R.id.ans_text2);
        answer3 = (AppCompatTextView) rootView.findViewById(R.id.ans_text3);
        reviewTitle = (TextView) rootView.findViewById(R.id.review_title);

        // mCallback is available here because the fragment lifecycle calls onAttach before
        // onCreateView.
        Picasso.get().load(mCallback.getCharacter().getmIdHappy()).into((ImageView) rootView.findViewById(R.id.maleplayer));
        Picasso.get().load(mCallback.getUserCharacterID()).into((ImageView) rootView.findViewById(R.id.femaleplayer));
        reviewLayout = (RelativeLayout) rootView.findViewById(R.id.review_layout);
        Picasso.get().load(R.drawable.convo_forward_icon).into(nextReviewButton);

        answer1.setTypeface(typeface);
        answer2.setTypeface(typeface);
        answer3.setTypeface(typeface);

        questionText = (AppCompatTextView) rootView.findViewById(R.id.qn_text);
        questionText.setTypeface(typeface);
        reviewText = (AppCompatTextView) rootView.findViewById(R.id.review_text);
        reviewText.setTypeface(typeface);
        playerOne = (RelativeLayout) rootView.findViewById(R.id.playerone);
        playerTwo = (RelativeLayout) rootView.findViewById(R.id.playertwo);

        // The final argument 0 is TypedValue.COMPLEX_UNIT_PX, so the converted sizes give an 8 to
        // 16 dp range in 1 dp steps for each bubble.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(answer1,
                CircularTextView.convertDptoPixels(currentActivity, 8f),
                CircularTextView.convertDptoPixels(currentActivity, 16f),
                CircularTextView.convertDptoPixels(currentActivity, 1f), 0);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(answer2,
                CircularTextView.convertDptoPixels(currentActivity, 8f),
                CircularTextView.convertDptoPixels(currentActivity, 16f),
                CircularTextView.convertDptoPixels(currentActivity, 1f), 0);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(answer3,
                CircularTextView.convertDptoPixels(currentActivity, 8f),
                CircularTextView.convertDptoPixels(currentActivity, 16f),
                CircularTextView.convertDptoPixels(currentActivity, 1f), 0);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(questionText,
                CircularTextView.convertDptoPixels(currentActivity, 8f),
                CircularTextView.convertDptoPixels(currentActivity, 16f),
                CircularTextView.convertDptoPixels(currentActivity, 1f), 0);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(reviewText,
                CircularTextView.convertDptoPixels(currentActivity, 8f),
                CircularTextView.convertDptoPixels(currentActivity, 16f),
                CircularTextView.convertDptoPixels(currentActivity, 1f), 0);


        // Records where the answer layout sits on screen when the view is created.
        int[] location = new int[2];
        answerLayout.getLocationOnScreen(location);
        xLoc = location[0];
        yLoc = location[1];

        // Takes the last character of the first segment; for a segment "X2" this gives "2", which
        // colours answer2 red and resets answer3.
        clicked = qn_str[currentCount].charAt(qn_str[currentCount].length() - 1) + "";

        //game level selected before animating for review
        //for displaying wrong answer in color
        switch (clicked) {
            case "2":
                answer2.setBackgroundResource(R.drawable.purple_chat_bubble_red);
                answer3.setBackgroundResource(R.drawable.purple_chat_bubble);
                break;
            case "3":
                answer3.setBackgroundResource(R.drawable.purple_chat_bubble_red);
                answer2.setBackgroundResource(R.drawable.purple_chat_bubble);
                break;
            default:
                break;
        }
        // The first option is always the right one, so it is green whatever was picked.
        answer1.setBackgroundResource(R.drawable.purple_chat_bubble_green);

        return rootView;
    }

    /**
     * Grows the review panel from nothing to full height and hands off to scaleChat when it
     * finishes.
     */
    public void startAnimation() {
        // X scale stays at 1 while Y goes from 0 to 1, pivoting at the horizontal centre and
        // bottom edge, so the panel rises upward; fill-after keeps the final frame.
        ScaleAnimation scaleReviewDetails = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1);
        scaleReviewDetails.setDuration(1500);
        scaleReviewDetails.setInterpolator(new OvershootInterpolator(.6f));
        scaleReviewDetails.setFillAfter(true);
        scaleReviewDetails.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hides the activity's slanted view and reveals both character frames as the panel
                // starts to grow.
                convoSlanting.setVisibility(View.INVISIBLE);
                playerOne.setVisibility(View.VISIBLE);
                playerTwo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chaining from the end callback makes the question bubble wait until the panel
                // has fully opened.
                scaleChat();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        reviewDetails.startAnimation(scaleReviewDetails);
        // Sets the view's own scale property, which is separate from the drawing transform applied
        // by the ScaleAnimation.
        reviewDetails.setScaleY(1);
    }

    /**
     * Animates the question bubble and then the answer bubbles one after another; the last
     * answer's end callback wires up navigation.
     */
    public void scaleChat() {
        questionLayout.setVisibility(View.VISIBLE);
        // X goes from 0 to 1 with the pivot at the left edge, so the bubble unrolls from the left.
        ScaleAnimation question = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        question.setDuration(1000);
        // The 1000 ms start offset puts a one-second pause between the panel opening and the
        // question appearing.
        question.setStartOffset(1000);
        question.setInterpolator(new OvershootInterpolator(.7f));
        question.setFillAfter(true);

        question.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Player one pops in as soon as the question animation actually starts, after the
                // offset.
                playerOneTranslate();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Text is set only after the bubble has grown, so the auto-sizing works on the
                // full bubble width.
                questionText.setText(qn[currentCount]);
                playerTwoTranslate();
                // Hides the third bubble when getPages recorded no third option for the first
                // entry.
                if (opt3[0] == null) {
                    answerLayout.getChildAt(2).setVisibility(View.GONE);
                }
                // answer options animation
                for (int i = 0; i < optionCount; i++) {
                    final int finalI = i;

                    answerLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    ScaleAnimation option = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
                    option.setDuration(1000);
                    option.setStartOffset(1000 + finalI * 300);
                    option.setInterpolator(new OvershootInterpolator(.7f));
                    option.setFillAfter(true);

                    option.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Every option's start callback fills all three texts from the current
                            // entry.
                            answer1.setText(opt1[currentCount]);
                            answer2.setText(opt2[currentCount]);
                            answer3.setText(opt3[currentCount]);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Only the last animated option, index optionCount - 1, sets the title
                            // and installs the button listeners, so navigation becomes possible
                            // only after every bubble is visible.
                            if (finalI + 1 == optionCount) {
                                //game level selected after animating for review
                                //for displaying wrong answer in color
                                switch (clicked) {
                                    case "1":
                                        reviewTitle.setText(((String) getResources().getText(R.string.correct)).toUpperCase(Locale.ENGLISH));
                                        break;
                                    case "2":
                                    case "3":
                                        reviewTitle.setText(((String) getResources().getText(R.string.wrong)).toUpperCase(Locale.ENGLISH));
                                        break;
                                    default:
                                        break;
                                }

                                // The next button pops in by scaling X and Y from 0 to 1 over 600
                                // ms, using a hardware layer for the duration.
                                nextReviewButton.setVisibility(View.VISIBLE);
                                nextReviewButton.setScaleX(0.0f);
                                nextReviewButton.animate().scaleX(1.0f).setDuration(600).withLayer().start();
                                nextReviewButton.setScaleY(0.0f);
                                nextReviewButton.animate().scaleY(1.0f).setDuration(600).withLayer().start();

                                reviewText.setText(com_2[currentCount]);
                                // Next handler: advances both counters, updates the buttons, then
                                // reloads every text and colour for the new entry.
                                onClick_NextReviewBtn = v -> {
                                    Constants.playRawFile(R.raw.button);
                                    // Clears the red marking from the previous entry before the
                                    // new entry's choice is applied.
                                    answer2.setBackgroundResource(R.drawable.purple_chat_bubble);
                                    answer3.setBackgroundResource(R.drawable.purple_chat_bubble);
                                    currentCount++;
                                    nextCount++;
                                    // With clickCount 3, the first press gives nextCount 1 and
                                    // shows both buttons; the second press gives 2, equal to
                                    // clickCount - 1, so the button becomes a home icon wired to
                                    // onClick_Back.
                                    if (nextCount == clickCount - 1) {
                                        nextReviewButton.setVisibility(View.VISIBLE);
                                        Picasso.get().load(R.drawable.ic_home_white_36px).into(nextReviewButton);
                                        nextReviewButton.setOnClickListener(onClick_Back);
                                        prevReviewButton.setVisibility(View.VISIBLE);
                                    } else if (nextCount > 0 && nextCount < clickCount) {
                                        prevReviewButton.setVisibility(View.VISIBLE);
                                        nextReviewButton.setVisibility(View.VISIBLE);
                                    }

                                    try {
                                        // Texts are refreshed only while currentCount is still
                                        // inside the reviewed range.
                                        if (currentCount < clickCount) {
                                            questionText.setText(qn[currentCount]);
                                            answer1.setText(opt1[currentCount]);
                                            answer2.setText(opt2[currentCount]);
                                            answer3.setText(opt3[currentCount]);

                                            reviewText.setText(com_2[currentCount]);
                                            // For entries after the first, the whole segment is
                                            // matched against the option digits.
                                            clicked = qn_str[currentCount] + "";
                                            //game level selected after animating for review
                                            //for displaying wrong answer in color
                                            switch (clicked) {
                                                case "1":
                                                    reviewTitle.setText(((String) getResources().getText(R.string.correct)).toUpperCase(Locale.ENGLISH));
                                                    break;
                                                case "2":
                                                    answer2.setBackgroundResource(R.drawable.purple_chat_bubble_red);
                                                    answer3.setBackgroundResource(R.drawable.purple_chat_bubble);

                                                    reviewTitle.setText(((String) getResources().getText(R.string.wrong)).toUpperCase(Locale.ENGLISH));
                                                    break;
                                                case "3":
                                                    answer3.setBackgroundResource(R.drawable.purple_chat_bubble_red);
                                                    answer2.setBackgroundResource(R.drawable.purple_chat_bubble);

                                                    reviewTitle.setText(((String) getResources().getText(R.string.wrong)).toUpperCase(Locale.ENGLISH));
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Re-applies green to the correct bubble after the
                                            // other two have been set.
                                            answer1.setBackgroundResource(R.drawable.purple_chat_bubble_green);
                                        }
                                    } catch (Exception e) {
                                        // Failures are logged to Crashlytics along with the path,
                                        // so the report shows which conversation failed.
                                        Crashlytics.logException(e);
                                        Crashlytics.log(convoPath);
                                        e.printStackTrace();
                                    }
                                };
                                nextReviewButton.setOnClickListener(onClick_NextReviewBtn);

                                // Previous handler: restores the forward icon and the next
                                // handler, because the last entry may have switched them to the
                                // home action.
                                prevReviewButton.setOnClickListener(v -> {
                                    Constants.playRawFile(R.raw.button);
                                    Picasso.get().load(R.drawable.convo_forward_icon).into(nextReviewButton);
                                    nextReviewButton.setOnClickListener(onClick_NextReviewBtn);
                                    answer2.setBackgroundResource(R.drawable.purple_chat_bubble);
                                    answer3.setBackgroundResource(R.drawable.purple_chat_bubble);
                                    // With clickCount 3, going back from entry 2 gives nextCount 1
                                    // and both buttons are shown; going back to 0 hides the
                                    // previous button.
                                    currentCount--;
                                    nextCount--;

                                    if (nextCount == 0) {
                                        prevReviewButton.setVisibility(View.INVISIBLE);
                                        nextReviewButton.setVisibility(View.VISIBLE);
                                    } else if (nextCount == clickCount - 1) {
                                        nextReviewButton.setVisibility(View.INVISIBLE);
                                        prevReviewButton.setVisibility(View.VISIBLE);
                                    } else if (nextCount > 0 && nextCount < clickCount) {
                                        prevReviewButton.setVisibility(View.VISIBLE);
                                        nextReviewButton.setVisibility(View.VISIBLE);
                                    }
                                    try {

                                        questionText.setText(qn[currentCount]);
                                        answer1.setText(opt1[currentCount]);
                                        answer2.setText(opt2[currentCount]);
                                        answer3.setText(opt3[currentCount]);

                                        reviewText.setText(com_2[currentCount]);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Entry 0 reads the picked option from the segment's last
                                    // character, the same way onCreateView does; later entries
                                    // compare the whole segment.
                                    if (currentCount == 0) {
                                        clicked = qn_str[currentCount].charAt(qn_str[currentCount].length() - 1) + "";
                                    } else {
                                        clicked = qn_str[currentCount] + "";
                                    }
                                    //game level selected after animating for review
                                    //for displaying wrong answer in color
                                    switch (clicked) {
                                        case "1":
                                            reviewTitle.setText(((String) getResources().getText(R.string.correct)).toUpperCase(Locale.ENGLISH));
                                            break;
                                        case "2":
                                            answer2.setBackgroundResource(R.drawable.purple_chat_bubble_red);
                                            answer3.setBackgroundResource(R.drawable.purple_chat_bubble);
                                            reviewTitle.setText(((String) getResources().getText(R.string.wrong)).toUpperCase(Locale.ENGLISH));
                                            break;
                                        case "3":
                                            answer2.setBackgroundResource(R.drawable.purple_chat_bubble);
                                            answer3.setBackgroundResource(R.drawable.purple_chat_bubble_red);
                                            reviewTitle.setText(((String) getResources().getText(R.string.wrong)).toUpperCase(Locale.ENGLISH));
                                            break;
                                        default:
                                            break;
                                    }
                                    // The correct bubble is always green after moving back.
                                    answer1.setBackgroundResource(R.drawable.purple_chat_bubble_green);
                                });
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    answerLayout.getChildAt(i).startAnimation(option);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        questionLayout.startAnimation(question);
    }

    /**
     * Pops player one in by scaling X and Y from 0 to 1 over 500 ms at a constant rate, then marks
     * it visible.
     */
    private void playerOneTranslate() {

        TypedValue typedValueTo = new TypedValue();
        getResources().getValue(R.integer.conversation_review_face_translation, typedValueTo, true);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(playerOne, "scaleY", 0, 1f);
        translateY.setDuration(500);
        translateY.setInterpolator(new LinearInterpolator());

        ObjectAnimator translateX = ObjectAnimator.ofFloat(playerOne, "scaleX", 0, 1f);
        translateX.setDuration(500);
        translateX.setInterpolator(new LinearInterpolator());
        translateX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                playerOne.setVisibility(View.VISIBLE);
            }
        });
        try {
            translateX.start();
            translateY.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pops player two in by scaling X and Y from 0 to 1 over 200 ms with the default interpolator.
     */
    private void playerTwoTranslate() {


        ObjectAnimator translateX = ObjectAnimator.ofFloat(playerTwo, "scaleX", 0, 1f);
        translateX.setDuration(200);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(playerTwo, "scaleY", 0, 1f);
        translateY.setDuration(200);
        try {
            translateX.start();
            translateY.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds database keys from the path segments and fills the content arrays, then posts loadUI
     * to the UI thread.
     */
    public void getPages() {
        StringBuilder sbQ = new StringBuilder();

        qn = new String[l];
        opt1 = new String[l];
        opt2 = new String[l];
        opt3 = new String[l];
        com_2 = new String[l];

        for (int i = 0; i < l; i++) {
            // The first entry's question key is the first segment without its last character; for
            // "X1" the key is "X".
            qn[0] = db.getData("" + qn_str[0].substring(0, qn_str[0].length() - 1));
        }

        // For the first entry, the commentary key appends "b" and the option keys append "1", "2"
        // and "3" to that same stripped prefix, for example "Xb" and "X1".
        com_2[0] = db.getData(qn_str[0].substring(0, qn_str[0].length() - 1) + "b");
        opt1[0] = db.getData(qn_str[0].substring(0, qn_str[0].length() - 1) + "1");
        opt2[0] = db.getData(qn_str[0].substring(0, qn_str[0].length() - 1) + "2");
        // If reading the first third option throws, that option is left null and only two bubbles
        // are animated.
        try {
            opt3[0] = db.getData(qn_str[0].substring(0, qn_str[0].length() - 1) + "3");
        } catch (Exception e) {
            e.printStackTrace();
            opt3[0] = null;
            optionCount = 2;
        }

        // For entry i, sbQ holds the first i segments joined by dots; with path "X1.Y.Z", entry 1
        // uses "X1a", "X1.1", "X1.2", "X1.3", "X1b" and entry 2 uses "X1.Ya", "X1.Y.1" and so on.
        for (int i = 1; i < l; i++) {
            if (i == 1) {
                sbQ.append(qn_str[i - 1]);
            } else {
                sbQ.append(".");
                sbQ.append(qn_str[i - 1]);
            }
            qn[i] = db.getData(sbQ + "a");
            opt1[i] = db.getData(sbQ + ".1");
            opt2[i] = db.getData(sbQ + ".2");
            try {
                // A failed third-option read for a later entry leaves that slot null and does not
                // change optionCount.
                opt3[i] = db.getData(sbQ + ".3");
            } catch (Exception e) {
                e.printStackTrace();
            }
            com_2[i] = db.getData(sbQ + "b");

        }

        // View work must run on the UI thread, so loadUI is posted there once every array is
        // filled.
        currentActivity.runOnUiThread(this::loadUI);
    }

    /**
     * Dismisses the loading overlay, places the navigation buttons once the layout has been
     * measured, and starts the animation chain.
     */
    private void loadUI() {
        mLoadFragment.reverseLoading();

        reviewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener on its first call makes the positioning run only once,
                // even though global layout fires on every layout pass.
                reviewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Places the next button at 62% of the review layout's height; for a height of
                // 1000 px it lands at y = 620.
                nextReviewButton.setY((reviewLayout.getHeight() * 62) / 100);
                nextReviewButton.invalidate();
                nextReviewButton.requestLayout();

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) prevReviewButton.getLayoutParams();
                // Gives the previous button a right margin of half the next button's width, and
                // sets its y to 60% of the height, for example 600 for 1000 px.
                params.setMargins(params.leftMargin, params.topMargin, nextReviewButton.getWidth() / 2, params.bottomMargin);
                prevReviewButton.setLayoutParams(params);
                prevReviewButton.setY((reviewLayout.getHeight() * 60) / 100);
                prevReviewButton.invalidate();
                prevReviewButton.requestLayout();

                ansLayTop = answerLayout.getTop();
                ansLayHeight = ansLay1.getHeight();

            }
        });
        // Runs right away rather than waiting for the layout callback, so the animations start in
        // the same frame that the loading overlay is reversed.
        startAnimation();
    }


    /**
     * Home action on the last entry: opens ConvoEndFragment with this fragment's own argument
     * bundle plus isFromReview set to true.
     */
    private View.OnClickListener onClick_Back = v -> {
        Constants.playRawFile(R.raw.button);
        Fragment conversationEndFragment = new ConvoEndFragment();
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putBoolean("isFromReview", true);
        }
        conversationEndFragment.setArguments(bundle);
        // Adding to the back stack lets the back key return to this review.
        getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, conversationEndFragment).commit();
    };

    /**
     * Binds the host as ConvoInterface; a host that does not implement it fails here with a
     * descriptive ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (ConvoInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement Interfaces.ConvoInterface");
        }
    }

}
