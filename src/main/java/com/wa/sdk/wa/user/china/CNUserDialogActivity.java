/*
 * Runs China-region sign-in and real-name verification in a dialog-styled activity whose content
 * is a stack of fragments in one container. onCreate first initialises CnUserApi with this
 * activity, then reads the dialog type from the launching intent. The login type either resumes
 * the cached session (token sign-in for WINGA, or a fresh guest, QQ or WeChat login) or opens the
 * login-way chooser, and the real-name type opens the real-name fragment directly. Each sign-in
 * path shows a loading dialog and, on success, sets RESULT_OK with the login data. It then closes,
 * or pushes a real-name or mobile-binding fragment; most failures fall back to the chooser.
 */
package com.wa.sdk.wa.user.china;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.boundaccount.BoundAccountCacheManager;
import com.wa.sdk.wa.user.cn.account.BindMobileTipsFragment;
import com.wa.sdk.wa.user.cn.account.LoginWayFragment;
import com.wa.sdk.wa.user.cn.account.RealNameAuthFragment;

public class CNUserDialogActivity extends BaseActivity {

    /**
     * Keys shared with the launching code and the fragments. EXTRA_ENABLE_CACHE allows resuming
     * the cached session, EXTRA_EXT_INFO is passed through to the platform logins, and
     * EXTRA_LOGIN_RESULT_DATA carries the parcelable WALoginResult in the result intent.
     */
    public static final String EXTRA_LOGIN_PLATFORM = "extra_login_platform";
    public static final String EXTRA_ENABLE_CACHE = "extra_enable_cache";
    public static final String EXTRA_EXT_INFO = "extra_ext_info";
    public static final String EXTRA_LOGIN_RESULT_DATA = "extra_login_result_data";
    public static final String EXTRA_MOBILE = "extra_mobile";
    public static final String EXTRA_VERIFICATION_CODE = "extra_verification_code";
    public static final String EXTRA_VERIFICATION_CODE_TYPE = "extra_verification_type";

    /**
     * onCreate needs both type keys for the real-name dialog type. After a login, TYPE_2 receives
     * the login RNA client parameter and TYPE_1 receives
     * REAL_NAME_ERROR_TYPE_DEFAULT_FAILURE_TIMES.
     */
    public static final String EXTRA_REAL_NAME_TYPE_1 = "extra_real_name_type_1";
    public static final String EXTRA_REAL_NAME_TYPE_2 = "extra_real_name_type_2";
    public static final String EXTRA_REAL_NAME_ERROR_TYPE = "extra_real_name_error_type";
    public static final String EXTRA_REAL_NAME_ERROR_CODE = "extra_real_name_error_code";
    public static final String EXTRA_REAL_NAME_ERROR_MESSAGE = "extra_real_name_error_mesage";

    public static final String EXTRA_GHW_TOKEN = "extra_ghw_token";

    /**
     * result code: error
     */
    public final static int RESULT_ERROR = 1;
    /**
     * result code: next time
     */
    public final static int RESULT_NEXT_TIME = 2;

    /**
     * A missing EXTRA_DIALOG_TYPE reads as 0, which matches neither value, so the activity returns
     * RESULT_CANCELED and closes.
     */
    public static final int DIALOG_TYPE_LOGIN = 1;
    public static final int DIALOG_TYPE_REAL_NAME = 2;
    public static final String EXTRA_DIALOG_TYPE = "extra_dialog_type";

    /**
     * Values placed under EXTRA_REAL_NAME_TYPE_1; the sign-in paths here only ever use
     * DEFAULT_FAILURE_TIMES.
     */
    public static final int REAL_NAME_ERROR_TYPE_DEFAULT = 0;
    public static final int REAL_NAME_ERROR_TYPE_DEFAULT_FAILURE_TIMES = 1;
    public static final int REAL_NAME_ERROR_TYPE_FREEZE_AUTH = 2;
    public static final int REAL_NAME_ERROR_TYPE_ADDICTION_CONTROL = 3;

    /**
     * Handle to the token sign-in started by loginWithToken. It is cancelled when its loading
     * dialog is cancelled and in onDestroy. The other logins do not store a task here.
     */
    private AsyncTask loginTask;

