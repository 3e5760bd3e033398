// Stand-in for OneSignal's OSNotification: holds the payload.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
