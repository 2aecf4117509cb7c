/*
 * Stand-in for Google Play Billing's Purchase (com.android.billingclient.api, 3.x: one SKU per
 * purchase): a paid purchase with its Play order id, token and the obfuscated account id the flow
 * was given.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String sku;
    private final String orderId;
    private final String purchaseToken;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String sku, String orderId, String purchaseToken, String obfuscatedAccountId) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId);
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public String getOriginalJson() {
        try {
            return new JSONObject().put("orderId", orderId).put("productId", sku).put("purchaseState", 0)
                    .put("purchaseToken", purchaseToken)
                    .put("obfuscatedAccountId", accountIdentifiers.getObfuscatedAccountId()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This is a fixed string, not a signature over getOriginalJson, while Play signs that JSON, so
     * checking this value with the app's public key fails here.
     */
    public String getSignature() {
        return "stand-in-signature";
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
