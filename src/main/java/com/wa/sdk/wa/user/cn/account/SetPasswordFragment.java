/*
 * Lets the user set a new password using the mobile number and verification code passed in the
 * arguments, then signs the user in with the returned account data. submitPassword validates both
 * fields, reads the arguments and calls CnUserApi.updatePassword. The response string is parsed
 * into a WINGA login result, which is returned through setResultData and the arguments bundle. As
 * on the login screens, a real-name step may follow before the fragment finishes.
 */
package com.wa.sdk.wa.user.cn.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.wa.sdk.wa.user.china.CnUserApi;

public class SetPasswordFragment extends AccountFormFragment {
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private AsyncTask firstTask = null;
    private AsyncTask secondTask = null;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            goBack();
        } else if (R.id.btn_set_pwd_submit == id) {
            submitPassword();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_set_pwd, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelTask(firstTask);
        cancelTask(secondTask);
    }

    /**
     * Checks run in this order and stop at the first failure. Both inputs are trimmed, so leading
     * and trailing spaces are never part of the password. checkPasswordStrength must return 0 for a valid
     * password.
     */
    private void submitPassword() {
        String newPwd = newPasswordInput.getText().toString().trim();
        if (StringUtil.isEmpty(newPwd)) {
            showToast(R.string.wa_sdk_new_password_is_empty);
            return;
        }
        if (checkPasswordStrength(newPwd) != 0) {
            showToast(R.string.wa_sdk_please_enter_right_psw);
            return;
        }
        String confirmPwd = confirmPasswordInput.getText().toString().trim();
        if (StringUtil.isEmpty(confirmPwd)) {
            showToast(R.string.wa_sdk_please_enter_confirm_password);
            return;
        }
        if (!confirmPwd.equals(newPwd)) {
            showToast(R.string.wa_sdk_password_is_diff);
            return;
        }
        showLoadingDialog(getString(R.string.wa_sdk_update_password_loading), false, false, null);
        // Missing arguments leave mobile and code as empty strings and enableCache as false.
        Bundle extra = getArguments();
        boolean enableCache = false;
        String mobile = "", code = "";
        if (extra != null) {
            enableCache = extra.getBoolean("extra_enable_cache", false);
            mobile = extra.getString("extra_mobile", "");
            code = extra.getString("extra_verification_code", "");
        }
        CnUserApi.getInstance().updatePassword(null, mobile, newPwd, code, 1, enableCache, new WACallback<WAResult<String>>() {
            // Inside this callback, code is the response code and shadows the verification-code
            // local above.
            @Override
            public void onSuccess(int code, String message, WAResult<String> data) {
                dismissLoadingDialog();
                // A success with no data or an unparsable payload counts as a failure: it is
                // logged and toasted, and the form stays open.
                if (data == null) {
                    LogUtil.e(SdkConstants.TAG, "CNSetPwdFragment--Update password: " + message);
                    showToast(R.string.wa_sdk_update_password_faild);
                    return;
                }
                WALoginResult loginInfo = CnUserApi.getInstance().parseLoginResult("WINGA", data.getData());
                if (loginInfo == null) {
                    LogUtil.e(SdkConstants.TAG, "CNSetPwdFragment--Update password failed: " + message);
                    showToast(R.string.wa_sdk_update_password_faild);
                    return;
                }

                Intent intent = new Intent();
                Bundle extra = getArguments();
                if (extra == null) {
                    extra = new Bundle();
                }
                extra.putParcelable("extra_login_result_data", loginInfo);
                intent.putExtras(extra);
                // The success result -1 is set before the real-name decision. The real-name ints
                // added afterwards go only to RealNameAuthFragment, because putExtras has already
                // copied the bundle.
                setResultData(-1, intent);

                int loginRna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                if (CNProtectChecker.isShowRealNameLogin(loginRna, loginInfo.getUserRealNameStatus())) {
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
                // A cancel only closes the dialog; no result is set and the form stays open.
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String message, WAResult<String> data, Throwable cause) {
                dismissLoadingDialog();
                // -402 and 500 show fixed toasts and keep the form open for a retry. 4072 and 4073
                // show the server message, return that code itself as the result and close the
                // fragment. Other codes show the generic failure toast.
                switch (code) {
                    case -402:
                        showToast(R.string.wa_sdk_network_error);
                        break;
                    case 500:
                        showToast(R.string.wa_sdk_server_error);
                        break;
                    case 4072:
                    case 4073:
                        showTipDialog(message);
                        setResultCode(code);
                        finish();
                        break;
                    default:
                        showToast(R.string.wa_sdk_update_password_faild);
                        break;
                }
            }
        });
    }

    @Override
    public void goBack() {
        super.goBack();
        // Going back always reports result code 0 before the fragment exits.
        setResultCode(0);
        exit();
    }

    public static SetPasswordFragment newInstance(Bundle bundle) {
        SetPasswordFragment fragment = new SetPasswordFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    private void initViews(View rootView) {
        ImageButton ibtnBack = rootView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        ibtnBack.setImageResource(R.drawable.wa_sdk_back);
        ibtnBack.setOnClickListener(this);
        TextView tvTitle = rootView.findViewById(R.id.tv_cn_user_titlebar_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.wa_sdk_rest_password);
        rootView.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);
        newPasswordInput = (EditText) rootView.findViewById(R.id.et_set_pwd_new);
        confirmPasswordInput = (EditText) rootView.findViewById(R.id.et_set_pwd_confirm);
        // Both fields get the same setup from the parent form class.
        setupPasswordInput(newPasswordInput);
        setupPasswordInput(confirmPasswordInput);
        rootView.findViewById(R.id.btn_set_pwd_submit).setOnClickListener(this);
    }
}
