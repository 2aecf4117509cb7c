/*
 * Shows the account-binding page for the logged-in user: a mobile number with a verification code,
 * and a tap-to-bind button for QQ and for WeChat when those login ways are offered and have a USR
 * component. After the view is created, the login ways come from LoginWayManager (fetched if none
 * are cached), the provider buttons are built, and the bound accounts are queried into
 * boundAccounts, which then drives the bound/unbound labels and the mobile row. A successful
 * platform bind updates that map, saves it through BoundAccountCacheManager and notifies
 * AccountSwitchFlow or WAAccountManager, chosen by the account_bind_page_from_mark argument.
 */
package com.wa.sdk.wa.user.cn.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.WAAccountManager;
import com.wa.sdk.wa.user.boundaccount.BoundAccountCacheManager;
import com.wa.sdk.wa.user.china.CnUserApi;
import com.wa.sdk.wa.user.cn.account2.AccountSwitchFlow;
import com.wa.sdk.wa.user.cn.account2.ValidateCodeSender;
import com.wa.sdk.wa.user.logintype.LoginType;
import com.wa.sdk.wa.user.logintype.LoginTypeResult;
import com.wa.sdk.wa.user.LoginWayManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Implements Handler.Callback so that mHandler, created with this fragment as its callback, hands
 * countdown messages to handleMessage.
 */
public class AccountBindFragment extends BaseFragment implements Handler.Callback {


    private ImageButton backButton;
    private EditText mobileInput;
    private EditText codeInput;
    private Button codeButton;
    private TextView otherTypeText;
    private LinearLayout otherBox;
    private ProgressBar progressBar;

    private TextView qqText;
    private TextView wechatText;
    private LinearLayout phoneBox;
    private TextView mobileText;


    /**
     * Platform name to component for the USR module, filled in onCreate; a login way becomes a
     * provider button only when its platform is a key here.
     */
    private final Map<String, WAComponent> platformComponents = new HashMap<>();
    /**
     * Platform name to bound account, one entry per platform, so a later account for the same
     * platform replaces the earlier one. Filled by queryAccounts and bindPlatform, read by
     * refreshBindState and bindPlatform (which skips platforms already present), and saved whole
     * through BoundAccountCacheManager.
     */
    private final Map<String, WAAccount> boundAccounts = new HashMap<>();
    /**
     * Collects guest account ids that equal this device's client id, kept out of boundAccounts;
     * the set is sorted and holds no duplicates.
     */
    private final SortedSet<String> guestUserIds = new TreeSet<>();

    /**
     * Becomes true after the first query that returns a non-empty list; from then on showAccounts
     * relabels from the map instead of querying again.
     */
    private boolean accountsLoaded = false;
    /**
     * Set when the loading dialog is cancelled; later results are dropped. bindPlatform and
     * queryAccounts reset it.
     */
    private boolean cancelled = false;

    /**
     * Tasks returned by ValidateCodeSender, held so onDestroyView can pass them to cancelTask;
     * either stays null when the sender returned no task.
     */
    private AsyncTask codeTask;
    private AsyncTask bindTask;

    /**
     * 验证码倒计时
     */
    private Handler mHandler = new Handler(this);

    /**
     * The arguments are read later by submitBind (passed to bindMobile) and bindPlatform
     * (page-from mark); with null arguments bindPlatform falls back to an empty Bundle and so to
     * mark 2.
     */
    public static AccountBindFragment newInstance(Bundle args) {
        AccountBindFragment fragment = new AccountBindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled before onViewCreated triggers loadBoundAccounts, because showAccounts filters
        // platforms against this map.
        platformComponents.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_bind, container, false);

