package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAChannelBalance;
import com.wa.sdk.pay.model.WAChannelProduct;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.pay.observer.WAPayReportObserver;

import java.util.Map;

/**
 * Paying module based on different platform.
 */
public abstract class WAIPay {

    /**
     * Initialize the pay module based on different platform.
     *
     * @param context  application context
     * @param callback get callback
     */
    public abstract void initialize(Context context, WACallback<WAResult> callback);

    /**
     * Whether the payment SDK service is supported.
     *
     * @param context    application context
     * @return Return true if the currently device supports the payment service SDK.
     */
    public abstract boolean isPayServiceAvailable(Context context);

    /**
     * Query the product list for sale from platform service.
     *
     * @param callback get callback
     */
    public abstract void queryInventory(WACallback<WASkuResult> callback);

    /**
     * Do pay work.
     *
     * @param activity   the caller activity
     * @param productId  product identifier
     * @param extInfo    app extra information
     * @param callback   get callback
     */
    public abstract void pay(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback);

    /**
     * Called by WAPayProxy.onDestroy on every configured pay component, so implementations must
     * release their own resources here.
     */
    public abstract void onDestroy();

    /**
     * The methods below have empty or default bodies so a platform only overrides what it
     * supports; calling an unsupported one does nothing and never invokes the callback.
     */
    public void registerReportPurchaseObserver(WAPayReportObserver observer) {}

    public void unregisterReportPurchaseObserver(WAPayReportObserver observer) {}

    /**
     * Default false; a platform returns true to ask that only its own channel be used for payment.
     */
    public boolean onlyUseCurrentChannelPay() {
        return false;
    }

    public void payLog(String tag, String key, String value) {}

    public void initializePayReporter(Context applicationContext) {}

    /**
     * The empty default never invokes the callback, so a caller waiting on it gets no result from
     * platforms that do not override this.
     */
    public void createOrder(String productId, String productName, long defaultMicroAmount, String defaultCurrency, String amount, String currency, WACallback<WAPayOrderResult> callback) {}

    public void entryPayInit(Activity activity, Intent intent) {}

    /**
     * Default false: the result was not this platform's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void payUI(Activity activity, WASdkPayChannel channel, WACallback<WAPurchaseResult> callback) {}

    public void queryChannelBalance(WACallback<WAChannelBalance> callback) {}

    public void reportPurchaseResult(WAPayReportBean payReportBean, boolean pending, WACallback<WAPayReportResult> callback) {}

    /**
     * Null by default, so callers must handle a platform without a report cache.
     */
    public Map<String, WAPayReportBean> getPayReporterMemoryCache() {
        return null;
    }

    /**
     * 查询Product信息
     */
    public void queryChannelProduct(WACallback<Map<String, WAChannelProduct>> callback) {}

    /**
     * 获取指定ID的道具信息
     */
    public boolean fetchProductInformationForIds(Map<String, String> productIds) {
        // Default false means the lookup was not started.
        return false;
    }
}
