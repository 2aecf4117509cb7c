/*
 * Hosts the account pages in one activity: an intent extra picks account switch, account center or
 * account binding, and the chosen fragment is pushed onto the container stack. The switch page
 * opens without a login check; the other pages need a logged-in user, and otherwise the activity
 * shows a toast and exits. The window width follows the orientation and is recomputed on each
 * configuration change.
 */
package com.wa.sdk.wa.user.cn.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.user.china.CnUserApi;
import com.wa.sdk.wa.user.cn.account.AccountBindFragment;
import com.wa.sdk.wa.user.cn.account.AccountCenterFragment;
import com.wa.sdk.wa.user.cn.account.AccountSwitchFragment;

public class CNAccountActivity extends BaseActivity {


    public static final String EXTRA_PAGE_TYPE = "extra_page_type";

    /** 账户中心 */
    public static final int PAGE_TYPE_ACCOUNT_CENTER = 1;
    /** 账号绑定 */
    public static final int PAGE_TYPE_ACCOUNT_BIND = 2;
    /**  账号切换 */
    public static final int PAGE_TYPE_ACCOUNT_SWITCH = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_cn_account);

        initContainer();
        adjustWindowSize();
        CnUserApi.getInstance().init(this);

        // A missing extra gives 0: with a user logged in it reaches the default case and exits;
        // without one, the not-logged-in toast shows first.
        int pageType = getIntent().getIntExtra(EXTRA_PAGE_TYPE, 0);
         if (pageType == PAGE_TYPE_ACCOUNT_SWITCH) {
            Bundle args = new Bundle();
            args.putInt("account_switch_page_from_mark", 2);

            addFragmentToStack(AccountSwitchFragment.newInstance(args));
        } else if (!WASdkProperties.getInstance().isLogin()) {
            showToast(R.string.wa_sdk_login_not_login_tip);
             exit();
        } else {
            Bundle args = new Bundle();
            switch (pageType) {
                case PAGE_TYPE_ACCOUNT_CENTER:
                    addFragmentToStack(AccountCenterFragment.newInstance(null));
                    break;
                case PAGE_TYPE_ACCOUNT_BIND:
                    // Mark 2 makes the bind page report its results to WAAccountManager rather
                    // than AccountSwitchFlow.
                    args.putInt("account_bind_page_from_mark", 2);
                    addFragmentToStack(AccountBindFragment.newInstance(args));
                    break;
                default:
                    exit();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustWindowSize();
    }

    /** 初始化容器 */
    private void initContainer() {
        // Sets the inherited containerId to this layout's container, before the first
        // addFragmentToStack call in onCreate.
        containerId = R.id.wa_sdk_fl_cn_account_container;
    }


    /** 调整窗口大小 */
    private void adjustWindowSize() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            // In landscape the window is 60% of the screen width, so a 1920 px wide screen gives
            // 1152 px; portrait fills the width, and the height wraps content in both.
            attributes.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
        }
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }

    @Override
    public void exit() {
        // Finishes with no enter animation and the slide-out-to-right exit animation.
        finish();
        overridePendingTransition(0, R.anim.wa_sdk_anim_out_to_right);
    }

    /**
     * 设置结果码
     *
     * @param resultCode result code
     * @param data       回调信息
     */
    public void setResult(int resultCode, Bundle data) {
        // Wraps the optional bundle in an empty Intent; with null data the result still carries an
        // intent, just without extras.
        Intent intent = new Intent();
        if (data != null) {
            intent.putExtras(data);
        }
        setResult(resultCode, intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to WACommonProxy first; only those it does not consume reach the default
        // handling.
        if (WACommonProxy.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        // The back key goes to popBack instead of the default finish.
        popBack();
    }

}
