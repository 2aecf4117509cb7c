/*
 * Dialog for user center data. The caller shows it and calls load to show the progress indicator.
 * Once data is in, it calls setUserCenterData and finishLoading. Each value passes through setRow,
 * which hides its whole row when empty. The close button and the back key both go through cancel,
 * and the single internal OnCancelListener forwards that to the DialogCancelListener given by the
 * overloaded setOnCancelListener; touches outside do not cancel.
 */
package com.wa.sdk.wa.user.loginform2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;

/**
 * User center: shows the user center notice, the account name, its initial password and the
 * recharge center address. It opens in a loading state until the data arrives. Closing it, with
 * the close button or the back key, is reported to the DialogCancelListener.
 */
public class UserCenterDialog extends Dialog {

    /**
     * Called with no arguments; it receives no DialogInterface.
     */
    public interface DialogCancelListener {
        void onCancel();
    }

    private final View loadingView;
    private final View contentView;
    private final TextView infoText;
    private final TextView userNameText;
    private final TextView passwordText;
    private final TextView rechargeCenterText;

    private DialogCancelListener cancelListener;

    public UserCenterDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wa_sdk_dialog_user_center);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        loadingView = findViewById(R.id.wa_sdk_pb_user_center_loading);
        contentView = findViewById(R.id.wa_sdk_ll_user_center_content);
        infoText = (TextView) findViewById(R.id.wa_sdk_tv_user_center_info);
        userNameText = (TextView) findViewById(R.id.wa_sdk_tv_user_center_user_name);
        passwordText = (TextView) findViewById(R.id.wa_sdk_tv_user_center_password);
        rechargeCenterText = (TextView) findViewById(R.id.wa_sdk_tv_user_center_recharge_center);

        findViewById(R.id.wa_sdk_ibtn_user_center_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss so the cancel listener below runs, just as it
                // does for the back key.
                cancel();
            }
        });
        // Registered directly on Dialog. The overload below takes a different type, so setting a
        // DialogCancelListener leaves this forwarder in place, whereas calling Dialog's own
        // setOnCancelListener would replace it.
        super.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // With no listener set, a close passes unreported.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public void setOnCancelListener(DialogCancelListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void show() {
        try {
            // When show throws, the error is logged and the window is not resized.
            super.show();
        } catch (Exception e) {
            LogUtil.e(SdkConstants.TAG, "UserCenterDialog--Show dialog failed: " + LogUtil.getStackTrace(e));
            return;
        }
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Uses the shorter screen side, so the width is the same in both orientations:
            // 1080×2400 gives 972 pixels. The height keeps its layout value.
            lp.width = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.9f);
            window.setAttributes(lp);
        }
    }

    /**
     * Loading state: the progress indicator instead of the content.
     */
    public void load() {
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    public void finishLoading() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    public void setUserCenterData(String userCenterInfo, String userName, String password, String rechargeCenterDomain) {
        setRow(infoText, userCenterInfo);
        setRow(userNameText, userName);
        setRow(passwordText, password);
        setRow(rechargeCenterText, rechargeCenterDomain);
    }

    /**
     * Each value sits under its label; an empty value hides the pair.
     */
    private void setRow(TextView valueView, String value) {
        // The literal text "null" counts as empty, so such a value hides its row just as a missing
        // value does.
        boolean empty = StringUtil.isEmpty(value) || "null".equals(value);
        valueView.setText(empty ? "" : value);
        // Assumes the value view sits directly inside its row container with the label, so hiding
        // the parent hides the pair; the layout must keep that nesting.
        View row = (View) valueView.getParent();
        row.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
