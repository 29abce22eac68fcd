/*
 * Builds a round, draggable badge: three concentric filled circles sized from a sample string,
 * with a centred auto-sizing label on top, so that dragging one badge onto another of a different
 * match type merges their labels. init reads XML attributes, creates the paints, circles and
 * label, attaches the children, applies the colour scheme, installs the touch and drag listeners
 * through updateContentBounds, and plays the entry animation. Touching a badge starts a system
 * drag that carries the badge as local state and empties it of children. The drag listener on the
 * target handles hover feedback, the merge on drop and an undo on click. The shared state is
 * mCircleRadius, used by drawing, layout and every scale pivot, and the dragged badge's mIsOutside
 * flag, which decides whether ACTION_DRAG_ENDED restores it.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.zensatra.rinapp.R;

import java.util.ArrayList;

public class CircularTextViewMatch extends RelativeLayout {
    /**
     * Per-animation scale targets. An AnimationSet composes its children, so the three identical
     * scales in each set multiply: 1.05³ ≈ 1.158 for type 1, and 0.9³ = 0.729 for type 2.
     */
    private static final float ANI_VALUE_TYPE1 = 1.05f;
    private static final float ANI_VALUE_TYPE2 = 0.9f;
    private ActionListener mActionListener = null;
    private Circle mInnerCircle;
    private Circle mMidCircle;
    private Circle mOuterCircle;
    /**
     * Holds the circles in the order inner, mid, outer, and is used only to invalidate them all
     * together.
     */
    private ArrayList<Circle> mCircles = new ArrayList<>();
    private RelativeLayout mInnerLayout;
    private AppCompatTextView mTextView;
    private TextPaint mTextPaint;
    /**
     * Default base colour, used when no circleColor attribute is given. The mid circle uses it
     * directly, and the outer circle usually gets a faded copy of it.
     */
    private int mCircleColor = Color.parseColor("#ff3ad1");
    private Paint mCirclePaint;
    private int mCircleTextSize = 30;
    /**
     * Half the side of each circle view and the centre (r, r) for drawing and for every
     * ScaleAnimation pivot. It is derived from a fixed sample string, not from the label, so it
     * does not change when the text changes.
     */
    private int mCircleRadius;
    private String mCircleText = "";
    private DynamicLayout mDynamicLayout;
    private Context mContext;
    private AnimationSet mAnimationSet;
    private View.OnTouchListener mOnTouchListener;
    private View.OnDragListener mOnDragListener;
    /**
     * Stays null when the badge is built without attributes. updateMatchType colours null like
     * MERGED, but the touch listener only blocks MERGED, so a null badge can still be dragged.
     */
    private MatchType mMatchType = null;

    /**
     * Orders a merged label: the text with the lower index goes first, and on equal indexes the
     * hovered badge's text goes first.
     */
    private int mTextIndex;

    /**
     * Read only on the dragged badge. It becomes false once the drag enters or drops on a badge of
     * another type. ACTION_DRAG_ENDED puts the dragged badge back only while it is still true.
     */
    private boolean mIsOutside = true;

    public CircularTextViewMatch(Context context) {
        super(context);
        init(context, null);
    }

    public CircularTextViewMatch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircularTextViewMatch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CircularTextViewMatch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * The order matters: the paints and circles must exist before setColors, and mTextView must
     * exist before updateContentBounds, because that method skips its work while mTextView is
     * null.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularTextViewMatch);
            try {
                mCircleColor = a.getColor(R.styleable.CircularTextViewMatch_circleColor, mCircleColor);
                // getString yields null when the attribute is absent, so mCircleText may be null.
                // updateContentBounds and TextUtils.equals both tolerate that.
                mCircleText = a.getString(R.styleable.CircularTextViewMatch_text);
                // Falls back to the default text size of a plain TextView, in pixels. The value
                // only configures mTextPaint here.
                mCircleTextSize = a.getDimensionPixelSize(R.styleable.CircularTextViewMatch_textSize, (int) (new TextView(mContext).getTextSize()));
                mTextIndex = a.getInt(R.styleable.CircularTextViewMatch_textIndex, 0);
                // A missing matchType counts as 1, which gives TYPE_1. 0 and any unknown value
                // give MERGED.
                mMatchType = MatchType.getMatchType(a.getInt(R.styleable.CircularTextViewMatch_matchType,1));
            } finally {
                a.recycle();
            }
        }

        mCirclePaint = new Paint();
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        try {
            mTextPaint = new TextPaint();
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setTextSize(mCircleTextSize);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        float textWidth = mTextPaint.measureText("PROJECTD");

        // Lays out the sample string at exactly its measured width, so it takes one line. Its box
        // size, not the real label, fixes the radius.
        mDynamicLayout = new DynamicLayout("PROJECTD", mTextPaint, (int) textWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, true);

        // The radius is 0.8 × the larger side of the sample box. For example, a 200×40 px box
        // gives r = 160, so each circle view is 320 px square.
        mCircleRadius = (int) (Math.max(mDynamicLayout.getWidth(), mDynamicLayout.getHeight()) * 0.8);
        // The multipliers scale the drawn radius: 0.85r, 0.9r and r. The outer circle is drawn
        // first, so the smaller ones paint over it and leave visible rings.
        mInnerCircle = new Circle(mContext, 0.85f);
        mMidCircle = new Circle(mContext, 0.9f);
        mOuterCircle = new Circle(mContext, 1f);

        mCircles.add(mInnerCircle);
        mCircles.add(mMidCircle);
        mCircles.add(mOuterCircle);

        // The label is one radius wide, half the diameter, and is centred in the 2r-square inner
        // layout, so it stays inside the circles.
        LayoutParams paramsText = new LayoutParams(mCircleRadius, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsText.addRule(RelativeLayout.CENTER_IN_PARENT);

        mTextView = new AppCompatTextView(mContext);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(Color.WHITE);

        mInnerLayout = new RelativeLayout(mContext);
        mInnerLayout.addView(mTextView, paramsText);

        addCircleViews();

        // Passing true makes the set's interpolator apply to every child. This set is reused by
        // startAnimation.
        mAnimationSet = new AnimationSet(true);
        mAnimationSet.setFillAfter(true);
        mAnimationSet.setDuration(1500);

        setColors();
        updateContentBounds();

        startAnimation();
    }

    public void setActionListener(ActionListener mActionListener) {
        this.mActionListener = mActionListener;
    }

    public boolean isOutside() {
        return mIsOutside;
    }

    public void setIsOutside(boolean isOutside) {
        mIsOutside = isOutside;
    }

    public int getTextIndex(){
        return mTextIndex;
    }

    public MatchType getMatchType(){
        return mMatchType;
    }
    public void setMatchType(MatchType matchType){
        mMatchType = matchType;
        updateMatchType();
    }

    /**
     * Chooses the colour scheme for the current type. For TYPE_1 the outer circle gets 20% of the
     * base alpha: a base alpha of 255 gives (int)(0.2·255) = 51.
     */
    public void updateMatchType() {
        if (null == mMatchType || mMatchType == MatchType.MERGED) {
            setColors();
        } else if (mMatchType == MatchType.TYPE_1) {
            setColors(Color.BLACK, mCircleColor, Color.argb((int) (0.2 * Color.alpha(mCircleColor)), Color.red(mCircleColor), Color.green(mCircleColor), Color.blue(mCircleColor)));
        } else if (mMatchType == MatchType.TYPE_2) {
            // With the mid circle at 0.86r and the inner at 0.85r, the mid colour shows only as a
            // thin ring, 0.01r wide, around the inner circle.
            mMidCircle.setrMultiplier(.86f);
            setColors(Color.argb(204, 0, 0, 0), mCircleColor, Color.BLACK);
        }
    }

    /**
     * Stores the new base colour and recomputes the scheme for the current type. Each Circle
     * resets the shared paint's colour in onDraw anyway.
     */
    public void setBaseColor(int color) {
        mCircleColor = color;
        mCirclePaint.setColor(mCircleColor);
        updateMatchType();
    }

    private void setColors() {
        setColors(Color.argb(204, 0, 0, 0), mCircleColor, Color.argb((int) (0.2 * Color.alpha(mCircleColor)), Color.red(mCircleColor), Color.green(mCircleColor), Color.blue(mCircleColor)));
    }

    /**
     * Writes each Circle's private colour directly, which the enclosing class is allowed to do,
     * then invalidates each circle so it redraws.
     */
    public void setColors(int color1, int color2, int color3) {
        mInnerCircle.mColor = color1;
        mMidCircle.mColor = color2;
        mOuterCircle.mColor = color3;
        for (Circle child : mCircles) {
            child.invalidate();
        }
        requestLayout();
    }

    public void setCircleTextSizeinPixels(float size) {
        mCircleTextSize = (int) size;
        updateContentBounds();
    }

    public void setCircleTextSizeinDp(float size) {
        // Converts dp to pixels with rounding. For example, 10 dp at density 2.0 gives 20.5, which
        // truncates to 20.
        mCircleTextSize = (int) (size * mContext.getResources().getDisplayMetrics().density + 0.5f);
        updateContentBounds();
    }

    public String getCircleText() {
        return mCircleText;
    }

    /**
     * Skips the relayout and listener reinstall when the text is unchanged, null included.
     */
    public void setCircleText(String text) {
        if (!TextUtils.equals(mCircleText, text)) {
            mCircleText = text;
            updateContentBounds();
        }
    }

    /**
     * Removes all children first, so this can run again after a drag emptied the badge. Each
     * circle is inserted at index 0, which reverses the drawing order to outer, mid, inner, with
     * the label layout added last on top.
     */
    public void addCircleViews() {
        removeAllViews();

        LayoutParams paramsParent = new LayoutParams(mCircleRadius * 2, mCircleRadius * 2);
        LayoutParams paramsChild = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        addView(mInnerCircle, 0, paramsChild);
        addView(mMidCircle, 0, paramsChild);
        addView(mOuterCircle, 0, paramsChild);
        addView(mInnerLayout, paramsParent);
    }

    /**
     * Start Enter Animation
     */
    public void startAnimation() {

        // Mid scales from 0.5 right away, inner grows from 0 after 1200 ms and outer after 1500
        // ms, all pivoting on the circle centre (r, r). The three scales are appended to the
        // reused mAnimationSet.
        mAnimationSet.setInterpolator(new OvershootInterpolator(1));
        mAnimationSet.setDuration(1500);

        // The last two arguments are absolute pivot coordinates in pixels.
        ScaleAnimation animation1 = new ScaleAnimation((float) 0.5, (float) 1.0, (float) 0.5, (float) 1.0, mCircleRadius, mCircleRadius);
        mMidCircle.setAnimation(animation1);

        ScaleAnimation animation2 = new ScaleAnimation((float) 0.0, (float) 1.0, (float) 0.0, (float) 1.0, mCircleRadius, mCircleRadius);
        animation2.setStartOffset(1200);
        mInnerCircle.setAnimation(animation2);

        ScaleAnimation animation3 = new ScaleAnimation((float) 0.0, (float) 1.0, (float) 0.0, (float) 1.0, mCircleRadius, mCircleRadius);
        animation3.setStartOffset(1500);
        mOuterCircle.setAnimation(animation3);

        mAnimationSet.addAnimation(animation1);
        mAnimationSet.addAnimation(animation2);
        mAnimationSet.addAnimation(animation3);
        mAnimationSet.setFillAfter(true);

        startAnimation(mAnimationSet);
    }

    /**
     * Grows the whole badge while it is pressed. The three composed 1.03 scales give about 1.093.
     * fillAfter keeps that size until doUntouchAnimation scales it back.
     */
    public void doTouchAnimation() {
        ScaleAnimation animation1 = new ScaleAnimation(1f, 1.03f, 1f, 1.03f, mCircleRadius, mCircleRadius);
        ScaleAnimation animation2 = new ScaleAnimation(1f, 1.03f, 1f, 1.03f, mCircleRadius, mCircleRadius);
        ScaleAnimation animation3 = new ScaleAnimation(1f, 1.03f, 1f, 1.03f, mCircleRadius, mCircleRadius);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animation2);
        animationSet.addAnimation(animation3);
        animationSet.setDuration(299);
        animationSet.setFillAfter(true);

        startAnimation(animationSet);
    }

    public void doUntouchAnimation() {
        ScaleAnimation animation1 = new ScaleAnimation(1.03f, 1f, 1.03f, 1f, mCircleRadius, mCircleRadius);
        ScaleAnimation animation2 = new ScaleAnimation(1.03f, 1f, 1.03f, 1f, mCircleRadius, mCircleRadius);
        ScaleAnimation animation3 = new ScaleAnimation(1.03f, 1f, 1.03f, 1f, mCircleRadius, mCircleRadius);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animation2);
        animationSet.addAnimation(animation3);
        animationSet.setDuration(299);
        animationSet.setFillAfter(true);

        startAnimation(animationSet);
    }

    /**
     * Hover feedback for a TYPE_1 target: it enlarges, and doExitAnimationType1 returns it to full
     * size.
     */
    public void doEnterAnimationType1() {
        ScaleAnimation animation1 = new ScaleAnimation(1f, ANI_VALUE_TYPE1, 1f, ANI_VALUE_TYPE1, mCircleRadius, mCircleRadius);
        ScaleAnimation animation2 = new ScaleAnimation(1f, ANI_VALUE_TYPE1, 1f, ANI_VALUE_TYPE1, mCircleRadius, mCircleRadius);
        ScaleAnimation animation3 = new ScaleAnimation(1f, ANI_VALUE_TYPE1, 1f, ANI_VALUE_TYPE1, mCircleRadius, mCircleRadius);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animation2);
        animationSet.addAnimation(animation3);
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);
        startAnimation(animationSet);
    }

    public void doExitAnimationType1() {
        ScaleAnimation animation1 = new ScaleAnimation(ANI_VALUE_TYPE1, 1f, ANI_VALUE_TYPE1, 1f, mCircleRadius, mCircleRadius);
        ScaleAnimation animation2 = new ScaleAnimation(ANI_VALUE_TYPE1, 1f, ANI_VALUE_TYPE1, 1f, mCircleRadius, mCircleRadius);
        ScaleAnimation animation3 = new ScaleAnimation(ANI_VALUE_TYPE1, 1f, ANI_VALUE_TYPE1, 1f, mCircleRadius, mCircleRadius);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animation2);
        animationSet.addAnimation(animation3);
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);
        startAnimation(animationSet);
    }

    /**
     * Hover feedback for a TYPE_2 target: it shrinks, and doExitAnimationType2 returns it to full
     * size.
     */
    public void doEnterAnimationType2() {
        ScaleAnimation animation1 = new ScaleAnimation(1f, ANI_VALUE_TYPE2, 1f, ANI_VALUE_TYPE2, mCircleRadius, mCircleRadius);
        ScaleAnimation animation2 = new ScaleAnimation(1f, ANI_VALUE_TYPE2, 1f, ANI_VALUE_TYPE2, mCircleRadius, mCircleRadius);
        ScaleAnimation animation3 = new ScaleAnimation(1f, ANI_VALUE_TYPE2, 1f, ANI_VALUE_TYPE2, mCircleRadius, mCircleRadius);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animation2);
        animationSet.addAnimation(animation3);
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);
        startAnimation(animationSet);
    }

    public void doExitAnimationType2() {
        ScaleAnimation animation1 = new ScaleAnimation(ANI_VALUE_TYPE2, 1f, ANI_VALUE_TYPE2, 1f, mCircleRadius, mCircleRadius);
        ScaleAnimation animation2 = new ScaleAnimation(ANI_VALUE_TYPE2, 1f, ANI_VALUE_TYPE2, 1f, mCircleRadius, mCircleRadius);
        ScaleAnimation animation3 = new ScaleAnimation(ANI_VALUE_TYPE2, 1f, ANI_VALUE_TYPE2, 1f, mCircleRadius, mCircleRadius);

        AnimationSet animationSet = new AnimationSet(true);

        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animation2);
        animationSet.addAnimation(animation3);
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);
        startAnimation(animationSet);
    }

    /**
     * Allows one line unless the text has a space or a newline, then three. A merged label always
     * contains "\n", so it gets three lines. Auto-size then fits the text within the bounds.
     */
    private void updateContentBounds() {
        if (mTextView != null) {
            mTextView.setMaxLines(1);
            if (mCircleText != null && (mCircleText.contains(" ") || mCircleText.contains("\n"))) {
                mTextView.setMaxLines(3);
            }
            // The helper's results are passed as pixels, because the unit given is
            // COMPLEX_UNIT_PX: a range of 6 to 16 with a step of 1.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    mTextView,
                    (int) CircularTextView.convertDptoPixels(mContext, 6),
                    (int) CircularTextView.convertDptoPixels(mContext, 16),
                    (int) CircularTextView.convertDptoPixels(mContext, 1),
                    TypedValue.COMPLEX_UNIT_PX);
            mTextView.setText(mCircleText);
            // Builds fresh listeners on every text change, which replaces any listeners given
            // earlier through changeListener.
            setDragAndDrop();
        }
        requestLayout();
    }

    private void setDragAndDrop() {
        // MERGED badges ignore touches. Otherwise ACTION_DOWN grows the badge and starts a drag
        // that carries it as local state. A successful start empties the badge so only the drag
        // shadow shows, and a failed start restores it. Every event on a non-merged badge is
        // consumed.
        mOnTouchListener = (v, event) -> {
            CircularTextViewMatch circularTextView = (CircularTextViewMatch) v;
            if (circularTextView.getMatchType() == MatchType.MERGED)
                return false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                circularTextView.doTouchAnimation();
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(circularTextView);
                boolean status = circularTextView.startDrag(null, shadowBuilder, circularTextView, 0);
                if (status) {
                    circularTextView.removeAllViews();
                } else {
                    circularTextView.addCircleViews();
                    circularTextView.doUntouchAnimation();
                }
            }
            return true;
        };

        // Each badge that receives drag events runs this with itself as v. A local state that is
        // not this type throws inside the try, and the listener returns false.
        mOnDragListener = (v, event) -> {
            try {
                CircularTextViewMatch ctvHover = (CircularTextViewMatch) v;
                CircularTextViewMatch ctvStart = (CircularTextViewMatch) event.getLocalState();

                final MatchType matchTypeHover= ctvHover.getMatchType();
                final MatchType matchTypeStart= ctvStart.getMatchType();

                // Returning false keeps merged targets out of the drag. Android delivers no
                // further events of that drag to a view that returns false from
                // ACTION_DRAG_STARTED.
                if(matchTypeHover==MatchType.MERGED)
                    return false;

                int action = event.getAction();
                switch (action) {
                    case DragEvent.ACTION_DRAG_ENTERED:
                        // Only a badge of a different type counts as a match. Entering a same-type
                        // badge leaves the dragged badge outside, so it is restored when the drag
                        // ends.
                        if (matchTypeStart != matchTypeHover) {
                            ctvStart.setIsOutside(false);
                            if (matchTypeHover == MatchType.TYPE_1)
                                ctvHover.doEnterAnimationType1();
                            else if (matchTypeHover == MatchType.TYPE_2)
                                ctvHover.doEnterAnimationType2();
                        }
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        // ENDED reaches every listening view, so only the dragged view's own
                        // listener restores it and fires the callback while it is still outside.
                        if (ctvHover == ctvStart && ctvStart.isOutside()) {
                            ctvStart.addCircleViews();
                            ctvStart.doUntouchAnimation();
                            if (mActionListener != null)
                                mActionListener.onTouchBeforeDrop(ctvStart, ctvStart.getCircleText());
                        }
                        break;
                    // ACTION_DROP arrives before ACTION_DRAG_ENDED. Because mIsOutside is false by
                    // then, a merged source stays empty. Example: a source with index 2 dropped on
                    // a target with index 1 gives "target\nsource".
                    case DragEvent.ACTION_DROP:
                        if (matchTypeStart != matchTypeHover) {
                            ctvStart.setIsOutside(false);
                            // Keeps the target's text from before the merge, so the click handler
                            // can undo the merge.
                            final String temp=ctvHover.getCircleText();
                            if (ctvStart.getTextIndex() >= ctvHover.getTextIndex()) {
                                ctvHover.setCircleText(String.format("%s\n%s", temp, ctvStart.getCircleText()));
                            } else if (ctvStart.getTextIndex() < ctvHover.getTextIndex()) {
                                ctvHover.setCircleText(String.format("%s\n%s", ctvStart.getCircleText(), temp));
                            }
                            ctvHover.setMatchType(MatchType.MERGED);
                            // Clicking the merged target undoes the merge. It restores the
                            // target's type and text, refills the source and marks it outside,
                            // runs the source's exit scale and reports onTouchAfterDrop.
                            ctvHover.setOnClickListener(v1 -> {
                                if (mOnTouchListener == null)
                                    return;
                                ctvHover.setMatchType(matchTypeHover);
                                ctvHover.setCircleText(temp);
                                ctvStart.addCircleViews();
                                ctvStart.setIsOutside(true);
                                if (matchTypeStart == MatchType.TYPE_1) {
                                    ctvStart.doExitAnimationType1();
                                } else if (matchTypeStart == MatchType.TYPE_2) {
                                    ctvStart.doExitAnimationType2();
                                }
                                if (mActionListener != null)
                                    mActionListener.onTouchAfterDrop(ctvHover, ctvStart);
                            });

                            // Shrinks the target back from its hover scale.
                            if (matchTypeHover == MatchType.TYPE_1)
                                ctvHover.doExitAnimationType1();
                            else if (matchTypeHover == MatchType.TYPE_2)
                                ctvHover.doExitAnimationType2();

                            if (mActionListener != null)
                                mActionListener.onActionDrop(ctvHover, ctvStart);
                        }
                        break;
                    // Leaving a matching target marks the source outside again and reverses the
                    // target's hover animation.
                    case DragEvent.ACTION_DRAG_EXITED:
                        if (matchTypeStart != matchTypeHover) {
                            ctvStart.setIsOutside(true);
                            if (matchTypeHover == MatchType.TYPE_1)
                                ctvHover.doExitAnimationType1();
                            else if (matchTypeHover == MatchType.TYPE_2)
                                ctvHover.doExitAnimationType2();
                        }
                        break;
                }
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        };

        updateListeners();
    }

    /**
     * Replaces both listeners at once. The next updateContentBounds call overwrites them again.
     */
    public void changeListener(View.OnTouchListener touchListener, View.OnDragListener dragListener) {
        mOnTouchListener = touchListener;
        mOnDragListener = dragListener;

        updateListeners();
    }

    private void updateListeners() {
        setOnTouchListener(mOnTouchListener);
        setOnDragListener(mOnDragListener);
    }

    /**
     * Draws one filled circle centred at (r, r) with radius r × rMultiplier. The three circles
     * share mCirclePaint, so each one sets its own colour before drawing.
     */
    private class Circle extends View {

        private int mColor = Color.WHITE;

        private float rMultiplier;

        public Circle(Context context, float rMultiplier) {
            super(context);
            this.rMultiplier = rMultiplier;
        }

        public void setrMultiplier(float rMultiplier) {
            this.rMultiplier = rMultiplier;
        }


        @Override
        protected void onDraw(Canvas canvas) {
            mCirclePaint.setColor(mColor);
            canvas.drawCircle(mCircleRadius, mCircleRadius,
                    (mCircleRadius * rMultiplier),
                    mCirclePaint);

            super.onDraw(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // Recomputes the same sample-based radius as init. It asks for a 2r square, resolves
            // it against the parent's constraints, and writes the radius back to the shared field.
            int initialCircleRadius = (int) (Math.max(mDynamicLayout.getWidth(), mDynamicLayout.getHeight()) * 0.8);

            int desiredWidth = initialCircleRadius * 2;
            int desiredHeight = initialCircleRadius * 2;

            int width = resolveSize(desiredWidth, widthMeasureSpec);
            int height = resolveSize(desiredHeight, heightMeasureSpec);
            mCircleRadius = initialCircleRadius;
            setMeasuredDimension(width, height);
        }
    }

    /**
     * onTouchBeforeDrop fires when a drag ends without a match, onActionDrop fires after a merge,
     * and onTouchAfterDrop fires after a merge is undone. Each receives the target first and the
     * dragged badge second, except the first, which receives the dragged badge and its text.
     */
    public interface ActionListener {
        void onTouchBeforeDrop(View view, String text);

        void onTouchAfterDrop(View view, View view2);

        void onActionDrop(View view, View view2);
    }

    private enum MatchType {
        TYPE_1(1), TYPE_2(2), MERGED(0);

        private int mValue;

        MatchType(int mValue) {
            this.mValue = mValue;
        }

        /**
         * Maps 1 to TYPE_1 and 2 to TYPE_2. Every other value, 0 included, maps to MERGED.
         */
        public static MatchType getMatchType(int t) {
            switch (t) {
                case 1:
                    return TYPE_1;

                case 2:
                    return TYPE_2;

                default:
                    return MERGED;
            }
        }

        public int getValue() {
            return mValue;
        }
    }
}
