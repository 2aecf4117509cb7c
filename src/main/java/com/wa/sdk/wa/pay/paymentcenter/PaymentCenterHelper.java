/*
 * Fetches a recharge-center short link from the SDK server and either shows it in a full-screen
 * dialog with a copy button or hands it to a caller's callback. Both paths go through requestLink,
 * which gathers login and device values into a key-sorted map, signs them with MD5 over a fixed
 * order of values, and queues submitRequest on WAExecutor. submitRequest resets the shared
 * retryCount, and postWithRetry then posts up to three times and delivers the final result on the
 * activity's UI thread. Type 1 asks for the plain link; type 2, used by the dialog, adds a
 * productId taken from the pay channel.
 */
package com.wa.sdk.wa.pay.paymentcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.LoginWayManager;

import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class PaymentCenterHelper {

    /**
     * Counts posts made for the current request. postWithRetry increments it on every attempt and stops
     * retrying once it reaches 3.
     */
    private int retryCount = 0;
    /**
     * The counter must be reset before the first post. Without the reset, a request after one that
     * ended at 3 would make its first attempt count 4 and give up immediately. retryCount belongs
     * to the instance, so overlapping requests on one helper share it.
     */
    private void submitRequest(Activity activity, SortedMap map, WACallback<WAShortUrlResult> callback) {
        retryCount = 0;
        postWithRetry(activity, map, callback);
    }

    /**
     * 显示充值中心
     *
     * @param activity activity对象
     */
    public void showPaymentCenterDialog(final Activity activity, final WASdkPayChannel channel) {
        final Dialog dialog = new Dialog(activity, R.style.WAActivityTheme);
        View view = View.inflate(activity, R.layout.wa_sdk_layout_payment_center_dialog, null);

        TextView tvPaymentCenterUrl = view.findViewById(R.id.tv_payment_center_url);
        Button btnCopyPaymentCenterUrl = view.findViewById(R.id.btn_copy_payment_center_url);
        ImageButton ibtnPaymentCenterClose = view.findViewById(R.id.ibtn_payment_center_close);

        // The dialog is shown before the link arrives. The copy button starts disabled and grey,
        // and only the success path in fetchPayLink enables it, so an empty URL cannot be copied.
        btnCopyPaymentCenterUrl.setEnabled(false);
        btnCopyPaymentCenterUrl.setBackgroundResource(R.color.wa_sdk_user_manager_btn_disable_color);

        // 设置按钮的点击事件
        btnCopyPaymentCenterUrl.setOnClickListener(v -> copyUrl(tvPaymentCenterUrl, activity, v));
        // Closing only dismisses the dialog; a running link request is not cancelled, and its
        // success callback still writes into these views.
        ibtnPaymentCenterClose.setOnClickListener(v -> closeDialog(dialog, v));

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
            attr.gravity = Gravity.CENTER;
            window.setAttributes(attr);
        }
        dialog.show();

        // Uses type 2, so channel must be non-null, because requestLink calls
        // channel.getWaProductId() for that type.
        fetchPayLink(activity, channel,tvPaymentCenterUrl,btnCopyPaymentCenterUrl);
    }

    /**
     * 通知错误回调
     *
     * @param callback 回调接口
     * @param paymentCenterPayInfoResult 错误信息结果
     */
    private static void notifyError(WACallback<WAShortUrlResult> callback, WAShortUrlResult paymentCenterPayInfoResult) {
        if (callback != null) {
            callback.onError(paymentCenterPayInfoResult.getCode(), paymentCenterPayInfoResult.getMessage(), paymentCenterPayInfoResult, null);
        }
    }

    /**
     * 拷贝充值中心链接
     *
     * @param tvPaymentCenterUrl 充值中心链接TextView
     * @param activity activity对象
     * @param v view对象
     */
    private void copyUrl(TextView tvPaymentCenterUrl, Activity activity, View v) {
        String copyText = tvPaymentCenterUrl.getText().toString();
        copyToClipboard(copyText, activity);
    }

    /**
     * 关闭充值中心dialog
     *
     * @param dialog 悬浮窗dialog
     * @param v 组件view
     */
    private static void closeDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void fetchPayLink(final Activity activity, WASdkPayChannel channel, TextView tvPayLink, Button btnCopy){
        // postWithRetry delivers these callbacks through runOnUiThread, so the view updates below
        // run on the UI thread. On error only a fixed toast appears and the copy button stays
        // disabled; onCancel does nothing.
        requestLink(activity,channel, 2, new WACallback<WAShortUrlResult>() {

            @Override
            public void onSuccess(int code, String message, WAShortUrlResult paymentCenterPayInfoResult) {
                if (tvPayLink != null) {
                    tvPayLink.setText(paymentCenterPayInfoResult.getShortUrl());
                }
                if (btnCopy != null) {
                    btnCopy.setEnabled(true);
                    btnCopy.setBackgroundResource(R.drawable.wa_sdk_selector_user_notice_copy_btn_bg);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(int code, String message, WAShortUrlResult paymentCenterPayInfoResult, Throwable t) {
                ToastUtils.showShortToast(activity, "create pay link error");
            }
        });
    }
    /**
     * 将内容拷贝到设备剪切板
     *
     * @param text 需要拷贝的内容
     */
    private void copyToClipboard(String text, Activity activity) {
        String text2 = "text";
        // Looks up the "copied" text by name in the host app's package at run time, so that string
        // resource must exist there; a missing name yields id 0, which is not a valid resource for
        // the toast.
        int id = activity.getResources().getIdentifier("wa_sdk_copied", "string", activity.getPackageName());

        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText(text2, text);
        cm.setPrimaryClip(mClipData);
        Toast.makeText(activity, id, Toast.LENGTH_SHORT).show();
    }



    public void requestPaymentLink(Activity activity, WACallback<WAShortUrlResult> callback) {
        // The checks run in order and report synchronously on the caller's thread. A closed user
        // center (0) gives 4059, then a user who is not logged in gives -202; only after both
        // checks pass is a type 1 link requested with no channel.
        if(0 == WASdkOnlineParameter.getInstance().getClientParameter().getUserCenterStatusV2()){
            WAShortUrlResult result = new WAShortUrlResult(4059,"User Center Close");
            if (callback != null) callback.onError(result.getCode(), result.getMessage(), result, null);
            return;
        }

        if(!WASdkProperties.getInstance().isLogin()){
            WAShortUrlResult result = new WAShortUrlResult(-202,"Not login yet");
            if (callback != null) callback.onError(result.getCode(), result.getMessage(), result, null);
            return;
        }
        requestLink(activity,null, 1, callback);
    }

    private void requestLink(Activity activity, WASdkPayChannel channel, int type, WACallback<WAShortUrlResult> callback){
        String sdkAppId = WASdkProperties.getInstance().getSdkAppId();
        String sdkAppKey = WASdkProperties.getInstance().getSdkAppKey();
        String uToken = LoginWayManager.getInstance().getLoginSession().getToken();
        String uid = WASdkProperties.getInstance().getUserId();
        String serverID = WASdkProperties.getInstance().getServerId();
        String gameVersion = SdkVersion.VERSION;
        String os = WASdkProperties.getInstance().getOS();
        String clientId = WASdkProperties.getInstance().getClientId();
        String gameUserId = WASdkProperties.getInstance().getGameUserId();
        String gameUserNickName = WASdkProperties.getInstance().getGameUserNickname();
        // TreeMap keeps the keys sorted, so the posted fields go out in alphabetical key order;
        // that order is independent of the fixed order used for the signature below.
        final SortedMap<String, Object> map = new TreeMap<>();

        map.put("sdkVer", gameVersion);
        map.put("sdkType", "android");
        map.put("os", os);
        map.put("runPlatform", "android");
        map.put("gamePlatform", "android");
        map.put("clientId", clientId);
        map.put("appId", sdkAppId);
        map.put("ghwToken", uToken);
        map.put("userId", uid);
        map.put("type", type);
        String productId = "";
        // For type 1, productId stays "", so it is neither sent nor, because signParams skips
        // empty strings, part of the signature.
        if (type == 2) {
            productId = channel.getWaProductId();
            map.put("productId", productId);
        }
        map.put("serverId", serverID);
        map.put("gameUserId", gameUserId);
        map.put("nickName", gameUserNickName);

        // The signature input is these values concatenated in exactly this order, including
        // appKey, which is never sent. Null or empty values are dropped, and type goes in as text
        // such as "1".
        String osign = signParams(sdkAppId, sdkAppKey, gameVersion, "android", os, "android", "android",
                clientId, uToken, uid, ""+type, productId, serverID, gameUserId,gameUserNickName);

        map.put("osign", osign);
        // The post is queued on WAExecutor instead of running here; results come back through the
        // runOnUiThread calls in postWithRetry.
        WAExecutor.getInstance().addExecTask(() -> submitRequest(activity, map,callback));

    }

    private void postWithRetry(Activity activity, SortedMap<String, Object> map, WACallback<WAShortUrlResult> callback) {
        // Counts this attempt before posting, so the check below sees 1 on the first try, 2 on the
        // second and 3 on the third.
        retryCount++;
        WAShortUrlResult result = new WAShortUrlResult();
        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG,
                    WASdkProperties.getInstance().getSdkRequestBaseUrl()
                            + "/v1/link/recharge_center.do", map);

            final int code = httpResult.getResponseCode();
            final String responseData = httpResult.getResponseData();
            final String message = httpResult.getResponseMessage();
            // An empty body becomes code 400 whatever the HTTP status, which counts as a failure
            // and triggers a retry.
            if(TextUtils.isEmpty(responseData)){
                result.setCode(400);
                result.setMessage("http code:"+code+",http msg:"+message+",http data empty :"+responseData);
            }else {
                // With HTTP 200, the JSON "code" decides success later, and optInt gives 0 when
                // that key is absent, so a 200 response without a code still fails. randomCode is
                // stored as the characterId and userCenterInfo as info, while uid comes from local
                // properties rather than the response.
                if (200 == code) {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int resCode = jsonObject.optInt("code");
                    String resMessage  = jsonObject.optString("msg");
                    String shortUrl  = jsonObject.optString("shortUrl","");
                    String randomCode  = jsonObject.optString("randomCode","");
                    String userCenterInfo  = jsonObject.optString("userCenterInfo","");
                    result.setCode(resCode);
                    result.setMessage(resMessage);
                    result.setUid(WASdkProperties.getInstance().getUserId());
                    result.setInfo(userCenterInfo);
                    result.setShortUrl(shortUrl);
                    result.setCharacterId(randomCode);
                } else {
                    // For any other HTTP status the body is still parsed for code and msg; a body
                    // that is not JSON falls into the exception path, which sets 400.
                    JSONObject jsonObject = new JSONObject(responseData);
                    final int resCode = jsonObject.optInt("code");
                    final String resMessage  = jsonObject.optString("msg");
                    result.setCode(resCode);
                    result.setMessage(resMessage);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            // Any exception, including a failed post or a JSON parse error, is reduced to code 400
            // with the exception's message, which may be null.
            result.setCode(400);
            result.setMessage(e.getMessage());
            LogUtil.e(SdkConstants.TAG, "PaymentCenterHelper--error: "+LogUtil.getStackTrace(e));
        }
        // Success means the JSON code equals 200, not the HTTP status. A failure retries at once
        // by recursion, with no delay: attempts 1 and 2 retry and the third failure calls
        // notifyError, so the caller gets one callback after up to three posts.
        if(result.getCode()== 200){
            activity.runOnUiThread(() -> notifySuccess(callback,result));
        }else{
            // 失败时最多请求3次
            if (retryCount >= 3) {
                activity.runOnUiThread(() -> notifyError(callback,result));
            }else {
                postWithRetry(activity, map, callback);
            }
        }
    }

    private static void notifySuccess(WACallback<WAShortUrlResult> callback, WAShortUrlResult paymentCenterPayInfoResult) {
        if (callback != null) callback.onSuccess(paymentCenterPayInfoResult.getCode(),
                paymentCenterPayInfoResult.getMessage(), paymentCenterPayInfoResult);
    }
    //签名参数
    private String signParams(String... params) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String param : params) {
            // Null and empty strings are skipped rather than left as gaps, so each later value
            // moves up in the concatenated string.
            if (!TextUtils.isEmpty(param)) stringBuilder.append(param);
        }
        String md5Hex = "";
        try {
            md5Hex = WAUtil.getMD5Hex(stringBuilder.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.TAG, "PaymentCenterHelper--Get sign string failed: "+LogUtil.getStackTrace(e));
        }
        return md5Hex;
    }
}
