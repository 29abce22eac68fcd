/*
 * Registers Google and Facebook networks with the EasyLogin singleton and starts each sign-in from
 * a bare activity. Each one then gets a cancelled result with no data, passed through
 * EasyLogin.onActivityResult. The listener collects one error per network, in the order the
 * results arrive and with no success, and neither network reports being connected afterwards.
 */
package com.zensatra.rinapp.supportClasses.easylogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.widget.LoginButton;
import com.zensatra.rinapp.supportClasses.easylogin.listener.OnLoginCompleteListener;
import com.zensatra.rinapp.supportClasses.easylogin.networks.FacebookNetwork;
import com.zensatra.rinapp.supportClasses.easylogin.networks.GoogleNetwork;
import com.zensatra.rinapp.supportClasses.easylogin.networks.SocialNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EasyLoginTest {

    @Test
    public void signInScreensAreOpenedAndTheirUnfinishedResultsReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EasyLogin easyLogin = EasyLogin.getInstance();
        easyLogin.addSocialNetwork(new GoogleNetwork(activity));
        // The permission list holds a single string, "public_profile, email", as written.
        easyLogin.addSocialNetwork(new FacebookNetwork(activity, new ArrayList<>(Collections.singletonList("public_profile, email"))));
        List<String> results = new ArrayList<>();
        OnLoginCompleteListener listener = new OnLoginCompleteListener() {
            @Override
            public void onLoginSuccess(SocialNetwork.Network network) {
                results.add(network + " success");
            }

            @Override
            public void onError(SocialNetwork.Network network, String errorMessage) {
                results.add(network + " error");
            }
        };

        // getSocialNetwork returns the registered instance, cast to its class. Google's
        // requestLogin starts a screen for a result, which the shadow activity records along with
        // its request code.
        GoogleNetwork google = (GoogleNetwork) easyLogin.getSocialNetwork(SocialNetwork.Network.GOOGLE);
        google.requestLogin(listener);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(signIn);
        // The user backs out of Google's screen: the activity hands the empty result to EasyLogin.
        easyLogin.onActivityResult(signIn.requestCode, Activity.RESULT_CANCELED, null);

        FacebookNetwork facebook = (FacebookNetwork) easyLogin.getSocialNetwork(SocialNetwork.Network.FACEBOOK);
        LoginButton button = new LoginButton(activity);
        facebook.requestLogin(button, listener);
        // The request code is the one the Facebook SDK assigns to login results. With
        // RESULT_CANCELED and no data, it produces "FACEBOOK error" for the listener given to
        // requestLogin with the LoginButton.
        easyLogin.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null);

        assertEquals(List.of("GOOGLE error", "FACEBOOK error"), results);
        assertFalse(google.isConnected());
        assertFalse(facebook.isConnected());
    }
}
