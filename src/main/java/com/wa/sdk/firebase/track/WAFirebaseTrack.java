/*
 * Plugs Firebase into the SDK tracking interface by handing every event to the shared
 * FirebaseTracker.
 */
package com.wa.sdk.firebase.track;

import android.content.Context;

import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;

public class WAFirebaseTrack extends WAITrack {

    @Override
    public void trackEvent(Context context, WAEvent event) {
        FirebaseTracker.getInstance().track(context, event);
    }
}
