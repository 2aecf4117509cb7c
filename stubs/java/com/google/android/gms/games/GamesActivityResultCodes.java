/*
 * Stand-in for Google Play Games' GamesActivityResultCodes (com.google.android.gms.games).
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {

    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {
    }
}
