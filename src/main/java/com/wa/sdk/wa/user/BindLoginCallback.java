/*
 * Continues a binding after the user has logged into the platform to be bound: it checks for a
 * cancel, takes the platform token and platform user id from the login result, and passes them to
 * the account manager's bind request. The caller's callback goes in wrapped in a
 * BindProgressCallback. The fields carry the bind arguments so BindProgressCallback and
 * BindRetryCallback can repeat the request later.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WALoginResult;

class BindLoginCallback implements WACallback<WALoginResult> {

    final WAAccountManager accountManager;
    final WABindCallback callback;
    final String platform;
    final String userId;
    final String preUserId;
    final String prePlatform;
    final String extra;

    BindLoginCallback(WAAccountManager accountManager, WABindCallback callback, String platform, String userId, String preUserId, String prePlatform, String extra){
        this.accountManager = accountManager;
        this.callback = callback;
        this.platform = platform;
        this.userId = userId;
        this.preUserId = preUserId;
        this.prePlatform = prePlatform;
        this.extra = extra;
    }

    @Override
    public void onSuccess(int code, String msg, WALoginResult result) {

        // cancelPendingTasks may set this while the platform login is on screen; the caller then
        // gets onCancel and no bind request is sent.
        if(accountManager.cancelRequested){
            if (null != callback) {
                callback.onCancel();
            }
            return;
        }

        if (null == result) {
            if (null != callback) {
                callback.onError(400, "Binding account failed, loginAccount to account error", null, null);
            }
        } else {
            LogUtil.i(SdkConstants.TAG, "WAAccountManager--Binding account/loginAccount platform " + platform + " success.");
            final String accessToken = result.getPlatformToken();
            final String puserId = result.getPlatformUserId();
            // Handing the token and platform user id to BindProgressCallback lets a retry after a
            // login refresh reuse them without another platform login.
            accountManager.bindPlatformAccount(userId, preUserId, prePlatform, platform, accessToken, puserId, extra, new BindProgressCallback(this, accessToken, puserId));
        }
    }

    @Override
    public void onCancel() {
        if(null != callback){
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String msg, WALoginResult result, Throwable t) {
        if(null != callback){
            // The login's own code is dropped: every failure is reported as 400, with the
            // throwable's message appended when there is one.
            callback.onError(400, "Binding account failed, loginAccount to account error:" + (null == t ? "" : t.getMessage()), null, null);
        }
    }
}
