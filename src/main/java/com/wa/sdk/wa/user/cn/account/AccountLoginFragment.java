/*
 * Provides the mobile login page, which toggles between verification-code login (loginType 1) and
 * password login (loginType 2) and submits through CnUserApi.signIn. Code requests go through
 * ValidateCodeSender together with this fragment's Handler and the get-code button, and
 * handleMessage counts down on that button one second at a time, clearing the sender's sending
 * flag when the countdown ends. On a successful login, the parsed result is stored in the
 * arguments bundle and set as the activity result. Then either the activity finishes or a
 * real-name page opens, as the online parameters decide. The view is inflated once and reused, and
 * onDestroyView cancels pending tasks and resets the countdown state.
 */
package com.wa.sdk.wa.user.cn.account;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TableRow;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.china.CnUserApi;
import com.wa.sdk.wa.user.cn.account2.ValidateCodeSender;

import java.util.Locale;

public class AccountLoginFragment extends BaseFragment implements Handler.Callback {

    private EditText usernameEdit, passwordEdit, verificationCodeEdit;
    private Button switchTypeButton, updatePwdButton, getCodeButton;
    private TableRow validateRow, passwordRow;

    /**
     * Starts in code-login mode; changePhoneType flips it, and submit and the username editor
     * action read it to decide which field matters.
     */
    private int loginType = 1;
    // 1,验证码登陆
    // 2,账号登陆

    public static AccountLoginFragment newInstance(Bundle args) {
        AccountLoginFragment fragment = new AccountLoginFragment();
        // Null args leave the arguments unset, which is why every later getArguments use checks
        // for null.
        if (null != args) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached view when one was already built, so field references and typed text
        // survive a return from the back stack; viewCreated is set at the end of bindViews.
        if (viewCreated) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_login, container, false);

        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelTask(loginTask);
        cancelTask(codeTask);

