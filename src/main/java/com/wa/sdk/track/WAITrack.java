package com.wa.sdk.track;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.track.model.WAEvent;

/**
 * Base class for tracking (TRA) components. Only trackEvent must be implemented.
 */
public abstract class WAITrack {

    public abstract void trackEvent(Context context, WAEvent event);

    public void startHeartBeat(Activity activity) {
    }

    public void stopHeartBeat(Activity activity) {
    }

    /**
     * The component's login-funnel tracker, or null where it has none.
     */
    public WAILoginTrack getLoginTrackInstance() {
        return null;
    }

    public void setUserId(String userId) {
    }
}
