/*
 * Platform user record that can travel in a Parcel. The parcel constructor reads five strings in
 * the order that writeToParcel writes them: id, platform, name, picture, ghwUserId. A null field
 * comes back as null. Unlike the result classes, it carries no code or message.
 */
package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user of a platform: its id there, name and picture, and the SDK user id it belongs to.
 */
public class WAUser implements Parcelable {

    private String id;
    private String platform;
    private String name;
    private String picture;
    private String ghwUserId;

    public WAUser() {
    }

    /**
     * Must read in the same order as writeToParcel. A field added to one and not the other shifts
     * every later string, so, for example, name would land in platform.
     */
    protected WAUser(Parcel in) {
        id = in.readString();
        platform = in.readString();
        name = in.readString();
        picture = in.readString();
        ghwUserId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(platform);
        dest.writeString(name);
        dest.writeString(picture);
        dest.writeString(ghwUserId);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android looks up this public static field by its name to rebuild WAUser objects from a
     * parcel, and it uses newArray for arrays of them.
     */
    public static final Creator<WAUser> CREATOR = new Creator<WAUser>() {
        @Override
        public WAUser createFromParcel(Parcel in) {
            return new WAUser(in);
        }

        @Override
        public WAUser[] newArray(int size) {
            return new WAUser[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getGhwUserId() {
        return ghwUserId;
    }

    public void setGhwUserId(String ghwUserId) {
        this.ghwUserId = ghwUserId;
    }

    /**
     * Prints every field, picture and ghwUserId included.
     */
    @Override
    public String toString() {
        return "WAUser{" +
                "id='" + id + '\'' +
                ", platform='" + platform + '\'' +
                ", name='" + name + '\'' +
                ", picture='" + picture + '\'' +
                ", ghwUserId='" + ghwUserId + '\'' +
                '}';
    }
}
