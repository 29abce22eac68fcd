/*
 * Drives the home screen's progress tab under Robolectric, reusing HomePageActivityTest for setup,
 * sign-in and its static helpers. Each tab test opens the tab through progress(), which pauses the
 * Choreographer before the bottom-bar click, and from then on advances only a fixed number of
 * frames before it asserts on views. The leaderboard tests get their data in one of two ways: they
 * create users with scores through an API client built from the rinapp.server.url system property,
 * or they put a LeaderboardData into TinyDB before the activity opens. The accuracy test seeds two
 * SharedPreferences files instead. Two tests drive ItemArrayAdapter selection and
 * RankingPageFragment's back handling directly.
 */
package com.zensatra.rinapp.skeleton;

import static com.zensatra.rinapp.skeleton.HomePageActivityTest.await;
import static com.zensatra.rinapp.skeleton.HomePageActivityTest.home;
import static com.zensatra.rinapp.skeleton.HomePageActivityTest.shown;
import static com.zensatra.rinapp.skeleton.HomePageActivityTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.google.gson.Gson;
import com.ixdador.model.WolfeapivproductionClient;
import com.ixdador.model.model.LeaderboardData;
import com.ixdador.model.model.ProgressRequestModel;
import com.ixdador.model.model.ProgressRequestModelScoresItem;
import com.ixdador.model.model.UserRequestModel;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.mainPackage.progress.ItemArrayAdapter;
import com.zensatra.rinapp.mainPackage.progress.RankingPageFragment;
import com.zensatra.rinapp.mainPackage.progress.accuracy.Item;
import com.zensatra.rinapp.mainPackage.progress.accuracy.PolygraphFragmentAdapter;
import com.zensatra.rinapp.mainPackage.progress.leaderboard.LeaderBoardRankingFragment;
import com.zensatra.rinapp.onboarding.Login;
import com.zensatra.rinapp.supportClasses.util.TinyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

