/*
 * A Parcelable holder for a Graph object's id and name that can be passed between components in
 * intents. The Parcel carries id, then name.
 */
package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Facebook Graph object that a game request carries.
 */
public class WAFBGraphObject implements Parcelable {

    private String id;
    private String name;

    public WAFBGraphObject() {
    }

    /**
     * Must read in writeToParcel's order: id, then name. Because both are strings, a mismatch
     * would exchange their values silently instead of failing.
     */
    protected WAFBGraphObject(Parcel in) {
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
     * Android uses this factory to rebuild instances and arrays when unparceling.
     */
    public static final Creator<WAFBGraphObject> CREATOR = new Creator<WAFBGraphObject>() {
        @Override
        public WAFBGraphObject createFromParcel(Parcel in) {
            return new WAFBGraphObject(in);
        }

        @Override
        public WAFBGraphObject[] newArray(int size) {
            return new WAFBGraphObject[size];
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
        // Unset fields print as 'null', for example WAFBGraphObject{id='null', name='null'}.
        return "WAFBGraphObject{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
