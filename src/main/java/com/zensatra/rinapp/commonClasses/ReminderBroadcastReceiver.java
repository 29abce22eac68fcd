/*
 * Schedules a daily reminder alarm and turns each alarm broadcast into a lesson notification.
 * Creating the receiver, through getInstance or by the system for each broadcast, runs setTime,
 * which arms a repeating alarm aimed at this same class. onReceive checks the notification
 * setting, the current set id, the time of day and the last notified day. Only then does it read
 * the lesson text from DatabaseHelper and post the notification. Both methods read the time from
 * the notif_time preference.
 */
package com.zensatra.rinapp.commonClasses;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.mainPackage.SplashScreen;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;

import java.util.Calendar;

public class ReminderBroadcastReceiver extends BroadcastReceiver {
    /**
     * Lazily created by getInstance; because the constructor arms the alarm, the first getInstance
     * call schedules the reminder.
     */
    static ReminderBroadcastReceiver instance = null;
    public ReminderBroadcastReceiver(){
        this.setTime();
    }
    public static ReminderBroadcastReceiver getInstance(){
        if(instance == null){
            instance = new ReminderBroadcastReceiver();

        }
        return instance;
    }

    public void setTime(){
        Context context = ApplicationClass.getContext();
        AlarmManager manager=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences pref = context.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        Intent intent = new Intent(context, ReminderBroadcastReceiver.class);
        // Request code 0, the same intent and FLAG_UPDATE_CURRENT on every call, so the same
        // PendingIntent is reused and each setRepeating replaces the earlier alarm instead of
        // adding another.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // Expects HH:mm; a missing colon or a non-numeric part makes the parsing below throw.
        // Worked example: the default 25:00 gives hour 25, which is mapped to 19, so the reminder
        // is set for 19:00.
        String time = pref.getString("notif_time", "25:00");
        String[] split = time.split(":");
        int hour = Integer.parseInt(split[0]);
        int minute = Integer.parseInt(split[1]);
        int hour24hrs = hour;
        if(hour==25)
            hour24hrs =19;
        // Today at that time, or tomorrow once it has passed (a past time would fire right away,
        // and each broadcast's new receiver would arm it again).
        calendar.set(Calendar.HOUR_OF_DAY, hour24hrs);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds keep their current values. Worked example: at 20:30 a 19:00
        // target is already before now, so one day is added.
        if (calendar.before(Calendar.getInstance()))
            calendar.add(Calendar.DATE, 1);
        if (manager != null) {
            // Wakes the device and repeats every INTERVAL_DAY from the first trigger.
            manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = context.getSharedPreferences("userSettings", Context.MODE_PRIVATE);
        SharedPreferences detailsPreferences = context.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        //check if the user has set / willing for notifications.
        boolean prompt = preferences.getBoolean("prompt", true);

        if(prompt){
            //get current set id
            String career = detailsPreferences.getString("career", "GE"); //Setting default as GE
            // The key is built from the career, GE_setId by default; with no set id there is no
            // lesson to remind about, so nothing is shown.
            String currentSetId = detailsPreferences.getString(career+"_setId", "");

            if(currentSetId==null || currentSetId.equals(""))
                return;

            String time = detailsPreferences.getString("notif_time", "25:00");
            String[] split = time.split(":");
            //check time first
            int hour = Integer.parseInt(split[0]);
            int hour24hrs = hour;
            if(hour==25)
                hour24hrs =19;


            int minute = Integer.parseInt(split[1]);
            Calendar calendar = Calendar.getInstance();
            int hourNow = calendar.get(Calendar.HOUR_OF_DAY);
            int minuteNow = calendar.get(Calendar.MINUTE);
            // The day key is the sum of day of month, zero-based month and year, and it is
            // compared with the value stored at the last notification.
            int dateNow = calendar.get(Calendar.DATE) + calendar.get(Calendar.MONTH) + calendar.get(Calendar.YEAR);
            // Worked example: a 19:00 setting is 1140 minutes; at 19:05 the current 1145 passes,
            // while at 18:59 the method returns.
            int lastNotifDate = preferences.getInt("lastNotifDate", 0);
            // Any time at or after the set time today passes. The stored
            // value allows at most one notification per computed day.
            if(hourNow*60+minuteNow >= hour24hrs*60+minute && lastNotifDate!=dateNow){
                //set last notification date as today's date
                preferences.edit().putInt("lastNotifDate", dateNow).apply();
            }
            else
                return;
            // At least two strings, the lesson name and its content, are needed; otherwise the
            // generic title and empty text are kept.
            String[] strings = DatabaseHelper.getSimpleInstance().getDailyReminderInfo(currentSetId);
            String title = "Let's learn!";
            String content="";
            if(strings!=null && strings.length>=2) {
                title = context.getString(R.string.todays_lesson) + " " + strings[0];
                content = "Today you'll learn: " + strings[1];
            }
            Notification.Builder builder =
                    new Notification.Builder(context)
                            .setSmallIcon(R.drawable.app_icon_loader)
                            .setContentTitle(title)
                            .setAutoCancel(true)
                            .setContentText(content);
            // Android O and later need a channel id, so Reminders is set only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("Reminders");
            }
            Intent targetIntent = new Intent(context, SplashScreen.class);
            // Tapping opens SplashScreen, and auto-cancel removes the notification on that tap.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            Notification n = new Notification.BigTextStyle(builder)
                    .bigText(content).build();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // The id is the current time cut to an int, so each notification gets its own id and
            // does not replace an earlier one.
            notificationManager.notify((int) System.currentTimeMillis(), n);
        }



    }
}
