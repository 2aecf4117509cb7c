/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms.auth.api.signin): the
 * signed-in Google account (id, ID token, name, e-mail, photo URL). It travels in the sign-in
 * result's extras and is kept, as the last signed-in account, in the app's private storage.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInAccount {

    private static final String[] KEYS = {"id", "idToken", "displayName", "email", "photoUrl"};

    private final Bundle fields;

    GoogleSignInAccount(Bundle fields) {
        this.fields = fields;
    }

    static GoogleSignInAccount read(SharedPreferences store) {
        if (!store.contains("id")) return null;
        Bundle fields = new Bundle();
        for (String key : KEYS) fields.putString(key, store.getString(key, null));
        return new GoogleSignInAccount(fields);
    }

    void write(SharedPreferences store) {
        SharedPreferences.Editor editor = store.edit();
        for (String key : KEYS) editor.putString(key, fields.getString(key));
        editor.apply();
    }

    public Account getAccount() {
        return new Account(getEmail(), "com.google");
    }

    public String getId() {
        return fields.getString("id");
    }

    public String getIdToken() {
        return fields.getString("idToken");
    }

    public String getDisplayName() {
        return fields.getString("displayName");
    }

    public String getEmail() {
        return fields.getString("email");
    }

    public Uri getPhotoUrl() {
        return Uri.parse(fields.getString("photoUrl"));
    }
}
