/*
 * Reports login-flow milestones as WAEvents. Each method builds an event with a fixed default
 * name, puts its arguments into a map of default values under fixed keys, and tracks it through
 * the caller's Context. The methods share no state, and they may be called in any order.
 */
package com.wa.sdk.wa.track;

import android.content.Context;

import com.wa.sdk.track.WAILoginTrack;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;

public class LoginTrack extends WAILoginTrack {

    @Override
    public void ghwInitiatedLoginWay(Context context) {
        // This event carries only its name, with no values map.
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_initiated_login_way")
                .build();
        event.track(context);
    }

    @Override
    public void ghwInitiatedPlatformLogin(Context context, String platformName) {
        Map<String, Object> values = new HashMap<>();
        // The third-party login event stores its platform under this same "platformName" key, so
        // both events can be matched on one field.
        values.put("platformName", platformName);
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_initiated_platform_login")
                .setDefaultEventValues(values)
                .build();
        event.track(context);
    }

    @Override
    public void ghwPostLoginWay(Context context, String loginWayCount) {
        Map<String, Object> values = new HashMap<>();
        // The count is stored as the String it arrives as, without being parsed as a number.
        values.put("loginWayCount", loginWayCount);
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_post_login_way")
                .setDefaultEventValues(values)
                .build();
        event.track(context);
    }

    @Override
    public void ghwPostThirdPartyLogin(Context context, String platform, String loginStatus) {
        Map<String, Object> values = new HashMap<>();
        values.put("platformName", platform);
        // The status string is passed through as given, with no check against a fixed set of
        // values.
        values.put("loginStatus", loginStatus);
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_post_third_party_login")
                .setDefaultEventValues(values)
                .build();
        event.track(context);
    }

    @Override
    public void ghwPostWingLogin(Context context, String loginStatus) {
        Map<String, Object> values = new HashMap<>();
        values.put("loginStatus", loginStatus);
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_post_wing_login")
                .setDefaultEventValues(values)
                .build();
        event.track(context);
    }

    @Override
    public void ghwShowLoginWindow(Context context, boolean showDialog) {
        Map<String, Object> values = new HashMap<>();
        // The boolean is boxed into the Object map, so the event value is a Boolean and not a
        // string.
        values.put("showDialog", showDialog);
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_show_login_window")
                .setDefaultEventValues(values)
                .build();
        event.track(context);
    }

}
