package com.zensatra.rinapp.mainPackage.progress;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.bottomBar.BottomBar;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.database.databaseFile.KeyWordDbOperations;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.mainPackage.progress.accuracy.AccuracyData;
import com.zensatra.rinapp.mainPackage.progress.accuracy.PolygraphFragment;
import com.zensatra.rinapp.mainPackage.progress.accuracy.PolygraphFragmentAdapter;
import com.zensatra.rinapp.mainPackage.progress.accuracy.PolygraphFragmentInteraction;
import com.zensatra.rinapp.mainPackage.progress.leaderboard.LeaderBoardClass;
import com.zensatra.rinapp.mainPackage.progress.leaderboard.LeaderBoardRankingFragment;
import com.zensatra.rinapp.mainPackage.progress.leaderboard.TopperInfo;
import com.zensatra.rinapp.onboarding.Login;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.TTSManager;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.internal.LinkedTreeMap;
import com.ixdador.model.model.Leaderboard;
import com.ixdador.model.model.LeaderboardData;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fragment for the progress tab; it must be created through newInstance so that onCreate finds the
 * four AccuracyData parcels, because onCreateView reads the percentage of all four without null
 * checks.
 */
@SuppressWarnings("unchecked")
public class ProgressFragment extends BaseFragment {

    /**
     * Static holder for leaderboard state: setLeaderBoardAdapter may replace it and fills ranks
     * and topper lists, SavePercentageData stores percentile maps, and listenerRanking writes the
     * selected card and pivot before opening the ranking screen. Being static, it outlives this
     * fragment; in this class it is only created when the leaderboard_old_data flag is set, and
     * otherwise the existing instance is reused.
     */
    public static LeaderBoardClass leaderBoardClass;
    /**
     * Host activity captured in onCreateView; used for every lookup of views that live outside
     * this fragment's layout, such as the bottom bar, the nested scroll view, the loading spinner
     * and the ranking container.
     */
    private FragmentActivity currentActivity;
    private RelativeLayout progressFragmentPage;
    private LinearLayout speakingTextLayout;
    private LinearLayout writingTextLayout;
    private LinearLayout readingTextLayout;
    private LinearLayout listeningTextLayout;
    private LinearLayout keyWordAccuracy;
    private RelativeLayout menuIconContainer;
    /**
     * Guards the first and last polygraph pages so their contents animate once per visit; it is
     * cleared on page selection and on collapse, and set when an edge page has just animated.
     */
    private boolean mIsFirstNLastAnimated;
    private RelativeLayout collapseAccuracy;
    /**
     * Slides down together with leaderBoardLayout by the pager's height while the accuracy pager
     * is expanded, and back to zero on collapse.
     */
    private RelativeLayout mMoreProgressContainerLinearLayout;
    private BottomBar bottomBar;

    /**
     * Host callback set in onAttachToContext and cleared in onDetach; onCreateView calls it
     * without a null check, so it must be set by then.
     */
    private OnDataPass mListener;
    private View mBarSpeakingView, lightGreyCircleView;
    private View mBarReadingView;
    private View mBarWritingView;
    private View mBarListeningView;
    private View mBarGraphSeparatorView;
    private RelativeLayout wordsLearntLineIcon;
    private HorizontalScrollView leaderboardScrollView;
    private AppCompatTextView attemptQuestionText;
    /**
     * Per-skill accuracy data read from the arguments in onCreate; each one supplies its bar
     * height through its percentage, the percentage label and the data for its polygraph page.
     */
    private AccuracyData mReadingData;
    private AccuracyData mSpeakingData;
    private AccuracyData mWritingData;
    private AccuracyData mListeningData;
    private TableLayout mBarGraphContainerTableLayout;
    /**
     * Pages for the accuracy pager in the fixed order speaking, reading, writing, listening;
     * cleared and refilled in onCreateView so a recreated view does not append duplicates. The
     * tapped bar's tag is used as the page index into this order.
     */
    private final List<PolygraphFragment> mPolygraphFragmentList = new ArrayList<>();
    private RelativeLayout mAccuracyTitleTextView;
    private RelativeLayout progressTitleLayout, leaderBoardLayout;
    private RelativeLayout wordsLearntCountLayout;
    private LinearLayout wordsLearntTextLayout;
    private AutoCompleteTextView searchWordsLearnt;
    private ImageView speakOutWord,searchWordIcon;
    private View greyCircleView;
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Repeating pulse animators for the two circles behind the words-learnt button; created in
     * startWordsLearntAnim and stopped in stopWordsLearntAnimation, which checks for null because
     * they do not exist before the first layout pass.
     */
    private ObjectAnimator greyCircleScaleX, lightGreyCircleScaleX, greyCircleScaleY, lightGreyCircleScaleY;
    private ViewPager mPolygraphContainerViewPager;
    private FrameLayout wordDetails, loginLayoutFb;
    private RelativeLayout wordsLearntDetailsLayout;
    private View wordsLearntLine1, wordsLearntLine2, wordsLearntLine3;
    private TextView rankTextGeneral, rankTextLanguage, rankTextCareer,rankTextFb, textForTopper1ImageGeneral, textForTopper2ImageGeneral,textForTopper3ImageGeneral, textForTopper1ImageFb,textForTopper2ImageFb,
            textForTopper3ImageFb, textForTopper1ImageLanguage, textForTopper2ImageLanguage, textForTopper3ImageLanguage, textForTopper1ImageCareer, textForTopper2ImageCareer, textForTopper3ImageCareer,
            wordsLearntTabText, wordsLeftTabText, tapTextWordsLearnt, noWordsLeft, lastUpdatedText, cardTitleLanguage, cardTitleCareer, cardTitleFb,cardTitleGeneral, wordsLearntCountText;
    private ImageView topper1ImageGeneral, topper1ImageFb, topper1ImageLanguage, topper1ImageCareer, topper2ImageGeneral, topper2ImageLanguage, topper2ImageCareer, topper2ImageFb,topper3ImageGeneral,
            topper3ImageLanguage, topper3ImageCareer,topper3ImageFb, crownGeneral, crownFb, bgCircleRankGeneral, bgCircleRankFb, crownLanguage, crownCareer,bgCircleRankLanguage, bgCircleRankCareer;
    private LinearLayout layoutGeneral, layoutLanguage, layoutCareer, trophyIconLayout, layoutFb, generalFadeChild, careerFadeChild, languageFadeChild, fbFadeChild;
    private Typeface semiBoldTypeFace;
    private TextView errorCauseRanking;
    private LinearLayout errorLayoutRanking;
    private TextView translatedWord, grammar, pronunciation, description, synonymWords, keyWordAccuracyValue, keyWordLastSeen;
    private FrameLayout detailsLayoutMain, searchLayout, wordsLearntWhiteBg;
    private LinearLayout detailsLayoutParent, detailHeading, wordsLearntTabs;
    private View wordsLearntTabUnderline;
    private TableRow accuracyTextLayout;
    /**
     * DatabaseHelper singleton, used in setTexts to find the question id linked to a keyword.
     */
    private DatabaseHelper dbHelper;
    private AppCompatTextView wordsLearntText;
    private View wordsLearntViewLine, wordsLeftViewLine;
    private StickyListHeadersListView wordsLearntListView;
    /**
     * Maps each capitalized keyword to its row number in the current cursor. Because it is a map,
     * a keyword that appears twice keeps only the later row number and shows once in the list,
     * while the parallel detail arrays still hold every row.
     */
    private HashMap<String, Integer> wordsLearned = new HashMap<>();
    /**
     * RowItems for the sticky list, rebuilt from wordsLearned; after sortWords they are in TreeMap
     * key order, and each item carries the cursor row used to index the detail arrays.
     */
    private ArrayList<RowItem> wordsArray;
    /**
     * Capitalized keywords in cursor order; the search icon looks the typed text up here, so an
     * index into this list is a cursor row.
     */
    private ArrayList<String> newWordsArray;
    /**
     * Titles of wordsArray in sorted order, backing the autocomplete dropdown; showWordDetails
     * reads the clicked word from it by its first argument.
     */
    private ArrayList<String> wordsArrayString;
    /**
     * This list and the next four are parallel and indexed by cursor row: word class, translation
     * from the user's language column, pronunciation, definition and synonyms. wordsLearnedShowing
     * clears and refills them together, so their sizes match.
     */
    private ArrayList<String> verbNounArray;
    private ArrayList<String> translatedWordArray;
    private ArrayList<String> pronunciationArray;
    private ArrayList<String> descriptionArray;
    private ArrayList<String> synonymArray;

    private TTSManager ttsManager;
    /**
     * Cursor currently listed: it starts as ApplicationClass.wordsLearnedCursor and the two tabs
     * switch it to wordsLeftCursor or back. The cursor object is shared application-wide, so this
     * class only moves its position and does not close it.
     */
    private Cursor cursor;

    /**
     * Only 0, 1, 3 and 4 are assigned in this class; the back-key listener in onResume branches on
     * them.
     */
    private int currentlyOpened = 0; //0 : not opened, 1: accuracy expanded, 3 : Leaderboard expanded, 4:wordslearnt expanded

    /**
     * StoreRetrieveDetails singleton supplying the language, career, gender and persisted flags
     * and strings used below.
     */
    private StoreRetrieveDetails storeRetrieveDetails;

    View view;
    /**
     * Screen height and width in pixels from the display metrics, the base for most
     * percentage-based sizes and offsets; e.g. with a 1920-pixel height, 35% gives 672.
     */
    private int height;
    private int width;

