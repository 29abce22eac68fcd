/*
 * Drives ThemeActivity through its plane and car themes with Robolectric, answering by touching
 * option buttons whose tags mark the right one. The setup method installs a package under the
 * speech engine's name, grants microphone and storage permissions and stores career GE;
 * LessonAnswersTest also calls it directly. The static helpers are shared with that class. start
 * launches the activity and passes the intro, answer touches an option and waits, and question
 * reads the question text shown.
 */
package com.zensatra.rinapp.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.lesson.themes.CarPlane.GameOverFragment;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Plays the lesson host as the app starts it: the placement test in the plane theme, to the home
 * page, and a lesson in the car theme, to the game-over screen, answering through the option
 * buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    @Before
    public void generalEnglishLearnerWithSpeechAndPermissions() {
        PackageInfo speechEngine = new PackageInfo();
        // A package with the speech engine's name is installed, so a lookup for it on the device
        // finds it.
        speechEngine.packageName = Constants.ttsPackageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(speechEngine);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The career is written straight into the userDetails preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("userDetails", 0).edit().putString("career", "GE").commit();
    }

    @Test
    public void placementPlacesTheLearnerByTheAnswersAndKeepsTheirSkillRating() {
        StoreRetrieveDetails.getInstance().userModelComplete.setFirstName("Asha");
        ThemeActivity activity = start(new Intent().putExtra("set_id", "PTEL01").putExtra("theme", "plane"));
        ThemeViewModel themeViewModel = ViewModelProviders.of(activity).get(ThemeViewModel.class);
        assertEquals("Yesterday I ____ to the park.", question(activity));

        answer(activity, false);
        assertEquals("I ____ a student.", question(activity));
        // Wrong answers continue until the view model reports that the test is ending. Answering
        // everything wrongly places the learner at BL01.
        while (!themeViewModel.isEnding())
            answer(activity, false);
        assertEquals("BL01", StoreRetrieveDetails.getInstance().getPlacedLevel(""));

        // The skill rating dialog is found by its tag, and reading 4 and speaking 1 are entered
        // before it is submitted.
        View rating = activity.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        ((RatingBar) rating.findViewById(R.id.reading_rating)).setRating(4);
        ((RatingBar) rating.findViewById(R.id.speaking_rating)).setRating(1);
        // The tap saves both skills into skillsRatio and leads on to the home page.
        rating.findViewById(R.id.rating_tap_text).performClick();
        idle(5000);
        SharedPreferences skillsRatio = activity.getSharedPreferences("skillsRatio", 0);
        assertEquals(47, skillsRatio.getInt("reading", 0));
        assertEquals(23, skillsRatio.getInt("speaking", 0));
        assertEquals(HomePageActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongAnswersCostLivesTheLastOneEndsTheLessonAndTheScoreIsKept() {
        ThemeActivity activity = start(new Intent().putExtra("set_id", "GEBL01").putExtra("setNo", 1)
                .putExtra("lessonName", "Greetings").putExtra("lessonKeywords", "name, happy, book, morning"));
        ThemeViewModel themeViewModel = ViewModelProviders.of(activity).get(ThemeViewModel.class);
        assertEquals("My name ____ Sara.", question(activity));
        // Lives are read from the view model, so the test does not depend on the starting count.
        int lives = themeViewModel.getLivesRemaining();

        answer(activity, false);
        assertEquals(lives - 1, themeViewModel.getLivesRemaining());
        assertEquals("I are happy to meet you.", question(activity));
        answer(activity, true);

        // After one right answer, wrong answers continue until no life is left.
        while (themeViewModel.getLivesRemaining() > 0)
            answer(activity, false);
        idle(5000);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GameOverFragment);
        // The lesson's score is kept under lessonGEBL01 in userSetScore.
        assertEquals(3, activity.getSharedPreferences("userSetScore", 0).getInt("lessonGEBL01", 0));
    }

    static ThemeActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), ThemeActivity.class);
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        // Waits for the intro, taps proceed, then waits for the first question to show.
        idle(3000);
        activity.findViewById(R.id.proceed_fab).performClick();
        idle(5000);
        return activity;
    }

    static String question(ThemeActivity activity) {
        return ((TextView) activity.findViewById(R.id.question_text)).getText().toString();
    }

    /**
     * Taps the right or a wrong option button and waits for the game to move on.
     */
    static void answer(ThemeActivity activity, boolean right) {
        // The option buttons are the children of the first child of questions_container.
        ViewGroup options = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.questions_container)).getChildAt(0);
        for (int i = 0; i < options.getChildCount(); i++) {
            View text = options.getChildAt(i).findViewById(R.id.btnText);
            // Each option's text view is tagged with the string true or false, and the first tag
            // that matches right is touched.
            if (text.getTag().equals(String.valueOf(right))) {
                long now = SystemClock.uptimeMillis();
                // A down event and an up event 50 ms later, both at (5, 5) inside the view, are
                // sent instead of a click, so the press goes through the view's touch handling.
                text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
                text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
                break;
            }
        }
        // Waits for the game to show the result and move on to the next question or the end.
        idle(3000);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
