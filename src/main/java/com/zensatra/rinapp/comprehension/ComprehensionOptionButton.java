/*
 * A compound option button that inflates a layout holding a Button and a mask ImageView into
 * itself and forwards text and clicks to the inner Button. A click reports this wrapper as its
 * source. To show an answer result, it sets the mask to a correct or wrong drawable and plays a
 * show animation followed by a reverse animation on the Button, and the caller's listener observes
 * only the reverse animation.
 */
package com.zensatra.rinapp.comprehension;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zensatra.rinapp.R;

public class ComprehensionOptionButton extends RelativeLayout {
    private Button mBtn;
    private ImageView mImgvAnswerStatus;

    public ComprehensionOptionButton(Context context) {
        super(context);
        init(null);
    }

    public ComprehensionOptionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ComprehensionOptionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public ComprehensionOptionButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.comprehension_option_button_view, this);

        // The inflated layout's root becomes this view's first child, so the inner views are
        // looked up under it.
        RelativeLayout rootView = (RelativeLayout) getChildAt(0);

        mBtn = rootView.findViewById(android.R.id.button1);
        mBtn.setText("Option Button");
        mImgvAnswerStatus = rootView.findViewById(R.id.mask);
    }

    public String getText() {
        return mBtn.getText().toString();
    }

    public void setText(String text) {
        mBtn.setText(text);
    }

    /**
     * Listeners are attached to the inner Button but receive this wrapper, so callers can cast the
     * source to ComprehensionOptionButton. Each call replaces the earlier listener, and a null
     * listener leaves a handler that does nothing.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mBtn.setOnClickListener(v -> {
            if (onClickListener != null)
                onClickListener.onClick(ComprehensionOptionButton.this);
        });
    }

    public void showAnswerStatusAsWrong(Animation.AnimationListener listener) {
        mImgvAnswerStatus.setImageResource(R.drawable.comprehension_option_button_wrong_bg);
        animateBtnForAnswerStatus(listener);
    }

    public void showAnswerStatusAsCorrect(Animation.AnimationListener listener) {
        mImgvAnswerStatus.setImageResource(R.drawable.comprehension_option_button_correct_bg);
        animateBtnForAnswerStatus(listener);
    }

    /**
     * Two phases both keep their end state through fillAfter. The caller's listener is attached
     * only to the reverse phase, so its onAnimationEnd runs after the whole show-and-hide
     * sequence.
     */
    private void animateBtnForAnswerStatus(Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.show_comprehension_option_answer_status);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.show_comprehension_option_answer_status_reverse);
                animation1.setFillAfter(true);
                animation1.setAnimationListener(listener);
                mBtn.startAnimation(animation1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mBtn.startAnimation(animation);
    }

}
