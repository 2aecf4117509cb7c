package com.wa.sdk;

/**
 * WA SDK 接口版本
 */
public class WASdkInterfaceVersion {
    /**
     * Never instantiated; BUILD feeds WAConstants.TAG.
     */
    private WASdkInterfaceVersion() {
    }

    /**
     * 接口版本号
     */
    public static final String BUILD = "3.10.0";
}
