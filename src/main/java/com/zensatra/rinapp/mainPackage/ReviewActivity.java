/*
 * Shows the review screen. It divides the stored count of review questions into sets of ten, lists
 * one row per set, and opens a themed practice screen for the set the user picks. onCreate binds
 * the views, sets up the shared-element entry, and runs a one-time layout pass that sizes the
 * header and the menu icon from the page size. It then either fills the list or fades in an empty
 * message with a button that leads home. The menu icon opens and closes a sliding menu fragment.
 * At the end of each animation the icon's click listener, its enabled state and the menuOpened
 * flag are swapped, so taps alternate between opening and closing. A back press closes an open
 * menu; otherwise it fades the page out and returns home.
 */
package com.zensatra.rinapp.mainPackage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Config;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.skeleton.SlidingMenuNewFragment;
import com.zensatra.rinapp.supportClasses.util.TinyDB;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;


/**
 * Views are bound once in onCreate and then reused by the menu animations, the back-press fade-out
 * and the row adapter.
 */
public class ReviewActivity extends BaseFragmentActivity {
    private ListView quesListView;
    private TextView noReview;
    private ImageView blackLine1, blackLine2, blackLine3;
    /**
     * A new fragment is created on every openMenuPage call, and closeMenuPage calls into it, so
     * closing assumes the menu has been opened at least once.
     */
    private SlidingMenuNewFragment sFragment;
    /**
     * Becomes true only when the open animation ends, and false again only when the close
     * animation ends; onBackPressed reads it to choose between closing the menu and leaving the
     * page.
     */
    private boolean menuOpened = false;
    private RelativeLayout wholePageLay, menuLine1, menuLine2, menuLine3;
    private RelativeLayout reviewMenuIcon;
    private FrameLayout reviewMenuContainerLayout, playNowText;
    private LinearLayout headingLayout;
    private View viewLineReviewTitle;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        setContentView(R.layout.activity_daily_ques);
        Config.setContext(getApplicationContext());
        Constants.tagScreen("Review Qns");
        TextView tvTitle1 = (TextView) findViewById(R.id.title_bar1);
        TextView tvTitle2 = (TextView) findViewById(R.id.title_bar2);
        tvTitle2.setVisibility(View.VISIBLE);
        noReview = (TextView) findViewById(R.id.empty);
        quesListView = (ListView) findViewById(android.R.id.list);
        headingLayout = (LinearLayout) findViewById(R.id.daily_ques_lay);
        wholePageLay = (RelativeLayout) findViewById(R.id.layout_daily_questions);
        reviewMenuIcon = (RelativeLayout) findViewById(R.id.menu_icon_review);
        reviewMenuContainerLayout = (FrameLayout) findViewById(R.id.menu_container_review);
        menuLine1 = (RelativeLayout) findViewById(R.id.menu_line1);
        menuLine2 = (RelativeLayout) findViewById(R.id.menu_line2);
        menuLine3 = (RelativeLayout) findViewById(R.id.menu_line3);
        blackLine1 = (ImageView) findViewById(R.id.black_line1);
        blackLine2 = (ImageView) findViewById(R.id.black_line2);
        blackLine3 = (ImageView) findViewById(R.id.black_line3);
        reviewMenuIcon.setOnClickListener(onClickOpenMenu);

        ImageView ivTitleIcon = (ImageView) findViewById(R.id.review_title_icon);
        viewLineReviewTitle = findViewById(R.id.view_line_review_title);
        playNowText = (FrameLayout) findViewById(R.id.play_now_text);

        // On Lollipop and later the shared-element entry lasts one second. The transition names
        // come from the launching intent's extras, so the title icon and both title texts pair
        // with the matching views of the screen that started this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getSharedElementEnterTransition().setDuration(1000);

