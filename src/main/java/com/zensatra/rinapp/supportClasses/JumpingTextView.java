/*
 * Lays out a string as a horizontal row of one-character TextViews and animates them in or out
 * with chained scale animations. Text, colour, size and caps come from XML attributes in init or
 * from setText, and setText rebuilds the children from the stored fields, so style fields must be
 * set before it runs. start and startReverse split the children into three timed groups (two
 * chosen at random, the rest in order) and chain three ScaleAnimations per child through nested
 * listeners. They hand the caller's listener only to the final stage of the last group, and
 * setStartDelay shifts the start offset of all three groups.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensatra.rinapp.R;

public class JumpingTextView extends LinearLayout {

    /**
     * Loaded in init from the asset path named by R.string.titillium_semibold, before the first
     * setText, so even the initial children get this typeface.
     */
    Typeface tfBold;
    private String mTextToAnimate;
    /**
     * Defaults to white. It is read when instance fields initialise, which happens after the
     * LinearLayout constructor has run, and the textColor attribute overrides it if present.
     */
    private int mTextColor = getResources().getColor(android.R.color.white);
    /**
     * Holds a pixel size: getDimension converts the XML dimension to pixels and setText applies it
     * with COMPLEX_UNIT_PX, so the default of 35 means 35 px.
     */
    private float mTextSizeSp = 35;
    private boolean mTextAllCaps = false;
    /**
     * Start offset in milliseconds for the first group, defaulting to 0; later groups add 100 and
     * 200 in start, or 200 and 400 in startReverse.
     */
    private long mStartAnimDelay;
    /**
     * Attached to the final scale stage of each child in the last group, so if that group holds
     * several children it is called once per child; null means no callback.
     */
    private Animation.AnimationListener mLastAnimListener;

    /**
     * Each constructor funnels into init with the style arguments it received, using 0 where none
     * were given; this one has no attributes, so the fields keep their defaults and no children
     * are built.
     */
    public JumpingTextView(Context context) {
        super(context);
        init(null, 0,0);
    }

    public JumpingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0,0);
    }

    public JumpingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle,0);
    }

    public JumpingTextView(Context context, AttributeSet attrs, int defStyle1, int defStyle2) {
        super(context, attrs, defStyle1, defStyle2);
        init(attrs, defStyle1, defStyle2);
    }

    /**
     * Only affects animations built afterwards, because start and startReverse read the field when
     * they create their ScaleAnimations.
     */
    public void setStartDelay(long millis) {
        mStartAnimDelay = millis;
    }

    public String getText() {
        return mTextToAnimate;
    }

    /**
     * Replaces the whole row: the string is stored and the children are rebuilt at once with the
     * current colour, size, caps and typeface.
     */
    public void setText(String text) {
        mTextToAnimate = text;
        setText();
    }

    private void setText() {
        // Clearing first makes repeated calls replace the previous characters rather than append
        // to them; null text leaves the row empty.
        removeAllViews();
        if (mTextToAnimate == null) {
            return;
        }
        char[] textChars = mTextToAnimate.toCharArray();
        LinearLayout.LayoutParams params = null;
        TextView tv = null;
        // Builds one TextView per char, so child index i holds character i of the string; the
        // animation methods rely on this when they index children.
        for (char c : textChars) {
            // WRAP_CONTENT in both directions lets each letter take only its own width, so the
            // spacing along the row comes from the glyphs themselves.
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv = new TextView(getContext());
            tv.setLayoutParams(params);
            tv.setText(String.valueOf(c));
            tv.setTextColor(mTextColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeSp);
            tv.setAllCaps(mTextAllCaps);
            tv.setTypeface(tfBold);
            addView(tv);
        }
    }

    /**
     * Reads the styleable attributes, each falling back to the field's current default, then loads
     * the typeface and builds the initial children from whatever text was found.
     */
    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        if (attrs != null) {
            TypedArray a = null;
            try {
                a = getContext().obtainStyledAttributes(
                        attrs, R.styleable.JumpingTextView, defStyleAttr, defStyleRes);

                // getString returns null when the attribute is absent, in which case setText below
                // builds no children.
                mTextToAnimate = a.getString(
                        R.styleable.JumpingTextView_text);
                mTextColor = a.getColor(
                        R.styleable.JumpingTextView_textColor,
                        mTextColor);
                mTextSizeSp = a.getDimension(
                        R.styleable.JumpingTextView_textSize,
                        mTextSizeSp);
               mTextAllCaps = a.getBoolean(
                        R.styleable.JumpingTextView_textAllCaps,
                        mTextAllCaps);
            } finally {
                if (a != null) {
                    // TypedArray is a pooled resource; recycle hands it back, and the finally
                    // block does this even if one of the reads throws.
                    a.recycle();
                }
            }
        }

         // createFromAsset throws if the named font asset cannot be found, which makes view
         // construction fail.
         tfBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.titillium_semibold));
        // Build one child view per character
        setText();
    }

    /**
     * The field is read only when a last-group child's final stage is built inside an animation
     * callback, so a listener set shortly after start can still be picked up.
     */
    public void setAnimationListener(Animation.AnimationListener listener) {
        mLastAnimListener = listener;
    }

    /**
     * Animates the row in. Each chosen child grows from 0 to 1.1 over 200 ms, shrinks to 0.7 over
     * 200 ms with deceleration, then settles to 1 over 200 ms, all scaled around its centre.
     * Groups start at delay, delay+100 and delay+200, so with a 0 delay the last child settles at
     * 800 ms. fillAfter makes each stage keep its end scale.
     */
    public void start(final boolean fillAfter) {
        setVisibility(VISIBLE);
        // Records which child indices a group has already claimed; the third pass animates only
        // the indices that are still unmarked.
        boolean[] animatedIndices = new boolean[getChildCount()];
        // First group makes count/3 random picks, so 9 children give 3 picks; because of integer
        // division, fewer than 3 children skip this group entirely.
        for (int i = 0; i < getChildCount() / 3; i++) {

            // Math.random lies in [0,1), so index falls in 0..count-1; for example 0.5 with 9
            // children gives 4. Two picks can land on the same child.
            int index = (int) Math.floor(Math.random() * getChildCount());
            final TextView textView = (TextView) getChildAt(index);

            final ScaleAnimation scaleAnim =
                    new ScaleAnimation(0, 1.1f, 0, 1.1f, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setDuration(200);
            scaleAnim.setFillAfter(fillAfter);
            scaleAnim.setStartOffset(mStartAnimDelay);
            // Each stage's end callback starts the next stage, which builds the 0→1.1→0.7→1
            // bounce; the later stages have no offset, so they follow straight on.
            scaleAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation e) {
                }

                @Override
                public void onAnimationEnd(Animation e) {
                    final ScaleAnimation scaleAnim1 =
                            new ScaleAnimation(1.1f, 0.7f, 1.1f, 0.7f, Animation.RELATIVE_TO_SELF,
                                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnim1.setDuration(200);
                    scaleAnim1.setInterpolator(new DecelerateInterpolator());
                    scaleAnim1.setFillAfter(fillAfter);
                    textView.startAnimation(scaleAnim1);
                    scaleAnim1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation e) {
                        }

                        @Override
                        public void onAnimationEnd(Animation e) {
                            final ScaleAnimation scaleAnim2 =
                                    new ScaleAnimation(.7f, 1f, .7f, 1f, Animation.RELATIVE_TO_SELF,
                                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnim2.setDuration(200);
                            scaleAnim2.setInterpolator(new DecelerateInterpolator());
                            scaleAnim2.setFillAfter(fillAfter);
                            textView.startAnimation(scaleAnim2);
                        }

                        @Override
                        public void onAnimationRepeat(Animation e) {
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation e) {
                }
            });
            textView.startAnimation(scaleAnim);
            // A repeated pick marks the same slot again, so this group can claim fewer than
            // count/3 distinct children.
            animatedIndices[index] = true;
        }

        // Second group, offset by a further 100 ms: it walks slots 0..count/3-1 and, for each slot
        // the first group left unmarked, animates a freshly drawn random child, which may already
        // be marked.
        for (int i = 0; i < getChildCount() / 3; i++) {
            if (!animatedIndices[i]) {
                int index = (int) Math.floor(Math.random() * getChildCount());
                final TextView textView = (TextView) getChildAt(index);
                final ScaleAnimation scaleAnim =
                        new ScaleAnimation(0, 1.1f, 0, 1.1f, Animation.RELATIVE_TO_SELF,
                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(200);
                scaleAnim.setStartOffset(mStartAnimDelay + 100);
                scaleAnim.setFillAfter(fillAfter);
                textView.startAnimation(scaleAnim);
                scaleAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation e) {
                    }

                    @Override
                    public void onAnimationEnd(Animation e) {
                        final ScaleAnimation scaleAnim1 =
                                new ScaleAnimation(1.1f, 0.7f, 1.1f, 0.7f,
                                        Animation.RELATIVE_TO_SELF,
                                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnim1.setDuration(200);
                        scaleAnim1.setInterpolator(new DecelerateInterpolator());
                        scaleAnim1.setFillAfter(fillAfter);
                        textView.startAnimation(scaleAnim1);
                        scaleAnim1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation e) {
                            }

                            @Override
                            public void onAnimationEnd(Animation e) {
                                final ScaleAnimation scaleAnim2 =
                                        new ScaleAnimation(.7f, 1f, .7f, 1f,
                                                Animation.RELATIVE_TO_SELF,
                                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                scaleAnim2.setDuration(200);
                                scaleAnim2.setInterpolator(new DecelerateInterpolator());
                                scaleAnim2.setFillAfter(fillAfter);
                                textView.startAnimation(scaleAnim2);
                            }

                            @Override
                            public void onAnimationRepeat(Animation e) {
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation e) {
                    }
                });
                animatedIndices[index] = true;
            }
        }

        // Third group, offset by 200 ms: it walks all children in order and animates each one
        // neither earlier group marked. The earlier groups mark at most 2×(count/3) slots, which
        // is fewer than count, so whenever there are children at least one lands here; for
        // example, 3 children mark at most 2.
        for (int i = 0; i < getChildCount(); i++) {
            if (!animatedIndices[i]) {
                final TextView textView = (TextView) getChildAt(i);
                final ScaleAnimation scaleAnim =
                        new ScaleAnimation(0, 1.1f, 0, 1.1f, Animation.RELATIVE_TO_SELF,
                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(200);
                scaleAnim.setStartOffset(mStartAnimDelay + 200);
                scaleAnim.setFillAfter(fillAfter);
                textView.startAnimation(scaleAnim);
                scaleAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation e) {
                    }

                    @Override
                    public void onAnimationEnd(Animation e) {
                        final ScaleAnimation scaleAnim1 =
                                new ScaleAnimation(1.1f, 0.7f, 1.1f, 0.7f,
                                        Animation.RELATIVE_TO_SELF,
                                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnim1.setDuration(200);
                        scaleAnim1.setInterpolator(new DecelerateInterpolator());
                        scaleAnim1.setFillAfter(fillAfter);
                        textView.startAnimation(scaleAnim1);
                        scaleAnim1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation e) {
                            }

                            @Override
                            public void onAnimationEnd(Animation e) {
                                final ScaleAnimation scaleAnim2 =
                                        new ScaleAnimation(.7f, 1f, .7f, 1f,
                                                Animation.RELATIVE_TO_SELF,
                                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                scaleAnim2.setDuration(200);
                                scaleAnim2.setInterpolator(new DecelerateInterpolator());
                                scaleAnim2.setFillAfter(fillAfter);
                                // Only the final stages in this group carry the caller's listener,
                                // so its onAnimationEnd fires once for each child animated in this
                                // pass.
                                scaleAnim2.setAnimationListener(mLastAnimListener);
                                textView.startAnimation(scaleAnim2);
                            }

                            @Override
                            public void onAnimationRepeat(Animation e) {
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation e) {
                    }
                });
            }
        }
    }

    /**
     * Animates the row out. Each chosen child dips from 1 to 0.7 over 100 ms, swells to 1.3 over
     * 200 ms, then shrinks to 0 over 200 ms (300 ms in the last group). The final shrink uses
     * fillAfter so letters stay hidden at scale 0, while the view itself is left VISIBLE. Groups
     * start at delay, delay+200 and delay+400.
     */
    public void startReverse() {
        setVisibility(VISIBLE);
        boolean[] animatedIndices = new boolean[getChildCount()];
        // First group makes count/3 random picks, as in start.
        for (int i = 0; i < getChildCount() / 3; i++) {
            int index = (int) Math.floor(Math.random() * getChildCount());
            final TextView textView = (TextView) getChildAt(index);
           final ScaleAnimation scaleAnim =
                    new ScaleAnimation(1, .7f, 1, .7f, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setDuration(100);
            scaleAnim.setStartOffset(mStartAnimDelay);
            scaleAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation e) {
                }

                @Override
                public void onAnimationEnd(Animation e) {
                    final ScaleAnimation scaleAnim1 =
                            new ScaleAnimation(.7f, 1.3f, .7f, 1.3f, Animation.RELATIVE_TO_SELF,
                                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnim1.setDuration(200);
                    scaleAnim1.setFillAfter(true);
                    scaleAnim1.setInterpolator(new DecelerateInterpolator());
                    textView.startAnimation(scaleAnim1);
                    scaleAnim1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation e) {
                        }

                        @Override
                        public void onAnimationEnd(Animation e) {
                            final ScaleAnimation scaleAnim2 =
                                    new ScaleAnimation(1.3f, 0f, 1.3f, 0f,
                                            Animation.RELATIVE_TO_SELF,
                                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnim2.setDuration(200);
                            scaleAnim2.setFillAfter(true);
                            scaleAnim2.setInterpolator(new DecelerateInterpolator());
                            textView.startAnimation(scaleAnim2);
                        }

                        @Override
                        public void onAnimationRepeat(Animation e) {
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation e) {
                }
            });
            textView.setAnimation(scaleAnim);
            animatedIndices[index] = true;
        }

        // Second group uses count/2 slots instead of count/3, so 8 children give 2 and then 4
        // iterations; as in start, an unmarked slot triggers a fresh random pick.
        for (int i = 0; i < getChildCount() / 2; i++) {
            if (!animatedIndices[i]) {
                int index = (int) Math.floor(Math.random() * getChildCount());
                final TextView textView = (TextView) getChildAt(index);
                final ScaleAnimation scaleAnim =
                        new ScaleAnimation(1, .7f, 1, .7f, Animation.RELATIVE_TO_SELF,
                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(100);
                scaleAnim.setStartOffset(mStartAnimDelay + 200);
                textView.startAnimation(scaleAnim);
                scaleAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation e) {
                    }

                    @Override
                    public void onAnimationEnd(Animation e) {
                        final ScaleAnimation scaleAnim1 =
                                new ScaleAnimation(1, 1.3f, 1, 1.3f,
                                        Animation.RELATIVE_TO_SELF,
                                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnim1.setDuration(200);
                        scaleAnim1.setInterpolator(new DecelerateInterpolator());
                        textView.startAnimation(scaleAnim1);
                        scaleAnim1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation e) {
                            }

                            @Override
                            public void onAnimationEnd(Animation e) {
                                final ScaleAnimation scaleAnim2 =
                                        new ScaleAnimation(1.3f, 0f, 1.3f, 0f,
                                                Animation.RELATIVE_TO_SELF,
                                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                scaleAnim2.setDuration(200);
                                scaleAnim2.setFillAfter(true);
                                scaleAnim2.setInterpolator(new DecelerateInterpolator());
                                textView.startAnimation(scaleAnim2);
                            }

                            @Override
                            public void onAnimationRepeat(Animation e) {
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation e) {
                    }
                });
                animatedIndices[index] = true;
            }
        }


        // Last group, offset by delay+400, takes every child still unmarked. Its final stage lasts
        // 300 ms and carries the caller's listener, so with a 0 delay the last letters vanish at
        // 1000 ms (400+100+200+300).
        for (int i = 0; i < getChildCount(); i++) {
            if (!animatedIndices[i]) {
                final TextView textView = (TextView) getChildAt(i);
                final ScaleAnimation scaleAnim2 =
                        new ScaleAnimation(1, .7f, 1, .7f, Animation.RELATIVE_TO_SELF,
                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim2.setDuration(100);
                scaleAnim2.setStartOffset(mStartAnimDelay + 400);
                textView.startAnimation(scaleAnim2);
                scaleAnim2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation e) {
                    }

                    @Override
                    public void onAnimationEnd(Animation e) {
                        final ScaleAnimation scaleAnim3 =
                                new ScaleAnimation(.7f, 1.3f, .7f, 1.3f,
                                        Animation.RELATIVE_TO_SELF,
                                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnim3.setDuration(200);
                        scaleAnim3.setFillAfter(true);
                        scaleAnim3.setInterpolator(new DecelerateInterpolator());
                        textView.startAnimation(scaleAnim3);
                        scaleAnim3.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation e) {
                            }

                            @Override
                            public void onAnimationEnd(Animation e) {
                                final ScaleAnimation scaleAnim4 =
                                        new ScaleAnimation(.7f, 0f, .7f, 0f,
                                                Animation.RELATIVE_TO_SELF,
                                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                scaleAnim4.setDuration(300);
                                scaleAnim4.setFillAfter(true);
                                scaleAnim4.setInterpolator(new DecelerateInterpolator());
                                scaleAnim4.setAnimationListener(mLastAnimListener);
                                textView.startAnimation(scaleAnim4);
                            }

                            @Override
                            public void onAnimationRepeat(Animation e) {
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation e) {
                    }
                });
            }
        }
    }
}
