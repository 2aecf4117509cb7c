/*
 * Stand-in for Google Play Games' AchievementsClient (com.google.android.gms.games): the game's
 * achievements as its Play Console entry would define them (the table below), with the state,
 * steps and time of the last change that the player reached kept in the app's private storage.
 * Unknown ids and steps on a standard achievement fail as Play Games answers them.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class AchievementsClient {

    /** id, name, description, type, total steps, state at first, XP. */
    private static final Object[][] GAME = {
            {"achievement_first_victory", "First Victory", "Win your first battle", Achievement.TYPE_STANDARD, 0, Achievement.STATE_REVEALED, 100L},
            {"achievement_veteran", "Veteran", "Win 10 battles", Achievement.TYPE_INCREMENTAL, 10, Achievement.STATE_REVEALED, 500L},
            {"achievement_secret_room", "Secret Room", "Find the hidden room", Achievement.TYPE_STANDARD, 0, Achievement.STATE_HIDDEN, 200L},
    };

    private final Context context;
    private final SharedPreferences store;

    AchievementsClient(Context context) {
        this.context = context.getApplicationContext();
        // Progress lives in this app's private storage, shared by every account and kept through
        // sign-out, unlike Play Games, which keeps it per player on its servers.
        store = this.context.getSharedPreferences("com.google.android.gms.games", Context.MODE_PRIVATE);
    }

    List<Achievement> all() {
        List<Achievement> all = new ArrayList<>();
        for (Object[] row : GAME) {
            String id = (String) row[0];
            all.add(new Achievement(id, (String) row[1], (String) row[2], (Integer) row[3], (Integer) row[4], (Long) row[6],
                    store.getInt(id + ".state", (Integer) row[5]), store.getInt(id + ".steps", 0), store.getLong(id + ".updated", 0)));
        }
        return all;
    }

    private Achievement find(String id) {
        for (Achievement achievement : all()) {
            if (achievement.getAchievementId().equals(id)) return achievement;
        }
        return null;
    }

    public Task<Void> unlockImmediate(String id) {
        Achievement achievement = find(id);
        if (achievement == null) return unknown(id);
        save(id, Achievement.STATE_UNLOCKED, achievement.getTotalSteps());
        return Tasks.forResult(null);
    }

    public Task<Void> revealImmediate(String id) {
        Achievement achievement = find(id);
        if (achievement == null) return unknown(id);
        if (achievement.getState() == Achievement.STATE_HIDDEN) save(id, Achievement.STATE_REVEALED, achievement.getCurrentSteps());
        return Tasks.forResult(null);
    }

    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        Achievement achievement = find(id);
        return achievement == null ? unknown(id) : setSteps(achievement, achievement.getCurrentSteps() + numSteps);
    }

    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        Achievement achievement = find(id);
        return achievement == null ? unknown(id) : setSteps(achievement, Math.max(achievement.getCurrentSteps(), numSteps));
    }

    /** Steps only grow and stop at the total, which unlocks the achievement; answers whether it is unlocked. */
    private Task<Boolean> setSteps(Achievement achievement, int steps) {
        if (achievement.getType() != Achievement.TYPE_INCREMENTAL) {
            return Tasks.forException(new ApiException(3002, "Achievement is not incremental: " + achievement.getAchievementId()));
        }
        steps = Math.min(steps, achievement.getTotalSteps());
        boolean unlocked = steps == achievement.getTotalSteps();
        save(achievement.getAchievementId(), unlocked ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED, steps);
        return Tasks.forResult(unlocked);
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        // forceReload is ignored: state is read afresh from storage on every call, where Play
        // Games may answer from its cache unless asked to reload.
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(all())));
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(context, AchievementsActivity.class));
    }

    private void save(String id, int state, int steps) {
        store.edit().putInt(id + ".state", state).putInt(id + ".steps", steps).putLong(id + ".updated", System.currentTimeMillis()).apply();
        System.out.println("PlayGames achievement " + id + " state " + state + " steps " + steps);
    }

    private static <T> Task<T> unknown(String id) {
        return Tasks.forException(new ApiException(3001, "Unknown achievement: " + id));
    }
}
