/*
 * Runs one typed-answer question in a bubble-shooting lesson. It fills the activity's questions
 * container, shows the question with the answer removed, and scales in an input bubble; the text
 * field and submit button appear only after that animation ends. Submitting, by the button or the
 * keyboard, shrinks the input and lifts it toward the picture bubble, puts the typed text in a
 * second bubble, records whether it is correct and reports the pick to the hosting fragment. After
 * set delays that bubble bounces down to a bottom marker, and the fragment is told when the fall
 * ends.
 */
package com.zensatra.rinapp.lesson.themes.BubbleShoot;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.StaticFunctions;
import com.zensatra.rinapp.lesson.Interfaces;
import com.zensatra.rinapp.lesson.QuestionsModel;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.lesson.ThemeViewModel;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.CircularImageView;
import com.zensatra.rinapp.supportClasses.CircularTextView;
import com.zensatra.rinapp.supportClasses.TTSManager;
import com.squareup.picasso.Picasso;

class BubbleGameI2 implements Interfaces.FragmentLifeCycleInterface {
    private View mRootView, questionLayout;
    private FragmentActivity mActivity;
    private Interfaces.BubbleShootInterface mBubbleShootCallback;
    private String genders;
    private QuestionsModel questionsModel;
    private TextView questionText;
    private LinearLayout editLayout;
    private RelativeLayout.LayoutParams editLP;
    private EditText editText;
    private CircularImageView circularTextView;
    private CircularTextView bubbleBottom, finalAns;
    private ImageView submit;
    private Handler handler;
    private ScaleAnimation editAppear;
    /**
     * Set when the submit flight ends and read again when the fall ends, so onBubbleFall reports
     * the same result that onSelect did.
     */
    private boolean mIsCorrect;
    /**
     * Scoped to the activity, so other screens of the same activity can read the correctness
     * written here.
     */
    private final ThemeViewModel themeViewModel;

    /**
     * getActivity() must already return the host activity, because it is used at once to get the
     * activity-scoped ViewModel.
     */
    BubbleGameI2(BubbleGameFragment bubbleGameFragment, View view, QuestionsModel questionsModel) {
        this.mActivity = bubbleGameFragment.getActivity();
        this.mRootView = view;
        this.questionsModel = questionsModel;
        this.themeViewModel = ViewModelProviders.of(mActivity).get(ThemeViewModel.class);
        // Verify that the fragment implements the callback interface
        try {
            // Keep the fragment as the callback so events can be sent to it
            mBubbleShootCallback = (Interfaces.BubbleShootInterface) bubbleGameFragment;
        } catch (ClassCastException e) {
            // The fragment doesn't implement the interface, throw exception
            throw new ClassCastException(bubbleGameFragment.toString()
                    + " must implement BubbleShootInterface");
        }
    }

    void loadQuestion() {
        String wordCorrect;
        FrameLayout queLay = this.mActivity.findViewById(R.id.questions_container);
        // Clears the previous question first. inflate with a root attaches the layout and returns
        // that root, so questionLayout is the container itself and later id lookups search all of
        // it.
        queLay.removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.questionLayout = layoutInflater.inflate(R.layout.bubble_i2, queLay);
        submit = questionLayout.findViewById(R.id.submit_image);
        Picasso.get().load(R.drawable.type_submit).into(submit);

        genders = StoreRetrieveDetails.getInstance().getUserGender();
        // The question text and speak button live in the activity, not in the inflated layout.
        questionText = this.mActivity.findViewById(R.id.question_text);

        questionText.setVisibility(View.VISIBLE);
        // The correct option is only used to strip the answer out of the question that is shown.
        // The call below needs the host to be a ThemeActivity.
        wordCorrect = questionsModel.getCorrectOption();
        ((ThemeActivity) mActivity).setWords(questionText, StaticFunctions.removeAnswerFromQuestion(questionsModel.getQuestion(), wordCorrect), " ");

        editLayout = questionLayout.findViewById(R.id.editView);
        editText = questionLayout.findViewById(R.id.edit);
        // Hidden until the appear animation finishes, so no text can be typed into a bubble that
        // is still growing.
        editText.setVisibility(View.GONE);

        final ImageView questionSpeak = mActivity.findViewById(R.id.question_speak);
        // The speak button is changed only when accessibility is on; otherwise its visibility is
        // left as the layout has it.
        if (StoreRetrieveDetails.getInstance().accessibilityEnabled()) {
            questionSpeak.setVisibility(View.VISIBLE);
            questionSpeak.setEnabled(true);
            questionSpeak.setOnClickListener(v -> {
                // The speak button stays disabled until onEndOfSpeech or onErrorInSpeech, which keeps a second tap
                // from starting overlapping speech.
                questionSpeak.setEnabled(false);
                String speech = questionText.getText().toString().replaceAll("(_)+", "dash");
                TTSManager.getInstance().speak(speech, genders, 1.0f, new TTSManager.MyUtteranceListener() {
                    @Override
                    public void onErrorInSpeech(String utteranceId) {
                        questionSpeak.setEnabled(true);
                    }

                    @Override
                    public void onStartOfSpeech(final String utteranceId) {

                    }

                    @Override
                    public void onEndOfSpeech(final String utteranceId) {
                        questionSpeak.setEnabled(true);
                    }
                });
            });
        }
        handler = new Handler();
        // Submit also stays hidden until the scale-in ends, so it cannot be tapped before the
        // field shows.
        submit.setVisibility(View.GONE);
        submit.setOnClickListener(submitClick);
        circularTextView = questionLayout.findViewById(R.id.bubble);
        circularTextView.startAnimation();

        // Index 1 means the question must carry at least two image tags. A null bitmap leaves the
        // bubble's image unchanged.
        Bitmap bitmap = mBubbleShootCallback.getSVGCanvas(questionsModel.getImageTags()[1]);
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(mActivity.getResources(), bitmap);
            circularTextView.setImage(drawable);
        }
        bubbleBottom = mRootView.findViewById(R.id.bubble_bottom);

