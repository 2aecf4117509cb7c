package com.wa.sdk.wa.common.utils;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts a user's refused real-name submissions. After MAX_FAILURE_TIMES the submission is frozen
 * for FREEZE_MILLIS; the count and the freeze are kept per user.
 */
public final class CNAuthFailControl {

    static final int MAX_FAILURE_TIMES = 5;
    static final long FREEZE_MILLIS = 24L * 60 * 60 * 1000;

    private final String userId;
    private int failureTimes;
    private long frozenUntil;

    private CNAuthFailControl(String userId, int failureTimes, long frozenUntil) {
        this.userId = userId;
        this.failureTimes = failureTimes;
        this.frozenUntil = frozenUntil;
    }

    public static CNAuthFailControl getInstance(Context context, String userId) {
        WASharedPrefHelper prefs = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        long frozenUntil = prefs.getLong("real_name_frozen_until_" + userId, 0);
        int failureTimes = prefs.getInt("real_name_failure_times_" + userId, 0);
        if (frozenUntil != 0 && frozenUntil <= System.currentTimeMillis()) {
            frozenUntil = 0;
            failureTimes = 0;
        }
        return new CNAuthFailControl(userId, failureTimes, frozenUntil);
    }

    public void optPlusFailureTimes() {
        failureTimes++;
    }

    public boolean isOverMaxFailureTimes() {
        return failureTimes >= MAX_FAILURE_TIMES;
    }

    public void optFreezeAuth() {
        frozenUntil = System.currentTimeMillis() + FREEZE_MILLIS;
    }

    public boolean isFrozen() {
        return frozenUntil > System.currentTimeMillis();
    }

    public void save(Context context) {
        WASharedPrefHelper prefs = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        prefs.saveInt("real_name_failure_times_" + userId, failureTimes);
        prefs.saveLong("real_name_frozen_until_" + userId, frozenUntil);
    }

    /** The template with the tries left in place of its %s. */
    public String formatFailureTips(String template) {
        return String.format(template, String.valueOf(Math.max(0, MAX_FAILURE_TIMES - failureTimes)));
    }

    /** The template with the end of the freeze in place of its %s. */
    public String formatFrozenTips(String template) {
        return String.format(template, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(frozenUntil)));
    }
}
