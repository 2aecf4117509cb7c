/*
 * Implements WAIPay by delegation: initialization goes to the purchase logger, the report cache
 * and the WAPayReporter singleton; paying, querying SKUs and creating orders go to the PayManager
 * singleton; report calls and observer registration go to WAPayReporter.
 */
package com.wa.sdk.wa.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.pay.observer.WAPayReportObserver;

import java.util.Map;

public class WASdkPay extends WAIPay {

    @Override
    public Map<String, WAPayReportBean> getPayReporterMemoryCache() {
        return WAPayReporter.getInstance().getPayReporterMemoryCache();
    }

    @Override
    public void initialize(Context context, WACallback<WAResult> callback) {
        PurchaseLogger.getInstance().init(context);
        WAPayReporter.getInstance().initialize(context);
        PayReportCache.getInstance().init(context);
        if (null != callback) {
            callback.onSuccess(200, "WASdkPay initialize success!", new WAResult(200, "WASdkPay initialize success!"));
        }

    }

    @Override
    public void initializePayReporter(Context context) {
        WAPayReporter.getInstance().initialize(context);
    }

    @Override
    public boolean isPayServiceAvailable(Context context) {
        WAIPay iPay = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        return null != iPay;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onDestroy() {
        PayManager.getInstance().resetPayState();
    }

    @Override
    public void pay(Activity activity, String orderInfo, String skuId, WACallback<WAPurchaseResult> callback) {
        PayManager.getInstance().pay(activity, orderInfo, skuId, callback);
    }

    @Override
    public void payLog(String funName, String event, String params) {
        PurchaseLogger.getInstance().writeLog(funName, event, params);
    }

    @Override
    public void queryInventory(WACallback<WASkuResult> callback) {
        PayManager.getInstance().querySkus(callback);
    }

    @Override
    public void registerReportPurchaseObserver(WAPayReportObserver observer) {
        WAPayReporter.getInstance().registerReportObserver(observer);
    }

    @Override
    public void reportPurchaseResult(WAPayReportBean reportBean, boolean needHandleError, WACallback<WAPayReportResult> callback) {
        WAPayReporter.getInstance().reportPurchase(reportBean, needHandleError, callback);
    }

    @Override
    public void createOrder(String serverId, String roleId, long amountMicros, String skuId, String extInfo, String token, WACallback<WAPayOrderResult> callback) {
        PayManager.getInstance().createOrder(serverId, roleId, amountMicros, skuId, extInfo, token, callback);
    }

    @Override
    public void unregisterReportPurchaseObserver(WAPayReportObserver observer) {
        WAPayReporter.getInstance().unregisterReportObserver(observer);
    }

}
