/*
 * Handles results under the pick-account request code, from the account chooser and from sign-in
 * resolutions. A successful result with an account is passed to startSignIn, which runs
 * TokenFetchTask while the client is still connected; the other outcomes report to loginCallback
 * and disconnect the client.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.GgSdkTag;

class SignInResultCallback implements WACallbackManagerImpl.Callback {

    final GoogleLoginManager owner;

    SignInResultCallback(GoogleLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        owner.resolutionPending = false;
        // Parsed before the switch because the cancel case also uses it to tell a failure carrying
        // a status from a plain cancel.
        GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (null != signInResult
                    && signInResult.isSuccess()) {
                    GoogleSignInAccount acct = signInResult.getSignInAccount();
                    if (null != acct) {
                        LogUtil.d(GgSdkTag.tag, "Google login idToken: " + acct.getIdToken());
                        owner.startSignIn(acct);
                    } else {
                        // A successful result without an account is treated as a failed login.
                        if (null != owner.loginCallback) {
                            owner.loginCallback.onError(400,
                                "Login failed", null, null);
                            owner.disconnectClient();
                        }
                    }
                } else {
                    if (null != owner.loginCallback) {
                        owner.loginCallback.onError(400,
                            "Login failed", null, null);
                        owner.disconnectClient();
                    }
                }
                break;
            case Activity.RESULT_CANCELED:
                owner.disconnectClient();
                if (null != owner.loginCallback) {
                    // A parseable result on cancel carries a status, which is reported as error
                    // 400 with the status text; with no result, onCancel is sent.
                    if (null != signInResult) {
                        LogUtil.e(GgSdkTag.tag, "Google Account chooser dialog canceled: "
                            + signInResult.getStatus().toString());
                        owner.loginCallback.onError(400, signInResult.getStatus().toString(), null, null);
                    } else {
                        owner.loginCallback.onCancel();
                    }
                }
                break;
            default:
                owner.disconnectClient();
                if (null != owner.loginCallback) {
                    owner.loginCallback.onError(400,
                        "GoogleLogin failed with unknown error", null, null);
                }
        }

        return true;
    }
}
