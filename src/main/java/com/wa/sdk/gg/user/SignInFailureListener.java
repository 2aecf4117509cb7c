/*
 * Reports a failed parse of the signed-in account as a 400 error carrying the exception's message.
 */
package com.wa.sdk.gg.user;

import com.google.android.gms.tasks.OnFailureListener;
import com.wa.sdk.track.LoginTrack;

class SignInFailureListener implements OnFailureListener {

    final GoogleSignInCallback owner;

    SignInFailureListener(GoogleSignInCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Exception e) {
        // The "-1" result is tracked only for logins that are not silent.
        if (!owner.silent) {
            LoginTrack.getInstance().ghwPostThirdPartyLogin(owner.activity, "GOOGLE", "-1");
        }
        if (owner.callback != null) {
            owner.callback.onError(400, e.getMessage(), null, null);
        }

    }

}
