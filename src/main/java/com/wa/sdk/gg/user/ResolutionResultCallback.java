/*
 * Handles results under the error request code, from resolutions, error dialogs and token recovery
 * intents: it clears the pending flag, restarts sign-in at the chooser on RESULT_OK, and otherwise
 * disconnects and reports cancel or error 400.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallbackManagerImpl;

class ResolutionResultCallback implements WACallbackManagerImpl.Callback {

    final GoogleLoginManager owner;

    ResolutionResultCallback(GoogleLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        owner.resolutionPending = false;
        switch (resultCode) {
            case Activity.RESULT_OK:
                owner.startSignIn(null);
                break;
            case Activity.RESULT_CANCELED:
                owner.disconnectClient();
                if (null != owner.loginCallback) {
                    owner.loginCallback.onCancel();
                }
                break;
            default:
                owner.disconnectClient();
                if (null != owner.loginCallback) {
                    owner.loginCallback.onError(400,
                        "GoogleLogin failed with unknown error", null, null);
                }
        }

        // Returns true for every result code.
        return true;
    }
}
