/*
 * Shows the completion screen for the interview speaking exercise. onCreateView reads the host
 * activity's intent extras and records the game as complete through StoreRetrieveDetails. It then
 * waits for the first layout pass to place each view at a fraction of the page height and play
 * staggered reveal animations. The submit button's click slides every view off screen and fades
 * the main layout. When that fade ends, it opens HomePageActivity with road-map details or tab
 * settings and hasFailed false, then finishes the activity.
 */
package com.zensatra.rinapp.interview.interviewSpeaking;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.RobotoBoldTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class InterviewSpeakingEndFragment extends BaseFragment {

    private ImageView endPageIcon;
    private ImageView submitEndButton;
    private RelativeLayout interviewSpeakingEndPage;
    private RobotoBoldTextView textCongrats;
    private AppCompatTextView textCompleted, textTeacher;
    private RelativeLayout intSpeakingEndMainLayout;
    /**
     * Copied from the intent extras in onCreateView and forwarded only when the home screen is
     * opened for the road-map case; badgePosition defaults to -1 and roadMapSetId to an empty
     * string when absent.
     */
    private String roadMapSetId;
    private int badgePosition, fromRoadMapPosition;

    public InterviewSpeakingEndFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View interviewSpeakingEnd = inflater.inflate(R.layout.fragment_interview_speaking_end, container, false);
        Constants.tagScreen("interview speaking end fragment");
        interviewSpeakingEndPage = (RelativeLayout) interviewSpeakingEnd.findViewById(R.id.interview_speak_end_page);
        textCongrats = (RobotoBoldTextView) interviewSpeakingEnd.findViewById(R.id.text_congrats);
        textCompleted = (AppCompatTextView) interviewSpeakingEnd.findViewById(R.id.text_complete);
        textTeacher = (AppCompatTextView) interviewSpeakingEnd.findViewById(R.id.text_teacher);
        intSpeakingEndMainLayout = (RelativeLayout)interviewSpeakingEnd.findViewById(R.id.speak_end_main_layout);
        // The font file is named by a string resource and applied only to the two secondary texts.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.titillium_regular));
        textCompleted.setTypeface(typeface);
        textTeacher.setTypeface(typeface);

        // No explicit default is given, so an absent extra yields 0.
        fromRoadMapPosition = getActivity().getIntent().getExtras().getInt("fromRoadMapPosition");
        badgePosition = getActivity().getIntent().getExtras().getInt("badgePosition", -1);
        roadMapSetId = getActivity().getIntent().getExtras().getString("roadMapSetId", "");

        endPageIcon = (ImageView) interviewSpeakingEnd.findViewById(R.id.end_page_icon);
        Picasso.get().load(R.drawable.interview_speaking_end_icon).into(endPageIcon);
        submitEndButton = (ImageView) interviewSpeakingEnd.findViewById(R.id.int_speak_end_button);
        Picasso.get().load(R.drawable.memorization_arrow).into(submitEndButton);

        // Completion is stored as soon as the view is created, before any animation or click. Its
        // key is the setId extra with "RE" appended, and the start-time extra is paired with the
        // current time.
        String startTime = getActivity().getIntent().getExtras().getString("startTime");
        String setId = getActivity().getIntent().getExtras().getString("setId");
        StoreRetrieveDetails.getInstance().storeGameCompletion(this, setId + "RE", true, null, "Talkback", 0, startTime, Constants.getCurrentTime());

        // Heights are zero until the page is laid out, so positioning and animation wait for the
        // first global layout.
        interviewSpeakingEndPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once because the callback fires on every layout pass; leaving it
                // would reset positions and restart all animations each time.
                interviewSpeakingEndPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Positions are integer percentages of the page height, multiplied before dividing
                // to keep precision. For a height of 1000 px the button sits at 850, the icon at
                // 200, the congratulations text at 400 and the teacher text at 550.
                submitEndButton.setY((interviewSpeakingEndPage.getHeight() * 85) / 100);
                submitEndButton.invalidate();
                submitEndButton.requestLayout();

                endPageIcon.setY((interviewSpeakingEndPage.getHeight() * 20) / 100);
                endPageIcon.invalidate();
                endPageIcon.requestLayout();

                textCongrats.setY((interviewSpeakingEndPage.getHeight() * 40) / 100);
                textCongrats.invalidate();
                textCongrats.requestLayout();

                textTeacher.setY((interviewSpeakingEndPage.getHeight() * 55) / 100);
                textTeacher.invalidate();
                textTeacher.requestLayout();

                // Subtracting the teacher text's height from its top stacks the completed text
                // directly above it: with a top of 550 and a teacher height of 60, it lands at
                // 490.
                textCompleted.setY((((interviewSpeakingEndPage.getHeight() * 55) / 100) - textTeacher.getHeight()));
                textCompleted.invalidate();
                textCompleted.requestLayout();

                // A rotationX of 90 shows the text edge-on; it then swings past flat to -25 and
                // settles at 0. Each view becomes visible only when its animator actually starts
                // after the delay.
                ObjectAnimator animation = ObjectAnimator.ofFloat(textTeacher, "rotationX", 90, 25, -25, 0);
                animation.setDuration(1000);
                animation.setStartDelay(1300);
                animation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        textTeacher.setVisibility(View.VISIBLE);
                    }
                });
                animation.start();

                // Start delays stagger the reveal: the completed text flips at 1000 ms, the
                // teacher text at 1300 ms and the button fades in at 1700 ms. Each lasts 1000 ms,
                // so the button is fully shown at 2700 ms.
                ObjectAnimator animation1 = ObjectAnimator.ofFloat(textCompleted, "rotationX", 90, 55, -25, 0);
                animation1.setDuration(1000);
                animation1.setStartDelay(1000);
                animation1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        textCompleted.setVisibility(View.VISIBLE);
                    }
                });
                animation1.start();

                ObjectAnimator animation2 = ObjectAnimator.ofFloat(submitEndButton, "alpha", 0, 1);
                animation2.setDuration(1000);
                animation2.setStartDelay(1700);
                animation2.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        submitEndButton.setVisibility(View.VISIBLE);
                    }
                });
                animation2.start();

                // Scale X and Y run together from zero with no delay; only the Y animator has a
                // listener, so the icon and congratulations text are revealed once rather than
                // twice.
                ObjectAnimator animationScaleX = ObjectAnimator.ofFloat(endPageIcon, "scaleX", 0, 1);
                animationScaleX.setDuration(1000);

                ObjectAnimator animationScaleY = ObjectAnimator.ofFloat(endPageIcon, "scaleY", 0, 1);
                animationScaleY.setDuration(1000);

                animationScaleY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationEnd(animation);
                        endPageIcon.setVisibility(View.VISIBLE);
                        textCongrats.setVisibility(View.VISIBLE);
                        // The text is set and collapsed to scale zero here, then grows back to
                        // full size over 700 ms with an overshoot while the icon begins to grow.
                        textCongrats.setText(getResources().getText(R.string.congrats));
                        textCongrats.setScaleX(0);
                        textCongrats.setScaleY(0);
                        textCongrats.animate().scaleX(1).setDuration(700).setInterpolator(new OvershootInterpolator()).withLayer().start();
                        textCongrats.animate().scaleY(1).setDuration(700).setInterpolator(new OvershootInterpolator()).withLayer().start();
                    }
                });
                // If starting throws, the error is printed and the click handler below is still
                // installed.
                try {
                    animationScaleX.start();
                    animationScaleY.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        submitEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is logged as a ButtonClick event before the exit animations start.
                Map<String, Object> eventData = new HashMap<>();
                eventData.put("label", "submit icon");
                eventData.put("context", "InterviewSpeakingEndFragment");
                Constants.tagEvent("ButtonClick", eventData);

                // translationY is an offset from each view's layout position. With a page top of
                // 0, the icon is shifted up by its own height; with a page bottom of 1000, the
                // lower views are pushed down by 1000 plus their height, carrying each out of
                // view.
                ObjectAnimator animation = ObjectAnimator.ofFloat(endPageIcon, "translationY", interviewSpeakingEndPage.getTop() - endPageIcon.getHeight());
                animation.setDuration(1000);
                animation.start();

                ObjectAnimator animation1 = ObjectAnimator.ofFloat(textCongrats, "translationY", interviewSpeakingEndPage.getTop() - textCongrats.getHeight());
                animation1.setDuration(1000);
                animation1.start();

                ObjectAnimator animationDown = ObjectAnimator.ofFloat(textCompleted, "translationY", interviewSpeakingEndPage.getBottom() + textCompleted.getHeight());
                animationDown.setDuration(1000);
                animationDown.start();

                ObjectAnimator animationDown1 = ObjectAnimator.ofFloat(textTeacher, "translationY", interviewSpeakingEndPage.getBottom() + textTeacher.getHeight());
                animationDown1.setDuration(1000);
                animationDown1.start();

                // All five slides last 1000 ms and start together, so the end of the button's
                // animator, the only one with a listener, marks the end of the whole exit.
                ObjectAnimator animationDown2 = ObjectAnimator.ofFloat(submitEndButton, "translationY", interviewSpeakingEndPage.getBottom() + submitEndButton.getHeight());
                animationDown2.setDuration(1000);

                animationDown2.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // After the slides, the main layout fades out over 300 ms before
                        // navigation.
                        ObjectAnimator animation1 = ObjectAnimator.ofFloat(intSpeakingEndMainLayout, "alpha", 1f, 0f);
                        animation1.setDuration(300);
                        animation1.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The fragment can be detached during the 1300 ms of exit
                                // animation, so navigation is skipped when there is no activity.
                                if (getActivity() == null) {
                                    return;
                                }
                                Intent rinAppWebsite = new Intent(getActivity(), HomePageActivity.class);
                                // The road-map branch returns to tab 2 with the fields captured
                                // earlier; otherwise tab 1 opens with its tabs shown.
                                if(getActivity().getIntent().getExtras().getBoolean("fromRoadMap", false)){
                                    rinAppWebsite.putExtra("tabno",2);
                                    rinAppWebsite.putExtra("fromRoadMapPosition", fromRoadMapPosition);
                                    rinAppWebsite.putExtra("badgePosition", badgePosition);
                                    rinAppWebsite.putExtra("roadMapSetId", roadMapSetId);
                                    rinAppWebsite.putExtra("fromRoadMap", true);
                                }else {
                                    rinAppWebsite.putExtra("tabno",1);
                                    rinAppWebsite.putExtra("showTabs", true);
                                }
                                // hasFailed false marks normal completion, the counterpart of the
                                // true sent when leaving through the activity's back-press dialog.
                                rinAppWebsite.putExtra("hasFailed", false);
                                startActivity(rinAppWebsite);
                                // Finishing the host activity ends the exercise, so pressing back
                                // on the home screen does not return to this end screen.
                                getActivity().finish();
                            }
                        });
                        animation1.start();

                    }
                });
                animationDown2.start();
            }
        });
        return interviewSpeakingEnd;
    }

}
