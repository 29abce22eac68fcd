/*
 * Runs the referral invite screen and Branch credit redemption against a local BackendServer. Each
 * test starts the server on a free port, points the "rinapp.server.url" system property at it and
 * renews the singletons, and teardown stops the server and clears the property. The invite test
 * checks that a signed-out tap shows the Login fragment and a signed-in tap opens a share chooser
 * ending in the stored link. The credits test sets Branch's credits by reflection and launches
 * SplashScreen with a data URI twice, first signed out and then signed in.
 */
package com.zensatra.rinapp.mainPackage;

import static com.zensatra.rinapp.commonClasses.ServerHelperTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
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

import java.lang.reflect.Field;
import java.time.Duration;

import backend.BackendServer;
import io.branch.referral.Branch;

/**
 * The referral invite from the side menu, and the Branch rewards that a launch with a data URI
 * asks for, through the Branch stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferralJobsTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the server take any free port, which port() then reports for the URL.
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
    public void inviteAsksASignedOutUserToSignInAndASignedInOneSharesTheInviteWithALink() {
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        referral.findViewById(R.id.invite_button).performClick();
        // Idling the main looper lets the fragment transaction that adds Login finish before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment login = referral.getSupportFragmentManager().findFragmentById(R.id.login_layout_invite);
        assertTrue(String.valueOf(login), login instanceof Login);
        assertEquals(View.VISIBLE, referral.findViewById(R.id.login_layout_invite).getVisibility());

        // The user is marked authenticated and a new activity is built, so the second tap takes
        // the share path.
        StoreRetrieveDetails.getInstance().userModelComplete.setIsAuthenticated(true);
        referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        referral.findViewById(R.id.invite_button).performClick();

        // The next started activity is a chooser that wraps the ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        String link = StoreRetrieveDetails.getInstance().getStringUserDetails("shareLink", "");
        assertTrue(text, text.startsWith("Download " + referral.getString(R.string.app_name)));
        assertTrue(link, link.startsWith("https://") && text.endsWith(" " + link));
    }

    @Test
    public void creditsOfASignedInUserAreRedeemedIntoCoinsWithANotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The private "credits" field is opened by reflection so Branch can be given 750 credits
        // directly.
        Field credits = Branch.class.getDeclaredField("credits");
        credits.setAccessible(true);
        credits.setInt(Branch.getInstance(app), 750);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rinapp://open?referrer=friend"));

        // Signed out, the credits stay with Branch.
        Robolectric.buildActivity(SplashScreen.class, link).setup();
        // Two seconds of looper time pass while signed out, after which the credits are still 750
        // and other_score is still 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StoreRetrieveDetails store = StoreRetrieveDetails.getInstance();
        assertEquals(750, credits.getInt(Branch.getInstance(app)));
        assertEquals(0, store.getIntegerProgress("other_score", 0));

        store.userModelComplete.setIsAuthenticated(true);
        Robolectric.buildActivity(SplashScreen.class, link).setup();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The signed-in launch redeems in the background, so await polls until a notification has
        // been posted.
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        Notification bonus = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Bonus coins", bonus.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You just got 750 bonus coins for referring your friends", bonus.extras.getString(Notification.EXTRA_TEXT));
        // All 750 credits become 750 coins under other_score, Branch's credits drop to 0, and
        // refCount and the user model's noReferrals both read 3.
        assertEquals(750, store.getIntegerProgress("other_score", 0));
        assertEquals(3, store.getIntegerProgress("refCount", 0));
        assertEquals(3, new Gson().toJsonTree(store.userModelComplete).getAsJsonObject().get("noReferrals").getAsInt());
        assertEquals(0, credits.getInt(Branch.getInstance(app)));
    }
}
