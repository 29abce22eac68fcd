/*
 * OneSignal open handler that routes a tapped notification or action button. Positive button ids
 * and plain body taps use the payload URI, any unrecognised button id becomes the URI itself, and
 * negative ids do nothing. remindLater stores the result in TinyDB and sets an alarm that fires
 * NotificationReminder 15 minutes later. callURI picks the target just as the handler activities
 * do, but fills the extras bundle itself. Any exception while routing falls back to opening
 * SplashScreen.
 */
package com.zensatra.rinapp.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.mainPackage.SplashScreen;
import com.zensatra.rinapp.notification.deeplinking.LessonLinkingActivity;
import com.zensatra.rinapp.supportClasses.util.TinyDB;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalNotificationOpen implements OneSignal.NotificationOpenedHandler {

    /**
     * Carries the chosen URI from notificationOpened into callURI; it is reset on each open so an
     * earlier URI cannot carry over.
     */
    private String uri = null;

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        uri = null;
        try {
            // A null or empty actionID means the body was tapped rather than a button.
            if (result.action.actionID != null && !result.action.actionID.equalsIgnoreCase("")) {
                if (result.action.actionID.equalsIgnoreCase("yes") || result.action.actionID.equalsIgnoreCase("ok") || result.action.actionID.equalsIgnoreCase("takeTest") || result.action.actionID.equalsIgnoreCase("attemptNow")) {
                    JSONObject additionalData = result.notification.payload.additionalData;
                    // Null additionalData throws here; the catch below then opens SplashScreen.
                    if (additionalData.has("URI")) {
                        uri = additionalData.getString("URI");
                    }
                    callURI(result);
                } else if (result.action.actionID.equalsIgnoreCase("no") || result.action.actionID.equalsIgnoreCase("cancel") || result.action.actionID.equalsIgnoreCase("dismiss") || result.action.actionID.equalsIgnoreCase("close")) {
                    return;
                } else if (result.action.actionID.equalsIgnoreCase("remindLater")) {
                    TinyDB tinyDb = TinyDB.getInstance();
                    tinyDb.putObject("notificationObject", result);
                    remind();
                } else {
                    uri = result.action.actionID;
                    callURI(result);
                }
            } else {
                // not from Action button
                JSONObject additionalData = result.notification.payload.additionalData;
                if (additionalData.has("URI")) {
                    uri = additionalData.getString("URI");
                }
                callURI(result);
            }
        } catch (Exception e) {
            Intent intent = new Intent(ApplicationClass.getContext(), SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ApplicationClass.getContext().startActivity(intent);
        }
    }

    private void callURI(OSNotificationOpenResult result) {
        String title = null;
        String type = null;
        String answer = null;
        Intent intent;
        Boolean isSendExtras = false;

        JSONObject additionalData = result.notification.payload.additionalData;
        Bundle bundle = new Bundle();

        intent = new Intent(ApplicationClass.getContext(), SplashScreen.class);

        if (additionalData != null) {
            try {
                // optString with a null fallback lets missing keys pass without throwing, unlike
                // the getString calls in NotificationReminder.
                bundle.putString("isFrom", additionalData.optString("isFrom", null));
                title = additionalData.optString("title", null);
                bundle.putString("title", title);
                type = additionalData.optString("type", null);
                bundle.putString("type", type);
                answer = additionalData.optString("data", null);
                bundle.putString("data", answer);
                bundle.putString("question", result.notification.payload.title);
                bundle.putString("message", result.notification.payload.body);
                // Falls back to the payload URI when the button supplied none.
                if (uri == null || uri.equalsIgnoreCase("")) {
                    if (additionalData.has("URI")) {
                        uri = additionalData.getString("URI");
                    }
                }
                if (uri != null && !uri.equalsIgnoreCase(""))
                    bundle.putString("URI", uri);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (uri != null && !uri.contains("android:resource")) {

            if (this.uri.contains("lesson")) {
                intent = new Intent(ApplicationClass.getContext(), LessonLinkingActivity.class);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.uri));
            }
            intent.setData(Uri.parse(this.uri));

            isSendExtras = true;
        } else if (title != null && !title.equals("") && answer != null && type != null && !answer.equals("") && !type.equals("")) {
            isSendExtras = true;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Without a URI or a full title/type/data set, SplashScreen opens with no extras.
        if (isSendExtras)
            intent.putExtras(bundle);
        ApplicationClass.getContext().startActivity(intent);
    }

    private void remind() {

        Intent alarmIntent = new Intent(ApplicationClass.getContext(), NotificationReminder.class);
        // Request code 0 and flags 0 give the same PendingIntent on every call, and set() replaces
        // an alarm with an equal PendingIntent, so only the latest remindLater stays pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplicationClass.getContext(), 0, alarmIntent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // 60 × 15 = 900 seconds, i.e. 15 minutes from now.
        calendar.add(Calendar.SECOND, 60 * 15);

        AlarmManager alarmManager = (AlarmManager) ApplicationClass.getContext().getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            // RTC_WAKEUP wakes the device at that wall-clock time; from API 19 on, set() lets the
            // system deliver the alarm later than asked.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

}
