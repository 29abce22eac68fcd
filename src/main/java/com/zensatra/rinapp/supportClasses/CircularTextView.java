/*
 * Draws a pulsing circular badge: three concentric filled discs and a stroked ring, with a
 * centered auto-sizing text label on top. init reads XML attributes or defaults, sizes everything
 * from the physical screen width, adds the four Circle children and the label, then builds the
 * animation objects. startAnimation scales the discs in with staggered offsets. When the outer
 * disc starts and page is empty, the ring begins its repeating ripple and the label fades in.
 * reverseAnimations and circleDisappear hide the badge again, and the Circle views draw with
 * paints owned by the outer class.
 */
package com.zensatra.rinapp.supportClasses;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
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
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.zensatra.rinapp.R;

import java.util.ArrayList;

public class CircularTextView extends RelativeLayout {
    /**
     * Applied to the label only in setTextParams, so it must be assigned before a view is
     * constructed to have any effect.
     */
    public static Typeface tf;
    /**
     * Full physical width of the default display in pixels, taken from getRealMetrics;
     * circleRadius is derived from it.
     */
    int realWidth;
    /**
     * "small" picks the smaller circle size in init; any other value, including empty, picks the
     * larger one.
     */
    protected String type = "";
    /**
     * Holds all four Circle views so that color and radius changes can invalidate them together.
     */
    protected ArrayList<Circle> circles = new ArrayList<>();
    protected Circle mRingCircle, outerCircle, midCircle, innerCircle;
    protected TextPaint textPaint;
    protected int circleColor;
    /**
     * Side length in pixels of each Circle's square box; every rRadius is a fraction of it.
     */
    protected int circleRadius;
    protected int circleTextSize;
    /**
     * When empty, the outer disc's scale-in also starts the ring and fades the label in, and the
     * inner disc is drawn slightly translucent. Any other value skips both and makes the inner
     * disc opaque black.
     */
    protected String page;
    protected int circleTextColor;
    protected Context mContext;
    protected AppCompatTextView autofitTextView;
    protected Paint mStrokePaint, circlePaint;
    /**
     * circleSizeMeasureText defaults to "PROJECTD"; only the exact value "PROJEC" changes
     * behavior, limiting multi-word labels to two lines.
     */
    protected String circleText, circleSizeMeasureText;
    protected ScaleAnimation scaleOuterCircle, scaleInnerCircle, scaleMidCircle;
    AnimationSet animationSetRingCircle;
    private RelativeLayout innerLayout;
    private ScaleAnimation scaleRingCircle;
    private ScaleAnimation scaleBackOuterCircle, scaleBackInnerCircle, scaleBackMidCircle;
    private AlphaAnimation fadeOutRingCircle;

    /**
     * type is stored before init; with no attributes, init keeps it and only trims it or replaces
     * null with "".
     */
    public CircularTextView(Context context, String type) {
        super(context);
        this.type = type;

        init(context, null);
    }

    public CircularTextView(Context context) {
        super(context);
        init(context, null);
    }

    public CircularTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircularTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    public CircularTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    protected void init(Context context, AttributeSet attrs) {
        mContext = context;

        circleText = "";
        page = "";
        circleColor = Color.parseColor("#ff3ad1");
        // 18dp converted by convertDptoPixels, for example 54 px at density 3.
        circleTextSize = convertDptoPixels(mContext, 18);
        circleTextColor = Color.WHITE;

        if (attrs != null) {
            // Each read falls back to the same default as above, but getString returns null for an
            // absent string, which the null checks below replace.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularTextView);

            try {
                circleColor = a.getColor(R.styleable.CircularTextView_circleColor, Color.parseColor("#ff3ad1"));
                circleText = a.getString(R.styleable.CircularTextView_text);
                circleTextSize = a.getDimensionPixelSize(R.styleable.CircularTextView_textSize, convertDptoPixels(context, 18));
                circleTextColor = a.getColor(R.styleable.CircularTextView_textColor, Color.WHITE);
                circleSizeMeasureText = a.getString(R.styleable.CircularTextView_circleSizeMeasureText);
                page = a.getString(R.styleable.CircularTextView_page);
                type = a.getString(R.styleable.CircularTextView_type);
            } finally {
                a.recycle();
            }
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics); //real metrics (WxH)
        realWidth = metrics.widthPixels;

        if (page == null)
            page = "";
        else page = page.trim();
        if (type == null)
            type = "";
        else type = type.trim();
        if (circleText == null)
            circleText = "";
        else
            circleText = circleText.trim();
        if (circleSizeMeasureText == null)
            circleSizeMeasureText = "PROJECTD";

        circlePaint = new Paint();
        circlePaint.setColor(circleColor);

        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        mStrokePaint = new Paint();
        mStrokePaint.setColor(circleColor);
        mStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);

