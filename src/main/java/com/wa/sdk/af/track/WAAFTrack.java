package com.wa.sdk.af.track;

import android.content.Context;

import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;

/**
 * Routes every event through the AfTracker singleton, which sends those of the APPSFLYER channel.
 */
public class WAAFTrack extends WAITrack {

    @Override
    public void trackEvent(Context context, WAEvent event) {
        AfTracker.getInstance().trackEvent(context, event);
    }
}
