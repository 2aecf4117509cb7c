/*
 * Completes sign-in: converts the loaded Player, caches it in the service's player field, then
 * passes the cached WAPlayer to the callback with code 200.
 */
package com.wa.sdk.gg.social;

import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnSuccessListener;

class SignInSuccessListener implements OnSuccessListener<Player> {
    final SignInCallback signInCallback;

    SignInSuccessListener(SignInCallback signInCallback){
        this.signInCallback = signInCallback;
    }

    @Override
    public void onSuccess(Player player) {
        // Cached before the callback runs, so the service's player is set even when no callback
        // was given.
        signInCallback.service.player = signInCallback.service.convertPlayer(player);
        if (signInCallback.callback != null) {
            signInCallback.callback.onSuccess(200, "Sign in google game success",
                    signInCallback.service.player);
        }
    }
}
