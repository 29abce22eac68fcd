/*
 * Plays the intro animation for a comprehension exercise and then hands control to the host
 * activity. onCreateView reads the "original_setId" argument and the road-map extras from the
 * activity intent, and finds the layer views in its own layout and the title and guide views in
 * the activity's layout. It then clicks the circle image in code to start the animation chain. The
 * circle scales up, four layers slide in from the bottom, their shadows fade in, and the title
 * pops in while the layers slide out again. Finally the host's begin button is shown, or clicked
 * automatically for video or news. onAttach requires the host to implement
 * FragmentInteractionListener, and onResume adds a back-key confirmation that returns to
 * HomePageActivity.
 */
package com.zensatra.rinapp.comprehension;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.RobotoBoldTextView;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Each animation step is started from the end listener of the step before, so changing a duration
 * or delay shifts every later stage.
 */
public class ComprehensionIntroFragment extends BaseFragment {
    /**
     * The host activity, set in onAttach and cleared in onDetach; it is asked to show the begin
     * button once the intro finishes.
     */
    private FragmentInteractionListener mListener;
    private ImageView mImgvCircle;
    /**
     * Layers 2 to 5 are slid up and down by the animation, while layer 1 is only made visible.
     */
    private RelativeLayout mRlytInfoLayer1, mRlytStoryTitleLayer2,
            mRlytStoryLayer3, mRlytQuestionLayer4, mRlytOptionsLayer5;
    /**
     * Looked up in the host activity's layout rather than in this fragment's view, so the activity
     * must contain this id.
     */
    private RobotoBoldTextView mTxtvComprehensionTitle;

    String originalSetId;
    /**
     * Holds the activity itself, because the WeakReference is dereferenced as soon as it is
     * created.
     */
    FragmentActivity currentContext;
    StoreRetrieveDetails storeRetrieveDetails;

    /**
     * These three values are read from the activity intent in onCreateView and only passed back to
     * HomePageActivity when the user confirms leaving through the road map.
     */
    private int fromRoadMapPosition;
    private int badgePosition;//= -1 for default.
    private String roadMapSetId;
    private TextView compGuideText;
    /**
     * Guide text for the "comp" key; it counts as absent when null, empty or the literal "null" in
     * any case, and absence changes both the story-layer exit and the final step.
     */
    String compGuideScreen;
    View view;


    /**
     * The arguments bundle starts empty, yet onCreateView reads "original_setId" from it, so a
     * caller must add that key before the fragment is shown.
     */
    public static ComprehensionIntroFragment newInstance() {
        ComprehensionIntroFragment fragment = new ComprehensionIntroFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_comprehension_intro, container, false);
        Constants.tagScreen("Comprehension intro");
        currentContext = new WeakReference<>(getActivity()).get();
        DatabaseHelper.getInstance();

        originalSetId = getArguments().getString("original_setId");
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        Typeface titiliumLight = Typeface.createFromAsset(currentContext.getAssets(), getString(R.string.titillium_regular));
        // getExtras() is dereferenced without a check, so the activity must be started with
        // extras; a missing fromRoadMapPosition reads as 0, badgePosition as -1 and roadMapSetId
        // as "".
        fromRoadMapPosition = currentContext.getIntent().getExtras().getInt("fromRoadMapPosition");
        badgePosition = currentContext.getIntent().getExtras().getInt("badgePosition", -1);
        roadMapSetId = currentContext.getIntent().getExtras().getString("roadMapSetId", "");

