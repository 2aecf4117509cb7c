/*
 * Reports to the SDK server where an install came from: an organic first launch, a stored Google
 * referrer string, or a Facebook deferred app link. startCampaignCheck runs one check per source;
 * each check sets that source's in-progress flag, chooses cached params, fresh params or nothing,
 * and calls reportCampaign, which posts on the WAExecutor and retries. Failed reports are kept in
 * deeplinkCache and in the "sp_campaign_cache" preferences, and a delayed Handler message replays
 * them through handleMessage. A success sets a persisted sent flag, clears the cache entry and
 * clears the in-progress flag.
 */
package com.wa.sdk.wa.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.SdkVersion;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件参照来源
 *
 */
public class CampaignHelper implements Handler.Callback {

    /**
     * Flag keys are built from the source value: ORGANIC (0) gives "send_flag_0", FACEBOOK (1)
     * gives "send_flag_1", GOOGLE (2) gives "send_flag_2". The Google and Facebook checks read
     * their flag back; the organic check goes by is_first_launch instead.
     */
    private static final String organicSentFlagKey = "send_flag_" + CampaignSource.ORGANIC.value;

    private static final String facebookSentFlagKey = "send_flag_" + CampaignSource.FACEBOOK.value;

    public static final String googleSentFlagKey = "send_flag_" + CampaignSource.GOOGLE.value;

    /**
     * Lazily created singleton, guarded by the class lock in getInstance.
     */
    private static CampaignHelper instance = null;

    /**
     * Application context held weakly so handleMessage can still report after the original caller
     * is gone; it is replaced only when unset or cleared.
     */
    private WeakReference<Context> contextRef;

    /**
     * Handler(Callback) binds to the looper of the thread that first calls getInstance, so delayed
     * replay messages run handleMessage on that thread.
     */
    private final Handler handler = new Handler(this);

    /**
     * Last failed parameter map per source, keyed "deeplink_type_<value>" (Google:
     * "deeplink_type_2"). It is mirrored in preferences so it survives restarts, and synchronized
     * because executor tasks and the handler thread both touch it.
     */
    private final Map<String, Map<String, Object>> deeplinkCache = Collections.synchronizedMap(new HashMap<String, Map<String, Object>>());

    /**
     * Per-source guards: markInProgress sets them and markFinished clears them, so a second check
     * for a source is skipped while a report or link fetch is still pending.
     */
    private boolean organicInProgress = false;

    private boolean googleInProgress = false;

    private boolean facebookInProgress = false;

    /**
     * Blocks re-entry into onGoogleReferenceReceived for the duration of one call.
     */
    private boolean referenceInProgress = false;

    private CampaignHelper() {
    }

    /**
     * Creates the single instance on the first call; the class lock keeps two threads from
     * building two instances, and so two Handlers.
     */
    public static CampaignHelper getInstance() {
        synchronized (CampaignHelper.class) {
            if (null == instance) {
                instance = new CampaignHelper();
            }
            return instance;
        }
    }

    /**
     * 参照起动
     *
     * @param context
     */
    void startCampaignCheck(Context context) {
        // Uses the application context rather than the caller's, and keeps it across calls unless
        // it has been collected.
        if (null == contextRef || null == contextRef.get()) {
            contextRef = new WeakReference<>(context.getApplicationContext());
        }
        // The cache must be loaded first, because each check below looks in deeplinkCache to
        // choose between replaying a failed report and starting a new one.
        loadCachedDeeplinks(context);
        checkOrganicCampaign(context);
        checkGoogleCampaign(context);
        checkFacebookCampaign(context);
    }

    /**
     * 上传Google Reference
     *
     * @param context   Context
     * @param reference String
     */
    public void onGoogleReferenceReceived(Context context, final String reference) {
        // Null or empty references are ignored before any state is touched.
        if (StringUtil.isEmpty(reference)) {
            return;
        }
        if (null == contextRef || null == contextRef.get()) {
            contextRef = new WeakReference<>(context.getApplicationContext());
        }
        if (referenceInProgress) {
            return;
        }
        referenceInProgress = true;
        // The reference is saved whether or not the SDK is initialized, so a later
        // startCampaignCheck still finds it in checkGoogleCampaign.
        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(context, "sp_campaign_cache");
        sharedPrefHelper.saveString("google_campaign_reference", reference);
        // Reports now only when initialization is done and no Google check is pending; otherwise
        // the stored reference waits for the next check.
        if (WASdkProperties.getInstance().isInitialized() && null != context && !isInProgress(CampaignSource.GOOGLE)) {
            checkGoogleCampaign(context);
        }
        // Reset right after the synchronous part, since checkGoogleCampaign only queues the
        // network work.
        referenceInProgress = false;
    }

