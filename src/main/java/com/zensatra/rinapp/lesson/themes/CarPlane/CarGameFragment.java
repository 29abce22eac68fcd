/*
 * Runs a two-car race animation over a street scene owned by the host activity, then reports each
 * answer and the final result back to that activity. onCreateView uses the activity's
 * noScrollingImageView flag to pick one of two scenery sets: scrolling views or static images. It
 * measures the car offsets once the theme layout has been laid out. After one second it slides
 * both cars in, and it calls startGame on the listener when the right car's entry ends. The
 * activity then calls correct or wrong, and later endGame, which plays the exit sequence and
 * finally replaces the container with GameOverFragment.
 */
package com.zensatra.rinapp.lesson.themes.CarPlane;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.lesson.Interfaces;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

public class CarGameFragment extends BaseFragment implements Interfaces.FragmentInterface {
    /**
     * Set in onAttachToContext from the host activity; startGame, right and wrong are all
     * delivered through it, so it must be set before any animation ends.
     */
    Interfaces.ThemeListener mCallback;
    FrameLayout questionContainer;
    ImageView imageBackground;
    ImageView imageForeground;
    ImageView imageRoad;
    LinearLayout supportLayout;
    FrameLayout background;
    Handler handler;
    /**
     * rightCar advances on correct answers and drives off on a win; wrongCar advances on wrong
     * answers and drives off on a loss.
     */
    ImageView wrongCar, rightCar;
    ScrollingImageView scrollBackground;
    ScrollingImageView scrollForeground;
    ScrollingImageView scrollRoad;
    String setId;
    /**
     * Horizontal steps in pixels, computed once by setViewMargins after the first layout; each
     * answer adds one step to the matching car's translationX.
     */
    int rightOffset, wrongOffset;
    TextView answer1, answer2, answer3;
    FloatingActionButton fab;
    View rootView;
    private RelativeLayout themeLayout;
    private RelativeLayout backgroundLayout;
    private FrameLayout carThemeLayout;
    private FrameLayout carThemeScroll;
    /**
     * This fragment itself, kept so the anonymous listeners can pass it to the callback.
     */
    Fragment mFragment;

