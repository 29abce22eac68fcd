/*
 * Animates two guns, green and red, that fire tiny bubbles at an answer option in a bubble game,
 * and reports back to the fragment when the shot is over. loadGuns must run first: it inflates the
 * gun layout, looks up the views every other method uses, spins and scales both guns in, and then
 * starts an endless side-to-side swing. pointGuns stops that swing, stores the chosen option id,
 * turns the guns toward the bubbleBottom view and saves a vertical offset in bubbleStartY.
 * shootGuns then plays a sound and fires five green bubbles for a correct answer, or vibrates and
 * fires five red ones. When the last bubble's option slide ends, the fragment gets onBubbleShoot
 * with true for green and false for red.
 */
package com.zensatra.rinapp.lesson.themes.BubbleShoot;

import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

class BubbleGunShoot {

    /**
     * Receives onBubbleShoot(true) or onBubbleShoot(false) once a volley ends or fails.
     */
    private BubbleGameFragment mFragment;
    private FragmentActivity mActivity;
    /**
     * The option view id saved by pointGuns; shootGuns looks it up to pick the view the bubbles
     * fly to.
     */
    private int mClickedId;
    private View mRootView;

    private ImageView greenGun, redGun, greenTinyBubbles, redTinyBubbles;
    /**
     * The endless swings started by gunPointingOptions; they stay null until the red gun's entry
     * animation ends, which is why pointGuns checks them before cancelling.
     */
    private RotateAnimation greenGunOptionPointing, redGunOptionPointing;
    private FrameLayout questionContainer;
    private RelativeLayout mainPage, bubbleBottom;
    /**
     * Rebuilt on every shot, so each list holds only the five bubbles of the latest volley.
     */
    private ArrayList<ImageView> greenBubbleList = new ArrayList<>();
    private ArrayList<ImageView> redBubbleList = new ArrayList<>();
    /**
     * Vertical offset in pixels that pointGuns computes from the aim slope; both bubble move
     * methods apply it as the starting translationY of each bubble.
     */
    private float bubbleStartY;

    BubbleGunShoot(BubbleGameFragment fragment, View parent) {
        mFragment = fragment;
        mActivity = fragment.getActivity();
        mRootView = parent;
    }

    /**
     * Aims at whatever bubbleBottom holds when called, which is the view found in loadGuns or the
     * option from the last shootGuns, not the view for clickedItem.
     */
    void pointGuns(final int clickedItem) {

        // Cancelling the endless swings first keeps them from fighting the aiming rotation started
        // below.
        if (greenGunOptionPointing != null) {
            greenGunOptionPointing.cancel();
        }

        if (redGunOptionPointing != null) {
            redGunOptionPointing.cancel();
        }

        mClickedId = clickedItem;

        // Uses the centre of the target and the top-centre of the green gun. Example: target
        // centre (500, 800) and gun point (100, 400) give a slope of 400 / 400 = 1.
        float bubbleBottomX = bubbleBottom.getX() + bubbleBottom.getWidth() / 2;
        float bubbleBottomY = bubbleBottom.getY() + bubbleBottom.getHeight() / 2;

        float pivotPointGreenX = greenGun.getX() + greenGun.getWidth() / 2;
        float pivotPointGreenY = greenGun.getY();

        // If the target centre lies straight above or below the gun point, the divisor is zero and
        // float division gives an infinite or NaN slope rather than an exception.
        float greenSlope = (bubbleBottomY - pivotPointGreenY) / (bubbleBottomX - pivotPointGreenX);

        float angle = greenSlope;
        angle = (angle + 0) / (1 + angle * 0);

        // atan turns the slope into an angle between -90 and 90 degrees, so a slope of 1 becomes
        // 45 degrees.
        angle = (float) Math.toDegrees(Math.atan(angle));

        float lengthTravelled = angle;
        // tan of the angle from atan gives back the slope, so bubbleStartY works out to slope
        // times 0.7 of the gun width. For slope 1 and a 200 px gun that is 140 px.
        double tanLen = Math.tan(Math.toRadians(lengthTravelled));

        tanLen = tanLen * (greenGun.getWidth() * 0.7f);
        bubbleStartY = (float) tanLen;
        // Pivots at a quarter of the width, the same point the entry and swing animations use.
        // setFillAfter keeps the gun at the aimed angle once it ends.
        RotateAnimation rotateGreenGun = new RotateAnimation(0.0f, angle, Animation.RELATIVE_TO_SELF, 0.25f, Animation.RELATIVE_TO_SELF, 0.5f);//give the angle then pivotx and y
        rotateGreenGun.setDuration(1500);
        rotateGreenGun.setFillAfter(true);
        rotateGreenGun.setInterpolator(new DecelerateInterpolator());
        greenGun.startAnimation(rotateGreenGun);

        // The red gun turns by the negative angle about a point three quarters across, so it
        // mirrors the green gun.
        RotateAnimation rotateRedGun = new RotateAnimation(0.0f, -angle, Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 0.5f);//give the angle then pivotx and y
        rotateRedGun.setDuration(1500);
        rotateRedGun.setInterpolator(new DecelerateInterpolator());
        rotateRedGun.setFillAfter(true);
        redGun.startAnimation(rotateRedGun);

    }

