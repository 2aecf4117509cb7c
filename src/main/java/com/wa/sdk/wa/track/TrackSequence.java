/*
 * A process-wide singleton that hands out numbered IDs for events and heartbeats. Each counter is
 * saved to shared preferences after every step, so numbering carries on across restarts. Until
 * init has run, both methods return a fixed ID and move no counter.
 */
package com.wa.sdk.wa.track;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;

public class TrackSequence {

    private boolean initialized = false;
    private long eventSequenceNum = 1L;
    private long heartbeatSequenceNum = 1L;
    private WASharedPrefHelper prefHelper;

    private static TrackSequence instance;

    private TrackSequence() {
    }

    public static TrackSequence getInstance() {
        synchronized (TrackSequence.class) {
            if (instance == null) {
                instance = new TrackSequence();
            }
            return instance;
        }
    }

    public void init(Context context) {
        // Only the first call reads preferences, and later calls ignore their Context.
        if (initialized) {
            return;
        }
        prefHelper = WASharedPrefHelper.newInstance(
                context.getApplicationContext(), "wa_sdk_config");
        eventSequenceNum = prefHelper.getLong("wa_event_sequence_num", 1L);
        heartbeatSequenceNum = prefHelper.getLong("wa_heartbeat_sequence_num", 1L);
        initialized = true;
    }

    public synchronized String nextHeartbeatId() {
        if (initialized) {
            // The stored value is always the next number to hand out. After "h1000000" is issued
            // the counter reaches 1000001 and wraps to 1, so the next ID is "h1".
            String heartbeatId = "h" + (heartbeatSequenceNum++);
            if (heartbeatSequenceNum > 1000000L) {
                heartbeatSequenceNum = 1L;
            }
            prefHelper.saveLong("wa_heartbeat_sequence_num", heartbeatSequenceNum);
            return heartbeatId;
        }
        // Before init, this returns the same constant "n1" that nextEventId returns.
        return "n1";
    }

    public synchronized String nextEventId() {
        if (initialized) {
            String eventId = "n" + (eventSequenceNum++);
            if (eventSequenceNum > 1000000L) {
                eventSequenceNum = 1L;
            }
            prefHelper.saveLong("wa_event_sequence_num", eventSequenceNum);
            return eventId;
        }
        return "n1";
    }
}
