/*
 * A Parcelable snapshot of a player's level progress that nests two WAPlayerLevel objects. It
 * parcels the nested levels first, then the XP total and the timestamp, then the max-level flag.
 * The reading constructor follows exactly the same order.
 */
package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A player's current and next level, total XP and when the player last went up a level.
 */
public class WAPlayerLevelInfo implements Parcelable {

    /**
     * Either level may be null: writeParcelable records a null marker and readParcelable returns
     * null for it.
     */
    private WAPlayerLevel currentLevel;
    private WAPlayerLevel nextLevel;
    private long currentXpTotal;
    private long lastLevelUpTimestamp;
    private boolean maxLevel;

    public WAPlayerLevelInfo() {
    }

    /**
     * The nested levels are read with WAPlayerLevel's class loader so that its CREATOR can be
     * found when the Parcel is unpacked.
     */
    protected WAPlayerLevelInfo(Parcel in) {
        currentLevel = in.readParcelable(WAPlayerLevel.class.getClassLoader());
        nextLevel = in.readParcelable(WAPlayerLevel.class.getClassLoader());
        currentXpTotal = in.readLong();
        lastLevelUpTimestamp = in.readLong();
        // The boolean travels as an int. Only 1 reads back as true, and any other value gives
        // false.
        maxLevel = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on so the nested levels are written the same way as this object.
        dest.writeParcelable(currentLevel, flags);
        dest.writeParcelable(nextLevel, flags);
        dest.writeLong(currentXpTotal);
        dest.writeLong(lastLevelUpTimestamp);
        dest.writeInt(maxLevel ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WAPlayerLevelInfo> CREATOR = new Creator<WAPlayerLevelInfo>() {
        @Override
        public WAPlayerLevelInfo createFromParcel(Parcel in) {
            return new WAPlayerLevelInfo(in);
        }

        @Override
        public WAPlayerLevelInfo[] newArray(int size) {
            return new WAPlayerLevelInfo[size];
        }
    };

    public WAPlayerLevel getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(WAPlayerLevel currentLevel) {
        this.currentLevel = currentLevel;
    }

    public WAPlayerLevel getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(WAPlayerLevel nextLevel) {
        this.nextLevel = nextLevel;
    }

    public long getCurrentXpTotal() {
        return currentXpTotal;
    }

    public void setCurrentXpTotal(long currentXpTotal) {
        this.currentXpTotal = currentXpTotal;
    }

    public long getLastLevelUpTimestamp() {
        return lastLevelUpTimestamp;
    }

    public void setLastLevelUpTimestamp(long lastLevelUpTimestamp) {
        this.lastLevelUpTimestamp = lastLevelUpTimestamp;
    }

    public boolean isMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(boolean maxLevel) {
        this.maxLevel = maxLevel;
    }

    @Override
    public String toString() {
        // The nested levels print through their own toString, and a null level shows as
        // currentLevel=null.
        return "WAPlayerLevelInfo{" +
                "currentLevel=" + currentLevel +
                ", nextLevel=" + nextLevel +
                ", currentXpTotal=" + currentXpTotal +
                ", lastLevelUpTimestamp=" + lastLevelUpTimestamp +
                ", maxLevel=" + maxLevel +
                '}';
    }
}
