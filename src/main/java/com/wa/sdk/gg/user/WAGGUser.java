/*
 * Plugs Google login into the WA user interface by forwarding each call to the GoogleLoginManager2
 * singleton.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

public final class WAGGUser extends WAIUser {

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for every request, leaving activity results to other handlers.
        return false;
    }

    @Override
    public void initialize(Context context) {
        GoogleLoginManager2.getInstance().initialize(context);
    }

    @Override
    public void login(Activity activity, boolean autoLogin, WACallback<WALoginResult> callback, String extra) {
        // autoLogin and extra are passed through unchanged.
        GoogleLoginManager2.getInstance().loginWithGoogle(activity, autoLogin, callback, extra);
    }

    @Override
    public void logout() {
        GoogleLoginManager2.getInstance().logout();
    }

    @Override
    public void openReview(Activity activity, WACallback<Boolean> callback) {
        GoogleLoginManager2.getInstance().requestReview(activity, callback);
    }

    @Override
    public void getAccountInfo(Activity activity, WACallback<WAUser> callback) {
        // Only the callback is forwarded; the activity argument is not passed on.
        GoogleLoginManager2.getInstance().getGoogleAccountInfo(callback);
    }
}
