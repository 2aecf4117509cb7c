package com.wa.sdk.wa.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.user.accountmanager.AccountManagerFragment;

/**
 * Account manager screen: a title bar over a page stack that starts with AccountManagerFragment.
 * It is started by WAAccountManager for result; code 2 carries a new login under
 * "wa_sdk_extra_data".
 */
public class WAAccountActivity extends BaseActivity {

    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_account);
        containerId = R.id.wa_sdk_fl_account_container;

        titleText = (TextView) findViewById(R.id.wa_sdk_tv_account_title);
        findViewById(R.id.wa_sdk_ibtn_account_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back acts as the back key.
                handleBackPressedByTopFragment();
            }
        });

        // After a re-creation the pages come back from the saved state.
        if (savedInstanceState == null) {
            addFragmentToStack(AccountManagerFragment.newInstance(null));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Platform sign-ins started while binding or switching report back here.
        if (WACommonProxy.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setResult(int resultCode, Bundle extras) {
        Intent intent = new Intent();
        if (extras != null) {
            intent.putExtras(extras);
        }
        setResult(resultCode, intent);
    }

    @Override
    public void exit() {
        finish();
    }
}
