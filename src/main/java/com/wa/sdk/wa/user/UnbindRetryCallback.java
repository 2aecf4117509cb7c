/*
 * Handles the result of a login refresh made after an unbind failed with code 4014: it either
 * sends the unbind once more or reports that first error. The captured fields hold the first error
 * unchanged.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WALoginResult;

class UnbindRetryCallback implements WACallback<WALoginResult> {

    final UnbindCallback unbindCallback;
    final int capturedCode;
    final String capturedMessage;
    final WAResult capturedResult;
    final Throwable capturedError;

    UnbindRetryCallback(UnbindCallback unbindCallback, int capturedCode, String capturedMessage, WAResult capturedResult, Throwable capturedError){
        this.unbindCallback = unbindCallback;
        this.capturedCode = capturedCode;
        this.capturedMessage = capturedMessage;
        this.capturedResult = capturedResult;
        this.capturedError = capturedError;
    }

    @Override
    public void onSuccess(int code, String msg, WALoginResult result) {
        UnbindCheckCallback outer = unbindCallback.unbindCheckCallback;
        // The bound-account checks are not repeated, and the caller's callback is passed without
        // an UnbindCallback wrapper, so a second 4014 reaches the caller instead of refreshing
        // again.
        outer.accountManager.disbindAccount(outer.platform, outer.platformUserId, outer.callback);
    }

    @Override
    public void onCancel() {
        if(null != unbindCallback.unbindCheckCallback.callback){
            unbindCallback.unbindCheckCallback.callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String msg, WALoginResult result, Throwable t) {
        final WACallback outerCallback = unbindCallback.unbindCheckCallback.callback;
        if(null != outerCallback){
            // The caller sees the unbind's original error rather than the refresh's, which is only
            // a means to repeat the unbind.
            outerCallback.onError(capturedCode, capturedMessage, capturedResult, capturedError);
        }

    }
}
