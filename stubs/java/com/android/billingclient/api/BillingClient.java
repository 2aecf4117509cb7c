/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api, the 3.x API the
 * code calls). Every client shares one store, as the Play Store on one device: the SKU details of
 * a small catalogue (billing/skus.json on the class path) and the purchases owned and not yet
 * consumed. A purchase flow ends unpaid (USER_CANCELED) unless a test has called
 * completeNextPurchase(). Listeners are called later on the main thread, as the library does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final List<Purchase> owned = new ArrayList<>();
    private static Map<String, SkuDetails> catalogue;
    private static boolean completeNext;
    private static int orders;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while the library needs it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Unlike the library, build accepts a missing listener and does not require
         * enablePendingPurchases to have been called, though the library throws in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** A test's call: the next purchase flow is paid. */
    public static synchronized void completeNextPurchase() {
        completeNext = true;
    }

    /** A fresh device: no purchases owned, nothing to complete. */
    public static synchronized void reset() {
        owned.clear();
        completeNext = false;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always succeeds here and onBillingServiceDisconnected is never called, unlike the
        // library, which can report setup errors or a lost service.
        connected = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected = false;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result;
        List<Purchase> bought = null;
        synchronized (BillingClient.class) {
            SkuDetails sku = params.skuDetails;
            // The library returns OK once its purchase screen opens and tells only the listener
            // how the flow ended, while here the returned result already gives the outcome.
            if (!connected) {
                result = result(BillingResponseCode.SERVICE_DISCONNECTED);
            } else if (sku == null || !catalogue().containsKey(sku.getSku())) {
                result = result(BillingResponseCode.ITEM_UNAVAILABLE);
            } else if (find(sku.getSku(), null) != null) {
                result = result(BillingResponseCode.ITEM_ALREADY_OWNED);
            } else if (!completeNext) {
                result = result(BillingResponseCode.USER_CANCELED);
            } else {
                completeNext = false;
                orders++;
                bought = new ArrayList<>();
                bought.add(new Purchase(sku.getSku(), "GPA.3300-0000-0000-" + (10000 + orders),
                        "token-" + System.nanoTime(), params.obfuscatedAccountId));
                owned.addAll(bought);
                result = result(BillingResponseCode.OK);
            }
        }
        List<Purchase> purchases = bought;
        main.post(() -> listener.onPurchasesUpdated(result, purchases));
        return result;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(result(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED),
                    connected ? new ArrayList<>(owned) : null);
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                if (catalogue().containsKey(sku)) found.add(catalogue().get(sku));
            }
        }
        BillingResult result = result(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> detailsListener.onSkuDetailsResponse(result, connected ? found : null));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        BillingResult result;
        synchronized (BillingClient.class) {
            // There is no connection check here, unlike the library, which answers
            // SERVICE_DISCONNECTED when the client is not connected.
            Purchase purchase = find(null, params.purchaseToken);
            result = result(purchase != null && owned.remove(purchase) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        }
        main.post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }

    private static Purchase find(String sku, String token) {
        for (Purchase p : owned) {
            if (p.getSku().equals(sku) || p.getPurchaseToken().equals(token)) return p;
        }
        return null;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "Billing stand-in: response " + code);
    }

    private static Map<String, SkuDetails> catalogue() {
        if (catalogue == null) {
            catalogue = new LinkedHashMap<>();
            try (InputStream in = BillingClient.class.getResourceAsStream("/billing/skus.json")) {
                JSONObject skus = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                for (Iterator<String> keys = skus.keys(); keys.hasNext(); ) {
                    String sku = keys.next();
                    catalogue.put(sku, new SkuDetails(sku, skus.getJSONObject(sku)));
                }
            } catch (Exception e) {
                throw new IllegalStateException("billing/skus.json unreadable", e);
            }
        }
        return catalogue;
    }
}
