/*
 * Continues a purchase once the step before it succeeds. It tracks a ghw_initiated_payment event,
 * maps the SKU to a product id through GoogleIab.skuToProductId, and asks payChannel to create a
 * server order at the store price. When the order is created, its values are copied into the
 * GoogleSkuDetails and the Google purchase flow is launched. If launching throws, a code 400
 * result goes to GooglePayReporter instead. Order cancel and error, and this callback's own cancel
 * and error, are passed to the caller's callback.
 */
package com.wa.sdk.google.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.GgSdkTag;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;

class PurchaseCallback implements WACallback<WAPurchaseResult> {
    final GoogleIab pay;
    final Activity activity;
    final GoogleSkuDetails skuDetails;
    final String extInfo;
    final WACallback callback;

    PurchaseCallback(GoogleIab pay, Activity activity, GoogleSkuDetails skuDetails, String extInfo, WACallback callback) {
        this.pay = pay;
        this.activity = activity;
        this.skuDetails = skuDetails;
        this.extInfo = extInfo;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int i, String s, WAPurchaseResult purchaseResult) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("paymentType", "GOOGLE");
        // Tracked before the order is created, so it is recorded even when order creation fails.
        new WAEvent.Builder().setDefaultEventName("ghw_initiated_payment")
                .setDefaultEventValues(eventMap)
                .build()
                .track(activity);

        // Translates the store SKU into the SDK product id that the server order is created for.
        String productId = (String) pay.skuToProductId.get(skuDetails.getSku());
        // The store price in micros sent with the order, for example 990000 for 0.99.
        long microPrice = 0;
        try {
            microPrice = skuDetails.getPriceAmountMicros();
        }catch (NumberFormatException nfe){

        }

        // Arguments are platform, product id, price in micros, store currency code, the caller's
        // extInfo, an empty string and the order callback.
        pay.payChannel.createOrder("GOOGLE", productId, microPrice, skuDetails.getPriceCurrencyCode(), extInfo, "", new WACallback<WAPayOrderResult>() {
            public void onSuccess(int i, String s, WAPayOrderResult payOrderResult) {
                // These setters fill the same skuDetails object handed to launchPurchaseFlow, so
                // they must run before it.
                skuDetails.setDefaultCurrency(payOrderResult.getDefaultCurrency());
                skuDetails.setDefaultAmountMicro(payOrderResult.getDefaultAmountMicro());
                skuDetails.setVirtualCoinAmount(payOrderResult.getVirtualCoinAmount());
                skuDetails.setVirtualCurrency(payOrderResult.getVirtualCurrency());
                skuDetails.setOrderId(payOrderResult.getOrderId());
                try {
                    // The purchase flow gets the extInfo from the server's order result, not the
                    // caller's original extInfo.
                    pay.launchPurchaseFlow(activity, skuDetails, payOrderResult.getExtInfo(), callback);
                }catch (Exception ex){
                    LogUtil.e(GgSdkTag.tag, "" + LogUtil.getStackTrace(ex));
                    // In this path the caller's callback is not called. A result with code 400,
                    // the order's values and the caller's extInfo is reported through
                    // reportPurchase with the current SDK user and server ids and a null callback.
                    WAPurchaseResult purchaseResult = new WAPurchaseResult();
                    purchaseResult.setCode(400);
                    // s here is the message from the successful createOrder, not an error text.
                    purchaseResult.setMessage(s);
                    purchaseResult.setPlatform("GOOGLE");
                    purchaseResult.setWAProductId(payOrderResult.getProductId());
                    purchaseResult.setOrderId( payOrderResult.getOrderId());
                    purchaseResult.setDefaultCurrency(payOrderResult.getDefaultCurrency());
                    purchaseResult.setDefaultAmountMicro(payOrderResult.getDefaultAmountMicro());
                    purchaseResult.setVirtualCoinAmount(payOrderResult.getVirtualCoinAmount());
                    purchaseResult.setVirtualCurrency(payOrderResult.getVirtualCurrency());
                    purchaseResult.setExtInfo(extInfo);
                    purchaseResult.setSku(skuDetails.getSku());
                    // skuDetails' order id was set to the server order id above, so this is that
                    // same id.
                    purchaseResult.setPlatformOrderId(skuDetails.getOrderId());
                    String userId = WASdkProperties.getInstance().getUserId();
                    String serverId = WASdkProperties.getInstance().getServerId();
                    GooglePayReporter.getInstance().reportPurchase(userId, serverId, payOrderResult.getOrderId(), null,
                            purchaseResult, true, null);
                }
            }

            public void onCancel() {
                if (callback != null)
                    callback.onCancel();
            }

            // payOrderResult may be null, so order values are copied only when present; the code,
            // message, platform, extInfo and sku are always set. With no caller callback, the
            // error is dropped.
            public void onError(int code, String msg, WAPayOrderResult payOrderResult, Throwable throwable) {
                if (callback != null) {
                    WAPurchaseResult waPurchaseResult = new WAPurchaseResult();
                    waPurchaseResult.setCode(code);
                    waPurchaseResult.setMessage(msg);
                    waPurchaseResult.setPlatform("GOOGLE");
                    if (payOrderResult != null) {
                        waPurchaseResult.setWAProductId(payOrderResult.getProductId());
                        waPurchaseResult.setOrderId(payOrderResult.getOrderId());
                        waPurchaseResult.setDefaultCurrency(payOrderResult.getDefaultCurrency());
                        waPurchaseResult.setDefaultAmountMicro(payOrderResult.getDefaultAmountMicro());
                        waPurchaseResult.setVirtualCoinAmount(payOrderResult.getVirtualCoinAmount());
                        waPurchaseResult.setVirtualCurrency(payOrderResult.getVirtualCurrency());
                    }
                    waPurchaseResult.setExtInfo(extInfo);
                    waPurchaseResult.setSku(skuDetails.getSku());
                    callback.onError(code, msg, waPurchaseResult, throwable);
                }
            }
        });
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int i, String s, WAPurchaseResult waPurchaseResult, Throwable throwable) {
        if (callback != null) {
            callback.onError(i, s, waPurchaseResult, throwable);
        }
    }
}
