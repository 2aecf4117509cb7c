package com.wa.sdk.fb;

/**
 * Log tag of the Facebook SDK.
 */
public class FbTags {

    public static final String TAG = "WASDK_3.9.5_FACEBOOK3.9.5";
}
