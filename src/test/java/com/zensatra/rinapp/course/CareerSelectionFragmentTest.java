/*
 * Runs the app under Robolectric against a local BackendServer whose URL is passed in the
 * rinapp.server.url system property, with the app's singletons reset before and after each test.
 * One test picks a course from the splash screen's chooser and checks that the career is stored,
 * that the splash screen restarts itself and that sign-in comes next. The other stores a signed-in
 * user and loops over the courses offered on the home page's courses tab. For each course it picks
 * the category and, where there is one, the course row, follows the restarted home page into its
 * guide and first lesson, and checks the lesson's set id and blank-filling question. The helpers
 * idle, launch and shown come from SplashScreenTest.
 */
package com.zensatra.rinapp.course;

import static com.zensatra.rinapp.mainPackage.SplashScreenTest.idle;
import static com.zensatra.rinapp.mainPackage.SplashScreenTest.launch;
import static com.zensatra.rinapp.mainPackage.SplashScreenTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ServerHelperTest;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.mainPackage.SplashScreen;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.onboarding.Login;
import com.zensatra.rinapp.skeleton.HomePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Choosing the course after the language: the launcher restarts and asks the user to sign in.
 * Choosing one from the home page's courses tab: its home page opens and so does its first lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class CareerSelectionFragmentTest {
    /**
     * A fresh server is started for each test and stopped in tearDown.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The URL is built from whatever port() reports, so no fixed port is assumed.
        backend = BackendServer.start(0);
        System.setProperty("rinapp.server.url", "http://127.0.0.1:" + backend.port());
        // Singletons are rebuilt after the property is set, so those made from now on are created
        // with this server's URL in place.
        ServerHelperTest.newSingletons();
        StoreRetrieveDetails.getInstance().storeStringUserDetails("language", "en");
    }

    /** What this test stored stays out of the next test class. */
    @After
    public void tearDown() throws Exception {
        // Stops the server, clears the URL and rebuilds the singletons so that nothing stored here
        // carries over.
        backend.stop();
        System.clearProperty("rinapp.server.url");
        ServerHelperTest.newSingletons();
    }

    @Test
    public void chosenCourseIsStoredAndTheRestartedLauncherAsksForSignIn() {
        SplashScreen splash = launch();
        ViewGroup courses = shown(splash).getView().findViewById(R.id.available_courses_layout);
        // Choosing the "E-mail writing" category on the splash screen stores the career EM.
        courses.findViewWithTag("E-mail writing").performClick();
        idle(1);

        assertEquals("EM", StoreRetrieveDetails.getInstance().getCurrentCareerWithNoDefault());
        assertTrue(splash.isFinishing());
        Intent restart = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        // Launches the restart intent twice, once for the failure message and once for the check;
        // the message names the fragment that was shown when it is not Login.
        assertTrue(String.valueOf(shown(launch(restart))), shown(launch(restart)) instanceof Login);
    }

    /** A signed-in user picks each course the chooser offers in turn, with the backend stand-in up. */
    @Test
    public void everyOfferedCourseOpensItsHomePageAndItsFirstLesson() {
        StoreRetrieveDetails store = StoreRetrieveDetails.getInstance();
        // Marks the user as authenticated and saves the user model to TinyDB, with career GE
        // placed at BL01.
        store.userModelComplete.setIsAuthenticated(true);
        store.userModelComplete.setFirstName("Asha");
        store.storeStringUserDetails("userName", "Asha");
        store.storeStringUserDetails("gender", "female");
        store.storeToTinyDB(StoreRetrieveDetails.modelType.user, false);
        store.setCareer("GE");
        store.storePlacedLevel("BL01");
        // The overlay_homepage flag is set in the userShown preferences before the home page is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("userShown", 0).edit().putBoolean("overlay_homepage", true).commit();
        HomePageActivity home = home(new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("tabno", 1));

        // category row, course row in its panel (none for a one-course category), career, first set
        String[][] courses = {
                {"Job-Related Courses", "Retail", "RE", "REEL01"},
                {"Job-Related Courses", "Hospitality", "HO", "HOEL01"},
                {"Job-Related Courses", "BPO", "BP", "BPIL01"},
                {"Job-Related Courses", "Healthcare", "NU", "NUEL01"},
                {"Job-Related Courses", "Food Service Retail", "FS", "FSEL01"},
                {"Job-Related Courses", "Banking & Financial Services", "BF", "BFEL01"},
                {"Interview & Job preparation", null, "IN", "INIL01"},
                {"E-mail writing", null, "EM", "EMEL01"},
                {"General English", null, "GE", "GEBL01"},
        };
        for (String[] course : courses) {
            ((ViewGroup) home.findViewById(R.id.bottomBar)).getChildAt(3).performClick();
            idle(2);
            home.findViewById(R.id.available_courses_layout).findViewWithTag(course[0]).performClick();
            idle(1);
            // Categories with a single course (null in the table) take effect on the category tap;
            // the others need the matching row of the panel tapped by its text.
            if (course[1] != null) {
                ViewGroup panel = home.findViewById(R.id.courses_add_layout);
                for (int i = 0; i < panel.getChildCount(); i++) {
                    if (((TextView) panel.getChildAt(i)).getText().toString().equals(course[1])) {
                        panel.getChildAt(i).performClick();
                    }
                }
                idle(1);
            }
            assertEquals(course[2], StoreRetrieveDetails.getInstance().getCurrentCareer());
            // Choosing a course finishes this home page and starts a new one, which is then built
            // through home().
            assertTrue(home.isFinishing());
            home = home(shadowOf(home).getNextStartedActivity());

            // The guide's submit button on the new home page leads to the tab that starts the
            // first lesson.
            home.getSupportFragmentManager().findFragmentById(R.id.fragment_container_layout).getView()
                    .findViewById(R.id.submit_guide_button).performClick();
            idle(2);
            home.getSupportFragmentManager().findFragmentById(R.id.video_container).getView().findViewById(R.id.tab1).performClick();
            idle(1);
            Intent lesson = shadowOf(home).getNextStartedActivity();
            assertEquals(ThemeActivity.class.getName(), lesson.getComponent().getClassName());
            assertEquals(course[3], lesson.getStringExtra("set_id"));
            // The lesson activity is built from that intent; after proceeding, its question must
            // contain a "____" blank, and a failure names the career code.
            ThemeActivity game = Robolectric.buildActivity(ThemeActivity.class, lesson).setup().get();
            idle(3);
            game.findViewById(R.id.proceed_fab).performClick();
            idle(5);
            assertTrue(course[2], ((TextView) game.findViewById(R.id.question_text)).getText().toString().contains("____"));
            // A fresh home page on tab 1 for the next course in the table.
            home = home(new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("tabno", 1));
        }
    }

    /**
     * Builds the home page from the intent and idles 3 seconds so its fragments are in place
     * before the caller looks them up.
     */
    private static HomePageActivity home(Intent intent) {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        idle(3);
        return home;
    }
}
