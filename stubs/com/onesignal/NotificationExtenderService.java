// Stand-in for OneSignal 3.x's NotificationExtenderService (see OneSignal.java). It is started
// with the message, in OneSignal's format, as a JSON string in the extra "json_payload".
// onNotificationProcessing decides: false shows the message as it is; true shows nothing unless
// the subclass called displayNotification (with its own changes to the notification).
package com.onesignal;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

public abstract class NotificationExtenderService extends IntentService {

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
        public Integer androidNotificationId;
    }

    private static final String CHANNEL_ID = "fcm_fallback_notification_channel";

    private String currentMessage;
    private OSNotificationPayload currentPayload;

    public NotificationExtenderService() {
        super("NotificationExtenderService");
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getStringExtra("json_payload") == null) return;
        try {
            currentMessage = intent.getStringExtra("json_payload");
            currentPayload = OSNotificationPayload.fromJson(new JSONObject(currentMessage));
            OSNotificationReceivedResult result = new OSNotificationReceivedResult();
            result.payload = currentPayload;
            // isAppInFocus stays false for every message in this stub, whereas OneSignal sets it
            // from the app's state.
            result.restoring = intent.getBooleanExtra("restoring", false);
            if (!onNotificationProcessing(result)) {
                displayNotification(new OverrideSettings());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bare notification id, whereas OneSignal returns an OSNotificationDisplayedResult
     * holding it; without an id in the settings, the clock's low 31 bits give one.
     */
    protected int displayNotification(OverrideSettings overrideSettings) {
        Context context = getApplicationContext();
        int id = overrideSettings.androidNotificationId != null ? overrideSettings.androidNotificationId
                : (int) (System.currentTimeMillis() & 0x7fffffff);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(currentPayload.title)
                .setContentText(currentPayload.body)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info)
                .setContentIntent(openIntent(context, id, null));
        if (currentPayload.actionButtons != null) {
            for (OSNotificationPayload.ActionButton button : currentPayload.actionButtons) {
                // Buttons get no icon (resource 0) in this stub.
                builder.addAction(0, button.text, openIntent(context, id, button.id));
            }
        }
        if (overrideSettings.extender != null) {
            builder.extend(overrideSettings.extender);
        }
        manager.notify(id, builder.build());
        return id;
    }

    private PendingIntent openIntent(Context context, int notificationId, String actionId) {
        Intent intent = new Intent(context, NotificationOpenedReceiver.class)
                .putExtra("json_payload", currentMessage)
                .putExtra("androidNotificationId", notificationId);
        if (actionId != null) intent.putExtra("actionId", actionId);
        int requestCode = (notificationId + (actionId == null ? "" : actionId)).hashCode();
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
