/*
 * Collects SKU details into the inherited data list of a result that also carries a code, a
 * message and an optional exception. The list is created lazily on the first add, addAll or
 * getSkuList call.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WASkuResult extends WAResult<List<WASkuDetails>> {

    private Exception exception;

    public WASkuResult() {
    }

    public WASkuResult(int code, String message) {
        super(code, message);
    }

    /**
     * A null entry is ignored, so this method never puts a null into the list.
     */
    public void add(WASkuDetails skuDetails) {
        if (skuDetails == null) {
            return;
        }

        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(skuDetails);
    }

    /**
     * A null or empty collection returns early, so data stays null if nothing was added before.
     */
    public void addAll(Collection<WASkuDetails> skuList) {
        if (skuList == null || skuList.isEmpty()) {
            return;
        }

        if (data == null) {
            data = new ArrayList<>();
        }
        data.addAll(skuList);
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * Never returns null: if no list exists yet, an empty one is created and stored. The caller
     * gets the live list, so changes to it change this result.
     */
    public List<WASkuDetails> getSkuList() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    @Override
    public String toString() {
        return "WASkuResult{" +
                "exception=" + exception +
                "} " + super.toString();
    }
}