        try {

            textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(circleTextSize);
            textPaint.setTextAlign(Paint.Align.CENTER);

        } catch (Exception e) {
            e.printStackTrace();
        }
        textPaint.measureText(circleSizeMeasureText);
        // Cast truncates: a 1080 px wide screen gives 486, or 378 for "small".
        if (type.equals("small"))
            circleRadius = (int) (realWidth * 0.35);
        else
            circleRadius = (int) (realWidth * 0.45);


        // WRAP_CONTENT lets each Circle's onMeasure choose its square box of circleRadius pixels.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);


        // Each view is inserted at index 0, pushing earlier ones up, so the drawing order from the
        // bottom is ring, outer, mid, inner. The opaque inner fill therefore covers the centers of
        // the larger discs. The factors act as diameters, because onDraw halves rRadius.
        innerCircle = new Circle(mContext, circleRadius * 0.75f, false);
        circles.add(innerCircle);
        addView(innerCircle, 0, lp);

        midCircle = new Circle(mContext, circleRadius * 0.81f, false);
        circles.add(midCircle);
        addView(midCircle, 0, lp);

        outerCircle = new Circle(mContext, circleRadius * 0.85f, false);
        circles.add(outerCircle);
        addView(outerCircle, 0, lp);

        mRingCircle = new Circle(mContext, circleRadius * 0.95f, true);
        circles.add(mRingCircle);
        addView(mRingCircle, 0, lp);
        // The ring stays hidden until the outer disc's scale-in starts or startRippleAnimation
        // runs.
        mRingCircle.setVisibility(GONE);
        // Colors need all four circles to exist. setTextParams adds the label layout last, so it
        // draws above every circle.
        setColors();
        setTextParams();

