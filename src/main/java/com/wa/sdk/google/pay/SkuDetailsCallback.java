/*
 * Handles a details query for one SKU. On OK with at least one entry, it copies the first
 * SkuDetails into a new GoogleSkuDetails. It stores that in GoogleIab.productMap and the raw
 * SkuDetails in skuDetailsMap, both keyed by sku, then hands the new object to the callback with
 * code 200. Otherwise it logs through logQueryFailure and reports error 400 with no data.
 */
package com.wa.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.wa.sdk.common.model.WACallback;

import java.util.List;

class SkuDetailsCallback implements SkuDetailsResponseListener {

    final GoogleIab pay;
    final WACallback callback;

    SkuDetailsCallback(GoogleIab pay, WACallback callback) {
        this.pay = pay;
        this.callback = callback;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> details) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && details != null
                && !details.isEmpty()) {
            GoogleSkuDetails wasd = new GoogleSkuDetails();
            // Only the first entry is copied; any further entries are ignored.
            SkuDetails skuDetails = details.get(0);
            wasd.setSku(skuDetails.getSku());
            wasd.setType(skuDetails.getType());
            wasd.setPrice(skuDetails.getPrice());
            wasd.setTitle(skuDetails.getTitle());
            wasd.setDescription(skuDetails.getDescription());
            wasd.setJson(skuDetails.getOriginalJson());
            wasd.setPriceAmountMicros(skuDetails.getPriceAmountMicros());
            wasd.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());

            // Each write locks that map object itself. A repeated query for the same sku replaces
            // the earlier entry in both maps.
            synchronized (pay.productMap) {
                pay.productMap.put(wasd.getSku(), wasd);
            }
            synchronized (pay.skuDetailsMap) {
                pay.skuDetailsMap.put(wasd.getSku(), skuDetails);
            }
            if (callback != null) {
                // Only the store fields of wasd are set at this point; the order fields stay empty
                // until PurchaseCallback fills them.
                callback.onSuccess(200, "Query Sku success", wasd);
            }
        } else {
            pay.logQueryFailure(billingResult, details);
            if (callback != null) {
                callback.onError(400, "Query Sku failed", null, null);
            }
        }
    }
}
