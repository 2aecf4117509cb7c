/*
 * Registered as the billing client's purchase-update listener; it keeps no reference to the
 * reporter and ignores every purchase update.
 */
package com.wa.sdk.google.pay;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

class PurchasesListener implements PurchasesUpdatedListener {
    PurchasesListener(GooglePayReporter googlePayReporter) {
        // 没有购买中实时响应处理
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
    }
}
