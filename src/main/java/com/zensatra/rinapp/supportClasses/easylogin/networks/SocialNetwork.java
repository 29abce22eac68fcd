package com.zensatra.rinapp.supportClasses.easylogin.networks;

import android.content.Intent;

import com.zensatra.rinapp.supportClasses.easylogin.AccessToken;
import com.zensatra.rinapp.supportClasses.easylogin.listener.OnLoginCompleteListener;

/**
 * One sign-in provider. It is connected from a successful sign-in until logout, and holds the
 * user's AccessToken meanwhile.
 */
public abstract class SocialNetwork {

    public enum Network {
        GOOGLE, FACEBOOK
    }

    protected OnLoginCompleteListener listener;
    protected AccessToken accessToken;

    public abstract Network getNetwork();

    /**
     * Handles the result of the provider's sign-in screen; other results are ignored.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    protected abstract void signOut();

    public void setListener(OnLoginCompleteListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return accessToken != null;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void logout() {
        accessToken = null;
        signOut();
    }

    protected void loginSucceeded(AccessToken token) {
        accessToken = token;
        if (listener != null) {
            listener.onLoginSuccess(getNetwork());
        }
    }

    protected void loginFailed(String message) {
        if (listener != null) {
            listener.onError(getNetwork(), message);
        }
    }
}
