package com.zensatra.rinapp.supportClasses.easylogin.listener;

import com.zensatra.rinapp.supportClasses.easylogin.networks.SocialNetwork;

/**
 * Told how a sign-in with a social network ended.
 */
public interface OnLoginCompleteListener {

    void onLoginSuccess(SocialNetwork.Network network);

    void onError(SocialNetwork.Network network, String errorMessage);
}
