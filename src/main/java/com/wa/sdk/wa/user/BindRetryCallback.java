/*
 * Resends a bind request once the login refresh started by BindProgressCallback succeeds, reading
 * every argument back from that BindProgressCallback and its BindLoginCallback.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WALoginResult;

class BindRetryCallback implements WACallback<WALoginResult> {

    final BindProgressCallback bindProgressCallback;

    BindRetryCallback(BindProgressCallback bindProgressCallback){
        this.bindProgressCallback = bindProgressCallback;
    }

    @Override
    public void onSuccess(int code, String msg, WALoginResult result) {
        BindProgressCallback outer = bindProgressCallback;
        BindLoginCallback outerOuter = outer.bindLoginCallback;
        // The caller's callback is passed directly rather than through another
        // BindProgressCallback, so a second 4014 on the retry reaches the caller instead of
        // refreshing again; bindPlatformAccount also checks cancelRequested once more.
        outerOuter.accountManager.bindPlatformAccount(outerOuter.userId, outerOuter.preUserId, outerOuter.prePlatform, outerOuter.platform, outer.accessToken, outer.platformUserId, outerOuter.extra, outerOuter.callback);
    }

    @Override
    public void onCancel() {
        if(null != bindProgressCallback.bindLoginCallback.callback){
            bindProgressCallback.bindLoginCallback.callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String msg, WALoginResult result, Throwable t) {
        WABindCallback callback = bindProgressCallback.bindLoginCallback.callback;
        if(null != callback){
            // Refresh failures keep the refresh's code and message but drop its result and
            // throwable.
            callback.onError(code, msg, null, null);
        }
    }
}
