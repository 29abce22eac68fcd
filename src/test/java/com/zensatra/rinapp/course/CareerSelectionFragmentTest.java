package com.zensatra.rinapp.course;

import static com.zensatra.rinapp.mainPackage.SplashScreenTest.idle;
import static com.zensatra.rinapp.mainPackage.SplashScreenTest.launch;
import static com.zensatra.rinapp.mainPackage.SplashScreenTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ServerHelperTest;
import com.zensatra.rinapp.mainPackage.SplashScreen;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.onboarding.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Choosing the course after the language: the launcher restarts and asks the user to sign in.
 */
@RunWith(RobolectricTestRunner.class)
public class CareerSelectionFragmentTest {

    @Before
    public void setUp() throws Exception {
        ServerHelperTest.newSingletons();
        StoreRetrieveDetails.getInstance().storeStringUserDetails("language", "en");
    }

    /** What this test stored stays out of the next test class. */
    @After
    public void tearDown() throws Exception {
        ServerHelperTest.newSingletons();
    }

    @Test
    public void chosenCourseIsStoredAndTheRestartedLauncherAsksForSignIn() {
        SplashScreen splash = launch();
        ViewGroup courses = shown(splash).getView().findViewById(R.id.available_courses_layout);
        courses.findViewWithTag("E-mail writing").performClick();
        idle(1);

        assertEquals("EM", StoreRetrieveDetails.getInstance().getCurrentCareerWithNoDefault());
        assertTrue(splash.isFinishing());
        Intent restart = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        assertTrue(String.valueOf(shown(launch(restart))), shown(launch(restart)) instanceof Login);
    }
}
