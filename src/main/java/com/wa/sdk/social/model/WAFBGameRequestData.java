/*
 * Holds one game request: its id, message, creation time, action type, sender and receiver users,
 * an attached graph object, the application and a free-form data string. It is Parcelable in the
 * same way as the other models here: the private constructor reads exactly the sequence
 * writeToParcel writes, and CREATOR exposes that constructor to Android. The nested user, graph
 * object and application values travel through writeParcelable and readParcelable, so each of
 * those types must be Parcelable itself.
 */
package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.user.model.WAUser;

public class WAFBGameRequestData implements Parcelable {

    /**
     * Public static CREATOR that Android looks up to rebuild instances; createFromParcel delegates
     * to the private constructor.
     */
    public static final Creator<WAFBGameRequestData> CREATOR = new Creator<WAFBGameRequestData>() {

        @Override
        public WAFBGameRequestData createFromParcel(Parcel source) {
            return new WAFBGameRequestData(source);
        }

        @Override
        public WAFBGameRequestData[] newArray(int size) {
            return new WAFBGameRequestData[size];
        }
    };

    private String id;
    private String message;
    /**
     * Kept as the raw string it was set to; no date parsing happens here.
     */
    private String createdTime;
    private String actionType;
    private WAUser from;
    private WAUser to;
    private WAFBGraphObject object;
    private WAFBApplication application;
    private String data;

    public WAFBGameRequestData() {
    }

    /**
     * Reads in the same order as writeToParcel; a change to one side must be mirrored on the
     * other.
     */
    private WAFBGameRequestData(Parcel dest) {
        id = dest.readString();
        message = dest.readString();
        createdTime = dest.readString();
        actionType = dest.readString();
        // Sender and receiver are both WAUser and are read back purely by position, so swapping
        // the two write lines would silently swap from and to.
        from = dest.readParcelable(WAUser.class.getClassLoader());
        to = dest.readParcelable(WAUser.class.getClassLoader());
        // The graph object and application each use their own type's class loader so their CREATOR
        // fields resolve; null values round-trip as null.
        object = dest.readParcelable(WAFBGraphObject.class.getClassLoader());
        application = dest.readParcelable(WAFBApplication.class.getClassLoader());
        // The data string is last in both the read and the write sequence.
        data = dest.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(message);
        dest.writeString(createdTime);
        dest.writeString(actionType);
        dest.writeParcelable(from, flags);
        dest.writeParcelable(to, flags);
        dest.writeParcelable(object, flags);
        dest.writeParcelable(application, flags);
        dest.writeString(data);
    }

    /**
     * Returns the stored string unchanged; no decoding happens here.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public WAUser getFrom() {
        return from;
    }

    public void setFrom(WAUser from) {
        this.from = from;
    }

    public WAUser getTo() {
        return to;
    }

    public void setTo(WAUser to) {
        this.to = to;
    }

    public WAFBGraphObject getObject() {
        return object;
    }

    public void setObject(WAFBGraphObject object) {
        this.object = object;
    }

    public WAFBApplication getApplication() {
        return application;
    }

    public void setApplication(WAFBApplication application) {
        this.application = application;
    }

    @Override
    public String toString() {
        // One-line dump of all fields, with nested objects rendered by their own toString.
        return "WAFBGameRequestData{" +
                "id='" + id + '\'' +
                ", message='" + message + '\'' +
                ", createdTime='" + createdTime + '\'' +
                ", actionType='" + actionType + '\'' +
                ", from=" + from +
                ", to=" + to +
                ", object=" + object +
                ", application=" + application +
                ", data='" + data + '\'' +
                '}';
    }
}
