/*
 * Result type whose data is a list of GoogleSkuDetails. The list is created empty in the
 * constructor, so addSku can append at once; null entries are dropped, and getSkus returns the
 * held list itself.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleSkuResult extends WAResult<List<GoogleSkuDetails>> {

    /**
     * Shown only by toString.
     */
    private Exception exception;

    public GoogleSkuResult() {
        data = new ArrayList<>();
    }

    public void addSku(GoogleSkuDetails skuDetails) {
        if (skuDetails == null) {
            return;
        }
        data.add(skuDetails);
    }

    @Override
    public String toString() {
        return "WASkuResult{" +
                "exception=" + exception +
                ", data=" + data +
                "} " + super.toString();
    }

    public List<GoogleSkuDetails> getSkus() {
        return data;
    }
}
