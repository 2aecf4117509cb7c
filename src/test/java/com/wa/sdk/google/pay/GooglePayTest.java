/*
 * Follows Google Play purchases from Unity's BuyItem through order creation, the pay_result report
 * to the backend, consumption and tracking, and the 0 or 1 answer sent back to Unity. Helpers log
 * in as guest, wait out the 3 s reorder lock before each purchase and make a paid purchase while
 * offline so its report stays pending. Another helper reads what Play still holds unconsumed
 * through a second billing client. The cases are a cancelled purchase, a completed one, one
 * already owned at the next buy, a server-ordered consumption after login, recovery of an
 * unreported purchase, and PayDestroy during a purchase.
 */
package com.wa.sdk.google.pay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.quaririo.rtx.UnityPlayerActivity;
import com.wa.sdk.pay.WAPayProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import host.Backend;
import host.CoreRoutes;
import host.Host;
import host.Player;
import host.PayRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    /**
     * Prefix of Unity purchase answers; in these tests 1 follows a completed purchase and 0 a
     * cancelled or refused one.
     */
    private static final String REPLY = "SDKHandleReply.HandleWINGPurchaseReply ";

    @Test
    public void anUnpaidPurchaseIsReportedCancelledAndUnityHearsZero() {
        UnityPlayerActivity activity = loggedIn();

        // Without BillingClient.completeNextPurchase the purchase does not complete, which the
        // report shows as status 3 and Unity sees as 0.
        buy(activity, "gold_100");

        assertEquals("GOOGLE", Backend.received("/v7/pay/create_order.do").get(0).params.get("channel"));
        Map<String, String> report = Backend.received("/v7/pay/pay_result.do").get(0).params;
        assertEquals("3", report.get("status"));
        assertEquals("RTX100001", report.get("orderId"));
        assertEquals(REPLY + "0", last());
    }

    @Test
    public void aCompletedPurchaseIsReportedThenConsumedAndTracked() {
        UnityPlayerActivity activity = loggedIn();

        // Must be called just before the buy it is meant for.
        BillingClient.completeNextPurchase();
        buy(activity, "gold_100");

        Map<String, String> report = Backend.received("/v7/pay/pay_result.do").get(0).params;
        assertEquals("1", report.get("status"));
        assertTrue(report.get("trxToken").startsWith("token-"));
        // An empty owned list after the report shows the purchase was consumed.
        assertTrue(owned().isEmpty());
        assertTrue(AppsFlyerLib.received.toString().contains("logEvent ghw_payment"));
        assertEquals(REPLY + "1", last());
    }

    @Test
    public void anOwnedItemIsReReportedAndConsumedOnlyAfterTheServerAccepts() {
        UnityPlayerActivity activity = loggedIn();
        // paidOffline leaves a completed but unreported purchase: Unity has already heard 1 and no
        // pay_result has reached the backend.
        paidOffline(activity);
        assertEquals(REPLY + "1", last());
        assertTrue(Backend.received("/v7/pay/pay_result.do").isEmpty());
        String playOrderId = owned().get(0).getOrderId();

        // The new buy of the same product meets the owned purchase first; that purchase is
        // reported with its Play order id as trxId and consumed, while this buy answers Unity 0.
        buy(activity, "gold_100");

        assertEquals(REPLY + "0", last());
        Map<String, String> report = Backend.received("/v7/pay/pay_result.do").get(0).params;
        assertEquals(playOrderId, report.get("trxId"));
        assertEquals("1", report.get("status"));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void theServerOrdersAnUnconsumedPurchaseConsumedAfterLogin() {
        UnityPlayerActivity activity = loggedIn();
        paidOffline(activity);
        // The backend marks the product finished for user 10001; after a restart and fresh login,
        // the unconsumed purchase is consumed and one iap_self_hand_transaction_event is sent.
        PayRoutes.finishProducts("10001", "rtx.gold.100");

        activity = Host.restart();
        activity.Login("x");
        Host.settle();

        assertTrue(owned().isEmpty());
        assertEquals(1, CoreRoutes.events("iap_self_hand_transaction_event ").size());
    }

    @Test
    public void anUnreportedPurchaseIsRecoveredAtConnectionAndAfterLogin() {
        Host.launch();
        // Set after a first launch, so that the restart's start-up reads unusualOrderReport as 1.
        Backend.data("onlineParameters").addProperty("unusualOrderReport", 1);
        UnityPlayerActivity activity = Host.restart();
        Player.loginAsGuest(activity);
        paidOffline(activity);

        activity = Host.restart();
        // After the restart the purchase is still owned, since nothing consumed it while its
        // report was pending.
        assertEquals(1, owned().size());
        activity.Login("x");
        Host.settle();
        // Advancing the main looper 5 s and settling again is needed before the after-login
        // recovery shows in the backend requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.settle();

        // last_order.do is expected both as user -1, before login, and as user 10001 after login;
        // distinct and sorted reduce the requests to that two-element list.
        assertEquals("[-1, 10001]", Backend.received("/v1/pay/last_order.do").stream().map(r -> r.params.get("userId")).distinct().sorted().collect(Collectors.toList()).toString());
        // The recovered report names the original order RTX100001, now under the logged-in user.
        assertTrue(Backend.received("/v7/pay/pay_result.do").stream().anyMatch(r -> "RTX100001".equals(r.params.get("orderId")) && "10001".equals(r.params.get("userId"))));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void payDestroyDisconnectsBillingAndAPurchaseOnItsWayEndsOnce() {
        UnityPlayerActivity activity = loggedIn();
        assertTrue(WAPayProxy.isPayServiceAvailable(activity));
        activity.GetInventory();
        Host.settle();

        // PayDestroy follows BuyItem before any settle, so billing disconnects while the purchase
        // is under way; it still ends with one status 2 report and exactly one answer to Unity.
        activity.BuyItem("gold_100");
        activity.PayDestroy();
        Host.settle();

        Map<String, String> report = Backend.received("/v7/pay/pay_result.do").get(0).params;
        assertEquals("2", report.get("status"));
        assertEquals(1, Host.messages().stream().filter(m -> m.startsWith(REPLY)).count());
    }

    private static UnityPlayerActivity loggedIn() {
        UnityPlayerActivity activity = Host.launch();
        Player.loginAsGuest(activity);
        return activity;
    }

    /** BuyItem once the last purchase's lock (the online parameter reorderLimitTime, 3 s) is over. */
    private static void buy(UnityPlayerActivity activity, String productId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.BuyItem(productId);
        Host.settle();
    }

    /**
     * A purchase paid while the device is offline, so its report waits in the SDK's memory; then
     * the network is back, not yet announced to the SDK.
     */
    private static void paidOffline(UnityPlayerActivity activity) {
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the device look offline to the SDK while the purchase
        // completes.
        shadowOf(network).setActiveNetworkInfo(null);
        BillingClient.completeNextPurchase();
        buy(activity, "gold_100");
        shadowOf(network).setActiveNetworkInfo(online);
    }

    /** The purchases Play holds unconsumed, as a connected client of the app sees them. */
    private static List<Purchase> owned() {
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Only in-app products are queried.
        return client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    /**
     * The newest Unity message, which after a purchase is its answer.
     */
    private static String last() {
        List<String> messages = Host.messages();
        return messages.get(messages.size() - 1);
    }
}
