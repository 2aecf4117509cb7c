/*
 * Stand-in for Google Sign-In's sign-in screen (SignInHubActivity): it chooses the stand-in
 * account without asking and returns RESULT_OK with the sign-in result that
 * GoogleSignIn.getSignedInAccountFromIntent reads.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, GoogleSignIn.signIn(this, getIntent().getStringExtra("serverClientId")));
        finish();
    }
}
