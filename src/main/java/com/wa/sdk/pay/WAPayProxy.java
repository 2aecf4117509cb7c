/*
 * Routes payment calls from the app to pay components built by WAComponentFactory, each keyed by a
 * platform name and the module "PAY". Purchase and inventory calls go to the "WINGA" component,
 * and channel queries go to the platform the caller names. initialize, entryPayInit and onDestroy
 * loop over every component that WASdkProperties lists for "PAY". When no component is created, a
 * non-null callback receives onError and nothing else runs. The only state held is the pending
 * initialize callback in mInitCallback.
 */
package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAChannelBalance;
import com.wa.sdk.pay.model.WAChannelProduct;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;

import java.util.Map;
import java.util.SortedMap;

public final class WAPayProxy {

    public static final long ORDER_EFFECTIVE_TIME = 604800000;

    /**
     * Pending initialize callback shared by all component wrappers. It is set at the start of
     * initialize and nulled as soon as one result is passed on, so a non-null value means a result
     * is still owed.
     */
    private static WACallback<WAResult> mInitCallback;

    public static boolean isPayServiceAvailable(Context context) {
        SortedMap<String, WAComponent> payModules = 
            WASdkProperties.getInstance().getComponentsByModule("PAY");
        
        if (payModules.isEmpty()) {
            return false;
        }
        // First check WINGA component
        if (!payModules.containsKey("WINGA")) {
            return false;
        }
        // WINGA must be listed and must report the service available before any other channel
        // counts. For example, with modules {WINGA, X} and WINGA available, the result is false if
        // X is unavailable and true if X is available.
        WAIPay wiNgaPay = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (wiNgaPay == null || !wiNgaPay.isPayServiceAvailable(context)) {
            return false;
        }
        // Then at least one other channel must support pay
        payModules.remove("WINGA");
        for (WAComponent component : payModules.values()) {
            WAIPay vendorPay = (WAIPay) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (vendorPay != null && vendorPay.isPayServiceAvailable(context)) {
                return true;
            }
        }
        return false;
    }

    public static void initialize(Context context, final WACallback<WAResult> callback) {
        // A later call replaces any callback still waiting from an earlier one.
        mInitCallback = callback;
        Map<String, WAComponent> payModules = 
            WASdkProperties.getInstance().getComponentsByModule("PAY");
        if (payModules.isEmpty()) {
            if (mInitCallback != null) {
                mInitCallback.onError(-102, "Payment api not supported!", null, null);
                mInitCallback = null;
            }
            return;
        }
        // Every listed component is initialized with the same wrapper, yet only the first success,
        // cancel or error from any of them reaches the caller. Later results find mInitCallback
        // null and are dropped. A component the factory cannot create is skipped and produces no
        // result.
        for (WAComponent component : payModules.values()) {
            WAIPay pay = (WAIPay) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (pay != null) {
                pay.initialize(context, new WACallback<WAResult>() {
                    @Override
                    public void onSuccess(int retCode, String retMsg, WAResult data) {
                        if (mInitCallback != null) {
                            mInitCallback.onSuccess(retCode, retMsg, data);
                            mInitCallback = null;
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (mInitCallback != null) {
                            mInitCallback.onCancel();
                            mInitCallback = null;
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMeg, WAResult data, Throwable e) {
                        if (mInitCallback != null) {
                            mInitCallback.onError(errCode, errMeg, data, e);
                            mInitCallback = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * Unlike the other lookups here, a missing WINGA component is reported with code 400 instead
     * of -102.
     */
    public static void queryInventory(WACallback<WASkuResult> callback) {
        WAIPay pay = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (pay != null) {
            pay.queryInventory(callback);
        } else {
            if (callback != null) {
                callback.onError(400, 
                        "Pay api not supported forWINGA platform : load api failed", null, null);
            }
        }
    }

    public static void pay(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
        WAIPay pay = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (pay != null) {
            pay.pay(activity, productId, extInfo, callback);
        } else {
            if (callback != null) {
                callback.onError(-102, "Pay api not supported: load api failed", null, null);
            }
        }
    }

    public static void payUI(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
        WAIPay pay = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (pay != null) {
            pay.pay(activity, productId, extInfo, callback);
        } else {
            if (callback != null) {
                callback.onError(-102, "Pay api not supported ui pay : load api failed", null, null);
            }
        }
    }

    /**
     * Passes the entry activity and its intent to every listed component that can be created. With
     * no PAY components, the loop does nothing.
     */
    public static void entryPayInit(Activity activity, Intent intent) {
        Map<String, WAComponent> payModules = 
            WASdkProperties.getInstance().getComponentsByModule("PAY");
        for (WAComponent component : payModules.values()) {
            WAIPay pay = (WAIPay) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (pay != null) {
                pay.entryPayInit(activity, intent);
            }
        }
    }

    /**
     * Gives each creatable PAY component its onDestroy in the map's iteration order, and does
     * nothing for an empty list.
     */
    public static void onDestroy() {
        Map<String, WAComponent> payModules = 
            WASdkProperties.getInstance().getComponentsByModule("PAY");
        for (WAComponent component : payModules.values()) {
            WAIPay pay = (WAIPay) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (pay != null) {
                pay.onDestroy();
            }
        }
    }

    /**
     * The channel string is used directly as the platform name for the factory lookup, so it must
     * match a registered platform. On failure the same string is embedded in the error text by
     * String.format.
     */
    public static void queryChannelBalance(String channel, WACallback<WAChannelBalance> callback) {
        WAIPay pay = (WAIPay) WAComponentFactory.createComponent(channel, "PAY");
        if (pay != null) {
            pay.queryChannelBalance(callback);
        } else {
            if (callback != null) {
                String errMsg = String.format("Pay api not supported by channel %s", channel);
                callback.onError(-102, errMsg, null, null);
            }
        }
    }

    /**
     * Same lookup as queryChannelBalance, but a missing component is reported with code 404.
     */
    public static void queryChannelProduct(String channel, WACallback<Map<String, WAChannelProduct>> callback) {
        WAIPay pay = (WAIPay) WAComponentFactory.createComponent(channel, "PAY");
        if (pay != null) {
            pay.queryChannelProduct(callback);
        } else {
            if (callback != null) {
                String errMsg = String.format("Pay api not supported by channel %s", channel);
                callback.onError(404, errMsg, null, null);
            }
        }
    }
}
