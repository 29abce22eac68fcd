/*
 * Shows one comprehension set: onCreate reads the set's rows from the database, turns them into a
 * story plus a questionnaire with shuffled options, and builds the main comprehension fragment,
 * while an intro fragment is shown first. Two floating buttons drive the flow through the
 * fragments' listener callbacks: showFabBeginUp slides the begin button in and then swaps in the
 * main fragment, onComprehensionFragmentLoad arms that button to open the story, and loadSwitchFab
 * later hands over to the switch button, which flips between story and questions. Text-to-speech
 * stops on stop and destroy, and Config lifecycle collection follows pause and resume.
 */
package com.zensatra.rinapp.comprehension;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Config;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.comprehension.model.ComprehensionQuestion;
import com.zensatra.rinapp.comprehension.model.ComprehensionQuestionnaire;
import com.zensatra.rinapp.comprehension.model.ComprehensionStory;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.TTSManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ComprehensionActivity extends BaseFragmentActivity implements ComprehensionIntroFragment.FragmentInteractionListener,
        ComprehensionFragment.FragmentInteractionListener {

    /**
     * onCreate always overwrites this initial value, either with the "setId" extra plus the "CM"
     * suffix or with null.
     */
    String setID = "GEBL01CM";
    /**
     * Read from the launching intent's extras in onCreate and defaults to false when the extra is
     * absent.
     */
    public Boolean isDeepLinked = false;
    String originalSetId;
    Handler handler;
    TTSManager ttsManager;
    private ImageView mFabBegin, mFabSwitch;
    private FrameLayout compreLoadingContainer;

    private ComprehensionFragment mComprehensionFragment;
    DatabaseHelper dbHelper;
    public String uniqueId;

    int newId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fullscreen is set right after super.onCreate and before setContentView, and the no-op
        // transition removes the default entry animation.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.noanim, R.anim.noanim);
        setContentView(R.layout.activity_comprehension);
        // Config gets the application context here so that onResume, which runs after onCreate,
        // can collect lifecycle data.
        Config.setContext(getApplicationContext());
        Constants.tagScreen("comprehension activity");
        ttsManager = TTSManager.getInstance(this);
        isDeepLinked = getIntent().getExtras().getBoolean("isDeepLinked", false);
        if (getIntent().getExtras().get("setId") != null) {
            // The suffix is appended to whatever the extra holds, so a "setId" of "X" queries the
            // database with "XCM"; with no extra the query and the intro fragment both receive
            // null.
            setID = getIntent().getExtras().get("setId") + "CM";
        } else {
            setID = null;
        }

        originalSetId = (String) getIntent().getExtras().get("original_setId");

        dbHelper = DatabaseHelper.getInstance();
        mFabBegin = findViewById(R.id.fab_begin);
        compreLoadingContainer = findViewById(R.id.compre_loading_container);
        Picasso.get().load(R.drawable.comprehension_proceed)
                .into(mFabBegin);
        mFabSwitch = findViewById(R.id.fab_switch);
        Picasso.get().load(R.drawable.comprehension_proceed)
                .into(mFabSwitch);
        handler = new Handler();


        final CoordinatorLayout compActivityParent = (CoordinatorLayout) findViewById(R.id.comp_activity_parent);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Captured once here and read inside the layout listener below; heightPixels is the usable
        // display height in pixels.
        int screenHeight = metrics.heightPixels;
        // Size both FABs to 7% of the screen height once the layout is ready
        compActivityParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the resize run only once, instead of on every
                // later layout pass. With a 1920 px screen each button becomes 1920 * 7 / 100 =
                // 134 px square (integer division drops the .4).
                compActivityParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mFabBegin.getLayoutParams().height = screenHeight * 7 / 100;
                mFabBegin.getLayoutParams().width = screenHeight * 7 / 100;
                mFabBegin.invalidate();
                mFabBegin.requestLayout();
                mFabSwitch.getLayoutParams().height = screenHeight * 7 / 100;
                mFabSwitch.getLayoutParams().width = screenHeight * 7 / 100;
                mFabSwitch.invalidate();
                mFabSwitch.requestLayout();

            }
        });

        Cursor cursor = null;
        try {
            // Any failure opening or positioning the cursor is only logged; the cursor then stays
            // null or unread and the activity goes on with an empty questionnaire and a null story
            // title and text.
            cursor = dbHelper.getComprehensionSet(setID);
            if (cursor != null) {
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String storyTitle = null, storyText = null;
        ComprehensionQuestionnaire questionnaire = new ComprehensionQuestionnaire();
        if (cursor != null) {
            try {
                // Each row is either the story row, which has a non-empty title, or a question
                // row. If several rows have titles, the last one read wins for the title, the text
                // and the isSpeech flag.
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Rows with a title hold the story; the rest are questions
                    if (!cursor.getString(cursor.getColumnIndex("title")).equals("")) {
                        // Sets the flag that isSpeechQn later reports, true only when the story
                        // row's type is exactly "Listening".
                        isSpeech = cursor.getString(cursor.getColumnIndex("type")).equals("Listening");
                        storyText = cursor.getString(cursor.getColumnIndex("text"));
                        storyTitle = cursor.getString(cursor.getColumnIndex("title"));
                    } else {
                        String questionText;
                        ArrayList<String> options = new ArrayList<>();
                        String key;
                        // The option list for each type is built with the correct answer added
                        // first, so options.get(0) below yields the key before the list is
                        // shuffled.
                        newId = 0;
                        questionText = cursor.getString(cursor.getColumnIndex("question"));
                        String type = cursor.getString(cursor.getColumnIndex("qn_type"));
                        switch (type) {
                            case "T1":
                                // T1 always has exactly three options: the correct one and two
                                // wrong ones, whatever their contents.
                                options.add(cursor.getString(cursor.getColumnIndex("answer_correct")));
                                options.add(cursor.getString(cursor.getColumnIndex("answer_wrong1")));
                                options.add(cursor.getString(cursor.getColumnIndex("answer_wrong2")));
                                break;
                            case "TC1":
                                // TC1 keeps only the non-null, non-empty answers among the correct
                                // one and up to five wrong ones, so it can have between zero and
                                // six options. If the correct answer is empty, the first non-empty
                                // wrong answer becomes the key.
                                if (cursor.getString(cursor.getColumnIndex("answer_correct")) != null
                                        && !cursor.getString(cursor.getColumnIndex("answer_correct")).equals("")) {
                                    options.add(cursor.getString(cursor.getColumnIndex("answer_correct")));
                                }
                                if (cursor.getString(cursor.getColumnIndex("answer_wrong1")) != null
                                        && !cursor.getString(cursor.getColumnIndex("answer_wrong1")).equals("")) {
                                    options.add(cursor.getString(cursor.getColumnIndex("answer_wrong1")));
                                }
                                if (cursor.getString(cursor.getColumnIndex("answer_wrong2")) != null
                                        && !cursor.getString(cursor.getColumnIndex("answer_wrong2")).equals("")) {
                                    options.add(cursor.getString(cursor.getColumnIndex("answer_wrong2")));
                                }
                                if (cursor.getString(cursor.getColumnIndex("answer_wrong3")) != null
                                        && !cursor.getString(cursor.getColumnIndex("answer_wrong3")).equals("")) {
                                    options.add(cursor.getString(cursor.getColumnIndex("answer_wrong3")));
                                }
                                if (cursor.getString(cursor.getColumnIndex("answer_wrong4")) != null
                                        && !cursor.getString(cursor.getColumnIndex("answer_wrong4")).equals("")) {
                                    options.add(cursor.getString(cursor.getColumnIndex("answer_wrong4")));
                                }
                                if (cursor.getString(cursor.getColumnIndex("answer_wrong5")) != null
                                        && !cursor.getString(cursor.getColumnIndex("answer_wrong5")).equals("")) {
                                    options.add(cursor.getString(cursor.getColumnIndex("answer_wrong5")));
                                }
                                break;
                            case "TP1":
                                // TP1 carries a single option, which is also its key.
                                options.add(cursor.getString(cursor.getColumnIndex("answer_correct")));
                                break;
                            default:
                                // Any other type is treated as true/false: a stored "0" maps to
                                // "FALSE" and anything else to "TRUE". For example, answer_correct
                                // "1" and answer_wrong1 "0" give the key "TRUE" with options TRUE
                                // and FALSE.
                                options.add(cursor.getString(cursor.getColumnIndex("answer_correct")).equals("0") ? "FALSE" : "TRUE");
                                options.add(cursor.getString(cursor.getColumnIndex("answer_wrong1")).equals("0") ? "FALSE" : "TRUE");
                                break;
                        }
                        // The key is taken before shuffling, because the shuffle destroys the
                        // correct-first order. A row with no options makes get(0) throw, the catch
                        // below absorbs it, and reading stops there.
                        key = options.get(0);
                        Collections.shuffle(options);
                        // The question text is used as a format pattern with the row position plus
                        // one. If the story is at row 0, the first question row (i = 1) receives
                        // 2. Text without a placeholder is left unchanged, since extra arguments
                        // are ignored.
                        questionnaire.add(new ComprehensionQuestion(String.format(Locale.getDefault(), questionText, i + 1), options, key, type));
                    }
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                // An exception on any row ends the loop but keeps the questions already added; the
                // cursor is closed in every case.
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        // The main fragment is created now but only attached later, by goToMainFragment; the intro
        // fragment goes into the container first.
        mComprehensionFragment = ComprehensionFragment.newInstance(new ComprehensionStory(storyTitle, storyText), questionnaire, setID);
        replaceCompreFragment();
    }


    private void replaceCompreFragment() {
        compreLoadingContainer.setVisibility(View.GONE);
        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The transaction is skipped if the activity is already going away.
        // commitAllowingStateLoss lets it run even after state has been saved.
        if (!(ComprehensionActivity.this.isFinishing() || ComprehensionActivity.this.isDestroyed())) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ComprehensionIntroFragment compreFragment = new ComprehensionIntroFragment();
            Bundle b = new Bundle();
            if (setID != null)
                b.putString("original_setId", setID);
            compreFragment.setArguments(b);
            ft.add(R.id.fragment_container, compreFragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void showFabBeginUp() {
        // Starts the begin button one button height plus fab_margin below its place and slides it
        // up to rest, with an overshoot over 600 ms. The fill flags hold the start position before
        // the animation runs and the end position after it.
        TranslateAnimation translate = new TranslateAnimation(
                0, 0,
                mFabBegin.getHeight() + getResources().getDimensionPixelSize(R.dimen.fab_margin), 0
        );
        translate.setDuration(600);
        translate.setFillEnabled(true);
        translate.setFillAfter(true);
        translate.setFillBefore(true);
        translate.setInterpolator(new OvershootInterpolator());
        translate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The main fragment replaces the intro fragment only after the slide-in finishes.
                goToMainFragment();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mFabBegin.setVisibility(View.VISIBLE);
        mFabBegin.startAnimation(translate);
    }

    public void goToMainFragment() {
        mFabSwitch.setVisibility(View.GONE);
        // The switch button is hidden and its alpha is faded to 0 while the main fragment takes
        // over the same container.
        mFabSwitch.animate().alpha(0.f).withLayer().setDuration(1000).start();
        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, mComprehensionFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onComprehensionFragmentLoad() {
        // The listener removes itself on the first click with a live fragment, so showStory is
        // triggered at most once per arming.
        mFabBegin.setOnClickListener(v -> {
            Constants.playRawFile(R.raw.button);
            if (mComprehensionFragment != null) {
                v.setOnClickListener(null);
                // The story is only shown while the fragment reference is non-null; onDestroy
                // clears it.
                mComprehensionFragment.showStory();
            }
        });
    }

    @Override
    public void removeFab() {
        // Alpha 0 is set in addition to GONE, and loadSwitchFab's end callback sets it back to 1
        // before the switch button is shown again.
        mFabSwitch.setVisibility(View.GONE);
        mFabBegin.setVisibility(View.GONE);
        mFabSwitch.setAlpha(0);
    }

    @Override
    public void toggleFab(boolean enabled) {
        // Passing false detaches the click handler, which is how the switch button ignores taps
        // while a scene change is under way.
        mFabSwitch.setOnClickListener(enabled ? mOnClick_fabSwitch : null);
    }

    @Override
    public void loadSwitchFab() {
        // The resource animation starts 250 ms late and keeps its end state. When it ends, the
        // begin button is disabled and hidden, and the switch button takes its place at full
        // opacity.
        Animation translate = AnimationUtils.loadAnimation(this, R.anim.translate_comprehension_fab_begin_up);
        translate.setStartOffset(250);
        translate.setFillAfter(true);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fabSwitching();
                mFabSwitch.setAlpha(1f);
                mFabBegin.setOnClickListener(null);
                mFabBegin.setVisibility(View.GONE);
                mFabBegin.setAlpha(0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFabBegin.startAnimation(translate);
        mFabBegin.requestLayout();
        mFabBegin.invalidate();
    }

    public void fabSwitching() {
        mFabBegin.setVisibility(View.GONE);
        mFabBegin.setOnClickListener(null);
        // Places the switch button 26% of the display height below its laid-out position, for
        // example 1920 * 0.26 = 499.2 px, then shows it and enables its click handler.
        mFabSwitch.setTranslationY(getResources().getDisplayMetrics().heightPixels * 0.26f);
        mFabSwitch.setVisibility(View.VISIBLE);
        mFabSwitch.requestLayout();
        mFabSwitch.invalidate();
        toggleFab(true);
    }

    private void rotateFab(float degrees, View view) {
        // With a single value the animator runs from the view's current rotation to this absolute
        // angle, so -90 and 90 are targets, not steps. Going from questions back to story
        // therefore turns the button through 180 degrees.
        Animator animator = ObjectAnimator.ofFloat(view, "rotation", degrees);
        //animate the rotation
        animator.setDuration(400);
        try {
            // Any exception from starting the animation is only logged, and the scene change that
            // triggered it has already happened.
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private final View.OnClickListener mOnClick_fabSwitch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are disabled before the scene change; nothing in this class re-enables them
            // except fabSwitching, so it is left to the fragment callbacks to call
            // toggleFab(true).
            Constants.playRawFile(R.raw.button);
            if (mComprehensionFragment != null) {
                toggleFab(false);
                ComprehensionFragment.SceneType sceneType = mComprehensionFragment.getSceneType();
                // Both story scenes lead to the questions with the button turned to -90, while the
                // questions scene returns to the story with info and turns the button to 90. Any
                // other scene type leaves clicks disabled and does nothing.
                if (sceneType == ComprehensionFragment.SceneType.STORY_W_INFO) {
                    mComprehensionFragment.showQuestions();
                    rotateFab(-90, mFabSwitch);
                } else if (sceneType == ComprehensionFragment.SceneType.QUESTIONS) {
                    mComprehensionFragment.showStoryWithInfo();
                    rotateFab(90, mFabSwitch);
                } else if (sceneType == ComprehensionFragment.SceneType.STORY) {
                    mComprehensionFragment.showQuestions();
                    rotateFab(-90, mFabSwitch);
                }
            }
        }


    };
    /**
     * Field initializers run when the activity object is constructed, so this false default is in
     * place before onCreate may set it from the story row.
     */
    Boolean isSpeech = false;

    @Override
    public Boolean isSpeechQn() {
        return isSpeech;
    }

    @Override
    public void onDestroy() {
        // Clearing the reference makes the null checks in both click handlers skip any clicks that
        // arrive after destruction.
        mComprehensionFragment = null;
        if (ttsManager != null) {
            ttsManager.stop();
        }
        super.onDestroy();
    }


    @Override
    protected void onStop() {
        // Speech is stopped whenever the activity leaves the screen, not only on destroy.
        super.onStop();
        if (ttsManager != null) {
            ttsManager.stop();
        }
    }

    @Override
    public void onFailed() {
        super.onFailed();
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle collection is paused here and resumed in onResume, keeping the two calls
        // paired.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.collectLifecycleData(this);
    }

}
