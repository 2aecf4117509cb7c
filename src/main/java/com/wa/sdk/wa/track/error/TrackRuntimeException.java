/*
 * Unchecked base exception holding only a message; TrackArgumentException extends it.
 */
package com.wa.sdk.wa.track.error;

public class TrackRuntimeException extends RuntimeException {

    public TrackRuntimeException(String error) {
        super(error);
    }
}
