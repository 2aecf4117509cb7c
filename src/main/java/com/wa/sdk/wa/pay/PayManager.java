/*
 * Keeps an in-memory product catalog loaded from the SDK server and sends each purchase either to
 * a native store pay component or to a web pay form. pay() checks login, a one-second cooldown and
 * the product id, loads the catalog through QuerySkuTask when it is empty, and then
 * processPayChannel picks a route from the product's channels and the online client parameters.
 * QuerySkuTask fills products and channelsByName from the server reply, and on success
 * prefetchProductInfo asks each channel's pay component for store details in the background.
 * createOrder checks a channel against the cached product and posts a signed order request in
 * CreateOrderTask. The cache is written on AsyncTask worker threads and read from callers, so
 * access goes through locks on the maps.
 */
package com.wa.sdk.wa.pay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASkuDetails;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.pay.model.Product;
import com.wa.sdk.wa.pay.ui.PayFormDialog;
import com.wa.sdk.wa.widget.LoadingDialog;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; all catalog, cooldown and loading-dialog state lives in this one
 * instance.
 */
public class PayManager {
    /**
     * Created lazily inside getInstance under the class lock.
     */
    private static PayManager instance = null;
    /**
     * Products keyed by WA product id; a plain HashMap, so each read and write synchronizes on the
     * map itself.
     */
    private final Map<String, Product> products = new HashMap();
    /**
     * Accepted channels grouped by channel name across all products, so one name maps to one entry
     * per product that offers it; prefetchProductInfo uses it to send one batch per store
     * component.
     */
    private final ConcurrentHashMap<String, List<WASdkPayChannel>> channelsByName = new ConcurrentHashMap<>();

    /**
     * True while the pay cooldown runs; a pay() call made while it is set fails at once with -509.
     */
    private boolean payBusy = false;
    /**
     * Bound to the main looper, so the flag is cleared on the main thread one second after the
     * cooldown starts.
     */
    private final CooldownHandler cooldownHandler = new CooldownHandler();
    /**
     * The single spinner shown while a native store pay runs; showLoading reuses it while it is
     * still showing.
     */
    private LoadingDialog loadingDialog = null;

    private PayManager() {
    }

    /**
     * Lock on the class object makes creation and return atomic, so concurrent first calls get the
     * same instance.
     */
    public static PayManager getInstance() {
        synchronized (PayManager.class) {
            if(instance == null) {
                instance = new PayManager();
            }
            return instance;
        }
    }

    /**
     * Closes whatever pay form PayFormDialog currently has open.
     */
    protected void resetPayState() {
        PayFormDialog.closeCurrent();
    }

