/*
 * Application subclass that runs once per process. onCreate sets up Branch, Facebook app events,
 * Crashlytics, the stored language, EasyLogin, Firebase messaging and in-app messaging, OneSignal
 * and Timber logging. The class also holds process-wide static state: the application instance,
 * shared cursors and a translation map, a sync-success flag, and an activity-visible flag toggled
 * by activityResumed and activityPaused. The stored locale is applied to the base context in
 * attachBaseContext and again on every configuration change.
 */
package com.zensatra.rinapp.commonClasses;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.notification.OneSignalNotificationOpen;
import com.zensatra.rinapp.supportClasses.LocaleManager;
import com.zensatra.rinapp.supportClasses.easylogin.EasyLogin;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.OneSignal;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import timber.log.Timber;

public class ApplicationClass extends MultiDexApplication {

    /**
     * Null until onCreate runs, so getContext returns null before that point.
     */
    static ApplicationClass mContext;

    /**
     * These shared holders are not assigned in this class; the cursors stay null until some caller
     * sets them, while the map exists from class load.
     */
    public static Cursor wordsLeftCursor;
    public static Cursor wordsLearnedCursor;
    public static HashMap<String, String> wordsTranslations = new HashMap<>();

    private Tracker mTracker;
    /**
     * A single flag rather than a counter, so whichever of activityResumed or activityPaused ran
     * last decides its value.
     */
    private static boolean activityVisible;

    /**
     * Starts false on every process start and changes only through setSyncSuccessful.
     */
    private static boolean IS_SYNC_SUCCESSFUL = false;

    public static boolean isSyncSuccessful() {
        return IS_SYNC_SUCCESSFUL;
    }

    public static void setSyncSuccessful(boolean isSyncSuccessful) {
        IS_SYNC_SUCCESSFUL = isSyncSuccessful;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All setup runs in one try block: if any step throws, the steps after it are skipped and
        // the app keeps starting. For example, a failure in Crashlytics setup leaves the locale,
        // EasyLogin, Firebase, OneSignal and Timber uninitialised.
        try {
            // Assigned before any other step, so getContext already returns this instance for code
            // that runs after this line.
            mContext = this;
            Branch.getAutoInstance(mContext);
            AppEventsLogger.activateApp(mContext);
            Fabric.with(mContext, new Crashlytics());
            String lang = StoreRetrieveDetails.getInstance().getLang();
            // An empty string means no saved language, so the context keeps its current locale.
            if (!lang.equals("")) Constants.setLocale(mContext, lang);
            EasyLogin.initialize();

            FirebaseMessaging.getInstance().setAutoInitEnabled(true);

            FirebaseInAppMessaging fiam = FirebaseInAppMessaging.getInstance();
            fiam.setAutomaticDataCollectionEnabled(true);
            fiam.setMessagesSuppressed(false);

            // Notifications are unsubscribed when the user disables them, taps go to
            // OneSignalNotificationOpen, and messages arriving while the app is in focus still
            // show as notifications.
            OneSignal.startInit(mContext)
                    .unsubscribeWhenNotificationsAreDisabled(true)
                    .setNotificationOpenedHandler(new OneSignalNotificationOpen())
                    .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                    .init();

            Timber.plant(new ReleaseTree());
        } catch (Exception e) {
            e.printStackTrace();
            // Nested try, so a failure while reporting the first exception cannot escape onCreate.
            try {
                Crashlytics.logException(e);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // The tracker is created lazily on first call. The method is synchronized so concurrent
        // callers get the same instance. On failure it returns null and leaves mTracker null, so
        // the next call tries again.
        try {
            if (mTracker == null) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                mTracker = analytics.newTracker("UA-XXXXXXXX-X");
            }
            return mTracker;
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    public static ApplicationClass getContext() {
        return mContext;
    }


    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the stored locale before any resources are read through
        // it.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored locale after a configuration change such as a system language
        // change.
        LocaleManager.setLocale(this);
    }
}
