/*
 * Drives HotSeatActivity through the content database's real sets and checks what each screen
 * shows. Each test launches with the extras DailyLessonsFragment.hotSeat() sends, taps through the
 * intro and the keyword list, then plays the clue round and the question round by clicking views
 * and idling the main looper. Timed steps are reached in two ways: idle() advances the clock by a
 * fixed span, while until() runs queued tasks one at a time until a screen condition holds. The
 * end screen's progress, score and bonus texts and the progress flags kept in StoreRetrieveDetails
 * are then compared with what the moves played should produce.
 */
package com.zensatra.rinapp.hotSeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.skeleton.HomePageActivityTest;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Hot seat as DailyLessonsFragment.hotSeat() starts it: the keyword list, a clue round per
 * keyword, the question round and the end screen, on the content database's sets.
 */
@RunWith(RobolectricTestRunner.class)
public class HotSeatJobsTest {

    /**
     * Runs before every test so each one reads the sets from a freshly opened database, in English
     * and for the career code the chosen sets need.
     */
    @Before
    public void openTheContentDatabase() {
        DatabaseHelper.reInitialiseInstance();
        StoreRetrieveDetails.getInstance().storeStringUserDetails("language", "en");
        StoreRetrieveDetails.getInstance().setCareer("GE");
    }

    /**
     * Advances the looper's clock by the given span and runs every task due within it, so a timer
     * shorter than the span fires inside a single call.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper's tasks one at a time until the screen shows what is asked. */
    private static void until(BooleanSupplier shows) {
        // Running one task at a time lets a test stop at an in-between state, such as Clue 2,
        // before a later timer moves the screen on. The cap of 50000 tasks ends the loop if the
        // screen never gets there, and the assertion after it then fails the test.
        for (int i = 0; i < 50000 && !shows.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(shows.getAsBoolean());
    }

    /**
     * The fragment now in the activity's container tells which stage of the game is showing.
     */
    private static Fragment shown(HotSeatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.hot_seat_container);
    }

