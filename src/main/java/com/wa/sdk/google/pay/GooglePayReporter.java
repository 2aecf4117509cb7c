/*
 * Bridges Google Play Billing to the WA pay component, reporting Google purchases and consuming
 * them one at a time. init stores a weak context, starts the billing connection and registers
 * observers; BillingStateListener and LoginObserver then call queryUnconsumedPurchases, which
 * re-reports purchases that have a matching report and passes the others to the unusual-order
 * query. Consumption runs through a FIFO queue guarded by the consuming flag: enqueueConsume adds
 * to the queue, consumeNext sends one request, and PurchaseConsumeListener or ConsumeRetryListener
 * clears the flag and calls consumeNext again. After login, fetchFinishedProducts asks the server
 * which product ids to consume by hand.
 */
package com.wa.sdk.google.pay;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.GgSdkTag;
import com.wa.sdk.gg.GgSdkVersion;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.observer.WAUserObserver;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayReporter {

    // 该类单例
    private static GooglePayReporter instance;
    // 上下文弱引用
    private WeakReference<Context> contextRef;
    // 待消耗的购买对象队列
    private final Deque<Purchase> pendingConsumes = new ArrayDeque<>();
    // 上报的订单集合，消耗成功后用于统计事件。key为谷歌orderId
    final Map<String, WAPayReportBean> reportCache = new HashMap<>();

    // 支付组件引用
    private WAIPay payComponent;

    // 谷歌计费客户端
    BillingClient billingClient;
    // 账单客户端是否已连接
    boolean billingReady = false;
    // 是否消耗中，防止连续触发代币消耗
    boolean consuming = false;
    /** sp组件，用于读取异常订单上报开关 */
    private WASharedPrefHelper prefHelper;


    private GooglePayReporter() {

    }

    /**
     * Created during construction with this instance and registered with the pay component in
     * init; a field initializer can pass this because the object already exists when field
     * initializers run.
     */
    private WAPayReportObserver payReportObserver = new GoogleReportObserver(this);

    /**
     * Locking on the class object means concurrent first calls create only one instance.
     */
    public static GooglePayReporter getInstance() {
        synchronized (GooglePayReporter.class) {
            if (instance == null) {
                instance = new GooglePayReporter();
            }
            return instance;
        }
    }

    /**
     * Builds a client only when none exists yet and the weakly held context is still alive;
     * otherwise it does nothing, so billingClient can stay null.
     */
    private void ensureBillingClient() {
        if (billingClient == null) {
            Context context = contextRef.get();
            if (context != null) {
                startBillingConnection(context);
            }
        }
    }

    /**
     * 查询未消耗的购买数据
     */
    final void queryUnconsumedPurchases() {
        // Assumes billingClient is set and connected; the method is reached from a successful
        // setup callback and, through LoginObserver, only after init.
        Purchase.PurchasesResult pResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        int responseCode = pResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchaseList = pResult.getPurchasesList();
            LogUtil.d(GgSdkTag.tag, "WAGGPay--Google Billing Query Purchase [NotConsume] Successful.");
            if (purchaseList != null && !purchaseList.isEmpty()) {
                // Indexes the pay component's cached reports by Google order id, keeping only
                // GOOGLE reports with order status 1 and a non-empty platform order id; a later
                // report with the same platform order id replaces an earlier one.
                Map<String, WAPayReportBean> reportMap = new HashMap<>();
                for (WAPayReportBean waPayReportBean : payComponent.getPayReporterMemoryCache().values()) {
                    String platformOrderId = waPayReportBean.getPlatformOrderId();
                    int orderStatus = waPayReportBean.getOrderStatus();
                    if ("GOOGLE".equals(waPayReportBean.getPlatform()) && orderStatus == 1 && !TextUtils.isEmpty(platformOrderId)) {
                        reportMap.put(platformOrderId, waPayReportBean);
                    }
                }
                Purchase purchase = null;
                Iterator<Purchase> iterator = purchaseList.iterator();
                while (iterator.hasNext()) {
                    purchase = iterator.next();
                    //已有上报记录的订单，无回调重新上报
                    WAPayReportBean waPayReportBean = reportMap.get(purchase.getOrderId());
                    // A purchase counts as already reported only if its Google order id maps to a
                    // report that also carries a non-empty WA order id; that report is sent again
                    // with autoFill true and no callback, and every other purchase goes to the
                    // unusual-order query.
                    if (waPayReportBean != null && !TextUtils.isEmpty(waPayReportBean.getOrderId())) {
                        getInstance().reportPurchaseResult(waPayReportBean, true, null);
                    } else {
                        //没有上报记录的订单走异常订单上报流程
                        queryUnusualOrderDetails(purchase, billingClient);
                    }
                }
            }
            LogUtil.d(GgSdkTag.tag, "WAGGPay--Google Billing Query Purchase [NotConsume] Finished;");
        } else if (pResult != null) {
            BillingResult result = pResult.getBillingResult();
            if (result != null)
                LogUtil.e(GgSdkTag.tag, "WAGGPay--Google Billing Query Purchase [NotConsume] Failure: " + result.getDebugMessage());
        }
    }

    /**
     * 手动消耗
     */
    final void consumeNext() {
        // While a consume request is in flight this returns at once, so requests are never
        // overlapped; the listeners clear the flag and call back here.
        if (consuming) {
            return;
        }
        if (pendingConsumes.isEmpty()) {
            return;
        }
        // Creating the client here does not make billingReady true, because connection finishes
        // asynchronously in BillingStateListener.
        ensureBillingClient();
        // The purchase leaves the queue before the readiness check, so when billing is not ready
        // it is removed without a request being sent.
        Purchase consumer = pendingConsumes.pollFirst();
        if (consumer != null) {
            if (billingReady) {
                // Set before consumeAsync so that any call to consumeNext made before the response
                // arrives returns early.
                consuming = true;
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(consumer.getPurchaseToken())
                        .build();
                billingClient.consumeAsync(consumeParams, new PurchaseConsumeListener(this, consumer, consumeParams));
            }
        }
    }

    /**
     * 消耗指定的产品类型
     *
     * @param finishedProducts 需要手动消耗的商品id列表
     */
    private void consumeFinishedProducts(List finishedProducts) {
        // A null or empty id list skips the Play query entirely.
        if (finishedProducts == null || finishedProducts.size() == 0) {
            return;
        }
        // Re-queries owned in-app purchases and matches them by SKU, so only products the user
        // still owns and the server listed are consumed; for example, with ids [a, b] and owned
        // SKUs [b, c], only b is queued and tracked.
        Purchase.PurchasesResult pResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        int responseCode = pResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchaseList = pResult.getPurchasesList();
            if (purchaseList != null && !purchaseList.isEmpty()) {
                Iterator<Purchase> iterator = purchaseList.iterator();
                while (iterator.hasNext()) {
                    Purchase purchase = iterator.next();
                    String sku = purchase.getSku();
                    if (finishedProducts.contains(sku)) {
                        enqueueConsume(purchase);
                        trackHandConsume(purchase);
                    }
                }
            }
        }
    }

    /**
     * 埋点
     *
     * @param purchase 选中指定消耗的代币
     */
    private void trackHandConsume(Purchase purchase) {
        // User and server ids come from the SDK properties at call time, not from the purchase.
        String userId = WASdkProperties.getInstance().getUserId();
        String serverId = WASdkProperties.getInstance().getServerId();
        String iapId = purchase.getSku();

        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("userId", userId);
        eventValues.put("serverId", serverId);
        eventValues.put("iapId", iapId);

        Context context = contextRef.get();
        if (context != null) {
            // The event is dropped without notice when the context has been collected.
            WATrackProxy.trackEvent(context, new WAEvent.Builder().setChannelEventName("WINGA", "iap_self_hand_transaction_event ").setDefaultEventValues(eventValues).build());
        }
    }

    /**
     * 加入待消耗队列并尝试消耗
     *
     * @param purchase 代币对象
     */
    protected void enqueueConsume(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        // Appends at the tail and consumeNext polls from the head, so purchases are consumed in
        // the order they were queued.
        pendingConsumes.offerLast(purchase);
        consumeNext();
    }

    /**
     * Set once by the first full init; reportPurchase refuses to run and LoginObserver skips the
     * delayed purchase query until it is true.
     */
    public boolean initialized = false;

    public void init(Context context) {
        // The config preferences are opened on any call, even a repeated one, because
        // queryUnusualOrderDetails reads its report switch from them.
        if (prefHelper == null) prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");

        // A repeated init only replaces a context whose weak reference is missing or cleared; it
        // does not start billing or register observers again.
        if (initialized) {
            if (contextRef == null || contextRef.get() == null) {
                contextRef = new WeakReference<>(context);
            }
            return;
        }

        contextRef = new WeakReference<>(context);

        ensureBillingClient();

        // When the WINGA PAY component is missing, payComponent stays null and
        // reportPurchaseResult answers callbacks with error 400.
        payComponent = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (payComponent != null) {
            payComponent.initializePayReporter(context);
            payComponent.registerReportPurchaseObserver(payReportObserver);
        }

        // Marked initialized before the user observer is registered, so a login result delivered
        // during registration already sees the flag set.
        initialized = true;
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user != null) {
            user.registerUserObserver(userObserver);
        }
    }

    public void reportPurchaseResult(WAPayReportBean reportBean, boolean autoFill, WACallback<WAPayReportResult> callback) {
        // A null callback means the missing-component case is silently ignored.
        if (payComponent == null) {
            if (callback != null) {
                callback.onError(400, "Dependence of WA Sdk,you need integrate WA Sdk first", null, null);
            }
            return;
        }
        payComponent.reportPurchaseResult(reportBean, autoFill, callback);
    }

    private void startBillingConnection(Context context) {
        // Skips rebuilding while billing reports ready; when it is not ready a new client replaces
        // any existing one.
        if (billingReady) return;

        billingReady = false;
        // PurchasesListener is the client's purchase-update listener; BillingStateListener gets
        // the setup result and drives the first purchase query.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(new PurchasesListener(this))
                .build();

        // 连接成功后会查询未消耗的购买
        billingClient.startConnection(new BillingStateListener(this));

    }

    public void queryUnusualOrderDetails(Purchase purchase, BillingClient billingClient) {
        int partSwitch = 0;
        // Only a stored switch of 1 or 3 enables the unusual-order query; the default 0 and any
        // other value skip it.
        partSwitch = prefHelper.getInt("sp_key_unusual_order_report", 0);
        boolean queryUnusualOrderFlag = false;
        if (partSwitch == 1 || partSwitch == 3) {
            queryUnusualOrderFlag = true;
        }
        if (queryUnusualOrderFlag) {
            List<String> skuList = new ArrayList<>();
            skuList.add(purchase.getSku());

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            // Queries details for this one SKU asynchronously; the result goes to
            // GooglePurchaseReporter together with the purchase.
            billingClient.querySkuDetailsAsync(params.build(), new GooglePurchaseReporter(this, purchase));

        }
    }

    private final WAUserObserver userObserver = new LoginObserver(this);

    /**
     * 构建谷歌支付上报数据并上报
     */
    void reportPurchase(String userId, String serverId, String purchaseType, Purchase purchase, WAPurchaseResult waPurchaseResult, boolean shouldReport, final WACallback<WAPayReportResult> originalCallback) {

        // Fails fast before any client or report is built; init must have completed first.
        if (!this.initialized) throw new IllegalStateException("Reporter uninitialized!");

        ensureBillingClient();
        // 构建上报参数
        int status = WAPayReportResult.fromPayStatus(waPurchaseResult.getCode());
        // The report status comes from the purchase result code through
        // WAPayReportResult.fromPayStatus, and amounts are passed through in micro units as given.
        WAPayReportBean waPayReportBean = new WAPayReportBean("GOOGLE", userId, serverId, purchaseType, waPurchaseResult.getDefaultAmountMicro()
                , waPurchaseResult.getPriceAmountMicros(), waPurchaseResult.getVirtualCoinAmount(), waPurchaseResult.getVirtualCurrency(), status);

        waPayReportBean.setPlatformOrderId(waPurchaseResult.getPlatformOrderId());
        // Token and verification data are added only when a Purchase is supplied; extVerifyInfo
        // holds a JSON string with purchaseData set to the original JSON and dataSignature set to
        // the signature.
        if (purchase != null) {
            waPayReportBean.setPlatformPayToken(purchase.getPurchaseToken());
            // 谷歌额外数据
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("purchaseData", purchase.getOriginalJson());
                jsonObject.putOpt("dataSignature", purchase.getSignature());
                waPayReportBean.putExtra("extVerifyInfo", jsonObject.toString());
            } catch (JSONException e) {
                LogUtil.e(GgSdkTag.tag, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
            }
        }
        waPayReportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        // The Purchase object, possibly null, travels with the report under this key.
        waPayReportBean.putExtra("extra_google_purchase", purchase);
        // shouldReport is passed on as the autoFill flag.
        reportPurchaseResult(waPayReportBean, shouldReport, originalCallback);

    }

    void trackPurchaseEvent(Purchase originalPurchase) {
        // Looks up the report cached under the Google order id; without one there is nothing to
        // build the event from and it returns.
        WAPayReportBean reportBean = reportCache.get(originalPurchase.getOrderId());
        if (reportBean == null) {
            reportCache.remove(originalPurchase.getOrderId());
            return;
        }
        try {
            // 统计事件构建
            String userId = reportBean.getUserId();
            String serverId = reportBean.getServerId();
            String transactionId = reportBean.getOrderId();
            String iapId = originalPurchase.getSku();
            // 从微单位转换金额
            String defaultCurrency = reportBean.getDefaultCurrency();
            String iapName = reportBean.getProductName();
            // Play prices in micros are millionths of a currency unit, so a price of 990000 micros
            // corresponds to 0.99.
            float currencyAmountFloat = WAUtil.microsToDollar(reportBean.getPriceAmountMicros());
            // 虚拟币数量+类型
            long virtualCoinAmount = reportBean.getVirtualCoinAmount();
            String virtualCurrency = reportBean.getVirtualCurrency();

            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("userId", userId);
            eventValues.put("serverId", serverId);
            eventValues.put("transactionId", transactionId);
            eventValues.put("paymentType", "GOOGLE");
            eventValues.put("currencyType", defaultCurrency);
            eventValues.put("currencyAmount", currencyAmountFloat);
            eventValues.put("virtualCoinAmount", virtualCoinAmount);
            eventValues.put("virtualCurrency", virtualCurrency);
            eventValues.put("iapId", iapId);
            eventValues.put("iapName", iapName);
            eventValues.put("iapAmount", 1);
            eventValues.put("level", WASdkProperties.getInstance().getLevel());

            // The ghw_payment event is posted with the WINGA channel disabled and is skipped when
            // the context is gone.
            Context context = contextRef.get();
            if (context != null) {
                WATrackProxy.trackEvent(context, new WAEvent.Builder()
                        .setDefaultEventName("ghw_payment")
                        .setDefaultValue(currencyAmountFloat)
                        .setDefaultEventValues(eventValues).disableChannel("WINGA").build());
            }

            Class chartboostClass;
            // Chartboost tracking needs a registered CHARTBOOST TRA component whose value names
            // the class to load; without it the method returns after logging.
            WAComponent component = WASdkProperties.getInstance().getComponent("CHARTBOOST", "TRA");
            if (component == null) {
                LogUtil.e(GgSdkTag.tag, "WAGGPay--Chartboost track not supported");
                return;
            }
            // 反射调用Chartboost购买统计
            try {
                // Loaded by reflection, so the Chartboost class must provide a public method
                // taking seven Strings and a no-argument constructor; any failure is caught and
                // logged.
                chartboostClass = Class.forName(component.getValue());
                Method eventMethod = chartboostClass.getMethod("trackInAppGooglePlayPurchaseEvent", String.class,
                        String.class, String.class, String.class, String.class, String.class, String.class);
                eventMethod.setAccessible(true);
                // The product name fills both the first and second arguments, and the price string
                // joins currency and amount with a space, for example USD 0.99.
                eventMethod.invoke(chartboostClass.newInstance(), iapName, iapName, defaultCurrency + " " + currencyAmountFloat, defaultCurrency, originalPurchase.getSku(), originalPurchase.getOriginalJson(), originalPurchase.getSignature());
            } catch (Exception e) {
                LogUtil.e(GgSdkTag.tag, "WAGGPay--Chartboost track not supported");
                LogUtil.e(GgSdkTag.tag, "WAGGPay--exception:" + LogUtil.getStackTrace(e));
                return;
            }
        } catch (Exception e) {
            LogUtil.e(GgSdkTag.tag, "WAGGPayReporter trackEvent error:" + LogUtil.getStackTrace(e));
        } finally {
            // The finally block removes the cache entry on every exit, including both early
            // returns and any caught exception, so each order id is tracked at most once.
            reportCache.remove(originalPurchase.getOrderId());
        }
    }

    /**
     * Makes a blocking HTTP post and reads shared preferences, so LoginObserver calls it on a new
     * thread; it needs a live context once the server answers with code 200.
     */
    final void fetchFinishedProducts() {
        LogUtil.d(GgSdkTag.tag, "WAGGPayReporter--手动消耗查询");
        SortedMap<String, String> params = new TreeMap<String, String>();
        String sdkVer = GgSdkVersion.version;
        String os = WASdkProperties.getInstance().getOS();
        String sdkType = "android";
        String runPlatform = "android";
        String gamePlatform = "android";
        String clientId = WASdkProperties.getInstance().getClientId();
        String appId = WASdkProperties.getInstance().getSdkAppId();
        String userId = WASdkProperties.getInstance().getUserId();
        String platform = "GOOGLE";
        String appKey = WASdkProperties.getInstance().getSdkAppKey();
        StringBuilder signBuilder = new StringBuilder();
        // The signature is the MD5 hex of appId, appKey, clientId, sdkVer, sdkType, os,
        // runPlatform, gamePlatform, userId and platform concatenated in that order; the app key
        // is part of the signature but is not sent as a parameter.
        signBuilder.append(appId).append(appKey).append(clientId).append(sdkVer).append(sdkType).append(os).append(runPlatform).append(gamePlatform).append(userId).append(platform);
        String sign = null;
        try {
            // If MD5 is unavailable the request still goes out with an empty osign.
            sign = WAUtil.getMD5Hex(signBuilder.toString());
        } catch (NoSuchAlgorithmException e) {
            sign = "";
            LogUtil.e(GgSdkTag.tag, "WAGGPayReporter-- handConsumeSelect request sign error:" + LogUtil.getStackTrace(e));

        }
        params.put("sdkVer", sdkVer);
        params.put("sdkType", sdkType);
        params.put("os", os);
        params.put("runPlatform", runPlatform);
        params.put("gamePlatform", gamePlatform);
        params.put("clientId", clientId);
        params.put("appId", appId);
        params.put("userId", userId);
        params.put("platform", platform);
        params.put("osign", sign);
        LogUtil.e(GgSdkTag.tag, "WAGGPayReporter-- handConsumeSelect reqParams  reqParams:" + params);
        try {
            // Both the HTTP status and the code field of the JSON body must equal 200 before any
            // product is consumed.
            HttpResult httpResult = HttpRequest.httpPostRequest(GgSdkTag.tag, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/pay/get_finish_products.do", params);
            if (200 == httpResult.getResponseCode()) {
                String responseData = (String) httpResult.getResponseData();
                JSONObject dataObj = new JSONObject(responseData);
                int code = dataObj.optInt("code");
                if (code == 200) {
                    //消耗
                    long serverReqTimeSt = 0;
                    if (dataObj.has("time")) {
                        serverReqTimeSt = dataObj.optLong("time");
                    }
                    // A missing time field or a time of 0 ends the request without consuming
                    // anything.
                    if (serverReqTimeSt == 0) {
                        return;
                    }
                    // The last handled server time is kept per user id, so each user's
                    // finished-product list is processed at most once per server time value.
                    String timeSpFlag = "last_consume_time_" + userId;
                    WASharedPrefHelper prefHelper = WASharedPrefHelper.newInstance(contextRef.get().getApplicationContext(), "hand_consume_config");
                    long lastReqSuccessTime = prefHelper.getLong(timeSpFlag, 0);
                    if (lastReqSuccessTime == serverReqTimeSt) {
                        return;
                    } else {
                        // The new time is saved before the product ids are read, so a response
                        // with no productIds array still counts as handled.
                        prefHelper.saveLong(timeSpFlag, serverReqTimeSt);
                    }
                    JSONArray productIds = dataObj.optJSONArray("productIds");
                    if (null == productIds) {
                        return;
                    }

                    List<String> productIdsList = new ArrayList<String>();
                    // An empty product id array consumes nothing; otherwise every id is read as a
                    // string and passed to consumeFinishedProducts.
                    if (productIds.length() > 0) {
                        for (int n = 0; n < productIds.length(); n++) {
                            String productId = productIds.getString(n);
                            productIdsList.add(productId);
                        }
                        LogUtil.d(GgSdkTag.tag, "接口查询手动消耗商品" + productIdsList);
                        consumeFinishedProducts(productIdsList);
                    }
                } else {
                    LogUtil.e(GgSdkTag.tag, "WAGGPayReporter-- handConsumeSelect request  error:" + code);
                }

            } else {
                LogUtil.e(GgSdkTag.tag, "WAGGPayReporter-- handConsumeSelect request  error:" + httpResult.getResponseCode());
            }
        } catch (Exception e) {
            LogUtil.e(GgSdkTag.tag, "WAGGPayReporter-- handConsumeSelect request sign error:" + LogUtil.getStackTrace(e));
        }

    }
}
