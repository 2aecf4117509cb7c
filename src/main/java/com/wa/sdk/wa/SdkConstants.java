package com.wa.sdk.wa;

/**
 * Constants of the WINGA platform. TAG is the log tag; WASdkCore sets it at start-up.
 */
public class SdkConstants {

    public static String TAG = "WASDK_" + SdkVersion.VERSION;

    /** Path, after the backend's base URL, that binds a platform account to the user. */
    public static final String BIND_ACCOUNT_PATH = "/v3/bind_account.do";
}
