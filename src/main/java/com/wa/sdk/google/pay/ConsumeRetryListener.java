/*
 * Handles the single retry of a consume request that failed with an error other than
 * ITEM_NOT_OWNED. It clears the consuming flag whatever the result, records the purchase event
 * only on OK, then moves the queue on. A failed retry is not tried again.
 */
package com.wa.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

class ConsumeRetryListener implements ConsumeResponseListener {
    final PurchaseConsumeListener listener;

    ConsumeRetryListener(PurchaseConsumeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
        // 重试消耗结果
        this.listener.reporter.consuming = false;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            this.listener.reporter.trackPurchaseEvent(listener.purchase);
        }
        this.listener.reporter.consumeNext();
    }
}
