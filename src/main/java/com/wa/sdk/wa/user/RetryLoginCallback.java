/*
 * Handles the result of a login refresh made after a bound-account query failed with code 4014: it
 * either reruns the query or reports that first failure. The captured fields hold the first error
 * exactly as it arrived.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WALoginResult;

class RetryLoginCallback implements WACallback<WALoginResult> {

    final BoundAccountsCallback boundAccountsCallback;
    final int capturedCode;
    final String capturedMessage;
    final WAAccountResult capturedResult;
    final Throwable capturedError;

    RetryLoginCallback(BoundAccountsCallback boundAccountsCallback, int capturedCode, String capturedMessage, WAAccountResult capturedResult, Throwable capturedError){
        this.boundAccountsCallback = boundAccountsCallback;
        this.capturedCode = capturedCode;
        this.capturedMessage = capturedMessage;
        this.capturedResult = capturedResult;
        this.capturedError = capturedError;
    }

    @Override
    public void onSuccess(int code, String msg, WALoginResult result) {
        BoundAccountsCallback outer = boundAccountsCallback;
        // The task gets the caller's callback rather than a new BoundAccountsCallback, so the
        // query is retried only once; the refresh's own result is not used.
        outer.accountManager.new QueryBoundTask(outer.callback).execute(outer.excludeGuest);
    }

    @Override
    public void onCancel() {
        if(null != boundAccountsCallback.callback){
            boundAccountsCallback.callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String msg, WALoginResult result, Throwable t) {
        final WACallback outerCallback = boundAccountsCallback.callback;
        if(null != outerCallback){
            // The caller sees the query's original error, not the refresh's.
            outerCallback.onError(capturedCode, capturedMessage, capturedResult, capturedError);
        }

    }
}
