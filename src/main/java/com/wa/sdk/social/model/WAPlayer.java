/*
 * Describes one player profile with identity strings, level info and four images. Each image is a
 * Uri paired with a deprecated String URL. The profile also keeps two timestamps, two
 * image-presence flags and a platform string. The class is Parcelable: the private constructor
 * reads exactly the sequence writeToParcel writes, booleans travel as ints, and CREATOR exposes
 * the constructor to Android. Accessors only store and return values, so setting an image Uri
 * updates neither its URL string nor its has-image flag.
 */
package com.wa.sdk.social.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Being final, no subclass can add fields that this parcel format would drop.
 */
public final class WAPlayer implements Parcelable {

    private String playerId;
    private String displayName;
    private String name;
    /**
     * Deprecated fields are still parcelled and printed like the others; dropping one means
     * removing its read and its write together.
     */
    @Deprecated
    private String title;
    private WAPlayerLevelInfo levelInfo;
    private Uri bannerImageLandScapeUri;
    @Deprecated
    private String bannerImageLandScapeUrl;
    private Uri bannerImagePortraitUri;
    @Deprecated
    private String bannerImagePortraitUrl;
    private Uri hiResImageUri;
    @Deprecated
    private String hiResImageUrl;
    private Uri iconImageUri;
    @Deprecated
    private String iconImageUrl;
    private long lastPlayedWithTimestamp;
    private long retrievedTimestamp;
    /**
     * These flags are stored apart from the image Uris, and nothing here keeps them in step.
     */
    private boolean hasHiResImage;
    private boolean hasIconImage;

    /**
     * Platform is the last value in the parcel sequence and is the only field a constructor sets.
     */
    private String platform;

    /**
     * Reads in writeToParcel's order: each image Uri comes right before its deprecated String URL,
     * and the sequence ends with the two flags and platform.
     */
    private WAPlayer(Parcel in) {
        playerId = in.readString();
        displayName = in.readString();
        name = in.readString();
        title = in.readString();
        // Level info uses its own class loader so its CREATOR resolves; null round-trips as null.
        levelInfo = in.readParcelable(WAPlayerLevelInfo.class.getClassLoader());
        bannerImageLandScapeUri = in.readParcelable(Uri.class.getClassLoader());
        bannerImageLandScapeUrl = in.readString();
        bannerImagePortraitUri = in.readParcelable(Uri.class.getClassLoader());
        bannerImagePortraitUrl = in.readString();
        hiResImageUri = in.readParcelable(Uri.class.getClassLoader());
        hiResImageUrl = in.readString();
        iconImageUri = in.readParcelable(Uri.class.getClassLoader());
        iconImageUrl = in.readString();
        lastPlayedWithTimestamp = in.readLong();
        retrievedTimestamp = in.readLong();
        // A stored 1 becomes true and any other int false. writeToParcel only writes 1 or 0, so
        // the flags survive the round trip.
        hasHiResImage = in.readInt() == 1;
        hasIconImage = in.readInt() == 1;

        // Platform must stay last in both the read and the write sequence, or it will be read from
        // another field's position.
        platform = in.readString();
    }

    /**
     * Leaves strings and Uris null, timestamps 0 and both flags false.
     */
    public WAPlayer() {
    }

    /**
     * Sets only the platform; every other field keeps its default.
     */
    public WAPlayer(String platform) {
        this.platform = platform;
    }

