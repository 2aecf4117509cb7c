/*
 * Stand-in for Google Play Billing's BillingFlowParams (com.android.billingclient.api): the SKU a
 * purchase flow sells and the obfuscated account id it carries.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    SkuDetails skuDetails;
    String obfuscatedAccountId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setObfuscatedAccountId(String id) {
            params.obfuscatedAccountId = id;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
