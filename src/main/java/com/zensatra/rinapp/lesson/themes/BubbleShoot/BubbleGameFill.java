/*
 * Drives one fill-in-the-blank bubble question. loadQuestion inflates the question layout into the
 * activity's questions container and shows the prompt. For type A1 questions it also builds an
 * audio pill from two half circles and a rectangle, which chained view animations open and close.
 * Tapping the left or right audio icon widens the pill in two steps and speaks the question
 * through the shared TTSManager at rate 1.0 or 0.5; iconReverseAnimation closes the pill when
 * speech ends. Submit reads the visible bubble's text, grades it with QuestionsModel, reports to
 * the BubbleShootInterface callback and drops the bubble, and the drop's end reports the fall. A
 * can't-hear overlay guides the user through speech setup, and shared fields such as tpx,
 * isLeftFirst, playFirst and floatRate carry state between these callbacks, so loadQuestion must
 * run first.
 */
package com.zensatra.rinapp.lesson.themes.BubbleShoot;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.StaticFunctions;
import com.zensatra.rinapp.lesson.Interfaces;
import com.zensatra.rinapp.lesson.QuestionsModel;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.lesson.ThemeViewModel;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.CircularEditText;
import com.zensatra.rinapp.supportClasses.CircularImageView;
import com.zensatra.rinapp.supportClasses.CircularTextView;
import com.zensatra.rinapp.supportClasses.TTSManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;

/**
 * A helper rather than a view: it works on the host activity's view tree and reports through the
 * fragment given to its constructor. It implements the fragment lifecycle interface so the host
 * can forward onDestroy, which stops the overlay's endless arrow animation.
 */
public class BubbleGameFill implements Interfaces.FragmentLifeCycleInterface {
  private static final int MY_PERMISSIONS_REQUEST = 1;
  private FragmentActivity mActivity;
  private final ThemeViewModel themeViewModel;
  /**
   * Shared speech engine handle. speakOutString does nothing while it is null, and the can't-hear
   * overlay may replace it with a freshly obtained instance.
   */
  private TTSManager ttsManager;
  private ImageView mMidFullCircle;
  private ImageView mLeftHalfCircle;
  private ImageView mRightHalfCircle;
  private ImageView mMiddleRect;
  private ImageView mLeftIcon;
  private ImageView mRightIcon;
  private View includedLayout;
  /**
   * Text handed to speech: the unmodified question string set in loadQuestion, reused by both
   * icons and by ttsInitialize.
   */
  private String mAnswer;
  /**
   * Reset to true by each loadQuestion. If it is still true when the entry animation ends, the
   * left icon is clicked automatically. The left icon's click clears it, so the auto-play happens
   * at most once per load.
   */
  private boolean playFirst = true;
  private Interfaces.BubbleShootInterface mBubbleShootCallback;
  /**
   * Durations in milliseconds: 500 for the pill's entry animations and 250 for each open or close
   * step that a tap triggers.
   */
  private static final int ENTRY_DURATION = 500;
  private static final int CLICK_DURATION = 250;
  private RelativeLayout mainPage;
  /**
   * Horizontal pixel offset shared by the pill animations and recomputed from densityDpi: 0.72 ×
   * dpi during the split entry and 0.36 × dpi otherwise. At 420 dpi that is 302.4 px and 151.2 px.
   * rightAnimation and rightReverseAnimation read it without recomputing, so they rely on an
   * earlier step having set it.
   */
  private float tpx;
  private AVLoadingIndicatorView mVisualizerView;
  private CircularImageView submit;
  private TextView unableToHearRight;
  private TextView unableToHearLeft;
  private CircularEditText circularEditText;
  private CircularTextView circularTextView;
  /**
   * Grade of the last submit, kept so the fall animation's end callback can report it.
   */
  private boolean mIsCorrect;
  private String genders;
  private RelativeLayout circularProgressLayout;
  private QuestionsModel questionModel;
  private View questionLayout;
  private Typeface tf;
  private Typeface tfBold;
  /**
   * Records which icon opened the pill. It selects the pivots and scales in all four pill
   * animations and the order in which iconReverseAnimation closes the two sides.
   */
  private boolean isLeftFirst;

  /**
   * Takes the activity and an activity-scoped ThemeViewModel from the given fragment, so the grade
   * written in submitClicked is visible to everything sharing that model. The fragment itself
   * becomes the callback for selections and falls. The fragment must already be attached;
   * otherwise getActivity returns null and the ViewModel lookup fails.
   */
  BubbleGameFill(BubbleGameFragment bubbleGameFill) {
    mActivity = bubbleGameFill.getActivity();
    themeViewModel = ViewModelProviders.of(mActivity).get(ThemeViewModel.class);
    try {
      mBubbleShootCallback = bubbleGameFill;
    } catch (ClassCastException e) {
      throw new ClassCastException(
              bubbleGameFill.toString() + " must implement BubbleShootInterface");
    }
  }

  /**
   * Tints the view's background with the same hue at a fifth of its opacity. The parsed colour is
   * fully opaque, so alpha becomes (int)(255 × 0.2) = 51 while red, green and blue stay as parsed.
   * SRC_IN keeps the drawable's shape and replaces its colour, and the view must have a background
   * drawable.
   */
  private static void changeToBubbleBG(ImageView imageView) {
    String colorCode = "#e040fb";
    int color = Color.parseColor(colorCode);
    int alpha = (int) (Color.alpha(color) * 0.2);
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    int argb = Color.argb(alpha, red, green, blue);
    imageView.getBackground().setColorFilter(argb, PorterDuff.Mode.SRC_IN);
  }

  /**
   * Hides the soft keyboard
   */
  public static void hideKeyboard(Context context, View editText) {
    // The window token of the passed view tells the input method which window's keyboard to close;
    // flag 0 adds no conditions.
    InputMethodManager inputMethodManager =
            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

  /**
   * Rebuilds the whole question screen for questionModel: it clears the container, inflates the
   * bubble layout, fills the prompt and instruction texts, and either prepares the audio pill
   * (type A1) or hides it. Because it resets playFirst, each A1 question auto-plays once after its
   * entry animation.
   */
  void loadQuestion(QuestionsModel questionModel) {
    this.questionModel = questionModel;
    FrameLayout fill_container = mActivity.findViewById(R.id.questions_container);
    // Old views must go first, because inflate below attaches the new layout as another child of
    // this same container.
    fill_container.removeAllViews();
    playFirst = true;
    Typeface tf = Typeface.createFromAsset(mActivity.getAssets(),
            mActivity.getString(R.string.titillium_regular));
    genders = StoreRetrieveDetails.getInstance().getUserGender();
    LayoutInflater myInflater =
            (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // With a root argument, inflate attaches the layout to fill_container and returns that
    // container, so later lookups on questionLayout search the new children.
    questionLayout = myInflater.inflate(R.layout.fragment_bubble_audio, fill_container);
    AppCompatTextView instructionText = (mActivity.findViewById(R.id.instruction_text));
    instructionText.setVisibility(View.VISIBLE);
    instructionText.setTypeface(tf);
    submit = questionLayout.findViewById(R.id.submit_image);
    mainPage = questionLayout.findViewById(R.id.main_page);
    // Placement needs measured sizes, so this waits for a layout pass and then unregisters itself.
    // circularTextView is assigned further down in this method, before any pass can run. Example:
    // bubble top 300, a 100 px square submit and bubble right edge 900 put submit at y 350, x 780.
    mainPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        mainPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        submit.setY(circularTextView.getTop() + submit.getHeight() / 2.0f);
        submit.setX((circularTextView.getRight() - submit.getWidth() * 1.2f));
        submit.invalidate();
        submit.requestLayout();
      }
    });
    submit.setImage(ContextCompat.getDrawable(mActivity, R.drawable.submit));
    submit.startAnimation();