    /**
     * Loads each preference whose key starts with "deeplink_type_" and holds a String back into a
     * map. This happens only while the memory cache is empty, so normally once per process;
     * malformed JSON entries are skipped with a stack trace.
     */
    private void loadCachedDeeplinks(Context context) {
        if (deeplinkCache.isEmpty()) {
            WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "sp_campaign_cache");
            Map<String, ?> cacheAll = sharedPrefHelper.getAll();
            if (null != cacheAll && !cacheAll.isEmpty()) {
                for (Map.Entry<String, ?> entry : cacheAll.entrySet()) {
                    if (entry.getKey().startsWith("deeplink_type_") && entry.getValue() instanceof String) {
                        try {
                            // Values come back as org.json types; keys whose values were null were
                            // never written by cacheDeeplink, so they are absent here.
                            JSONObject cachedJson = new JSONObject((String) entry.getValue());
                            Iterator<String> keys = cachedJson.keys();
                            Map<String, Object> cachedParams = new HashMap<>();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                cachedParams.put(key, cachedJson.opt(key));
                            }
                            deeplinkCache.put(entry.getKey(), cachedParams);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void checkOrganicCampaign(final Context context) {
        if (isInProgress(CampaignSource.ORGANIC)) {
            return;
        }
        markInProgress(CampaignSource.ORGANIC);
        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "sp_campaign_cache");
        // is_first_launch defaults to true when it has never been written.
        boolean isFirstLaunch = sharedPrefHelper.getBoolean("is_first_launch", true);
        if (isFirstLaunch) {
            // Cleared before the report is queued, so a failed first-launch report is retried only
            // through the deeplink cache and the handler replay, never as a fresh first launch.
            sharedPrefHelper.saveBoolean("is_first_launch", false);
            reportCampaign(context, CampaignSource.ORGANIC, 0, buildCampaignParams(context, CampaignSource.ORGANIC, null));
        } else {
            // A pending replay message means a failed report is already scheduled; finishing here
            // leaves the retry to handleMessage instead of sending twice.
            if (handler.hasMessages(0, CampaignSource.ORGANIC)) {
                markFinished(CampaignSource.ORGANIC);
            } else {
                String key = "deeplink_type_" + CampaignSource.ORGANIC.value;
                if (deeplinkCache.containsKey(key)) {
                    // Attempt -1 makes reportCampaign skip the immediate retries, so a failed
                    // replay goes straight back to the cache with a new delay.
                    reportCampaign(context, CampaignSource.ORGANIC, -1, deeplinkCache.get(key));
                } else {
                    markFinished(CampaignSource.ORGANIC);
                }
            }
        }
    }

    /**
     * Decision order: already sent, replay pending, cached failed params, then a referrer stored
     * by onGoogleReferenceReceived. With none of these, nothing is sent.
     */
    private void checkGoogleCampaign(final Context context) {
        if (isInProgress(CampaignSource.GOOGLE)) {
            return;
        }
        markInProgress(CampaignSource.GOOGLE);
        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "sp_campaign_cache");
        boolean isSent = sharedPrefHelper.getBoolean(googleSentFlagKey, false);
        if (isSent) {
            markFinished(CampaignSource.GOOGLE);
        } else {
            if (handler.hasMessages(0, CampaignSource.GOOGLE)) {
                markFinished(CampaignSource.GOOGLE);
            } else {
                String key = "deeplink_type_" + CampaignSource.GOOGLE.value;
                if (deeplinkCache.containsKey(key)) {
                    reportCampaign(context, CampaignSource.GOOGLE, -1, deeplinkCache.get(key));
                } else {
                    String googleReference = sharedPrefHelper.getString("google_campaign_reference", "");
                    if (StringUtil.isEmpty(googleReference)) {
                        markFinished(CampaignSource.GOOGLE);
                    } else {
                        // A fresh referrer starts at attempt 0, which allows up to three immediate
                        // retries.
                        reportCampaign(context, CampaignSource.GOOGLE, 0, buildCampaignParams(context, CampaignSource.GOOGLE, googleReference));
                    }
                }
            }
        }
    }

    /**
     * Same decision order as the Google check, except that the last step asks the Facebook core
     * component for a deferred app link instead of reading preferences.
     */
    private void checkFacebookCampaign(final Context context) {
        if (isInProgress(CampaignSource.FACEBOOK)) {
            return;
        }
        markInProgress(CampaignSource.FACEBOOK);
        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(context, "sp_campaign_cache");
        boolean isSent = sharedPrefHelper.getBoolean(facebookSentFlagKey, false);
        if (isSent) {
            markFinished(CampaignSource.FACEBOOK);
        } else if (handler.hasMessages(0, CampaignSource.FACEBOOK)) {
            markFinished(CampaignSource.FACEBOOK);
        } else {
            String key = "deeplink_type_" + CampaignSource.FACEBOOK.value;
            if (deeplinkCache.containsKey(key)) {
                reportCampaign(context, CampaignSource.FACEBOOK, -1, deeplinkCache.get(key));
            } else {
                // Without a Facebook core component nothing can be fetched, so the check ends
                // here.
                if (WASdkProperties.getInstance().isComponentSupported("FACEBOOK", "CORE")) {
                    WAICore core = (WAICore) WAComponentFactory.createComponent("FACEBOOK", "CORE");
                    if (null == core) {
                        markFinished(CampaignSource.FACEBOOK);
                    } else {
                        // The fetch runs on the executor, and FacebookLinkCallback later reports
                        // or calls markFinished, so the in-progress flag stays set until then.
                        WAExecutor.getInstance().addExecTask(new FacebookLinkTask(this, core, context));
                    }
                } else {
                    markFinished(CampaignSource.FACEBOOK);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what 0 is handled: it carries the CampaignSource whose failed report was cached.
        // Returning false for other messages lets the Handler fall back to its own handleMessage.
        switch (msg.what) {
            case 0:
                Context context = contextRef.get();
                if (null != context) {
                    CampaignSource source;
                    if (null != msg.obj && msg.obj instanceof CampaignSource) {
                        source = (CampaignSource) msg.obj;
                        String key = "deeplink_type_" + source.value;
                        Map<String, Object> cachedParams = deeplinkCache.get(key);
                        // Replay is skipped if a later success has cleared the cache entry, or if
                        // a check for that source is already running.
                        if (null != cachedParams && !isInProgress(source)) {
                            markInProgress(source);
                            reportCampaign(context, source, -1, cachedParams);
                        }
                    }
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Queues one HTTP attempt on the executor. attemptCount 0 marks a fresh report, and failures
     * retry at once with 1, 2 and 3, so up to four requests go out before the params are cached
     * and a replay is scheduled. Replays pass -1, which fails the 0..2 check, so a single failure
     * caches at once. The params map is changed in place and reused across retries.
     */
    final void reportCampaign(final Context context, final CampaignSource source, final int attemptCount, final Map<String, Object> params) {
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                // The advertising ID lookup runs here on the executor thread, only while the map
                // has no adsId; retries and reloaded cached maps usually already carry it.
                if (!params.containsKey("adsId")) {
                    params.put("adsId", fetchGoogleAdvertisingId(context));
                }

                // These values are written on every attempt, overwriting any cached copies with
                // the current SDK settings.
                params.put("sdkId", WASdkProperties.getInstance().getSdkId());
                params.put("sdkVer", SdkVersion.VERSION);
                params.put("os", WASdkProperties.getInstance().getOS());
                params.put("clientId", WASdkProperties.getInstance().getClientId());
                params.put("appId", WASdkProperties.getInstance().getSdkAppId());
                params.put("appKey", WASdkProperties.getInstance().getSdkAppKey());

                params.put("sdkType", "android");
                params.put("runPlatform", "android");

                // Signature input: values joined in this fixed order with no separator. A missing
                // key appends "null" through StringBuilder.append(Object). appKey is part of the
                // input but is removed from the posted fields.
                StringBuilder signStrBuilder = new StringBuilder();
                signStrBuilder.append(params.get("sdkId"));
                signStrBuilder.append(params.get("sdkVer"));
                signStrBuilder.append(params.get("sdkType"));
                signStrBuilder.append(params.get("os"));
                signStrBuilder.append(params.get("osVersion"));
                signStrBuilder.append(params.get("runPlatform"));
                signStrBuilder.append(params.get("systemVersion"));
                signStrBuilder.append(params.get("clientId"));
                signStrBuilder.append(params.get("appId"));
                signStrBuilder.append(params.get("appKey"));
                signStrBuilder.append(params.get("appVersion"));
                signStrBuilder.append(params.get("deeplinkType"));
                signStrBuilder.append(params.get("deeplink"));
                signStrBuilder.append(params.get("language"));
                signStrBuilder.append(params.get("carrier"));
                signStrBuilder.append(params.get("wifi"));
                signStrBuilder.append(params.get("imei"));
                signStrBuilder.append(params.get("mac"));
                signStrBuilder.append(params.get("idfa"));
                signStrBuilder.append(params.get("idfv"));
                signStrBuilder.append(params.get("adsId"));
                signStrBuilder.append(params.get("androidId"));
                signStrBuilder.append(params.get("deviceName"));
                signStrBuilder.append(params.get("deviceType"));
                signStrBuilder.append(params.get("model"));
                // cpsChannel is present only when a channel was configured; when absent it adds
                // nothing to the string.
                if (params.containsKey("cpsChannel")) {
                    signStrBuilder.append(params.get("cpsChannel"));
                }

                Object extInfoObj = params.get("extInfo");
                // extInfo is appended as "" when missing, unlike the other fields.
                signStrBuilder.append(extInfoObj == null ? "" : extInfoObj);

                String sign = null;
                try {
                    // If MD5 is unavailable, sign stays null and osign is put as null.
                    sign = WAUtil.getMD5Hex(signStrBuilder.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(SdkConstants.TAG, "WACampaignHelper--Campaign report/Get sign string failed: " + LogUtil.getStackTrace(e));
                }
                LogUtil.d(SdkConstants.TAG, "WACampaignHelper--Campaign report/sign:" + sign);

                // The TreeMap copy sorts the posted fields by key and leaves params untouched, so
                // appKey is still there for signing on a retry.
                SortedMap<String, Object> combineParams = new TreeMap<>();
                combineParams.putAll(params);
                combineParams.remove("appKey");
                combineParams.put("osign", sign);

                HttpResult<String> httpResult;
                try {
                    httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/event/install/first_launch.do", combineParams);
                    String responseJson = httpResult.getResponseData();
                    LogUtil.d(SdkConstants.TAG, "WACampaignHelper--Campaign report/response data:" + responseJson);
                    // Success needs both HTTP 200 and a body code of 200; any other combination
                    // counts as a failure.
                    if (200 == httpResult.getResponseCode()) {
                        JSONObject responseObject = new JSONObject(responseJson);
                        int responseCode = responseObject.optInt("code");
                        String responseMessage = responseObject.optString("msg");
                        if (200 == responseCode) {
                            LogUtil.i(SdkConstants.TAG, "WACampaignHelper--Campaign report/success: " + responseMessage);
                            WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(context, "sp_campaign_cache");
                            // On success: set the persisted sent flag, drop the Google referrer so
                            // it is not reported again, clear the cached failure and release the
                            // source.
                            switch (source) {
                                case ORGANIC:
                                    sharedPrefHelper.saveBoolean(organicSentFlagKey, true);
                                    break;
                                case GOOGLE:
                                    sharedPrefHelper.saveBoolean(googleSentFlagKey, true);
                                    sharedPrefHelper.remove("google_campaign_reference");
                                    break;
                                case FACEBOOK:
                                    sharedPrefHelper.saveBoolean(facebookSentFlagKey, true);
                                    break;
                                default:
                                    break;
                            }
                            clearCachedDeeplink(context, source);
                            markFinished(source);
                        } else {
                            // Retry bound: with attemptCount 2 the next call gets 3, and a failure
                            // at 3 falls through to caching.
                            if (attemptCount >= 0 && attemptCount <= 2) {
                                reportCampaign(context, source, attemptCount + 1, params);
                            } else {
                                cacheDeeplink(context, source, params);
                                // 600000 ms is ten minutes. The message carries the source so
                                // handleMessage can look up its cache entry.
                                handler.sendMessageDelayed(handler.obtainMessage(0, source), 600000);
                                markFinished(source);
                            }
                        }
                    } else {
                        // A non-200 body that is not JSON throws JSONException and is handled by
                        // the catch below, under the same retry rules.
                        JSONObject responseObject = new JSONObject(responseJson);
                        int responseCode = responseObject.optInt("code");
                        String responseMessage = responseObject.optString("msg");
                        LogUtil.e(SdkConstants.TAG, "WACampaignHelper--Campaign report/error code: " + responseCode + " message:" + responseMessage);
                        if (attemptCount >= 0 && attemptCount <= 2) {
                            reportCampaign(context, source, attemptCount + 1, params);
                        } else {
                            cacheDeeplink(context, source, params);
                            handler.sendMessageDelayed(handler.obtainMessage(0, source), 600000);
                            markFinished(source);
                        }
                    }
                } catch (IOException | JSONException httpE) {
                    LogUtil.e(SdkConstants.TAG, "WACampaignHelper--Campaign report/exception: " + LogUtil.getStackTrace(httpE));
                    if (attemptCount >= 0 && attemptCount <= 2) {
                        reportCampaign(context, source, attemptCount + 1, params);
                    } else {
                        cacheDeeplink(context, source, params);
                        handler.sendMessageDelayed(handler.obtainMessage(0, source), 600000);
                        markFinished(source);
                    }
                }
            }
        });
    }

    /**
     * Maps each source to its flag. The flags are plain fields that the calling thread, executor
     * tasks and the handler thread all read and write.
     */
    private boolean isInProgress(CampaignSource source) {
        boolean result = false;
        switch (source) {
            case ORGANIC:
                result = organicInProgress;
                break;
            case GOOGLE:
                result = googleInProgress;
                break;
            case FACEBOOK:
                result = facebookInProgress;
                break;
            default:
                break;
        }
        return result;
    }

    private void markInProgress(CampaignSource source) {
        switch (source) {
            case ORGANIC:
                organicInProgress = true;
                break;
            case GOOGLE:
                googleInProgress = true;
                break;
            case FACEBOOK:
                facebookInProgress = true;
                break;
            default:
                break;
        }
    }

    /**
     * Package-private so FacebookLinkCallback can release the Facebook guard.
     */
    void markFinished(CampaignSource source) {
        switch (source) {
            case ORGANIC:
                organicInProgress = false;
                break;
            case GOOGLE:
                googleInProgress = false;
                break;
            case FACEBOOK:
                facebookInProgress = false;
                break;
            default:
                break;
        }
    }

    /**
     * Stores the failed params in memory and as JSON in preferences under the same key. putOpt
     * leaves out null values, so a map reloaded by loadCachedDeeplinks lacks those keys; they
     * still read as null when signed.
     */
    private void cacheDeeplink(Context context, CampaignSource source, Map<String, Object> params) {
        if (null != params && null != source) {
            String deeplinkParamKey = "deeplink_type_" + source.value;
            deeplinkCache.put(deeplinkParamKey, params);
            JSONObject paramJson = new JSONObject();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                try {
                    paramJson.putOpt(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "sp_campaign_cache");
            sharedPrefHelper.saveString(deeplinkParamKey, paramJson.toString());
        }
    }

    /**
     * Removes both copies, so neither startCampaignCheck nor a pending replay resends a reported
     * source.
     */
    private void clearCachedDeeplink(Context context, CampaignSource source) {
        String deeplinkParamKey = "deeplink_type_" + source.value;
        deeplinkCache.remove(deeplinkParamKey);
        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(context, "sp_campaign_cache");
        if (sharedPrefHelper.contains(deeplinkParamKey)) {
            sharedPrefHelper.remove(deeplinkParamKey);
        }
    }

    /**
     * Builds the full device and app parameter set for a new report; param becomes the deeplink
     * value, or "" when null, as in the organic case. Each call consumes a new sendSeq from
     * nextSendSeq.
     */
    Map<String, Object> buildCampaignParams(Context context, CampaignSource source, String param) {
        String clientId = WACoreProxy.getClientId(context);
        PackageManager packageManager = context.getPackageManager();

        String appVersion = "";
        try {
            // versionName stays "" if the package lookup fails.
            appVersion = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String carrierName = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        NetworkInfo network = WANetworkManager.getInstance().getCurrentNetwork();
        // 0: no network, 1: wifi, 2: other network
        int wifi = 0;
        if (null != network) {
            // A type of 1 is ConnectivityManager.TYPE_WIFI; any other connected type maps to 2.
            wifi = 1 == network.getType() ? 1 : 2;
        }

        String channel = WASdkProperties.getInstance().getChannel();

        Map<String, Object> params = new HashMap<>();
        params.put("sdkId", WASdkProperties.getInstance().getSdkId());
        params.put("sdkVer", SdkVersion.VERSION);
        params.put("sdkType", "android");
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("osVersion", WAUtil.getClientOsVersion());
        params.put("runPlatform", "android");
        params.put("systemVersion", WAUtil.getClientOsVersionName());
        params.put("clientId", clientId);
        params.put("appId", WASdkProperties.getInstance().getSdkAppId());
        params.put("appKey", WASdkProperties.getInstance().getSdkAppKey());
        params.put("appVersion", appVersion);
        params.put("deeplinkType", source.value);
        params.put("deeplink", null == param ? "" : param);
        params.put("language", WAUtil.getCurrentLanguage(context));
        params.put("carrier", carrierName);
        params.put("wifi", wifi);
        params.put("imei", WAUtil.getDeviceId(context));
        params.put("mac", WAUtil.getMac(context));
        params.put("idfa", "");
        params.put("idfv", "");
        params.put("androidId", WAUtil.getAndroidId(context));
        params.put("deviceName", WAUtil.getDeviceName());
        params.put("deviceType", WAUtil.getDeviceType());
        params.put("deviceBrand", WAUtil.getClientBrand());
        params.put("model", WAUtil.getClientModel());
        // cpsChannel is present only when a channel is configured, which matches the optional
        // append in the signature.
        if (!StringUtil.isEmpty(channel)) {
            params.put("cpsChannel", channel);
        }

        // extInfo is a JSON string, not a nested object, so it is signed and posted as plain text.
        String deviceInfoCaching = buildDeviceInfoJson(context);
        params.put("extInfo", deviceInfoCaching);

        int sendSeq = nextSendSeq(context);
        params.put("sendSeq", sendSeq);
        return params;
    }

    /**
     * Collects extra device fields into a JSON string. Any exception stops the filling and the
     * fields added so far are returned; putOpt leaves out null values.
     */
    private String buildDeviceInfoJson(Context context) {
        JSONObject deviceInfoJson = new JSONObject();
        try {
            deviceInfoJson.putOpt("osVersion", WAUtil.getClientOsVersion());
            deviceInfoJson.putOpt("osVersionName", WAUtil.getClientOsVersionName());
            deviceInfoJson.putOpt("board", WAUtil.getClientBoard());
            deviceInfoJson.putOpt("device", WAUtil.getClientDevice());
            deviceInfoJson.putOpt("buildId", WAUtil.getClientBuildId());
            deviceInfoJson.putOpt("brand", WAUtil.getClientBrand());
            deviceInfoJson.putOpt("model", WAUtil.getClientModel());
            deviceInfoJson.putOpt("storageSize", WAUtil.getStorageSize(context));
            deviceInfoJson.putOpt("sysBootTime", WAUtil.getClientBuildTime());
            deviceInfoJson.putOpt("countryCode", WAUtil.getCurrentCountryCode());
            deviceInfoJson.putOpt("language", WAUtil.getCurrentLanguage(context));
            deviceInfoJson.putOpt("deviceName", WAUtil.getDeviceName());
            deviceInfoJson.putOpt("simOperator", WAUtil.getSimOperator(context));
        } catch (Exception e) {
            LogUtil.e(SdkConstants.TAG, LogUtil.getStackTrace(e));
        }
        return deviceInfoJson.toString();
    }

    /**
     * Returns the stored counter and saves the next value: the first call returns 1 and stores 2,
     * and the next returns 2. synchronized on the instance keeps concurrent builds from getting
     * the same number.
     */
    private synchronized int nextSendSeq(Context context) {
        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "sp_campaign_cache");
        int currentSeq = sharedPrefHelper.getInt("send_seq", 1);
        sharedPrefHelper.saveInt("send_seq", currentSeq + 1);
        return currentSeq;
    }

    /**
     * Returns "" when the Google core component is not supported or cannot be created.
     */
    private String fetchGoogleAdvertisingId(Context context) {
        if (WASdkProperties.getInstance().isComponentSupported("GOOGLE", "CORE")) {
            WAICore googleCore = (WAICore) WAComponentFactory.createComponent("GOOGLE", "CORE");
            if (null != googleCore) {
                return googleCore.getGGAdvertisingId(context);
            }
        }
        return "";
    }

    /**
     * The int value is sent as deeplinkType and forms the preference keys; for example, FACEBOOK
     * gives "send_flag_1" and "deeplink_type_1". Changing a value would orphan flags and caches
     * already stored.
     */
    enum CampaignSource {
        ORGANIC(0),
        FACEBOOK(1),
        GOOGLE(2);

        private int value = 0;

        CampaignSource(int value) {
            this.value = value;
        }
    }
}
