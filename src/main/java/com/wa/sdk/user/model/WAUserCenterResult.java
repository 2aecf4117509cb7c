package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The user-center account of the logged-in user: its name, initial password and where to recharge.
 */
public class WAUserCenterResult extends WAResult {

    /**
     * An opaque string that this class does not parse.
     */
    private String userCenterInfo;
    private String userName;
    /**
     * Stored exactly as given; getPassword returns the same string, and no method here prints it.
     */
    private String password;
    private String appName;
    private String serverName;
    /**
     * Kept as a domain string; nothing here builds a URL from it.
     */
    private String rechargeCenterDomain;

    public WAUserCenterResult() {
    }

    /**
     * Sets only the code and message; all six string fields stay null until set.
     */
    public WAUserCenterResult(int code, String message) {
        super(code, message);
    }

    public String getUserCenterInfo() {
        return userCenterInfo;
    }

    public void setUserCenterInfo(String userCenterInfo) {
        this.userCenterInfo = userCenterInfo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRechargeCenterDomain() {
        return rechargeCenterDomain;
    }

    public void setRechargeCenterDomain(String rechargeCenterDomain) {
        this.rechargeCenterDomain = rechargeCenterDomain;
    }
}
