/*
 * Starts the Firebase tracker and then push, both from the activity handed to the core component.
 */
package com.wa.sdk.firebase.core;

import android.app.Activity;

import com.wa.sdk.core.WAICore;
import com.wa.sdk.firebase.push.PushApi;
import com.wa.sdk.firebase.track.FirebaseTracker;

/**
 * Starts Firebase event tracking and push.
 */
public class WAFirebaseCore extends WAICore {

    @Override
    public void initialize(Activity activity) {
        FirebaseTracker.getInstance().initialize(activity);
        // Push is initialized after the tracker, in this fixed order.
        PushApi.getInstance().initialize(activity);
    }

    /**
     * The debug flag is ignored, and nothing changes.
     */
    @Override
    public void setDebugMode(boolean flag) {

    }
}
