/*
 * Stand-in for the Facebook SDK's entry class (com.facebook.FacebookSdk): a sign-in and social
 * service that is not rebuilt here. sdkInitialize only remembers the application context.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