        // Animations are built last because the outer disc's listener uses autofitTextView, which
        // setTextParams has just created.
        setAnimations();

    }

    protected void setAnimations() {

        // The ring scales and fades continuously, so it gets a hardware layer; stopRippleAnimation
        // and reverseAnimations turn the layer off.
        mRingCircle.setLayerType(LAYER_TYPE_HARDWARE, null);


        // Each disc scales from zero about its own center. The offsets start mid at 0 ms, inner at
        // 200 ms and outer at 350 ms, each running 700 ms with slight overshoot, so the entry ends
        // at 1050 ms.
        scaleMidCircle = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleMidCircle.setDuration(700);
        scaleMidCircle.setInterpolator(new OvershootInterpolator(1.f));

        scaleInnerCircle = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleInnerCircle.setStartOffset(200);

        scaleInnerCircle.setDuration(700);
        scaleInnerCircle.setInterpolator(new OvershootInterpolator(1.f));

        scaleOuterCircle = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);


        scaleOuterCircle.setStartOffset(350);
        scaleOuterCircle.setDuration(700);
        scaleOuterCircle.setInterpolator(new OvershootInterpolator(1.f));


        // AnimationSet(true) shares its linear interpolator with the children, and the 1500 ms
        // duration applies to both of them.
        animationSetRingCircle = new AnimationSet(true);
        animationSetRingCircle.setInterpolator(new LinearInterpolator());
        animationSetRingCircle.setDuration(1500);
        animationSetRingCircle.setRepeatMode(Animation.RESTART);


        scaleRingCircle = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fadeOutRingCircle = new AlphaAnimation(1f, 0.2f);

        // Repeat is set on each child, so every 1.5 s the ring grows again from nothing while
        // fading from full to 0.2 opacity, until its animation is cleared.
        scaleRingCircle.setRepeatCount(Animation.INFINITE);
        fadeOutRingCircle.setRepeatCount(Animation.INFINITE);


        animationSetRingCircle.addAnimation(scaleRingCircle);
        animationSetRingCircle.addAnimation(fadeOutRingCircle);
        // The ripple begins 500 ms after it is started.
        animationSetRingCircle.setStartOffset(500);

        scaleMidCircle.setFillAfter(true);
        scaleInnerCircle.setFillAfter(true);
        scaleOuterCircle.setFillAfter(true);


        // The ring and label are tied to the outer disc because it is the last to start, at 350
        // ms.
        scaleOuterCircle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (page.equals("")) {
                    mRingCircle.startAnimation(animationSetRingCircle);
                    mRingCircle.setVisibility(VISIBLE);
                    // The label starts transparent and turns VISIBLE when the 800 ms fade begins;
                    // nowhere else in this class is it made visible.
                    autofitTextView.setAlpha(0.0f);

                    autofitTextView.animate().alpha(1.0f).withLayer().setDuration(800).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            autofitTextView.setVisibility(VISIBLE);
                        }
                    }).start();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Exit runs in reverse order: outer at 0 ms, inner at 100 ms, mid at 200 ms, each 400 ms,
        // so it ends at 600 ms.
        scaleBackOuterCircle = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleBackOuterCircle.setDuration(400);
        scaleBackOuterCircle.setInterpolator(new OvershootInterpolator(1.f));

        scaleBackInnerCircle = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleBackInnerCircle.setStartOffset(100);
        scaleBackInnerCircle.setDuration(400);

        scaleBackInnerCircle.setInterpolator(new OvershootInterpolator(1.f));

        scaleBackMidCircle = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleBackMidCircle.setDuration(400);
        scaleBackMidCircle.setStartOffset(200);

        scaleBackMidCircle.setInterpolator(new OvershootInterpolator(1.f));


        // fillAfter keeps the discs at zero scale after shrinking; without it they would reappear
        // at full size once the animation ends.
        scaleBackOuterCircle.setFillAfter(true);
        scaleBackInnerCircle.setFillAfter(true);
        scaleBackMidCircle.setFillAfter(true);


    }

    /**
     * Both paints are updated because every Circle holds a reference to one of them. setColors
     * then re-derives each circle's own color.
     */
    public void setBaseColor(int color) {
        circleColor = color;
        circlePaint.setColor(circleColor);
        mStrokePaint.setColor(circleColor);

        setColors();
    }

    /**
     * Inner is black at alpha 204 (255 * 0.8) when page is empty, opaque otherwise. Mid and ring
     * take the base color. Outer keeps the base RGB at a tenth of its alpha, so 255 becomes 25.
     */
    public void setColors() {


        if (page == null)
            page = "";
        if (page.equals("")) {
            innerCircle.mColor = Color.argb((int) (255 * 0.8), 0, 0, 0);
        } else {
            innerCircle.mColor = Color.argb(255, 0, 0, 0);
        }


        midCircle.mColor = circleColor;

        outerCircle.mColor = Color.argb((int) (Color.alpha(circleColor) * 0.1), Color.red(circleColor), Color.green(circleColor), Color.blue(circleColor));

        mRingCircle.mColor = circleColor;

        // onDraw reads mColor, so invalidating is enough to show the new colors.
        for (Circle circle : circles) {
            circle.invalidate();
        }
        requestLayout();
    }

    /**
     * Only stores the size and refreshes the label; the size shown comes from the autosize range
     * in updateContentBounds.
     */
    public void setCircleTextSizeinPixels(float sizeInPixels) {
        circleTextSize = (int) sizeInPixels;
        updateContentBounds();
    }

    public void setCircleTextSizeinDp(float sizeInDp) {
        circleTextSize = convertDptoPixels(mContext, sizeInDp);
        updateContentBounds();
    }

    public String getCircleText() {
        return autofitTextView.getText().toString();
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel, for example density 2.75 and 18dp
     * give 50.
     */
    public static int convertDptoPixels(Context context, float n) {
        return (int) (context.getResources().getDisplayMetrics().density * n + 0.5f);
    }

    /**
     * TextUtils.equals treats two nulls as equal. null becomes "", so circleText stays non-null
     * for the trim in updateContentBounds.
     */
    public void setCircleText(String text) {
        if (!TextUtils.equals(circleText, text)) {
            circleText = text == null ? "" : text;
            updateContentBounds();
        }
    }

    /**
     * Clearing first removes leftover transforms, including the zero scale held by
     * reverseAnimations, before the staggered scale-in. The ring and label follow from the outer
     * disc's listener, and only when page is empty.
     */
    public void startAnimation() {
        autofitTextView.clearAnimation();
        outerCircle.clearAnimation();
        innerCircle.clearAnimation();
        midCircle.clearAnimation();
        midCircle.startAnimation(scaleMidCircle);
        innerCircle.startAnimation(scaleInnerCircle);
        outerCircle.startAnimation(scaleOuterCircle);
    }

    /**
     * INVISIBLE keeps the ring's space in layout, unlike the GONE in reverseAnimations; the
     * hardware layer is dropped while the ring is idle.
     */
    public void stopRippleAnimation() {
        mRingCircle.setLayerType(LAYER_TYPE_NONE, null);
        mRingCircle.clearAnimation();
        mRingCircle.setVisibility(INVISIBLE);
    }

    /**
     * Starts the ripple whatever page holds; the set's 500 ms start offset applies again.
     */
    public void startRippleAnimation() {
        mRingCircle.setLayerType(LAYER_TYPE_HARDWARE, null);
        mRingCircle.setVisibility(VISIBLE);
        mRingCircle.startAnimation(animationSetRingCircle);
    }

    /**
     * Label alpha is reset to 1 so the 300 ms fade-out always starts from full opacity, while the
     * discs shrink and stay at zero scale.
     */
    public void reverseAnimations() {
        autofitTextView.clearAnimation();

        outerCircle.clearAnimation();
        innerCircle.clearAnimation();
        midCircle.clearAnimation();

        mRingCircle.setLayerType(LAYER_TYPE_NONE, null);
        mRingCircle.clearAnimation();
        mRingCircle.setVisibility(GONE);


        autofitTextView.setAlpha(1.0f);

        autofitTextView.animate().alpha(0.0f).withLayer().setDuration(300).start();

        outerCircle.startAnimation(scaleBackOuterCircle);
        innerCircle.startAnimation(scaleBackInnerCircle);
        midCircle.startAnimation(scaleBackMidCircle);
    }


    /**
     * A label without spaces is held to one line. With a space it may wrap to three lines, or two
     * when circleSizeMeasureText is "PROJEC"; "Hello World" therefore gets three.
     */
    protected void updateContentBounds() {

        if (autofitTextView != null) {
            autofitTextView.setMaxLines(1);
            circleText = circleText.trim();
            if (circleText.contains(" ")) {
                if (circleSizeMeasureText.equals("PROJEC"))
                    autofitTextView.setMaxLines(2);
                else
                    autofitTextView.setMaxLines(3);
            }


            autofitTextView.setText(circleText);
            // Uniform autosize picks the largest size from 6dp to 16dp, in 1dp steps, that fits
            // the label's box. The final 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel
            // values passed.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(autofitTextView, CircularTextView.convertDptoPixels(mContext, 6), CircularTextView.convertDptoPixels(mContext, 16), CircularTextView.convertDptoPixels(mContext, 1), 0);
            autofitTextView.setTextColor(circleTextColor);
        }

        requestLayout();
    }

    public void setCircleTextColor(int circleTextColor) {
        this.circleTextColor = circleTextColor;
        autofitTextView.setTextColor(circleTextColor);
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    /**
     * Builds a centered square whose side, 0.75 * circleRadius, equals the inner disc's diameter,
     * and puts a label of the same width in it so the text stays inside that disc. A radius of 486
     * gives a 364 px square.
     */
    protected void setTextParams() {
        innerLayout = new RelativeLayout(mContext);


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) (circleRadius * 0.75), (int) (circleRadius * 0.75));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        addView(innerLayout, lp);


        autofitTextView = new AppCompatTextView(mContext);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams((int) (circleRadius * 0.75), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This sets the text and autosize, but the setMaxLines(3) below replaces its line limit
        // until the next text change.
        updateContentBounds();
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        autofitTextView.setGravity(Gravity.CENTER); // = centers within its box

        autofitTextView.setPadding(5, 5, 5, 5);
        autofitTextView.setMaxLines(3);
        autofitTextView.setTextColor(circleTextColor);
        if (tf != null)
            autofitTextView.setTypeface(tf);
        // Stays hidden until the outer disc's scale-in fades it in.
        autofitTextView.setVisibility(GONE);
        innerLayout.addView(autofitTextView, lp1);
    }


    /**
     * Recomputes every dependent size with the same factors as init, then requests layout so each
     * Circle's onMeasure produces the new box and stroke width. It also resets circleTextSize to
     * 18dp.
     */
    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        circleTextSize = convertDptoPixels(mContext, 18);
        innerCircle.rRadius = circleRadius * 0.75f;
        midCircle.rRadius = circleRadius * 0.81f;
        outerCircle.rRadius = circleRadius * 0.85f;
        mRingCircle.rRadius = circleRadius * 0.95f;
        innerLayout.getLayoutParams().width = (int) (circleRadius * 0.75);
        innerLayout.getLayoutParams().height = (int) (circleRadius * 0.75);
        autofitTextView.getLayoutParams().width = (int) (circleRadius * 0.75);
        for (Circle circle : circles) {
            circle.requestLayout();
            circle.invalidate();
        }
        innerLayout.requestLayout();
        autofitTextView.requestLayout();
        requestLayout();
    }

    /**
     * Returns the pixel width of text under textPaint, whose size was fixed in init. It also
     * rebuilds every animation object, so later startAnimation and reverseAnimations calls use
     * fresh instances.
     */
    public float setWidthChange(String text) {
        float textWidth = textPaint.measureText(text);
        setAnimations();
        invalidate();
        return textWidth;
    }

    /**
     * Fades the three discs, not the ring, over 50 ms.
     */
    public void circleDisappear() {
        animateAlpha(midCircle);
        animateAlpha(innerCircle);
        animateAlpha(outerCircle);
    }


    /**
     * Alpha is forced to 1 first so the fade always runs from fully opaque.
     */
    public void animateAlpha(View v) {
        v.setAlpha(1.0f);
        v.animate().alpha(0.0f).withLayer().setDuration(50).start();
    }

    /**
     * One disc or ring: a circle of diameter rRadius centered in its box, filled with the shared
     * circlePaint or outlined with mStrokePaint.
     */
    protected class Circle extends View {
        private Paint mPaint;
        private float rRadius;
        private boolean isStroke;
        /**
         * On the ring, white also means no color of its own has been set; onDraw relies on this.
         */
        private int mColor = Color.WHITE;

        public Circle(Context context, float r, boolean isStroke) {
            super(context);
            rRadius = r;
            mPaint = circlePaint;
            if (isStroke)
                mPaint = mStrokePaint;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The shared paint is always set. On the ring, white keeps the stroke paint's own
            // color.
            if (mColor != Color.WHITE || mPaint == circlePaint)
                mPaint.setColor(mColor);
            // Half of rRadius is the drawn radius: with circleRadius 486, the inner disc draws
            // 182.25 px and the ring 230.85 px.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, rRadius / 2, mPaint);
            super.onDraw(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int size;
            // This uses circleRadius, which init derives from the screen width, so all four circles
            // get one square box and share a center.
            size = circleRadius;
            int width = resolveSize(size, widthMeasureSpec);
            int height = resolveSize(size, heightMeasureSpec);

            // The stroke is a tenth of half the box, with integer division first: (486 / 2) * 0.1
            // = 24.3 px. Its half-width of 12.15 added to the ring's 230.85 px radius reaches 243,
            // exactly the box edge.
            mStrokePaint.setStrokeWidth(((circleRadius / 2) * 0.1f));
            setMeasuredDimension(width, height);
        }
    }
}
