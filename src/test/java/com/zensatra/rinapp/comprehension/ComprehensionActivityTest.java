/*
 * Runs ComprehensionActivity through whole modules taken from the content database. start launches
 * it with onModuleSelect's extras and opens the story, toQuestions switches between story and
 * questions, and choose, sort and order answer the option, sorting and ordering questions with
 * clicks and touch drags. Every lookup goes through root, the view of the fragment in
 * fragment_container taken once in start, and the ending page is read from that view as well.
 * Results are checked on screen, in StoreRetrieveDetails progress, in the last comprehension saved
 * in TinyDB and in the intent sent home.
 */
package com.zensatra.rinapp.comprehension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.DragDropLinearLayout;
import com.zensatra.rinapp.supportClasses.util.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

/**
 * A comprehension started as DailyLessonsFragment.onModuleSelect starts it, its story read or
 * heard and each question answered as a user would, on a device with Google's speech engine.
 */
@RunWith(RobolectricTestRunner.class)
public class ComprehensionActivityTest {

    private ComprehensionActivity activity;
    private View root;
    private StoreRetrieveDetails store;

    @Before
    public void openTheContentDatabaseOnADeviceWithSpeech() {
        // Reinitialised before each test, so each test starts from a fresh database instance.
        DatabaseHelper.reInitialiseInstance();
        store = StoreRetrieveDetails.getInstance();
        store.storeStringUserDetails("language", "en");
        store.setCareer("GE");
        PackageInfo engine = new PackageInfo();
        engine.packageName = "com.google.android.tts";
        // Registering the engine's package makes it visible to the package lookups the app makes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(engine);
    }

    private static void idle(int seconds) {
        // idleFor moves the looper clock on, so timers such as the question countdown run during
        // the given seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the module with onModuleSelect's extras and opens the story with the begin button. */
    private void start(String setId, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComprehensionActivity.class);
        intent.putExtra("comp_type", type);
        intent.putExtra("setId", setId);
        // setNo and startTime are fixed values, so every run starts the module the same way.
        intent.putExtra("setNo", 2);
        intent.putExtra("startTime", "2024-01-01 10:00:00");
        activity = Robolectric.buildActivity(ComprehensionActivity.class, intent).setup().get();
        // Ten seconds lets the fragment finish loading before its view is taken.
        idle(10);
        root = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // fab_begin is found through the activity, not through root.
        activity.findViewById(R.id.fab_begin).performClick();
        idle(5);
    }

