/*
 * The result of a share call, with just WAResult's code and message.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

public class WAShareResult extends WAResult {

    public WAShareResult() {
    }

    public WAShareResult(int code, String message) {
        super(code, message);
    }
}
