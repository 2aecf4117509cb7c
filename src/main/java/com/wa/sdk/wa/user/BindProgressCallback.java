/*
 * Relays the progress and outcome of a bind request to the caller's WABindCallback held by the
 * owning BindLoginCallback, and drops events when that callback is null. Code 4014 is handled
 * differently: the account manager refreshes the login, and BindRetryCallback resends the same
 * bind request.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;

class BindProgressCallback implements WABindCallback {

    final BindLoginCallback bindLoginCallback;
    /**
     * Platform credentials from the first login, kept so the retried bind sends exactly the same
     * values.
     */
    final String accessToken;
    final String platformUserId;

    BindProgressCallback(BindLoginCallback bindLoginCallback, String accessToken, String platformUserId){
        this.bindLoginCallback = bindLoginCallback;
        this.accessToken = accessToken;
        this.platformUserId = platformUserId;
    }

    @Override
    public void onSuccess(int code, String msg, WABindResult result) {
        if(null != bindLoginCallback.callback){
            bindLoginCallback.callback.onSuccess(code, msg, result);
        }
    }

    @Override
    public void onBindingAccount(String accessToken, String platform) {
        if(null != bindLoginCallback.callback){
            bindLoginCallback.callback.onBindingAccount(accessToken, platform);
        }
    }

    @Override
    public void onCancel() {
        if(null != bindLoginCallback.callback){
            bindLoginCallback.callback.onCancel();
        }
    }

    @Override
    public void onLoginAccount(String platform) {
        if(null != bindLoginCallback.callback){
            bindLoginCallback.callback.onLoginAccount(platform);
        }
    }

    @Override
    public void onError(int code, final String msg, final WABindResult result, final Throwable t) {
        // Login expired: log in again, then repeat the binding
        if(4014 == code){
            // The caller is not told about this error; it hears only the outcome of the refresh
            // and the retry.
            bindLoginCallback.accountManager.refreshToken(new BindRetryCallback(this));
            return;
        }

        if(null != bindLoginCallback.callback){
            bindLoginCallback.callback.onError(code, msg, result, t);
        }
    }
}
