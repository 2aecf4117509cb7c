/*
 * Drives a form that binds a mobile number to the account: the user requests a verification code,
 * then enters it with a password and submits. requestCode and submitBind each read and check the
 * inputs, then start a CnUserApi request whose callback updates the UI. handleMessage runs a
 * once-per-second countdown that keeps the code button disabled between requests. After a
 * successful bind, and on navigateBack, a login result decides whether the page closes or passes
 * its arguments on to RealNameAuthFragment. The codeSent flag and the countdown handler are shared
 * by the request, keyboard-action and countdown paths.
 */
package com.wa.sdk.wa.user.cn.account;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.china.CnUserApi;

import java.util.Locale;

public class BindMobileFragment extends AccountFormFragment implements Handler.Callback {

    private EditText mobileInput;
    private Button getCodeButton;
    private EditText codeInput;
    private EditText pwdInput;

    /**
     * Sends each countdown tick, always with what 1, to handleMessage on this fragment; arg1
     * carries the seconds value shown by the previous tick.
     */
    private Handler countdownHandler = new Handler(this);
    /**
     * Format with one placeholder for the remaining seconds; loaded in onCreate, before
     * requestCode or handleMessage can format with it.
     */
    private String countdownFormat;

    /**
     * Handles of the running requests, kept so onDestroyView can pass them to cancelTask; each
     * stays null until its request is first started.
     */
    private AsyncTask sendCodeTask = null;
    private AsyncTask bindTask = null;

