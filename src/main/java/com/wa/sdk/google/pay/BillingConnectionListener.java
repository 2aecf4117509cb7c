/*
 * Receives the billing client's connection events for one GoogleIab instance. It records the
 * outcome in the shared connected flag and passes it to an optional WACallback as a success or a
 * numeric error code, logging each outcome through GooglePayLogger. On a disconnect it asks
 * GoogleIab to connect again through startConnection2 with the same context and callback. It
 * counts these attempts in the shared connectCount field so that reconnecting stops once the count
 * passes 3.
 */
package com.wa.sdk.google.pay;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.GgSdkTag;

class BillingConnectionListener implements BillingClientStateListener {

    final GoogleIab pay;
    final WACallback callback;
    final Context context;

    BillingConnectionListener(GoogleIab pay, WACallback callback, Context context) {
        this.pay = pay;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Cleared first so that anything reading connected sees the lost link, even when the
        // reconnect below is skipped.
        pay.connected = false;
        if (callback != null) {
            callback.onError(-501, "Google billing service disconnected.", null, null);
        }
        GooglePayLogger.log("Initialize", "Google billing service disconnected.");
        // The count is checked before it is incremented. Starting at 0, disconnects one to four
        // each reconnect and raise the count to 4, and the fifth disconnect sees 4 > 3 and
        // returns.
        if (pay.connectCount > 3) {
            return;
        }
        // The same callback is handed on, so after getting -501 here it may also get the success
        // or error of the new attempt.
        pay.startConnection2(context, callback);
        pay.connectCount++;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            LogUtil.d(GgSdkTag.tag, "BillingClient connect success");
            pay.connected = true;
            if (callback != null) {
                // The success log call sits inside the callback check, so a success with a null
                // callback is not logged.
                callback.onSuccess(200, "Google billing initialized success", null);
                GooglePayLogger.log("Initialize", "Google billing initialized success");
            }
        } else {
            pay.connected = false;
            int code;
            // Maps billing codes to SDK codes: USER_CANCELED gives -100 and BILLING_UNAVAILABLE
            // gives -502. The item and developer errors give -503 to -506, and every other code
            // gives 400.
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    code = -100;
                    break;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    code = -502;
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    code = -503;
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    code = -504;
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    code = -505;
                    break;
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    code = -506;
                    break;
                default:
                    code = 400;
            }
            // The debug message is written to the log and is also used as the error text given to
            // the callback.
            GooglePayLogger.log("Initialize", "BillingClient initialize failed: " + billingResult.getDebugMessage());

            if (callback != null)
                callback.onError(code, billingResult.getDebugMessage(), null, null);
        }
    }
}
