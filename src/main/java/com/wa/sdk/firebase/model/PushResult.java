/*
 * A WAResult for push that adds no fields of its own.
 */
package com.wa.sdk.firebase.model;

import com.wa.sdk.common.model.WAResult;

public class PushResult extends WAResult {

    public PushResult() {
    }
}
