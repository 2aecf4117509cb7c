package com.wa.sdk.wa.common.logcat.observer;

/**
 * Hears each new log line and each event line of the logcat.
 */
public interface LogListener {

    void onLog(CharSequence log);

    void onEvent(CharSequence event);
}
