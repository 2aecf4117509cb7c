/*
 * Sends one signed POST to the server path /v1/pay/last_order.do for a single Google purchase,
 * keyed by its SKU and order id. The reply is turned into a LastOrderResult. Every failure inside
 * the request comes back as a result with code 400 rather than as a thrown exception.
 */
package com.wa.sdk.gg.pay.order;

import com.android.billingclient.api.Purchase;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.GgSdkTag;
import com.wa.sdk.gg.GgSdkVersion;
import com.wa.sdk.gg.pay.order.result.LastOrderResult;

import org.json.JSONObject;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Asks the server for the user's last order of a Google purchase's product, for a purchase that
 * was paid but never reported. Blocking: call it off the main thread.
 */
public class LastOrderQuery {

    public LastOrderResult queryLastOrder(Purchase purchase) {
        WASdkProperties properties = WASdkProperties.getInstance();
        // TreeMap keeps the parameter keys in alphabetical order.
        SortedMap<String, Object> params = new TreeMap<>();
        params.put("sdkVer", GgSdkVersion.version);
        params.put("sdkType", "android");
        params.put("os", properties.getOS());
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        params.put("clientId", properties.getClientId());
        params.put("appId", properties.getSdkAppId());
        params.put("userId", properties.getUserId());
        params.put("platform", "GOOGLE");
        // These purchase getters run before the try, so an exception thrown here is not turned
        // into a result.
        params.put("channelProductId", purchase.getSku());
        params.put("trxId", purchase.getOrderId());
        try {
            // osign is the MD5 hex of a fixed concatenation: app id, app key, client id, SDK
            // version, "android", OS, "android" twice, user id, "GOOGLE", SKU and order id. The
            // app key appears only in this hash and is never sent as a parameter. Changing the
            // order of the parts changes the hash.
            params.put("osign", WAUtil.getMD5Hex(properties.getSdkAppId() + properties.getSdkAppKey() + properties.getClientId()
                    + GgSdkVersion.version + "android" + properties.getOS() + "android" + "android" + properties.getUserId()
                    + "GOOGLE" + purchase.getSku() + purchase.getOrderId()));
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(GgSdkTag.tag,
                    properties.getSdkRequestBaseUrl() + "/v1/pay/last_order.do", params);
            if (200 != httpResult.getResponseCode()) {
                // Any status other than 200 becomes code 400. For example, a 503 reply gives the
                // message "Http request error: 503".
                return new LastOrderResult(400, "Http request error: " + httpResult.getResponseCode());
            }
            JSONObject json = new JSONObject(httpResult.getResponseData());
            // The code and msg fields are read from the top level. optInt gives 0 when code is
            // missing.
            LastOrderResult result = new LastOrderResult(json.optInt("code"), json.optString("msg"));
            result.setDataFromJSONObject(json);
            return result;
        } catch (Exception e) {
            LogUtil.e(GgSdkTag.tag, "LastOrderQuery--" + LogUtil.getStackTrace(e));
            // Signing, network and JSON failures also map to code 400, with the exception's text
            // as the message.
            return new LastOrderResult(400, e.toString());
        }
    }
}
