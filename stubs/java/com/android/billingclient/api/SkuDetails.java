/*
 * Stand-in for Google Play Billing's SkuDetails (com.android.billingclient.api): an in-app
 * product's store listing, from the billing stand-in's catalogue.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String sku;
    private final JSONObject json;

    SkuDetails(String sku, JSONObject json) throws JSONException {
        this.sku = sku;
        // The type is always forced to inapp, while the library reports the product's own type.
        this.json = new JSONObject(json.toString()).put("productId", sku).put("type", BillingClient.SkuType.INAPP);
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public String getOriginalJson() {
        return json.toString();
    }
}