        mImgvCircle = view.findViewById(R.id.imgvCircle);
        mRlytInfoLayer1 = view.findViewById(R.id.rlyt_comprehension_info_layer_1);
        mRlytStoryTitleLayer2 = view.findViewById(R.id.rlyt_comprehension_story_title_layer_2);
        mRlytStoryLayer3 = view.findViewById(R.id.rlyt_comprehension_story_layer_3);
        mRlytQuestionLayer4 = view.findViewById(R.id.rlyt_comprehension_questions_layer_4);
        mRlytOptionsLayer5 = view.findViewById(R.id.rlyt_comprehension_options_layer_5);
        mTxtvComprehensionTitle = currentContext.findViewById(R.id.txtv_comprehension_title);
        compGuideText = currentContext.findViewById(R.id.comp_guide_text);
        compGuideText.setTypeface(titiliumLight);
        // The guide overlay in the activity is shown only when guide text exists; any failure
        // while reading the map is printed and the intro continues without a guide.
        try {
            compGuideScreen = Constants.guideMap.get("comp");
            if (compGuideScreen != null && !compGuideScreen.equalsIgnoreCase("") && !compGuideScreen.equalsIgnoreCase("null")) {
                compGuideText.setText(compGuideScreen);
                currentContext.findViewById(R.id.shadow_guide_text_lay).setVisibility(View.VISIBLE);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        mImgvComprehensionShadowStoryTitle = view.findViewById(R.id.imgv_comprehension_shadow_story_title);
        mImgvComprehensionShadowStory = view.findViewById(R.id.imgv_comprehension_shadow_story);
        mImgvComprehensionShadowQuestions = view.findViewById(R.id.imgv_comprehension_shadow_questions);
        mImgvComprehensionShadowOptions = view.findViewById(R.id.imgv_comprehension_shadow_options);
        // The title and circle stay hidden until the animation reveals them.
        mTxtvComprehensionTitle.setVisibility(View.INVISIBLE);
        mImgvCircle.setVisibility(View.INVISIBLE);


        mImgvCircle.setOnClickListener(initiate);

        // Runs the initiate listener at once, so the animation starts while the view is still
        // being created, before it is returned.
        mImgvCircle.performClick();

        return view;
    }

    /**
     * Shadow images behind layers 2 to 5, faded in one after another once the layers have slid in.
     */
    private ImageView mImgvComprehensionShadowStoryTitle;
    private ImageView mImgvComprehensionShadowStory;
    private ImageView mImgvComprehensionShadowQuestions;
    private ImageView mImgvComprehensionShadowOptions;

    /**
     * Drives the whole intro as nested end listeners: circle scale, then layers sliding in, then
     * shadow fades, then title pop and layer exit, then the hand-off to the host.
     */
    final View.OnClickListener initiate = view -> {
        Map<String, Object> map = new HashMap<>();
        map.put("label", "initiate");
        map.put("context", "ComprehensionIntroFragment");
        Constants.tagEvent("ButtonClick", map);
        // Removing the listener makes the sequence run only once, even if the circle is tapped
        // again.
        view.setOnClickListener(null);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Screen height in pixels, used as the offset for every slide; for example, with 2000 px
        // the layers end at 400, 800, 1200 and 1600.
        float height = displayMetrics.heightPixels;

        // The circle scales from 0 to 2 in 1000 ms. Only the X animator's end listener starts the
        // next stage, which works because both axes share the same duration.
        ObjectAnimator iconScaleAnimatorX = ObjectAnimator.ofFloat(mImgvCircle, "scaleX", 0, 2);
        ObjectAnimator iconScaleAnimatorY = ObjectAnimator.ofFloat(mImgvCircle, "scaleY", 0, 2);

        iconScaleAnimatorX.setDuration(1000);
        iconScaleAnimatorY.setDuration(1000);

        iconScaleAnimatorX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mImgvCircle.setVisibility(View.INVISIBLE);
                // Puts layers 2 to 5 one full screen height down, below the visible area, before
                // they slide up.
                mRlytStoryTitleLayer2.setTranslationY(height);
                mRlytStoryLayer3.setTranslationY(height);
                mRlytQuestionLayer4.setTranslationY(height);
                mRlytOptionsLayer5.setTranslationY(height);

                ObjectAnimator txtAnimatorStoryTitleY = ObjectAnimator.ofFloat(mRlytStoryTitleLayer2, "translationY", height * 0.2f);
                txtAnimatorStoryTitleY.setDuration(600);

                ObjectAnimator txtAnimatorStoryY = ObjectAnimator.ofFloat(mRlytStoryLayer3, "translationY", height * 0.4f);
                txtAnimatorStoryY.setDuration(600);
                // The layers are staggered by start delays of 0, 200, 400 and 800 ms. They finish
                // at 600, 800, 1000 and 1200 ms, so the options layer ends last.
                txtAnimatorStoryY.setStartDelay(200);

                ObjectAnimator txtAnimatorQuestionsY = ObjectAnimator.ofFloat(mRlytQuestionLayer4, "translationY", height * 0.6f);
                txtAnimatorQuestionsY.setDuration(600);
                txtAnimatorQuestionsY.setStartDelay(400);

                ObjectAnimator txtAnimatorOptionsY = ObjectAnimator.ofFloat(mRlytOptionsLayer5, "translationY", height * 0.8f);
                txtAnimatorOptionsY.setDuration(400);
                txtAnimatorOptionsY.setStartDelay(800);
                // Because the options layer finishes last, its end starts the shadow stage.
                txtAnimatorOptionsY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // The shadows fade to full alpha over 200 ms with delays of 100, 200, 300
                        // and 400 ms. Each becomes visible only when its fade starts.
                        mImgvComprehensionShadowStoryTitle.animate()
                                .alpha(1)
                                .setDuration(200)
                                .setStartDelay(100)
                                .withLayer()
                                .setListener(new android.animation.AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(android.animation.Animator animation) {
                                        super.onAnimationStart(animation);
                                        mImgvComprehensionShadowStoryTitle.setVisibility(View.VISIBLE);
                                    }
                                })
                                .start();

                        mImgvComprehensionShadowStory.animate()
                                .alpha(1)
                                .setDuration(200)
                                .setStartDelay(200)
                                .withLayer()
                                .setListener(new android.animation.AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(android.animation.Animator animation) {
                                        super.onAnimationStart(animation);
                                        mImgvComprehensionShadowStory.setVisibility(View.VISIBLE);
                                    }
                                })
                                .start();

