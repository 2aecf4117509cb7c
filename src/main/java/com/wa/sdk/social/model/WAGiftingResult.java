/*
 * The result of a gifting call, carrying only WAResult's code and message.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

public class WAGiftingResult extends WAResult {

    public WAGiftingResult() {
    }

    public WAGiftingResult(int code, String message) {
        super(code, message);
    }
}
