/*
 * Stand-in for the Facebook SDK's access token (com.facebook.AccessToken): a sign-in service that
 * is not rebuilt here. The current token is the Facebook user signed in on this device, set by a
 * test's or the launcher's call to setCurrentAccessToken; there is none until then.
 */
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
