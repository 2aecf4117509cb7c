/*
 * Holds the AppsFlyer module version string, which WAAFCore overwrites in initialize.
 */
package com.wa.sdk.af;

public class AppsFlyerVersion {
    public static String version="APPSFLYER3.9.7";
}
