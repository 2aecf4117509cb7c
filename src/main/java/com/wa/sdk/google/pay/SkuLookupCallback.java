/*
 * Receives the result of the SKU lookup made before a purchase. A found GoogleSkuDetails goes to
 * GoogleIab.startPurchase with the saved activity, extInfo and caller callback, while a null one
 * becomes error 400. Cancel and error are passed to the caller, and each path that does not start
 * a purchase is logged through GooglePayLogger.
 */
package com.wa.sdk.google.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;

/**
 * Continues into startPurchase once the SKU lookup finishes.
 */
class SkuLookupCallback implements WACallback<GoogleSkuDetails> {

    final GoogleIab pay;
    final WACallback callback;
    /**
     * Kept only for the log text, since on failure there is no details object to read it from.
     */
    final String sku;
    final Activity activity;
    final String extInfo;

    SkuLookupCallback(GoogleIab pay, WACallback callback, String sku, Activity activity, String extInfo) {
        this.pay = pay;
        this.callback = callback;
        this.sku = sku;
        this.activity = activity;
        this.extInfo = extInfo;
    }

    @Override
    public void onSuccess(int i, String s, GoogleSkuDetails skuDetails) {
        // A success that carries no details is treated as a missing product instead of being
        // passed on.
        if (skuDetails == null) {
            if (callback != null) {
                callback.onError(400, "sku dose not exits", null, null);
            }
            GooglePayLogger.log("Purchase", "Product dose not exists: sku id(" + sku + ") not found on Google web console");
            return;
        }
        pay.startPurchase(activity, skuDetails, extInfo, callback);
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
        GooglePayLogger.log("Purchase", "Payment canceled!");
    }

    @Override
    public void onError(int i, String s, GoogleSkuDetails skuDetails, Throwable throwable) {
        if (callback != null) {
            // The incoming code, message and throwable are kept, but the details are replaced by
            // null. The log line names a missing product whatever the actual error was.
            callback.onError(i, s, null, throwable);
        }
        GooglePayLogger.log("Purchase", "Product dose not exists: sku id(" + sku + ") not found on Google web console");
    }
}
