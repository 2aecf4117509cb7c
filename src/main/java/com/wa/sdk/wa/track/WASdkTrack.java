/*
 * Plugs the tracking interface into the SDK's EventTracker singleton. Event tracking is passed
 * straight to EventTracker, and starting or stopping the heartbeat calls its waitForSendLock or
 * notifySendLock. One LoginTrack is created on first request and shared.
 */
package com.wa.sdk.wa.track;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;

public class WASdkTrack extends WAITrack {

    private static volatile LoginTrack loginTrack;

    @Override
    public void startHeartBeat(Activity activity) {
        EventTracker.getInstance().waitForSendLock();
    }

    @Override
    public void stopHeartBeat(Activity activity) {
        EventTracker.getInstance().notifySendLock();
    }

    @Override
    public void trackEvent(Context context, WAEvent event) {
        EventTracker.getInstance().trackEvent(context, event);
    }

    @Override
    public LoginTrack getLoginTrackInstance() {
        // Double-checked locking on a volatile field, so exactly one LoginTrack is built and every
        // thread sees it fully constructed.
        if (loginTrack == null) {
            synchronized (LoginTrack.class) {
                if (loginTrack == null) {
                    loginTrack = new LoginTrack();
                }
            }
        }
        return loginTrack;
    }
}
