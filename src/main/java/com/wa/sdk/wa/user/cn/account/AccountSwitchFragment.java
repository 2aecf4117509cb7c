/*
 * Lets a user switch to another account by phone number, using either a verification code or a
 * password, or through QQ, WeChat or, on some entry paths, guest login icons supplied by
 * LoginWayManager. initViews wires the form, prefills the user name held by WALoginSession and
 * builds the icon row; onClick then dispatches to the code request, mode toggle, change-password
 * page and submit. Each successful login writes its result into this fragment's own arguments
 * bundle and sets RESULT_OK with it. It then opens RealNameAuthFragment, BindMobileTipsFragment
 * (guest only) or finishes. The Handler bound to this class runs the code button's countdown, and
 * onDestroyView cancels pending tasks and countdown messages.
 */
package com.wa.sdk.wa.user.cn.account;

import android.app.Activity;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.LoginWayManager;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.boundaccount.BoundAccountCacheManager;
import com.wa.sdk.wa.user.china.CnUserApi;
import com.wa.sdk.wa.user.cn.account2.ValidateCodeSender;
import com.wa.sdk.wa.user.logintype.LoginType;
import com.wa.sdk.wa.user.logintype.LoginTypeResult;

import java.util.Collection;
import java.util.Locale;

/**
 * 账号输入
 */
public class AccountSwitchFragment extends BaseFragment implements Handler.Callback {
    /**
     * Values of loginMode: 1 logs in with phone number and verification code, 2 with phone number
     * and password. toggleLoginMode flips between them.
     */
    private static final int LOGIN_CHANGE_PHONE_TYPE_PHONE = 1;
    private static final int LOGIN_CHANGE_PHONE_TYPE_PWD = 2;

    private ProgressBar loadingBar;
    private EditText accountInput;
    private EditText verificationCodeInput;
    private EditText passwordInput;
    private Button getCodeButton;
    private Button submitButton;
    private Button switchModeButton;
    private Button changePwdButton;
    private TableRow accountValidateRow;
    private TableRow accountPwdRow;
    private LinearLayout loginMethodBox;
    /**
     * Tasks returned by ValidateCodeSender and CnUserApi.signIn, kept so that onDestroyView can
     * cancel them.
     */
    private AsyncTask codeTask;
    private AsyncTask loginTask;
    private View rootView;

    // default mode is login by verification code
    private int loginMode = LOGIN_CHANGE_PHONE_TYPE_PHONE;

