// Stand-in for Firebase Cloud Messaging's RemoteMessage: a data payload and an optional
// notification, built by a test.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    /** The message has no notification when both title and body are null. */
    public RemoteMessage(Map<String, String> data, String notificationTitle, String notificationBody) {
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
        this.notification = (notificationTitle == null && notificationBody == null) ? null
                : new Notification(notificationTitle, notificationBody);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
