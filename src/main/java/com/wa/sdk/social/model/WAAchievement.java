/*
 * Holds one achievement record as a plain mutable bean that can travel through an Android Parcel.
 * The record covers its id, name, type, state, step progress, images, owning player and XP. The
 * private Parcel constructor and writeToParcel must read and write the fields in exactly the same
 * order and types, and CREATOR hands that constructor to the Parcelable machinery so Android can
 * rebuild single instances and arrays. Setters do no validation, so type and state keep whatever
 * int a caller stores, not only the declared constants.
 */
package com.wa.sdk.social.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class WAAchievement implements Parcelable {

    /**
     * Values meant for the state field; nothing in this class checks state against them.
     */
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    /**
     * Values meant for the type field, unchecked like the state constants.
     */
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private String achievementId;
    private String name;
    private int type;
    private int state;
    private int currentSteps;
    private String description;
    private String formattedCurrentSteps;
    private String formattedTotalSteps;
    private long lastUpdatedTimestamp;
    private WAPlayer player;
    private Uri revealedImageUri;
    private int totalSteps;
    private Uri unlockedImageUri;
    private long xpValue;

    /**
     * Rebuilds an instance by reading fields in the same sequence writeToParcel wrote them.
     * Adding, removing or reordering a field needs the same change in both places, otherwise every
     * later read picks up another field's bytes.
     */
    private WAAchievement(Parcel in) {
        achievementId = in.readString();
        name = in.readString();
        type = in.readInt();
        state = in.readInt();
        currentSteps = in.readInt();
        description = in.readString();
        formattedCurrentSteps = in.readString();
        formattedTotalSteps = in.readString();
        lastUpdatedTimestamp = in.readLong();
        // The player is read with WAPlayer's class loader so its own CREATOR can be found; a
        // player written as null comes back as null.
        player = in.readParcelable(WAPlayer.class.getClassLoader());
        // Both image Uris are read with Uri's class loader and, like the player, may round-trip as
        // null.
        revealedImageUri = in.readParcelable(Uri.class.getClassLoader());
        totalSteps = in.readInt();
        unlockedImageUri = in.readParcelable(Uri.class.getClassLoader());
        xpValue = in.readLong();
    }

    /**
     * Leaves all numbers at zero and references null, so a fresh instance reports state 0
     * (STATE_UNLOCKED) and type 0 (TYPE_STANDARD) until set.
     */
    public WAAchievement() {
    }

    /**
     * Android finds this public static CREATOR field when unparcelling; createFromParcel delegates
     * to the private constructor and newArray builds typed arrays of nulls.
     */
    public static final Creator<WAAchievement> CREATOR = new Creator<WAAchievement>() {
        @Override
        public WAAchievement createFromParcel(Parcel in) {
            return new WAAchievement(in);
        }

        @Override
        public WAAchievement[] newArray(int size) {
            return new WAAchievement[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(achievementId);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(state);
        dest.writeInt(currentSteps);
        dest.writeString(description);
        dest.writeString(formattedCurrentSteps);
        dest.writeString(formattedTotalSteps);
        dest.writeLong(lastUpdatedTimestamp);
        dest.writeParcelable(player, flags);
        dest.writeParcelable(revealedImageUri, flags);
        dest.writeInt(totalSteps);
        dest.writeParcelable(unlockedImageUri, flags);
        dest.writeLong(xpValue);
    }

    public String getAchievementId() {
        return achievementId;
    }

    public void setAchievementId(String achievementId) {
        this.achievementId = achievementId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public void setCurrentSteps(int currentSteps) {
        this.currentSteps = currentSteps;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFormattedCurrentSteps() {
        return formattedCurrentSteps;
    }

    public void setFormattedCurrentSteps(String formattedCurrentSteps) {
        this.formattedCurrentSteps = formattedCurrentSteps;
    }

    public String getFormattedTotalSteps() {
        return formattedTotalSteps;
    }

    public void setFormattedTotalSteps(String formattedTotalSteps) {
        this.formattedTotalSteps = formattedTotalSteps;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public void setLastUpdatedTimestamp(long lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public WAPlayer getPlayer() {
        return player;
    }

    public void setPlayer(WAPlayer player) {
        this.player = player;
    }

    public Uri getRevealedImageUri() {
        return revealedImageUri;
    }

    public void setRevealedImageUri(Uri revealedImageUri) {
        this.revealedImageUri = revealedImageUri;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public Uri getUnlockedImageUri() {
        return unlockedImageUri;
    }

    public void setUnlockedImageUri(Uri unlockedImageUri) {
        this.unlockedImageUri = unlockedImageUri;
    }

    public long getXpValue() {
        return xpValue;
    }

    public void setXpValue(long xpValue) {
        this.xpValue = xpValue;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of every field; the player part uses WAPlayer.toString, so the
        // full nested profile appears.
        return "WAAchievement{" +
                "achievementId='" + achievementId + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", state=" + state +
                ", currentSteps=" + currentSteps +
                ", description='" + description + '\'' +
                ", formattedCurrentSteps='" + formattedCurrentSteps + '\'' +
                ", formattedTotalSteps='" + formattedTotalSteps + '\'' +
                ", lastUpdatedTimestamp=" + lastUpdatedTimestamp +
                ", player=" + player +
                ", revealedImageUri=" + revealedImageUri +
                ", totalSteps=" + totalSteps +
                ", unlockedImageUri=" + unlockedImageUri +
                ", xpValue=" + xpValue +
                '}';
    }
}
