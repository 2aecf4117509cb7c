/*
 * Reports a failed current-player lookup to the sign-in callback as error 400, with the exception
 * and its message.
 */
package com.wa.sdk.gg.social;

import com.google.android.gms.tasks.OnFailureListener;

class SignInFailureListener implements OnFailureListener {
    final SignInCallback signInCallback;

    SignInFailureListener(SignInCallback signInCallback){
        this.signInCallback = signInCallback;
    }
    @Override
    public void onFailure(Exception e) {
        if (signInCallback.callback != null) {
            signInCallback.callback.onError(400, "Sigin Google Game failure: " + e.getMessage(), null, e);
        }
    }
}
