package com.wa.sdk.af;

public class AppsFlyerConfig {

    /**
     * Built once from the static version; WAAFCore rebuilds it after changing the version.
     */
    public static String tag = "WASDK_" + AppsFlyerVersion.version;
}
