/*
 * Implements the WAICommon entry points by passing each call to the component that does the work.
 * Logcat toggling and log lines go to WALogcat, permission checks to the PermissionRequester
 * singleton, the update link to a new CpsUrlFetcher, and invite records and rewards to the
 * InviteRewardManager singleton. The class holds no state, and results come back only through the
 * given callbacks or the returned values.
 */
package com.wa.sdk.wa.common;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.WAICommon;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.common.logcat.WALogcat;

/**
 * Common component of the WINGA platform: the debug logcat, permission requests, the app update
 * link and invite rewards, each handed to the part that does it.
 */
public class WASdkCommon extends WAICommon {

    @Override
    public void enableLogcat(Activity activity) {
        // Every started activity gets the floating button, as long as debug mode is on.
        WALogcat.getInstance().setFloatingEnabled(true);
    }

    @Override
    public void disableLogcat(Activity activity) {
        // The flag goes off first, so no new floating button appears, and then an open screen is
        // told to close.
        WALogcat.getInstance().setFloatingEnabled(false);
        // An open logcat screen finishes on this broadcast, as the floating button's toggle does.
        activity.sendBroadcast(new Intent("com.ghw.sdk.ACTION_CLOSE_LOGCAT"));
    }

    @Override
    public void log(String title, String content) {
        WALogcat.log(title, content);
    }

    @Override
    public void logEvent(String platform, String event, long time, String content) {
        WALogcat.logThirdPartyEvent(platform, event, time, content);
    }

    @Override
    public void checkSelfPermission(Activity activity, String permission, WAPermissionCallback callback) {
        // This overload requests the permission directly; the next one can show a dialog with the
        // given title and description first.
        PermissionRequester.getInstance().requestPermission(activity, permission, callback);
    }

    @Override
    public void checkSelfPermission(Activity activity, String permission, boolean rationale,
                                    String title, String description, WAPermissionCallback callback) {
        PermissionRequester.getInstance().requestPermissionWithDialog(activity, permission, rationale, title, description, callback);
    }

    @Override
    public boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The requester's boolean is returned unchanged to the caller's permission-result handler.
        return PermissionRequester.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void getAppUpdateLink(WACallback<String> callback) {
        // Each call builds a fresh fetcher, so concurrent requests share no fetcher state.
        CpsUrlFetcher.create().fetchCpsDownloadUrl(callback);
    }

    @Override
    public void createInviteRecord(String platform, String requestId, String inviteeIds, WACallback<WAResult> callback) {
        InviteRewardManager.getInstance().createInvite(platform, requestId, inviteeIds, callback);
    }

    @Override
    public void inviteInstallReward(String platform, String requestId, String accessToken, String inviteIds, WACallback<WAResult> callback) {
        InviteRewardManager.getInstance().claimInstallReward(platform, requestId, accessToken, inviteIds, callback);
    }

    @Override
    public void inviteEventReward(String platform, String eventName, WACallback<WAResult> callback) {
        InviteRewardManager.getInstance().claimEventReward(platform, eventName, callback);
    }

    @Override
    public String getInviteRewardStatusSPKey(String platform, String requestId) {
        // Only computes the preference key; the stored reward status itself is read by the caller.
        return InviteRewardManager.getInstance().getAlreadyRewardedKey(platform, requestId);
    }
}
