/*
 * Registers three notification channels with the system notification service when the helper is
 * constructed: Questions and Reminders at high importance, General at default importance. Each
 * channel gets a blue light and the same vibration pattern. The public channel ID constants let
 * senders such as NotificationReminder post to a registered channel. NotificationChannel needs API
 * 26 or higher, so the helper may only be built on such devices.
 */
package com.zensatra.rinapp.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;

import com.zensatra.rinapp.R;

public class NotificationHelper extends ContextWrapper {

    private NotificationManager mNotificationManager;
    /**
     * IDs passed to NotificationChannel; once registered, the system keeps each channel's
     * importance even if later code asks for another.
     */
    public static final String QUESTIONS_CHANNEL = "Questions";
    public static final String REMINDERS_CHANNEL = "Reminders";
    public static final String GENERAL_CHANNEL = "General";

    /**
     * Safe to construct more than once: registering an existing channel ID only refreshes its name
     * from the string resources.
     */
    public NotificationHelper(Context context) {
        super(context);

        createNotificationChannel(QUESTIONS_CHANNEL
                ,getString(R.string.notification_channel_questions)
                ,NotificationManager.IMPORTANCE_HIGH);

        createNotificationChannel(REMINDERS_CHANNEL
                ,getString(R.string.notification_channel_reminders)
                ,NotificationManager.IMPORTANCE_HIGH);

        createNotificationChannel(GENERAL_CHANNEL
                ,getString(R.string.notification_channel_general)
                ,NotificationManager.IMPORTANCE_DEFAULT);
    }

    private void createNotificationChannel(String channel_id, String name, int importance) {
        NotificationChannel notificationChannel = new NotificationChannel(channel_id, name, importance);
        notificationChannel.setLightColor(Color.BLUE);
        // Android reads this array as alternating off and on durations in milliseconds, beginning
        // with an initial delay.
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 500, 200, 500});

        getNotificationManager().createNotificationChannel(notificationChannel);
    }

    /**
     * Looks up the service once and caches it for the three channel registrations.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

}
