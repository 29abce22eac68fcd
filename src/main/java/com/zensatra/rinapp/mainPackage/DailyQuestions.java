/*
 * Loads daily questions from the local database, drops repeated titles, and shows the rest in an
 * animated expandable list, or fades in an empty-state message when none remain. getData runs in
 * onCreate before the list is set up, because the adapter choice depends on the list it fills. A
 * menu icon made of three lines toggles a sliding menu fragment. Its click listener is swapped
 * between open and close handlers only when the container fade ends, and the icon stays disabled
 * while an animation runs. Back closes the menu if it is open; otherwise it fades the page out and
 * moves to the home page activity.
 */
package com.zensatra.rinapp.mainPackage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.DbOperations;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.skeleton.SlidingMenuNewFragment;
import com.zensatra.rinapp.supportClasses.AnimatedExpandableListView;
import com.zensatra.rinapp.supportClasses.DailyQuestionListAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyQuestions extends BaseFragmentActivity {

    /**
     * Rebuilt from scratch on each getData call and read in onCreate both to pick the adapter and
     * to decide on the empty state.
     */
    List<pushItems> pitems;
    private TextView titleBar;
    private TextView noPush;
    private RelativeLayout wholePageLay;
    private LinearLayout headingLayout;
    private AnimatedExpandableListView quesListView;
    private boolean isNotificationClicked;
    private RelativeLayout reviewMenuIcon;
    private FrameLayout reviewMenuContainerLayout;
    private RelativeLayout menuLine2;
    private RelativeLayout menuLine3;
    private RelativeLayout menuLine1;
    private ImageView blackLine1;
    private ImageView blackLine2;
    private ImageView blackLine3;
    private SlidingMenuNewFragment sFragment;
    /**
     * Becomes true only when the open fade finishes and false only when the close fade finishes,
     * so during an animation it still holds the previous state.
     */
    private boolean menuOpened = false;
    private ImageView reviewTitleIcon;
    private View viewLineReviewTitle;
    /**
     * Disabling the icon first blocks a second tap from starting another animation; the open
     * fade's end listener enables it again and installs onClickCloseMenu.
     */
    private View.OnClickListener onClickOpenMenu = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            reviewMenuIcon.setEnabled(false);
            Constants.playRawFile(R.raw.button);
            openMenuPage();
        }
    };
    /**
     * Installed only by the open fade's end listener, so it runs only after openMenuPage has set
     * sFragment.
     */
    private View.OnClickListener onClickCloseMenu = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            reviewMenuIcon.setEnabled(false);
            Constants.playRawFile(R.raw.button);
            closeMenuPage();
        }
    };

    /**
     * Reads cursor columns by index: 0 type, 1 title, 2 question, 3 data, 4 date. Only the first
     * row for each title is kept. For rows titled A, B, A, the list holds the first A and B, and
     * the third row's date is passed to writeDeletedDb. A null or empty cursor yields an empty,
     * non-null list.
     */
    public List<pushItems> getData() {
        DbOperations dop = new DbOperations(this);
        Cursor cursor = dop.dailyQuestionDb(dop);
        pitems = new ArrayList<>();
        ArrayList<String> addedTitles = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (!addedTitles.contains(cursor.getString(1))) {
                    pushItems push = new pushItems();
                    push.setType(cursor.getString(0));
                    push.setTitle(cursor.getString(1));
                    // Assigned directly because pushItems has no setter for the question.
                    push.pQuestion = cursor.getString(2);
                    // Each line break becomes the two literal characters %n, so "a\nb" is stored
                    // as "a%nb".
                    String data = cursor.getString(3).replace("\n", "%n");
                    push.setData(data);
                    push.setDate(cursor.getString(4));
                    pitems.add(push);
                    addedTitles.add(cursor.getString(1));
                } else {
                    // Duplicate title: remove the stored entry by its date
                    dop.writeDeletedDb(cursor.getString(4));
                }
            } while (cursor.moveToNext());
        }
        // Runs even when the cursor had no rows, so a cursor that was opened is always released.
        if (cursor != null) {
            cursor.close();
        }
        return pitems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is built without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        setContentView(R.layout.activity_daily_ques);
        Constants.tagScreen("Daily Qns");
        // Must run before the size check further down, which reads pitems.
        getData();
        titleBar = (TextView) findViewById(R.id.title_bar1);
        noPush = (TextView) findViewById(R.id.empty);
        quesListView = (AnimatedExpandableListView) findViewById(R.id.daily_questions);
        headingLayout = (LinearLayout) findViewById(R.id.daily_ques_lay);
        wholePageLay = (RelativeLayout) findViewById(R.id.layout_daily_questions);
        isNotificationClicked = getIntent().getBooleanExtra("isNotificationClicked", false);

        reviewMenuIcon = (RelativeLayout) findViewById(R.id.menu_icon_review);
        reviewMenuContainerLayout = (FrameLayout) findViewById(R.id.menu_container_review);

        menuLine1 = (RelativeLayout) findViewById(R.id.menu_line1);
        menuLine2 = (RelativeLayout) findViewById(R.id.menu_line2);
        menuLine3 = (RelativeLayout) findViewById(R.id.menu_line3);
        blackLine1 = (ImageView) findViewById(R.id.black_line1);
        blackLine2 = (ImageView) findViewById(R.id.black_line2);
        blackLine3 = (ImageView) findViewById(R.id.black_line3);

        reviewMenuIcon.setOnClickListener(onClickOpenMenu);

        reviewTitleIcon = (ImageView) findViewById(R.id.review_title_icon);
        viewLineReviewTitle = findViewById(R.id.view_line_review_title);
        Picasso.get().load(R.drawable.dailylessons_tab_icon).into(reviewTitleIcon);
        // Measured sizes are zero until the first layout pass, so all sizing waits for this
        // callback. The listener removes itself so the entrance animation plays once. With a
        // 1080x1920 page the icon gets a left margin of 54 and a top margin of 38 and is 97x97,
        // and the heading becomes 280 tall.
        wholePageLay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                wholePageLay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) reviewMenuIcon.getLayoutParams();
                mlp.setMargins((int) (wholePageLay.getWidth() * 5.0000f / 100), (int) (wholePageLay.getHeight() * 2.0000f / 100), 0, 0);
                reviewMenuIcon.setLayoutParams(mlp);
                // Width and height both come from the page width, which keeps the icon square.
                reviewMenuIcon.getLayoutParams().width = wholePageLay.getWidth() * 9 / 100;
                reviewMenuIcon.getLayoutParams().height = wholePageLay.getWidth() * 9 / 100;
                // The float product is cast to int before the integer division: 1920 * 14.6 =
                // 28032, and 28032 / 100 = 280.
                headingLayout.getLayoutParams().height = (int) (wholePageLay.getHeight() * 14.6f) / 100;
                headingLayout.invalidate();
                headingLayout.requestLayout();
                reviewMenuIcon.setAlpha(0);
                reviewMenuIcon.animate().alpha(1.0f).setDuration(1000).withLayer().start();
                viewLineReviewTitle.setAlpha(0);
                viewLineReviewTitle.animate().alpha(1.0f).setDuration(1000).withLayer().start();
                // Starts the heading above its place, offset by twice the height from the current
                // layout pass, then slides it down to 0.
                headingLayout.setTranslationY(-(2 * headingLayout.getHeight()));
                headingLayout.animate().translationY(0.0f).setDuration(1000).withLayer().start();
                quesListView.setAlpha(0);
                quesListView.animate().alpha(1.0f).setDuration(1000).withLayer().start();
            }
        });

        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.titillium_semibold));
        titleBar.setTypeface(tf);

        quesListView.setDivider(null);

        if (pitems.size() > 0) {
            quesListView.setVisibility(View.VISIBLE);
            // Set adapter
            quesListView.setAdapter(new DailyQuestionListAdapter(this, pitems));
        } else {
            quesListView.setVisibility(View.GONE);
            // Visibility is switched on when the fade starts, so the message is hidden until the
            // animation begins.
            noPush.animate().alpha(1).withLayer().setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    noPush.setVisibility(View.VISIBLE);
                }
            }).start();
        }

        // Each tap logs the group position, plays a sound and toggles the group with animation.
        // Returning true consumes the click so the default expand or collapse does not also run.
        quesListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            Map<String, Object> params = new HashMap<>();
            params.put("position", String.valueOf(groupPosition));
            params.put("chara", "list of items");
            params.put("context", "DailyQuestions");
            Constants.tagEvent("ButtonClick", params);
            Constants.playRawFile(R.raw.button);
            if (quesListView.isGroupExpanded(groupPosition)) {
                quesListView.collapseGroupWithAnimation(groupPosition);
            } else {
                quesListView.expandGroupWithAnimation(groupPosition);
            }
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen view hit on every resume, including returns from other screens.
        Tracker t = ((ApplicationClass) getApplication()).getDefaultTracker();
        t.setScreenName("Daily Questions");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        // An open menu takes priority; a second back press is needed to leave the screen.
        if (menuOpened) {
            closeMenuPage();
        } else {
            viewLineReviewTitle.setAlpha(1.0f);
            viewLineReviewTitle.animate().alpha(0.0f).setDuration(1000).withLayer().start();
            reviewMenuIcon.setAlpha(1.0f);
            reviewMenuIcon.animate().alpha(0.0f).setDuration(1000).withLayer().start();
            headingLayout.animate().translationY(-(2 * headingLayout.getHeight())).setDuration(1000).withLayer().start();
            quesListView.setAlpha(1);
            // Navigation waits for the fade-out to end. The home page is started and this activity
            // finished, so this screen leaves the back stack.
            quesListView.animate().alpha(0).setDuration(1000).withLayer().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Intent intent = new Intent(DailyQuestions.this, HomePageActivity.class);
                    DailyQuestions.this.startActivity(intent);
                    DailyQuestions.this.finish();
                }
            });
        }
    }

    /**
     * Plays the open animation in reverse. Rotation, translation and scale return to 0, 0 and 1,
     * the middle line fades back in, and the black lines fade in over 500 ms. It relies on
     * sFragment, which openMenuPage set.
     */
    public void closeMenuPage() {
        sFragment.reverseAnimation(-1);
        // The top line pivots on its left edge and the bottom line on its centre, the same pivots
        // the open animation used.
        menuLine1.setPivotX(0);
        menuLine3.setPivotX(menuLine3.getWidth() / 2);
        blackLine1.setAlpha(0);
        blackLine1.animate().alpha(1).setDuration(500).withLayer().start();
        blackLine2.setAlpha(0);
        blackLine2.animate().alpha(1).setDuration(500).withLayer().start();
        blackLine3.setAlpha(0);
        blackLine3.animate().alpha(1).setDuration(500).withLayer().start();
        // Single-value ofFloat animates from the current property value to the given one.
        ObjectAnimator moveDown = ObjectAnimator.ofFloat(menuLine3, "translationY",
                0);
        ObjectAnimator rotateDown = ObjectAnimator.ofFloat(menuLine3, "rotation",
                0);

        ObjectAnimator showMiddleLine = ObjectAnimator.ofFloat(menuLine2, "alpha", 0f, 1f);
        ObjectAnimator rotateUp = ObjectAnimator.ofFloat(menuLine1, "rotation",
                0);
        ObjectAnimator rotateDownScaleX = ObjectAnimator.ofFloat(menuLine1, "scaleX",
                1);
        ObjectAnimator rotateUpScaleX = ObjectAnimator.ofFloat(menuLine3, "scaleX",
                1);
        rotateDownScaleX.setDuration(500);
        rotateUpScaleX.setDuration(500);

        moveDown.setDuration(500);
        rotateUp.setDuration(500);
        showMiddleLine.setDuration(500);
        rotateDown.setDuration(500);
        rotateDownScaleX.start();
        rotateUpScaleX.start();
        moveDown.start();
        rotateUp.start();
        showMiddleLine.start();
        rotateDown.start();


        // When the container has faded out it becomes INVISIBLE, the open handler is restored, the
        // flag is cleared and the icon is enabled again.
        reviewMenuContainerLayout.setAlpha(1);
        reviewMenuContainerLayout.animate().alpha(0).setDuration(500).withLayer().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                reviewMenuContainerLayout.setVisibility(View.INVISIBLE);
                reviewMenuIcon.setOnClickListener(onClickOpenMenu);
                menuOpened = false;
                reviewMenuIcon.setEnabled(true);
            }
        }).start();
    }

    /**
     * Shows the container before its fade starts and places a fresh SlidingMenuNewFragment into it
     * on every open. commitAllowingStateLoss lets the commit go through even after the activity
     * state has been saved.
     */
    private void openMenuPage() {
        reviewMenuContainerLayout.setVisibility(View.VISIBLE);
        FragmentTransaction slideFragTransaction = getSupportFragmentManager()
                .beginTransaction();
        sFragment = new SlidingMenuNewFragment();
        slideFragTransaction.replace(R.id.menu_container_review, sFragment);
        slideFragTransaction.commitAllowingStateLoss();
        // Turns the three lines into a cross. The top line rotates 45 degrees about its left edge.
        // The bottom line rises by a quarter of the icon height and rotates 135 degrees. Both are
        // stretched to 1.5 times their width, and the middle line fades out.
        menuLine1.setPivotX(0);
        menuLine3.setPivotX(menuLine3.getWidth() / 2);
        blackLine1.setAlpha(1);
        blackLine1.animate().alpha(0).setDuration(200).withLayer().start();
        blackLine2.setAlpha(1);
        blackLine2.animate().alpha(0).setDuration(200).withLayer().start();
        blackLine3.setAlpha(1);
        blackLine3.animate().alpha(0).setDuration(200).withLayer().start();
        // For a 97-pixel icon the bottom line moves up 24.25 pixels.
        ObjectAnimator moveDown = ObjectAnimator.ofFloat(menuLine3, "translationY",
                -(reviewMenuIcon.getHeight() / 4f));
        ObjectAnimator rotateDown = ObjectAnimator.ofFloat(menuLine3, "rotation",
                135);

        ObjectAnimator hideMiddleLine = ObjectAnimator.ofFloat(menuLine2, "alpha", 1f, 0f);
        ObjectAnimator rotateUp = ObjectAnimator.ofFloat(menuLine1, "rotation",
                45);
        ObjectAnimator rotateDownScaleX = ObjectAnimator.ofFloat(menuLine1, "scaleX",
                1.5f);
        ObjectAnimator rotateUpScaleX = ObjectAnimator.ofFloat(menuLine3, "scaleX",
                1.5f);
        rotateDownScaleX.setDuration(500);
        rotateUpScaleX.setDuration(500);

        moveDown.setDuration(500);
        rotateUp.setDuration(500);
        hideMiddleLine.setDuration(500);
        rotateDown.setDuration(500);
        rotateDownScaleX.start();
        rotateUpScaleX.start();
        moveDown.start();
        rotateUp.start();
        hideMiddleLine.start();
        rotateDown.start();


        // Alpha is reset to 0 so the fade always starts fully transparent, even if a close fade
        // had been interrupted.
        reviewMenuContainerLayout.setAlpha(0);
        reviewMenuContainerLayout.animate().alpha(1).setDuration(500).withLayer().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuOpened = true;
                reviewMenuIcon.setEnabled(true);
                reviewMenuIcon.setOnClickListener(onClickCloseMenu);
            }
        }).start();
    }

    /**
     * Holds one row from getData; the adapter reads it through the getters. There is no setter for
     * the question, so getData writes pQuestion directly.
     */
    public class pushItems {
        String pType;
        String pTitle;
        String pData;
        String pQuestion;
        String pDate;

        public String getData() {
            return pData;
        }

        public String getDate() {
            return pDate;
        }

        public String getTitle() {
            return pTitle;
        }

        public String getType() {
            return pType;
        }

        public String getQuestion() {
            return pQuestion;
        }

        public void setData(String data) {
            pData = data;
        }

        public void setDate(String date) {
            pDate = date;
        }

        public void setTitle(String title) {
            pTitle = title;
        }

        public void setType(String type) {
            pType = type;

        }
    }

}
