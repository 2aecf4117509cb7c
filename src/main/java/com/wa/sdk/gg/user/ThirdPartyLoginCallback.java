/*
 * Relays the WA server login answer to the original Google login callback held two owners up, in
 * GoogleSignInCallback. With a null callback, every outcome is dropped.
 */
package com.wa.sdk.gg.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

class ThirdPartyLoginCallback implements WACallback<WALoginResult> {

    final SignInSuccessListener owner;

    ThirdPartyLoginCallback(SignInSuccessListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int code, String message, WALoginResult waLoginResult) {
        if (owner.owner.callback != null) {
            // A success with no result object is reported as a 400 "Unknown error" instead.
            if (waLoginResult == null) {
                owner.owner.callback.onError(400, "Unknown error", null, null);
            } else {
                owner.owner.callback.onSuccess(code, message, waLoginResult);
            }
        }
    }

    @Override
    public void onCancel() {
        if (owner.owner.callback != null) {
            owner.owner.callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, WALoginResult data, Throwable throwable) {
        if (owner.owner.callback != null) {
            if (data != null) {
                // Before passing it on, an error's result is tagged with the GOOGLE platform.
                data.setPlatform("GOOGLE");
                data.setPlatformUserId(data.getPlatformUserId());
                data.setPlatformToken(data.getPlatformToken());
            }

            owner.owner.callback.onError(code, message, data, throwable);
        }
    }

}
