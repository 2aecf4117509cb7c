/*
 * Stand-in for Google Play Games' AchievementBuffer (com.google.android.gms.games.achievement):
 * the loaded achievements.
 */
package com.google.android.gms.games.achievement;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement> {

    private List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public int getCount() {
        return achievements.size();
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    /** Frees the loaded data; the buffer is empty afterwards. */
    public void release() {
        achievements = Collections.emptyList();
    }
}
