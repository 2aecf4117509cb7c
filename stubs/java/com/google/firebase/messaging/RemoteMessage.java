/*
 * Stand-in for a Firebase Cloud Messaging message (com.google.firebase.messaging.RemoteMessage),
 * made like the real one from the bundle a delivery carries: "from", "google.sent_time",
 * "collapse_key", and the data payload as the other keys.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public synchronized Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from") || key.equals("collapse_key")) continue;
                Object value = bundle.get(key);
                if (value instanceof String) data.put(key, (String) value);
            }
        }
        return data;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public long getSentTime() {
        return bundle.getLong("google.sent_time");
    }

    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }
}
