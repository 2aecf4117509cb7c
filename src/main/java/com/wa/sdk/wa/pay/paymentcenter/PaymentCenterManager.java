/*
 * Shows a full-screen dialog with a pay short link for one pay channel and gets that link through
 * two signed server calls. showPaymentCenterDialog disables the copy button and calls
 * createAccount, which signs the request and queues a CreateAccountTask. On success that task
 * calls requestShortLink, which builds a long recharge URL, exchanges it for a short one and posts
 * the result to the main thread. Failures loop back to createAccount, bounded by two counters held
 * on this instance that accumulate across calls.
 */
package com.wa.sdk.wa.pay.paymentcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.user.model.WAUserCenterResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.user.LoginWayManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 创建游戏支付链接管理类
 */
public class PaymentCenterManager {

    /**
     * Package-visible so RetryAccountTask can read and increment it; starting at 0 and retrying
     * while it is at most 3 allows four account retries before the error toast.
     */
    int accountRetryCount = 0;

    /**
     * Counts link failures the same way: values 0 to 3 each trigger a new createAccount, so the
     * fifth failure in a row shows the error toast.
     */
    private int linkRetryCount = 0;

    /**
     * 显示 winga 支付中心支付短链接对话框
     *
     * @param activity   activity
     * @param payChannel 支付渠道
     */
    public void showPaymentCenterDialog(final Activity activity, final WASdkPayChannel payChannel) {
        final Dialog dialog = new Dialog(activity, R.style.WAActivityTheme);
        View paymentCenterView = View.inflate(activity, R.layout.wa_sdk_layout_payment_center_dialog, null);
        final TextView urlView = (TextView) paymentCenterView.findViewById(R.id.tv_payment_center_url);
        Button copyUrl = (Button) paymentCenterView.findViewById(R.id.btn_copy_payment_center_url);
        ImageButton closeView = (ImageButton) paymentCenterView.findViewById(R.id.ibtn_payment_center_close);
        // The copy button stays disabled with the grey background until requestShortLink posts a
        // successful link, so the empty text view cannot be copied.
        copyUrl.setEnabled(false);
        copyUrl.setBackgroundResource(R.color.wa_sdk_user_manager_btn_disable_color);
        copyUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the text at click time, which is the short link once it has been set.
                copyToClipboard(urlView.getText().toString(), activity);
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(paymentCenterView);

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
            lp.width = -1;
            lp.height = -1;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
        dialog.show();

        // The request starts after the dialog is shown; the views passed along are updated later
        // from the main thread.
        createAccount(activity, payChannel, urlView, copyUrl);

    }

