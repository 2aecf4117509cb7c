/*
 * Holds one login platform's name and logo URL and carries them through a Parcel. Both values are
 * set only by the two-argument constructor, called directly or through CREATOR; the no-argument
 * constructor leaves them null.
 */
package com.wa.sdk.wa.user.logintype;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The login type model.
 */
public class LoginType implements Parcelable {

    private String platform;
    private String logoUrl;

    public LoginType() {
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getPlatform() {
        return platform;
    }

    @Override
    public String toString() {
        return "WASdkLoginType{" +
                "platform='" + platform + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel, which reads platform first and then the
        // logo URL, because Java evaluates constructor arguments from left to right.
        dest.writeString(platform);
        dest.writeString(logoUrl);
    }

    public static final Creator<LoginType> CREATOR = new Creator<LoginType>() {
        @Override
        public LoginType createFromParcel(Parcel in) {
            return new LoginType(in.readString(), in.readString());
        }

        @Override
        public LoginType[] newArray(int size) {
            return new LoginType[size];
        }
    };

    public LoginType(String platform, String logoUrl) {
        this.platform = platform;
        this.logoUrl = logoUrl;
    }
}
