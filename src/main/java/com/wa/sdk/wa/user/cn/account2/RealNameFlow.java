/*
 * Runs real-name verification for the logged-in user through CNUserDialogActivity and reports the
 * outcome as a WACertificationInfo. startRealNameAuth passes the stored login data to the dialog,
 * registers a handler under the CNRealName request code and starts the activity. On RESULT_OK it
 * rebuilds the certification info from the login session rather than from the returned Intent.
 * needRealNameAuth lets callers decide beforehand whether the flow is needed. The class holds no
 * state, so each call creates its own WALoginSession.
 */
package com.wa.sdk.wa.user.cn.account2;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.china.CNUserDialogActivity;

/**
 * 实名认证流程管理
 * <p>
 * 负责管理实名认证流程，包括：
 * 1. 实名性质检查
 * 2. 实名性认证流程
 * 3. 实名认证回调
 */
public class RealNameFlow {

    /**
     * 启动实名认证
     *
     * @param activity       上下文
     * @param realNameCallback 实名认证结果回调
     */
    public void startRealNameAuth(final Activity activity, final WACallback<WACertificationInfo> realNameCallback) {
        WALoginSession loginSession = new WALoginSession(activity);
        Intent intent = new Intent(activity, CNUserDialogActivity.class);
        intent.putExtra("extra_dialog_type", 2);
        intent.putExtra("extra_real_name_type_1", 3);
        intent.putExtra("extra_real_name_type_2", 0);
        // 传递登录数据到弹窗
        intent.putExtra("extra_login_result_data", loginSession.getLoginData());

        final int codeUseLogin = WACallbackManagerImpl.RequestCodeOffset.CNRealName.toRequestCode();
        WACallbackManager.getInstance().registerCallbackImpl(codeUseLogin, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // The returned Intent is ignored in every branch; only the result code decides the
                // outcome.
                if (resultCode == Activity.RESULT_OK) {
                    if (realNameCallback != null) {
                        WACertificationInfo certificationInfo = buildCertificationInfo(activity);
                        realNameCallback.onSuccess(200, "Real Name success", certificationInfo);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    //user cancel
                    if (realNameCallback != null) {
                        realNameCallback.onCancel();
                    }
                } else {
                    if (realNameCallback != null) {
                        // Any code other than OK or cancelled becomes error 400 with a localized
                        // message.
                        realNameCallback.onError(400, activity.getString(R.string.wa_sdk_real_name_auth_error), null, null);
                    }
                }
                return false;
            }
        });
        activity.startActivityForResult(intent, codeUseLogin);
    }

    /**
     * Reads age and real-name status from a new WALoginSession, so the values reflect whatever the
     * session holds at call time.
     */
    public WACertificationInfo buildCertificationInfo(Activity activity) {
        WALoginSession loginSession = new WALoginSession(activity);
        WACertificationInfo certificationInfo = new WACertificationInfo();
        certificationInfo.setAge(loginSession.getAge());
        certificationInfo.setUserRealNameStatus(loginSession.getUserRealNameStatus());
        return certificationInfo;
    }

    /**
     * Returns false when nobody is logged in; otherwise true unless CNProtectChecker accepts the
     * stored real-name status as verified.
     */
    public boolean needRealNameAuth(Activity activity) {
        if (!WASdkProperties.getInstance().isLogin()) {
            return false;
        }
        WALoginSession loginSession = new WALoginSession(activity);
        return !CNProtectChecker.isRealName(loginSession.getLoginData().getUserRealNameStatus());
    }
}