    private static String text(HotSeatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The extras DailyLessonsFragment.hotSeat() puts on its intent. */
    private static HotSeatActivity launch(String setId, int setNo) {
        // The set_id and setNo extras pick the set. The lesson name shows up on the keyword list,
        // and the test expects three words there although lessonKeywords lists four.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotSeatActivity.class)
                .putExtra("lessonName", "Family words").putExtra("lessonKeywords", "brother,sister,house,mother")
                .putExtra("lessonContext", "Family").putExtra("setNo", setNo)
                .putExtra("startTime", "2024-01-01 10:00:00").putExtra("set_id", setId);
        // The 3000 ms idle that follows lets the intro's timed work finish before the caller
        // starts clicking.
        HotSeatActivity activity = Robolectric.buildActivity(HotSeatActivity.class, intent).setup().get();
        idle(3000);
        return activity;
    }

    /** The intro, then the keyword list. */
    private static HotSeatActivity start(String setId, int setNo) {
        HotSeatActivity activity = launch(setId, setNo);
        // This first tap on the start button moves from the intro to the keyword list. Each test
        // taps it a second time to begin the clue round.
        activity.findViewById(R.id.hot_seat_start_fab).performClick();
        idle(3000);
        return activity;
    }

    /** Waits for the first clue of a keyword. */
    private static void firstClue(HotSeatActivity activity, String hint) {
        // Clues advance on a timer, so this waits until the wanted clue text appears instead of
        // idling for a fixed time, then checks that it is still the first clue.
        until(() -> text(activity, R.id.hs_clue).equals(hint));
        assertEquals("Clue 1", text(activity, R.id.hs_clue_num));
    }

    private static void guess(HotSeatActivity activity, String word, String result) {
        ((EditText) activity.findViewById(R.id.hs_edit_text)).setText(word);
        // After submitting, the 1500 ms idle lets the right/wrong dialog come up before its text
        // is read.
        activity.findViewById(R.id.hs_edit_submit).performClick();
        idle(1500);
        assertEquals(result, text(activity, R.id.hs_right_wrong_text));
    }

    private static void next(HotSeatActivity activity) {
        // The dialog's button leads to the next keyword. After the last keyword, one more tap on
        // it leads into the question round.
        activity.findViewById(R.id.hs_dialog_fab).performClick();
        idle(1000);
    }

    /** Types the answer to the question shown, right or not, and goes on past a wrong one. */
    private static void answerQuestion(HotSeatActivity activity, String[][] answers, boolean right) {
        // The questions are not taken in a fixed order, so the answer is chosen by a word the
        // question contains. For example, a question with "school" in it gets "cousin". When right
        // is false, or no word matches, "nothing" is typed, which counts as a wrong answer.
        String question = text(activity, R.id.hs_question_text);
        String answer = "nothing";
        for (String[] pair : answers) {
            if (right && question.contains(pair[0])) {
                answer = pair[1];
            }
        }
        ((EditText) activity.findViewById(R.id.hs_ques_edit_text)).setText(answer);
        activity.findViewById(R.id.hs_ques_edit_submit).performClick();
        idle(2500);
    }

    @Test
    public void hotSeatRunsFromTheKeywordListThroughBothRoundsToTheEndScreen() {
        // Set GEEL01 is level 3. The share text checked at the end states that level.
        HotSeatActivity activity = start("GEEL01", 3);
        assertEquals("Family words", text(activity, R.id.hot_seat_lesson_name));
        ExpandableListView words = activity.findViewById(R.id.hot_seat_expandable_view);
        assertEquals(3, words.getExpandableListAdapter().getGroupCount());
        // Starts the clue round from the keyword list.
        activity.findViewById(R.id.hot_seat_start_fab).performClick();

        // Each keyword guessed on its first clue scores 5.
        String[][] keywords = {{"grandmother", "She is part of your family."},
                {"cousin", "This person is part of your family."}, {"wedding", "It is a big day for a family."}};
        for (String[] keyword : keywords) {
            firstClue(activity, keyword[1]);
            // Surrounding spaces and upper case are added to each keyword, so the answer still has
            // to be accepted as correct in that form.
            guess(activity, " " + keyword[0].toUpperCase() + " ", activity.getString(R.string.correct_answer_text));
            next(activity);
        }
        // This extra tap, after the third keyword's dialog, opens the question round.
        next(activity);
        assertTrue(shown(activity) instanceof HotSeatMainFragment);

        // Each question right scores 3.
        String[][] answers = {{"seventy", "grandmother"}, {"school", "cousin"}, {"danced", "wedding"}};
        for (int q = 0; q < 3; q++) {
            answerQuestion(activity, answers, true);
        }
        // 3 keywords × 5 plus 3 questions × 3 gives the level score of 24 checked below. The end
        // screen comes up only after this idle.
        idle(3000);
        assertTrue(shown(activity) instanceof HotSeatEndFragment);
        assertEquals("3/3", text(activity, R.id.clue_progress_data));
        assertEquals("3/3", text(activity, R.id.question_progress_data));
        assertEquals("24", text(activity, R.id.level_score));
        assertEquals("1", text(activity, R.id.hs_bonus_score));
        // GEEL01HT is the set's id with HT appended. It is the flag that the failing test expects
        // to stay false.
        assertTrue(StoreRetrieveDetails.getInstance().getBooleanProgress("GEEL01HT"));
        assertTrue(StoreRetrieveDetails.getInstance().getIntegerProgress("HotSeat_high_score", 0) >= 24);

        activity.findViewById(R.id.hs_share_layout).performClick();
        idle(1000);
        // The share tap starts a chooser. The share intent it wraps is carried in EXTRA_INTENT,
        // and that intent holds the text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("User is now at level 3 "));

        activity.findViewById(R.id.hs_continue_layout).performClick();
        idle(1500);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        // The default given to getBooleanExtra is true, so this passes only when hasFailed is
        // present and false.
        assertFalse(home.getBooleanExtra("hasFailed", true));
    }

    @Test
    public void cluesCostAPointEachAndAMissedQuestionWithTheLastLifeEndsInRetry() {
        // The pass flag is cleared first, so the check at the end shows that a failed run does not
        // set it.
        StoreRetrieveDetails.getInstance().storeBooleanProgress("GEPL01HT", false);
        HotSeatActivity activity = start("GEPL01", 6);
        activity.findViewById(R.id.hot_seat_start_fab).performClick();

        // The right arrow on the newest clue reveals the next; the arrows then browse the clues.
        firstClue(activity, "You need it at the airport.");
        // On the newest clue, the right arrow reveals clue 2. After that, the left and right
        // arrows only move between clues already shown, and Clue 2 comes back without a new clue
        // being revealed.
        activity.findViewById(R.id.clue_right).performClick();
        idle(1500);
        assertEquals("Clue 2", text(activity, R.id.hs_clue_num));
        assertEquals("It has your photo in it.", text(activity, R.id.hs_clue));
        activity.findViewById(R.id.clue_left).performClick();
        assertEquals("You need it at the airport.", text(activity, R.id.hs_clue));
        activity.findViewById(R.id.clue_right).performClick();
        assertEquals("Clue 2", text(activity, R.id.hs_clue_num));
        guess(activity, "passport", activity.getString(R.string.correct_answer_text));
        assertEquals("A small book that lets you travel to other countries.", text(activity, R.id.hs_dialog_exp));
        next(activity);

        firstClue(activity, "You pack it before a trip.");
        // A wrong guess ends the keyword at once, and the dialog shows the right word.
        guess(activity, "bag", activity.getString(R.string.wrong_answer_text));
        assertEquals("luggage", text(activity, R.id.hs_dialog_keyword));
        next(activity);

        firstClue(activity, "Nobody likes it at the airport.");
        // Skipping shows the skipped text in place of right or wrong. The two next taps that
        // follow close the dialog and open the question round.
        activity.findViewById(R.id.hs_skip_layout).performClick();
        idle(1500);
        assertEquals(activity.getString(R.string.skipped_text), text(activity, R.id.hs_right_wrong_text));
        next(activity);
        next(activity);

        // One life (ceil 0.3 x 3): a wrong answer costs it, shows the answer and ends the round.
        String question = text(activity, R.id.hs_question_text);
        answerQuestion(activity, new String[0][], false);
        // The question order is not fixed, so the expected word and explanation are chosen by what
        // the question asks.
        String[] expected = question.contains("fly") ? new String[]{"passport", "A passport shows who you are when you travel abroad."}
                : question.contains("plane") ? new String[]{"luggage", "Luggage means all the bags you travel with."}
                : new String[]{"delay", "A delay is when something is late."};
        assertEquals(expected[0], text(activity, R.id.hs_ques_dialog_keyword));
        assertEquals(expected[1], text(activity, R.id.hs_ques_dialog_exp));
        activity.findViewById(R.id.hs_ques_dialog_fab).performClick();
        idle(3000);
        assertTrue(shown(activity) instanceof HotSeatEndFragment);
        // Only passport was guessed, so one of three clue words counts. Both the continue text and
        // the unchanged pass flag below show that the set has to be retried.
        assertEquals("1/3", text(activity, R.id.clue_progress_data));
        assertEquals("0/3", text(activity, R.id.question_progress_data));
        assertEquals("3", text(activity, R.id.level_score));
        assertEquals("0", text(activity, R.id.hs_bonus_score));
        assertEquals(activity.getString(R.string.retry), text(activity, R.id.hs_continue_text));
        assertFalse(StoreRetrieveDetails.getInstance().getBooleanProgress("GEPL01HT"));

        activity.findViewById(R.id.hs_continue_layout).performClick();
        idle(1500);
        // Retry relaunches the same activity with the same set_id and setNo, and with a startTime
        // that is not null.
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotSeatActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("GEPL01", again.getStringExtra("set_id"));
        assertEquals(6, again.getIntExtra("setNo", 0));
        assertNotNull(again.getStringExtra("startTime"));
    }

    @Test
    public void eachClueTimesOutIntoTheNextAndAfterTheFifthTheWordIsMissed() {
        HotSeatActivity activity = start("HOEL02", 2);
        activity.findViewById(R.id.hot_seat_start_fab).performClick();
        firstClue(activity, "They work in a hotel.");
        // No input is given here, so each clue timer runs out in turn and the looper steps through
        // Clue 2 up to Clue 5.
        until(() -> text(activity, R.id.hs_clue_num).equals("Clue 2"));
        assertEquals("They bring clean towels.", text(activity, R.id.hs_clue));
        until(() -> text(activity, R.id.hs_clue_num).equals("Clue 5"));
        assertEquals("It starts with h.", text(activity, R.id.hs_clue));
        // Once the fifth clue runs out, the keyword counts as missed and the wrong-answer dialog
        // names it.
        until(() -> text(activity, R.id.hs_right_wrong_text).equals(activity.getString(R.string.wrong_answer_text)));
        assertEquals("housekeeping", text(activity, R.id.hs_dialog_keyword));
    }

    @Test
    public void aQuestionLeftUnansweredTimesOutCostingTheLifeButNoPoint() {
        HotSeatActivity activity = start("HOEL02", 2);
        activity.findViewById(R.id.hot_seat_start_fab).performClick();
        // Every keyword is skipped, so the question round starts with no clue points.
        for (String hint : new String[]{"They work in a hotel.", "It happens on the last day.", "It is in the room."}) {
            firstClue(activity, hint);
            activity.findViewById(R.id.hs_skip_layout).performClick();
            idle(1500);
            next(activity);
        }
        next(activity);
        View dialog = activity.findViewById(R.id.hs_ques_dialog_layout);
        // No answer is typed. The question's timer has to run out on its own before the dialog
        // shows, marking the question wrong.
        until(() -> dialog.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.wrong_answer_text), text(activity, R.id.hs_ques_right_wrong_text));
        activity.findViewById(R.id.hs_ques_dialog_fab).performClick();
        idle(3000);
        assertEquals("0/3", text(activity, R.id.clue_progress_data));
        assertEquals("0/3", text(activity, R.id.question_progress_data));
        // The score stays at 0 although the question was missed by timeout, and the loss of the
        // only life leads to retry.
        assertEquals("0", text(activity, R.id.level_score));
        assertEquals(activity.getString(R.string.retry), text(activity, R.id.hs_continue_text));
    }

