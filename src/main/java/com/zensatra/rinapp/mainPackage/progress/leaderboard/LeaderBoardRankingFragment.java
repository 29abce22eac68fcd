/*
 * Shows one leaderboard category (general, language, career or fbFriends) as a three-place podium,
 * a list of the ranks below it that can load further pages, and a card with the user's rank and a
 * message about the coins needed to reach the next percentage band. All data comes from the
 * LeaderBoardClass object held statically by ProgressFragment, which onCreateView reads and
 * createLayout both reads and updates. createLayout builds the whole screen and runs again
 * whenever the spinner picks another category, with noAnim set so that sizing and entry animations
 * are skipped. Percentage thresholds are requested only while the stored "rankDataCalled" flag is
 * unset; SavePercentageData stores them and, like the offline path, ends in GenerateRankStats,
 * while CallBackLeaderBoardShowMore appends fetched pages to the list.
 */
package com.zensatra.rinapp.mainPackage.progress.leaderboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.mainPackage.progress.ProgressFragment;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.internal.LinkedTreeMap;
import com.ixdador.model.model.Leaderboard;
import com.ixdador.model.model.LeaderboardData;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The view fields are found once in onCreateView and reused by every createLayout pass, so a
 * rebuild changes only their contents, sizes and visibility.
 */
public class LeaderBoardRankingFragment extends BaseFragment {
    /**
     * Root view inflated in onCreateView; createLayout also registers its one-shot global layout
     * listener on this view.
     */
    private View leaderBoardDetailedLayout;
    private RecyclerView listOfOtherToppers;
    /**
     * Adapter for ranks four and beyond. createLayout creates a new one on every pass, and
     * CallBackLeaderBoardShowMore notifies and reattaches it after appending rows.
     */
    private GeneralRankAdapter generalRankAdapter;
    /**
     * Row models for the list, filled from index 3 of the selected category list and extended by
     * CallBackLeaderBoardShowMore.
     */
    private ArrayList<GeneralRankClass> generalRankClasses;
    /**
     * position is the category index that every switch here uses: 0 general, 1 language, 2 career,
     * 3 fbFriends. currentSelectedItemSpinner holds the category last built, so spinner callbacks
     * for the same category are ignored.
     */
    private int position = 0, currentSelectedItemSpinner =0;
    /**
     * Picture values of the three podium entries for the current category. A null value or "none"
     * means no download is requested for that place.
     */
    String pic3 = null, pic1 = null, pic2 = null;
    StoreRetrieveDetails storeRetrieveDetails;
    /**
     * height and width are the display size in pixels, and every podium and card size below is a
     * fraction of them. currentUserRank is taken from the rank getter that matches the selected
     * category.
     */
    int height, width, currentUserRank;
    /**
     * Measured size of the stats card, recorded in the first global layout pass after each build.
     */
    float userCardHeight, userCardWidth;
    /**
     * False on the first build, so sizes are set and the background, title and spinner animate in.
     * The spinner listener sets it to true before rebuilding, so later builds keep the current
     * sizes and only replay the list and card animations.
     */
    boolean noAnim = false;
    ImageView crown1, crown2, crown3;
    View leaderboardBgWhite;
    TextView leaderboardText;
    FrameLayout userCardParent;
    LinearLayout titleSpinnerLayout;
    RelativeLayout userStatsCardLayout, shadowCard;
    /**
     * Shared leaderboard state taken from ProgressFragment. Pages loaded here are appended to its
     * lists and the selected category is written back to it, so the parent sees the same changes.
     */
    LeaderBoardClass leaderBoardClass;
    CircularImageView topper1, topper2, topper3, userImage;
    TextView topper1Name, topper2Name, topper3Name, topper1Score, topper2Score, topper3Score, rankText1, rankText2, rankText3, userRankInCard, userStatText, textTopper1NameImage, textTopper2NameImage, textTopper3NameImage;
    AVLoadingIndicatorView loadingRanking;

