/*
 * Sends each log line and event line to every registered LogListener. Both notify methods loop
 * over a copy of mObservers taken under its lock, so a listener may register or unregister during
 * a callback without disturbing the loop.
 */
package com.wa.sdk.wa.common.logcat.observer;

import android.database.Observable;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;

public class LogDispatcher extends Observable<LogListener> {

    public boolean containsObserver(LogListener listener) {
        synchronized (mObservers) {
            return mObservers.contains(listener);
        }
    }

    public void notifyLog(String log) {
        for (LogListener listener : snapshot()) {
            listener.onLog(log);
        }
    }

    public void notifyEvent(SpannableStringBuilder event) {
        for (LogListener listener : snapshot()) {
            listener.onEvent(event);
        }
    }

    private ArrayList<LogListener> snapshot() {
        synchronized (mObservers) {
            return new ArrayList<>(mObservers);
        }
    }
}
