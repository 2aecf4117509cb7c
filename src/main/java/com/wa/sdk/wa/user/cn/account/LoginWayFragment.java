/*
 * Shows the list of login methods and runs the one the user picks, handing a login result to the
 * host through setResultData. onCreate gathers the USR-module components and fills the adapter
 * from LoginWayManager's cached list, or fetches the list first when the cache is empty;
 * onCreateView then binds the list view, title bar and progress bar. A tap on a row dispatches on
 * the platform string: GUEST goes through CnUserApi, QQ and WECHAT through WAUserProxy, and
 * ACCOUNT and WINGA open AccountLoginFragment. A successful login stores its result in the
 * arguments bundle, then either moves on to RealNameAuthFragment (or, for some guests,
 * BindMobileTipsFragment) or finishes.
 */
package com.wa.sdk.wa.user.cn.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.csc.WAICsc;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.LoginWayManager;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.china.CnUserApi;
import com.wa.sdk.wa.user.cn.adapter.LoginWayAdapter;
import com.wa.sdk.wa.user.boundaccount.BoundAccountCacheManager;
import com.wa.sdk.wa.user.logintype.LoginType;
import com.wa.sdk.wa.user.logintype.LoginTypeResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginWayFragment extends BaseFragment {
    /**
     * Components registered under the USR module, keyed by name. showLoginWays lists a non-guest
     * method only when its key is present here, so this map must be filled in onCreate before any
     * list is shown.
     */
    private final Map<String, WAComponent> usrComponents = new HashMap<>();

    private LoginWayAdapter loginWayAdapter;
    private ProgressBar loadingBar;

    /**
     * True while fetchLoginWays is in flight. onCreate runs before onCreateView, so loadingBar is
     * still null when the fetch starts; initViews reads this flag to show the bar once the view
     * exists.
     */
    private boolean loading = false;


    @Override
    public void onClick(View v) {
        // Only the back and customer-service buttons get this listener in initViews; any other id
        // is ignored.
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            goBack();
        } else if (R.id.ibtn_cn_user_customer_service == id) {
            openCustomerService();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_login_way, container, false);
        initViews(view);
        return view;
    }

    private void openCustomerService() {
        WACscProxy.openAiHelp(null, false);
    }

    private void loginWithQQ() {
        // The cancel listener only sets result code 0. It does not stop the login call started
        // below.
        showCancelableLoading(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                setResultCode(0);
            }
        });
        Bundle extra = getArguments();
        // Missing arguments or a missing key give an empty string, so login always receives a
        // non-null value.
        String extExtInfo = extra == null ? "" : extra.getString("extra_ext_info", "");
        WAUserProxy.login(getLifecycleActivity(), "QQ", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult data) {
                dismissLoadingDialog();

                // The arguments bundle is reused and changed, so the caller's extras travel on
                // with the result; a fresh Bundle is made only when the fragment had no arguments.
                Bundle extra = getArguments();
                if (extra == null) {
                    extra = new Bundle();
                }

                new WALoginSession(getLifecycleActivity()).resetWAUserName();

                extra.putParcelable("extra_login_result_data", data);
                Intent intent = new Intent();
                intent.putExtras(extra);
                // Intent.putExtras copies the bundle's current entries. The real-name ints added
                // below therefore reach RealNameAuthFragment but not this success (-1) result.
                setResultData(-1, intent);

                int loginRna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                // isShowRealNameLogin combines the online loginRna setting with the user's status.
                // When it returns true, loginRna and 1 are passed in the bundle to
                // RealNameAuthFragment; otherwise the fragment finishes here.
                if (CNProtectChecker.isShowRealNameLogin(loginRna, data.getUserRealNameStatus())) {
                    extra.putInt("extra_real_name_type_2", loginRna);
                    extra.putInt("extra_real_name_type_1", 1);
                    BaseFragment realNameFg = RealNameAuthFragment.newInstance(extra);
                    startFragment(realNameFg);
                } else {
                    finish();
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
                // Unlike onError, a cancelled login leaves this fragment open, so the user can
                // pick another method.
                setResultCode(0);
            }

            @Override
            public void onError(int code, String message, WALoginResult result, Throwable cause) {
                dismissLoadingDialog();
                // A null result is replaced so the host always receives a WALoginResult carrying
                // the code and message.
                if (result == null) {
                    result = new WALoginResult();
                }

                result.setCode(code);
                result.setMessage(message);

                Bundle extra = getArguments();
                if (extra == null) {
                    extra = new Bundle();
                }

                extra.putParcelable("extra_login_result_data", result);
                Intent intent = new Intent();
                intent.putExtras(extra);
                // An error returns result code 1, with the arguments bundle reused as on success.
                setResultData(1, intent);

                // -402 shows the network-error toast, 4068 and 4069 show the server message
                // through showErrorMessage, and any other code shows the generic failure toast.
                // The fragment finishes in every case.
                switch (code) {
                    case -402:
                        showToast(R.string.wa_sdk_network_error);
                        break;
                    case 4068:
                    case 4069:
                        showErrorMessage(message);
                        break;
                    default:
                        showToast(R.string.wa_sdk_login_faild);
                        break;
                }

                finish();
            }
        }, extExtInfo);
    }

    /**
     * Same flow as loginWithQQ with the platform "WECHAT", including the result codes and error
     * mapping; change both together to keep them in step.
     */
    private void loginWithWeChat() {
        showCancelableLoading(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                setResultCode(0);
            }
        });
        Bundle extra = getArguments();
        String extExtInfo = extra == null ? "" : extra.getString("extra_ext_info", "");
        WAUserProxy.login(getLifecycleActivity(), "WECHAT", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult data) {
                dismissLoadingDialog();

                Bundle extra = getArguments();
                if (extra == null) {
                    extra = new Bundle();
                }

                new WALoginSession(getLifecycleActivity()).resetWAUserName();

                extra.putParcelable("extra_login_result_data", data);
                Intent intent = new Intent();
                intent.putExtras(extra);
                setResultData(-1, intent);

                int loginRna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                if (CNProtectChecker.isShowRealNameLogin(loginRna, data.getUserRealNameStatus())) {
                    extra.putInt("extra_real_name_type_2", loginRna);
                    extra.putInt("extra_real_name_type_1", 1);
                    BaseFragment realNameFg = RealNameAuthFragment.newInstance(extra);
                    startFragment(realNameFg);
                } else {
                    finish();
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
                setResultCode(0);
            }

            @Override
            public void onError(int code, String message, WALoginResult result, Throwable cause) {
                dismissLoadingDialog();
                if (result == null) {
                    result = new WALoginResult();
                }
                result.setCode(code);
                result.setMessage(message);

                Bundle extra = getArguments();
                if (extra == null) {
                    extra = new Bundle();
                }
                extra.putParcelable("extra_login_result_data", result);
                Intent intent = new Intent();
                intent.putExtras(extra);
                setResultData(1, intent);

                switch (code) {
                    case -402:
                        showToast(R.string.wa_sdk_network_error);
                        break;
                    case 4068:
                    case 4069:
                        showErrorMessage(message);
                        break;
                    default:
                        showToast(R.string.wa_sdk_login_faild);
                        break;
                }

                finish();
            }
        }, extExtInfo);
    }

    private void loginAsGuest() {
        // Guest login goes through CnUserApi instead of WAUserProxy, with an empty username and
        // password, and its loading dialog has no cancel listener.
        showLoadingDialog(getString(R.string.wa_sdk_logining), false, false, null);
        Bundle extra = getArguments();
        String extExtInfo = extra == null ? "" : extra.getString("extra_ext_info", "");
        CnUserApi.getInstance().login("GUEST", "", "", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult data) {
                dismissLoadingDialog();
                // Resets the name on CnUserApi's own login session, not on a new WALoginSession as
                // the QQ and WeChat paths do.
                CnUserApi.getInstance().getLoginSession().resetWAUserName();

                Intent intent = new Intent();
                Bundle extra = getArguments();
                if (extra == null) {
                    extra = new Bundle();
                }
                extra.putParcelable("extra_login_result_data", data);
                intent.putExtras(extra);
                setResultData(-1, intent);

                BoundAccountCacheManager cacheManager = new BoundAccountCacheManager();
                // The flow continues without reading any result from this query.
                cacheManager.queryBoundAccounts();

                WAParameterResult params = WASdkOnlineParameter.getInstance().getClientParameter();
                // When getGuestLoginBindAlert is 0, only the real-name check runs. Otherwise a
                // guest without a bound mobile goes to BindMobileTipsFragment first; for example,
                // alert 1 with isBindMobile false opens BindMobileTipsFragment and skips the
                // real-name check here.
                if (params.getGuestLoginBindAlert() == 0) {
                    int loginRna = params.getLoginRna();
                    if (CNProtectChecker.isShowRealNameLogin(loginRna, data.getUserRealNameStatus())) {
                        extra.putInt("extra_real_name_type_2", loginRna);
                        extra.putInt("extra_real_name_type_1", 1);
                        BaseFragment realNameFg = RealNameAuthFragment.newInstance(extra);
                        startFragment(realNameFg);
                    } else {
                        finish();
                    }
                } else {
                    if (data.isBindMobile()) {
                        int loginRna = params.getLoginRna();
                        if (CNProtectChecker.isShowRealNameLogin(loginRna, data.getUserRealNameStatus())) {
                            extra.putInt("extra_real_name_type_2", loginRna);
                            extra.putInt("extra_real_name_type_1", 1);
                            BaseFragment realNameFg = RealNameAuthFragment.newInstance(extra);
                            startFragment(realNameFg);
                        } else {
                            finish();
                        }
                    } else {
                        BaseFragment currentFragment = BindMobileTipsFragment.newInstance(extra);
                        startFragment(currentFragment);
                    }
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
                // Unlike QQ and WeChat, a guest cancel shows a toast and closes the fragment.
                showToast(R.string.wa_sdk_login_cancel);
                setResultCode(0);
                finish();
            }

            @Override
            public void onError(int code, String message, WALoginResult result, Throwable cause) {
                dismissLoadingDialog();
                // Besides the codes shared with QQ and WeChat, 4036 shows the username/password
                // toast and 4057/4058 show the server message in a tip dialog.
                switch (code) {
                    case -402:
                        showToast(R.string.wa_sdk_network_error);
                        break;
                    case 4036:
                        showToast(R.string.wa_sdk_login_username_password_error);
                        break;
                    case 4057:
                    case 4058:
                        showTipDialog(message);
                        break;
                    case 4068:
                    case 4069:
                        showErrorMessage(message);
                        break;
                    default:
                        showToast(R.string.wa_sdk_login_faild);
                        break;
                }

                Intent intent = new Intent();
                if (result == null) {
                    result = new WALoginResult();
                }
                result.setCode(code);
                result.setMessage(message);
                // Only the result is put on the intent here; unlike the QQ and WeChat error paths,
                // the arguments bundle is not copied along.
                intent.putExtra("extra_login_result_data", result);
                setResultData(1, intent);

                finish();
            }
        }, extExtInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before showLoginWays, which filters on this map.
        usrComponents.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
        loginWayAdapter = new LoginWayAdapter(getLifecycleActivity());
        Collection<LoginType> loginWays = LoginWayManager.getInstance().getLoginWays();
        // A non-empty cached list is shown at once. An empty one triggers fetchLoginWays, and its
        // success callback fills the adapter when it returns.
        if (loginWays.isEmpty()) {
            loading = true;
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
            LoginWayManager.getInstance().fetchLoginWays(new WACallback<LoginTypeResult>() {
                @Override
                public void onSuccess(int code, String message, LoginTypeResult data) {
                    loading = false;
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }
                    // showLoginWays returns without change if getData() is null, so the list stays
                    // empty.
                    showLoginWays(data.getData());
                }

                @Override
                public void onCancel() {
                    loading = false;
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }
                    hideLoadingView();
                    setResultCode(0);
                    // A cancelled fetch closes the fragment with code 0. A failed fetch only shows
                    // a toast and leaves the empty list open.
                    finish();
                }

                @Override
                public void onError(int code, String message, LoginTypeResult data, Throwable cause) {
                    loading = false;
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }
                    hideLoadingView();
                    showToast(R.string.wa_sdk_load_login_method_error);
                }
            });
        } else {
            showLoginWays(loginWays);
        }
    }

    @Override
    public void goBack() {
        super.goBack();
        // Going back always reports result code 0 before the fragment exits.
        setResultCode(0);
        exit();
    }

    public static LoginWayFragment newInstance(Bundle bundle) {
        LoginWayFragment fragment = new LoginWayFragment();
        // A null bundle leaves the arguments unset, so getArguments() returns null and the login
        // paths fall back to new Bundles and empty strings.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    private void initViews(View rootView) {
        ImageButton ibtnBack = rootView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        ibtnBack.setImageResource(R.drawable.wa_sdk_back);
        ibtnBack.setOnClickListener(this);
        ImageButton ivCustomerService = rootView.findViewById(R.id.ibtn_cn_user_customer_service);
        ivCustomerService.setImageResource(R.drawable.wa_sdk_customer_service);
        ivCustomerService.setOnClickListener(this);
        View title = rootView.findViewById(R.id.tv_cn_user_titlebar_title);
        title.setVisibility(View.GONE);
        ImageView logo = rootView.findViewById(R.id.iv_cn_user_titlebar_logo);
        logo.setVisibility(View.VISIBLE);
        logo.setImageResource(R.drawable.wa_sdk_ic_cn_logo);
        ListView loginWayListView = rootView.findViewById(R.id.lv_login_way);
        // The adapter was created in onCreate, so it exists here even when its items arrive later
        // through notifyDataSetChanged.
        loginWayListView.setAdapter(loginWayAdapter);
        loginWayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LoginType loginType = loginWayAdapter.getItem(position);
                // Rows without a LoginType or a platform string are ignored.
                if (loginType == null) {
                    return;
                }

                String loginTypeStr = loginType.getPlatform();
                if (StringUtil.isEmpty(loginTypeStr)) {
                    return;
                }
                // Any platform string other than the cases below does nothing.
                switch (loginTypeStr) {
                    case "GUEST":
                        loginAsGuest();
                        break;
                    // ACCOUNT and WINGA open the account login form with the same arguments.
                    case "ACCOUNT":
                    case "WINGA":
                        BaseFragment currentFragment = AccountLoginFragment.newInstance(getArguments());
                        startFragment(currentFragment);
                        break;
                    case "QQ":
                        loginWithQQ();
                        break;
                    case "WECHAT":
                        loginWithWeChat();
                        break;
                }
            }
        });
        loadingBar = rootView.findViewById(R.id.pb_login_loading);
        // Restores the bar's state if a fetch started in onCreate is still running.
        loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        updateCustomerServiceButton(ivCustomerService);
    }

    private void showLoginWays(Collection<LoginType> loginWays) {
        if (loginWays == null) {
            return;
        }

        // Items are appended and the adapter is not cleared first. GUEST is always listed, ACCOUNT
        // is checked under the WINGA key, and any other platform needs a USR component with that
        // exact name. Example: with components {WINGA, QQ}, input [GUEST, ACCOUNT, WECHAT] lists
        // GUEST and ACCOUNT.
        for (LoginType transferType : loginWays) {
            String type = transferType.getPlatform();
            // account login is provided by the WINGA component
            if ("ACCOUNT".equals(type)) {
                type = "WINGA";
            }
            if ("GUEST".equals(transferType.getPlatform()) || usrComponents.containsKey(type)) {
                loginWayAdapter.addItem(transferType, false);
            }
        }
        loginWayAdapter.notifyDataSetChanged();
    }

    private void updateCustomerServiceButton(ImageButton customerServiceMenuItem) {
        // The button is shown only when a CSC component can be created and getIsOpenKefu is
        // nonzero. Otherwise it is disabled and made INVISIBLE, which keeps its space in the
        // layout.
        WAICsc component = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
        boolean available = component != null;
        if (WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenKefu() == 0) {
            available = false;
        }
        if (!available) {
            customerServiceMenuItem.setEnabled(false);
            customerServiceMenuItem.setVisibility(View.INVISIBLE);
        } else {
            customerServiceMenuItem.setVisibility(View.VISIBLE);
            customerServiceMenuItem.setEnabled(true);
        }
    }
}
