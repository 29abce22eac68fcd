/*
 * A chat row that shows the user's answer: a person icon, a two-part bubble, a loading indicator
 * and the answer text. init inflates the layout and hides every part. The reveal runs as chained
 * animations, each started from the previous one's end callback: zoomOutPersonIcon grows the icon
 * and, when asked, calls expandBubble, which widens the start half, then the end half, then shows
 * the indicator and reports waitingForAnswer. showAnswerText later fades the indicator out,
 * stretches and fades in the text, and reports afterAnswerTextShown.
 */
package com.zensatra.rinapp.conversation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatra.rinapp.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.wang.avi.AVLoadingIndicatorView;

public class ChatAnswerBox extends FrameLayout {
    /**
     * Milliseconds for each bubble half; expandBubble runs the two halves one after the other, so
     * the whole bubble takes 400 ms.
     */
    private static long BUBBLE_ANIM_DURATION = 200;
    private ChatPersonIcon mChatPersonIcon;
    private ChatAnswerListener mChatAnswerListener;
    private ImageView mImgvChatBubbleStart, mImgvChatBubbleEnd;
    private AVLoadingIndicatorView mAvlWaitForAnswer;
    private TextView mTxtvAnswerText;
    /**
     * Latches after the first setAnswerText, so every later call is ignored for the lifetime of
     * this box.
     */
    private boolean isTextChanged = false;

    public ChatAnswerBox(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public ChatAnswerBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public ChatAnswerBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, 0);
    }

    public ChatAnswerBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    public ChatPersonIcon getChatPersonIcon() {
        return mChatPersonIcon;
    }

    private void init(AttributeSet attrs, int defStyle, int defRes) {
        // Load attributes
        try {
            if (attrs != null) {
                final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ChatQuestionBox, defStyle, defRes);
                if (a != null) a.recycle();
            }

            // The surrounding try covers inflation and all setup below; an exception is only
            // printed, leaving the box partly initialised.
            inflate(getContext(), R.layout.conversation_chat_answer_box, this);
            mTxtvAnswerText = TextView.class.cast(findViewById(R.id.chat_message_text));
            mChatPersonIcon = ChatPersonIcon.class.cast(findViewById(R.id.chat_answer_person_icon));
            mImgvChatBubbleStart = ImageView.class.cast(findViewById(R.id.chat_answer_bubble_start));
            mImgvChatBubbleEnd = ImageView.class.cast(findViewById(R.id.chat_answer_bubble_end));
            mAvlWaitForAnswer = AVLoadingIndicatorView.class.cast(findViewById(R.id.avl_wait_for_answer));

            // Default image until setChatPersonIcon is called; the icon stays hidden until
            // zoomOutPersonIcon.
            mChatPersonIcon.setPersonIcon(R.drawable.persons2);
            mChatPersonIcon.setVisibility(View.INVISIBLE);
            // Zero horizontal scale collapses both bubble halves so expandBubble can grow them
            // from nothing; the text starts fully transparent.
            mImgvChatBubbleStart.setScaleX(0);
            mImgvChatBubbleEnd.setScaleX(0);
            mTxtvAnswerText.setAlpha(0);
            mAvlWaitForAnswer.setVisibility(View.INVISIBLE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the first call sets the text: setAnswerText("cat") followed by setAnswerText("dog")
     * leaves "cat" showing.
     */
    public void setAnswerText(String text) {
        if (isTextChanged) return;

        isTextChanged = true;
        mTxtvAnswerText.setText(text);
    }

    /**
     * Grows the icon from zero to full size on both axes over 400 ms; when animate is true,
     * expandBubble starts once the Y-axis animation ends.
     */
    public void zoomOutPersonIcon(boolean animate) {
        Animator personScaleXAnimation = ObjectAnimator.ofFloat(mChatPersonIcon, "scaleX", 0, 1);
        personScaleXAnimation.setDuration(400);
        Animator personScaleYAnimation = ObjectAnimator.ofFloat(mChatPersonIcon, "scaleY", 0, 1);
        personScaleYAnimation.setDuration(400);

        if (animate)
            personScaleYAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    expandBubble();
                }
            });
        // Made visible just before the animators start, and both begin at scale zero.
        mChatPersonIcon.setVisibility(View.VISIBLE);
        try {
            personScaleXAnimation.start();
            personScaleYAnimation.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAnswerText() {
        return mTxtvAnswerText.getText().toString();
    }

    /**
     * Fades the indicator out, then stretches the text horizontally from 0.1 to 1.0 over 400 ms,
     * then fades it in, and finally calls afterAnswerTextShown.
     */
    public void showAnswerText() {
        mTxtvAnswerText.setAlpha(0);
        mTxtvAnswerText.setTextScaleX(0.1f);
        mTxtvAnswerText.setPivotX(mTxtvAnswerText.getWidth());

        Animator avlFadeOut = AnimatorInflater.loadAnimator(getContext(), android.R.animator.fade_out);
        avlFadeOut.setTarget(mAvlWaitForAnswer);
        avlFadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only an end value is given, so the animator starts from the 0.1 text scale set
                // at the top of this method.
                Animator txtScaleAnim = ObjectAnimator.ofFloat(mTxtvAnswerText, "textScaleX", 1.0f);
                txtScaleAnim.setDuration(400);
                txtScaleAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Animator txtFadeIn = AnimatorInflater.loadAnimator(getContext(), android.R.animator.fade_in);
                        txtFadeIn.setTarget(mTxtvAnswerText);
                        txtFadeIn.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (mChatAnswerListener != null) mChatAnswerListener.afterAnswerTextShown();
                            }
                        });
                        try {
                            txtFadeIn.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                try {
                    txtScaleAnim.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            avlFadeOut.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void expandBubble() {
        // Pivots at each half's right edge, so the right edge stays fixed and the halves grow
        // toward the left; ChatQuestionBox pivots at 0 instead.
        mImgvChatBubbleStart.setPivotX(mImgvChatBubbleStart.getWidth());
        mImgvChatBubbleEnd.setPivotX(mImgvChatBubbleEnd.getWidth());

        // The start half grows first; its end callback starts the end half, whose own end callback
        // shows the waiting indicator.
        Animator bubbleStartAnim = ObjectAnimator.ofFloat(mImgvChatBubbleStart, "scaleX", 0, 1);
        bubbleStartAnim.setDuration(BUBBLE_ANIM_DURATION);
        bubbleStartAnim.setInterpolator(new LinearInterpolator());
        bubbleStartAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Animator bubbleEndAnim = ObjectAnimator.ofFloat(mImgvChatBubbleEnd, "scaleX", 0, 1);
                bubbleEndAnim.setDuration(BUBBLE_ANIM_DURATION);
                bubbleEndAnim.setInterpolator(new LinearInterpolator());
                bubbleEndAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        mAvlWaitForAnswer.setVisibility(View.VISIBLE);
                        // Signals that the bubble is open and the indicator is spinning, so a
                        // listener can begin supplying the answer.
                        if (mChatAnswerListener != null) mChatAnswerListener.waitingForAnswer();
                    }
                });
                try {
                    bubbleEndAnim.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            bubbleStartAnim.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null-checked before each callback, so leaving it unset only skips the notifications.
     */
    public void setChatAnswerListener(ChatAnswerListener chatAnswerListener) {
        mChatAnswerListener = chatAnswerListener;
    }

    public void setChatPersonIcon(int personIcon) {
        mChatPersonIcon.setPersonIcon(personIcon);
    }
}
