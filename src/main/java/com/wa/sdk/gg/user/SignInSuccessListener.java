/*
 * Turns a parsed GoogleSignInAccount into a WALoginResult and picks one of three outcomes. A
 * silent login that succeeded returns the result to the caller straight away. Any failure goes to
 * onError. A login that is not silent and succeeded is tracked and sent on to loginToServer, and
 * ThirdPartyLoginCallback relays the server's answer. Every success also replaces the owning
 * manager's googleUser with the account's id, name and photo.
 */
package com.wa.sdk.gg.user;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnSuccessListener;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

class SignInSuccessListener implements OnSuccessListener<GoogleSignInAccount> {

    final GoogleSignInCallback owner;

    SignInSuccessListener(GoogleSignInCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
        // The code starts unset and is always set to 200 or 400 below before the branch on it.
        WALoginResult loginResult = new WALoginResult();
        // A result with no account or with an empty token gets code 400 and is reported through
        // onError without a server login, silent or not.
        if (googleSignInAccount.getAccount() == null) {
            loginResult.setCode(400);
            loginResult.setMessage("GoogleLogin failed--Get account failed");
        } else {
            String userId = googleSignInAccount.getId();
            String token = googleSignInAccount.getIdToken();

            if (token == null || "".equals(token)) {
                loginResult.setCode(400);
                loginResult.setMessage("GoogleLogin failed: token is null");
            } else {
                loginResult.setCode(200);
                loginResult.setMessage("GoogleLogin success");
                loginResult.setPlatformUserId(userId);
                loginResult.setPlatformToken(token);
                // The result's user id holds the display name, while the Google id goes in
                // platformUserId.
                loginResult.setUserId(googleSignInAccount.getDisplayName());
                //填充google账号信息.
                owner.owner.googleUser=new WAUser();
                owner.owner.googleUser.setId(userId);
                owner.owner.googleUser.setPlatform("GOOGLE");
                owner.owner.googleUser.setName(googleSignInAccount.getDisplayName());
                Uri picUri=googleSignInAccount.getPhotoUrl();
                // With no photo, the picture is "".
                owner.owner.googleUser.setPicture(picUri!=null?picUri.toString():"");
            }

        }

        // Silent login returns a successful Google result itself, with no tracking and no server
        // call.
        if (owner.silent && loginResult.getCode() == 200) {
            if (owner.callback != null) {
                owner.callback.onSuccess(200, "Login google account success\"", loginResult);
            }

        } else if (loginResult.getCode() != 200) {
            if (owner.callback != null) {
                owner.callback.onError(loginResult.getCode(), loginResult.getMessage(), loginResult, null);
            }
        } else {
            // Only this path tracks the "200" result, so a silent login records no third-party
            // login.
            LoginTrack.getInstance().ghwPostThirdPartyLogin(owner.activity, "GOOGLE", "200");

            String platformUserId = loginResult.getPlatformUserId();
            String platformToken = loginResult.getPlatformToken();
            // Google id and ID token come from the result built above; owner.extra fills
            // loginToServer's googleUserId slot.
            owner.owner.loginToServer("GOOGLE", platformUserId, platformToken, owner.extra, new ThirdPartyLoginCallback(this));
        }
    }


}