    /**
     * True while the accuracy pager is expanded; onClick_Bar then only switches pages instead of
     * running the expand sequence again, and accuracyCollapsed clears it.
     */
    private boolean mIsPolygraphShown = false;
    /**
     * Page that was showing when the pager was last collapsed; its contents are reset there so
     * they can animate again on the next expand.
     */
    private int mLastShowPolyGraphIndex = 0;
    /**
     * Main-thread Handler for the timed steps that follow animations, such as swapping click
     * listeners after 300, 500, 700 or 1000 ms.
     */
    private Handler handler;
    /**
     * Activity-level NestedScrollView holding this page; expanded panels disable its nested
     * scrolling and install a touch listener that returns true to swallow drags, and collapsing
     * restores a listener returning false.
     */
    private NestedScrollView nested;
    /**
     * Registered only after the expand animation finishes and removed in accuracyCollapsed, so
     * swipes while collapsed cause no events or animations here.
     */
    private final ViewPager.OnPageChangeListener onPageChange_polygraphViewPager = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            mIsFirstNLastAnimated = false;
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            // An analytics event is tagged on every scroll-state change; i is the ViewPager scroll
            // state (0 idle, 1 dragging, 2 settling), not the page, so one swipe usually logs
            // several events.
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("label", "accuracy graph " + i);
            hashMap.put("context", "ProgressFragment");
            Constants.tagEvent("swipe", hashMap);
            if (i == ViewPager.SCROLL_STATE_IDLE) {
                PolygraphFragmentAdapter adapter = (PolygraphFragmentAdapter) mPolygraphContainerViewPager.getAdapter();
                int current = mPolygraphContainerViewPager.getCurrentItem();

                if (adapter != null) {
                    // A page animates only once scrolling settles. Pages 0 and the last one
                    // animate once per visit: the flag blocks a repeat until another page is
                    // selected. With 4 pages, pages 0 and 3 are the edge pages.
                    if (current == 0 || current + 1 == adapter.getCount()) {
                        if (mIsFirstNLastAnimated) return;
                        mIsFirstNLastAnimated = true;
                    } else mIsFirstNLastAnimated = false;

                    adapter.getItem(current).animateContents();
                }
            }
        }
    };

    /**
     * Word last shown in the detail card, set by showWordDetails; empty means none was picked, and
     * the attempt-question handler then does nothing.
     */
    private String wordsLearntClickedString = "";
    /**
     * Question id for the shown word, looked up in setTexts; a null or empty id hides the
     * attempt-question link.
     */
    private String wordsLearntQID = "";
    /**
     * Opens ThemeActivity in the bubble theme with type wordsLearnt and the looked-up question id,
     * so the user can attempt a question on the selected word.
     */
    private final View.OnClickListener attemptQuestionOnClick = v -> {
        if (!wordsLearntClickedString.equals("")) {
            Intent intent = new Intent(getActivity(), ThemeActivity.class);
            intent.putExtra("theme", "bubble");
            intent.putExtra("type", "wordsLearnt");
            intent.putExtra("wordsLearntQID", wordsLearntQID);
            startActivity(intent);
        }
    };

    /**
     * True while the word detail card is on screen; showWordDetails uses it to choose between
     * sliding the card in and cross-fading new text, and the tab handlers use it to close the card
     * before switching lists.
     */
    private boolean wordDetailsOpened = false;
    /**
     * Tap on the collapse control of the expanded accuracy pager; the button sound plays after the
     * collapse starts.
     */
    private final View.OnClickListener collapse_accuracy_part = v -> {
        accuracyCollapsed();
        Constants.playRawFile(R.raw.button);
    };

    /**
     * Blocks list taps while the detail card is changing; showWordDetails clears it and sets it
     * again once the new text is in place, 500 or 600 ms later.
     */
    private boolean clickEnabled = true;
    /**
     * Tap on one of the four accuracy bars. The bar pulses (shrink for 200 ms, restore for 200
     * ms), then either switches the already expanded pager to the bar's page or runs the expand
     * sequence: pager, leaderboard and more-progress layouts slide down over 1000 ms while the
     * scroll view follows, then the collapse control fades in and the current page animates. The
     * tapped bar's click listener is removed at the start and restored at the end, so repeated
     * taps cannot stack animations.
     */
    private final View.OnClickListener onClick_Bar = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Map<String,Object> map = new HashMap<>();
            map.put("label","accuracy graph");
            map.put("context","ProgressFragment");
            Constants.tagEvent("ButtonClick",map);
            // The bottom bar is moved back on screen and nested scrolling stops, so the expansion
            // happens with the page held still; currentlyOpened becomes 1 at once, before the
            // animations finish.
            currentActivity.findViewById(R.id.bottomBar).setTranslationY(0);
            ViewCompat.setNestedScrollingEnabled(nested, false);
            currentlyOpened = 1;
            v.setOnClickListener(null);
            // Pivot at the horizontal center so the scaleX pulse shrinks the bar evenly on both
            // sides.
            v.setPivotX(v.getWidth()/2.0f);
            // The bar's current scaleY is its percentage from the entry animation, and the pulse
            // returns to this value; e.g. a 0.6 bar dips to 0.5 and comes back to 0.6.
            final float scaleY = v.getScaleY();
            // The view tag holds the page index; a tag that is not an integer makes parseInt throw
            // here.
            final int nextIndex = Integer.parseInt(v.getTag().toString());

            //animate this bar first
            Animator animator1 = ObjectAnimator.ofFloat(v, "scaleX", 0.9f);
            Animator animator2 = ObjectAnimator.ofFloat(v, "scaleY", scaleY - 0.1f);
            animator1.setDuration(200);
            animator2.setDuration(200);

            animator2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    Animator animator3 = ObjectAnimator.ofFloat(v, "scaleX", 1.0f);
                    Animator animator4 = ObjectAnimator.ofFloat(v, "scaleY", scaleY);

                    animator3.setDuration(200);
                    animator4.setDuration(200);
                    animator4.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            // Already expanded: only a smooth page change is needed, and the bar
                            // becomes clickable again straight away.
                            if (mIsPolygraphShown) {
                                mPolygraphContainerViewPager.setCurrentItem(nextIndex, true);
                                v.setOnClickListener(onClick_Bar);

                            } else {

                                mIsPolygraphShown = true;

                                // Jumps without animation because the pager is about to slide into
                                // view.
                                mPolygraphContainerViewPager.setCurrentItem(nextIndex);

                                int currentViewPagerToHeight = mPolygraphContainerViewPager.getHeight();

                                // A height of 0 means the pager has not been laid out yet; 35% of
                                // the home page layout is used instead, e.g. 560 for a 1600-pixel
                                // layout.
                                if (currentViewPagerToHeight == 0) {
                                    View relativeDetails = currentActivity.findViewById(R.id.home_page_layout);
                                    currentViewPagerToHeight = (int) (0.35f * relativeDetails.getHeight());
                                }

                                // The pager slides down by its own height over 1000 ms; the two
                                // translations below move the leaderboard and more-progress
                                // layouts by the pager's height too, so they keep their spacing.
                                Animator translation1 = ObjectAnimator.ofFloat(mPolygraphContainerViewPager, "translationY", currentViewPagerToHeight);
                                translation1.setDuration(1000);
                                translation1.setInterpolator(new AccelerateDecelerateInterpolator());
                                translation1.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        super.onAnimationStart(animation);
                                        // As the slide starts, the scroll view is animated over
                                        // the same second to the pager's bottom edge, so the
                                        // revealed page comes into view.
                                        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(nested,
                                                "scrollY", mPolygraphContainerViewPager.getBottom());
                                        objectAnimator.setDuration(1000).start();
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);

                                        // The collapse control is reset to transparent and faded
                                        // in over 1000 ms.
                                        collapseAccuracy.setAlpha(0.0f);
                                        collapseAccuracy.animate()
                                                .alpha(1.0f)
                                                .withLayer()
                                                .setDuration(1000)
                                                .start();
                                        collapseAccuracy.setVisibility(View.VISIBLE);
                                        // The page listener is added only now, so the settling
                                        // after the setCurrentItem call above does not trigger its
                                        // animation logic.
                                        mPolygraphContainerViewPager.addOnPageChangeListener(onPageChange_polygraphViewPager);
                                        // Returning true consumes every touch on the scroll view,
                                        // freezing the page while the pager is expanded.
                                        nested.setOnTouchListener((view, motionEvent) -> true);

                                        ViewCompat.setNestedScrollingEnabled(nested, false);
                                        PolygraphFragmentAdapter adapter = (PolygraphFragmentAdapter)
                                                mPolygraphContainerViewPager.getAdapter();
                                        int current = mPolygraphContainerViewPager.getCurrentItem();

                                        // Same edge-page rule as the page listener; with no
                                        // adapter the count is 0, so only page 0 counts as an
                                        // edge.
                                        if (current == 0 || current + 1 == (adapter != null ? adapter.getCount() : 0)) {
                                            if (mIsFirstNLastAnimated) return;
                                            mIsFirstNLastAnimated = true;
                                        } else mIsFirstNLastAnimated = false;

                                        if (adapter != null)
                                            adapter.getItem(current).animateContents();
                                        // The bar tap is restored only once the whole expand
                                        // sequence has finished.
                                        v.setOnClickListener(onClick_Bar);
                                    }
                                });

                                Animator translation2 = ObjectAnimator.ofFloat(leaderBoardLayout, "translationY",
                                        mPolygraphContainerViewPager.getHeight());
                                translation2.setDuration(1000);

                                Animator translation3 = ObjectAnimator.ofFloat(mMoreProgressContainerLinearLayout, "translationY",
                                        mPolygraphContainerViewPager.getHeight());
                                translation3.setDuration(1000);
                                // Animator starts are wrapped so an exception prints a trace
                                // instead of ending the tap handler; the same pattern recurs
                                // throughout the class.
                                try {
                                    translation2.start();
                                    translation1.start();
                                    translation3.start();
                                } catch (Exception r) {
                                    r.printStackTrace();
                                }

                            }

                        }
                    });
                    try {
                        animator3.start();
                        animator4.start();
                    } catch (Exception y) {
                        y.printStackTrace();
                    }
                }
            });
            try {
                animator1.start();
                animator2.start();
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    };

    public ProgressFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the four AccuracyData parcels and a set id into the arguments; onCreate reads the four
     * parcels back under the same keys.
     */
    public static ProgressFragment newInstance(AccuracyData speakingData,
                                               AccuracyData readingData,
                                               AccuracyData writingData,
                                               AccuracyData listeningData,
                                               String set_id) {

        ProgressFragment fragment = new ProgressFragment();

        Bundle args = new Bundle();
        args.putParcelable("arg_speaking_data", speakingData);
        args.putParcelable("arg_reading_data", readingData);
        args.putParcelable("arg_writing_data", writingData);
        args.putParcelable("arg_listening_data", listeningData);
        args.putString("set_id",set_id);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Shows or refreshes the detail card for a word. index is read against wordsArrayString to
     * record the clicked word, headerID indexes the parallel detail arrays, and word is displayed
     * and spoken. The icon becomes an arrow, search is hidden and disabled, and the count layout
     * moves to the vertical middle. The first call slides the card down from above and fills it
     * after 500 ms; later calls fade out the old text and refill after 600 ms, the 500 ms fade
     * plus its 100 ms start delay.
     */
    private void showWordDetails(final int index, final int headerID, final String word) {
        // Cleared until the card is filled, so list taps in between are dropped.
        clickEnabled = false;
        closeToArrowAnimation();
        searchWordIcon.setAlpha(0.0f);
        searchWordsLearnt.setAlpha(0.0f);
        searchWordIcon.setEnabled(false);
        searchWordsLearnt.setEnabled(false);
        wordsLearntClickedString = wordsArrayString.get(index);
        // The speaker replays the current word with the user's gender setting at normal rate; the
        // listener is replaced on every call, so it speaks the word passed last.
        speakOutWord.setOnClickListener(v -> ttsManager.speak(word,storeRetrieveDetails.getUserGender(),1.0f,null));

        // Vertical center: y = height/2 - layout height/2, e.g. a 1920 screen and a 400-pixel
        // layout give 760.
        wordsLearntCountLayout.animate().y(height*50.0f/100.0f-wordsLearntCountLayout.getHeight()/2)
                .setDuration(505).withLayer().start();
        if (!wordDetailsOpened) {
            wordDetailsOpened = true;
            wordDetails.setVisibility(View.VISIBLE);
            wordDetails.setTranslationY(-(35*height)/100.0f); //35% of the height
            wordDetails.animate().translationY(0).setDuration(500).withLayer().start();
            // The attempt-question link starts transparent; setTexts fades it in after 200 ms.
            attemptQuestionText.setAlpha(0);
            handler.postDelayed(() -> {
                detailsLayoutMain.setVisibility(View.VISIBLE);
                setTexts(headerID, word);
                clickEnabled = true;
            }, 500);
        } else {
            // The old texts fade out before the refill; children from index 1 on fade with a 100
            // ms delay, matching the fade-in order in setTexts.
            detailHeading.animate().alpha(0.0f).setDuration(500).withLayer().start();
            for (int i = 1; i < detailsLayoutParent.getChildCount(); i++) {
                detailsLayoutParent.getChildAt(i).setAlpha(1.0f);
                detailsLayoutParent.getChildAt(i).animate().alpha(0.0f)
                        .setDuration(500).setStartDelay(100).withLayer().start();
            }
            handler.postDelayed(() -> {
                setTexts(headerID, word);
                clickEnabled = true;
            }, 600);
        }

    }

    /**
     * Fills the detail card for one word. The keyword is looked up for a question id; with one,
     * the attempt link is shown and the word's stats row gives accuracy and last-seen text. The
     * remaining texts come from the parallel arrays at headerID, each hidden when null or empty.
     * Finally the heading and the other children fade in over 500 ms.
     */
    private void setTexts(int headerID, String word) {

        // apostrophes are doubled only for the database lookups
        String dbWord = word;
        // E.g. don't becomes don''t; the unescaped word is still used for display below.
        if (dbWord.contains("'")) {
            dbWord = word.replace("'", "''");
        }
        wordsLearntQID = dbHelper.getQuestionDetailsFromKeyword(dbWord);

        if (wordsLearntQID != null && !wordsLearntQID.equals("")) {
            attemptQuestionText.setVisibility(View.VISIBLE);
            attemptQuestionText.setOnClickListener(attemptQuestionOnClick);
            KeyWordDbOperations keyWordDbOperations = new KeyWordDbOperations(currentActivity);
            Cursor keyWordCursor = keyWordDbOperations.readWordsLearntDb(dbWord);
            // Stats appear only when the keyword has a row in the words-learnt table; otherwise
            // both stats views are hidden.
            if (keyWordCursor != null && keyWordCursor.getCount() >= 1) {
                keyWordCursor.moveToFirst();
                keyWordAccuracy.setVisibility(View.VISIBLE);
                keyWordLastSeen.setVisibility(View.VISIBLE);
                // The first ten characters of column 2 are shown after Last Seen; a shorter value
                // makes substring throw.
                String lastSeen = keyWordCursor.getString(2).substring(0, 10);
                // Accuracy is column 4 over column 3 as a percentage, e.g. 3 of 4 gives 75.0; the
                // numerator is cast to float, so a zero in column 3 gives Infinity or NaN instead
                // of an exception.
                float accuracy = ((float) keyWordCursor.getInt(4) / keyWordCursor.getInt(3)) * 100;
                keyWordAccuracyValue.setTypeface(semiBoldTypeFace);
                // %s prints the float unrounded, so 2 of 3 shows as 66.66667% followed by a space.
                keyWordAccuracyValue.setText(String.format("%s%% ", accuracy));
                keyWordLastSeen.setText(lastSeen.equals("") ? "" : "Last Seen: " + lastSeen);
            } else {
                keyWordAccuracy.setVisibility(View.GONE);
                keyWordLastSeen.setVisibility(View.GONE);
            }
            if (keyWordCursor != null) keyWordCursor.close();
        } else {
            attemptQuestionText.setVisibility(View.GONE);
        }

        String translated = "";
        translatedWord.setVisibility(View.VISIBLE);
        translatedWord.setText(word);
        // A translation is taken only for non-English users and only when the array holds one;
        // grammar then combines it with the word class, e.g. casa and noun give casa - noun, and
        // shows just the class when no translation applies.
        if (!storeRetrieveDetails.getLang().equals("en") && translatedWordArray.get(headerID) != null &&
                !translatedWordArray.get(headerID).equals("")) {
            translated = translatedWordArray.get(headerID);
        }
        String verbNoun = verbNounArray.get(headerID);
        if (verbNoun != null && !verbNoun.equals("")) {
            if (translated.equals("")) translated = verbNounArray.get(headerID);
            else translated += " - " + verbNounArray.get(headerID);
        }
        // The grammar line is hidden when neither translation nor word class is present.
        if (translated.equals(""))
            grammar.setVisibility(View.GONE);
        else {
            grammar.setVisibility(View.VISIBLE);
            grammar.setText(translated);
        }

        // Pronunciation and synonyms are prefixed with their localized labels, e.g. a label and
        // value joined as label: value.
        if (pronunciationArray.get(headerID) != null &&
                !pronunciationArray.get(headerID).equals("")) {
            pronunciation.setVisibility(View.VISIBLE);
            pronunciation.setText(String.format("%s: %s", getResources().getText(R.string.pronunciation_text),
                    pronunciationArray.get(headerID)));
        } else {
            pronunciation.setVisibility(View.GONE);
        }

        if (descriptionArray.get(headerID) != null && !descriptionArray.get(headerID).equals("")) {
            description.setText(descriptionArray.get(headerID));
            description.setVisibility(View.VISIBLE);
        } else description.setVisibility(View.GONE);

        if (synonymArray.get(headerID) != null && !synonymArray.get(headerID).equals("")) {
            synonymWords.setText(String.format("%s: %s", getResources().getText(R.string.synonym), synonymArray.get(headerID)));
            synonymWords.setVisibility(View.VISIBLE);
        } else synonymWords.setVisibility(View.GONE);

        // The heading and the children from index 1 on fade in; the children start 100 ms later.
        detailHeading.setAlpha(0.0f);
        detailHeading.animate().alpha(1.0f).setDuration(500).withLayer().start();
        for (int i = 1; i < detailsLayoutParent.getChildCount(); i++) {
            detailsLayoutParent.getChildAt(i).setAlpha(0.0f);
            detailsLayoutParent.getChildAt(i).animate().alpha(1.0f)
                    .setDuration(500).setStartDelay(100).withLayer().start();
        }
        // The link fades in last, 200 ms after the start.
        attemptQuestionText.animate().alpha(1.0f).setDuration(500).setStartDelay(200).withLayer().start();

    }

    private void closeToMenuAnimation() {
        wordsLearntLine1.setPivotX(0);
        wordsLearntLine3.setPivotX(wordsLearntLine3.getWidth()/2.0f);

        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(wordsLearntLine3, "translationY", 0);
        ObjectAnimator rotation3Animator = ObjectAnimator.ofFloat(wordsLearntLine3, "rotation", 0);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(wordsLearntLine2, "alpha", 0.0f, 1.0f);
        ObjectAnimator rotation1Animator = ObjectAnimator.ofFloat(wordsLearntLine1, "rotation", 0);
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(wordsLearntLine1, "scaleX", 1.0f);
        ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(wordsLearntLine3, "scaleX", 1.0f);

        scaleX1.setDuration(700);
        scaleX3.setDuration(700);
        translationYAnimator.setDuration(700);
        rotation3Animator.setDuration(700);
        alphaAnimator.setDuration(700);
        rotation1Animator.setDuration(700);

        scaleX1.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleX3.setInterpolator(new AccelerateDecelerateInterpolator());
        translationYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rotation3Animator.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rotation1Animator.setInterpolator(new AccelerateDecelerateInterpolator());

        // call start();
        scaleX1.start();
        scaleX3.start();
        translationYAnimator.start();
        rotation3Animator.start();
        alphaAnimator.start();
        rotation1Animator.start();
    }

    private void menuToCloseAnimation() {
        wordsLearntLine1.setPivotX(0);
        wordsLearntLine3.setPivotX(wordsLearntLine3.getWidth()/2.0f);

        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(wordsLearntLine3, "translationY", -wordsLearntLineIcon.getHeight()/4.0f);
        ObjectAnimator rotation3Animator = ObjectAnimator.ofFloat(wordsLearntLine3, "rotation", 135);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(wordsLearntLine2, "alpha", 1.0f, 0.0f);
        ObjectAnimator rotation1Animator = ObjectAnimator.ofFloat(wordsLearntLine1, "rotation", 45);
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(wordsLearntLine1, "scaleX", 1.5f);
        ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(wordsLearntLine3, "scaleX", 1.5f);

        scaleX1.setDuration(1000);
        scaleX3.setDuration(1000);
        translationYAnimator.setDuration(1000);
        rotation3Animator.setDuration(1000);
        alphaAnimator.setDuration(700);
        rotation1Animator.setDuration(1000);

        scaleX1.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleX3.setInterpolator(new AccelerateDecelerateInterpolator());
        translationYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rotation3Animator.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rotation1Animator.setInterpolator(new AccelerateDecelerateInterpolator());

        // call start();
        scaleX1.start();
        scaleX3.start();
        translationYAnimator.start();
        rotation3Animator.start();
        alphaAnimator.start();
        rotation1Animator.start();
        handler.postDelayed(() -> wordsLearntTextLayout.setOnClickListener(onClickCloseWordsLearnt), 1000);
    }

    private void closeToArrowAnimation() {
        ObjectAnimator line1Translate =
                ObjectAnimator.ofFloat(wordsLearntLine1, "translationX",
                        wordsLearntLine1.getWidth()/2.0f);
        line1Translate.setDuration(300);
        line1Translate.start();

        ObjectAnimator line3Translate =
                ObjectAnimator.ofFloat(wordsLearntLine3, "translationX",
                        -wordsLearntLine3.getWidth()/2.0f);
        line3Translate.setDuration(300);
        line3Translate.start();
        handler.postDelayed(() -> wordsLearntTextLayout.setOnClickListener(onClickCloseWordDetails), 300);
    }

    /**
     * Undoes closeToArrowAnimation in 500 ms; after that delay the icon again closes the whole
     * words-learnt panel.
     */
    private void arrowToCloseAnimation() {
        ObjectAnimator line1Translate =
                ObjectAnimator.ofFloat(wordsLearntLine1, "translationX", 0);
        line1Translate.setDuration(500);
        line1Translate.start();

        ObjectAnimator line3Translate =
                ObjectAnimator.ofFloat(wordsLearntLine3, "translationX", 0);
        line3Translate.setDuration(500);
        line3Translate.start();
        handler.postDelayed(() -> wordsLearntTextLayout.setOnClickListener(onClickCloseWordsLearnt), 500);
    }

    /**
     * Closes the words-learnt panel. The listener removes itself, restores the accuracy row, fades
     * and slides the details layout up by 54% of the height, fades out search, turns the icon back
     * into lines and returns the grey circle to full size, all over 700 ms. After 700 ms the
     * layout is hidden, the open handler is reattached and the pulse restarts; scrolling is
     * enabled again at once.
     */
    private final View.OnClickListener onClickCloseWordsLearnt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setOnClickListener(null);
            Constants.playRawFile(R.raw.button);
            // The accuracy row returns at once; the words-learnt labels return after 350 ms,
            // halfway through the 700 ms collapse.
            accuracyTextLayout.setVisibility(View.VISIBLE);
            handler.postDelayed(() -> {
                tapTextWordsLearnt.setVisibility(View.VISIBLE);
                wordsLearntText.setVisibility(View.VISIBLE);
                wordsLearntCountText.setVisibility(View.VISIBLE);
            }, 350);
            // Both calls go to the same view's property animator, so alpha and translation run
            // together; 54% of a 1920 height is about 1037 pixels.
            wordsLearntDetailsLayout.animate().alpha(0.0f).setDuration(700).withLayer().start();
            wordsLearntDetailsLayout.animate().translationY(-(54*height)/100.0f).setDuration(700).withLayer().start();
            searchWordIcon.setAlpha(1.0f);
            searchWordIcon.animate().alpha(0.0f).setDuration(700).withLayer().start();
            searchWordsLearnt.setAlpha(1.0f);
            // The search views are hidden only once transparent; then the tabs and list go
            // invisible and currentlyOpened returns to 0.
            searchWordsLearnt.animate().alpha(0.0f).setDuration(700).withLayer().setListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    super.onAnimationEnd(animation);
                    searchWordsLearnt.setVisibility(View.GONE);
                    searchWordIcon.setVisibility(View.GONE);
                    wordsLearntTabs.setVisibility(View.INVISIBLE);
                    wordsLearntTabUnderline.setVisibility(View.INVISIBLE);
                    wordsLearntListView.setVisibility(View.INVISIBLE);
                    currentlyOpened = 0;
                }
            }).start();
            // The icon lines return in step with the 700 ms fade, and the circle grows back from
            // the 0.4 scale set when the panel opened.
            closeToMenuAnimation();
            greyCircleView.animate().scaleX(1.0f).setDuration(700).withLayer().start();
            greyCircleView.animate().scaleY(1.0f).setDuration(700).withLayer().start();
            handler.postDelayed(() -> {
                wordsLearntDetailsLayout.setVisibility(View.GONE);
                wordsLearntTextLayout.setOnClickListener(newWordsLearntClicked);
                startWordsLearntAnim();
            }, 700);

            ViewCompat.setNestedScrollingEnabled(nested, true);
            nested.setOnTouchListener((view, motionEvent) -> false);
        }
    };

    /**
     * Opens the words-learnt panel: sets state 4, hides the accuracy row and labels, stops the
     * pulse, shows search, shrinks the grey circle to 0.4, scrolls the page down and slides the
     * details layout down from 54% of the height above while fading it in, all over 1000 ms. After
     * 1000 ms the tabs, underline and list fade in.
     */
    private final View.OnClickListener newWordsLearntClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Constants.playRawFile(R.raw.button);
            currentlyOpened = 4;
            accuracyTextLayout.setVisibility(View.INVISIBLE);
            // Own listener removed; menuToCloseAnimation installs the close handler after 1000 ms.
            v.setOnClickListener(null);
            // The bottom bar is brought back and the page scroll locked while the panel is open.
            bottomBar.setTranslationY(0);
            ViewCompat.setNestedScrollingEnabled(nested, false);
            nested.setOnTouchListener((view, motionEvent) -> true);
            // The pulse is stopped before scaling the circle, so the two sets of animators do not
            // compete over scaleX and scaleY.
            stopWordsLearntAnimation();
            wordsLearntText.setVisibility(View.GONE);
            wordsLearntCountText.setVisibility(View.GONE);

            searchWordsLearnt.setVisibility(View.VISIBLE);
            searchWordIcon.setVisibility(View.VISIBLE);
            searchWordsLearnt.setAlpha(1.0f);
            searchWordIcon.setAlpha(1.0f);

            searchLayout.setAlpha(0.0f);
            searchLayout.animate().alpha(1.0f).setDuration(1000).withLayer().start();
            searchWordIcon.setEnabled(true);
            searchWordsLearnt.setEnabled(true);

            greyCircleView.animate().scaleX(0.4f).setDuration(1000).withLayer().start();
            greyCircleView.animate().scaleY(0.4f).setDuration(1000).withLayer().start();

            // The scroll target is 62% of the screen height plus the leaderboard's measured height
            // when it is visible, e.g. 1190 + 500 = 1690 for a 1920 screen and a 500-pixel
            // leaderboard.
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(nested, "scrollY",
                    ((62*height)/100) + (leaderBoardLayout.getVisibility() == View.VISIBLE ?
                            leaderBoardLayout.getMeasuredHeight() : 0));
            objectAnimator.setDuration(1000).start();
            wordsLearntDetailsLayout.setVisibility(View.VISIBLE);
            wordsLearntDetailsLayout.setTranslationY(-(54*height)/100.0f);
            wordsLearntDetailsLayout.animate().translationY(0.0f).setDuration(1000).withLayer().start();
            wordsLearntDetailsLayout.setAlpha(0.0f);
            wordsLearntDetailsLayout.animate().alpha(1.0f).setDuration(1000).withLayer().start();
            menuToCloseAnimation();

            handler.postDelayed(() -> {
                wordsLearntTabs.setVisibility(View.VISIBLE);
                wordsLearntTabs.setAlpha(0.0f);
                wordsLearntTabs.animate().alpha(1.0f).setDuration(500).withLayer().start();
                wordsLearntTabUnderline.setVisibility(View.VISIBLE);
                wordsLearntTabUnderline.setAlpha(0.0f);
                wordsLearntTabUnderline.animate().alpha(1.0f).setDuration(500).withLayer().start();
                wordsLearntListView.setVisibility(View.VISIBLE);
                wordsLearntListView.setAlpha(0.0f);
                wordsLearntListView.animate().alpha(1.0f).setDuration(500).setStartDelay(150)
                        .withLayer().start();
            }, 1000);
            // Choosing a dropdown suggestion runs the search icon's handler, so selection and
            // typed search share the same lookup.
            searchWordsLearnt.setOnItemClickListener((parent, view, position, id) -> searchWordIcon.performClick());
        }
    };

    /**
     * Closes the word detail card: the icon turns back from the arrow, the card slides up by 35%
     * of the height and the count layout returns to its place. After 500 ms the search field is
     * cleared, shown and enabled again.
     */
    private final View.OnClickListener onClickCloseWordDetails = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Constants.playRawFile(R.raw.button);
            v.setOnClickListener(null);
            arrowToCloseAnimation();
            // Detail contents are hidden at once so they do not show while the card slides out.
            detailsLayoutMain.setVisibility(View.INVISIBLE);
            wordDetails.animate().translationY(-(35*height)/100.0f).setDuration(520).withLayer().start();
            wordsLearntCountLayout.animate().translationY(0.0f).setDuration(500).withLayer().start();

            handler.postDelayed(() -> {
                wordDetailsOpened = false;
                wordDetails.setVisibility(View.GONE);
                searchWordsLearnt.setText("");
                searchWordIcon.setVisibility(View.VISIBLE);
                searchWordsLearnt.setVisibility(View.VISIBLE);
                searchWordIcon.setAlpha(1.0f);
                searchWordsLearnt.setAlpha(1.0f);
                searchWordIcon.setEnabled(true);
                searchWordsLearnt.setEnabled(true);
            }, 500);

        }
    };

    /**
     * Stops all four pulse animators. Listeners are removed first so no callback runs, then cancel
     * and end halt them; the light circle is hidden since only the grey circle stays on screen
     * while the panel is open.
     */
    private void stopWordsLearntAnimation() {
        if (greyCircleScaleX != null) {
            greyCircleScaleX.removeAllListeners();
            greyCircleScaleX.cancel();
            greyCircleScaleX.end();
        }
        if (greyCircleScaleY != null) {
            greyCircleScaleY.removeAllListeners();
            greyCircleScaleY.cancel();
            greyCircleScaleY.end();
        }
        if (lightGreyCircleScaleX != null) {
            lightGreyCircleScaleX.removeAllListeners();
            lightGreyCircleScaleX.cancel();
            lightGreyCircleScaleX.end();
        }
        if (lightGreyCircleScaleY != null) {
            lightGreyCircleScaleY.removeAllListeners();
            lightGreyCircleScaleY.cancel();
            lightGreyCircleScaleY.end();
        }
        lightGreyCircleView.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds the word list from the current cursor. Every list is cleared first, then each row
     * adds its capitalized keyword to wordsLearned with a running row number and its detail fields
     * to the parallel arrays; sortWords then builds the sorted list and search adapter. A null or
     * empty cursor leaves the lists empty and shows the no-words message.
     */
    private void wordsLearnedShowing() {
        // The clears are wrapped so a list that does not exist yet prints a trace instead of
        // stopping the rebuild.
        try {
            newWordsArray.clear();
            wordsArrayString.clear();
            wordsArray.clear();
            translatedWordArray.clear();
            verbNounArray.clear();
            pronunciationArray.clear();
            descriptionArray.clear();
            synonymArray.clear();
            wordsLearned.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null && cursor.getCount() > 0) {

            wordsLearntListView.setVisibility(View.VISIBLE);
            noWordsLeft.setVisibility(View.GONE);
            // The cursor is rewound first because it is shared and an earlier pass leaves it after
            // its last row.
            cursor.moveToFirst();
            int integer = 0;
            while (!cursor.isAfterLast()) {
                String s = cursor.getString(cursor.getColumnIndex("keyword"));
                // The first letter is uppercased with English rules, e.g. apple becomes Apple; an
                // empty keyword makes substring throw.
                s = s.substring(0, 1).toUpperCase(Locale.ENGLISH) + s.substring(1);
                // integer counts rows, so it equals this row's index in the parallel arrays filled
                // below.
                wordsLearned.put(s, integer++);
                // The translation column is chosen by getLangDB, so the column name follows the
                // user's language.
                String translated = cursor.getString(cursor.getColumnIndex(storeRetrieveDetails.getLangDB()));
                String verbNoun = cursor.getString(cursor.getColumnIndex("word_classification"));
                String pronunciation = cursor.getString(cursor.getColumnIndex("pronounciation"));
                String description = cursor.getString(cursor.getColumnIndex("definition"));
                String synonym = cursor.getString(cursor.getColumnIndex("synonyms"));
                newWordsArray.add(s);
                // Rebuilt from the unsorted map on every row; sortWords replaces it with the
                // sorted list at the end.
                wordsArray = addToAdapter(wordsLearned);
                translatedWordArray.add(translated);
                verbNounArray.add(verbNoun);
                pronunciationArray.add(pronunciation);
                descriptionArray.add(description);
                synonymArray.add(synonym);
                cursor.moveToNext();
            }
            sortWords();
        } else {
            wordsLearntListView.setVisibility(View.INVISIBLE);
            noWordsLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One RowItem per map entry in the map's iteration order, pairing the word with its cursor
     * row.
     */
    private ArrayList<RowItem> addToAdapter(Map<String,Integer> map) {
        ArrayList<RowItem> rowItems = new ArrayList<>();
        for (String key : map.keySet()) rowItems.add(new RowItem(key, map.get(key)));
        return rowItems;
    }

    /**
     * Copies wordsLearned into a TreeMap so the list follows natural String order; since first
     * letters are uppercased, Apple comes before Zoo, while accented capitals such as Éclair sort
     * after Z.
     */
    private void sortWords() {
        Map<String,Integer> map = new TreeMap<>(wordsLearned);
        wordsArray = addToAdapter(map);
        addAutoFillAdapter();
    }

    /**
     * Adds the sorted titles to wordsArrayString, sets a new sticky-list adapter and sets the
     * autocomplete adapter. wordsArrayString is appended to, so this relies on wordsLearnedShowing
     * clearing it first.
     */
    private void addAutoFillAdapter() {

        for (RowItem rowItem : wordsArray) wordsArrayString.add(rowItem.getTitle());

        final StickyListAdapter adapter;
        adapter = new StickyListAdapter(currentActivity, wordsArray);
        wordsLearntListView.setAdapter(adapter);

        if (wordsArray.size() <= 0) noWordsLeft.setVisibility(View.VISIBLE);
        else noWordsLeft.setVisibility(View.GONE);

        ArrayAdapter<String> autoFillAdapter = new ArrayAdapter<>(currentActivity, R.layout.simple_dropdown_item, wordsArrayString);
        // The dropdown is 80% of the screen width, offset by 5%, e.g. 864 and 54 pixels on a
        // 1080-pixel screen.
        searchWordsLearnt.setDropDownWidth((width*80)/100);
        searchWordsLearnt.setDropDownHorizontalOffset((width*5)/100);
        searchWordsLearnt.setAdapter(autoFillAdapter);
    }

    /**
     * Collapses the accuracy pager: logs the tap, sets state 0, fades out the collapse control
     * over 1000 ms, frees page touches and slides the pager, more-progress and leaderboard layouts
     * back to zero over 600 ms. When the pager's slide ends, the edge-page guard is cleared, the
     * current page is reset for the next expand, the page listener is removed and nested scrolling
     * resumes.
     */
    private void accuracyCollapsed() {
        Map<String,Object> map = new HashMap<>();
        map.put("label","accuracy(collapse)");
        map.put("context","ProgressFragment");
        Constants.tagEvent("ButtonClick",map);
        currentlyOpened = 0;
        // Cleared at once, so a bar tap during the collapse runs the full expand sequence again.
        mIsPolygraphShown = false;
        collapseAccuracy.setAlpha(1.0f);
        collapseAccuracy.animate()
                .alpha(0.0f)
                .withLayer()
                .setDuration(1000)
                .start();
        // A touch listener returning false lets the scroll view handle drags again.
        nested.setOnTouchListener((view, motionEvent) -> false);

        Animator translation1 = ObjectAnimator.ofFloat(mPolygraphContainerViewPager, "translationY", 0.0f);
        translation1.setDuration(600);
        translation1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIsFirstNLastAnimated = false;
                collapseAccuracy.setVisibility(View.GONE);
                mLastShowPolyGraphIndex = mPolygraphContainerViewPager.getCurrentItem();
                if (mPolygraphContainerViewPager.getAdapter() != null)
                    ((PolygraphFragmentAdapter) mPolygraphContainerViewPager.getAdapter())
                            .getItem(mLastShowPolyGraphIndex).resetContentsForAnimation();
                mPolygraphContainerViewPager.removeOnPageChangeListener(onPageChange_polygraphViewPager);
                ViewCompat.setNestedScrollingEnabled(nested, true);
            }
        });

        Animator translation2 = ObjectAnimator.ofFloat(mMoreProgressContainerLinearLayout, "translationY", 0.0f);
        translation2.setDuration(600);

        Animator translation3 = ObjectAnimator.ofFloat(leaderBoardLayout, "translationY", 0.0f);
        translation3.setDuration(600);
        try {
            translation1.start();
            translation2.start();
            translation3.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the four AccuracyData parcels; without arguments they stay null and onCreateView fails
     * when it reads their percentages.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mSpeakingData = args.getParcelable("arg_speaking_data");
            mReadingData = args.getParcelable("arg_reading_data");
            mWritingData = args.getParcelable("arg_writing_data");
            mListeningData = args.getParcelable("arg_listening_data");
        }
    }

    /**
     * Builds the whole page: binds views, sizes them after layout, builds word lists, requests
     * ranking data, runs the bar entry animations and sets up the polygraph pager. Several steps
     * depend on earlier ones: the lists must exist before wordsLearnedShowing, the bars become
     * clickable only after the separator animation ends, and startEntryAnim waits for the first
     * global layout.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_progress, container, false);
        Constants.tagScreen("Progress Page");
        // Keeps this instance across configuration changes, so fields such as currentlyOpened
        // survive recreation of the view.
        setRetainInstance(true);

        // setFrameDelay is static in the animation library, so 10 ms between frames applies to
        // every ValueAnimator and ObjectAnimator in the process, not only this page's.
        ValueAnimator.setFrameDelay(10);
        ObjectAnimator.setFrameDelay(10);
        currentActivity = new WeakReference<>(getActivity()).get();
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        menuIconContainer = currentActivity.findViewById(R.id.menu_container);

        // The bottom bar is reset on screen and its clicks enabled, along with the menu icon.
        currentActivity.findViewById(R.id.bottomBar).setTranslationY(0);
        bottomBar = currentActivity.findViewById(R.id.bottomBar);
        bottomBar.enableClicks();
        menuIconContainer.setEnabled(true);
        accuracyTextLayout = view.findViewById(R.id.accuracy_text_layout);
        errorCauseRanking = (TextView) view.findViewById(R.id.text_error_cause);
        leaderBoardLayout = view.findViewById(R.id.leaderboard_layout);
        loginLayoutFb = view.findViewById(R.id.login_layout_fb);
        errorLayoutRanking = (LinearLayout) view.findViewById(R.id.error_layout_ranking);
        leaderboardScrollView = view.findViewById(R.id.leaderboard_child_layout);
        lastUpdatedText = view.findViewById(R.id.last_updated_text);

        // The activity's loading spinner is hidden once this page starts building.
        ProgressBar loading_progress = (ProgressBar) currentActivity.findViewById(R.id.loading_progress);
        loading_progress.setVisibility(View.GONE);
        handler = new Handler();
        dbHelper = DatabaseHelper.getInstance();
        mAccuracyTitleTextView = view.findViewById(R.id.txtv_accuracy_title);
        collapseAccuracy = view.findViewById(R.id.collapse_accuracy);
        collapseAccuracy.setOnClickListener(collapse_accuracy_part);

        attemptQuestionText = view.findViewById(R.id.attempt_question_text);
        keyWordAccuracy = view.findViewById(R.id.keyword_accuracy);
        keyWordAccuracyValue = view.findViewById(R.id.keyword_accuracy_value);
        keyWordLastSeen = view.findViewById(R.id.keyword_last_seen);

        mPolygraphContainerViewPager = view.findViewById( R.id.vpgr_polygraph_container );

        progressFragmentPage = view.findViewById(R.id.progress_frag_Page);

        // Real screen size in pixels, the base for the percentage layouts below.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        cardTitleGeneral = (TextView) view.findViewById(R.id.card_title_general);
        bgCircleRankGeneral = (ImageView) view.findViewById(R.id.bg_circle_rank_general);
        crownGeneral = (ImageView) view.findViewById(R.id.crown_general);

        rankTextGeneral = (TextView) view.findViewById(R.id.rank_text_general);
        topper1ImageGeneral = (ImageView) view.findViewById(R.id.topper_1_image_general);
        topper2ImageGeneral = (ImageView) view.findViewById(R.id.topper_2_image_general);

        topper3ImageGeneral = (ImageView) view.findViewById(R.id.topper_3_image_general);
        textForTopper1ImageGeneral = (TextView) view.findViewById(R.id.text_for_topper_1_image_general);
        textForTopper2ImageGeneral = (TextView) view.findViewById(R.id.text_for_topper_2_image_general);
        textForTopper3ImageGeneral = (TextView) view.findViewById(R.id.text_for_topper_3_image_general);
        layoutGeneral = (LinearLayout) view.findViewById(R.id.layout_general);

        cardTitleLanguage = (TextView) view.findViewById(R.id.card_title_language);
        bgCircleRankLanguage = (ImageView) view.findViewById(R.id.bg_circle_rank_language);
        crownLanguage = (ImageView) view.findViewById(R.id.crown_language);
        rankTextLanguage = (TextView) view.findViewById(R.id.rank_text_language);
        topper1ImageLanguage = (ImageView) view.findViewById(R.id.topper_1_image_language);
        topper2ImageLanguage = (ImageView) view.findViewById(R.id.topper_2_image_language);

        topper3ImageLanguage = (ImageView) view.findViewById(R.id.topper_3_image_language);
        textForTopper1ImageLanguage = (TextView) view.findViewById(R.id.text_for_topper_1_image_language);
        textForTopper2ImageLanguage = (TextView) view.findViewById(R.id.text_for_topper_2_image_language);
        textForTopper3ImageLanguage = (TextView) view.findViewById(R.id.text_for_topper_3_image_language);
        layoutLanguage = (LinearLayout) view.findViewById(R.id.layout_language);

        cardTitleCareer = (TextView) view.findViewById(R.id.card_title_career);
        bgCircleRankCareer = (ImageView) view.findViewById(R.id.bg_circle_rank_career);
        crownCareer = (ImageView) view.findViewById(R.id.crown_career);

        rankTextCareer = (TextView) view.findViewById(R.id.rank_text_career);
        topper1ImageCareer = (ImageView) view.findViewById(R.id.topper_1_image_career);
        topper2ImageCareer = (ImageView) view.findViewById(R.id.topper_2_image_career);

        topper3ImageCareer = (ImageView) view.findViewById(R.id.topper_3_image_career);
        textForTopper1ImageCareer = (TextView) view.findViewById(R.id.text_for_topper_1_image_career);
        textForTopper2ImageCareer = (TextView) view.findViewById(R.id.text_for_topper_2_image_career);
        textForTopper3ImageCareer = (TextView) view.findViewById(R.id.text_for_topper_3_image_career);
        layoutCareer = (LinearLayout) view.findViewById(R.id.layout_career);

        cardTitleFb = (TextView) view.findViewById(R.id.card_title_fb);
        bgCircleRankFb = (ImageView) view.findViewById(R.id.bg_circle_rank_fb);
        crownFb = (ImageView) view.findViewById(R.id.crown_fb);
        rankTextFb = (TextView) view.findViewById(R.id.rank_text_fb);
        topper1ImageFb = (ImageView) view.findViewById(R.id.topper_1_image_fb);
        topper2ImageFb = (ImageView) view.findViewById(R.id.topper_2_image_fb);
        topper3ImageFb = (ImageView) view.findViewById(R.id.topper_3_image_fb);

        textForTopper1ImageFb = (TextView) view.findViewById(R.id.text_for_topper_1_image_fb);
        textForTopper2ImageFb = (TextView) view.findViewById(R.id.text_for_topper_2_image_fb);
        textForTopper3ImageFb = (TextView) view.findViewById(R.id.text_for_topper_3_image_fb);
        layoutFb = (LinearLayout) view.findViewById(R.id.layout_fb);

        generalFadeChild = (LinearLayout) view.findViewById(R.id.general_fade_child);
        languageFadeChild = (LinearLayout) view.findViewById(R.id.language_fade_child);
        careerFadeChild = (LinearLayout) view.findViewById(R.id.career_fade_child);
        fbFadeChild = (LinearLayout) view.findViewById(R.id.fb_fade_child);

        ImageView overlayIcon = (ImageView) view.findViewById(R.id.view_all_general_arrow);
        ImageView overlayIconLang = (ImageView) view.findViewById(R.id.view_all_lang_arrow);
        ImageView overlayIconCareer = (ImageView) view.findViewById(R.id.view_all_career_arrow);
        ImageView overlayIconFb= (ImageView) view.findViewById(R.id.view_all_fb_arrow);
        ImageView errorImage = (ImageView) view.findViewById(R.id.error_image);
        ImageView trophyIcon = (ImageView) view.findViewById(R.id.trophy_icon);

        Picasso.get().load(R.drawable.progress_tab_icon).into(trophyIcon);
        Picasso.get().load(R.drawable.crown).into(crownGeneral);
        Picasso.get().load(R.drawable.crown).into(crownLanguage);
        Picasso.get().load(R.drawable.crown).into(crownCareer);
        Picasso.get().load(R.drawable.crown).into(crownFb);
        Picasso.get().load(R.drawable.arrowhead_down_blue).into(overlayIconLang);
        Picasso.get().load(R.drawable.arrowhead_down_blue).into(overlayIconCareer);
        Picasso.get().load(R.drawable.arrowhead_down_blue).into(overlayIcon);
        Picasso.get().load(R.drawable.arrowhead_down_blue).into(overlayIconFb);
        Picasso.get().load(R.drawable.warning_leaderboard).into(errorImage);

        // The trophy flips in from 90 degrees around Y while fading in over 400 ms.
        trophyIcon.setRotationY(90);
        trophyIcon.animate().rotationY(0.0f).withLayer().setDuration(400).start();

        trophyIcon.setAlpha(0.0f);
        trophyIcon.animate().alpha(1.0f).withLayer().setDuration(400).start();

        currentActivity.findViewById(R.id.bottomBar).setTranslationY(0);
        bottomBar = currentActivity.findViewById(R.id.bottomBar);

        progressTitleLayout = view.findViewById(R.id.progress_title_layout);
        mBarSpeakingView = view.findViewById(R.id.v_bar_speaking);
        mBarReadingView = view.findViewById(R.id.v_bar_reading);
        mBarWritingView = view.findViewById(R.id.v_bar_writing);
        mBarListeningView = view.findViewById(R.id.v_bar_listening);
        mBarGraphSeparatorView = view.findViewById(R.id.v_bar_graph_separator);
        TextView speakingPercentageTextView = view.findViewById( R.id.txtv_speaking_percentage );
        TextView readingPercentageTextView = view.findViewById( R.id.txtv_reading_percentage );
        TextView writingPercentageTextView = view.findViewById( R.id.txtv_writing_percentage );
        TextView listeningPercentageTextView = view.findViewById( R.id.txtv_listening_percentage );
        speakingTextLayout = view.findViewById(R.id.speaking_text_layout);
        writingTextLayout = view.findViewById(R.id.writing_text_layout);
        readingTextLayout = view.findViewById(R.id.reading_text_layout);
        listeningTextLayout = view.findViewById(R.id.listening_text_layout);
        trophyIconLayout = view.findViewById(R.id.trophy_icon_layout);

        wordsLearntCountLayout = view.findViewById(R.id.words_learnt_count_layout);
        wordsLearntWhiteBg = view.findViewById(R.id.white_bg);

        searchLayout = view.findViewById(R.id.search_layout);
        searchWordsLearnt = view.findViewById(R.id.search_words_learnt);
        searchWordIcon = view.findViewById(R.id.search_word_icon);
        Picasso.get().load(R.drawable.search_icon).into(searchWordIcon);

        speakOutWord = view.findViewById(R.id.speak_out_word);
        Picasso.get().load(R.drawable.speak_out_grey).into(speakOutWord);

        wordsLearntTextLayout = view.findViewById(R.id.words_learnt_text_layout);

        greyCircleView = view.findViewById(R.id.grey_circle_view);

        lightGreyCircleView = view.findViewById(R.id.light_grey_circle_view);

        wordsLearntDetailsLayout = view.findViewById(R.id.words_learnt_details_layout);
        wordsLearntText = (AppCompatTextView) view.findViewById(R.id.words_learnt_text);
        wordsLearntCountText = (TextView) view.findViewById(R.id.words_learnt_count_text_view);
        // The count is shown before any list is built, taken from the shared cursor; it reads 0
        // when that cursor does not exist.
        if (ApplicationClass.wordsLearnedCursor != null)
            wordsLearntCountText.setText(String.valueOf(ApplicationClass.wordsLearnedCursor.getCount()));
        else wordsLearntCountText.setText("0");
        wordDetails = view.findViewById(R.id.word_details);
        wordsLearntLine1 = view.findViewById(R.id.words_learnt_line1);
        wordsLearntLine2 = view.findViewById(R.id.words_learnt_line2);
        wordsLearntLine3 = view.findViewById(R.id.words_learnt_line3);
        wordsLearntLineIcon = view.findViewById(R.id.words_learnt_line_icon);
        wordsLearntTabText = view.findViewById(R.id.words_learnt_tab_text);
        wordsLeftTabText= view.findViewById(R.id.words_left_tab_text);
        noWordsLeft= view.findViewById(R.id.no_words_left);
        tapTextWordsLearnt = view.findViewById(R.id.tap_text_words_learnt);
        wordsLearntViewLine = view.findViewById(R.id.words_learnt_view_line);
        wordsLeftViewLine = view.findViewById(R.id.words_left_view_line);

        wordsLearntTabs = view.findViewById(R.id.words_learnt_tabs);
        wordsLearntTabUnderline = view.findViewById(R.id.words_learnt_tab_underline);
        detailsLayoutMain = view.findViewById(R.id.details_layput_main);
        detailsLayoutParent = view.findViewById(R.id.details_layout_parent);
        detailHeading = view.findViewById(R.id.detail_heading);
        wordsLearntListView = view.findViewById(R.id.words_learnt_item_list);
        // Initial handler for the words-learnt button; later handlers swap this listener as the
        // panel and detail card open and close.
        wordsLearntTextLayout.setOnClickListener(newWordsLearntClicked);

        ttsManager = TTSManager.getInstance();

        // Search: hides the keyboard, then looks the typed text up in newWordsArray. The match is
        // exact and case-sensitive, and stored words are capitalized, so apple does not match
        // Apple. After 500 ms the detail card opens for the found row, or a toast reports no
        // match.
        searchWordIcon.setOnClickListener(v -> {
            View view = currentActivity.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) currentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null)
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            int index = newWordsArray.indexOf(searchWordsLearnt.getText().toString());
            handler.postDelayed(() -> {
                // The cursor-order index is passed as both index and headerID.
                if (index != -1) showWordDetails(index, index, newWordsArray.get(index));
                else Toast.makeText(ApplicationClass.getContext(), "No word matched", Toast.LENGTH_SHORT).show();
            }, 500);
        });

        nested = currentActivity.findViewById(R.id.nested_scroll_view);
        // Asks the parents not to intercept, so the list scrolls itself inside the scroll view.
        wordsLearntListView.setOnTouchListener((v, event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        });
        wordsLearntListView.setOnItemClickListener((parent, view, position, id) -> {
            // Each row item keeps its cursor position (the list wraps rows, so the tapped view is
            // not the row itself). Taps are dropped while the detail panel is changing.
            if (clickEnabled)
                    showWordDetails(position, wordsArray.get(position).getPosition(), wordsArray.get(position).getTitle());
        });

        nested = currentActivity.findViewById(R.id.nested_scroll_view);
        // The scroll view starts scrollable, focused and at the top, with touches passed through.
        ViewCompat.setNestedScrollingEnabled(nested, true);
        nested.requestFocus();
        nested.smoothScrollTo(0,0);
        nested.setOnTouchListener((view, motionEvent) -> false);

        // The host callback must already be set by onAttach here; it shows the profile icons.
        mListener.setIconsProfileVisibility(View.VISIBLE);
        Typeface font = Typeface.createFromAsset(currentActivity.getAssets(), getString(R.string.titillium_regular));
        semiBoldTypeFace = Typeface.createFromAsset(currentActivity.getAssets(), getString(R.string.titillium_semibold));
        mBarGraphContainerTableLayout = view.findViewById( R.id.tlyt_bar_graph_container );
        mMoreProgressContainerLinearLayout = view.findViewById( R.id.llyt_more_progress_container );
        translatedWord = view.findViewById(R.id.translatedword);
        translatedWord.setTypeface(semiBoldTypeFace);
        grammar = view.findViewById(R.id.grammar);
        pronunciation = view.findViewById(R.id.pronunciation);
        description = view.findViewById(R.id.description);
        synonymWords = view.findViewById(R.id.synonym_words);

        // After the first layout the listener removes itself, then sizes views from screen
        // percentages. With a 1920x1080 screen: circles 422 and 518, count layout 583 high with a
        // 32 top margin, search 307, white background 326, detail card 960, details layout 883
        // with a 355 margin, icon 86 square. startEntryAnim runs last so the fade-ins see the
        // final sizes.
        progressFragmentPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                progressFragmentPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                trophyIconLayout.getLayoutParams().width = (view.getWidth()*25/100);
                trophyIconLayout.invalidate();
                trophyIconLayout.requestLayout();

                // Width is based on screen height, not width, matching the circles below; 23% of
                // 1920 is 441.
                wordsLearntTextLayout.getLayoutParams().width = (height*23/100);
                wordsLearntTextLayout.invalidate();
                wordsLearntTextLayout.requestLayout();

                greyCircleView.getLayoutParams().height = (height*22/100);
                greyCircleView.getLayoutParams().width = (height*22/100);
                greyCircleView.invalidate();
                greyCircleView.requestLayout();

                lightGreyCircleView.getLayoutParams().height = height*27/100;
                lightGreyCircleView.getLayoutParams().width = height*27/100;
                lightGreyCircleView.invalidate();
                lightGreyCircleView.requestLayout();

                ViewGroup.MarginLayoutParams lp =
                        (ViewGroup.MarginLayoutParams) wordsLearntCountLayout.getLayoutParams();
                lp.setMargins(0,(width*3)/100,0,0);
                lp.height = (width*54)/100;
                wordsLearntCountLayout.setLayoutParams(lp);
                wordsLearntCountLayout.invalidate();
                wordsLearntCountLayout.requestLayout();

                ViewGroup.MarginLayoutParams lp2 =
                        (ViewGroup.MarginLayoutParams) searchLayout.getLayoutParams();
                lp2.height = ((height*16)/100);
                searchLayout.setLayoutParams(lp2);
                searchLayout.invalidate();
                searchLayout.requestLayout();

                wordsLearntWhiteBg.getLayoutParams().height = ((height*17)/100);
                wordsLearntWhiteBg.invalidate();
                wordsLearntWhiteBg.requestLayout();

                ViewGroup.MarginLayoutParams lp3 =
                        (ViewGroup.MarginLayoutParams) wordDetails.getLayoutParams();
                lp3.height = ((height*50)/100);
                wordDetails.setLayoutParams(lp3);
                wordDetails.invalidate();
                wordDetails.requestLayout();

                ViewGroup.MarginLayoutParams lp4 =
                        (ViewGroup.MarginLayoutParams) wordsLearntDetailsLayout.getLayoutParams();
                lp4.setMargins(0,(int)((height*18.5f)/100),0,0);
                lp4.height =((height*46)/100);
                wordsLearntDetailsLayout.setLayoutParams(lp4);
                wordsLearntDetailsLayout.invalidate();
                wordsLearntDetailsLayout.requestLayout();

                wordsLearntLineIcon.getLayoutParams().width = (width*8)/100;
                wordsLearntLineIcon.getLayoutParams().height = (width*8)/100;
                startEntryAnim();
            }
        });

        // The lists are created before wordsLearnedShowing, which clears and fills them.
        newWordsArray = new ArrayList<>();
        wordsArray = new ArrayList<>();
        wordsArrayString = new ArrayList<>();
        verbNounArray = new ArrayList<>();
        translatedWordArray = new ArrayList<>();
        pronunciationArray = new ArrayList<>();
        descriptionArray = new ArrayList<>();
        synonymArray = new ArrayList<>();
        // The panel starts on the learnt words; the tabs switch this field.
        cursor = ApplicationClass.wordsLearnedCursor;

        // Builds the list now, so the words-learnt panel is ready before it is first opened.
        wordsLearnedShowing();
        // The leaderboard cards are filled from the server's ranking (or its stored copy).
        ServerHelper.getInstance().getRankingInfo(this, "all", "1", "", "", "");

        wordsLearntTabText.setTypeface(semiBoldTypeFace);
        wordsLeftTabText.setTypeface(font);

        // Words-left tab: disables itself, enables the other tab and swaps fonts. An open detail
        // card is closed by routing the icon's click to onClickCloseWordDetails, then the list is
        // rebuilt from the words-left cursor.
        wordsLeftTabText.setOnClickListener(v -> {
            wordsLeftTabText.setEnabled(false);
            wordsLearntTabText.setEnabled(true);
            wordsLearntTabText.setTypeface(font);
            wordsLeftTabText.setTypeface(semiBoldTypeFace);
            // performClick runs the close-details handler at once, as if the icon had been tapped.
            if (wordDetailsOpened) {
                wordsLearntTextLayout.setOnClickListener(onClickCloseWordDetails);
                wordsLearntTextLayout.performClick();
            }

            wordsLeftViewLine.setVisibility(View.VISIBLE);
            wordsLearntViewLine.setVisibility(View.INVISIBLE);
            cursor = ApplicationClass.wordsLeftCursor;
            wordsLearnedShowing();
        });
        // Words-learnt tab: the mirror of the words-left handler, returning to the learnt-words
        // cursor.
        wordsLearntTabText.setOnClickListener(v -> {
            wordsLeftTabText.setEnabled(true);
            wordsLearntTabText.setEnabled(false);
            wordsLearntTabText.setTypeface(semiBoldTypeFace);
            wordsLeftTabText.setTypeface(font);
            if (wordDetailsOpened) {
                wordsLearntTextLayout.setOnClickListener(onClickCloseWordDetails);
                wordsLearntTextLayout.performClick();
            }
            wordsLearntViewLine.setVisibility(View.VISIBLE);
            wordsLeftViewLine.setVisibility(View.INVISIBLE);
            cursor = ApplicationClass.wordsLearnedCursor;
            wordsLearnedShowing();
        });

        /*  Get the maximum height of the screen from the system.
            It is measured in number of pixels. */
        int displayHeight = getResources().getDisplayMetrics().heightPixels;

        /*  The height of the max percentage bar. Take out in advance for later use.
            In this case, MAX % value is 35% of total display height.*/
        int maxViewHeight = displayHeight * 35 / 100;

        /*  Every bar view gets the max height; its percentage is applied later through scaleY. */
        ViewGroup.LayoutParams speakingBarViewParams = mBarSpeakingView.getLayoutParams();
        // One LayoutParams object is given to all four bars below, so they share the same height.
        speakingBarViewParams.height = maxViewHeight;

        /*  Note that this algorithm assumes the MAX heigh will represent 100%.
            For example, 60% will be 0.6 of the height.*/
        float speakingBarScaleValue = mSpeakingData.getPercentage() / 100;
        // Float division of the float percentage; a value above 100 would scale past the bar's max
        // height, e.g. 120 gives 1.2.
        float readingBarScaleValue = mReadingData.getPercentage() / 100;
        float writingBarScaleValue = mWritingData.getPercentage() / 100;
        float listeningBarScaleValue = mListeningData.getPercentage() / 100;

        mBarSpeakingView.setLayoutParams(speakingBarViewParams);
        mBarReadingView.setLayoutParams(speakingBarViewParams);
        mBarWritingView.setLayoutParams(speakingBarViewParams);
        mBarListeningView.setLayoutParams(speakingBarViewParams);

        /*  Set the pivot to bottom of the bar, because it looks anchored to bottom during animation*/
        mBarSpeakingView.setPivotY(maxViewHeight);
        mBarReadingView.setPivotY(maxViewHeight);
        mBarWritingView.setPivotY(maxViewHeight);
        mBarListeningView.setPivotY(maxViewHeight);

        /*  Let's make bars 'disappear' momentarily. We can set the scaling value to
            0.0f, which makes our view disappear.*/
        mBarSpeakingView.setScaleY(0.0f);
        mBarReadingView.setScaleY(0.0f);
        mBarWritingView.setScaleY(0.0f);
        mBarListeningView.setScaleY(0.0f);


        //Hide the percentage counters
        speakingTextLayout.setVisibility(View.INVISIBLE);
        readingTextLayout.setVisibility(View.INVISIBLE);
        writingTextLayout.setVisibility(View.INVISIBLE);
        listeningTextLayout.setVisibility(View.INVISIBLE);

        //Change the TextViews to show percentage values
        speakingPercentageTextView.setText( String.format(Locale.US, "%.0f%%", mSpeakingData.getPercentage()));
        readingPercentageTextView.setText( String.format(Locale.US, "%.0f%%", mReadingData.getPercentage()));
        writingPercentageTextView.setText( String.format(Locale.US, "%.0f%%", mWritingData.getPercentage()));
        listeningPercentageTextView.setText( String.format(Locale.US, "%.0f%%", mListeningData.getPercentage()));

        /*  Set up the bar animators. Start scaling from 0.0 to actual value.
            Because we will gradually increase the scale value, it looks like bars are growing to its max height*/
        Animator speakingBarScaleAnimator = ObjectAnimator.ofFloat( mBarSpeakingView, "scaleY", 0.0f, speakingBarScaleValue );
        Animator readingBarScaleAnimator = ObjectAnimator.ofFloat( mBarReadingView, "scaleY", 0.0f, readingBarScaleValue );
        Animator writingBarScaleAnimator = ObjectAnimator.ofFloat( mBarWritingView, "scaleY", 0.0f, writingBarScaleValue );
        Animator listeningBarScaleAnimator = ObjectAnimator.ofFloat( mBarListeningView, "scaleY", 0.0f, listeningBarScaleValue );

        Animator speakingDescriptionFadeIn = AnimatorInflater.loadAnimator(currentActivity, android.R.animator.fade_in);
        Animator readingDescriptionFadeIn = AnimatorInflater.loadAnimator(currentActivity, android.R.animator.fade_in);
        Animator writingDescriptionFadeIn = AnimatorInflater.loadAnimator(currentActivity, android.R.animator.fade_in);
        Animator listeningDescriptionFadeIn = AnimatorInflater.loadAnimator(currentActivity, android.R.animator.fade_in);

        speakingDescriptionFadeIn.setTarget(speakingTextLayout);
        readingDescriptionFadeIn.setTarget(readingTextLayout);
        writingDescriptionFadeIn.setTarget(writingTextLayout);
        listeningDescriptionFadeIn.setTarget(listeningTextLayout);


        //Set the interpolators
        speakingBarScaleAnimator.setInterpolator( new DecelerateInterpolator() );
        readingBarScaleAnimator.setInterpolator( new DecelerateInterpolator() );
        writingBarScaleAnimator.setInterpolator( new DecelerateInterpolator() );
        listeningBarScaleAnimator.setInterpolator( new DecelerateInterpolator() );

        //Now, also set the duration for each of the animators. This will take from 0 to max value in 500 milliseconds
        speakingBarScaleAnimator.setDuration( 500 );
        readingBarScaleAnimator.setDuration( 500 );
        writingBarScaleAnimator.setDuration( 500 );
        listeningBarScaleAnimator.setDuration( 500 );

        /*  For a better animation experience, delay start animating reading bar by half of its duration.
            At this point, both speaking and reading bars should be on-going.  */
        speakingBarScaleAnimator.setStartDelay( 300 );
        // Start delays: speaking 300 ms, reading 550, writing 800, listening 1050, each half of a
        // 500 ms duration after the previous one.
        readingBarScaleAnimator.setStartDelay( speakingBarScaleAnimator.getStartDelay() + speakingBarScaleAnimator.getDuration() / 2);
        writingBarScaleAnimator.setStartDelay( readingBarScaleAnimator.getStartDelay() + readingBarScaleAnimator.getDuration() / 2);
        listeningBarScaleAnimator.setStartDelay( writingBarScaleAnimator.getStartDelay() + writingBarScaleAnimator.getDuration() / 2);

        // Each percentage label fades in when its bar starts growing.
        speakingDescriptionFadeIn.setStartDelay( speakingBarScaleAnimator.getStartDelay());
        readingDescriptionFadeIn.setStartDelay( readingBarScaleAnimator.getStartDelay());
        writingDescriptionFadeIn.setStartDelay( writingBarScaleAnimator.getStartDelay());
        listeningDescriptionFadeIn.setStartDelay( listeningBarScaleAnimator.getStartDelay());


        // The labels were set INVISIBLE and fade_in changes only alpha, so each listener makes its
        // label visible as its fade starts.
        speakingDescriptionFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                speakingTextLayout.setVisibility(View.VISIBLE);
            }
        });
        readingDescriptionFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                readingTextLayout.setVisibility(View.VISIBLE);
            }
        });
        writingDescriptionFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                writingTextLayout.setVisibility(View.VISIBLE);
            }
        });
        listeningDescriptionFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                listeningTextLayout.setVisibility(View.VISIBLE);
            }
        });

        try {
            speakingBarScaleAnimator.start();
            readingBarScaleAnimator.start();
            writingBarScaleAnimator.start();
            listeningBarScaleAnimator.start();
            speakingDescriptionFadeIn.start();
            readingDescriptionFadeIn.start();
            writingDescriptionFadeIn.start();
            listeningDescriptionFadeIn.start();
        }catch(Exception e){
            e.printStackTrace();
        }

        // When a page starts animating, every other page is reset, so each page replays its
        // animation when shown again.
        PolygraphFragmentInteraction polygraphFragmentInteraction = new PolygraphFragmentInteraction() {

            @Override
            public void onContentsAnimationStart(Animator animation) {
                super.onContentsAnimationStart(animation);

                PolygraphFragmentAdapter adapter = (PolygraphFragmentAdapter )
                        mPolygraphContainerViewPager.getAdapter();

                for( int index = 0, count = adapter != null ? adapter.getCount(): 0; index < count; index++ ){
                    if( index != mPolygraphContainerViewPager.getCurrentItem() ){
                        adapter.getItem(index).resetContentsForAnimation();
                    }
                }
            }
        };

        // Each page gets its bar's color; the bar background must be a ColorDrawable or this cast
        // throws.
        PolygraphFragment speakingPolygraphFragment = PolygraphFragment.newInstance( mSpeakingData.getTitle(), mSpeakingData.getTotalQuestionAttempted(), mSpeakingData.getTotalCorrentAnswers(), mSpeakingData.getPolyGraphValues(),((ColorDrawable)mBarSpeakingView.getBackground()).getColor());
        PolygraphFragment readingPolygraphFragment = PolygraphFragment.newInstance( mReadingData.getTitle(), mReadingData.getTotalQuestionAttempted(), mReadingData.getTotalCorrentAnswers(), mReadingData.getPolyGraphValues(),((ColorDrawable)mBarReadingView.getBackground()).getColor() );
        PolygraphFragment writingPolygraphFragment = PolygraphFragment.newInstance( mWritingData.getTitle(), mWritingData.getTotalQuestionAttempted(), mWritingData.getTotalCorrentAnswers(), mWritingData.getPolyGraphValues(),((ColorDrawable)mBarWritingView.getBackground()).getColor());
        PolygraphFragment listeningPolygraphFragment = PolygraphFragment.newInstance( mListeningData.getTitle(), mListeningData.getTotalQuestionAttempted(), mListeningData.getTotalCorrentAnswers(), mListeningData.getPolyGraphValues(),((ColorDrawable)mBarListeningView.getBackground()).getColor());

        speakingPolygraphFragment.setPolygraphFragmentInteraction( polygraphFragmentInteraction );
        readingPolygraphFragment.setPolygraphFragmentInteraction( polygraphFragmentInteraction );
        writingPolygraphFragment.setPolygraphFragmentInteraction( polygraphFragmentInteraction );
        listeningPolygraphFragment.setPolygraphFragmentInteraction( polygraphFragmentInteraction );

        mPolygraphFragmentList.clear();
        mPolygraphFragmentList.add( speakingPolygraphFragment );
        mPolygraphFragmentList.add( readingPolygraphFragment );
        mPolygraphFragmentList.add( writingPolygraphFragment );
        mPolygraphFragmentList.add( listeningPolygraphFragment );

        // Uses the child fragment manager, so the pages belong to this fragment.
        PolygraphFragmentAdapter pagerAdapter = new PolygraphFragmentAdapter( getChildFragmentManager(), mPolygraphFragmentList );
        mPolygraphContainerViewPager.setAdapter( pagerAdapter );

        /*  Once the view pager is laid out, set its height to the measured height of
            the first polygraph view, then start the separator animation.*/
        mPolygraphContainerViewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        // The listener removes itself so this runs once. Page 0's view exists only
                        // if the adapter has created it by now; when it is null the pager keeps
                        // its layout height.
                        mPolygraphContainerViewPager.getViewTreeObserver().removeOnGlobalLayoutListener( this );

                        ViewGroup.LayoutParams LayoutParams = mPolygraphContainerViewPager.getLayoutParams();
                        View polygraphView = mPolygraphFragmentList.get(0).getView();
                        mPolygraphContainerViewPager.invalidate();
                        mPolygraphContainerViewPager.requestLayout();
                        if(polygraphView != null) {
                            polygraphView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED); //manual measure
                            LayoutParams.height = polygraphView.getMeasuredHeight();
                        }

                        //Now, prepare the separator animator to extend to the right
                        mBarGraphSeparatorView.setPivotX( 0 );
                        // The separator grows from its left edge; its duration is the listening
                        // bar's delay plus duration, 1050 + 500 = 1550 ms, with no start delay, so
                        // it finishes as the last bar does.
                        Animator separatorBarScaleXAnimator = ObjectAnimator.ofFloat( mBarGraphSeparatorView, "scaleX", 0.0f, 1.0f );
                        /*  Final animation (separator grow) should be right after the last bar
                            grows completely. */
                        separatorBarScaleXAnimator.setDuration( listeningBarScaleAnimator.getStartDelay() + listeningBarScaleAnimator.getDuration() );
                        // Bars become clickable only once the separator animation ends, so a tap
                        // cannot start the expand during the entry animation.
                        separatorBarScaleXAnimator.addListener( new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd( animation );

                                //Now, we are adding click events to the bar views
                                mBarSpeakingView.setOnClickListener( onClick_Bar);
                                mBarReadingView.setOnClickListener( onClick_Bar );
                                mBarWritingView.setOnClickListener( onClick_Bar );
                                mBarListeningView.setOnClickListener( onClick_Bar );
                            }
                        });
                        try {
                            separatorBarScaleXAnimator.start();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });

        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        menuIconContainer = currentActivity.findViewById(R.id.menu_container);
        return view;
    }

    /**
     * Maps characters 2 and 3 of a collection id to a level name, accepting both an L and an A
     * suffix for each first letter; e.g. PA in those positions gives Medium, an unknown pair gives
     * an empty string, and an id shorter than 4 characters throws.
     */
    private String getCurrentLevel(final String currentCollection) {
        String level;
        switch (currentCollection.substring(2,4)) {
            case "BL" :
            case "BA" :
                level = "Beginner";
                break;
            case "EL" :
            case "EA" :
                level = "Basic";
                break;
            case "PL" :
            case "PA" :
                level = "Medium";
                break;
            case "IL" :
            case "IA" :
                level = "Hard";
                break;
            case "UL" :
            case "UA" :
                level = "Expert";
                break;
            default : level = "";
        }
        return level;
    }

    /**
     * Fades in the title, accuracy title, bar table and pager over 500 ms, re-enables the bottom
     * bar and menu icon, and starts the circle pulse.
     */
    private void startEntryAnim() {
        progressTitleLayout.setAlpha(0.0f);
        progressTitleLayout.animate()
                .alpha(1.0f)
                .withLayer()
                .setDuration( 500 )
                .start();

        mAccuracyTitleTextView.setAlpha( 0.0f );
        mAccuracyTitleTextView.animate()
                .alpha( 1.0f )
                .withLayer()
                .setDuration( 500 )
                .start();

        mBarGraphContainerTableLayout.setAlpha( 0.0f );
        mBarGraphContainerTableLayout.animate()
                .alpha( 1.0f )
                .withLayer()
                .setDuration( 500 )
                .start();

        mPolygraphContainerViewPager.setAlpha(0.0f);
        mPolygraphContainerViewPager.animate()
                .alpha(1.0f)
                .withLayer()
                .setDuration( 500 )
                .start();
        bottomBar.enableClicks();
        menuIconContainer.setEnabled(true);
        startWordsLearntAnim();
    }

    /**
     * Starts the pulse behind the words-learnt button: each circle scales between 1.0 and 1.1 over
     * 1250 ms, reversing forever, with the light circle 300 ms behind so the rings alternate.
     * Animation.REVERSE and Animation.INFINITE have the same values as the animator constants (2
     * and -1), so they work here. Each call creates new animators and overwrites the fields, so
     * stopWordsLearntAnimation has to run before a second call.
     */
    private void startWordsLearntAnim() {
        lightGreyCircleView.setVisibility(View.VISIBLE);
        greyCircleScaleX = ObjectAnimator.ofFloat(greyCircleView, "scaleX", 1, 1.1f);
        greyCircleScaleX.setDuration(1250);
        greyCircleScaleX.setRepeatMode(Animation.REVERSE);
        greyCircleScaleX.setRepeatCount(Animation.INFINITE);
        greyCircleScaleX.start();

        greyCircleScaleY = ObjectAnimator.ofFloat(greyCircleView, "scaleY", 1, 1.1f);
        greyCircleScaleY.setDuration(1250);
        greyCircleScaleY.setRepeatMode(Animation.REVERSE);
        greyCircleScaleY.setRepeatCount(Animation.INFINITE);
        greyCircleScaleY.start();

        lightGreyCircleScaleX = ObjectAnimator.ofFloat(lightGreyCircleView, "scaleX", 1, 1.1f);
        lightGreyCircleScaleX.setDuration(1250);
        lightGreyCircleScaleX.setStartDelay(300);
        lightGreyCircleScaleX.setRepeatMode(Animation.REVERSE);
        lightGreyCircleScaleX.setRepeatCount(Animation.INFINITE);
        lightGreyCircleScaleX.start();

        lightGreyCircleScaleY = ObjectAnimator.ofFloat(lightGreyCircleView, "scaleY", 1, 1.1f);
        lightGreyCircleScaleY.setDuration(1250);
        lightGreyCircleScaleY.setStartDelay(300);
        lightGreyCircleScaleY.setRepeatMode(Animation.REVERSE);
        lightGreyCircleScaleY.setRepeatCount(Animation.INFINITE);
        lightGreyCircleScaleY.start();
    }

    /**
     * Sends a screen view and installs the back-key handling on the focused root view.
     */
    @Override
    public void onResume() {
        super.onResume();
        Tracker t = ((ApplicationClass) currentActivity.getApplication()).getDefaultTracker();
        t.setScreenName("Progress fragment");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        try {
            // The root view is made focusable and focused so its key listener receives the back
            // key.
            if (getView() != null) {
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                getView().setOnKeyListener((v, keyCode, event) -> {
                    // Reacts only on key release. State 1 collapses the pager; state 3 pops the
                    // ranking screen, hides its container, reattaches the card listeners and
                    // restores their alpha; state 4 clicks the words-learnt icon, which runs
                    // whichever close handler it holds at that moment, or nothing mid-animation;
                    // any other state uses normal back navigation.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (currentlyOpened == 1)
                            accuracyCollapsed();
                        else if (currentlyOpened == 3) {
                            currentActivity.getSupportFragmentManager().popBackStackImmediate();
                            currentActivity.findViewById(R.id.container_ranking).setVisibility(View.GONE);
                            layoutGeneral.setOnClickListener(listenerRanking);
                            layoutLanguage.setOnClickListener(listenerRanking);
                            layoutCareer.setOnClickListener(listenerRanking);
                            layoutFb.setOnClickListener(listenerRanking);
                            fbFadeChild.setAlpha(1.0f);
                            generalFadeChild.setAlpha(1.0f);
                            careerFadeChild.setAlpha(1.0f);
                            languageFadeChild.setAlpha(1.0f);
                            currentlyOpened = 0;
                        }
                        else if (currentlyOpened == 4) wordsLearntTextLayout.performClick();
                        else currentActivity.onBackPressed();
                        // The key is consumed for every back release, including the activity-back
                        // branch.
                        return true;
                    } else return false;
                });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * onAttachToContext runs from here only below API 23; the Context overload also calls it.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * The listener is dropped so a detached fragment holds no activity reference through it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Casts the host to OnDataPass. A context that is not a FragmentActivity leaves activity null,
     * and casting null throws nothing, so mListener becomes null; a FragmentActivity without the
     * interface gets the ClassCastException with a clearer message.
     */
    private void onAttachToContext(Context context) {
        FragmentActivity activity = null;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }

        try {
            this.mListener = (OnDataPass) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDataPass");
        }
    }

    /**
     * Opens the full ranking for a card, only when no panel is open. Card clicks are removed, the
     * card index 0 to 3 and its screen position go into leaderBoardClass, the cards fade over 300
     * ms, state becomes 3 and LeaderBoardRankingFragment replaces the ranking container on the
     * back stack. The back handler in onResume undoes these steps.
     */
    private View.OnClickListener listenerRanking = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentlyOpened == 0) {
                layoutGeneral.setOnClickListener(null);
                layoutLanguage.setOnClickListener(null);
                layoutCareer.setOnClickListener(null);
                layoutFb.setOnClickListener(null);
                int[] xy = new int[2];
                // General gives 0, language 1, career 2, and any other view, the friends card, 3.
                if (v == layoutGeneral) {
                    leaderBoardClass.setSelectedItem(0);
                    layoutGeneral.getLocationOnScreen(xy);
                }
                else if (v == layoutLanguage) {
                    leaderBoardClass.setSelectedItem(1);
                    layoutLanguage.getLocationOnScreen(xy);
                }
                else if (v == layoutCareer) {
                    leaderBoardClass.setSelectedItem(2);
                    layoutCareer.getLocationOnScreen(xy);
                }
                else {
                    leaderBoardClass.setSelectedItem(3);
                    layoutFb.getLocationOnScreen(xy);
                }
                // The tapped card's on-screen x and y are stored as the pivot in leaderBoardClass.
                leaderBoardClass.setPivotX(xy[0]);
                leaderBoardClass.setPivotY(xy[1]);
                generalFadeChild.animate().alpha(0.0f).setDuration(300).start();
                languageFadeChild.animate().alpha(0.0f).setDuration(300).start();
                careerFadeChild.animate().alpha(0.0f).setDuration(300).start();
                fbFadeChild.animate().alpha(0.0f).setDuration(300).start();
                currentlyOpened = 3;

                FragmentTransaction fragmentTransaction;
                FrameLayout rankingLayout = (FrameLayout) ((HomePageActivity)currentActivity).findViewById(R.id.container_ranking);
                // Old views are cleared and the container shown before the new fragment goes in.
                rankingLayout.removeAllViews();
                rankingLayout.setVisibility(View.VISIBLE);
                FragmentManager fragmentManager = currentActivity.getSupportFragmentManager();
                LeaderBoardRankingFragment leaderBoardRankingFragment = new LeaderBoardRankingFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack("LBRF");
                Bundle args = new Bundle();
                args.putInt("position",0);
                leaderBoardRankingFragment.setArguments(args);

                fragmentTransaction.replace(R.id.container_ranking, leaderBoardRankingFragment);
                // commitAllowingStateLoss lets the transaction run even after the activity state
                // was saved, at the cost of losing it if that state is restored.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    };

    /**
     * Stores percentile maps from the ranking response. For General, Career (under the current
     * career id) and Language (under the current language code), keys 5, 10, 20, 25, 30, 40 and 50
     * are read when present; each value is parsed as float and truncated, e.g. 37.8 gives 37. A
     * missing category or sub-key leaves the earlier list in leaderBoardClass unchanged. The
     * rankDataCalled flag is stored as true at the end.
     */
    public void SavePercentageData(Leaderboard leaderboard) {
        HashMap<String,Integer> perc_map_general = new HashMap<>();
        if (leaderboard.getData().getPercentage().containsKey("General")) {
            // Gson gives nested objects as LinkedTreeMap and numbers as Double, hence toString and
            // parseFloat instead of a direct cast.
            LinkedTreeMap jsonObject = (LinkedTreeMap) leaderboard.getData().getPercentage().get("General");
            if (jsonObject.containsKey("5"))
                perc_map_general.put("5",(int)Float.parseFloat(jsonObject.get("5").toString()));
            if (jsonObject.containsKey("10"))
                perc_map_general.put("10",(int)Float.parseFloat(jsonObject.get("10").toString()));
            if (jsonObject.containsKey("20"))
                perc_map_general.put("20",(int)Float.parseFloat(jsonObject.get("20").toString()));
            if (jsonObject.containsKey("25"))
                perc_map_general.put("25",(int)Float.parseFloat(jsonObject.get("25").toString()));
            if (jsonObject.containsKey("30"))
                perc_map_general.put("30",(int)Float.parseFloat(jsonObject.get("30").toString()));
            if (jsonObject.containsKey("40"))
                perc_map_general.put("40",(int)Float.parseFloat(jsonObject.get("40").toString()));
            if (jsonObject.containsKey("50"))
                perc_map_general.put("50",(int)Float.parseFloat(jsonObject.get("50").toString()));
            leaderBoardClass.setGeneralPercentList(perc_map_general);
        }
        HashMap<String,Integer> perc_map_career = new HashMap<>();
        if (leaderboard.getData().getPercentage().containsKey("Career")) {
            LinkedTreeMap jsonObject = (LinkedTreeMap) leaderboard.getData().getPercentage().get("Career");
            if (jsonObject.containsKey(storeRetrieveDetails.getCurrentCareer())) {
                LinkedTreeMap json = (LinkedTreeMap) jsonObject.get(storeRetrieveDetails.getCurrentCareer());
                if (json.containsKey("5"))
                    perc_map_career.put("5",(int)Float.parseFloat(json.get("5").toString()));
                if (json.containsKey("10"))
                    perc_map_career.put("10",(int)Float.parseFloat(json.get("10").toString()));
                if (json.containsKey("20"))
                    perc_map_career.put("20",(int)Float.parseFloat(json.get("20").toString()));
                if (json.containsKey("25"))
                    perc_map_career.put("25",(int)Float.parseFloat(json.get("25").toString()));
                if (json.containsKey("30"))
                    perc_map_career.put("30",(int)Float.parseFloat(json.get("30").toString()));
                if (json.containsKey("40"))
                    perc_map_career.put("40",(int)Float.parseFloat(json.get("40").toString()));
                if (json.containsKey("50"))
                    perc_map_career.put("50",(int)Float.parseFloat(json.get("50").toString()));
                leaderBoardClass.setCareerPercentList(perc_map_career);
            }
        }
        HashMap<String,Integer> perc_map_language = new HashMap<>();
        if (leaderboard.getData().getPercentage().containsKey("Language")) {
            LinkedTreeMap jsonObjecte = (LinkedTreeMap) leaderboard.getData().getPercentage().get("Language");
            if (jsonObjecte.containsKey(storeRetrieveDetails.getLang())) {
                LinkedTreeMap jsonObjecteo = (LinkedTreeMap) jsonObjecte.get(storeRetrieveDetails.getLang());
                if (jsonObjecteo.containsKey("5"))
                    perc_map_language.put("5",(int)Float.parseFloat(jsonObjecteo.get("5").toString()));
                if (jsonObjecteo.containsKey("10"))
                    perc_map_language.put("10",(int)Float.parseFloat(jsonObjecteo.get("10").toString()));
                if (jsonObjecteo.containsKey("20"))
                    perc_map_language.put("20",(int)Float.parseFloat(jsonObjecteo.get("20").toString()));
                if (jsonObjecteo.containsKey("25"))
                    perc_map_language.put("25",(int)Float.parseFloat(jsonObjecteo.get("25").toString()));
                if (jsonObjecteo.containsKey("30"))
                    perc_map_language.put("30",(int)Float.parseFloat(jsonObjecteo.get("30").toString()));
                if (jsonObjecteo.containsKey("40"))
                    perc_map_language.put("40",(int)Float.parseFloat(jsonObjecteo.get("40").toString()));
                if (jsonObjecteo.containsKey("50"))
                    perc_map_language.put("50",(int)Float.parseFloat(jsonObjecteo.get("50").toString()));
                leaderBoardClass.setLanguagePercentList(perc_map_language);
            }
        }
        storeRetrieveDetails.storeBooleanCompletion("rankDataCalled",true);
    }

    /**
     * Fills the leaderboard cards from ranking data. The shimmer stops and fades; with no data, or
     * all four lists null, the whole leaderboard hides. General, language and career cards each
     * take their topper list, rank text and three topper pictures; the friends card is filled only
     * with a Facebook access token, otherwise a Login fragment fills its place. Any exception
     * hides the leaderboard.
     */
    public void setLeaderBoardAdapter(final LeaderboardData leaderboarddata) {
        try {
            leaderboardScrollView.setVisibility(View.VISIBLE);
            mShimmerViewContainer.stopShimmer();
            mShimmerViewContainer.animate().alpha(0.0f).setDuration(300).setListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    super.onAnimationEnd(animation);
                    mShimmerViewContainer.setVisibility(View.GONE);
                }
            }).start();
            if (leaderboarddata == null || (leaderboarddata.getGeneral() == null && leaderboarddata.getLanguageList() == null &&
                    leaderboarddata.getCareerList() == null && leaderboarddata.getFacebookList() == null)) {
                leaderBoardLayout.setVisibility(View.GONE);
                return;
            }
            // When stored data is being shown, a new holder starts every list at page 1 and a
            // last-updated line is built from the stored update time.
            if (storeRetrieveDetails.getBooleanCompletion("leaderboard_old_data")) {
                leaderBoardClass = new LeaderBoardClass();
                leaderBoardClass.setCurrentPageGeneral(1);
                leaderBoardClass.setCurrentPageLanguage(1);
                leaderBoardClass.setCurrentPageCareer(1);
                leaderBoardClass.setCurrentPageFbFriends(1);
                String[] timeStart = Constants.convertDate(storeRetrieveDetails.getStringCompletion("leaderboard_last_updated_time")).split("\\.");
                String lastupdatedtime = "(" +
                        getResources().getText(R.string.last_updated)+" : "+ Constants.getLocaleTime(storeRetrieveDetails.getStringCompletion("leaderboard_last_updated_time"))+" ,";
                // With three dot-separated parts, the middle one is a month number with or without
                // a leading zero and becomes its short name, e.g. parts a, 3, b give a Mar b
                // followed by a closing bracket; anything else shows the converted string whole.
                if (timeStart.length == 3) {
                    switch (timeStart[1]) {
                        case "01":
                        case "1":
                            lastupdatedtime += " " + timeStart[0] + " Jan " + timeStart[2] + " )";
                            break;
                        case "02":
                        case "2":
                            lastupdatedtime += " " + timeStart[0] + " Feb " + timeStart[2] + " )";
                            break;
                        case "03":
                        case "3":
                            lastupdatedtime += " " + timeStart[0] + " Mar " + timeStart[2] + " )";
                            break;
                        case "04":
                        case "4":
                            lastupdatedtime += " " + timeStart[0] + " Apr " + timeStart[2] + " )";
                            break;
                        case "05":
                        case "5":
                            lastupdatedtime += " " + timeStart[0] + " May " + timeStart[2] + " )";
                            break;
                        case "06":
                        case "6":
                            lastupdatedtime += " " + timeStart[0] + " Jun " + timeStart[2] + " )";
                            break;
                        case "07":
                        case "7":
                            lastupdatedtime += " " + timeStart[0] + " Jul " + timeStart[2] + " )";
                            break;
                        case "08":
                        case "8":
                            lastupdatedtime += " " + timeStart[0] + " Aug " + timeStart[2] + " )";
                            break;
                        case "09":
                        case "9":
                            lastupdatedtime += " " + timeStart[0] + " Sep " + timeStart[2] + " )";
                            break;
                        case "10":
                            lastupdatedtime += " " + timeStart[0] + " Oct " + timeStart[2] + " )";
                            break;
                        case "11":
                            lastupdatedtime += " " + timeStart[0] + " Nov " + timeStart[2] + " )";
                            break;
                        case "12":
                            lastupdatedtime += " " + timeStart[0] + " Dec " + timeStart[2] + " )";
                            break;
                        default:
                            lastupdatedtime += " " + Constants.convertDate(storeRetrieveDetails.getStringCompletion("leaderboard_last_updated_time")) + " )";
                            break;
                    }
                } else
                    lastupdatedtime += " " + Constants.convertDate(storeRetrieveDetails.getStringCompletion("leaderboard_last_updated_time")) + " )";


                lastUpdatedText.setText(lastupdatedtime);
                lastUpdatedText.setVisibility(View.VISIBLE);
            }
            else lastUpdatedText.setVisibility(View.GONE);
            leaderBoardClass.setRankingTitle(getResources().getString(R.string.among_zensatra_users));
            leaderBoardClass.setRankGeneral(leaderboarddata.getRank());
            // A missing career rank becomes 0.
            leaderBoardClass.setRankCareer(leaderboarddata.getCareer() != null ? leaderboarddata.getCareer().intValue() : 0);
            leaderBoardClass.setRankLanguage(leaderboarddata.getLanguage());
            if (leaderboarddata.getFacebook() != null) leaderBoardClass.setRankAmongFbFriends(leaderboarddata.getFacebook());

            // finalSize counts the filled cards other than general: language, career and friends
            // each add one.
            leaderBoardClass.setFinalSize(0);

            // Each card is 60% of the screen width, e.g. 648 on a 1080-pixel screen, so the cards
            // scroll sideways.
            layoutGeneral.getLayoutParams().width = (width*60)/100;
            layoutGeneral.invalidate();
            layoutGeneral.requestLayout();

            layoutLanguage.getLayoutParams().width = (width*60)/100;
            layoutLanguage.invalidate();
            layoutLanguage.requestLayout();

            layoutCareer.getLayoutParams().width = (width*60)/100;
            layoutCareer.invalidate();
            layoutCareer.requestLayout();

            layoutFb.getLayoutParams().width = (width*60)/100;
            layoutFb.invalidate();
            layoutFb.requestLayout();


            ArrayList<TopperInfo> topperInfoArrayListGeneral = new ArrayList<>();
            if (leaderboarddata.getGeneral() == null || leaderboarddata.getGeneral().size() == 0) layoutGeneral.setVisibility(View.GONE);
            else {
                // Each topper becomes a TopperInfo; a blank or missing first name becomes User.
                for (int i = 0; i < leaderboarddata.getGeneral().size(); i++) {
                    TopperInfo topperInfo = new TopperInfo();
                    topperInfo.setFirstName((leaderboarddata.getGeneral().get(i).getFirstName() != null &&
                            !leaderboarddata.getGeneral().get(i).getFirstName().replace(" ", "").equals("")) ? leaderboarddata.getGeneral().get(i).getFirstName() : "User");
                    topperInfo.setTotalScore(leaderboarddata.getGeneral().get(i).getTotalScore());
                    topperInfo.setPic(leaderboarddata.getGeneral().get(i).getProfilePic());
                    topperInfo.setId(leaderboarddata.getGeneral().get(i).getIdUser());
                    topperInfoArrayListGeneral.add(topperInfo);
                }
                leaderBoardClass.setTopperGeneral(topperInfoArrayListGeneral);
                // The card reads the first three toppers; a list with fewer than three throws
                // here, and the outer catch then hides the leaderboard.
                String fnt1 = leaderBoardClass.getTopperGeneral().get(0).getFirstName();
                String fnt2 = leaderBoardClass.getTopperGeneral().get(1).getFirstName();
                String fnt3 = leaderBoardClass.getTopperGeneral().get(2).getFirstName();
                String ppt1 = leaderBoardClass.getTopperGeneral().get(0).getPic();
                String ppt2 = leaderBoardClass.getTopperGeneral().get(1).getPic();
                String ppt3 = leaderBoardClass.getTopperGeneral().get(2).getPic();
                if (fnt1 == null || fnt1.replace(" ", "").equals("")) fnt1 = "User";
                if (fnt2 == null || fnt2.replace(" ", "").equals("")) fnt2 = "User";
                if (fnt3 == null || fnt3.replace(" ", "").equals("")) fnt3 = "User";

                // Ranks 1 to 3 get the crown, the gold text and the circle; higher ranks get grey
                // text. A rank of 0 also takes the gold branch.
                if (leaderBoardClass.getRankGeneral() > 3) {
                    bgCircleRankGeneral.setVisibility(View.GONE);
                    crownGeneral.setVisibility(View.GONE);
                    rankTextGeneral.setTextColor(Color.parseColor("#5c5c5c"));
                } else {
                    bgCircleRankGeneral.setVisibility(View.VISIBLE);
                    crownGeneral.setVisibility(View.VISIBLE);
                    rankTextGeneral.setTextColor(Color.parseColor("#FFBB25"));
                }
                // Large ranks are shortened to one decimal: above 10,000,000 divided by 10,000,000
                // with Cr, above 100,000 divided by 100,000 with L, above 1000 divided by 1000
                // with K; the exact thresholds print 1Cr, 1L or 1K. E.g. 250000 gives 2.5L, 1500
                // gives 1.5K, 999 stays 999.
                String text = leaderBoardClass.getRankGeneral() > 10000000 ?
                        String.format(Locale.ENGLISH, "%.1f", (float) leaderBoardClass.getRankGeneral() / 10000000f) + "Cr" :
                        leaderBoardClass.getRankGeneral() == 10000000 ? "1Cr" : leaderBoardClass.getRankGeneral() > 100000 ?
                                String.format(Locale.ENGLISH, "%.1f", (float) leaderBoardClass.getRankGeneral() / 100000f) + "L" :
                                leaderBoardClass.getRankGeneral() == 100000 ? "1L" : leaderBoardClass.getRankGeneral() > 1000 ?
                                        String.format(Locale.ENGLISH, "%.1f", (float) leaderBoardClass.getRankGeneral() / 1000f) + "K" :
                                        leaderBoardClass.getRankGeneral() == 1000 ? "1K" : String.valueOf(leaderBoardClass.getRankGeneral());
                rankTextGeneral.setText(text);
                cardTitleGeneral.setText(getResources().getString(R.string.among_zensatra_users));
                // Pictures are cached as topper_<slot>_user_<name>.png under the app's data
                // directory, so the same first name in the same slot shares one file across all
                // four cards.
                String pathForPicLux1 = ApplicationClass.getContext().getApplicationInfo().dataDir+"/imgs/topper_1_user_"+toFileNamePart(fnt1)+".png";
                File file = new File(pathForPicLux1);
                if (file.exists()){
                    // Cached file: drawn with rounded corners, resized to a square 23.7% of the
                    // screen width (255 on a 1080-pixel screen), and the initial letter is hidden.
                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.WHITE)
                            .borderWidthDp(0)
                            .cornerRadiusDp((int)((width*23.7f)/100f))
                            .oval(false)
                            .build();
                    Picasso.get().load(file)
                            .placeholder(R.drawable.groups_pro_default)
                            .resize((int)((width*23.7f)/100f), (int)((width*23.7f)/100f))
                            .transform(transformation)
                            .into(topper1ImageGeneral);
                    textForTopper1ImageGeneral.setVisibility(View.GONE);
                }
                else{
                    // No cached file: a download is started unless the picture is missing or none,
                    // so a later fill finds the file; meanwhile a colored tile picked from the
                    // name shows the name's first letter.
                    if (ppt1 != null && !ppt1.equalsIgnoreCase("none"))
                        Constants.downloadLogo(ppt1,"topper_1_user_"+toFileNamePart(fnt1));
                    topper1ImageGeneral.setImageResource(LeaderBoardRankingFragment.ColorPicker(fnt1));
                    textForTopper1ImageGeneral.setText( fnt1.substring(0,1).toUpperCase(Locale.ENGLISH));
                    textForTopper1ImageGeneral.setVisibility(View.VISIBLE);
                }
                String pathForPicLux2 = ApplicationClass.getContext().getApplicationInfo().dataDir+"/imgs/topper_2_user_"+toFileNamePart(fnt2)+".png";
                File file2 = new File(pathForPicLux2);
                if (file2.exists()){

                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.WHITE)
                            .borderWidthDp(0)
                            .cornerRadiusDp((int)((width*23.7f)/100f))
                            .oval(false)
                            .build();

                    Picasso.get().load(file2)
                            .resize((int)((width*23.7f)/100f), (int)((width*23.7f)/100f))
                            .transform(transformation)
                            .placeholder(R.drawable.groups_pro_default)
                            .into(topper2ImageGeneral);
                    textForTopper2ImageGeneral.setVisibility(View.GONE);
                }
                else{
                    if (ppt2 != null && !ppt2.equalsIgnoreCase("none"))
                        Constants.downloadLogo(ppt2,"topper_2_user_"+toFileNamePart(fnt2));
                    topper2ImageGeneral.setImageResource(LeaderBoardRankingFragment.ColorPicker(fnt2));
                    textForTopper2ImageGeneral.setText(fnt2.substring(0,1).toUpperCase(Locale.ENGLISH));
                    textForTopper2ImageGeneral.setVisibility(View.VISIBLE);
                }
                String pathForPicLux3 = ApplicationClass.getContext().getApplicationInfo().dataDir+"/imgs/topper_3_user_"+toFileNamePart(fnt3)+".png";
                File file3 = new File(pathForPicLux3);
                if (file3.exists()){
                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.WHITE)
                            .borderWidthDp(0)
                            .cornerRadiusDp((int)((width*23.7f)/100f))
                            .oval(false)
                            .build();
                    Picasso.get().load(file3)
                            .resize((int)((width*23.7f)/100f), (int)((width*23.7f)/100f))
                            .transform(transformation)
                            .placeholder(R.drawable.groups_pro_default)
                            .into(topper3ImageGeneral);
                    textForTopper3ImageGeneral.setVisibility(View.GONE);
                }
                else{
                    if (ppt3 != null && !ppt3.equalsIgnoreCase("none"))
                        Constants.downloadLogo(ppt3,"topper_3_user_"+toFileNamePart(fnt3));
                    topper3ImageGeneral.setImageResource(LeaderBoardRankingFragment.ColorPicker(fnt3));
                    textForTopper3ImageGeneral.setText(fnt3.substring(0, 1).toUpperCase(Locale.ENGLISH));
                    textForTopper3ImageGeneral.setVisibility(View.VISIBLE);
                }
                layoutGeneral.setOnClickListener(listenerRanking);
            }
            ArrayList<TopperInfo> topperInfoArrayListLanguage = new ArrayList<>();
            // Language card: same steps as the general card.
            if (leaderboarddata.getLanguageList() == null || leaderboarddata.getLanguageList().size() == 0)
                layoutLanguage.setVisibility(View.GONE);
            else {
                leaderBoardClass.setFinalSize(leaderBoardClass.getFinalSize() + 1);
                for (int i = 0; i < leaderboarddata.getLanguageList().size(); i++) {
                    TopperInfo topperInfo = new TopperInfo();
                    topperInfo.setFirstName((leaderboarddata.getLanguageList().get(i).getFirstName() != null &&
                            !leaderboarddata.getLanguageList().get(i).getFirstName().replace(" ", "").equals("")) ?
                            leaderboarddata.getLanguageList().get(i).getFirstName() : "User");
                    topperInfo.setTotalScore(leaderboarddata.getLanguageList().get(i).getTotalScore());
                    topperInfo.setPic(leaderboarddata.getLanguageList().get(i).getProfilePic());
                    topperInfo.setId(leaderboarddata.getLanguageList().get(i).getIdUser());
                    topperInfoArrayListLanguage.add(topperInfo);
                }
                leaderBoardClass.setTopperLanguage(topperInfoArrayListLanguage);
                String fLang1 = leaderBoardClass.getTopperLanguage().get(0).getFirstName();
                String fLang2 = leaderBoardClass.getTopperLanguage().get(1).getFirstName();
                String fLang3 = leaderBoardClass.getTopperLanguage().get(2).getFirstName();
                String pLang1 = leaderBoardClass.getTopperLanguage().get(0).getPic();
                String pLang2 = leaderBoardClass.getTopperLanguage().get(1).getPic();
                String pLang3 = leaderBoardClass.getTopperLanguage().get(2).getPic();
                if (fLang1 == null || fLang1.replace(" ", "").equals("")) fLang1 = "User";
                if (fLang2 == null || fLang2.replace(" ", "").equals("")) fLang2 = "User";
                if (fLang3 == null || fLang3.replace(" ", "").equals("")) fLang3 = "User";

                if (leaderBoardClass.getRankLanguage() > 3) {
                    bgCircleRankLanguage.setVisibility(View.GONE);
                    crownLanguage.setVisibility(View.GONE);
                    rankTextLanguage.setTextColor(Color.parseColor("#5c5c5c"));
                } else {
                    bgCircleRankLanguage.setVisibility(View.VISIBLE);
                    crownLanguage.setVisibility(View.VISIBLE);
                    rankTextLanguage.setTextColor(Color.parseColor("#FFBB25"));
                }
                // Same shortening as the general rank, but String.format uses the default locale
                // here, so the decimal separator follows the device setting, e.g. 2,5L.
                String text = leaderBoardClass.getRankLanguage() > 10000000 ?
                        String.format("%.1f", (float) leaderBoardClass.getRankLanguage() / 10000000f) + "Cr" :
                        leaderBoardClass.getRankLanguage() == 10000000 ? "1Cr" : leaderBoardClass.getRankLanguage() > 100000 ?
                                String.format("%.1f", (float) leaderBoardClass.getRankLanguage() / 100000f) + "L" :
                                leaderBoardClass.getRankLanguage() == 100000 ? "1L" : leaderBoardClass.getRankLanguage() > 1000 ?
                                        String.format("%.1f", (float) leaderBoardClass.getRankLanguage() / 1000f) + "K" :
                                        leaderBoardClass.getRankLanguage() == 1000 ? "1K" : String.valueOf(leaderBoardClass.getRankLanguage());
                rankTextLanguage.setText(text);
                // The title names the user's current language.
                cardTitleLanguage.setText("Among " + Constants.getLanguageName
                        (StoreRetrieveDetails.getInstance().getLang())+ " users");
                String pathForPicLux1 = ApplicationClass.getContext().getApplicationInfo().dataDir+"/imgs/topper_1_user_"+toFileNamePart(fLang1)+".png";
                File file = new File(pathForPicLux1);
                if (file.exists()){

                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.WHITE)
                            .borderWidthDp(0)
                            .cornerRadiusDp((int)((width*23.7f)/100f))
                            .oval(false)
                            .build();
                    Picasso.get().load(file)
                            .resize((int)((width*23.7f)/100f), (int)((width*23.7f)/100f))
                            .transform(transformation)
                            .placeholder(R.drawable.groups_pro_default)
                            .into(topper1ImageLanguage);
                    textForTopper1ImageLanguage.setVisibility(View.GONE);
                }
                else{
                    if (pLang1 != null && !pLang1.equalsIgnoreCase("none"))
                        Constants.downloadLogo(pLang1,"topper_1_user_"+toFileNamePart(fLang1));
                    topper1ImageLanguage.setImageResource(LeaderBoardRankingFragment.ColorPicker(fLang1));
                    textForTopper1ImageLanguage.setText( fLang1.substring(0,1).toUpperCase(Locale.ENGLISH));
                    textForTopper1ImageLanguage.setVisibility(View.VISIBLE);
                }
                String pathForPicLux2 = ApplicationClass.getContext().getApplicationInfo().dataDir+"/imgs/topper_2_user_"+toFileNamePart(fLang2)+".png";
                File file2 = new File(pathForPicLux2);
                if (file2.exists()){

                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.WHITE)
                            .borderWidthDp(0)
                            .cornerRadiusDp((int)((width*23.7f)/100f))
                            .oval(false)
                            .build();
                    Picasso.get().load(file2)
                            .resize((int)((width*23.7f)/100f), (int)((width*23.7f)/100f))
                            .transform(transformation)
                            .placeholder(R.drawable.groups_pro_default)
                            .into(topper2ImageLanguage);
                    textForTopper2ImageLanguage.setVisibility(View.GONE);
                }
                else{
                    if (pLang2 != null && !pLang2.equalsIgnoreCase("none"))
                        Constants.downloadLogo(pLang2,"topper_2_user_"+toFileNamePart(fLang2));
                    topper2ImageLanguage.setImageResource(LeaderBoardRankingFragment.ColorPicker(fLang2));
                    textForTopper2ImageLanguage.setText(fLang2.substring(0,1).toUpperCase(Locale.ENGLISH));
                    textForTopper2ImageLanguage.setVisibility(View.VISIBLE);
                }
                String pathForPicLux3 = ApplicationClass.getContext().getApplicationInfo().dataDir+"/imgs/topper_3_user_"+toFileNamePart(fLang3)+".png";
                File file3 = new File(pathForPicLux3);
                if (file3.exists()){

                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.WHITE)
                            .borderWidthDp(0)
                            .cornerRadiusDp((int)((width*23.7f)/100f))
                            .oval(false)
                            .build();
                    Picasso.get().load(file3)
                            .resize((int)((width*23.7f)/100f), (int)((width*23.7f)/100f))
                            .transform(transformation)
                            .placeholder(R.drawable.groups_pro_default)
                            .into(topper3ImageLanguage);
                    textForTopper3ImageLanguage.setVisibility(View.GONE);
                }
                else{
                    if (pLang3 != null && !pLang3.equalsIgnoreCase("none"))
                        Constants.downloadLogo(pLang3,"topper_3_user_"+toFileNamePart(fLang3));
                    topper3ImageLanguage.setImageResource(LeaderBoardRankingFragment.ColorPicker(fLang3));
                    textForTopper3ImageLanguage.setText(fLang3.substring(0,1).toUpperCase(Locale.ENGLISH));
                    textForTopper3ImageLanguage.setVisibility(View.VISIBLE);
                }
                layoutLanguage.setOnClickListener(listenerRanking);
            }

            // Career card: same steps, titled with the current career's name.
            ArrayList<TopperInfo> topperInfoArrayListCareer = new ArrayList<>();
            if (leaderboarddata.getCareerList() == null || leaderboarddata.getCareerList().size() == 0)
                layoutCareer.setVisibility(View.GONE);
            else {
                leaderBoardClass.setFinalSize(leaderBoardClass.getFinalSize() + 1);
                for (int i = 0; i < leaderboarddata.getCareerList().size(); i++) {
                    TopperInfo topperInfo = new TopperInfo();
                    topperInfo.setFirstName((leaderboarddata.getCareerList().get(i).getFirstName() != null &&
                            !leaderboarddata.getCareerList().get(i).getFirstName().replace(" ", "").equals("")) ?
                            leaderboarddata.getCareerList().get(i).getFirstName(): "User");
                    topperInfo.setTotalScore(leaderboarddata.getCareerList().get(i).getTotalScore());
                    topperInfo.setPic(leaderboarddata.getCareerList().get(i).getProfilePic());
                    topperInfo.setId(leaderboarddata.getCareerList().get(i).getIdUser());
                    topperInfoArrayListCareer.add(topperInfo);
                }
                leaderBoardClass.setTopperCareer(topperInfoArrayListCareer);
                String fCar1 = leaderBoardClass.getTopperCareer().get(0).getFirstName();
                String fCar2 = leaderBoardClass.getTopperCareer().get(1).getFirstName();
                String fCar3 = leaderBoardClass.getTopperCareer().get(2).getFirstName();
                String pCar1 = leaderBoardClass.getTopperCareer().get(0).getPic();
                String pCar2 = leaderBoardClass.getTopperCareer().get(1).getPic();
                String pCar3 = leaderBoardClass.getTopperCareer().get(2).getPic();
                if (fCar1 == null || fCar1.replace(" ", "").equals("")) fCar1 = "User";
                if (fCar2 == null || fCar2.replace(" ", "").equals("")) fCar2 = "User";
                if (fCar3 == null || fCar3.replace(" ", "").equals("")) fCar3 = "User";

                if (leaderBoardClass.getRankCareer() > 3) {
                    bgCircleRankCareer.setVisibility(View.GONE);
                    crownCareer.setVisibility(View.GONE);
                    rankTextCareer.setTextColor(Color.parseColor("#5c5c5c"));
                } else {
                    bgCircleRankCareer.setVisibility(View.VISIBLE);
                    crownCareer.setVisibility(View.VISIBLE);
                    rankTextCareer.setTextColor(Color.parseColor("#FFBB25"));
                }
                String text = leaderBoardClass.getRankCareer() > 10000000 ?
                        String.format("%.1f", (float) leaderBoardClass.getRankCareer() / 10000000f) + "Cr" :
                        leaderBoardClass.getRankCareer() == 10000000 ? "1Cr" : leaderBoardClass.getRankCareer() > 100000 ?
                                String.format("%.1f", (float) leaderBoardClass.getRankCareer() / 100000f) + "L" :
                                leaderBoardClass.getRankCareer() == 100000 ? "1L" : leaderBoardClass.getRankCareer() > 1000 ?
                                        String.format("%.1f", (float) leaderBoardClass.getRankCareer() / 1000f) + "K" :
                                        leaderBoardClass.getRankCareer() == 1000 ? "1K" : String.valueOf(leaderBoardClass.getRankCareer());
                rankTextCareer.setText(text);
                cardTitleCareer.setText("Among " + CourseInfo.getInstance()
                        .getCareerName(StoreRetrieveDetails.getInstance().getCurrentCareer()) + " users");

                String pathForPicLux1 = ApplicationClass.getContext().getApplicationInfo().dataDir+"/imgs/topper_1_user_"+toFileNamePart(fCar1)+".png";
                File file = new File(pathForPicLux1);
                if (file.exists()){

                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.WHITE)
                            .borderWidthDp(0)
                            .cornerRadiusDp((int)((width*23.7f)/100f))
                            .oval(false)
                            .build();
                    Picasso.get().load(file)
                            .resize((int)((width*23.7f)/100f), (int)((width*23.7f)/100f))
                            .transform(transformation)
                            .placeholder(R.drawable.groups_pro_default)
                            .into(topper1ImageCareer);
                    textForTopper1ImageCareer.setVisibility(View.GONE);
                }
                else{
                    if (pCar1 != null && !pCar1.equalsIgnoreCase("none"))
                        Constants.downloadLogo(pCar1,"topper_1_user_"+toFileNamePart(fCar1));
                    topper1ImageCareer.setImageResource(LeaderBoardRankingFragment.ColorPicker(fCar1));
                    textForTopper1ImageCareer.setText( fCar1.substring(0,1).toUpperCase(Locale.ENGLISH));
                    textForTopper1ImageCareer.setVisibility(View.VISIBLE);
                }
                String pathForPicLux2 = ApplicationClass.getContext().getApplicationInfo().dataDir+"/imgs/topper_2_user_"+toFileNamePart(fCar2)+".png";
                File file2 = new File(pathForPicLux2);
                if (file2.exists()){

                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.WHITE)
                            .borderWidthDp(0)
                            .cornerRadiusDp((int)((width*23.7f)/100f))
                            .oval(false)
                            .build();
                    Picasso.get().load(file2)
                            .resize((int)((width*23.7f)/100f), (int)((width*23.7f)/100f))
                            .transform(transformation)
                            .placeholder(R.drawable.groups_pro_default)
                            .into(topper2ImageCareer);
                    textForTopper2ImageCareer.setVisibility(View.GONE);
                }
                else{
                    if (pCar2 != null && !pCar2.equalsIgnoreCase("none"))
                        Constants.downloadLogo(pCar2,"topper_2_user_"+toFileNamePart(fCar2));
                    topper2ImageCareer.setImageResource(LeaderBoardRankingFragment.ColorPicker(fCar2));
                    textForTopper2ImageCareer.setText(fCar2.substring(0,1).toUpperCase(Locale.ENGLISH));
                    textForTopper2ImageCareer.setVisibility(View.VISIBLE);
                }
                String pathForPicLux3 = ApplicationClass.getContext().getApplicationInfo().dataDir+"/imgs/topper_3_user_"+toFileNamePart(fCar3)+".png";
                File file3 = new File(pathForPicLux3);
                if (file3.exists()){

                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.WHITE)
                            .borderWidthDp(0)
                            .cornerRadiusDp((int)((width*23.7f)/100f))
                            .oval(false)
                            .build();
                    Picasso.get().load(file3)
                            .resize((int)((width*23.7f)/100f), (int)((width*23.7f)/100f))
                            .transform(transformation)
                            .placeholder(R.drawable.groups_pro_default)
                            .into(topper3ImageCareer);
                    textForTopper3ImageCareer.setVisibility(View.GONE);
                }
                else{
                    if (pCar3 != null && !pCar3.equalsIgnoreCase("none"))
                        Constants.downloadLogo(pCar3,"topper_3_user_"+toFileNamePart(fCar3));
                    topper3ImageCareer.setImageResource(LeaderBoardRankingFragment.ColorPicker(fCar3));
                    textForTopper3ImageCareer.setText(fCar3.substring(0,1).toUpperCase(Locale.ENGLISH));
                    textForTopper3ImageCareer.setVisibility(View.VISIBLE);
                }
                layoutCareer.setOnClickListener(listenerRanking);
            }
            ArrayList<TopperInfo> topperInfoArrayListFb = new ArrayList<>();
            // The friends card is used only with a logged-in Facebook token; an empty friends list
            // then hides both the card and the login area.
            if (AccessToken.getCurrentAccessToken() != null) {

                if (leaderboarddata.getFacebookList() == null || leaderboarddata.getFacebookList().size() == 0) {
                    layoutFb.setVisibility(View.GONE);
                    loginLayoutFb.setVisibility(View.GONE);
                } else {
                    layoutFb.setVisibility(View.VISIBLE);
                    loginLayoutFb.setVisibility(View.GONE);
                    leaderBoardClass.setFinalSize(leaderBoardClass.getFinalSize() + 1);
                    for (int i = 0; i < leaderboarddata.getFacebookList().size(); i++) {
                        TopperInfo topperInfo = new TopperInfo();
                        topperInfo.setFirstName((leaderboarddata.getFacebookList().get(i).getFirstName() != null &&
                                !leaderboarddata.getFacebookList().get(i).getFirstName().replace(" ", "").equals("")) ? leaderboarddata.getFacebookList().get(i).getFirstName() : "User");
                        topperInfo.setTotalScore(leaderboarddata.getFacebookList().get(i).getTotalScore());
                        topperInfo.setPic(leaderboarddata.getFacebookList().get(i).getProfilePic());
                        topperInfo.setId(leaderboarddata.getFacebookList().get(i).getIdUser());
                        topperInfoArrayListFb.add(topperInfo);
                    }
                    leaderBoardClass.setTopperFbFriends(topperInfoArrayListFb);

                    String fFb1 = leaderBoardClass.getTopperFbFriends().get(0).getFirstName();
                    String fFb2 = leaderBoardClass.getTopperFbFriends().get(1).getFirstName();
                    String fFb3 = leaderBoardClass.getTopperFbFriends().get(2).getFirstName();
                    String pFb1 = leaderBoardClass.getTopperFbFriends().get(0).getPic();
                    String pFb2 = leaderBoardClass.getTopperFbFriends().get(1).getPic();
                    String pFb3 = leaderBoardClass.getTopperFbFriends().get(2).getPic();
                    if (fFb1 == null || fFb1.replace(" ", "").equals("")) fFb1 = "User";
                    if (fFb2 == null || fFb2.replace(" ", "").equals("")) fFb2 = "User";
                    if (fFb3 == null || fFb3.replace(" ", "").equals("")) fFb3 = "User";
                    if (leaderBoardClass.getRankAmongFbFriends() > 3) {
                        bgCircleRankFb.setVisibility(View.GONE);
                        crownFb.setVisibility(View.GONE);
                        rankTextFb.setTextColor(Color.parseColor("#5c5c5c"));
                    } else {
                        bgCircleRankFb.setVisibility(View.VISIBLE);
                        crownFb.setVisibility(View.VISIBLE);
                        rankTextFb.setTextColor(Color.parseColor("#FFBB25"));
                    }
                    // Same shortening and default-locale formatting as the language and career
                    // ranks.
                    String text = leaderBoardClass.getRankAmongFbFriends() > 10000000 ?
                            String.format("%.1f", (float) leaderBoardClass.getRankAmongFbFriends() / 10000000f) + "Cr" :
                            leaderBoardClass.getRankAmongFbFriends() == 10000000 ? "1Cr" : leaderBoardClass.getRankAmongFbFriends() > 100000 ?
                                    String.format("%.1f", (float) leaderBoardClass.getRankAmongFbFriends() / 100000f) + "L" :
                                    leaderBoardClass.getRankAmongFbFriends() == 100000 ? "1L" : leaderBoardClass.getRankAmongFbFriends() > 1000 ?
                                            String.format("%.1f", (float) leaderBoardClass.getRankAmongFbFriends() / 1000f) + "K" :
                                            leaderBoardClass.getRankAmongFbFriends() == 1000 ? "1K" : String.valueOf(leaderBoardClass.getRankAmongFbFriends());
                    rankTextFb.setText(text);
                    cardTitleFb.setText(getString(R.string.among_fb_friends));

                    String pathForPic1 = ApplicationClass.getContext().getApplicationInfo().dataDir + "/imgs/topper_1_user_" + toFileNamePart(fFb1) + ".png";
                    File file = new File(pathForPic1);
                    if (file.exists()) {

                        Transformation transformation = new RoundedTransformationBuilder()
                                .borderColor(Color.WHITE)
                                .borderWidthDp(0)
                                .cornerRadiusDp( (int) ( ( width * 23.7f ) / 100f ) )
                                .oval(false)
                                .build();
                        Picasso.get().load(file)
                                .resize( (int) ( ( width * 23.7f ) / 100f), (int) ( ( width * 23.7f ) / 100f ))
                                .transform(transformation)
                                .placeholder(R.drawable.groups_pro_default)
                                .into(topper1ImageFb);
                        textForTopper1ImageFb.setVisibility(View.GONE);
                    } else {
                        if (pFb1 != null && !pFb1.equalsIgnoreCase("none"))
                            Constants.downloadLogo(pFb1, "topper_1_user_" + toFileNamePart(fFb1));
                        topper1ImageFb.setImageResource(LeaderBoardRankingFragment.ColorPicker(fFb1));
                        textForTopper1ImageFb.setText(fFb1.substring(0, 1).toUpperCase(Locale.ENGLISH));
                        textForTopper1ImageFb.setVisibility(View.VISIBLE);
                    }
                    String pathForPic2 = ApplicationClass.getContext().getApplicationInfo().dataDir + "/imgs/topper_2_user_" + toFileNamePart(fFb2) + ".png";
                    File file2 = new File(pathForPic2);
                    if (file2.exists()) {

                        Transformation transformation = new RoundedTransformationBuilder()
                                .borderColor(Color.WHITE)
                                .borderWidthDp(0)
                                .cornerRadiusDp( (int) ( ( width * 23.7f ) / 100f ) )
                                .oval(false)
                                .build();

                        Picasso.get().load(file2)
                                .resize((int) ( ( width * 23.7f ) / 100f), (int) ( ( width * 23.7f ) / 100f ))
                                .transform(transformation)
                                .placeholder(R.drawable.groups_pro_default)
                                .into(topper2ImageFb);
                        textForTopper2ImageFb.setVisibility(View.GONE);
                    } else {
                        if (pFb2 != null && !pFb2.equalsIgnoreCase("none"))
                            Constants.downloadLogo(pFb2, "topper_2_user_" + toFileNamePart(fFb2));
                        topper2ImageFb.setImageResource(LeaderBoardRankingFragment.ColorPicker(fFb2));
                        textForTopper2ImageFb.setText(fFb2.substring(0, 1).toUpperCase(Locale.ENGLISH));
                        textForTopper2ImageFb.setVisibility(View.VISIBLE);
                    }
                    String pathForPic3 = ApplicationClass.getContext().getApplicationInfo().dataDir + "/imgs/topper_3_user_" + toFileNamePart(fFb3) + ".png";
                    File file3 = new File(pathForPic3);
                    if (file3.exists()) {

                        Transformation transformation = new RoundedTransformationBuilder()
                                .borderColor(Color.WHITE)
                                .borderWidthDp(0)
                                .cornerRadiusDp((int) ((width * 23.7f) / 100f))
                                .oval(false)
                                .build();

                        Picasso.get().load(file3)
                                .resize((int) ((width * 23.7f) / 100f), (int) ((width * 23.7f) / 100f))
                                .transform(transformation)
                                .placeholder(R.drawable.groups_pro_default)
                                .into(topper3ImageFb);
                        textForTopper3ImageFb.setVisibility(View.GONE);
                    } else {
                        if (pFb3 != null && !pFb3.equalsIgnoreCase("none"))
                            Constants.downloadLogo(pFb3, "topper_3_user_" + toFileNamePart(fFb3));
                        topper3ImageFb.setImageResource(LeaderBoardRankingFragment.ColorPicker(fFb3));
                        textForTopper3ImageFb.setText(fFb3.substring(0, 1).toUpperCase(Locale.ENGLISH));
                        textForTopper3ImageFb.setVisibility(View.VISIBLE);
                    }
                    layoutFb.setOnClickListener(listenerRanking);
                }
            }
            else {
                // No token: the login container is sized to 50% of the width, and after the next
                // layout the login area takes the friends card's size and gets a Login fragment
                // marked as coming from the leaderboard, tab 3, with this fragment as its target.
                // The card stays INVISIBLE so it still reserves its space.
                try {
                    FrameLayout loginLayout = (FrameLayout) view.findViewById(R.id.login_container_fb);
                    loginLayout.getLayoutParams().width = (width*50)/100;
                    loginLayout.requestLayout();
                    loginLayout.invalidate();
                    layoutFb.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("CommitTransaction")
                        @Override
                        public void onGlobalLayout() {
                            layoutFb.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            loginLayoutFb.getLayoutParams().width = layoutFb.getWidth();
                            loginLayoutFb.getLayoutParams().height = layoutFb.getHeight();
                            loginLayoutFb.invalidate();
                            loginLayoutFb.requestLayout();
                            Login newFragment = new Login();
                            Bundle bundle = new Bundle();
                            bundle.putString("from","leaderboard");
                            bundle.putString("tabNo","3");
                            newFragment.setArguments(bundle);
                            newFragment.setFragment(ProgressFragment.this);
                            FragmentTransaction transaction = currentActivity.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.login_container_fb, newFragment);
                            transaction.commitAllowingStateLoss();
                        }
                    });
                    layoutFb.setVisibility(View.INVISIBLE);
                    loginLayoutFb.setVisibility(View.VISIBLE);
                }
               catch (Exception e){
                    e.printStackTrace();
               }
            }
            // Percentages are requested only when online.
            if (Constants.isNetworkAvailable()) ServerHelper.getInstance().getRankPercentages(this);
        }
        catch (Exception e){
            // Any failure while filling hides the whole leaderboard.
            leaderBoardLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Replaces slash, backslash and NUL with an underscore so a name stays one file-name segment,
     * e.g. a/b becomes a_b.
     */
    private static String toFileNamePart(String name) {
        return name.replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    /**
     * Fetches the user's Facebook friends, joins their ids and requests the ranking again
     * including them, or shows the no-internet error when offline.
     */
    public void CallbackLoginLeaderboard() {
        GraphRequest friendRequest;
        GraphRequest.GraphJSONArrayCallback graphJSONArrayCallback = (jsonArray, response) -> {
            String friendList = "";
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // Ids are joined by commas, e.g. 11,22,33; an entry that fails to parse is
                        // skipped, and if it is the last one the previous id keeps its trailing
                        // comma.
                        friendList += jsonArray.getJSONObject(i).getString("id")+(i != jsonArray.length()-1 ? ",":"");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The shimmer restarts while the ranking reloads.
            mShimmerViewContainer.startShimmer();
            if (Constants.isNetworkAvailable()) {
                // rankDataCalled is reset before the new request; SavePercentageData sets it back
                // to true.
                storeRetrieveDetails.storeBooleanCompletion("rankDataCalled", false);
                // Inside the lambda, this is the ProgressFragment, the same target passed in
                // onCreateView.
                ServerHelper.getInstance().getRankingInfo(this, "all","1","","",friendList);
            }
            else {
                // Offline: the shimmer is stopped and every card hidden behind the error layout
                // with the no-internet text.
                mShimmerViewContainer.stopShimmer();
                mShimmerViewContainer.setVisibility(View.GONE);
                errorLayoutRanking.setVisibility(View.VISIBLE);
                layoutGeneral.setVisibility(View.GONE);
                layoutLanguage.setVisibility(View.GONE);
                layoutCareer.setVisibility(View.GONE);
                layoutFb.setVisibility(View.GONE);
                errorCauseRanking.setText(getString(R.string.no_internet));
            }
        };
        friendRequest = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                graphJSONArrayCallback);
        // Runs asynchronously; the callback above does the rest on completion.
        friendRequest.executeAsync();
    }

    /**
     * Host contract: onCreateView calls it with VISIBLE to show the profile icons.
     */
    public interface OnDataPass {
        void setIconsProfileVisibility(int visibility);
    }
}
