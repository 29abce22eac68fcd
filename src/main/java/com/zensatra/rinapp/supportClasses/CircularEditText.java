/*
 * A RelativeLayout that stacks three filled circles and a stroked ring, all sized from the
 * device's full screen width, behind a centered auto-fitting text field. init reads optional
 * styled attributes, builds the shared paints, adds the circle views and the field, then builds
 * every animation. Callers then use startAnimation to grow the circles in and reverseAnimations to
 * shrink them out. When the last grow-in step ends, a listener starts the endless ring pulse,
 * fades the field in and asks for the soft keyboard.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.autofit.et.lib.AutoFitEditText;
import com.autofit.et.lib.AutoFitEditTextUtil;
import com.zensatra.rinapp.R;

import java.util.ArrayList;

public class CircularEditText extends RelativeLayout {

    /**
     * Holds the four Circle views in creation order (inner, mid, outer, ring) so setColors can
     * invalidate each one after a color change.
     */
    ArrayList<Circle> circles = new ArrayList<>();
    private Context mContext;
    /*Background circle Color*/
    private int circleColor;

    /*text color for text to be displayed in center*/
    private int circleTextColor;

    /*text to be displayed in center*/
    private String circleText;

    /*Default Circle radius*/
    private int circleRadius;

    /*default paint for circle*/
    private Paint circlePaint;

    /**
     * Stroke-style paint used by the ring; its width is set during each Circle measure pass from
     * circleRadius.
     */
    private Paint mStrokePaint;

    private TextPaint textPaint;

    private AutoFitEditText autoFitEditText;

    /**
     * Full physical screen width in pixels, read with getRealMetrics; circleRadius and each
     * Circle's measured size both derive from it.
     */
    private int realWidth;

    Circle mRingCircle;
    Circle innerCircle;
    Circle midCircle;
    Circle outerCircle;

    AnimationSet animationSet;

    private ScaleAnimation scaleMidCircle;
    private ScaleAnimation scaleInnerCircle;
    private ScaleAnimation scaleOuterCircle;

    private ScaleAnimation scaleBackOuterCircle;
    private ScaleAnimation scaleBackInnerCircle;
    private ScaleAnimation scaleBackMidCircle;

    AnimationSet animationSetRingCircle;

    public CircularEditText(Context context) {
        super(context);
        init(context, null);

    }

    public CircularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircularEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        //get member values
        circleText = "";
        circleColor = Color.BLUE;
        // Default text size, kept when no attributes are given and used as the fallback when the
        // textSize attribute is absent.
        int mTextSize = convertDptoPixels(getResources().getDimension(R.dimen.medium_text));
        circleTextColor = Color.WHITE;

        //get custom attributes
        if (attrs != null) {
            // Reads the CircularTextView styleable set; recycle sits in finally so the TypedArray
            // is returned even if a lookup throws.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircularTextView);
            try {
                circleColor = array.getColor(R.styleable.CircularTextView_circleColor, Color.BLUE);
                circleTextColor = array.getColor(R.styleable.CircularTextView_textColor, Color.WHITE);
                circleText = array.getString(R.styleable.CircularTextView_text);
                mTextSize = array.getDimensionPixelSize(R.styleable.CircularTextView_textSize, convertDptoPixels(getResources().getDimension(R.dimen.medium_text)));
            } finally {
                array.recycle();
            }
        }

        //compute real size of the screen
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        realWidth = metrics.widthPixels;

        //correct invalid circle text
        if (circleText == null)
            circleText = "";
        else
            circleText = circleText.trim();

        //paint for background
        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        //paint for stroke
        mStrokePaint = new Paint();
        mStrokePaint.setColor(circleColor);
        mStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);

        //paint for text
        try {
            textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(mTextSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }


        //compute circle radius based on screen width
        circleRadius = (int) (realWidth * .45);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Each view is inserted at index 0, so each later one sits beneath the earlier ones: the
        // ring is drawn first and the inner circle last, just under the text container added
        // afterwards. For radius 486 the factors give 364.5, 393.66, 413.1 and 461.7, which onDraw
        // halves.
        innerCircle = new Circle(mContext, circleRadius * .75f, false);
        circles.add(innerCircle);
        addView(innerCircle, 0, params);
        midCircle = new Circle(mContext, circleRadius * .81f, false);
        circles.add(midCircle);
        addView(midCircle, 0, params);
        outerCircle = new Circle(mContext, circleRadius * .85f, false);
        circles.add(outerCircle);
        addView(outerCircle, 0, params);
        mRingCircle = new Circle(mContext, circleRadius * .95f, true);
        circles.add(mRingCircle);
        addView(mRingCircle, 0, params);

        // The ring stays hidden until the grow-in animation finishes.
        mRingCircle.setVisibility(View.GONE);

        // Must run after all four Circle fields exist, since setColors writes their colors
        // directly.
        setColors();

        RelativeLayout relativeLayout = new RelativeLayout(mContext);

        // Square container three quarters of circleRadius on each side, centered over the circles;
        // the field below spans its width and wraps its height.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                (int) (circleRadius * .75), (int) (circleRadius * .75));
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(relativeLayout, params1);
        autoFitEditText = new AutoFitEditText(mContext);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                (int) (circleRadius * 0.75), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pushes the trimmed attribute text and the text color into the field now that it exists.
        updateContentBounds();

        params2.addRule(RelativeLayout.CENTER_IN_PARENT);

        autoFitEditText.setPadding(5, 10, 5, 10);
        autoFitEditText.setGravity(Gravity.CENTER);
        autoFitEditText.setTextColor(Color.WHITE);
        autoFitEditText.setEnabled(true);
        autoFitEditText.setFocusable(true);
        autoFitEditText.setFocusableInTouchMode(true);
        autoFitEditText.requestFocus();
        autoFitEditText.setEnableSizeCache(false);

        // The cast requires the context to be a FragmentActivity; any other Context type throws
        // ClassCastException here.
        AutoFitEditTextUtil.setNormalization(
                (FragmentActivity) mContext,
                this,
                autoFitEditText);

        relativeLayout.addView(autoFitEditText, params2);

        animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(1500);

        // Builds every animation once, up front, so startAnimation and reverseAnimations only have
        // to start them.
        setAnimations();
    }

    /**
     * Reads what the field currently shows, including anything typed, rather than the circleText
     * field.
     */
    public String getCircleText() {
        return autoFitEditText.getText().toString();
    }

    public void setCircleText(String text) {
        // Nothing happens when the text matches both the last value passed in and what the field
        // shows now.
        if (!TextUtils.equals(circleText, text) || !TextUtils.equals(getCircleText(), text)) {
            circleText = text;
            updateContentBounds();
        }
    }

    /**
     * Empties the field only; circleText keeps its last value, so a later setCircleText with that
     * same value still applies because the field no longer matches it.
     */
    public void clearText() {
        autoFitEditText.setText("");
    }

    /**
     * The three filled circles share circlePaint, so each stores its own color in mColor and
     * applies it in onDraw. Outer gets the circle color at a fifth of its alpha: an opaque color
     * (alpha 255) gives 255 * 0.20 = 51. The ring keeps mColor at -1 and draws with the stroke
     * paint's color from init.
     */
    public void setColors() {
        innerCircle.mColor = Color.argb(204, 0, 0, 0);
        midCircle.mColor = circleColor;
        double k = (Color.alpha(circleColor) * 0.20);
        outerCircle.mColor = Color.argb((int) k, Color.red(circleColor), Color.green(circleColor), Color.blue(circleColor));

        for (Circle c : circles) {
            c.invalidate();
        }

        requestLayout();
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel: 10 at density 2.75 gives 27.5 + 0.5 = 28.
     */
    private int convertDptoPixels(float dp) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

    /**
     * Hardware layer for the ring while it pulses; stopRippleAnimation and reverseAnimations set
     * it back to none.
     */
    private void setAnimations() {
        mRingCircle.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Grow-in: each circle scales from 0 to 1 about its own center over 700 ms with a slight
        // overshoot. Mid starts at once, inner after 200 ms and outer after 350 ms, so outer
        // finishes last at 1050 ms.
        scaleMidCircle = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleMidCircle.setDuration(700);
        scaleMidCircle.setInterpolator(new OvershootInterpolator(1.f));

        scaleInnerCircle = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleInnerCircle.setStartOffset(200);
        scaleInnerCircle.setDuration(700);
        scaleInnerCircle.setInterpolator(new OvershootInterpolator(1.f));

        scaleOuterCircle = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleOuterCircle.setStartOffset(350);
        scaleOuterCircle.setDuration(700);
        scaleOuterCircle.setInterpolator(new OvershootInterpolator(1.f));

        // Ring pulse: scale 0 to 1 while fading from full to 0.2 opacity over 1500 ms. The
        // infinite repeat count sits on each child animation, and the set's 500 ms start offset
        // delays the first pulse.
        animationSetRingCircle = new AnimationSet(true);
        animationSetRingCircle.setInterpolator(new LinearInterpolator());
        animationSetRingCircle.setDuration(1500);
        animationSetRingCircle.setRepeatMode(Animation.RESTART);

        ScaleAnimation scaleRing = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, .2f);
        scaleRing.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        animationSetRingCircle.addAnimation(scaleRing);
        animationSetRingCircle.addAnimation(alphaAnimation);

        animationSetRingCircle.setStartOffset(500);

        // Fill-after keeps each circle at full size once its animation ends instead of snapping
        // back to scale 0.
        scaleMidCircle.setFillAfter(true);
        scaleInnerCircle.setFillAfter(true);
        scaleOuterCircle.setFillAfter(true);
        // Attached to the outer circle because its 350 ms offset makes it the last grow-in step to
        // end.
        scaleOuterCircle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRingCircle.startAnimation(animationSetRingCircle);
                mRingCircle.setVisibility(View.VISIBLE);
                autoFitEditText.setEnabled(true);
                autoFitEditText.requestFocus();
                // Alpha is reset to 0 before the fade so the field appears from invisible even if
                // reverseAnimations left it partway faded.
                autoFitEditText.setAlpha(0);
                autoFitEditText.animate().alpha(1).withLayer().setDuration(500).start();
                // SHOW_IMPLICIT makes this a soft request for the keyboard, made after focus was
                // requested just above.
                InputMethodManager keyboard = (InputMethodManager)
                        mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(autoFitEditText, InputMethodManager.SHOW_IMPLICIT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Shrink-out runs in reverse order: outer at once, inner after 100 ms, mid after 200 ms,
        // each over 400 ms, so all reach scale 0 by 600 ms and stay there through fill-after.
        scaleBackOuterCircle = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleBackOuterCircle.setDuration(400);
        scaleBackOuterCircle.setInterpolator(new OvershootInterpolator(1.f));

        scaleBackInnerCircle = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleBackInnerCircle.setStartOffset(100);
        scaleBackInnerCircle.setDuration(400);
        scaleBackInnerCircle.setInterpolator(new OvershootInterpolator(1.f));

        scaleBackMidCircle = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleBackMidCircle.setDuration(400);
        scaleBackMidCircle.setStartOffset(200);
        scaleBackMidCircle.setInterpolator(new OvershootInterpolator(1.f));

        scaleBackOuterCircle.setFillAfter(true);
        scaleBackInnerCircle.setFillAfter(true);
        scaleBackMidCircle.setFillAfter(true);

    }

    /**
     * A no-argument overload, separate from View.startAnimation(Animation). Clearing first lets a
     * replay start from scale 0 even if an earlier fill-after state is still applied.
     */
    public void startAnimation() {
        outerCircle.clearAnimation();
        innerCircle.clearAnimation();
        midCircle.clearAnimation();
        autoFitEditText.clearAnimation();
        midCircle.startAnimation(scaleMidCircle);
        innerCircle.startAnimation(scaleInnerCircle);
        outerCircle.startAnimation(scaleOuterCircle);
    }

    /**
     * Hides the ring but keeps its space in layout (INVISIBLE); the circles stay at full size.
     */
    public void stopRippleAnimation() {
        mRingCircle.setLayerType(View.LAYER_TYPE_NONE, null);
        mRingCircle.clearAnimation();
        mRingCircle.setVisibility(View.INVISIBLE);
    }

    /**
     * Stops the ring and removes it from layout before shrinking the circles, so no pulse shows
     * during the shrink. The field is set fully opaque, then fades to 0 over 300 ms, first pulling
     * back slightly through the anticipate interpolator.
     */
    public void reverseAnimations() {
        outerCircle.clearAnimation();
        innerCircle.clearAnimation();
        midCircle.clearAnimation();
        autoFitEditText.clearAnimation();
        mRingCircle.setLayerType(View.LAYER_TYPE_NONE, null);
        mRingCircle.clearAnimation();
        mRingCircle.setVisibility(View.GONE);

        outerCircle.startAnimation(scaleBackOuterCircle);
        innerCircle.startAnimation(scaleBackInnerCircle);
        midCircle.startAnimation(scaleBackMidCircle);
        autoFitEditText.setAlpha(1f);
        autoFitEditText.animate().alpha(0f).withLayer().
                setInterpolator(new AnticipateInterpolator()).setDuration(300).start();
    }

    /**
     * Copies circleText and circleTextColor into the field. Text with a space allows up to three
     * lines; nothing here lowers that limit again afterwards.
     */
    private void updateContentBounds() {
        if (autoFitEditText != null) {
            if (circleText.contains(" "))
                autoFitEditText.setMaxLines(3);
            autoFitEditText.setText(circleText);
            autoFitEditText.setTextColor(circleTextColor);
        }
        requestLayout();
    }

    /**
     * Keeps the stored color in step so a later updateContentBounds does not restore the old one.
     */
    public void setCircleTextColor(int circleTextColor) {
        this.circleTextColor = circleTextColor;
        autoFitEditText.setTextColor(circleTextColor);
    }

    public void setEditTextEnabled(boolean enabled) {
        autoFitEditText.setEnabled(enabled);
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    /**
     * One disc or ring centered in its own square view; the radius it is given is halved when
     * drawn.
     */
    private class Circle extends View {

        private float rRadius;
        // -1 on the stroked ring means: keep the paint's current color
        private int mColor = -1;
        /**
         * Defaults to the shared fill paint; a ring switches to the stroke paint in the
         * constructor.
         */
        private Paint mPaint = circlePaint;

        public Circle(Context context, float radius, boolean mRingOption) {
            super(context);
            rRadius = radius;
            if (mRingOption) {
                mPaint = mStrokePaint;
            }

        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Fill circles always write their color, because the shared paint still holds whatever
            // color the last circle drew with. The ring writes it only when mColor has been set.
            if (mColor != -1 || mPaint == circlePaint) {
                mPaint.setColor(mColor);
            }
            // For circleRadius 486 the ring is drawn at radius 230.85 with a 24.3-pixel stroke, so
            // its outer edge reaches 230.85 + 12.15 = 243, exactly half the 486-pixel view.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, rRadius / 2, mPaint);
            super.onDraw(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Asks for a square equal to circleRadius; resolveSize then clamps it to the parent's
            // limits.
            int width = (int) (realWidth * .45);
            int height = width;
            width = resolveSize(width, widthMeasureSpec);
            height = resolveSize(height, heightMeasureSpec);
            // circleRadius / 2 is integer division before scaling: 486 gives 243 * 0.1 = 24.3.
            mStrokePaint.setStrokeWidth((circleRadius / 2) * .1f);
            setMeasuredDimension(width, height);

        }

    }


}
