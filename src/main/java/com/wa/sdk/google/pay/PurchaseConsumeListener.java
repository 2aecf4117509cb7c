/*
 * Handles the response to a first consume request sent by consumeNext. On OK it clears the
 * consuming flag, sends the next queued purchase, then tracks this purchase's event. On
 * ITEM_NOT_OWNED it clears the flag and moves on without retrying. On any other error it retries
 * once with the same params through ConsumeRetryListener if billing is ready, leaving consuming
 * set until that retry answers.
 */
package com.wa.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.GgSdkTag;

class PurchaseConsumeListener implements ConsumeResponseListener {
    final GooglePayReporter reporter;
    final Purchase purchase;
    /**
     * Kept so that a retry can resend exactly the same consume request.
     */
    final ConsumeParams params;

    PurchaseConsumeListener(GooglePayReporter reporter, Purchase purchase, ConsumeParams params) {
        this.reporter = reporter;
        this.purchase = purchase;
        this.params = params;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
        // 代币消耗中响应处理
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            this.reporter.consuming = false;
            LogUtil.d(GgSdkTag.tag, "WAGGPay--Purchase consume success: " + purchase.toString());

            // The next consume request is sent before this purchase's tracking event is recorded.
            this.reporter.consumeNext();
            this.reporter.trackPurchaseEvent(purchase);
        } else {
            LogUtil.d(GgSdkTag.tag, "WAGGPay--Purchase consume error: " + purchase.toString());
            // 物品未拥有时不再重试，继续消耗下一个
            if (BillingClient.BillingResponseCode.ITEM_NOT_OWNED == billingResult.getResponseCode()) {
                this.reporter.consuming = false;

                this.reporter.consumeNext();
                return;
            }
            // 其他错误重试消耗
            if (this.reporter.billingReady) {
                // The retry listener wraps this listener so that it can reach the same reporter
                // and purchase.
                this.reporter.billingClient.consumeAsync(params, new ConsumeRetryListener(this));
            }
        }
    }
}
