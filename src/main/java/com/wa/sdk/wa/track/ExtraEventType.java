/*
 * String constants naming the platform's own tracked events, from startup, session and heartbeat
 * through the steps of the login flow. The value is the name itself, so editing one renames the
 * event.
 */
package com.wa.sdk.wa.track;

/**
 * The WINGA platform's own event names. Names listed here are sent as they are.
 */
public class ExtraEventType {

    public static final String STARTUP = "ghw_startup";
    public static final String SESSION = "ghw_session";
    public static final String HEARTBEAT = "ghw_heartbeat";
    public static final String INITIATED_LOGIN_WAY = "ghw_initiated_login_way";
    public static final String INITIATED_PLATFORM_LOGIN = "ghw_initiated_platform_login";
    public static final String POST_LOGIN_WAY = "ghw_post_login_way";
    public static final String POST_THIRD_PARTY_LOGIN = "ghw_post_third_party_login";
    public static final String POST_WING_LOGIN = "ghw_post_wing_login";
    public static final String SHOW_LOGIN_WINDOW = "ghw_show_login_window";
}