        // Grows from nothing to full size about its own centre over one second.
        editAppear = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        editAppear.setDuration(1000);

        // The background must be a GradientDrawable, or this cast throws. Its fill uses the stroke
        // colour at a fifth of that colour's alpha, e.g. an alpha of 255 gives (int) 51.0 = 51.
        GradientDrawable circle = (GradientDrawable) editLayout.getBackground();
        circle.setStroke(3, Color.parseColor("#e040fb"));
        int rgb = Color.parseColor("#e040fb");
        int alpha = Color.alpha(rgb);
        circle.setColor(Color.argb((int) (alpha * .2), Color.red(rgb), Color.green(rgb), Color.blue(rgb)));

        editLayout.startAnimation(editAppear);
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // IME actions may arrive with a null event, so Done is matched by actionId and Enter
            // by key code. Both reuse the submit listener, and returning false lets default
            // handling go on.
            if (((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))) {
                submit.performClick();
            }
            return false;
        });

        editAppear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The width is half the screen, e.g. 1080 px gives 540 px. If reading the metrics
                // fails, it falls back to wrap content.
                editLP = (RelativeLayout.LayoutParams) editLayout.getLayoutParams();
                try {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    editLP.width = (displayMetrics.widthPixels * 50) / 100;
                } catch (Exception e) {
                    e.printStackTrace();
                    editLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                editLayout.setLayoutParams(editLP);
                submit.setVisibility(View.VISIBLE);
                editText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Runs the answer flight: hide the input, shrink it, move it up, then show and judge the
     * answer once the move ends.
     */
    private View.OnClickListener submitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submit = questionLayout.findViewById(R.id.submit_image);
            // The keyboard is closed before the field is hidden, with submit as the view it is
            // closed for.
            BubbleGameFill.hideKeyboard(mActivity, submit);
            submit.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            editLP = (RelativeLayout.LayoutParams) editLayout.getLayoutParams();
            // Shrinks the input to a 20 by 20 px dot that is the thing seen flying up.
            editLP.width = 20;
            editLP.height = 20;
            editLayout.setLayoutParams(editLP);
            circularTextView = questionLayout.findViewById(R.id.bubble);
            // getHeight() / 2 is integer division, e.g. a 201 px bubble gives 100 + 30 = 130 px
            // upward.
            float y1 = (circularTextView.getHeight() / 2) + 30;
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -y1);
            translateAnimation.setDuration(1000);
            // fillAfter keeps the dot at the raised spot until it is hidden when the move ends.
            translateAnimation.setFillAfter(true);
            editLayout.startAnimation(translateAnimation);

            ScaleAnimation disje = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, 0.5f, 0.5f);
            disje.setStartOffset(500);
            disje.setDuration(500);
            disje.setFillAfter(true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The background is cleared as well as the visibility, so the round tint
                    // cannot show again.
                    editLayout.setVisibility(View.GONE);
                    editLayout.setBackgroundResource(R.color.transparent);
                    finalAns = questionLayout.findViewById(R.id.bubble2);
                    finalAns.setVisibility(View.VISIBLE);

                    editAppear = new ScaleAnimation(0.33F, 1.0f, 0.33F, 1.0f,
                            Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    editAppear.setDuration(500);
                    editLayout.setVisibility(View.GONE);
                    // The text is read only after the flight, which is the same value shown,
                    // judged and reported.
                    String fin = editText.getText().toString();
                    finalAns.setCircleText(fin);
                    finalAns.startAnimation();

                    // An answer counts as correct when checkAnswer matches or when checkWrong does
                    // not flag it.
                    mIsCorrect = (questionsModel.checkAnswer(fin) || !questionsModel.checkWrong(fin));
                    // Written before the callback below, so the fragment sees the new value when
                    // it handles onSelect.
                    themeViewModel.isCorrect = mIsCorrect;
                    // Passes the answer bubble's view id, the result, the fixed value 1 and the
                    // typed text.
                    mBubbleShootCallback.onSelect(finalAns.getId(), mIsCorrect, 1, fin);

                    handler = new Handler();
                    // After 700 ms the picture bubble is removed and the answer bubble starts to
                    // fall.
                    handler.postDelayed(() -> {
                        circularTextView.setVisibility(View.GONE);
                        bubbleFall(finalAns);
                    }, 700);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    };

    private void bubbleFall(CircularTextView finalAns) {
        // Y is measured within finalAns's parent, so the container's top is taken off the marker's
        // Y, e.g. a marker at 900 with a top of 200 gives 700.
        ObjectAnimator fall = ObjectAnimator.ofFloat(finalAns, "Y", bubbleBottom.getY() - questionLayout.getTop());
        fall.setDuration(1000);
        // With this delay the bubble lands about 2.7 seconds after the flight ends: 700 ms, plus
        // 1000 ms of delay, plus 1000 ms of fall.
        fall.setStartDelay(1000);
        fall.setInterpolator(new BounceInterpolator());
        fall.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Fires only when the fall ends, so the fragment moves on after the bounce has
                // settled.
                mBubbleShootCallback.onBubbleFall(mIsCorrect);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // If start throws, the trace is printed and onBubbleFall is never called for this
        // question.
        try {
            fall.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Required by FragmentLifeCycleInterface; does nothing here.
     */
    @Override
    public void onPause() {

    }

    /**
     * Required by FragmentLifeCycleInterface; does nothing here.
     */
    @Override
    public void onDestroy() {

    }
}
