/*
 * Login result that can be written into a Parcel and rebuilt from it. The parcel constructor must
 * read the fields in the same order that writeToParcel writes them: code and message first, then
 * the strings and ints, with the booleans sent as ints. WAResult holds the code and message, so
 * they go through its getters and setters.
 */
package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

/**
 * Result of a login: the SDK user, its token and the platform account it logged in with.
 */
public class WALoginResult extends WAResult implements Parcelable {

    private String userId;
    private String token;
    private String platform;
    private String platformUserId;
    private String platformToken;
    private boolean bindMobile;
    private boolean firstLogin;
    private int userRealNameStatus;
    private int age;
    private int gameAddiction;
    /**
     * isBindAccount and isGuestAccount are ints, unlike bindMobile and bindUser, so the parcel
     * carries their raw values and any number survives the round trip.
     */
    private int isBindAccount;
    private int isGuestAccount;
    private String userFlag;
    private boolean bindUser;

    public WALoginResult() {
    }

    public WALoginResult(int code, String message) {
        super(code, message);
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added at one place and not at the
     * matching place in the other shifts every later read, for example putting an int into age
     * from gameAddiction.
     */
    protected WALoginResult(Parcel in) {
        // Code and message come first because writeToParcel writes them first.
        setCode(in.readInt());
        setMessage(in.readString());
        userId = in.readString();
        token = in.readString();
        platform = in.readString();
        platformUserId = in.readString();
        platformToken = in.readString();
        // Only 1 reads as true; any other int reads as false.
        bindMobile = in.readInt() == 1;
        firstLogin = in.readInt() == 1;
        userRealNameStatus = in.readInt();
        age = in.readInt();
        gameAddiction = in.readInt();
        isBindAccount = in.readInt();
        isGuestAccount = in.readInt();
        userFlag = in.readString();
        bindUser = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeString(userId);
        dest.writeString(token);
        dest.writeString(platform);
        dest.writeString(platformUserId);
        dest.writeString(platformToken);
        // Booleans go out as 1 or 0 to match the == 1 test in the parcel constructor.
        dest.writeInt(bindMobile ? 1 : 0);
        dest.writeInt(firstLogin ? 1 : 0);
        dest.writeInt(userRealNameStatus);
        dest.writeInt(age);
        dest.writeInt(gameAddiction);
        dest.writeInt(isBindAccount);
        dest.writeInt(isGuestAccount);
        dest.writeString(userFlag);
        dest.writeInt(bindUser ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 means no field holds a file descriptor.
        return 0;
    }

    /**
     * Android finds this public static field by its name, CREATOR, to rebuild the object from a
     * parcel, so the name and modifiers must stay as they are.
     */
    public static final Creator<WALoginResult> CREATOR = new Creator<WALoginResult>() {
        @Override
        public WALoginResult createFromParcel(Parcel in) {
            return new WALoginResult(in);
        }

        @Override
        public WALoginResult[] newArray(int size) {
            // Only allocates the array; its entries stay null until filled.
            return new WALoginResult[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public int getUserRealNameStatus() {
        return userRealNameStatus;
    }

    public void setUserRealNameStatus(int userRealNameStatus) {
        this.userRealNameStatus = userRealNameStatus;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGameAddiction() {
        return gameAddiction;
    }

    public void setGameAddiction(int gameAddiction) {
        this.gameAddiction = gameAddiction;
    }

    public int getIsBindAccount() {
        return isBindAccount;
    }

    public void setIsBindAccount(int isBindAccount) {
        this.isBindAccount = isBindAccount;
    }

    public int getIsGuestAccount() {
        return isGuestAccount;
    }

    public void setIsGuestAccount(int isGuestAccount) {
        this.isGuestAccount = isGuestAccount;
    }

    public String getUserFlag() {
        return userFlag;
    }

    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }

    public boolean isBindUser() {
        return bindUser;
    }

    public void setBindUser(boolean bindUser) {
        this.bindUser = bindUser;
    }

    @Override
    public String toString() {
        // platformToken, userFlag and bindUser are left out of this text, while token is printed.
        return "WALoginResult{" +
                "userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", platform='" + platform + '\'' +
                ", platformUserId='" + platformUserId + '\'' +
                ", bindMobile=" + bindMobile +
                ", firstLogin=" + firstLogin +
                ", userRealNameStatus=" + userRealNameStatus +
                ", age=" + age +
                ", gameAddiction=" + gameAddiction +
                ", isBindAccount=" + isBindAccount +
                ", isGuestAccount=" + isGuestAccount +
                "} " + super.toString();
    }
}
