// Stand-in for OneSignal 3.x's NotificationOpenedReceiver (see OneSignal.java): a tap on a shown
// message or on one of its buttons goes to the handler given to OneSignal.startInit.
package com.onesignal;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class NotificationOpenedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            OSNotification notification = new OSNotification();
            notification.payload = OSNotificationPayload.fromJson(new JSONObject(intent.getStringExtra("json_payload")));
            notification.androidNotificationId = intent.getIntExtra("androidNotificationId", 0);
            OSNotificationAction action = new OSNotificationAction();
            action.actionID = intent.getStringExtra("actionId");
            action.type = action.actionID == null ? OSNotificationAction.ActionType.Opened : OSNotificationAction.ActionType.ActionTaken;
            OSNotificationOpenResult result = new OSNotificationOpenResult();
            result.notification = notification;
            result.action = action;
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notification.androidNotificationId);
            // Only the handler is called here; unlike OneSignal, the stub never starts the app's
            // launcher activity.
            OneSignal.handleNotificationOpen(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