        initViews(rootView);

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels both tasks, drops pending countdown messages and clears the sender's sending
        // flag, so no countdown keeps writing to the destroyed button and the isSending check in a
        // later view's editor action is not left blocking.
        cancelTask(codeTask);
        cancelTask(bindTask);
        mHandler.removeMessages(1);
        ValidateCodeSender.getInstance().setSending(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on each resume so the back lock follows the login session's current bound
        // accounts.
        refreshBindView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here, after initViews has run in onCreateView, because showAccounts and
        // the fetch callbacks use progressBar and otherBox.
        loadBoundAccounts();
    }

    /**
     * Returns 3 when the session's login platform is GUEST and 7 for any other value, including
     * null; the same value is passed as the type to both code sending and mobile binding.
     */
    private int getLoginType() {
        int loginType;
        String loginPlatform = CnUserApi.getInstance().getLoginSession().getLoginPlatform();
        if ("GUEST".equals(loginPlatform)) {
            loginType = 3;
        } else {
            loginType = 7;
        }
        return loginType;
    }

    /**
     * Uses the cached login ways when there are any; otherwise shows the progress bar, fetches
     * them and hides the bar on every outcome. Only a successful fetch reaches showAccounts, so
     * after a cancel or error no buttons are added and no account query runs.
     */
    private void loadBoundAccounts() {
        Collection<LoginType> loginWays = LoginWayManager.getInstance().getLoginWays();
        if (loginWays == null || loginWays.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            LoginWayManager.getInstance().fetchLoginWays(new WACallback<LoginTypeResult>() {
                @Override
                public void onSuccess(int i, String s, LoginTypeResult loginTypeResult) {
                    showAccounts(loginTypeResult.getData());
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onCancel() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(int i, String s, LoginTypeResult loginTypeResult, Throwable throwable) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            return;
        }
        showAccounts(loginWays);
    }

    /**
     * Clears cancelled before showing a cancellable loading dialog, so a cancel from an earlier
     * dialog does not drop this result. Cancelling the dialog only sets the flag; the request
     * still completes and its result is then ignored.
     */
    private void queryAccounts() {
        cancelled = false;
        showLoadingDialog(null, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelled = true;
            }
        });
        WAAccountManager.getInstance().queryBoundAccounts(false, new WACallback<WAAccountResult>() {
            @Override
            public void onSuccess(int code, String s, WAAccountResult r) {
                // The dialog is dismissed before the cancelled check so it closes in both cases.
                dismissLoadingDialog();
                if (cancelled) {
                    return;
                }
                List<WAAccount> accounts = r.getAccounts();
                // An empty or missing list leaves accountsLoaded false, so the next showAccounts
                // call queries again.
                if (accounts == null || accounts.isEmpty()) {
                    return;
                }
                for (WAAccount account : accounts) {
                    // A GUEST entry whose user id equals this device's client id goes to
                    // guestUserIds; a GUEST entry with any other id is stored under the GUEST key
                    // like other platforms.
                    if ("GUEST".equals(account.getPlatform())
                            && WACoreProxy.getClientId(getLifecycleActivity()).equals(account.getPlatformUserId())) {
                        guestUserIds.add(account.getPlatformUserId());
                        continue;
                    }
                    // Results are merged into the existing map without clearing it, so an entry
                    // added earlier by bindPlatform stays even if this list lacks it.
                    boundAccounts.put(account.getPlatform(), account);
                }
                accountsLoaded = true;
                refreshBindState();

                BoundAccountCacheManager boundAccountCacheManager = new BoundAccountCacheManager();
                boundAccountCacheManager.saveBoundAccountMap(boundAccounts);
                refreshBindView();
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String s, WAAccountResult r, Throwable throwable) {
                // Codes -202 and 4014 both show the need-login toast; any other code shows the
                // generic read error.
                if (-202 == code || 4014 == code) {
                    showToast(R.string.wa_sdk_need_login);
                } else {
                    showToast(R.string.wa_sdk_read_account_error);
                }
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Adds a button only for QQ and WECHAT login ways that have a USR component; empty platforms,
     * GUEST and all other platforms are skipped.
     */
    private void showAccounts(Collection<LoginType> loginWays) {
        if (loginWays == null) {
            return;
        }

        for (LoginType loginType : loginWays) {
            String platform = loginType.getPlatform();
            if (StringUtil.isEmpty(platform)
                    || "GUEST".equals(platform)
                    || !platformComponents.containsKey(platform)) {
                continue;
            }
            if ("QQ".equals(platform) || "WECHAT".equals(platform)) {
                addProviderButton(platform);
            }
        }

        // The provider buttons already exist at this point, so refreshBindState can relabel them
        // once the query returns. The query runs only until one succeeds; after that the loaded
        // accounts relabel them at once.
        if (!accountsLoaded) {
            queryAccounts();
        } else {
            refreshBindState();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.ibtn_cn_user_titlebar_back) {
            goBack();
        } else if (id == R.id.btn_cn_account_bind_get_verification_code) {
            requestVerificationCode();
        } else if (id == R.id.btn_cn_account_bind_submit) {
            submitBind();
        }
    }

    @Override
    public void goBack() {
        super.goBack();
        dismissProgress();
        popBackStack();
    }

    /**
     * Sends the trimmed mobile and the session-dependent type together with mHandler and
     * codeButton. A null task means no request was started, so focus stays where it is; otherwise
     * focus moves to the code field.
     */
    private void requestVerificationCode() {
        String mobile = mobileInput.getText().toString().trim();
        int type = getLoginType();
        codeTask = ValidateCodeSender.getInstance().sendValidateCode(getLifecycleActivity(), mHandler, codeButton, type, mobile, 1, 60);
        if (codeTask != null) {
            codeInput.setFocusable(true);
            codeInput.requestFocus();
        }
    }

    /**
     * When a WINGA account with a non-empty mobile is bound, the phone form is hidden and the
     * masked number is appended to mobileText's current text; otherwise the form is shown. A
     * provider button that was never added is still null and is skipped.
     */
    private void refreshBindState() {
        if (boundAccounts.containsKey("WINGA")
                && !StringUtil.isEmpty(boundAccounts.get("WINGA").getMobile())) {
            phoneBox.setVisibility(View.GONE);
            mobileText.setVisibility(View.VISIBLE);
            mobileText.setText(mobileText.getText().toString() + (boundAccounts.get("WINGA") != null ? WAUtil.encryptMobile(boundAccounts.get("WINGA").getMobile()) : getString(R.string.wa_sdk_get_mobile_error)));
        } else {
            phoneBox.setVisibility(View.VISIBLE);
            mobileText.setVisibility(View.GONE);
        }

        if (qqText != null) {
            if (boundAccounts.containsKey("QQ")) {
                qqText.setText(R.string.wa_sdk_account_bound);
            } else {
                qqText.setText(R.string.wa_sdk_account_unbound);
            }
        }

        if (wechatText != null) {
            if (boundAccounts.containsKey("WECHAT")) {
                wechatText.setText(R.string.wa_sdk_account_bound);
            } else {
                wechatText.setText(R.string.wa_sdk_account_unbound);
            }
        }

        // With neither QQ nor WeChat button present, the other-bind-type heading is hidden.
        if (qqText == null && wechatText == null) {
            otherTypeText.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新返回按钮状态：强制绑定时，未绑定任何账号的游客不能返回
     */
    private void refreshBindView() {
        // Starts from the unlocked state: back button visible and a key listener that consumes
        // nothing, so a lock from an earlier call is lifted once the conditions below no longer
        // hold.
        backButton.setVisibility(View.VISIBLE);
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        // The lock applies only when enableBindAccount is 2, the login platform is GUEST and the
        // session lists no bound account; any failing check returns with the page unlocked.
        if (WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() != 2) {
            return;
        }
        if (!"GUEST".equals(CnUserApi.getInstance().getLoginSession().getLoginPlatform())) {
            return;
        }
        List<WAAccount> boundAccount = CnUserApi.getInstance().getLoginSession().getBoundAccount();
        if (boundAccount != null && !boundAccount.isEmpty()) {
            return;
        }
        backButton.setVisibility(View.GONE);
        // The root view takes focus so its key listener receives keys; the listener consumes only
        // KEYCODE_BACK and leaves other keys to normal handling.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Refuses with a toast only when enableBindAccount is 0; any other value lets the request go
     * on. A result of 200 reloads accounts through queryAccounts, so a bound WINGA mobile can
     * replace the form; any other result only closes the dialog.
     */
    private void submitBind() {
        if (WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 0) {
            showToast(R.string.wa_sdk_account_bind_off);
            return;
        }

        int type = getLoginType();
        String mobile = mobileInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        showLoadingDialog(getString(R.string.wa_sdk_loading),false, false, null);
        bindTask = ValidateCodeSender.getInstance().bindMobile(getLifecycleActivity(), getArguments(), mobile, code, type, new ResultCallback() {
            @Override
            public void onResult(int bindResult) {
                dismissLoadingDialog();
                if (bindResult == 200) {
                    queryAccounts();
                }
            }
        });
        // With no task started, no callback will close the dialog, so it is closed here.
        if (bindTask == null) {
            dismissLoadingDialog();
        }
    }

    /**
     * Decides by the label text: only a button reading the unbound string starts a bind, so a
     * button labelled bound does nothing here.
     */
    private void onProviderClick(String provider, TextView text) {
        WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
        if (text.getText().toString().equals(getString(R.string.wa_sdk_account_unbound))) {
            if (clientParameter.getEnableBindAccount() == 0) {
                showToast(R.string.wa_sdk_account_bind_off);
                return;
            }
            bindPlatform(provider, text);
        }
    }

    /**
     * Binds the title bar, the mobile form and the provider container; the phone box and mobile
     * text both start hidden until refreshBindState shows one of them.
     */
    private void initViews(View view) {
        backButton = (ImageButton) view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backButton.setImageResource(R.drawable.wa_sdk_back);
        backButton.setOnClickListener(this);
        TextView titlebarTxt = (TextView) view.findViewById(R.id.tv_cn_user_titlebar_title);
        titlebarTxt.setVisibility(View.VISIBLE);
        titlebarTxt.setText(R.string.wa_sdk_account_cn_manager_account_bind_title);
        view.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        progressBar = (ProgressBar) view.findViewById(R.id.pb_cn_account_bind_loading);

        mobileInput = (EditText) view.findViewById(R.id.et_cn_account_bind_mobile);
        codeInput = (EditText) view.findViewById(R.id.edt_cn_account_bind_verification_code);
        codeButton = (Button) view.findViewById(R.id.btn_cn_account_bind_get_verification_code);
        codeButton.setOnClickListener(this);
        Button submitButton = (Button) view.findViewById(R.id.btn_cn_account_bind_submit);
        submitButton.setOnClickListener(this);
        phoneBox = (LinearLayout) view.findViewById(R.id.ll_cn_account_bind_phone_box);
        phoneBox.setVisibility(View.GONE);

        mobileText = (TextView) view.findViewById(R.id.tv_cn_account_bind_mobile);
        mobileText.setVisibility(View.GONE);
        otherTypeText = (TextView) view.findViewById(R.id.tv_cn_account_bind_other_bind_type);
        otherBox = (LinearLayout) view.findViewById(R.id.ll_cn_account_bind_other_box);


        // The IME next action on the mobile field also requests a code, unless a send is marked in
        // progress, in which case the action is left unconsumed for default handling.
        mobileInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (ValidateCodeSender.getInstance().isSending()) {
                        return false;
                    }
                    requestVerificationCode();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Builds a label sized from dimension resources, with the provider icon above the unbound text
     * and a right margin, stores it in qqText or wechatText and appends it to otherBox. The click
     * handlers read the field at click time rather than the local view.
     */
    private void addProviderButton(String provider) {
        TextView bindText = new TextView(getLifecycleActivity());
        int width =  getLifecycleActivity().getResources().getDimensionPixelSize(R.dimen.wa_sdk_dimen_size_56dp);
        int height = getLifecycleActivity().getResources().getDimensionPixelSize(R.dimen.wa_sdk_dimen_size_58dp);
        bindText.setText(R.string.wa_sdk_account_unbound);
        bindText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        bindText.setTextColor(getColor(R.color.wa_sdk_color_white_alpha_cc));
        bindText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width,
                height);
        int margein = getLifecycleActivity().getResources().getDimensionPixelSize(R.dimen.wa_sdk_dimen_size_12dp);
        params.rightMargin = margein;
        bindText.setLayoutParams(params);
        if ("QQ".equals(provider)) {
            qqText = bindText;
            bindText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wa_sdk_ic_cn_qq, 0, 0);
            bindText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onProviderClick("QQ", qqText);
                }
            });
        } else if ("WECHAT".equals(provider)) {
            wechatText = bindText;
            bindText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wa_sdk_ic_cn_wechat, 0, 0);
            bindText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onProviderClick("WECHAT", wechatText);
                }
            });
        }
        otherBox.addView(bindText);
    }