    private void copyToClipboard(String text, Activity activity) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", text);
        clipboardManager.setPrimaryClip(clipData);
        // The message is looked up by name at runtime through getResourceId rather than through
        // the generated R class.
        Toast.makeText(activity, getResourceId(activity, "wa_sdk_copied", "string"), Toast.LENGTH_SHORT).show();
    }

    private int getResourceId(Activity activity, String name, String type) {
        // getIdentifier returns 0 when no resource with that name and type exists in the app
        // package.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    /**
     * Encodes the value as UTF-8 for a query string, with spaces becoming "+"; String.valueOf
     * turns null into the text "null", so a missing name is sent as that word.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * 创建游戏账号
     * 请求服务器创建游戏账号，获取支付链接账号数据
     */
    final void createAccount(final Activity activity, final WASdkPayChannel payChannel, final TextView urlView, final Button copyUrl) {
        // All inputs are read from shared SDK singletons at call time, so each retry picks up the
        // current token, user and server.
        String appId = WASdkProperties.getInstance().getSdkAppId();
        String appKey = WASdkProperties.getInstance().getSdkAppKey();
        String gameToken = LoginWayManager.getInstance().getLoginSession().getToken();
        String gameUserId = WASdkProperties.getInstance().getUserId();
        String platform = LoginWayManager.getInstance().getLoginSession().getLoginPlatform();
        String serverId = WASdkProperties.getInstance().getServerId();
        String sdkVersion = SdkVersion.VERSION;
        String runOS = WASdkProperties.getInstance().getOS();
        String waClientId = WASdkProperties.getInstance().getClientId();
        // A TreeMap keeps the parameters sorted by key; the signature below is built separately in
        // its own fixed order.
        SortedMap<String, Object> params = new TreeMap<>();
        params.put("sdkVer", sdkVersion);
        params.put("sdkType", "android");
        params.put("os", runOS);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        params.put("appId", appId);
        params.put("clientId", waClientId);
        params.put("ghwToken", gameToken);
        params.put("userId", gameUserId);
        params.put("platform", platform);
        //若已设置有效的 serverId 则加入参数中
        if (!StringUtil.isEmpty(serverId) && !"_unknown".equals(serverId)) {
            params.put("serverId", serverId);
        }
        StringBuilder builder = new StringBuilder();
        // The MD5 input is appId, then appKey (which is not sent as a parameter), then version,
        // the three "android" constants around runOS, clientId, token, userId and platform, in
        // exactly this order; any reordering changes osign.
        builder.append(appId)
                .append(appKey)
                .append(sdkVersion)
                .append("android")
                .append(runOS)
                .append("android")
                .append("android")
                .append(waClientId)
                .append(gameToken)
                .append(gameUserId)
                .append(platform);
        //若已设置有效的 serverId 则加入签名串中
        if (!StringUtil.isEmpty(serverId) && !"_unknown".equals(serverId)) {
            // Uses the same condition as the params block, so serverId is in the signature exactly
            // when it is in the request.
            builder.append(serverId);
        }
        String osign = "";
        try {
            // If MD5 is unavailable, osign stays "" and the request is still sent with that empty
            // value.
            osign = WAUtil.getMD5Hex(builder.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.TAG, "PaymentCenterManager--Get sign string failed: " + LogUtil.getStackTrace(e));
        }
        params.put("osign", osign);
        // The HTTP call runs in the queued task, not here, so this method returns at once and can
        // be called from the UI thread, as RetryAccountTask and the failure handler below do.
        WAExecutor.getInstance().addExecTask(new CreateAccountTask(this, params, activity, payChannel, urlView, copyUrl));
    }

    /**
     * 请求服务器获取支付短链接
     *
     * @param activity    activity
     * @param result      用户中心结果数据
     * @param payChannel  支付渠道
     * @param urlView     支付链接显示控件
     * @param copyUrlView 支付链接复制按钮
     */
    final void requestShortLink(final Activity activity, final WAUserCenterResult result, final WASdkPayChannel payChannel, final TextView urlView, final Button copyUrlView) {
        // Called from CreateAccountTask.run, so the POST below runs on that task's thread, while
        // view changes are posted to the main looper.
        String appId = WASdkProperties.getInstance().getSdkAppId();
        String appKey = WASdkProperties.getInstance().getSdkAppKey();
        String gameToken = LoginWayManager.getInstance().getLoginSession().getToken();
        StringBuilder builder = new StringBuilder();
        int len = gameToken.length();
        // Builds the token reversed for the URL, so "abc" becomes "cba"; the signature and the
        // ghwToken param below use the token unchanged.
        for (int i = len - 1; i >= 0; i--) {
            builder.append(gameToken.charAt(i));
        }
        String gameUserId = WASdkProperties.getInstance().getUserId();
        String serverId = WASdkProperties.getInstance().getServerId();
        String gamePalyerId = WASdkProperties.getInstance().getGameUserId();
        String gamePalyerName = WASdkProperties.getInstance().getGameUserNickname();
        String sdkVersion = SdkVersion.VERSION;
        String runOS = WASdkProperties.getInstance().getOS();
        String waClientId = WASdkProperties.getInstance().getClientId();
        // Name values are URL encoded so that & or = inside them cannot change the query.
        final String longUrl = result.getRechargeCenterDomain()
                + File.separator
                + "dopay?"
                + "channel="
                + "wingsdk"
                + "&appId="
                + appId
                + "&appName="
                + encodeQueryValue(result.getAppName())
                + "&productId="
                + payChannel.getWaProductId()
                + "&gameUserId="
                + gamePalyerId
                + "&nickName="
                + encodeQueryValue(gamePalyerName)
                + "&serverId="
                + serverId
                + "&serverName="
                + encodeQueryValue(result.getServerName())
                + "&userId="
                + gameUserId
                + "&userName="
                + encodeQueryValue(result.getUserName())
                + "&token="
                + builder;


        // 日志中不输出 token
        LogUtil.d(SdkConstants.TAG, "longUrl: " + longUrl.substring(0, longUrl.length() - builder.length()));
        // The short-link signature follows the account one up to userId, then adds 1 to match the
        // urlType param, then the full long URL including the reversed token; appKey again appears
        // only in the signature.
        StringBuilder sbSign = new StringBuilder()
                .append(appId)
                .append(appKey)
                .append(sdkVersion)
                .append("android")
                .append(runOS)
                .append("android")
                .append("android")
                .append(waClientId)
                .append(gameToken)
                .append(gameUserId)
                .append(1)
                .append(longUrl);
        String osign = "";
        try {
            osign = WAUtil.getMD5Hex(sbSign.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.TAG, "PaymentCenterManager--Get sign string failed: " + LogUtil.getStackTrace(e));
        }
        // The params repeat the signed values; platform and serverId, which createAccount sends,
        // are not sent here.
        SortedMap<String, Object> params = new TreeMap<>();
        params.put("sdkVer", sdkVersion);
        params.put("sdkType", "android");
        params.put("os", runOS);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        params.put("clientId", waClientId);
        params.put("appId", appId);
        params.put("ghwToken", gameToken);
        params.put("userId", gameUserId);
        params.put("urlType", 1);
        params.put("longUrl", longUrl);
        params.put("osign", osign);
        // A final StringBuilder lets this thread hand the link to the posted Runnable, which can
        // capture only effectively final locals.
        final StringBuilder shortUrl = new StringBuilder();
        boolean isSuc = false;
        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/link/get.do", params);
            String resultStr = httpResult.getResponseData();
            // A non-200 HTTP reply is not parsed at all and simply leaves isSuc false.
            if (200 == httpResult.getResponseCode()) {

                JSONObject jsonObject = new JSONObject(resultStr);
                int code = jsonObject.optInt("code");
                // The shortUrl text is appended before the code is checked, but it is shown only
                // when isSuc is true.
                shortUrl.append(jsonObject.optString("shortUrl"));
                isSuc = 200 == code;

            }
        } catch (Exception e) {
            // Network or JSON errors are only logged; isSuc stays false and the failure branch
            // below takes over.
            LogUtil.e(SdkConstants.TAG, "PaymentCenterManager--error: " + LogUtil.getStackTrace(e));
        }
        // Both outcomes are posted to the main looper because they touch views and, on failure,
        // the retry counter.
        Handler handler = new Handler(Looper.getMainLooper());
        if (isSuc) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The null checks mean a missing view is skipped; the link is still fetched
                    // but not shown.
                    if (null != urlView)
                        urlView.setText(shortUrl.toString());
                    if (null != copyUrlView) {
                        copyUrlView.setEnabled(true);
                        // Swapping the disabled colour for the selector background marks the
                        // button as usable.
                        copyUrlView.setBackgroundResource(R.drawable.wa_sdk_selector_user_notice_copy_btn_bg);
                    }
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed link restarts the whole flow from createAccount, not just this
                    // request, so each retry also creates the account again.
                    if (linkRetryCount > 3) {

                        ToastUtils.showShortToast(activity, "create pay link error");

                    } else {
                        linkRetryCount++;
                        createAccount(activity, payChannel, urlView, copyUrlView);
                    }

                }
            });
        }
    }

}
