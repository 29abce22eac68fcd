/*
 * Drives the flip interview quiz from end to end under Robolectric. Each test launches
 * FlipActivity with the set extras, taps past the intro, answers through the option views, and
 * moves the main looper's clock forward so that delayed steps run. The helpers chain as launch,
 * then proceed, then answer once per question, and every wait goes through idle. Before each test,
 * the setup step makes the database singleton anew and sets language and career, because the
 * score, progress flag and accuracy that the assertions read are stored state.
 */
package com.zensatra.rinapp.interview.flip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.game.GameModel;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.ExpandableTextLayoutView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlipActivityTest {

    @Before
    public void interviewCareer() {
        // Makes the database singleton anew before each test, so stored progress from an earlier
        // test is not read back.
        DatabaseHelper.reInitialiseInstance();
        StoreRetrieveDetails.getInstance().storeStringUserDetails("language", "en");
        StoreRetrieveDetails.getInstance().setCareer("IN");
    }

    private static void idle(long millis) {
        // Runs the main looper's due tasks while moving its clock forward by millis, so posted and
        // delayed UI steps such as animations and countdowns happen without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the intro with the extras DailyLessonsFragment.onModuleSelect gives the "int" module. */
    private static ActivityController<FlipActivity> launch(String setId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlipActivity.class);
        intent.putExtra("setId", setId);
        intent.putExtra("setNo", 1);
        intent.putExtra("startTime", Constants.getCurrentTime());
        // setup() takes the activity through create, start and resume, so its views can be found
        // straight away.
        return Robolectric.buildActivity(FlipActivity.class, intent).setup();
    }

    /** Taps start on the intro and waits for the press to end. */
    private static FlipActivity proceed(FlipActivity activity) {
        activity.findViewById(R.id.flip_proceed_layout).performClick();
        idle(1500);
        return activity;
    }

    private static FlipActivity start(String setId) {
        return proceed(launch(setId).get());
    }

    /** Picks the option whose text is (or is not) the correct answer, submits it and moves on. */
    private static void answer(FlipActivity activity, String correct, boolean right) {
        // Checks the two options in order and clicks the first one whose "equals correct" result
        // matches right. With right false, that is the first option that is not the correct
        // answer. If neither matches, submit is still tapped with nothing chosen.
        for (int id : new int[]{R.id.flip_option1_layout, R.id.flip_option2_layout}) {
            View option = activity.findViewById(id);
            // The option text is read from the ExpandableTextLayoutView that is each option
            // layout's first child.
            String text = ((ExpandableTextLayoutView) ((ViewGroup) option).getChildAt(0)).getLayoutText();
            if (text.equals(correct) == right) {
                option.performClick();
                break;
            }
        }
        activity.findViewById(R.id.flip_submit_layout).performClick();
        // The waits let the result show and the review panel appear before its forward button is
        // tapped, which brings up the next question or the end screen.
        idle(2500);
        activity.findViewById(R.id.review_forward).performClick();
        idle(2500);
    }

    @Test
    public void quizRunsToTheEndScreenAndRecordsTheSet() throws Exception {
        StoreRetrieveDetails store = StoreRetrieveDetails.getInstance();
        // The career's running total is read first, so the later check of an increase of 4 holds
        // whatever earlier tests stored.
        int totalBefore = store.getIntegerProgress(store.getCurrentCareer() + "_score", 0);
        // Questions are loaded under the set id plus IT, the same key that the completed-set flag
        // is checked under.
        List<GameModel> questions = GameModel.interviewGameModel("INIL01IT");
        FlipActivity activity = start("INIL01");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flip_container) instanceof FlipMainFragment);

        // Right, wrong, right over the three questions gives two right answers and one life lost.
        answer(activity, questions.get(0).getCorrectOption(), true);
        answer(activity, questions.get(1).getCorrectOption(), false);
        answer(activity, questions.get(2).getCorrectOption(), true);

        Fragment end = activity.getSupportFragmentManager().findFragmentById(R.id.flip_container);
        assertTrue(end instanceof FlipEndFragment);
        // Two right, two lives left: the set's score plus a bonus of one a life.
        assertEquals("2", ((TextView) activity.findViewById(R.id.flip_your_score)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.flip_bonus_score)).getText().toString());
        // The total grows by the set score of 2 plus the bonus of 2, so 4 in all.
        assertEquals(totalBefore + 4, store.getIntegerProgress(store.getCurrentCareer() + "_score", 0));
        assertTrue(store.getBooleanProgress("INIL01IT"));
        ArrayList<Integer> accuracy = store.retrieveAccuracyOverTime("flip");
        // The newest accuracy entry recorded for flip is the count of right answers, 2.
        assertEquals(Integer.valueOf(2), accuracy.get(accuracy.size() - 1));

        // Waits for the end screen to settle before its submit button is tapped.
        idle(2000);
        activity.findViewById(R.id.submit_flip).performClick();
        idle(2000);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        // The defaults given here are the opposite of the expected values, so these checks also
        // fail when the extra is missing.
        assertEquals(1, home.getIntExtra("tabno", -1));
        assertFalse(home.getBooleanExtra("hasFailed", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingTheBackgroundWhileTheCardFlipsLetsTheQuizGoOn() throws Exception {
        List<GameModel> questions = GameModel.interviewGameModel("INIL01IT");
        FlipActivity activity = start("INIL01");
        activity.findViewById(R.id.flip_option1_layout).performClick();
        activity.findViewById(R.id.flip_submit_layout).performClick();
        // The background tap comes straight after submit, while the card is still flipping. The
        // test passes only if the review panel still appears and forward then shows the second
        // question.
        activity.findViewById(R.id.flip_main_page).performClick();
        idle(2000);
        activity.findViewById(R.id.review_forward).performClick();
        idle(2500);

        assertEquals(questions.get(1).getQuestion(), ((TextView) activity.findViewById(R.id.flip_question_text)).getText().toString());
    }

    @Test
    public void turningTheScreenDuringTheStartPressLetsTheQuizStart() {
        // No set gives a "flip" guide, so the first tap is the start press.
        ActivityController<FlipActivity> controller = launch("INIL01");
        controller.get().findViewById(R.id.flip_proceed_layout).performClick();
        // recreate() destroys and rebuilds the activity, as a screen turn does, before the start
        // press has finished.
        controller.recreate();
        // The new instance is tapped again, and that tap must still open the main fragment.
        FlipActivity activity = proceed(controller.get());

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flip_container) instanceof FlipMainFragment);
    }

    @Test
    public void runningOutOfLivesAndTimeEndsTheQuizAsFailed() throws Exception {
        List<GameModel> questions = GameModel.interviewGameModel("INIL01IT");
        FlipActivity activity = start("INIL01");
        // A wrong first answer costs one life.
        answer(activity, questions.get(0).getCorrectOption(), false);
        // No answer in the 20 seconds: a life is lost, as for a wrong answer.
        idle(21000);
        // A wrong third answer loses the third life, so the bonus is 0 and the set is not marked
        // complete.
        answer(activity, questions.get(2).getCorrectOption(), false);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flip_container) instanceof FlipEndFragment);
        assertEquals("0", ((TextView) activity.findViewById(R.id.flip_bonus_score)).getText().toString());
        assertFalse(StoreRetrieveDetails.getInstance().getBooleanProgress("INIL01IT"));
        idle(2000);
        activity.findViewById(R.id.submit_flip).performClick();
        idle(2000);
        // hasFailed defaults to false here, so only an extra set to true passes.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("hasFailed", false));
    }
}
