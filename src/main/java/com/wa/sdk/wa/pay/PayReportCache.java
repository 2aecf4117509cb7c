/*
 * Keeps a memory-and-disk cache of payment orders that still need reporting, and turns them into
 * tracked payment events once the server marks them done. init must run first, because it creates
 * both preference stores and loads saved orders into orderMap. reportOrders runs two background
 * tasks in order: QueryOrderListTask fetches pending orders and merges them into orderMap and
 * reportCachePrefs. UpdateOrderStatusTask then reports every cached id as done, and on success
 * tracks one event per order and deletes it from both stores. The querying flag spans both tasks
 * so that only one chain runs at a time; a call made while a chain is running is retried later
 * through the handler's delayed message.
 */
package com.wa.sdk.wa.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.pay.model.PayOrderResult;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayReportCache {

    /**
     * Orders waiting to be reported, keyed by order id; it mirrors the entries in
     * reportCachePrefs, and writes to it go through putOrder and removeOrder under its own lock.
     */
    private final Map<String,WAPayReportBean> orderMap = new HashMap<>();
    /**
     * Holds one JSON string per order, keyed by order id, so pending orders survive a restart; set
     * only in init.
     */
    private WASharedPrefHelper reportCachePrefs;
    /**
     * General SDK settings; holds the report-enabled flag and the delay in minutes; set only in
     * init.
     */
    private WASharedPrefHelper configPrefs;
    /**
     * Bound to the main looper, so the delayed report and the AsyncTask callbacks all run on the
     * main thread.
     */
    private final ReportHandler handler = new ReportHandler();
    private static PayReportCache instance;
    /**
     * Holds the application context weakly; event tracking is skipped while it is cleared.
     */
    private WeakReference<Context> contextRef = null;
    private boolean initialized = false;
    /**
     * True from the start of the order-list query until the status update finishes or the chain
     * stops early.
     */
    private boolean querying = false;

    private PayReportCache() {

    }

    /**
     * Creates the single instance lazily; the class lock keeps two threads from each creating one.
     */
    public static PayReportCache getInstance(){
        synchronized (PayReportCache.class){
            if (instance == null){
                instance = new PayReportCache();
            }
        }
        return instance;
    }

    /**
     * Rebuilds orderMap from the saved preferences, skipping empty values and any JSON that
     * WAPayReportBean.fromJSON cannot parse, which it signals by returning null.
     */
    private void loadCachedOrders(){
        orderMap.clear();
        Map<String,?> map = reportCachePrefs.getAll();
        Set<String> keys = map.keySet();
        for (String key : keys){
            String orderJson = (String) map.get(key);
            if (StringUtil.isEmpty(orderJson)) continue;
            WAPayReportBean payReportBean = WAPayReportBean.fromJSON(orderJson);
            if (payReportBean == null) continue;
            putOrder(payReportBean);
        }
    }

    private void markQuerying(){
        querying = true;
    }

    private void clearQuerying(){
        querying = false;
    }

    /**
     * Enables the payment report flag and schedules a delayed report
     */
    public void scheduleDelayedReport() {
        // Returns early if message 256 is already pending, so repeated calls never stack up
        // reports. The wait is read in minutes, for example the default 15 gives 15 * 60 * 1000 =
        // 900000 ms.
        if (!initialized) return;
        if (handler.hasMessages(256)){
            return;
        }
        configPrefs.saveBoolean("wa_sdk_payment_report_flag",true);
        int delayTime = configPrefs.getInt("wa_sdk_payment_report_time",15);
        LogUtil.d(SdkConstants.TAG,"non-native pay: start delay report , delay time:" + delayTime + " min & enable report flag");
        handler.sendEmptyMessageDelayed(256,delayTime * 60 * 1000);
    }

    /**
     * A later call does not reload the cache; it only replaces the context reference if the old
     * one has been cleared.
     */
    public void init(Context context) {
        // Non-repeated initialization
        if (initialized){
            // update context object
            if (contextRef == null || contextRef.get() == null){
                contextRef = new WeakReference<>(context.getApplicationContext());
            }
            return;
        }
        // Ensure the context is the application object
        Context appContext = context.getApplicationContext();
        // Only the application context is kept, so the weak reference does not depend on the
        // lifetime of an activity.
        contextRef = new WeakReference<>(context.getApplicationContext());
        reportCachePrefs = WASharedPrefHelper.newInstance(appContext,"wa_web_pay_report_cache");
        configPrefs = WASharedPrefHelper.newInstance(appContext,"wa_sdk_config");
        // Loading must come after both stores exist, because loadCachedOrders reads
        // reportCachePrefs.
        loadCachedOrders();
        initialized = true;
    }

    private void putOrder(WAPayReportBean bean){
        synchronized (orderMap){
            orderMap.put(bean.getOrderId(),bean);
        }
    }

    private void removeOrder(String orderId){
        synchronized (orderMap){
            orderMap.remove(orderId);
        }
    }

    /**
     * Reads configPrefs, so init must already have run. A query still in flight does not start a
     * second one; the report is pushed back to a later delayed message instead.
     */
    public void reportOrders() {
        // The last query is not complete
        if (querying){
            scheduleDelayedReport();
            return;
        }
        boolean rechargeCenterFlag = WASdkOnlineParameter.getInstance().getClientParameter().getUserCenterStatus() != 0;
        boolean paymentOutsideFlag = configPrefs.getBoolean("wa_sdk_payment_report_flag",false);
        LogUtil.d(SdkConstants.TAG,"non-native pay: do report action , isEnableRechargeCenterPay->" + rechargeCenterFlag + ",isEnablePaymentReportFlag->" + paymentOutsideFlag);
        // A report runs if the online recharge-center status is any value other than 0, or if
        // scheduleDelayedReport has saved the flag.
        if (rechargeCenterFlag || paymentOutsideFlag){
            markQuerying();
            LogUtil.d(SdkConstants.TAG,"non-native pay: query order list.");
            requestOrderList(1);
        }
    }

    private class ReportHandler extends Handler {
        public ReportHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what 256, the code sent by scheduleDelayedReport, triggers a report.
            if (msg.what == 256){
                reportOrders();
            }
            super.handleMessage(msg);
        }
    }

    private void requestOrderList(int queryType){
        // Step 1: request order from server
        QueryOrderListTask task = new QueryOrderListTask();
        // Query type 1 is sent to the server and is also part of the request signature.
        task.execute(queryType);
    }

    private void updateOrderStatus(Set<String> orderSet){
        // Step 2: update order status on the server
        UpdateOrderStatusTask task = new UpdateOrderStatusTask(orderSet);
        task.execute();
    }

    private void saveOrder(WAPayReportBean orderBean){
        reportCachePrefs.saveString(orderBean.getOrderId(),orderBean.toJSON());
    }

    private void deleteOrder(String orderId){
        reportCachePrefs.remove(orderId);
    }

    /**
     * Copying the ids in the constructor matters: callers pass orderMap.keySet(), a live view that
     * onPostExecute changes by removing orders while it loops.
     */
    private class UpdateOrderStatusTask extends AsyncTask<String, Integer, WAResult> {

        private final Set<String> orderIds = new HashSet<>();

        public UpdateOrderStatusTask(Set<String> orderIds) {
            this.orderIds.addAll(orderIds);
        }

        @Override
        protected WAResult doInBackground(String... strings) {
            WAResult result = new WAResult();
            // With nothing to update, no request is sent, and onPostExecute still clears the
            // querying flag because the code is not 200.
            if (orderIds.isEmpty()){
                result.setCode(400);
                result.setMessage("No order to update");
                return result;
            }
            StringBuilder orderBuffer = new StringBuilder();
            for (String orderId : orderIds){
                orderBuffer.append(orderId).append(",");
            }
            // Drops the trailing comma, so ids a and b become "a,b".
            orderBuffer.deleteCharAt(orderBuffer.lastIndexOf(","));
            String orderIds = orderBuffer.toString();
            StringBuilder buffer = new StringBuilder();
            // The signature is the MD5 hex of appId, appKey, clientId, SDK version, the joined ids
            // and userId, joined with no separators. The appKey goes only into the hash and is
            // never sent as a field.
            buffer.append(WASdkProperties.getInstance().getSdkAppId()).append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkProperties.getInstance().getClientId()).append(SdkVersion.VERSION)
                    .append(orderIds)
                    .append(WASdkProperties.getInstance().getUserId());
            String signature;
            try {
                signature = WAUtil.getMD5Hex(buffer.toString());
            } catch (NoSuchAlgorithmException e){
                LogUtil.e(SdkConstants.TAG,"non-native pay: update order request sign error:" + LogUtil.getStackTrace(e));
                // Returns without sending any request and without setting a code here.
                return result;
            }
            Map<String,Object> dataMap = new HashMap<>();
            dataMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            dataMap.put("clientId", WASdkProperties.getInstance().getClientId());
            dataMap.put("sdkVer", SdkVersion.VERSION);
            dataMap.put("userId", WASdkProperties.getInstance().getUserId());
            dataMap.put("orderIds",orderIds);
            dataMap.put("osign", signature);
            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/pay/clt_status_done.do", dataMap);
                String responseData = httpResult.getResponseData();
                LogUtil.d(SdkConstants.TAG, "non-native pay: update order ，response data："+responseData);
                // The result code comes from the body's "code" field only when the HTTP status is
                // 200; every transport or parse failure becomes 400.
                if (200 == httpResult.getResponseCode()) {
                    JSONObject rootObj = new JSONObject(responseData);
                    int code = rootObj.optInt("code");
                    String errorMsg = rootObj.optString("msg");
                    result.setCode(code);
                    result.setMessage(errorMsg);
                } else {
                    result.setCode(400);
                    result.setMessage("Http request error.");
                }
            } catch (IOException | JSONException e) {
                LogUtil.e(SdkConstants.TAG, "non-native pay:update order list ，IOException："+LogUtil.getStackTrace(e));
                result.setCode(400);
                result.setMessage("Http request error.");
            }
            return result;
        }

        @Override
        protected void onPostExecute(WAResult result) {
            super.onPostExecute(result);
            // Only a server code of 200 tracks events and removes the orders. On any failure, or
            // if the context has been cleared, the orders stay cached in both stores and are sent
            // again by the next update.
            if (result.getCode() == 200 ){
                // Updating successfully then push the event and remove it from the cache
                Context context = contextRef.get();
                if (context != null){
                    // push recharge event
                    for (String orderId : orderIds){
                        WAPayReportBean orderBean = orderMap.get(orderId);
                        // The event's value and currencyAmount are the same amount, converted from
                        // micros; the WINGA channel is disabled for this event.
                        new WAEvent.Builder()
                                .setDefaultEventName("ghw_payment")
                                .setDefaultValue(WAUtil.microsToDollar(orderBean.getDefaultAmountMicros()))
                                .addDefaultEventValue("transactionId", orderId)
                                .addDefaultEventValue("paymentType", orderBean.getPlatform())
                                .addDefaultEventValue("currencyType", orderBean.getDefaultCurrency())
                                .addDefaultEventValue("currencyAmount", WAUtil.microsToDollar(orderBean.getDefaultAmountMicros()))
                                .addDefaultEventValue("virtualCoinAmount", orderBean.getVirtualCoinAmount())
                                .addDefaultEventValue("virtualCurrency",orderBean.getVirtualCurrency())
                                .addDefaultEventValue("iapName",orderBean.getExtra("productName"))
                                .addDefaultEventValue("iapAmount",1)
                                .addDefaultEventValue("level",WASdkProperties.getInstance().getLevel())
                                .disableChannel("WINGA")
                                .build()
                                .track(context);
                        // Removal happens only after the event is tracked, in memory first and
                        // then from preferences, so a dropped order is not reported again after a
                        // restart.
                        removeOrder(orderId);
                        deleteOrder(orderId);
                        LogUtil.d(SdkConstants.TAG,"non-native pay: push event order->" + orderId);
                    }
                }
            }
            // Runs on every path, success or failure, so a later reportOrders call can start a new
            // chain.
            clearQuerying();
        }
    }

    private class QueryOrderListTask extends AsyncTask<Integer, Integer, PayOrderResult> {
        @Override
        protected PayOrderResult doInBackground(Integer... integers) {
            PayOrderResult result = new PayOrderResult();
            // Without a query type the task fails with 400 and sends no request.
            if (integers == null || integers.length < 1){
                result.setCode(400);
                result.setMessage("Parameter error.");
                return result;
            }
            int queryType = integers[0];
            StringBuilder buffer = new StringBuilder();
            buffer.append(WASdkProperties.getInstance().getSdkAppId()).append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkProperties.getInstance().getClientId()).append(SdkVersion.VERSION)
                    .append(queryType)
                    .append(WASdkProperties.getInstance().getUserId());
            String signature;
            try {
                signature = WAUtil.getMD5Hex(buffer.toString());
            } catch (NoSuchAlgorithmException e){
                LogUtil.e(SdkConstants.TAG,"non-native pay: order list request sign error:" + LogUtil.getStackTrace(e));
                return result;
            }
            Map<String,Object> dataMap = new HashMap<>();
            dataMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            dataMap.put("clientId", WASdkProperties.getInstance().getClientId());
            dataMap.put("sdkVer", SdkVersion.VERSION);
            dataMap.put("userId", WASdkProperties.getInstance().getUserId());
            dataMap.put("queryType",queryType);
            dataMap.put("osign", signature);
            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/pay/order_list.do", dataMap);
                String responseData = httpResult.getResponseData();
                LogUtil.d(SdkConstants.TAG, "non-native pay: order list ，response data："+responseData);
                if (200 == httpResult.getResponseCode()) {
                    JSONObject rootObj = new JSONObject(responseData);
                    int code = rootObj.optInt("code");
                    String errorMsg = rootObj.optString("msg");
                    result.setCode(code);
                    result.setMessage(errorMsg);
                    // Order entries are read only when the body's code is also 200. Missing fields
                    // fall back to the opt defaults, an empty string or 0, and entries that are
                    // not JSON objects are skipped.
                    if (200 == code){
                        JSONArray orderIdArray = rootObj.optJSONArray("orderIdList");
                        if (orderIdArray != null){
                            for (int i = 0; i < orderIdArray.length(); i++){
                                JSONObject singleOrderObj = orderIdArray.optJSONObject(i);
                                if (singleOrderObj == null) continue;
                                WAPayReportBean orderBean = new WAPayReportBean();
                                orderBean.setOrderId(singleOrderObj.optString("orderId"));
                                orderBean.putExtra("productName",singleOrderObj.optString("productName"));
                                orderBean.setDefaultAmountMicros(singleOrderObj.optLong("defaultAmountMicros"));
                                orderBean.setDefaultCurrency(singleOrderObj.optString("defaultCurrency"));
                                orderBean.setPlatform(singleOrderObj.optString("channel"));
                                orderBean.setVirtualCoinAmount(singleOrderObj.optLong("gameAmount"));
                                orderBean.setVirtualCurrency(singleOrderObj.optString("gameCurrency"));
                                result.addOrderData(orderBean);
                            }
                        }
                    }
                } else {
                    result.setCode(400);
                    result.setMessage("Http request error.");
                }
            } catch (IOException | JSONException e) {
                LogUtil.e(SdkConstants.TAG, "non-native pay: order list ，IOException："+LogUtil.getStackTrace(e));
                result.setCode(400);
                result.setMessage("Http request error.");
            }

            return result;
        }


        @Override
        protected void onPostExecute(PayOrderResult result) {
            super.onPostExecute(result);
            // Ends the chain and clears the flag; the status update runs only after a successful
            // query.
            if (result.getCode() != 200){
                clearQuerying();
                return;
            }
            List<WAPayReportBean> orderList = result.getOrderData();
            for (WAPayReportBean orderData : orderList){
                // An order the server returns again replaces the cached copy under the same id, in
                // memory and on disk.
                putOrder(orderData);
                saveOrder(orderData);
            }
            LogUtil.d(SdkConstants.TAG,"non-native pay: request report order list. size-> " + orderMap.keySet().size());
            // Sends all ids in orderMap, not only the ones just fetched, so orders still cached
            // from earlier runs are retried too; querying stays true until that update finishes.
            updateOrderStatus(orderMap.keySet());
        }
    }
}
