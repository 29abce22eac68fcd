/*
 * Launches the app through SplashScreenTest.launch with the language already chosen and the video
 * app installed. It then checks that the intro video is marked as shown and that career selection
 * comes next. setUp and tearDown both reset the singletons, so stored details neither come in from
 * nor carry over to other test classes.
 */
package com.zensatra.rinapp.commonClasses;

import static com.zensatra.rinapp.mainPackage.SplashScreenTest.launch;
import static com.zensatra.rinapp.mainPackage.SplashScreenTest.shown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.zensatra.rinapp.course.CareerSelectionFragment;
import com.zensatra.rinapp.mainPackage.SplashScreen;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The intro video after the language choice, on a device with the YouTube app.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoFragmentTest {
    private StoreRetrieveDetails store;

    @Before
    public void setUp() throws Exception {
        ServerHelperTest.newSingletons();
        store = StoreRetrieveDetails.getInstance();
        store.storeStringUserDetails("language", "en");
        // Installing this package in the shadow package manager makes it visible to the package
        // lookups the app makes.
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        youtube.applicationInfo = new ApplicationInfo();
        youtube.applicationInfo.packageName = youtube.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);
    }

    /** What this test stored stays out of the next test class. */
    @After
    public void tearDown() throws Exception {
        ServerHelperTest.newSingletons();
    }

    @Test
    public void introVideoPlaysThroughAndTheCourseChoiceFollows() {
        // The flag must start false, so the later true can only come from this launch.
        assertFalse(store.getBooleanCompletion("intro_video_shown"));
        SplashScreen splash = launch();
        assertTrue(store.getBooleanCompletion("intro_video_shown"));
        // The assertion message prints whatever is shown, so a failure names the screen that came
        // up instead.
        assertTrue(String.valueOf(shown(splash)), shown(splash) instanceof CareerSelectionFragment);
    }
}
