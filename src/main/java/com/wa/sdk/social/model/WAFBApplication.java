/*
 * A Parcelable holder for a Facebook application's id and name, so it can be passed in intents and
 * bundles. Both fields go into the Parcel as strings, id first.
 */
package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Facebook application a game request came from.
 */
public class WAFBApplication implements Parcelable {

    private String id;
    private String name;

    public WAFBApplication() {
    }

    /**
     * Reads id and then name, the same order writeToParcel writes them. Changing one order without
     * the other would silently swap the two values.
     */
    protected WAFBApplication(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel, one at a time or as typed arrays.
     */
    public static final Creator<WAFBApplication> CREATOR = new Creator<WAFBApplication>() {
        @Override
        public WAFBApplication createFromParcel(Parcel in) {
            return new WAFBApplication(in);
        }

        @Override
        public WAFBApplication[] newArray(int size) {
            return new WAFBApplication[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Prints both fields quoted, so unset ones appear as 'null'.
        return "WAFBApplication{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
