/*
 * Base for event senders. It holds the endpoint URL that send posts to, and it declares two
 * checked exception types that callers must handle.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.track.error.TrackCauseException;
import com.wa.sdk.wa.track.error.TrackCheckedException;
import com.wa.sdk.wa.track.model.Event;

import java.io.Serializable;

public abstract class TrackSenderBase implements Serializable {

    /**
     * The field is static, so setEndpointUrl on any sender changes the URL for every sender in the
     * process.
     */
    protected static String endpointUrl = "";

    public void setEndpointUrl(String url) {
        endpointUrl = url;
    }

    public abstract WAResult send(Event event) throws TrackCauseException, TrackCheckedException;
}
