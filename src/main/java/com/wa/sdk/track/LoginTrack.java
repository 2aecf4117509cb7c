/*
 * A singleton that sends each login-funnel event to login trackers found at call time. No tracker
 * list is kept here: each event walks the TRA entries in WASdkProperties and asks
 * WAComponentFactory for each component. Any change to the configured components therefore shows
 * up on the next event.
 */
package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Static entry for the login-funnel events: each call goes to the login tracker of every tracking
 * component that has one. Never null; without such a tracker every call does nothing.
 */
public final class LoginTrack extends WAILoginTrack {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final LoginTrack mInstance = new LoginTrack();

    private LoginTrack() {
    }

    public static LoginTrack getInstance() {
        return mInstance;
    }

    /**
     * Builds a new list on every call. For each platform key under module "TRA" it creates the
     * component, skipping a null component or a null login tracker. For example, platforms A and B
     * where only B supplies a tracker give a one-element list.
     */
    private static List<WAILoginTrack> trackers() {
        List<WAILoginTrack> trackers = new ArrayList<>();
        for (String plaf : WASdkProperties.getInstance().getComponentsByModule("TRA").keySet()) {
            WAITrack track = WAComponentFactory.createComponent(plaf, "TRA");
            WAILoginTrack loginTrack = track == null ? null : track.getLoginTrackInstance();
            if (loginTrack != null) trackers.add(loginTrack);
        }
        return trackers;
    }

    @Override
    public void ghwInitiatedLoginWay(Context context) {
        // Trackers are called in the key-set order of the map from WASdkProperties. An exception
        // thrown by one tracker stops the calls to those after it.
        for (WAILoginTrack t : trackers()) t.ghwInitiatedLoginWay(context);
    }

    @Override
    public void ghwInitiatedPlatformLogin(Context context, String platformName) {
        for (WAILoginTrack t : trackers()) t.ghwInitiatedPlatformLogin(context, platformName);
    }

    @Override
    public void ghwPostLoginWay(Context context, String loginWayCount) {
        for (WAILoginTrack t : trackers()) t.ghwPostLoginWay(context, loginWayCount);
    }

    @Override
    public void ghwPostThirdPartyLogin(Context context, String platform, String loginStatus) {
        for (WAILoginTrack t : trackers()) t.ghwPostThirdPartyLogin(context, platform, loginStatus);
    }

    @Override
    public void ghwPostWingLogin(Context context, String loginStatus) {
        for (WAILoginTrack t : trackers()) t.ghwPostWingLogin(context, loginStatus);
    }

    @Override
    public void ghwShowLoginWindow(Context context, boolean showDialog) {
        for (WAILoginTrack t : trackers()) t.ghwShowLoginWindow(context, showDialog);
    }
}
