/*
 * Shows a horizontally paged deck of flip cards built from keywords, colours and a question set,
 * and hands off to FlashCardGameFragment once the last card has been flipped. onCreateView loads
 * the questions from the host FlashCardActivity or from GameModel, wires an adapter whose flip
 * callback unlocks swiping and the arrows, and on the first layout pass sizes views from the
 * screen height and runs startEntryAnimation. Moving on with the right arrow depends on
 * isExplanationShown for the current card. The fields arrowShown and keyWords are shared across
 * the callbacks: the first makes the arrow bar fade in once, the second sets the page count and
 * the last-page checks. callGamePage shrinks everything away, then replaces the container with the
 * game fragment, passing along this fragment's own arguments bundle.
 */
package com.zensatra.rinapp.flashCard;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.game.GameModel;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FlashCardThemeMainFragment extends BaseFragment {
    private CustomViewPager viewPager;
    /**
     * Comes only from the arguments. Its size sets the offscreen page limit and marks the last
     * page (size - 1) in both the flip and page-change callbacks.
     */
    private ArrayList<String> keyWords;
    private ArrayList<String> colorList;
    private String setId;
    private RelativeLayout fcArrowLayout;
    ImageView flashCardProceedFab;
    /**
     * Screen size in pixels, read in onCreateView. Height sizes the pager and arrows, and width is
     * the distance the entry slide starts from.
     */
    private int width = 0, height = 0;
    FragmentActivity currentActivity;

    ImageView tapInstructionImage;
    private LinearLayout clickText;
    /**
     * Set on the first flip of page 0 so the arrow bar fades in only once per view.
     */
    private boolean arrowShown = false;
    private TextView openText;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_main_flash_card_theme, container, false);
        WeakReference<FragmentActivity> weakReference = new WeakReference<FragmentActivity>(getActivity());
        currentActivity = weakReference.get();

        ArrayList questions = null;
        //noinspection ConstantConditions
        if (getArguments() != null)
            setId = getArguments().getString("set_id");
        // The cast requires the host to be FlashCardActivity. A question set the activity already
        // holds wins. Otherwise the set id is the intent's set_id (default GEBL03) with "FL"
        // appended, so "ABC" becomes "ABCFL". A load failure is only logged, leaving questions
        // null.
        if (((FlashCardActivity) currentActivity).questionSet == null) {

            String flashCardSetId = (currentActivity.getIntent().getExtras().getString("set_id", "GEBL03") + "FL");
            try {
                questions = GameModel.flashCardModel(flashCardSetId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            questions = ((FlashCardActivity) currentActivity).questionSet;
        }

        fcArrowLayout = rootView.findViewById(R.id.fc_arrow_layout);
        ImageView fcLeftArrow = rootView.findViewById(R.id.fc_left_arrow);
        ImageView fcRightArrow = rootView.findViewById(R.id.fc_right_arrow);

        openText = rootView.findViewById(R.id.open_text);
        clickText = rootView.findViewById(R.id.click_text);
        tapInstructionImage = rootView.findViewById(R.id.tap_instruction_image);

        flashCardProceedFab = rootView.findViewById(R.id.fc_proceed_fab);

        Picasso.get().load(R.drawable.right_arrow_blue).into(flashCardProceedFab);

        Picasso.get().load(R.drawable.right_arrow_blue).into(fcLeftArrow);
        Picasso.get().load(R.drawable.right_arrow_blue).into(fcRightArrow);
        Picasso.get().load(R.drawable.push_button_grey).into(tapInstructionImage);

        if (this.getArguments() != null) {
            keyWords = (ArrayList<String>) this.getArguments().getStringArrayList("keyWords");
            colorList = (ArrayList<String>) this.getArguments().getStringArrayList("colorList");
        }

        viewPager = rootView.findViewById(R.id.fc_view_pager);
        // Swiping starts restricted to left until a card is flipped; onClickFlip and
        // onPageSelected switch it to all.
        viewPager.setAllowedSwipeDirection(SwipeDirection.left);

        final DisplayMetrics displaymetrics = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;

        // Starts at zero scale so it can pop in later, and only after the last card is flipped.
        flashCardProceedFab.setScaleX(0);
        flashCardProceedFab.setScaleY(0);

        // Size the pager and arrows relative to the screen height once laid out, then animate in
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so sizing and the entry animation run once rather than on every
                // later layout pass.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The pager takes 55% of the screen height, so a 2000 px tall screen gives 1100
                // px. The arrows and proceed button below become squares of 10%, 200 px each.
                viewPager.getLayoutParams().height = (height * 55) / 100;
                viewPager.invalidate();
                viewPager.requestLayout();

                fcLeftArrow.getLayoutParams().height = (int) (height * 10.0f / 100.0f);
                fcLeftArrow.getLayoutParams().width = (int) (height * 10.0f / 100.0f);
                fcLeftArrow.invalidate();
                fcLeftArrow.requestLayout();

                fcRightArrow.getLayoutParams().height = (int) (height * 10.0f / 100.0f);
                fcRightArrow.getLayoutParams().width = (int) (height * 10.0f / 100.0f);
                fcRightArrow.invalidate();
                fcRightArrow.requestLayout();

                flashCardProceedFab.getLayoutParams().height = (int) (height * 10.0f / 100.0f);
                flashCardProceedFab.getLayoutParams().width = (int) (height * 10.0f / 100.0f);
                flashCardProceedFab.invalidate();
                flashCardProceedFab.requestLayout();

                startEntryAnimation();
            }
        });

        FCViewPagerAdapter adapter = new FCViewPagerAdapter(getContext(), keyWords, questions, colorList, new FCViewPagerAdapter.FlipCarouselAdapterListener() {
            @Override
            public void onClickFlip(FCFlipView flipView, int pos) {
                // Only the centred card flips. Taps on neighbouring pages, which the negative page
                // margin leaves partly visible, do nothing.
                if (pos == viewPager.getCurrentItem()) {
                    viewPager.setAllowedSwipeDirection(SwipeDirection.all);
                    clickText.setVisibility(View.INVISIBLE);
                    // The first flip of page 0 fades in the arrow bar. When the fade ends, the
                    // left arrow stays disabled and dimmed because page 0 has no previous card.
                    if (pos == 0 && !arrowShown) {
                        arrowShown = true;
                        fcArrowLayout.setVisibility(View.VISIBLE);
                        fcArrowLayout.setAlpha(0.0f);
                        fcArrowLayout.animate().alpha(1.0f).setDuration(500).withLayer().setListener(new android.animation.AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(android.animation.Animator animation) {
                                super.onAnimationEnd(animation);
                                fcLeftArrow.setVisibility(View.VISIBLE);
                                fcRightArrow.setVisibility(View.VISIBLE);
                                fcLeftArrow.setEnabled(false);
                                fcLeftArrow.setAlpha(0.5f);
                            }
                        }).start();
                    }
                    flipView.flipAnimateView();
                    // A flip re-enables the right arrow, except on the last page. There it is
                    // disabled again and the proceed button scales in with a slight overshoot.
                    fcRightArrow.setEnabled(true);
                    fcRightArrow.setAlpha(1.0f);
                    if (pos == keyWords.size() - 1) {
                        fcRightArrow.setEnabled(false);
                        fcRightArrow.setAlpha(0.5f);
                        flashCardProceedFab.setVisibility(View.VISIBLE);
                        flashCardProceedFab.animate().scaleY(1).setDuration(500).setInterpolator(new OvershootInterpolator(0.7f)).withLayer().start();
                        flashCardProceedFab.animate().scaleX(1).setDuration(500).setInterpolator(new OvershootInterpolator(0.7f)).withLayer().start();
                        // Set on every flip of the last page; each call replaces the previous
                        // listener, so the button never stacks handlers.
                        flashCardProceedFab.setOnClickListener(view -> {
                            Constants.playRawFile(R.raw.button);
                            callGamePage();
                        });
                    }

                }
            }
        });

        try {
            viewPager.setAdapter(adapter);
            // Keeps every page attached so each card's view, and its flip state, survives paging
            // away and back.
            viewPager.setOffscreenPageLimit(keyWords.size());

            try {
                // A negative margin of 28% of the screen width pulls the neighbours into view. On
                // a 1080 px wide screen the margin is -302 px.
                viewPager.setPageMargin((int) (-0.28 * ApplicationClass.getContext().getResources().getDisplayMetrics().widthPixels));
                viewPager.setPageTransformer(false, (page, position) -> {
                    // The centred page (position 0) scales to 0.8. One page away it scales to 0.8
                    // - 0.3 = 0.5, shrinking linearly in between.
                    final float normalizedposition = Math.abs(position * .3f);
                    page.setScaleX(0.8f - normalizedposition);
                    page.setScaleY(0.8f - normalizedposition);
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On arrival, swiping in all directions and a bright right arrow come back only if
                // this card is already flipped. Otherwise the arrow is only dimmed, without
                // changing its enabled state, so a tap can still show the hint.
                if (isExplanationShown()) {
                    fcRightArrow.setAlpha(1.0f);
                    fcRightArrow.setEnabled(true);
                    viewPager.setAllowedSwipeDirection(SwipeDirection.all);
                } else {
                    fcRightArrow.setAlpha(0.5f);
                    viewPager.setAllowedSwipeDirection(SwipeDirection.left);
                }
                // The last page always disables the right arrow, overriding the branch above.
                if (position == keyWords.size() - 1) {
                    fcRightArrow.setEnabled(false);
                    fcRightArrow.setAlpha(0.5f);
                }
                if (position == 0) {
                    fcLeftArrow.setEnabled(false);
                    fcLeftArrow.setAlpha(0.5f);
                } else {
                    fcLeftArrow.setEnabled(true);
                    fcLeftArrow.setAlpha(1.0f);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        fcLeftArrow.setOnClickListener(view -> {
            Constants.playRawFile(R.raw.button);
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        });
        fcRightArrow.setOnClickListener(view -> {
            Constants.playRawFile(R.raw.button);
            // On an unflipped card the tap shows the hint for 3 seconds instead of advancing.
            if (isExplanationShown())
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            else {
                clickText.setVisibility(View.VISIBLE);
                new Handler().postDelayed(() -> clickText.setVisibility(View.INVISIBLE), 3000);
            }
        });

        return rootView;
    }

    /**
     * Takes the pager child at the current item's index and expects a FrameLayout whose first
     * child is the FCFlipView. Any failure, such as no child at that index or a different view
     * type, is logged and counts as shown (true), which leaves navigation unlocked.
     */
    private boolean isExplanationShown() {
        boolean isExplanationShown = true;

        try {
            FrameLayout pager_item = (FrameLayout) viewPager.getChildAt(viewPager.getCurrentItem());
            FCFlipView fcFlipView = (FCFlipView) pager_item.getChildAt(0);
            isExplanationShown = fcFlipView.isExplanationShown();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isExplanationShown;
    }

    /**
     * Fades the open text and shrinks the pager, arrow bar and proceed button to zero over 300 ms.
     * The fragment swap sits in the last animator's end listener, so it happens only after the
     * visuals finish.
     */
    private void callGamePage() {
        // A hardware layer for the fade; it is cleared again in the end listener.
        openText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        final ObjectAnimator objectAnimatorCardMessage = ObjectAnimator.ofFloat(openText, "alpha", 1, 0);
        objectAnimatorCardMessage.setDuration(300);
        objectAnimatorCardMessage.start();

        final ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(viewPager, "scaleX", 1, 0);
        objectAnimator3.setDuration(300);
        objectAnimator3.start();

        final ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(viewPager, "scaleY", 1, 0);
        objectAnimator4.setDuration(300);
        objectAnimator4.start();

        final ObjectAnimator objectAnimator5 = ObjectAnimator.ofFloat(fcArrowLayout, "scaleX", 1, 0);
        objectAnimator5.setDuration(300);
        objectAnimator5.start();

        final ObjectAnimator objectAnimator6 = ObjectAnimator.ofFloat(fcArrowLayout, "scaleY", 1, 0);
        objectAnimator6.setDuration(300);
        objectAnimator6.start();

        final ObjectAnimator objectAnimator7 = ObjectAnimator.ofFloat(flashCardProceedFab, "scaleX", 1, 0);
        objectAnimator7.setDuration(300);
        objectAnimator7.start();

        final ObjectAnimator objectAnimator8 = ObjectAnimator.ofFloat(flashCardProceedFab, "scaleY", 1, 0);
        objectAnimator8.setDuration(300);
        objectAnimator8.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                openText.setLayerType(View.LAYER_TYPE_NONE, null);
                fcArrowLayout.setVisibility(View.GONE);

                try {
                    FlashCardGameFragment flashCardGameFragment = new FlashCardGameFragment();

                    //noinspection ConstantConditions
                    Bundle bundle = FlashCardThemeMainFragment.this.getArguments();
                    // Passes this fragment's own arguments bundle on with setId and setNo added.
                    // With no arguments the game fragment receives null.
                    if (bundle != null) {
                        bundle.putString("setId", setId);
                        bundle.putInt("setNo", FlashCardThemeMainFragment.this.getArguments().getInt("setNo"));
                    }
                    flashCardGameFragment.setArguments(bundle);

                    FragmentManager currentFragmentManager = getHostFragmentManager();

                    // Allowing state loss lets the replace go through even if it fires from the
                    // animation callback after the activity has saved its state.
                    currentFragmentManager.beginTransaction()
                            .replace(R.id.container, flashCardGameFragment)
                            .commitAllowingStateLoss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        objectAnimator8.start();
    }

    /**
     * Slides the pager in from one full screen width to the right over 400 ms. Meanwhile a 200 ms
     * wobble to +7° and -7° starts after 300 ms. When the slide ends, the open text fades in over
     * 500 ms.
     */
    private void startEntryAnimation() {
        viewPager.setVisibility(View.VISIBLE);
        final ObjectAnimator shakeObjectAnimator = ObjectAnimator.ofFloat(viewPager, "rotation", 0, 7, 0, -7, 0);
        shakeObjectAnimator.setInterpolator(new LinearInterpolator());
        shakeObjectAnimator.setDuration(200);
        shakeObjectAnimator.setStartDelay(300);
        shakeObjectAnimator.start();

        final ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(viewPager, "translationX", width, 0);
        objectAnimator1.setDuration(400);
        objectAnimator1.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                openText.setVisibility(View.VISIBLE);
                openText.setAlpha(0.0f);
                openText.animate().alpha(1.0f).setDuration(500).withLayer().start();
            }
        });
        objectAnimator1.start();
    }

    /**
     * Falls back to the activity's support manager only when getFragmentManager returns null while
     * the fragment is still added. It can still return null, and callGamePage's try block catches
     * what follows.
     */
    public FragmentManager getHostFragmentManager() {
        FragmentManager currentFragmentManager = getFragmentManager();
        if (currentFragmentManager == null && isAdded() && currentActivity != null) {
            currentFragmentManager = currentActivity.getSupportFragmentManager();
        }
        return currentFragmentManager;
    }
}
