/*
 * Shows a warning page whose change-account button stays disabled through a five-second countdown,
 * then leads either to AccountSwitchFragment or to AccountBindFragment. bindViews wires the title
 * bar and both buttons, then starts the countdown. The countdown is a java.util.Timer whose ticks
 * are posted to the UI thread; each tick reads and updates countdownMillis and the change button.
 * Each forward navigation marks the target page with a from-mark of 1 in its arguments, and
 * onDestroyView cancels the timer.
 */
package com.wa.sdk.wa.user.cn.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 华人切换账号相关逻辑
 */

public class AccountChangeWarningFragment extends BaseFragment {
    private Button goChangeButton;
    private Button goBindButton;
    private Timer countdownTimer;
    /**
     * Milliseconds left on the change button's countdown. The value is changed only inside the
     * UI-thread runnable and drops by 1000 per tick.
     */
    private int countdownMillis = 5000;

    private void goToBind() {
        hideSoftInput();
        Bundle bundle = new Bundle();
        // The bind page receives the mark 1 under its own key.
        bundle.putInt("account_bind_page_from_mark", 1);
        showFragment(AccountBindFragment.newInstance(bundle));
    }

    private void goToChange() {
        hideSoftInput();
        Bundle bundle = new Bundle();
        // AccountSwitchFragment reads this key in addLoginMethods. There, 1 (also the default when
        // the key is absent) limits the icons to QQ and WeChat and leaves out guest login.
        bundle.putInt("account_switch_page_from_mark", 1);
        showFragment(AccountSwitchFragment.newInstance(bundle));
    }

    private void startCountdown() {
        goChangeButton.setEnabled(false);
        goChangeButton.setBackgroundColor(getColor(R.color.wa_sdk_user_manager_btn_disable_color));

        // The label is captured before the first tick, so the restored text carries no "(n)"
        // suffix.
        final String label = goChangeButton.getText().toString();
        countdownMillis = 5000;

        countdownTimer = new Timer();

        // The task fires at once and then every 1000 ms. Its work is posted to the UI thread
        // because a TimerTask runs on the timer's own thread, and views may only be touched on the
        // UI thread.
        countdownTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                getLifecycleActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        // Trace: the ticks at 0 to 4 s show "(5)", "(4)", "(3)", "(2)" and "(1)".
                        // The sixth tick, at about 5 s, sees 0, restores the label, background and
                        // enabled state, and cancels the timer. The value then drops to -1000, but
                        // no further tick runs.
                        if (countdownMillis == 0) {
                            goChangeButton.setText(label);
                            goChangeButton.setEnabled(true);
                            goChangeButton.setBackgroundResource(R.drawable.wa_sdk_selector_btn_cn_user);
                            countdownTimer.cancel();
                        } else {
                            goChangeButton.setText(label + "(" + countdownMillis/1000 + ")");
                        }
                        countdownMillis -= 1000;
                    }
                });
            }
        }, 0, 1000);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideSoftInput();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (R.id.ibtn_cn_user_titlebar_back == viewId) {
            onBackPressed();
        } else if (R.id.btn_account_change_go_change == viewId) {
            goToChange();
        } else if (R.id.btn_account_change_go_bind == viewId) {
            goToBind();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_change_warning,container,false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops further ticks once the views are gone. The null check covers a destroy before
        // bindViews has created the timer.
        if (null != countdownTimer) {
            countdownTimer.cancel();
        }

    }

    public static AccountChangeWarningFragment newInstance(Bundle args) {
        AccountChangeWarningFragment fragment = new AccountChangeWarningFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View rootView) {
        // title bar
        ImageButton btn = (ImageButton) rootView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        btn.setImageResource(R.drawable.wa_sdk_back);
        btn.setOnClickListener(this);
        TextView textView = (TextView) rootView.findViewById(R.id.tv_cn_user_titlebar_title);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.wa_sdk_warning);
        rootView.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        // content
        goChangeButton = (Button) rootView.findViewById(R.id.btn_account_change_go_change);
        goChangeButton.setOnClickListener(this);

        goBindButton = (Button) rootView.findViewById(R.id.btn_account_change_go_bind);
        goBindButton.setOnClickListener(this);

        // Each new view starts the countdown again, with countdownMillis reset to its start value.
        startCountdown();
    }

}
