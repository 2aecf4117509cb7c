/*
 * Tests the SDK's own pay layer. It covers: one initialisation answer, inventory replies with
 * channel prices then products, and products kept only for channels with a pay component. It
 * covers pay's refusals (not logged in, empty product id, a second request within a second) and
 * the recharge-centre form with its back, tile and payment-centre link. It covers PayDestroy on
 * the form, the offline report cache, orders paid outside the game, and the daily purchase log and
 * its upload. Helpers open the pay form, pick a product from the JSON list in a Unity message,
 * read the last message and record callback answers as text.
 */
package com.wa.sdk.wa.pay;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.quaririo.rtx.UnityPlayerActivity;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASkuDetails;
import com.wa.sdk.pay.model.WASkuResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import host.Backend;
import host.Host;
import host.Player;
import host.PayRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Prefix of Unity purchase answers; 0 follows every refused, cancelled or unpaid purchase in
     * these tests.
     */
    private static final String REPLY = "SDKHandleReply.HandleWINGPurchaseReply ";

    @Test
    public void payInitAnswersOnceThoughEveryPayComponentStarts() {
        UnityPlayerActivity activity = Host.launch();
        List<String> heard = new ArrayList<>();

        WAPayProxy.initialize(activity, record(heard));
        Host.settle();

        // Exactly one success is heard although each pay component starts during initialize.
        assertEquals("[success 200]", heard.toString());
    }

    @Test
    public void getInventoryTellsUnityThePlayPricesThenTheProducts() throws Exception {
        UnityPlayerActivity activity = Host.launch();

        activity.GetInventory();
        Host.settle();

        List<String> messages = Host.messages();
        // Prices must be the second-to-last message and the inventory the last; this indexing
        // fixes their order.
        String prices = messages.get(messages.size() - 2);
        String inventory = messages.get(messages.size() - 1);
        assertTrue(prices.startsWith("SDKHandleReply.HandleWINGChnnelProductCallBack "));
        assertTrue(inventory.startsWith("SDKHandleReply.HandleWINGGetInventoryReply "));
        JSONObject price = find(prices, "gold_100");
        // Joining four fields lets one assertion check channel, currency code, formatted price and
        // amount together.
        assertEquals("GOOGLE USD $0.99 0.99", price.getString("channel") + " " + price.getString("priceCode")
                + " " + price.getString("price") + " " + price.getString("priceAmount"));
        assertEquals("100 Gold 100", find(inventory, "gold_100").getString("title") + " " + find(inventory, "gold_100").getString("productPrice"));
        // The JSON array starts at the first '[' of the message and holds two products.
        assertEquals(2, new JSONArray(inventory.substring(inventory.indexOf('['))).length());
    }

    @Test
    public void onlyChannelsWithAPayComponentKeepAProduct() {
        Host.launch();
        List<String> skus = new ArrayList<>();

        // This anonymous Recorder overrides only onSuccess, so errors and cancel go to a throwaway
        // list.
        WAPayProxy.queryInventory(new Recorder<WASkuResult>(new ArrayList<>()) {
            @Override
            public void onSuccess(int code, String msg, WASkuResult result) {
                for (WASkuDetails details : result.getSkuList()) skus.add(details.getSku());
            }
        });
        Host.settle();

        assertEquals("[gold_100, gold_500]", skus.toString());
        // gold_100 keeps only the GOOGLE channel.
        assertEquals("[GOOGLE]", PayManager.getInstance().getProduct("gold_100").getPayChannelList().stream()
                .map(WASdkPayChannel::getChannelName).collect(Collectors.toList()).toString());
    }

    @Test
    public void buyItemNotLoggedInTellsUnityZero() {
        UnityPlayerActivity activity = Host.launch();

        activity.BuyItem("gold_100");
        Host.settle();

        assertEquals(REPLY + "0", last());
        // Not logged in, BuyItem answers Unity 0 without creating any order.
        assertTrue(Backend.received("/v7/pay/create_order.do").isEmpty());
    }

    @Test
    public void payNeedsALoginAProductIdAndASecondBetweenRequests() {
        UnityPlayerActivity activity = Host.launch();
        List<String> heard = new ArrayList<>();
        // Made before login, this call is refused with -202; every later call comes after
        // loginAsGuest.
        WAPayProxy.pay(activity, "gold_100", null, record(heard));
        Player.loginAsGuest(activity);

        WAPayProxy.pay(activity, "", null, record(heard));
        WAPayProxy.pay(activity, "gold_100", null, record(heard));
        // Back to back with the previous call: this one is refused with -509 at once, so it is
        // heard before the first purchase's cancel, which only arrives after settle.
        WAPayProxy.pay(activity, "gold_100", null, record(heard));
        Host.settle();

        assertEquals("[error -202, error 400, error -509, cancel]", heard.toString());
    }

    @Test
    public void theRechargeCentreSwitchOpensThePayFormWhereBackCancelsAndATilePays() {
        // The form has two tiles, the GOOGLE button and the payment centre.
        UnityPlayerActivity activity = payFormOpen();
        GridView tiles = (GridView) Host.find("wa_sdk_gv_pay_form");
        assertEquals(2, tiles.getAdapter().getCount());
        assertNotNull(Host.find("WA_PAYMENT_CENTER"));

        // Back closes the form and answers Unity 0.
        Host.back();
        assertNull(Host.find("wa_sdk_gv_pay_form"));
        assertEquals(REPLY + "0", last());

        // One second of idle covers the gap required between purchase requests, so this BuyItem is
        // not refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.BuyItem("gold_100");
        Host.settle();
        Host.click("GOOGLE");
        assertEquals("GOOGLE", Backend.received("/v7/pay/create_order.do").get(0).params.get("channel"));
        // The back-out and this unpaid Google purchase each answer 0, giving two such messages.
        assertEquals(2, Host.messages().stream().filter(m -> m.equals(REPLY + "0")).count());
    }

    @Test
    public void thePaymentCentreTileShowsAShortLinkToCopy() {
        UnityPlayerActivity activity = payFormOpen();

        Host.click("WA_PAYMENT_CENTER");
        String link = ((TextView) Host.find("tv_payment_center_url")).getText().toString();
        Host.click("btn_copy_payment_center_url");

        String longUrl = Backend.received("/v2/link/get.do").get(0).params.get("longUrl");
        // The long URL sent to the link route holds the product id and the URL-encoded server
        // name; the short link the route returns is what the dialog shows and what the copy button
        // puts on the clipboard.
        assertTrue(longUrl, longUrl.startsWith("https://pay.rtx.example/dopay?") && longUrl.contains("&productId=gold_100&"));
        assertTrue(longUrl, longUrl.contains("&serverName=RTX+Global&"));
        assertTrue(link.startsWith("https://rtx.link/"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void payDestroyClosesThePayFormWithoutAnAnswer() {
        UnityPlayerActivity activity = payFormOpen();
        // The count is taken before PayDestroy, so an equal count afterwards shows that no answer
        // was sent.
        int heard = Host.messages().size();

        activity.PayDestroy();
        Host.settle();

        assertNull(Host.find("wa_sdk_gv_pay_form"));
        assertEquals(heard, Host.messages().size());
    }

    @Test
    public void aReportMadeOfflineWaitsInTheCacheUntilTheNetworkIsBack() {
        UnityPlayerActivity activity = Host.launch();
        Player.loginAsGuest(activity);
        // The report cache is a SharedPreferences file keyed by the SDK order id.
        SharedPreferences cache = activity.getSharedPreferences("wa_iab_report_cache", Context.MODE_PRIVATE);
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);

        activity.BuyItem("gold_100");
        Host.settle();
        assertEquals(REPLY + "0", last());
        assertTrue(Backend.received("/v7/pay/pay_result.do").isEmpty());
        assertTrue(cache.contains("RTX100001"));

        shadowOf(network).setActiveNetworkInfo(online);
        // The connectivity broadcast after the network is restored is what prompts the cached
        // report to go out; then status 3 reaches the backend and the entry is removed.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        assertEquals("3", Backend.received("/v7/pay/pay_result.do").get(0).params.get("status"));
        assertFalse(cache.contains("RTX100001"));

        // A second offline purchase, 3 s later to pass the lock, stays cached; this time the
        // network returns with no broadcast, and Host.restart sends RTX100002 and clears its
        // entry.
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.BuyItem("gold_100");
        Host.settle();
        shadowOf(network).setActiveNetworkInfo(online);
        Host.restart();
        assertEquals("RTX100002", Backend.received("/v7/pay/pay_result.do").get(1).params.get("orderId"));
        assertFalse(cache.contains("RTX100002"));
    }

    @Test
    public void ordersPaidOutsideTheGameAreConfirmedAndTrackedAfterLogin() {
        UnityPlayerActivity activity = Host.launch();
        Player.loginAsGuest(activity);
        // An order with another channel for user 10001 and product vip_card, put in the backend's
        // order map with status 1.
        PayRoutes.Order web = new PayRoutes.Order("WEB1", "10001", "vip_card", "PAYPAL");
        web.status = 1;
        PayRoutes.orders.put(web.orderId, web);

        // Logging out and in again runs the after-login check that finds WEB1, confirms it and
        // tracks it as a payment.
        activity.Logout();
        Host.settle();
        activity.Login("x");
        Host.settle();

        assertEquals("WEB1", Backend.received("/v2/pay/clt_status_done.do").get(0).params.get("orderIds"));
        assertTrue(web.seen);
        assertTrue(AppsFlyerLib.received.stream().anyMatch(e -> e.startsWith("logEvent ghw_payment") && e.contains("transactionId=WEB1")));
    }

    @Test
    public void thePurchaseLogIsWrittenByDayAndUploadedOnceWhenAsked() throws Exception {
        UnityPlayerActivity activity = Host.launch();
        // One file per day under purchase/log; right after launch there is exactly one, holding
        // the billing start-up line.
        File dir = new File(activity.getExternalFilesDir(null), "purchase/log");
        File[] days = dir.listFiles();
        assertEquals(1, days.length);
        assertTrue(new String(Files.readAllBytes(days[0].toPath())).contains("Google billing initialized success"));

        // Set before the restart: that start-up uploads each log file once and then deletes it.
        Backend.data("onlineParameters").addProperty("uploadPurchaseLog", 1);
        Host.restart();

        // Only requests whose extInfo marks a file upload are counted.
        List<Backend.Request> files = Backend.received("/v1/client_purchase_log.do").stream()
                .filter(r -> r.params.get("extInfo").startsWith("log file: ")).collect(Collectors.toList());
        assertEquals(1, files.size());
        assertTrue(files.get(0).params.get("logInfo").contains("Google billing initialized success"));
        assertFalse(days[0].exists());
    }

    /** BuyItem of a product sold only on Google Play, with the recharge centre switched on. */
    private static UnityPlayerActivity payFormOpen() {
        Host.launch();
        // Set after a first launch so that the restart picks it up; after guest login, BuyItem
        // then shows the form with a GOOGLE button.
        Backend.data("onlineParameters").addProperty("isRechargeCenterPay", 1);
        UnityPlayerActivity activity = Host.restart();
        Player.loginAsGuest(activity);
        activity.BuyItem("gold_100");
        Host.settle();
        assertNotNull(Host.find("GOOGLE"));
        return activity;
    }

    private static JSONObject find(String message, String productId) throws Exception {
        // Parsing from the first '[' skips the message prefix; null is returned when no entry has
        // that productID.
        JSONArray list = new JSONArray(message.substring(message.indexOf('[')));
        for (int i = 0; i < list.length(); i++) {
            if (productId.equals(list.getJSONObject(i).getString("productID"))) return list.getJSONObject(i);
        }
        return null;
    }

    private static String last() {
        List<String> messages = Host.messages();
        return messages.get(messages.size() - 1);
    }

    /**
     * Limited to WAResult subtypes, as the pay and initialize calls need.
     */
    private static <T extends WAResult> WACallback<T> record(List<String> heard) {
        return new Recorder<>(heard);
    }

    /**
     * Writes each answer as "success code", "error code" or "cancel" into a shared list, dropping
     * messages and results, so a whole sequence compares as one string.
     */
    private static class Recorder<T> implements WACallback<T> {
        final List<String> heard;

        Recorder(List<String> heard) {
            this.heard = heard;
        }

        @Override
        public void onSuccess(int code, String msg, T result) {
            heard.add("success " + code);
        }

        @Override
        public void onError(int code, String msg, T result, Throwable throwable) {
            heard.add("error " + code);
        }

        @Override
        public void onCancel() {
            heard.add("cancel");
        }
    }
}
