/*
 * Checked exception carrying a detail message and a cause; Event.post declares it alongside
 * TrackCauseException.
 */
package com.wa.sdk.wa.track.error;

public class TrackCheckedException extends Exception {

    public TrackCheckedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
