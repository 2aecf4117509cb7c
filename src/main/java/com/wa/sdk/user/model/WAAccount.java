/*
 * Plain holder for one bound platform account, filled through its setters. Every field starts
 * null, nothing checks its format, and toString prints all three fields, mobile included.
 */
package com.wa.sdk.user.model;

/**
 * A platform account bound to the SDK user.
 */
public class WAAccount {

    /**
     * Platform is a free string key; nothing here compares it with a known set of platforms.
     */
    private String platform;
    private String platformUserId;
    private String mobile;

    public WAAccount() {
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public String toString() {
        return "WAAccount{" +
                "platform='" + platform + '\'' +
                ", platformUserId='" + platformUserId + '\'' +
                ", mobile='" + mobile + '\'' +
                '}';
    }
}