    /**
     * Does nothing for a platform already in boundAccounts. Otherwise it disables the button while
     * a cancellable dialog is up; cancelling stops pending manager tasks, marks cancelled and
     * re-enables the button. Success (unless cancelled), cancel and error each notify one listener
     * picked by account_bind_page_from_mark: 1 selects AccountSwitchFlow, any other value or a
     * missing argument selects WAAccountManager.
     */
    private void bindPlatform(final String platform, final TextView v) {
        if (boundAccounts.containsKey(platform)) {
            return;
        }

        cancelled = false;
        showLoadingDialog("", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                WAAccountManager.getInstance().cancelPendingTasks();
                cancelled = true;
                v.setEnabled(true);
            }
        });
        v.setEnabled(false);
        WAAccountManager.getInstance().bindAccount(getLifecycleActivity(), platform, "", new WABindCallback() {
            @Override
            public void onBindingAccount(String s, String s1) {

            }

            @Override
            public void onLoginAccount(String s) {

            }

            @Override
            public void onSuccess(int code, String s, WABindResult r) {
                dismissLoadingDialog();
                if (cancelled) {
                    return;
                }
                // The stored account carries only the platform and user id from the result, keyed
                // by the platform the result returns rather than the one requested.
                WAAccount account = new WAAccount();
                String boundPlatform = r.getPlatform();
                account.setPlatform(boundPlatform);
                account.setPlatformUserId(r.getPlatformUserId());
                boundAccounts.put(boundPlatform, account);
                v.setText(R.string.wa_sdk_account_bound);
                // After binding, the button stays enabled only when enableUnbindAccount is not 0;
                // onProviderClick still ignores it because its label now reads bound.
                v.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() != 0);
                showToast(R.string.wa_sdk_bind_account_success);

                BoundAccountCacheManager boundAccountCacheManager = new BoundAccountCacheManager();
                boundAccountCacheManager.saveBoundAccountMap(boundAccounts);
                refreshBindView();
                Bundle args = getArguments();
                if (args == null) {
                    args = new Bundle();
                }
                // 按页面来源选择回调
                int pageFrom = args.getInt("account_bind_page_from_mark", 2);

                if (pageFrom == 1) {
                    AccountSwitchFlow.getInstance().notifyBoundAccountChanged(true, r);
                } else {
                    WAAccountManager.getInstance().notifyBoundAccountChanged(true, r);
                }
            }

            @Override
            public void onCancel() {
                // The work is posted to the UI thread; with no attached activity nothing runs and
                // no listener is notified.
                Activity activity = getLifecycleActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount()
                                != 0);
                        dismissLoadingDialog();
                        // Reports the cancel as code -100 with a fixed message; the button above
                        // is re-enabled only while binding is still switched on.
                        WABindResult r = new WABindResult();
                        r.setCode(-100);
                        r.setMessage("Bind canceled");
                        Bundle args = getArguments();
                        if (args == null) {
                            args = new Bundle();
                        }
                        // 按页面来源选择回调
                        int pageFrom = args.getInt("account_bind_page_from_mark", 2);

                        if (pageFrom == 1) {
                            AccountSwitchFlow.getInstance().notifyBoundAccountChanged(true, r);
                        } else {
                            WAAccountManager.getInstance().notifyBoundAccountChanged(true, r);
                        }

                    }
                });

            }

            @Override
            public void onError(int code, String s, WABindResult r, Throwable throwable) {
                dismissLoadingDialog();
                // Code 4048 also sets enableBindAccount to 0 in the client parameter, so the check
                // below disables the button and later attempts in submitBind and onProviderClick
                // are refused.
                if (code == 4014 || -202 == code) {
                    showToast(R.string.wa_sdk_need_login);
                } else if (4018 == code) {
                    showToast(R.string.wa_sdk_account_bound_other_user);
                } else if(4048 == code) {
                    showToast(R.string.wa_sdk_bind_account_failed);
                    WASdkOnlineParameter.getInstance().getClientParameter().setEnableBindAccount(0);
                }else {
                    showToast(R.string.wa_sdk_bind_account_error);
                }
                v.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount()
                        != 0);

                // The callback's result object is replaced by a new one with the code, message and
                // requested platform, so listeners on this path get a non-null result.
                r = new WABindResult();
                r.setCode(code);
                r.setMessage(s);
                r.setPlatform(platform);

                Bundle args = getArguments();
                if (args == null) {
                    args = new Bundle();
                }
                // 按页面来源选择回调
                int pageFrom = args.getInt("account_bind_page_from_mark", 2);

                if (pageFrom == 1) {
                    AccountSwitchFlow.getInstance().notifyBoundAccountChanged(true, r);
                } else {
                    WAAccountManager.getInstance().notifyBoundAccountChanged(true, r);
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Counts down one step per message with what 1, where arg1 is the seconds left and obj the
        // button. For arg1 3 the button is disabled showing 2 and a message with arg1 2 is posted
        // 1000 ms later; the chain then shows 1 and 0, and the message with arg1 0 gives -1, which
        // re-enables the button, restores its request text and clears the sending flag. A null
        // button keeps the chain running but never clears the flag; other message codes return
        // false.
        if (msg.what == 1) {
            int needTime = msg.arg1;
            int nextArg = needTime - 1;
            Button btnGetVerifyCode = (Button) msg.obj;
            if (nextArg < 0) {
                if (btnGetVerifyCode != null) {
                    btnGetVerifyCode.setEnabled(true);
                    btnGetVerifyCode.setText(R.string.wa_sdk_request_vaild_code);
                    ValidateCodeSender.getInstance().setSending(false);
                }
            } else {
                if (btnGetVerifyCode != null) {
                    btnGetVerifyCode.setEnabled(false);
                    btnGetVerifyCode.setText(String.format(Locale.getDefault(), getString(R.string.wa_sdk_request_validate_code_need_time), String.valueOf(nextArg)));
                }
                Message nextMsg = mHandler.obtainMessage(1, nextArg, 0);
                nextMsg.obj = btnGetVerifyCode;
                mHandler.sendMessageDelayed(nextMsg, 1000);
            }
            return true;
        }
        return false;
    }

    /**
     * Receives the bind status from bindMobile; submitBind treats only 200 as success.
     */
    public interface ResultCallback {
        void onResult(int bindResult);
    }
}