    @Override
    public void exit() {
        // close activity without transition
        int defaultAnim = R.anim.wa_sdk_anim_none;
        overridePendingTransition(defaultAnim, defaultAnim);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to WACommonProxy along with this activity, so the common
        // layer sees results of activities started while this one is in front.
        WACommonProxy.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is passed to the top fragment instead of calling super, so the back key never
        // finishes the activity by itself.
        handleBackPressedByTopFragment();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Same width rule as onCreate, reapplied when the activity handles the rotation itself.
        // Portrait uses full width, landscape 60% of the screen: a 2400 px wide display gives 1440
        // px. Height always wraps the content.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
        }
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_cn_user_dialog);
        // Set before any fragment is added below, since every branch may push a fragment into this
        // container.
        containerId = R.id.wa_sdk_fl_cn_user_dialog_container;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
        }
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        // Must run before the getLoginSession calls below and before any sign-in, which all go
        // through this singleton.
        CnUserApi.getInstance().init(this);

        Intent intent = getIntent();
        int dialogType = intent.getIntExtra(EXTRA_DIALOG_TYPE, 0);
        switch (dialogType) {
            case DIALOG_TYPE_LOGIN:
                boolean enableAutoLogin = intent.getBooleanExtra(EXTRA_ENABLE_CACHE, false);
                String lastLoginPlatform = CnUserApi.getInstance().getLoginSession().getLoginPlatform();
                String token = CnUserApi.getInstance().getLoginSession().getToken();
                WALoginSession loginInfo = CnUserApi.getInstance().getLoginSession();
                // Every resume branch needs both EXTRA_ENABLE_CACHE and a non-empty cached token;
                // the stored platform picks the path. Only WINGA reuses the token, through
                // fastSignIn, while GUEST, QQ and WECHAT run their login again. For example, a
                // cached QQ token with caching disabled ends in the else branch.
                if ("WINGA".equals(lastLoginPlatform)
                        && enableAutoLogin
                        && !StringUtil.isEmpty(token)) {

                    loginWithToken(token);
                } else if ("GUEST".equals(lastLoginPlatform)
                        && enableAutoLogin
                        && !StringUtil.isEmpty(token)) {
                    loginAsGuest();
                } else if ("QQ".equals(lastLoginPlatform)
                        && enableAutoLogin
                        && !StringUtil.isEmpty(token)) {
                    loginWithQQ();
                } else if ("WECHAT".equals(lastLoginPlatform)
                        && enableAutoLogin
                        && !StringUtil.isEmpty(token)) {
                    loginWithWeChat();
                } else {
                    // The guest login runs only if there is no token, no last platform recorded
                    // and the auto-guest client parameter is 0. For example, a first launch with
                    // that parameter at 1 shows the chooser instead, as does any case with a
                    // recorded last platform.
                    if (StringUtil.isEmpty(token) && StringUtil.isEmpty(loginInfo.getLastLoginPlatform())
                            && WASdkOnlineParameter.getInstance().getClientParameter().getAutoGuestLogin() == 0) {
                        // no previous login: log in as guest automatically
                        loginAsGuest();
                    } else {
                        // The chooser receives the launching extras unchanged, so EXTRA_EXT_INFO
                        // and the other keys reach it.
                        addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
                    }
                }
                break;
            case DIALOG_TYPE_REAL_NAME:
                Bundle realNameInfo = intent.getExtras();
                // Both type keys must be present; a launch with only one of them is treated like
                // an unknown type.
                if (realNameInfo != null
                        && realNameInfo.containsKey(EXTRA_REAL_NAME_TYPE_1)
                        && realNameInfo.containsKey(EXTRA_REAL_NAME_TYPE_2)) {
                    addFragmentToStack(RealNameAuthFragment.newInstance(realNameInfo));
                } else {
                    // illegal intent
                    LogUtil.e(SdkConstants.TAG, "CNUserDialogActivity--Real name error: unknown real name type");
                    setResult(Activity.RESULT_CANCELED);
                    exit();
                }
                break;
            default:
                // unknown dialog type
                setResult(Activity.RESULT_CANCELED);
                exit();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a token sign-in still in flight so its callback does not push fragments onto an
        // activity being destroyed.
        cancelTask(loginTask);
    }

    /**
     * Signs in with the cached token through CnUserApi.fastSignIn and parses the returned string
     * as a WINGA login result. On success it saves the result to the session, returns it as
     * RESULT_OK, then either asks for real-name verification or closes. Any failure or cancel
     * leaves the activity open on the chooser.
     */
    private void loginWithToken(String token) {
        // Cancelling the loading dialog stops the sign-in, marks the result cancelled and keeps
        // the activity open on the login-way chooser.
        showLoadingDialog(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelTask(loginTask);
                setResult(Activity.RESULT_CANCELED);
                addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
            }
        });

        loginTask = CnUserApi.getInstance().fastSignIn(token, new WACallback<WAResult<String>>() {
            @Override
            public void onSuccess(int code, String message, WAResult<String> data) {
                dismissLoadingDialog();
                // A null response or one that does not parse both end in the same toast plus
                // chooser, without setting a result here.
                if (data == null) {
                    showErrorToast(R.string.wa_sdk_login_faild);
                    addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
                } else {
                    WALoginResult loginData = CnUserApi.getInstance().parseLoginResult("WINGA", data.getData());
                    if (loginData == null) {
                        showErrorToast(R.string.wa_sdk_login_faild);
                        addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
                    } else {
                        // save login data to the session
                        CnUserApi.getInstance().getLoginSession().saveLoginData(loginData);
                        // The launching intent is reused as the result intent, so the caller gets
                        // its own extras back plus the login data.
                        Intent intent = getIntent();
                        if (intent == null) {
                            intent = new Intent();
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(EXTRA_LOGIN_RESULT_DATA, loginData);
                        // Intent.putExtras copies the bundle's entries at this moment, so the
                        // real-name keys added to the bundle afterwards go only to the fragment,
                        // not into the result.
                        intent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, intent);
                        // show real name
                        int loginRealNamePlatform = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                        // isShowRealNameLogin combines the RNA client parameter with the user's
                        // real-name status. When it says yes, the activity stays open on the
                        // real-name fragment with RESULT_OK already set. Otherwise it closes at
                        // once.
                        if (CNProtectChecker.isShowRealNameLogin(loginRealNamePlatform, loginData.getUserRealNameStatus())) {
                            bundle.putInt(EXTRA_REAL_NAME_TYPE_2, loginRealNamePlatform);
                            bundle.putInt(EXTRA_REAL_NAME_TYPE_1, REAL_NAME_ERROR_TYPE_DEFAULT_FAILURE_TIMES);
                            addFragmentToStack(RealNameAuthFragment.newInstance(bundle));
                            return;
                        } else {
                            exit();
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
                addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
            }

            @Override
            public void onError(int code, String message, WAResult<String> data, Throwable tr) {
                dismissLoadingDialog();
                // The chooser is pushed before the message, so every error leaves the user able to
                // pick another login way.
                addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
                // -402 and 4036 map to fixed strings. 4057/4058 show the server's message as a
                // toast, and 4068/4069 show it through showMessage. Every other code gets the
                // generic failure toast.
                switch (code) {
                    case -402:
                        // Network error!
                        showErrorToast(R.string.wa_sdk_network_error);
                        break;
                    case 4057:
                    case 4058:
                        showErrorToast(message);
                        break;
                    case 4068:
                    case 4069:
                        showMessage(message);
                        break;
                    case 4036:
                        // Username or password error!
                        showErrorToast(R.string.wa_sdk_login_username_password_error);
                        break;
                    default:
                        // Login failed!
                        showErrorToast(R.string.wa_sdk_login_faild);
                        break;
                }
            }
        });
    }

    /**
     * Logs in with the QQ platform through WAUserProxy, passing EXTRA_EXT_INFO. Cancelling the
     * loading dialog sets a cancelled result and shows the chooser; no task handle is kept for
     * this login. A cancel from the platform closes the activity, and an error resets the session
     * and shows the chooser.
     */
    private void loginWithQQ() {
        showLoadingDialog(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setResult(Activity.RESULT_CANCELED);
                addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
            }
        });

        // getExtras returns a copy of the launching extras (or null). The success callback adds
        // the login data and real-name keys to this copy.
        Bundle bundle = this.getIntent().getExtras();
        String extInfo = "";
        if (bundle != null) {
            extInfo = bundle.getString(EXTRA_EXT_INFO, "");
        }

        WAUserProxy.login(this, "QQ", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult data) {
                dismissLoadingDialog();
                // Clears the stored WA user name from the session after a platform login.
                CnUserApi.getInstance().getLoginSession().resetWAUserName();
                bundle.putParcelable(EXTRA_LOGIN_RESULT_DATA, data);
                Intent data1 = new Intent();
                data1.putExtras(bundle);
                // The result is set before the real-name check so it is already RESULT_OK if the
                // real-name fragment later closes the activity.
                setResult(Activity.RESULT_OK, data1);
                // show real name if required
                int loginRealNamePlatform = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                if (CNProtectChecker.isShowRealNameLogin(loginRealNamePlatform, data.getUserRealNameStatus())) {
                    bundle.putInt(EXTRA_REAL_NAME_TYPE_2, loginRealNamePlatform);
                    bundle.putInt(EXTRA_REAL_NAME_TYPE_1, REAL_NAME_ERROR_TYPE_DEFAULT_FAILURE_TIMES);
                    addFragmentToStack(RealNameAuthFragment.newInstance(bundle));
                    return;
                } else {
                    exit();
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
                showErrorToast(R.string.wa_sdk_login_cancel);
                setResult(Activity.RESULT_CANCELED);
                exit();
            }

            @Override
            public void onError(int code, String message, WALoginResult data, Throwable tr) {
                dismissLoadingDialog();
                // Clears the session on failure so a later launch does not try to resume this
                // platform.
                CnUserApi.getInstance().getLoginSession().reset();
                addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
                switch (code) {
                    case -402:
                        // network error
                        showErrorToast(R.string.wa_sdk_network_error);
                        break;
                    case 4068:
                    case 4069:
                        showMessage(message);
                        break;
                    default:
                        // Login failed!
                        showErrorToast(R.string.wa_sdk_login_faild);
                        break;
                }
            }
        }, extInfo);
    }

    /**
     * Same flow as loginWithQQ with the WECHAT platform, including the same cancel, error and
     * real-name handling.
     */
    private void loginWithWeChat() {
        showLoadingDialog(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setResult(Activity.RESULT_CANCELED);
                addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
            }
        });

        Bundle bundle = this.getIntent().getExtras();
        String extInfo = "";
        if (bundle != null) {
            extInfo = bundle.getString(EXTRA_EXT_INFO, "");
        }
        WAUserProxy.login(CNUserDialogActivity.this, "WECHAT", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult data) {
                dismissLoadingDialog();
                CnUserApi.getInstance().getLoginSession().resetWAUserName();
                bundle.putParcelable(EXTRA_LOGIN_RESULT_DATA, data);
                Intent data1 = new Intent();
                data1.putExtras(bundle);
                setResult(Activity.RESULT_OK, data1);
                // show real name if required
                int loginRealNamePlatform = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                if (CNProtectChecker.isShowRealNameLogin(loginRealNamePlatform, data.getUserRealNameStatus())) {
                    bundle.putInt(EXTRA_REAL_NAME_TYPE_2, loginRealNamePlatform);
                    bundle.putInt(EXTRA_REAL_NAME_TYPE_1, REAL_NAME_ERROR_TYPE_DEFAULT_FAILURE_TIMES);
                    addFragmentToStack(RealNameAuthFragment.newInstance(bundle));
                    return;
                } else {
                    exit();
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
                showErrorToast(R.string.wa_sdk_login_cancel);
                setResult(Activity.RESULT_CANCELED);
                exit();
            }

            @Override
            public void onError(int code, String message, WALoginResult data, Throwable tr) {
                dismissLoadingDialog();
                CnUserApi.getInstance().getLoginSession().reset();
                addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
                switch (code) {
                    case -402:
                        // network error
                        showErrorToast(R.string.wa_sdk_network_error);
                        break;
                    case 4068:
                    case 4069:
                        showMessage(message);
                        break;
                    default:
                        // Login failed!
                        showErrorToast(R.string.wa_sdk_login_faild);
                        break;
                }
            }
        }, extInfo);
    }

    /**
     * Logs in as guest through CnUserApi.login with the GUEST platform and two empty strings,
     * passing EXTRA_EXT_INFO. No cancel listener is given to the loading dialog. After success,
     * the guest may be asked to bind a mobile before the real-name check.
     */
    private void loginAsGuest() {
        showLoadingDialog(getString(R.string.wa_sdk_logining), false, false, null);

        Bundle bundle = this.getIntent().getExtras();
        String extInfo = "";
        if (bundle != null) {
            extInfo = bundle.getString(EXTRA_EXT_INFO, "");
        }
        CnUserApi.getInstance().login("GUEST", "", "", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, final WALoginResult data) {
                dismissLoadingDialog();
                CnUserApi.getInstance().getLoginSession().resetWAUserName();
                Intent data1 = new Intent();
                bundle.putParcelable(EXTRA_LOGIN_RESULT_DATA, data);
                data1.putExtras(bundle);
                setResult(Activity.RESULT_OK, data1);
                BoundAccountCacheManager manager = new BoundAccountCacheManager();
                // Starts a bound-account query on a new cache manager; its outcome is not used in
                // this method.
                manager.queryBoundAccounts();
                WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
                // bind alert off or mobile already bound: check real name; otherwise ask to bind a mobile
                if (clientParameter.getGuestLoginBindAlert() == 0) {
                    int loginRealNamePlatform = clientParameter.getLoginRna();
                    if (CNProtectChecker.isShowRealNameLogin(loginRealNamePlatform, data.getUserRealNameStatus())) {
                        bundle.putInt(EXTRA_REAL_NAME_TYPE_2, loginRealNamePlatform);
                        bundle.putInt(EXTRA_REAL_NAME_TYPE_1, REAL_NAME_ERROR_TYPE_DEFAULT_FAILURE_TIMES);
                        addFragmentToStack(RealNameAuthFragment.newInstance(bundle));
                        return;
                    } else {
                        exit();
                    }
                } else {
                    if (data.isBindMobile()) {
                        int loginRealNamePlatform = clientParameter.getLoginRna();
                        if (CNProtectChecker.isShowRealNameLogin(loginRealNamePlatform, data.getUserRealNameStatus())) {
                            bundle.putInt(EXTRA_REAL_NAME_TYPE_2, loginRealNamePlatform);
                            bundle.putInt(EXTRA_REAL_NAME_TYPE_1, REAL_NAME_ERROR_TYPE_DEFAULT_FAILURE_TIMES);
                            addFragmentToStack(RealNameAuthFragment.newInstance(bundle));
                            return;
                        } else {
                            exit();
                        }
                    } else {
                        // The bundle passed here carries the login result but no real-name keys.
                        addFragmentToStack(BindMobileTipsFragment.newInstance(bundle));
                    }
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
                showErrorToast(R.string.wa_sdk_login_cancel);
                setResult(Activity.RESULT_CANCELED);
                exit();
            }

            @Override
            public void onError(int code, String message, WALoginResult data, Throwable tr) {
                dismissLoadingDialog();
                // Unlike the token path, the guest failure path also resets the session before
                // showing the chooser.
                CnUserApi.getInstance().getLoginSession().reset();
                addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
                switch (code) {
                    case -402:
                        // Network error!
                        showErrorToast(R.string.wa_sdk_network_error);
                        break;
                    case 4057:
                    case 4058:
                        showErrorToast(message);
                        break;
                    case 4068:
                    case 4069:
                        showMessage(message);
                        break;
                    case 4036:
                        // Username or password error!
                        showErrorToast(R.string.wa_sdk_login_username_password_error);
                        break;
                    default:
                        // Login failed!
                        showErrorToast(R.string.wa_sdk_login_faild);
                        break;
                }
            }
        }, extInfo);
    }
}
