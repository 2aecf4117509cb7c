/*
 * Stand-in for Google Play Games' PlayersClient (com.google.android.gms.games): the current player
 * is the signed-in account's, with the XP of the achievements it has unlocked (1000 XP a level).
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    private final Context context;
    private final GoogleSignInAccount account;

    PlayersClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        long xp = 0;
        for (Achievement achievement : new AchievementsClient(context).all()) {
            if (achievement.getState() == Achievement.STATE_UNLOCKED) xp += achievement.getXpValue();
        }
        int level = (int) (xp / 1000) + 1;
        PlayerLevelInfo info = new PlayerLevelInfo(new PlayerLevel(level, (level - 1) * 1000L, level * 1000L),
                new PlayerLevel(level + 1, level * 1000L, (level + 1) * 1000L), xp);
        return Tasks.forResult(new Player("g" + account.getId(), account.getDisplayName(), info));
    }
}
