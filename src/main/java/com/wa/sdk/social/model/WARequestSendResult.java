/*
 * The result of sending a request, with just WAResult's code and message.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

public class WARequestSendResult extends WAResult {

    public WARequestSendResult() {
    }

    public WARequestSendResult(int code, String message) {
        super(code, message);
    }
}
