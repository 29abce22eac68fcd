/*
 * A swipeable option button. A text label sits on top of a back panel that holds a play icon, a
 * divider line with a loading indicator behind it, and a slow-play icon. Dragging the label right
 * past a quarter of its width slides it fully aside to expose the panel, and one second later a
 * shared Handler runnable slides it back and reports onSwipeDone. Tapping either icon cancels that
 * pending return, speaks the label text through TTSManager, and swaps the line for the indicator;
 * when speech ends or fails, the return runnable is posted at once. A left fling on the panel also
 * brings the label back, and a tap on the label reports onSingleTap, runs
 * QuestionUpdates.finishAnim and may speak the stored answer.
 */
package com.zensatra.rinapp.supportClasses;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.lesson.QuestionUpdates;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Locale;

public class OptionAudioButton extends RelativeLayout implements RevealAnimator {

    /**
     * Divider between the two icons; it is hidden while speech plays and shown again whenever the
     * indicator is hidden.
     */
    private ImageView line;
    private AppCompatTextView btnText;
    /**
     * Drives tap detection in MyTouchListener through SingleTapConfirm, so it reports true only
     * for the up event of a single tap.
     */
    private GestureDetector gestureDetector;
    private FragmentActivity mActivity;
    private Context ctx;
    private ActionListener mActionListener;
    private TTSManager ttsManager;
    /**
     * Re-read from StoreRetrieveDetails just before every speech request, so a change of the
     * user's gender setting applies on the next tap.
     */
    private String genders;
    /**
     * Occupies the same centered slot as the line and is made visible only while an utterance
     * plays.
     */
    private AVLoadingIndicatorView visualizer;
    private StoreRetrieveDetails storeRetrieveDetails;
    /**
     * Both stay null until the first slide-out animation finishes. Each later slide-out replaces
     * both, and the icon handlers and speech callbacks cancel or re-post whichever runnable is
     * current.
     */
    private Handler timer;
    private Runnable mRunnable;

