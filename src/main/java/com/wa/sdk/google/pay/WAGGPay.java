/*
 * Adapts the SDK payment interface to the GoogleIab helper. Every override delegates to the single
 * shared GoogleIab instance, so state set by one call, such as the product IDs, is seen by the
 * next. onDestroy disconnects that instance.
 */
package com.wa.sdk.google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAChannelProduct;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;

import java.util.Map;

public class WAGGPay extends WAIPay {

    @Override
    public void initialize(Context context, WACallback<WAResult> callback) {
        GoogleIab.getInstance().init(context, callback);
    }

    @Override
    public void queryChannelProduct(WACallback<Map<String, WAChannelProduct>> callback) {
        GoogleIab.getInstance().getProducts(callback);
    }

    @Override
    public boolean fetchProductInformationForIds(Map<String, String> products) {
        // Hands the product ID map to GoogleIab and returns its boolean result unchanged.
        return GoogleIab.getInstance().setProductIds(products);
    }

    @Override
    public boolean isPayServiceAvailable(Context context) {
        return GoogleIab.getInstance().isGooglePlayAvailable(context);
    }

    @Override
    public void pay(Activity activity, String productId, String extra, WACallback<WAPurchaseResult> callback) {
        GoogleIab.getInstance().purchase(activity, productId, extra, callback);
    }

    /**
     * Forwards activity results to GoogleIab and returns its boolean unchanged.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return GoogleIab.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        GoogleIab.getInstance().disconnect();
    }

    @Override
    public void queryInventory(WACallback<WASkuResult> callback) {
    }
}
