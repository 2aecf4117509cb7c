/*
 * Builds the account center screen: after inflation it wires the title bar and three action
 * buttons, greys out buttons according to the online client parameters and the stored real-name
 * status, then queries bound accounts asynchronously and renders them as text labels. The loaded
 * accounts are kept in accountList, which openSwitchAccount reads to choose between a warning page
 * and the switch page. Clicks route through onClick either to page navigation via showFragment or
 * to a real-name dialog activity. The result of that activity comes back through a callback
 * registered under a request code before the activity is started.
 */
package com.wa.sdk.wa.user.cn.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.WAAccountManager;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.boundaccount.BoundAccountCacheManager;
import com.wa.sdk.wa.user.china.CNUserDialogActivity;
import com.wa.sdk.wa.user.cn.account2.AccountSwitchFlow;
import com.wa.sdk.wa.user.cn.account2.RealNameFlow;

import java.util.ArrayList;
import java.util.List;

public class AccountCenterFragment extends BaseFragment {

    /**
     * The three action buttons are kept as fields so updateButtonStates can disable them again
     * after a real-name result arrives.
     */
    private Button accountBindButton;
    private Button accountChangeButton;
    private Button realNameAuthButton;

    private TextView boundListText;
    private LinearLayout boundListLayout;

    /**
     * Filled only when the query returns a non-empty list. It stays empty on error, cancel or an
     * empty result, and openSwitchAccount treats all of these the same as having no bound
     * accounts.
     */
    private List<WAAccount> accountList = new ArrayList<>();

    public static AccountCenterFragment newInstance(Bundle args) {
        AccountCenterFragment fragment = new AccountCenterFragment();
        // The bundle is handed straight to setArguments, so a null bundle leaves the fragment with
        // no arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_center, container, false);

        // bindViews also starts the bound-account query, so every freshly created view triggers a
        // new network request.
        bindViews(contentView);

        return contentView;
    }

