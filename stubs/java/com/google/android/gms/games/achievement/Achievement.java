/*
 * Stand-in for Google Play Games' Achievement (com.google.android.gms.games.achievement): one
 * achievement of the game and where the player stands with it.
 */
package com.google.android.gms.games.achievement;

import android.net.Uri;

public class Achievement {

    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String id;
    private final String name;
    private final String description;
    private final int type;
    private final int totalSteps;
    private final long xpValue;
    private final int state;
    private final int currentSteps;
    private final long lastUpdated;

    public Achievement(String id, String name, String description, int type, int totalSteps, long xpValue,
                       int state, int currentSteps, long lastUpdated) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.totalSteps = totalSteps;
        this.xpValue = xpValue;
        this.state = state;
        this.currentSteps = currentSteps;
        this.lastUpdated = lastUpdated;
    }

    public String getAchievementId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    /**
     * Plain digits without locale formatting; Play Games formats the number for the user's locale,
     * such as 1,000.
     */
    public String getFormattedCurrentSteps() {
        return String.valueOf(currentSteps);
    }

    public String getFormattedTotalSteps() {
        return String.valueOf(totalSteps);
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdated;
    }

    /**
     * No images in this stub: both image URIs are null, where Play Games gives the achievement's
     * icons.
     */
    public Uri getRevealedImageUri() {
        return null;
    }

    public Uri getUnlockedImageUri() {
        return null;
    }

    public long getXpValue() {
        return xpValue;
    }
}
