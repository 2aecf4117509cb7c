/*
 * Mutable holder for one Google product. It joins the store's listing fields (sku, type, price
 * text, title, description, raw JSON, currency code and price in micros) with values filled in
 * once a server order exists: default currency and amount, virtual coin amount and currency, and
 * order id. SkuDetailsCallback fills the store fields when a query returns. PurchaseCallback fills
 * the order fields before launching the purchase flow. toString prints every field.
 */
package com.wa.sdk.google.pay;

public class GoogleSkuDetails {

    /**
     * The store SKU, used as the key in GoogleIab's productMap and skuDetailsMap and in
     * skuToProductId lookups.
     */
    private String sku;
    private String type;

    /**
     * Price text as the store formats it for display; the numeric value is priceAmountMicros.
     */
    private String price;
    private String title;
    private String description;
    /**
     * The store's original JSON for this SKU.
     */
    private String json;
    private String priceCurrencyCode;
    /**
     * Store price in micros, where one currency unit is 1,000,000, so a price of 0.99 is 990000.
     */
    private long priceAmountMicros;

    /**
     * Currency and amount set from the server's order result, not from the store.
     */
    private String defaultCurrency;
    /**
     * Uses the same micros scale as priceAmountMicros, but in the server's default currency.
     */
    private long defaultAmountMicro;
    private long virtualCoinAmount;
    private String virtualCurrency;

    /**
     * Server order id, null until PurchaseCallback copies it from a successful createOrder.
     */
    private String orderId;
    private String itemType;


    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }


    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public void setJson(String json) {
        this.json = json;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }




    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        // The label and m-prefixed names printed here differ from the class and field names, which
        // matters when searching logs for these values.
        return "WAGGSkuDetails{" +
                "mItemType='" + itemType + '\'' +
                ", mSku='" + sku + '\'' +
                ", mType='" + type + '\'' +
                ", mPrice='" + price + '\'' +
                ", mTitle='" + title + '\'' +
                ", mDescription='" + description + '\'' +
                ", mJson='" + json + '\'' +
                ", mPriceCurrencyCode='" + priceCurrencyCode + '\'' +
                ", mPriceAmountMicros=" + priceAmountMicros +
                ", mDefaultCurrency='" + defaultCurrency + '\'' +
                ", mDefaultAmountMicro=" + defaultAmountMicro +
                ", mVirtualCoinAmount=" + virtualCoinAmount +
                ", mVirtualCurrency='" + virtualCurrency + '\'' +
                ", mOrderId='" + orderId + '\'' +
                '}';
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        this.defaultAmountMicro = defaultAmountMicro;
    }

    public String getTitle() {
        return title;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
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

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
