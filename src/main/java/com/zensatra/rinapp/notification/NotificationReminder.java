/*
 * Broadcast receiver that the remind-later alarm set by OneSignalNotificationOpen fires. It loads
 * the OneSignal open result stored in TinyDB under "notificationObject" and rebuilds that
 * notification from its title, body, additional data and action buttons. It posts the notification
 * under R.id.notification_id, replacing any other notification that uses the same id. Tapping the
 * body goes to NotificationHandler, and positive buttons reuse that same pending intent. Negative
 * buttons broadcast to CancelReceiver, remindLater saves the result again and broadcasts to
 * ReminderClass, and any other button id is opened as a URI through NotificationClickHandler.
 */
package com.zensatra.rinapp.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.CancelReceiver;
import com.zensatra.rinapp.commonClasses.ReminderClass;
import com.zensatra.rinapp.supportClasses.util.TinyDB;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReminder extends BroadcastReceiver {
    /**
     * Stays null unless the payload has a URI key; the body intent then carries a null uriString.
     */
    String uri = null;

    @Override
    public void onReceive(Context context, Intent i) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Milliseconds cast to int keep only the low 32 bits; the value only serves as a request
        // code so this reminder's pending intents differ from earlier ones.
        int iUniqueId = (int) System.currentTimeMillis();

        TinyDB tinyDB = TinyDB.getInstance();
        // A result must already be stored under this key, because the lines below dereference it
        // without a null check.
        OSNotificationOpenResult result = tinyDB.getObject("notificationObject", OSNotificationOpenResult.class);

        JSONObject additionalData = result.notification.payload.additionalData;

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.app_icon_loader)
                .setContentTitle(result.notification.payload.title)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setLargeIcon(BitmapFactory.decodeResource(ApplicationClass.getContext().getResources(), R.drawable.app_icon_loader))
                .setContentText(result.notification.payload.body);

        List<OSNotificationPayload.ActionButton> actionButtons = result.notification.payload.actionButtons;

        // From Android O, a notification with no channel is not shown; GENERAL_CHANNEL must
        // already be registered through NotificationHelper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NotificationHelper.GENERAL_CHANNEL);
        }

        if (additionalData != null) {
            if (additionalData.has("URI")) {
                try {
                    uri = additionalData.getString("URI");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // "body" selects NotificationHandler as the target.
        Intent bodyIntent = getNewIntent(result, "body");
        bodyIntent.putExtra("uriString", uri);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending intent with
        // these.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, iUniqueId, bodyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);

        for (OSNotificationPayload.ActionButton actionButton : actionButtons) {
            // Positive ids reuse the body's pending intent, so pressing them acts like tapping the
            // notification.
            if (actionButton.id.equalsIgnoreCase("yes") || actionButton.id.equalsIgnoreCase("ok") || actionButton.id.equalsIgnoreCase("attemptNow") || actionButton.id.equalsIgnoreCase("takeTest")) {
                builder.addAction(0, actionButton.text, pendingIntent);
            } else if (actionButton.id.equalsIgnoreCase("no") || actionButton.id.equalsIgnoreCase("cancel") || actionButton.id.equalsIgnoreCase("dismiss") || actionButton.id.equalsIgnoreCase("close")) {
                Intent broadcastIntent = new Intent(ApplicationClass.getContext(), CancelReceiver.class);
                PendingIntent actionIntent = PendingIntent.getBroadcast(ApplicationClass.getContext(), iUniqueId, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(0, actionButton.text, actionIntent);
            } else if (actionButton.id.equalsIgnoreCase("remindLater")) {
                // Stores the result again so the next alarm can rebuild the same notification.
                tinyDB.putObject("notificationObject", result);
                Intent broadcastIntent = new Intent(ApplicationClass.getContext(), ReminderClass.class);
                PendingIntent actionIntent = PendingIntent.getBroadcast(ApplicationClass.getContext(), iUniqueId, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(0, actionButton.text, actionIntent);
            } else {
                // Any other id is treated as a URI and passed as uriString to
                // NotificationClickHandler.
                Intent actionIntent = getNewIntent(result, "");
                actionIntent.putExtra("uriString", actionButton.id);
                PendingIntent pIntent = PendingIntent.getActivity(context, iUniqueId + actionButton.id.hashCode(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(0, actionButton.text, pIntent);
            }
        }

        // BigTextStyle shows the full body when the notification is expanded.
        Notification notification = new Notification.BigTextStyle(builder)
                .bigText(result.notification.payload.body)
                .setBigContentTitle(result.notification.payload.title)
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // A fixed id, so it replaces the previous notification and is the same id the handler
        // activities cancel.
        notificationManager.notify(R.id.notification_id, notification);

    }

    /**
     * Chooses NotificationHandler for "body" and NotificationClickHandler for any other value,
     * then copies payload fields into the extras. getString throws when title, type or data is
     * missing, so the bundle keeps only the keys put before the missing one.
     */
    private Intent getNewIntent(OSNotificationOpenResult result, String from) {
        Intent intent;
        JSONObject additionalData = result.notification.payload.additionalData;
        Bundle bundle = new Bundle();
        if (from.equalsIgnoreCase("body")) {
            intent = new Intent(ApplicationClass.getContext(), NotificationHandler.class);
        } else {
            intent = new Intent(ApplicationClass.getContext(), NotificationClickHandler.class);
        }
        if (additionalData != null) {
            try {
                bundle.putString("isFrom", additionalData.optString("isFrom", null));
                bundle.putString("title", additionalData.getString("title"));
                bundle.putString("type", additionalData.getString("type"));
                bundle.putString("data", additionalData.getString("data"));
                bundle.putString("question", result.notification.payload.title);
                bundle.putString("message", result.notification.payload.body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);

        return intent;
    }
}
