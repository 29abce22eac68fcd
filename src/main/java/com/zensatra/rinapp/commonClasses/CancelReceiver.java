/*
 * Broadcast receiver that removes the notification posted under R.id.notification_id and
 * broadcasts ACTION_CLOSE_SYSTEM_DIALOGS.
 */
package com.zensatra.rinapp.commonClasses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.zensatra.rinapp.R;

public class CancelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //remove notification if button clicked

        NotificationManagerCompat managerCompat = NotificationManagerCompat.from (context);
        // Cancel matches only a notification posted with this same id and no tag.
        managerCompat.cancel (R.id.notification_id);
        //close the android notification drawer
        context.sendBroadcast (new Intent (Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
