/*
 * Handles the account picker's activity result for GoogleGameService sign-in. A successful result
 * is turned into a GoogleSignInAccount, and the player's profile is then requested and passed to
 * SignInSuccessListener or SignInFailureListener. Cancellations and sign-in errors go straight to
 * the caller's callback.
 */
package com.wa.sdk.gg.social;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Task;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.GgSdkTag;

class SignInCallback implements WACallbackManagerImpl.Callback {

    // --------------- Variables ---------------
    final GoogleGameService service;
    /**
     * Read by both listeners, together with service, to finish the sign-in.
     */
    final WACallback callback;
    /**
     * Activity used to build the players client.
     */
    final Activity activity;


    SignInCallback(GoogleGameService service, WACallback callback, Activity activity){
        this.service = service;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the sign-in task failed. Its status code is
                // turned into a readable string for the 400 error.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account == null) {
                    LogUtil.e(GgSdkTag.tag, "WAGoogleGameService2--Payer data is null");
                    if (callback != null) {
                        callback.onError(400, "Sign in google game failed: get google account info failed!", null, null);
                    }
                    return false;
                }
                // Sign-in is complete only once the current player has loaded; the listeners
                // report the final outcome.
                Games.getPlayersClient(activity, account)
                        .getCurrentPlayer()
                        .addOnSuccessListener(new SignInSuccessListener(SignInCallback.this))
                        .addOnFailureListener(new SignInFailureListener(SignInCallback.this));

            } catch (ApiException e) {
                if (callback != null) {
                    String error = GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode());
                    callback.onError(400, error, null, null);
                }
            }
        } else {
            // Any result other than RESULT_OK, not just RESULT_CANCELED, is reported as a cancel.
            LogUtil.e(GgSdkTag.tag, "Sign in google game canceled");
            if (callback != null) {
                callback.onCancel();
            }
        }
        // Reached after success, ApiException and cancel alike; only a null account returns false.
        return true;
    }

}
