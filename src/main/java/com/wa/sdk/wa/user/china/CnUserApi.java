/*
 * Sends phone-number account requests (validation codes, password updates, sign-in, code checks,
 * mobile binding, token sign-in) as signed HTTP POSTs, and turns a login response into a stored
 * login result. Each public request method fills an ordered map, adds the shared SDK fields and an
 * osign hash (through buildSignedParams or its own signature string), and hands the map to a
 * RequestTask. The task posts it to the configured base URL plus a versioned path, folds HTTP
 * status, body code and exceptions into a WAResult, and reports it on the caller's callback.
 * parseLoginResult writes the parsed login into the inherited login session and the
 * WASdkProperties user id.
 */
package com.wa.sdk.wa.user.china;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.user.WAUserManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CnUserApi extends WAUserManager {
    /**
     * Lazily created by getInstance and shared by every caller.
     */
    private static CnUserApi INSTANCE;

    /**
     * Each request method builds one of these and calls execute() with no arguments, so
     * doInBackground works only from the fields set in the constructor.
     */
    private class RequestTask extends AsyncTask<String, Void, WAResult<String>> {
        /**
         * Relative endpoint such as "/v3/send_validate_code.do", appended to the SDK base URL when
         * the request runs.
         */
        private String path = null;
        private HashMap<String, Object> params = null;
        private WACallback<WAResult<String>> callback = null;

        public RequestTask(String path, HashMap<String, Object> params, WACallback<WAResult<String>> callback) {
            this.path = path;
            this.params = params;
            this.callback = callback;
        }

        /**
         * Runs off the main thread and always returns a non-null WAResult. The result code is the
         * body's "code" field whenever the body parses, whatever the HTTP status, and the raw body
         * is kept as data only on success.
         */
        @Override
        protected WAResult<String> doInBackground(String... strings) {
            WAResult<String> result = new WAResult<String>();
            String baseURL = WASdkProperties.getInstance().getSdkRequestBaseUrl();

            baseURL += path;
            try {
                HttpResult<String> response = HttpRequest.httpPostRequest(SdkConstants.TAG, baseURL, params);
                String jsonStr = response.getResponseData();

                // A non-200 HTTP status still goes through JSON parsing below, so a server error
                // body with its own code and msg reaches the caller.
                if (HttpURLConnection.HTTP_OK == response.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // optInt gives 0 when "code" is absent, so a 200 response without a code field
                    // ends up as an error with message "Http request error: 0".
                    int responseCode = jsonObject.optInt("code");

                    String msg = jsonObject.optString("msg");
                    result.setCode(responseCode);
                    // Only a body code of 200 counts as success; the full JSON string is stored so
                    // callers can pass it to parseLoginResult.
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        if (TextUtils.isEmpty(msg)) {
                            msg = "Get data success";
                        }
                        result.setMessage(msg);
                        result.setData(jsonStr);

                    } else {
                        if (TextUtils.isEmpty(msg)) {
                            msg = "Http request error: " + responseCode;
                        }
                        result.setMessage(msg);
                    }
                } else {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int responseCode = jsonObject.optInt("code");

                    String msg = jsonObject.optString("msg");
                    result.setCode(responseCode);
                    if (TextUtils.isEmpty(msg)) {
                        msg = "http request error: " + responseCode;
                    }
                    result.setMessage(msg);

                }

            } catch (IOException e) {
                // Fixed codes tell the failure kinds apart: -402 for I/O failures, 500 for a body
                // that is not JSON (including a non-JSON error page), 400 with the exception text
                // for anything else.
                result.setCode(-402);
                result.setMessage("Network error");

            } catch (JSONException e) {
                result.setCode(500);
                result.setMessage("Server error");

            } catch (Exception e) {
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(SdkConstants.TAG, "WASdkCNUser--error: " + LogUtil.getStackTrace(e));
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
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Routes the result to exactly one callback method: onCancel when cancelled, onError for
         * any code other than 200, otherwise onSuccess. A null callback makes the request
         * fire-and-forget.
         */
        @Override
        protected void onPostExecute(WAResult<String> result) {
            if (null != callback) {
                if (isCancelled()) {
                    callback.onCancel();
                } else {

                    if (null == result) {
                        callback.onError(400, "Http request error.", null, null);
                    } else if (result.getCode() != HttpURLConnection.HTTP_OK) {
                        // The failed WAResult is passed along so the caller can still read its
                        // code and message.
                        callback.onError(result.getCode(), result.getMessage(), result, null);

                    } else {
                        callback.onSuccess(result.getCode(), result.getMessage(), result);
                    }
                }
            }
        }
    }

    private CnUserApi() {
    }

    /**
     * Creation is guarded by the class lock so concurrent first calls still share one instance.
     */
    public static CnUserApi getInstance() {
        synchronized (CnUserApi.class) {
            if (null == INSTANCE) {
                INSTANCE = new CnUserApi();
            }
        }
        return INSTANCE;
    }

    /**
     * The returned task lets the caller cancel the request. Insertion order matters because
     * buildSignedParams appends values in map order, so the signed string here is phoneNum,
     * sendType, "android", "android" after the base fields.
     */
    public AsyncTask sendValidateCode(String phoneNum, int sendType, WACallback<WAResult<String>> callback) {
        String path = "/v3/" + "send_validate_code.do";
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("mobile", phoneNum);
        params.put("sendType", sendType);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");

        RequestTask task = new RequestTask(path, buildSignedParams(params), callback);
        task.execute();
        return task;
    }

    /**
     * optType and validateCode are sent as given, and isUpgrade is mapped to bindType (true gives
     * 2, false gives 1).
     */
    public AsyncTask updatePassword(String userName, String phoneNum, String pwd, String code, int optType, boolean isUpgrade, WACallback<WAResult<String>> callback) {
        String path = "/v4/" + "update_pwd.do";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        // Replacing null or empty with "" keeps the signature from containing the text "null",
        // which StringBuffer.append writes for a null value.
        if (StringUtil.isEmpty(userName)) userName = "";
        params.put("userName", userName);
        if (StringUtil.isEmpty(phoneNum)) phoneNum = "";
        params.put("mobile", phoneNum);
        try {
            // The password is sent only as its getMD5Hex digest. If hashing throws, the "password"
            // entry is left out and so is missing from the signature as well.
            pwd = WAUtil.getMD5Hex(pwd);
            params.put("password", pwd);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.TAG, "WASdkCNUser--" + LogUtil.getStackTrace(e));
        }
        params.put("validateCode", code);
        params.put("optType", optType);
        params.put("bindType", isUpgrade ? 2 : 1);

        RequestTask task = new RequestTask(path, buildSignedParams(params), callback);
        task.execute();
        return task;
    }

    public AsyncTask signIn(String phoneNum, String pwd, String code, boolean isUpgrade, WACallback<WAResult<String>> callback) {
        String path = "/v5/" + "sign_in.do";
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("userName", phoneNum);
        try {
            // Password and validation code are each added only when non-empty, so one call can
            // sign in either by password or by code, and the signed string contains only the
            // fields actually present.
            if (!StringUtil.isEmpty(pwd)) {
                pwd = WAUtil.getMD5Hex(pwd);
                params.put("password", pwd);
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.TAG, "WASdkCNUser--" + LogUtil.getStackTrace(e));
        }

        if (!StringUtil.isEmpty(code)) {
            params.put("validateCode", code);
        }
        params.put("bindType", isUpgrade ? 2 : 1);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        RequestTask task = new RequestTask(path, buildSignedParams(params), callback);
        task.execute();
        return task;
    }

    /**
     * Builds its own signature instead of using buildSignedParams because the signed order differs
     * from the map order: app id, app key, SDK version, the two platform strings, client id, then
     * phone, code and optCode.
     */
    public AsyncTask validateCode(String phoneNum, String code, int optCode, WACallback<WAResult<String>> callback) {
        String path = "/v2/" + "validate_code.do";
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

        String sdkVer = SdkVersion.VERSION;
        String clientId = WASdkProperties.getInstance().getClientId();
        String appID = WASdkProperties.getInstance().getSdkAppId();
        String sdkID = WASdkProperties.getInstance().getSdkAppKey();

        params.put("mobile", phoneNum);
        params.put("validateCode", code);
        params.put("sendType", optCode);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");

        params.put("sdkVer", sdkVer);
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("clientId", clientId);
        params.put("appId", appID);

        // Reordering these appends changes the hash, so it must match the order the server checks.
        StringBuffer signStr = new StringBuffer();
        signStr.append(appID)
                .append(sdkID)
                .append(sdkVer)
                .append("android").append("android")
                .append(clientId)
                .append(phoneNum)
                .append(code)
                .append(optCode);
        String oSign = "";
        try {
            oSign = WAUtil.getMD5Hex(signStr.toString());
            params.put("osign", oSign);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.TAG, "WAUserDao--" + LogUtil.getStackTrace(e));
        }

        // The map is passed as is, already holding the base fields and osign.
        RequestTask task = new RequestTask(path, params, callback);
        task.execute();
        return task;
    }

    /**
     * Signs and sends the current userId from WASdkProperties and the login platform from the
     * shared session, so it expects an earlier login to have set both.
     */
    public AsyncTask bindMobile(String userName, String phoneNum, String pwd, String code, int optCode, boolean isUpgrade, WACallback<WAResult<String>> callback) {
        String path = "/v4/" + "bind_wa_account.do";
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

        // The same substitution is used in the signature below so both sides agree on an empty
        // user name.
        params.put("userName", StringUtil.isEmpty(userName) ? "" : userName);

        params.put("mobile", phoneNum);
        try {
            if (!StringUtil.isEmpty(pwd)) {
                // pwd is reassigned to its digest, so the signature below hashes the digest rather
                // than the plain password; a null pwd is signed as "".
                pwd = WAUtil.getMD5Hex(pwd);
                params.put("password", pwd);
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.TAG, "WAUserDao--" + LogUtil.getStackTrace(e));
        }
        params.put("sendType", optCode);
        int bindType = isUpgrade ? 2 : 1;
        params.put("bindType", bindType);
        params.put("validateCode", code);
        String userId = WASdkProperties.getInstance().getUserId();
        params.put("userId", userId);
        String platform = getInstance().getLoginSession().getLoginPlatform();
        params.put("platform", platform);
        String runPlatform = "android";
        String gamePlatform = "android";
        params.put("runPlatform", runPlatform);
        params.put("gamePlatform", gamePlatform);

        String sdkVer = SdkVersion.VERSION;
        String clientId = WASdkProperties.getInstance().getClientId();
        String appID = WASdkProperties.getInstance().getSdkAppId();
        String sdkID = WASdkProperties.getInstance().getSdkAppKey();

        params.put("sdkVer", sdkVer);
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("clientId", clientId);
        params.put("appId", appID);

        StringBuffer signStr = new StringBuffer();
        // Signed order: app id, app key, SDK version, client id, both platforms, user name, phone,
        // password, optCode, bindType, code, userId, platform. It differs from the map order, so
        // any new field must be added in both places consistently.
        signStr.append(appID)
                .append(sdkID)
                .append(sdkVer)
                .append(clientId)
                .append(runPlatform)
                .append(gamePlatform)
                .append(StringUtil.isEmpty(userName) ? "" : userName)
                .append(phoneNum)
                .append(null == pwd ? "" : pwd)
                .append(optCode)
                .append(bindType)
                .append(code)
                .append(userId)
                .append(platform);
        String oSign = "";
        try {
            oSign = WAUtil.getMD5Hex(signStr.toString());
            params.put("osign", oSign);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.TAG, "bindMobile--" + LogUtil.getStackTrace(e));
        }

        RequestTask task = new RequestTask(path, params, callback);
        task.execute();
        return task;
    }

    /**
     * Sends the given value as the only request field "ghwToken", so the signed string is the four
     * base values followed by it.
     */
    public AsyncTask fastSignIn(String phoneNum, WACallback<WAResult<String>> callback) {
        String path = "/v3/" + "fast_sign_in.do";
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("ghwToken", phoneNum);

        RequestTask task = new RequestTask(path, buildSignedParams(params), callback);
        task.execute();
        return task;
    }

    /**
     * Returns null on malformed JSON without saving anything. Otherwise it saves the result to the
     * session and sets the SDK user id even when the body code is not 200.
     */
    public WALoginResult parseLoginResult(String platform, String jsonData) {

        try {
            JSONObject jo = new JSONObject(jsonData);

            WALoginResult result = new WALoginResult();
            result.setCode(jo.optInt("code"));
            result.setMessage(jo.optString("msg"));
            result.setPlatform(platform);
            result.setUserId(jo.optString("userId"));
            result.setToken(jo.optString("token"));
            // Flags default to 0 when absent, so a missing field reads as false.
            result.setBindMobile(1 == jo.optInt("isBindMobile", 0));
            result.setFirstLogin(1 == jo.optInt("isFirstLogin", 0));
            // These three fields are set only when present, leaving WALoginResult's own defaults
            // for older responses.
            if (jo.has("userRealNameStatus")) {
                result.setUserRealNameStatus(jo.optInt("userRealNameStatus"));
            }
            if (jo.has("age")) {
                result.setAge(jo.optInt("age"));
            }
            if (jo.has("gameAddiction")) {
                result.setGameAddiction(jo.optInt("gameAddiction"));
            }
            loginSession.saveLoginData(result);
            WASdkProperties.getInstance().setUserId(result.getUserId());
            return result;

        } catch (JSONException e) {
            LogUtil.e(SdkConstants.TAG, LogUtil.getStackTrace(e));
        }
        return null;
    }

    /**
     * Signature input is app id, app key, SDK version and client id followed by every data value
     * in insertion order. For sendValidateCode that is
     * appId+key+ver+clientId+phone+sendType+"android"+"android".
     */
    private HashMap<String, Object> buildSignedParams(LinkedHashMap<String, Object> data) {
        String sdkVer = SdkVersion.VERSION;
        String clientId = WASdkProperties.getInstance().getClientId();
        String appID = WASdkProperties.getInstance().getSdkAppId();
        String sdkID = WASdkProperties.getInstance().getSdkAppKey();
        HashMap<String, Object> signParams = new HashMap<>();
        // logic params
        if (null != data) {
            // Base fields are put after the caller's data, so a data entry with the same key (such
            // as "appId") is overwritten here.
            signParams.putAll(data);
        }
        // base params
        signParams.put("sdkVer", sdkVer);
        signParams.put("os", WASdkProperties.getInstance().getOS());
        signParams.put("clientId", clientId);
        signParams.put("appId", appID);
        // build osign
        StringBuffer signStr = new StringBuffer();
        signStr.append(appID).append(sdkID).append(sdkVer).append(clientId);
        if (null != data) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                // Only values are appended, not keys; a null value adds the text "null".
                signStr.append(entry.getValue());
            }
        }
        try {
            // If hashing throws, the map is returned without "osign" and the request is still
            // sent.
            String osign = WAUtil.getMD5Hex(signStr.toString());
            signParams.put("osign", osign);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.TAG, "WAUserDao--" + LogUtil.getStackTrace(e));
        }
        return signParams;
    }
}
