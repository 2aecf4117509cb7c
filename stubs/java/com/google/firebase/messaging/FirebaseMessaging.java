/*
 * Stand-in for Firebase Cloud Messaging's entry class (com.google.firebase.messaging.
 * FirebaseMessaging), a service backed by Google's servers: getToken answers at once with a
 * registration token it makes once and keeps for the rest of the process.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {

    private static FirebaseMessaging instance;
    private static String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public Task<String> getToken() {
        synchronized (FirebaseMessaging.class) {
            if (token == null) token = "fcm-" + UUID.randomUUID().toString().replace("-", "");
            return Tasks.forResult(token);
        }
    }
}
