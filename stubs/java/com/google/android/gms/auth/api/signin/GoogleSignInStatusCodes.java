/*
 * Stand-in for Google Sign-In's GoogleSignInStatusCodes (com.google.android.gms.auth.api.signin).
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {

    public static final int SIGN_IN_FAILED = 12500;

    private GoogleSignInStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        // Only 12500 has text here; the library also names other sign-in codes, such as 12501.
        switch (statusCode) {
            case SIGN_IN_FAILED:
                return "A non-recoverable sign in failure occurred";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