    @Test
    public void tappingTheTimeBarAfterARightAnswerNeitherCostsALifeNorSkipsAQuestion() {
        HotSeatActivity activity = start("GEEL01", 3);
        activity.findViewById(R.id.hot_seat_start_fab).performClick();
        for (String hint : new String[]{"She is part of your family.", "This person is part of your family.", "It is a big day for a family."}) {
            firstClue(activity, hint);
            activity.findViewById(R.id.hs_skip_layout).performClick();
            idle(1500);
            next(activity);
        }
        next(activity);
        String[][] answers = {{"seventy", "grandmother"}, {"school", "cousin"}, {"danced", "wedding"}};
        String question = text(activity, R.id.hs_question_text);
        for (String[] pair : answers) {
            if (question.contains(pair[0])) {
                ((EditText) activity.findViewById(R.id.hs_ques_edit_text)).setText(pair[1]);
            }
        }
        // The time bar is tapped straight after submitting, before any idle, so the tap lands
        // while the right-answer result is still pending.
        activity.findViewById(R.id.hs_ques_edit_submit).performClick();
        activity.findViewById(R.id.hs_ques_progress).performClick();
        idle(2500);
        // The round is still going after the tap. The two further answers then complete 3/3 and
        // earn the bonus.
        assertTrue(shown(activity) instanceof HotSeatMainFragment);
        answerQuestion(activity, answers, true);
        answerQuestion(activity, answers, true);
        idle(3000);
        assertEquals("3/3", text(activity, R.id.question_progress_data));
        assertEquals("1", text(activity, R.id.hs_bonus_score));
    }

    @Test
    public void aSetWithoutHotSeatWordsSaysSoAndGoesHome() {
        // GEBL01 has no hot seat words. At launch the activity shows a toast, opens the home page
        // and finishes itself.
        HotSeatActivity activity = launch("GEBL01", 1);
        assertEquals(activity.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksFirstAndLeavesForHomeAsFailed() {
        HotSeatActivity activity = start("GEEL01", 3);
        // Uses the back-press checks shared with HomePageActivityTest on this activity.
        HomePageActivityTest.backAsksFirstAndLeavesForHomeAsFailed(activity);
    }
}