    /**
     * Set when the server reports the code as sent and cleared when the countdown runs out; while
     * true, Next on the mobile keyboard does not request another code.
     */
    private boolean codeSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countdownFormat = getString(R.string.wa_sdk_request_validate_code_need_time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_bind_mobile, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending tick ends the countdown chain, so no tick updates a button whose
        // view is gone; the request tasks are handed to cancelTask for the same reason.
        countdownHandler.removeMessages(1);
        cancelTask(sendCodeTask);
        cancelTask(bindTask);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            navigateBack();

        } else if (R.id.btn_bind_mobile_get_verification_code == id) {
            requestCode();

        } else if (R.id.btn_bind_mobile_confirm == id) {
            submitBind();

        }
    }

    /**
     * Each tick with what 1 lowers arg1 by one and posts itself again a second later until the
     * value drops below zero, then restores the button. Trace from requestCode: it shows 60 and
     * posts arg1 60. One second later this shows 59 and posts 59, and so on until 0 is shown at 60
     * seconds. The tick carrying 0 gives -1 one second later, which re-enables the button and
     * clears codeSent. Any other message code pops the page and is reported as unhandled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 1) {
            popPage();
            return false;
        }

        int sec = msg.arg1 - 1;
        if (sec < 0) {
            if (getCodeButton != null) {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
                codeSent = false;
            }
        } else {
            if (getCodeButton != null) {
                getCodeButton.setEnabled(false);
                String str = String.format(Locale.getDefault(), countdownFormat, String.valueOf(sec));
                getCodeButton.setText(str);
            }
            countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(1, sec, 0), 1000);
        }
        return true;
    }

    /**
     * If the arguments have no login result key, or the key holds null, the result is set to
     * cancelled and the page closes. If CNProtectChecker flags the user's real-name status under
     * the online login parameter, the arguments get the two real-name type extras and
     * RealNameAuthFragment starts instead of closing. In every other case the page closes, and no
     * result code is set here.
     */
    @Override
    public void navigateBack() {
        super.navigateBack();
        Bundle args = getArguments();
        if (args != null && args.containsKey("extra_login_result_data")) {
            final WALoginResult loginResult = args.getParcelable("extra_login_result_data");
            final int showRealNameLogin = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
            if (loginResult == null) {
                setResultCode(Activity.RESULT_CANCELED);
            } else if (CNProtectChecker.isShowRealNameLogin(showRealNameLogin, loginResult.getUserRealNameStatus())) {
                args.putInt("extra_real_name_type_2", showRealNameLogin);
                args.putInt("extra_real_name_type_1", 1);
                startFragment(RealNameAuthFragment.newInstance(args));
                return;
            }
        } else {
            setResultCode(Activity.RESULT_CANCELED);
        }
        closePage();
    }

    /**
     * Sets up the title bar (back icon, bind title, logo hidden), keeps the input fields and sends
     * clicks on the back, get-code and confirm buttons to onClick.
     */
    private void initViews(View view) {
        final ImageButton backBtn = view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backBtn.setImageResource(R.drawable.wa_sdk_back);
        backBtn.setOnClickListener(this);
        final TextView tv1Title = view.findViewById(R.id.tv_cn_user_titlebar_title);
        tv1Title.setVisibility(View.VISIBLE);
        tv1Title.setText(R.string.wa_sdk_mobile_bind);
        view.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        mobileInput = view.findViewById(R.id.et_bind_mobile_user_name);
        getCodeButton = view.findViewById(R.id.btn_bind_mobile_get_verification_code);
        getCodeButton.setOnClickListener(this);
        codeInput = view.findViewById(R.id.et_bind_mobile_verification_code);
        pwdInput = view.findViewById(R.id.et_bind_mobile_pwd);
        initPasswordInputFilters(pwdInput);
        view.findViewById(R.id.btn_bind_mobile_confirm).setOnClickListener(this);

        ToggleButton radio = view.findViewById(R.id.tbtn_bind_mobile_pwd_visibility);
        radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both variants keep TYPE_CLASS_TEXT alongside their password variation.
                pwdInput.setInputType(isChecked
                        ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            }
        });

        // Pressing Next requests a code only when none is pending and the button is not counting
        // down; otherwise returning false lets the keyboard's default Next handling run.
        mobileInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (!codeSent && getCodeButton.isEnabled()) {
                        requestCode();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * A null bundle leaves the fragment without arguments, and the methods here then use their
     * defaults: purpose 3, cache flag false, no login result.
     */
    public static BindMobileFragment newInstance(Bundle bundle) {
        BindMobileFragment fragment = new BindMobileFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * The button is disabled and the 60-second countdown starts before the request goes out, so
     * further taps do nothing while the countdown runs.
     */
    private void requestCode() {
        String mobile = mobileInput.getText().toString().trim();
        if (!isValidMobile(mobile)) {
            return;
        }

        Bundle args = getArguments();
        // Purpose sent to the server is 3 when there are no arguments or they lack
        // extra_verification_type.
        int purpose = 3;
        if (args != null) {
            purpose = args.getInt("extra_verification_type", 3);
        }

        final int COUNTDOWN = 60;
        getCodeButton.setEnabled(false);
        String str = String.format(Locale.getDefault(), countdownFormat, String.valueOf(COUNTDOWN));
        getCodeButton.setText(str);
        countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(1, COUNTDOWN, 0), 1000);
        sendCodeTask = CnUserApi.getInstance().sendValidateCode(mobile, purpose, new WACallback<WAResult<String>>() {
            @Override
            public void onSuccess(int code, String message, WAResult<String> result) {
                // Focus moves to the code field; the countdown keeps running until it expires,
                // even though the code was sent.
                showToast(R.string.wa_sdk_send_validate_code_success);
                codeInput.setFocusable(true);
                codeInput.requestFocus();
                codeSent = true;
            }

            @Override
            public void onError(int code, String message, WAResult<String> result, Throwable e) {
                // On failure or cancel the countdown stops and the button is restored at once, so
                // the user can retry without waiting.
                countdownHandler.removeMessages(1);
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
                }
                // -402 and 500 get fixed toasts; any other code shows the server message, or a
                // fixed fallback text when the message is empty.
                switch (code) {
                    case -402:
                        showToast(R.string.wa_sdk_network_error);
                        break;
                    case 500:
                        showToast(R.string.wa_sdk_server_error);
                        break;
                    default:
                        if (StringUtil.isEmpty(message)) {
                            message = "未知错误";
                        }
                        showToastText(message);
                        break;
                }
            }

            @Override
            public void onCancel() {
                countdownHandler.removeMessages(1);
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
                }
            }
        });
    }

    /**
     * Checks the mobile number, then a non-empty code, then a password whose checkPasswordStrength
     * result is 0, in that order. It stops at the first failure with its own toast, then sends the
     * bind with the purpose and cache flag taken from the arguments.
     */
    private void submitBind() {
        String mobile = mobileInput.getText().toString().trim();
        if (!isValidMobile(mobile)) {
            return;
        }

        String validateCode = codeInput.getText().toString().trim();
        if (StringUtil.isEmpty(validateCode)) {
            showToast(R.string.wa_sdk_validate_code_is_empty);
            return;
        }

        String password = pwdInput.getText().toString().trim();
        int isValidatePsw = checkPasswordStrength(password);
        if (isValidatePsw != 0) {
            showToast(R.string.wa_sdk_please_enter_right_psw);
            return;
        }

        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Missing arguments are replaced by an empty bundle, so the defaults below apply.
        int purpose = args.getInt("extra_verification_type", 3);
        boolean isCacheReal = args.getBoolean("extra_enable_cache", false);

        bindTask = CnUserApi.getInstance().bindMobile(mobile, mobile, password, validateCode
                , purpose, isCacheReal, new WACallback<WAResult<String>>() {
            @Override
            public void onSuccess(int code, String message, WAResult<String> result) {
                // A success callback with no result body is still shown as a failed bind.
                if (result == null) {
                    showToast(R.string.wa_sdk_bind_faild);
                    return;
                }
                // The caller gets every argument of this page as the result extras, with
                // RESULT_OK.
                Intent data = new Intent();
                data.putExtras(args);
                setResult(Activity.RESULT_OK, data);

                // The login result comes from the arguments first, or else from the session read
                // through WALoginSession; with neither, result code 1 is set and the page closes.
                WALoginResult loginResult = args.getParcelable("extra_login_result_data");
                if (loginResult == null) {
                    loginResult = new WALoginSession(getLifecycleActivity()).getLoginData();
                }

                if (loginResult == null) {
                    setResultCode(1);
                    closePage();
                } else {
                    int showRealNameLogin = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                    boolean isShowRealName = CNProtectChecker.isShowRealNameLogin(showRealNameLogin, loginResult.getUserRealNameStatus());
                    if (isShowRealName) {
                        // Writes into the same Bundle that getArguments returned, when one was
                        // supplied, and passes it to the real-name page.
                        args.putInt("extra_real_name_type_2", showRealNameLogin);
                        args.putInt("extra_real_name_type_1", 1);
                        startFragment(RealNameAuthFragment.newInstance(args));
                    } else {
                        closePage();
                    }
                }

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(int code, String message, WAResult<String> result, Throwable e) {
                // 4033 shows the server's message as it is; codes not listed here show the generic
                // bind-failed toast.
                switch (code) {
                    case 4033:
                        showToastText(message);
                        break;

                    case -402:
                        showToast(R.string.wa_sdk_network_error);
                        break;

                    case 500:
                        showToast(R.string.wa_sdk_server_error);
                        break;

                    default:
                        showToast(R.string.wa_sdk_bind_faild);
                        break;
                }
            }
        });

    }
}
