/*
 * A Parcelable bean for one level: its number and two XP bounds, copied field by field through a
 * Parcel.
 */
package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One level of a player: its number and the XP range it covers.
 */
public class WAPlayerLevel implements Parcelable {

    private int levelNumber;
    /**
     * maxXp is written before minXp, and the constructor reads them back in that order.
     */
    private long maxXp;
    private long minXp;

    public WAPlayerLevel() {
    }

    /**
     * The order must mirror writeToParcel: the int levelNumber, then maxXp, then minXp. Both XP
     * values are longs, so reading them in swapped order would quietly exchange max and min rather
     * than fail.
     */
    protected WAPlayerLevel(Parcel in) {
        levelNumber = in.readInt();
        maxXp = in.readLong();
        minXp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(levelNumber);
        dest.writeLong(maxXp);
        dest.writeLong(minXp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WAPlayerLevel> CREATOR = new Creator<WAPlayerLevel>() {
        @Override
        public WAPlayerLevel createFromParcel(Parcel in) {
            return new WAPlayerLevel(in);
        }

        @Override
        public WAPlayerLevel[] newArray(int size) {
            return new WAPlayerLevel[size];
        }
    };

    public int getLevelNumber() {
        return levelNumber;
    }

    public void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public long getMaxXp() {
        return maxXp;
    }

    public void setMaxXp(long maxXp) {
        this.maxXp = maxXp;
    }

    public long getMinXp() {
        return minXp;
    }

    public void setMinXp(long minXp) {
        this.minXp = minXp;
    }

    @Override
    public String toString() {
        // For example, level 3 with bounds 100 and 199 prints WAPlayerLevel{levelNumber=3,
        // maxXp=199, minXp=100}.
        return "WAPlayerLevel{" +
                "levelNumber=" + levelNumber +
                ", maxXp=" + maxXp +
                ", minXp=" + minXp +
                '}';
    }
}
