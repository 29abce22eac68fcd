/*
 * Google sign-in for the SocialNetwork base. requestLogin stores the listener and opens Google's
 * sign-in screen under REQUEST_CODE, and the hosting activity has to pass its onActivityResult
 * calls on to this class so the chosen account can be read back. A successful result becomes an
 * AccessToken with Google's id, display name, email and photo address, handed to loginSucceeded.
 * An ApiException is logged and reported through loginFailed. The client built in the constructor
 * serves both the sign-in intent and signOut.
 */
package com.zensatra.rinapp.supportClasses.easylogin.networks;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.zensatra.rinapp.supportClasses.easylogin.AccessToken;
import com.zensatra.rinapp.supportClasses.easylogin.listener.OnLoginCompleteListener;

import timber.log.Timber;

/**
 * Google sign-in: opens Google's account screen and turns the chosen account into an AccessToken.
 */
public class GoogleNetwork extends SocialNetwork {

    /**
     * onActivityResult ignores results under any other request code, so another screen started by
     * the same activity with 9001 would have its result read as a sign-in.
     */
    static final int REQUEST_CODE = 9001;

    private final Activity activity;
    private final GoogleSignInClient client;

    public GoogleNetwork(Activity activity) {
        this.activity = activity;
        // requestEmail on top of DEFAULT_SIGN_IN is what lets account.getEmail() return an address
        // later.
        client = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build());
    }

    @Override
    public Network getNetwork() {
        return Network.GOOGLE;
    }

    public void requestLogin(OnLoginCompleteListener listener) {
        setListener(listener);
        activity.startActivityForResult(client.getSignInIntent(), REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which sends
            // control to the catch.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            loginSucceeded(new AccessToken(AccessToken.Platform.GOOGLE, account.getId(), account.getDisplayName(),
                    account.getEmail(), null, account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null));
        } catch (ApiException e) {
            Timber.e(e);
            loginFailed(e.getMessage());
        }
    }

    @Override
    protected void signOut() {
        client.signOut();
    }
}
