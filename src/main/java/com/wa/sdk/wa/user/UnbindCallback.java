/*
 * Passes the result of an unbind request back to the caller held by UnbindCheckCallback,
 * forwarding success, cancel and errors. Code 4014 instead starts a login refresh, and its
 * UnbindRetryCallback sends the unbind again.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

class UnbindCallback implements WACallback<WAResult> {

    final UnbindCheckCallback unbindCheckCallback;

    UnbindCallback(UnbindCheckCallback unbindCheckCallback){
        this.unbindCheckCallback = unbindCheckCallback;
    }

    @Override
    public void onSuccess(int code, String msg, WAResult result) {
        if(null != unbindCheckCallback.callback){
            unbindCheckCallback.callback.onSuccess(code, msg, result);
        }
    }

    @Override
    public void onCancel() {
        if(null != unbindCheckCallback.callback){
            unbindCheckCallback.callback.onCancel();
        }
    }

    @Override
    public void onError(int code, final String msg, final WAResult result, final Throwable t) {
        // Login expired: log in again, then repeat the unbinding
        if(4014 == code){
            // The first error is captured so UnbindRetryCallback can report it if the refresh
            // fails.
            unbindCheckCallback.accountManager.refreshToken(new UnbindRetryCallback(this, code,msg, result, t));
            return;
        }

        if(null != unbindCheckCallback.callback){
            unbindCheckCallback.callback.onError(code, msg, result, t);
        }
    }
}
