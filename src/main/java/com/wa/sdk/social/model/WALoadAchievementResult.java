/*
 * Holds a list of achievements with WAResult status. The list can be read whole or by position,
 * and it grows through addAll.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WALoadAchievementResult extends WAResult {

    private List<WAAchievement> achievements = new ArrayList<>();

    public WALoadAchievementResult() {
    }

    public WALoadAchievementResult(int code, String message) {
        super(code, message);
    }

    public List<WAAchievement> getAchievements() {
        return achievements;
    }

    /**
     * An index at or past the end gives null instead of throwing: with three items, index 3
     * returns null. A negative index passes the check and reaches List.get, which throws
     * IndexOutOfBoundsException.
     */
    public WAAchievement getAchievement(int index) {
        if (index >= achievements.size()) {
            return null;
        }

        return achievements.get(index);
    }

    /**
     * Ignores null or empty input; otherwise appends in iteration order.
     */
    public void addAll(Collection<WAAchievement> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }

        achievements.addAll(collection);
    }
}
