package com.wa.sdk.firebase;

/**
 * Log tag of the Firebase SDK; PushApi reads it as TAG, FirebaseTracker as tag.
 */
public class FirebaseSdkTag {

    public static final String TAG = "WASDK_" + SdkConstants.SDK_VERSION;

    public static final String tag = TAG;
}
