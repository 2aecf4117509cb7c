/*
 * Handles the first step of resetting or changing a password: the user proves they own a mobile
 * number by requesting a code and entering it, and the server checks it. requestCode and the
 * countdown in handleMessage follow the bind-mobile flow and share codeSent and the handler.
 * verifyCode wraps CnUserApi.validateCode in a loading dialog that can be cancelled. Only a
 * successful check goes further: it adds the number and code to the arguments and opens
 * SetPasswordFragment. Back navigation reports cancelled and pops the page.
 */
package com.wa.sdk.wa.user.cn.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.china.CnUserApi;

import java.util.Locale;

public class FindOrUpdatePwdFragment extends AccountFormFragment implements Handler.Callback {

    private EditText mobileInput;
    private Button getCodeButton;
    private EditText codeInput;

    private Handler countdownHandler = new Handler(this);
    private String countdownFormat;

    /**
     * Kept so view teardown and the loading dialog's cancel listener can pass them to cancelTask;
     * each is null until first started.
     */
    private AsyncTask sendCodeTask = null;
    private AsyncTask verifyTask = null;
    /**
     * True from a successful send until the countdown expires or a later send fails or is
     * cancelled; while true, Next on the keyboard does not send again.
     */
    private boolean codeSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countdownFormat = getString(R.string.wa_sdk_request_validate_code_need_time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_find_or_update_pwd, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending tick stops the countdown from touching a destroyed view; both
        // request tasks go to cancelTask.
        countdownHandler.removeMessages(1);
        cancelTask(sendCodeTask);
        cancelTask(verifyTask);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            navigateBack();
        } else if (R.id.btn_find_or_update_pwd_get_verification_code == id) {
            requestCode();
        } else if (R.id.btn_find_or_update_pwd_next == id) {
            verifyCode();
        }
    }

    /**
     * Lowers the seconds in arg1 by one each tick. Starting from 60, the button shows 59 after one
     * second and 0 after sixty, and the next tick gives -1, which re-enables the button and clears
     * codeSent. Other message codes pop the page and return false.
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
     * Back always reports RESULT_CANCELED and pops this page, whatever the arguments hold.
     */
    @Override
    public void navigateBack() {
        super.navigateBack();
        setResultCode(Activity.RESULT_CANCELED);
        popPage();
    }

    public static FindOrUpdatePwdFragment newInstance(Bundle bundle) {
        FindOrUpdatePwdFragment fragment = new FindOrUpdatePwdFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    private void initViews(View view) {
        final ImageButton backBtn = view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backBtn.setImageResource(R.drawable.wa_sdk_back);
        backBtn.setOnClickListener(this);
        final TextView tv1Title = view.findViewById(R.id.tv_cn_user_titlebar_title);
        tv1Title.setVisibility(View.VISIBLE);
        tv1Title.setText(R.string.wa_sdk_update_psw);
        view.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        mobileInput = view.findViewById(R.id.et_find_or_update_pwd_mobile);
        getCodeButton = view.findViewById(R.id.btn_find_or_update_pwd_get_verification_code);
        getCodeButton.setOnClickListener(this);
        codeInput = view.findViewById(R.id.et_find_or_update_pwd_verification_code);
        view.findViewById(R.id.btn_find_or_update_pwd_next).setOnClickListener(this);

        mobileInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next on the mobile keyboard requests a code only when none is pending and the
                // button is enabled; otherwise it returns false so the default Next handling runs.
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
     * Validates the number, disables the button and starts the 60-second countdown before sending.
     * The purpose falls back to 1 when the arguments give none.
     */
    private void requestCode() {
        String mobile = mobileInput.getText().toString().trim();
        if (!isValidMobile(mobile)) {
            return;
        }

        Bundle args = getArguments();
        int purpose = 1;
        if (args != null) {
            purpose = args.getInt("extra_verification_type", 1);
        }

        final int COUNTDOWN = 60;
        getCodeButton.setEnabled(false);
        String str = String.format(Locale.getDefault(), countdownFormat, String.valueOf(COUNTDOWN));
        getCodeButton.setText(str);
        countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(1, COUNTDOWN, 0), 1000);
        sendCodeTask = CnUserApi.getInstance().sendValidateCode(mobile, purpose, new WACallback<WAResult<String>>() {
            @Override
            public void onSuccess(int code, String message, WAResult<String> result) {
                showToast(R.string.wa_sdk_send_validate_code_success);
                codeInput.setFocusable(true);
                codeInput.requestFocus();
                codeSent = true;
            }

            @Override
            public void onError(int code, String message, WAResult<String> result, Throwable e) {
                // Failure and cancel both clear codeSent and stop the countdown, so the user can
                // ask again at once, by tapping or by pressing Next.
                codeSent = false;
                countdownHandler.removeMessages(1);
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
                }
                // -402 and 500 get fixed toasts; other codes show the server message, or a fixed
                // fallback text when it is empty.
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
                codeSent = false;
                countdownHandler.removeMessages(1);
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
                }
            }
        });
    }

    /**
     * Needs a valid number and a non-empty code, then asks the server to validate the pair for the
     * same purpose, with the same default of 1, that requestCode uses.
     */
    private void verifyCode() {
        final String mobile = mobileInput.getText().toString().trim();
        if (!isValidMobile(mobile)) {
            return;
        }

        final String validateCode = codeInput.getText().toString().trim();
        if (StringUtil.isEmpty(validateCode)) {
            showToast(R.string.wa_sdk_validate_code_is_empty);
            return;
        }

        Bundle args = getArguments();
        int purpose = 1;
        if (args != null) {
            purpose = args.getInt("extra_verification_type", 1);
        }

        // Cancelling the dialog passes the verification request to cancelTask; every callback
        // below dismisses the dialog.
        showLoadingDialog(getString(R.string.wa_sdk_verify_verification_code), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelTask(verifyTask);
            }
        });

        verifyTask = CnUserApi.getInstance().validateCode(mobile, validateCode, purpose, new WACallback<WAResult<String>>() {
            @Override
            public void onSuccess(int code, String message, WAResult<String> result) {
                dismissLoadingDialog();

                // Reads getArguments again when the callback runs; if there are none, a new bundle
                // carries the number and code to SetPasswordFragment.
                Bundle args = getArguments();
                if (args == null) {
                    args = new Bundle();
                }
                args.putString("extra_mobile", mobile);
                args.putString("extra_verification_code", validateCode);
                startFragment(SetPasswordFragment.newInstance(args));
            }

            @Override
            public void onError(int code, String message, WAResult<String> result, Throwable e) {
                dismissLoadingDialog();
                // Only -402 and 500 get specific toasts; every other code shows the
                // validate-code-error toast.
                switch (code) {
                    case -402:
                        showToast(R.string.wa_sdk_network_error);
                        break;

                    case 500:
                        showToast(R.string.wa_sdk_server_error);
                        break;

                    default:
                        showToast(R.string.wa_sdk_validate_code_error);
                        break;
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }
        });

    }
}
