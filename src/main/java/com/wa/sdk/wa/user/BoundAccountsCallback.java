/*
 * Wraps the caller's callback for a bound-account query and forwards success, cancel and errors
 * unchanged. On code 4014 it refreshes the login, and RetryLoginCallback runs the query again with
 * the same excludeGuest flag.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WAAccountResult;

class BoundAccountsCallback implements WACallback<WAAccountResult> {

    final WAAccountManager accountManager;
    final WACallback callback;
    /**
     * Kept only so the retried query filters guest accounts the same way as the first one did.
     */
    final boolean excludeGuest;

    BoundAccountsCallback(WAAccountManager accountManager, WACallback callback, boolean excludeGuest){
        this.accountManager = accountManager;
        this.callback = callback;
        this.excludeGuest = excludeGuest;
    }

    @Override
    public void onSuccess(int code, String msg, WAAccountResult result) {
        if(null != callback){
            callback.onSuccess(code, msg, result);
        }
    }

    @Override
    public void onCancel() {
        if(null != callback){
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, final String msg, final WAAccountResult result, final Throwable t) {

        // Login expired: log in again, then repeat the query
        if(4014 == code){
            // The original error details travel with the retry so they can still be reported if
            // the refresh itself fails.
            accountManager.refreshToken(new RetryLoginCallback(this, code,msg, result, t));
            return;
        }

        if(null != callback){
            callback.onError(code, msg, result, t);
        }
    }
}
