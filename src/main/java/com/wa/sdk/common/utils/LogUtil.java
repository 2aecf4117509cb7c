/*
 * The debug flag is one static value for the whole process. It is off until setDebugMode(true) is
 * called, so d, i, v and w are silent by default. Each message goes through String.valueOf, so a
 * null message is logged as the text "null".
 */
package com.wa.sdk.common.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Log facade of the SDK. Debug, info, verbose and warning lines are written only in debug mode;
 * errors always.
 */
public final class LogUtil {

    /**
     * Off by default.
     */
    private static boolean mDebugMode = false;

    public static void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return mDebugMode;
    }

    public static void d(String tag, String msg) {
        // String.valueOf keeps a null message from reaching the Android Log call, which requires a
        // message.
        if (mDebugMode) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (mDebugMode) Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (mDebugMode) Log.v(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (mDebugMode) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static String getStackTrace(Throwable throwable) {
        // A null throwable gives the empty string.
        if (throwable == null) return "";
        StringWriter writer = new StringWriter();
        // Renders the whole trace, causes included, exactly as printStackTrace would print it.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