    ttsManager = TTSManager.getInstance();

    includedLayout = questionLayout.findViewById(R.id.includeLayout);
    TextView question = mActivity.findViewById(R.id.question_text);
    question.setVisibility(View.VISIBLE);

    // A1 shows the question as returned by removeAnswerFromQuestion with the correct option. T10
    // shows getQuestionLocal as plain text. Every other type shows getQuestion through the
    // activity's setWords.
    switch (questionModel.getQuestionType()) {
      case "A1":
        ((ThemeActivity) mActivity).setWords(question,
                StaticFunctions.removeAnswerFromQuestion(questionModel.getQuestion(),
                        questionModel.getCorrectOption()), " ");
        break;
      case "T10":
        question.setText(questionModel.getQuestionLocal());
        break;
      default:
        ((ThemeActivity) mActivity).setWords(question, questionModel.getQuestion(), " ");
    }

    // Speech uses getQuestion, whichever text the switch above displayed.
    mAnswer = questionModel.getQuestion();

    RelativeLayout audioLayout = questionLayout.findViewById(R.id.audio);
    mMidFullCircle = includedLayout.findViewById(R.id.midFullCircle);
    mLeftHalfCircle = includedLayout.findViewById(R.id.leftHalfCircle);
    mRightHalfCircle = includedLayout.findViewById(R.id.rightHalfCircle);
    mMiddleRect = includedLayout.findViewById(R.id.rectangle);
    unableToHearRight = includedLayout.findViewById(R.id.unable_to_hear_right);
    unableToHearLeft = includedLayout.findViewById(R.id.unable_to_hear_left);
    circularProgressLayout = includedLayout.findViewById(R.id.circular_progress_layout);
    mLeftIcon = includedLayout.findViewById(R.id.leftIcon);
    Picasso.get().load(R.drawable.audioicon).into(mLeftIcon);
    mRightIcon = includedLayout.findViewById(R.id.rightIcon);
    Picasso.get().load(R.drawable.audioiconslow).into(mRightIcon);
    CircularImageView retry = questionLayout.findViewById(R.id.retry_image);
    retry.setVisibility(View.INVISIBLE);
    submit = questionLayout.findViewById(R.id.submit_image);
    submit.setVisibility(View.VISIBLE);
    submit.setOnClickListener(submitClicked);

    // All four pill pieces get the same translucent tint from changeToBubbleBG.
    changeToBubbleBG(mMidFullCircle);
    changeToBubbleBG(mLeftHalfCircle);
    changeToBubbleBG(mRightHalfCircle);
    changeToBubbleBG(mMiddleRect);

    ImageButton mic = questionLayout.findViewById(R.id.mic);
    Picasso.get().load(R.drawable.audio_icon_mic).into(mic);
    mic.setVisibility(View.GONE);

    ImageButton type = questionLayout.findViewById(R.id.type);
    Picasso.get().load(R.drawable.audio_icon_type).into(type);
    type.setVisibility(View.GONE);

    // Only the editable bubble is made visible here; submit reads from whichever of the two
    // bubbles is shown.
    circularEditText = questionLayout.findViewById(R.id.bubble_edit);
    circularEditText.setVisibility(View.VISIBLE);
    circularEditText.stopRippleAnimation();

    circularTextView = questionLayout.findViewById(R.id.bubble);

    // Needs submit and circularEditText to be looked up already, since it reads the bubble's
    // radius and submit's params.
    setIconParams();

    mVisualizerView = includedLayout.findViewById(R.id.speakOutIndicator);

