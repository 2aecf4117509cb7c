package com.wa.sdk.google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.GgSdkTag;
import com.wa.sdk.gg.pay.order.LastOrderQuery;
import com.wa.sdk.gg.pay.order.result.LastOrderResult;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAChannelProduct;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPurchaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc : 谷歌支付
 */
public class GoogleIab {

    private static GoogleIab instance;

    private GoogleIab() {
    }

    private BillingClient billingClient;
    private PurchaseListener purchaseListener;
    WAIPay payChannel;
    private WASharedPrefHelper prefHelper;


    /**
     * 用来判断连接到谷歌计费系统的次数
     */
    int connectCount = 0;
    boolean connected = false;

    private final PayHandler handler = new PayHandler(this);

    /**
     * 清除支付操作频繁标识
     */
    final void clearBusy() {
        busy = false;
    }

    private boolean busy = false;

    final SortedMap<String, GoogleSkuDetails> productMap = new TreeMap<String, GoogleSkuDetails>();
    final SortedMap<String, SkuDetails> skuDetailsMap = new TreeMap<String, SkuDetails>();
    final Map<String, String> skuToProductId = new HashMap<String, String>();
    private Map<String, String> productIdToSku = new HashMap<String, String>();
    private int queryRetryCount = 0;
    private boolean productsLoaded = false;

    private void scheduleBusyReset() {
        busy = true;

        if (handler.hasMessages(256)) {
            return;
        } else {
            int time = prefHelper.getInt("wa_sdk_pay_order_delay", 3) * 1000;
            handler.sendEmptyMessageDelayed(256, time);
        }
    }

    /**
     * 这里只需要整理一下查询到的 google 商品的 map 集合
     */
    private Map<String, WAChannelProduct> buildProductMap() {

        // Returned result.
        Map<String, WAChannelProduct> resultMap = new HashMap<String, WAChannelProduct>();

        if (productMap.isEmpty()) {
            return resultMap;
        }

        Iterator<Map.Entry<String, GoogleSkuDetails>> iterator = productMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, GoogleSkuDetails> entry = iterator.next();

            // Google product id.
            String sku = entry.getKey();

            GoogleSkuDetails skuDetails = entry.getValue();

            // WINGSDK product id.
            String productId = skuToProductId.get(sku);

            WAChannelProduct waChannelProduct = new WAChannelProduct();
            waChannelProduct.setSku(productId);
            waChannelProduct.setChannel("GOOGLE");
            waChannelProduct.setPrice(skuDetails.getPrice());
            waChannelProduct.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
            if (skuDetails.getPriceAmountMicros() != 0) {
                waChannelProduct.setPriceAmount((double) skuDetails.getPriceAmountMicros() / 1000000);
            }

            resultMap.put(productId, waChannelProduct);
        }

