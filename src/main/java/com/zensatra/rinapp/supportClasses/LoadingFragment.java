/*
 * A full-screen loading overlay that is added on top of a caller's layout and later removed by its
 * own exit animation. newInstance adds the fragment into the given container and keeps the
 * manager. onCreateView inflates the layout, swallows clicks and starts an entry animation: the
 * logo grows, then the progress dots and message fade in. The caller then calls reverseLoading,
 * which waits according to startingTime and runs the reverse animation, ending with removal
 * through the stored manager. reverseLoading therefore depends on onCreateView having set
 * startingTime, activity and the views.
 */
package com.zensatra.rinapp.supportClasses;

import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.conversation.UberProgressView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class LoadingFragment extends BaseFragment {

    RelativeLayout loadingPage;
    FragmentManager fragmentManager;
    ImageView centerGuru;
    ImageView circleLoad;
    UberProgressView progressDots;
    TextView fetchData;
    View rootView;
    private FragmentActivity activity;
    private long startingTime;
    /**
     * Milliseconds that must pass from the start of the entry animation before the exit animation
     * may begin.
     */
    long TIMEALLOWED = 250;


    public LoadingFragment() {
        // empty constructor required
    }


    /**
     * The manager is held only in this field, not in the arguments bundle, and reverseAnimations
     * removes the fragment with it. commitAllowingStateLoss lets the add go through even after the
     * activity's state is saved, and the back stack entry is named "A".
     */
    public static LoadingFragment newInstance(FragmentManager fm, int layoutId) {
        LoadingFragment fragment = new LoadingFragment();
        fragment.setArguments(new Bundle());
        fragment.fragmentManager = fm;
        fm.beginTransaction().add(layoutId,fragment).addToBackStack("A").commitAllowingStateLoss();
        return fragment;
    }

    /**
     * inflate the view,set the animation
     *
     * @param savedInstanceState
     * @return rootview
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        try {
            // Drops views still animating out of the container; a failure here, such as a null
            // container, is only logged.
            container.clearDisappearingChildren();
        } catch (Exception ignored) {
            Timber.e(ignored);
        }
        // The WeakReference is dereferenced at once, so activity ends up as a plain strong
        // reference to the host activity.
        activity = new WeakReference<>(getActivity()).get();
         rootView = inflater.inflate(R.layout.loading_fragment, container, false);

        centerGuru = rootView.findViewById(R.id.center_zensatra_image);
        Picasso.get().load(R.drawable.rin_logo).into(centerGuru);
        circleLoad = rootView.findViewById(R.id.circle_load);

        progressDots = rootView.findViewById(R.id.progress_dots);
        fetchData = rootView.findViewById(R.id.fetchdata);
        loadingPage = rootView.findViewById(R.id.LoadingPage);
        // consume clicks so they don't reach the views underneath
        loadingPage.setOnClickListener(v -> {

        });
        zoomGuru();
        return rootView;
    }

    /**
     * Initial animations: zooms in the logo, then shows the progress dots and message
     */
    private void zoomGuru() {
        // reverseLoading measures elapsed time from this moment.
        startingTime = System.currentTimeMillis();
        loadingPage.setVisibility(View.VISIBLE);
        centerGuru.setVisibility(View.VISIBLE);
        AnimatorSet scaleTogether = new AnimatorSet();
        // Both axes go from 0 to 1.2 over 1000 ms, and the overshoot tension of 3 makes the logo
        // pass beyond 1.2 briefly before settling.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(centerGuru, "scaleX", 0.0f, 1.2f);
        scaleX.setDuration(1000);
        scaleX.setInterpolator(new OvershootInterpolator(3));
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(centerGuru, "scaleY", 0.0f, 1.2f);
        scaleY.setDuration(1000);
        scaleY.setInterpolator(new OvershootInterpolator(3));
        scaleTogether.playTogether(scaleX, scaleY);
        scaleTogether.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The dots and message appear only once the logo has finished growing.
                progressDots.setVisibility(View.VISIBLE);
                fetchData.setVisibility(View.VISIBLE);
                fetchData.setAlpha(0f);
                // The message fades in over 1000 ms while the animator below slides it 20 px in
                // from the left.
                fetchData.animate().alpha(1f).withLayer().setDuration(1000).start();
                ObjectAnimator textSlideAnim = ObjectAnimator.ofFloat(fetchData, "translationX", -20, 0);
                textSlideAnim.setDuration(1000);
                textSlideAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scaleTogether.start();
    }

    /**
     * call to reverse the animation and remove the loading screen
     */
    public void reverseLoading() {

        // For example, if this is called 100 ms after the start, 100 ≤ 250 and the exit is posted
        // after 150 ms; if it is called 600 ms after, the exit is posted after 2000 ms.
        long timeSpent = System.currentTimeMillis() - startingTime;
        if (timeSpent > TIMEALLOWED) {
            // A Handler built with no looper binds to the calling thread's looper, so this method
            // must be called on a thread that has one; runOnUiThread then moves the animation work
            // onto the UI thread.
            new Handler().postDelayed(() -> {
                if (activity != null) {
                    activity.runOnUiThread(() -> LoadingFragment.this.reverseAnimations());
                }
            }, 2000);
        } else {
            new Handler().postDelayed(() -> {
                if (activity != null) {
                    activity.runOnUiThread(() -> LoadingFragment.this.reverseAnimations());
                }
            }, TIMEALLOWED - timeSpent);
        }
    }

    private void reverseAnimations() {
        // The exit mirrors the entry in reverse: the message fades out first, then the other views
        // hide and the logo shrinks.
        fetchData.setAlpha(1f);
        fetchData.animate().alpha(0f).withLayer().setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);
                circleLoad.setVisibility(View.INVISIBLE);
                progressDots.setVisibility(View.INVISIBLE);
                fetchData.setVisibility(View.INVISIBLE);
                // Shrinks the logo from 1.2 to 0 over 1000 ms with the default interpolator,
                // undoing the entry scale.
                AnimatorSet reverseScaleTogether = new AnimatorSet();
                ObjectAnimator reverseScaleX = ObjectAnimator.ofFloat(centerGuru, "scaleX", 1.2f, 0.0f);
                reverseScaleX.setDuration(1000);
                ObjectAnimator reverseScaleY = ObjectAnimator.ofFloat(centerGuru, "scaleY", 1.2f, 0.0f);
                reverseScaleY.setDuration(1000);
                reverseScaleTogether.playTogether(reverseScaleX, reverseScaleY);
                reverseScaleTogether.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removal goes through the manager stored by newInstance; any exception
                        // from the commit is logged and swallowed.
                        if (activity != null) {
                            try {
                                fragmentManager.beginTransaction().remove(LoadingFragment.this).commitAllowingStateLoss();
                            } catch(Exception ignored) {
                                Timber.e(ignored);
                            }
                        }


                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                reverseScaleTogether.start();
            }
        }).start();
    }

    @Override
    public void onDestroyView() {

        // Removes each child fragment before the view hierarchy is torn down.
        if (getChildFragmentManager().getFragments() != null) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
        super.onDestroyView();
    }

    /**
     * fetchData is set only in onCreateView, so text passed in before then is dropped.
     */
    public void setMessageText(String s) {
        if(fetchData != null) {
            fetchData.setText(s);
        }
    }
}
