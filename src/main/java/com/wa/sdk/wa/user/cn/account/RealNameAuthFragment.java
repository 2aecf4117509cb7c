/*
 * Shows a real-name form for a person's name and ID card number, checks both locally, and posts
 * them with an MD5 signature to the SDK server's real-name endpoint on a background AsyncTask.
 * Fragment arguments set authType and realNameLevel in loadArguments, and those two values decide
 * which of the title back button, the "next time" button and the system back key can leave the
 * screen, and with which result code. A success reply stores the returned real-name status, age
 * and addiction flag in the login session and finishes with result -1 plus the login data. Other
 * replies go through handleAuthError, which counts failures in the per-user CNAuthFailControl and
 * opens RealNameErrorFragment; a user who is already frozen is sent there as soon as the view is
 * built.
 */
package com.wa.sdk.wa.user.cn.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.common.utils.CNAuthFailControl;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;

import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthFragment extends BaseFragment {

    private ImageButton backButton;
    private Button nextTimeButton;
    private EditText idNoInput;
    private EditText nameInput;

    /**
     * Only 1 (login) and 2 (payment) have their own branches; the default 3, or any other value,
     * makes back a plain finish with no result set.
     */
    private int authType = 3;//1.登录验证  2.支付验证
    /**
     * Passed to the CNProtectChecker checks to decide whether skipping or backing out is allowed;
     * the default 2 is used when the arguments are missing or empty.
     */
    private int realNameLevel = 2;//当前强制验证参数

    public static RealNameAuthFragment newInstance(Bundle args) {
        RealNameAuthFragment fragment = new RealNameAuthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews also reads the arguments and may open the frozen-error screen, so by the time
        // the view is returned the mode is already known.
        View view = inflater.inflate(R.layout.wa_sdk_fragment_real_name_auth, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        backButton = (ImageButton) view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backButton.setImageResource(R.drawable.wa_sdk_back);
        backButton.setOnClickListener(this);

        TextView titleTV = (TextView) view.findViewById(R.id.tv_cn_user_titlebar_title);
        titleTV.setText(R.string.wa_sdk_real_name_auth);

        idNoInput = (EditText) view.findViewById(R.id.et_real_name_auth_id_no);
        nameInput = (EditText) view.findViewById(R.id.et_real_name_auth_id_name);

        TextView tvAgreement = (TextView) view.findViewById(R.id.iv_real_name_agreement_and_privacy_policy);
        tvAgreement.setOnClickListener(this);
        // With no agreement URL configured the link is hidden, so openAgreementPage can only be
        // reached when a URL exists.
        String agreementUrl = WASdkOnlineParameter.getInstance().getUserAgreementUrl();
        if (StringUtil.isEmpty(agreementUrl)) {
            tvAgreement.setVisibility(View.GONE);
        }

        view.findViewById(R.id.btn_real_name_auth_submit_auth).setOnClickListener(this);
        nextTimeButton = (Button) view.findViewById(R.id.btn_real_name_auth_next_time);
        nextTimeButton.setOnClickListener(this);

        // Must run after the back and next-time buttons are looked up, because it sets their
        // visibility; checkFrozenAuth comes after it so the error screen gets the authType read
        // from the arguments.
        loadArguments();

        checkFrozenAuth();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            handleBack();

        } else if (R.id.iv_real_name_agreement_and_privacy_policy == id) {
            openAgreementPage();

        } else if (R.id.btn_real_name_auth_next_time == id) {
            // In login mode "next time" finishes with result 2 and the original arguments, in
            // payment mode with result 0; when the matching check is off, the click does nothing.
            if (authType == 1 && CNProtectChecker.isEnableRealNameLoginTip(realNameLevel)) {
                finishWithArguments();
            } else if (authType == 2 && CNProtectChecker.isEnableRealNamePayment(realNameLevel)) {
                setResultCode(0);
                finish();
            }

        } else if (R.id.btn_real_name_auth_submit_auth == id) {
            submitAuth();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs here rather than in initViews because it needs getView(), which is only set after
        // onCreateView returns; it is reapplied on each resume.
        enforceForcedLogin();
    }

    @Override
    public void handleBack() {
        // Forced login mode ignores back entirely; non-forced login returns result 2 like "next
        // time". Payment mode closes with result 0 only when payment verification is enabled and
        // otherwise stays open.
        if (authType == 1) {
            final int loginVerifyCode = realNameLevel;
            if (CNProtectChecker.isEnableRealNameLoginForce(loginVerifyCode)) {
                return;
            }
            finishWithArguments();

        } else if (authType == 2) {
            final int paymentVerifyCode = realNameLevel;
            if (CNProtectChecker.isEnableRealNamePayment(paymentVerifyCode)) {
                setResultCode(0);
                finish();
            }

        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the title back, also when an input field has the focus.
        handleBack();
    }

    /**
     * Increments the failure count first, so reaching the maximum on this attempt freezes at once
     * and shows the frozen screen (error type 2) instead of the failure screen with the server
     * message (error type 1).
     */
    private void handleAuthError(String message) {
        LogUtil.d(SdkConstants.TAG, "handle auth error...");
        Context context = getContext();
        CNAuthFailControl failControl = CNAuthFailControl.getInstance(context, WASdkProperties.getInstance().getUserId());
        final int authType = this.authType;

        failControl.optPlusFailureTimes();
        final boolean overMaxCount = failControl.isOverMaxFailureTimes();

        RealNameErrorFragment errorFragment;
        if (overMaxCount) {
            failControl.optFreezeAuth();
            errorFragment = RealNameErrorFragment.newErrorInstance(authType, 2, null);
        } else {
            errorFragment = RealNameErrorFragment.newErrorInstance(authType, 1, message);
        }
        // Saved before the error screen starts, because that screen fetches its own
        // CNAuthFailControl for the same user to format the remaining-tries or frozen text.
        failControl.save(context);

        startFragment(errorFragment);
    }

    /**
     * Result 2 tells the caller the check was skipped; the original arguments are handed back so
     * it can resume its flow.
     */
    private void finishWithArguments() {
        Intent intent = new Intent();
        Bundle extras = getArguments();
        if (extras != null) {
            intent.putExtras(extras);
        }
        setResult(2, intent);
        finish();
    }

    private boolean isValidIdNumber(String idNo) {
        if (StringUtil.isEmpty(idNo)) {
            return false;
        }

        // Only the shape is checked: 15 digits, 18 digits, or 17 digits followed by X or x. For
        // example "12345678901234567X" passes, while a 16-digit number or one ending in another
        // letter fails.
        String regex = "^(([\\d]{15})|([\\d]{18})|([\\d]{17}(X|x)))$";
        return Pattern.matches(regex, idNo);
    }

    private boolean isValidName(String realName) {
        if (StringUtil.isEmpty(realName)) {
            return false;
        }

        // Accepts 2 to 15 characters in the CJK range U+4E00 to U+9FBF, so a two-character Chinese
        // name passes, while Latin letters, spaces or a middle dot between name parts fail.
        String regex = "^[\\u4E00-\\u9FBF]{2,15}$";
        return Pattern.matches(regex, realName);
    }

    private void checkFrozenAuth() {
        String userId = WASdkProperties.getInstance().getUserId();
        CNAuthFailControl failControl = CNAuthFailControl.getInstance(getContext(), userId);
        // A frozen user never gets to submit: the frozen error screen (type 2) is opened over the
        // form while the view is being built.
        if (failControl.isFrozen()) {
            LogUtil.d(SdkConstants.TAG, "CNAuthFailControl::isFrozen");
            RealNameErrorFragment errorFragment = RealNameErrorFragment.newErrorInstance(authType, 2, null);
            startFragment(errorFragment);
        }
    }

    /**
     * The root view only receives key events while it has focus, hence focusable-in-touch-mode and
     * requestFocus before the listener is set; returning true for the back key consumes both its
     * down and up events.
     */
    private void enforceForcedLogin() {
        if (authType == 1 && CNProtectChecker.isEnableRealNameLoginForce(realNameLevel)) {
            //实名验证前,禁止返回上一个页面
            backButton.setVisibility(View.GONE);

            // 拦截返回键
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null && !args.isEmpty()) {
            // Both values are only replaced when the bundle has content; a missing key falls back
            // to the same defaults as the fields.
            authType = args.getInt("extra_real_name_type_1", 3);
            realNameLevel = args.getInt("extra_real_name_type_2", 2);
        }
        // Both buttons are reset first, so their visibility depends only on the current arguments:
        // forced login hides back, non-forced login shows "next time", and payment mode keeps
        // "next time" hidden.
        nextTimeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        if (authType == 1) {
            if (CNProtectChecker.isEnableRealNameLoginForce(realNameLevel)) {
                backButton.setVisibility(View.GONE);
            } else {
                nextTimeButton.setVisibility(View.VISIBLE);
            }
        } else if (authType == 2) {
            if (CNProtectChecker.isEnableRealNamePayment(realNameLevel)) {
            }
        }
    }

    private void openAgreementPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri url = Uri.parse(WASdkOnlineParameter.getInstance().getUserAgreementUrl());
        intent.setData(url);
        // The catch covers a device with no app able to open the URL; the failure is only logged
        // and the form stays open.
        try {
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(SdkConstants.TAG, LogUtil.getStackTrace(e));
        }
    }

    /**
     * Checks run in a fixed order, name first, so an empty ID number gets its own hint rather than
     * the format error.
     */
    private void submitAuth() {
        String realName = nameInput.getText().toString().trim();
        if (!isValidName(realName)) {
            showToast(R.string.wa_sdk_id_card_name_hint);
            return;
        }
        String idNo = idNoInput.getText().toString().trim();
        if (StringUtil.isEmpty(idNo)) {
            showToast(R.string.wa_sdk_id_card_number_hint);
            return;
        }
        if (!isValidIdNumber(idNo)) {
            showToast(R.string.wa_sdk_id_card_number_invalid);
            return;
        }

        Bundle args = getArguments();
        String platform = args.getString("extra_login_platform", "");
        String ghwToken = args.getString("extra_ghw_token", "");

        // When the arguments carry no platform, both platform and token are taken from the saved
        // session, which replaces any token given in the arguments.
        if (StringUtil.isEmpty(platform)) {
            WALoginSession session = new WALoginSession(getLifecycleActivity());
            platform = session.getLoginPlatform();
            ghwToken = session.getToken();
        }

        if (StringUtil.isEmpty(ghwToken) || StringUtil.isEmpty(platform)) {
            showToast(R.string.wa_sdk_need_login);
            return;
        }

        // The order idNo, realName, platform, token must match the indices read in doInBackground.
        new SubmitAuthTask().execute(idNo, realName, platform, ghwToken);
    }

    /**
     * Returns a WAResult whose code is the server's JSON code, or 400 for bad parameters or any
     * request or parse exception; onPostExecute maps that code to success, the login-limit screen
     * or the failure handling.
     */
    private class SubmitAuthTask extends AsyncTask<String, Integer, WAResult<String>> {
        @Override
        protected WAResult<String> doInBackground(String... args) {
            if (null == args || args.length < 4) {
                LogUtil.e(SdkConstants.TAG, "RealNameAuth--Real name auth error: parameter error!");
                return new WAResult<>(400, "Parameter error");
            }
            final String idNo = args[0];
            final String realName = args[1];
            final String platform = args[2];
            final String token = args[3];

            String postUrl = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v3/real_name_authentication.do";
            // The signature input is the plain concatenation, with no separators, of app id, app
            // key, SDK version, client id, platform, token, name and ID number in this order; the
            // app key goes only into the signature and is not sent as a parameter.
            StringBuilder signStr = new StringBuilder();
            signStr.append(WASdkProperties.getInstance().getSdkAppId());
            signStr.append(WASdkProperties.getInstance().getSdkAppKey());
            signStr.append(SdkVersion.VERSION);

            signStr.append(WASdkProperties.getInstance().getClientId());
            signStr.append(platform);
            signStr.append(token);

            signStr.append(realName);
            signStr.append(idNo);

            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(signStr.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.TAG, "RealNameAuth--Get sign string failed: " + LogUtil.getStackTrace(e));
            }

            LogUtil.d(SdkConstants.TAG, "RealNameAuth--sign:" + sign);
            // A TreeMap keeps the parameters ordered by key name.
            SortedMap<String, String> parameter = new TreeMap<>();
            parameter.put("appId", WASdkProperties.getInstance().getSdkAppId());
            parameter.put("clientId", WASdkProperties.getInstance().getClientId());
            parameter.put("os", WASdkProperties.getInstance().getOS());
            parameter.put("sdkVer", SdkVersion.VERSION);
            parameter.put("bindType", String.valueOf(WASdkProperties.getInstance().getLoginFlowType()));
            parameter.put("platform", platform);
            parameter.put("ghwToken", token);

            parameter.put("realName", realName);
            parameter.put("idCard", idNo);

            parameter.put("osign", sign);

            try {
                WAResult<String> waResult = new WAResult<>();
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG, postUrl, parameter);
                String httpResultData = httpResult.getResponseData();
                int responseCode = httpResult.getResponseCode();

                // In both branches the code comes from the JSON body, where a missing "code" reads
                // as 0 and is treated as a failure; the raw body is kept as data only when the
                // HTTP status is 200.
                if (200 == responseCode) {
                    JSONObject respJSON = new JSONObject(httpResultData);
                    int code = respJSON.optInt("code");
                    String msg = respJSON.optString("msg");

                    waResult.setCode(code);

                    if (200 == code) {
                        if (TextUtils.isEmpty(msg)) {
                            msg = "成功";
                        }
                        waResult.setMessage(msg);
                        waResult.setData(httpResultData);
                    } else {
                        // An empty server message is replaced by a fallback with the code
                        // appended, e.g. code 4001 gives the request-error prefix followed by
                        // 4001.
                        if (TextUtils.isEmpty(msg)) {
                            msg = "请求错误：" + code;
                        }
                        waResult.setMessage(msg);
                        waResult.setData(httpResultData);
                    }
                } else {
                    JSONObject respJSON = new JSONObject(httpResultData);
                    int code = respJSON.optInt("code");
                    String msg = respJSON.optString("msg");

                    waResult.setCode(code);
                    if (TextUtils.isEmpty(msg)) {
                        msg = "请求错误：" + code;
                    }
                    waResult.setMessage(msg);
                }

                return waResult;
            } catch (Exception e) {
                WAResult<String> waResult = new WAResult<String>();
                waResult.setCode(400);
                waResult.setMessage("请求异常：" + e.toString());

                LogUtil.e(SdkConstants.TAG, "WASdkLogin--error: " + LogUtil.getStackTrace(e));
                return waResult;
            }
        }

        @Override
        protected void onPostExecute(WAResult<String> waResult) {
            super.onPostExecute(waResult);

            // A cancelled task does nothing, so a fragment that was closed meanwhile is not
            // finished or navigated.
            if (isCancelled()) {
                return;
            }
            if (null == waResult) {
                handleAuthError(null);
                return;
            }
            final int resultCode = waResult.getCode();
            // 4068 and 4069 count as a passed check except in login mode, where they open error
            // type 3 carrying the code; RealNameErrorFragment later returns that code as the
            // result.
            if (resultCode == 200
                    || resultCode == 4068
                    || resultCode == 4069) {
                if ((resultCode == 4068
                        || resultCode == 4069)
                        && authType == 1) {
                    int code = resultCode;
                    String message = waResult.getMessage();

                    Bundle errorBundle = new Bundle();
                    errorBundle.putString("extra_real_name_error_mesage", message);
                    errorBundle.putInt("extra_real_name_error_type", 3);
                    errorBundle.putInt("extra_real_name_error_code", code);
                    errorBundle.putInt("authType", authType);

                    startFragment(RealNameErrorFragment.newInstanceFromArgs(errorBundle));

                    return;
                }

                // Each session value is saved only if its key is present; a body that is not valid
                // JSON is just printed, and the screen still finishes as a success.
                WALoginSession session = new WALoginSession(getLifecycleActivity());
                try {
                    JSONObject loginJSON = new JSONObject(waResult.getData());
                    String key2 = "userRealNameStatus";
                    if (loginJSON.has(key2)) {
                        int intValue = loginJSON.optInt(key2);
                        session.saveRealNameStatus(intValue);
                    }
                    String key = "age";
                    if (loginJSON.has(key)) {
                        int age = loginJSON.optInt(key);
                        session.saveAge(age);
                    }
                    String key3 = "gameAddiction";
                    if (loginJSON.has(key3)) {
                        int intValue = loginJSON.optInt(key3);
                        session.saveGameAddiction(intValue);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 触发登录回调
                Intent intent = new Intent();
                // -1 is the same value as Activity.RESULT_OK; the caller's own arguments are
                // returned with the session's login data added, and with no arguments the intent
                // goes back empty.
                int result = -1;
                Bundle args = getArguments();
                if (args != null) {
                    args.putParcelable("extra_login_result_data", session.getLoginData());
                    intent.putExtras(args);
                }
                setResult(result, intent);
                finish();

            } else {
                handleAuthError(waResult.getMessage());
            }
        }
    }
}
