package com.wa.sdk.firebase;

/**
 * Firebase SDK 版本号
 */
public class SdkConstants {

    public static final String SDK_VERSION = "3.9.5_FIREBASE3.9.5";
}
