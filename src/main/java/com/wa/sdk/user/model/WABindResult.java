/*
 * Adds the platform, the platform user id and the access token to the code and message that
 * WAResult holds. All three start null and are only set through the setters.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Result of binding or unbinding a platform account.
 */
public class WABindResult extends WAResult {

    private String accessToken;
    private String platform;
    private String platformUserId;

    public WABindResult() {
    }

    /**
     * Sets only the code and message; the three platform fields stay null until they are set.
     */
    public WABindResult(int code, String message) {
        super(code, message);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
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

    @Override
    public String toString() {
        // accessToken is left out of this text, so printing the result does not show it.
        return "WABindResult{" +
                "platform='" + platform + '\'' +
                ", platformUserId='" + platformUserId + '\'' +
                "} " + super.toString();
    }
}
