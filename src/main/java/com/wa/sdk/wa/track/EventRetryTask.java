/*
 * Runs as a delayed step in one event's retry chain. While attach is below 4 it hands an
 * EventPostTask to WAExecutor if the network is up; otherwise it reschedules itself one step later
 * without posting.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.wa.track.model.Event;

class EventRetryTask implements Runnable {

    final EventTracker tracker;

    final int attach;
    final Event event;

    EventRetryTask(EventTracker tracker, int attach, Event event) {
        this.tracker = tracker;
        this.attach = attach;
        this.event = event;
    }

    @Override
    public void run() {
        if (attach < 4) {
            if (WANetworkManager.getInstance().isNetworkConnected()) {
                WAExecutor.getInstance().addExecTask(new EventPostTask(this));
            } else {
                tracker.scheduleRetry(event, attach + 1);
            }
        }
    }
}
