/*
 * Relays the WA login outcome for a fetched Google account to the manager's loginCallback, read at
 * call time so a callback cleared in the meantime receives nothing.
 */
package com.wa.sdk.gg.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

class LoginResultCallback implements WACallback<WALoginResult> {

    final WALoginResult result;

    final TokenFetchTask task;

    LoginResultCallback(TokenFetchTask task, WALoginResult result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void onSuccess(int code, String msg, WALoginResult walInfo) {
        if (null == task.owner.loginCallback) {
            // current callback has already been nullify, return here.
            return;
        }
        // A success without a result object is reported as error 400.
        if (null == walInfo) {
            task.owner.loginCallback.onError(400,
                "Unknown error", null, null);
            return;
        }
        task.owner.loginCallback.onSuccess(code, msg, walInfo);
    }

    @Override
    public void onCancel() {
        if (null != task.owner.loginCallback) {
            task.owner.loginCallback.onCancel();
        }
    }

    @Override
    public void onError(int code, String err, WALoginResult walInfo, Throwable t) {
        if (null == task.owner.loginCallback) {
            // current callback has already been nullify, return here.
            return;
        }
        // Error results are tagged with the Google platform, user id and token from the token
        // fetch result, so the caller still receives the Google identity.
        if (null != walInfo) {
            walInfo.setPlatform("GOOGLE");
            walInfo.setPlatformUserId(result.getPlatformUserId());
            walInfo.setPlatformToken(result.getPlatformToken());
        }
        task.owner.loginCallback.onError(code, err, walInfo, t);
    }
}