    // Audio branch. The pill pieces start INVISIBLE rather than GONE, so they keep their layout
    // positions for the animations that reveal them.
    if (questionModel.getQuestionType().equals("A1")) {

      instructionText.setText(mActivity.getResources().getText(R.string.listen_audio_complete));

      audioLayout.setVisibility(View.VISIBLE);
      mLeftHalfCircle.setVisibility(View.INVISIBLE);
      mRightHalfCircle.setVisibility(View.INVISIBLE);
      mMiddleRect.setVisibility(View.INVISIBLE);
      mLeftIcon.setVisibility(View.INVISIBLE);
      mRightIcon.setVisibility(View.INVISIBLE);
      // loadAudioViews removes this listener and adds it again, so one registration is left, and
      // the entry sequence starts on the next layout pass.
      mMiddleRect.getViewTreeObserver()
              .addOnGlobalLayoutListener(onGlobalLayout_mMiddleRect);

      loadAudioViews();
    } else {

      // Text-only question: the audio container and every pill piece are hidden with GONE. The
      // lookups repeat those above and return the same views.
      instructionText.setText(mActivity.getResources().getText(R.string.fill_blanks));
      audioLayout.setVisibility(View.GONE);
      mMidFullCircle = includedLayout.findViewById(R.id.midFullCircle);
      mMidFullCircle.setVisibility(View.GONE);
      mLeftHalfCircle = includedLayout.findViewById(R.id.leftHalfCircle);
      mLeftHalfCircle.setVisibility(View.GONE);
      mRightHalfCircle = includedLayout.findViewById(R.id.rightHalfCircle);
      mRightHalfCircle.setVisibility(View.GONE);
      mMiddleRect = includedLayout.findViewById(R.id.rectangle);
      mMiddleRect.setVisibility(View.GONE);
      circularProgressLayout = includedLayout.findViewById(R.id.circular_progress_layout);
      unableToHearRight = includedLayout.findViewById(R.id.unable_to_hear_right);
      unableToHearLeft = includedLayout.findViewById(R.id.unable_to_hear_left);
      mLeftIcon = includedLayout.findViewById(R.id.leftIcon);
      Picasso.get().load(R.drawable.audioicon).into(mLeftIcon);
      mLeftIcon.setVisibility(View.GONE);
      mRightIcon = includedLayout.findViewById(R.id.rightIcon);
      Picasso.get().load(R.drawable.audioiconslow).into(mRightIcon);
      mRightIcon.setVisibility(View.GONE);
    }
  }

  /**
   * Puts the pill back in its hidden, closed state and arms the entry listener. Removing before
   * adding keeps a repeated call from leaving two registrations, which would run the entry
   * sequence twice.
   */
  private void loadAudioViews() {
    mLeftHalfCircle.setVisibility(View.INVISIBLE);
    mRightHalfCircle.setVisibility(View.INVISIBLE);
    mMiddleRect.setVisibility(View.INVISIBLE);
    mLeftIcon.setVisibility(View.INVISIBLE);
    mRightIcon.setVisibility(View.INVISIBLE);
    mMiddleRect.getViewTreeObserver()
            .removeOnGlobalLayoutListener(onGlobalLayout_mMiddleRect);
    mMiddleRect.getViewTreeObserver()
            .addOnGlobalLayoutListener(onGlobalLayout_mMiddleRect);
  }

  /**
   * Sets submit's top and right margins to a quarter of the edit bubble's circle radius and keeps
   * its left and bottom margins. Radius 200 gives 50 px, and so does 203 because the cast
   * truncates 50.75. submit's parent must be a RelativeLayout for the cast to hold.
   */
  private void setIconParams() {
    RelativeLayout.LayoutParams layoutParams_submit =
            (RelativeLayout.LayoutParams)
                    submit.getLayoutParams();
    int margins = (int) (0.25 * circularEditText.getCircleRadius());
    layoutParams_submit.setMargins(layoutParams_submit.leftMargin,
            margins,
            margins,
            layoutParams_submit.bottomMargin);
    submit.setLayoutParams(layoutParams_submit);
  }

  /**
   * One opening step for the left side. It widens the middle rectangle and slides the left icon
   * and half circle outward by tpx, then returns the started scale animation so the caller can
   * chain on its end. An Animation's transform applies on top of the view's own scaleX, so widths
   * carry across steps. Opened first: 0.5 × 1 → 0.5 × 1.5, i.e. 0.5 → 0.75. Opened second:
   * rightAnimation left scaleX at 0.5, so 1.5 → 2 takes it from 0.75 to 1.
   */
  private Animation leftAnimation() {

    float density = mActivity.getResources().getDisplayMetrics().densityDpi;
    tpx = density * 0.36f;
    mMiddleRect.setPivotX(mMiddleRect.getWidth() / 2);

    float pivotX, fromx, tox;

    // Left opened first: the pivot at three quarters of the width makes the rectangle grow three
    // times as much to the left as to the right.
    if (isLeftFirst) {
      // RectPiv 0.75  Scaling 1.5
      pivotX = 0.75f * mMiddleRect.getWidth();
      mMiddleRect.setScaleX(0.5f);
      fromx = 1f;
      tox   = 1.5f;

    } else {
      // RectPiv 100% Scaling 2
      pivotX = mMiddleRect.getWidth();
      mMiddleRect.setPivotX(pivotX);
      fromx = 1.5f;
      tox   = 2f;
    }

    // The half circle's property puts it tpx to the right, and the translate runs 0 → -tpx on top
    // of that. On screen it moves from +tpx to its laid-out spot, continuing from the +0.36 × dpi
    // where the entry sequence left it.
    mLeftHalfCircle.setTranslationX(tpx);
    final ScaleAnimation leftScaleAnimation =
            new ScaleAnimation(fromx,                //fromX
                    tox,                               //toX
                    1,                                 //fromY
                    1,                                 //toY
                    pivotX,                            //pivotX
                    mMiddleRect.getPivotY()
            );                                         //pivotY
    leftScaleAnimation.setDuration(CLICK_DURATION);
    leftScaleAnimation.setFillAfter(true);
    leftScaleAnimation.setInterpolator(new OvershootInterpolator());

    final TranslateAnimation leftTranslateAnimation = new TranslateAnimation(0,
            -tpx,
            0,
            0);
    leftTranslateAnimation.setDuration(CLICK_DURATION);
    leftTranslateAnimation.setFillAfter(true);
    leftTranslateAnimation.setInterpolator(new OvershootInterpolator());

    mMiddleRect.startAnimation(leftScaleAnimation);
    mLeftIcon.startAnimation(leftTranslateAnimation);
    // Not clickable while the pill is open; leftReverseAnimation makes it clickable again.
    mLeftIcon.setClickable(false);
    // The can't-hear label takes the spot the icon slides to.
    unableToHearLeft.setTranslationX(-tpx);
    // The same translate instance drives both the icon and the half circle, so they move in step.
    mLeftHalfCircle.startAnimation(leftTranslateAnimation);


    return leftScaleAnimation;
  }

  /**
   * Speaks spokenString with the stored user gender at the given rate, and does nothing while
   * ttsManager is null. Each view change is posted through runOnUiThread, whichever thread the
   * listener is called on. When speech starts, the visualizer replaces the loading layout; when it
   * ends, iconReverseAnimation closes the pill.
   */
  private void speakOutString(String spokenString, float rate) {
    if (ttsManager != null) {
      ttsManager.speak(spokenString, genders, rate, new TTSManager.MyUtteranceListener() {
        @Override
        public void onStartOfSpeech(String utteranceId) {
          mActivity.runOnUiThread(() -> {
            mVisualizerView.setVisibility(View.VISIBLE);
            mVisualizerView.setAlpha(1f);
            circularProgressLayout.setVisibility(View.GONE);
          });
        }

        @Override
        public void onEndOfSpeech(String utteranceId) {
          mActivity.runOnUiThread(() -> iconReverseAnimation());
        }

        @Override
        public void onErrorInSpeech(String utteranceId) {

        }
      });
    }
  }

  /**
   * Closes the open pill after speech. It hides the visualizer, the loading layout and both
   * can't-hear labels, shows both icons, and then runs the two reverse steps one after the other.
   * Icon click listeners return only when the second step ends, so a tap cannot start an opening
   * halfway through a close.
   */
  private void iconReverseAnimation() {
    mVisualizerView.setVisibility(View.GONE);
    mVisualizerView.setAlpha(0f);

    circularProgressLayout.setVisibility(View.GONE);
    circularProgressLayout.setAlpha(0f);

    unableToHearLeft.setVisibility(View.GONE);
    unableToHearRight.setVisibility(View.GONE);
    unableToHearLeft.setAlpha(0f);
    unableToHearRight.setAlpha(0f);

    mLeftIcon.bringToFront();
    mRightIcon.bringToFront();

    mLeftIcon.setVisibility(View.VISIBLE);
    mRightIcon.setVisibility(View.VISIBLE);
    mLeftIcon.setAlpha(1f);
    mRightIcon.setAlpha(1f);

    // Left opened first: close the left side, then the right. The scales multiply out as in the
    // opening: 1 → 0.75, then 0.75 × 1 → 0.75 × 0.67 ≈ 0.5, back to about half width.
    if (isLeftFirst) {

      // Call the LeftReverse first then call the rightReverse

      leftReverseAnimation().setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          rightReverseAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
              // Until here the label shown during playback still held cantHearInitializeTTs.
              unableToHearRight.setOnClickListener(null);
              unableToHearLeft.setOnClickListener(null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
              // The end of the close chain: both icons are tappable again.
              mLeftIcon.setOnClickListener(onClick_leftIcon);
              mRightIcon.setOnClickListener(onClick_rightIcon);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
          });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });

    } else {

      // Call the rightReversal First then call the leftReversal

      rightReverseAnimation().setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          leftReverseAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
              unableToHearRight.setOnClickListener(null);
              unableToHearLeft.setOnClickListener(null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
              mLeftIcon.setOnClickListener(onClick_leftIcon);
              mRightIcon.setOnClickListener(onClick_rightIcon);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
          });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
    }
  }

  /**
   * Closing step for the left side. It shrinks the rectangle and slides the left icon from -tpx
   * back to 0. The half circle, whose property offset is +tpx, goes from 0 to +tpx on screen, its
   * post-entry spot. Closing first: scaleX 1 with 1 → 0.75, pivot at the right edge. Closing
   * second: scaleX 0.75 with 1 → 0.67, leaving about 0.5. Then it hides the left label, restores
   * the icon and returns the started scale animation.
   */
  private Animation leftReverseAnimation() {

    float density = mActivity.getResources().getDisplayMetrics().densityDpi;
    tpx = density * 0.36f;

    float pivotX, tox;

    if (isLeftFirst) {
      // RectPiv 100% Scaling 0.75x
      pivotX = mMiddleRect.getWidth();
      mMiddleRect.setPivotX(pivotX);
      mMiddleRect.setScaleX(1f);
      tox = 0.75f;
    } else {
      // RectPiv 0.75  Scaling 0.67x
      pivotX = 0.75f * mMiddleRect.getWidth();
      mMiddleRect.setScaleX(0.75f);
      tox = 0.67f;
    }

    mLeftHalfCircle.setTranslationX(tpx);

    final ScaleAnimation leftReverseScaleAnimation =
            new ScaleAnimation(1,                                      //fromX
                    tox,                                           //toX
                    1,                                             //fromY
                    1,                                             //toY
                    pivotX,                                        //pivotX
                    mMiddleRect.getPivotY()
            );                                                     //pivotY
    leftReverseScaleAnimation.setDuration(CLICK_DURATION);
    leftReverseScaleAnimation.setFillAfter(true);
    leftReverseScaleAnimation.setInterpolator(new OvershootInterpolator());

    final TranslateAnimation leftReverseTranslateAnimation = new TranslateAnimation(-tpx,
            0,
            0,
            0);
    leftReverseTranslateAnimation.setDuration(CLICK_DURATION);
    leftReverseTranslateAnimation.setFillAfter(true);
    leftReverseTranslateAnimation.setInterpolator(new OvershootInterpolator());

    mMiddleRect.startAnimation(leftReverseScaleAnimation);
    mLeftIcon.startAnimation(leftReverseTranslateAnimation);
    mLeftHalfCircle.startAnimation(leftReverseTranslateAnimation);

    unableToHearLeft.setVisibility(View.GONE);
    unableToHearLeft.setAlpha(0f);
    mLeftIcon.setVisibility(View.VISIBLE);
    mLeftIcon.setClickable(true);

    return leftReverseScaleAnimation;
  }

  /**
   * Opening step for the right side, mirroring leftAnimation. Opened first: scaleX 0.5 with 1 →
   * 1.5, pivot at a quarter width so most growth goes right, giving 0.5 → 0.75. Opened second:
   * scaleX 0.75 with 1 → 1.34, pivot at the left edge, giving 0.75 → about 1.0 with the left end
   * fixed. It reads tpx as the entry sequence or leftAnimation set it, 0.36 × dpi in both.
   */
  private Animation rightAnimation() {

    mMiddleRect.setPivotX(mMiddleRect.getWidth() / 2);

    float pivotX, tox;

    if (isLeftFirst) {
      // RectPiv 0.0  Scaling 1.34
      mMiddleRect.setPivotX(0.0f);
      mMiddleRect.setScaleX(0.75f);
      pivotX = 0.0f;
      tox = 1.34f;
    } else {
      // RectPiv 0.25  Scaling 1.5
      pivotX = 0.25f * mMiddleRect.getWidth();
      mMiddleRect.setScaleX(0.5f);
      tox = 1.5f;
    }

    // The right half circle sits at -tpx through its property and animates 0 → +tpx, so it ends at
    // its laid-out spot.
    mRightHalfCircle.setTranslationX(-tpx);

    final ScaleAnimation rightScaleAnimation =
            new ScaleAnimation(1,
                    tox,                               //toX
                    1,                                 //fromY
                    1,                                 //toY
                    pivotX,                            //pivotX
                    mMiddleRect.getPivotY());          //pivotY
    rightScaleAnimation.setDuration(CLICK_DURATION);
    rightScaleAnimation.setFillAfter(true);
    rightScaleAnimation.setInterpolator(new OvershootInterpolator());

    final TranslateAnimation rightTranslateAnimation = new TranslateAnimation(0,
            tpx,
            0,
            0);
    rightTranslateAnimation.setDuration(CLICK_DURATION);
    rightTranslateAnimation.setFillAfter(true);
    rightTranslateAnimation.setInterpolator(new OvershootInterpolator());

    mMiddleRect.startAnimation(rightScaleAnimation);

    mRightIcon.startAnimation(rightTranslateAnimation);

    // The right can't-hear label takes the spot the right icon slides to.
    unableToHearRight.setTranslationX(tpx);
    mRightHalfCircle.startAnimation(rightTranslateAnimation);

    return rightScaleAnimation;

  }

  /**
   * Closing step for the right side, mirroring leftReverseAnimation. Closing first: scaleX 1 with
   * 1 → 0.75, pivot at the left edge. Closing second: scaleX 0.75 with 1 → 0.67, pivot at a
   * quarter width, leaving about 0.5. The icon and half circle slide from +tpx to 0, so the half
   * circle ends at -tpx on screen, and the right icon is shown and made clickable.
   */
  private Animation rightReverseAnimation() {

    float pivotX, tox;

    if (isLeftFirst) {
      // RectPiv 0.25  Scaling 0.67x
      pivotX = 0.25f * mMiddleRect.getWidth();
      mMiddleRect.setScaleX(0.75f);
      tox = 0.67f;
    } else {
      // RectPiv 0 Scaling 0.75x
      pivotX = 0;
      mMiddleRect.setPivotX(pivotX);
      mMiddleRect.setScaleX(1f);
      tox = 0.75f;
    }

    mRightHalfCircle.setTranslationX(-tpx);

    final ScaleAnimation rightReverseScaleAnimation =
            new ScaleAnimation(1,
                    tox,                            //toX
                    1,                              //fromY
                    1,                              //toY
                    pivotX,                         //pivotX
                    mMiddleRect.getPivotY());       //pivotY
    rightReverseScaleAnimation.setDuration(CLICK_DURATION);
    rightReverseScaleAnimation.setFillAfter(true);
    rightReverseScaleAnimation.setInterpolator(new OvershootInterpolator());

    final TranslateAnimation rightReverseTranslateAnimation = new TranslateAnimation(tpx,
            0,
            0,
            0);
    rightReverseTranslateAnimation.setDuration(CLICK_DURATION);
    rightReverseTranslateAnimation.setFillAfter(true);
    rightReverseTranslateAnimation.setInterpolator(new OvershootInterpolator());

    mMiddleRect.startAnimation(rightReverseScaleAnimation);

    mRightIcon.startAnimation(rightReverseTranslateAnimation);
    mRightHalfCircle.startAnimation(rightReverseTranslateAnimation);

    unableToHearRight.setVisibility(View.GONE);
    unableToHearRight.setAlpha(0f);
    mRightIcon.setVisibility(View.VISIBLE);
    mRightIcon.setAlpha(1f);
    mRightIcon.setClickable(true);

    return rightReverseScaleAnimation;

  }

  /**
   * Normal-speed playback. It opens the left side, then on that step's end opens the right side,
   * hides the right icon behind its can't-hear label and speaks mAnswer at rate 1.0. Both icon
   * listeners are removed right after the start, so taps are ignored until iconReverseAnimation
   * restores them.
   */
  private View.OnClickListener onClick_leftIcon = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      isLeftFirst = true;
      // Clearing playFirst stops the entry sequence from auto-clicking again for this question.
      playFirst = false;

      unableToHearLeft.setVisibility(View.GONE);
      unableToHearRight.setVisibility(View.GONE);

      unableToHearLeft.setAlpha(0f);
      unableToHearRight.setAlpha(0f);

      mLeftIcon.setVisibility(View.VISIBLE);
      mRightIcon.setVisibility(View.VISIBLE);
      mLeftIcon.setAlpha(1f);
      mRightIcon.setAlpha(1f);

      //SPEECH
      Animation leftAnimation = leftAnimation();
      leftAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          unableToHearRight.bringToFront();
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // Chained on the left step's end so the two width steps run in sequence, as their scale
          // values assume.
          rightAnimation();
          mVisualizerView.setVisibility(View.GONE);
          mVisualizerView.setAlpha(0f);

          mRightIcon.setVisibility(View.GONE);
          mRightIcon.setAlpha(0f);
          mRightIcon.setOnClickListener(null);

          unableToHearRight.setVisibility(View.VISIBLE);
          unableToHearRight.setAlpha(1f);
          unableToHearRight.setOnClickListener(cantHearInitializeTTs);

          circularProgressLayout.setVisibility(View.VISIBLE);
          // Stored so ttsInitialize can repeat the request at the same rate after the engine
          // re-initialises.
          floatRate = 1.0f;
          speakOutString(mAnswer, floatRate);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });

      mLeftIcon.setOnClickListener(null);
      mRightIcon.setOnClickListener(null);
    }
  };

  /**
   * Slow playback, mirroring the left icon. It opens right then left, replaces the left icon with
   * its can't-hear label and speaks at rate 0.5; playFirst is left unchanged.
   */
  private View.OnClickListener onClick_rightIcon = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      isLeftFirst = false;

      unableToHearLeft.setVisibility(View.GONE);
      unableToHearRight.setVisibility(View.GONE);

      unableToHearLeft.setAlpha(0f);
      unableToHearRight.setAlpha(0f);

      mRightIcon.setVisibility(View.VISIBLE);
      mLeftIcon.setVisibility(View.VISIBLE);
      mLeftIcon.setAlpha(1f);
      mRightIcon.setAlpha(1f);

      //UnableToHear
      Animation rightAnimation = rightAnimation();
      rightAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          // NOTE : RIGHT  HEARING FIRST
          unableToHearLeft.bringToFront();
          unableToHearRight.setVisibility(View.GONE);
          unableToHearRight.setAlpha(0f);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          leftAnimation();
          mVisualizerView.setVisibility(View.GONE);
          mVisualizerView.setAlpha(0f);

          mLeftIcon.setVisibility(View.GONE);
          mLeftIcon.setAlpha(0f);

          unableToHearLeft.setVisibility(View.VISIBLE);
          unableToHearLeft.setAlpha(1f);

          mLeftIcon.setOnClickListener(null);
          unableToHearLeft.setOnClickListener(cantHearInitializeTTs);

          circularProgressLayout.setVisibility(View.VISIBLE);
          floatRate = 0.5f;
          speakOutString(mAnswer, floatRate);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });

      mLeftIcon.setOnClickListener(null);
      mRightIcon.setOnClickListener(null);
    }
  };

  /**
   * Reads the answer from whichever bubble is on screen, checking the text bubble before the edit
   * bubble. The edit bubble is locked and the keyboard hidden. If neither is shown, id -1 and an
   * empty answer are used. The button is disabled first so a second tap cannot grade twice.
   */
  private View.OnClickListener submitClicked = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      submit.reverseAnimations(0);
      submit.setEnabled(false);
      submit.setClickable(false);
      int selectedView;
      String answer;
      if (circularTextView.isShown()) {
        answer = circularTextView.getCircleText();
        selectedView = circularTextView.getId();
      } else {
        if (circularEditText.isShown()) {
          circularEditText.setEditTextEnabled(false);
          selectedView = circularEditText.getId();
          answer = circularEditText.getCircleText();
          hideKeyboard(mActivity, circularEditText);
        } else {
          selectedView = -1;
          answer = "";
        }
      }

      // Counted correct when checkAnswer accepts the text or checkWrong does not flag it. The
      // grade goes to the shared view model and the callback before the bubble starts falling.
      mIsCorrect = questionModel.checkAnswer(answer) || !questionModel.checkWrong(answer);
      themeViewModel.isCorrect = mIsCorrect;

      // The selection is reported at once; the same grade is reported again through onBubbleFall
      // when the drop ends.
      mBubbleShootCallback.onSelect(selectedView, mIsCorrect, 1, answer);

      translateToCenter(selectedView);
    }
  };
  /**
   * Set by continue without audio, so closing the overlay afterwards skips re-initialising speech;
   * each opening of the overlay clears it.
   */
  private boolean ttsStopped = false;
  /**
   * The overlay's looping arrow animation. It repeats forever, so the close icon, continue without
   * audio and onDestroy cancel it.
   */
  private ObjectAnimator arrowAnimator;
  /**
   * Opens the can't-hear overlay in the activity's cant_hear_container. It logs the tap, inflates
   * the help layout and wires its three buttons. After a layout pass it sizes everything from the
   * screen and shows one of three help variants: speech engine not installed, volume low, or voice
   * setup.
   */
  private View.OnClickListener cantHearInitializeTTs = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ttsStopped = false;
      // Analytics event for the tap, tagged with a label and this screen's name.
      Map<String, Object> map = new HashMap<>();
      map.put("label", "can't hear");
      map.put("context", "BubbleGameFill");
      Constants.tagEvent("ButtonClick", map);

      ttsManager = TTSManager.getInstance();
      tf = Typeface.createFromAsset(mActivity.getAssets(),
              mActivity.getString(R.string.titillium_regular));
      tfBold = Typeface.createFromAsset(mActivity.getAssets(),
              mActivity.getString(R.string.titillium_semibold));
      FrameLayout frameLayout =
              mActivity.findViewById(R.id.cant_hear_container);
      frameLayout.setVisibility(View.VISIBLE);
      LayoutInflater myInflater =
              (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View canthearView = null;
      if (myInflater != null) {
        // Attaches into frameLayout and returns it, so the lookups below search the freshly added
        // help views.
        canthearView = myInflater.inflate(R.layout.cant_hear_audio_layout, frameLayout);
      }
      // Full display size in pixels; every size in the layout pass below is a percentage of it.
      DisplayMetrics displayMetrics = new DisplayMetrics();
      mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      final int SCREEN_HEIGHT = displayMetrics.heightPixels;
      final int SCREEN_WIDTH = displayMetrics.widthPixels;
      final RelativeLayout ttsAudiolayout = canthearView.findViewById(R.id.tts_audio_layout);
      final FrameLayout ttsImageLayout = canthearView.findViewById(R.id.image_layout);
      final LinearLayout continue_without_audio_layout =
              canthearView.findViewById(R.id.continue__without_audio_layout);
      final ImageView pinkArrow = canthearView.findViewById(R.id.pink_arrow);
      final ImageView pinkArrowDown = canthearView.findViewById(R.id.pink_arrow_down);
      final ImageView closeTTSIcon = canthearView.findViewById(R.id.close_tts);
      final ImageView ttsMainImage = canthearView.findViewById(R.id.tts_main_image_layout);
      final TextView mainText = canthearView.findViewById(R.id.tts_text);
      final TextView ttsText1 = canthearView.findViewById(R.id.tts_text1);
      final TextView mainText2 = canthearView.findViewById(R.id.tts_text2);
      final TextView gotoActionButton = canthearView.findViewById(R.id.Goto_button);
      final TextView continuewWithoutAudioButton =
              canthearView.findViewById(R.id.continue_without_audio);

      Picasso.get().load(R.drawable.tts_close).into(closeTTSIcon);

      // The button's text tells which variant is showing. The store text opens the store page for
      // Constants.ttsPackageName, falling back to the store web page when no app handles the
      // market scheme. Any other text launches the system intent to install speech voice data.
      gotoActionButton.setOnClickListener(v1 -> {
        Constants.playRawFile(R.raw.button);
        if (gotoActionButton.getText().toString().equalsIgnoreCase(
                mActivity.getString(R.string.goto_play_store))) {
          // Download Tts in PlayStore
          try {
            mActivity.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + Constants.ttsPackageName)));
          } catch (ActivityNotFoundException anfe) {
            mActivity.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + Constants.ttsPackageName)));
          }
        } else {
          // Install TTS voice data
          Intent intent = new Intent();
          intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
          mActivity.startActivity(intent);
        }
      });

      // Stops speech and closes the overlay, marking ttsStopped so the close icon later skips
      // re-initialisation. If no instance is held, one is fetched first with the activity as init
      // listener, so the activity must implement TTSManager.InitListener.
      continuewWithoutAudioButton.setOnClickListener(v1 -> {
        Constants.playRawFile(R.raw.button);
        if (arrowAnimator != null) arrowAnimator.cancel();
        if (ttsManager == null) {
          ttsManager = TTSManager.getInstance(((TTSManager.InitListener) mActivity));
        }
        if (ttsManager != null) {
          ttsManager.stop();
        }
        frameLayout.removeAllViews();
        frameLayout.setVisibility(View.GONE);
        ttsStopped = true;
      });
      // Closes the overlay. Unless audio was switched off, it records BubbleFill as the source of
      // re-initialisation and fetches the TTS instance again with the activity as init listener.
      closeTTSIcon.setOnClickListener(v1 -> {
        Constants.playRawFile(R.raw.button);
        if (arrowAnimator != null) arrowAnimator.cancel();
        frameLayout.removeAllViews();
        frameLayout.setVisibility(View.GONE);
        if (!ttsStopped) {
          ThemeActivity.TTSisReinitializedFrom(ThemeActivity.TTSFrom.BubbleFill);
          ttsManager = TTSManager.getInstance(((TTSManager.InitListener) mActivity));
        }
      });

      // Sizing waits for a layout pass, and the listener is removed first so the relayout these
      // changes trigger does not run it again.
      ttsAudiolayout.getViewTreeObserver().addOnGlobalLayoutListener(
              new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                  //Remove the listener before proceeding
                  ttsAudiolayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                  // Integer percentages, multiplied before dividing. On a 2000 px tall screen the
                  // image area starts at y 260 and is 800 px high, the close icon is 60 px square
                  // and the action buttons are 160 px high.
                  ttsImageLayout.setY(SCREEN_HEIGHT * 13 / 100);
                  ttsImageLayout.getLayoutParams().height = SCREEN_HEIGHT * 40 / 100;
                  ttsImageLayout.requestLayout();
                  ttsImageLayout.invalidate();
                  closeTTSIcon.getLayoutParams().height = SCREEN_HEIGHT * 3 / 100;
                  closeTTSIcon.getLayoutParams().width = SCREEN_HEIGHT * 3 / 100;
                  closeTTSIcon.requestLayout();
                  closeTTSIcon.invalidate();
                  ttsMainImage.getLayoutParams().height = SCREEN_HEIGHT * 35 / 100;
                  ttsMainImage.getLayoutParams().width = SCREEN_WIDTH * 85 / 100;
                  ttsMainImage.requestLayout();
                  ttsMainImage.invalidate();
                  continue_without_audio_layout.getLayoutParams().height = SCREEN_HEIGHT * 15 / 100;
                  continue_without_audio_layout.requestLayout();
                  continue_without_audio_layout.invalidate();
                  mainText.getLayoutParams().height = SCREEN_HEIGHT * 18 / 100;
                  mainText.requestLayout();
                  mainText.invalidate();
                  gotoActionButton.getLayoutParams().width = SCREEN_WIDTH * 50 / 100;
                  gotoActionButton.getLayoutParams().height = SCREEN_HEIGHT * 8 / 100;
                  gotoActionButton.requestLayout();
                  gotoActionButton.invalidate();
                  continuewWithoutAudioButton.getLayoutParams().width = SCREEN_WIDTH * 90 / 100;
                  continuewWithoutAudioButton.getLayoutParams().height = SCREEN_HEIGHT * 8 / 100;
                  continuewWithoutAudioButton.requestLayout();
                  continuewWithoutAudioButton.invalidate();
                  // Three variants, checked in order: speech engine not installed, volume low,
                  // otherwise voice settings.
                  if (Constants.isGoogleTTSNotInstalled()) {
                    // NOT INSTALLED
                    pinkArrowDown.setY(SCREEN_HEIGHT * 19 / 100);
                    pinkArrowDown.getLayoutParams().height = SCREEN_HEIGHT * 7 / 100;
                    pinkArrowDown.getLayoutParams().width = SCREEN_WIDTH * 7 / 100;
                    pinkArrowDown.requestLayout();
                    pinkArrowDown.invalidate();
                    pinkArrow.setVisibility(View.GONE);
                    pinkArrowDown.setVisibility(View.VISIBLE);
                    Picasso.get().load(R.drawable.tts_install_image).into(ttsMainImage);
                    Picasso.get().load(R.drawable.tts_pink_arrow_down).into(pinkArrowDown);
                    gotoActionButton.setVisibility(View.VISIBLE);
                    gotoActionButton.setText(R.string.goto_play_store);
                    // Bobs the down arrow by 10 px, reversing every 500 ms without end. It is kept
                    // in arrowAnimator so it can be cancelled.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(pinkArrowDown, "translationY",
                            pinkArrowDown.getY(), pinkArrowDown.getY() - 10f);
                    animator.setDuration(500);
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                    animator.setRepeatMode(ValueAnimator.REVERSE);
                    animator.start();
                    arrowAnimator = animator;
                    mainText.setText(mActivity.getResources().getText(R.string.install));
                    ttsText1.setText(mActivity.getResources().getText(R.string.google_tts));
                    mainText2.setText(mActivity.getResources().getText(R.string.from_play_store));
                    mainText.setTypeface(tf);
                    ttsText1.setTypeface(tfBold);
                    mainText2.setTypeface(tf);
                  } else {
                    // HELP INFORMATION
                    if (Constants.isLowVolume()) {
                      // Double arithmetic keeps fractions here: a 1080 px width gives x 48.6,
                      // whereas the integer form below gives 1080 × 6 / 100 = 64.
                      pinkArrow.setX((float) (4.5 * SCREEN_WIDTH / 100));
                      pinkArrow.setY((float) (11.5 * SCREEN_HEIGHT / 100));
                      pinkArrow.getLayoutParams().height = SCREEN_HEIGHT * 7 / 100;
                      pinkArrow.getLayoutParams().width = SCREEN_WIDTH * 12 / 100;
                      pinkArrow.requestLayout();
                      pinkArrow.invalidate();
                      pinkArrow.setVisibility(View.VISIBLE);
                      pinkArrowDown.setVisibility(View.GONE);

                      Picasso.get().load(R.drawable.tts_volume_image).into(ttsMainImage);
                      Picasso.get().load(R.drawable.tts_pink_arrow).into(pinkArrow);
                      // The volume variant shows no action button and leaves mainText2 as
                      // inflated.
                      gotoActionButton.setVisibility(View.GONE);
                      ObjectAnimator animator = ObjectAnimator.ofFloat(pinkArrow, "translationX",
                              pinkArrow.getX(), pinkArrow.getX() - 10f);
                      animator.setDuration(500);
                      animator.setRepeatCount(ValueAnimator.INFINITE);
                      animator.setRepeatMode(ValueAnimator.REVERSE);
                      animator.start();
                      arrowAnimator = animator;
                      mainText.setText(mActivity.getResources().getText(R.string.increase_mobile));
                      ttsText1.setText(mActivity.getResources().getText(R.string.volume_text));
                      mainText.setTypeface(tf);
                      ttsText1.setTypeface(tfBold);
                    } else {
                      pinkArrow.setX(SCREEN_WIDTH * 6 / 100);
                      pinkArrow.setY(SCREEN_HEIGHT * 23 / 100);
                      pinkArrow.getLayoutParams().height = SCREEN_HEIGHT * 7 / 100;
                      pinkArrow.getLayoutParams().width = SCREEN_WIDTH * 12 / 100;
                      pinkArrow.requestLayout();
                      pinkArrow.invalidate();
                      // Voice variant: the button carries the settings text, so its click takes
                      // the install-voice-data branch.
                      gotoActionButton.setVisibility(View.VISIBLE);
                      gotoActionButton.setText(R.string.goto_settings);
                      pinkArrow.setVisibility(View.VISIBLE);
                      pinkArrowDown.setVisibility(View.GONE);
                      Picasso.get().load(R.drawable.tts_voice_image).into(ttsMainImage);
                      Picasso.get().load(R.drawable.tts_pink_arrow).into(pinkArrow);
                      ObjectAnimator animator = ObjectAnimator.ofFloat(pinkArrow, "translationX",
                              pinkArrow.getX(), pinkArrow.getX() - 10f);
                      animator.setDuration(500);
                      animator.setRepeatCount(ValueAnimator.INFINITE);
                      animator.setRepeatMode(ValueAnimator.REVERSE);
                      animator.start();
                      arrowAnimator = animator;
                      mainText.setText(mActivity.getResources().getText(R.string.download));
                      ttsText1.setText(mActivity.getResources().getText(R.string.eng_indian));
                      mainText2.setText(
                              mActivity.getResources().getText(R.string.default_voice_settings));
                      mainText.setTypeface(tf);
                      ttsText1.setTypeface(tfBold);
                      mainText2.setTypeface(tf);
                    }
                  }
                }
              }
      );
    }
  };
  /**
   * Rate of the last speech request: 1.0 from the left icon and 0.5 from the right. ttsInitialize
   * reuses it.
   */
  private float floatRate = 1.0f;
  /**
   * Entry sequence for the audio pill, run on a layout pass after loadQuestion. The full circle
   * pops in and splits into two half circles that slide apart while the rectangle between them
   * widens to about half. Then both icons pop in and get their click listeners.
   */
  private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayout_mMiddleRect =
          new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

              //Removing the listener
              includedLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

              final ScaleAnimation mainScaleAnimation =
                      new ScaleAnimation(0f, 1f,   // fromX, toX
                              0f, 1f,             // fromY, toY
                              Animation.RELATIVE_TO_SELF, 0.5f,  // pivotX
                              Animation.RELATIVE_TO_SELF, 0.5f); //pivotY
              mainScaleAnimation.setDuration(ENTRY_DURATION);
              mainScaleAnimation.setInterpolator(new OvershootInterpolator());
              mainScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                  // The two halves replace the full circle. At 420 dpi their properties are set to
                  // ±302.4 px, and the translations below animate 0 → ∓151.2 px with fill. They
                  // end ±151.2 px from their laid-out spots, which is where the open steps start.
                  mLeftHalfCircle.setVisibility(View.VISIBLE);
                  mRightHalfCircle.setVisibility(View.VISIBLE);
                  mMidFullCircle.setVisibility(View.INVISIBLE);

                  float density = mActivity.getResources().getDisplayMetrics().densityDpi;
                  tpx = density * 0.72f;

                  mLeftHalfCircle.setTranslationX(tpx);
                  mRightHalfCircle.setTranslationX(-tpx);

                  // Horizontal only, 0 → 0.51 and kept afterwards, so the rectangle holds just
                  // over half its width when the opening steps take over from 0.5.
                  final ScaleAnimation innerScaleAnimation =
                          new ScaleAnimation(0f, 0.51f,   //fromX, toX
                                  1f, 1f,                 //fromY, toY
                                  Animation.RELATIVE_TO_SELF, 0.5f,  // pivotX
                                  Animation.RELATIVE_TO_SELF, 0.5f); //pivotY
                  innerScaleAnimation.setDuration(ENTRY_DURATION);
                  innerScaleAnimation.setFillAfter(true);
                  innerScaleAnimation.setInterpolator(new OvershootInterpolator());


                  innerScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                      // Revealed only as its scale starts, so it grows from zero width.
                      mMiddleRect.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                      float density = mActivity.getResources().getDisplayMetrics().densityDpi;
                      tpx = density * 0.36f;

                      final ScaleAnimation leftAnimation = new ScaleAnimation(0f, 1f,   //fromX, toX
                              0f, 1f,                 //fromY, toY
                              Animation.RELATIVE_TO_SELF, 0.5f,  // pivotX
                              Animation.RELATIVE_TO_SELF, 0.5f); //pivotY
                      leftAnimation.setDuration(CLICK_DURATION);
                      leftAnimation.setInterpolator(new OvershootInterpolator());

                      final ScaleAnimation rightAnimation = new ScaleAnimation(0f, 1f,   //fromX, toX
                              0f, 1f,                 //fromY, toY
                              Animation.RELATIVE_TO_SELF, 0.5f,  // pivotX
                              Animation.RELATIVE_TO_SELF, 0.5f); //pivotY
                      rightAnimation.setDuration(CLICK_DURATION);
                      rightAnimation.setInterpolator(new OvershootInterpolator());

                      // The two icon animations are identical, so their crossed assignment makes
                      // no difference.
                      mLeftIcon.startAnimation(rightAnimation);
                      mRightIcon.startAnimation(leftAnimation);

                      mLeftIcon.setVisibility(View.VISIBLE);
                      mRightIcon.setVisibility(View.VISIBLE);

                      mLeftIcon.setOnClickListener(onClick_leftIcon);
                      mRightIcon.setOnClickListener(onClick_rightIcon);
                      // Auto-plays the question at normal speed, once per loaded question; that
                      // click clears playFirst.
                      if (playFirst) {
                        mLeftIcon.performClick();
                      }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                  });

                  // tpx is set back to 0.36 × dpi right away for the split translations below; the
                  // halves' properties keep the 0.72 offset set above.
                  float densities = mActivity.getResources().getDisplayMetrics().densityDpi;
                  tpx = densities * 0.36f;

                  final TranslateAnimation leftTranslateAnimation = new TranslateAnimation(0,
                          -tpx,
                          0,
                          0);
                  leftTranslateAnimation.setDuration(ENTRY_DURATION);
                  leftTranslateAnimation.setFillAfter(true);
                  leftTranslateAnimation.setInterpolator(new OvershootInterpolator());

                  final TranslateAnimation rightTranslateAnimation = new TranslateAnimation(0,
                          tpx,
                          0,
                          0);
                  rightTranslateAnimation.setDuration(ENTRY_DURATION);
                  rightTranslateAnimation.setFillAfter(true);
                  rightTranslateAnimation.setInterpolator(new OvershootInterpolator());

                  mMiddleRect.startAnimation(innerScaleAnimation);
                  mLeftHalfCircle.startAnimation(leftTranslateAnimation);
                  mRightHalfCircle.startAnimation(rightTranslateAnimation);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
              });
              mMidFullCircle.startAnimation(mainScaleAnimation);
            }
          };

  /**
   * Drops the chosen bubble to the bottom of mainPage with a bouncing 1000 ms animation of its Y,
   * then reports onBubbleFall with the stored grade. An id that finds no view, such as -1 from a
   * submit with no bubble shown, falls back to the edit bubble. If anything throws, the fall is
   * reported at once so the game still advances.
   */
  private void translateToCenter(int viewId) {

    try {
      RelativeLayout bubbleLayout = questionLayout.findViewById(viewId);
      if (bubbleLayout == null) {
        bubbleLayout = circularEditText;
      }
      // The target y is the page's bottom minus the bubble's height: with bottom 1600 and height
      // 300 the bubble comes to rest at 1300.
      ObjectAnimator animation =
              ObjectAnimator.ofFloat(bubbleLayout, "Y", mainPage.getBottom() -
                      bubbleLayout.getHeight());
      animation.setDuration(1_000);
      animation.setInterpolator(new BounceInterpolator());
      animation.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
          mBubbleShootCallback.onBubbleFall(mIsCorrect);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      });
      animation.start();
    } catch (Exception e) {
      e.printStackTrace();
      mBubbleShootCallback.onBubbleFall(mIsCorrect);
    }
  }

  /**
   * Receives the result of a speech engine initialisation. On success the question is spoken again
   * at the last used rate; on failure the shared BaseFragmentActivity flag is cleared.
   */
  public void ttsInitialize(boolean success) {
    if (success) {
      speakOutString(mAnswer, floatRate);
    } else {
      BaseFragmentActivity.ttsInitializeSuccess = false;
    }
  }

  /**
   * Only the overlay's endless arrow animation needs stopping here.
   */
  @Override
  public void onDestroy() {
    if (arrowAnimator != null) arrowAnimator.cancel();
  }

  @Override
  public void onPause() {
  }
}
