/*
 * Fetches the client configuration from the server, saves it to the "wa_sdk_config" preferences,
 * and exposes a cached copy through a single shared instance. init keeps a preferences helper and
 * starts an AsyncTask that runs the fetch on a worker thread; later init calls only start another
 * fetch. The fetch signs a fixed set of fields with MD5, posts them as sorted parameters, and maps
 * the JSON reply with per-field defaults into a WAParameterResult. That result is saved only when
 * both the HTTP status and the JSON code are 200. Readers get the in-memory copy from the last
 * save, or a copy rebuilt from preferences, and a successful async fetch also triggers the upload
 * of pending purchase logs.
 */
package com.wa.sdk.wa.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.pay.PurchaseLogger;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WASdkOnlineParameter {

    private static WASdkOnlineParameter instance;
    /**
     * Set by saveParameter or lazily by getClientParameter. It stays null until one of those
     * succeeds.
     */
    private WAParameterResult clientParameter;
    private WASharedPrefHelper prefHelper;
    /**
     * Becomes true after the first init. While it is false, loadLocalParameter returns null.
     */
    private boolean initialized;
    /**
     * Bound to the main looper, so the debug-mode change in saveParameter runs on the main thread
     * even though the fetch runs on a worker.
     */
    private Handler mainHandler;

    private WASdkOnlineParameter() {
        clientParameter = null;
        initialized = false;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static WASdkOnlineParameter getInstance() {
        // Creation is guarded by the class lock, so concurrent first calls still produce only one
        // instance.
        synchronized (WASdkOnlineParameter.class) {
            if (null == instance) {
                instance = new WASdkOnlineParameter();
            }
        }

        return instance;
    }

    public void init(Context context) {
        if (initialized) {
            // On repeat calls the preferences helper from the first call is kept, and only a new
            // fetch without a callback is started.
            requestParameterAsync((WACallback<WAParameterResult>) null);
            return;
        }

        // The helper is assigned before the request starts, so saveParameter on the worker thread
        // finds it already set.
        prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");

        requestParameterAsync((WACallback<WAParameterResult>) null);

        initialized = true;
    }

    public WAParameterResult fetchOnlineParameter() {
        WAParameterResult result = new WAParameterResult();

        // Sign string assembled from fixed fields in a fixed order.
        StringBuilder signStr = new StringBuilder();
        // The fields are concatenated with no separators, with "android" appended twice for
        // sdkType and runPlatform. The app key enters the hash but is not among the posted
        // parameters.
        signStr.append(WASdkProperties.getInstance().getSdkAppId())
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(WASdkProperties.getInstance().getClientId())
                .append(WASdkProperties.getInstance().getOS())
                .append(SdkVersion.VERSION)
                .append("android")
                .append("android")
                .append(WASdkProperties.getInstance().getChannel());

        String sign = null;
        try {
            sign = WAUtil.getMD5Hex(signStr.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        LogUtil.d(SdkConstants.TAG, "WASdkOnlineParameter--sign:" + sign);

        // TreeMap keeps the keys in alphabetical order, so HttpRequest receives them sorted by
        // name.
        SortedMap<String, String> params = new TreeMap<>();
        params.put("appId", WASdkProperties.getInstance().getSdkAppId());
        params.put("clientId", WASdkProperties.getInstance().getClientId());
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("sdkVer", SdkVersion.VERSION);
        params.put("cpsChannel", WASdkProperties.getInstance().getChannel());
        params.put("sdkType", "android");
        params.put("runPlatform", "android");
        params.put("osign", sign);

        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/config/client.do", params);
            String result_data = httpResult.getResponseData();
            // For HTTP 200, the JSON code and message are copied into the result first. The fields
            // below are read and saved only when the JSON code is also 200; any other JSON code is
            // returned as-is and nothing is stored.
            if (200 == httpResult.getResponseCode()) {
                JSONObject json_data = new JSONObject(result_data);
                int code = json_data.optInt("code");
                result.setCode(code);
                result.setMessage(json_data.optString("msg"));
                if (200 == code) {
                    result.setFbSecretKey(json_data.optString("fbSecretKey"));
                    result.setAfadAppKey(json_data.optString("afadAppKey"));
                    result.setAfadChannelId(json_data.optString("afadChannelId"));
                    result.setRycadChannelId(json_data.optString("rycadChannelId"));
                    result.setEnableExtend(json_data.optBoolean("enableExtend"));
                    // The flag is true only when the server sends 1. A missing key gives 0, which
                    // means false.
                    result.setEnableHotPatch(1 == json_data.optInt("enableHotPatch", 0));
                    // These server-side defaults (3 and 15) differ from loadLocalParameter's
                    // defaults of 0 for the same values.
                    result.setReorderLimitTime(json_data.optInt("reorderLimitTime", 3));
                    result.setPaymentReportTime(json_data.optInt("paymentReportTime", 15));
                    // The server sends seconds; the default 90 becomes 90,000 ms here. The
                    // saved value is in milliseconds, matching loadLocalParameter's default of
                    // 90000.
                    result.setHeartBeatTime(json_data.optInt("heartbeatIntervalTime", 90) * 1000);
                    result.setCpsDownloadUrl(json_data.optString("cpsDownloadUrl"));
                    result.setEnableNewAccount(json_data.optInt("enableNewAccount", 1));
                    result.setEnableChangeAccount(json_data.optInt("enableChangeAccount", 1));
                    result.setIsTestDevice(json_data.optInt("isTestDevice", 0));
                    result.setUploadPurchaseLog(json_data.optInt("uploadPurchaseLog", 0));
                    result.setUserAgreementUrl(json_data.optString("userAgreementUrl", ""));
                    result.setAdVideoCacheExpiredTime(json_data.optInt("adVideoCacheExpiredTime", 24));
                    // The cache count is raised to at least 3. For example, a server value of 1
                    // becomes 3, 5 stays 5, and a missing key gives 3.
                    int count = json_data.optInt("adVideoCacheCount", 3);
                    if (count < 3) {
                        count = 3;
                    }
                    result.setAdVideoCacheCount(count);

                    // These keys default to "". saveParameter copies them into WASdkProperties
                    // only when they are non-empty.
                    result.setHwGamePublicKey(json_data.optString("hwGamePublicKey", ""));
                    result.setHwPayRsaPublic(json_data.optString("hwPayRsaPublic", ""));
                    result.setEnableBindAccount(json_data.optInt("enableBindAccount", 1));
                    result.setEnableUnbindAccount(json_data.optInt("enableUnbindAccount", 1));

                    // With org.json, optString returns "" for a missing key, so absent privacy
                    // fields are saved as empty strings.
                    result.setPrivacyUpdateTime(json_data.optString("privacyUpdateTime"));
                    result.setPrivacyUrl(json_data.optString("privacyUrl"));

                    result.setUserCenterStatus(json_data.optInt("userCenterStatus"));

                    // The field is set only when the key is present. Otherwise the new result
                    // keeps its initial value, and saveParameter stores that value.
                    if (json_data.has("isOpenKefu")) {
                        result.setIsOpenKefu(json_data.optInt("isOpenKefu"));
                    }
                    result.setLoginRna(json_data.optInt("loginRna"));
                    result.setPaymentRna(json_data.optInt("paymentRna"));
                    result.setAutoGuestLogin(json_data.optInt("autoGuestLogin", 1));
                    result.setGuestLoginBindAlert(json_data.optInt("guestLoginBindAlert", 0));

                    result.setIsRechargeCenterPay(json_data.optInt("isRechargeCenterPay", 0));
                    result.setRechargeCenterIcon(json_data.optString("rechargeCenterIcon", ""));

                    result.setUnusualOrderReport(json_data.optInt("unusualOrderReport", 0));

                    // Runs on the calling thread, which is the AsyncTask worker for fetches
                    // started by init or requestParameterAsync.
                    saveParameter(result);
                }
            } else {
                // The error body is still parsed as JSON; a non-JSON body throws JSONException,
                // which is handled below. The code is forced to 400, and the server's code goes
                // into the message, for example "Http request error: 500--msg".
                JSONObject json_data = new JSONObject(result_data);
                int code = json_data.optInt("code");
                String msg = json_data.optString("msg");
                result.setCode(400);
                result.setMessage("Http request error: " + code + "--" + msg);
            }
        } catch (IOException | JSONException e) {
            // Network and parse failures both become code 400 with the exception text as the
            // message, and nothing is saved.
            result.setCode(400);
            result.setMessage(e.toString());

            e.printStackTrace();
        }
        return result;
    }

    public WAParameterResult getClientParameter() {
        // Before init, loadLocalParameter returns null. The field therefore stays null, and the
        // load is retried on the next call.
        if (null == clientParameter) {
            clientParameter = loadLocalParameter();
        }

        return clientParameter;
    }

    public String getUserAgreementUrl() {
        // Before init there is no preferences helper, so an empty URL is returned.
        if (null == prefHelper) {
            return "";
        }

        return prefHelper.getString("wa_sdk_user_agreement_url", "");
    }

    public void requestParameterAsync(WACallback<WAParameterResult> callback) {
        // Each call creates a new task, because an AsyncTask instance can be executed only once.
        new OnlineParameterTask(callback).execute();
    }

    private class OnlineParameterTask extends AsyncTask<String, Integer, WAParameterResult> {

        private WACallback<WAParameterResult> callback;

        public OnlineParameterTask(WACallback<WAParameterResult> callback) {
            this.callback = callback;
        }

        @Override
        protected WAParameterResult doInBackground(String... params) {
            // Runs on the AsyncTask worker thread; the result is delivered to onPostExecute on the
            // main thread.
            return fetchOnlineParameter();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (null != callback) {
                callback.onCancel();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(WAParameterResult result) {
            super.onPostExecute(result);
            // Once the task is cancelled, onCancelled has already informed the callback, so no
            // result is reported here.
            if (isCancelled()) {
                return;
            }

            // Any code other than 200, including the forced 400, goes to onError with the result
            // attached.
            if (result.getCode() != 200) {
                if (null != callback) {
                    callback.onError(result.getCode(), result.getMessage(), result, null);
                }
            } else {
                if (null != callback) {
                    callback.onSuccess(result.getCode(), result.getMessage(), result);
                }

                // Pending purchase logs are uploaded after every successful fetch, even when no
                // callback was given.
                PurchaseLogger.getInstance().uploadPendingLogs();
            }
        }
    }

    /**
     * Rebuilds a result from the stored preferences, using a default for each missing key. The two
     * hw keys are read from WASdkProperties instead, because saveParameter stores them there
     * rather than in preferences.
     */
    private WAParameterResult loadLocalParameter() {
        if (!initialized) {
            return null;
        }

        WAParameterResult result = new WAParameterResult();
        result.setFbSecretKey(prefHelper.getString("wa_sdk_fb_secret_key", ""));
        result.setEnableExtend(prefHelper.getBoolean("wa_sdk_enable_extend", true));
        result.setEnableHotPatch(prefHelper.getBoolean("wa_sdk_enable_patch", true));
        result.setReorderLimitTime(prefHelper.getInt("wa_sdk_pay_order_delay", 0));
        result.setPaymentReportTime(prefHelper.getInt("wa_sdk_payment_report_time", 0));
        // The stored value is in milliseconds, so the default here is 90000 rather than 90.
        result.setHeartBeatTime(prefHelper.getInt("wa_sdk_track_heartbeat_time", 90000));
        // The key includes the current channel, so a different channel reads a different stored
        // URL.
        result.setCpsDownloadUrl(prefHelper.getString("wa_sdk_cps_download_url_" + WASdkProperties.getInstance().getChannel(), ""));
        result.setEnableNewAccount(prefHelper.getInt("wa_sdk_am_new_account_switch", 1));
        result.setEnableChangeAccount(prefHelper.getInt("wa_sdk_am_change_account_switch", 1));
        result.setIsTestDevice(prefHelper.getInt("wa_sdk_is_test_device", 0));
        result.setUploadPurchaseLog(prefHelper.getInt("wa_sdk_upload_purchase_log", 0));
        result.setUserAgreementUrl(prefHelper.getString("wa_sdk_user_agreement_url", ""));
        result.setAdVideoCacheExpiredTime(prefHelper.getInt("wa_sdk_ad_video_cache_expired_time", 24));
        result.setAdVideoCacheCount(prefHelper.getInt("wa_sdk_ad_video_cache_count", 3));
        result.setHwGamePublicKey(WASdkProperties.getInstance().getProperty("hwGamePublicKey"));
        result.setHwPayRsaPublic(WASdkProperties.getInstance().getProperty("hwPayRsaPublic"));
        result.setEnableBindAccount(prefHelper.getInt("wa_sdk_enable_bind_account", 1));
        result.setEnableUnbindAccount(prefHelper.getInt("wa_sdk_enable_unbind_account", 1));
        result.setUserCenterStatus(prefHelper.getInt("wa_sdk_user_center_status", 0));
        result.setIsOpenKefu(prefHelper.getInt("wa_sdk_customer_service_switch", 0));
        result.setLoginRna(prefHelper.getInt("sp_key_login_real_name_auth_switch", 0));
        result.setPaymentRna(prefHelper.getInt("sp_key_payment_real_name_auth_switch", 0));
        result.setAutoGuestLogin(prefHelper.getInt("sp_key_anonymous_auto_login_switch", 1));
        result.setGuestLoginBindAlert(prefHelper.getInt("sp_key_anonymous_login_bind_alert_switch", 0));
        result.setIsRechargeCenterPay(prefHelper.getInt("sp_key_is_recharge_center_pay", 0));
        result.setRechargeCenterIcon(prefHelper.getString("sp_key_recharge_center_icon", ""));
        result.setUnusualOrderReport(prefHelper.getInt("sp_key_unusual_order_report", 0));
        return result;
    }

    private void saveParameter(final WAParameterResult parameter) {
        // The in-memory copy is replaced first, so getClientParameter returns the new values
        // without reading preferences.
        clientParameter = parameter;
        prefHelper.saveString("wa_sdk_fb_secret_key", parameter.getFbSecretKey());
        prefHelper.saveBoolean("wa_sdk_enable_extend", parameter.isEnableExtend());
        prefHelper.saveBoolean("wa_sdk_enable_patch", parameter.isEnableHotPatch());
        prefHelper.saveInt("wa_sdk_pay_order_delay", parameter.getReorderLimitTime());
        prefHelper.saveInt("wa_sdk_payment_report_time", parameter.getPaymentReportTime());
        prefHelper.saveInt("wa_sdk_track_heartbeat_time", parameter.getHeartBeatTime());
        prefHelper.saveString("wa_sdk_cps_download_url_" + WASdkProperties.getInstance().getChannel(), parameter.getCpsDownloadUrl());
        prefHelper.saveInt("wa_sdk_am_new_account_switch", parameter.getEnableNewAccount());
        prefHelper.saveInt("wa_sdk_am_change_account_switch", parameter.getEnableChangeAccount());
        prefHelper.saveInt("wa_sdk_is_test_device", parameter.getIsTestDevice());
        prefHelper.saveInt("wa_sdk_upload_purchase_log", parameter.getUploadPurchaseLog());
        // Values that StringUtil.isEmpty reports as empty are stored as "".
        prefHelper.saveString("wa_sdk_user_agreement_url", StringUtil.isEmpty(parameter.getUserAgreementUrl()) ? "" : parameter.getUserAgreementUrl());
        prefHelper.saveInt("wa_sdk_ad_video_cache_expired_time", parameter.getAdVideoCacheExpiredTime());
        prefHelper.saveInt("wa_sdk_ad_video_cache_count", parameter.getAdVideoCacheCount());
        prefHelper.saveInt("wa_sdk_enable_bind_account", parameter.getEnableBindAccount());
        prefHelper.saveInt("wa_sdk_enable_unbind_account", parameter.getEnableUnbindAccount());
        prefHelper.saveString("online_privacy_and_cookie_policy", StringUtil.isEmpty(parameter.getPrivacyUrl()) ? "" : parameter.getPrivacyUrl());
        prefHelper.saveString("online_privacy_and_cookie_policy_time", StringUtil.isEmpty(parameter.getPrivacyUpdateTime()) ? "" : parameter.getPrivacyUpdateTime());
        prefHelper.saveInt("wa_sdk_user_center_status", parameter.getUserCenterStatus());
        prefHelper.saveInt("wa_sdk_customer_service_switch", parameter.getIsOpenKefu());
        prefHelper.saveInt("sp_key_login_real_name_auth_switch", parameter.getLoginRna());
        prefHelper.saveInt("sp_key_payment_real_name_auth_switch", parameter.getPaymentRna());
        prefHelper.saveInt("sp_key_anonymous_auto_login_switch", parameter.getAutoGuestLogin());
        prefHelper.saveInt("sp_key_anonymous_login_bind_alert_switch", parameter.getGuestLoginBindAlert());
        prefHelper.saveInt("sp_key_is_recharge_center_pay", parameter.getIsRechargeCenterPay());
        prefHelper.saveString("sp_key_recharge_center_icon", parameter.getRechargeCenterIcon());
        prefHelper.saveInt("sp_key_unusual_order_report", parameter.getUnusualOrderReport());

        // An empty server value leaves any existing property unchanged instead of clearing it.
        if (!StringUtil.isEmpty(parameter.getHwGamePublicKey())) {
            WASdkProperties.getInstance().addProperty("hwGamePublicKey", parameter.getHwGamePublicKey());
        }

        if (!StringUtil.isEmpty(parameter.getHwPayRsaPublic())) {
            WASdkProperties.getInstance().addProperty("hwPayRsaPublic", parameter.getHwPayRsaPublic());
        }

        // Test devices turn on debug mode unless it is already enabled locally.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!WASdkProperties.getInstance().isDebugMode()) {
                    WACoreProxy.setDebugMode(parameter.getIsTestDevice() == 1);
                }
            }
        });
    }
}
