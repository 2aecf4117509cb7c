/*
 * Stand-in for Google Play Games' entry class Games (com.google.android.gms.games), a game service
 * backed by Google's servers: its clients keep the player's achievements in the app's private
 * storage (see AchievementsClient).
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {

    private Games() {
    }

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        return new AchievementsClient(context);
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient(context, account);
    }
}