    /**
     * Last string passed to correct or wrong; it is handed back unchanged to the listener when the
     * car animation ends.
     */
    String wrongAns = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.car_game_fragment, container, false);
        handler = new Handler();
        Constants.tagScreen(getClass().getSimpleName());

        // The arguments bundle must be present; gameOver later reads setNo from the same bundle.
        setId = getArguments().getString("setId");
        rightCar = rootView.findViewById(R.id.car1);
        wrongCar = rootView.findViewById(R.id.car2);
        themeLayout = getActivity().findViewById(R.id.theme_layout);
        Picasso.get().load(R.drawable.right_car).into(rightCar);
        Picasso.get().load(R.drawable.wrong_car).into(wrongCar);
        // The cast assumes the host is ThemeActivity. When noScrollingImageView is false, the
        // activity's three ScrollingImageView layers are used. When it is true, static images are
        // loaded with Picasso instead. The same test is repeated in every later branch, so both
        // paths have to be changed together.
        if (getActivity() != null && !((ThemeActivity) getActivity()).noScrollingImageView) {
            carThemeScroll = getActivity().findViewById(R.id.car_theme_scroll);
            scrollBackground = getActivity().findViewById(R.id.scrolling_background);
            scrollForeground = getActivity().findViewById(R.id.scrolling_foreground);
            scrollRoad = getActivity().findViewById(R.id.scrolling_road);
            carThemeScroll.setVisibility(View.VISIBLE);
            // Scrolling is paused while the scenery bounces in; it restarts only when the right
            // car's entry animation ends.
            scrollRoad.stop();
            scrollForeground.stop();
            scrollBackground.stop();
        } else {
            carThemeLayout = getActivity().findViewById(R.id.car_theme_layout);
            imageBackground = getActivity().findViewById(R.id.image_background);
            Picasso.get().load(R.drawable.city_background).into(imageBackground);
            imageForeground = getActivity().findViewById(R.id.image_foreground);
            Picasso.get().load(R.drawable.city_foreground).into(imageForeground);
            imageRoad = getActivity().findViewById(R.id.image_road);
            Picasso.get().load(R.drawable.road_car).into(imageRoad);
            carThemeLayout.setVisibility(View.VISIBLE);
        }
        background = rootView.findViewById(R.id.back_car_game);
        questionContainer = getActivity().findViewById(R.id.questions_container);
        RelativeLayout common_layout = getActivity().findViewById(R.id.common_layout);
        backgroundLayout = getActivity().findViewById(R.id.background_layout);
        supportLayout = rootView.findViewById(R.id.supportLayout);
        fab = getActivity().findViewById(R.id.proceed_fab);
        answer1 = rootView.findViewById(R.id.answer1);
        answer2 = rootView.findViewById(R.id.answer2);
        answer3 = rootView.findViewById(R.id.answer3);
        common_layout.setVisibility(View.VISIBLE);
        // Car margins depend on the road height and background width, which are zero before
        // layout. The work therefore waits for the first global layout, and the listener removes
        // itself so it runs once.
        themeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                themeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Example: with a 200 px road, the right car's bottom margin becomes 60 px. With a
                // 1000 px background, a 150 px car and a zero left margin, its step is (1000 - 150
                // - 0) * 0.066 = 56 px.
                rightOffset = setViewMargins(rightCar, 0.30f, 0.066f);
                wrongOffset = setViewMargins(wrongCar, 0.65f, 0.166f);
            }
        });
        // The scenery layers bounce in staggered at 0, 100 and 200 ms: background, then
        // foreground, then road.
        if (getActivity() != null && !((ThemeActivity) getActivity()).noScrollingImageView) {
            handler.postDelayed(new AnimRunnable(getActivity().getApplicationContext(), scrollBackground, new OvershootInterpolator(0.8f), R.anim.bounce), 0);
            handler.postDelayed(new AnimRunnable(getActivity().getApplicationContext(), scrollForeground, new OvershootInterpolator(0.8f), R.anim.bounce), 100);
            handler.postDelayed(new AnimRunnable(getActivity().getApplicationContext(), scrollRoad, new OvershootInterpolator(0.8f), R.anim.bounce), 200);
        } else {
            handler.postDelayed(new AnimRunnable(getActivity().getApplicationContext(), imageBackground, new OvershootInterpolator(0.8f), R.anim.bounce), 0);
            handler.postDelayed(new AnimRunnable(getActivity().getApplicationContext(), imageForeground, new OvershootInterpolator(0.8f), R.anim.bounce), 100);
            handler.postDelayed(new AnimRunnable(getActivity().getApplicationContext(), imageRoad, new OvershootInterpolator(0.8f), R.anim.bounce), 200);
        }

        // After one second both cars become visible and slide in from the left. pixels is the
        // distance from the right car's left edge to the background's right edge, and each car
        // starts that far left of its layout position. The right car arrives in 700 ms and the
        // wrong car in 1200 ms.
        handler.postDelayed(() -> {
            rightCar.setVisibility(View.VISIBLE);
            wrongCar.setVisibility(View.VISIBLE);
            int pixels = background.getWidth() - rightCar.getLeft();

            final ObjectAnimator obj = ObjectAnimator.ofFloat(rightCar, "translationX", -pixels, 0);
            obj.setDuration(700);
            obj.setInterpolator(new LinearOutSlowInInterpolator());
            final ObjectAnimator obj2 = ObjectAnimator.ofFloat(wrongCar, "translationX", -pixels, 0);
            obj2.setInterpolator(new LinearOutSlowInInterpolator());
            obj2.setDuration(1200);
            try {
                obj.start();
                obj2.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            obj.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    // Schedules a two-argument AnimRunnable on the wrong car 400 ms after the
                    // right car's animation starts.
                    handler.postDelayed(new AnimRunnable(getActivity().getApplicationContext(), wrongCar), 400);
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    // When the right car lands, scrolling resumes (scrolling mode only) and the
                    // activity is told to start the game. The proceed button is then reset to full
                    // opacity and fades to half over one second. Any exception is printed and
                    // swallowed, which also skips the fade.
                    try {
                        if (getActivity() != null && !((ThemeActivity) getActivity()).noScrollingImageView) {
                            scrollBackground.start();
                            scrollRoad.start();
                            scrollForeground.start();
                        }
                        mCallback.startGame(mFragment);
                        fab.setAlpha(1f);
                        fab.animate().alpha(.5f).setDuration(1000).withLayer().start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                }
            });
        }, 1000);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen view named "car game" to the application's default analytics tracker each
        // time the fragment resumes.
        ApplicationClass application = (ApplicationClass) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("car game");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only below API 23 does this overload call onAttachToContext; onAttach(Context) above
        // calls it unconditionally.
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    /**
     * Stores this fragment and casts the host to ThemeListener. A FragmentActivity host that does
     * not implement the listener raises a ClassCastException naming the activity.
     */
    protected void onAttachToContext(Context activity) {
        mFragment = this;
        FragmentActivity mActivity = null;
        if (activity instanceof FragmentActivity) {
            mActivity = (FragmentActivity) activity;

        }
        try {
            mCallback = (Interfaces.ThemeListener) mActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(mActivity.toString() + " must implement ThemeListener");
        }
    }

    /**
     * Sets the view's bottom margin to factorBottom times the height of whichever road view is in
     * use. It returns factorRight times the free width to the view's right, which is background
     * width minus view width minus left margin. The FloatingActionButton branch instead sets the
     * top margin to 40% of the background height and the right margin to 14.2% of its width, and
     * returns 0.
     */
    private int setViewMargins(View view, float factorBottom, float factorRight) {
        if (view instanceof FloatingActionButton) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                    view.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, (int) (background.getHeight() *
                    .4), (int) (background.getWidth() * .142), layoutParams.bottomMargin);
            view.setLayoutParams(layoutParams);
            return 0;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                view.getLayoutParams();
        if (getActivity() != null && !((ThemeActivity) getActivity()).noScrollingImageView) {
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                    layoutParams.rightMargin, (int) (scrollRoad.getHeight() * factorBottom));
        } else {
            try {
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                        layoutParams.rightMargin, (int) (imageRoad.getHeight() * factorBottom));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        view.setLayoutParams(layoutParams);
        // The left margin read here is the one just reapplied, since only the bottom margin was
        // changed above.
        return (int) ((background.getWidth() - view.getWidth() - layoutParams.leftMargin) * factorRight);
    }


    @Override
    public void endGame(final boolean hasWon) {
        final ImageView fall, stay;
        questionContainer.setVisibility(View.INVISIBLE);

        if (!hasWon) {
            // The same sound plays for both outcomes; only the roles of the two cars differ.
            Constants.playRawFile(R.raw.sound_racing_car_goes);
            fall = rightCar;
            stay = wrongCar;
        } else {
            Constants.playRawFile(R.raw.sound_racing_car_goes);
            fall = wrongCar;
            stay = rightCar;
        }

        // The staying car moves right by the background width plus its own right edge, which puts
        // it past the right side of the screen.
        final ObjectAnimator obj = ObjectAnimator.ofFloat(stay, "translationX", background.getWidth() + stay.getRight());
        obj.setInterpolator(new AccelerateDecelerateInterpolator());
        obj.setDuration(800);
        obj.start();
        obj.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationEnd(animation);

                // Only after the staying car has left does the other car drop by the background
                // height plus its own height. AnticipateInterpolator gives it a small lift before
                // the fall.
                final ObjectAnimator object = ObjectAnimator.ofFloat(fall, "translationY", background.getHeight() + fall.getHeight());
                object.setInterpolator(new AnticipateInterpolator(0.7f));
                object.setDuration(800);
                object.start();

                try {
                    if (getActivity() != null && !((ThemeActivity) getActivity()).noScrollingImageView) {
                        // The road falls in step with the losing car.
                        final ObjectAnimator objectRoad = ObjectAnimator.ofFloat(scrollRoad, "translationY", background.getHeight() + scrollRoad.getHeight());
                        objectRoad.setInterpolator(new AnticipateInterpolator(0.7f));
                        objectRoad.setDuration(800);
                        objectRoad.start();
                    } else {
                        final ObjectAnimator objectRoad = ObjectAnimator.ofFloat(imageRoad, "translationY", background.getHeight() + imageRoad.getHeight());
                        objectRoad.setInterpolator(new AnticipateInterpolator(0.7f));
                        objectRoad.setDuration(800);
                        objectRoad.start();
                        objectRoad.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                super.onAnimationEnd(animation);
                                // In static mode the road image is also set to GONE once it has
                                // dropped.
                                imageRoad.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The backdrop turns black, and the scenery container rises by the fragment
                    // height minus the foreground height. Example: with an 1800 px root and a 400
                    // px foreground it moves up 1400 px. The end of this 800 ms animation triggers
                    // gameOver, so the next screen waits for the scenery to finish moving.
                    backgroundLayout.setVisibility(View.VISIBLE);
                    backgroundLayout.setBackgroundResource(R.color.black);
                    if (getActivity() != null && !((ThemeActivity) getActivity()).noScrollingImageView) {
                        final ObjectAnimator objectForeground = ObjectAnimator.ofFloat(carThemeScroll, "translationY", -(rootView.getHeight() - scrollForeground.getHeight()));
                        objectForeground.setInterpolator(new AnticipateOvershootInterpolator(0.7f));
                        objectForeground.setDuration(800);
                        objectForeground.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                super.onAnimationEnd(animation);
                                gameOver(hasWon);
                            }
                        });
                        objectForeground.start();
                    } else {
                        final ObjectAnimator objectForeground = ObjectAnimator.ofFloat(carThemeLayout, "translationY", -(rootView.getHeight() - imageForeground.getHeight()));
                        objectForeground.setInterpolator(new AnticipateOvershootInterpolator(0.7f));
                        objectForeground.setDuration(800);
                        objectForeground.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                super.onAnimationEnd(animation);
                                gameOver(hasWon);
                            }
                        });
                        objectForeground.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void gameOver(boolean hasWon) {
        Fragment fragment = new GameOverFragment();
        // This bundle is replaced by the next setArguments call, so GameOverFragment receives only
        // setId, hasWon and setNo.
        fragment.setArguments(getArguments());
        final Bundle arg = new Bundle();
        arg.putString("setId", setId);
        arg.putBoolean("hasWon", hasWon);
        arg.putInt("setNo", getArguments().getInt("setNo"));
        fragment.setArguments(arg);
        // commitAllowingStateLoss lets the switch happen even if the animation ends after the
        // activity has saved its state. No transaction runs when the fragment has no fragment
        // manager.
        if (getFragmentManager() != null)
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void correct(String wrongAns) {
        // Stores the string before animating so the end listener can pass it back.
        this.wrongAns = wrongAns;
        answerAnimation(true);
    }

    @Override
    public void wrong(String wrongAns) {
        this.wrongAns = wrongAns;
        answerAnimation(false);
    }

    /**
     * Moves the matching car forward by its offset over two seconds with a strong overshoot
     * (tension 5). The offsets add up: with rightOffset at 56 px, three correct answers leave the
     * right car at 168 px. Calls that overlap start from the current, still-moving translation.
     */
    public void answerAnimation(boolean correct) {
        final ObjectAnimator obj;
        if (correct) {
            obj = ObjectAnimator.ofFloat(rightCar, "translationX",
                    rightCar.getTranslationX() + rightOffset);
        } else {
            obj = ObjectAnimator.ofFloat(wrongCar, "translationX",
                    wrongCar.getTranslationX() + wrongOffset);
        }

        obj.setDuration(2000);
        obj.setInterpolator(new OvershootInterpolator(5f));
        try {
            obj.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        obj.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                // The listener is told right or wrong only after the car has stopped, passing this
                // fragment and the stored wrongAns.
                if (correct)
                    mCallback.right(mFragment, wrongAns);
                else
                    mCallback.wrong(mFragment, wrongAns);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }
        });
    }
}
