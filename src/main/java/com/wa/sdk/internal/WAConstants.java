/*
 * Holds one shared log tag constant for the SDK's internal code.
 */
package com.wa.sdk.internal;

public class WAConstants {

    public static final String LOG_CSC = "WA_CSC";
}
