package com.wa.sdk.firebase.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Hands new push tokens and messages to PushApi, with the application context, which outlives
 * this service (PushApi registers its open receiver on the context it gets).
 */
public class WAFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        PushApi.getInstance().onTokenRefresh(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushApi.getInstance().onMessageReceived(getApplicationContext(), remoteMessage);
    }
}
