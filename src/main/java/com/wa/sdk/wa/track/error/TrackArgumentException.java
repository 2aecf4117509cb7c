/*
 * Unchecked exception that Event.validate throws when a required field is empty.
 */
package com.wa.sdk.wa.track.error;

public class TrackArgumentException extends TrackRuntimeException {

    public TrackArgumentException(String error) {
        super(error);
    }
}
