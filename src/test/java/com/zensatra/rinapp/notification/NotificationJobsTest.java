/*
 * Drives the app's notification paths under Robolectric: the daily reminder alarm, push messages
 * arriving through the OneSignal extender service and the Firebase messaging service, the buttons
 * and snooze of a posted message, the reminder time picker in settings, and the lesson deep link.
 * Most tests start work the way the system would, by firing a PendingIntent, building a service or
 * activity from an intent, or calling the messaging callback. They then read the outcome back from
 * the shadow notification manager, the shadow alarm manager, shared preferences and the app's
 * local question database. The helpers tap, nextActivity and alarmFor wrap those shadow lookups,
 * and setUp rebuilds the app's singletons before each test.
 */
package com.zensatra.rinapp.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.CancelReceiver;
import com.zensatra.rinapp.commonClasses.DbOperations;
import com.zensatra.rinapp.commonClasses.ReminderBroadcastReceiver;
import com.zensatra.rinapp.commonClasses.ReminderClass;
import com.zensatra.rinapp.commonClasses.ServerHelperTest;
import com.zensatra.rinapp.commonClasses.firebase.FirebaseMessages;
import com.zensatra.rinapp.mainPackage.SplashScreen;
import com.zensatra.rinapp.notification.deeplinking.LessonLinkingActivity;
import com.zensatra.rinapp.menuPackage.SettingsGameFragment;
import com.zensatra.rinapp.skeleton.HomePageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The reminder, push messages of both services with their buttons, and the lesson deep link,
 * each entered the way Android enters it: a broadcast, an intent to the service or activity, a
 * tap on a notification's PendingIntent.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * Reassigned in setUp from the application Robolectric builds for each test, so no test sees
     * another's notifications or alarms.
     */
    private Application app;
    private NotificationManager notifications;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // Rebuilds the app's singletons through the shared test helper before anything reads them,
        // so instances left by an earlier test are not reused here.
        ServerHelperTest.newSingletons();
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        alarms = app.getSystemService(AlarmManager.class);
    }

    /**
     * Fires the PendingIntent, then drains the main looper so the receiver, service or activity
     * start it triggers has run before the caller asserts. Returns the Intent the PendingIntent
     * wraps, so a caller can hand it on, for example to build the activity it names.
     */
    private Intent tap(PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(pendingIntent).getSavedIntent();
    }

    /**
     * Pops the oldest activity start recorded by the shadow application; each call consumes one,
     * so two calls in a row see two successive starts.
     */
    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent targets the given receiver class,
     * matched by class name through the saved intent's component.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                return alarm;
        }
        // Failing here means a bare call to alarmFor also works as an assertion that such an alarm
        // was armed.
        throw new AssertionError("no alarm for " + receiver);
    }

    /**
     * Formats as zero-padded 24-hour HH:mm, so a quarter past nine in the evening gives 21:15; the
     * US locale keeps ASCII digits, the same form the tests store under notif_time and compare
     * against.
     */
    private static String time(Calendar calendar) {
        return String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /** A OneSignal message in its own format, as the extender service is handed it. */
    private static String oneSignalMessage(String uri, String... buttons) throws Exception {
        // The inner payload holds the app's own fields and sits under key a of the custom object;
        // URI is added only when a link is given.
        JSONObject data = new JSONObject().put("isFrom", "push").put("title", "Vocabulary")
                .put("type", "question").put("data", "huge#tiny");
        if (uri != null) data.put("URI", uri);
        // Each button becomes an action with id i and label n; the tests use the ids remindLater,
        // attemptNow and close, or a web address.
        JSONArray actions = new JSONArray();
        for (String button : buttons) actions.put(new JSONObject().put("i", button).put("n", button + " text"));
        // custom and o are nested as JSON strings rather than objects inside the outer message.
        return new JSONObject().put("title", "Which word means big?").put("alert", "Answer now")
                .put("custom", new JSONObject().put("i", "n1").put("a", data).toString())
                .put("o", actions.toString()).toString();
    }

    /**
     * Runs the extender service on one intent synchronously through handleIntent, then returns the
     * notification posted last.
     */
    private Notification receiveOneSignal(String message) {
        Intent intent = new Intent(app, OneSignalNotification.class).putExtra("json_payload", message);
        Robolectric.buildIntentService(OneSignalNotification.class, intent).create().handleIntent();
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Assumes at least one notification was posted; with none, get(-1) throws.
        return shown.get(shown.size() - 1);
    }

    @Test
    public void dailyReminderIsArmedAtTheSetTimeAndPostsTodaysLessonOnceADay() throws Exception {
        // notif_time is the current minute, so the armed trigger can be compared with now at
        // minute precision; the course entries give the user a configured profile.
        Calendar now = Calendar.getInstance();
        app.getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit()
                .putString("notif_time", time(now)).putString("career", "GE").putString("GE_setId", "GEBL02").commit();

        ReminderBroadcastReceiver.getInstance().setTime();

        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(ReminderBroadcastReceiver.class);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(time(now), time(at));
        // The alarm must repeat every day rather than fire once.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        Intent opens = null;
        // The alarm fires twice within the same day, yet only one notification may result; the
        // date of that one is kept in lastNotifDate, checked below.
        for (int fired = 0; fired < 2; fired++) {
            alarm.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).extras.getString(Notification.EXTRA_TITLE).startsWith(app.getString(R.string.todays_lesson)));
        assertEquals("Reminders", shown.get(0).getChannelId());
        // contentIntent is inspected without sending it; its saved Intent shows where a tap would
        // lead.
        opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), opens.getComponent().getClassName());
        assertNotEquals(0, app.getSharedPreferences("userSettings", Context.MODE_PRIVATE).getInt("lastNotifDate", 0));
    }

    @Test
    public void oneSignalQuestionIsStoredShownAndItsTapOpensTheAppWithTheQuestion() throws Exception {
        // No URI and no buttons, so only the plain question path is exercised.
        Notification shown = receiveOneSignal(oneSignalMessage(null));

        // The columns checked are, in order, type, title, question text and data.
        Cursor stored = new DbOperations(app).dailyQuestionDb(new DbOperations(app));
        assertEquals(1, stored.getCount());
        stored.moveToFirst();
        assertEquals("question", stored.getString(0));
        assertEquals("Vocabulary", stored.getString(1));
        assertEquals("Which word means big?", stored.getString(2));
        assertEquals("huge#tiny", stored.getString(3));
        stored.close();
        // Masking with 0xFFFFFF compares only the RGB bits and drops the alpha byte of the ARGB
        // colour.
        assertEquals(0x4EA800, shown.color & 0xFFFFFF);

        // The tap must carry the question and its data as extras to the splash screen.
        tap(shown.contentIntent);
        Intent opened = nextActivity();
        assertEquals(SplashScreen.class.getName(), opened.getComponent().getClassName());
        assertEquals("huge#tiny", opened.getStringExtra("data"));
        assertEquals("Which word means big?", opened.getStringExtra("question"));
    }

    /** Taps the first button, remind later, and fires the snooze alarm that it arms. */
    private Notification snoozeAndRepost(String... buttons) throws Exception {
        Notification shown = receiveOneSignal(oneSignalMessage(null, buttons));
        tap(shown.actions[0].actionIntent);
        // Sending the snooze alarm's PendingIntent runs NotificationReminder at once instead of
        // after the delay.
        tap(alarmFor(NotificationReminder.class).operation);
        return shadowOf(notifications).getNotification(R.id.notification_id);
    }

    @Test
    public void remindLaterSnoozesAQuarterHourThenPostsTheMessageAgainWithItsButtons() throws Exception {
        Notification shown = receiveOneSignal(oneSignalMessage(null, "remindLater", "attemptNow", "close"));
        // before is read ahead of the tap, so the trigger minus before should be at least the
        // snooze time.
        long before = System.currentTimeMillis();
        tap(shown.actions[0].actionIntent);

        ShadowAlarmManager.ScheduledAlarm snooze = alarmFor(NotificationReminder.class);
        // Fifteen minutes is 900000 ms; the check allows 1000 ms less, so a trigger 899500 ms
        // after before still passes.
        assertTrue(snooze.getTriggerAtMs() - before >= 15 * 60 * 1000 - 1000);
        tap(snooze.operation);

        Notification again = shadowOf(notifications).getNotification(R.id.notification_id);
        assertEquals("Which word means big?", again.extras.getString(Notification.EXTRA_TITLE));
        // All three buttons must come back on the repost, each mapped to its own receiver or
        // activity.
        assertEquals(3, again.actions.length);
        assertEquals(ReminderClass.class.getName(), shadowOf(again.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(NotificationHandler.class.getName(), shadowOf(again.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(CancelReceiver.class.getName(), shadowOf(again.actions[2].actionIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachButtonOfTheSnoozedMessageLeadsWhereItSays() throws Exception {
        // Three action buttons plus two links, one to a lesson inside the app and one to an
        // outside page.
        Notification again = snoozeAndRepost("remindLater", "attemptNow", "close", "https://example.org/lesson/GEBL02", "https://example.org/news");

        // The attemptNow intent is rebuilt into NotificationHandler, which must forward the
        // question data to the splash screen and remove the notification.
        Intent attempt = tap(again.actions[1].actionIntent);
        Robolectric.buildActivity(NotificationHandler.class, attempt).create();
        Intent opened = nextActivity();
        assertEquals(SplashScreen.class.getName(), opened.getComponent().getClassName());
        assertEquals("huge#tiny", opened.getStringExtra("data"));
        assertEquals(null, shadowOf(notifications).getNotification(R.id.notification_id));

        // Each round snoozes and reposts a fresh message, so every button is tried on a
        // notification that NotificationReminder posted.
        again = snoozeAndRepost("remindLater", "close");
        // Pressing close must dismiss the notification.
        tap(again.actions[1].actionIntent);
        assertEquals(null, shadowOf(notifications).getNotification(R.id.notification_id));

        again = snoozeAndRepost("remindLater", "close");
        // The alarm from the earlier round is cancelled first, so the alarmFor call below can only
        // pass if pressing remindLater again arms a new one.
        alarms.cancel(alarmFor(NotificationReminder.class).operation);
        tap(again.actions[0].actionIntent);
        // Snoozing again must also clear the visible notification.
        assertEquals(null, shadowOf(notifications).getNotification(R.id.notification_id));
        alarmFor(NotificationReminder.class);

        again = snoozeAndRepost("remindLater", "https://example.org/lesson/GEBL02", "https://example.org/news");
        // A lesson link goes through NotificationClickHandler to LessonLinkingActivity, while an
        // outside link is opened as a plain ACTION_VIEW of its address.
        Robolectric.buildActivity(NotificationClickHandler.class, tap(again.actions[1].actionIntent)).create();
        assertEquals(LessonLinkingActivity.class.getName(), nextActivity().getComponent().getClassName());
        Robolectric.buildActivity(NotificationClickHandler.class, tap(again.actions[2].actionIntent)).create();
        opened = nextActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/news", opened.getDataString());
    }

    @Test
    public void reminderTimeSetInSettingsIsStoredAndArmsTheNextOne() {
        // Only the course is set; notif_time starts absent in the fresh preferences, so whatever
        // is stored afterwards comes from the picker.
        app.getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit().putString("career", "GE").commit();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the settings fragment synchronously, so its views can be found
        // straight away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsGameFragment()).commitNow();
        // Two hours back is usually a time already past today; just after midnight it wraps to a
        // late hour still ahead today, and the final assertion holds either way.
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.HOUR_OF_DAY, -2);

        host.findViewById(R.id.timePicker).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE));
        // Confirming the dialog runs its time-set callback; idling the main looper lets any work
        // it posted finish before the checks.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(time(earlier), app.getSharedPreferences("userDetails", Context.MODE_PRIVATE).getString("notif_time", ""));
        long at = alarmFor(ReminderBroadcastReceiver.class).getTriggerAtMs();
        Calendar armed = Calendar.getInstance();
        armed.setTimeInMillis(at);
        assertEquals(time(earlier), time(armed));
        // A time already past today is armed for tomorrow, not fired at once.
        assertTrue(at > System.currentTimeMillis() && at <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void firebaseQuestionIsStoredAndShownOnTheQuestionsChannel() {
        // A data payload of type question; the question and data keys are what must be stored and
        // forwarded.
        Bundle data = new Bundle();
        data.putString("title", "Grammar");
        data.putString("message", "Pick the right tense");
        data.putString("type", "question");
        data.putString("question", "She ___ home yesterday");
        data.putString("data", "went#goes");
        // The service is created by Robolectric and its callback is called directly, as the
        // messaging library would call it for a data message.
        FirebaseMessages service = Robolectric.buildService(FirebaseMessages.class).create().get();

        service.onMessageReceived(new RemoteMessage(data));

        Cursor stored = new DbOperations(app).dailyQuestionDb(new DbOperations(app));
        assertEquals(1, stored.getCount());
        stored.moveToFirst();
        assertEquals("She ___ home yesterday", stored.getString(2));
        stored.close();
        // A question goes on the Questions channel, unlike the reminder link below, which uses
        // Reminders.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Questions", shown.getChannelId());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), opens.getComponent().getClassName());
        assertEquals("went#goes", opens.getStringExtra("data"));
    }

    @Test
    public void firebaseStatusMessagesCleanUpQuietlyAndLinksAndRemindersChooseTheirScreenAndChannel() throws Exception {
        FirebaseMessages service = Robolectric.buildService(FirebaseMessages.class).create().get();
        // A zip named for test id T7, which the status message below reports as uploaded.
        File upload = new File(app.getFilesDir(), "zensatra_T7.zip");
        upload.createNewFile();
        Bundle status = new Bundle();
        status.putString("status", "success");
        status.putString("type", "fileupload");
        status.putString("test_id", "T7");
        status.putString("message", "Uploaded");
        // A fileupload success must delete the matching file and post no notification.
        service.onMessageReceived(new RemoteMessage(status));
        assertFalse(upload.exists());
        assertEquals(0, shadowOf(notifications).size());

        Bundle link = new Bundle();
        link.putString("title", "New lesson");
        link.putString("message", "Try it now");
        // isFrom reminder together with a URI must pick the Reminders channel and open
        // LessonLinkingActivity with the URI as its data.
        link.putString("isFrom", "reminder");
        link.putString("URI", "rinapp://lesson/GEBL03");
        service.onMessageReceived(new RemoteMessage(link));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Reminders", shown.getChannelId());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LessonLinkingActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("rinapp://lesson/GEBL03", opens.getDataString());
        // readDb returns no rows, so the link message stored nothing in the table it reads.
        assertEquals(0, new DbOperations(app).readDb().getCount());
    }

    @Test
    public void lessonLinkOpensTheLessonOnHomeForAPlacedUserElseTheSplashScreen() {
        // With no placement stored, the link falls back to the splash screen.
        Robolectric.buildActivity(LessonLinkingActivity.class).create();
        assertEquals(SplashScreen.class.getName(), nextActivity().getComponent().getClassName());

        // Once a placement is stored, the link must open home with openLesson set.
        app.getSharedPreferences("userProgress", Context.MODE_PRIVATE).edit().putString("placement", "BL01").commit();
        Robolectric.buildActivity(LessonLinkingActivity.class).create();
        Intent home = nextActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("openLesson", false));
    }
}
