/*
 * Plays a general English lesson and checks what it leaves behind, against a local backend server.
 * setUp starts the server, clears the ServerHelper singleton by reflection, reuses
 * ThemeActivityTest's setup and stores an authenticated learner in career GE placed at BL01. Each
 * test first runs playLessonGEBL01, which answers wrong, right, wrong, wrong and so queues name,
 * book and morning for review. It then checks sync, the review level or words learnt. The helpers
 * drain Robolectric's started-activity queue, so started() afterwards returns only what the next
 * step launches.
 */
package com.zensatra.rinapp.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zensatra.rinapp.lesson.ThemeActivityTest.answer;
import static com.zensatra.rinapp.lesson.ThemeActivityTest.idle;
import static com.zensatra.rinapp.lesson.ThemeActivityTest.question;
import static com.zensatra.rinapp.lesson.ThemeActivityTest.start;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdador.model.WolfeapivproductionClient;
import com.ixdador.model.model.UserRequestModel;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.lesson.themes.CarPlane.GameOverFragment;
import com.zensatra.rinapp.mainPackage.ReviewActivity;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.DailyLessonsFragment;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.skeleton.LevelGuideFragment;
import com.zensatra.rinapp.supportClasses.util.TinyDB;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BackendServer;

/**
 * What a lesson's answers leave behind: the progress that sync sends, the review queue that the
 * review level plays, and each word's record in words learnt.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonAnswersTest {
    private BackendServer backend;
    private final PrintStream console = System.out;

    @Before
    public void setUp() throws Exception {
        // Console output, the backend's included, is discarded while tests run.
        System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
        backend = BackendServer.start(0);
        System.setProperty("rinapp.server.url", "http://127.0.0.1:" + backend.port());
        // ServerHelper was made with the application, before this server was up: it is made anew.
        Field instance = ServerHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Called directly because a @Before method of another class is not run here. It installs
        // the speech engine package, grants permissions and sets the career.
        new ThemeActivityTest().generalEnglishLearnerWithSpeechAndPermissions();
        StoreRetrieveDetails store = StoreRetrieveDetails.getInstance();
        store.storeStringUserDetails("language", "en");
        store.userModelComplete.setIsAuthenticated(true);
        store.storeStringUserDetails("userName", "Asha");
        store.storeStringUserDetails("gender", "female");
        store.setCareer("GE");
        store.storePlacedLevel("BL01");
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("rinapp.server.url");
        System.setOut(console);
    }

    @Test
    public void wrongAnswersAreQueuedForReviewAndSyncSendsTheAnswers() throws Exception {
        UserRequestModel user = new UserRequestModel();
        user.setPhoneNumber("919876500040");
        // Creates a user on the backend through the API client and sets its returned id as the
        // app's user id. Sync then sends progress under a key the test can look up.
        String id = new ApiClientFactory().endpoint(System.getProperty("rinapp.server.url")).build(WolfeapivproductionClient.class)
                .usersPost(user, "1").getData().getId();
        ServerHelper.getInstance().userID = id;

        playLessonGEBL01();
        // Of the keywords name, happy, book and morning, only happy's question was answered
        // rightly. The other three are queued, with question ids 01, 03 and 04.
        assertEquals(Arrays.asList("name", "book", "morning"), TinyDB.getInstance().getListString("reviewKeywords"));
        assertEquals(Arrays.asList("GEBL01QES01", "GEBL01QES03", "GEBL01QES04"), TinyDB.getInstance().getListString("reviewQuestions"));

        // The loop polls for up to 60 s. A short real sleep lets other threads run, idle runs
        // main-looper callbacks, and the loop stops once the backend holds a questions list for
        // this user.
        ServerHelper.getInstance().forwardSync(null, null);
        List<String> sent = new ArrayList<>();
        long end = System.currentTimeMillis() + 60_000;
        while (sent.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle(1000);
            JsonObject progress = backendProgress().get(id);
            if (progress != null && progress.has("questions")) {
                for (JsonElement question : progress.getAsJsonArray("questions")) {
                    sent.add(question.getAsJsonObject().get("name").getAsString() + " " + question.getAsJsonObject().get("iscomplete"));
                }
            }
        }
        // Each entry is a question name and its iscomplete flag. The wrong first and third answers
        // go as false, and the right second as true.
        assertTrue(sent.toString(), sent.containsAll(Arrays.asList("GEBL01QES01 false", "GEBL01QES02 true", "GEBL01QES03 false")));
    }

    @Test
    public void theReviewLevelPlaysTheWordsAnsweredWronglyAndEndsOnTheReviewSets() {
        playLessonGEBL01();
        // Setting GEEL03 puts the learner on the review level, whose guide the home page shows
        // first.
        StoreRetrieveDetails.getInstance().setCareerSetID("GE", "GEEL03");
        HomePageActivity home = home(new Intent());
        LevelGuideFragment guide = (LevelGuideFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container_layout);
        assertEquals(home.getString(R.string.review_guide_text), ((TextView) guide.getView().findViewById(R.id.set_guide_text)).getText().toString());
        guide.getView().findViewById(R.id.submit_guide_button).performClick();
        idle(2000);
        DailyLessonsFragment lessons = (DailyLessonsFragment) home.getSupportFragmentManager().findFragmentById(R.id.video_container);
        assertEquals("Review", ((TextView) lessons.getView().findViewById(R.id.tab1_label)).getText().toString());
        // The review level has a single task.
        assertEquals(1, home.setViewModel.getActivityTaskInfo("GEEL03").size());
        lessons.getView().findViewById(R.id.tab1).performClick();
        idle(1000);
        // Tapping the Review tab starts a lesson whose keywords are the three queued for review.
        Intent review = started();
        assertEquals("name, book, morning", review.getStringExtra("lessonKeywords"));

        // The review opens on the lesson's first question, the first one queued.
        ThemeActivity activity = start(review);
        assertEquals("My name ____ Sara.", question(activity));
        // Right, wrong, right ends on the game-over screen with the review level's progress
        // marked.
        answer(activity, true);
        answer(activity, false);
        answer(activity, true);
        idle(5000);
        GameOverFragment gameOver = (GameOverFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(StoreRetrieveDetails.getInstance().getBooleanProgress("GEEL03QE"));
        gameOver.getView().findViewById(R.id.proceed).performClick();
        idle(3000);
        // Proceed on game over leads to the list of review sets.
        assertEquals(ReviewActivity.class.getName(), started().getComponent().getClassName());

        // ReviewActivity is built on its own to check its one row and the set id that row opens.
        ReviewActivity sets = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        idle(1000);
        ListView list = sets.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Review for Set 1", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.performClick();
        assertEquals("RV0001", started().getStringExtra("set_id"));

        // back on the review level, its one module done, the learner moves on
        home(new Intent().putExtra("tabno", 1).putExtra("showTabs", true));
        // The long wait lets the home page finish its posts, after which the current set has moved
        // on to GEPL01.
        idle(6000);
        assertEquals("GEPL01", StoreRetrieveDetails.getInstance().getCurrentSetID());
    }

    @Test
    public void aWordAnsweredInALessonShowsItsAccuracyAndLastSeenInWordsLearnt() {
        playLessonGEBL01();
        HomePageActivity home = home(new Intent());
        // the Progress page lays itself out again on every frame: few frames are drawn
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1000));
        ((ViewGroup) home.findViewById(R.id.bottomBar)).getChildAt(2).performClick();
        idle(3000);
        home.findViewById(R.id.words_learnt_text_layout).performClick();
        idle(2000);

        StickyListHeadersListView words = home.findViewById(R.id.words_learnt_item_list);
        // Rows are built through the adapter to find the Happy row, which is then clicked through
        // the wrapped list.
        for (int position = 0; position < words.getAdapter().getCount(); position++) {
            if ("Happy".equals(((TextView) words.getAdapter().getView(position, null, words).findViewById(R.id.row_item)).getText().toString()))
                words.getWrappedList().performItemClick(null, position, position);
        }
        idle(1000);
        // Happy was answered once and rightly, so its accuracy is 100.0% and last seen is today's
        // date.
        assertEquals("100.0% ", ((TextView) home.findViewById(R.id.keyword_accuracy_value)).getText().toString());
        assertEquals("Last Seen: " + new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()),
                ((TextView) home.findViewById(R.id.keyword_last_seen)).getText().toString());
    }

    /** Starts the home page as the game-over screen does, and lets its first layout and posts run. */
    private static HomePageActivity home(Intent intent) {
        // Only the class is set, so the caller's extras are kept.
        intent.setClass(RuntimeEnvironment.getApplication(), HomePageActivity.class);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        idle(3000);
        while (started() != null) ;
        return home;
    }

    /** Plays GEBL01 in the car: the second question answered rightly, the others wrongly, to the last life. */
    private static void playLessonGEBL01() {
        ThemeActivity activity = start(new Intent().putExtra("set_id", "GEBL01").putExtra("setNo", 1)
                .putExtra("lessonName", "Greetings").putExtra("lessonKeywords", "name, happy, book, morning"));
        // Wrong, right, wrong, wrong: four answers use up the lives, and the game-over screen
        // follows.
        for (boolean right : new boolean[]{false, true, false, false}) {
            answer(activity, right);
        }
        idle(5000);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GameOverFragment);
        while (started() != null) ;
    }

    @SuppressWarnings("unchecked")
    private Map<String, JsonObject> backendProgress() throws Exception {
        // Reads BackendServer's private progress map, keyed by user id, by reflection.
        Field progress = BackendServer.class.getDeclaredField("progress");
        progress.setAccessible(true);
        return (Map<String, JsonObject>) progress.get(backend);
    }

    private static Intent started() {
        // Removes and returns the next activity start recorded on the application, or null when
        // none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
