/*
 * Stand-in for Google Play Billing's SkuDetailsResponseListener (com.android.billingclient.api): the
 * SKU details query's result.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
