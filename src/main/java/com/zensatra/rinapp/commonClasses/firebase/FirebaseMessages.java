/*
 * Receives FCM data messages and either does housekeeping or posts a notification.
 * onMessageReceived keeps the message's data map in the static field data. Messages that carry a
 * status go through a switch on type, which deletes uploaded zips, drops a test id from TinyDB
 * lists or retries a failed audio upload. Every other message becomes a notification, after a
 * question row is saved through DbOperations when the fields allow. sendNotification builds the
 * tap intent from the URI field, adds the shared data map as extras and posts on a channel chosen
 * from the message.
 */
package com.zensatra.rinapp.commonClasses.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.DbOperations;
import com.zensatra.rinapp.commonClasses.StaticFunctions;
import com.zensatra.rinapp.mainPackage.SplashScreen;
import com.zensatra.rinapp.notification.deeplinking.LessonLinkingActivity;
import com.zensatra.rinapp.supportClasses.util.TinyDB;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Handles FCM data messages. Messages with a status field trigger file cleanup or list removal;
 * the rest are stored and shown as notifications. FCM hands all its events to the one service
 * that takes MESSAGING_EVENT, so this one also takes the new token.
 */
public class FirebaseMessages extends MyFirebaseInstanceIdService {

    Context context;
    /**
     * The field is static and is replaced on every received message. sendNotification reads it for
     * extras, so any caller of that static method attaches the last received message's data, or an
     * empty Bundle if none has arrived yet.
     */
    static Map<String,String> data;

    public FirebaseMessages() {
    }

    /**
     * Each entry is copied as a string extra. A null map gives an empty Bundle, so
     * sendNotification can run before any message has set data.
     */
    private static Bundle convertMap(Map<String, String> map) {
        Bundle b = new Bundle(map != null ? map.size() : 0);
        if (map != null) {
            for (Map.Entry<String, String> item : map.entrySet()) {
                b.putString(item.getKey(), item.getValue());
            }
        }
        return b;
    }

    /**
     * By default a tap opens SplashScreen. A non-null clickAction without "android:resource" is
     * set as the intent's data URI, and if it also contains "lesson" the target becomes
     * LessonLinkingActivity. For example, a URI containing "lesson" opens LessonLinkingActivity
     * with that URI, while a null clickAction opens SplashScreen with extras only.
     */
    public static void sendNotification(Context context, String title, String messageBody, String clickAction, String typeNotification) {
        Intent intent = new Intent(context, SplashScreen.class);

        if (clickAction != null && !clickAction.contains("android:resource")) {

            if (clickAction.contains("lesson")) {
                intent =  new Intent(context, LessonLinkingActivity.class);
            }
            intent.setData(Uri.parse(clickAction));
        }

        intent.putExtras(convertMap(data));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification uses request code 0, so FLAG_UPDATE_CURRENT overwrites the extras of
        // any earlier pending intent. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification.Builder notificationBuilder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.app_icon_loader)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.app_icon_loader))
                .setContentTitle(title)
                .setContentText(messageBody)
                .setStyle(new Notification.BigTextStyle().bigText(messageBody))
                .setAutoCancel(true)
                .setLights(Color.BLUE, 500, 500)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        // On Android O and later the notification goes to the channel whose id equals
        // typeNotification; from onMessageReceived that is "Questions", "General" or "Reminders".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(typeNotification);
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // The id is fixed at 0, so each new notification replaces the one already shown
            // instead of stacking.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            if(message==null)return;
            data = message.getData();
            Log.w("not", "notification received");

            if (data.containsKey("kochava")) {
                Log.w("not", "notification contains kochava");
                Bundle kochavaExtras = new Bundle();

                kochavaExtras.putString("kochava", data.get("kochava"));
                Log.w("not", "notification bundle " + kochavaExtras);
            }

            // Assigned before both branches below, because the file cleanup and sendNotification
            // both use it.
            context = getApplicationContext();
            Log.w("remote message",""+message);

            if (data != null) {
                String title = data.get("title");
                String body = data.get("message");
                String type = data.get("type");
                String question = data.get("question");
                String answer = data.get("data");
                String isFrom = data.get("isFrom");

                String intent_action = data.get("URI");
                // The date is formatted day-month-year with a US locale so the digits stay the
                // same on every device, and it is stored with question rows.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "dd-MM-yyyy", Locale.US);
                Date now = new Date();
                String date = sdf.format(now);

                // When the data map has no "message", the body falls back to the notification
                // payload, if the message has one.
                if (body == null) {
                    if (message.getNotification() != null)
                        body = message.getNotification().getBody();
                }

                String status = data.get("status");
                String testID = data.get("test_id");

                // A status marks a housekeeping message, and none of these cases posts a
                // notification. If type is missing, the switch on a null string throws, and the
                // catch below logs it.
                if (status != null) {
                    switch (data.get("type")) {

                        // Only a "success" status deletes the local zip named after test_id; any
                        // other status leaves it on disk.
                        case "fileupload":
                            if (status.equals("success")) {
                                // On success, delete the local zensatra_<test_id>.zip from the files
                                // directory.
                                File file = new File(context.getFilesDir().getAbsolutePath() + "/zensatra_" + testID + ".zip");
                                if (file.exists())
                                    file.delete();
                            }
                            break;

                        // Drops test_id from the certificate list kept by TinyDB.
                        case "remove_obj_certificate":
                            TinyDB.getInstance().removeFromCertificateList(testID);
                            break;

                        // Drops test_id from the paid list kept by TinyDB.
                        case "remove_obj_payment":
                            TinyDB.getInstance().removeFromPaidList(testID);
                            break;

                        // The level field names the folder that holds audio.zip. Success deletes
                        // that zip, and any other status hands the folder to StaticFunctions to
                        // upload again.
                        case "audiofileupload":
                            String audioZip = data.get("level");
                            if (status.equals("success")) {
                                File file = new File(getFilesDir().getAbsolutePath() + "/" + audioZip + "/audio.zip");
                                if (file.exists())
                                    file.delete();
                            } else {
                                StaticFunctions.uploadFailedAudioFilesToS3(context, audioZip);
                            }
                            break;
                    }

                } else {

                    // A notification needs a non-empty body and a non-empty data map, and no data
                    // value may equal "SupportKit"; otherwise the message is dropped silently.
                    if (body != null && !body.equals("") && !data.isEmpty() && !data.containsValue("SupportKit")) {
                        String typeNotification;

                        // Only a message with title, answer and type all non-empty is saved as a
                        // question row, stamped with today's date; question itself may be null.
                        if (title != null && !title.equals("") && answer != null && type != null &&
                                !answer.equals("") && !type.equals("")) {
                            DbOperations dbOperations = new DbOperations(getApplicationContext());
                            dbOperations.writeDb(type, title, question, body, answer, date);
                            typeNotification = "Questions";
                        } else typeNotification = "General";

                        // A reminder marker in isFrom or type overrides the channel, even after a
                        // question row was saved, so that row still exists but the notification
                        // goes to "Reminders".
                        if ((isFrom != null && isFrom.equalsIgnoreCase("reminder")) || (type != null && type.equalsIgnoreCase("reminder"))) {
                            typeNotification = "Reminders";
                        }

                        sendNotification(context, title, body, intent_action, typeNotification);
                    }
                }
            }
        } catch (Exception e){
            // Any failure while handling the message is logged here and the message is dropped
            // without a notification.
            e.printStackTrace();
        }
    }
}
