/*
 * Runs the SDK's Firebase Cloud Messaging side. It keeps the device token in shared preferences
 * and uploads it to the SDK server, turns incoming data messages into local notifications, and
 * reports delivery receipts and notification opens back to that server. One lazily created
 * instance holds the preference stores, state flags and a main-thread Handler that every path
 * shares. initialize has to run first: it creates the stores, registers a login observer, fetches
 * and uploads the token when the last upload was not confirmed, and replays cached reports. Each
 * HTTP call runs as a task on WAExecutor, signed with an MD5 hex digest of concatenated app
 * properties plus the request's key value, and failed reports are cached as JSON under their
 * message id and retried every ten minutes up to a bounded count.
 */
package com.wa.sdk.firebase.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.firebase.FirebaseSdkTag;
import com.wa.sdk.firebase.SdkConstants;
import com.wa.sdk.firebase.model.PushResult;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObserver;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton obtained through getInstance; it also implements the Google API client connection
 * callbacks.
 */
public final class PushApi implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PushApi instance = null;

    static {
        WACallbackManagerImpl.RequestCodeOffset.GoogleServiceError.toRequestCode();
    }

    /**
     * Set by userObserver: true after a 200 login result that carries data, false after logout.
     */
    private boolean loggedIn;
    /**
     * Holds the application context, not an Activity, so the singleton does not keep a UI context
     * alive; updateContext replaces it only once it has been cleared.
     */
    private WeakReference<Context> appContextRef;
    /**
     * Stores the device token and the flag that records whether the server confirmed its upload;
     * onTokenRefresh may create it before initialize does.
     */
    private WASharedPrefHelper configPrefs = null;
    /**
     * Maps a message id to JSON {messageId, times} for delivery receipts still waiting to be
     * confirmed; onReceiptResult writes it and checkReceiptCache replays it.
     */
    private WASharedPrefHelper receiptCachePrefs = null;
    /**
     * Maps a message id to JSON {messageId, actionType, times} for open reports still waiting to
     * be confirmed.
     */
    private WASharedPrefHelper openedCachePrefs = null;
    /**
     * Posts the ten-minute delayed retries; each retry only queues a new executor task, so no
     * network work runs on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set once initialize has created the preference stores; getDeviceToken and
     * reportNotificationOpened check it.
     */
    private boolean initialized = false;
    /**
     * True from the moment refreshDeviceToken queues an upload until that task finishes, so
     * initialize and onTokenRefresh do not start a second upload meanwhile.
     */
    private boolean tokenRefreshing = false;

    /**
     * Serves both as the notification id and as the PendingIntent request code, and is incremented
     * after every notification, so ids are distinct only within one process lifetime.
     */
    private int notificationId = 0;

    /**
     * Receives login and logout events once initialize has registered it with the user component.
     */
    private WAUserObserver userObserver = new WAUserObserver() {
        @Override
        public void onLoginResult(int code, @Nullable String msg, @Nullable WALoginResult data) {
            // Only a 200 result counts as a login; any other code leaves loggedIn unchanged.
            if (200 == code) {
                LogUtil.d(FirebaseSdkTag.TAG, "WAPushApi----onLoginSuccess");
                loggedIn = (data != null);
                if (!initialized) {

                }
            }
        }

        @Override
        public void onLogout() {
            LogUtil.d(FirebaseSdkTag.TAG, "WAPushApi--onLogout");
            loggedIn = false;
        }
    };

    /**
     * Registered at runtime on the first message received on Android 8.0 or later, and kept so it
     * is registered only once.
     */
    private WAPushReceiver openedReceiver = null;
    private IntentFilter receiverFilter = null;


    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Restores the context reference only when it is missing or its referent has been collected,
     * so an existing application context is never swapped out.
     */
    private void updateContext(Context context) {
        if (appContextRef == null || appContextRef.get() == null) {
            appContextRef = new WeakReference<>(context.getApplicationContext());
        }
    }

    private PushApi() {

    }

    /**
     * Sets up all push state on the first call; later calls only restore the context reference.
     * The steps run in a set order: the stores must exist before the token callback and
     * checkReceiptCache use them, and initialized is set before checkReceiptCache so that its
     * nested reportNotificationOpened calls do not initialize again.
     */
    public void initialize(Context context) {
        if (initialized) {
            updateContext(context);
            return;
        }

        // Each call to initialize opens the two report caches anew, but keeps a config store
        // already created by onTokenRefresh.
        appContextRef = new WeakReference<>(context.getApplicationContext());
        if (configPrefs == null) {
            configPrefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_push_config");
        }

        receiptCachePrefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_push_receive_receipt_cache");

        openedCachePrefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_push_receive_opened_cache");

        // When no user component is returned, no observer is registered and loggedIn stays false.
        WAIUser userComponent = WAComponentFactory.createComponent("WINGA", "USR");
        if (userComponent != null) {
            userComponent.registerUserObserver(userObserver);
        }

        // Set before the token request and the cache replay, because both can reach code that
        // checks this flag.
        initialized = true;


        // The current token is requested only when no refresh is running and the last upload was
        // not confirmed. A stored but unconfirmed token is therefore uploaded again here.
        if (!tokenRefreshing && !configPrefs.getBoolean("wa_sdk_token_uploaded", false)) {
            // Runs asynchronously; a failed task is only logged, and the next initialize in a new
            // process tries again because the uploaded flag is still false.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        LogUtil.e(FirebaseSdkTag.TAG, "Firebase Messaging::firebase token init failed:" + task.getException());
                        return;
                    }

                    String token = task.getResult();
                    LogUtil.d(FirebaseSdkTag.TAG, "Firebase Messaging::firebase token init success:" + token);
                    // The token is stored as unconfirmed before upload, so if the upload fails the
                    // next initialize sends it again; an empty token is not stored, and
                    // refreshDeviceToken then just clears tokenRefreshing.
                    if (!StringUtil.isEmpty(token)) {
                        configPrefs.saveBoolean("wa_sdk_token_uploaded", false);
                        configPrefs.saveString("wa_sdk_push_device_token", token);
                    }

                    refreshDeviceToken(token);
                }
            });
        }

        // Obtains the Analytics instance for this context, creating it if needed.
        FirebaseAnalytics.getInstance(context);

        // Resends receipts and open reports that failed in earlier runs.
        checkReceiptCache(context);
    }

    /**
     * Locking on the class means concurrent first calls all get the same instance.
     */
    public static PushApi getInstance() {
        synchronized (PushApi.class) {
            if (instance == null) {
                instance = new PushApi();
            }

            return instance;
        }
    }

    /**
     * Returns an empty string before initialize, even when onTokenRefresh has already stored a
     * token.
     */
    public String getDeviceToken() {
        if (!initialized) {
            return "";
        }

        return configPrefs.getString("wa_sdk_push_device_token", "");
    }

    /**
     * Returns an empty string when the GOOGLE CORE component is not supported or cannot be
     * created.
     */
    private String getAdvertisingId(Context context) {
        if (WASdkProperties.getInstance().isComponentSupported("GOOGLE", "CORE")) {
            WAICore gcore = WAComponentFactory.createComponent("GOOGLE", "CORE");
            return gcore != null ? gcore.getGGAdvertisingId(context) : "";
        }

        return "";
    }

    /**
     * Called with a new token, possibly before initialize, so it creates the config store itself
     * under the same name initialize uses.
     */
    void onTokenRefresh(Context context, String token) {
        LogUtil.d(FirebaseSdkTag.TAG, "WAPushApi----onDeviceTokenRefresh, token=" + token);

        // An empty token leaves the stored token and the uploaded flag untouched.
        if (StringUtil.isEmpty(token)) {
            return;
        }

        if (configPrefs == null) {
            configPrefs = WASharedPrefHelper.newInstance(context, "wa_sdk_push_config");
        }
        // Marked unconfirmed first, so if no upload follows or the upload fails, the next
        // initialize uploads the stored token.
        configPrefs.saveBoolean("wa_sdk_token_uploaded", false);
        configPrefs.saveString("wa_sdk_push_device_token", token);

        // When an upload is already running, this token is only stored; the running task may have
        // sent the older one.
        if (!tokenRefreshing) {
            refreshDeviceToken(token);
        }
    }

    /**
     * Checks that an incoming message is a data message from the expected source, merges its
     * extInfo fields into the data, and hands off to showNotification with receipt reporting on.
     */
    void onMessageReceived(Context context, RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return;
        }

        // The notification's tap intent is an implicit broadcast, which Android 8.0 and later do
        // not deliver to manifest-declared receivers, so a receiver is registered at runtime for
        // that action.
        if (Build.VERSION.SDK_INT >= 26 && openedReceiver == null) {
            receiverFilter = new IntentFilter("com.wa.sdk.push.intent.INTERNAL_NOTIFICATION_OPENED");
            openedReceiver = new WAPushReceiver();
            context.registerReceiver(openedReceiver, receiverFilter);
        }

        Map<String, String> data = remoteMessage.getData();
        if (data == null || data.isEmpty()) {
            LogUtil.e(FirebaseSdkTag.TAG, "Parse message error: Message data payload is empty");
            return;
        }

        LogUtil.d(FirebaseSdkTag.TAG, "Message data payload: " + data);

        // Only messages whose msgSource is exactly "WA" are shown; a missing key also fails this
        // check.
        if (!"WA".equals(data.get("msgSource"))) {
            LogUtil.e(FirebaseSdkTag.TAG, "Message source only support WA");
            return;
        }

        String id = data.get("msgId");
        String title = data.get("title");
        String body = data.get("content");
        String icon = data.get("icon");
        String alert = data.get("alertType");
        String ext = data.get("extInfo");
        // Each top-level extInfo field is copied into data as a string and overwrites any data key
        // of the same name; when extInfo is malformed, the fields copied before the error stay and
        // the rest are skipped.
        if (!StringUtil.isEmpty(ext)) {
            try {
                JSONObject jExt = new JSONObject(ext);
                Iterator<String> keyIts = jExt.keys();
                while (keyIts.hasNext()) {
                    String key = keyIts.next();
                    String value = jExt.optString(key, "");
                    data.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The merged data map goes on to showNotification, where every key becomes an extra of the
        // tap intent.
        showNotification(context, remoteMessage.getFrom(), id, remoteMessage.getSentTime(), remoteMessage.getCollapseKey(), title, body, icon, alert, data, true);
    }

    /**
     * Reports to the server that the user opened notification msgId; times is the retry count
     * passed on to onOpenedReceiptResult.
     */
    void reportNotificationOpened(Context context, String msgId, String actionType, int times) {
        // Initializing first ensures openedCachePrefs exists; without it onOpenedReceiptResult
        // returns early and a failed report is never cached.
        if (!initialized) {
            initialize(context);
        }

        // Runs on the executor because it reads device details and makes a blocking HTTP call.
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {

                PackageManager pm = context.getPackageManager();
                String versionName = "";
                try {
                    versionName = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String language = WAUtil.getCurrentLanguage(context);
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String carrier = telephonyManager.getNetworkOperatorName();
                NetworkInfo networkInfo = WANetworkManager.getInstance().getCurrentNetwork();
                // 0 when there is no current network, 1 on Wi-Fi, 2 on any other connection type.
                int wifi = (networkInfo == null) ? 0 : ((ConnectivityManager.TYPE_WIFI == networkInfo.getType()) ? 1 : 2);
                String adsId = getAdvertisingId(context);
                String cpsChannel = WASdkProperties.getInstance().getChannel();

                // sign
                String sing = WASdkProperties.getInstance().getSdkAppId() + WASdkProperties.getInstance().getSdkAppKey() +
                        SdkConstants.SDK_VERSION + WASdkProperties.getInstance().getClientId() +
                        WASdkProperties.getInstance().getUserId() + msgId +
                        (StringUtil.isEmpty(actionType) ? "" : actionType) +
                        Build.VERSION.SDK_INT +
                        Build.VERSION.RELEASE + versionName +
                        0 + ""
                        + language + carrier + wifi +
                        WAUtil.getDeviceId(context) + WAUtil.getMac(context) +
                        "" + "" + adsId +
                        WAUtil.getAndroidId(context) +
                        Build.MODEL + WAUtil.getDeviceType() +
                        Build.MODEL
                        + (StringUtil.isEmpty(cpsChannel) ? "" : cpsChannel)
                        + ""; // extInfo

                // The sign string above joins the app key, which is never sent itself, with the
                // request values in a fixed order; moving or dropping any piece changes the
                // digest. Empty actionType and cpsChannel add nothing rather than the text "null",
                // and the literals stand for the fixed deeplinkType, deeplink, idfa, idfv and
                // extInfo values. If MD5 is unavailable the request is still sent with a null
                // osign.
                String md5Sing = null;
                try {
                    md5Sing = WAUtil.getMD5Hex(sing);
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(FirebaseSdkTag.TAG, "WAPushApi--Open notification get sign string failed: " + LogUtil.getStackTrace(e));
                }
                LogUtil.d(FirebaseSdkTag.TAG, "WAPushApi--Open notification sign:" + md5Sing);

                // A TreeMap keeps the parameters sorted by key; cpsChannel is added only when it
                // is not empty.
                SortedMap<String, Object> params = new TreeMap<>();
                params.put("appId", WASdkProperties.getInstance().getSdkAppId());
                params.put("sdkId", WASdkProperties.getInstance().getSdkId());
                params.put("sdkVer", SdkConstants.SDK_VERSION);
                params.put("os", WASdkProperties.getInstance().getOS());
                params.put("clientId", WASdkProperties.getInstance().getClientId());
                params.put("userId", WASdkProperties.getInstance().getUserId());
                params.put("osVersion", WAUtil.getClientOsVersion());
                params.put("systemVersion", Build.VERSION.RELEASE);
                params.put("appVersion", versionName);
                params.put("msgId", msgId);
                params.put("actionType", StringUtil.isEmpty(actionType) ? "" : actionType);
                params.put("deeplinkType", 0);
                params.put("deeplink", "");
                params.put("language", WAUtil.getCurrentLanguage(context));
                params.put("carrier", carrier);
                params.put("wifi", wifi);
                params.put("imei", WAUtil.getDeviceId(context));
                params.put("mac", WAUtil.getMac(context));
                params.put("idfa", "");
                params.put("idfv", "");
                params.put("adsId", adsId);
                params.put("androidId", WAUtil.getAndroidId(context));
                params.put("deviceName", Build.MODEL);
                params.put("deviceType", WAUtil.getDeviceType());
                params.put("deviceBrand", Build.BRAND);
                params.put("model", Build.MODEL);
                if (!StringUtil.isEmpty(cpsChannel)) {
                    params.put("cpsChannel", cpsChannel);
                }
                params.put("extInfo", "");
                params.put("osign", md5Sing);

                try {
                    // Blocks this executor task until the response arrives or an IOException is
                    // thrown.
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(FirebaseSdkTag.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/push_message/open_message_confirm.do", params);
                    String resStr = httpResult.getResponseData();
                    LogUtil.d(FirebaseSdkTag.TAG, "WAPushApi--Open notification response data:" + resStr);
                    // The report counts as confirmed only when both the HTTP status and the code
                    // field in the JSON body are 200.
                    if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                        JSONObject responseData = new JSONObject(resStr);
                        int resCode = responseData.optInt("code");
                        String resMsg = responseData.optString("msg");

                        if (200 == resCode) {
                            LogUtil.i(FirebaseSdkTag.TAG, "WAPushApi--Open notification request success: " + resMsg);
                            onOpenedReceiptResult(context, true, msgId, actionType, times);
                        } else {
                            LogUtil.e(FirebaseSdkTag.TAG, "WAPushApi--Open notification request error: " + resMsg);
                            onOpenedReceiptResult(context, false, msgId, actionType, times);
                        }
                    } else {
                        // An error body is parsed as JSON too; if it is not JSON, the
                        // JSONException falls to the catch block below, which reports a failure.
                        JSONObject responseData = new JSONObject(resStr);
                        int resCode = responseData.optInt("code");
                        String resMsg = responseData.optString("msg");

                        LogUtil.e(FirebaseSdkTag.TAG, "WAPushApi--Open notification error code: "
                                + resCode + " message:" + resMsg);
                        onOpenedReceiptResult(context, false, msgId, actionType, times);
                    }
                } catch (IOException | JSONException e) {
                    LogUtil.e(FirebaseSdkTag.TAG, "WAPushApi--Open notification exception: " + LogUtil.getStackTrace(e));
                    // Every failure path, network or parsing, goes through onOpenedReceiptResult
                    // so the report is cached and retried.
                    onOpenedReceiptResult(context, false, msgId, actionType, times);
                }
            }
        });
    }

    /**
     * Uploads a device token on the executor and marks it confirmed in configPrefs on success;
     * tokenRefreshing keeps concurrent callers from queuing another upload.
     */
    private void refreshDeviceToken(final String token) {
        // An empty token sends nothing and clears the flag, so a pending caller is not blocked.
        if (StringUtil.isEmpty(token)) {
            tokenRefreshing = false;
            return;
        }

        // Set before the task is queued, so a call that arrives before the task starts already
        // sees an upload in progress.
        tokenRefreshing = true;
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                WAResult wrapResult = new WAResult();
                // The digest covers app id, app key, SDK version, client id, user id and the
                // token, in that order.
                String oSign = WASdkProperties.getInstance().getSdkAppId() + WASdkProperties.getInstance().getSdkAppKey() +
                        SdkConstants.SDK_VERSION + WASdkProperties.getInstance().getClientId() + WASdkProperties.getInstance().getUserId()
                        + token;

                String md5Sing = null;
                try {
                    md5Sing = WAUtil.getMD5Hex(oSign);
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(FirebaseSdkTag.TAG, "WAPushApi--Refresh token get sign string failed: " + LogUtil.getStackTrace(e));
                }
                LogUtil.d(FirebaseSdkTag.TAG, "WAPushApi--Refresh token sign:" + md5Sing);

                SortedMap<String, Object> params = new TreeMap<>();
                params.put("sdkVer", SdkConstants.SDK_VERSION);
                params.put("os", WASdkProperties.getInstance().getOS());
                params.put("clientId", WASdkProperties.getInstance().getClientId());
                params.put("userId", WASdkProperties.getInstance().getUserId());
                params.put("appId", WASdkProperties.getInstance().getSdkAppId());
                params.put("accessToken", token);
                params.put("osign", md5Sing);

                try {
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(FirebaseSdkTag.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/push_message/refresh_token.do", params);
                    String resStr = httpResult.getResponseData();
                    LogUtil.d(FirebaseSdkTag.TAG, "WAPushApi--Refresh token response data:" + resStr);
                    // Only HTTP 200 together with a body code of 200 counts as success; wrapResult
                    // records the outcome but is not passed on.
                    if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                        JSONObject responseData = new JSONObject(resStr);
                        int resCode = responseData.optInt("code");
                        String resMsg = responseData.optString("msg");

                        if (200 == resCode) {
                            wrapResult.setCode(200);
                            wrapResult.setMessage(resMsg);
                            // The stored flag is the only effect of a successful upload;
                            // initialize reads it to decide whether to fetch and upload again.
                            configPrefs.saveBoolean("wa_sdk_token_uploaded", true);
                        } else {
                            wrapResult.setCode(400);
                            wrapResult.setMessage(TextUtils.isEmpty(resMsg) ? "Refresh token request error" : resMsg);
                        }
                    } else {
                        // A non-200 status still has its body parsed, and a non-JSON body ends in
                        // the catch block.
                        JSONObject responseData = new JSONObject(resStr);
                        int resCode = responseData.optInt("code");
                        String resMsg = responseData.optString("msg");

                        wrapResult.setCode(400);
                        wrapResult.setMessage(TextUtils.isEmpty(resMsg) ? "Refresh token request error: "+resCode : resMsg);
                    }
                } catch (IOException | JSONException e) {
                    wrapResult.setCode(400);
                    wrapResult.setMessage(e.toString());
                    LogUtil.e(FirebaseSdkTag.TAG, "WAPushApi--Refresh token error: " + LogUtil.getStackTrace(e));
                }

                // Cleared after every outcome that the catch block covers, so a later token
                // refresh or initialize can upload again.
                tokenRefreshing = false;
            }
        });
    }

    /**
     * Sends the delivery receipt for messageId on the executor; times counts earlier failed
     * attempts, 0 for the first send from showNotification.
     */
    void sendReceipt(final String messageId, final int times) {
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                // The digest covers app id, app key, SDK version, client id, user id and the
                // message id, in that order.
                WAResult wrapResult = new PushResult();

                //sign
                String oSign = WASdkProperties.getInstance().getSdkAppId() + WASdkProperties.getInstance().getSdkAppKey() +
                        SdkConstants.SDK_VERSION + WASdkProperties.getInstance().getClientId() + WASdkProperties.getInstance().getUserId() +
                        messageId;

                // If MD5 is unavailable, md5Sing stays null and the request is still sent with a
                // null osign.
                String md5Sing = null;
                try {
                    md5Sing = WAUtil.getMD5Hex(oSign);
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(FirebaseSdkTag.TAG, "WAPushApi--Notification receipt get sign string failed: " + LogUtil.getStackTrace(e));
                }
                LogUtil.d(FirebaseSdkTag.TAG, "WAPushApi--Notification receipt sign:" + md5Sing);

                SortedMap<String, Object> params = new TreeMap<>();
                params.put("sdkVer", SdkConstants.SDK_VERSION);
                params.put("os", WASdkProperties.getInstance().getOS());
                params.put("clientId", WASdkProperties.getInstance().getClientId());
                params.put("userId", WASdkProperties.getInstance().getUserId());
                params.put("appId", WASdkProperties.getInstance().getSdkAppId());
                params.put("msgId", messageId);
                params.put("osign", md5Sing);

                try {
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(FirebaseSdkTag.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/push_message/send_receipt.do", params);
                    String resStr = httpResult.getResponseData();
                    LogUtil.d(FirebaseSdkTag.TAG, "WAPushApi--Notification receipt response data:" + resStr);
                    // Success means HTTP 200 and a body code of 200; every other outcome calls
                    // onReceiptResult with false so the receipt can be retried.
                    if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                        JSONObject responseData = new JSONObject(resStr);
                        int resCode = responseData.optInt("code");
                        String resMsg = responseData.optString("msg");

                        if (200 == resCode) {
                            wrapResult.setCode(200);
                            wrapResult.setMessage(resMsg);
                            onReceiptResult(true, messageId, times);
                        } else {
                            wrapResult.setCode(400);
                            wrapResult.setMessage(TextUtils.isEmpty(resMsg) ? "Notification receipt request error" : resMsg);
                            onReceiptResult(false, messageId, times);
                        }
                    } else {
                        // The error body is parsed as JSON; if that fails, the catch block reports
                        // the failure instead.
                        JSONObject responseData = new JSONObject(resStr);
                        int resCode = responseData.optInt("code");
                        String resMsg = responseData.optString("msg");

                        wrapResult.setCode(400);
                        wrapResult.setMessage(TextUtils.isEmpty(resMsg) ? "Notification receipt request error: "+resCode : resMsg);
                        onReceiptResult(false, messageId, times);
                    }
                } catch (IOException | JSONException e) {
                    wrapResult.setCode(400);
                    wrapResult.setMessage(e.toString());
                    LogUtil.e(FirebaseSdkTag.TAG, "WAPushApi--Notification receipt error: " + LogUtil.getStackTrace(e));
                    onReceiptResult(false, messageId, times);
                }
            }
        });
    }

    /**
     * Replays both caches once per initialize: each stored receipt and open report is sent again
     * with its stored attempt count, which defaults to 1 when missing.
     */
    private void checkReceiptCache(Context context) {
        if (receiptCachePrefs != null) {
            // The raw cast treats every stored value as a String; the stores here only ever
            // receive JSON strings from saveString.
            Map<String, String> receiptCache = (Map)receiptCachePrefs.getAll();
            if (receiptCache != null && !receiptCache.isEmpty()) {
                for (Map.Entry<String, String> entry : receiptCache.entrySet()) {
                    String value = entry.getValue();
                    if (StringUtil.isEmpty(value)) {
                        continue;
                    }

                    try {
                        JSONObject jValue = new JSONObject(value);
                        String messageId = jValue.optString("messageId");
                        // A stored entry was written with times already increased, so the replay
                        // continues the count and does not restart at zero.
                        int times = jValue.optInt("times", 1);
                        sendReceipt(messageId, times);
                    } catch (JSONException e) {
                        LogUtil.e(FirebaseSdkTag.TAG, "WAPushApi--checkReceiptCache, Received receipt data parse error!");
                        // An entry whose JSON does not parse cannot be sent and is dropped, so it
                        // is not tried again on later starts.
                        receiptCachePrefs.remove(entry.getKey());
                        continue;
                    }
                }
            }
        }

        // The same replay for open reports, which also carry the stored actionType.
        if (openedCachePrefs != null) {
            Map<String, String> openedReceiptCache = (Map)openedCachePrefs.getAll();
            if (openedReceiptCache != null && !openedReceiptCache.isEmpty()) {
                for (Map.Entry<String, String> entry : openedReceiptCache.entrySet()) {
                    String value = entry.getValue();
                    if (StringUtil.isEmpty(value)) {
                        continue;
                    }

                    try {
                        JSONObject jValue = new JSONObject(value);
                        String messageId = jValue.optString("messageId");
                        String actionType = jValue.optString("actionType");
                        int times = jValue.optInt("times", 1);
                        reportNotificationOpened(context, messageId, actionType, times);
                    } catch (JSONException e) {
                        LogUtil.e(FirebaseSdkTag.TAG, "WAPushApi--checkReceiptCache, Opened receipt data parse error!");
                        openedCachePrefs.remove(entry.getKey());
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Clears the cached receipt on success and otherwise schedules a retry ten minutes later.
     * While online, a failure at times 0 caches times 1 and retries with 1, and so on until a
     * failure at times 3 removes the entry, so at most four sends are made. While offline the
     * count is not increased.
     */
    private void onReceiptResult(boolean success, final String messageId, final int times) {
        if (receiptCachePrefs == null || StringUtil.isEmpty(messageId)) {
            return;
        }

        // A confirmed receipt removes its cache entry, which also cancels any pending delayed
        // retry for it, because that retry checks the entry first.
        if (success) {
            if (receiptCachePrefs.contains(messageId)) {
                receiptCachePrefs.remove(messageId);
            }

            return;
        }

        // The attempt count only rises while a network is connected, so offline failures do not
        // use up the retry limit.
        if (WANetworkManager.getInstance().isNetworkConnected()) {
            // The entry is saved before the retry is posted, so the retry finds it, and
            // checkReceiptCache can resume the count if the process restarts before the ten
            // minutes pass.
            if (times < 3) {
                try {
                    JSONObject jValue = new JSONObject();
                    jValue.putOpt("messageId", messageId);
                    jValue.putOpt("times", times + 1);
                    receiptCachePrefs.saveString(messageId, jValue.toString());

                    // The retry only runs if the entry is still cached, so a success or give-up
                    // that removed it in the meantime cancels it.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (receiptCachePrefs.contains(messageId)) {
                                sendReceipt(messageId, times + 1);
                            }
                        }
                    }, 10*60*1000);
                } catch (JSONException e) {
                    LogUtil.e(FirebaseSdkTag.TAG, "WAPushApi--onSendReceivedReceiptResult, package cache data error");
                }
            } else {
                // After the fourth failed send while online, the receipt is dropped from the
                // cache.
                if (receiptCachePrefs.contains(messageId)) {
                    receiptCachePrefs.remove(messageId);
                }
            }
        } else {
            // While offline the same attempt count is retried, and only if an entry for this
            // message is already cached.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (receiptCachePrefs.contains(messageId)) {
                        sendReceipt(messageId, times);
                    }
                }
            }, 10*60*1000);
        }
    }

    /**
     * Mirrors onReceiptResult for open reports and also keeps actionType. While online, times
     * rises by one per failure until a failure at times 3 removes the entry; offline failures
     * retry with the same count.
     */
    private void onOpenedReceiptResult(final Context context, boolean success, final String messageId, final String actionType, final int times) {
        if (openedCachePrefs == null || StringUtil.isEmpty(messageId)) {
            return;
        }

        if (success) {
            if (openedCachePrefs.contains(messageId)) {
                openedCachePrefs.remove(messageId);
            }

            return;
        }

        // The JSON written below matches the fields checkReceiptCache reads back: messageId,
        // actionType and times.
        if (WANetworkManager.getInstance().isNetworkConnected()) {
            if (times < 3) {
                try {
                    JSONObject jValue = new JSONObject();
                    jValue.putOpt("messageId", messageId);
                    jValue.putOpt("actionType", actionType);
                    jValue.putOpt("times", times + 1);
                    openedCachePrefs.saveString(messageId, jValue.toString());

                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (openedCachePrefs.contains(messageId)) {
                                reportNotificationOpened(context, messageId, actionType, times + 1);
                            }
                        }
                    }, 10*60*1000);
                } catch (JSONException e) {
                    LogUtil.e(FirebaseSdkTag.TAG, "WAPushApi--onSendReceivedReceiptResult, package cache data error");
                }
            } else {
                if (openedCachePrefs.contains(messageId)) {
                    openedCachePrefs.remove(messageId);
                }
            }
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (openedCachePrefs.contains(messageId)) {
                        reportNotificationOpened(context, messageId, actionType, times);
                    }
                }
            }, 10*60*1000);
        }
    }

    /**
     * Builds and posts one local notification whose tap sends a broadcast carrying all the message
     * data. When reportReceived is set, it first queues the delivery receipt for message types
     * that need one. It returns without posting for empty data or for action type 3.
     */
    private void showNotification(Context context, String from, String id, long sendTimeMillis, String collapseKey, String title, String body, String icon, String alert, Map<String, String> data, boolean reportReceived) {
        LogUtil.d(FirebaseSdkTag.TAG, "WAPushApi-showNotification, Id: " +id+ "From: " +from+ "\nTitle: " +title+ "\nBody: " +body);

        if (data == null || data.isEmpty()) {
            return;
        }

        LogUtil.d(FirebaseSdkTag.TAG, "WAPushApi-Message data payload: " + data);

        // Defaults to 2 when actionType is missing or not a number.
        int actionType = 2;
        try {
            String strActionType = data.get("actionType");
            if (!StringUtil.isEmpty(strActionType)) {
                actionType = Integer.valueOf(strActionType);
            }
        } catch (NumberFormatException e) {
            LogUtil.d(FirebaseSdkTag.TAG, "WAPushApi--Parse action type error");
        }

        // Type 3 only verifies the token: nothing is shown and no receipt is sent.
        if (3 == actionType) {
            LogUtil.d(FirebaseSdkTag.TAG, "WAPushApi-Received a message witch verify firebase token");
            return;
        }

        // Type 5 messages are shown without a delivery receipt, and messages without an id get
        // none either.
        if (reportReceived && !StringUtil.isEmpty(id) && actionType != 5) {
            sendReceipt(id, 0);
        }

        // Every data entry, including those merged from extInfo, travels in the broadcast extras
        // along with the message metadata.
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("msgId", id);
        bundle.putLong("sent_time", sendTimeMillis);
        bundle.putString("collapse_key", collapseKey);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast also reach the app while it is in the
        // stopped state.
        Intent openIntent = new Intent("com.wa.sdk.push.intent.INTERNAL_NOTIFICATION_OPENED");
        openIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        openIntent.putExtras(bundle);
        // Using notificationId as the request code gives each notification its own PendingIntent;
        // with FLAG_UPDATE_CURRENT, a reused code replaces the extras of the earlier intent.
        // FLAG_IMMUTABLE is added on Android 6.0 and later.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, this.notificationId, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));

        // The app's own icon is used unless the message names a drawable resource that exists in
        // this package.
        ApplicationInfo appInfo = context.getApplicationInfo();
        int iconResId = appInfo.icon;
        if (!StringUtil.isEmpty(icon)) {
            // getIdentifier returns 0 when no drawable has that name, and the code then falls back
            // to the app icon.
            iconResId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
            if (iconResId == 0) {
                LogUtil.e(FirebaseSdkTag.TAG, "WAPushApi-Icon resource named \"" + icon + "\" not found, use default icon");
                iconResId = appInfo.icon;
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconResId)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // An empty alertType enables default sound, vibration and lights.
        if (StringUtil.isEmpty(alert)) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            try {
                // alertType is a bit mask: 0x02 sound, 0x04 vibrate, 0x08 lights, with other bits
                // ignored. For example, "6" gives 6 & 2 = 2 and 6 & 4 = 4, so sound and vibration
                // are on and lights off. A value of 0 leaves the builder's defaults unset.
                int alertType = Integer.valueOf(alert);

                if (alertType != 0) {
                    int defaults = 0;
                    if (2 == (alertType&0x02))      // sound
                        defaults = defaults | Notification.DEFAULT_SOUND;
                    if (4 == (alertType&0x04))      // vibrate
                        defaults = defaults | Notification.DEFAULT_VIBRATE;
                    if (8 == (alertType&0x08))      // light
                        defaults = defaults | Notification.DEFAULT_LIGHTS;
                    builder.setDefaults(defaults);
                }
            } catch (NumberFormatException e) {
                LogUtil.e(FirebaseSdkTag.TAG, "WAPushApi-Parse alert type error:" + LogUtil.getStackTrace(e));
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
        }

        // On Android 8.0 and later, notifications must name a channel, and the channel's settings
        // govern sound and vibration there.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = "wing_channel_01";
            String channelName = "WING";
            // Calling createNotificationChannel for a channel that already exists does not change
            // its importance, so this low importance applies only when the channel is first
            // created.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            builder.setChannelId(channelId);

            notificationManager.createNotificationChannel(channel);
        }
        // Posts the notification under the current id, then increments it for the next one.
        notificationManager.notify(this.notificationId++, builder.build());
    }
}
