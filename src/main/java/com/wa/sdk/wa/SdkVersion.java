package com.wa.sdk.wa;

/**
 * Version of the WINGA platform, sent and signed with the SDK's requests. WASdkCore sets it at
 * start-up.
 */
public class SdkVersion {

    public static String VERSION = "3.9.5_WINGA3.9.5";
}
