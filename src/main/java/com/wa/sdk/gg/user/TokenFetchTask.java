/*
 * Turns a signed-in GoogleSignInAccount into a WALoginResult off the main thread, then acts on it
 * on the main thread. doInBackground sets code 200 with the account id and ID token, 400 for
 * failures, or 401 when a recoverable auth error launched a recovery intent. onPostExecute then
 * clears the client and either reports success directly, starts WA login through
 * loginWithPlatform, or reports the error. For 401 it only tracks, leaving the outcome to
 * ResolutionResultCallback.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.gg.GgSdkTag;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

class TokenFetchTask extends AsyncTask<GoogleSignInAccount, Void, WALoginResult> {

    final GoogleLoginManager owner;

    TokenFetchTask(GoogleLoginManager owner) {
        this.owner = owner;
    }

    @Override
    protected WALoginResult doInBackground(GoogleSignInAccount... params) {
        WALoginResult result = new WALoginResult();
        result.setPlatform("GOOGLE");
        // Only the first account is used; startSignIn passes exactly one.
        GoogleSignInAccount acct = params[0];
        try {
            //先拿到account
            if (null == acct.getAccount()) {
                result.setCode(400);
                result.setMessage("GoogleLogin failed--Get account failed");

            } else {
                //取accountId
                String accountId = acct.getId();
                // Falls back to looking the id up by email, a blocking call that this background
                // thread allows.
                if (StringUtil.isEmpty(accountId)) {
                    accountId = GoogleAuthUtil.getAccountId((Context) owner.activityRef.get(), acct.getEmail());
                }

                //后拿到授权token
                String authToken = acct.getIdToken();
                // A null or empty ID token fails the result with 400, since the token is what WA
                // login receives.
                if (authToken == null || "".equals(authToken)) {
                    result.setCode(400);
                    result.setMessage("GoogleLogin failed: token is null");
                } else {
                    result.setCode(200);
                    result.setMessage("GoogleLogin success");
                    result.setPlatformUserId(accountId);
                    result.setPlatformToken(authToken);
                    // The display name is stored in the user-id slot; onPostExecute reads it back
                    // as the user's name.
                    result.setUserId(acct.getDisplayName());
                }
            }
        } catch (UserRecoverableAuthException ue) {
            Intent intent = ue.getIntent();
            Activity activity = owner.activityRef.get();
            // Recovery needs an activity to launch from; the intent is posted to the UI thread and
            // the result marked 401, so onPostExecute neither reports nor disconnects.
            if (intent != null && activity != null) {
                activity.runOnUiThread(new StartIntentRunnable(this, intent));
                result.setCode(401);
                result.setMessage("UserRecoverableAuthException, login again");
            } else {
                result.setCode(400);
                result.setMessage("GoogleLogin failed--UserRecoverableAuthException: " + ue.getMessage() + "\n" + LogUtil.getStackTrace(ue));
            }
        } catch (GoogleAuthException e) {
            result.setCode(400);
            result.setMessage("GoogleLogin failed--GoogleAuthException: " + e.getMessage() + "\n" + LogUtil.getStackTrace(e));
        } catch (Exception e) {
            result.setCode(400);
            result.setMessage("GoogleLogin failed--Exception: " + e.getMessage() + "\n" + LogUtil.getStackTrace(e));
        }

        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled fetch reports nothing to the caller; it only clears the client.
        owner.disconnectClient();
    }

    @Override
    protected void onPostExecute(WALoginResult result) {
        super.onPostExecute(result);
        switch (result.getCode()) {
            case 200:
                owner.disconnectClient();
                owner.currentUser = new WAUser();
                owner.currentUser.setId(result.getPlatformUserId());
                owner.currentUser.setPlatform("GOOGLE");
                owner.currentUser.setName(result.getUserId());
                owner.currentUser.setPicture(result.getToken());
                // With skipTracking set, the Google result goes straight to the caller without WA
                // login; otherwise the success is tracked and the WA login outcome reaches the
                // caller through LoginResultCallback.
                if (owner.skipTracking) {
                    if (null != owner.loginCallback) {
                        owner.loginCallback.onSuccess(200, "Login google account success\"", result);
                    }
                } else {
                    LoginTrack.getInstance().ghwPostThirdPartyLogin(owner.appContext, "GOOGLE", "200");
                    owner.loginWithPlatform("GOOGLE", result.getPlatformUserId(),
                        result.getPlatformToken(), new LoginResultCallback(this, result));
                }
                break;
            case 400:
                LoginTrack.getInstance().ghwPostThirdPartyLogin(owner.appContext, "GOOGLE", "400");
                owner.disconnectClient();
                LogUtil.e(GgSdkTag.tag, "WAGGLogin--login error:" + result.getMessage());
                if (null != owner.loginCallback) {
                    owner.loginCallback.onError(result.getCode(), result.getMessage(), null, null);
                }
                break;
            case 401:
                // A recovery intent is already running; the retry comes back through
                // ResolutionResultCallback.
                LoginTrack.getInstance().ghwPostThirdPartyLogin(owner.appContext, "GOOGLE", "401");
                break;
            default:
                // Unexpected codes are tracked as "-1" and otherwise handled like 400.
                LoginTrack.getInstance().ghwPostThirdPartyLogin(owner.appContext, "GOOGLE", "-1");
                owner.disconnectClient();
                LogUtil.e(GgSdkTag.tag, "WAGGLogin--login error:" + result.getMessage());
                if (null != owner.loginCallback) {
                    owner.loginCallback.onError(result.getCode(), result.getMessage(), null, null);
                }
        }
    }
}