    @Override
    public void onClick(View v) {
        // The id is compared against each button in turn; a click from any other view is ignored.
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            goBack();
        } else if (R.id.btn_account_center_account_bind == id) {
            openBindPage();
        } else if (R.id.btn_account_center_account_change == id) {
            openSwitchAccount();
        } else if (R.id.btn_account_center_real_name_auth == id) {
            startRealNameAuth();
        }
    }

    @Override
    public void goBack() {
        super.goBack();
        // Removes this fragment from the back stack after the base class has run its own back
        // handling.
        popBackStack();
    }

    private void bindViews(View contentView) {
        ImageButton ibtnBack = (ImageButton) contentView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        ibtnBack.setImageResource(R.drawable.wa_sdk_back);
        ibtnBack.setOnClickListener(this);

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_cn_user_titlebar_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.wa_sdk_account_center_title);

        // The shared title bar shows a back icon and title text here, with its logo hidden.
        contentView.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        accountBindButton = (Button) contentView.findViewById(R.id.btn_account_center_account_bind);
        accountBindButton.setOnClickListener(this);

        accountChangeButton = (Button) contentView.findViewById(R.id.btn_account_center_account_change);
        accountChangeButton.setOnClickListener(this);

        realNameAuthButton = (Button) contentView.findViewById(R.id.btn_account_center_real_name_auth);
        realNameAuthButton.setOnClickListener(this);

        /** 绑定列表默认隐藏 */
        boundListText = (TextView) contentView.findViewById(R.id.tv_account_center_binded_list);
        boundListText.setVisibility(View.GONE);
        // The label above the list becomes visible only in showAccounts, so after an error or
        // cancel the whole list area stays hidden.
        boundListLayout = (LinearLayout) contentView.findViewById(R.id.ll_account_center_binded_list);

        // Button states are applied before the query starts, so they depend only on the cached
        // online parameters and the stored session, not on the query result.
        updateButtonStates();

        loadAccounts();
    }

    /**
     * Only ever disables: no branch re-enables a button, so a later call can only move buttons
     * toward the disabled state. An online flag equal to 0 disables its matching button, and any
     * other value leaves the button as inflated. For real name, an unknown status disables the
     * button, a verified status also swaps its text to the finished label, and any other status
     * leaves it clickable.
     */
    private void updateButtonStates() {
        WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
        // disable 账号绑定
        if (0 == clientParameter.getEnableBindAccount()) {
            accountBindButton.setEnabled(false);
            accountBindButton.setBackgroundColor(getResColor(R.color.wa_sdk_user_manager_btn_disable_color));
        }
        // disable 切换账号
        if (0 == clientParameter.getEnableChangeAccount()) {
            accountChangeButton.setEnabled(false);
            accountChangeButton.setBackgroundColor(getResColor(R.color.wa_sdk_user_manager_btn_disable_color));
        }
        // real name auth
        WALoginSession waLoginSession = new WALoginSession(getLifecycleActivity());
        int userRealNameStatus = waLoginSession.getUserRealNameStatus();
        if (CNProtectChecker.isUnknownRealName(userRealNameStatus)) { // unknown
            realNameAuthButton.setEnabled(false);
            realNameAuthButton.setBackgroundColor(getResColor(R.color.wa_sdk_user_manager_btn_disable_color));
        } else if (CNProtectChecker.isRealName(userRealNameStatus)) { // already verified
            realNameAuthButton.setText(R.string.wa_sdk_real_name_auth_finish);
            realNameAuthButton.setEnabled(false);
            realNameAuthButton.setBackgroundColor(getResColor(R.color.wa_sdk_user_manager_btn_disable_color));
        }
    }

    private void loadAccounts() {
        // The loading dialog is shown before the request; each of the three callback branches
        // dismisses it.
        showLoadingDialog(null, false, false, null);
        WAAccountManager.getInstance().queryBoundAccounts(true, new WACallback<WAAccountResult>() {
            @Override
            public void onSuccess(int code, String message, WAAccountResult result) {
                dismissLoadingDialog();
                // The account list may be null or empty; showAccounts handles both by showing the
                // not-bound message instead of labels.
                List<WAAccount> data = result.getAccounts();
                showAccounts(data);
                /** 更新本地缓存的账号绑定列表 */
                BoundAccountCacheManager cm = new BoundAccountCacheManager();
                cm.saveBoundAccountList(data);
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(int i, String s, WAAccountResult result, Throwable throwable) {
                // Codes -202 and 4014 show the need-login toast, and every other error code shows
                // the generic read-account error toast.
                if (-202 == i || 4014 == i) {
                    showShortToast(R.string.wa_sdk_need_login);
                } else {
                    showShortToast(R.string.wa_sdk_read_account_error);
                }
                dismissLoadingDialog();
            }
        });
    }

    /**
     * An empty or null list shows the not-bound message at 12sp, centred. A non-empty list
     * switches to 16sp with vertical centring, replaces accountList and appends labels, leaving
     * the label text as inflated.
     */
    private void showAccounts(List<WAAccount> data) {
        boundListText.setVisibility(View.VISIBLE);
        if (data == null || data.isEmpty()) {
            boundListText.setText(getString(R.string.wa_sdk_not_bind_any_account));
            boundListText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            boundListLayout.setGravity(Gravity.CENTER);
        } else {
            boundListText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            boundListLayout.setGravity(Gravity.CENTER_VERTICAL);
            // Clearing before adding means each successful load replaces the list contents rather
            // than accumulating them.
            accountList.clear();
            accountList.addAll(data);
            addAccountLabels(data);
        }
    }

    // Add the bound account list
    private void addAccountLabels(List<WAAccount> accounts) {
        // Returns early on null or empty input; showAccounts already routes those cases elsewhere,
        // so this only matters for other callers.
        if (accounts == null || accounts.isEmpty())
            return;

        for (WAAccount account : accounts) {
            TextView textView = new TextView(getLifecycleActivity());
            /** 只支持这三个平台的显示；WECHAT/QQ/WINGA */
            if ("WINGA".equals(account.getPlatform()) && !StringUtil.isEmpty(account.getMobile())) {
                // The mobile number is displayed only after passing through WAUtil.encryptMobile,
                // never as stored.
                textView.setText(WAUtil.encryptMobile(account.getMobile()));
            } else if ("QQ".equals(account.getPlatform())) {
                textView.setText("QQ");
            } else if ("WECHAT".equals(account.getPlatform())) {
                textView.setText("微信");
            } else {
                /** 其余平台不显示 */
                continue;
            }
            textView.setTextColor(getResColor(R.color.wa_sdk_color_white_alpha_cc));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each label gets a right margin of the 12dp dimension resolved to pixels, so labels
            // sit side by side with a gap in the horizontal flow.
            params.rightMargin = getLifecycleActivity().getResources().getDimensionPixelSize(R.dimen.wa_sdk_dimen_size_12dp);
            textView.setLayoutParams(params);
            boundListLayout.addView(textView);
        }
    }

    private void openBindPage() {
        Bundle args = new Bundle();
        // The bind page receives a source marker of 1 under this key; its meaning is decided by
        // AccountBindFragment.
        args.putInt("account_bind_page_from_mark", 1);
        AccountBindFragment accountBindFragment = AccountBindFragment.newInstance(args);
        showFragment(accountBindFragment);
    }

    private void openSwitchAccount() {
        WALoginSession loginSession = new WALoginSession(getLifecycleActivity());
        // A guest login with no loaded bound accounts goes to the warning page instead of the
        // switch page. Because accountList stays empty until the query succeeds with data, a guest
        // who taps before the query finishes also takes this branch.
        if ("GUEST".equals(loginSession.getLoginPlatform()) && accountList.isEmpty()) {
            AccountChangeWarningFragment accountChangeWarningFragment = AccountChangeWarningFragment.newInstance(null);
            showFragment(accountChangeWarningFragment);
            return;
        }

        Bundle args = new Bundle();
        args.putInt("account_switch_page_from_mark", 1);
        AccountSwitchFragment accountSwitchFragment = AccountSwitchFragment.newInstance(args);
        showFragment(accountSwitchFragment);
    }

    /**
     * Opens the real-name dialog activity with the current login data and fixed type extras. The
     * callback must be registered under the CNRealName request code before startActivityForResult,
     * so the result can be routed back to it.
     */
    private void startRealNameAuth() {
        final WALoginSession loginSession = new WALoginSession(getLifecycleActivity());

        Intent dialogIntent = new Intent(getLifecycleActivity(), CNUserDialogActivity.class);
        dialogIntent.putExtra("extra_dialog_type", 2);
        dialogIntent.putExtra("extra_real_name_type_1", 3);
        dialogIntent.putExtra("extra_real_name_type_2", 0);
        dialogIntent.putExtra("extra_login_result_data", loginSession.getLoginData());
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNRealName.toRequestCode();
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, new WACallbackManagerImpl.Callback() {

            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // Every outcome notifies AccountSwitchFlow with a result. OK gives code 200 plus
                // freshly built certification info; CANCELED gives -100 with no data; any other
                // result code shows an error toast and gives 400 with that same message.
                WAResult<WACertificationInfo> result = new WAResult<>();
                if (resultCode == Activity.RESULT_OK) {
                    // Re-reading the session here lets a now-verified status disable the button
                    // and show the finished text without rebuilding the view.
                    updateButtonStates();
                    RealNameFlow flow = new RealNameFlow();
                    result.setData(flow.buildCertificationInfo(getLifecycleActivity()));
                    result.setCode(200);
                    AccountSwitchFlow.getInstance().notifyRealNameAuthChanged(result);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    result.setCode(-100);
                    AccountSwitchFlow.getInstance().notifyRealNameAuthChanged(result);
                } else {
                    showShortToast(R.string.wa_sdk_real_name_auth_error);
                    result.setCode(400);
                    result.setMessage(getString(R.string.wa_sdk_real_name_auth_error));
                    AccountSwitchFlow.getInstance().notifyRealNameAuthChanged(result);
                }
                return false;
            }
        });
        getLifecycleActivity().startActivityForResult(dialogIntent, requestCode);
    }

}
