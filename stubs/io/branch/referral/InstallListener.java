// Stand-in for Branch's install-referrer receiver (io.branch.referral.InstallListener): logs the
// referrer of an INSTALL_REFERRER broadcast; with no Branch server, no install is attributed.
package io.branch.referral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            Log.i("BranchSDK", "install referrer " + intent.getStringExtra("referrer"));
        }
    }
}
