/*
 * Opens the account page in login mode and turns its activity result into calls on a WACallback of
 * WALoginResult. startLogin registers the result handler under the CNUILogin request code before
 * starting the activity. The handler maps cancel to onCancel, RESULT_OK or 2 carrying a result
 * extra to onSuccess plus the success dialog, and every other outcome to onError.
 * isChangeAccountEnabled reads an online client parameter on each call.
 */
package com.wa.sdk.wa.user.cn.account2;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WAUserManager;
import com.wa.sdk.wa.user.china.LoginSuccessDialog;
import com.wa.sdk.wa.user.cn.activity.CNAccountActivity;

/**
 * 登录流程管理
 * <p>
 * 负责管理登录流程，包括登录UI弹出
 */
public class LoginFlow extends WAUserManager {

    /**
     * Lazily created with double-checked locking; volatile so the published instance is seen fully
     * built.
     */
    private static volatile LoginFlow instance;

    private LoginFlow() {
    }

    public static LoginFlow getInstance() {
        if (instance == null) {
            synchronized (LoginFlow.class) {
                if (instance == null) {
                    instance = new LoginFlow();
                }
            }
        }
        return instance;
    }

    /**
     * 启动登录页面
     */
    public void startLogin(final Activity activity, final WACallback<WALoginResult> loginCallback) {
        Intent acitivityIntent = new Intent(activity, CNAccountActivity.class);
        // Page type 3 selects the login page of CNAccountActivity.
        acitivityIntent.putExtra("extra_page_type", 3);
        int codeUseLogin = WACallbackManagerImpl.RequestCodeOffset.CNUILogin.toRequestCode();
        WACallbackManager.getInstance().registerCallbackImpl(codeUseLogin, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (loginCallback != null) {
                    switch (resultCode) {
                        case Activity.RESULT_CANCELED:
                            loginCallback.onCancel();
                            break;
                        case 2:
                        case Activity.RESULT_OK:
                            if (data != null && data.hasExtra("extra_login_result_data")) {
                                WALoginResult loginResult = data.getParcelableExtra("extra_login_result_data");
                                loginCallback.onSuccess(200, "Login success", loginResult);
                                new LoginSuccessDialog(activity).show();
                            } else {
                                // A success code without the result extra is reported as error 400
                                // rather than as success.
                                loginCallback.onError(400, "Login result data is null", null, null);
                            }
                            break;
                        default: {
                            // Any other result code is an error: when the page supplied a result,
                            // its own code and message are passed on; otherwise the fixed 400 with
                            // "Login failed" is used.
                            if (data != null && data.hasExtra("extra_login_result_data")) {
                                WALoginResult loginResult = data.getParcelableExtra("extra_login_result_data");
                                loginCallback.onError(loginResult.getCode(), loginResult.getMessage(), null, null);
                            } else {
                                loginCallback.onError(400, "Login failed", null, null);
                            }
                            break;
                        }
                    }
                }
                return true;
            }
        });
        activity.startActivityForResult(acitivityIntent, codeUseLogin);
    }

    /**
     * 是否开启更换账号功能
     */
    public boolean isChangeAccountEnabled() {
        // Any nonzero parameter value enables the feature; 0 disables it.
        return WASdkOnlineParameter.getInstance().getClientParameter().getEnableChangeAccount() != 0;
    }
}
