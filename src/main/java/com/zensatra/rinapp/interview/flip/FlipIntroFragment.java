/*
 * Builds an animated intro screen for the flip section. Once the page is first laid out, it places
 * each view at a percentage of the page's measured size, plays entrance animations, and spins six
 * wheel images without end once the icon has scaled in. The proceed control works in two stages
 * chosen by clickCount. When a "flip" guide text exists, the first tap slides the description out
 * and the guide in. A later tap plays a short press effect and then replaces the flip container
 * with FlipMainFragment. Animators added to runningAnimators are cancelled when the view is
 * destroyed.
 */
package com.zensatra.rinapp.interview.flip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.supportClasses.TouchMovementMethod;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlipIntroFragment extends BaseFragment {

    LinearLayout flipDescLayout;
    LinearLayout flipTimeLiveLayout;
    FrameLayout flipProceedLayout;
    Typeface tfRegular;
    TextView flipProceedButton;
    TextView flipGuideScreenText;
    View flipviewLineOne;
    View flipviewLineTwo;
    AppCompatTextView flipDescText;

    /**
     * 0 means the guide step is still pending. 1 or more means the next tap opens the main flip
     * screen. It is set during view creation and advanced only when the guide slide-in animation
     * ends.
     */
    private int clickCount = 0 ;
    private String flipGuideScreen = "";

    private RelativeLayout flipIntroPage;
    private ImageView flipTopWheel1;
    private ImageView flipTopWheel2;
    private ImageView flipTopWheel3;
    private ImageView flipBottomWheel1;
    private ImageView flipBottomWheel2;
    private ImageView flipBottomWheel3;
    private TextView flipTitleText;
    private ImageView flipIntroIcon;
    /**
     * Holds only the icon's Y-scale animator and the endlessly repeating wheel rotations, so
     * onDestroyView can stop them. The other entrance animators are finite and are not kept here.
     */
    private final List<ObjectAnimator> runningAnimators = new ArrayList<>();



    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without attaching it to the container, because the fragment manager
        // adds the returned view itself.
        final View rootView = inflater.inflate(R.layout.fragment_flip_intro,container,false);
        Constants.tagScreen("flip intro page");

        flipDescLayout = (LinearLayout) rootView.findViewById(R.id.flip_desc_layout);
        flipTimeLiveLayout = (LinearLayout) rootView.findViewById(R.id.flip_time_live_section);
        flipProceedLayout = (FrameLayout) rootView.findViewById(R.id.flip_proceed_layout);
        flipIntroIcon = (ImageView) rootView.findViewById(R.id.flip_intro_icon);
        Picasso.get().load(R.drawable.flip_intro_icon).into(flipIntroIcon);
        flipTitleText = (TextView) rootView.findViewById(R.id.flip_title_text);
        flipviewLineOne = rootView.findViewById(R.id.flip_view_line1);
        flipviewLineTwo = rootView.findViewById(R.id.flip_view_line2);
        flipDescText = (AppCompatTextView) rootView.findViewById(R.id.flip_desc_text);
        flipIntroPage = (RelativeLayout) rootView.findViewById(R.id.flip_intro_page);
        flipTopWheel1 = (ImageView) rootView.findViewById(R.id.top_wheel1);
        flipTopWheel2 = (ImageView) rootView.findViewById(R.id.top_wheel2);
        flipTopWheel3 = (ImageView) rootView.findViewById(R.id.top_wheel3);
        flipBottomWheel1 = (ImageView) rootView.findViewById(R.id.bottom_wheel1);
        flipBottomWheel2 = (ImageView) rootView.findViewById(R.id.bottom_wheel2);
        flipBottomWheel3 = (ImageView) rootView.findViewById(R.id.bottom_wheel3);

        flipGuideScreenText = (TextView) rootView.findViewById(R.id.flip_guide_screen_text);
        flipProceedButton = (TextView) rootView.findViewById(R.id.flip_proceed_button);
        flipGuideScreenText.setMovementMethod(new TouchMovementMethod());

        // The font file path comes from a string resource, and a Typeface is created from the
        // app's assets on each view creation.
        tfRegular = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.titillium_regular));

        flipGuideScreenText.setTypeface(tfRegular);
        flipDescText.setTypeface(tfRegular);

        // A null, empty, or literal "null" (any case) guide entry skips the guide stage by
        // starting clickCount at 1. Any exception during the lookup does the same, so the proceed
        // button always leads somewhere.
        try {
            flipGuideScreen = Constants.guideMap.get("flip");
            if (flipGuideScreen == null || flipGuideScreen.equalsIgnoreCase("") || flipGuideScreen.equalsIgnoreCase("null")) {
                clickCount = 1;
            }else {
                flipGuideScreenText.setText(flipGuideScreen);
                // The button reads "next" because a guide step comes before the start tap.
                flipProceedButton.setText(getResources().getText(R.string.next));
            }
        }catch (Exception e){
            e.printStackTrace();
            clickCount = 1;
        }

        // Heights and widths are zero before layout, so positioning waits for the first global
        // layout. The listener removes itself first, because the setY and requestLayout calls
        // below trigger further layout passes that would otherwise rerun this block and restart
        // the animations.
        flipIntroPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                flipIntroPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Integer math multiplies before dividing so the percentage keeps precision, and
                // the result is truncated. For example, a height of 1599 gives 1599*18/100 = 287.
                flipTitleText.setY(flipIntroPage.getHeight()*18/100);
                flipTitleText.invalidate();
                flipTitleText.requestLayout();

                // The top wheels cluster around x = 75% of the width and y = 20% of the height.
                // Wheel1 sits above that point, wheel2 to its left, and wheel3 below, each offset
                // by a wheel size divided by 1.2. With a page height of 1600 and a wheel height of
                // 120, wheel1's y is 320 - 100 = 220.
                flipTopWheel1.setY((flipIntroPage.getHeight() * 20/100) - flipTopWheel1.getHeight()/1.2f);
                flipTopWheel1.setX(flipIntroPage.getWidth() * 75/100);
                flipTopWheel1.invalidate();
                flipTopWheel1.requestLayout();

                flipTopWheel2.setY(flipIntroPage.getHeight() * 20/100);
                flipTopWheel2.setX((flipIntroPage.getWidth() * 75/100) - flipTopWheel2.getWidth()/1.2f);
                flipTopWheel2.invalidate();
                flipTopWheel2.requestLayout();

                // The vertical offset uses wheel2's height, not wheel3's own.
                flipTopWheel3.setY((flipIntroPage.getHeight() * 20/100) + flipTopWheel2.getHeight()/1.2f);
                flipTopWheel3.setX(flipIntroPage.getWidth() * 75/100);
                flipTopWheel3.invalidate();
                flipTopWheel3.requestLayout();

                // The bottom cluster mirrors the top one at 70% height and 10% width. Wheel2 is
                // shifted right by its width/1.5, so a page width of 900 and a wheel width of 90
                // give 90 + 60 = 150.
                flipBottomWheel1.setY((flipIntroPage.getHeight() * 70/100) - flipBottomWheel1.getHeight()/1.2f);
                flipBottomWheel1.setX(flipIntroPage.getWidth() * 10/100);
                flipBottomWheel1.invalidate();
                flipBottomWheel1.requestLayout();

                flipBottomWheel2.setY(flipIntroPage.getHeight() * 70/100);
                flipBottomWheel2.setX((flipIntroPage.getWidth() * 10/100) + flipBottomWheel2.getWidth()/1.5f);
                flipBottomWheel2.invalidate();
                flipBottomWheel2.requestLayout();

                flipBottomWheel3.setY((flipIntroPage.getHeight() * 70/100) + flipBottomWheel2.getHeight()/1.2f);
                flipBottomWheel3.setX(flipIntroPage.getWidth() * 10/100);
                flipBottomWheel3.invalidate();
                flipBottomWheel3.requestLayout();

                flipIntroIcon.setY(flipIntroPage.getHeight() * 28/100);
                flipIntroIcon.invalidate();
                flipIntroIcon.requestLayout();

                flipDescLayout.setY(flipIntroPage.getHeight() * 60/100);
                // Looks up the same view as flipDescText again and fixes its height at 11% of the
                // page height.
                rootView.findViewById(R.id.flip_desc_text).getLayoutParams().height = (flipIntroPage.getHeight() * 11/100);
                flipDescLayout.invalidate();
                flipDescLayout.requestLayout();

                // The guide text is placed just below the description block's top (62% against
                // 60%) and given 24% of the height. It is revealed there by the first tap while
                // the description slides away.
                flipGuideScreenText.setY(flipIntroPage.getHeight() * 62/100);
                flipGuideScreenText.getLayoutParams().height = (flipIntroPage.getHeight() * 24/100);
                flipGuideScreenText.invalidate();
                flipGuideScreenText.requestLayout();

                flipTimeLiveLayout.setY(flipIntroPage.getHeight() * 75/100);
                flipTimeLiveLayout.invalidate();
                flipTimeLiveLayout.requestLayout();

                // Each of the two line views takes a third of the page width. Integer division
                // truncates, so a width of 1000 gives 333.
                flipviewLineOne.getLayoutParams().width = flipIntroPage.getWidth()/3;
                flipviewLineTwo.getLayoutParams().width = flipIntroPage.getWidth()/3;

                flipProceedLayout.setY(flipIntroPage.getHeight() * 87/100);
                flipProceedLayout.getLayoutParams().height = (flipIntroPage.getHeight() * 8/100);
                flipProceedLayout.invalidate();
                flipProceedLayout.requestLayout();

                // Runs after all positions are set, so the scale and fade animations play at the
                // final places.
                startAnimation();
            }
        });

        flipProceedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCount == 0) {
                    // Disabling the control blocks repeat taps during the one-second transition.
                    // It is enabled again only in the guide animation's end callback.
                    flipProceedLayout.setEnabled(false);
                    // The target translation is the page's left edge minus the view's own width.
                    // With the page left at 0 and a view width of 800, the view moves by -800, off
                    // the left side.
                    flipTimeLiveLayout.animate().translationX(flipIntroPage.getLeft()-flipTimeLiveLayout.getWidth()).setDuration(1000).withLayer().start();
                    flipDescLayout.animate().translationX(flipIntroPage.getLeft()-flipDescLayout.getWidth()).setDuration(1000).withLayer().start();
                    // The guide text is first pushed beyond the page's right edge by its own
                    // width, then made visible and animated back to translation 0, its laid-out
                    // spot, so it slides in from the right.
                    flipGuideScreenText.setTranslationX(flipIntroPage.getRight()+flipGuideScreenText.getWidth());
                    flipGuideScreenText.setVisibility(View.VISIBLE);
                    flipGuideScreenText.animate().translationX(0.0f).setDuration(1000).withLayer().setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            flipProceedLayout.setEnabled(true);
                            // Advancing the count makes the next tap take the start branch, and
                            // the label changes to match.
                            clickCount ++;
                            flipProceedButton.setText(R.string.start);
                        }
                    }).start();
                }else {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("label","start");
                    properties.put("context","FlipIntroIFragment");
                    Constants.tagEvent("ButtonClick",properties);
                    // Removing the listener lets the start branch run at most once, so repeated
                    // taps cannot queue several fragment replacements.
                    v.setOnClickListener(null);
                    Constants.playRawFile(R.raw.button);
                    // The press effect scales the control to 0.9 over 100 ms, then back to 1.0
                    // over the next 100 ms via a matching start delay. The whole effect takes
                    // about 200 ms.
                    ObjectAnimator scaleDown11 = ObjectAnimator.ofFloat(flipProceedLayout, "scaleX", 1.0f, 0.9f);
                    scaleDown11.setInterpolator(new AccelerateInterpolator());
                    scaleDown11.setDuration(100);

                    ObjectAnimator scaleDown12 = ObjectAnimator.ofFloat(flipProceedLayout, "scaleY", 1.0f, 0.9f);
                    scaleDown12.setInterpolator(new AccelerateInterpolator());
                    scaleDown12.setDuration(100);

                    final ObjectAnimator scaleUp11 = ObjectAnimator.ofFloat(flipProceedLayout, "scaleX", 0.9f, 1.0f);
                    scaleUp11.setStartDelay(100);
                    scaleUp11.setDuration(100);
                    ObjectAnimator scaleUp12 = ObjectAnimator.ofFloat(flipProceedLayout, "scaleY", 0.9f, 1.0f);
                    scaleUp12.setStartDelay(100);
                    scaleUp12.setDuration(100);
                    // The navigation listener is attached to scaleUp12, one of the two animators
                    // that finish last, so the screen changes only after the press effect
                    // completes.
                    scaleUp12.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            super.onAnimationEnd(animation);
                            // Turned or left during the press: no activity to replace in.
                            if (!isAdded()) return;
                            // Replaces whatever is in flip_container with a new FlipMainFragment,
                            // which ends this intro's view.
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.flip_container, new FlipMainFragment());
                            fragmentTransaction.commit();
                        }
                    });

                    try {
                        scaleDown11.start();
                        scaleDown12.start();
                        scaleUp11.start();
                        scaleUp12.start();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });

        return rootView;
    }

    /**
     * Starts every entrance animation at once. The description and the time-live section fade in
     * over 2 s, the title and icon scale from 0 over 1 s, and the proceed control fades in after a
     * 700 ms delay. The icon's Y scale ending is what starts the wheel spins.
     */
    private void startAnimation() {
        ObjectAnimator descAnim1 = ObjectAnimator.ofFloat(flipDescLayout, "alpha", 0.0f, 1.0f);
        descAnim1.setDuration(2000);

        ObjectAnimator descAnimTime1 = ObjectAnimator.ofFloat(flipTimeLiveLayout, "alpha", 0.0f, 1.0f);
        descAnimTime1.setDuration(2000);

        ObjectAnimator titleScaleUpX = ObjectAnimator.ofFloat(flipTitleText, "scaleX", 0.0f, 1.0f);
        titleScaleUpX.setDuration(1000);

        ObjectAnimator titleScaleUpY = ObjectAnimator.ofFloat(flipTitleText, "scaleY", 0.0f, 1.0f);
        titleScaleUpY.setDuration(1000);

        ObjectAnimator imageScaleUpX = ObjectAnimator.ofFloat(flipIntroIcon, "scaleX", 0.0f, 1.0f);
        imageScaleUpX.setDuration(1000);

        ObjectAnimator descAnim51 = ObjectAnimator.ofFloat(flipProceedLayout, "alpha", 0.0f, 1.0f);
        descAnim51.setDuration(1000);
        descAnim51.setStartDelay(700);
        // Visibility is switched on when the delayed fade actually begins, so the control appears
        // at alpha 0 and fades in rather than showing during the 700 ms wait.
        descAnim51.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationStart(animation);
                flipProceedLayout.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator imageScaleUpY = ObjectAnimator.ofFloat(flipIntroIcon, "scaleY", 0.0f, 1.0f);
        imageScaleUpY.setDuration(1000);
        // Tracked so onDestroyView can drop its end listener before cancelling, which keeps the
        // wheels from being started on a destroyed view.
        runningAnimators.add(imageScaleUpY);
        imageScaleUpY.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationEnd(animation);
                // Alternating signs make neighbouring wheels turn in opposite directions.
                rotateWheels(flipTopWheel1,180);
                rotateWheels(flipTopWheel2,-180);
                rotateWheels(flipTopWheel3,180);
                rotateWheels(flipBottomWheel1,-180);
                rotateWheels(flipBottomWheel2,180);
                rotateWheels(flipBottomWheel3,-180);
            }
        });
        try {
            descAnim51.start();
            imageScaleUpY.start();
            imageScaleUpX.start();
            titleScaleUpY.start();
            titleScaleUpX.start();
            descAnim1.start();
            descAnimTime1.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The single-value ofFloat animates rotation from its current value to rotateValue degrees. It
     * runs over 2 s at a linear rate and restarts endlessly, so 180 means a half turn every 2 s.
     * The sign sets the direction.
     */
    private void rotateWheels(ImageView wheels, int rotateValue){
        ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(wheels,"rotation",rotateValue);
        rotationAnimation.setDuration(2000);
        rotationAnimation.setInterpolator(new LinearInterpolator());
        rotationAnimation.setRepeatCount(ValueAnimator.INFINITE);
        runningAnimators.add(rotationAnimation);

        // The pivot is animated to the wheel's centre, computed with integer halves of its size,
        // so the spin turns around the middle. A wheel 121 px wide gets a pivot of 60.
        ObjectAnimator pivotRotX = ObjectAnimator.ofFloat(wheels,"pivotX", wheels.getWidth()/2);
        ObjectAnimator pivotRotY = ObjectAnimator.ofFloat(wheels,"pivotY", wheels.getHeight()/2);
        rotationAnimation.start();
        pivotRotX.start();
        pivotRotY.start();
    }

    /**
     * Listeners are removed before cancel, because cancelling fires end callbacks that would, for
     * the icon animator, start new wheel rotations. Clearing the list stops it from holding
     * animators for views that no longer exist if the view is created again.
     */
    @Override
    public void onDestroyView() {
        for (ObjectAnimator animator : runningAnimators) {
            animator.removeAllListeners();
            animator.cancel();
        }
        runningAnimators.clear();
        super.onDestroyView();
    }
}
