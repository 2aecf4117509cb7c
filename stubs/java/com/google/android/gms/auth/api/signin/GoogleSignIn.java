/*
 * Stand-in for Google Sign-In's entry class GoogleSignIn (com.google.android.gms.auth.api.signin),
 * a sign-in service backed by Google's servers. Its sign-in screen (SignInHubActivity) answers at
 * once with one stand-in account and keeps it as the last signed-in account in the app's private
 * storage, until a sign-out. A test may make the next sign-in fail with failNextSignIn, or answer
 * an account without an ID token with withholdNextIdToken.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class GoogleSignIn {

    private static int nextFailure;
    private static boolean withholdNextIdToken;

    private GoogleSignIn() {
    }

    /** Makes the next sign-in end with this status code instead of an account. */
    public static synchronized void failNextSignIn(int statusCode) {
        nextFailure = statusCode;
    }

    /** Makes the next sign-in answer an account without an ID token. */
    public static synchronized void withholdNextIdToken() {
        withholdNextIdToken = true;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        int status = data == null ? 8 : data.getIntExtra("statusCode", 0);
        if (status != 0) {
            return Tasks.forException(new ApiException(status, GoogleSignInStatusCodes.getStatusCodeString(status)));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getBundleExtra("account")));
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignInAccount.read(store(context));
    }

    static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    /**
     * The sign-in screen's answer: the stand-in account (with a fresh ID token for the server
     * client id, when one was asked for), or the status code of a failure a test asked for.
     */
    static synchronized Intent signIn(Context context, String serverClientId) {
        Intent result = new Intent();
        if (nextFailure != 0) {
            result.putExtra("statusCode", nextFailure);
            nextFailure = 0;
            return result;
        }
        Bundle fields = new Bundle();
        fields.putString("id", "117000000000000000042");
        fields.putString("idToken", serverClientId == null || withholdNextIdToken ? null
                : "idtoken." + serverClientId + "." + UUID.randomUUID().toString().replace("-", ""));
        fields.putString("displayName", "RTX Player");
        fields.putString("email", "rtx.player@example.com");
        fields.putString("photoUrl", "https://photos.example.com/rtx-player/photo.jpg");
        withholdNextIdToken = false;
        GoogleSignInAccount account = new GoogleSignInAccount(fields);
        account.write(store(context));
        System.out.println("GoogleSignIn signed in " + account.getId() + " (" + account.getDisplayName() + ")");
        return result.putExtra("account", fields);
    }
}
