// Stand-in for Google Analytics' CampaignTrackingReceiver (not served here): logs the install
// referrer of an INSTALL_REFERRER broadcast.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            Log.i("GAv4", "campaign " + intent.getStringExtra("referrer"));
        }
    }
}
