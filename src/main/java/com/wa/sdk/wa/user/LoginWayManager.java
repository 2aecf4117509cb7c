/*
 * Keeps the list of login ways the server offers and starts logins through the inherited user
 * manager. fetchLoginWays runs a LoginWayTask on the SDK executor. The task signs and posts a
 * request, parses the platforms and preloads each logo. Then, on the main thread, it replaces the
 * cache read by getLoginWays and hasLoginWay and calls back. A new fetch cancels a running one,
 * whose callback then gets onCancel instead of a result. init starts a callback-less fetch only
 * while not yet initialized, and login refuses to run until the manager is initialized.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.common.utils.ImageUtils;
import com.wa.sdk.wa.user.logintype.LoginType;
import com.wa.sdk.wa.user.logintype.LoginTypeResult;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginWayManager extends WAUserManager {
    /**
     * Lazily created singleton; getInstance creates it under the class lock, so concurrent first
     * calls share one instance.
     */
    private static LoginWayManager instance;
    /**
     * Maps platform name to login way, kept in insertion order so getLoginWays yields the ways in
     * the order the server listed them; only cacheLoginWays writes it.
     */
    private final Map<String, LoginType> loginWays;
    /**
     * Most recent fetch task, kept so the next fetch can cancel it.
     */
    private LoginWayTask loginWayTask = null;

    public static LoginWayManager getInstance() {
        synchronized (LoginWayManager.class) {
            if (instance == null) {
                instance = new LoginWayManager();
            }
            return instance;
        }
    }

    private LoginWayManager() {
        this.loginWays = new LinkedHashMap<>();
    }

    public void fetchLoginWays(WACallback<LoginTypeResult> callback) {
        // Cancelling the earlier task leaves only the newest fetch to deliver a result, and the
        // old callback receives onCancel; in AsyncTask, cancelling a task that already completed
        // has no effect.
        if (loginWayTask != null && !loginWayTask.isCancelled()) {
            loginWayTask.cancel(true);
        }
        loginWayTask = new LoginWayTask(callback);
        loginWayTask.executeOnExecutor(WAExecutor.getInstance().getExecutorService());
    }

    public void resetLastLoginPlatform() {
        // Does nothing when there is no login session yet.
        if (loginSession == null) {
            return;
        }
        loginSession.resetLastLoginPlatform();
    }

    public Collection<LoginType> getLoginWays() {
        // LinkedHashMap.values is a live view, so a later successful fetch changes what a caller
        // holding this collection sees.
        return loginWays.values();
    }

    @Override
    public void init(Context context) {
        // Runs only while initialized is still false: it tracks the event and starts a fetch with
        // no callback, whose result only fills the cache; the base init runs afterwards in every
        // case.
        if (!this.initialized) {
            WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_initiated_login_way").build();
            event.track(context);
            fetchLoginWays(null);
        }
        super.init(context);
    }

    public void login(Activity activity, WACallback<WALoginResult> callback, String extras) {
        if (!initialized) {
            LogUtil.e(SdkConstants.TAG, "WASdkUser--Sdk uninitialized!");
            if (callback != null) {
                callback.onError(400, "Sdk uninitialized", null, null);
            }
            return;
        }
        ensureContext(activity);
        // Without usable extras the login goes out as GUEST with an empty user id and token, and
        // the raw extras passed through unchanged.
        String loginPlatform = "GUEST";
        String puserId = "";
        String tokenCode = "";
        String ext = extras;
        // Extras may request a login with the app's own account
        if (!StringUtil.isEmpty(extras)) {
            try {
                JSONObject jsonObject = new JSONObject(extras);
                // Example: extras
                // {"appSelfLogin":true,"puserId":"u1","accessToken":"t1","extInfo":"x"} log in as
                // APPSELF with user id u1, token t1 and extras x; if appSelfLogin is false or
                // absent, the GUEST defaults stay.
                if (jsonObject.optBoolean("appSelfLogin")) {
                    loginPlatform = "APPSELF";
                    puserId = jsonObject.optString("puserId");
                    tokenCode = jsonObject.optString("accessToken");
                    ext = jsonObject.optString("extInfo");
                }
            } catch (JSONException e) {
                // A malformed extras string is only logged; the login still proceeds as GUEST with
                // the raw string as extras.
                LogUtil.e(SdkConstants.TAG, "" + LogUtil.getStackTrace(e));
            }
        }
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(activity, loginPlatform);
        login(loginPlatform, puserId, tokenCode, callback, ext);
    }

    public boolean hasLoginWay(String platform) {
        return loginWays.containsKey(platform);
    }

    private void cacheLoginWays(Collection<LoginType> loginTypes) {
        // A null collection leaves the cache as it is, while an empty one clears it. If two
        // entries share a platform, the later value wins but keeps the first one's position, since
        // LinkedHashMap keeps insertion order on re-insert.
        if (loginTypes == null) {
            return;
        }
        loginWays.clear();
        for (LoginType loginType : loginTypes) {
            loginWays.put(loginType.getPlatform(), loginType);
        }
    }

    /**
     * doInBackground builds the result off the main thread; onPostExecute or onCancelled then
     * deliver it on the main thread.
     */
    private class LoginWayTask extends AsyncTask<String, Integer, LoginTypeResult> {
        private WACallback<LoginTypeResult> callback;

        public LoginWayTask(WACallback<LoginTypeResult> callback) {
            this.callback = callback;
        }

        @Override
        protected LoginTypeResult doInBackground(String... params) {
            LoginTypeResult loginTypeResult = new LoginTypeResult();
            StringBuilder signStr = new StringBuilder();
            // Sign input is the app id, app key, SDK version, OS, the literal android twice and
            // the client id, joined with no separators in exactly this order; its MD5 hex is sent
            // as osign.
            signStr.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(SdkVersion.VERSION)
                    .append(WASdkProperties.getInstance().getOS())
                    .append("android")
                    .append("android")
                    .append(WASdkProperties.getInstance().getClientId());
            LogUtil.d(SdkConstants.TAG, "WASdkLogin type--sign string built");
            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(signStr.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.TAG, "WASdkLogin type--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(SdkConstants.TAG, "WASdkLogin type--sign:" + sign);

            // TreeMap keeps the parameters sorted by key name.
            SortedMap<String, String> paramsMap = new TreeMap<>();
            paramsMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            paramsMap.put("clientId", WASdkProperties.getInstance().getClientId());
            paramsMap.put("os", WASdkProperties.getInstance().getOS());
            paramsMap.put("runPlatform", "android");
            paramsMap.put("sdkVer", SdkVersion.VERSION);
            paramsMap.put("sdkType", "android");
            paramsMap.put("osign", sign);
            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v4/login_way.do", paramsMap);
                String data = httpResult.getResponseData();
                LogUtil.d(SdkConstants.TAG, "WASdkLogin type--response data:" + data);
                // Two status levels are checked, the HTTP code and the code field of the JSON
                // body; both must be 200 before any login ways are read.
                if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    loginTypeResult.setCode(code);
                    if (HttpURLConnection.HTTP_OK == code) {
                        if (StringUtil.isEmpty(msg)) {
                            msg = "Get data success";
                        }
                        loginTypeResult.setMessage(msg);

                        // size is stored as the server sent it and is not compared with the number
                        // of entries in data.
                        int size = jsonObject.optInt("size", 0);
                        loginTypeResult.setSize(size);
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject loginTypeObj = jsonArray.optJSONObject(i);
                                if (loginTypeObj != null) {
                                    String platform = loginTypeObj.optString("platform");
                                    // Entries without a platform name are skipped, so they neither
                                    // reach the cache nor get a logo preload.
                                    if (!StringUtil.isEmpty(platform)) {
                                        String logoUrl = loginTypeObj.optString("logoUrl");
                                        loginTypeResult.addLoginType(new LoginType(platform, logoUrl));
                                        this.preloadLogo(contextRef, platform, logoUrl);
                                    }
                                }
                            }
                        }
                    } else {
                        if (StringUtil.isEmpty(msg)) {
                            msg = "Http request error: " + code;
                        }
                        loginTypeResult.setMessage(msg);
                    }
                } else {
                    // A non-200 HTTP reply is still parsed as JSON. The body's code is replaced by
                    // 400, with the body's msg or a message naming the body's code. Example: HTTP
                    // 500 with {"code":503} and no msg gives code 400 and message http request
                    // error: 503.
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    loginTypeResult.setCode(code);
                    loginTypeResult.setCode(400);
                    if (StringUtil.isEmpty(msg)) {
                        msg = "http request error: " + code;
                    }
                    loginTypeResult.setMessage(msg);
                }
            } catch (Exception e) {
                // Network failures and unparsable bodies, such as a non-JSON error page, end here
                // as code 400 with the exception's text.
                loginTypeResult.setCode(400);
                loginTypeResult.setMessage(e.toString());
                LogUtil.e(SdkConstants.TAG, "WASdkLogin type--error: " + LogUtil.getStackTrace(e));
            }
            return loginTypeResult;
        }

        private void preloadLogo(WeakReference<Context> contextRef, final String platform, final String logoUrl) {
            // Returns silently when no context is held; a missing logo URL is only logged, and the
            // load outcome is only logged, never affecting the fetch result.
            if (contextRef == null || contextRef.get() == null) {
                return;
            }
            LogUtil.v(SdkConstants.TAG, "start preload " + platform + " platform image ..." + logoUrl);
            if (!StringUtil.isEmpty(logoUrl)) {
                ImageUtils.preloadImage(contextRef.get(), logoUrl, new ImageUtils.ImageLoadCallback() {
                    @Override
                    public void success() {
                        LogUtil.v(SdkConstants.TAG, "preload " + platform + " platform image success:" + logoUrl);
                    }

                    @Override
                    public void fail(Exception e) {
                        LogUtil.v(SdkConstants.TAG, "preload " + platform + " platform image fail url:" + logoUrl);
                    }
                });
            } else {
                LogUtil.v(SdkConstants.TAG, "preload " + platform + " platform image fail: logoUrl is NULL");
            }
        }

        @Override
        protected void onPostExecute(LoginTypeResult loginTypeResult) {
            super.onPostExecute(loginTypeResult);
            // Only code 200 counts as success: the number of parsed ways is tracked, the cache
            // replaced, then the callback runs. On failure -1 is tracked and the cache keeps its
            // previous ways.
            if (HttpURLConnection.HTTP_OK == loginTypeResult.getCode()) {
                if (contextRef != null) {
                    LoginTrack.getInstance().ghwPostLoginWay(contextRef.get(), "" + loginTypeResult.getData().size());
                }
                cacheLoginWays(loginTypeResult.getData());
                if (callback != null) {
                    callback.onSuccess(loginTypeResult.getCode(), loginTypeResult.getMessage(), loginTypeResult);
                }
            } else {
                if (contextRef != null) {
                    LoginTrack.getInstance().ghwPostLoginWay(contextRef.get(), "-1");
                }
                if (callback != null) {
                    callback.onError(loginTypeResult.getCode(), loginTypeResult.getMessage(), loginTypeResult, null);
                }
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute for a cancelled task, so it reports
         * onCancel instead of a result, and the cache is left untouched.
         */
        @Override
        protected void onCancelled(LoginTypeResult loginTypeResult) {
            super.onCancelled(loginTypeResult);
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    public void queryCertificationInfo(Activity activity, WACallback<WACertificationInfo> callback) {
        // Does nothing at all when callback is null; age and real-name status come from a new
        // WALoginSession built on the activity, and any exception while reading them becomes error
        // 400.
        if (null != callback) {
            try {
                WALoginSession loginSession = new WALoginSession(activity);
                WACertificationInfo certificationInfo = new WACertificationInfo();
                certificationInfo.setAge(loginSession.getAge());
                certificationInfo.setUserRealNameStatus(loginSession.getUserRealNameStatus());
                callback.onSuccess(200,"success",certificationInfo);
            } catch (Exception e) {
                callback.onError(400,"call queryUserCertificationInfo error",null,null);
            }
        }
    }
}