    /**
     * Public static CREATOR that Android uses to rebuild players; createFromParcel delegates to
     * the private constructor and newArray builds arrays of nulls.
     */
    public static final Creator<WAPlayer> CREATOR = new Creator<WAPlayer>() {
        @Override
        public WAPlayer createFromParcel(Parcel in) {
            return new WAPlayer(in);
        }

        @Override
        public WAPlayer[] newArray(int size) {
            return new WAPlayer[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(playerId);
        dest.writeString(displayName);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeParcelable(levelInfo, flags);
        dest.writeParcelable(bannerImageLandScapeUri, flags);
        dest.writeString(bannerImageLandScapeUrl);
        dest.writeParcelable(bannerImagePortraitUri, flags);
        dest.writeString(bannerImagePortraitUrl);
        dest.writeParcelable(hiResImageUri, flags);
        dest.writeString(hiResImageUrl);
        dest.writeParcelable(iconImageUri, flags);
        dest.writeString(iconImageUrl);
        dest.writeLong(lastPlayedWithTimestamp);
        dest.writeLong(retrievedTimestamp);
        // Booleans are encoded as 1 or 0 because the reader decodes them by comparing with 1.
        dest.writeInt(hasHiResImage ? 1 : 0);
        dest.writeInt(hasIconImage ? 1 : 0);

        dest.writeString(platform);
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public WAPlayerLevelInfo getLevelInfo() {
        return levelInfo;
    }

    public void setLevelInfo(WAPlayerLevelInfo levelInfo) {
        this.levelInfo = levelInfo;
    }

    public Uri getBannerImageLandScapeUri() {
        return bannerImageLandScapeUri;
    }

    public void setBannerImageLandScapeUri(Uri bannerImageLandScapeUri) {
        this.bannerImageLandScapeUri = bannerImageLandScapeUri;
    }

    /**
     * The deprecated URL accessors still read and write their fields and are independent of the
     * matching Uri fields.
     */
    @Deprecated
    public String getBannerImageLandScapeUrl() {
        return bannerImageLandScapeUrl;
    }

    @Deprecated
    public void setBannerImageLandScapeUrl(String bannerImageLandScapeUrl) {
        this.bannerImageLandScapeUrl = bannerImageLandScapeUrl;
    }

    public Uri getBannerImagePortraitUri() {
        return bannerImagePortraitUri;
    }

    public void setBannerImagePortraitUri(Uri bannerImagePortraitUri) {
        this.bannerImagePortraitUri = bannerImagePortraitUri;
    }

    @Deprecated
    public String getBannerImagePortraitUrl() {
        return bannerImagePortraitUrl;
    }

    @Deprecated
    public void setBannerImagePortraitUrl(String bannerImagePortraitUrl) {
        this.bannerImagePortraitUrl = bannerImagePortraitUrl;
    }

    public Uri getHiResImageUri() {
        return hiResImageUri;
    }

    public void setHiResImageUri(Uri hiResImageUri) {
        this.hiResImageUri = hiResImageUri;
    }

    @Deprecated
    public String getHiResImageUrl() {
        return hiResImageUrl;
    }

    @Deprecated
    public void setHiResImageUrl(String hiResImageUrl) {
        this.hiResImageUrl = hiResImageUrl;
    }

    public Uri getIconImageUri() {
        return iconImageUri;
    }

    public void setIconImageUri(Uri iconImageUri) {
        this.iconImageUri = iconImageUri;
    }

    @Deprecated
    public String getIconImageUrl() {
        return iconImageUrl;
    }

    @Deprecated
    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public long getLastPlayedWithTimestamp() {
        return lastPlayedWithTimestamp;
    }

    public void setLastPlayedWithTimestamp(long lastPlayedWithTimestamp) {
        this.lastPlayedWithTimestamp = lastPlayedWithTimestamp;
    }

    public long getRetrievedTimestamp() {
        return retrievedTimestamp;
    }

    public void setRetrievedTimestamp(long retrievedTimestamp) {
        this.retrievedTimestamp = retrievedTimestamp;
    }

    /**
     * Returns the stored flag, which may disagree with whether hiResImageUri is set.
     */
    public boolean isHasHiResImage() {
        return hasHiResImage;
    }

    public void setHasHiResImage(boolean hasHiResImage) {
        this.hasHiResImage = hasHiResImage;
    }

    public boolean isHasIconImage() {
        return hasIconImage;
    }

    public void setHasIconImage(boolean hasIconImage) {
        this.hasIconImage = hasIconImage;
    }

    /**
     * Returns whatever platform string was given to the constructor or setter; it is null after
     * the no-arg constructor.
     */
    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        // Dumps every field, deprecated ones included, with level info rendered by its own
        // toString.
        return "WAPlayer{" +
                "playerId='" + playerId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", levelInfo=" + levelInfo +
                ", bannerImageLandScapeUri=" + bannerImageLandScapeUri +
                ", bannerImageLandScapeUrl='" + bannerImageLandScapeUrl + '\'' +
                ", bannerImagePortraitUri=" + bannerImagePortraitUri +
                ", bannerImagePortraitUrl='" + bannerImagePortraitUrl + '\'' +
                ", hiResImageUri=" + hiResImageUri +
                ", hiResImageUrl='" + hiResImageUrl + '\'' +
                ", iconImageUri=" + iconImageUri +
                ", iconImageUrl='" + iconImageUrl + '\'' +
                ", lastPlayedWithTimestamp=" + lastPlayedWithTimestamp +
                ", retrievedTimestamp=" + retrievedTimestamp +
                ", hasHiResImage=" + hasHiResImage +
                ", hasIconImage=" + hasIconImage +
                ", platform='" + platform + '\'' +
                '}';
    }
}
