/*
 * OneSignal extender service that decides, for each incoming push, whether the app displays it
 * itself. It reads title, type, data and URI from the additional data, plus the payload title and
 * body. A URI without "android:resource", or a non-empty title, type and data, makes it display
 * the notification with the app icon and a fixed accent colour and return true. In the
 * title/type/data case it first passes the fields and today's date to DbOperations.writeDb. A
 * false return leaves the push to OneSignal's default display.
 */
package com.zensatra.rinapp.notification;

import android.graphics.BitmapFactory;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.DbOperations;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalNotification extends NotificationExtenderService {
    @Override
    public boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {

        Boolean isFromBackground = false;

        OverrideSettings overrideSettings = new OverrideSettings();
        JSONObject additionalData = receivedResult.payload.additionalData;

        String uri = null;
        String title = null;
        String responses = null;
        String type = null;
        String question = null;
        String answer = null;

        // A JSONException stops reading at that key, so any later fields keep their null defaults.
        try {
            // With no additional data every field stays null and the method returns false.
            if (additionalData != null) {
                if (additionalData.has("title")) {
                    title = additionalData.getString("title");
                }
                if (additionalData.has("type")) {
                    type = additionalData.getString("type");
                }
                if (additionalData.has("data")) {
                    answer = additionalData.getString("data");
                }
                try {
                    question = receivedResult.payload.title;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    responses = receivedResult.payload.body;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (additionalData.has("URI")) {
                    uri = additionalData.getString("URI");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URI case wins and skips the database write even when title, type and data are also
        // present.
        if (uri != null && !uri.contains("android:resource")) {
            isFromBackground = true;
        } else if (title != null && !title.equals("") && answer != null && type != null && !answer.equals("") && !type.equals("")) {
            // Day-month-year with a four-digit year; Locale.US keeps the digits ASCII on every
            // device locale.
            String createdAt = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
            DbOperations dbOperations = new DbOperations(getApplicationContext());
            dbOperations.writeDb(type, title, question, responses, answer, createdAt);

            isFromBackground = true;
        }

        if (isFromBackground) {
            // OneSignal runs this extender on its own builder before showing the notification.
            overrideSettings.extender = builder -> {
                builder
                        .setSmallIcon(R.drawable.app_icon_loader)
                        .setAutoCancel(true)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_loader));

                // Parsed as base 16 through BigInteger and narrowed with intValue, which keeps the
                // low 32 bits.
                int color = new BigInteger("004EA800", 16).intValue();

                return builder.setColor(color);
            };
            displayNotification(overrideSettings);
        }

        // True tells OneSignal this service has displayed the notification, so it does not show it
        // a second time.
        return isFromBackground;
    }
}
