// Stand-in for OneSignal: keeps the opened-notification handler and hands it an opened notification.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

/**
 * Unlike the real SDK, startInit ignores the context and init() only stores the handler; nothing
 * registers the device, so only handleNotificationOpened reports opens.
 */
public class OneSignal {
    private static NotificationOpenedHandler openedHandler;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Hands a notification opened with this data to the stored handler, if there is one. */
    public static void handleNotificationOpened(JSONObject additionalData) {
        NotificationOpenedHandler handler = openedHandler;
        if (handler == null) {
            return;
        }
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.additionalData = additionalData;
        OSNotification notification = new OSNotification();
        notification.payload = payload;
        OSNotificationAction action = new OSNotificationAction();
        action.type = OSNotificationAction.ActionType.Opened;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        result.action = action;
        handler.notificationOpened(result);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }
}
