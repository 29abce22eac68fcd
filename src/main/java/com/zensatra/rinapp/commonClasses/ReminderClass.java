/*
 * Handles a snooze-style broadcast: it dismisses the current notification, closes the notification
 * shade and schedules a NotificationReminder broadcast 15 minutes later.
 */
package com.zensatra.rinapp.commonClasses;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.notification.NotificationReminder;

import java.util.Calendar;

public class ReminderClass extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(R.id.notification_id);
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        remind();
    }

    //The method will show a notification after 15 mins.
    public void remind() {
        Log.w("push", "inside remind method");
        Intent myIntent = new Intent(ApplicationClass.getContext(), NotificationReminder.class);
        // Request code 0 with no flags, so repeated calls match the same PendingIntent and the
        // one-shot alarm set here replaces the earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplicationClass.getContext(), 0, myIntent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // 900 seconds from now, which is 15 minutes.
        calendar.add(Calendar.SECOND, 900);
        AlarmManager alarmManager = (AlarmManager) ApplicationClass.getContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            //AlarmManager.RTC_WAKEUP wakes up the device when it goes into a sleep.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

    }

}