    public LeaderBoardRankingFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty Bundle, and neither parameter is stored; the fragment reads all of its
     * state from the shared leaderboard object when its view is created.
     */
    public static LeaderBoardRankingFragment newInstance(String param1, String param2) {
        LeaderBoardRankingFragment fragment = new LeaderBoardRankingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        leaderBoardDetailedLayout = inflater.inflate(R.layout.leaderboard_details_page, container, false);

        // face1 is loaded from the activity's assets and face2 from the application context's
        // assets. Both are read from asset paths held in string resources on every onCreateView.
        Typeface face1 = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.titillium_semibold));
        Typeface face2 = Typeface.createFromAsset(ApplicationClass.getContext().getAssets(), getString(R.string.titillium_regular));
        // Precondition: ProgressFragment.leaderBoardClass must already be filled before this view
        // is created. Its lists and ranks are read below without null checks, and the selected
        // item decides the first category shown.
        leaderBoardClass = ProgressFragment.leaderBoardClass;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Metrics come from the default display, in pixels. A second read in createLayout takes
        // the width again for image sizing.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        // Starting category index. Any value outside 0 to 3 takes the default branch of each
        // switch in createLayout.
        position = leaderBoardClass.getSelectedItem();
        noAnim = false;
        crown1 = (ImageView) leaderBoardDetailedLayout.findViewById(R.id.crown_1);
        crown2 = (ImageView) leaderBoardDetailedLayout.findViewById(R.id.crown_2);
        crown3 = (ImageView) leaderBoardDetailedLayout.findViewById(R.id.crown_3);
        userCardParent = (FrameLayout) leaderBoardDetailedLayout.findViewById(R.id.user_card_parent);
        titleSpinnerLayout = (LinearLayout) leaderBoardDetailedLayout.findViewById(R.id.title_spinner_layout);
        leaderboardBgWhite = leaderBoardDetailedLayout.findViewById(R.id.leaderboard_bg_white);
        leaderboardText = (TextView) leaderBoardDetailedLayout.findViewById(R.id.leaderboard_text);
        leaderboardText.setTypeface(face1);

        topper1 = (CircularImageView) leaderBoardDetailedLayout.findViewById(R.id.topper_1_pro_pic);
        topper2 = (CircularImageView) leaderBoardDetailedLayout.findViewById(R.id.topper_2_pro_pic);
        topper3 = (CircularImageView) leaderBoardDetailedLayout.findViewById(R.id.topper_3_pro_pic);
        topper1Name = (TextView) leaderBoardDetailedLayout.findViewById(R.id.topper_1_name);
        topper2Name = (TextView) leaderBoardDetailedLayout.findViewById(R.id.topper_2_name);
        topper3Name = (TextView) leaderBoardDetailedLayout.findViewById(R.id.topper_3_name);
        topper1Score = (TextView) leaderBoardDetailedLayout.findViewById(R.id.score_1);
        topper2Score = (TextView) leaderBoardDetailedLayout.findViewById(R.id.score_2);
        topper3Score = (TextView) leaderBoardDetailedLayout.findViewById(R.id.score_3);
        listOfOtherToppers = (RecyclerView) leaderBoardDetailedLayout.findViewById(R.id.list_other_toppers);
        userRankInCard = (TextView) leaderBoardDetailedLayout.findViewById(R.id.rank_user_in_card);
        userStatText = (TextView) leaderBoardDetailedLayout.findViewById(R.id.user_stat_text);
        rankText1 = (TextView) leaderBoardDetailedLayout.findViewById(R.id.rank_text_1);
        rankText2 = (TextView) leaderBoardDetailedLayout.findViewById(R.id.rank_text_2);
        rankText3 = (TextView) leaderBoardDetailedLayout.findViewById(R.id.rank_text_3);
        textTopper1NameImage = (TextView) leaderBoardDetailedLayout.findViewById(R.id.text_for_topper_1_image);
        textTopper2NameImage = (TextView) leaderBoardDetailedLayout.findViewById(R.id.text_for_topper_2_image);
        textTopper3NameImage = (TextView) leaderBoardDetailedLayout.findViewById(R.id.text_for_topper_3_image);
        userImage = (CircularImageView) leaderBoardDetailedLayout.findViewById(R.id.user_image);
        loadingRanking = (AVLoadingIndicatorView) leaderBoardDetailedLayout.findViewById(R.id.loading_for_user_ranking);
        userStatsCardLayout = (RelativeLayout) leaderBoardDetailedLayout.findViewById(R.id.user_stats_card_layout);
        shadowCard = (RelativeLayout) leaderBoardDetailedLayout.findViewById(R.id.shadow_card);

        topper1Score.setTypeface(face2);
        topper2Score.setTypeface(face2);
        topper3Score.setTypeface(face2);
        rankText1.setTypeface(face1);
        rankText2.setTypeface(face1);
        rankText3.setTypeface(face1);
        // createLayout must run after every findViewById above, because it touches every view
        // field. It also runs again from the spinner listener.
        createLayout();
        return leaderBoardDetailedLayout;
    }

    /**
     * Builds the podium, the user card, the spinner and the rank list for the current position,
     * then fetches or computes the rank message and registers a one-shot layout listener that
     * plays the animations. Each category list needs at least three entries, since indices 0 to 2
     * are read with no size check.
     */
    void createLayout() {
        // Crowns and yellow rank circles are reset first, because a rebuild for another category
        // must not keep the highlight from the previous one.
        crown1.setVisibility(View.INVISIBLE);
        crown2.setVisibility(View.INVISIBLE);
        crown3.setVisibility(View.INVISIBLE);
        rankText1.setBackground(getResources().getDrawable(R.drawable.circle_filled_violet));
        rankText2.setBackground(getResources().getDrawable(R.drawable.circle_filled_violet));
        rankText3.setBackground(getResources().getDrawable(R.drawable.circle_filled_violet));
        // Chooses the user's rank and the category string that the load-more callback later
        // switches on. The id is compared against places one to three in order, and only the first
        // match gets a crown and a yellow circle.
        switch (position) {
            case 0:
            default:
                // Any position other than 1, 2 or 3 also lands here and is treated as general.
                currentUserRank = leaderBoardClass.getRankGeneral();
                leaderBoardClass.setSelectedCategory("general");
                // userID is the receiver of equals, so each comparison works even when a topper's
                // id is null.
                if (ServerHelper.getInstance().userID.equals(leaderBoardClass.getTopperGeneral().get(0).getId())) {
                    crown1.setVisibility(View.VISIBLE);
                    rankText1.setBackground(getResources().getDrawable(R.drawable.circle_filled_yellow_ranking));
                } else if (ServerHelper.getInstance().userID.equals(leaderBoardClass.getTopperGeneral().get(1).getId())) {
                    rankText2.setBackground(getResources().getDrawable(R.drawable.circle_filled_yellow_ranking));
                    crown2.setVisibility(View.VISIBLE);
                } else if (ServerHelper.getInstance().userID.equals(leaderBoardClass.getTopperGeneral().get(2).getId())) {
                    crown3.setVisibility(View.VISIBLE);
                    rankText3.setBackground(getResources().getDrawable(R.drawable.circle_filled_yellow_ranking));
                }
                break;
            case 1:
                currentUserRank = leaderBoardClass.getRankLanguage();
                leaderBoardClass.setSelectedCategory("language");
                if (ServerHelper.getInstance().userID.equals(leaderBoardClass.getTopperLanguage().get(0).getId())) {
                    crown1.setVisibility(View.VISIBLE);
                    rankText1.setBackground(getResources().getDrawable(R.drawable.circle_filled_yellow_ranking));
                } else if (ServerHelper.getInstance().userID.equals(leaderBoardClass.getTopperLanguage().get(1).getId())) {
                    rankText2.setBackground(getResources().getDrawable(R.drawable.circle_filled_yellow_ranking));
                    crown2.setVisibility(View.VISIBLE);
                } else if (ServerHelper.getInstance().userID.equals(leaderBoardClass.getTopperLanguage().get(2).getId())) {
                    crown3.setVisibility(View.VISIBLE);
                    rankText3.setBackground(getResources().getDrawable(R.drawable.circle_filled_yellow_ranking));
                }
                break;
            case 2:
                currentUserRank = leaderBoardClass.getRankCareer();
                leaderBoardClass.setSelectedCategory("career");
                if (ServerHelper.getInstance().userID.equals(leaderBoardClass.getTopperCareer().get(0).getId())) {
                    crown1.setVisibility(View.VISIBLE);
                    rankText1.setBackground(getResources().getDrawable(R.drawable.circle_filled_yellow_ranking));
                } else if (ServerHelper.getInstance().userID.equals(leaderBoardClass.getTopperCareer().get(1).getId())) {
                    crown2.setVisibility(View.VISIBLE);
                    rankText2.setBackground(getResources().getDrawable(R.drawable.circle_filled_yellow_ranking));
                } else if (ServerHelper.getInstance().userID.equals(leaderBoardClass.getTopperCareer().get(2).getId())) {
                    crown3.setVisibility(View.VISIBLE);
                    rankText3.setBackground(getResources().getDrawable(R.drawable.circle_filled_yellow_ranking));
                }
                break;
            case 3:
                // For position 3 the rank among fbFriends is used, and "fbFriends" is stored as
                // the selected category. The load-more callback and the adapter flag below both
                // test that exact string.
                currentUserRank = leaderBoardClass.getRankAmongFbFriends();
                leaderBoardClass.setSelectedCategory("fbFriends");
                if (ServerHelper.getInstance().userID.equals(leaderBoardClass.getTopperFbFriends().get(0).getId())) {
                    crown1.setVisibility(View.VISIBLE);
                    rankText1.setBackground(getResources().getDrawable(R.drawable.circle_filled_yellow_ranking));
                } else if (ServerHelper.getInstance().userID.equals(leaderBoardClass.getTopperFbFriends().get(1).getId())) {
                    crown2.setVisibility(View.VISIBLE);
                    rankText2.setBackground(getResources().getDrawable(R.drawable.circle_filled_yellow_ranking));
                } else if (ServerHelper.getInstance().userID.equals(leaderBoardClass.getTopperFbFriends().get(2).getId())) {
                    crown3.setVisibility(View.VISIBLE);
                    rankText3.setBackground(getResources().getDrawable(R.drawable.circle_filled_yellow_ranking));
                }
                break;
        }
        // Java DecimalFormat groups by the interval between the last separator and the end of the
        // pattern, so this pattern groups by three. For example, 1234567 prints as 1,234,567 where
        // the locale separator is a comma.
        DecimalFormat myFormatter = new DecimalFormat("##,##,##,###");
        String cur = myFormatter.format(currentUserRank);
        userRankInCard.setText(cur);
        ArrayList<TopperInfo> topperInfoArrayList = null;

        // Fills the podium pictures, names and grouped scores for the current category, and picks
        // the list that feeds the rank rows below. In this switch, a position outside 0 to 3 falls
        // to the language list.
        switch (position) {
            case 0:
                pic1 = leaderBoardClass.getTopperGeneral().get(0).getPic();
                pic2 = leaderBoardClass.getTopperGeneral().get(1).getPic();
                pic3 = leaderBoardClass.getTopperGeneral().get(2).getPic();
                // The same list reference feeds the rank rows loop after the spinner is set up.
                topperInfoArrayList = leaderBoardClass.getTopperGeneral();
                // The podium shows only the first word of the name. Like the list further down,
                // it substitutes "User" for a null or blank name.
                topper1Name.setText(podiumName(leaderBoardClass.getTopperGeneral().get(0).getFirstName()));
                topper2Name.setText(podiumName(leaderBoardClass.getTopperGeneral().get(1).getFirstName()));
                topper3Name.setText(podiumName(leaderBoardClass.getTopperGeneral().get(2).getFirstName()));
                topper1Score.setText(myFormatter.format(leaderBoardClass.getTopperGeneral().get(0).getTotalScore()));
                topper2Score.setText(myFormatter.format(leaderBoardClass.getTopperGeneral().get(1).getTotalScore()));
                topper3Score.setText(myFormatter.format(leaderBoardClass.getTopperGeneral().get(2).getTotalScore()));
                break;
            case 1:
            default:
                pic1 = leaderBoardClass.getTopperLanguage().get(0).getPic();
                pic2 = leaderBoardClass.getTopperLanguage().get(1).getPic();
                pic3 = leaderBoardClass.getTopperLanguage().get(2).getPic();
                // podiumName keeps only the first word and never returns an empty string, which
                // the initial-letter code below depends on.
                topper1Name.setText(podiumName(leaderBoardClass.getTopperLanguage().get(0).getFirstName()));
                topper2Name.setText(podiumName(leaderBoardClass.getTopperLanguage().get(1).getFirstName()));
                topper3Name.setText(podiumName(leaderBoardClass.getTopperLanguage().get(2).getFirstName()));
                topperInfoArrayList = leaderBoardClass.getTopperLanguage();
                topper1Score.setText(myFormatter.format(leaderBoardClass.getTopperLanguage().get(0).getTotalScore()));
                topper2Score.setText(myFormatter.format(leaderBoardClass.getTopperLanguage().get(1).getTotalScore()));
                topper3Score.setText(myFormatter.format(leaderBoardClass.getTopperLanguage().get(2).getTotalScore()));
                break;
            case 2:
                pic1 = leaderBoardClass.getTopperCareer().get(0).getPic();
                pic2 = leaderBoardClass.getTopperCareer().get(1).getPic();
                pic3 = leaderBoardClass.getTopperCareer().get(2).getPic();
                topperInfoArrayList = leaderBoardClass.getTopperCareer();
                topper1Name.setText(podiumName(leaderBoardClass.getTopperCareer().get(0).getFirstName()));
                topper2Name.setText(podiumName(leaderBoardClass.getTopperCareer().get(1).getFirstName()));
                topper3Name.setText(podiumName(leaderBoardClass.getTopperCareer().get(2).getFirstName()));
                topper1Score.setText(myFormatter.format(leaderBoardClass.getTopperCareer().get(0).getTotalScore()));
                topper2Score.setText(myFormatter.format(leaderBoardClass.getTopperCareer().get(1).getTotalScore()));
                topper3Score.setText(myFormatter.format(leaderBoardClass.getTopperCareer().get(2).getTotalScore()));
                break;
            case 3:
                pic1 = leaderBoardClass.getTopperFbFriends().get(0).getPic();
                pic2 = leaderBoardClass.getTopperFbFriends().get(1).getPic();
                pic3 = leaderBoardClass.getTopperFbFriends().get(2).getPic();
                topperInfoArrayList = leaderBoardClass.getTopperFbFriends();
                topper1Name.setText(podiumName(leaderBoardClass.getTopperFbFriends().get(0).getFirstName()));
                topper2Name.setText(podiumName(leaderBoardClass.getTopperFbFriends().get(1).getFirstName()));
                topper3Name.setText(podiumName(leaderBoardClass.getTopperFbFriends().get(2).getFirstName()));
                topper1Score.setText(myFormatter.format(leaderBoardClass.getTopperFbFriends().get(0).getTotalScore()));
                topper2Score.setText(myFormatter.format(leaderBoardClass.getTopperFbFriends().get(1).getTotalScore()));
                topper3Score.setText(myFormatter.format(leaderBoardClass.getTopperFbFriends().get(2).getTotalScore()));
                break;
        }
        // Podium names are cut to seven characters. For example, "Alexandria" becomes "Alexand".
        // The cut text is also used in the cached picture file names and for the initial letters,
        // so the cut must happen before those steps.
        if (topper1Name.getText().toString().length() > 7) {
            topper1Name.setText(topper1Name.getText().toString().substring(0, 7));
        }
        if (topper2Name.getText().toString().length() > 7) {
            topper2Name.setText(topper2Name.getText().toString().substring(0, 7));
        }
        if (topper3Name.getText().toString().length() > 7) {
            topper3Name.setText(topper3Name.getText().toString().substring(0, 7));
        }
        // Spinner labels and their category indices are added together, in the fixed order
        // general, language, career, fbFriends, and only for categories whose lists are non-empty.
        // A label's index in spinnerItem therefore equals its index in spinnerPositions.
        List<String> spinnerItem = new ArrayList<>();
        final List<Integer> spinnerPositions = new ArrayList<>();
        if (leaderBoardClass.getTopperGeneral() != null && leaderBoardClass.getTopperGeneral().size() != 0) {
            spinnerItem.add(getString(R.string.among_zensatra_users));
            spinnerPositions.add(0);
        }
        if (leaderBoardClass.getTopperLanguage() != null && leaderBoardClass.getTopperLanguage().size() != 0) {
            // The language and career labels are built from the user's stored language and current
            // career, passed through the name lookups.
            spinnerItem.add("Among " + Constants.getLanguageName(StoreRetrieveDetails.getInstance().getLang()) + " users");
            spinnerPositions.add(1);
        }
        if (leaderBoardClass.getTopperCareer() != null && leaderBoardClass.getTopperCareer().size() != 0) {
            spinnerItem.add("Among " + CourseInfo.getInstance().getCareerName(StoreRetrieveDetails.getInstance().getCurrentCareer()) + " users");
            spinnerPositions.add(2);
        }
        if (leaderBoardClass.getTopperFbFriends() != null && leaderBoardClass.getTopperFbFriends().size() != 0) {
            spinnerItem.add(getString(R.string.among_fb_friends));
            spinnerPositions.add(3);
        }


        final Spinner titlesSpinner = leaderBoardDetailedLayout.findViewById(R.id.title_spinner);
        // Set before the listener is attached, so any selection callback for the category already
        // shown finds no change and does not start a rebuild.
        currentSelectedItemSpinner = position;
        titlesSpinner.setAdapter(new CustomSpinnerViewLeaderboard(getActivity(), R.layout.spinner_leaderboard, spinnerItem));
        // spinnerPositions maps each spinner index to its category position: 0 general, 1 language, 2
        // career, 3 fbFriends. Items are only added for categories whose list is non-empty.
        titlesSpinner.setSelection(spinnerPositions.indexOf(position));
        // A new listener replaces the previous one on every createLayout pass. It captures this
        // pass's spinnerPositions, which matches the current spinner adapter.
        titlesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The parameter shadows the field: it arrives as a spinner index and is turned
                // here into a category index. For example, if only general and career have
                // entries, spinner index 1 maps to category 2.
                position = spinnerPositions.get(position);
                if (position != currentSelectedItemSpinner) {
                    currentSelectedItemSpinner = position;
                    // The qualified name is required because the parameter shadows the field.
                    // Without it, the rebuild would keep the old category.
                    LeaderBoardRankingFragment.this.position = position;
                    noAnim = true;
                    // This recursive rebuild replaces the podium, the adapter and the listeners
                    // for the new category. The list is hidden until the delayed step posted from
                    // the new layout listener shows it with its entry animation.
                    createLayout();
                    listOfOtherToppers.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The first three toppers are shown on the podium, the list starts from the fourth
        generalRankClasses = new ArrayList<>();
        // Starts at index 3. A list with three or fewer entries yields no rows.
        for (int i = 3; i < topperInfoArrayList.size(); i++) {
            GeneralRankClass grc = new GeneralRankClass();
            // Ranks are one-based, so the entry at index 3 shows as "4".
            grc.setRank(String.valueOf((i + 1)));
            grc.setId(topperInfoArrayList.get(i).getId());
            // Only spaces are stripped before the blank test, so a null or space-only name shows
            // as "User" and any other name is kept whole.
            grc.setName((topperInfoArrayList.get(i).getFirstName() == null || topperInfoArrayList.get(i).getFirstName().replace(" ", "").equals("") ? "User" : topperInfoArrayList.get(i).getFirstName()));
            grc.setPic(topperInfoArrayList.get(i).getPic());
            // List scores are plain String.valueOf values, not grouped like the podium scores. For
            // example, 12345 shows as "12345".
            grc.setScore(String.valueOf(topperInfoArrayList.get(i).getTotalScore()));
            generalRankClasses.add(grc);
        }

        // The third argument runs when the adapter asks for more rows. Inside the lambda, this is
        // the fragment (a lambda does not rebind it), and the position and clicked parameters are
        // not read.
        generalRankAdapter = new GeneralRankAdapter(generalRankClasses, this, (position, clicked) -> {
            int pageNum;
            // The next page is the stored current page of the selected category plus one. For
            // example, current page 2 requests "3". Any unknown category string uses the general
            // page counter.
            switch (leaderBoardClass.getSelectedCategory()) {
                case "general":
                default:
                    pageNum = leaderBoardClass.getCurrentPageGeneral() + 1;
                    break;
                case "fbFriends":
                    pageNum = leaderBoardClass.getCurrentPageFbFriends() + 1;
                    break;
                case "career":
                    pageNum = leaderBoardClass.getCurrentPageCareer() + 1;
                    break;
                case "language":
                    pageNum = leaderBoardClass.getCurrentPageLanguage() + 1;
                    break;
            }
            // Sends the fragment, the category and the page number as a string, with the three
            // trailing arguments left empty.
            ServerHelper.getInstance().getRankingInfo(this, leaderBoardClass.getSelectedCategory(), String.valueOf(pageNum), "", "", "");
        }, leaderBoardClass.getSelectedCategory().equals("fbFriends"));
        generalRankAdapter.notifyDataSetChanged();
        // canScrollVertically returns false, so the list never scrolls by itself.
        listOfOtherToppers.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        DisplayMetrics displayMetrics1 = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics1);
        int widthPixels = displayMetrics1.widthPixels;
        // The user's picture is read from imgs/profilePic.png under the app's data directory when
        // that file exists. Otherwise a default image is chosen by gender.
        File file = new File(ApplicationClass.getContext().getApplicationInfo().dataDir + "/imgs/profilePic.png");
        if (file.exists()) {
            RoundedTransformationBuilder builder;
            Transformation transformation;
            builder = new RoundedTransformationBuilder()
                    .borderColor(Color.WHITE)
                    .borderWidthDp(0);
            int widthTemp;
            // Size and corner radius are both 16 percent of the screen width. For example, width
            // 1080 gives (int) 172.8 = 172 px for the resize and 172 dp for the radius.
            widthTemp = (int) (16 * widthPixels / 100.0f);
            transformation = builder.cornerRadiusDp(widthTemp)
                    .oval(false)
                    .build();
            Picasso.get()

                    .load(file)
                    .resize(widthTemp, widthTemp)
                    .transform(transformation)
                    .placeholder(R.drawable.groups_pro_default)
                    .into(userImage);

        } else {
            // The gender on the full user model is preferred, and the stored user gender is the
            // fallback when it is null.
            String gender = storeRetrieveDetails.userModelComplete.getGender();
            if (gender == null) {
                gender = storeRetrieveDetails.getUserGender();
            }
            // Only "female", in any letter case, picks the female default. Every other value gets
            // the male default.
            if (gender.equalsIgnoreCase("female"))
                Picasso.get()
                        .load(R.drawable.default_image_female)
                        .into(userImage);
            else
                Picasso.get()
                        .load(R.drawable.default_image_male)
                        .into(userImage);
        }

        // The cached picture is looked up as imgs/topper_1_user_<podium name>.png, so it depends
        // on the truncated first word, not on the user id.
        File file1 = new File(ApplicationClass.getContext().getApplicationInfo().dataDir + "/imgs/topper_1_user_" + topper1Name.getText().toString() + ".png");
        if (file1.exists()) {
            textTopper1NameImage.setVisibility(View.GONE);
            RoundedTransformationBuilder builder;
            Transformation transformation;
            builder = new RoundedTransformationBuilder()
                    .borderColor(Color.WHITE)
                    .borderWidthDp(0);
            int widthTemp;
            // Radius is 23.7 percent of the width in dp, and the image is resized to 20 percent in
            // pixels. For example, width 1080 gives a 255 dp radius on a 216 px square.
            widthTemp = (int) (23.7f * widthPixels / 100.0f);
            transformation = builder.cornerRadiusDp(widthTemp)
                    .oval(false)
                    .build();
            Picasso.get()

                    .load(file1)
                    .resize((int) (20 * widthPixels / 100.0f), (int) (20 * widthPixels / 100.0f))
                    .transform(transformation)
                    .placeholder(R.drawable.groups_pro_default)
                    .into(topper1);

        } else {
            // The download gets the same name the lookup above uses. Until a file with that name
            // exists, the coloured circle with the initial is shown.
            if (pic1 != null && !pic1.equalsIgnoreCase("none")) {
                Constants.downloadLogo(pic1, "topper_1_user_" + topper1Name.getText());
            }
            // ColorPicker picks one of ten circle backgrounds from the name's first two letters,
            // and the overlay text shows the upper-cased first letter.
            topper1.setImageResource(ColorPicker(topper1Name.getText().toString()));
            // The name is never empty here, because podiumName returns "User" for blank input, so
            // substring(0, 1) always has a character.
            textTopper1NameImage.setText(topper1Name.getText().toString().substring(0, 1).toUpperCase(Locale.ENGLISH));
            textTopper1NameImage.setVisibility(View.VISIBLE);
        }
        File file2 = new File(ApplicationClass.getContext().getApplicationInfo().dataDir + "/imgs/topper_2_user_" + topper2Name.getText() + ".png");
        if (file2.exists()) {
            RoundedTransformationBuilder builder;
            Transformation transformation;
            builder = new RoundedTransformationBuilder()
                    .borderColor(Color.WHITE)
                    .borderWidthDp(0);
            int widthTemp;
            widthTemp = (int) (23.7f * widthPixels / 100.0f);
            transformation = builder.cornerRadiusDp(widthTemp)
                    .oval(false)
                    .build();
            Picasso.get()

                    .load(file2)
                    .resize((int) (20 * widthPixels / 100.0f), (int) (20 * widthPixels / 100.0f))
                    .transform(transformation)
                    .placeholder(R.drawable.groups_pro_default)
                    .into(topper2);
            // When a cached picture exists, the initial overlay is hidden so it does not sit over
            // the photo.
            textTopper2NameImage.setVisibility(View.GONE);
        } else {
            if (pic2 != null && !pic2.equalsIgnoreCase("none")) {
                Constants.downloadLogo(pic2, "topper_2_user_" + topper2Name.getText());
            }
            topper2.setImageResource(ColorPicker(topper2Name.getText().toString()));
            textTopper2NameImage.setText(topper2Name.getText().toString().substring(0, 1).toUpperCase(Locale.ENGLISH));
            textTopper2NameImage.setVisibility(View.VISIBLE);
        }
        File file3 = new File(ApplicationClass.getContext().getApplicationInfo().dataDir + "/imgs/topper_3_user_" + topper3Name.getText() + ".png");
        if (file3.exists()) {
            RoundedTransformationBuilder builder;
            Transformation transformation;
            builder = new RoundedTransformationBuilder()
                    .borderColor(Color.WHITE)
                    .borderWidthDp(0);
            int widthTemp;
            widthTemp = (int) (23.7f * widthPixels / 100.0f);
            transformation = builder.cornerRadiusDp(widthTemp)
                    .oval(false)
                    .build();
            Picasso.get()

                    .load(file3)
                    .resize((int) (20 * widthPixels / 100.0f), (int) (20 * widthPixels / 100.0f))
                    .transform(transformation)
                    .placeholder(R.drawable.groups_pro_default)
                    .into(topper3);
            textTopper3NameImage.setVisibility(View.GONE);
        } else {
            if (pic3 != null && !pic3.equalsIgnoreCase("none")) {
                Constants.downloadLogo(pic3, "topper_3_user_" + topper3Name.getText());
            }
            topper3.setImageResource(ColorPicker(topper3Name.getText().toString()));
            textTopper3NameImage.setText(topper3Name.getText().toString().substring(0, 1).toUpperCase(Locale.ENGLISH));
            textTopper3NameImage.setVisibility(View.VISIBLE);
        }

        // Sizes are set only on the first build. After a spinner change, the views keep the sizes
        // they already have.
        if (!noAnim) {
            // With a 1920 by 1080 screen, the card parent is 1920*42/100 + 1080/4 = 806 + 270 =
            // 1076 px, using integer division.
            userCardParent.getLayoutParams().height = (height * 42 / 100) + width / 4;
            userCardParent.requestLayout();
            userCardParent.invalidate();
            // The first place gets a quarter of the width, which is 270 px on a 1080 px screen.
            topper1.getLayoutParams().width = width / 4;
            topper1.getLayoutParams().height = width / 4;
            topper1.requestLayout();
            topper1.invalidate();
            // Second and third place are smaller: width/6 = 180 px and width*10/65 = 166 px on a
            // 1080 px screen.
            topper2.getLayoutParams().width = width / 6;
            topper2.getLayoutParams().height = width / 6;
            topper2.requestLayout();
            topper2.invalidate();
            topper3.getLayoutParams().width = width * 10 / 65;
            topper3.getLayoutParams().height = width * 10 / 65;
            topper3.requestLayout();
            topper3.invalidate();
            // Name widths roughly follow their pictures: 270, 207 and 180 px on a 1080 px screen.
            topper1Name.getLayoutParams().width = width / 4;
            topper2Name.getLayoutParams().width = width * 10 / 52;
            topper3Name.getLayoutParams().width = width / 6;
            topper1Name.requestLayout();
            topper1Name.invalidate();
            topper2Name.requestLayout();
            topper2Name.invalidate();
            topper3Name.requestLayout();
            topper3Name.invalidate();
            // The stats card is 40 percent of the height plus a quarter of the width: 768 + 270 =
            // 1038 px on a 1920 by 1080 screen, slightly shorter than its parent.
            userStatsCardLayout.getLayoutParams().height = (height * 40 / 100) + width / 4;
            userStatsCardLayout.requestLayout();
            userStatsCardLayout.invalidate();
        }

        // Thresholds are requested only while online and before the "rankDataCalled" flag is
        // stored. In every other case, the message is computed at once from whatever thresholds
        // the shared object already holds.
        if (Constants.isNetworkAvailable() && !storeRetrieveDetails.getBooleanCompletion("rankDataCalled")) {

            ServerHelper.getInstance().getRankPercentages(this);
        } else {
            GenerateRankStats();
        }
        ViewTreeObserver viewTreeObserver = leaderBoardDetailedLayout.getViewTreeObserver();

        // A new listener is added on every createLayout pass and removes itself on its first call,
        // so each build plays its animations once, after views have their laid-out sizes.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                leaderBoardDetailedLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The outline keeps the background's shape with alpha 0.5, so its shadow
                        // is drawn at half strength. Outline providers exist only from API 21,
                        // hence the version check.
                        shadowCard.setOutlineProvider(new TransparentOutlineProvider((float) 0.5));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Read here rather than in createLayout, because the card has a measured size only
                // after layout.
                userCardHeight = userStatsCardLayout.getHeight();
                userCardWidth = userStatsCardLayout.getWidth();
                // The podium views, names, scores, rank circles and user rank are made visible
                // here, after layout.
                topper1.setVisibility(View.VISIBLE);
                topper1Name.setVisibility(View.VISIBLE);
                topper1Score.setVisibility(View.VISIBLE);
                topper2.setVisibility(View.VISIBLE);
                topper2Name.setVisibility(View.VISIBLE);
                topper2Score.setVisibility(View.VISIBLE);
                topper3.setVisibility(View.VISIBLE);
                topper3Name.setVisibility(View.VISIBLE);
                topper3Score.setVisibility(View.VISIBLE);
                rankText1.setVisibility(View.VISIBLE);
                rankText2.setVisibility(View.VISIBLE);
                rankText3.setVisibility(View.VISIBLE);
                userRankInCard.setVisibility(View.VISIBLE);
                // After 900 ms, the bottom-up layout animation is set and only then is the adapter
                // attached, so each row animates in as the list appears. This step also shows the
                // list again after a spinner rebuild.
                new Handler().postDelayed(() -> {
                    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(ApplicationClass.getContext(), R.anim.layout_animation_from_bottom);
                    listOfOtherToppers.setLayoutAnimation(controller);
                    listOfOtherToppers.setAdapter(generalRankAdapter);
                    listOfOtherToppers.setVisibility(View.VISIBLE);
                }, 900);
                // The stats card is collapsed to scale 0 on every build, so the spring step below
                // can grow it back.
                userStatsCardLayout.setScaleX(0);
                userStatsCardLayout.setScaleY(0);
                if (!noAnim) {
                    // The white background grows from the pivot stored in the shared leaderboard
                    // state.
                    leaderboardBgWhite.setPivotX(leaderBoardClass.getPivotX());
                    leaderboardBgWhite.setPivotY(leaderBoardClass.getPivotY());
                    leaderboardBgWhite.setScaleY(0);
                    leaderboardBgWhite.setScaleX(0);
                    titleSpinnerLayout.setAlpha(0);
                    leaderboardText.setAlpha(0);
                    // The title and spinner start lower by 15 and 25 percent of the height (288
                    // and 480 px on a 1920 px screen) and slide back to 0 while fading in.
                    leaderboardText.setTranslationY(height * 15 / 100);
                    titleSpinnerLayout.setTranslationY(height * 25 / 100);
                    leaderboardBgWhite.animate()
                            .scaleY(1)
                            .scaleX(1)
                            .setDuration(400)
                            .start();
                    leaderboardBgWhite.animate()
                            .alpha(1)
                            .setDuration(400)
                            .start();
                    // Title and spinner animations start 250 ms after the background's 400 ms grow
                    // and run for 300 ms, so they finish at about 550 ms.
                    titleSpinnerLayout.animate()
                            .alpha(1)
                            .setDuration(300)
                            .setStartDelay(250)
                            .start();
                    titleSpinnerLayout.animate()
                            .translationY(0)
                            .setDuration(300)
                            .setStartDelay(250)
                            .start();
                    leaderboardText.animate()
                            .alpha(1)
                            .setDuration(300)
                            .setStartDelay(250)
                            .start();
                    leaderboardText.animate()
                            .translationY(0)
                            .setDuration(300)
                            .setStartDelay(250)
                            .start();

                }
                // After 350 ms, one SpringForce drives both scale axes of the stats card toward 1.
                new Handler().postDelayed(() -> {
                    SpringForce spring = new SpringForce();
                    spring.setFinalPosition(1f);
                    spring.setStiffness(350f);
                    // A damping ratio of 0.6 is below 1, so the card overshoots scale 1 and
                    // settles with a small bounce. Stiffness 350 sets how fast it does so.
                    spring.setDampingRatio(0.6f);
                    SpringAnimation anim = new SpringAnimation(userStatsCardLayout, SpringAnimation.SCALE_X);
                    anim.setSpring(spring);
                    anim.start();
                    SpringAnimation anim2 = new SpringAnimation(userStatsCardLayout, SpringAnimation.SCALE_Y);
                    anim2.setSpring(spring);
                    anim2.start();
                }, 350);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sends one screen-view hit under the name "Ranking/Leaderboard fragment" to
        // the application's default analytics tracker.
        ApplicationClass application = ((ApplicationClass) getActivity().getApplication());
        Tracker mTracker_user;
        mTracker_user = application.getDefaultTracker();
        mTracker_user.setScreenName("Ranking/Leaderboard fragment");
        mTracker_user.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Receives a further page of entries for a category. Each entry is appended both to that
     * category's list in the shared object and as a row model, and the list is then refreshed. The
     * page argument is not read.
     */
    public void CallBackLeaderBoardShowMore(LeaderboardData leaderboardData, String category, int page) {
        // With null data nothing is appended, but the adapter is still reattached at the end.
        if (leaderboardData != null) {
            // Only "language" and "career" have their own cases. "fbFriends" and any other string
            // fall to default and read the general list from the response.
            switch (category) {
                case "general":
                default:
                    ArrayList<TopperInfo> topperInfoArrayListGeneral = leaderBoardClass.getTopperGeneral();
                    for (int i = 0; i < leaderboardData.getGeneral().size(); i++) {
                        TopperInfo topperInfo = new TopperInfo();
                        topperInfo.setFirstName(leaderboardData.getGeneral().get(i).getFirstName());
                        topperInfo.setTotalScore(leaderboardData.getGeneral().get(i).getTotalScore());
                        topperInfo.setPic(leaderboardData.getGeneral().get(i).getProfilePic());
                        topperInfo.setId(leaderboardData.getGeneral().get(i).getIdUser());
                        // The new entry is appended to the shared category list first, so that
                        // list's size becomes the new row's rank.
                        topperInfoArrayListGeneral.add(topperInfo);
                        GeneralRankClass grc = new GeneralRankClass();
                        // The rank is the list size after the append, so with 20 entries already
                        // held, the next entry is ranked "21".
                        grc.setRank(String.valueOf(topperInfoArrayListGeneral.size()));
                        grc.setId(topperInfo.getId());
                        grc.setName((topperInfo.getFirstName() == null || topperInfo.getFirstName().replace(" ", "").equals("") ? "User" : topperInfo.getFirstName()));
                        grc.setPic(topperInfo.getPic());
                        grc.setScore(String.valueOf(topperInfo.getTotalScore()));
                        generalRankClasses.add(grc);
                    }
                    // The same list object that was appended to is passed back to the shared
                    // object.
                    leaderBoardClass.setTopperGeneral(topperInfoArrayListGeneral);
                    break;
                case "language":
                    ArrayList<TopperInfo> topperInfoArrayListLanguage = leaderBoardClass.getTopperLanguage();
                    for (int i = 0; i < leaderboardData.getLanguageList().size(); i++) {
                        TopperInfo topperInfo = new TopperInfo();
                        topperInfo.setFirstName(leaderboardData.getLanguageList().get(i).getFirstName());
                        topperInfo.setTotalScore(leaderboardData.getLanguageList().get(i).getTotalScore());
                        topperInfo.setPic(leaderboardData.getLanguageList().get(i).getProfilePic());
                        topperInfo.setId(leaderboardData.getLanguageList().get(i).getIdUser());
                        topperInfoArrayListLanguage.add(topperInfo);
                        GeneralRankClass grc = new GeneralRankClass();
                        grc.setRank(String.valueOf(topperInfoArrayListLanguage.size()));
                        grc.setId(topperInfo.getId());
                        grc.setName((topperInfo.getFirstName() == null || topperInfo.getFirstName().replace(" ", "").equals("") ? "User" : topperInfo.getFirstName()));
                        grc.setPic(topperInfo.getPic());
                        grc.setScore(String.valueOf(topperInfo.getTotalScore()));
                        generalRankClasses.add(grc);
                    }
                    leaderBoardClass.setTopperLanguage(topperInfoArrayListLanguage);
                    break;
                case "career":
                    ArrayList<TopperInfo> topperInfoArrayListCareer = leaderBoardClass.getTopperCareer();
                    for (int i = 0; i < leaderboardData.getCareerList().size(); i++) {
                        TopperInfo topperInfo = new TopperInfo();
                        topperInfo.setId(leaderboardData.getCareerList().get(i).getIdUser());
                        topperInfo.setFirstName(leaderboardData.getCareerList().get(i).getFirstName());
                        topperInfo.setTotalScore(leaderboardData.getCareerList().get(i).getTotalScore());
                        topperInfo.setPic(leaderboardData.getCareerList().get(i).getProfilePic());
                        topperInfoArrayListCareer.add(topperInfo);
                        GeneralRankClass grc = new GeneralRankClass();
                        grc.setRank(String.valueOf(topperInfoArrayListCareer.size()));
                        grc.setId(topperInfo.getId());
                        grc.setName((topperInfo.getFirstName() == null || topperInfo.getFirstName().replace(" ", "").equals("") ? "User" : topperInfo.getFirstName()));
                        grc.setPic(topperInfo.getPic());
                        grc.setScore(String.valueOf(topperInfo.getTotalScore()));
                        generalRankClasses.add(grc);
                    }
                    leaderBoardClass.setTopperCareer(topperInfoArrayListCareer);
                    break;
            }
            // After notifying the adapter, a new non-scrolling layout manager is set, as in
            // createLayout.
            generalRankAdapter.notifyDataSetChanged();
            listOfOtherToppers.setLayoutManager(new LinearLayoutManager(getContext()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }
        // Reattaching the adapter makes the list rebind every row from the current row models.
        listOfOtherToppers.setAdapter(generalRankAdapter);
    }

    /**
     * Returns the first space-separated word of the trimmed name, or "User" when the name is null
     * or blank.
     */
    private static String podiumName(String firstName) {
        if (firstName == null || firstName.trim().isEmpty()) {
            return "User";
        }
        // After trim, the string starts with a non-space character, so the first part is never
        // empty. For example, "  Ana Maria " gives "Ana".
        return firstName.trim().split(" ")[0];
    }

    /**
     * Picks one of ten backgrounds from the sum of the first two upper-case character codes,
     * reduced to one digit. For example, "User" gives 85 + 83 = 168, then 68, then 8, which is c9.
     * Names of two characters or fewer always get c1.
     */
    public static int ColorPicker(String name) {
        int val = 0;
        int[] bgs = {R.drawable.c1, R.drawable.c2, R.drawable.c3, R.drawable.c4, R.drawable.c5, R.drawable.c6, R.drawable.c7, R.drawable.c8, R.drawable.c9, R.drawable.c10};
        if (name.length() > 2)
            val = name.toUpperCase(Locale.ENGLISH).charAt(0) + name.toUpperCase(Locale.ENGLISH).charAt(1);
        if (val >= 100) {
            // For a sum from 100 to 199, keeping the last two digits and then the last digit
            // leaves 0 to 9, so the index always fits the ten-entry array.
            val = val % 100;
        }
        if (val >= 10) {
            val = val % 10;
        }
        return bgs[val];
    }

    /**
     * Copies seven thresholds (keys 5, 10, 20, 25, 30, 40 and 50) from the parsed percentage map
     * into the shared object. General is read directly; Career and Language are read one level
     * deeper under the user's current career and language. It then sets the fetched flag and
     * builds the message.
     */
    public void SavePercentageData(Leaderboard leaderboard) {
        HashMap<String, Integer> tofillGeneral = new HashMap<>();
        if (leaderboard.getData().getPercentage().containsKey("General")) {
            // The map is a Gson LinkedTreeMap, so number values are read through toString and
            // parsed rather than cast.
            LinkedTreeMap<String, Object> percentMap = (LinkedTreeMap<String, Object>) leaderboard.getData().getPercentage().get("General");
            if (percentMap.containsKey("5")) {
                // Values are parsed as float and cut to int. For example, "1234.0" becomes 1234
                // and 99.9 becomes 99.
                tofillGeneral.put("5", (int) Float.parseFloat(percentMap.get("5").toString()));
            }
            if (percentMap.containsKey("10")) {
                tofillGeneral.put("10", (int) Float.parseFloat(percentMap.get("10").toString()));
            }
            if (percentMap.containsKey("20")) {
                tofillGeneral.put("20", (int) Float.parseFloat(percentMap.get("20").toString()));
            }
            if (percentMap.containsKey("25")) {
                tofillGeneral.put("25", (int) Float.parseFloat(percentMap.get("25").toString()));
            }
            if (percentMap.containsKey("30")) {
                tofillGeneral.put("30", (int) Float.parseFloat(percentMap.get("30").toString()));
            }
            if (percentMap.containsKey("40")) {
                tofillGeneral.put("40", (int) Float.parseFloat(percentMap.get("40").toString()));
            }
            if (percentMap.containsKey("50")) {
                tofillGeneral.put("50", (int) Float.parseFloat(percentMap.get("50").toString()));
            }
            // The list is stored only when the "General" key exists. Otherwise, any list the
            // shared object already holds is kept.
            leaderBoardClass.setGeneralPercentList(tofillGeneral);
        }
        HashMap<String, Integer> tofillCareer = new HashMap<>();
        if (leaderboard.getData().getPercentage().containsKey("Career")) {
            LinkedTreeMap<String, LinkedTreeMap<String, Object>> percentMap = (LinkedTreeMap<String, LinkedTreeMap<String, Object>>) leaderboard.getData().getPercentage().get("Career");
            if (percentMap.containsKey(storeRetrieveDetails.getCurrentCareer())) {
                // Only the entry for the user's current career is used. If it is absent, the
                // career list is not replaced.
                LinkedTreeMap<String, Object> subPMap = percentMap.get(storeRetrieveDetails.getCurrentCareer());
                if (subPMap.containsKey("5")) {
                    tofillCareer.put("5", (int) Float.parseFloat(subPMap.get("5").toString()));
                }
                if (subPMap.containsKey("10")) {
                    tofillCareer.put("10", (int) Float.parseFloat(subPMap.get("10").toString()));
                }
                if (subPMap.containsKey("20")) {
                    tofillCareer.put("20", (int) Float.parseFloat(subPMap.get("20").toString()));
                }
                if (subPMap.containsKey("25")) {
                    tofillCareer.put("25", (int) Float.parseFloat(subPMap.get("25").toString()));
                }
                if (subPMap.containsKey("30")) {
                    tofillCareer.put("30", (int) Float.parseFloat(subPMap.get("30").toString()));
                }
                if (subPMap.containsKey("40")) {
                    tofillCareer.put("40", (int) Float.parseFloat(subPMap.get("40").toString()));
                }
                if (subPMap.containsKey("50")) {
                    tofillCareer.put("50", (int) Float.parseFloat(subPMap.get("50").toString()));
                }
                leaderBoardClass.setCareerPercentList(tofillCareer);
            }
        }
        HashMap<String, Integer> tofillLanguage = new HashMap<>();
        if (leaderboard.getData().getPercentage().containsKey("Language")) {
            LinkedTreeMap<String, LinkedTreeMap<String, Object>> percentMap = (LinkedTreeMap<String, LinkedTreeMap<String, Object>>) leaderboard.getData().getPercentage().get("Language");
            if (percentMap.containsKey(storeRetrieveDetails.getLang())) {
                // Only the entry for the user's stored language is used. If it is absent, the
                // language list is not replaced.
                LinkedTreeMap<String, Object> subPMap = percentMap.get(storeRetrieveDetails.getLang());
                if (subPMap.containsKey("5")) {
                    tofillLanguage.put("5", (int) Float.parseFloat(subPMap.get("5").toString()));
                }
                if (subPMap.containsKey("10")) {
                    tofillLanguage.put("10", (int) Float.parseFloat(subPMap.get("10").toString()));
                }
                if (subPMap.containsKey("20")) {
                    tofillLanguage.put("20", (int) Float.parseFloat(subPMap.get("20").toString()));
                }
                if (subPMap.containsKey("25")) {
                    tofillLanguage.put("25", (int) Float.parseFloat(subPMap.get("25").toString()));
                }
                if (subPMap.containsKey("30")) {
                    tofillLanguage.put("30", (int) Float.parseFloat(subPMap.get("30").toString()));
                }
                if (subPMap.containsKey("40")) {
                    tofillLanguage.put("40", (int) Float.parseFloat(subPMap.get("40").toString()));
                }
                if (subPMap.containsKey("50")) {
                    tofillLanguage.put("50", (int) Float.parseFloat(subPMap.get("50").toString()));
                }
                leaderBoardClass.setLanguagePercentList(tofillLanguage);
            }
        }
        // The flag is stored before the message is built, so later builds skip the network request
        // and reuse the stored thresholds.
        storeRetrieveDetails.storeBooleanCompletion("rankDataCalled", true);
        GenerateRankStats();
    }

    /**
     * Builds one message each for general, language and career by comparing the user's score with
     * the thresholds, then shows the one for the current category. Any exception shows the generic
     * message instead. The adapter-clicked flag is cleared afterwards in either case.
     */
    void GenerateRankStats() {
        String status1, status2, status3;
        // The score is the value returned by storeTotalScore(0).
        int myScore = storeRetrieveDetails.storeTotalScore(0);
        int jump;
        try {
            DecimalFormat myFormatter = new DecimalFormat("##,##,##,###");
            String temp;
            // A list without key "25" counts as missing and gets the generic message.
            if (leaderBoardClass.getGeneralPercentList() != null && leaderBoardClass.getGeneralPercentList().containsKey("25")) {
                // Below the 25 band, the target is the next band up. With thresholds 25:400,
                // 30:350, 40:250 and 50:150, a score of 300 fails the 350 test, passes the 250
                // test, and needs 350 - 300 = 50 coins for the top 30 percent.
                if (myScore < leaderBoardClass.getGeneralPercentList().get("25")) {
                    if (myScore >= leaderBoardClass.getGeneralPercentList().get("30")) {
                        jump = leaderBoardClass.getGeneralPercentList().get("25") - myScore;
                        temp = myFormatter.format(jump);
                        status1 = temp + " coins more to go to be among top 25% zensatra users";
                    } else if (myScore >= leaderBoardClass.getGeneralPercentList().get("40")) {
                        jump = leaderBoardClass.getGeneralPercentList().get("30") - myScore;
                        temp = myFormatter.format(jump);
                        status1 = temp + " coins more to go to be among top 30% zensatra users";
                    } else if (myScore >= leaderBoardClass.getGeneralPercentList().get("50")) {
                        jump = leaderBoardClass.getGeneralPercentList().get("40") - myScore;
                        temp = myFormatter.format(jump);
                        status1 = temp + " coins more to go to be among top 40% zensatra users";
                    } else {
                        jump = leaderBoardClass.getGeneralPercentList().get("50") - myScore;
                        temp = myFormatter.format(jump);
                        status1 = temp + " coins more to go to be among top 50% zensatra users";
                    }
                } else if (myScore < leaderBoardClass.getGeneralPercentList().get("5")) {
                    if (myScore >= leaderBoardClass.getGeneralPercentList().get("10")) {
                        jump = leaderBoardClass.getGeneralPercentList().get("5") - myScore;
                        temp = myFormatter.format(jump);
                        status1 = temp + " coins more to go to be among top 5% zensatra users";
                    } else if (myScore >= leaderBoardClass.getGeneralPercentList().get("20")) {
                        jump = leaderBoardClass.getGeneralPercentList().get("10") - myScore;
                        temp = myFormatter.format(jump);
                        status1 = temp + " coins more to go to be among top 10% zensatra users";
                    } else {
                        jump = leaderBoardClass.getGeneralPercentList().get("20") - myScore;
                        temp = myFormatter.format(jump);
                        status1 = temp + " coins more to go to be among top 20% zensatra users";
                    }
                } else {
                    // At or above the 5 band, the score is compared with the first topper. Equal
                    // shows the second-to-none text, lower shows the gap, and higher falls back to
                    // the generic text.
                    if (myScore == leaderBoardClass.getTopperGeneral().get(0).getTotalScore()) {
                        status1 = getString(R.string.second_to_none);
                    } else if (myScore < leaderBoardClass.getTopperGeneral().get(0).getTotalScore()) {
                        jump = leaderBoardClass.getTopperGeneral().get(0).getTotalScore() - myScore;
                        temp = myFormatter.format(jump);
                        status1 = temp + getResources().getString(R.string.coins_left_topper);
                    } else {
                        status1 = "Set your own goals and get scoring";
                    }
                }
            } else {
                status1 = "Set your own goals and get scoring";
            }
            // Language uses the same band rules as general, with the language name added to each
            // message.
            if (leaderBoardClass.getLanguagePercentList() != null && leaderBoardClass.getLanguagePercentList().containsKey("25")) {
                if (myScore < leaderBoardClass.getLanguagePercentList().get("25")) {
                    if (myScore >= leaderBoardClass.getLanguagePercentList().get("30")) {
                        jump = leaderBoardClass.getLanguagePercentList().get("25") - myScore;
                        temp = myFormatter.format(jump);
                        status2 = temp + " coins more to go to be among top 25% " + Constants.getLanguageName(StoreRetrieveDetails.getInstance().getLang()) + " users";
                    } else if (myScore >= leaderBoardClass.getLanguagePercentList().get("40")) {
                        jump = leaderBoardClass.getLanguagePercentList().get("30") - myScore;
                        temp = myFormatter.format(jump);
                        status2 = temp + " coins more to go to be among top 30% " + Constants.getLanguageName(StoreRetrieveDetails.getInstance().getLang()) + " users";
                    } else if (myScore >= leaderBoardClass.getLanguagePercentList().get("50")) {
                        jump = leaderBoardClass.getLanguagePercentList().get("40") - myScore;
                        temp = myFormatter.format(jump);
                        status2 = temp + " coins more to go to be among top 40% " + Constants.getLanguageName(StoreRetrieveDetails.getInstance().getLang()) + " users";
                    } else {
                        jump = leaderBoardClass.getLanguagePercentList().get("50") - myScore;
                        temp = myFormatter.format(jump);
                        status2 = temp + " coins more to go to be among top 50% " + Constants.getLanguageName(StoreRetrieveDetails.getInstance().getLang()) + " users";
                    }
                } else if (myScore < leaderBoardClass.getLanguagePercentList().get("5")) {
                    if (myScore >= leaderBoardClass.getLanguagePercentList().get("10")) {
                        jump = leaderBoardClass.getLanguagePercentList().get("5") - myScore;
                        temp = myFormatter.format(jump);
                        status2 = temp + " coins more to go to be among top 5% " + Constants.getLanguageName(StoreRetrieveDetails.getInstance().getLang()) + " users";
                    } else if (myScore >= leaderBoardClass.getLanguagePercentList().get("20")) {
                        jump = leaderBoardClass.getLanguagePercentList().get("10") - myScore;
                        temp = myFormatter.format(jump);
                        status2 = temp + " coins more to go to be among top 10% " + Constants.getLanguageName(StoreRetrieveDetails.getInstance().getLang()) + " users";
                    } else {
                        jump = leaderBoardClass.getLanguagePercentList().get("20") - myScore;
                        temp = myFormatter.format(jump);
                        status2 = temp + " coins more to go to be among top 20% " + Constants.getLanguageName(StoreRetrieveDetails.getInstance().getLang()) + " users";
                    }
                } else {
                    if (myScore == leaderBoardClass.getTopperLanguage().get(0).getTotalScore()) {
                        status2 = getString(R.string.second_to_none);
                    } else if (myScore < leaderBoardClass.getTopperLanguage().get(0).getTotalScore()) {
                        jump = leaderBoardClass.getTopperLanguage().get(0).getTotalScore() - myScore;
                        temp = myFormatter.format(jump);
                        status2 = temp + " coins more to be the topper among " + Constants.getLanguageName(StoreRetrieveDetails.getInstance().getLang()) + " users";
                    } else {
                        status2 = "Set your own goals and get scoring";
                    }
                }
            } else {
                status2 = "Set your own goals and get scoring";
            }
            // Career uses the same band rules, with the career name added to each message.
            if (leaderBoardClass.getCareerPercentList() != null && leaderBoardClass.getCareerPercentList().containsKey("25")) {
                if (myScore < leaderBoardClass.getCareerPercentList().get("25")) {
                    if (myScore >= leaderBoardClass.getCareerPercentList().get("30")) {
                        jump = leaderBoardClass.getCareerPercentList().get("25") - myScore;
                        temp = myFormatter.format(jump);
                        status3 = temp + " coins more to go to be among top 25% " +
                                CourseInfo.getInstance().getCareerName(StoreRetrieveDetails.getInstance().getCurrentCareer()) + " users";
                    } else if (myScore >= leaderBoardClass.getCareerPercentList().get("40")) {
                        jump = leaderBoardClass.getCareerPercentList().get("30") - myScore;
                        temp = myFormatter.format(jump);
                        status3 = temp + " coins more to go to be among top 30% " +
                                CourseInfo.getInstance().getCareerName(StoreRetrieveDetails.getInstance().getCurrentCareer()) + " users";
                    } else if (myScore >= leaderBoardClass.getCareerPercentList().get("50")) {
                        jump = leaderBoardClass.getCareerPercentList().get("40") - myScore;
                        temp = myFormatter.format(jump);
                        status3 = temp + " coins more to go to be among top 40% " +
                                CourseInfo.getInstance().getCareerName(StoreRetrieveDetails.getInstance().getCurrentCareer()) + " users";
                    } else {
                        jump = leaderBoardClass.getCareerPercentList().get("50") - myScore;
                        temp = myFormatter.format(jump);
                        status3 = temp + " coins more to go to be among top 50% " +
                                CourseInfo.getInstance().getCareerName(StoreRetrieveDetails.getInstance().getCurrentCareer()) + " users";
                    }
                } else if (myScore < leaderBoardClass.getCareerPercentList().get("5")) {
                    if (myScore >= leaderBoardClass.getCareerPercentList().get("10")) {
                        jump = leaderBoardClass.getCareerPercentList().get("5") - myScore;
                        temp = myFormatter.format(jump);
                        status3 = temp + " coins more to go to be among top 5% " +
                                CourseInfo.getInstance().getCareerName(StoreRetrieveDetails.getInstance().getCurrentCareer()) + " users";
                    } else if (myScore >= leaderBoardClass.getCareerPercentList().get("20")) {
                        jump = leaderBoardClass.getCareerPercentList().get("10") - myScore;
                        temp = myFormatter.format(jump);
                        status3 = temp + " coins more to go to be among top 10% " +
                                CourseInfo.getInstance().getCareerName(StoreRetrieveDetails.getInstance().getCurrentCareer()) + " users";
                    } else {
                        jump = leaderBoardClass.getCareerPercentList().get("20") - myScore;
                        temp = myFormatter.format(jump);
                        status3 = temp + " coins more to go to be among top 20% " +
                                CourseInfo.getInstance().getCareerName(StoreRetrieveDetails.getInstance().getCurrentCareer()) + " users";
                    }
                } else {
                    if (myScore == leaderBoardClass.getTopperCareer().get(0).getTotalScore()) {
                        status3 = getString(R.string.second_to_none);
                    } else if (myScore < leaderBoardClass.getTopperCareer().get(0).getTotalScore()) {
                        jump = leaderBoardClass.getTopperCareer().get(0).getTotalScore() - myScore;
                        temp = myFormatter.format(jump);
                        status3 = temp + " coins more to be the topper in " +
                                CourseInfo.getInstance().getCareerName(StoreRetrieveDetails.getInstance().getCurrentCareer()) + " users";
                    } else {
                        status3 = "Set your own goals and get scoring";
                    }
                }
            } else {
                status3 = "Set your own goals and get scoring";
            }
            Log.w("val of ", "status1 is " + status1);
            Log.w("val of ", "status2 is " + status2);
            Log.w("val of ", "status3 is " + status3);

            // Position 3 and any value outside 0 to 2 show the general message.
            switch (position) {
                case 0:
                default:
                    userStatText.setText(status1);
                    break;
                case 1:
                    userStatText.setText(status2);
                    break;
                case 2:
                    userStatText.setText(status3);
                    break;
            }
        } catch (Exception e) {
            // This also covers a missing threshold key, which throws when the null value is
            // unboxed, and an empty topper list. Both end with the generic message.
            e.printStackTrace();
            status1 = "Set your own goals and get scoring";
            userStatText.setText(status1);
        }
        // This line runs after both the normal path and the catch.
        leaderBoardClass.setAdapterItemClicked(false);
    }

    /**
     * Outline provider that copies the view's background outline and lowers its alpha, which
     * weakens the shadow drawn from that outline.
     */
    class TransparentOutlineProvider extends ViewOutlineProvider {
        private float mAlpha = 0;

        public TransparentOutlineProvider(float alpha) {
            mAlpha = alpha;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            // The background's shape and bounds are copied first, and only the alpha is changed
            // afterwards.
            ViewOutlineProvider.BACKGROUND.getOutline(view, outline);
            outline.setAlpha(mAlpha);
        }
    }
}
