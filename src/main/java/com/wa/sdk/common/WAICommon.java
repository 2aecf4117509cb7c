/*
 * The lifecycle hooks mirror the Activity callbacks and take the activity as their first argument,
 * so a component can follow the host screen. The defaults that return a value return false, null
 * or an empty string. Any caller must therefore expect no page, no analytics object and no handled
 * permission result when the platform does not override the hook.
 */
package com.wa.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wa.sdk.WAActivityAnalytics;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.model.WAResult;

/**
 * Base class for the common (CMN) components. Every hook does nothing by default, so a platform
 * overrides only what it supports.
 */
public abstract class WAICommon {

    public void enableLogcat(Activity activity) {
    }

    public void disableLogcat(Activity activity) {
    }

    public void log(String title, String content) {
    }

    public void logEvent(String logTitle, String content, long duration, String traceId) {
    }

    /**
     * Neither permission overload invokes its callback by default, so a caller waiting for the
     * result gets nothing.
     */
    public void checkSelfPermission(Activity activity, String permission, WAPermissionCallback callback) {
    }

    public void checkSelfPermission(Activity activity, String permission, boolean rationale,
                                    String title, String description, WAPermissionCallback callback) {
    }

    /**
     * By default this reports false for every request code.
     */
    public boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    /**
     * By default the callback is never called.
     */
    public void getAppUpdateLink(WACallback<String> callback) {
    }

    public void floatView(Activity activity, boolean isVisible) {
    }

    public void getAnnouncementInfo(Activity activity) {
    }

    /**
     * Returns null by default and never calls the callback, so callers must check for null.
     */
    public WAActivityAdPage getActivityAdPage(Activity activity, WACallback<WAResult> callback) {
        return null;
    }

    public WAActivityAnalytics getActivityAnalytics(Activity activity) {
        return null;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy(Activity activity) {
    }

    public void createInviteRecord(String platform, String requestId, String inviteeIds, WACallback<WAResult> callback) {
    }

    /**
     * The invite reward hooks do nothing by default, and none of them calls its callback.
     */
    public void inviteInstallReward(String platform, String requestId, String accessToken, String inviteIds, WACallback<WAResult> callback) {
    }

    public void inviteEventReward(String platform, String eventName, WACallback<WAResult> callback) {
    }

    /**
     * Returns the empty string by default for every platform and request id.
     */
    public String getInviteRewardStatusSPKey(String platform, String requestId) {
        return "";
    }
}
