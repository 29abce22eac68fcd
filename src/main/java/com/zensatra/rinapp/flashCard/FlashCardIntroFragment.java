/*
 * Shows the animated intro of a flash card lesson, then the list of its keywords, and finally
 * hands off to the theme screen. onCreateView loads the question set, fills the keyword,
 * definition and colour lists through prepareListData, and wires the buttons and the list. It then
 * starts a chain of animations: startEntryAnimation runs a circular reveal, callOtherAnimations
 * fades in the background and images, and a two-part card flip handled in onAnimationEnd finally
 * brings in the texts and the start button. Tapping that button slides the intro away, and
 * runLayoutAnimation brings in the keyword list and a second start image. Tapping that image
 * replaces this fragment with FlashCardThemeMainFragment, passing on the keywords and their
 * colours.
 */
package com.zensatra.rinapp.flashCard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.game.GameModel;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.AnimatedExpandableListView;
import com.zensatra.rinapp.supportClasses.SupportAnimator;
import com.zensatra.rinapp.supportClasses.ViewAnimationUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import timber.log.Timber;

//Fragment to Display Intro for Flash Card
public class FlashCardIntroFragment extends BaseFragment implements Animation.AnimationListener {

    /**
     * Shows one group per keyword with its definition as the only child; its adapter is built at
     * the end of onCreateView from the lists that prepareListData fills.
     */
    private AnimatedExpandableListView expandableListView;
    /**
     * Hex colour strings without a leading '#', one per keyword at the same index as
     * listDataHeader; passed on to the theme fragment.
     */
    ArrayList<String> colorList;
    /**
     * Maps each trimmed keyword to its definition, so a repeated keyword keeps only its last
     * definition while listDataHeader still lists it twice.
     */
    HashMap<String, String> listDataChild;
    ArrayList<String> listDataHeader;
    FragmentActivity currentActivity;
    LayoutAnimationController animation;
    /**
     * Group that was expanded last, or -1 before any expand; the expand listener uses it to
     * collapse the old group when a different one opens.
     */
    int previousItem = -1;
    private RelativeLayout introLayout;
    private RelativeLayout wordsLayout;
    private ImageView centreImage;
    ImageView startImage;
    private FrameLayout introImagesLayout;
    private LinearLayout introSideImages;
    private Animation animation1;
    private Animation animation2;
    /**
     * Chooses which drawable the centre image gets at the midpoint of the flip; it starts true, so
     * the first flip swaps fc_group_card for flashcard_group.
     */
    private boolean isBackOfCardShowing = true;
    private FrameLayout fcIntroPageLayout;
    private RelativeLayout themeLayout;
    private AppCompatTextView fcLessonName;
    private AppCompatTextView fcIntroDesc;
    private AppCompatTextView fcLearningWordsText;
    private ImageView fcBg;
    /**
     * Colour index given to the previous keyword; starts at -1 so the first draw is always
     * accepted.
     */
    int prevRand = -1;
    /**
     * Created in onCreateView on the main thread; every delayed step of the animations is posted
     * to it.
     */
    private Handler handler;
    ImageView flashCardStartFab;
    /**
     * Filled from the fragment arguments' set_id and stays empty when there are no arguments.
     */
    String setId = "";
    private ArrayList<GameModel> flashCardGameModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_intro_flash_card, container, false);

        Constants.tagScreen("Flash Card Intro");

        currentActivity = new WeakReference<>(getActivity()).get();

        if (getArguments() != null) {
            setId = getArguments().getString("set_id");
        }

        Typeface tf3 = Typeface.createFromAsset(currentActivity.getAssets(), getString(R.string.titillium_semibold));
        Typeface font = Typeface.createFromAsset(currentActivity.getAssets(), getString(R.string.titillium_regular));
        // The hosting activity's intent must carry extras, since getExtras() is used without a
        // null check; the title defaults to "Lesson".
        final String lessonName = currentActivity.getIntent().getExtras().getString("lessonName", "Lesson");
        // The host must be a FlashCardActivity; a question set it has already loaded is reused as
        // is.
        flashCardGameModel = ((FlashCardActivity) currentActivity).questionSet;
        if (flashCardGameModel == null) {
            // Fallback: the set is rebuilt from the intent's set_id with "FL" appended, so set_id
            // "AB12" looks up "AB12FL". If that lookup throws, the trace is printed and the model
            // stays null, which sends prepareListData to its error path.
            String flashCardId = currentActivity.getIntent().getExtras().getString("set_id", "GEBL03");
            flashCardId += "FL";
            try {
                flashCardGameModel = GameModel.flashCardModel(flashCardId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        handler = new Handler();

        introLayout = rootView.findViewById(R.id.fc_intro_layout);
        wordsLayout = rootView.findViewById(R.id.fc_intro_words_layout);
        flashCardStartFab = rootView.findViewById(R.id.fc_start_fab);
        ImageView groupImage1 = rootView.findViewById(R.id.fc_group_image1);
        ImageView groupImage2 = rootView.findViewById(R.id.fc_group_image2);
        centreImage = rootView.findViewById(R.id.fc_centre_image);
        fcLessonName = rootView.findViewById(R.id.fc_lesson_name);
        startImage = rootView.findViewById(R.id.fc_start_image);
        expandableListView = rootView.findViewById(R.id.fc_expandable_view);
        introImagesLayout = rootView.findViewById(R.id.intro_images_layout);
        introSideImages = rootView.findViewById(R.id.intro_side_images);
        fcIntroDesc = rootView.findViewById(R.id.fc_intro_description_text);
        fcLearningWordsText = rootView.findViewById(R.id.fc_learning_words_text);
        fcIntroPageLayout = rootView.findViewById(R.id.fc_intro_page_layout);
        // These two views are looked up in the activity, not in rootView, because they belong to
        // the activity layout; the entry animation reveals them.
        themeLayout = currentActivity.findViewById(R.id.theme_layout);
        fcBg = currentActivity.findViewById(R.id.fc_bg_pattern);

        fcLessonName.setTypeface(tf3);
        fcIntroDesc.setTypeface(font);
        fcLearningWordsText.setTypeface(tf3);

        // create the animations
        animation1 = AnimationUtils.loadAnimation(currentActivity, R.anim.flip_to_middle);
        // Both halves of the flip report to this fragment's onAnimationEnd, which tells them apart
        // by comparing against animation1.
        animation1.setAnimationListener(this);

        animation2 = AnimationUtils.loadAnimation(currentActivity, R.anim.flip_from_middle);
        animation2.setAnimationListener(this);

        Picasso.get().load(R.drawable.right_arrow_blue).into(flashCardStartFab);
        Picasso.get().load(R.drawable.right_arrow_blue).into(startImage);
        Picasso.get().load(R.drawable.flashcard_group).into(groupImage1);
        Picasso.get().load(R.drawable.flashcard_group).into(groupImage2);
        Picasso.get().load(R.drawable.fc_group_card).into(centreImage);
        fcLessonName.setText(lessonName);

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int height = displayMetrics.heightPixels;

        // Sizes are set after the first layout pass, when the layout params exist. The listener
        // removes itself so it runs only once.
        ViewTreeObserver vto = rootView.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = rootView.getViewTreeObserver();

                obs.removeOnGlobalLayoutListener(this);

                // The fab and the start image are made square at 10% of the screen height, e.g.
                // 1920 px gives 192 px each. startEntryAnimation sets startImage again to 9%.
                flashCardStartFab.getLayoutParams().height = (height * 10) / 100;
                flashCardStartFab.getLayoutParams().width = (height * 10) / 100;
                flashCardStartFab.invalidate();
                // requestLayout is what makes the changed params take effect; invalidate only
                // redraws.
                flashCardStartFab.requestLayout();

                startImage.getLayoutParams().height = (height * 10) / 100;
                startImage.getLayoutParams().width = (height * 10) / 100;
                startImage.invalidate();
                startImage.requestLayout();
            }
        });

        // The default arrows and dividers are removed, so the card backgrounds set by the adapter
        // callback alone show whether a group is open.
        expandableListView.setGroupIndicator(null);
        expandableListView.setChildIndicator(null);
        expandableListView.setDivider(null);

        // This must run before the adapter is built below, because it fills colorList,
        // listDataHeader and listDataChild. If the model is null these stay empty, and the activity
        // is finished and replaced by the home page.
        prepareListData();

        flashCardStartFab.setOnClickListener(v -> {

            // The listener is cleared first, so a second tap while the animations run cannot start
            // them again.
            flashCardStartFab.setOnClickListener(null);
            Constants.playRawFile(R.raw.button);

            // Each view's y is set to the top of introLayout minus its own height, which moves it
            // just above the intro area. The start delays of 0, 200, 400 and 600 ms stagger the
            // four views, and the anticipate interpolator pulls each back slightly before it
            // leaves.
            introImagesLayout.animate().y(introLayout.getTop() - introImagesLayout.getHeight()).
                    setDuration(500).setInterpolator(new AnticipateInterpolator(0.6f)).withLayer().start();

            fcLessonName.animate().y(introLayout.getTop() - fcLessonName.getHeight()).
                    setDuration(500).setStartDelay(200).setInterpolator(new AnticipateInterpolator(0.6f)).withLayer().start();

            fcIntroDesc.animate().y(introLayout.getTop() - fcIntroDesc.getHeight()).
                    setDuration(500).setStartDelay(400).setInterpolator(new AnticipateInterpolator(0.6f)).withLayer().start();

            flashCardStartFab.animate().y(introLayout.getTop() - flashCardStartFab.getHeight()).
                    setDuration(500).setStartDelay(600).setInterpolator(new AnticipateInterpolator(0.6f)).withLayer().start();

            wordsLayout.setVisibility(View.VISIBLE);
            fcLearningWordsText.setVisibility(View.VISIBLE);
            // The words title starts below its rest position by the height of introLayout plus its
            // own height. It slides into place from 1200 ms to 2000 ms after the tap.
            fcLearningWordsText.setTranslationY(introLayout.getHeight() + fcLearningWordsText.getHeight());
            fcLearningWordsText.animate().translationY(0).
                    setDuration(800).setStartDelay(1200).setInterpolator(new AccelerateDecelerateInterpolator()).
                    withLayer().start();

            // At 1300 ms after the tap, the list fades in over 800 ms while runLayoutAnimation
            // animates its rows.
            handler.postDelayed(() -> {

                expandableListView.setVisibility(View.VISIBLE);
                expandableListView.setAlpha(0.0f);
                expandableListView.animate().alpha(1).setDuration(800).withLayer()
                        .start();
                runLayoutAnimation();
            }, 1300);
        });

        // Keeps at most one group open by collapsing the previously expanded group whenever a
        // different one expands.
        expandableListView.setOnGroupExpandListener(groupPosition -> {
            if (groupPosition != previousItem) {
                try {
                    if (expandableListView.isGroupExpanded(previousItem)) {
                        // getChildAt takes an index among the visible rows, so the first visible
                        // position is subtracted from the group's flat position. The result is
                        // null when the old group has scrolled off screen, and then only the
                        // collapse runs.
                        final View groupView = expandableListView.getChildAt(expandableListView.getFlatListPosition(
                                ExpandableListView.getPackedPositionForGroup(previousItem)) - expandableListView.getFirstVisiblePosition());
                        if (groupView != null) {
                            // The row's first child is the card whose background changes. It gets
                            // its fully rounded shape back 450 ms later, once the collapse is
                            // under way.
                            final ViewGroup ll = (ViewGroup) ((ViewGroup) groupView).getChildAt(0);
                            handler.postDelayed(() -> ll.setBackgroundResource(R.drawable.white_card_full_rounded), 450);
                        }
                        expandableListView.collapseGroupWithAnimation(previousItem);
                    }
                } catch (Exception e) {
                    // Any exception while finding or collapsing the old group is only logged, and
                    // the new group still counts as the current one below.
                    Timber.e(e);
                }
            }
            previousItem = groupPosition;
        });

        // The callback receives the tapped group's card view and position, and toggles that group
        // open or closed.
        FlashCardExpandableAdapter flashCardExpandableAdapter = new FlashCardExpandableAdapter(currentActivity, colorList, listDataHeader, listDataChild, (expandableCard, groupPosition) -> {

            final ViewGroup ll = (ViewGroup) ((ViewGroup) expandableCard).getChildAt(0);
            if (expandableListView.isGroupExpanded(groupPosition)) {
                expandableListView.collapseGroupWithAnimation(groupPosition);
                // On collapse the fully rounded background returns after a 450 ms delay. On expand
                // the top-rounded shape is set at once, so the card joins the definition shown
                // under it.
                handler.postDelayed(() -> ll.setBackgroundResource(R.drawable.white_card_full_rounded), 450);
            } else {
                expandableListView.expandGroupWithAnimation(groupPosition);
                ll.setBackgroundResource(R.drawable.white_card_top_rounded);
            }
        });

        expandableListView.setAdapter(flashCardExpandableAdapter);

        // The entry animations start only after the listeners and the adapter are in place.
        startEntryAnimation();

        return rootView;
    }

    private void runLayoutAnimation() {
        // The rows move in using layout_animation_move_up. 400 ms later the second start image
        // rises into view.
        animation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_move_up);
        expandableListView.setLayoutAnimation(animation);
        expandableListView.startLayoutAnimation();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                startImage.setVisibility(View.VISIBLE);
                // The start image begins five times its own height below its rest position and
                // slides up over 300 ms; e.g. a 150 px image starts 750 px lower.
                startImage.setTranslationY(startImage.getHeight() * 5);
                startImage.animate().translationY(0).setDuration(300).setInterpolator(new DecelerateInterpolator()).withLayer().
                        setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // When the rise ends, the intro area is hidden but keeps its
                                // space. The first group opens 500 ms later, and only now does the
                                // start image get a tap handler, so it cannot be tapped before it
                                // arrives.
                                introLayout.setVisibility(View.INVISIBLE);

                                handler.postDelayed(() -> expandableListView.expandGroupWithAnimation(0), 500);

                                startImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // The handler is cleared at once, so the fragment is
                                        // replaced only once even if the user taps repeatedly.
                                        startImage.setOnClickListener(null);
                                        Constants.playRawFile(R.raw.button);

                                        // The words title moves to a y of minus its own height,
                                        // just above the top edge, and the list moves up by its
                                        // own height. Both take 400 ms.
                                        ObjectAnimator fcLearningWordsTextAnimation = ObjectAnimator.ofFloat(fcLearningWordsText, "y", -fcLearningWordsText.getHeight());
                                        fcLearningWordsTextAnimation.setDuration(400);
                                        fcLearningWordsTextAnimation.start();

                                        expandableListView.animate().y(-expandableListView.getHeight()).setDuration(400).
                                                setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();

                                        ObjectAnimator imageAnimation = ObjectAnimator.ofFloat(startImage, "alpha", 1.0f, 0.0f);
                                        imageAnimation.setDuration(500);

                                        // The replacement waits for the end of the 500 ms fade of
                                        // the start image, which outlasts the 400 ms slides.
                                        imageAnimation.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                                super.onAnimationEnd(animation);

                                                FragmentTransaction ft = currentActivity.getSupportFragmentManager().beginTransaction();

                                                FlashCardThemeMainFragment fcThemeFragment = new FlashCardThemeMainFragment();

                                                Bundle bundle;
                                                // The fragment's own arguments are reused when
                                                // present, so values such as set_id reach the theme
                                                // fragment. The keywords and colours go in the same
                                                // order, so colour i belongs to keyword i.
                                                if (getArguments() != null) {
                                                    bundle = getArguments();
                                                } else {
                                                    bundle = new Bundle();
                                                }

                                                bundle.putStringArrayList("keyWords", listDataHeader);
                                                bundle.putStringArrayList("colorList", colorList);
                                                fcThemeFragment.setArguments(bundle);

                                                ft.replace(R.id.container, fcThemeFragment);
                                                // commitAllowingStateLoss lets the replace go
                                                // through even if the activity has saved its state
                                                // while the animation ran.
                                                ft.commitAllowingStateLoss();
                                            }
                                        });
                                        imageAnimation.start();
                                    }
                                });
                            }
                        }).start();
            }
        }, 400);
    }

    private void startEntryAnimation() {
        // The reveal needs the page's width and height, so it waits for the first layout of
        // fcIntroPageLayout and then removes its own listener.
        fcIntroPageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fcIntroPageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //Size the start image from the screen height
                DisplayMetrics displayMetrics = new DisplayMetrics();
                currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int mScreenHeight = displayMetrics.heightPixels;

                // This is 9% of the screen height, with integer division; 1920 px gives 172 px.
                startImage.getLayoutParams().height = (mScreenHeight * 9) / 100;
                startImage.getLayoutParams().width = (mScreenHeight * 9) / 100;
                // The reveal circle grows from the bottom centre of the page to a radius equal to
                // its larger side; a 1080x1920 page gives centre (540, 1920) and radius 1920.
                final int startX = fcIntroPageLayout.getWidth() / 2;
                final int startY = fcIntroPageLayout.getHeight();
                final int radius = Math.max(fcIntroPageLayout.getWidth(), fcIntroPageLayout.getHeight());
                // The theme layout is made visible and coloured blue before the reveal starts, so
                // the growing circle uncovers that colour.
                themeLayout.setVisibility(View.VISIBLE);
                themeLayout.setBackgroundColor(ContextCompat.getColor(ApplicationClass.getContext(), R.color.rin_blue));

                try {
                    SupportAnimator animator = ViewAnimationUtils.createCircularReveal(themeLayout, startX, startY, 0f, radius);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(450);
                    animator.addListener(new SupportAnimator.AnimatorListener() {
                        @Override
                        public void onAnimationStart() {
                        }

                        @Override
                        public void onAnimationEnd() {
                            // Only the end of the reveal does any work: it moves on to the next
                            // step of the chain.
                            callOtherAnimations();
                        }

                        @Override
                        public void onAnimationCancel() {
                        }

                        @Override
                        public void onAnimationRepeat() {
                        }
                    });
                    animator.start();
                } catch (Exception e) {
                    // If creating or starting the reveal throws, the trace is printed and the
                    // chain continues directly, so the intro still appears without the reveal.
                    e.printStackTrace();
                    callOtherAnimations();
                }
            }
        });
    }

    private void callOtherAnimations() {

        // The background pattern fades in over 500 ms, then the image group fades in, then the
        // card flip starts.
        fcBg.setVisibility(View.VISIBLE);
        // A hardware layer is used only while the alpha animates and is reset to none when it
        // ends.
        fcBg.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ObjectAnimator animation = ObjectAnimator.ofFloat(fcBg, "alpha", 0f, 1f);
        animation.setDuration(500);
        animation.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationEnd(animation);
                fcBg.setLayerType(View.LAYER_TYPE_NONE, null);

                introImagesLayout.setVisibility(View.VISIBLE);
                // The image group starts 300 px lower at 70% scale; onAnimationEnd moves it back
                // to its place and full size after the flip.
                introImagesLayout.setTranslationY(300f);
                introImagesLayout.setScaleX(0.7f);
                introImagesLayout.setScaleY(0.7f);

                introImagesLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                ObjectAnimator imagesAnimation = ObjectAnimator.ofFloat(introImagesLayout, "alpha", 0f, 1f);
                imagesAnimation.setDuration(280);
                imagesAnimation.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                        introImagesLayout.setLayerType(View.LAYER_TYPE_NONE, null);
                        // The first half of the flip starts on the centre image once the 280 ms
                        // fade of the image group has finished.
                        centreImage.clearAnimation();
                        centreImage.setAnimation(animation1);
                        centreImage.startAnimation(animation1);
                    }
                });
                imagesAnimation.start();
            }
        });
        animation.start();
    }

    /*
     * Preparing the list data
     */
    private void prepareListData() {

        // Fresh lists are made on each call, so the data is replaced rather than appended.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, String>();
        colorList = new ArrayList<String>();
        if (flashCardGameModel != null) {

            String[] colors = {"4D7EA8", "3D9F48", "BD6597", "3D829F", "533A71", "3D9F8D", "673D9F", "9F3D99", "E44040", "3D829F"};

            // Each model entry adds one colour, one trimmed keyword and one definition, in model
            // order.
            for (GameModel q : flashCardGameModel) {

                //Use for Colors
                int rand;
                do {
                    // nextInt(colors.length - 1) is nextInt(9), so rand is 0 to 8. The draw
                    // repeats until it differs from the previous index, so neighbouring keywords
                    // never get the same index: a draw of 4 after a 4 is redrawn, e.g. to 7.
                    rand = new Random().nextInt(colors.length - 1);
                } while (rand == prevRand);

                prevRand = rand;
                colorList.add(colors[rand]);

                // Adding group data
                listDataHeader.add(q.getKeyword().trim());

                // Adding child data

                listDataChild.put(q.getKeyword().trim(), q.getDefinition());
            }
        } else {
            // Without a model the user sees a toast and the home page opens while this activity
            // finishes. onCreateView still goes on and builds the adapter with empty lists.
            Toast.makeText(currentActivity, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            Intent i = new Intent(currentActivity, HomePageActivity.class);

            // Road map extras are copied only when the lesson was opened from the road map, with
            // tab 2 selected and defaults of 0, -1 and empty for missing values.
            if (currentActivity.getIntent().getExtras().getBoolean("fromRoadMap", false)) {

                i.putExtra("tabno", 2);
                i.putExtra("fromRoadMap", true);
                i.putExtra("fromRoadMapPosition", currentActivity.getIntent().getExtras().getInt("fromRoadMapPosition"));
                i.putExtra("badgePosition", currentActivity.getIntent().getExtras().getInt("badgePosition", -1));
                i.putExtra("roadMapSetId", currentActivity.getIntent().getExtras().getString("roadMapSetId", ""));
            }

            startActivity(i);
            currentActivity.finish();
        }
    }

    // Animation Callbacks
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // The end of the first half means the card is edge-on, so the drawable is swapped there
        // and the second half starts. Any other animation that ends here toggles
        // isBackOfCardShowing.
        if (animation == animation1) {

            // set the next image
            if (isBackOfCardShowing) {
                Picasso.get().load(R.drawable.flashcard_group).into(centreImage);
            } else {
                Picasso.get().load(R.drawable.fc_group_card).into(centreImage);
            }
            // start the animation
            centreImage.clearAnimation();
            centreImage.setAnimation(animation2);
            centreImage.startAnimation(animation2);

            // This listener replaces the fragment as animation2's listener. From here on, the end
            // of animation2 runs the block below instead of this method.
            animation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The image group returns to its place and full size over 466 ms after a 200
                    // ms delay. The side images then grow horizontally from zero with an
                    // overshoot.
                    introImagesLayout.animate().translationY(0).setStartDelay(200).setDuration(466).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
                    introImagesLayout.animate().scaleX(1).setStartDelay(200).setDuration(466).withLayer().start();
                    introImagesLayout.animate().scaleY(1).setStartDelay(200).setDuration(466).withLayer().start();

                    introSideImages.setVisibility(View.VISIBLE);
                    introSideImages.setScaleX(0f);
                    introSideImages.animate().scaleX(1).setDuration(466).setStartDelay(400).withLayer().setInterpolator(new OvershootInterpolator()).start();

                    //Texts
                    handler.postDelayed(() -> {

                        // 490 ms after the flip ends, the lesson name, description and fab each
                        // fade in over 200 ms and rise from twice their own height. Their start
                        // delays are 400, 600 and 800 ms.
                        fcLessonName.setVisibility(View.VISIBLE);
                        fcLessonName.setAlpha(0f);
                        fcLessonName.animate().alpha(1).setDuration(200).setStartDelay(400).withLayer().start();
                        fcLessonName.setTranslationY(fcLessonName.getHeight() * 2);
                        fcLessonName.animate().translationY(0).setDuration(500).setStartDelay(400).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();

                        fcIntroDesc.setVisibility(View.VISIBLE);
                        fcIntroDesc.setAlpha(0f);
                        fcIntroDesc.animate().alpha(1).setDuration(200).setStartDelay(600).withLayer().start();
                        fcIntroDesc.setTranslationY(fcIntroDesc.getHeight() * 2);
                        fcIntroDesc.animate().translationY(0).setDuration(500).setStartDelay(600).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();

                        flashCardStartFab.setVisibility(View.VISIBLE);
                        flashCardStartFab.setAlpha(0f);
                        flashCardStartFab.animate().alpha(1).setDuration(200).setStartDelay(800).withLayer().start();
                        flashCardStartFab.setTranslationY(flashCardStartFab.getHeight() * 2);
                        flashCardStartFab.animate().translationY(0).setDuration(500).setStartDelay(800).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();


                    }, 490);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            // toggle the animation state
            isBackOfCardShowing = !isBackOfCardShowing;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
