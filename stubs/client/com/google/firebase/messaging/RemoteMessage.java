// Stand-in for com.google.firebase:firebase-messaging (not served here): RemoteMessage, over the extras of the
// message intent as FCM delivers them: "from" = sender, every other String extra not starting with "google." or
// "gcm." = a data entry, "gcm.notification.title" / "gcm.notification.body" = the notification part.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** A message received from Firebase Cloud Messaging. */
public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        boolean notification = bundle.containsKey("gcm.notification.title") || bundle.containsKey("gcm.notification.body");
        return notification ? new Notification(bundle.getString("gcm.notification.body")) : null;
    }

    /** The notification part of a message. */
    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