        return resultMap;
    }

    final void startConnection2(final Context context, final WACallback<WAResult> callback) {
        if (connected) {
            return;
        }

        purchaseListener = new PurchaseListener();
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().
                setListener(purchaseListener).build();

        billingClient.startConnection(
                new BillingConnectionListener(this, callback, context)
        );
    }


    /**
     * 单利返回
     */
    public static GoogleIab getInstance() {
        synchronized (GoogleIab.class) {
            synchronized (GoogleIab.class) {
                if (instance == null) {
                    instance = new GoogleIab();
                }
                return instance;
            }
        }
    }


    final void launchPurchaseFlow(Activity activity, GoogleSkuDetails skuDetails, String extInfo,
                                  WACallback<WAPurchaseResult> callback) {

        String developerPayload = buildPayload(WASdkProperties.getInstance().getUserId(),
                WASdkProperties.getInstance().getServerId(), skuDetails);
        LogUtil.d(GgSdkTag.tag, "WAGoogleIab--Google IAP PayLoad string: " + developerPayload);

        LogUtil.d(GgSdkTag.tag, "WAGoogleIab--Open pay flow window, start to pay.");
        purchaseListener.setPayInfo(skuDetails, developerPayload, extInfo, callback);


        String mVerifyKey = AesCrypto.ACCOUNT_ID_KEY;
        String eStr = AesCrypto.encrypt(mVerifyKey, WASdkProperties.getInstance().getUserId());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(eStr)
                .setSkuDetails(skuDetailsMap.get(skuDetails.getSku()))
                .build();

        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * 第一步初始化 SDK
     */
    public void init(Context context, WACallback<WAResult> callback) {
        payChannel = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (prefHelper == null) {
            prefHelper = WASharedPrefHelper.newInstance(context.
                    getApplicationContext(), "wa_sdk_config");
        }

        GooglePayReporter.getInstance().init(context);

        // Initialize "connected" as false;
        connected = false;
        startConnection2(context, callback);
    }

    /**
     * 断开与谷歌支付系统连接
     */
    public void disconnect() {

        if (billingClient != null) {
            billingClient.endConnection();
        }
        connected = false;
        connectCount = 0;
    }

    /**
     * 谷歌服务可用
     */
    public boolean isGooglePlayAvailable(Context context) {
        boolean available = false;
        GoogleApiAvailability av = GoogleApiAvailability.getInstance();
        int ret = av.isGooglePlayServicesAvailable(context);
        if (ret == ConnectionResult.SUCCESS) {
            available = true;
        }

        return available;
    }

    /**
     * 谷歌支付
     */
    public void purchase(final Activity activity, String productId, final String extInfo, final WACallback<WAPurchaseResult> callback) {
        // 先连接连接失败的情况下
        if (!connected) {
            init(activity, new ContinuePurchaseCallback(this, activity, productId, extInfo, callback));
            return;
        }

        if (productIdToSku == null || productIdToSku.isEmpty()) {
            if (callback != null) {
                callback.onError(400, "Internal error: Product cache is empty!", null, null);
            }
            GooglePayLogger.log("Purchase", "Internal error: Product cache is empty，it may be query product info failed from wing-sdk server");
            return;
        }

        String sku = productIdToSku.get(productId);
        if (StringUtil.isEmpty(sku)) {
            if (callback != null) {
                callback.onError(400, "sku dose not exists", null, null);
            }
            GooglePayLogger.log("Purchase", "Product dose not exists: product id(" + productId + ") not found on WINGSDK web console");
            return;
        }

        GoogleSkuDetails skuDetails = productMap.get(sku);
        if (skuDetails == null) {
            // Try to query sku details.
            querySkuDetails(sku, new SkuLookupCallback(this, callback, sku, activity, extInfo));
            return;
        } else {//启动Google支付流程
            startPurchase(activity, skuDetails, extInfo, callback);
        }
    }


    void startPurchase(Activity activity, GoogleSkuDetails skuDetails, String extInfo,
                               WACallback<WAPurchaseResult> callback) {
        if (busy) {
            if (callback != null) {
                callback.onError(-509, "Operation too frequent", null, null);
            }
            return;
        }
        scheduleBusyReset();

        // 在操作 谷歌计费系统之前 需要进行一次  判断 查看之前是否 进行过订单操作 并且返回结果
        if (payChannel == null) {
            if (callback != null) {
                callback.onError(400, "Dependence of WA channel,you need integrate WA channel first", null, null);
            }
            return;
        }

        // 开启异步查询
        new PurchaseQueryTask(skuDetails, new PurchaseCallback(this, activity, skuDetails, extInfo, callback)).execute();
    }

    @SuppressWarnings("deprecation")
    private String buildPayload(final String userId, final String serverId, GoogleSkuDetails skuDetails) {
        String productName = skuDetails.getTitle();
        if (StringUtil.isEmpty(productName)) {
            productName = skuDetails.getSku();
        } else {
            // 谷歌 上传的productName 需要进行去除 特殊符号  空格处理 以及长度限制处理
            productName = productName.replaceAll("[^\\u0001-\\u0127]", "");// 清除特殊符号
            productName = productName.replaceAll("'", "");// 清除单引号，避免破坏 payload 格式
            productName = productName.replaceAll("^\\s+", "");// 清除空格
            productName = productName.replaceAll("\\s", "-");// 离展位替换成 -符号
            if (StringUtil.isEmpty(productName)) {
                productName = skuDetails.getTitle();
            } else {
                if (productName.length() > 20) {
                    productName = productName.substring(0, 20);
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        builder.append("{'userId':'").append(userId).append("',");
        builder.append("'serverId':'").append(serverId).append("',");
        builder.append("'orderId':'").append(skuDetails.getOrderId()).append("',");
        builder.append("'productId':'").append(skuDetails.getSku()).append("',");
        builder.append("'pN':'").append(productName).append("',");
        builder.append("'priceAmountMicros':").append(skuDetails.getDefaultAmountMicro()).append(",");
        builder.append("'pC':'").append(skuDetails.getDefaultCurrency()).append("',");
        builder.append("'vA':").append(skuDetails.getVirtualCoinAmount()).append(",");
        builder.append("'vC':'").append(skuDetails.getVirtualCurrency()).append("',");
        builder.append("'pA':").append(skuDetails.getPriceAmountMicros()).append("}");
        return builder.toString();
    }

    private class PurchaseQueryTask extends AsyncTask<String, Integer, WAPurchaseResult> {
        private GoogleSkuDetails skuDetails;
        private WACallback<WAPurchaseResult> callback;

        public PurchaseQueryTask(GoogleSkuDetails skuDetails, WACallback<WAPurchaseResult> callback) {
            this.skuDetails = skuDetails;
            this.callback = callback;
        }

        @Override
        protected WAPurchaseResult doInBackground(String... params) {
            WAPurchaseResult waPurchaseResult = new WAPurchaseResult();
            waPurchaseResult.setPlatform("GOOGLE");
            waPurchaseResult.setCode(200);
            waPurchaseResult.setMessage("Sku status ok!");
            try {
                Purchase.PurchasesResult purchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                int responseCode = purchase.getResponseCode();
                List<Purchase> purchasesList;
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    purchasesList = purchase.getPurchasesList();
                    List<String> skuList = new ArrayList<String>();
                    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
                    if (purchasesList != null) {
                        for (Purchase itemInfo : purchasesList) {
                            skuList.add(itemInfo.getSku());
                            purchaseMap.put(itemInfo.getSku(), itemInfo);
                        }
                    }


                    if (skuList.contains(skuDetails.getSku())) {
                        waPurchaseResult.setCode(-505);
                        waPurchaseResult.setMessage("You have owned this sku and unconsumed, please try again later");
                        GooglePayLogger.log("Purchase", "Product can not buy now: You have owned this sku id(" + skuDetails.getSku() + ")");
                        // 然后 查询 本地是否有有未操作完成的订单操作
                        WAPayReportBean waPayReportBean = null;
                        Iterator<WAPayReportBean> iterator = payChannel.getPayReporterMemoryCache().values().iterator();
                        while (iterator.hasNext()) {
                            WAPayReportBean tempReportBean = iterator.next();
                            String tempOrderId = tempReportBean.getPlatformOrderId();
                            int tempOrderStatus = tempReportBean.getOrderStatus();
                            Purchase tempPurchase = purchaseMap.get(skuDetails.getSku());
                            if ("GOOGLE".equals(tempReportBean.getPlatform()) && tempOrderStatus == 1
                                    && tempPurchase.getOrderId().equals(tempOrderId)) {
                                waPayReportBean = tempReportBean;
                                break;
                            }
                        }
                        int orderMode = prefHelper.getInt("sp_key_unusual_order_report", 0);
                        if (waPayReportBean == null && (orderMode == 1 || orderMode == 3)) {
                            // 从服务器查询数据 (已在子线程)
                            LastOrderQuery lastOrderQuery = new LastOrderQuery();
                            Purchase tempPurchase = purchaseMap.get(skuDetails.getSku());
                            LastOrderResult lastOrderResult = lastOrderQuery.queryLastOrder(tempPurchase);
                            if (lastOrderResult.getCode() == 200) {
                                // 服务器查询到之前的支付记录，需要进行支付数据重传
                                WAPayReportBean tempWAPayReportBean = new WAPayReportBean("GOOGLE",
                                        WASdkProperties.getInstance().getUserId(),
                                        lastOrderResult.getServerId(), lastOrderResult.getOrderId(),
                                        lastOrderResult.getDefaultAmountMicro(), skuDetails.getPriceAmountMicros(),
                                        lastOrderResult.getVirtualCoinAmount(), lastOrderResult.getVirtualCurrency(), 1);
                                tempWAPayReportBean.setPlatformOrderId(tempPurchase.getOrderId());
                                tempWAPayReportBean.setPlatformPayToken(tempPurchase.getPurchaseToken());
                                tempWAPayReportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
                                // 将谷歌支付结果传递回调用处
                                tempWAPayReportBean.putExtra("extra_google_purchase", tempPurchase);
                                tempWAPayReportBean.setProductName(lastOrderResult.getProductName());
                                tempWAPayReportBean.setDefaultCurrency(lastOrderResult.getDefaultCurrency());
                                try {
                                    JSONObject purchaseInfoJson = new JSONObject();
                                    purchaseInfoJson.putOpt("purchaseData", tempPurchase.getOriginalJson());
                                    purchaseInfoJson.putOpt("dataSignature", tempPurchase.getSignature());
                                    purchaseInfoJson.putOpt("googleAbnormal", "1");
                                    tempWAPayReportBean.putExtra("extVerifyInfo", purchaseInfoJson.toString());
                                    waPayReportBean = tempWAPayReportBean;
                                } catch (JSONException e) {
                                    LogUtil.e(GgSdkTag.tag, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
                                }
                            } else if (lastOrderResult.getCode() == 4074) {
                                // 兑换码补发
                                /*
                                 * 需要补发兑换码的 数据结构 为 WAPayReportBean dest,    // 上传的实体对象
                                 * purchase 不能为空，内部需要使用
                                 * */
                                // 填充伪装数据
                                String puniqueName = WASdkProperties.getInstance().getServerId();
                                String productId = tempPurchase.getSku();
                                WAPayReportBean tempWAPayReportBean = new WAPayReportBean("GOOGLE",
                                        WASdkProperties.getInstance().getUserId(),
                                        puniqueName, "",
                                        0l, skuDetails.getPriceAmountMicros(),
                                        0l, "", 1);
                                tempWAPayReportBean.setPlatformOrderId(tempPurchase.getOrderId());
                                tempWAPayReportBean.setPlatformPayToken(tempPurchase.getPurchaseToken());
                                tempWAPayReportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
                                // 将谷歌支付结果传递回调用处
                                tempWAPayReportBean.putExtra("extra_google_purchase", tempPurchase);
                                tempWAPayReportBean.setProductName(lastOrderResult.getProductName());
                                tempWAPayReportBean.setDefaultCurrency(lastOrderResult.getDefaultCurrency());
                                tempWAPayReportBean.setChannelProductId(productId);
                                // 兑换码 流程
                                try {
                                    JSONObject purchaseInfoJson = new JSONObject();
                                    purchaseInfoJson.putOpt("purchaseData", tempPurchase.getOriginalJson());
                                    purchaseInfoJson.putOpt("dataSignature", tempPurchase.getSignature());
                                    tempWAPayReportBean.putExtra("extVerifyInfo", purchaseInfoJson.toString());
                                    waPayReportBean = tempWAPayReportBean;
                                } catch (JSONException e) {
                                    LogUtil.e(GgSdkTag.tag, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
                                }
                                LogUtil.e(GgSdkTag.tag, "WAGoogleIab--兑换码流程" + tempWAPayReportBean);

                            } else {
                                // 获取 订单失败
                                LogUtil.e(GgSdkTag.tag, "WAGoogleIab--Get Last order error " + lastOrderResult.getMessage());
                            }
                        }

                        if (waPayReportBean == null) {
                            LogUtil.e(GgSdkTag.tag, "WAGoogleIab--Get WAPayReportBean fail,waPayReportBean is null");
                            return waPurchaseResult;
                        }

                        Purchase tempPurchase = purchaseMap.get(skuDetails.getSku());
                        if (tempPurchase.getPurchaseState() == 1) {
                            // 支付成功
                            waPayReportBean.setOrderStatus(1);
                        } else {
                            tempPurchase.getPurchaseState();
                        }
                        // 直接进行 订单上传 不管之前是以后操作的 结果
                        GooglePayReporter.getInstance().reportPurchaseResult(waPayReportBean, false, null);
                        skuList.remove(skuDetails.getSku());
                    }
                }
            } catch (Exception e) {
                LogUtil.e(GgSdkTag.tag, "WAGoogleIab--Query inventory error: " + LogUtil.getStackTrace(e));
                waPurchaseResult.setCode(400);
                waPurchaseResult.setMessage("Query inventory error");
            }

            return waPurchaseResult;
        }

        @Override
        protected void onPostExecute(WAPurchaseResult result) {
            super.onPostExecute(result);
            if (callback != null) {
                switch (result.getCode()) {
                    case 200://查询成功
                        callback.onSuccess(result.getCode(), result.getMessage(), result);
                        break;
                    case -100://用户取消
                        callback.onCancel();
                        break;
                    default://查询失败
                        callback.onError(result.getCode(), result.getMessage(), result, null);
                        break;
                }
            }
        }
    }

    private void reportPayResult(final String gameUserId, final String serverId, String orderId,
                                 Purchase purchase, WAPurchaseResult purchaseResult, WACallback<WAPurchaseResult> callback) {
        LogUtil.d(GgSdkTag.tag, "WAGoogleIab--Report pay result to wa server/" + purchase);

        purchaseResult.setPlatform("GOOGLE");
        if (!StringUtil.isEmpty(purchaseResult.getSku())) {
            purchaseResult.setWAProductId(skuToProductId.get(purchaseResult.getSku()));
        }
        GooglePayReporter.getInstance().reportPurchase(gameUserId, serverId, orderId, purchase, purchaseResult, true, new ReportResultCallback(this, callback, purchaseResult));
    }

    /********************************************************************************** Get inventory methods.*/

    private void cacheProducts(List<GoogleSkuDetails> skus, List<SkuDetails> skuList) {
        if (skus == null || skus.isEmpty() || skuList == null || skuList.isEmpty()) {
            return;
        }
        // Backup current products.
        synchronized (productMap) {
            productMap.clear();
            for (GoogleSkuDetails skuDetails : skus) {
                productMap.put(skuDetails.getSku(), skuDetails);
            }
        }
        synchronized (skuDetailsMap) {
            skuDetailsMap.clear();
            for (SkuDetails skuItem : skuList) {
                skuDetailsMap.put(skuItem.getSku(), skuItem);
            }
        }
        this.productsLoaded = true;
    }

    /**
     * 设置商品 ID 集合的接口
     *
     * @param productIds 包含了该 App 里面用户能购买的所有商品的 ID
     * @return 设置成功为 true, 设置失败为 false
     */
    public boolean setProductIds(final Map<String, String> productIds) {
        if (productIds == null || productIds.isEmpty()) {
            return false;
        }
        skuToProductId.clear();
        skuToProductId.putAll(productIds);
        productIdToSku.clear();
        for (String productId : productIds.keySet()) {
            productIdToSku.put(productIds.get(productId), productId);
        }

        final List<String> skuList = new ArrayList<String>();
        skuList.addAll(productIds.keySet());
        WAExecutor.getInstance().addExecTask(new ProcessPurchasesTask(this, skuList));

        return true;
    }

    private void querySkuDetails(final String sku, final WACallback<GoogleSkuDetails> callback) {
        if (StringUtil.isEmpty(sku)) {
            if (callback != null) {
                callback.onError(400, "Sku is empty", null, null);
            }
            return;
        }

        if (billingClient == null) {
            if (callback != null) {
                callback.onError(400, "Google BillingClient not setup", null, null);
            }
            return;
        }
        List<String> skuList = new ArrayList<String>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsCallback(this, callback));
    }


    /**
     * 查询失败
     */
    void logQueryFailure(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        try {
            String errorInfo = "Google Billing QuerySkuDetailsAsync Failure!";
            if (billingResult == null) {
                errorInfo += " Result is Null";
            } else {
                errorInfo += " Code:" + billingResult.getResponseCode()
                        + " DebugMsg:" + billingResult.getDebugMessage();
            }

            if (skuDetailsList == null) {
                errorInfo += " Result is Null";
            } else {
                errorInfo += " Size:" + skuDetailsList.size();
            }
            LogUtil.w(GgSdkTag.tag, errorInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //check for INAPP products
    void querySkuDetailsList(List<String> skuList) {
        final GoogleSkuResult skuResult = new GoogleSkuResult();

        if (billingClient == null) {
            LogUtil.e(GgSdkTag.tag, "Google BillingClient not setup");
            return;
        }

        if (skuList == null || skuList.isEmpty()) {
            LogUtil.e(GgSdkTag.tag, "Google product is empty");
            return;
        }
        List<String> skuListInter = new ArrayList<String>();
        skuListInter.addAll(skuList);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuListInter).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            // Receives the result from querySkuDetailsAsync(params, listener)
            // in response to a call to querySkuDetailsAsync(SkuDetailsParams, SkuDetailsResponseListener).
            @Override
            public void onSkuDetailsResponse(BillingResult responseCode,
                                             List<SkuDetails> skuDetailsList) {
                if ((responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) &&
                        (skuDetailsList != null)) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        GoogleSkuDetails mSkuDetails = new GoogleSkuDetails();
                        mSkuDetails.setSku(skuDetails.getSku());
                        mSkuDetails.setType(skuDetails.getType());
                        mSkuDetails.setPrice(skuDetails.getPrice());
                        mSkuDetails.setTitle(skuDetails.getTitle());
                        mSkuDetails.setDescription(skuDetails.getDescription());
                        mSkuDetails.setJson(skuDetails.getOriginalJson());
                        mSkuDetails.setPriceAmountMicros(skuDetails.getPriceAmountMicros());
                        mSkuDetails.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());

                        skuResult.addSku(mSkuDetails);
                    }

                    cacheProducts(skuResult.getSkus(), skuDetailsList);
                } else {
                    skuResult.setCode(-205);
                    skuResult.setMessage("Google Billing QuerySkuDetailsAsync Failure. Code:" +
                            responseCode.getResponseCode() + " Msg:" + responseCode.getDebugMessage());
                    logQueryFailure(responseCode, skuDetailsList);
                    GooglePayLogger.log("QueryInventory", "Query inventory failed:" + responseCode.getDebugMessage());
                }
            }
        });
    }


    public void getProducts(final WACallback<Map<String, WAChannelProduct>> callback) {
        if (callback == null) {
            return;
        }

        Map<String, WAChannelProduct> googleProduct = buildProductMap();

        if (this.productsLoaded && !googleProduct.isEmpty()) {
            LogUtil.d(GgSdkTag.tag, "get google product success!");
            callback.onSuccess(200, "success", googleProduct);
            this.productsLoaded = false;
            this.queryRetryCount = 0;
        } else {
            final Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case -1:
                            queryRetryCount = 0;
                            productsLoaded = false;
                            LogUtil.d(GgSdkTag.tag, "Get Google Product Fail!");
                            callback.onSuccess(200, "not find google product info", new HashMap<String, WAChannelProduct>());
                            break;
                        case 1:
                            queryRetryCount++;
                            getProducts(callback);
                            break;
                        default:
                            queryRetryCount = 0;
                            productsLoaded = false;
                            LogUtil.d(GgSdkTag.tag, "get google product fail default!");
                            callback.onError(404, "not find product info", null, null);
                    }
                }
            };

            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (queryRetryCount > 10) {//重试超过 10 次仍未获取到则结束
                        handler.sendEmptyMessage(-1);
                        timer.cancel();
                    } else {
                        handler.sendEmptyMessage(1);
                        timer.cancel();
                    }
                }
            }, 500);
        }

    }
    /********************************************************************************** Get inventory methods.*/

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    private final class PurchaseListener implements PurchasesUpdatedListener {
        private WACallback<WAPurchaseResult> callback;
        private String extInfo;
        private String developerPayload;
        private GoogleSkuDetails skuDetails;

        public void setPayInfo(GoogleSkuDetails skuDetails, String developerPayload, String extInfo, WACallback<WAPurchaseResult> callback) {
            this.skuDetails = skuDetails;
            this.developerPayload = developerPayload;
            this.extInfo = extInfo;
            this.callback = callback;
        }

        @Override
        public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
            WAPurchaseResult purchaseResult = new WAPurchaseResult();
            purchaseResult.setExtInfo(extInfo);
            Purchase mPurchase = null;
            boolean isPending = false;
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                mPurchase = purchases.get(0);
                switch (mPurchase.getPurchaseState()) {
                    case Purchase.PurchaseState.UNSPECIFIED_STATE:
                        purchaseResult.setCode(-510);
                        purchaseResult.setMessage("Pay failed: PurchaseState.UNSPECIFIED_STATE");
                        LogUtil.d(GgSdkTag.tag, "Google pay onPurchasesUpdated: PurchaseState.UNSPECIFIED_STATE");
                        GooglePayLogger.log("Purchase result", "Pay error:PurchaseState.UNSPECIFIED_STATE");
                        if (callback != null) {
                            callback.onError(-506, "item not owned", purchaseResult, null);
                        }
                        break;
                    case Purchase.PurchaseState.PENDING:
                        LogUtil.d(GgSdkTag.tag, "Google pay onPurchasesUpdated: PurchaseState.PENDING");
                        isPending = true;
                        break;
                    case Purchase.PurchaseState.PURCHASED:
                        purchaseResult.setCode(200);
                        purchaseResult.setMessage("Pay success.");
                        LogUtil.d(GgSdkTag.tag, "谷歌支付回调，支付成功:" + mPurchase);
                        GooglePayLogger.log("Purchase result", "Pay success: " + mPurchase);
                        break;
                    default:
                        break;
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases == null) {
                // 兑换码方式
                LogUtil.d(GgSdkTag.tag, "兑换码方式-------------");

            } else if (BillingClient.BillingResponseCode.USER_CANCELED == billingResult.getResponseCode()) {
                purchaseResult.setCode(-100);
                purchaseResult.setMessage("Pay canceled.");
                LogUtil.d(GgSdkTag.tag, "WAGoogleIab---Pay canceled");
                GooglePayLogger.log("Purchase result", "Pay user canceled!");
            } else if (BillingClient.BillingResponseCode.BILLING_UNAVAILABLE == billingResult.getResponseCode()) {
                purchaseResult.setCode(-305);
                purchaseResult.setMessage("Pay error, google billing service unavailable");
                LogUtil.d(GgSdkTag.tag, "WAGoogleIab---Pay error");
                GooglePayLogger.log("Purchase result", "Pay error: Google billing service unavailable!");
                if (callback != null) {
                    callback.onError(-305, "Pay error, google billing service unavailable", purchaseResult, null);
                }
            } else if (BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == billingResult.getResponseCode()) {
                purchaseResult.setCode(400);
                purchaseResult.setMessage("Pay failed: item already owned");
                LogUtil.d(GgSdkTag.tag, "WAGoogleIab--Pay failed: item already owned");
                GooglePayLogger.log("Purchase result", "Pay error: You have owned this sku!");
                if (callback != null) {
                    callback.onError(-505, "item already owned", purchaseResult, null);
                }
            } else if (BillingClient.BillingResponseCode.ITEM_NOT_OWNED == billingResult.getResponseCode()) {
                purchaseResult.setCode(-506);
                purchaseResult.setMessage("Pay failed: item not owned");
                LogUtil.d(GgSdkTag.tag, "WAGoogleIab--Pay failed: item not owned");
                GooglePayLogger.log("Purchase result", "Pay error: You have not owned this sku!");
                if (callback != null) {
                    callback.onError(-506, "item not owned", purchaseResult, null);
                }
            } else {
                purchaseResult.setCode(400);
                purchaseResult.setMessage("Pay failed.");
                LogUtil.d(GgSdkTag.tag, "WAGoogleIab---Pay error:" + billingResult.getDebugMessage());
                GooglePayLogger.log("Purchase result", "Pay error: " + billingResult.getDebugMessage());
                if (callback != null) {
                    callback.onError(400, "Pay error:" + billingResult.getDebugMessage(), purchaseResult, null);
                }
            }

            if (isPending) {
                return;
            } else if (developerPayload == null && purchaseResult.getCode() == 200) {
                GooglePayReporter.getInstance().queryUnusualOrderDetails(mPurchase, billingClient);
                return;
            } else {
                if (mPurchase != null) {
                    purchaseResult.setSku(mPurchase.getSku());
                    purchaseResult.setPlatformOrderId(mPurchase.getOrderId());
                }
            }

            if (skuDetails != null) {
                purchaseResult.setPriceAmountMicros(skuDetails.getPriceAmountMicros());
                purchaseResult.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                purchaseResult.setDefaultAmountMicro(skuDetails.getDefaultAmountMicro());
                purchaseResult.setDefaultCurrency(skuDetails.getDefaultCurrency());
            }

            if (null == developerPayload && null == mPurchase) {
                LogUtil.d(GgSdkTag.tag, "googleplay兑换码拦截");
                return;
            }

            try {
                if (null == developerPayload) {
                    LogUtil.e(GgSdkTag.tag, "GoogleIab Error:: developerPayload is NULL");
                    return;
                }

                JSONObject payload = new JSONObject(developerPayload);
                String userId = payload.optString("userId");
                String serverId = payload.optString("serverId");
                String orderId = payload.optString("orderId");

                long virtualCoinAmount = payload.optLong("vA");
                String virtualCurrency = payload.optString("vC");

                purchaseResult.setVirtualCoinAmount(virtualCoinAmount);
                purchaseResult.setVirtualCurrency(virtualCurrency);
                purchaseResult.setOrderId(orderId);

                // The error branches above have answered the caller already; their report goes
                // without the callback, so the caller hears once.
                int code = purchaseResult.getCode();
                reportPayResult(userId, serverId, orderId, mPurchase, purchaseResult,
                        code == 200 || code == -100 || code == 0 ? callback : null);
            } catch (JSONException e) {
                LogUtil.e(GgSdkTag.tag, "WAGoogleIab---Parse purchase result error:"
                        + LogUtil.getStackTrace(e));

                if (callback != null) {
                    callback.onError(400, "Parse payload json error: JSONException --" + e.getMessage(), purchaseResult, e);
                }
            }
        }
    }
}