    private boolean loadingMethods;
    /**
     * The Handler is created with this fragment as its Callback, so handleMessage sees every
     * message sent through it, including the countdown messages reposted there.
     */
    private Handler handler = new Handler(this);
    /**
     * Set to true only in addLoginMethods, after a non-empty method list was processed. From then
     * on, onCreateView returns the same rootView instead of inflating again.
     */
    private boolean viewInflated = false;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // countdown of the verification code button
            case 1:
                // arg1 holds the count still to run down, and msg.obj carries the button to
                // update.
                int state = msg.arg1;
                // Trace with arg1 = 2: the button shows 1 and 1 is reposted a second later. That
                // message shows 0 and reposts 0. The next message finds 0 - 1 < 0, so it
                // re-enables the button, restores its text and clears the sender's sending flag,
                // which lets a new code be requested.
                if (state-1 < 0) {
                    Button btn = (Button) msg.obj;
                    if (null != btn) {
                        btn.setEnabled(true);
                        btn.setText(R.string.wa_sdk_request_vaild_code);
                        ValidateCodeSender.getInstance().setSending(false);
                    }
                } else {
                    state--;

                    Button btn = (Button) msg.obj;
                    if (null != btn) {
                        btn.setEnabled(false);
                        btn.setText(String.format(Locale.getDefault(), getString( R.string.wa_sdk_request_validate_code_need_time), String.valueOf(state)));
                    }
                    // Reposts the decremented count with the same button, so the countdown
                    // advances once per second until it reaches zero.
                    Message lapMsg = handler.obtainMessage(1, state, 0);
                    lapMsg.obj = btn;
                    handler.sendMessageDelayed(lapMsg, 1000);
                }
                return true;
        }
        // Messages with any other code are left unhandled, so the Handler's own handleMessage gets
        // them.
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (R.id.ibtn_cn_user_titlebar_back == viewId) {
            onBackPressed();
        } else if (R.id.btn_account_change_get_verification_code == viewId) {
            requestVerificationCode();
        } else if (R.id.btn_account_change_change_phone_type == viewId) {
            toggleLoginMode();
        } else if (R.id.btn_account_change_change_pwd == viewId) {
            openChangePassword();
        } else if (R.id.btn_account_change_submit == viewId) {
            submitLogin();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CnUserApi is initialised with the host activity only when it has no login session yet;
        // otherwise its existing state is kept.
        if (null == CnUserApi.getInstance().getLoginSession()) {
            CnUserApi.getInstance().init(getLifecycleActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //if already inflated, return the original to avoid bounding and logining methods reloading.

        if(viewInflated){
            return rootView;
        }
        // Until viewInflated is set, each call inflates a fresh layout, prefills the saved user
        // name again and reloads the login icons.
        rootView = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_change,container,false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelTask(codeTask);
        // Drops queued countdown messages (what 1) so none updates the button after its view is
        // destroyed. The button and the sender's sending flag are then reset, so a reused view
        // starts with a usable code button.
        handler.removeMessages(1);
        getCodeButton.setEnabled(true);
        getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
        ValidateCodeSender.getInstance().setSending(false);
        cancelTask(loginTask);
    }

    private void toggleLoginMode(){
        // Both inputs are cleared so a value typed for one mode is never submitted under the
        // other.
        verificationCodeInput.setText("");
        passwordInput.setText("");

        // In password mode, the verification row hides while the password row and the
        // change-password button show. The mode button's text names the mode it would switch to.
        // The else branch undoes each of these.
        if (loginMode == LOGIN_CHANGE_PHONE_TYPE_PHONE){
            loginMode = LOGIN_CHANGE_PHONE_TYPE_PWD;
            switchModeButton.setText(R.string.wa_sdk_mobile_switch_verificatecode);
            accountValidateRow.setVisibility(View.GONE);
            accountPwdRow.setVisibility(View.VISIBLE);
            changePwdButton.setVisibility(View.VISIBLE);
        } else {
            loginMode = LOGIN_CHANGE_PHONE_TYPE_PHONE;
            switchModeButton.setText(R.string.wa_sdk_mobile_switch_accountpwd);
            accountValidateRow.setVisibility(View.VISIBLE);
            accountPwdRow.setVisibility(View.GONE);
            changePwdButton.setVisibility(View.GONE);
        }
    }

    private void loginWithQQ(){
        // The cancel listener is empty, so nothing here stops the QQ login when the dialog is
        // cancelled.
        showLoadingDialog(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        WAUserProxy.login(getLifecycleActivity(), "QQ", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult data) {
                dismissLoadingDialog();
                // Resets the user name kept in WALoginSession, which is the value initViews uses
                // to prefill the account field.
                new WALoginSession(getLifecycleActivity()).resetWAUserName();

                // The result goes into this fragment's own arguments bundle, or a new one when
                // there is none. Keys passed in by the caller therefore travel on with the result
                // intent and to the next page.
                Bundle args = getArguments();
                if (null == args) {
                    args = new Bundle();
                }
                args.putParcelable("extra_login_result_data", data);

                Intent intent = new Intent();
                intent.putExtras(args);
                setResult(Activity.RESULT_OK, intent);

                // if login success, go next page(real name authentication)
                int rnType = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                // The online login real-name setting and the user's real-name status together
                // decide the next step. Either RealNameAuthFragment opens with the same args, type
                // 1 and the setting, or the page finishes with the result already set.
                if (CNProtectChecker.isShowRealNameLogin(rnType, data.getUserRealNameStatus())) {
                    args.putInt("extra_real_name_type_2", rnType);
                    args.putInt("extra_real_name_type_1", 1);
                    showFragment(RealNameAuthFragment.newInstance(args));
                } else {
                    finish();
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String message, WALoginResult data, Throwable throwable) {
                dismissLoadingDialog();
                // -402 is reported as a network error. For 4068 and 4069 the server's message text
                // is shown as it is, and every other code gets the generic login-failed toast.
                if (code == -402) {
                    // network error
                    showToast(R.string.wa_sdk_network_error);
                } else if (code == 4068
                        || code == 4069) {
                    showMessage((CharSequence) message);
                } else {
                    showToast(R.string.wa_sdk_login_faild);
                }
            }
        }, "{\"mustAuth\":\"1\"}");
    }

    private void loginWithWechat(){
        showLoadingDialog(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        // Follows the same flow as loginWithQQ with the platform "WECHAT": the same result
        // handling, real-name decision, error codes and extra JSON argument.
        WAUserProxy.login(getLifecycleActivity(), "WECHAT", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult data) {
                dismissLoadingDialog();
                new WALoginSession(getLifecycleActivity()).resetWAUserName();

                Bundle args = getArguments();
                if (null == args) {
                    args = new Bundle();
                }
                args.putParcelable("extra_login_result_data", data);

                Intent intent = new Intent();
                intent.putExtras(args);
                setResult(Activity.RESULT_OK, intent);

                // if login success, go next page(real name authentication)
                int rnType = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                if (CNProtectChecker.isShowRealNameLogin(rnType, data.getUserRealNameStatus())) {
                    args.putInt("extra_real_name_type_2", rnType);
                    args.putInt("extra_real_name_type_1", 1);
                    showFragment(RealNameAuthFragment.newInstance(args));
                } else {
                    finish();
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String message, WALoginResult data, Throwable throwable) {
                dismissLoadingDialog();
                if (code == -402) {
                    // network error
                    showToast(R.string.wa_sdk_network_error);
                } else if (code == 4068
                        || code == 4069) {
                    showMessage((CharSequence) message);
                } else {
                    showToast(R.string.wa_sdk_login_faild);
                }
            }
        }, "{\"mustAuth\":\"1\"}");
    }

    private void openChangePassword(){
        Bundle args = getArguments();
        if (null == args) {
            args = new Bundle();
        }

        // Marks the password page with verification type 1 in the shared arguments before opening
        // FindOrUpdatePwdFragment.
        args.putInt("extra_verification_type", 1);
        showFragment(FindOrUpdatePwdFragment.newInstance(args));
    }

    private void requestVerificationCode(){
        String username = accountInput.getText().toString().trim();
        // The sender receives this fragment's handler and the code button, which are what
        // handleMessage's countdown works on. A null return means no request was started.
        codeTask = ValidateCodeSender.getInstance().sendValidateCode(getLifecycleActivity(), handler, getCodeButton, 8, username, 1, 60);
        // Focus moves to the code field only when a request was actually started.
        if (null != codeTask) {
            verificationCodeInput.setFocusable(true);
            verificationCodeInput.requestFocus();
        }
    }

    private void submitLogin(){
        String username = accountInput.getText().toString().trim();
        // An empty trimmed user name stops the submit first, then an empty input for the current
        // mode. Only one of pwd and code is filled; the other stays null when passed to signIn.
        if (StringUtil.isEmpty(username)) {
            showToast(R.string.wa_sdk_user_name_is_empty);
            return;
        }

        String pwd = null;
        String code = null;

        if (loginMode == LOGIN_CHANGE_PHONE_TYPE_PHONE){
            // 使用动态密码登录
            code = verificationCodeInput.getText().toString().trim();
            if (StringUtil.isEmpty(code)) {
                showToast(R.string.wa_sdk_validate_code_is_empty);
                return;
            }
        } else {
            // 使用密码登录
            pwd = passwordInput.getText().toString().trim();
            if (StringUtil.isEmpty(pwd)) {
                showToast(R.string.wa_sdk_password_is_empty);
                return;
            }
        }

        showLoadingDialog(getString(R.string.wa_sdk_logining), false, false, null);

        boolean isBinding = true;
        // loginTask keeps the returned task so onDestroyView can cancel a sign-in still in flight.
        loginTask = CnUserApi.getInstance().signIn(username, pwd, code, isBinding,
                new WACallback<WAResult<String>>() {
                    @Override
                    public void onSuccess(int code, String message, WAResult<String> result) {
                        dismissLoadingDialog();
                        // The response's data string is parsed as a "WINGA" login. A null parse is
                        // treated as a failed login even though the call reported success.
                        WALoginResult data = CnUserApi.getInstance().parseLoginResult("WINGA", result.getData());
                        if (null == data) {
                            LogUtil.e(SdkConstants.TAG, "CNAccountLoginFragment--Login failed: " + message);
                            showToast(R.string.wa_sdk_login_faild);
                        } else {
                            // The typed name is saved to the login session, and initViews reads it
                            // back to prefill the account field on a later visit.
                            CnUserApi.getInstance().getLoginSession().saveWAUserName(username);

                            Bundle args = getArguments();
                            if (null == args) {
                                args = new Bundle();
                            }
                            args.putParcelable("extra_login_result_data", data);

                            Intent intent = new Intent();
                            intent.putExtras(args);
                            setResult(Activity.RESULT_OK, intent);

                            // if login success, go next page(real name authentication)
                            int rnType = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                            if (CNProtectChecker.isShowRealNameLogin(rnType, data.getUserRealNameStatus())) {
                                args.putInt("extra_real_name_type_2", rnType);
                                args.putInt("extra_real_name_type_1", 1);
                                showFragment(RealNameAuthFragment.newInstance(args));
                            } else {
                                finish();
                            }
                        }
                    }

                    // Unlike the QQ, WeChat and guest paths, a cancelled sign-in ends the page
                    // with RESULT_CANCELED after a toast.
                    @Override
                    public void onCancel() {
                        dismissLoadingDialog();
                        showToast(R.string.wa_sdk_login_cancel);
                        setResultCode(Activity.RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onError(int code, String message, WAResult<String> data,
                                        Throwable throwable) {
                        dismissLoadingDialog();
                        LogUtil.e(SdkConstants.TAG, "CNAccountLoginFragment--Login failed: " + message);
                        // Error mapping: -402 shows the network toast, and 4036 the wrong user
                        // name or password toast. 4057 and 4058 show the server message in a tips
                        // dialog, and 4068 and 4069 show it through showMessage. Anything else
                        // gets the generic failure toast.
                        if (code == -402) {
                            // network error
                            showToast(R.string.wa_sdk_network_error);
                        } else if (code == 4036) {
                            // username or/and password is error
                            showToast(R.string.wa_sdk_login_username_password_error);
                        } else if (code == 4057
                                || code == 4058) {
                            showTipsDialog(message);
                        } else if (code == 4068
                                || code == 4069) {
                            showMessage((CharSequence) message);
                        } else {
                            showToast(R.string.wa_sdk_login_faild);
                        }
                    }
                });
    }

    private void loadLoginMethods(){
        //check to load login methods
        Collection<LoginType> methods = LoginWayManager.getInstance().getLoginWays();
        if (methods.isEmpty()) {
            if(loadingBar!=null){
                loadingBar.setVisibility(View.VISIBLE);
            }
            LoginWayManager.getInstance().fetchLoginWays(new WACallback<LoginTypeResult>(){

                @Override
                public void onSuccess(int code, String message, LoginTypeResult data) {
                    loadingMethods = false;
                    if(loadingBar!=null){
                        loadingBar.setVisibility(View.GONE);
                    }

                    // addLoginMethods returns at once for a null or empty list, so no icon is
                    // added and viewInflated stays false in that case.
                    addLoginMethods(data.getData());
                }

                @Override
                public void onCancel() {
                    loadingMethods = false;
                    if(loadingBar!=null){
                        loadingBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(int code, String message, LoginTypeResult data, Throwable throwable) {
                    loadingMethods = false;

                    if(loadingBar!=null){
                        loadingBar.setVisibility(View.GONE);
                    }

                    // On a failed fetch, a toast is shown and the icon row stays empty.
                    showToast(R.string.wa_sdk_load_login_method_error);
                }
            });
        }else {
            addLoginMethods(methods);
        }
    }

    private void loginAsGuest(){
        showLoadingDialog(getString(R.string.wa_sdk_logining), false, false, null);
        Bundle args = getArguments();
        // extInfo is "" when there are no arguments or no "extra_ext_info" entry. It is passed as
        // the last argument of the guest login.
        String extInfo = "";
        if(args!=null){
            extInfo = args.getString("extra_ext_info", "");
        }
        // Guest login goes through CnUserApi with the platform "GUEST" and empty strings in the
        // two following arguments.
        CnUserApi.getInstance().login(
                "GUEST", "", "",
                new WACallback<WALoginResult>() {
                    @Override
                    public void onSuccess(int code, String message, WALoginResult data) {
                        dismissLoadingDialog();
                        new WALoginSession(getLifecycleActivity()).resetWAUserName();

                        // return result
                        Intent intent = new Intent();
                        Bundle args = getArguments();
                        if (null == args) {
                            args = new Bundle();
                        }
                        args.putParcelable("extra_login_result_data", data);
                        intent.putExtras(args);
                        setResult(Activity.RESULT_OK, intent);

                        // query the guest's bound accounts
                        BoundAccountCacheManager boundAccountCacheManager = new BoundAccountCacheManager();
                        // The bound-account query is issued before the page decides where to go
                        // next.
                        boundAccountCacheManager.queryBoundAccounts();

                        // after login, there are two ways: real-name authentication or bind/skip，
                        // if open real-name authentication,then go next page.
                        WAParameterResult onlineParameter = WASdkOnlineParameter.getInstance().getClientParameter();
                        // A bind-alert value of 0 skips the binding step and goes straight to the
                        // real-name check. Any other value first checks whether the account
                        // already has a bound mobile.
                        if (0 == onlineParameter.getGuestLoginBindAlert()) {
                            int rnType = onlineParameter.getLoginRna();
                            if (CNProtectChecker.isShowRealNameLogin(rnType, data.getUserRealNameStatus())) {
                                args.putInt("extra_real_name_type_2", rnType);
                                args.putInt("extra_real_name_type_1",
                                        1);
                                showFragment(RealNameAuthFragment.newInstance(args));
                            } else {
                                // if not show real-name authentication page, finish current page
                                finish();
                            }
                        } else {
                            // go binding fragment，if already bound，then go next,
                            // instead as login success
                            if (data.isBindMobile()) {
                                int rnType = onlineParameter.getLoginRna();
                                if (CNProtectChecker.isShowRealNameLogin(rnType, data.getUserRealNameStatus())) {
                                    args.putInt("extra_real_name_type_2", rnType);
                                    args.putInt("extra_real_name_type_1",
                                            1);
                                    showFragment(RealNameAuthFragment.newInstance(args));
                                } else {
                                    // if not show real-name authentication page, finish current page
                                    finish();
                                }
                            } else {
                                // A guest without a bound mobile is sent to BindMobileTipsFragment
                                // with the same args, which already hold the login result.
                                BindMobileTipsFragment btf = BindMobileTipsFragment.newInstance(args);
                                showFragment(btf);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onError(int code, String message, WALoginResult data, Throwable throwable) {
                        dismissLoadingDialog();
                        // Uses the same error mapping as submitLogin's sign-in.
                        if (code == -402) {
                            // network error
                            showToast(R.string.wa_sdk_network_error);
                        } else if(code== 4036){
                            // username or/and password is error
                            showToast(R.string.wa_sdk_login_username_password_error);
                        } else if(code==4057
                                ||code==4058){
                            showTipsDialog(message);
                        }else if (code==4068
                                ||code==4069) {
                            showMessage((CharSequence) message);
                        } else {
                            showToast(R.string.wa_sdk_login_faild);
                        }
                    }
                }, extInfo);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideSoftInput();
    }

    public static AccountSwitchFragment newInstance(Bundle args) {
        AccountSwitchFragment fragment = new AccountSwitchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View rootView){
        ImageButton btn =(ImageButton)rootView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        btn.setImageResource(R.drawable.wa_sdk_back);
        btn.setOnClickListener(this);
        TextView textView = (TextView) rootView.findViewById(R.id.tv_cn_user_titlebar_title);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.wa_sdk_account_switch_title);
        rootView.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);
        loadingBar = (ProgressBar)rootView.findViewById(R.id.pb_cn_account_change_loading);

        accountInput = (EditText) rootView.findViewById(R.id.edt_account_change_mobile);

        verificationCodeInput =(EditText)rootView.findViewById(R.id.edt_account_change_verification_code);
        passwordInput = (EditText)rootView.findViewById(R.id.edt_account_change_pwd);

        getCodeButton = (Button)rootView.findViewById(R.id.btn_account_change_get_verification_code);
        getCodeButton.setOnClickListener(this);
        submitButton = (Button)rootView.findViewById(R.id.btn_account_change_submit);
        submitButton.setOnClickListener(this);
        switchModeButton = (Button)rootView.findViewById(R.id.btn_account_change_change_phone_type);
        switchModeButton.setOnClickListener(this);

        changePwdButton = (Button)rootView.findViewById(R.id.btn_account_change_change_pwd);
        changePwdButton.setOnClickListener(this);
        // Hidden at start to match the default code mode. toggleLoginMode shows it only in
        // password mode.
        changePwdButton.setVisibility(View.GONE);

        // These two rows are switched between visible and gone by toggleLoginMode.
        accountValidateRow = (TableRow)rootView.findViewById(R.id.tr_account_change_account_validate);
        accountPwdRow = (TableRow)rootView.findViewById(R.id.tr_account_change_account_pwd);

        loginMethodBox = (LinearLayout)rootView.findViewById(R.id.ll_account_change_box);

        // Pressing the keyboard's Next action on the account field requests a code, but only in
        // code mode and only when no request is already being sent. Returning false otherwise
        // leaves the action to the default handling.
        accountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT && (loginMode==LOGIN_CHANGE_PHONE_TYPE_PHONE)) {
                    if (ValidateCodeSender.getInstance().isSending()) {
                        return false;
                    }
                    requestVerificationCode();
                    return true;
                }
                return false;
            }
        });

        //check to get login account
        WALoginSession session = new WALoginSession(getLifecycleActivity());
        // Prefills the account field with the name WALoginSession holds, which submitLogin saves
        // after a successful sign-in.
        accountInput.setText(session.getWAUserName());

        //check to get login methods
        loadLoginMethods();

    }

    private void addLoginMethods(Collection<LoginType> methods){
        if (methods==null||methods.isEmpty()){
            return;
        }

        // The from-mark defaults to 1 when absent, and AccountChangeWarningFragment sets it to 1.
        // Any other value adds the GUEST icon alongside QQ and WeChat.
        int pageType = getArguments().getInt("account_switch_page_from_mark",
                1);
        if (pageType == 1) {
            //add icon of QQ, Wechat
            for (LoginType type : methods) {
                // Icons are added in the collection's order, and any other platform is skipped.
                if ("QQ".equals(type.getPlatform()) || "WECHAT".equals(type.getPlatform())) {
                    addLoginMethodIcon(type.getPlatform());
                }
            }
        } else {
            //add icon of QQ, Wechat, Anonymous
            for (LoginType type : methods) {
                if ("QQ".equals(type.getPlatform()) || "WECHAT".equals(type.getPlatform()) ||
                        "GUEST".equals(type.getPlatform())) {
                    addLoginMethodIcon(type.getPlatform());
                }
            }
        }
        // Marks the view as complete, so later onCreateView calls reuse rootView and do not add
        // the icons a second time.
        viewInflated = true;
    }

    private void addLoginMethodIcon(String loginMethod){
        ImageView iv = new ImageView(getLifecycleActivity());
        // Each icon is a 35dp square with a 16dp right margin, both read in pixels from dimension
        // resources.
        int size = getLifecycleActivity().getResources().getDimensionPixelSize(R.dimen.wa_sdk_dimen_size_35dp);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = getLifecycleActivity().getResources().getDimensionPixelSize(R.dimen.wa_sdk_dimen_size_16dp);
        iv.setLayoutParams(lp);

        // Callers in this class pass only "QQ", "WECHAT" or "GUEST". Each gets its own drawable
        // and a click listener that starts that login.
        if ("QQ".equals(loginMethod)) {
            iv.setImageResource(R.drawable.wa_sdk_ic_cn_qq);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginWithQQ();
                }
            });
        } else if ("WECHAT".equals(loginMethod)) {
            iv.setImageResource(R.drawable.wa_sdk_ic_cn_wechat);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginWithWechat();
                }
            });
        } else if ("GUEST".equals(loginMethod)) {
            iv.setImageResource(R.drawable.wa_sdk_ic_cn_anonymous);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginAsGuest();
                }
            });
        }
        loginMethodBox.addView(iv);
    }

}
