/*
 * Reports completed purchases to the pay server and keeps retrying failed reports until they
 * succeed or the purchase is more than a week old. Each report is an AsyncTask that signs the
 * purchase fields with MD5, posts them, and in onPostExecute either clears the order from both
 * caches or stores it with a longer delay and schedules a retry on the handler. Pending reports
 * live in an in-memory map keyed by order id and in shared preferences, so they survive restarts.
 * initialize must run before reportPurchase; it reloads the disk cache and re-reports each entry,
 * and a network observer re-reports cached orders when connectivity returns.
 */
package com.wa.sdk.wa.pay;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.observer.WAPayReportObservable;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.SdkVersion;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WAPayReporter {

    /**
     * Created lazily by getInstance and shared by every caller in the process.
     */
    private static WAPayReporter instance;

    private WASharedPrefHelper prefHelper;
    /**
     * Registered report observers, told of each report's success or error from onPostExecute.
     */
    private final WAPayReportObservable reportObservable = new WAPayReportObservable();
    /**
     * Pending reports keyed by order id; entries are removed on success or once the purchase is
     * over a week old.
     */
    private final Map<String, WAPayReportBean> memoryCache = new HashMap<>();
    /**
     * Holds delayed what=1 messages whose obj is an order id; it doubles as the lock for checking
     * and scheduling retries.
     */
    private final RetryHandler retryHandler = new RetryHandler();
    private boolean initialized = false;

    /**
     * Lazy singleton; the class lock keeps two threads from each creating an instance.
     */
    public static WAPayReporter getInstance() {
        synchronized (WAPayReporter.class) {
            if (null == instance) {
                instance = new WAPayReporter();
            }
        }
        return instance;
    }

    /**
     * Maps the previous retry delay to the next one in milliseconds: under 60000 becomes 60000,
     * under 300000 becomes 300000, up to 1800000 grows by 300000, and anything larger is capped at
     * 1800000. For example 60000 gives 300000, 300000 gives 600000, and 2000000 gives 1800000.
     */
    public static long getDuration(long lastDuration) {
        long duration;

        if (lastDuration < 60000L) {
            duration = 60000L;
        } else if (lastDuration < 300000L) {
            duration = 300000L;
        } else if (lastDuration < 1800000L) {
            duration = lastDuration + 300000L;
        } else {
            duration = 1800000L;
        }

        return duration;
    }

    /**
     * Drops a pending retry for the order so a report started now is not repeated by the handler.
     */
    public void cancelRetryIfNeeded(String orderId) {
        synchronized (retryHandler) {
            if (retryHandler.hasMessages(1, orderId)) {
                retryHandler.removeMessages(1, orderId);
            }
        }
    }

    public void deleteFromDiskCache(String orderId) {
        prefHelper.remove(orderId);
    }

    public void deleteFromMemoryCache(String orderId) {
        synchronized (memoryCache) {
            memoryCache.remove(orderId);
        }
    }

    /**
     * Returns the map itself rather than a copy, so callers see entries as the reporter adds and
     * removes them.
     */
    public Map<String, WAPayReportBean> getPayReporterMemoryCache() {
        return memoryCache;
    }

    /**
     * Only the first call has any effect, so the network observer is registered once and the disk
     * cache is reloaded once.
     */
    public void initialize(Context context) {
        if (!initialized) {
            WANetworkManager.getInstance().registerNetworkObserver(networkObserver);

            prefHelper = WASharedPrefHelper.newInstance(context, "wa_iab_report_cache");
            // Set first: the restore runs on a background thread and calls reportPurchase.
            initialized = true;
            restoreDiskCache();
        }
    }

    /**
     * A duplicate registration is ignored, so each observer is notified at most once per event.
     */
    public void registerReportObserver(WAPayReportObserver observer) {
        synchronized (reportObservable) {
            if (!reportObservable.containsObserver(observer)) {
                reportObservable.registerObserver(observer);
            }
        }
    }

    /**
     * Throws IllegalStateException before initialize. With no network it schedules no retry; the
     * order is cached and the network observer sends it again on reconnect.
     */
    public void reportPurchase(WAPayReportBean reportBean, boolean needHandleError, WACallback<WAPayReportResult> callback) {
        if (!initialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }

        // Cancelling first stops a handler retry for this order from firing alongside the report
        // started here.
        cancelRetryIfNeeded(reportBean.getOrderId());

        // Carries the cached backoff delay onto a fresh bean, so the next failure grows from the
        // last delay instead of starting over.
        if (memoryCache.containsKey(reportBean.getOrderId())) {
            WAPayReportBean cacheBean = memoryCache.get(reportBean.getOrderId());
            if (null != cacheBean) {
                reportBean.setDuration(cacheBean.getDuration());
            }
        }

        if (WANetworkManager.getInstance().isNetworkConnected()) {
            new ReportTask(reportBean, needHandleError, callback).execute();
        } else {
            LogUtil.w(SdkConstants.TAG, "Network unavailable");
            saveToMemoryCache(reportBean);
            saveToDiskCache(reportBean);

            if (null != callback) {
                callback.onError(400, "Pay report error, no network found", null, null);
            }
        }
    }

    /**
     * Schedules one what=1 message for the order after the bean's current delay; if one is already
     * queued, no second message is added.
     */
    public void retryReport(WAPayReportBean reportBean) {
        synchronized (retryHandler) {
            if (!retryHandler.hasMessages(1, reportBean.getOrderId())) {
                Message msg = retryHandler.obtainMessage(1, reportBean.getOrderId());
                retryHandler.sendMessageDelayed(msg, reportBean.getDuration());
            }
        }
    }

    /**
     * Beans whose order status is 1 are not written to disk; they stay only in memory when the
     * caller also saved them there.
     */
    public void saveToDiskCache(WAPayReportBean reportBean) {
        if (1 == reportBean.getOrderStatus()) {
            return;
        }

        // Stored under the order id as JSON, so saving the same order again overwrites the earlier
        // entry.
        prefHelper.saveString(reportBean.getOrderId(), reportBean.toJSON());
    }

    public void saveToMemoryCache(WAPayReportBean reportBean) {
        synchronized (memoryCache) {
            memoryCache.put(reportBean.getOrderId(), reportBean);
        }
    }

    public void unregisterReportObserver(WAPayReportObserver observer) {
        synchronized (reportObservable) {
            if (reportObservable.containsObserver(observer)) {
                reportObservable.unregisterObserver(observer);
            }
        }
    }

    /**
     * Runs on its own thread and reads every stored entry; empty values and entries that fromJSON
     * cannot parse are skipped. Each valid bean goes into the memory cache and is reported again
     * with error handling on.
     */
    private void restoreDiskCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, ?> map = prefHelper.getAll();
                String bean;
                WAPayReportBean reportBean;

                for (String key : map.keySet()) {
                    bean = (String) map.get(key);
                    if (StringUtil.isEmpty(bean)) {
                        continue;
                    }

                    reportBean = WAPayReportBean.fromJSON(bean);
                    if (null == reportBean) {
                        continue;
                    }

                    saveToMemoryCache(reportBean);
                    reportPurchase(reportBean, true, null);
                }

            }
        }).start();
    }

    /**
     * On reconnect, re-reports each cached order that has no retry already queued, so offline
     * reports are sent without doubling scheduled retries.
     */
    private WANetworkObserver networkObserver = new WANetworkObserver() {
        @Override
        public void onNetworkStateChanged(boolean isNetworkConnected, NetworkInfo info, NetworkInfo other) {
            if (isNetworkConnected && !memoryCache.isEmpty()) {
                for (String orderId : memoryCache.keySet()) {
                    if (retryHandler.hasMessages(1, orderId)) {
                        continue;
                    }

                    reportPurchase(memoryCache.get(orderId), true, null);
                }
            }
        }
    };

    private class ReportTask extends AsyncTask<Void, Integer, WAPayReportResult> {

        private WAPayReportBean bean;
        private WACallback<WAPayReportResult> callback;
        /**
         * Decides whether a failure is cached and retried; the constructor always sets it, so the
         * default only applies before construction.
         */
        private boolean needHandleError = true;

        public ReportTask(WAPayReportBean bean, boolean needHandleError, WACallback<WAPayReportResult> callback) {
            this.bean = bean;
            this.needHandleError = needHandleError;
            this.callback = callback;
        }

        @Override
        protected WAPayReportResult doInBackground(Void... voids) {
            WAPayReportResult result = new WAPayReportResult();

            // The concatenation order forms the signature input
            String orderId = StringUtil.isEmpty(bean.getPlatformOrderId()) ? "" : bean.getPlatformOrderId();
            String orderToken = StringUtil.isEmpty(bean.getPlatformPayToken()) ? "" : bean.getPlatformPayToken();
            String payload = null == bean.getExtra("extVerifyInfo") ? "" : String.valueOf(bean.getExtra("extVerifyInfo"));
            String billCountry = null == bean.getExtra("channelPayType") ? "" : String.valueOf(bean.getExtra("channelPayType"));
            // Empty platform order id, token, extVerifyInfo and channelPayType become empty
            // strings, so a missing value still adds nothing to the string instead of the text
            // null.
            String sign = WASdkProperties.getInstance().getSdkAppId() + WASdkProperties.getInstance().getSdkAppKey()
                    + bean.getPlatform() + billCountry + WASdkProperties.getInstance().getClientId()
                    + bean.getOrderId() + payload
                    + bean.getPriceAmountMicros() + SdkVersion.VERSION +
                    "android" + WASdkProperties.getInstance().getOS() + "android" + "android"
                    + bean.getServerId() + bean.getGameUserId() + bean.getOrderStatus()
                    + orderId + orderToken
                    + bean.getUserId() + bean.getChannelProductId();

            try {
                sign = WAUtil.getMD5Hex(sign);
            } catch (NoSuchAlgorithmException e) {
                result.setCode(400);
                result.setOrderStatus(bean.getOrderStatus());
                result.setMessage("Report purchase request sign error:" + LogUtil.getStackTrace(e));

                LogUtil.e(SdkConstants.TAG, "Report purchase request sign error:" + LogUtil.getStackTrace(e));

                return result;
            }

            // These values repeat the signed fields, with the MD5 hex sent as osign.
            Map<String, Object> map = new HashMap<>();

            map.put("appId", WASdkProperties.getInstance().getSdkAppId());
            map.put("clientId", WASdkProperties.getInstance().getClientId());
            map.put("sdkVer", SdkVersion.VERSION);
            map.put("sdkType", "android");
            map.put("runPlatform", "android");
            map.put("gamePlatform", "android");
            map.put("os", WASdkProperties.getInstance().getOS());
            map.put("channel", bean.getPlatform());
            map.put("channelPayType", billCountry);
            map.put("gameUserId", bean.getGameUserId());
            map.put("userId", bean.getUserId());
            map.put("serverId", bean.getServerId());
            map.put("payAmountMicros", bean.getPriceAmountMicros());
            map.put("orderId", bean.getOrderId());
            map.put("trxId", orderId);
            map.put("trxToken", orderToken);
            map.put("extVerifyInfo", payload);
            map.put("status", bean.getOrderStatus());
            map.put("channelProductId", bean.getChannelProductId());
            map.put("osign", sign);

            String resultInfo;

            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v7/pay/pay_result.do", map);
                resultInfo = httpResult.getResponseData();
                LogUtil.d(SdkConstants.TAG, "Report purchase，response data：" + resultInfo);

                JSONObject jsonResult;
                // On HTTP 200 the result code comes from the body's code field, so the server can
                // still report failure; onPostExecute treats any code other than 200 as an error.
                if (200 == httpResult.getResponseCode()) {
                    jsonResult = new JSONObject(resultInfo);

                    int code = jsonResult.optInt("code");
                    String message = jsonResult.optString("msg");
                    int status = jsonResult.optInt("status");

                    result.setCode(code);
                    result.setMessage(message);
                    result.setOrderStatus(status);
                } else {
                    // Error bodies are read for code and message, but the result code is forced to
                    // 400 so the failure path always runs.
                    jsonResult = new JSONObject(resultInfo);

                    int code = jsonResult.optInt("code");
                    String message = jsonResult.optString("message");

                    result.setCode(400);
                    result.setOrderStatus(bean.getOrderStatus());
                    result.setMessage("Report purchase http request error: " + code + "--" + (null != message ? message : ""));

                    LogUtil.e(SdkConstants.TAG, "Report purchase, http request error, response code:" + message);
                }

            } catch (IOException | JSONException e) {
                result.setCode(400);
                result.setOrderStatus(bean.getOrderStatus());
                result.setMessage("Report purchase，Exception：" + LogUtil.getStackTrace(e));

                LogUtil.e(SdkConstants.TAG, "Report purchase，Exception：" + LogUtil.getStackTrace(e));
            }

            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (null != callback) {
                callback.onCancel();
            }
        }

        @Override
        protected void onPostExecute(WAPayReportResult result) {
            super.onPostExecute(result);

            // On failure with error handling on, the order is dropped if it is old, or else given
            // the next delay, saved to both caches and scheduled. Observers and the callback hear
            // of the error either way.
            if (result.getCode() != 200) {
                if (needHandleError) {
                    long purchaseTime = bean.getPurchaseTime();

                    // Give up on purchases older than one week
                    if ((System.currentTimeMillis() - purchaseTime) > 604800000L) {
                        deleteFromMemoryCache(bean.getOrderId());
                        deleteFromDiskCache(bean.getOrderId());
                        return;
                    }

                    // The delay only grows across failures because reportPurchase copies the
                    // cached delay onto each new bean first.
                    bean.setDuration(WAUtil.getNextReportPaymentDuration(bean.getDuration()));
                    saveToMemoryCache(bean);
                    saveToDiskCache(bean);

                    retryReport(bean);
                }

                reportObservable.notifyReportError(bean, needHandleError);

                if (null != callback) {
                    callback.onError(400, result.getMessage(), result, null);
                }
            } else {
                // The status returned by the server replaces the bean's status before observers
                // see it.
                bean.setOrderStatus(result.getOrderStatus());

                // Removing the order from both caches stops the network observer and a restart
                // from reporting it again.
                deleteFromMemoryCache(bean.getOrderId());
                deleteFromDiskCache(bean.getOrderId());

                reportObservable.notifyReportSuccess(bean);

                if (null != callback) {
                    callback.onSuccess(200, result.getMessage(), result);
                }
            }
        }
    }

    /**
     * Turns a scheduled retry into a new report.
     */
    private class RetryHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The order is read from the memory cache when the message fires; if it was
                // deleted meanwhile, through success or expiry, the retry does nothing.
                WAPayReportBean bean = memoryCache.get(msg.obj);
                if (null != bean) {
                    reportPurchase(bean, true, null);
                }
            }
        }
    }

}
