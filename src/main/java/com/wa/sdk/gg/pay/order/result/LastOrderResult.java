/*
 * The result of the last-order query: WAResult's code and message, plus the order fields copied
 * from the server's JSON object.
 */
package com.wa.sdk.gg.pay.order.result;

import com.wa.sdk.common.model.WAResult;

import org.json.JSONObject;

/**
 * The server's last order for a Google purchase: code 200 found, 4074 no such order.
 */
public class LastOrderResult extends WAResult {

    /**
     * Each of these fields stays null or 0 until setDataFromJSONObject runs. That happens on none
     * of the error results that LastOrderQuery builds.
     */
    private String serverId;
    private String orderId;
    private long defaultAmountMicro;
    private long virtualCoinAmount;
    private String virtualCurrency;
    private String productName;
    private String defaultCurrency;
    private String gameUserId;

    public LastOrderResult(int code, String message) {
        super(code, message);
    }

    /**
     * Every field is read with an opt method, so a missing key gives "" for the strings and 0 for
     * the longs instead of throwing. Values are taken from the top-level object passed in.
     */
    public void setDataFromJSONObject(JSONObject data) {
        serverId = data.optString("serverId");
        orderId = data.optString("orderId");
        defaultAmountMicro = data.optLong("defaultAmountMicro");
        virtualCoinAmount = data.optLong("virtualCoinAmount");
        virtualCurrency = data.optString("virtualCurrency");
        productName = data.optString("productName");
        defaultCurrency = data.optString("defaultCurrency");
        gameUserId = data.optString("gameUserId");
    }

    public String getServerId() {
        return serverId;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public String getProductName() {
        return productName;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public String getGameUserId() {
        return gameUserId;
    }
}