        /** 移除handler未处理的倒计时消息 */
        handler.removeMessages(1);
        if (null != getCodeButton) {
            getCodeButton.setEnabled(true);
            getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
        }
        // Clearing the flag lets the reused view request a new code right away.
        ValidateCodeSender.getInstance().setSending(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            goBack();
        } else if (R.id.btn_account_login_change_phone_type == id) {
            /** 切换登录方式 */
            changePhoneType();
        } else if (R.id.btn_login_update_pwd == id) {
            /** 更新密码 */
            Bundle args = getArguments();
            // The fragment's own arguments bundle is reused when present, so the verification-type
            // key remains in it after this page opens.
            if (args == null) {
                args = new Bundle();
            }
            args.putInt("extra_verification_type", 1);
            FindOrUpdatePwdFragment fragment = FindOrUpdatePwdFragment.newInstance(args);
            showFragment(fragment);
        } else if (R.id.btn_login_submit == id) {
            /** 提交数据 */
            submit();
        } else if (R.id.btn_account_login_get_verification_code == id) {
            /** 获取验证码 */
            getVerificationCode();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // arg1 holds the seconds left before this tick. Each tick decrements it, shows the
                // new value and reposts itself after 1000 ms. For example, arg1 = 2 shows 1, then
                // 0, and the following tick computes -1 and re-enables the button.
                int arg = msg.arg1;
                arg--;
                Button button = (Button) msg.obj;
                if (arg < 0) {
                    if (null != button) {
                        button.setEnabled(true);
                        button.setText(R.string.wa_sdk_request_vaild_code);

                        /** "获取验证码按钮" 更新完状态后，允许下次发送验证码请求 */
                        ValidateCodeSender.getInstance().setSending(false);
                    }
                } else {
                    if (null != button) {
                        button.setEnabled(false);

                        String textMsg = String.format(Locale.getDefault(), getString(R.string.wa_sdk_request_validate_code_need_time), String.valueOf(arg));
                        button.setText(textMsg);
                    }
                    // The button travels along as obj, so each tick updates the same button that
                    // started the countdown.
                    Message msgCounTime = handler.obtainMessage(1, arg, 0);
                    msgCounTime.obj = button;
                    handler.sendMessageDelayed(msgCounTime, 1000);
                }
                return true;
            }
        }
        // Only message 1 is consumed; any other message is reported as unhandled.
        return false;
    }

    @Override
    public void goBack() {
        super.goBack();
        // Result code 0 is set before popping, matching the code set when login is cancelled.
        setResultCode(0);
        popBackStack();
    }

    private void bindViews(View contentView) {
        ImageButton ibtnBack = (ImageButton) contentView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        ibtnBack.setImageResource(R.drawable.wa_sdk_back);
        ibtnBack.setOnClickListener(this);

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_cn_user_titlebar_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.wa_sdk_mobile_login);

        contentView.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        usernameEdit = (EditText) contentView.findViewById(R.id.et_login_user_name);
        passwordEdit = (EditText) contentView.findViewById(R.id.et_login_pwd);
        setupPasswordInput(passwordEdit);
        switchTypeButton = (Button) contentView.findViewById(R.id.btn_account_login_change_phone_type);
        switchTypeButton.setOnClickListener(this);
        updatePwdButton = (Button) contentView.findViewById(R.id.btn_login_update_pwd);
        updatePwdButton.setOnClickListener(this);
        // Hidden at start because the page opens in code-login mode; changePhoneType shows it only
        // in password mode.
        updatePwdButton.setVisibility(View.GONE);
        contentView.findViewById(R.id.btn_login_submit).setOnClickListener(this);

        validateRow = (TableRow) contentView.findViewById(R.id.tr_account_login_validate);
        passwordRow = (TableRow) contentView.findViewById(R.id.tr_account_login_userpwd);
        verificationCodeEdit = (EditText) contentView.findViewById(R.id.edt_account_login_verification_code);
        getCodeButton = (Button) contentView.findViewById(R.id.btn_account_login_get_verification_code);
        getCodeButton.setOnClickListener(this);

        WALoginSession waLoginSession = new WALoginSession(getLifecycleActivity());
        // Pre-fills the last username saved after a successful login.
        usernameEdit.setText(waLoginSession.getWAUserName());
        usernameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Pressing Next on the keyboard in code mode requests a code unless one is already
                // being sent. Returning false in the other cases lets the default editor action
                // run.
                if (actionId == EditorInfo.IME_ACTION_NEXT && loginType == 1) {
                    if (ValidateCodeSender.getInstance().isSending()) {
                        return false;
                    }
                    getVerificationCode();
                    return true;
                }
                return false;
            }
        });

        // Marks the view as built, so onCreateView returns rootView instead of inflating again.
        viewCreated = true;
    }

    private void submit() {
        // Exactly one of verificationCode and password is filled according to loginType; the other
        // stays null when passed to signIn.
        String username = usernameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(username)) {
            showShortToast(R.string.wa_sdk_user_name_is_empty);
            return;
        }

        String verificationCode = null;
        String password = null;
        if (loginType == 1) {
            /** 检查验证码输入 */
            verificationCode = verificationCodeEdit.getText().toString().trim();
            if (StringUtil.isEmpty(verificationCode)) {
                showShortToast(R.string.wa_sdk_validate_code_is_empty);
                return;
            }
        } else {
            password = passwordEdit.getText().toString().trim();
            if (StringUtil.isEmpty(password)) {
                showShortToast(R.string.wa_sdk_password_is_empty);
                return;
            }
        }

        boolean enableCache = false;
        Bundle args = getArguments();
        if (null != args) {
            // Cache use defaults to false when there are no arguments or the key is absent.
            enableCache = args.getBoolean("extra_enable_cache", false);
        }

        showLoadingDialog(getString(R.string.wa_sdk_logining), false, false, null);
        // The task is kept so onDestroyView can cancel it.
        loginTask = CnUserApi.getInstance().signIn(username, password, verificationCode, enableCache,
                new WACallback<WAResult<String>>() {
                    @Override
                    public void onSuccess(int ra, String resultMessage, WAResult<String> result) {
                        dismissLoadingDialog();

                        // A null result and an unparseable payload both end with the same log line
                        // and failure toast, leaving the activity result unchanged.
                        if (null == result) {
                            LogUtil.e(SdkConstants.TAG, "CNAccountLoginFragment--Login failed: " + resultMessage);
                            showShortToast(R.string.wa_sdk_login_faild);
                            return;
                        }
                        WALoginResult waLoginResult = CnUserApi.getInstance().parseLoginResult("WINGA", result.getData());
                        if (waLoginResult == null) {
                            LogUtil.e(SdkConstants.TAG, "CNAccountLoginFragment--Login failed: " + resultMessage);
                            showShortToast(R.string.wa_sdk_login_faild);
                            return;
                        }

                        // The trimmed username is saved only after a successful parse, which is
                        // what bindViews pre-fills next time.
                        CnUserApi.getInstance().getLoginSession().saveWAUserName(username);

                        Intent dataIntent = new Intent();
                        // The caller's own arguments travel along in the result intent, and the
                        // same bundle is later handed to RealNameAuthFragment with extra keys
                        // added.
                        Bundle bundle = getArguments();
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        bundle.putParcelable("extra_login_result_data", waLoginResult);
                        dataIntent.putExtras(bundle);

                        // The OK result is set before branching, so the finish path and the
                        // real-name path both leave this data as the activity result.
                        setResultData(Activity.RESULT_OK, dataIntent);
                        /** 判断是否需要实名认证 */
                        int rna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                        int userRnaStatus = waLoginResult.getUserRealNameStatus();
                        // CNProtectChecker combines the online login flag with the user's status.
                        // When a real-name page is needed, the flag is forwarded as type 2 and
                        // type 1 is fixed at 1.
                        if (!CNProtectChecker.isShowRealNameLogin(rna, userRnaStatus)) {
                            finishActivity();
                        } else {
                            bundle.putInt("extra_real_name_type_2", rna);
                            bundle.putInt("extra_real_name_type_1", 1);
                            RealNameAuthFragment fragment = RealNameAuthFragment.newInstance(bundle);
                            showFragment(fragment);
                        }
                    }

                    @Override
                    public void onCancel() {
                        dismissLoadingDialog();
                        // A cancelled sign-in keeps the page open and only marks the result code
                        // as 0.
                        setResultCode(0);
                    }

                    @Override
                    public void onError(int ra, String resultMessage, WAResult<String> result, Throwable exception) {
                        dismissLoadingDialog();
                        LogUtil.e(SdkConstants.TAG, "CNAccountLoginFragment--Login failed: " + resultMessage);

                        // -402 shows a network toast and 4036 a credentials toast. 4057 and 4058
                        // open the limit dialog, and 4068 and 4069 open the close dialog, each
                        // with the server message; every other code shows the generic failure
                        // toast.
                        switch (ra) {
                            case -402: {
                                showShortToast(R.string.wa_sdk_network_error);
                                break;
                            }
                            case 4036: {
                                showShortToast(R.string.wa_sdk_login_username_password_error);
                                break;
                            }
                            case 4057:
                            case 4058: {
                                showLimitDialog(resultMessage);
                                break;
                            }
                            case 4068: {
                                showCloseDialog(resultMessage);
                                break;
                            }
                            case 4069: {
                                showCloseDialog(resultMessage);
                                break;
                            }
                            default: {
                                showShortToast(R.string.wa_sdk_login_faild);
                                break;
                            }
                        }
                    }
                });
    }

    private void changePhoneType() {
        // Both inputs are cleared on every toggle, so switching back never resubmits a stale code
        // or password.
        passwordEdit.setText("");
        verificationCodeEdit.setText("");
        if (loginType == 1) {
            loginType = 2;
            switchTypeButton.setText(R.string.wa_sdk_mobile_switch_verificatecode);
            validateRow.setVisibility(View.GONE);
            passwordRow.setVisibility(View.VISIBLE);
            updatePwdButton.setVisibility(View.VISIBLE);
        } else {
            loginType = 1;
            switchTypeButton.setText(R.string.wa_sdk_mobile_switch_accountpwd);
            validateRow.setVisibility(View.VISIBLE);
            passwordRow.setVisibility(View.GONE);
            updatePwdButton.setVisibility(View.GONE);
        }
    }

    private void getVerificationCode() {
        // The username is not checked for emptiness here; the trimmed value is passed on as is.
        // The returned task is kept so onDestroyView can cancel it.
        String username = usernameEdit.getText().toString().trim();
        codeTask = ValidateCodeSender.getInstance().sendValidateCode(getLifecycleActivity(), handler, getCodeButton,
                8, username, 1, 60);
    }

    /**
     * Both tasks may still be unset when onDestroyView runs if no login or code request was ever
     * made.
     */
    private AsyncTask loginTask;
    private AsyncTask codeTask;

    private View rootView;
    private boolean viewCreated = false;

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment, and routes
     * every message to handleMessage.
     */
    private Handler handler = new Handler(this);
}
