/*
 * Builds the memorization intro screen and hands off to MemorizationMainFragment. onCreateView
 * inflates the scrolling layout, or the plain-image layout if that inflation throws. Once the page
 * is first laid out, it places each section at a fixed share of the page height and animates it
 * in. The proceed button then runs a two-step flow held in clickCount: if guide text exists, the
 * first tap slides the guide in, and the next tap plays a press effect and replaces this fragment.
 * onResume reports a screen view to analytics.
 */
package com.zensatra.rinapp.memorization;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.supportClasses.TouchMovementMethod;
import com.zensatra.rinapp.supportClasses.VScrollingImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class MemorizationIntroFragment extends BaseFragment {


    private TextView memorizationTitleText;
    AppCompatTextView memorizationDescText;
    private TextView memProceedButton;
    private ImageView memorizationIntroIcon;
    private VScrollingImageView memorizationScrollView;
    private RelativeLayout memorizationIntroPage;
    private TextView memGuideScreenText;

    /**
     * Set only when the scrolling layout fails to inflate. In that case memorizationScrollView is
     * never looked up and stays null, so every use of it is guarded by this flag.
     */
    private boolean noScrollingImageView = false;
    private String memGuideScreen = "";
    /**
     * Holds 0 while the guide step is still pending and 1 once the next tap should leave the
     * screen. It is set to 1 up front when there is no guide text, and raised to 1 only after the
     * guide slide-in finishes.
     */
    private int clickCount = 0;
    View viewLineOne, viewLineTwo, rootView;

    LinearLayout memorizationDescLayout, memTimeLiveLayout;
    FrameLayout memorizationProceedLayout;
    Typeface tfRegular;


    public MemorizationIntroFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Any exception from inflating the scrolling layout falls back to the alternate layout
        // instead of crashing the fragment. The flag records which layout is in use for the rest
        // of the method.
        try {
            rootView = inflater.inflate(R.layout.fragment_memorization_intro, container, false);
        } catch (Exception e) {
            rootView = inflater.inflate(R.layout.fragment_memorization_intro_no_scroll, container, false);
            noScrollingImageView = true;
            Timber.e(e);
        }

        memorizationDescLayout = (LinearLayout) rootView.findViewById(R.id.mem_desc_layout);

        memTimeLiveLayout = (LinearLayout) rootView.findViewById(R.id.time_live_section);
        memorizationProceedLayout = (FrameLayout) rootView.findViewById(R.id.memorization_proceed_layout);
        memorizationIntroIcon = (ImageView) rootView.findViewById(R.id.memorization_intro_icon);
        Picasso.get().load(R.drawable.memorization_intro_icon).into(memorizationIntroIcon);
        memorizationTitleText = (TextView) rootView.findViewById(R.id.memorization_title_text);
        viewLineOne = (View) rootView.findViewById(R.id.view_line1);
        viewLineTwo = (View) rootView.findViewById(R.id.view_line2);
        memorizationDescText = (AppCompatTextView) rootView.findViewById(R.id.memorization_desc_text);
        memProceedButton = (TextView) rootView.findViewById(R.id.mem_proceed_button);

        if (!noScrollingImageView) {
            memorizationScrollView = (VScrollingImageView) rootView.findViewById(R.id.memorization_scrolling_image);
        } else {
            // The fallback layout shows the same scroll image as a still ImageView loaded through
            // Picasso.
            ImageView memorizationImageView = (ImageView) rootView.findViewById(R.id.memorization_image);
            Picasso.get().load(R.drawable.memorization_scroll_image).into(memorizationImageView);
        }
        memorizationIntroPage = (RelativeLayout) rootView.findViewById(R.id.memorization_intro_page);
        // Typefaces
        tfRegular = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.titillium_regular));

        Constants.tagScreen("Memorization intro fragment");
        memorizationDescText.setTypeface(tfRegular);
        memGuideScreenText = (TextView) rootView.findViewById(R.id.mem_guide_screen_text);
        memGuideScreenText.setTypeface(tfRegular);
        memGuideScreenText.setMovementMethod(new TouchMovementMethod());
        try {
            memGuideScreen = Constants.guideMap.get("mem");
            // A null value, an empty string or the literal text "null" all count as no guide. In
            // those cases clickCount becomes 1, the button keeps its layout label, and the first
            // tap goes straight to the main screen. The catch below does the same if the lookup
            // throws.
            if (memGuideScreen != null && !memGuideScreen.equalsIgnoreCase("") && !memGuideScreen.equalsIgnoreCase("null")) {
                memGuideScreenText.setText(memGuideScreen);
                memProceedButton.setText(getResources().getText(R.string.next));
            } else
                clickCount = 1;

        } catch (Exception e) {
            e.printStackTrace();
            clickCount = 1;
        }

        // Scrolling is held still during the intro; the listener on animator6 restarts it once the
        // icon has finished scaling in.
        if (!noScrollingImageView)
            memorizationScrollView.stop();
        // Heights and widths are zero before the first layout pass, so positioning waits for it.
        // The listener removes itself first, so the requestLayout calls below don't run this code
        // again.
        memorizationIntroPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                memorizationIntroPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Each position is a percentage of the page height, multiplied before dividing so
                // the integer math keeps precision. For a 1000 px page: title at 150, icon 250,
                // description 550 (text 110 tall), guide 600 (250 tall), time section 780, proceed
                // button 900. For a 1234 px page the title lands at 15*1234/100 = 185.
                memorizationTitleText.setY(15 * memorizationIntroPage.getHeight() / 100);
                memorizationTitleText.invalidate();
                memorizationTitleText.requestLayout();
                memorizationIntroIcon.setY(25 * memorizationIntroPage.getHeight() / 100);
                memorizationIntroIcon.invalidate();
                memorizationIntroIcon.requestLayout();

                memorizationDescLayout.setY(55 * memorizationIntroPage.getHeight() / 100);
                // Only the layout params are changed here; the new height takes effect with the
                // requestLayout on the description layout just after.
                rootView.findViewById(R.id.memorization_desc_text).getLayoutParams().height = 11 * memorizationIntroPage.getHeight() / 100;

                memorizationDescLayout.invalidate();
                memorizationDescLayout.requestLayout();

                memGuideScreenText.setY(60 * memorizationIntroPage.getHeight() / 100);
                memGuideScreenText.getLayoutParams().height = 25 * memorizationIntroPage.getHeight() / 100;
                memGuideScreenText.invalidate();
                memGuideScreenText.requestLayout();

                memTimeLiveLayout.setY(78 * memorizationIntroPage.getHeight() / 100);
                memTimeLiveLayout.invalidate();
                memTimeLiveLayout.requestLayout();

                // The two divider lines are each a third of the page width, for example 360 px on
                // a 1080 px page.
                viewLineOne.getLayoutParams().width = memorizationIntroPage.getWidth() / 3;
                viewLineTwo.getLayoutParams().width = memorizationIntroPage.getWidth() / 3;

                memorizationProceedLayout.setY(90 * memorizationIntroPage.getHeight() / 100);
                memorizationProceedLayout.invalidate();
                memorizationProceedLayout.requestLayout();

                // All the intro animations last 1000 ms and start together: the description and
                // time sections fade in while the title and icon scale up from zero.
                ObjectAnimator animator = ObjectAnimator.ofFloat(memorizationDescLayout, "alpha", 0.0f, 1.0f);
                animator.setDuration(1000);
                try {
                    animator.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ObjectAnimator animator2 = ObjectAnimator.ofFloat(memTimeLiveLayout, "alpha", 0.0f, 1.0f);
                animator2.setDuration(1000);
                try {
                    animator2.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ObjectAnimator animator3 = ObjectAnimator.ofFloat(memorizationTitleText, "scaleX", 0, 1.0f);
                animator3.setDuration(1000);
                try {
                    animator3.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ObjectAnimator animator4 = ObjectAnimator.ofFloat(memorizationTitleText, "scaleY", 0, 1.0f);
                animator4.setDuration(1000);
                try {
                    animator4.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ObjectAnimator animator5 = ObjectAnimator.ofFloat(memorizationIntroIcon, "scaleX", 0, 1.0f);
                animator5.setDuration(1000);
                try {
                    animator5.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ObjectAnimator animator6 = ObjectAnimator.ofFloat(memorizationIntroIcon, "scaleY", 0, 1.0f);
                animator6.setDuration(1000);
                // Attached to the last icon animation so the image starts scrolling only after the
                // intro has settled.
                animator6.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (!noScrollingImageView)
                            memorizationScrollView.start();
                    }
                });
                try {
                    animator6.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The button is made visible first, and then its alpha animates from 0 to 1.
                memorizationProceedLayout.setVisibility(View.VISIBLE);
                ObjectAnimator animator7 = ObjectAnimator.ofFloat(memorizationProceedLayout, "alpha", 0.0f, 1.0f);
                animator7.setDuration(1000);
                animator7.start();

            }
        });
        memorizationProceedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guide step. The button is disabled so repeated taps can't start a second slide.
                // The time and description sections move left by the page's left edge minus their
                // own width, which puts them just off screen. The guide text starts past the right
                // edge and slides to translation 0.
                if (clickCount == 0) {
                    memorizationProceedLayout.setEnabled(false);
                    memTimeLiveLayout.animate().translationX(memorizationIntroPage.getLeft() - memTimeLiveLayout.getWidth()).setDuration(1000).withLayer().start();
                    memorizationDescLayout.animate().translationX(memorizationIntroPage.getLeft() - memorizationDescLayout.getWidth()).setDuration(1000).withLayer().start();
                    memGuideScreenText.setTranslationX(memorizationIntroPage.getRight() + memGuideScreenText.getWidth());
                    memGuideScreenText.setVisibility(View.VISIBLE);
                    // ViewPropertyAnimator reports to the framework animator listener, not the
                    // nineoldandroids one used elsewhere in this class.
                    memGuideScreenText.animate().translationX(0).setDuration(1000).withLayer().setListener(new android.animation.AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(android.animation.Animator animation) {
                            super.onAnimationEnd(animation);
                            // Re-enabling, advancing the step and relabelling the button all wait
                            // for the slide to end, so a tap can only proceed once the guide is
                            // fully in place.
                            memorizationProceedLayout.setEnabled(true);
                            clickCount++;
                            memProceedButton.setText(R.string.start);
                        }
                    }).start();
                } else {
                    Constants.tagScreen("memorization proceed button");
                    // Removing the listener on the first exit tap means further taps can't queue
                    // more transitions while the press effect runs.
                    v.setOnClickListener(null);
                    Constants.playRawFile(R.raw.button);

                    // Press effect: the button shrinks to 0.9 over 100 ms, then animator3 and
                    // animator4 grow it back after a 100 ms delay. The screen change hangs on
                    // animator4's end, about 200 ms after the tap.
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(memorizationProceedLayout, "scaleX", new float[]{1.0f, 0.9f});
                    animator1.setInterpolator(new AccelerateInterpolator());
                    animator1.setDuration(100);
                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(memorizationProceedLayout, "scaleY", new float[]{1.0f, 0.9f});
                    animator2.setInterpolator(new AccelerateInterpolator());
                    animator2.setDuration(100);

                    ObjectAnimator animator3 = ObjectAnimator.ofFloat(memorizationProceedLayout, "scaleX", new float[]{0.9f, 1.0f});
                    animator3.setStartDelay(100);
                    animator3.setDuration(100);
                    ObjectAnimator animator4 = ObjectAnimator.ofFloat(memorizationProceedLayout, "scaleY", new float[]{0.9f, 1.0f});
                    animator4.setStartDelay(100);
                    animator4.setDuration(100);
                    animator4.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Turned or left during the press: no activity to replace in.
                            if (!isAdded()) return;
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.memorization_container, new MemorizationMainFragment());
                            // Allowing state loss keeps the commit from throwing if the activity
                            // has already saved its state, though the change may then be lost on
                            // restore.
                            transaction.commitAllowingStateLoss();
                        }
                    });
                    try {
                        animator1.start();
                        animator2.start();
                        animator3.start();
                        animator4.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs the hosting application to be ApplicationClass. Each resume sends one screen-view
        // hit named "memorization_intro".
        Tracker t = ((ApplicationClass) getActivity().getApplication()).getDefaultTracker();
        t.setScreenName("memorization_intro");
        t.send(new HitBuilders.ScreenViewBuilder().build());

    }


}
