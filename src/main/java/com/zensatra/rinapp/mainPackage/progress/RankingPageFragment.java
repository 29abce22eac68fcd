/*
 * Shows a three-page ranking screen: a ViewPager of child ranking fragments with a row of three
 * tabs whose highlight follows tab clicks, page swipes and the initial "type" argument. On the
 * first layout pass it picks the starting page, hides parts of pager child 0 and runs a chained
 * entrance: the ranking panel slides up after a delay, then the tab bar drops in, then header
 * items fade in, then rows slide in one after another. Pressing back runs an exit animation and
 * removes the fragment after 1000 ms. The fields filled during that first layout pass are shared
 * by the entrance callbacks and the back animation. Attaching casts the host activity to
 * ProgressFragment.OnDataPass.
 */
package com.zensatra.rinapp.mainPackage.progress;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.supportClasses.LoadingFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class RankingPageFragment extends BaseFragment {
    RelativeLayout rankingPart;
    LinearLayout rankingTabsLayout;
    RelativeLayout rankingFragmentLayout;
    LinearLayout globalRankingTabLayout;
    LinearLayout friendsRankingTabLayout;
    LinearLayout langRankingTabLayout;
    TextView globalRankingTabText;
    TextView friendsRankingTabText;
    TextView langRankingTabText;
    /**
     * Page to select on first layout: 1 selects pager item 0, 2 selects item 1 and 3 selects item
     * 2; any other value changes neither the tab styling nor the current item.
     */
    int type;
    Handler handler;
    ViewPager rankingPager;
    /**
     * This and the other per-page child fields are null until the first global layout callback
     * fills them from pager children 0, 1 and 2; backAnimation and the row entrance read them.
     */
    ViewGroup globalChild;
    private ViewGroup globalFirstChild;
    private ViewGroup globalSecondChild;
    ViewGroup friendsChild;
    private ViewGroup friendsFirstChild;
    private ViewGroup friendsSecondChild;
    ViewGroup langChild;
    private ViewGroup langFirstChild;
    private ViewGroup langSecondChild;
    /**
     * Set from the host activity in onAttachToContext; null when the context is not a
     * FragmentActivity.
     */
    private ProgressFragment.OnDataPass mCallback;
    ViewPagerAdapter adapter;
    private String setId;
    public static boolean flag = false;
    /**
     * Built in onCreate; reverseLoading is called on it 2000 ms after the first layout pass.
     */
    private LoadingFragment mLoadFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading fragment is given the activity's support fragment manager and container id,
        // not this fragment's child manager.
        mLoadFragment = LoadingFragment.newInstance(getActivity()
                .getSupportFragmentManager(), R.id.fragment_container_layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking_part, container, false);
        Constants.tagScreen("Ranking Page");
        handler = new Handler();
        Bundle bundle = this.getArguments();
        // getArguments() must return a bundle here; a missing "type" key falls back to 1, which
        // opens the global page.
        type = bundle.getInt("type", 1);
        setId = bundle.getString("setId", "");

        rankingPager = (ViewPager) view.findViewById(R.id.pager);
        globalRankingTabLayout = (LinearLayout) view.findViewById(R.id.global_ranking_tab_layout);
        langRankingTabLayout = (LinearLayout) view.findViewById(R.id.lang_ranking_tab_layout);
        friendsRankingTabLayout = (LinearLayout) view.findViewById(R.id.friends_ranking_tab_layout);

        globalRankingTabText = (TextView) view.findViewById(R.id.global_ranking_tab_text);
        langRankingTabText = (TextView) view.findViewById(R.id.lang_ranking_tab_text);
        friendsRankingTabText = (TextView) view.findViewById(R.id.friends_ranking_tab_text);

        rankingTabsLayout = (LinearLayout) view.findViewById(R.id.ranking_tabs_layout);

        rankingPart = (RelativeLayout) view.findViewById(R.id.ranking_part);
        rankingFragmentLayout = (RelativeLayout) view.findViewById(R.id.ranking_fragment_layout);

        // All three tabs share one listener that dispatches on each view's tag, so the layout's
        // tags must be "global", "language" and "friends".
        globalRankingTabLayout.setOnClickListener(onClickRankingTabs);
        langRankingTabLayout.setOnClickListener(onClickRankingTabs);
        friendsRankingTabLayout.setOnClickListener(onClickRankingTabs);

        adapter = new ViewPagerAdapter(getChildFragmentManager());
        rankingPager.setAdapter(adapter);
        // With only three pages, an offscreen limit of 3 keeps every page alive, which the
        // first-layout code relies on when it reads pager children 0 to 2 together.
        rankingPager.setOffscreenPageLimit(3);

        // Setup waits for the first layout pass so that getBottom, getHeight and getTop return
        // real sizes for the animation offsets; the listener removes itself below so it runs once.
        rankingPart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Same mapping as onPageSelected and the tab listener: the selected tab gets white
                // text and its rounded background, the other two get black text and no background.
                if (type == 1) {
                    globalRankingTabText.setTextColor(Color.parseColor("#ffffff"));
                    langRankingTabText.setTextColor(Color.parseColor("#000000"));
                    friendsRankingTabText.setTextColor(Color.parseColor("#000000"));
                    globalRankingTabLayout.setBackgroundResource(R.drawable.ranking_rounded_rect_left);
                    langRankingTabLayout.setBackgroundResource(0);
                    friendsRankingTabLayout.setBackgroundResource(0);
                    rankingPager.setCurrentItem(0);

                } else if (type == 2) {

                    globalRankingTabText.setTextColor(Color.parseColor("#000000"));
                    langRankingTabText.setTextColor(Color.parseColor("#ffffff"));
                    friendsRankingTabText.setTextColor(Color.parseColor("#000000"));
                    globalRankingTabLayout.setBackgroundResource(0);
                    langRankingTabLayout.setBackgroundResource(R.drawable.ranking_rounded_rect_mid);
                    friendsRankingTabLayout.setBackgroundResource(0);
                    rankingPager.setCurrentItem(1);


                } else if (type == 3) {

                    globalRankingTabText.setTextColor(Color.parseColor("#000000"));
                    langRankingTabText.setTextColor(Color.parseColor("#000000"));
                    friendsRankingTabText.setTextColor(Color.parseColor("#ffffff"));
                    globalRankingTabLayout.setBackgroundResource(0);
                    langRankingTabLayout.setBackgroundResource(0);
                    friendsRankingTabLayout.setBackgroundResource(R.drawable.ranking_rounded_rect_right);

                    rankingPager.setCurrentItem(2);

                }


                // Each pager child is cast to a ViewGroup, and its first two children are cast
                // too; getChildAt returns null if a child holds fewer views.
                globalChild = (ViewGroup) rankingPager.getChildAt(0);

                globalFirstChild = (ViewGroup) globalChild.getChildAt(0);
                globalSecondChild = (ViewGroup) globalChild.getChildAt(1);

                friendsChild = (ViewGroup) rankingPager.getChildAt(1);
                friendsFirstChild = (ViewGroup) friendsChild.getChildAt(0);
                friendsSecondChild = (ViewGroup) friendsChild.getChildAt(1);

                langChild = (ViewGroup) rankingPager.getChildAt(2);
                langFirstChild = (ViewGroup) langChild.getChildAt(0);
                langSecondChild = (ViewGroup) langChild.getChildAt(1);


                // Removing the listener before starting the animations stops the layout passes
                // they trigger from re-running this setup and restarting the chain.
                rankingPart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Prepares pager child 0 for the entrance: items 1 and 2 of its first child, every
                // child of its second child and every item inside any ListView there are made
                // INVISIBLE so later steps can reveal them.
                final ViewGroup viewGroup = (ViewGroup) rankingPager.getChildAt(0);
                final ViewGroup parent = (ViewGroup) viewGroup.getChildAt(0);
                parent.getChildAt(1).setVisibility(View.INVISIBLE);
                parent.getChildAt(2).setVisibility(View.INVISIBLE);
                final ViewGroup child = (ViewGroup) viewGroup.getChildAt(1);
                for (int i = 0; i < child.getChildCount(); i++) {
                    child.getChildAt(i).setVisibility(View.INVISIBLE);
                    if (child.getChildAt(i) instanceof ListView) {
                        ViewGroup childChild = (ViewGroup) child.getChildAt(i);
                        for (int j = 0; j < childChild.getChildCount(); j++) {
                            childChild.getChildAt(j).setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // Two seconds after the first layout the loading overlay is reversed; an exception
                // is printed and swallowed, so it does not stop the entrance animation.
                handler.postDelayed(() -> {
                    try {
                        mLoadFragment.reverseLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 2000);


                // Stage one slides rankingPart up from an offset equal to rankingFragmentLayout's
                // bottom plus its own height (for example 1800 + 600 = 2400 px) to 0 over 1000 ms,
                // after a 6000 ms delay, so it ends about 7 s after the first layout.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rankingPart, "translationY", rankingFragmentLayout.getBottom() + rankingPart.getHeight(), 0);
                objectAnimator.setDuration(1000);
                objectAnimator.setStartDelay(6000);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        // Stage two, once the panel has arrived: the tab bar moves from a
                        // translationY of rankingPart's top minus its own height (for example 150
                        // - 100 = 50 px) to 0, and the 0.7 overshoot makes it pass 0 slightly and
                        // settle back.
                        ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(rankingTabsLayout, "translationY", rankingPart.getTop() - rankingTabsLayout.getHeight(), 0);
                        objectAnimator4.setDuration(1000);
                        objectAnimator4.setInterpolator(new OvershootInterpolator(0.7f));
                        objectAnimator4.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                // Making the tab bar visible at the start of this animation is the
                                // only place this class shows it.
                                rankingTabsLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {

                                // Stage three fades items 1 and 2 of the header together over 500
                                // ms; this animator has no listener, so item 1 becomes VISIBLE
                                // only in objectAnimator3's start callback.
                                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(parent.getChildAt(1), "alpha", 0f, 1f);
                                objectAnimator2.setDuration(500);
                                try {
                                    objectAnimator2.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(parent.getChildAt(2), "alpha", 0f, 1f);
                                objectAnimator3.setDuration(500);
                                objectAnimator3.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        // Fading alpha alone would not undo the INVISIBLE set
                                        // during setup, so both items are shown here as the fade
                                        // begins.
                                        parent.getChildAt(2).setVisibility(View.VISIBLE);
                                        parent.getChildAt(1).setVisibility(View.VISIBLE);

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // Stage four slides each child of the second child in from
                                        // the right, starting at rankingFragmentLayout's right
                                        // plus the row's width (for example 1080 + 1000 = 2080
                                        // px); the three second-child fields are set to full alpha
                                        // on every pass of the loop.
                                        for (int m = 0; m < child.getChildCount(); m++) {
                                            globalSecondChild.setAlpha(1.0f);
                                            friendsSecondChild.setAlpha(1.0f);
                                            langSecondChild.setAlpha(1.0f);


                                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(child.getChildAt(m), "translationX", rankingFragmentLayout.getRight() + child.getChildAt(m).getWidth(), 0);
                                            objectAnimator.setDuration(500);
                                            // A 100 ms stagger per row makes them cascade: row 0
                                            // starts at once and row 3 starts after 300 ms, each
                                            // taking 500 ms.
                                            objectAnimator.setStartDelay(m * 100);
                                            final int finalm = m;
                                            objectAnimator.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animator) {

                                                    // Each row is shown only when its own delayed
                                                    // animation starts, so a row still waiting out its
                                                    // delay stays hidden.
                                                    child.getChildAt(finalm).setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animator) {

                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animator) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animator) {

                                                }
                                            });
                                            try {
                                                objectAnimator.start();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                                try {
                                    objectAnimator3.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        try {
                            objectAnimator4.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                try {
                    objectAnimator.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });


        // Keeps the tab styling in step with swipes using the same 0/1/2 mapping; it never calls
        // setCurrentItem, so tab clicks that change the page also arrive here and apply the same
        // styling again.
        rankingPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int i, float v, int i2) {


            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {

                    globalRankingTabText.setTextColor(Color.parseColor("#ffffff"));
                    langRankingTabText.setTextColor(Color.parseColor("#000000"));
                    friendsRankingTabText.setTextColor(Color.parseColor("#000000"));
                    globalRankingTabLayout.setBackgroundResource(R.drawable.ranking_rounded_rect_left);
                    langRankingTabLayout.setBackgroundResource(0);
                    friendsRankingTabLayout.setBackgroundResource(0);

                } else if (i == 1) {

                    globalRankingTabText.setTextColor(Color.parseColor("#000000"));
                    langRankingTabText.setTextColor(Color.parseColor("#ffffff"));
                    friendsRankingTabText.setTextColor(Color.parseColor("#000000"));
                    globalRankingTabLayout.setBackgroundResource(0);
                    langRankingTabLayout.setBackgroundResource(R.drawable.ranking_rounded_rect_mid);
                    friendsRankingTabLayout.setBackgroundResource(0);

                } else if (i == 2) {

                    globalRankingTabText.setTextColor(Color.parseColor("#000000"));
                    langRankingTabText.setTextColor(Color.parseColor("#000000"));
                    friendsRankingTabText.setTextColor(Color.parseColor("#ffffff"));
                    globalRankingTabLayout.setBackgroundResource(0);
                    langRankingTabLayout.setBackgroundResource(0);
                    friendsRankingTabLayout.setBackgroundResource(R.drawable.ranking_rounded_rect_right);

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        return view;
    }

    /**
     * Each tab view must carry a tag, since getTag().toString() is called on it; a tag matching
     * none of the three strings changes nothing.
     */
    View.OnClickListener onClickRankingTabs = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag().toString().equals("global")) {
                globalRankingTabText.setTextColor(Color.parseColor("#ffffff"));
                langRankingTabText.setTextColor(Color.parseColor("#000000"));
                friendsRankingTabText.setTextColor(Color.parseColor("#000000"));
                globalRankingTabLayout.setBackgroundResource(R.drawable.ranking_rounded_rect_left);
                langRankingTabLayout.setBackgroundResource(0);
                friendsRankingTabLayout.setBackgroundResource(0);
                rankingPager.setCurrentItem(0);


            } else if (view.getTag().toString().equals("language")) {

                globalRankingTabText.setTextColor(Color.parseColor("#000000"));
                langRankingTabText.setTextColor(Color.parseColor("#ffffff"));
                friendsRankingTabText.setTextColor(Color.parseColor("#000000"));
                globalRankingTabLayout.setBackgroundResource(0);
                langRankingTabLayout.setBackgroundResource(R.drawable.ranking_rounded_rect_mid);
                friendsRankingTabLayout.setBackgroundResource(0);
                rankingPager.setCurrentItem(1);

            } else if (view.getTag().toString().equals("friends")) {

                globalRankingTabText.setTextColor(Color.parseColor("#000000"));
                langRankingTabText.setTextColor(Color.parseColor("#000000"));
                friendsRankingTabText.setTextColor(Color.parseColor("#ffffff"));
                globalRankingTabLayout.setBackgroundResource(0);
                langRankingTabLayout.setBackgroundResource(0);
                friendsRankingTabLayout.setBackgroundResource(R.drawable.ranking_rounded_rect_right);

                rankingPager.setCurrentItem(2);

            }
        }
    };

    /**
     * Creates the pages by position on the child fragment manager passed in onCreateView, so the
     * pages belong to this fragment; the null default is reached only for positions outside
     * getCount.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new GlobalRankingPageFragment();
                case 1:
                    return new LanguageRankingPageFragment();
                case 2:
                    return new FriendsRankingPageFragment();
                default:
                    return null;
            }

        }

        @Override
        public int getCount() {
            // Must match the three cases in getItem and the three tabs.
            return 3;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen-view hit is sent on every resume, separate from the Constants.tagScreen call in
        // onCreateView.
        Tracker t = ((ApplicationClass) getActivity().getApplication()).getDefaultTracker();

        // Set screen name.
        t.setScreenName("Ranking page");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        if (getView() == null) {
            return;
        }
        // The root view has to be focusable in touch mode and focused, or it would not receive the
        // back key events handled below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener((view, i, keyEvent) -> {
            // Only the release of the back key starts the exit; returning true consumes it, and
            // every other key event is passed on.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && (i == KeyEvent.KEYCODE_BACK)) {
                backAnimation();
                return true;
            }
            return false;
        });

    }

    /**
     * Exit animation: the first child of each of the three pager children moves down by its own
     * height, their second children fade out and the tab bar slides right by its width, all over
     * 1000 ms; single-value ofFloat animates from the current value. It reads the fields filled in
     * the first layout pass.
     */
    private void backAnimation() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(globalFirstChild, "translationY", globalFirstChild.getHeight());
        objectAnimator.setDuration(1000);

        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(globalSecondChild, "alpha", 1f, 0f);
        objectAnimator2.setDuration(1000);

        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(friendsFirstChild, "translationY", friendsFirstChild.getHeight());
        objectAnimator3.setDuration(1000);

        ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(friendsSecondChild, "alpha", 1f, 0f);
        objectAnimator4.setDuration(1000);

        ObjectAnimator objectAnimator5 = ObjectAnimator.ofFloat(langFirstChild, "translationY", langFirstChild.getHeight());
        objectAnimator5.setDuration(1000);

        ObjectAnimator objectAnimator6 = ObjectAnimator.ofFloat(langSecondChild, "alpha", 1f, 0f);
        objectAnimator6.setDuration(1000);

        ObjectAnimator objectAnimator7 = ObjectAnimator.ofFloat(rankingTabsLayout, "translationX", rankingTabsLayout.getWidth());
        objectAnimator7.setDuration(1000);

        try {

            // All seven animators start in the same frame with the same duration, so their order
            // does not matter; an exception from one skips the starts after it in this block.
            objectAnimator7.start();
            objectAnimator6.start();
            objectAnimator5.start();
            objectAnimator4.start();
            objectAnimator3.start();
            objectAnimator2.start();
            objectAnimator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The 1000 ms delay matches the animation duration, so removal happens after the
        // animations finish. commitAllowingStateLoss avoids an exception if the activity has
        // already saved its state. A second back within that time posts a second removal, which
        // finds the page already gone and does nothing, as when the page is removed otherwise.
        handler.postDelayed(() -> {
            // getActivity() returns null once the fragment is detached, so this check has to come
            // before it.
            if (!isAdded()) {
                return;
            }
            FragmentManager manager = getActivity().getSupportFragmentManager();
            // Removes this fragment and then pops the top back-stack entry at once, in the same
            // callback.
            manager.beginTransaction().remove(RankingPageFragment.this).commitAllowingStateLoss();
            manager.popBackStackImmediate();
        }, 1000);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both attach overloads route to onAttachToContext; the SDK check in the Activity overload
        // keeps it from being called there on SDK 23 and later.
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (android.os.Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        Activity activity;
        // Any other context leaves activity null, and casting null succeeds, so mCallback becomes
        // null without an exception.
        if (context instanceof FragmentActivity) {
            activity = (Activity) context;
        } else {
            activity = null;
        }
        try {
            mCallback = (ProgressFragment.OnDataPass) activity;

        } catch (ClassCastException e) {
            // A host activity that does not implement OnDataPass fails here, with a message naming
            // the host.
            throw new ClassCastException(activity.toString()
                    + " must implement ProgressFragment.OnDataPass");
        }
    }


}