    private void toQuestions() {
        activity.findViewById(R.id.fab_switch).performClick();
        idle(5);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the option button that reads the answer (T1, T5). */
    private void choose(String answer) {
        ViewGroup options = root.findViewById(R.id.llyt_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            // Each child must be a ComprehensionOptionButton. The click goes to its inner button1
            // view, not to the option itself.
            ComprehensionOptionButton option = (ComprehensionOptionButton) options.getChildAt(i);
            if (option.getText().equals(answer)) {
                option.findViewById(android.R.id.button1).performClick();
                idle(3);
                return;
            }
        }
        throw new AssertionError("no option " + answer);
    }

    /** Sorts each word of a TC1 round into its group, or into the other group when wrong. */
    private void sort(int words, boolean right) {
        for (int word = 0; word < words; word++) {
            View first = root.findViewById(R.id.game_option_layout1);
            View second = root.findViewById(R.id.game_option_layout2);
            (right == "correct".equals(first.getTag()) ? first : second).performClick();
            idle(3);
        }
    }

    /** Drags a TP1 row by touch until it sits at the target position, one row further each frame. */
    private static void dragTo(DragDropLinearLayout rows, View row, int target) {
        // Touches start at x 10, y 500 in the row's own coordinates and keep that x throughout.
        float y = 500;
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int move = 0; rows.indexOfChild(row) != target; move++) {
            // More than ten moves means the row is not following the drag, so the test fails
            // instead of looping on.
            assertTrue("row not moved", move < 10);
            // Each move shifts the touch 0.6 of a row height toward the target, a little over half
            // a row per frame.
            y += (rows.indexOfChild(row) < target ? 1 : -1) * row.getHeight() * 0.6f;
            row.dispatchTouchEvent(MotionEvent.obtain(0, 16, MotionEvent.ACTION_MOVE, 10, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(0, 32, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Puts the TP1 rows in the given order by dragging them. */
    private void order(String... steps) {
        DragDropLinearLayout rows = root.findViewById(R.id.sequence_qn);
        for (int i = 0; i < steps.length; i++) {
            // Rows before position i are already in place, so the search for step i starts at i.
            for (int j = i; j < rows.getChildCount(); j++) {
                if (((TextView) rows.getChildAt(j)).getText().toString().equals(steps[i])) {
                    dragTo(rows, rows.getChildAt(j), i);
                    break;
                }
            }
        }
        idle(3);
    }

    /** The last comprehension in the progress the app keeps in TinyDB for the server. */
    private static JsonObject lastStored() {
        // progressModel is a JSON object with a comprehensions array, and the last element is the
        // one checked.
        JsonArray stored = JsonParser.parseString(TinyDB.getInstance().getString("progressModel"))
                .getAsJsonObject().getAsJsonArray("comprehensions");
        return stored.get(stored.size() - 1).getAsJsonObject();
    }

    @Test
    public void aReadingStoryAnsweredRightInEveryQuestionTypeCompletesTheModule() {
        // Read before the module starts so the test can check that the career total rises by
        // exactly 10.
        int careerScore = store.getIntegerProgress("GE_score", 0);
        start("GEBL02", "reading");
        assertEquals("Tom's morning", text(R.id.txtv_comprehension_story_title));
        assertTrue(text(R.id.txtv_comprehension_story).startsWith("Tom gets up at seven."));
        toQuestions();

        assertEquals("Tom drinks a cup of ____", text(R.id.txtv_comprehension_question));
        // A second switch shows the story again, and the third returns to the questions.
        toQuestions();
        assertEquals(View.VISIBLE, root.findViewById(R.id.txtv_comprehension_story).getVisibility());
        toQuestions();
        choose("tea");
        choose("FALSE");
        // The sorting round shows Drinks as its first group, and each of its four words is sorted
        // correctly.
        assertEquals("Drinks", text(R.id.game_option_text1));
        sort(4, true);
        order("He gets up", "He drinks tea", "He takes the bus", "He works in the shop");
        idle(5);

        // With every answer right, the ending shows the congratulations text, 8 on screen and 2 as
        // the high score, while the stored score and the career total both rise by 10.
        assertEquals(activity.getString(R.string.congrats_ending_page), text(R.id.txtv_comprehension_title_exit));
        assertEquals("8", text(R.id.yourscr));
        assertEquals("2", text(R.id.high_score));
        assertEquals(String.valueOf(careerScore + 10), text(R.id.total_score));
        assertTrue(store.getBooleanProgress("GEBL02CM"));
        JsonObject stored = lastStored();
        assertEquals("GEBL02CM", stored.get("name").getAsString());
        assertEquals("[1,1]", stored.get("answerCMList").toString());
        assertEquals(10, stored.get("score").getAsInt());

        root.findViewById(R.id.share_comp).performClick();
        // The share goes out through a chooser, and the send intent carrying the text sits inside
        // it as EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("User is now at level 2 "));
        root.findViewById(R.id.submit_comp).performClick();
        idle(2);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        // Defaulting to true means a missing hasFailed extra would also fail this check.
        assertFalse(home.getBooleanExtra("hasFailed", true));
    }

    @Test
    public void aListeningStoryIsReadAloudAndATappedWordIsSpokenAndTranslated() {
        store.storeStringUserDetails("language", "hi");
        // Translations are looked up by the word in upper case. The map is static, so the test
        // clears it at the end.
        ApplicationClass.wordsTranslations.put("GRANDMOTHER", "दादी");
        start("GEEL01", "listening");
        assertEquals("Anna's family", text(R.id.txtv_comprehension_story_title));
        // A listening story shows no text on screen.
        assertEquals("", text(R.id.txtv_comprehension_story));

        root.findViewById(R.id.leftIcon).performClick();
        idle(3);
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertTrue(speech.getLastSpokenText().startsWith("Anna lives with her mother"));
        toQuestions();
        choose("football");

        TextView question = root.findViewById(R.id.txtv_comprehension_question);
        assertEquals("Anna's grandmother lives with her.", question.getText().toString());
        Layout layout = question.getLayout();
        // Two characters into grandmother puts the touch inside the word rather than on its edge.
        int offset = question.getText().toString().indexOf("grandmother") + 2;
        float x = question.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        // Two pixels above the baseline keeps the touch within the line of text.
        float y = question.getTotalPaddingTop() + layout.getLineBaseline(layout.getLineForOffset(offset)) - 2;
        question.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals("grandmother", speech.getLastSpokenText());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The translation is in the popup content's second child, and its first child holds the
        // translated text.
        ViewGroup translation = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(1);
        assertEquals("दादी", ((TextView) translation.getChildAt(0)).getText().toString());
        ApplicationClass.wordsTranslations.clear();
    }

    @Test
    public void wrongOptionsAndAMissortedRoundCostLivesAndTheLastLifeEndsTheModuleFailed() {
        start("GEBL02", "reading");
        toQuestions();
        choose("milk");
        // After the wrong option the score field reads -1.
        assertEquals("-1", text(R.id.txtv_comprehension_score));
        choose("FALSE");
        // Two wrong sorts end the module as failed before the ordering question is reached.
        sort(2, false);

        assertEquals(activity.getString(R.string.nicetry_ending_page), text(R.id.txtv_comprehension_title_exit));
        assertEquals("0", text(R.id.yourscr));
        assertEquals("0", text(R.id.high_score));
        assertFalse(store.getBooleanProgress("GEBL02CM"));
        JsonObject stored = lastStored();
        // The saved entry holds this answer list and marks the module as not complete.
        assertEquals("[0,1]", stored.get("answerCMList").toString());
        assertFalse(stored.get("iscomplete").getAsBoolean());

        root.findViewById(R.id.submit_comp).performClick();
        idle(2);
        // Defaulting to false means only an explicit true extra passes.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("hasFailed", false));
    }

    @Test
    public void aQuestionLeftToTimeOutAndStepsSubmittedOutOfOrderCountAsMissed() {
        start("GEBL02", "reading");
        toQuestions();
        // Twenty-two seconds without an answer lets the first question's timer run out, and the
        // next question is shown.
        idle(22);
        assertEquals("Tom goes to work by car.", text(R.id.txtv_comprehension_question));
        choose("FALSE");
        sort(4, true);
        // Reverse order, sent with the submit button, does not count as a right answer.
        order("He works in the shop", "He takes the bus", "He drinks tea", "He gets up");
        root.findViewById(R.id.fab_tp1_submit).performClick();
        idle(5);

        assertEquals(activity.getString(R.string.nicetry_ending_page), text(R.id.txtv_comprehension_title_exit));
        assertEquals("4", text(R.id.yourscr));
        // The timed-out question and the out-of-order steps are both stored as -1, and the screen
        // shows 4.
        assertEquals("[-1,1,-1]", lastStored().get("answerCMList").toString());
    }

    @Test
    public void aStoryWithASingleQuestionShowsItAndAnsweringItCompletesTheModule() {
        // Deleting the other question rows of set GEBL02 leaves only the first question.
        DatabaseHelper.db.execSQL("DELETE FROM comprehensions WHERE setId IN ('GEBL02CM02', 'GEBL02CM03', 'GEBL02CM04')");
        start("GEBL02", "reading");
        toQuestions();
        assertEquals("Tom drinks a cup of ____", text(R.id.txtv_comprehension_question));
        choose("tea");
        idle(5);
        assertEquals(activity.getString(R.string.congrats_ending_page), text(R.id.txtv_comprehension_title_exit));
        assertTrue(store.getBooleanProgress("GEBL02CM"));
    }

    @Test
    public void backingOutMidwayAsksFirstAndGoesHomeNotCountedAsFailed() {
        start("GEBL02", "reading");
        toQuestions();
        // Back reaches the fragment view as a key-up event. Its dialog's confirm button then sends
        // the user home.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_alert_confirm).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(home.getBooleanExtra("hasFailed", true));
        assertTrue(activity.isFinishing());
    }
}
