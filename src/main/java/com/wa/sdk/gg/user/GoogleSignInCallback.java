/*
 * Handles the sign-in activity result routed under the Google login request code. On RESULT_OK it
 * reads the account from the intent and hands the task to the success and failure listeners, which
 * reach the caller's callback, silent flag, activity and extra through this object's fields. Any
 * other result code counts as a cancel: it is tracked with "-100" and reported through onCancel.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.GgSdkTag;
import com.wa.sdk.track.LoginTrack;

class GoogleSignInCallback implements WACallbackManagerImpl.Callback {

    final WACallback callback;
    final boolean silent;
    final Activity activity;
    /**
     * Passed on unchanged as loginToServer's googleUserId once sign-in succeeds.
     */
    final String extra;
    final GoogleLoginManager2 owner;

    GoogleSignInCallback(GoogleLoginManager2 owner,boolean silent, WACallback callback, Activity activity, String extra) {
        this.owner = owner;
        this.silent = silent;
        this.callback = callback;
        this.activity = activity;
        this.extra = extra;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Both listeners are attached to the same task; only the one that matches the outcome
            // runs.
            Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            signInTask.addOnSuccessListener(new SignInSuccessListener(this))
                    .addOnFailureListener(new SignInFailureListener(this));
        } else {
            // User cancel
            LoginTrack.getInstance().ghwPostThirdPartyLogin(activity, "GOOGLE", "-100");

            LogUtil.e(GgSdkTag.tag, "GoogleLogin Canceled");
            if (callback != null) {
                callback.onCancel();
            }
        }
        return true;
    }

}
