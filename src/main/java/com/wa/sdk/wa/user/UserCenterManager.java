/*
 * Gives access to the user center: queryUserCenter fetches account data for the logged-in user,
 * and openUserCenter shows a UserCenterDialog filled with that data. Both first check the online
 * client parameter and the login flag. They fail with 4059 when the user center status is 0 and
 * with -202 when no one is logged in. The fetch runs in a UserCenterTask that signs the session
 * token, user id and platform, posts them, and decrypts the returned initial password before
 * reporting on the main thread.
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
import com.wa.sdk.user.model.WAUserCenterResult;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.common.AesHelper;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.pay.PayReportCache;
import com.wa.sdk.wa.user.loginform2.UserCenterDialog;

import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class UserCenterManager {
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static UserCenterManager instance = new UserCenterManager();

    public static UserCenterManager getInstance() {
        return instance;
    }

    private UserCenterManager() {
    }

    public void queryUserCenter(WACallback<WAUserCenterResult> callback) {
        final int status = WASdkOnlineParameter.getInstance().getClientParameter().getUserCenterStatus();
        // Status 0 means the user center is switched off; any other value lets the query go on.
        if (status == 0) {
            WAUserCenterResult userCenterResult = new WAUserCenterResult(4059, "User center close");
            if (null != callback) {
                callback.onError(userCenterResult.getCode(), userCenterResult.getMessage(), userCenterResult, null);
            }
            return;
        }
        if (!WASdkProperties.getInstance().isLogin()) {
            WAUserCenterResult userCenterResult = new WAUserCenterResult(-202, "Not login yet");
            if (null != callback) {
                callback.onError(userCenterResult.getCode(), userCenterResult.getMessage(), userCenterResult, null);
            }
            return;
        }
        // Each call starts its own task through AsyncTask.execute rather than the SDK executor,
        // and earlier tasks are not cancelled.
        new UserCenterTask(callback).execute();
    }

    public void openUserCenter(Context context, final WACallback<WAUserCenterResult> callback) {
        final int status = WASdkOnlineParameter.getInstance().getClientParameter().getUserCenterStatus();
        if(status == 0){
            WAUserCenterResult userCenterResult = new WAUserCenterResult(4059,"User center close");
            if(null != callback){
                callback.onError(userCenterResult.getCode(),userCenterResult.getMessage(),userCenterResult,null);
            }
            return ;
        }
        if (!WASdkProperties.getInstance().isLogin()) {
            WAUserCenterResult userCenterResult = new WAUserCenterResult(-202, "Not login yet");
            if (null != callback) {
                callback.onError(userCenterResult.getCode(), userCenterResult.getMessage(), userCenterResult, null);
            }
            return;
        }

        // The dialog is shown in its loading state before the query starts, so progress is visible
        // while the request runs.
        final UserCenterDialog dialog = new UserCenterDialog(context);
        dialog.setOnCancelListener(new UserCenterDialog.DialogCancelListener() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        dialog.show();
        dialog.load();
        // The caller's callback is never told of success; it hears only of a query error or of the
        // user cancelling the dialog. queryUserCenter repeats the status and login checks.
        queryUserCenter(new WACallback<WAUserCenterResult>() {
            @Override
            public void onSuccess(int code, String msg, WAUserCenterResult data) {
                // success to query user data
                dialog.setUserCenterData(data.getUserCenterInfo(), data.getUserName(), data.getPassword(), data.getRechargeCenterDomain());
                dialog.finishLoading();
                // A delayed pay report is scheduled only after the user center data has loaded.
                PayReportCache.getInstance().scheduleDelayedReport();
            }

            @Override
            public void onError(int code, String msg, WAUserCenterResult data, Throwable ex) {
                // fail to query user data
                dialog.dismiss();
                if (callback != null) {
                    callback.onError(code, msg, data, null);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private class UserCenterTask extends AsyncTask<Void, Void, WAUserCenterResult> {
        private WACallback<WAUserCenterResult> callback;

        public UserCenterTask(WACallback<WAUserCenterResult> callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected WAUserCenterResult doInBackground(Void... params) {
            WAUserCenterResult userCenterResult = new WAUserCenterResult();
            String appId = WASdkProperties.getInstance().getSdkAppId();
            // Token and platform come from LoginWayManager's login session and are read before the
            // try block below.
            String token = LoginWayManager.getInstance().getLoginSession().getToken();
            String userId = WASdkProperties.getInstance().getUserId();
            String platform = LoginWayManager.getInstance().getLoginSession().getLoginPlatform();
            String serverId = WASdkProperties.getInstance().getServerId();

            StringBuilder signStr = new StringBuilder();
            // Sign input is the app id, app key, SDK version, android, OS, android twice, client
            // id, token, user id and platform, then the server id when present, joined with no
            // separators; this order differs from the sorted parameter order.
            signStr.append(appId)
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(SdkVersion.VERSION)
                    .append("android")
                    .append(WASdkProperties.getInstance().getOS())
                    .append("android")
                    .append("android")
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(token)
                    .append(userId)
                    .append(platform);
            // A server id that is empty or _unknown is left out of both the sign and the
            // parameters, so the two stay consistent.
            if (!StringUtil.isEmpty(serverId) && !"_unknown".equals(serverId)) {
                signStr.append(serverId);
            }

            // If MD5 is unavailable, the request is sent with an empty osign.
            String sign = "";
            try {
                sign = WAUtil.getMD5Hex(signStr.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.TAG, "WAUserNoticeDialog--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            SortedMap<String, String> paramsMap = new TreeMap<>();
            paramsMap.put("sdkVer", SdkVersion.VERSION);
            paramsMap.put("sdkType", "android");
            paramsMap.put("os", WASdkProperties.getInstance().getOS());
            paramsMap.put("runPlatform", "android");
            paramsMap.put("gamePlatform", "android");
            paramsMap.put("appId", appId);
            paramsMap.put("clientId", WASdkProperties.getInstance().getClientId());
            paramsMap.put("ghwToken", token);
            paramsMap.put("userId", userId);
            paramsMap.put("platform", platform);
            if (!StringUtil.isEmpty(serverId) && !"_unknown".equals(serverId)) {
                paramsMap.put("serverId", serverId);
            }
            paramsMap.put("osign", sign);
            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/game/create_winga_account.do", paramsMap);
                String data = httpResult.getResponseData();
                // Both the HTTP code and the body's code must be 200 before any user data is read.
                if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    userCenterResult.setCode(code);
                    if (HttpURLConnection.HTTP_OK == code) {
                        if (StringUtil.isEmpty(msg)) {
                            msg = "Get data success";
                        }
                        userCenterResult.setMessage(msg);
                        userCenterResult.setUserCenterInfo(jsonObject.optString("userCenterInfo", ""));
                        userCenterResult.setUserName(jsonObject.optString("userName", ""));
                        String encryptedPwd = jsonObject.optString("initialPassword", "");
                        userCenterResult.setAppName(jsonObject.optString("appName", ""));
                        userCenterResult.setServerName(jsonObject.optString("serverName", ""));
                        userCenterResult.setRechargeCenterDomain(jsonObject.optString("rechargeCenterDomain", ""));
                        // AesHelper is initialised with null before every decryption.
                        AesHelper.init(null);
                        String decryptPwd = "";
                        // Only a non-empty value other than the literal text null is decrypted,
                        // with the user id as the first argument; otherwise the password stays
                        // empty.
                        if (encryptedPwd != null && !"null".equals(encryptedPwd) && !"".equals(encryptedPwd)) {
                            decryptPwd = AesHelper.decrypt(userId, encryptedPwd);
                        }
                        userCenterResult.setPassword(decryptPwd);

                    } else {
                        if (StringUtil.isEmpty(msg)) {
                            msg = "Http request error: " + code;
                        }
                        userCenterResult.setMessage(msg);
                    }
                } else {
                    // For a non-200 HTTP reply the body's own code is kept. Example: HTTP 500 with
                    // {"code":501} gives code 501, and message http request error: 501 when msg is
                    // empty.
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    userCenterResult.setCode(code);
                    if (StringUtil.isEmpty(msg)) {
                        msg = "http request error: " + code;
                    }
                    userCenterResult.setMessage(msg);
                }
            } catch (Exception e) {
                // Request and parsing failures report 400 with the exception message, which may be
                // null.
                userCenterResult.setCode(400);
                userCenterResult.setMessage(e.getMessage());
                LogUtil.e(SdkConstants.TAG, "WAUserNoticeDialog--error: " + LogUtil.getStackTrace(e));
            }
            return userCenterResult;
        }

        @Override
        protected void onPostExecute(WAUserCenterResult result) {

            // Only code 200 is success; any other code, from the server or the 400 set on failure,
            // goes to onError.
            if (result.getCode() == 200) {
                if (null != callback) {
                    callback.onSuccess(result.getCode(), result.getMessage(), result);
                }

            } else {
                if (null != callback) {
                    callback.onError(result.getCode(), result.getMessage(), result, null);
                }
            }

        }
    }
}