    void loadGuns() {
        // The gun container is searched in the fragment's root view, while questionContainer comes
        // from the activity. With no activity attached the method stops before inflating anything.
        FrameLayout gunContainer = mRootView.findViewById(R.id.bubblegun_container);

        if (mActivity == null)
            return;

        questionContainer = mActivity.findViewById(R.id.questions_container);

        // Clearing the container first means a second call replaces the guns instead of adding a
        // second pair.
        gunContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.game_bubble_guns, gunContainer);

        redGun = mRootView.findViewById(R.id.gun_red);
        greenGun = mRootView.findViewById(R.id.gun_green);
        mainPage = mRootView.findViewById(R.id.main_page);
        bubbleBottom = mRootView.findViewById(R.id.bubble_bottom);

        Picasso.get().load(R.drawable.greengun).into(greenGun);
        Picasso.get().load(R.drawable.redgun).into(redGun);

        greenGun.setVisibility(View.VISIBLE);
        redGun.setVisibility(View.VISIBLE);

        AnimationSet greenGunAppear = new AnimationSet(true);
        // The green gun spins forward a full turn while it grows from nothing. The red one below
        // spins backward, so the pair appear as mirror images.
        RotateAnimation rotateGunGreen = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.25f, Animation.RELATIVE_TO_SELF, 0.5f);//give the angle then pivotx and y
        rotateGunGreen.setDuration(1000);
        ScaleAnimation scaleGunGreenAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleGunGreenAnim.setDuration(1000);
        greenGunAppear.addAnimation(rotateGunGreen);
        greenGunAppear.addAnimation(scaleGunGreenAnim);
        greenGun.startAnimation(greenGunAppear);

        AnimationSet redGunAppear = new AnimationSet(true);
        RotateAnimation rotateGunRed = new RotateAnimation(360f, 0.0f, Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 0.5f);//give the angle then pivotx and y
        rotateGunRed.setDuration(1000);
        ScaleAnimation scaleGunRedAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleGunRedAnim.setDuration(1000);
        redGunAppear.addAnimation(rotateGunRed);
        redGunAppear.addAnimation(scaleGunRedAnim);
        // Delaying the red gun by 200 ms staggers the two entries. Only the red set has a
        // listener, so the swing begins about 1200 ms after this call.
        redGunAppear.setStartOffset(200);
        redGun.startAnimation(redGunAppear);

        redGunAppear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starts the idle swing only after the red entry has finished, so the swing does
                // not replace the entry animation on screen.
                gunPointingOptions();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void gunPointingOptions() {

        // Each gun swings out by 90 degrees and back forever in opposite directions. The red one
        // starts 500 ms later, so the two guns are out of phase.
        greenGunOptionPointing = new RotateAnimation(0.0f, -(90), Animation.RELATIVE_TO_SELF, 0.25f, Animation.RELATIVE_TO_SELF, 0.5f);//give the angle then pivotx and y
        greenGunOptionPointing.setDuration(1000);
        greenGunOptionPointing.setRepeatCount(Animation.INFINITE);
        greenGunOptionPointing.setRepeatMode(Animation.REVERSE);
        greenGun.startAnimation(greenGunOptionPointing);

        redGunOptionPointing = new RotateAnimation(0.0f, 90, Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 0.5f);//give the angle then pivotx and y
        redGunOptionPointing.setDuration(1000);
        redGunOptionPointing.setStartOffset(500);
        redGunOptionPointing.setRepeatCount(Animation.INFINITE);
        redGunOptionPointing.setRepeatMode(Animation.REVERSE);
        redGun.startAnimation(redGunOptionPointing);

    }

    private void bubbleShoot() {

        // Each bubble is 14 by 14 px, set against the right edge of the green gun and pushed down
        // by half the gun's height so it leaves from the barrel.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(14, 14);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.gun_green);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.gun_green);
        params.addRule(RelativeLayout.ALIGN_END, R.id.gun_green);

        int height = greenGun.getHeight();
        params.setMargins(0, height / 2, 0, 0);

        // All five bubbles share one params object, so they are stacked on the same spot until
        // greenBubbleMove spreads their paths.
        greenBubbleList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            greenTinyBubbles = new ImageView(mActivity);
            greenTinyBubbles.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.green_bubbles));
            mainPage.addView(greenTinyBubbles, params);
            greenBubbleList.add(greenTinyBubbles);
        }

        // Waits for the next layout pass, when the new bubbles have positions, before reading
        // their X and Y. greenTinyBubbles is the last bubble made, the same view the listener is
        // added to, so the listener removes itself after one call.
        greenBubbleList.get(greenBubbleList.size() - 1).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        greenTinyBubbles.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        greenBubbleMove();
                    }
                });
    }

    private void greenBubbleMove() {

        // Falls back to the layout's bubble_bottom if shootGuns found no view for the clicked id.
        if (bubbleBottom == null) {
            bubbleBottom = mRootView.findViewById(R.id.bubble_bottom);
        }

        ObjectAnimator bubbleBottomAnimX = null;
        int width;

        try {
            width = mainPage.getWidth();
            float bubbleBottomStartX = bubbleBottom.getX();
            // Splits the space from the target's left edge to the page's right edge into five
            // steps, one per bubble. Example: page width 1000 and target X 500 give 100 px each.
            float segment = (width - bubbleBottomStartX) / 5;

            for (ImageView individualBubbles : greenBubbleList) {
                // The field bubbleStartY is applied here; the local of the same name two lines
                // down reads getY, which already includes this translation.
                individualBubbles.setTranslationY(bubbleStartY);
                final int bubbleIndex = greenBubbleList.indexOf(individualBubbles);
                float bubbleStartX = individualBubbles.getX();
                float bubbleStartY = individualBubbles.getY();

                // Bubble i lands at the target's left edge plus 9.5 percent of its width plus i
                // steps. Example: target X 500, width 100, step 100 gives 509.5 for bubble 0 and
                // 809.5 for bubble 3.
                float bubbleFinalX = bubbleBottom.getX() + bubbleBottom.getWidth() * 0.095f + (bubbleIndex * segment);
                // Adds questionContainer's top, which turns the target's Y inside the question
                // area into a Y on the main page.
                float bubbleFinalY = bubbleBottom.getY() + questionContainer.getTop() + bubbleBottom.getHeight() / 2;

                float actualBubbleFinalX = bubbleFinalX;
                float actualBubbleFinalY = bubbleFinalY;

                // The width is multiplied and halved in integer math before the float division.
                // Example: step 100 and width 100 give 100 / 300 * 360 = 120 degrees, and bubble i
                // turns the target to 120 * (i + 1).
                float finalBubbleGunRotate = (segment / (bubbleBottom.getWidth() * 6 / 2)) * 360;
                AnimatorSet bubbleShooting = new AnimatorSet();

//Move the bubble to the Bubble bottom
                ObjectAnimator bubbleAnim1 = ObjectAnimator.ofFloat(individualBubbles, "X", bubbleFinalX);
                bubbleAnim1.setInterpolator(new LinearInterpolator());
                bubbleAnim1.setDuration(300);

                ObjectAnimator bubbleAnim2 = ObjectAnimator.ofFloat(individualBubbles, "Y", bubbleFinalY);
                bubbleAnim2.setInterpolator(new LinearInterpolator());
                bubbleAnim2.setDuration(300);

                // In the second phase the bubble flies left to minus the page width, so it leaves
                // the screen.
                ObjectAnimator bubbleAnim3 = ObjectAnimator.ofFloat(individualBubbles, "X", -mainPage.getWidth());
                bubbleAnim3.setInterpolator(new LinearInterpolator());
                bubbleAnim3.setDuration(300);

                // Sets the exit Y on a line through the bubble's start and its landing point,
                // scaled by the landing X and shifted by the landing Y.
                ObjectAnimator bubbleAnim5 = ObjectAnimator.ofFloat(individualBubbles, "Y", (((actualBubbleFinalY - bubbleStartY) / (actualBubbleFinalX - bubbleStartX)) * actualBubbleFinalX) + actualBubbleFinalY);
                bubbleAnim5.setInterpolator(new LinearInterpolator());
                bubbleAnim5.setDuration(300);

                // The target slides right by i + 1 steps from its X when this line runs. Every
                // bubble's set drives the same view, so later sets take over its position and
                // rotation.
                bubbleBottomAnimX = ObjectAnimator.ofFloat(bubbleBottom, "X", bubbleBottom.getX() + (segment * (bubbleIndex + 1)));
                bubbleBottomAnimX.setInterpolator(new LinearInterpolator());
                bubbleBottomAnimX.setDuration(300);

                ObjectAnimator bubbleGunRotation = ObjectAnimator.ofFloat(bubbleBottom, "rotation", finalBubbleGunRotate * (bubbleIndex + 1));
                bubbleGunRotation.setInterpolator(new LinearInterpolator());
                bubbleGunRotation.setDuration(300);

                // Two phases of 300 ms: first the bubble moves to the target in X and Y together,
                // then it flies off while the target slides and spins.
                bubbleShooting.play(bubbleAnim1).with(bubbleAnim2);
                bubbleShooting.play(bubbleAnim3).after(bubbleAnim2);
                bubbleShooting.play(bubbleBottomAnimX).after(bubbleAnim2);
                bubbleShooting.play(bubbleBottomAnimX).with(bubbleGunRotation);
                bubbleShooting.play(bubbleAnim3).with(bubbleAnim5);

                // Bubble i starts 150 ms after the one before, so the five sets begin at 0, 150,
                // 300, 450 and 600 ms.
                bubbleShooting.setStartDelay(greenBubbleList.indexOf(individualBubbles) * 150);

                // Raises the target and both guns above the new bubbles so the bubbles pass behind
                // them.
                bubbleBottom.bringToFront();
                greenGun.bringToFront();
                redGun.bringToFront();

                try {
                    bubbleShooting.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // After the loop this holds the last bubble's target slide, the one with the 600 ms
            // delay, so it ends after all the others. Its end marks the end of the whole volley.
            ObjectAnimator during = bubbleBottomAnimX;
            if (during != null) {
                during.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mFragment.onBubbleShoot(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        } catch (Exception e) {
            // Any exception while setting up still reports the shot, so the fragment goes on even
            // when no bubbles are animated.
            e.printStackTrace();
            mFragment.onBubbleShoot(true);
        }

    }

    private void WrongBubbleShoot() {

        // Red bubbles start at the red gun's left edge, half its height down, on the opposite side
        // from the green ones.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(14, 14);
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.gun_red);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.gun_red);
        int height = redGun.getHeight();
        params.setMargins(0, height / 2, 0, 0);

        redBubbleList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            redTinyBubbles = new ImageView(mActivity);
            redTinyBubbles.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.red_bubbles));
            mainPage.addView(redTinyBubbles, params);
            redBubbleList.add(redTinyBubbles);
        }

        // Same one-pass layout wait as the green volley; redTinyBubbles is the last bubble made,
        // the one the listener is added to.
        redBubbleList.get(redBubbleList.size() - 1).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        redTinyBubbles.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        redBubbleMove();
                    }
                });

    }

    private void redBubbleMove() {

        if (bubbleBottom == null) {
            bubbleBottom = mRootView.findViewById(R.id.bubble_bottom);
        }
        ObjectAnimator bubbleBottomAnimX = null;
        int width;
        try {
            width = mainPage.getWidth();
            float bubbleBottomStartX = bubbleBottom.getX();
            float segment = (width - bubbleBottomStartX) / 5;

            for (ImageView individualRedBubbles : redBubbleList) {
                individualRedBubbles.setTranslationY(bubbleStartY);
                final int redIndex = redBubbleList.indexOf(individualRedBubbles);
                float bubbleRedStartX = individualRedBubbles.getX();
                float bubbleRedStartY = individualRedBubbles.getY();


                // Red landing points run right to left: the right edge of the target less 9.5
                // percent of its width, minus i steps. Example: X 500, width 100, step 100 gives
                // 590.5 for bubble 0 and 190.5 for bubble 4.
                float bubbleFinalRedX = bubbleBottom.getX() + bubbleBottom.getWidth() * 0.905f - (redIndex * segment);
                float bubbleFinalRedY = bubbleBottom.getY() + bubbleBottom.getHeight() / 2 + questionContainer.getTop();

                // The slope uses start X minus landing X, so the sign is flipped against the usual
                // dy/dx. The line below carries that slope from the landing point on to the page's
                // right edge.
                float slopeRedBubble = (bubbleFinalRedY - bubbleRedStartY) / (bubbleRedStartX - bubbleFinalRedX);

                // Example: slope 0.5, page width 1000, landing X 590.5 and landing Y 800 give an
                // exit Y of 0.5 * 409.5 + 800 = 1004.75.
                float actualFinalRedY = slopeRedBubble * (width - bubbleFinalRedX) + bubbleFinalRedY;
                float actualFinalRedX = width;

                float finalBubbleGunRotate = (segment / (bubbleBottom.getWidth() * 6 / 2)) * 360;

                AnimatorSet bubbleShooting = new AnimatorSet();

//Move the bubble to the Bubble bottom
                ObjectAnimator bubbleAnim1 = ObjectAnimator.ofFloat(individualRedBubbles, "X", bubbleFinalRedX);
                bubbleAnim1.setInterpolator(new LinearInterpolator());
                bubbleAnim1.setDuration(300);

                ObjectAnimator bubbleAnim2 = ObjectAnimator.ofFloat(individualRedBubbles, "Y", bubbleFinalRedY);
                bubbleAnim2.setInterpolator(new LinearInterpolator());
                bubbleAnim2.setDuration(300);

                // The red exit runs to the page's right edge. No interpolator is set here, unlike
                // the other animators.
                ObjectAnimator bubbleAnim3 = ObjectAnimator.ofFloat(individualRedBubbles, "X", actualFinalRedX);
                bubbleAnim3.setDuration(300);

                ObjectAnimator bubbleAnim5 = ObjectAnimator.ofFloat(individualRedBubbles, "Y", actualFinalRedY);
                bubbleAnim5.setInterpolator(new LinearInterpolator());
                bubbleAnim5.setDuration(300);

                // The target slides left by i + 1 steps and turns the negative angle, the mirror
                // of the green volley.
                bubbleBottomAnimX = ObjectAnimator.ofFloat(bubbleBottom, "X", bubbleBottom.getX() - (segment * (redIndex + 1)));
                bubbleBottomAnimX.setInterpolator(new LinearInterpolator());
                bubbleBottomAnimX.setDuration(300);


                ObjectAnimator bubbleGunRotation = ObjectAnimator.ofFloat(bubbleBottom, "rotation", -finalBubbleGunRotate * (redIndex + 1));
                bubbleGunRotation.setInterpolator(new LinearInterpolator());
                bubbleGunRotation.setDuration(300);

                bubbleShooting.play(bubbleAnim1).with(bubbleAnim2);
                bubbleShooting.play(bubbleAnim3).after(bubbleAnim2);
                bubbleShooting.play(bubbleBottomAnimX).after(bubbleAnim2);
                bubbleShooting.play(bubbleBottomAnimX).with(bubbleGunRotation);
                bubbleShooting.play(bubbleAnim3).with(bubbleAnim5);

                bubbleShooting.setStartDelay(redBubbleList.indexOf(individualRedBubbles) * 150);

                bubbleBottom.bringToFront();
                greenGun.bringToFront();
                redGun.bringToFront();

                try {
                    bubbleShooting.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ObjectAnimator during = bubbleBottomAnimX;
            if (during != null) {
                during.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // false tells the fragment that this volley followed a wrong answer.
                        mFragment.onBubbleShoot(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            mFragment.onBubbleShoot(false);
        }

    }

    void shootGuns(boolean rightClick) {

        // Looks up the view saved by pointGuns, so pointGuns must run before this. That view
        // becomes the target both volleys move and spin.
        bubbleBottom = mActivity.findViewById(mClickedId);

        if (rightClick) {
            Constants.playRawFile(R.raw.sound_bubble_correct);
            bubbleShoot();
        } else {
            Constants.playRawFile(R.raw.bubble_shoot_wrong);
            // Vibration only happens on a wrong answer and only when the stored setting allows it.
            // A null vibrator service is skipped.
            if (StoreRetrieveDetails.getInstance().vibEnabled()) {
                Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(500);
                }
            }

            WrongBubbleShoot();
        }
    }
}
