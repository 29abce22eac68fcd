// Stand-in for OneSignal 3.x (com.onesignal; the 3.x SDK, the only one with startInit and
// NotificationExtenderService, is built on the old Android support library, not on AndroidX).
// There is no push server here: tags are kept in the "OneSignal" preferences, messages reach the
// app through NotificationExtenderService (see there), and a tapped notification or button reaches
// the handler given to startInit through NotificationOpenedReceiver.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    static Context appContext;
    static Builder settings;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void sendTag(String key, String value) {
        if (appContext != null) {
            appContext.getSharedPreferences("OneSignal", Context.MODE_PRIVATE).edit()
                    .putString("tag_" + key, value).apply();
        }
    }

    static void handleNotificationOpen(OSNotificationOpenResult result) {
        if (settings != null && settings.openedHandler != null) {
            settings.openedHandler.notificationOpened(result);
        }
    }

    public static class Builder {

        private final Context context;
        NotificationOpenedHandler openedHandler;
        boolean unsubscribeWhenNotificationsAreDisabled;
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;

        Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public void init() {
            appContext = context;
            settings = this;
        }
    }
}
