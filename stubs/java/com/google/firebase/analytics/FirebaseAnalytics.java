/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), a service
 * backed by Google's servers: nothing is sent; each logged event is kept, name and parameters, in
 * a list that tests and the launcher read, and printed.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    /** Every event logged, oldest first. */
    public static final List<Map.Entry<String, Bundle>> events = new ArrayList<>();

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(new AbstractMap.SimpleEntry<>(name, params));
        }
        System.out.println("FirebaseAnalytics.logEvent " + name + " " + params);
    }
}
