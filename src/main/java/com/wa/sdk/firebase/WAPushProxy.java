package com.wa.sdk.firebase;

import com.wa.sdk.firebase.push.PushApi;

public class WAPushProxy {

    /**
     * The Firebase push token PushApi stored; empty until PushApi is initialized.
     */
    public static String getFireabseDeviceToken() {
        return PushApi.getInstance().getDeviceToken();
    }
}
