/*
 * Runs one round of the plane-themed game inside ThemeActivity. It sets up the hill backdrop that
 * lives in the activity layout, animates it in, and then asks the activity listener to start the
 * game with this fragment. The activity reports back through the FragmentInterface methods:
 * correct and wrong are passed on to the listener, while endGame records the outcome and calls
 * replaceFragment. replaceFragment picks one of three endings: a placement popup followed by a
 * loading transition, a fixed dialog when the shared ThemeViewModel is in testing-out mode, or a
 * slide of the backdrop followed by a GameOverFragment. The activity's noScrollingImageView flag
 * chooses between animated ScrollingImageView hills and static images, and each place that touches
 * the hills checks that flag again.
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
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.lesson.Interfaces;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.lesson.ThemeViewModel;
import com.zensatra.rinapp.supportClasses.LoadingFragment;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;
import com.zensatra.rinapp.supportClasses.TTSManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class FlyGameFragment extends BaseFragment implements Interfaces.FragmentInterface {
    /**
     * Proceed button from the activity layout; it is hidden in the placement ending before moving
     * on.
     */
    private FloatingActionButton fab;
    private LinearLayout supportLayout;
    private String setId;
    /**
     * endGame sets hasWon, and replaceFragment and its animation callback read it. isPlacement is
     * read from ThemeActivity on view creation and selects the popup ending.
     */
    private boolean hasWon, isPlacement;
    /**
     * The host activity, cast to ThemeListener in onAttachToContext; it receives startGame, right
     * and wrong along with this fragment.
     */
    private Interfaces.ThemeListener mCallback;
    /**
     * Host activity, assigned on attach and again in onCreateView; most views used here are looked
     * up in its layout rather than in this fragment's.
     */
    private FragmentActivity activity;
    /**
     * Refers to this fragment so that lambdas and listeners can pass it to the listener.
     */
    private Fragment mFragment;
    /**
     * Animated hills, used only when ThemeActivity.noScrollingImageView is false; the ImageView
     * set below is used otherwise, so each view creation assigns only one of the two sets.
     */
    private ScrollingImageView backHill, midHill, frontHill;
    private ImageView imageBackHill, imageMidHill, imageFrontHill;
    /**
     * planeThemeScroll holds the scrolling hills and planeThemeLayout the static ones;
     * planeGamePage comes from this fragment's layout, and its height sets how far the backdrop
     * slides at the end.
     */
    private FrameLayout planeGamePage, planeThemeLayout, planeThemeScroll;
    private RelativeLayout backgroundLayout;

    /**
     * Created when the placement popup is dismissed and reversed three seconds later.
     */
    private LoadingFragment mLoadFragment;
    /**
     * Obtained with the activity as owner, so the same instance is shared with anything else that
     * asks the activity for it; only isTestingOut is read here.
     */
    private ThemeViewModel themeViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.plane_game_fragment, container, false);
        Constants.tagScreen(this.getClass().getSimpleName());

        activity = new WeakReference<>(getActivity()).get();

        themeViewModel = ViewModelProviders.of(activity).get(ThemeViewModel.class);

        if (getArguments() != null)
            setId = getArguments().getString("setId");

        // Assumes the host is a ThemeActivity; the cast throws for any other host.
        isPlacement = ((ThemeActivity) activity).isPlacement();

        fab = activity.findViewById(R.id.proceed_fab);
        planeGamePage = view.findViewById(R.id.plane_game_page);
        // Scrolling mode: show the container of the ScrollingImageView hills, which already start
        // scrolling from their own constructor.
        if (activity != null && !(((ThemeActivity) activity).noScrollingImageView)) {
            planeThemeScroll = activity.findViewById(R.id.plane_theme_scroll);
            frontHill = activity.findViewById(R.id.frontHill);
            midHill = activity.findViewById(R.id.midHill);
            backHill = activity.findViewById(R.id.backHill);

            planeThemeScroll.setVisibility(View.VISIBLE);
        } else {
            // Static mode: load each hill drawable into its ImageView with Picasso and show that
            // container instead.
            planeThemeLayout = activity.findViewById(R.id.plane_theme_layout);
            imageFrontHill = activity.findViewById(R.id.image_frontHill);
            Picasso.get().load(R.drawable.front_hill).into(imageFrontHill);
            imageMidHill = activity.findViewById(R.id.image_midHill);
            Picasso.get().load(R.drawable.mid_hill).into(imageMidHill);
            imageBackHill = activity.findViewById(R.id.image_backHill);
            Picasso.get().load(R.drawable.back_hill).into(imageBackHill);

            planeThemeLayout.setVisibility(View.VISIBLE);
        }
        supportLayout = view.findViewById(R.id.supportLayout);
        backgroundLayout = activity.findViewById(R.id.background_layout);
        RelativeLayout commonLayout = activity.findViewById(R.id.common_layout);

        // Created on the main thread here, so every delayed step below runs on the UI thread in
        // the order of its delay.
        Handler handler = new Handler();
        mFragment = this;

        commonLayout.setVisibility(View.VISIBLE);

        // Bounce the hills in from back to front, staggered at 70, 170 and 290 ms, each with the
        // bounce animation and an OvershootInterpolator of tension 0.7.
        if (activity != null && !(((ThemeActivity) activity).noScrollingImageView)) {
            handler.postDelayed(new AnimRunnable(activity.getApplicationContext(), backHill
                    , new OvershootInterpolator(0.7f), R.anim.bounce), 70);
            handler.postDelayed(new AnimRunnable(activity.getApplicationContext(), midHill
                    , new OvershootInterpolator(0.7f), R.anim.bounce), 170);
            handler.postDelayed(new AnimRunnable(activity.getApplicationContext(), frontHill
                    , new OvershootInterpolator(0.7f), R.anim.bounce), 290);

        } else {
            handler.postDelayed(new AnimRunnable(activity.getApplicationContext(), imageBackHill
                    , new OvershootInterpolator(0.7f), R.anim.bounce), 70);
            handler.postDelayed(new AnimRunnable(activity.getApplicationContext(), imageMidHill
                    , new OvershootInterpolator(0.7f), R.anim.bounce), 170);
            handler.postDelayed(new AnimRunnable(activity.getApplicationContext(), imageFrontHill
                    , new OvershootInterpolator(0.7f), R.anim.bounce), 290);
        }

        // Show the support layout at 470 ms, after the front hill has begun its bounce.
        handler.postDelayed(() -> supportLayout.setVisibility(View.VISIBLE), 470);

        handler.postDelayed(() -> {
        }, 500);

        // At 500 ms, start the hills again and hand this fragment to the listener to begin the
        // game. start does nothing if a hill is already scrolling. Any exception is printed, and
        // the calls after it are skipped.
        handler.postDelayed(() -> {
            try {
                if (activity != null && !(((ThemeActivity) activity).noScrollingImageView)) {
                    backHill.start();
                    frontHill.start();
                    midHill.start();
                }

                mCallback.startGame(mFragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 500);

        return view;
    }

    /**
     * Both attach overloads feed into onAttachToContext; the Activity overload below does so only
     * below API 23 (M).
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        onAttachToContext(context);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen view named "fly game" to the application's default analytics tracker each
        // time the fragment resumes.
        Tracker mTracker = ((ApplicationClass) activity.getApplication()).getDefaultTracker();
        mTracker.setScreenName("fly game");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Keeps the context as the host activity when it is a FragmentActivity. It also requires that
     * host to implement ThemeListener and rethrows a failed cast with a message naming the
     * activity.
     */
    private void onAttachToContext(Context context) {
        mFragment = this;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;

        }
        try {
            mCallback = (Interfaces.ThemeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ThemeListener");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called with the round's result. It hides the questions container, stops the back hill in
     * scrolling mode and moves on through replaceFragment. A win and a loss take the same steps
     * here and differ only later, through hasWon.
     */
    @Override
    public void endGame(boolean hasWon) {
        this.hasWon = hasWon;
        activity.findViewById(R.id.questions_container).setVisibility(View.INVISIBLE);

        if (!hasWon) {

            if (activity != null && !(((ThemeActivity) activity).noScrollingImageView)) {
                backHill.stop();
            }

            replaceFragment();

        } else {
            if (activity != null && !(((ThemeActivity) activity).noScrollingImageView)) {
                backHill.stop();
            }

            replaceFragment();
        }
    }

    /**
     * correct and wrong pass the answer's argument to the matching listener method along with this
     * fragment.
     */
    @Override
    public void correct(String arg1) {
        mCallback.right(mFragment, arg1);
    }

    @Override
    public void wrong(String arg1) {
        mCallback.wrong(mFragment, arg1);
    }

    /**
     * Chooses the ending: placement is checked first, then testing out, and otherwise the
     * game-over slide runs. Any exception on the way is printed and the ending is abandoned.
     */
    private void replaceFragment() {
        try {

            if (isPlacement) {
                BlurredPopup popup = BlurredPopup.newInstance();
                popup.show(activity.getSupportFragmentManager(), "dialog");
                // Nothing moves on until the popup is dismissed; only then is a LoadingFragment
                // placed in the container.
                popup.setOnDismissListener(dialogInterface -> {
                    if (activity != null) {
                        if (activity.getSupportFragmentManager() != null) {
                            mLoadFragment = LoadingFragment.newInstance(activity.getSupportFragmentManager()
                                    , R.id.container);
                        }
                        // After a fixed 3000 ms, hide the fab, reverse the loading and let
                        // ThemeActivity advance to its next fragment.
                        new Handler().postDelayed(() -> {
                            fab.hide();
                            mLoadFragment.reverseLoading();
                            if (activity instanceof ThemeActivity) {
                                ((ThemeActivity) activity).goToNextFragment();
                            }
                        }, 3000);
                    }

                });
            } else if (activity != null && themeViewModel.isTestingOut()) {
                //testing out has a popup over that level
                int alertType = 2;
                String title = getResources().getText(R.string.congrats_ending_page).toString(), contentText = getString(R.string.move_to_higher_level);

                // A loss switches to alert type 3 with the nice-try title and the stay-at-level
                // text; a win keeps type 2 with the congratulation and move-up text.
                if (!hasWon) {
                    alertType = 3;
                    title = getResources().getText(R.string.nicetry_ending_page).toString();
                    contentText = getString(R.string.stay_level_practice);
                }
                // Not cancellable and shown without a cancel button, so confirm is the only way
                // out. Confirm stops speech, plays the button sound, dismisses the dialog and
                // leaves through ThemeActivity.backPressedOverride.
                SweetAlertDialog sDialog = new SweetAlertDialog(getContext(), alertType);
                sDialog.setCancelable(false);
                sDialog.showCancelButton(false);
                sDialog.setTitleText(title)
                        .setContentText(contentText)
                        .setConfirmText((String) getResources().getText(R.string.ok))
                        .setConfirmClickListener(sweetAlertDialog -> {
                            TTSManager.getInstance().stop();
                            Constants.playRawFile(R.raw.button);
                            sweetAlertDialog.dismissWithAnimation();
                            ((ThemeActivity) activity).backPressedOverride();
                        });

                sDialog.show();

            } else {

                // Game-over path: show the background layout in light green before the backdrop
                // slides.
                backgroundLayout.setVisibility(View.VISIBLE);
                backgroundLayout.setBackgroundResource(R.color.light_green);

                if (activity != null && !(((ThemeActivity) activity).noScrollingImageView)) {

                    // Slide the hill layer up by the page height minus the front hill height, over
                    // 800 ms with an anticipate-overshoot curve. For example, a 1200 px page and a
                    // 300 px front hill give translationY -900.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(planeThemeScroll, "translationY"
                            , -(planeGamePage.getHeight() - frontHill.getHeight()));
                    animator.setInterpolator(new AnticipateOvershootInterpolator(0.7f));
                    animator.setDuration(800);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            // Restart the back hill that endGame stopped, then replace the
                            // container with a GameOverFragment. It carries this fragment's
                            // arguments plus the result and the set id.
                            backHill.start();
                            Fragment mFragment = new GameOverFragment();
                            Bundle b = getArguments();

                            if (b == null) {
                                b = new Bundle();
                            }
                            b.putBoolean("hasWon", hasWon);
                            b.putString("setID", setId);
                            b.putInt("setNo", b.getInt("setNo"));

                            mFragment.setArguments(b);

                            // commitAllowingStateLoss lets the replace go through even after the
                            // activity state has been saved, but that change is then not restored.
                            if (activity != null)
                                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment)
                                        .commitAllowingStateLoss();


                        }
                    });
                    animator.start();

                } else {
                    // Same slide and hand-off for the static backdrop, measured against the static
                    // front hill image; there is no scrolling back hill to restart here.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(planeThemeLayout, "translationY"
                            , -(planeGamePage.getHeight() - imageFrontHill.getHeight()));
                    animator.setInterpolator(new AnticipateOvershootInterpolator(0.7f));
                    animator.setDuration(800);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            Fragment mFragment = new GameOverFragment();
                            Bundle b = getArguments();

                            if (b == null) {
                                b = new Bundle();
                            }
                            b.putBoolean("hasWon", hasWon);
                            b.putString("setId", setId);

                            mFragment.setArguments(b);

                            if (activity != null)
                                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment)
                                        .commitAllowingStateLoss();


                        }
                    });
                    animator.start();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
