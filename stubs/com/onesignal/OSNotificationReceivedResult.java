// Stand-in for OneSignal 3.x's OSNotificationReceivedResult (see OneSignal.java): a message as it
// arrives, before it is shown.
package com.onesignal;

public class OSNotificationReceivedResult {

    public OSNotificationPayload payload;
    public boolean isAppInFocus;
    public boolean restoring;
}
