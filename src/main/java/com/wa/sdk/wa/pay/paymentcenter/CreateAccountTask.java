/*
 * Runs the account-creation request that must succeed before a pay short link can be made. It
 * posts the signed params built by PaymentCenterManager.createAccount and turns the reply into a
 * WAUserCenterResult. On code 200 it hands that result straight to requestShortLink on the same
 * thread. Any other outcome posts a RetryAccountTask to the UI thread, which reads this task's
 * fields to start over.
 */
package com.wa.sdk.wa.pay.paymentcenter;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.user.model.WAUserCenterResult;
import com.wa.sdk.wa.SdkConstants;

import java.util.SortedMap;

import org.json.JSONObject;

class CreateAccountTask implements Runnable {

    /**
     * Fields are package-visible because RetryAccountTask reads them to rebuild the same request.
     */
    final PaymentCenterManager paymentCenterManager;
    final SortedMap<String, Object> params;
    final Activity activity;
    final WASdkPayChannel channel;
    final TextView urlView;
    final Button copyButton;

    CreateAccountTask(PaymentCenterManager paymentCenterManager, SortedMap<String, Object> params, Activity activity, WASdkPayChannel channel, TextView urlView, Button copyButton) {
        this.paymentCenterManager = paymentCenterManager;
        this.params = params;
        this.activity = activity;
        this.channel = channel;
        this.urlView = urlView;
        this.copyButton = copyButton;
    }

    @Override
    public void run() {
        WAUserCenterResult result = new WAUserCenterResult();
        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/game/create_winga_account.do", params);
            String resultStr = httpResult.getResponseData();
            // Success needs both an HTTP 200 and a JSON code of 200; a missing code reads as 0 and
            // so leads to the retry path.
            if (200 == httpResult.getResponseCode()) {

                JSONObject resultJson = new JSONObject(resultStr);
                int code = resultJson.optInt("code");
                String resultMsg = resultJson.optString("msg", null);
                result.setCode(code);
                if (200 == code) {
                    // requestShortLink uses the recharge domain, app, server and user names set
                    // here to build the long URL; absent keys become "".
                    result.setMessage(null == resultMsg ? "Get data success" : resultMsg);
                    result.setUserName(resultJson.optString("userName", ""));
                    result.setAppName(resultJson.optString("appName", ""));
                    result.setServerName(resultJson.optString("serverName", ""));
                    result.setRechargeCenterDomain(resultJson.optString("rechargeCenterDomain", ""));
                } else {
                    result.setMessage(null == resultMsg ? "Http request error: " + code : resultMsg);
                }
            } else {

                // A non-200 HTTP reply is still parsed as JSON; if its body is not JSON, the
                // exception handler below sets code 400.
                JSONObject resultJson = new JSONObject(resultStr);
                int code = resultJson.optInt("code");
                String msg = resultJson.optString("msg", null);
                result.setCode(code);
                result.setMessage(msg == null ? ("http request error: " + code) : msg);

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a network or parse failure, leaves code 400, which is not
            // 200 and so leads to a retry.
            result.setCode(400);
            result.setMessage(e.getMessage());
            LogUtil.e(SdkConstants.TAG, "PaymentCenterManager--error: " + LogUtil.getStackTrace(e));
        }
        if (result.getCode() == 200) {
            paymentCenterManager.requestShortLink(activity, result, channel, urlView, copyButton);
        } else {

            // The retry is posted to the UI thread, where RetryAccountTask checks and increments
            // the manager's accountRetryCount before calling createAccount again.
            activity.runOnUiThread(new RetryAccountTask(this));

        }
    }
}
