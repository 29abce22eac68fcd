package com.zensatra.rinapp.supportClasses.easylogin.networks;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.zensatra.rinapp.supportClasses.easylogin.AccessToken;
import com.zensatra.rinapp.supportClasses.easylogin.listener.OnLoginCompleteListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook sign-in through the SDK's LoginButton; the login result is turned into an AccessToken
 * without a further request to Facebook.
 */
public class FacebookNetwork extends SocialNetwork {

    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private final List<String> permissions = new ArrayList<>();

    /**
     * An entry may name several permissions separated by commas.
     */
    public FacebookNetwork(Activity activity, List<String> permissions) {
        for (String entry : permissions) {
            for (String permission : entry.split(",")) {
                if (!permission.trim().isEmpty()) {
                    this.permissions.add(permission.trim());
                }
            }
        }
    }

    @Override
    public Network getNetwork() {
        return Network.FACEBOOK;
    }

    /**
     * Prepares the button that the user has pressed; the button itself opens Facebook's login.
     */
    public void requestLogin(LoginButton button, OnLoginCompleteListener listener) {
        setListener(listener);
        button.setPermissions(permissions);
        button.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                readProfile(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                loginFailed("Login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                loginFailed(error.getMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void signOut() {
        LoginManager.getInstance().logOut();
    }

    /**
     * The account from the login result: the token's user id, with the name of the profile the SDK
     * holds for that user, if it holds one; email, gender and picture stay null.
     */
    private void readProfile(com.facebook.AccessToken facebookToken) {
        Profile profile = Profile.getCurrentProfile();
        if (profile != null && !facebookToken.getUserId().equals(profile.getId())) {
            profile = null;
        }
        loginSucceeded(new AccessToken(AccessToken.Platform.FACEBOOK, facebookToken.getUserId(),
                profile != null ? profile.getName() : null, null, null, null));
    }
}
