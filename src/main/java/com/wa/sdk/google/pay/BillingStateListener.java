/*
 * Receives the billing client's connection callbacks for GooglePayReporter and keeps its
 * billingReady flag in step with them. A successful setup marks billing ready and at once queries
 * unconsumed purchases, which need a connected client. A failed setup or a disconnect clears the
 * flag, so consumeNext stops sending consume requests.
 */
package com.wa.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.GgSdkTag;

class BillingStateListener implements BillingClientStateListener {
    final GooglePayReporter reporter;

    BillingStateListener(GooglePayReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onBillingServiceDisconnected() {
        this.reporter.billingReady = false;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            LogUtil.d(GgSdkTag.tag, "BillingClient connect success");
            this.reporter.billingReady = true;

            // 连接成功后查询未消耗的购买
            this.reporter.queryUnconsumedPurchases();
        } else {
            this.reporter.billingReady = false;
            LogUtil.e(GgSdkTag.tag, "WAGGPay--Google In-app Billing setup failed: " + result.getDebugMessage());
        }
    }
}
