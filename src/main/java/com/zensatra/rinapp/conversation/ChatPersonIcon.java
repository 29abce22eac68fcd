/*
 * An avatar image with a coloured reveal background behind it, used inside both chat boxes. init
 * inflates the layout and can load an image from an XML attribute. setCharacter shows the neutral
 * image. setAnswerStatus tints the background by status, swaps in the matching mood image, and
 * pops the background in from zero scale. Calling setAnswerStatus with -1 or 1 reads the stored
 * character, so setCharacter must come first.
 */
package com.zensatra.rinapp.conversation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.zensatra.rinapp.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

public class ChatPersonIcon extends FrameLayout {
    private ImageView mImgvPersonIcon, mImgvPersonRevealBg;
    private CharacterConvo mCharacter;

    public ChatPersonIcon(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public ChatPersonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public ChatPersonIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, 0);
    }

    public ChatPersonIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(AttributeSet attrs, int defStyle, int defRes) {
        // Load attributes
        int personIconRes = 0;
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ChatPersonIcon, defStyle, defRes);
            try {
                // Index 0 of the ChatPersonIcon styleable; 0 means no image was given, and only a
                // positive id is loaded.
                personIconRes = a.getResourceId(0, 0);
            } finally {
                a.recycle();
            }
        }

        inflate(getContext(), R.layout.chat_person_icon, this);
        mImgvPersonIcon = findViewById(R.id.chat_person_image);
        mImgvPersonRevealBg = findViewById(R.id.chat_person_reveal_bg);
        if (personIconRes > 0) {
            Picasso.get().load(personIconRes).into(mImgvPersonIcon);
        }
    }

    /**
     * -1 gives red with the angry image, 1 gives blue with the happy image, and any other value
     * gives grey with the image unchanged; for example, status 0 only tints the background grey.
     */
    public void setAnswerStatus(int status) {
        switch (status) {
            case -1:
                // SRC_ATOP paints the colour over the drawable's existing pixels, keeping its
                // shape.
                mImgvPersonRevealBg.getDrawable()
                        .setColorFilter(ContextCompat.getColor(getContext(), R.color.rin_red), PorterDuff.Mode.SRC_ATOP);
                setPersonIcon(mCharacter.getmIdAngry());
                break;
            case 1:
                mImgvPersonRevealBg.getDrawable()
                        .setColorFilter(ContextCompat.getColor(getContext(), R.color.rin_blue), PorterDuff.Mode.SRC_ATOP);
                setPersonIcon(mCharacter.getmIdHappy());
                break;
            default:
                mImgvPersonRevealBg.getDrawable()
                        .setColorFilter(ContextCompat.getColor(getContext(), R.color.rin_grey), PorterDuff.Mode.SRC_ATOP);
                break;
        }
        Animator bgScaleXAnimation = ObjectAnimator.ofFloat(mImgvPersonRevealBg, "scaleX", 0, 1);
        bgScaleXAnimation.setDuration(400);
        Animator bgScaleYAnimation = ObjectAnimator.ofFloat(mImgvPersonRevealBg, "scaleY", 0, 1);
        bgScaleYAnimation.setDuration(400);
        // Shown, then scaled from zero to full size on both axes over 400 ms, so the colour
        // appears to grow out from behind the image.
        mImgvPersonRevealBg.setVisibility(View.VISIBLE);
        try {
            bgScaleXAnimation.start();
            bgScaleYAnimation.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPersonIcon(int resourceId) {
        // Picasso loads asynchronously, so the image may appear after this method returns.
        Picasso.get().load(resourceId).into(mImgvPersonIcon);
    }

    public void setCharacter(CharacterConvo character) {
        mCharacter = character;
        // Shows the neutral image at once; a null character throws a NullPointerException here.
        setPersonIcon(mCharacter.getmIdNeutral());
    }
}
