/*
 * Stand-in for the AppsFlyer SDK's entry class (com.appsflyer.AppsFlyerLib): an attribution and
 * ad-measurement service backed by AppsFlyer's servers, not rebuilt here. It sends nothing; each
 * call prints one line "AppsFlyer <call> <arguments>" and is kept in a list that tests read.
 */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    /** Every call received, as "call arguments", oldest first. */
    public static final List<String> received = new ArrayList<>();

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void start(Context context, String devKey) {
        record("start " + devKey);
    }

    public void setDebugLog(boolean enabled) {
        record("setDebugLog " + enabled);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record("logEvent " + eventName + " " + eventValues);
    }

    public void setOaidData(String oaid) {
        record("setOaidData " + oaid);
    }

    private static void record(String line) {
        synchronized (received) {
            received.add(line);
        }
        System.out.println("AppsFlyer " + line);
    }
}