/**
 * The progress tab of the home screen: its leaderboard cards and its accuracy charts. The page
 * keeps its words-learnt circles pulsing without end, and Robolectric's Choreographer, left
 * running, moves the clock on for each frame that they ask for: it is paused, so that frames come
 * only as the tests move the clock on, a bounded time each.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressLeaderboardAccuracyTest {
    /**
     * Used only for its per-test setUp and tearDown; the helpers it offers are imported
     * statically.
     */
    private final HomePageActivityTest home = new HomePageActivityTest();

    @Before
    public void setUp() throws Exception {
        // The shared environment is prepared before signing in with "GE" and "BL01", so every test
        // starts from the same signed-in state.
        home.setUp();
        signedIn("GE", "BL01");
    }

    @After
    public void tearDown() {
        home.tearDown();
    }

    /** Opens the progress tab with the bottom bar; from there on, frames come only with frames(). */
    private static HomePageActivity progress() {
        // The pause is set after launch but before the tab is clicked, so the tab's animations
        // move only as frames() moves the clock.
        HomePageActivity activity = home(new Intent());
        ShadowChoreographer.setPaused(true);
        ((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(2).performClick();
        // the bars grow in one after the other and take taps once the last one is up
        frames(120);
        return activity;
    }

    /** Runs the given number of frames, the clock moving on by one frame's time for each. */
    private static void frames(int count) {
        // Each pass idles the main looper for exactly one frame delay, so frames(120) moves the
        // clock by 120 frame delays and returns after a bounded wait however many frames are still
        // requested.
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }

    /** A user the backend stand-in knows, with a General course score. */
    private static String player(WolfeapivproductionClient client, String phone, String name, int score) {
        // The user is created first because the progress PUT needs the id the server hands back;
        // that id is passed to progressIduserPut twice and returned so a caller can make it the
        // current user.
        UserRequestModel user = new UserRequestModel();
        user.setPhoneNumber(phone);
        user.setFirstName(name);
        String id = client.usersPost(user, "1").getData().getId();
        ProgressRequestModelScoresItem item = new ProgressRequestModelScoresItem();
        item.setName("General");
        item.setValue(score);
        ProgressRequestModel progress = new ProgressRequestModel();
        progress.setScores(new ArrayList<>(List.of(item)));
        client.progressIduserPut(id, progress, "1", id);
        return id;
    }

    @Test
    public void leaderboardCardsAreFilledFromTheServerAndOneOpensTheFullRanking() {
        // The same API client setup appears in SettingsJobsTest; the endpoint comes from the
        // rinapp.server.url system property.
        WolfeapivproductionClient client = new ApiClientFactory()
                .endpoint(System.getProperty("rinapp.server.url")).build(WolfeapivproductionClient.class);
        player(client, "919876500031", "Meera", 900);
        player(client, "919876500032", "Ravi", 500);
        // Only the last player becomes the current user; with scores 900, 500 and 120 that user is
        // third, and the two toppers' initials are M and R.
        ServerHelper.getInstance().userID = player(client, "919876500033", "Asha", 120);

        HomePageActivity activity = progress();
        TextView rank = activity.findViewById(R.id.rank_text_general);
        // The leaderboard fills in asynchronously, so the test waits until the rank text is
        // non-empty before reading the cards.
        await(() -> rank.getText().length() > 0);
        assertEquals("3", rank.getText().toString());
        assertEquals("M", ((TextView) activity.findViewById(R.id.text_for_topper_1_image_general)).getText().toString());
        assertEquals("R", ((TextView) activity.findViewById(R.id.text_for_topper_2_image_general)).getText().toString());
        // without a Facebook login, the friends card offers one
        frames(60);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout_fb).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.login_container_fb) instanceof Login);

        // Tapping the general card puts a LeaderBoardRankingFragment into container_ranking, whose
        // first topper is the highest scorer, Meera at 900.
        activity.findViewById(R.id.layout_general).performClick();
        frames(30);
        assertTrue(shown(activity, R.id.container_ranking) instanceof LeaderBoardRankingFragment);
        assertEquals("Meera", ((TextView) activity.findViewById(R.id.topper_1_name)).getText().toString());
    }

    @Test
    public void tappedSkillBarShowsItsAccuracyChartWithItsTitle() {
        // Ten attempts and seven correct answers for "reading" are committed synchronously before
        // the activity opens, so the chart shows 10 and 7.
        RuntimeEnvironment.getApplication().getSharedPreferences("skillsTotalAttempts", 0).edit().putInt("reading", 10).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("skillsTotalCorrect", 0).edit().putInt("reading", 7).commit();
        HomePageActivity activity = progress();

        activity.findViewById(R.id.v_bar_reading).performClick();
        frames(150);
        ViewPager pager = activity.findViewById(R.id.vpgr_polygraph_container);
        // Tapping the reading bar moves the pager to page 1, and the adapter's fragment at index 1
        // is the one whose view is checked.
        assertEquals(1, pager.getCurrentItem());
        View chart = ((PolygraphFragmentAdapter) pager.getAdapter()).getItem(1).getView();
        assertEquals("Reading accuracy", ((TextView) chart.findViewById(R.id.txtv_title)).getText().toString());
        assertEquals("10", ((TextView) chart.findViewById(R.id.txtv_total_question_attempted)).getText().toString());
        assertEquals("7", ((TextView) chart.findViewById(R.id.txtv_total_correct_answers)).getText().toString());
    }

    @Test
    public void rankingSpinnerSkipsAnEmptyCategoryAndOpensTheOneChosen() {
        // The server doesn't know this user, so the board last stored is shown: no one there shares
        // the user's language.
        TinyDB.getInstance().putObjectLeaderboard(new Gson().fromJson("{\"rank\":3,\"language\":0,\"career\":1,"
                + "\"general\":[{\"idUser\":\"m\",\"firstName\":\"Meera\",\"totalScore\":900},"
                + "{\"idUser\":\"r\",\"firstName\":\"Ravi\",\"totalScore\":500},{\"idUser\":\"a\",\"firstName\":\"Asha\",\"totalScore\":120}],"
                + "\"languageList\":[],"
                + "\"careerList\":[{\"idUser\":\"a\",\"firstName\":\"Asha\",\"totalScore\":120},"
                + "{\"idUser\":\"k\",\"firstName\":\"Kiran\",\"totalScore\":90},{\"idUser\":\"v\",\"firstName\":\"Vijay\",\"totalScore\":60}]}",
                LeaderboardData.class));
        // The stored board holds three lists: general with three entries, languageList empty, and
        // careerList with three entries.
        HomePageActivity activity = progress();
        TextView rank = activity.findViewById(R.id.rank_text_general);
        await(() -> rank.getText().length() > 0);
        activity.findViewById(R.id.layout_general).performClick();
        frames(30);

        Spinner categories = activity.findViewById(R.id.title_spinner);
        // The spinner has two entries because the empty language list gives no category, so index
        // 1 is the career list.
        assertEquals(2, categories.getCount());
        categories.setSelection(1);
        frames(30);
        // The career list's order is kept, so Asha (120) is first and Kiran (90) second.
        assertEquals("Asha", ((TextView) activity.findViewById(R.id.topper_1_name)).getText().toString());
        assertEquals("Kiran", ((TextView) activity.findViewById(R.id.topper_2_name)).getText().toString());
    }

    @Test
    public void tappingANearRowAfterAFarOneMovesTheSelection() {
        // Thirty rows are placed in a list 300 pixels tall.
        ArrayList<Item> games = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            games.add(new Item(0, "Game " + i));
        }
        ItemArrayAdapter adapter = new ItemArrayAdapter(R.layout.list_item, games);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));

        // Each position is scrolled to and the looper idled, so that its view holder is laid out
        // before its row_item is clicked; the far row 25 is tapped first, then the near row 1.
        for (int position : new int[]{25, 1}) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.row_item).performClick();
        }
        // After the two taps only the later row stays selected; row 25 loses its selection when
        // row 1 is tapped.
        assertFalse(adapter.getItem(25).isSelected());
        assertTrue(adapter.getItem(1).isSelected());
    }

    @Test
    public void rankingPageClosesWhenBackIsPressedTwiceQuickly() {
        HomePageActivity activity = progress();
        // Nothing in the app opens this page yet: it is put where the leaderboard ranking goes.
        RankingPageFragment ranking = new RankingPageFragment();
        ranking.setArguments(new Bundle());
        // The container is made visible before the fragment is committed into it.
        activity.findViewById(R.id.container_ranking).setVisibility(View.VISIBLE);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_ranking, ranking).commitAllowingStateLoss();
        frames(30);

        // Two down/up pairs of back key events go to the fragment's view with no frames between
        // them, which is what makes the presses quick; the 150 frames after that let the page
        // close, leaving nothing shown in container_ranking.
        for (int i = 0; i < 2; i++) {
            ranking.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ranking.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        frames(150);
        assertNull(shown(activity, R.id.container_ranking));
    }
}
