// Stand-in for OneSignal 3.x's OSNotification (see OneSignal.java): a shown push message.
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;
    public int androidNotificationId;
}
