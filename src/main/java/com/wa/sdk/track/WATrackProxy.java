package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;

/**
 * Hands each event to every tracking (TRA) component; each one reads its own channel of the event.
 */
public final class WATrackProxy {

    public static void trackEvent(Context context, WAEvent event) {
        for (String plaf : WASdkProperties.getInstance().getComponentsByModule("TRA").keySet()) {
            WAITrack track = WAComponentFactory.createComponent(plaf, "TRA");
            if (track != null) track.trackEvent(context, event);
        }
    }
}
