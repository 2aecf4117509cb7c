/*
 * Shows a tips page that counts down three seconds and then leaves by itself, unless the user
 * first chooses to bind a mobile number. initViews starts the count and handleMessage advances it
 * once per second. When it runs out, the login result in the arguments decides between closing the
 * page and opening RealNameAuthFragment. Tapping the bind link stops the count and opens
 * BindMobileFragment with verification type 3.
 */
package com.wa.sdk.wa.user.cn.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import java.util.Locale;

public class BindMobileTipsFragment extends BaseFragment implements Handler.Callback {

    /**
     * Countdown ticks with what 1 go to handleMessage; onDestroy and the bind tap remove them so
     * no tick fires after the page is left.
     */
    private Handler countdownHandler = new Handler(this);
    private String countdownFormat;

    private TextView countdownView;

    public static BindMobileTipsFragment newInstance(Bundle bundle) {
        BindMobileTipsFragment fragment = new BindMobileTipsFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void navigateBack() {
        super.navigateBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countdownFormat = getString(R.string.wa_sdk_enter_game_need_time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_bind_mobile_tips, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        countdownHandler.removeMessages(1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_bind_mobile_do_bind == id) {
            countdownHandler.removeMessages(1);
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            // Overwrites any type already in the arguments, so the bind page requests codes with
            // purpose 3.
            args.putInt("extra_verification_type", 3);
            startFragment(BindMobileFragment.newInstance(args));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 1) {
            popPage();
            return false;
        }
        // Trace: initViews shows 3 and posts arg1 3. The ticks then show 2, 1 and 0, and the tick
        // carrying 0 gives -1 about four seconds after the start, which ends the countdown.
        int sec = msg.arg1 - 1;
        if (sec < 0) {
            Bundle args = getArguments();
            if (args == null || !args.containsKey("extra_login_result_data")) {
                // no login result to check, leave directly
                closePage();
                return true;
            }

            WALoginResult loginResult = args.getParcelable("extra_login_result_data");
            if (loginResult == null) {
                closePage();
                return true;
            }

            // The online login parameter and the user's real-name status together decide whether
            // real-name verification comes next instead of closing.
            final int showRealName = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
            boolean isShowRealNameLogin = CNProtectChecker.isShowRealNameLogin(showRealName, loginResult.getUserRealNameStatus());
            if (isShowRealNameLogin) {
                // show the realname authentication view.
                args.putInt("extra_real_name_type_2", showRealName);
                args.putInt("extra_real_name_type_1", 1);
                startFragment(RealNameAuthFragment.newInstance(args));
                return true;
            }

            closePage();
        } else {
            String showContent = String.format(Locale.getDefault(), countdownFormat, String.valueOf(sec));
            countdownView.setText(showContent);
            countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(1, sec, 0), 1000);
        }
        return true;
    }

    private void initViews(View view) {
        countdownView = (TextView) view.findViewById(R.id.tv_bind_mobile_time_count);
        view.findViewById(R.id.tv_bind_mobile_do_bind).setOnClickListener(this);

        String showContent = String.format(Locale.getDefault(), countdownFormat, String.valueOf(3));
        countdownView.setText(showContent);
        countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(1, 3, 0), 1000);
    }
}
