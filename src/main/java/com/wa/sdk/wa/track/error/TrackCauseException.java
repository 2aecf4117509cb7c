/*
 * Checked exception pairing a detail message with an underlying cause; Event.post declares it.
 */
package com.wa.sdk.wa.track.error;

public class TrackCauseException extends Exception {

    public TrackCauseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
