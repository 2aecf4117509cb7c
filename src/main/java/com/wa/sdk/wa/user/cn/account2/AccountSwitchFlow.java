/*
 * Opens the account page in switch mode and reports a newly logged-in account to the caller's
 * WAAccountCallback. startAccountSwitch stores that callback in a shared field, registers a result
 * handler under the CNUILogin request code and then starts the activity, so the handler is in
 * place before any result can arrive. The stored callback also receives bind and real-name changes
 * forwarded later through the two notify methods. Until a switch has been started these do
 * nothing, and each new start replaces the callback.
 */
package com.wa.sdk.wa.user.cn.account2;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.user.WAUserManager;
import com.wa.sdk.wa.user.china.LoginSuccessDialog;
import com.wa.sdk.wa.user.cn.activity.CNAccountActivity;

/**
 * 账号切换流程管理
 * <p>
 * 负责管理账号切换流程
 */
public class AccountSwitchFlow extends WAUserManager {

    /**
     * Lazily created with double-checked locking; volatile so other threads see a fully
     * constructed instance.
     */
    private static volatile AccountSwitchFlow instance;
    // 账号切换回调
    private WAAccountCallback callback;

    private AccountSwitchFlow() {
    }

    public static AccountSwitchFlow getInstance() {
        if (instance == null) {
            synchronized (AccountSwitchFlow.class) {
                if (instance == null) {
                    instance = new AccountSwitchFlow();
                }
            }
        }
        return instance;
    }

    /**
     * 启动账号切换页面
     */
    public void startAccountSwitch(final Activity activity, WAAccountCallback callback) {
        // Kept for the notify methods; a later call replaces it.
        this.callback = callback;
        Intent acitivityIntent = new Intent(activity, CNAccountActivity.class);
        // Page type 1 selects the switch page; LoginFlow opens the same activity with 3 under the
        // same request code.
        acitivityIntent.putExtra("extra_page_type", 1);
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNUILogin.toRequestCode();
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // This is the method parameter, which shadows the field, so the result goes to the
                // callback this switch was started with even if the field has since changed.
                if (callback != null) {
                    switch (resultCode) {
                        case Activity.RESULT_CANCELED:
                            // A cancelled switch is only logged; the callback hears nothing.
                            LogUtil.d(SdkConstants.TAG, "cancel switch");
                            break;
                        // Result code 2 is handled exactly like RESULT_OK, and the success dialog
                        // is shown only after the callback has been told.
                        case 2:
                        case Activity.RESULT_OK:
                            if (data != null && data.hasExtra("extra_login_result_data")) {
                                WALoginResult loginResult = data.getParcelableExtra("extra_login_result_data");
                                callback.onLoginAccountChanged(loginResult);
                                new LoginSuccessDialog(activity).show();
                            } else {
                                LogUtil.e(SdkConstants.TAG, "Login result data is null");
                            }
                            break;
                        default:
                            break;
                    }
                }
                return true;
            }
        });
        activity.startActivityForResult(acitivityIntent, requestCode);
    }

    public void notifyBoundAccountChanged(boolean isBundle, WABindResult result) {
        if (null != callback){
            callback.onBoundAccountChanged(isBundle, result);
        }
    }

    public void notifyRealNameAuthChanged(WAResult<WACertificationInfo> result) {
        if (null != callback){
            callback.onRealNameAuthChanged(result);
        }
    }
}
