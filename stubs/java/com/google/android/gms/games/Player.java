/*
 * Stand-in for Google Play Games' Player (com.google.android.gms.games): the player's id, name and
 * level; the stand-in player has no images.
 */
package com.google.android.gms.games;

import android.net.Uri;

public class Player {

    private final String id;
    private final String displayName;
    private final PlayerLevelInfo levelInfo;
    /**
     * Set when this object is built, so each getCurrentPlayer call gives a fresh time.
     */
    private final long retrieved = System.currentTimeMillis();

    Player(String id, String displayName, PlayerLevelInfo levelInfo) {
        this.id = id;
        this.displayName = displayName;
        this.levelInfo = levelInfo;
    }

    public String getPlayerId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public PlayerLevelInfo getLevelInfo() {
        return levelInfo;
    }

    public Uri getBannerImageLandscapeUri() {
        return null;
    }

    public String getBannerImageLandscapeUrl() {
        return null;
    }

    public Uri getBannerImagePortraitUri() {
        return null;
    }

    public String getBannerImagePortraitUrl() {
        return null;
    }

    public Uri getHiResImageUri() {
        return null;
    }

    public String getHiResImageUrl() {
        return null;
    }

    public Uri getIconImageUri() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }

    /**
     * Always -1, the value Play Games gives when no such time is known.
     */
    public long getLastPlayedWithTimestamp() {
        return -1;
    }

    public long getRetrievedTimestamp() {
        return retrieved;
    }

    public boolean hasHiResImage() {
        return false;
    }

    public boolean hasIconImage() {
        return false;
    }
}
