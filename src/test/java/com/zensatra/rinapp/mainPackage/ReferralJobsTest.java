package com.zensatra.rinapp.mainPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ServerHelperTest;
import com.zensatra.rinapp.onboarding.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;

/**
 * The referral invite from the side menu, and the Branch rewards that a launch with a data URI
 * asks for. Branch's servers can't be reached here, so its links and rewards take their failure
 * path.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferralJobsTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("rinapp.server.url", "http://127.0.0.1:" + backend.port());
        ServerHelperTest.newSingletons();
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("rinapp.server.url");
    }

    @Test
    public void inviteAsksASignedOutUserToSignInAndASignedInOneSharesOnlyAMadeLink() throws Exception {
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        referral.findViewById(R.id.invite_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment login = referral.getSupportFragmentManager().findFragmentById(R.id.login_layout_invite);
        assertTrue(String.valueOf(login), login instanceof Login);
        assertEquals(View.VISIBLE, referral.findViewById(R.id.login_layout_invite).getVisibility());

        StoreRetrieveDetails.getInstance().userModelComplete.setIsAuthenticated(true);
        referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        referral.findViewById(R.id.invite_button).performClick();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(referral.isFinishing());
    }

    @Test
    public void launchWithALinkStillStartsTheAppWhenBranchRewardsFail() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rinapp://open?referrer=friend"));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Fragment shown = splash.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(shown), shown instanceof LanguageChooserFragment);
    }
}