            if (getIntent().getExtras() != null) {
                String strImageTransition = getIntent().getExtras().getString("sharedImageTransitionName");
                String strTextTransition1 = getIntent().getExtras().getString("sharedText1TransitionName");
                String strTextTransition2 = getIntent().getExtras().getString("sharedText2TransitionName");
                ivTitleIcon.setTransitionName(strImageTransition);
                tvTitle1.setTransitionName(strTextTransition1);
                tvTitle2.setTransitionName(strTextTransition2);
            }
            // The postponed entry transition is resumed whether the icon loads or fails, so a
            // failed image load does not leave the screen waiting.
            Picasso.get().load(R.drawable.video_practice_review_icon).noFade().into(ivTitleIcon, new Callback() {

                @Override
                public void onSuccess() {
                    supportStartPostponedEnterTransition();
                }

                @Override
                public void onError(Exception e) {
                    supportStartPostponedEnterTransition();

                }
            });
        } else {
            supportPostponeEnterTransition();
            Picasso.get().load(R.drawable.video_practice_review_icon).into(ivTitleIcon);
        }

        final StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        wholePageLay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the sizing runs only once, on the first layout
                // pass, when the page has its real width and height; before that pass both read as
                // zero.
                wholePageLay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) reviewMenuIcon.getLayoutParams();
                // The left margin is 5% of the page width and the top margin is 2% of the height;
                // a 1080x1920 page gives 54 px and 38 px.
                params.setMargins((int) (5.0f * wholePageLay.getWidth() / 100f), (int) (2.0f * wholePageLay.getHeight() / 100f), 0, 0);

                reviewMenuIcon.setLayoutParams(params);
                // The icon is a square whose side is 9% of the page width; on a 1080 px page
                // integer division gives 9*1080/100 = 97 px.
                reviewMenuIcon.getLayoutParams().width = 9 * wholePageLay.getWidth() / 100;
                reviewMenuIcon.getLayoutParams().height = 9 * wholePageLay.getWidth() / 100;
                // The header is 14.6% of the page height; 1920 px gives 280.32, which is truncated
                // to 280 px.
                headingLayout.getLayoutParams().height = (int) ((14.6f * wholePageLay.getHeight()) / 100f);
                headingLayout.invalidate();
                headingLayout.requestLayout();
                // The icon, the title line and the list start transparent and fade in; the list
                // takes three seconds, the other two take one.
                reviewMenuIcon.setAlpha(0);

                reviewMenuIcon.animate().alpha(1).setDuration(1000).withLayer().start();

                viewLineReviewTitle.setAlpha(0);

                viewLineReviewTitle.animate().alpha(1).setDuration(1000).withLayer().start();

                quesListView.setAlpha(0);
                quesListView.animate().alpha(1).setDuration(3000).withLayer().start();


            }
        });
        tvTitle1.setText(getResources().getText(R.string.review));
        ArrayList<String> tvquestnList = new ArrayList<String>();

        // One set per ten review questions
        double count = ((double) storeRetrieveDetails.getReviewCount() / (double) 10);
        // A partial set still counts as a whole set: 23 reviews give 2.3, which rounds up to 3
        // rows. Zero reviews give no rows, which leads to the empty branch below.
        int pages = (int) Math.ceil(count);
        for (int i = 1; i <= pages; i++) {
            // The row click handler parses the set number out of this exact label, so changing the
            // wording also means changing the substring offset used there.
            tvquestnList.add("Review for Set " + i);
        }
        if (tvquestnList.size() > 0) {
            quesListView.setVisibility(View.VISIBLE);
            ListAdapter dailyQuesListAdapter = new ListAdapter(ReviewActivity.this, android.R.id.list, tvquestnList);
            quesListView.setAdapter(dailyQuesListAdapter);
        } else {
            quesListView.setVisibility(View.GONE);
            noReview.setVisibility(View.VISIBLE);
            noReview.setAlpha(0);

            // The message text and the play button are set when the fade starts, so both show as
            // soon as it begins. The button plays a click sound, opens the home page and finishes
            // this screen.
            noReview.animate().alpha(1).withLayer().setDuration(3000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    noReview.setText(R.string.no_review);
                    playNowText.setVisibility(View.VISIBLE);
                    playNowText.setOnClickListener(view -> {
                        Constants.playRawFile(R.raw.button);
                        Intent intent = new Intent(ReviewActivity.this, HomePageActivity.class);
                        startActivity(intent);
                        finish();
                    });
                }
            }).start();
        }
    }

    @Override
    public void onBackPressed() {
        // An open menu takes the back press for itself; the page stays and only the menu closes.
        if (menuOpened) {
            closeMenuPage();
        } else {
            viewLineReviewTitle.setAlpha(1);

            viewLineReviewTitle.animate().alpha(0).setDuration(1000).withLayer().start();

            playNowText.setAlpha(1);

            playNowText.animate().alpha(0).setDuration(1000).withLayer().start();

            noReview.setAlpha(1);

            noReview.animate().alpha(0).setDuration(1000).withLayer().start();


            reviewMenuIcon.setAlpha(1);
            reviewMenuIcon.animate().alpha(0).setDuration(1000).withLayer().start();
            // The header slides up by twice its own height while everything else fades out.
            headingLayout.animate().translationY(-(headingLayout.getHeight() * 2)).setDuration(1000).withLayer().start();

            quesListView.setAlpha(1);
            // Navigation waits for the end of the list's fade. The home page is opened with the
            // tabno extra set to 4, and this screen finishes.
            quesListView.animate().alpha(0).setDuration(1000).withLayer().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Intent intent = new Intent(ReviewActivity.this, HomePageActivity.class);
                    intent.putExtra("tabno", 4);
                    startActivity(intent);
                    finish();
                }
            }).start();


        }
    }

    /**
     * Reverses everything openMenuPage did, so it needs sFragment to have been created by an
     * earlier open.
     */
    public void closeMenuPage() {

        sFragment.reverseAnimation(-1);
        // The pivots match those set in openMenuPage, so each line turns back about the same point
        // it turned around when opening.
        menuLine1.setPivotX(0);
        menuLine3.setPivotX(menuLine3.getWidth() / 2);
        blackLine1.setAlpha(0f);
        blackLine1.animate().alpha(1f).setDuration(500).withLayer().start();
        blackLine2.setAlpha(0f);
        blackLine2.animate().alpha(1f).setDuration(500).withLayer().start();
        blackLine3.setAlpha(0f);
        blackLine3.animate().alpha(1f).setDuration(500).withLayer().start();

        // Animators given only an end value start from the property's current value, so these
        // return each line to rest: rotation 0, scaleX 1 and translation 0, with the middle line
        // fading back in from 0 to 1.
        ObjectAnimator menuLine3TransAnimation = ObjectAnimator.ofFloat(menuLine3, "translationY", 0f);
        ObjectAnimator menuLine3RotationAnimation = ObjectAnimator.ofFloat(menuLine3, "rotation", 0f);
        ObjectAnimator menuLine2Animation = ObjectAnimator.ofFloat(menuLine2, "alpha", 0f, 1f);
        ObjectAnimator menuLine1RotationAnimation = ObjectAnimator.ofFloat(menuLine1, "rotation", 0f);
        ObjectAnimator menuLine1ScaleXAnimation = ObjectAnimator.ofFloat(menuLine1, "scaleX", 1);
        ObjectAnimator menuLine3ScaleXAnimation = ObjectAnimator.ofFloat(menuLine3, "scaleX", 1);
        menuLine1ScaleXAnimation.setDuration(500);
        menuLine3ScaleXAnimation.setDuration(500);
        menuLine3TransAnimation.setDuration(500);
        menuLine3RotationAnimation.setDuration(500);
        menuLine2Animation.setDuration(500);
        menuLine1RotationAnimation.setDuration(500);
        menuLine1ScaleXAnimation.start();
        menuLine3ScaleXAnimation.start();
        menuLine3TransAnimation.start();
        menuLine3RotationAnimation.start();
        menuLine2Animation.start();
        menuLine1RotationAnimation.start();

        reviewMenuContainerLayout.setAlpha(1);
        // The container is hidden, the icon's listener is reset to open, the flag is cleared and
        // the icon is re-enabled. All of this happens only at the animation's end, so a tap during
        // the animation cannot start another one.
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

    private View.OnClickListener onClickOpenMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The icon stays disabled until the open animation's end callback enables it again,
            // which blocks repeated taps mid-animation.
            reviewMenuIcon.setEnabled(false);
            Constants.playRawFile(R.raw.button);

            openMenuPage();
        }
    };
    private View.OnClickListener onClickCloseMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reviewMenuIcon.setEnabled(false);
            Constants.playRawFile(R.raw.button);
            closeMenuPage();
        }
    };

    /**
     * Makes the container visible and places a fresh menu fragment in it, then turns the three
     * icon bars into a crossed pair while the container fades in.
     */
    private void openMenuPage() {
        reviewMenuContainerLayout.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        sFragment = new SlidingMenuNewFragment();
        ft.replace(R.id.menu_container_review, sFragment);
        // Allowing state loss lets the commit go through even after the activity's state has been
        // saved; the fragment is replaced on every open.
        ft.commitAllowingStateLoss();
        menuLine1.setPivotX(0);
        menuLine3.setPivotX(menuLine3.getWidth() / 2);

        blackLine1.setAlpha(1f);
        blackLine1.animate().alpha(0f).setDuration(200).withLayer().start();
        blackLine2.setAlpha(1f);
        blackLine2.animate().alpha(0f).setDuration(200).withLayer().start();
        blackLine3.setAlpha(1f);
        blackLine3.animate().alpha(0f).setDuration(200).withLayer().start();

        // The top line turns 45 degrees, and the bottom line turns 135 degrees and rises by a
        // quarter of the icon height (about -24.25 px for a 97 px icon). Both lines stretch to 1.5
        // times their width while the middle line fades out.
        ObjectAnimator menuLine3TransAnimation = ObjectAnimator.ofFloat(menuLine3, "translationY", -reviewMenuIcon.getHeight() / 4f);
        ObjectAnimator menuLine3RotationAnimation = ObjectAnimator.ofFloat(menuLine3, "rotation", 135f);
        ObjectAnimator menuLine2Animation = ObjectAnimator.ofFloat(menuLine2, "alpha", 1f, 0f);
        ObjectAnimator menuLine1RotationAnimation = ObjectAnimator.ofFloat(menuLine1, "rotation", 45f);
        ObjectAnimator menuLine1ScaleXAnimation = ObjectAnimator.ofFloat(menuLine1, "scaleX", 1.5f);
        ObjectAnimator menuLine3ScaleXAnimation = ObjectAnimator.ofFloat(menuLine3, "scaleX", 1.5f);
        menuLine1ScaleXAnimation.setDuration(500);
        menuLine3ScaleXAnimation.setDuration(500);
        menuLine3TransAnimation.setDuration(500);
        menuLine3RotationAnimation.setDuration(500);
        menuLine2Animation.setDuration(500);
        menuLine1RotationAnimation.setDuration(500);
        menuLine1ScaleXAnimation.start();
        menuLine3ScaleXAnimation.start();
        menuLine3TransAnimation.start();
        menuLine3RotationAnimation.start();
        menuLine2Animation.start();
        menuLine1RotationAnimation.start();

        reviewMenuContainerLayout.setAlpha(0);
        // The flag, the re-enabled icon and the switch to the close listener all wait for the fade
        // to finish, mirroring closeMenuPage.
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
     * Analytics lifecycle collection is paused here and resumed in onResume, so the two calls stay
     * paired with the activity's visibility.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData();
    }

    /**
     * Builds one row per set label. mList keeps a reference to the same list passed to the
     * superclass.
     */
    private class ListAdapter extends ArrayAdapter {
        private ArrayList mList;

        ListAdapter(Context context, int txtViewResourceId,
                    ArrayList pobjects) {
            super(context, txtViewResourceId, pobjects);
            mList = pobjects;


        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Any exception while building a row is printed, and convertView is returned as it
            // stands.
            try {

                // Recycled rows are reused, and a new row is inflated only when none is offered.
                if (convertView == null) {
                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(R.layout.daily_question_layout, null);

                }

                final String s = (String) mList.get(position);

                if (s != null) {
                    TextView appNameView = (TextView) convertView.findViewById(R.id.title);
                    appNameView.setText(s);

                    // Review rows show only the set label, so the question field is hidden.
                    View questnTextView = convertView.findViewById(R.id.question);
                    questnTextView.setVisibility(View.GONE);

                    final Activity activity = ReviewActivity.this;
                    convertView.setOnClickListener(v -> {
                        Constants.playRawFile(R.raw.button);
                        final Intent intent = new Intent(activity, ThemeActivity.class);
                        // The set number follows the "Review for Set " prefix
                        StoreRetrieveDetails.getInstance().storeIntegerProgress("ReviewNum", Integer.parseInt(s.substring(15)));

                        // The "Review" type, the lesson name and the set id tell ThemeActivity
                        // that this launch is a review set and not a lesson.
                        intent.putExtra("type", "Review");
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("action", "view in review list clicked");
                        data.put("context", "ReviewActivity");
                        Constants.tagEvent("ButtonClick", data);
                        Random rand = new Random();
                        // nextInt(4) returns a number from 0 to 3, and each case picks one theme;
                        // default shares case 0's branch, so any other value would also pick car.
                        int randNum = rand.nextInt(4);
                        switch (randNum) {
                            default:
                            case 0:
                                intent.putExtra("theme", "car");
                                break;
                            case 1:
                                intent.putExtra("theme", "plane");
                                break;
                            case 2:
                                intent.putExtra("theme", "block");
                                break;
                            case 3:
                                intent.putExtra("theme", "bubble");
                                break;
                        }

                        StringBuilder keyword_sb = new StringBuilder();
                        // The set number is parsed again here, with trim, to locate this set's
                        // keywords and build its id.
                        int sNum = Integer.parseInt(s.substring(15).trim());
                        List<String> allReviewKeywords = TinyDB.getInstance().getListString("reviewKeywords");
                        // The window starts at (sNum-1)*10 and normally covers ten entries; the
                        // last set is cut off at the review count. For 23 reviews, set 3 covers
                        // entries 20 to 23 and set 1 covers 0 to 10. This needs the stored keyword
                        // list to hold at least as many entries as the review count.
                        List<String> reviewKeywords = allReviewKeywords.subList((sNum - 1) * 10, (((sNum - 1) * 10) + 10 >= (int) StoreRetrieveDetails.getInstance().getReviewCount() ? ((int) StoreRetrieveDetails.getInstance().getReviewCount()) - ((sNum - 1) * 10) : 10) + (((sNum - 1) * 10)));
                        // Up to the first four keywords are joined with ", " and no trailing
                        // separator; three keywords a, b and c give "a, b, c".
                        int min = Math.min(reviewKeywords.size(), 4);
                        for (int i = 0; i < min; i++) {
                            keyword_sb.append(reviewKeywords.get(i));
                            keyword_sb.append(i < min - 1 ? ", " : "");
                        }
                        intent.putExtra("lessonName", "Review");

                        intent.putExtra("lessonKeywords", keyword_sb.toString());
                        // The set number is zero-padded to four digits, so set 3 becomes RV0003.
                        String setId = "RV" + String.format(Locale.US, "%04d", sNum);
                        intent.putExtra("set_id", setId);
                        startActivity(intent);
                        // Finishing here keeps the review list off the back stack once a set has
                        // been chosen.
                        finish();



                    });
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            return convertView;
        }
    }
}
