// Stand-in for OneSignal 3.x's OSNotificationOpenResult (see OneSignal.java): a tapped message and
// the button, if any.
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;
    public OSNotificationAction action;
}