                        mImgvComprehensionShadowQuestions.animate()
                                .alpha(1)
                                .setDuration(200)
                                .setStartDelay(300)
                                .withLayer()
                                .setListener(new android.animation.AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(android.animation.Animator animation) {
                                        super.onAnimationStart(animation);
                                        mImgvComprehensionShadowQuestions.setVisibility(View.VISIBLE);
                                    }
                                })
                                .start();
                        // The options shadow has the longest delay, so its end, about 600 ms in,
                        // starts the title stage.
                        mImgvComprehensionShadowOptions.animate()
                                .alpha(1)
                                .setDuration(200)
                                .setStartDelay(400)
                                .withLayer()
                                .setListener(new android.animation.AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(android.animation.Animator animation) {
                                        super.onAnimationStart(animation);
                                        mImgvComprehensionShadowOptions.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(android.animation.Animator animation) {
                                        super.onAnimationEnd(animation);

                                        // The title is made visible at scale 0 and grows to 1 over
                                        // 700 ms with an overshoot, so it briefly swells past full
                                        // size.
                                        mTxtvComprehensionTitle.setVisibility(View.VISIBLE);
                                        mTxtvComprehensionTitle.setScaleY(0f);
                                        mTxtvComprehensionTitle.setScaleX(0f);
                                        mTxtvComprehensionTitle.animate()
                                                .scaleX(1f)
                                                .setDuration(700)
                                                .setInterpolator(new OvershootInterpolator())
                                                .withLayer()
                                                .start();
                                        mTxtvComprehensionTitle.animate()
                                                .scaleY(1f)
                                                .setDuration(700)
                                                .setInterpolator(new OvershootInterpolator())
                                                .withLayer()
                                                .start();

                                        // Layer 2 returns to translation 0, its layout position,
                                        // while layers 3 to 5 slide down by a full height off
                                        // screen; all take 800 ms.
                                        ObjectAnimator txtAnimatorTitleY = ObjectAnimator.ofFloat(mRlytStoryTitleLayer2, "translationY", 0);
                                        txtAnimatorTitleY.setDuration(800);
                                        txtAnimatorTitleY.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                // If the intent marks the content as video or news,
                                                // the begin button is shown and clicked 800 ms
                                                // later. Otherwise the full layout is shown, the
                                                // title shadow is removed, and after 200 ms the
                                                // guide is faded in and played if present, and the
                                                // begin button is shown.
                                                try {
                                                    if (currentContext.getIntent().getExtras().getBoolean("isVideo", false)
                                                            || currentContext.getIntent().getExtras().getBoolean("isNews", false)) {
                                                        mListener.showFabBeginUp();
                                                        ImageView fab_start = currentContext.findViewById(R.id.fab_begin);
                                                        final Handler handler = new Handler();
                                                        handler.postDelayed(fab_start::performClick, 800);
                                                    } else {
                                                        currentContext.findViewById(R.id.full_layout).setVisibility(View.VISIBLE);
                                                        mImgvComprehensionShadowStoryTitle.setVisibility(View.GONE);
                                                        final Handler handler = new Handler();
                                                        handler.postDelayed(() -> {
                                                            if (compGuideScreen != null && !compGuideScreen.equalsIgnoreCase("") && !compGuideScreen.equalsIgnoreCase("null")) {
                                                                compGuideText.setAlpha(0);
                                                                compGuideText.animate().alpha(1)
                                                                        .withLayer()
                                                                        .setDuration(1000)
                                                                        .start();
                                                                compGuideText.setVisibility(View.VISIBLE);
                                                                // Plays the guide for the set id taken again from
                                                                // the fragment arguments and passes this fragment to
                                                                // playGuide.
                                                                StoreRetrieveDetails.getInstance().playGuide(getArguments().getString("original_setId"), ComprehensionIntroFragment.this);
                                                            }
                                                            // The 200 ms delay leaves room for the fragment to
                                                            // detach, which clears mListener, so it is checked
                                                            // before use.
                                                            if (mListener != null) {
                                                                mListener.showFabBeginUp();
                                                            }
                                                        }, 200);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                        ObjectAnimator txtAnimatorStoryY = ObjectAnimator.ofFloat(mRlytStoryLayer3, "translationY", height);
                                        txtAnimatorStoryY.setDuration(800);

                                        ObjectAnimator txtAnimatorQuestionY = ObjectAnimator.ofFloat(mRlytQuestionLayer4, "translationY", height);
                                        txtAnimatorQuestionY.setDuration(800);

                                        ObjectAnimator txtAnimatorOptionsY = ObjectAnimator.ofFloat(mRlytOptionsLayer5, "translationY", height);
                                        txtAnimatorOptionsY.setDuration(800);
                                        try {
                                            txtAnimatorTitleY.start();
                                            // With guide text present, the story layer is not
                                            // started, so it stays where it is while the questions
                                            // and options layers leave.
                                            if (compGuideScreen == null || compGuideScreen.equalsIgnoreCase("") || compGuideScreen.equalsIgnoreCase("null")) {
                                                txtAnimatorStoryY.start();
                                            }
                                            txtAnimatorQuestionY.start();
                                            txtAnimatorOptionsY.start();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .start();

                    }
                });

                // The layers are made visible only after being moved off screen, so they never
                // appear at their final positions before sliding in.
                mRlytInfoLayer1.setVisibility(View.VISIBLE);
                mRlytStoryTitleLayer2.setVisibility(View.VISIBLE);
                mRlytStoryLayer3.setVisibility(View.VISIBLE);
                mRlytQuestionLayer4.setVisibility(View.VISIBLE);
                mRlytOptionsLayer5.setVisibility(View.VISIBLE);

                // All four start together; their start delays create the stagger.
                try {
                    txtAnimatorStoryTitleY.start();
                    txtAnimatorStoryY.start();
                    txtAnimatorQuestionsY.start();
                    txtAnimatorOptionsY.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            iconScaleAnimatorX.start();
            iconScaleAnimatorY.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Here view is the lambda parameter, the clicked circle, not the fragment's view field; it
        // must be visible for its scale animation to show.
        view.setVisibility(View.VISIBLE);
    };

    /**
     * Sends the screen name to the analytics tracker, then installs the back-key confirmation on
     * the fragment's root view.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Send screen to analytics
        Tracker t = ((ApplicationClass) currentContext.getApplication()).getDefaultTracker();
        t.setScreenName("comprehension intro");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Without a view there is nothing to attach the key listener to.
        if (getView() == null) {
            return;
        }

        // The root view must be focusable and focused, or it will not receive back-key events.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener((v, keyCode, event) -> {
            // Only the release of the back key is handled and consumed by returning true. Every
            // other key event returns false and passes through.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(currentContext, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText((String) getResources().getText(R.string.les_warn_conf))
                            .setContentText((String) getResources().getText(R.string.animal_instr))
                            .setConfirmText((String) getResources().getText(R.string.exit))
                            .setCancelText((String) getResources().getText(R.string.cance));
                    pDialog.setCancelable(false);
                    pDialog.showCancelButton(true);
                    // Cancel keeps the user on the screen: it hides the activity's switch button,
                    // plays the button sound and closes the dialog.
                    pDialog.setCancelClickListener(sDialog -> {
                        Map<String, Object> map = new HashMap<>();
                        map.put("label", "cancel");
                        map.put("context", "ComprehensionIntroFragment");
                        Constants.tagEvent("ButtonClick", map);
                        if (currentContext != null)
                            currentContext.findViewById(R.id.fab_switch).setVisibility(View.GONE);
                        Constants.playRawFile(R.raw.button);
                        sDialog.dismissWithAnimation();
                    }).setConfirmClickListener(sweetAlertDialog -> {
                        Map<String, Object> map = new HashMap<>();
                        map.put("label", "confirm");
                        map.put("context", "ComprehensionIntroFragment");
                        Constants.tagEvent("ButtonClick", map);

                        Constants.playRawFile(R.raw.button);
                        sweetAlertDialog.dismissWithAnimation();
                        try {
                            if (storeRetrieveDetails.mpq != null && storeRetrieveDetails.mpq.isPlaying()) {
                                storeRetrieveDetails.mpq.stop();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();

                        }
                        if (currentContext != null) {
                            Intent goBackIntent = new Intent(currentContext, HomePageActivity.class);
                            // Users who came from the road map go back to tab 2 with their
                            // position, badge and set id restored; others get the tabs view. Both
                            // routes add hasFailed=true.
                            if (currentContext.getIntent().getExtras().getBoolean("fromRoadMap", false)) {
                                goBackIntent.putExtra("tabno", 2);
                                goBackIntent.putExtra("fromRoadMap", true);
                                goBackIntent.putExtra("fromRoadMapPosition", fromRoadMapPosition);
                                goBackIntent.putExtra("badgePosition", badgePosition);
                                goBackIntent.putExtra("roadMapSetId", roadMapSetId);
                            } else
                                goBackIntent.putExtra("showTabs", true);
                            goBackIntent.putExtra("hasFailed", true);
                            // The new activity is started and this one finished only while the
                            // fragment is attached and the activity is neither finishing nor
                            // destroyed.
                            if (currentContext != null && isAdded() && !currentContext.isFinishing() && !currentContext.isDestroyed()) {
                                startActivity(goBackIntent);
                                currentContext.finish();
                            }
                        }
                    });
                    try {
                        pDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
            return false;
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement the callback throws at once, so a
        // missing listener is caught at attach time instead of at the end of the animation.
        if (context instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callback the host implements to reveal its begin button when the intro ends.
     */
    interface FragmentInteractionListener {
        void showFabBeginUp();
    }
}
