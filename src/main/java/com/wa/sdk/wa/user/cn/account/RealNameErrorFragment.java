/*
 * Shows why a real-name check failed or is blocked, and decides what result the host gets when the
 * user leaves. Arguments from newErrorInstance or newInstanceFromArgs set errorType and authType:
 * type 1 adds remaining-tries text and type 2 shows frozen text, both formatted by the user's
 * CNAuthFailControl, and any other type shows the passed message as it is. Back and confirm both
 * call handleBack: type 3 returns the server code stored by RealNameAuthFragment as the result,
 * type 2 finishes (with result 0 when forced login is on), and every other type calls exitFlow.
 */
package com.wa.sdk.wa.user.cn.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.common.utils.CNAuthFailControl;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

public class RealNameErrorFragment extends BaseFragment {

    /**
     * Read from the arguments in initViews; 3 remains when the key is absent.
     */
    private int authType = 3;//1.登录验证  2.支付验证
    private int errorType = 0;

    public static RealNameErrorFragment newInstanceFromArgs(Bundle args) {
        RealNameErrorFragment fragment = new RealNameErrorFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * The message may be null, as for the frozen screen, since type 2 builds its text from
     * resources only.
     */
    public static RealNameErrorFragment newErrorInstance(int authType, int errorType, String errorMessage) {
        Bundle args = new Bundle();
        args.putInt("extra_real_name_error_type", errorType);
        args.putInt("authType", authType);
        args.putString("extra_real_name_error_mesage", errorMessage);
        return newInstanceFromArgs(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_real_name_error, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        ImageButton backButton = (ImageButton) view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backButton.setImageResource(R.drawable.wa_sdk_back);
        backButton.setOnClickListener(this);

        view.findViewById(R.id.btn_real_name_auth_error_confirm).setOnClickListener(this);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            errorType = arguments.getInt("extra_real_name_error_type", 0);
            authType = arguments.getInt("authType", 3);

            String errorMessage;
            switch (errorType) {
                case 1: {
                    // 认证失败,显示剩余失败次数
                    errorMessage = arguments.getString("extra_real_name_error_mesage");
                    final String remainTimes = getResources().getString(R.string.wa_sdk_real_name_error_remain_failure_times);
                    errorMessage += remainTimes;
                    CNAuthFailControl failControl = CNAuthFailControl.getInstance(getContext(), WASdkProperties.getInstance().getUserId());
                    errorMessage = failControl.formatFailureTips(errorMessage);
                    break;
                }

                case 2: {
                    // 认证已冻结
                    String message = getResources().getString(R.string.wa_sdk_real_name_error_frozen_auth);
                    CNAuthFailControl failControl = CNAuthFailControl.getInstance(getContext(), WASdkProperties.getInstance().getUserId());
                    errorMessage = failControl.formatFrozenTips(message);
                    break;
                }

                default:
                    errorMessage = arguments.getString("extra_real_name_error_mesage");
                    break;
            }

            // An empty result leaves the text the layout already has.
            if (!StringUtil.isEmpty(errorMessage)) {
                TextView messageTv = (TextView) view.findViewById(R.id.tv_real_name_auth_error_msg);
                messageTv.setText(errorMessage);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            handleBack();

        } else if (R.id.btn_real_name_auth_error_confirm == id) {
            handleBack();

        }
    }

    @Override
    public void handleBack() {
        super.handleBack();

        // Type 3 comes only from the 4068 and 4069 replies in login mode; e.g. 4068 becomes the
        // result code, and a missing code reads as 0.
        if (errorType == 3) {
            Bundle from = getArguments();
            int code = from.getInt("extra_real_name_error_code");

            setResultCode(code);
            finish();
        } else if (errorType == 2) {
            //强制冻结账号,退出游戏
            int code = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
            if (authType == 1 && CNProtectChecker.isEnableRealNameLoginForce(code)) {
                setResultCode(0);
            }
            finish();
        } else {
            // Types 0 and 1 leave the whole flow rather than returning to the form.
            exitFlow();
        }
    }
}