    /**
     * The context must be a FragmentActivity, otherwise the cast throws ClassCastException; speech
     * callbacks later post their UI work through it.
     */
    public OptionAudioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        mActivity = (FragmentActivity) context;
        initialize(attrs);
    }

    public OptionAudioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ctx = context;
        mActivity = (FragmentActivity) context;
        initialize(attrs);
    }

    /**
     * Builds the whole view tree in code. Each hard-coded default below is kept when attrs is null
     * or when that attribute is absent from the XML.
     */
    private void initialize(AttributeSet attrs) {
        String text = "";
        int textColor = Color.WHITE;
        int backGround = R.drawable.rounded2;
        int playIcon=R.drawable.audioicon;
        int slowIcon=R.drawable.audioiconslow;
        boolean addAnimation=false;

        if (attrs != null) {
            // styleable indices: 1 text, 3 text color, 2 background, 5 play icon, 6 slow icon, 7 animation flag
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.OptionAudioButton, 0, 0);
            // getString returns null when the attribute is missing; the null is turned into an
            // empty label further down.
            text = ta.getString(R.styleable.OptionAudioButton_text);
            textColor = ta.getColor(R.styleable.OptionAudioButton_textColor, textColor);
            backGround = ta.getResourceId(R.styleable.OptionAudioButton_buttonBackground, backGround);
            playIcon=ta.getResourceId(R.styleable.OptionAudioButton_playIcon,playIcon);
            slowIcon=ta.getResourceId(R.styleable.OptionAudioButton_slowIcon,slowIcon);
            addAnimation=ta.getBoolean(R.styleable.OptionAudioButton_addAnimation,false);
            ta.recycle();
        }

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        gestureDetector = new GestureDetector(ctx, new SingleTapConfirm());

        btnText = new AppCompatTextView(ctx);
        btnText.setId(R.id.btnText);
        // Auto-sizes the single line between 16 and 17 dp in 1 dp steps; the values are converted
        // to pixels because the unit passed is COMPLEX_UNIT_PX.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(btnText, (int) CircularTextView.convertDptoPixels(ctx,16), (int) CircularTextView.convertDptoPixels(ctx,17), (int) CircularTextView.convertDptoPixels(ctx,1), TypedValue.COMPLEX_UNIT_PX);

        // Locale.ENGLISH makes the upper-casing independent of the device locale.
        btnText.setText(text != null ? text.toUpperCase(Locale.ENGLISH) : "");
        btnText.setMaxLines(1); // for a single line
        btnText.setTextColor(textColor);
        btnText.setMinEms(10);
        btnText.setGravity(Gravity.CENTER);
        CircularTextView.convertDptoPixels(ctx, 0);
        btnText.setPadding((int) CircularTextView.convertDptoPixels(ctx, 10), btnText.getPaddingTop(), (int) CircularTextView.convertDptoPixels(ctx, 10), btnText.getPaddingBottom());
        btnText.setMinimumHeight(Constants.setViewHeight());
        btnText.setTextColor(textColor);

        btnText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        btnText.setBackgroundResource(backGround);
        // Aligning all four edges to btnText makes the back panel cover exactly the label's area,
        // whatever size the label ends up with.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, btnText.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, btnText.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, btnText.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, btnText.getId());


        ttsManager = TTSManager.getInstance();
        storeRetrieveDetails=StoreRetrieveDetails.getInstance();

        RelativeLayout relativeLayout=new RelativeLayout(ctx);
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setBackgroundResource(R.drawable.rounded);

        line=new ImageView(ctx);
        line.setId(R.id.line_id);
        Picasso.get().load(R.drawable.line).into(line);


        // The play icon is centered inside a container laid out left of the line, and the slow
        // icon (below) inside one right of the line, so each icon gets half of the panel.
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        ImageView playImageView=new ImageView(ctx);
        Picasso.get().load(playIcon).into(playImageView);
        playImageView.setLayoutParams(params1);

        LayoutParams layoutParams23=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams23.addRule(RelativeLayout.LEFT_OF,line.getId());
        RelativeLayout relativeLayout5=new RelativeLayout(ctx);
        relativeLayout5.setLayoutParams(layoutParams23);

        relativeLayout5.addView(playImageView);

        LayoutParams layoutParams3=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams3.addRule(RelativeLayout.RIGHT_OF,line.getId());
        RelativeLayout relativeLayout6=new RelativeLayout(ctx);
        relativeLayout6.setLayoutParams(layoutParams3);

        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        ImageView slowImageView=new ImageView(ctx);
        Picasso.get().load(slowIcon).into(slowImageView);
        slowImageView.setLayoutParams(params2);

        relativeLayout6.addView(slowImageView);

        // Shared by the indicator and the line: both are centered, full height, and inset by
        // line_margin at top and bottom.
        LayoutParams visParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        visParams.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        int lineMargin=ApplicationClass.getContext().getResources().getDimensionPixelSize(R.dimen.line_margin);
        visParams.setMargins(0,lineMargin,0,lineMargin);

        visualizer=new AVLoadingIndicatorView(ctx);
        visualizer.setVisibility(INVISIBLE);
        // The indicator is added before the line, so the line is drawn over it; the two are
        // swapped by visibility rather than by order.
        relativeLayout.addView(visualizer,visParams);
        relativeLayout.addView(line,visParams);
        relativeLayout.addView(relativeLayout5);
        relativeLayout.addView(relativeLayout6);

        // The panel is added first and the label second, so the label is drawn over the panel and
        // gets touches there first; the icons are reachable only once the label has moved aside.
        addView(relativeLayout);
        addView(btnText);

        // A three-step nudge of the label to the right, each step going out and back because of
        // REVERSE with one repeat: 20 px over 400 ms each way, then 15 px over 300 ms, then 10 px
        // over 200 ms. FillAfter false leaves the label where it started.
        if(addAnimation){
            TranslateAnimation translate = new TranslateAnimation(0,20,0,0);
            translate.setInterpolator(new AccelerateDecelerateInterpolator());
            translate.setFillAfter(false);
            translate.setDuration(400);
            translate.setRepeatCount(1);
            translate.setRepeatMode(Animation.REVERSE);
            btnText.startAnimation(translate);
            // Each step's end listener starts the next, smaller step, which keeps the three steps
            // in sequence.
            translate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    TranslateAnimation translate = new TranslateAnimation(0,15,0,0);
                    translate.setInterpolator(new AccelerateDecelerateInterpolator());
                    translate.setFillAfter(false);
                    translate.setDuration(300);
                    translate.setRepeatCount(1);
                    translate.setRepeatMode(Animation.REVERSE);
                    btnText.startAnimation(translate);
                    translate.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The last step gets no listener, which ends the chain.
                            TranslateAnimation translate = new TranslateAnimation(0,10,0,0);
                            translate.setInterpolator(new AccelerateDecelerateInterpolator());
                            translate.setFillAfter(false);
                            translate.setDuration(200);
                            translate.setRepeatCount(1);
                            translate.setRepeatMode(Animation.REVERSE);
                            btnText.startAnimation(translate);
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

        btnText.setOnTouchListener(new MyTouchListener());

        // Normal-rate playback. Removing the pending return runnable keeps the label aside while
        // speaking; the speech callbacks bring it back afterwards.
        playImageView.setOnClickListener(view -> {
            genders=storeRetrieveDetails.getUserGender();
            try {
                line.setVisibility(INVISIBLE);
                visualizer.setVisibility(VISIBLE);
                if (timer != null) timer.removeCallbacks(mRunnable);
                speakOutString(btnText.getText().toString(),genders,1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Same as the play icon but at half speed, a rate of 0.5.
        slowImageView.setOnClickListener(view -> {
            genders=storeRetrieveDetails.getUserGender();
            try {
                line.setVisibility(INVISIBLE);
                visualizer.setVisibility(VISIBLE);
                if (timer != null) timer.removeCallbacks(mRunnable);
                speakOutString(btnText.getText().toString(),genders,1.0f/2.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Only a left fling on the exposed panel is acted on; right flings reach the empty
        // default.
        relativeLayout.setOnTouchListener(new OnBackTouchListener(ctx) {
            @Override
            public void onSwipeLeft() {
                visualizer.setVisibility(INVISIBLE);
                line.setVisibility(VISIBLE);
                timer.removeCallbacks(mRunnable);
                btnText.animate().x(btnText.getX()).setDuration(0).start();
                // Animates from the label's current x back to 0 over 400 ms, the same return
                // motion the timer's runnable uses.
                ObjectAnimator animator = ObjectAnimator.ofFloat(btnText, "translationX", btnText.getX(), 0);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(400);
                animator.start();
            }
        });

        // setClipToOutline exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setClipToOutline(true);
        }

    }

    /**
     * v is the speech rate passed through to TTSManager (1 or 0.5 from the icons). The listener
     * restores the line when the utterance ends or fails.
     */
    private void speakOutString(String text1, String genders, float v) {
        ttsManager.speak(text1, genders, v, new TTSManager.MyUtteranceListener() {
            @Override
            public void onStartOfSpeech(String utteranceId) {

            }

            @Override
            public void onEndOfSpeech(String utteranceId) {
                // runOnUiThread makes the visibility changes and Handler calls run on the UI
                // thread, whatever thread reports the speech event.
                mActivity.runOnUiThread(() -> {
                    visualizer.setVisibility(INVISIBLE);
                    line.setVisibility(VISIBLE);
                    // timer is null until a slide-out has finished; in that case only the line and
                    // indicator are swapped back.
                    if (timer == null) return;
                    // Removing before posting queues the runnable only once, and it runs right
                    // away instead of after the original 1 s delay.
                    timer.removeCallbacks(mRunnable);
                    timer.post(mRunnable);
                });
            }

            @Override
            public void onErrorInSpeech(String utteranceId) {
                // Failure is handled like a normal end, so the label still returns and the line
                // reappears.
                mActivity.runOnUiThread(() -> {
                    visualizer.setVisibility(INVISIBLE);
                    line.setVisibility(VISIBLE);
                    if (timer != null) {
                        timer.removeCallbacks(mRunnable);
                        timer.post(mRunnable);
                    }
                });
            }
        });
    }

    /**
     * Turns flings into onSwipeRight and onSwipeLeft hooks. Both are empty here, and callers
     * override the one they need.
     */
    private class OnBackTouchListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector;

        OnBackTouchListener(Context ctx) {
            gestureDetector = new GestureDetector(ctx, new GestureListener());
        }

        void onSwipeRight() {
        }

        public void onSwipeLeft() {
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Whatever the detector returns is passed back; because onDown returns true, the down
            // event is consumed and the rest of the gesture keeps arriving.
            return gestureDetector.onTouchEvent(event);
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            private static final int SWIPE_DISTANCE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets the detector see the whole gesture and later
                // report onFling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();
                // The fling must be mostly horizontal and exceed 100 px of distance and 100 px/s
                // of speed. Example: start x 300, end x 150, dy 20, velocityX −800 gives distanceX
                // −150, which passes all three checks and calls onSwipeLeft.
                if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (distanceX > 0)
                        onSwipeRight();
                    else
                        onSwipeLeft();
                    result = true;
                }
                return result;
            }
        }
    }

    /**
     * Only onSingleTapUp returns true, so drags and long presses fall through to the drag code in
     * MyTouchListener.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    /**
     * text must not be null; it is upper-cased the same way as the XML text.
     */
    public void setText(String text) {
        btnText.setText(text.toUpperCase(Locale.ENGLISH));
    }

    public void setTextColor(int textColor) {
        btnText.setTextColor(textColor);
    }

    public void setTypeface(Typeface typeface) {
        btnText.setTypeface(typeface);
    }

    @Override
    public void setTag(Object obj) {
        btnText.setTag(obj);
    }

    public void setTextBgRes(int res) {
        btnText.setBackgroundResource(res);
    }

    public void setActionListener(ActionListener mActionListener) {
        this.mActionListener = mActionListener;
    }

    /**
     * The label's touch handler calls onSingleTap on a tap, onSwipe when a drag passes the
     * threshold, and onSwipeDone when the label returns. Every call is skipped while no listener
     * is set.
     */
    public interface ActionListener {
        void onSwipe(View view);
        void onRevealDone(View view);
        void onSwipeDone(View view);
        void onSingleTap(View view);
    }

    /**
     * The RevealAnimator methods are implemented as no-ops, and getRevealRadius reports 0.
     */
    @Override
    public void attachRevealInfo(RevealInfo info) {

    }

    @Override
    public float getRevealRadius() {
        return 0;
    }

    @Override
    public void onRevealAnimationCancel() {

    }

    @Override
    public void onRevealAnimationEnd() {

    }

    @Override
    public void onRevealAnimationStart() {

    }

    @Override
    public void setRevealRadius(float radius) {

    }

    @Override
    public SupportAnimator startReverseAnimation() {
        // Callers receive null from this method, so they cannot chain on the result.
        return null;
    }

    /**
     * dX and dY hold the offset between the label's position and the finger's raw position, taken
     * at ACTION_DOWN.
     */
    private final class MyTouchListener implements OnTouchListener {
        float dX;
        float dY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // A confirmed tap takes this branch and returns before any drag handling, so a tap
            // never moves the label.
            if (gestureDetector.onTouchEvent(event)) {
                if (mActionListener != null) {
                    mActionListener.onSingleTap(view);
                }
                // The tag string "true" is passed to finishAnim as true; any other tag string
                // passes false.
                if(view.getTag().toString().equals("true")){
                    QuestionUpdates.finishAnim(ctx, view,true, R.drawable.rounded2);
                } else {
                    QuestionUpdates.finishAnim(ctx, view, false, R.drawable.rounded2);
                }
                genders=StoreRetrieveDetails.getInstance().getUserGender();

                // The && chain short-circuits, so the ThemeActivity cast runs only when the
                // question type is not T5, T9 or A6. In those other cases the activity must be a
                // ThemeActivity.
                if(!QuestionUpdates.questionType.equals("T5")&&!QuestionUpdates.questionType.equals("T9")&&!QuestionUpdates.questionType.equals("A6")&&!((ThemeActivity)mActivity).isPlacement()){
                        if (ttsManager == null) {
                            ttsManager = TTSManager.getInstance();
                        }
                        // The answer is spoken at normal rate, with no listener, only when the
                        // audio guide setting is on.
                        if(StoreRetrieveDetails.getInstance().audioGuideEnabled()){
                            ttsManager.speak(QuestionUpdates.mAnswer,genders, 1.0f,null);
                        }
                }

                return true;

            } else if (true) {
                // view.getWidth() / 4 is integer division: a width of 410 gives 102, stored as
                // 102.0.
                float snapWithExtraSpace = view.getWidth() / 4;
                // Captured before the switch, so on ACTION_UP it is the position left by the last
                // move.
                float viewOrigin = view.getX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Example: with the label at x 0 and a press at raw x 300, dX is −300; a
                        // move to raw x 420 places the label at x 120.
                        dX = view.getX() - event.getRawX();
                        dY = view.getY() - event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Only positive targets are applied, so the label cannot be dragged left
                        // of its resting place; a target of 0 or less leaves it where it is.
                        if ((event.getRawX() + dX) > 0) {
                            view.animate().x(event.getRawX() + dX).setDuration(0).start();
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Released past a quarter width, for example x 120 with a threshold of
                        // 102: onSwipe fires and the label slides out.
                        if (viewOrigin > snapWithExtraSpace) {
                            if (mActionListener != null) {
                                mActionListener.onSwipe(view);
                            }
                            // Moves the label from its current x to one full width to the right
                            // over 200 ms, which uncovers the whole panel.
                            ObjectAnimator animator =
                                    ObjectAnimator.ofFloat(view, "translationX", view.getX(), view.getWidth());
                            animator.setDuration(200);
                            animator.setInterpolator(new AccelerateDecelerateInterpolator());
                            animator.start();
                            animator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // Handler() binds to the looper of the thread running this end
                                    // callback. The runnable below is what the icon handlers
                                    // cancel and the speech callbacks re-post.
                                    timer=new Handler();
                                    mRunnable=()->{
                                        ObjectAnimator backAnimator = ObjectAnimator.ofFloat(btnText, "translationX", btnText.getX(), 0);
                                        backAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                                        backAnimator.setDuration(400);
                                        backAnimator.start();
                                        visualizer.setVisibility(INVISIBLE);
                                        line.setVisibility(VISIBLE);
                                        if (mActionListener != null) {
                                            mActionListener.onSwipeDone(view);
                                        }
                                    };
                                    // The label returns after 1000 ms unless an icon tap removes
                                    // the runnable first.
                                    timer.postDelayed(mRunnable,1000);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                        } else if (viewOrigin > 0 && viewOrigin < snapWithExtraSpace) {
                            // Released between 0 and the threshold: the label snaps back over 200
                            // ms and onSwipeDone fires at once. At exactly 0 or exactly the
                            // threshold neither branch runs and the label stays put.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", view.getX(), 0);
                            animator.setDuration(200);
                            animator.setInterpolator(new AccelerateDecelerateInterpolator());
                            animator.start();
                            if (mActionListener != null) {
                                mActionListener.onSwipeDone(view);
                            }
                        }
                }
            }
            // ACTION_UP after either branch, and any action the switch does not return on, end
            // here. performClick is called and false is returned.
            view.performClick();
            return false;
        }
    }

}
