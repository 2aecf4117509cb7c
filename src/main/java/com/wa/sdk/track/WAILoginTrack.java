/*
 * The six abstract login-funnel events that a tracker must implement. LoginTrack extends this
 * class itself and forwards each event to every component's implementation.
 */
package com.wa.sdk.track;

import android.content.Context;

/**
 * The login-funnel events a tracker sends.
 */
public abstract class WAILoginTrack {

    public abstract void ghwInitiatedLoginWay(Context context);

    public abstract void ghwInitiatedPlatformLogin(Context context, String platformName);

    /**
     * loginWayCount is passed as a String, not a number.
     */
    public abstract void ghwPostLoginWay(Context context, String loginWayCount);

    public abstract void ghwPostThirdPartyLogin(Context context, String platform, String loginStatus);

    public abstract void ghwPostWingLogin(Context context, String loginStatus);

    public abstract void ghwShowLoginWindow(Context context, boolean showDialog);
}
