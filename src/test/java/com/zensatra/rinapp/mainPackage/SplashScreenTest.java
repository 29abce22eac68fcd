/*
 * Drives SplashScreen through its intro on Robolectric's main looper against a local
 * BackendServer, and offers the launch, shown and idle helpers that other launcher tests import.
 * Setup starts the server, sets the URL property and renews the singletons, and teardown undoes
 * all three. The tests cover a fresh install routing to LanguageChooserFragment, back during the
 * intro routing nowhere, and a recreate during the intro starting HomePageActivity exactly once.
 */
package com.zensatra.rinapp.mainPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ServerHelperTest;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.skeleton.HomePageActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import backend.BackendServer;

/**
 * App start on a fresh install: the launcher runs its intro and opens the language chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("rinapp.server.url", "http://127.0.0.1:" + backend.port());
        ServerHelperTest.newSingletons();
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        System.clearProperty("rinapp.server.url");
        ServerHelperTest.newSingletons();
    }

    @Test
    public void freshInstallOpensTheLanguageChooser() {
        Fragment shown = shown(launch());
        assertTrue(String.valueOf(shown), shown instanceof LanguageChooserFragment);
    }

    @Test
    public void backDuringTheIntroLeavesWithoutRouting() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Back is pressed half a second into the intro, then five more seconds pass, and the
        // container must still be empty.
        idle(0.5);
        splash.onBackPressed();
        idle(5);
        assertNull(String.valueOf(shown(splash)), shown(splash));
    }

    @Test
    public void turningThePhoneDuringTheIntroOpensHomeOnce() {
        HomePageActivityTest.signedIn("GE", "BL01");
        // recreate rebuilds the activity mid-intro, and the second getNextStartedActivity
        // returning null proves HomePageActivity was started only once.
        Robolectric.buildActivity(SplashScreen.class).setup().recreate();
        idle(5);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(HomePageActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getNextStartedActivity());
    }

    /** Starts the launcher as Android does and lets its intro run until it has routed the user. */
    public static SplashScreen launch() {
        return launch(null);
    }

    /** The launcher started with that intent, e.g. the one it restarts itself with. */
    public static SplashScreen launch(Intent intent) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        // Five seconds of looper time is what these helpers give the intro to route the user.
        idle(5);
        return splash;
    }

    /** The screen that SplashScreen shows in its container. */
    public static Fragment shown(FragmentActivity activity) {
        // Returns null while nothing has been placed in R.id.container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static void idle(double seconds) {
        // Seconds are turned into whole milliseconds, e.g. 0.5 becomes 500, and the long cast
        // drops any fraction of a millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }
}
