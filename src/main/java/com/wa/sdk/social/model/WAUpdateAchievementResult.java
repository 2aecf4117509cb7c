/*
 * An achievement-update result that adds the achievement id and unlock flag to WAResult's code and
 * message.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Result of unlocking, revealing or stepping an achievement.
 */
public class WAUpdateAchievementResult extends WAResult {

    private String achievementId;
    /**
     * Stays false until setUnlocked is called, with either constructor.
     */
    private boolean unlocked;

    public WAUpdateAchievementResult() {
    }

    public WAUpdateAchievementResult(int code, String message) {
        super(code, message);
    }

    public String getAchievementId() {
        return achievementId;
    }

    public void setAchievementId(String achievementId) {
        this.achievementId = achievementId;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    @Override
    public String toString() {
        // WAResult's own toString is appended after the closing brace and a space.
        return "WAUpdateAchievementResult{" +
                "achievementId='" + achievementId + '\'' +
                ", unlocked=" + unlocked +
                "} " + super.toString();
    }
}
