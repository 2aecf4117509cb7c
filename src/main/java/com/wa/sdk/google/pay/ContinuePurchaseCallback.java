/*
 * Runs after a billing connection attempt made ahead of a purchase. On success it calls
 * GoogleIab.purchase again with the saved activity, product id, extInfo and caller callback. On
 * cancel or error it reports -502 to the caller and logs that billing is unusable.
 */
package com.wa.sdk.google.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

class ContinuePurchaseCallback implements WACallback<WAResult> {

    final GoogleIab pay;
    final Activity activity;
    final String productId;
    final String extInfo;
    final WACallback callback;

    ContinuePurchaseCallback(GoogleIab pay, Activity activity, String productId, String extInfo, WACallback callback) {
        this.pay = pay;
        this.activity = activity;
        this.productId = productId;
        this.extInfo = extInfo;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int i, String s, WAResult waResult) {
        // The connection result's code, message and data are ignored; only the fact of success
        // resumes the purchase.
        pay.purchase(activity, productId, extInfo, callback);
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onError(-502, "Google in-app billing unusable", null, null);
        }
        GooglePayLogger.log("Purchase", "Google billing service unusable");
    }

    /**
     * The incoming code, message and throwable are dropped, so the caller gets -502 whatever made
     * the connection fail.
     */
    @Override
    public void onError(int i, String s, WAResult waResult, Throwable throwable) {
        if (callback != null) {
            callback.onError(-502, "Google in-app billing unusable", null, null);
        }
        GooglePayLogger.log("Purchase", "Google billing service unusable");
    }
}
