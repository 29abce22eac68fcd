/*
 * Plays the memorization game for set INIL01 under Robolectric with native graphics, against a
 * local BackendServer and the content database set to English and the IN career. The helpers
 * launch MemorizationActivity with module extras, press proceed past the intro, fill the sentence
 * gap and submit, and read the review and the end screen. Each helper advances the main looper by
 * a fixed time so that posted work and timers fire. The tests play all three questions from the
 * home tab to the end screen and back, and cover wrong and timed-out answers, a rotation while
 * start is pressed, and leaving with back.
 */
package com.zensatra.rinapp.memorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdador.model.model.ProgressRequestModelGamesItem;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ServerHelperTest;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.skeleton.HomePageActivityTest;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Memorization as DailyLessonsFragment.onModuleSelect starts it ("mem"), on the interview set
 * INIL01: intro, fill-the-gap questions against the clock, end screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemorizationJobsTest {
    private BackendServer backend;

    @Before
    public void openTheContentDatabase() throws Exception {
        // The server starts on a free port and the URL property points at it before the singletons
        // are renewed and the database and user details are set.
        backend = BackendServer.start(0);
        System.setProperty("rinapp.server.url", "http://127.0.0.1:" + backend.port());
        ServerHelperTest.newSingletons();
        DatabaseHelper.reInitialiseInstance();
        StoreRetrieveDetails.getInstance().storeStringUserDetails("language", "en");
        StoreRetrieveDetails.getInstance().setCareer("IN");
    }

    @After
    public void stopTheBackend() {
        backend.stop();
        System.clearProperty("rinapp.server.url");
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper's tasks one at a time until the screen shows what is asked. */
    private static void until(BooleanSupplier shows) {
        // Up to 50000 single tasks run; if the screen still does not match, the assertion after
        // the loop fails the test instead of looping forever.
        for (int i = 0; i < 50000 && !shows.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(shows.getAsBoolean());
    }

    private static Fragment shown(MemorizationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.memorization_container);
    }

    private static String text(MemorizationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The common extras onModuleSelect puts on the intent of an intent-based module. */
    private static ActivityController<MemorizationActivity> launch() {
        // The set id, set number 1 and a fixed start time are the only extras the activity gets
        // here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemorizationActivity.class)
                .putExtra("setId", "INIL01").putExtra("setNo", 1).putExtra("startTime", "2024-01-01 10:00:00");
        ActivityController<MemorizationActivity> controller = Robolectric.buildActivity(MemorizationActivity.class, intent).setup();
        // Two seconds let the intro settle before the caller touches it.
        idle(2000);
        return controller;
    }

    private static MemorizationActivity start() {
        return launch().get();
    }

    private static void proceed(MemorizationActivity activity) {
        activity.findViewById(R.id.memorization_proceed_layout).performClick();
        idle(2000);
        // Pressing proceed must replace the intro in the container with MemorizationMainFragment.
        assertTrue(shown(activity) instanceof MemorizationMainFragment);
    }

    /** The sentence shown, its gap as "_", after typing the given word into the gap. */
    private static String fill(MemorizationActivity activity, String word) {
        ViewGroup flow = activity.findViewById(R.id.question_flow);
        StringBuilder sentence = new StringBuilder();
        for (int i = 0; i < flow.getChildCount(); i++) {
            if (flow.getChildAt(i) instanceof EditText) {
                ((EditText) flow.getChildAt(i)).setText(word);
                sentence.append("_ ");
            } else {
                sentence.append(((TextView) flow.getChildAt(i)).getText());
            }
        }
        return sentence.toString().trim();
    }

    /** The answers in the end screen's report rows, which follow the holder's own children. */
    private static String reportedAnswers(MemorizationActivity activity) {
        ViewGroup holder = activity.findViewById(R.id.mem_content_holder);
        StringBuilder answers = new StringBuilder();
        // Only the last three children are read, one row per question, and each row's second child
        // gives the answer text; the holder's own children come before them.
        for (int i = holder.getChildCount() - 3; i < holder.getChildCount(); i++) {
            answers.append(((TextView) ((ViewGroup) holder.getChildAt(i)).getChildAt(1)).getText()).append(' ');
        }
        return answers.toString().trim();
    }

    private static void submit(MemorizationActivity activity) {
        activity.findViewById(R.id.memorization_submit).performClick();
        idle(2000);
    }

    /** Submits the sentence's gap as typed and, for a wrong answer, the review's word before moving on. */
    private static String answer(MemorizationActivity activity, String word) {
        fill(activity, word);
        submit(activity);
        // A hidden proceed_next_question button means the answer was right and no review was
        // shown, so null is returned.
        if (activity.findViewById(R.id.proceed_next_question).getVisibility() != View.VISIBLE) {
            return null;
        }
        // On a wrong answer the correct word is read from the review before moving on.
        String shown = text(activity, R.id.correct_word);
        activity.findViewById(R.id.proceed_next_question).performClick();
        idle(2000);
        return shown;
    }

    @Test
    public void interviewUserPlaysMemorizationFromTheHomeTabToItsEndScreenAndBack() {
        StoreRetrieveDetails store = HomePageActivityTest.signedIn("IN", "BL01");
        store.setCareerSetID("IN", "INIL01");
        store.storeBooleanProgress("INIL01QE", true);
        HomePageActivity home = HomePageActivityTest.home(new Intent().putExtra("tabno", 1).putExtra("showTabs", true));
        home.findViewById(R.id.tab2).performClick();
        idle(1000);
        Intent module = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other activities may have been started first, so the queue is drained until the
        // MemorizationActivity intent appears.
        while (!MemorizationActivity.class.getName().equals(module.getComponent().getClassName())) {
            module = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        MemorizationActivity activity = Robolectric.buildActivity(MemorizationActivity.class, module).setup().get();
        idle(2000);
        proceed(activity);

        activity.findViewById(R.id.memorization_hint).performClick();
        idle(600);
        assertEquals("A group of people who work together.", text(activity, R.id.hint_text));
        assertEquals("I am a good _ player.", fill(activity, "team"));
        // Trace: "team" is right and returns null, "work" is wrong and shows "time", and the empty
        // answer is wrong and shows "skills"; one right answer gives score 1, bonus 1 and total 2.
        assertEquals(null, answer(activity, "team"));
        assertEquals("time", answer(activity, "work"));
        assertEquals("skills", answer(activity, ""));

        assertTrue(shown(activity) instanceof MemorizationEndFragment);
        assertEquals("1", text(activity, R.id.mem_your_score));
        assertEquals("1", text(activity, R.id.mem_bonus_score));
        assertEquals("2", text(activity, R.id.mem_total_score));
        assertEquals("team time skills", reportedAnswers(activity));
        // Finishing stores INIL01ME progress and appends a games entry named INIL01ME with score
        // 1; the last chart point and the high score are 1 too.
        assertTrue(store.getBooleanProgress("INIL01ME"));
        List<ProgressRequestModelGamesItem> games = store.progressModelComplete.getGames();
        JsonObject game = new Gson().toJsonTree(games.get(games.size() - 1)).getAsJsonObject();
        assertEquals("INIL01ME", game.get("name").getAsString());
        assertEquals(1, game.get("score").getAsInt());
        List<PointValue> plotted = ((LineChartView) activity.findViewById(R.id.mem_line_chart_polygraph))
                .getLineChartData().getLines().get(0).getValues();
        assertEquals(1, plotted.get(plotted.size() - 1).getY(), 0);
        assertEquals(1, store.getIntegerProgress("memorization_high_score", 0));

        activity.findViewById(R.id.share_memorization).performClick();
        idle(1000);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Asha is now at level 1 "));

        activity.findViewById(R.id.submit_memorization).performClick();
        idle(1500);
        // The end screen's submit starts HomePageActivity, and a home built from that intent shows
        // the tab's progress at 100.
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), back.getComponent().getClassName());
        home = HomePageActivityTest.home(back);
        idle(2000);
        assertEquals(100, ((ProgressBar) home.findViewById(R.id.tab2_progress_bar)).getProgress());
    }

    @Test
    public void wrongAnswersAndTimeOutsCostOneLifeEachAndShowTheAnswer() {
        MemorizationActivity activity = start();
        proceed(activity);
        fill(activity, "group");
        submit(activity);
        // The wrong word "group" reveals "team" along with its hint.
        assertEquals("team", text(activity, R.id.correct_word));
        assertEquals("A group of people who work together.", text(activity, R.id.correct_word_hint));
        activity.findViewById(R.id.proceed_next_question).performClick();
        idle(2000);

        // The bulb shows the hint; when the 20 s run out, a tap on submit during the reveal no
        // longer counts as a second answer.
        activity.findViewById(R.id.memorization_hint).performClick();
        idle(600);
        assertEquals("You see it on a clock.", text(activity, R.id.hint_text));
        View reveal = activity.findViewById(R.id.correct_wrong_reveal_layout);
        // No answer is typed, so tasks run one by one until the 20-second timer reveals the
        // answer.
        until(() -> reveal.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.memorization_submit).performClick();
        idle(2000);
        assertEquals("time", text(activity, R.id.correct_word));
        activity.findViewById(R.id.proceed_next_question).performClick();
        idle(2000);

        fill(activity, "skills");
        submit(activity);
        assertTrue(shown(activity) instanceof MemorizationEndFragment);
        // Only "skills" is right, giving the same score 1 and bonus 1 as the full run.
        assertEquals("1", text(activity, R.id.mem_your_score));
        assertEquals("1", text(activity, R.id.mem_bonus_score));
        assertEquals("team time skills", reportedAnswers(activity));
    }

    @Test
    public void turningThePhoneWhileStartIsPressedShowsTheIntroAgainToStartFrom() {
        ActivityController<MemorizationActivity> controller = launch();
        // Click and recreate happen with no idle in between, so the rotation lands during the
        // start press, and proceed on the new activity must still reach the main fragment.
        controller.get().findViewById(R.id.memorization_proceed_layout).performClick();
        controller.recreate();
        proceed(controller.get());
    }

    @Test
    public void backAsksFirstAndLeavesForHomeAsFailed() {
        MemorizationActivity activity = start();
        // The back-then-home check is shared with HomePageActivityTest and runs here on the
        // started activity.
        HomePageActivityTest.backAsksFirstAndLeavesForHomeAsFailed(activity);
    }
}
