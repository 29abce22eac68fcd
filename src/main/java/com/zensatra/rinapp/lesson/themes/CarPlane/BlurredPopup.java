/*
 * A non-cancelable dialog fragment with a blurred background that asks the user to rate four
 * skills with star bars. Every lifecycle callback it overrides forwards to a
 * BlurDialogFragmentHelper, which is created in onCreate, so that callback must run before the
 * others touch mHelper. When the user taps the text, the handler reads the four ratings and blends
 * each one's share of the total with a stored ratio from Constants. It saves that map only when
 * some stars were given, plays a click sound and fades the rating layout out. It then tells the
 * helper to dismiss and destroy the blur.
 */
package com.zensatra.rinapp.lesson.themes.CarPlane;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.supportClasses.blurView.BlurDialogFragmentHelper;

import java.util.HashMap;

public class BlurredPopup extends DialogFragment
{
    RelativeLayout popPage, ratingLayout;
    View view;
    private BlurDialogFragmentHelper mHelper;
    private DialogInterface.OnDismissListener mOnDismissListener;
    TextView ratingTapText;
    RatingBar reading, listening, speaking, writing;
    /**
     * These star counts are filled on each tap, and totalScore is their sum, which becomes the
     * divisor for every skill's share.
     */
    int
            readingScore = 0,
            writingScore = 0, speakingScore = 0,
            listeningScore = 0, totalScore = 0;

    public static BlurredPopup newInstance() {
        BlurredPopup frag = new BlurredPopup();
        // With this set, a back press or a tap outside cannot close the popup, so closing depends
        // on code paths such as the tap handler.
        frag.setCancelable(false);
        return frag;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.mOnDismissListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHelper.onActivityCreated();
    }

    @Override
    public void onStart() {
        super.onStart();
        mHelper.onStart();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The helper is notified before any dismiss listener registered through
        // setOnDismissListener.
        mHelper.onDismiss();
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created here, because onActivityCreated, onStart and onDismiss all call it
        // and would fail on a null field.
        mHelper = new BlurDialogFragmentHelper(this);
        mHelper.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.blurred_popup, container, false);
        popPage = (RelativeLayout) view.findViewById(R.id.popup_page);
        ratingLayout = (RelativeLayout) view.findViewById(R.id.rating_layout);
        reading = (RatingBar) view.findViewById(R.id.reading_rating);
        writing = (RatingBar) view.findViewById(R.id.writing_rating);
        speaking = (RatingBar) view.findViewById(R.id.speaking_rating);
        listening = (RatingBar) view.findViewById(R.id.listening_rating);
        ratingTapText = (TextView) view.findViewById(R.id.rating_tap_text);
        // The listener is a field initialised when the fragment is constructed, so it is already
        // set by the time the view is inflated.
        ratingTapText.setOnClickListener(onClickRatingTapText);

        return view;
    }

    final View.OnClickListener onClickRatingTapText = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The stars the user gave each skill.
            readingScore = (int) reading.getRating();
            writingScore = (int) writing.getRating();
            speakingScore = (int) speaking.getRating();
            listeningScore = (int) listening.getRating();
            totalScore = speakingScore + readingScore + writingScore + listeningScore;

            // blend 40% of the rated share with 60% of the stored skill ratio
            HashMap<String, Integer> skillsRatio = new HashMap<String, Integer>() {{
                // For example, ratings of speaking 1, reading 2, writing 1 and listening 0 give a
                // total of 4 and a speaking share of 25. With a stored speaking ratio of 30, the
                // result is round(0.4·25 + 0.6·30) = 28.
                float percentSpeaking = (float) speakingScore / totalScore * 100;
                put("speaking", (int) Math.round(0.4 * percentSpeaking + 0.6 * Constants.skillsRatioConstants.get("speaking")));

                float percentReading = (float) readingScore / totalScore * 100;
                put("reading", (int) Math.round(0.4 * percentReading + 0.6 * Constants.skillsRatioConstants.get("reading")));

                float percentWriting = (float) writingScore / totalScore * 100;
                put("writing", (int) Math.round(0.4 * percentWriting + 0.6 * Constants.skillsRatioConstants.get("writing")));

                float percentListening = (float) listeningScore / totalScore * 100;
                put("listening", (int) Math.round(0.4 * percentListening + 0.6 * Constants.skillsRatioConstants.get("listening")));
            }};

            // When any stars were given, the blended map is saved under "skillsRatio" before the fade begins.
            if (totalScore > 0) {
                Constants.storeStaticValues(getActivity(), skillsRatio , "skillsRatio");
            }
            Constants.playRawFile(R.raw.button);
            // Resetting alpha to 1 makes each fade start from fully opaque.
            ratingLayout.setAlpha(1);
            ratingLayout.animate().alpha(0).setDuration(1000).withLayer().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Setting the layout to GONE at the end removes it from layout, so the
                    // invisible controls no longer take taps.
                    ratingLayout.setVisibility(View.GONE);
                }
            }).start();

            // These calls run immediately while the one-second fade is still in progress, and
            // nothing here dismisses the fragment itself.
            mHelper.onDismiss();
            mHelper.onDestroy();

        }
    };
}
