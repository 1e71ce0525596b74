// Stand-in for firebase-messaging: it needs Google Play services and Google's servers (measured: getInstance
// throws), so it cannot work here. Only the members the app calls; no push token ever arrives.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A push message, read from a Bundle as it comes in the service's intent: the key "gcm.notification.body"
 * makes its notification part, every other string entry (apart from "google."/"gcm." keys) its data.
 */
public class RemoteMessage {
    private static final String BODY = "gcm.notification.body";
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object v = bundle.get(key);
            if (v instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")) data.put(key, (String) v);
        }
        notification = bundle.containsKey(BODY) ? new Notification(bundle.getString(BODY)) : null;
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    public Notification getNotification() {
        return notification;
    }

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
