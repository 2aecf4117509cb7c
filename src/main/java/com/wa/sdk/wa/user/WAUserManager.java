/*
 * Logs a user in against the SDK server and refreshes the session token, using AsyncTasks that
 * build a signed, sorted parameter map, POST it and map the JSON reply onto a WALoginResult. init
 * must run first, because it sets the weak application Context and the WALoginSession that
 * performLogin and both task callbacks read and write. performLogin reuses the cached user id and
 * token only when the platform matches the last login. LoginTask then sends the request off the
 * main thread and, in onPostExecute, saves the session, tracks the login, flushes pending pay
 * reports and notifies the callback and the registered observers. refreshToken resends the stored
 * id and token and saves the new token only if the current SDK user id still matches.
 */
package com.wa.sdk.wa.user;

import android.content.Context;
import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObservable;
import com.wa.sdk.user.observer.WAUserObserver;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.pay.PayReportCache;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class WAUserManager {
    /**
     * Observers added through addObserver receive login results and logout notices for the
     * lifetime of this manager.
     */
    private final WAUserObservable observable;
    /**
     * Holds the most recent LoginTask; each performLogin call replaces it without cancelling the
     * previous task.
     */
    protected LoginTask loginTask;
    /**
     * Null until init runs; performLogin dereferences it directly, while refreshToken checks it
     * and reports an error instead.
     */
    protected WALoginSession loginSession;
    /**
     * Holds the application Context weakly; when it has been cleared, the task callbacks skip
     * tracking and pay reporting.
     */
    protected WeakReference<Context> contextRef;
    /**
     * Set once by init; later init calls only restore a cleared context reference.
     */
    protected boolean initialized;

    public WAUserManager() {
        this.observable = new WAUserObservable();
        this.initialized = false;
    }

    /**
     * Replaces the reference only when it is missing or cleared, so an existing live reference
     * wins over the argument.
     */
    protected void ensureContext(Context context) {
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<>(context.getApplicationContext());
        }
    }

    /**
     * The first call stores the application context and creates the session; repeat calls keep the
     * existing session untouched.
     */
    public void init(Context context) {
        if (initialized) {
            ensureContext(context);
            return;
        }
        contextRef = new WeakReference<>(context.getApplicationContext());
        loginSession = new WALoginSession(context);
        initialized = true;
    }

    /**
     * Inner (non-static) class, so it reads contextRef, loginSession and observable of the
     * enclosing manager.
     */
    protected class LoginTask extends AsyncTask<String, Integer, WALoginResult> {
        // 回调监听
        private WACallback<WALoginResult> callback;

        public LoginTask(WACallback<WALoginResult> callback) {
            this.callback = callback;
        }

        @Override
        protected WALoginResult doInBackground(String... strings) {
            WALoginResult result = new WALoginResult();
            // 请求参数判断
            if (strings == null || strings.length < 2){
                result.setCode(400);
                result.setMessage("Parameters error");
                LogUtil.e(SdkConstants.TAG, "WASdkLogin--Parameters error");
                return result;
            }
            // 默认参数值
            String invalidUserId = strings[0];
            String invalidToken = strings[1];
            String platform = strings[2];
            String cpsChannel = WASdkProperties.getInstance().getChannel();
            // Indices 3 to 6 fall back to empty strings when absent, so every key below still gets
            // a value.
            String platformUserId = strings.length > 3 ? strings[3] : "";
            String platformToken = strings.length > 4 ? strings[4] : "";
            String devInfo = strings.length > 5 ? (StringUtil.isEmpty(strings[5]) ? "" : strings[5]) : "";
            String extraInfo = strings.length > 6 ? strings[6] : "";

            // 提交参数签名
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(WASdkProperties.getInstance().getSdkAppId());
            stringBuilder.append(WASdkProperties.getInstance().getSdkAppKey());
            stringBuilder.append(WASdkProperties.getInstance().getLoginFlowType());
            stringBuilder.append(SdkVersion.VERSION);
            stringBuilder.append("android");
            stringBuilder.append(WASdkProperties.getInstance().getClientId());
            stringBuilder.append("android");
            stringBuilder.append("android");
            stringBuilder.append(platform);
            stringBuilder.append("");
            stringBuilder.append(platformToken);
            String useData = WASdkProperties.getInstance().getUserFlag();
            // A non-empty user flag takes precedence; the cached credentials are signed only
            // without a flag and when both are non-empty. Example: flag "", id "u1", token "t1"
            // appends "t1u1".
            if (useData != null && !"".equals(useData)) {
                stringBuilder.append(useData);
            } else if(!StringUtil.isEmpty(invalidUserId) && !StringUtil.isEmpty(invalidToken)){
                stringBuilder.append(invalidToken);
                stringBuilder.append(invalidUserId);
            }
            if (!StringUtil.isEmpty(cpsChannel)) {
                stringBuilder.append(cpsChannel);
            }
            // If hashing throws NoSuchAlgorithmException, sign stays null and is still logged and
            // sent as osign.
            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(stringBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.TAG, "WASdkLogin--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(SdkConstants.TAG, "WASdkLogin--sign:" + sign);

            // 提交数据
            SortedMap<String, String> sortedMap = new TreeMap<String, String>();
            sortedMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            sortedMap.put("clientId", WASdkProperties.getInstance().getClientId());
            sortedMap.put("os", WASdkProperties.getInstance().getOS());
            sortedMap.put("sdkVer", SdkVersion.VERSION);
            // The flow type is sent as its string form, matching how it was appended to the
            // signature.
            sortedMap.put("bindType", String.valueOf(WASdkProperties.getInstance().getLoginFlowType()));
            sortedMap.put("sdkType", "android");
            sortedMap.put("runPlatform", "android");
            sortedMap.put("gamePlatform", "android");
            sortedMap.put("platform", platform);
            sortedMap.put("requestFrom", "");
            sortedMap.put("puserId", platformUserId);
            sortedMap.put("accessToken", platformToken);
            // Same precedence as the signature: userFlag replaces the userId and ghwToken pair.
            if (useData != null && !"".equals(useData)) {
                sortedMap.put("userFlag", useData);
            } else if (!StringUtil.isEmpty(invalidUserId) && !StringUtil.isEmpty(invalidToken)) {
                sortedMap.put("userId", invalidUserId);
                sortedMap.put("ghwToken", invalidToken);
            }
            if (!StringUtil.isEmpty(cpsChannel)) {
                sortedMap.put("cpsChannel", cpsChannel);
            }
            sortedMap.put("extInfo", devInfo);
            sortedMap.put("extra", extraInfo);
            sortedMap.put("osign", sign);

            // HTTP POST请求
            HttpResult<String> httpResult;
            int code;
            String message;
            String responseData;
            JSONObject jsonObject;
            try {
                // 请求登录接口 - POST
                httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG,
                        WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v12/init.do",
                        sortedMap);
                responseData = httpResult.getResponseData();
                // Http请求成功
                if (200 == httpResult.getResponseCode()) {
                    jsonObject = new JSONObject(responseData);
                    code = jsonObject.optInt("code");
                    message = jsonObject.optString("msg");
                    result.setCode(code);
                    // 200:接口请求成功
                    if (200 == code) {
                        message = StringUtil.isEmpty(message) ? "Get data success" : message;
                        result.setMessage(message);
                        result.setUserId(jsonObject.optString("userId"));
                        result.setToken(jsonObject.optString("token"));
                        // When the caller gave no platform user id, the server's puserId is used.
                        result.setPlatformUserId(StringUtil.isEmpty(platformUserId) ? jsonObject.optString("puserId") : platformUserId);
                        result.setPlatformToken(platformToken);
                        result.setPlatform(platform);
                        // Both flags arrive as 0/1 ints; a missing key reads as 0 and so as false.
                        result.setBindMobile(1 == jsonObject.optInt("isBindMobile", 0));
                        result.setFirstLogin(1 == jsonObject.optInt("isFirstLogin", 0));

                        // 补充数据
                        if (jsonObject.has("userRealNameStatus")) {
                            result.setUserRealNameStatus(jsonObject.optInt("userRealNameStatus"));
                        }

                        if (jsonObject.has("age")) {
                            result.setAge(jsonObject.optInt("age"));
                        }

                        if (jsonObject.has("gameAddiction")) {
                            result.setGameAddiction(jsonObject.optInt("gameAddiction"));
                        }

                        if (jsonObject.has("isBindAccount")) {
                            result.setIsBindAccount(jsonObject.optInt("isBindAccount"));
                        }

                        // The integer userFlag is stored as a string; isBindUser is read only when
                        // userFlag exists.
                        if (jsonObject.has("userFlag")) {
                            result.setUserFlag(jsonObject.optInt("userFlag") + "");
                            result.setBindUser(jsonObject.optBoolean("isBindUser"));
                        }

                        // 游客登录且未绑定账号时，标记为游客账号
                        if ("GUEST".equals(platform) && result.getIsBindAccount() == 0) {
                            result.setIsGuestAccount(1);
                        }
                    } else {
                        message = StringUtil.isEmpty(message) ? "Http request error: " + code : message;
                        result.setMessage(message);
                    }
                } else {
                    // A non-200 HTTP reply is still parsed as JSON for its code and msg; a parse
                    // failure falls to the catch below.
                    jsonObject = new JSONObject(responseData);
                    code = jsonObject.optInt("code");
                    message = jsonObject.optString("msg");
                    result.setCode(code);
                    message = StringUtil.isEmpty(message) ? "http request error: " + code : message;
                    result.setMessage(message);
                }
            } catch (Exception e) {
                // Any exception, including a JSON parse error, becomes code 400 with the exception
                // text as message.
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(SdkConstants.TAG, "WASdkLogin--error: " + LogUtil.getStackTrace(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(WALoginResult loginResult) {
            super.onPostExecute(loginResult);
            // A cancelled task delivers nothing to the callback or the observers.
            if (isCancelled()) {
                return;
            }
            // Any result code other than 200 is treated as a failure.
            if (200 != loginResult.getCode()) {
                // 上报登录状态
                Context context = contextRef != null ? contextRef.get() : null;
                if (context != null) {
                    // The failure code is reported as a string.
                    LoginTrack.getInstance().ghwPostWingLogin(context, loginResult.getCode() + "");
                }
                if (callback != null) {
                    callback.onError(loginResult.getCode(), loginResult.getMessage(), null, null);
                }
                // Observers receive 400 for every failure, while the callback above gets the
                // actual code.
                observable.notifyLoginResult(400, loginResult.getMessage(), loginResult);
            } else {
                // 保存用户登录数据
                loginSession.saveLoginData(loginResult);
                WASdkProperties.getInstance().setUserId(loginResult.getUserId());
                Context context = contextRef != null ? contextRef.get() : null;
                if (context != null) {
                    WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_login").build();
                    event.track(context);
                    // PayReportCache is initialised with the context before reportOrders; both are
                    // skipped when the context is gone.
                    PayReportCache.getInstance().init(context);
                    PayReportCache.getInstance().reportOrders();
                }
                if (callback != null) {
                    callback.onSuccess(200, loginResult.getMessage(), loginResult);
                }
                observable.notifyLoginResult(200, loginResult.getMessage(), loginResult);
            }
        }
    }


    /**
     * Same as performLogin with an empty extra value.
     */
    public void login(String platform,
                      String platformUserId,
                      String platformToken,
                      WACallback<WALoginResult> loginCallback,
                      String devInfo) {
        this.performLogin(platform, platformUserId, platformToken, loginCallback, devInfo, "");
    }

    /**
     * Clears the SDK properties and the session, then notifies observers; no server request is
     * made.
     */
    public void logout2(){
        WASdkProperties.getInstance().logout();
        if (loginSession != null){
            loginSession.reset();
        }
        observable.notifyLogout();
    }

    /**
     * Requires init. Example: the last login used "GUEST" and this one uses "GUEST", so the cached
     * id and token are sent; switching to another platform clears the stored WA data and sends
     * empty strings.
     */
    public void performLogin(String platform,
                             String platformUserId,
                             String platformToken,
                             WACallback<WALoginResult> loginCallback,
                             String devInfo,
                             String extra) {
        String userId, token;
        if (platform.equals(loginSession.getLoginPlatform())){
            userId = loginSession.getUserId();
            token = loginSession.getToken();
        }else {
            loginSession.resetWALoginData();
            userId = "";
            token = "";
        }
        loginTask = new LoginTask(loginCallback);
        // A platform user id or token reported as empty is normalised to ""; devInfo and extra
        // pass through unchanged.
        loginTask.execute(userId, token, platform,
                StringUtil.isEmpty(platformUserId) ? "" : platformUserId,
                StringUtil.isEmpty(platformToken) ? "" : platformToken,
                devInfo, extra);
    }

    /**
     * Duplicate registrations are ignored.
     */
    void addObserver(WAUserObserver observer) {
        if (!observable.containsObserver(observer)) {
            observable.registerObserver(observer);
        }
    }

    /**
     * Unregisters only an observer that is currently registered.
     */
    void removeObserver(WAUserObserver observer) {
        if (observable.containsObserver(observer)) {
            observable.unregisterObserver(observer);
        }
    }


    public void refreshToken(WACallback<WALoginResult> loginCallback){
        // Before init, the callback gets error 400 and no task starts.
        if (loginSession == null){
            if (loginCallback != null){
                loginCallback.onError(400, "SDK uninitialized error.", null, null);
            }
            return;
        }
        String userId = loginSession.getUserId();
        String token = loginSession.getToken();
        // The stored id and token are sent as they are, without an emptiness check here.
        new RefreshTokenTask(loginCallback).execute(userId, token);
    }


    /**
     * Same request pattern as LoginTask, but with its own signature order and endpoint, and no
     * observer notifications.
     */
    protected class RefreshTokenTask extends AsyncTask<String, Integer, WALoginResult> {
        private WACallback<WALoginResult> callback;

        public RefreshTokenTask(WACallback<WALoginResult> callback) {
            this.callback = callback;
        }

        @Override
        protected WALoginResult doInBackground(String... strings) {
            WALoginResult result = new WALoginResult();
            if (strings == null || strings.length < 2) {
                result.setCode(400);
                result.setMessage("Parameters error");
                LogUtil.e(SdkConstants.TAG, "WASdkLogin--Parameters error");
                return result;
            }

            // 默认参数值
            String invalidUserId = strings[0];
            String invalidToken = strings[1];

            // 提交参数签名
            StringBuilder stringBuilder = new StringBuilder();
            // Signature order: OS, two "android" markers, app id, app key, SDK version, client id,
            // token, user id.
            stringBuilder.append(WASdkProperties.getInstance().getOS());
            stringBuilder.append("android");
            stringBuilder.append("android");
            stringBuilder.append(WASdkProperties.getInstance().getSdkAppId());
            stringBuilder.append(WASdkProperties.getInstance().getSdkAppKey());
            stringBuilder.append(SdkVersion.VERSION);
            stringBuilder.append(WASdkProperties.getInstance().getClientId());
            stringBuilder.append(invalidToken);
            stringBuilder.append(invalidUserId);

            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(stringBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.TAG, "WASdkLogin--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(SdkConstants.TAG, "WASdkLogin--sign:" + sign);

            // 提交数据
            SortedMap<String, String> sortedMap = new TreeMap<String, String>();
            sortedMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            sortedMap.put("clientId", WASdkProperties.getInstance().getClientId());
            sortedMap.put("os", WASdkProperties.getInstance().getOS());
            sortedMap.put("sdkVer", SdkVersion.VERSION);
            // The refresh sends the stored credentials under the same userId and ghwToken keys
            // that login uses.
            sortedMap.put("userId", invalidUserId);
            sortedMap.put("ghwToken", invalidToken);
            sortedMap.put("osign", sign);
            sortedMap.put("sdkType", "android");
            sortedMap.put("runPlatform", "android");

            // HTTP POST请求
            HttpResult<String> httpResult;
            int code;
            String message;
            String responseData;
            JSONObject jsonObject;
            try {
                // 请求刷新Token接口 - POST
                httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG,
                        WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v3/refresh_token.do",
                        sortedMap);
                responseData = httpResult.getResponseData();
                // Http请求成功
                if (200 == httpResult.getResponseCode()) {
                    jsonObject = new JSONObject(responseData);
                    code = jsonObject.optInt("code");
                    message = jsonObject.optString("msg");
                    result.setCode(code);
                    // The request's user id is echoed into the result so onPostExecute can compare
                    // it with the current user.
                    result.setUserId(invalidUserId);
                    // 200:接口请求成功
                    if (200 == code) {
                        message = StringUtil.isEmpty(message) ? "Refresh token success" : message;
                        result.setMessage(message);
                        // The new token is read from "ghwToken", not from "token" as in login.
                        result.setToken(jsonObject.optString("ghwToken"));
                    } else {
                        message = StringUtil.isEmpty(message) ? "Refresh token error: " + code : message;
                        result.setMessage(message);
                    }
                } else {
                    jsonObject = new JSONObject(responseData);
                    code = jsonObject.optInt("code");
                    message = jsonObject.optString("msg");
                    result.setCode(code);
                    message = StringUtil.isEmpty(message) ? "Refresh token error: " + code : message;
                    result.setMessage(message);
                }
            } catch (Exception e) {
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(SdkConstants.TAG, "WASdkLogin--Refresh token error: " + LogUtil.getStackTrace(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(WALoginResult loginResult) {
            super.onPostExecute(loginResult);
            if (isCancelled()) {
                return;
            }
            if (200 != loginResult.getCode()) {
                if (callback != null) {
                    callback.onError(loginResult.getCode(), loginResult.getMessage(), null, null);
                }
            } else if(WASdkProperties.getInstance().getUserId().equals(loginResult.getUserId())){
                // 保存用户登录数据
                loginSession.saveWALoginData(loginResult.getUserId(), loginResult.getToken());
                if (callback != null) {
                    callback.onSuccess(200, loginResult.getMessage(), loginResult);
                }
            } else {
                if (callback != null) {
                    callback.onError(400, "Refresh token error: userId changed", null, null);
                }
            }
        }
    }



    /**
     * Returns null before init.
     */
    public WALoginSession getLoginSession(){
        return loginSession;
    }

}