    // Blocks further pay requests until the handler clears the flag one second later
    private void startCooldown() {
        payBusy = true;
        // A clear message already queued is not replaced, so the window ends one second after the
        // first queued start. Example: pay at 0.0 s fails on an empty id and stopCooldown clears
        // the flag; a pay at 0.3 s sets it again, but the message from 0.0 s clears it at 1.0 s, a
        // 0.7 s window.
        if (cooldownHandler.hasMessages(0)) return;
        cooldownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Clears only the flag; a clear message already queued still fires later and does no harm.
     */
    private void stopCooldown() {
        payBusy = false;
    }

    public boolean isProductsEmpty() {
        synchronized (products) {
            return products.isEmpty();
        }
    }

    /**
     * Entry point for a purchase; checks run in the order login, cooldown, product id, then
     * catalog, and each failure goes to callback.onError with a null result, while callback itself
     * may be null.
     */
    public void pay(final Activity activity,
                    final String productId,
                    final String extInfo,
                    final WACallback<WAPurchaseResult> callback)
    {
        // A user id of "-1" counts as not logged in; this is rejected before the cooldown starts,
        // so it does not block a retry right after login.
        if("-1".equals(WASdkProperties.getInstance().getUserId())) {
            if(callback != null) {
                callback.onError(-202, "Not loginAccount!", null, null);
            }
            return;
        }

        if(payBusy) {
            if(callback != null) {
                callback.onError(-509, "Pay too frequency, please try again later", null, null);
            }
            return;
        }
        // The cooldown starts before the remaining checks; only an empty product id clears it at
        // once, and any later failure leaves it to expire after one second.
        startCooldown();
        if(StringUtil.isEmpty(productId)) {
            if(callback != null) {
                callback.onError(400, "Pay error: Product id is null!", null, null);
            }
            stopCooldown();
            return;
        }

        // An empty cache triggers a catalog query first; the callback checks again because the
        // query can succeed with no usable product when every channel is filtered out, which is
        // reported as 400.
        if(isProductsEmpty()) {
            getInstance().querySkus(new WACallback<WASkuResult>() {
                @Override
                public void onSuccess(int i, String s, WASkuResult result) {
                    if(isProductsEmpty()) {
                        if(callback != null) {
                            callback.onError(400, "Pay error: Get Product info failed!", null, null);
                        }
                        return;
                    } else {
                        processPayChannel(activity, productId, extInfo, callback);
                    }
                }

                @Override
                public void onCancel() {
                    if(callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onError(int i, String s, WASkuResult result, Throwable throwable) {
                    // The code, message and throwable of the catalog failure are passed on, but
                    // the WASkuResult is dropped because the callback takes a purchase result.
                    if(callback != null) {
                        callback.onError(i, s, null, throwable);
                    }
                }
            });
        } else {
            processPayChannel(activity, productId, extInfo, callback);
        }
    }

    /**
     * Chooses the payment route for a cached product: the web form when there is a choice of
     * channels or the recharge center applies, otherwise the single channel's native component or
     * the web form.
     */
    private void processPayChannel(final Activity activity,
                                   String productId,
                                   String extInfo,
                                   final WACallback<WAPurchaseResult> callback)
    {
        Product product = getProduct(productId);
        // An unknown product id, or one with no channel left, ends with error 400 and no route.
        if (product == null || product.getPayChannelList().isEmpty()) {
            if (callback != null) {
                callback.onError(400, "Unknown error happen when processPayChannel", null, null);
            }
            return;
        }

        getInstance().onProductLoaded(product);

        WAParameterResult paramResult = WASdkOnlineParameter.getInstance().getClientParameter();
        WASdkOnlineParameter.getInstance().getClientParameter();
        int isRechargeCenterPay = paramResult.getIsRechargeCenterPay();
        // Any non-zero user center status counts as open.
        boolean openRechargeCenter = paramResult.getUserCenterStatus() == 0 ? false : true;

        // The recharge center route needs the center open and a pay flag of 1 or 2. Example:
        // status 1 with flag 2 sends even a single Google channel to the web form, while flag 0 or
        // 3 falls through to the per-channel switch.
        boolean enableRechargeCenterPay = openRechargeCenter && (isRechargeCenterPay == 1 || isRechargeCenterPay == 2);
        // More than one channel always goes to the web form.
        if (product.getPayChannelList().size() > 1 || enableRechargeCenterPay) {
            // pay by web channel
            payViaWebChannel(activity, productId, extInfo, callback);
        } else {
            // Exactly one channel remains here.
            WASdkPayChannel channel = product.getPayChannelList().get(0);
            int payMethod = channel.getPayMethod();
            // QuerySkuTask keeps method 1 channels only when a pay component of the channel's own
            // name is supported, and method 2 channels only when WEBPAY is supported.
            switch (payMethod) {
                case 1:
                    String channelName = channel.getChannelName();
                    // Only these three channel names go to a native component; any other method 1
                    // name falls back to the web form.
                    if ("GOOGLE".equals(channelName)) {
                        // pay by android api
                        payWithChannel(channelName, activity, productId, extInfo, callback);
                    } else if ("HUAWEI_HMS".equals(channelName)) {
                        payWithChannel(channelName, activity, productId, extInfo, callback);
                    } else if ("APTOIDE".equals(channelName)) {
                        payWithChannel(channelName, activity, productId, extInfo, callback);
                    } else {
                        // pay by web channel
                        payViaWebChannel(activity, productId, extInfo, callback);
                    }
                    break;
                case 2:
                    // pay by web channel
                    payViaWebChannel(activity, productId, extInfo, callback);
                    break;
                // Any method other than 1 or 2 ends with error 400 and no pay attempt.
                default:
                    if (callback != null) {
                        callback.onError(400, "Unknown pay method", null, null);
                    }
                    break;
            }
        }
    }

    /**
     * Starts a new query each time it is called; the cache is refilled on the worker thread before
     * the callback runs on the main thread.
     */
    public void querySkus(final WACallback<WASkuResult> callback) {
        new QuerySkuTask(callback).execute();
    }

    public void onProductLoaded(Product product) {

    }

    /**
     * Returns null for an unknown id or before any catalog has been loaded.
     */
    public Product getProduct(String productId) {
        synchronized (products) {
            return products.get(productId);
        }
    }

    /**
     * Refuses a product that is not cached or a channel that is not among its accepted channels,
     * and otherwise posts the order in a CreateOrderTask whose result reaches the callback on the
     * main thread.
     */
    void createOrder(String channel, String productId, long amountMicros, String currencyCode, String extInfo, String sdkExtInfo, WACallback<WAPayOrderResult> callback) {
        Product product = getProduct(productId);
        if(product == null) {
            if(callback != null) {
                callback.onError(400, "Pay failed: product not found", null, null);
            }
            return;
        }

        boolean valid = false;
        for (WASdkPayChannel c : product.getPayChannelList()) {
            String channelName = c.getChannelName();
            // channel must not be null, since equals is called on it and a null would throw
            // NullPointerException here.
            if (channel.equals(channelName)) {
                valid = true;
                break;
            }
        }
        if(!valid) {
            if(callback != null) {
                callback.onError(400, String.format("Product \"%1s\" is not supported by pay channel %2s", product, channel), null, null);
            }
            return;
        }

        new CreateOrderTask(channel, productId, product.getProductName(), product.getProductDesc(),
                amountMicros, currencyCode, extInfo, sdkExtInfo, callback).execute();
    }

    /**
     * Static, so it holds no PayManager; user and app values are read from WASdkProperties when
     * doInBackground runs, not when the task is built.
     */
    private static class CreateOrderTask extends AsyncTask<String, Integer, WAPayOrderResult> {
        private String channel;
        private String productId = null;
        private String productName;
        private String productDesc;
        private long amountMicros;
        private String currencyCode;
        private String extInfo = null;
        private String sdkExtInfo = null;
        private WACallback<WAPayOrderResult> callback = null;

        CreateOrderTask(String channel, String productId, String productName, String productDesc, long amountMicros,
                        String currencyCode, String extInfo, String sdkExtInfo, WACallback<WAPayOrderResult> callback) {
            this.channel = channel;
            this.productId = productId;
            this.productName = productName;
            this.productDesc = productDesc;
            this.amountMicros = amountMicros;
            this.currencyCode = currencyCode;
            // Null ext infos become empty strings so the signature appends nothing for them,
            // instead of the text "null" that StringBuilder writes for a null String.
            this.extInfo = extInfo == null ? "" : extInfo;
            this.sdkExtInfo = sdkExtInfo == null ? "" : sdkExtInfo;
            this.callback = callback;
        }

        @Override
        protected WAPayOrderResult doInBackground(String... strings) {
            // -->Create PayOrde
            WAPayOrderResult retPayOrderResult = new WAPayOrderResult();
            retPayOrderResult.setProductId(productId);
            retPayOrderResult.setProductName(productName);
            retPayOrderResult.setProductDesc(productDesc);

            String readAppId=WASdkProperties.getInstance().getSdkAppId();
            String readAppKey = WASdkProperties.getInstance().getSdkAppKey();
            String readClient = WASdkProperties.getInstance().getClientId();
            String readCurrency = currencyCode;
            String readOrderAmountMicros = amountMicros + "";
            String userId = WASdkProperties.getInstance().getUserId();
            String gameUserId = WASdkProperties.getInstance().getGameUserId();
            String serverId = WASdkProperties.getInstance().getServerId();
            String os = WASdkProperties.getInstance().getOS();
            String wavVersion = SdkVersion.VERSION;
            String sdkVer = wavVersion;
            String sdkType = "android";
            String productIdRead = productId;
            String gameExtInfoRead = extInfo;
            String channelProduct = WASdkProperties.getInstance().getChannel();
            String collectionInfo = WASdkProperties.getInstance().getCollectionInfo();
            String runPlatform = "android";
            String gamePlatform = "android";
            String gameUserNickname = WASdkProperties.getInstance().getGameUserNickname();
            String platformUserName = WASdkProperties.getInstance().getPlatformUserName();

            // The sign string is a plain concatenation in this fixed order with no separators, and
            // it includes the app key, which is not among the posted parameters; only its MD5 hex
            // digest is sent as osign.
            StringBuilder signStr = new StringBuilder();
            signStr.append(readAppId);
            signStr.append(readAppKey);
            signStr.append(channel);
            signStr.append(readClient);
            signStr.append(readCurrency);
            signStr.append(gameExtInfoRead);
            signStr.append(readOrderAmountMicros);
            signStr.append(productIdRead);
            signStr.append(sdkVer);
            signStr.append(sdkType);
            signStr.append(os);
            signStr.append(runPlatform);
            signStr.append(gamePlatform);
            signStr.append(serverId);
            signStr.append(gameUserId);
            signStr.append(gameUserNickname);
            signStr.append(platformUserName);
            signStr.append(userId);

            // cpsChannel is only signed when it is set
            if (!StringUtil.isEmpty(channelProduct)) {
                signStr.append(channelProduct);
            }
            signStr.append(collectionInfo);
            signStr.append(sdkExtInfo);

            // If MD5 is not available the task returns code 400 without sending any request.
            String md5SignResule = "";
            try {
                md5SignResule = WAUtil.getMD5Hex(signStr.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.TAG, "WASdkIab--Create order request sign error:" + LogUtil.getStackTrace(e));
                retPayOrderResult.setCode(400);
                retPayOrderResult.setMessage("Get md5 sign error");
                return retPayOrderResult;
            }
            try {
                // TreeMap keeps the parameters sorted by key name; the amount is put as a long
                // here while the sign string uses its decimal text.
                SortedMap<String,Object> params = new TreeMap<>();
                params.put("sdkVer", sdkVer);
                params.put("sdkType", sdkType);
                params.put("os", os);
                params.put("runPlatform", runPlatform);
                params.put("gamePlatform", gamePlatform);
                params.put("clientId", readClient);
                params.put("appId", readAppId);
                params.put("userId", userId);
                params.put("gameUserId", gameUserId);
                params.put("nickName", gameUserNickname);
                params.put("puserName", platformUserName);
                params.put("serverId", serverId);
                params.put("channel", channel);
                params.put("productId", productIdRead);
                params.put("productName", productName);
                params.put("orderAmountMicros", amountMicros);
                params.put("currencyCode", readCurrency);
                params.put("extInfo", gameExtInfoRead);
                // cpsChannel is only sent when it is set
                if (!StringUtil.isEmpty(channelProduct)) {
                    params.put("cpsChannel", channelProduct);
                }
                params.put("collectionInfo", collectionInfo);
                params.put("sdkExtInfo", sdkExtInfo);
                params.put("osign", md5SignResule);
                HttpResult httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v7/pay/create_order.do", params);
                // Only an HTTP 200 reply is parsed; the JSON code in the body then decides
                // success.
                if (200 == httpResult.getResponseCode()) {
                    String result = (String) httpResult.getResponseData();
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    retPayOrderResult.setCode(code);
                    retPayOrderResult.setMessage(json.optString("msg"));
                    // Order data is read for code 200 and for 4046, but onPostExecute treats only
                    // 200 as success, so a 4046 reaches onError carrying the filled result.
                    if (200 == code || 4046 == code) {
                        retPayOrderResult.setDataFromJSONObject(json);
                    }
                } else {
                    retPayOrderResult.setCode(400);
                    retPayOrderResult.setMessage("Http request error: " + httpResult.getResponseCode() + "--" + httpResult.getResponseMessage());
                }
            } catch (IOException e) {
                retPayOrderResult.setCode(400);
                retPayOrderResult.setMessage(e.toString());
                LogUtil.e(SdkConstants.TAG, "WASdkIab--" + LogUtil.getStackTrace(e));
            } catch (JSONException e) {
                retPayOrderResult.setCode(400);
                retPayOrderResult.setMessage(e.toString());
                LogUtil.e(SdkConstants.TAG, "WASdkIab--" + LogUtil.getStackTrace(e));
            }
            // <--Create PayOrde
            return retPayOrderResult;
        }

        /**
         * Called instead of onPostExecute when the task is cancelled; the caller sees onCancel.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (callback != null) {
                callback.onCancel();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the main thread; only code 200 counts as success, and every other code goes to
         * onError with the result attached.
         */
        @Override
        protected void onPostExecute(WAPayOrderResult purchaseResult) {
            if (purchaseResult.getCode() == 200) {
                if (callback != null) {
                    callback.onSuccess(purchaseResult.getCode(), purchaseResult.getMessage(), purchaseResult);
                }
            } else {
                if(callback != null) {
                    callback.onError(purchaseResult.getCode(), purchaseResult.getMessage(), purchaseResult, null);
                }

                // The toast comes after the callback and only for the codes listed in
                // showErrorToast.
                showErrorToast(purchaseResult.getCode(), purchaseResult.getMessage());
            }
        }

        /**
         * Shows the server message as a short toast on the application context for the five listed
         * codes; any other code shows nothing.
         */
        private void showErrorToast(int code, String msg) {
            switch (code) {
                case 4070:
                case 4071:
                case 4065:
                case 4066:
                case 4067:
                    Toast.makeText(WASdkProperties.getInstance().getApplicationContext(),
                            msg, Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * An inner class rather than static because it writes the parsed products and channels into
     * the outer PayManager's cache.
     */
    private class QuerySkuTask extends AsyncTask<Void, Integer, WASkuResult> {
        private WACallback<WASkuResult> callback;

        public QuerySkuTask(WACallback<WASkuResult> callback) {
            this.callback = callback;
        }

        @Override
        protected WASkuResult doInBackground(Void... strings) {
            WASkuResult result = new WASkuResult();
            LogUtil.d(SdkConstants.TAG,"WASdkIab--Query sku from wa server");
            String wavVersion = SdkVersion.VERSION;
            String sdkVer = wavVersion;
            String sdkType = "android";
            String readClient = WASdkProperties.getInstance().getClientId();
            String readAppId = WASdkProperties.getInstance().getSdkAppId();
            String readAppKey = WASdkProperties.getInstance().getSdkAppKey();
            String os = WASdkProperties.getInstance().getOS();
            String runPlatform = "android";
            String gamePlatform = "android";
            // A single page of up to 999 products is requested; no further page is ever fetched.
            int page = 1;
            int pageSize = 999;

            // Same signing scheme as order creation but in this order, with the app key appended
            // last and not posted.
            StringBuilder signStr = new StringBuilder();
            signStr.append(sdkVer)
                    .append(sdkType)
                    .append(readClient)
                    .append(readAppId)
                    .append(os)
                    .append(runPlatform)
                    .append(gamePlatform)
                    .append(page)
                    .append(pageSize)
                    .append(readAppKey);

            String md5SignResule = "";
            try {
                md5SignResule = WAUtil.getMD5Hex(signStr.toString());
            } catch (NoSuchAlgorithmException e) {
                result.setCode(400);
                result.setMessage("Loading inventory failed" + LogUtil.getStackTrace(e));
                LogUtil.e(SdkConstants.TAG, "WASdkIab--Query products request sign error:" + LogUtil.getStackTrace(e));
                return result;
            }
            try {
                SortedMap<String, Object> params = new TreeMap<>();
                params.put("sdkVer", sdkVer);
                params.put("sdkType", sdkType);
                params.put("clientId", readClient);
                params.put("appId", readAppId);
                params.put("os", os);
                params.put("runPlatform", runPlatform);
                params.put("gamePlatform", gamePlatform);
                params.put("page", page);
                params.put("pageSize", pageSize);
                params.put("osign", md5SignResule);
                // Response data is read before the status check; it is only parsed when the status
                // is 200.
                HttpResult httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v6/pay/products.do", params);
                String resultStr = (String) httpResult.getResponseData();
                if (200 == httpResult.getResponseCode()) {
                    JSONObject jsonObj = new JSONObject(resultStr);
                    int code = jsonObj.optInt("code");
                    result.setCode(code);
                    // The cache is cleared only on JSON code 200, so a failed query keeps the
                    // previous catalog.
                    if (200 == code) {
                        result.setMessage("Get sku success:" + jsonObj.optString("msg"));
                        PayManager.this.clearCache();
                        JSONArray list = jsonObj.optJSONArray("productList");
                        if(list != null) {
                            for(int i = 0; i < list.length(); i++) {
                                JSONObject object = list.optJSONObject(i);
                                // Entries are skipped when not an object, when the product id is
                                // empty, or when there is no payChannel array or it is empty.
                                if(object == null) {
                                    continue;
                                }
                                String productId = object.optString("productId");
                                if(StringUtil.isEmpty(productId)) {
                                    continue;
                                }
                                JSONArray payChannelJSONArray = object.optJSONArray("payChannel");
                                if(payChannelJSONArray == null || payChannelJSONArray.length() == 0) {
                                    continue;
                                }
                                int gameCurrencyAmount = object.optInt("gameCurrencyAmount");
                                String productName = object.optString("productName", "");
                                String productDesc = object.optString("productDesc", "");
                                Product productObj = new Product();
                                productObj.setProductId(productId);
                                productObj.setProductName(productName);
                                productObj.setProductDesc(productDesc);
                                productObj.setGameCurrencyAmount(gameCurrencyAmount);

                                WASkuDetails details = new WASkuDetails();
                                details.setSku(productId);
                                details.setTitle(productName);
                                details.setDescription(productDesc);
                                details.setVirtualCoinAmount(gameCurrencyAmount);
                                // 遍历支付方式
                                for (int iPayChannel = 0; iPayChannel < payChannelJSONArray.length(); iPayChannel++) {
                                    // These getters throw JSONException on a missing or mistyped
                                    // field, which ends the whole parse at the catch below with
                                    // -205 and leaves the products already cached before this one
                                    // in place.
                                    JSONObject payChannelObj = payChannelJSONArray.getJSONObject(iPayChannel);
                                    // 判断支付方式状态，该方式有效才能处理
                                    if (1 == payChannelObj.getInt("status")) {
                                        WASdkPayChannel payChannel = new WASdkPayChannel();
                                        payChannel.setChannelId(payChannelObj.getInt("id"));
                                        String channelName = payChannelObj.getString("name");
                                        payChannel.setChannelName(channelName);
                                        payChannel.setPayMethod(payChannelObj.getInt("method"));
                                        payChannel.setChannelStatus(payChannelObj.getInt("status"));
                                        payChannel.setLogoUrl(payChannelObj.getString("logoUrl"));
                                        payChannel.setChannelProductId(payChannelObj.getString("channelProductId"));
                                        payChannel.setWaProductId(productId);
                                        payChannel.setGameCurrencyAmount(gameCurrencyAmount);

                                        // A channel is kept only if the matching pay component is
                                        // supported: its own name for method 1, WEBPAY for method
                                        // 2; any other method is never kept.
                                        if ((payChannel.getPayMethod() == 1 && WASdkProperties.getInstance().isComponentSupported(channelName, "PAY")) ||
                                                (payChannel.getPayMethod() == 2 && WASdkProperties.getInstance().isComponentSupported("WEBPAY", "PAY"))) {
                                            productObj.addPayChannel(payChannel);
                                            PayManager.this.cacheChannel(payChannel);
                                        }
                                    }
                                }
                                // A product and its details enter the cache and the result only
                                // when at least one channel passed the filter.
                                if(productObj.getPayChannelList().size() > 0) {
                                    result.add(details);
                                    PayManager.this.cacheProduct(productObj);
                                }
                            }
                        }
                    }
                } else {
                    result.setCode(400);
                    result.setMessage("Query inventory failed: http request error");
                    LogUtil.e(SdkConstants.TAG,"WASdkIab--Query inventory failed: http request error");
                }
            } catch(IOException | JSONException e) {
                result.setCode(-205);
                result.setMessage("Query inventory failed: Exception--" + e.getMessage());
                result.setException(e);
                LogUtil.e(SdkConstants.TAG,"WASdkIab--Query product list, Exception:" + LogUtil.getStackTrace(e));
            }

            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(callback != null) {
                callback.onCancel();
            }
        }

        /**
         * Runs on the main thread and reports cancel, error or success; on success the prefetch is
         * started before the callback runs.
         */
        @Override
        protected void onPostExecute(WASkuResult result) {
            super.onPostExecute(result);
            if(isCancelled()) {
                if(callback != null) {
                    callback.onCancel();
                }
                return;
            }

            if(result.getCode() != 200) {
                if(callback != null) {
                    callback.onError(result.getCode(), result.getMessage(), null, result.getException());
                }
            } else {
                if(callback != null) {
                    PayManager.this.prefetchProductInfo();
                    callback.onSuccess(result.getCode(), result.getMessage(), result);
                }
            }
        }
    }

    /**
     * Support is checked twice, by the properties and by the factory; either one missing gives
     * -102. The loading spinner stays up while the component runs and is dismissed on success,
     * cancel and error alike before the caller is told.
     */
    private void payWithChannel(String channelName, final Activity activity, String productId, String extInfo, final WACallback<WAPurchaseResult> callback) {
        if(WASdkProperties.getInstance().isComponentSupported(channelName, "PAY")) {
            WAIPay pc = (WAIPay) WAComponentFactory.createComponent(channelName, "PAY");
            if(pc == null) {
                if(callback != null) {
                    callback.onError(-102, "Pay api not supported for " + channelName + " platform", null, null);
                }
            } else {
                showLoading(activity);
                pc.pay(activity, productId, extInfo, new WACallback<WAPurchaseResult>() {
                    @Override
                    public void onSuccess(int i, String s, WAPurchaseResult data) {
                        dismissLoading();

                        if(callback != null) {
                            callback.onSuccess(i, s, data);
                        }
                    }

                    @Override
                    public void onCancel() {
                        dismissLoading();

                        if(callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onError(int i, String s, WAPurchaseResult data, Throwable throwable) {
                        dismissLoading();

                        if(callback != null) {
                            callback.onError(i, s, data, throwable);
                        }
                    }
                });
            }
        } else {
            if(callback != null) {
                callback.onError(-102, "Pay api not supported for " + channelName + " platform", null, null);
            }
        }
    }

    /**
     * A null context shows nothing; a dialog that is still showing is reused, so repeated calls do
     * not stack spinners.
     */
    private void showLoading(final Context context) {
        if(context != null) {
            if(loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = LoadingDialog.showLoadingDialog(context, null, true, false, null);
            }
        }
    }

    /**
     * Hands the product, ext info and caller's callback to PayFormDialog, which reports the
     * outcome.
     */
    private void payViaWebChannel(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
        PayFormDialog.launch(activity, productId, extInfo, callback);
    }

    private void clearCache() {
        // products is a plain HashMap; the clear, the reads and the cache writers all lock on it.
        synchronized (products) {
            products.clear();
        }
        // channelsByName is a ConcurrentHashMap, so clearing it needs no lock of its own.
        channelsByName.clear();
    }

    private void cacheProduct(Product product) {
        synchronized (products) {
            products.put(product.getProductId(), product);
        }
    }

    /**
     * The lock makes get, add and put one step against other cacheChannel calls, since the lists
     * are plain ArrayLists shared per name.
     */
    private void cacheChannel(WASdkPayChannel payChannel) {
        if(payChannel == null) {
            return;
        }

        synchronized (channelsByName) {
            List<WASdkPayChannel> list = channelsByName.get(payChannel.getChannelName());
            if(list == null) {
                list = new ArrayList<>();
            }
            list.add(payChannel);
            channelsByName.put(payChannel.getChannelName(), list);
        }
    }

    /**
     * Does nothing when no channel is cached.
     */
    private void prefetchProductInfo() {
        if(channelsByName.isEmpty()) {
            return;
        }

        // Works on a snapshot so a later query that clears the map does not disturb this loop; one
        // executor task is queued per channel name.
        Map<String, List<WASdkPayChannel>> channelsCopied = new HashMap<>(channelsByName);
        for(final String channelName : channelsCopied.keySet()) {
            final List<WASdkPayChannel> channels = channelsCopied.get(channelName);
            if(channels.isEmpty()) continue;

            WAExecutor.getInstance().addExecTask(new Runnable() {
                @Override
                public void run() {
                    WAIPay pc = (WAIPay) WAComponentFactory.createComponent(channelName, "PAY");
                    if(pc == null) {
                        LogUtil.v(SdkConstants.TAG, "WASdkIab--Pay api not supported for " + channelName + " platform : load api failed");
                    } else {
                        // Maps each channel product id to its WA product id; if two channels share
                        // a channel product id, the later one wins.
                        Map<String, String> param = new HashMap<>();
                        for(WASdkPayChannel channel : channels) {
                            param.put(channel.getChannelProductId(), channel.getWaProductId());
                        }
                        pc.fetchProductInformationForIds(param);
                    }
                }
            });
        }
    }

    /**
     * Clears the reference so the next showLoading creates a new dialog.
     */
    private void dismissLoading() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Posts to the main looper so the cooldown flag is always cleared on the main thread.
     */
    private class CooldownHandler extends Handler {
        public CooldownHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 0, the one startCooldown queues, clears the flag.
            if(msg.what == 0) {
                PayManager.this.stopCooldown();
            }
            super.handleMessage(msg);
        }
    }

}
