// Stand-in for Branch's link and referral SDK (io.branch.referral.Branch; the served library
// reaches only Branch's servers, which can't be had here). Links are made on the device (see
// BranchUniversalObject); a session hands back the query parameters of the link that opened the
// app, none for a plain open; reward credits are the balance of this install's user, which only a
// friend's install through a link would raise: none does here, so it stays 0.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchReferralStateChangedListener {
        void onStateChanged(boolean changed, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    private static Branch instance;

    /** The user's credit balance, as Branch's server would hold it. */
    private int credits;
    /** The balance as last loaded, which getCredits reports. */
    private int loadedCredits;

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static Branch getInstance(Context context) {
        return getAutoInstance(context);
    }

    public void initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        Map<String, String> params = new HashMap<>();
        if (data != null && data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) {
                params.put(name, data.getQueryParameter(name));
            }
        }
        callback.onInitFinished(new JSONObject(params), null);
    }

    public void loadRewards(BranchReferralStateChangedListener callback) {
        boolean changed;
        synchronized (this) {
            changed = loadedCredits != credits;
            loadedCredits = credits;
        }
        callback.onStateChanged(changed, null);
    }

    public synchronized int getCredits() {
        return loadedCredits;
    }

    /**
     * Takes up to count credits off the balance; getCredits shows it from the next loadRewards,
     * as after the server's answer.
     */
    public synchronized void redeemRewards(int count) {
        credits -= Math.max(0, Math.min(count, credits));
    }
}
