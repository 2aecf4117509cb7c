/*
 * Holds the result of creating a pay order: a WAResult status code and message plus product,
 * order, real-money and virtual-currency details. It is filled either through setters or in one
 * step from a JSON object by setDataFromJSONObject. toString prints the status and order fields
 * before the superclass text.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

import org.json.JSONObject;

public class WAPayOrderResult extends WAResult {

    /**
     * String fields start as null and the amounts as 0 until something sets them.
     */
    private String productId = null;
    private String productName = null;
    private String productDesc;
    private String orderId = null;
    private String defaultCurrency = null;
    private long defaultAmountMicro = 0;

    private String virtualCurrency = null;
    private long virtualCoinAmount = 0;

    private String extInfo;

    /**
     * Passes the status code and message to WAResult, and the other fields keep their initial
     * values.
     */
    public WAPayOrderResult(int errCode, String errMsg) {
        super(errCode, errMsg);
    }

    public WAPayOrderResult() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        this.defaultAmountMicro = defaultAmountMicro;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * Each key is read with org.json's opt methods, so a missing key sets "" for strings and 0 for
     * longs instead of throwing, overwriting any earlier value. For example, {"orderId":"A1"}
     * gives orderId "A1", productName "" and defaultAmountMicro 0. productId and productDesc are
     * not touched, and a null data argument throws NullPointerException.
     */
    public void setDataFromJSONObject(JSONObject data) {
        setProductName(data.optString("productName"));
        setOrderId(data.optString("orderId"));
        setDefaultCurrency(data.optString("defaultCurrency"));
        setDefaultAmountMicro(data.optLong("defaultAmountMicro"));
        setVirtualCurrency(data.optString("virtualCurrency"));
        setVirtualCoinAmount(data.optLong("virtualCoinAmount"));
        setExtInfo(data.optString("extInfo"));
    }

    /**
     * Combines the status from getCode and getMessage with the order fields, then appends
     * super.toString(). productId, productDesc and extInfo are not printed.
     */
    @Override
    public String toString() {
        return "WAUCOrderResult{" +
                "code=" + getCode() +
                ", message='" + getMessage() + '\'' +
                ", productName='" + productName + '\'' +
                ", orderId='" + orderId + '\'' +
                ", defaultCurrency=" + defaultCurrency +
                ", defaultAmountMicro='" + defaultAmountMicro + '\'' +
                ", virtualCoinAmount='" + virtualCoinAmount + '\'' +
                ", virtualCurrency='" + virtualCurrency + '\'' +
                "} " + super.toString();
    }
}
