package com.zensatra.rinapp.supportClasses.easylogin;

import android.content.Intent;

import com.zensatra.rinapp.supportClasses.easylogin.networks.SocialNetwork;

import java.util.EnumMap;
import java.util.Map;

/**
 * The app's sign-in networks, one per kind, and the hand-off of sign-in results to them.
 */
public class EasyLogin {

    private static EasyLogin instance;

    private final Map<SocialNetwork.Network, SocialNetwork> networks = new EnumMap<>(SocialNetwork.Network.class);

    private EasyLogin() {
    }

    public static synchronized void initialize() {
        if (instance == null) {
            instance = new EasyLogin();
        }
    }

    public static synchronized EasyLogin getInstance() {
        initialize();
        return instance;
    }

    public void addSocialNetwork(SocialNetwork network) {
        networks.put(network.getNetwork(), network);
    }

    /**
     * The network of that kind, or null when none was added.
     */
    public SocialNetwork getSocialNetwork(SocialNetwork.Network network) {
        return networks.get(network);
    }

    /**
     * Signs every network out, so the next sign-in starts afresh.
     */
    public void resetPrefs() {
        for (SocialNetwork network : networks.values()) {
            network.logout();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SocialNetwork network : networks.values()) {
            network.onActivityResult(requestCode, resultCode, data);
        }
    }
}
