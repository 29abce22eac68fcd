/*
 * A RelativeLayout that stacks four concentric circle views under a centered image and animates
 * them in and out. Every size comes from the real screen width and a size class read from
 * android:tag. init builds the circles, then the content box holding the image, then the
 * animations. startAnimation grows the circles in a staggered order; when the outer one finishes,
 * the image fades in and a stroked ring pulses without end. reverseAnimations stops the ring and,
 * after a delay, shrinks the circles and fades the image out. The circles draw with the layout's
 * two shared Paint objects, so each sets the paint color on every draw.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.zensatra.rinapp.R;

import java.util.ArrayList;

public class CircularImageView extends RelativeLayout {
    /**
     * Physical display width in pixels from getRealMetrics, including system bars; every size
     * derives from it.
     */
    private int realWidth;
    ImageView imageView;
    /**
     * Equals the side of each Circle's measured square. Circles are given fractions of it and draw
     * half of that as radius, so even the 0.95 ring fits inside.
     */
    private int circleRadius;
    private int circleSize;
    /**
     * Fill paint shared by every non-ring Circle; each one overwrites its color in onDraw.
     */
    private Paint circlePaint;
    private Paint mStrokePaint;
    /**
     * Holds all four circles so setColors can invalidate each one.
     */
    ArrayList<Circle> circles = new ArrayList<>();
    private int circleColor;
    /**
     * Trimmed tag text. "large" and "largeOption" (case-insensitive) pick the bigger sizes;
     * anything else, including empty, gives the small size.
     */
    private String type = "";
    private ScaleAnimation scaleOuterCircle, scaleInnerCircle, scaleMidCircle, scaleBackOuterCircle, scaleBackInnerCircle, scaleBackMidCircle;
    AnimationSet animationSetRingCircle, animationSet;
    private Context mContext;
    Circle outerCircle, midCircle, innerCircle, mRingCircle;
    /**
     * Drawable shown in the image; it falls back to the mic drawable when the image attribute is
     * absent.
     */
    private Drawable circleImageResId;

    public CircularImageView(Context context) {
        super(context);
        init(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;

        circleColor = Color.BLUE;

        if (attrs != null) {
            // Reads the CircularImageView styleable; the finally block recycles the TypedArray
            // even if a read throws.
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView);
            try {
                // indices within R.styleable.CircularImageView
                circleColor = attributes.getColor(R.styleable.CircularImageView_imageColor, ContextCompat.getColor(context, R.color.pink));
                circleImageResId = attributes.getDrawable(R.styleable.CircularImageView_image);
                circleSize = attributes.getDimensionPixelSize(R.styleable.CircularImageView_imageSize, 0);
                // Reads the standard android:tag attribute, which can be null when unset.
                type = attributes.getString(R.styleable.CircularImageView_android_tag);
            } finally {
                attributes.recycle();
            }
        }

        // Mapping null to an empty string keeps the later equalsIgnoreCase and contains calls from
        // throwing.
        if (type == null) {
            type = "";
        } else {
            type = type.trim();
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getRealMetrics(outMetrics);
        realWidth = outMetrics.widthPixels;

        // image
        if (circleImageResId == null)
            circleImageResId = ContextCompat.getDrawable(mContext, R.drawable.audio_icon_mic);

        // size
        if (circleSize == 0)
            circleSize = convertDptoPixels(22);

        // color
        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        mStrokePaint = new Paint();
        mStrokePaint.setColor(circleColor);
        mStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);

        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        // Example with realWidth 1080: large gives 378, largeOption 270, anything else 108.
        if (type.equalsIgnoreCase("large")) {
            circleRadius = (int) ((double) realWidth * .35);
        } else if (type.equalsIgnoreCase("largeOption")) {
            circleRadius = (int) ((double) realWidth * .25);
        } else {
            circleRadius = (int) ((double) realWidth * .1);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Adding at index 0 puts each new circle beneath the earlier ones, so from bottom to top
        // the order ends as ring, outer, mid, inner. With circleRadius 108 the inner circle draws
        // at radius 0.73*108/2, about 39.4 px.
        innerCircle = new Circle(mContext, (circleRadius * 0.73f), false);
        circles.add(innerCircle);
        addView(innerCircle, 0, params);

        midCircle = new Circle(mContext, (circleRadius * 0.81f), false);
        circles.add(midCircle);
        addView(midCircle, 0, params);

        outerCircle = new Circle(mContext, (circleRadius * 0.85f), false);
        circles.add(outerCircle);
        addView(outerCircle, 0, params);


        mRingCircle = new Circle(mContext, (circleRadius * 0.95f), true);
        circles.add(mRingCircle);
        addView(mRingCircle, 0, params);
        // The ring stays hidden until the outer circle's grow-in ends.
        mRingCircle.setVisibility(View.GONE);

        // Must run after all four circles exist, since it writes their colors.
        setColors();

        //container
        RelativeLayout contentArea = new RelativeLayout(mContext);

        RelativeLayout.LayoutParams contentAreaParams;
        // contains is case-sensitive, unlike the equalsIgnoreCase checks. So "large" and
        // "largeOption" both get the 0.75 box, while "Large" gets the large circle size but the
        // 0.73 box.
        if (type.contains("large")) {
            contentAreaParams = new RelativeLayout.LayoutParams((int) ((double) circleRadius * .75), (int) ((double) circleRadius * .75));
        } else {
            contentAreaParams = new RelativeLayout.LayoutParams((int) ((double) circleRadius * .73), (int) ((double) circleRadius * .73));
        }

        contentAreaParams.addRule(CENTER_IN_PARENT);
        // Added last and with no index, so it draws above all the circles.
        addView(contentArea, contentAreaParams);

        imageView = new ImageView(mContext);

        RelativeLayout.LayoutParams iconParams;

        // For largeOption the icon is a fixed 0.3 of circleRadius (270 gives 81 px) inside the
        // box; otherwise it fills the box.
        if (type.equalsIgnoreCase("largeOption")) {
            iconParams = new RelativeLayout.LayoutParams((int) ((double) circleRadius * .3), (int) ((double) circleRadius * .3));
        } else {
            iconParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        // Sets the drawable now that imageView exists.
        updateContentBounds();
        iconParams.addRule(CENTER_IN_PARENT);
        contentArea.addView(imageView, iconParams);

        // Hidden until the outer circle's grow-in ends, when the listener fades it in.
        imageView.setVisibility(INVISIBLE);

        if (type.contains("large")) {
            imageView.setPadding(0, 0, 0, 0);
        } else {
            // These paddings are raw pixels, not dp.
            imageView.setPadding(10, 10, 10, 10);
        }

        animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(1500);

        setAnimations();
    }

    /**
     * Updates both shared paints and recolors the circles. The ring keeps its stroke paint's color
     * because its mColor stays at the white default.
     */
    public void setBaseColor(int color) {
        circleColor = color;
        circlePaint.setColor(circleColor);
        mStrokePaint.setColor(circleColor);

        setColors();
    }

    /**
     * Inner is fixed black at alpha 204 of 255. Mid takes the base color. Outer keeps the base RGB
     * at a fifth of its alpha, so alpha 255 becomes 51.
     */
    public void setColors() {
        innerCircle.mColor = Color.argb(204, 0, 0, 0);
        midCircle.mColor = circleColor;

        double alpha = Color.alpha(circleColor);
        outerCircle.mColor = Color.argb((int) (alpha * 0.2), Color.red(circleColor), Color.green(circleColor), Color.blue(circleColor));

        for (Circle circle : circles) {
            circle.invalidate();
        }
        requestLayout();
    }

    /**
     * Clearing first restarts cleanly if called mid-animation. Mid, inner and outer start at 0,
     * 200 and 350 ms, each lasting 700 ms, so outer ends at 1050 ms and triggers its listener.
     */
    public void startAnimation() {
        outerCircle.clearAnimation();
        innerCircle.clearAnimation();
        midCircle.clearAnimation();
        imageView.clearAnimation();

        midCircle.startAnimation(scaleMidCircle);
        innerCircle.startAnimation(scaleInnerCircle);
        outerCircle.startAnimation(scaleOuterCircle);

    }

    /**
     * INVISIBLE keeps the ring's layout space, whereas reverseAnimations uses GONE. The hardware
     * layer is dropped once the ring stops animating.
     */
    public void stopRippleAnimation() {
        mRingCircle.setLayerType(LAYER_TYPE_NONE, null);
        mRingCircle.clearAnimation();
        mRingCircle.setVisibility(View.INVISIBLE);
    }

    private void setAnimations() {
        // Hardware layer for the endlessly animating ring; stopRippleAnimation and
        // reverseAnimations reset it to none.
        mRingCircle.setLayerType(LAYER_TYPE_HARDWARE, null);

        //zoom in
        scaleMidCircle = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleMidCircle.setDuration(700);
        scaleMidCircle.setInterpolator(new OvershootInterpolator(1f));

        scaleInnerCircle = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleInnerCircle.setStartOffset(200);
        scaleInnerCircle.setDuration(700);
        scaleInnerCircle.setInterpolator(new OvershootInterpolator(1f));

        scaleOuterCircle = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleOuterCircle.setStartOffset(350);
        scaleOuterCircle.setDuration(700);
        scaleOuterCircle.setInterpolator(new OvershootInterpolator(1f));


        //ring animation
        animationSetRingCircle = new AnimationSet(true);
        animationSetRingCircle.setInterpolator(new LinearInterpolator());
        animationSetRingCircle.setDuration(1500);
        // Endless repetition comes from the INFINITE repeat counts set on the two child animations
        // below; the set itself only fixes the restart mode.
        animationSetRingCircle.setRepeatMode(Animation.RESTART);
        //zoom in/out
        Animation ringScale = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //fade out
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0.2f);

        ringScale.setRepeatCount(Animation.INFINITE);
        fadeOut.setRepeatCount(Animation.INFINITE);

        animationSetRingCircle.addAnimation(ringScale);
        animationSetRingCircle.addAnimation(fadeOut);

        // The pulse begins 500 ms after the listener starts it.
        animationSetRingCircle.setStartOffset(500);
        //end ring animation

        scaleMidCircle.setFillAfter(true);
        scaleInnerCircle.setFillAfter(true);

        scaleOuterCircle.setFillAfter(true);
        scaleOuterCircle.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {

            }

            public void onAnimationRepeat(Animation a) {
            }

            // Runs when the outer circle's grow-in ends. It fades the image in over 300 ms and
            // starts the ring pulse.
            public void onAnimationEnd(Animation a) {
                imageView.setVisibility(VISIBLE);
                imageView.setAlpha(0f);
                imageView.animate().alpha(1f).withLayer().setDuration(300).start();
                //start ring animation
                mRingCircle.startAnimation(animationSetRingCircle);
                mRingCircle.setVisibility(VISIBLE);
            }
        });

        //zoom out
        scaleBackOuterCircle = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleBackOuterCircle.setDuration(300);
        scaleBackOuterCircle.setInterpolator(new OvershootInterpolator(1f));

        scaleBackInnerCircle = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleBackInnerCircle.setStartOffset(100);
        scaleBackInnerCircle.setDuration(300);
        scaleBackInnerCircle.setInterpolator(new OvershootInterpolator(1f));

        scaleBackMidCircle = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleBackMidCircle.setDuration(300);
        scaleBackMidCircle.setStartOffset(200);
        scaleBackMidCircle.setInterpolator(new OvershootInterpolator(1f));

        scaleBackOuterCircle.setFillAfter(true);
        scaleBackInnerCircle.setFillAfter(true);
        scaleBackMidCircle.setFillAfter(true);
    }

    /**
     * Stops the ring at once, then waits delay ms before shrinking. new Handler() binds to the
     * calling thread's Looper, so call this from a thread that has one, such as the main thread.
     */
    public void reverseAnimations(int delay) {
        outerCircle.clearAnimation();
        innerCircle.clearAnimation();
        midCircle.clearAnimation();
        imageView.clearAnimation();
        mRingCircle.setLayerType(LAYER_TYPE_NONE, null);
        mRingCircle.clearAnimation();
        mRingCircle.setVisibility(View.GONE);
        new Handler().postDelayed(() -> {
            outerCircle.startAnimation(scaleBackOuterCircle);
            innerCircle.startAnimation(scaleBackInnerCircle);
            midCircle.startAnimation(scaleBackMidCircle);
            // Resetting alpha to 1 makes the fade start fully visible even if the grow-in fade
            // never finished.
            imageView.setAlpha(1f);
            imageView.animate().alpha(0f).withLayer().setInterpolator(new AnticipateInterpolator()).setDuration(300).start();
        }, delay);
    }

    /**
     * A null drawable keeps the current image; layout is requested either way.
     */
    public void setImage(Drawable drawable) {
        if (drawable != null)
            imageView.setImageDrawable(drawable);

        requestLayout();
    }

    /**
     * A resource id of 0 keeps the current image.
     */
    public void setImage(int resId) {
        if (resId != 0)
            imageView.setImageResource(resId);

        requestLayout();
    }

    private void updateContentBounds() {
        if (imageView != null)
            imageView.setImageDrawable(circleImageResId);
        requestLayout();
    }

    /**
     * Rounds to the nearest pixel; 22 dp at density 2.75 gives 60.5 + 0.5, truncated to 61.
     */
    private int convertDptoPixels(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * One circle layer, filled or stroked, centered in its own square view.
     */
    private class Circle extends View {
        private float rRadius;
        private int mColor = Color.WHITE;
        private Paint mPaint;

        public Circle(Context context, float rRadius, boolean isRing) {
            super(context);
            this.rRadius = rRadius;

            // This is the layout's Paint object itself, shared with the other circles.
            mPaint = circlePaint;

            if (isRing)
                mPaint = mStrokePaint;
        }

        protected void onDraw(Canvas canvas) {
            // The shared paint is always set. On the ring, an mColor of -1 (opaque white, the
            // default) keeps the stroke paint's own color.
            if (mColor != -1 || mPaint == circlePaint)
                mPaint.setColor(mColor);

            // Example: in a 108 px view the ring, given 0.95*108, draws at radius 51.3 around (54,
            // 54).
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, rRadius / 2, mPaint);

            super.onDraw(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the same formula as circleRadius, so the measured side matches it. resolveSize
            // then caps it by the parent's constraint.
            int desiredSize;

            if (type.equalsIgnoreCase("large")) {
                desiredSize = (int) ((double) realWidth * .35);
            } else if (type.equalsIgnoreCase("largeOption")) {
                desiredSize = (int) ((double) realWidth * .25);
            } else {
                desiredSize = (int) ((double) realWidth * .1);
            }
            int width = View.resolveSize(desiredSize, widthMeasureSpec);
            int height = View.resolveSize(desiredSize, heightMeasureSpec);

            // Stroke width is 10% of half of circleRadius, and the halving is integer division:
            // 109 gives 54, which gives 5.4 px.
            mStrokePaint.setStrokeWidth((0.1f * (circleRadius / 2)));

            setMeasuredDimension(width, height);
        }
    }
}
