/*
 * A chat row for a question spoken by a character: a person icon, a two-part bubble and the
 * question text, all hidden after init. zoomOutPersonIcon scales the icon in and, if asked, runs
 * showQuestionText, which widens the bubble's start half and then its end half from their left
 * edges, then fades the text in and hands the shown text to afterQuestionTextShown.
 * setAnswerStatus forwards to the icon; with -1 or 1 it relies on setCharacter having been called
 * first.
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

public class ChatQuestionBox extends FrameLayout {
    /**
     * Milliseconds for each bubble half, run one after the other for 400 ms in all.
     */
    private static long BUBBLE_ANIM_DURATION = 200;

    private ChatPersonIcon mChatPersonIcon;
    private ChatQuestionListener mChatQuestionListener;
    private ImageView mImgvChatBubbleStart, mImgvChatBubbleEnd;
    private TextView mTxtvQuestion;

    public ChatQuestionBox(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public ChatQuestionBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public ChatQuestionBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, 0);
    }

    public ChatPersonIcon getChatPersonIcon() {
        return mChatPersonIcon;
    }

    private void init(AttributeSet attrs, int defStyle, int defRes) {
        // Load attributes
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ChatQuestionBox, defStyle, defRes);
            if (a != null) a.recycle();
        }

        // Unlike ChatAnswerBox there is no try here, so a failed inflate or lookup throws out of
        // the constructor.
        inflate(getContext(), R.layout.conversation_chat_question_box, this);
        mTxtvQuestion = TextView.class.cast(findViewById(R.id.chat_message_text));
        mChatPersonIcon = ChatPersonIcon.class.cast(findViewById(R.id.chat_question_person_icon));
        mImgvChatBubbleStart = ImageView.class.cast(findViewById(R.id.chat_question_bubble_start));
        mImgvChatBubbleEnd = ImageView.class.cast(findViewById(R.id.chat_question_bubble_end));

        // Hidden start state: icon invisible, both bubble halves at zero width, text transparent.
        mChatPersonIcon.setVisibility(View.INVISIBLE);
        mImgvChatBubbleStart.setScaleX(0);
        mImgvChatBubbleEnd.setScaleX(0);
        mTxtvQuestion.setAlpha(0);
    }

    public void setAnswerStatus(int status) {
        // -1, 1 or any other value; ChatPersonIcon maps each to a background colour and mood
        // image.
        mChatPersonIcon.setAnswerStatus(status);
    }

    /**
     * Scales the icon from zero to full size over 400 ms; when showQnText is true, the bubble and
     * text reveal start once the Y-axis animation ends.
     */
    public void zoomOutPersonIcon(boolean showQnText) {
        Animator personScaleXAnimation = ObjectAnimator.ofFloat(mChatPersonIcon, "scaleX", 0, 1);
        personScaleXAnimation.setDuration(400);
        Animator personScaleYAnimation = ObjectAnimator.ofFloat(mChatPersonIcon, "scaleY", 0, 1);
        personScaleYAnimation.setDuration(400);

        if (showQnText)
            personScaleYAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    showQuestionText();
                }
            });

        mChatPersonIcon.setVisibility(View.VISIBLE);

        try {
            personScaleXAnimation.start();
            personScaleYAnimation.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showQuestionText() {
        // Left-edge pivots make the halves grow rightward, the mirror of the answer box's
        // right-edge pivot.
        mImgvChatBubbleStart.setPivotX(0);
        mImgvChatBubbleEnd.setPivotX(0);

        // Each half takes BUBBLE_ANIM_DURATION at constant speed, and the end half starts only
        // after the start half finishes.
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
                        Animator txtFadeIn = AnimatorInflater.loadAnimator(getContext(), android.R.animator.fade_in);
                        txtFadeIn.setTarget(mTxtvQuestion);
                        txtFadeIn.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Reads the text at the moment the fade ends, so text changed
                                // during the animation is what the listener receives.
                                if (mChatQuestionListener != null) mChatQuestionListener.afterQuestionTextShown(mTxtvQuestion.getText().toString());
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

    public void setChatQuestionListener(ChatQuestionListener chatQuestionListener) {
        mChatQuestionListener = chatQuestionListener;
    }

    public String getTextMessage() {
        return mTxtvQuestion.getText().toString();
    }

    public void setQuestionText(String text) {
        // Can be set at any time; because init left the text transparent, it becomes visible only
        // through showQuestionText's fade-in.
        mTxtvQuestion.setText(text);
    }

    public void setCharacter(CharacterConvo character) {
        // Passes the character on to the icon, which shows its neutral image right away.
        mChatPersonIcon.setCharacter(character);
    }
}
