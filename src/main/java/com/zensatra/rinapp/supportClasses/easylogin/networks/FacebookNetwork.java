package com.zensatra.rinapp.supportClasses.easylogin.networks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.zensatra.rinapp.supportClasses.easylogin.AccessToken;
import com.zensatra.rinapp.supportClasses.easylogin.listener.OnLoginCompleteListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook sign-in through the SDK's LoginButton; after the login the user's profile is read from
 * the Graph API into an AccessToken.
 */
public class FacebookNetwork extends SocialNetwork {

    private static final String PROFILE_FIELDS = "id,name,email,gender,picture.type(large)";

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

    private void readProfile(com.facebook.AccessToken facebookToken) {
        GraphRequest request = GraphRequest.newMeRequest(facebookToken, (object, response) -> {
            if (object == null) {
                loginFailed(response != null && response.getError() != null ? response.getError().getErrorMessage() : "No profile");
                return;
            }
            JSONObject picture = object.optJSONObject("picture");
            JSONObject pictureData = picture != null ? picture.optJSONObject("data") : null;
            loginSucceeded(new AccessToken(AccessToken.Platform.FACEBOOK, object.optString("id", facebookToken.getUserId()),
                    object.optString("name", null), object.optString("email", null), object.optString("gender", null),
                    pictureData != null ? pictureData.optString("url", null) : null));
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", PROFILE_FIELDS);
        request.setParameters(parameters);
        request.executeAsync();
    }
}
