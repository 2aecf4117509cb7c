/*
 * The result of an invite call, with only WAResult's code and message.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

public class WAInviteResult extends WAResult {

    public WAInviteResult() {
    }

    public WAInviteResult(int code, String message) {
        super(code, message);
    }
}
