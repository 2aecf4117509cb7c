/*
 * Shows a welcome-back dialog pinned to the top of the screen, naming the session's WA user name
 * or, when that is empty, its user id. onCreate posts message 1 with a 4-second delay;
 * handleMessage answers it by cancelling the dialog. Both cancel and dismiss remove the pending
 * message. An orientation listener, enabled from onStart to onStop, resizes the window when the
 * configured orientation changes.
 */
package com.wa.sdk.wa.user.china;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.WALoginSession;

public class LoginSuccessDialog extends Dialog implements Handler.Callback {

    /**
     * Bound to the looper of the thread that builds the dialog; message 1 is the auto-close.
     */
    private Handler handler = new Handler(this);

    private WALoginSession loginSession;

    private OrientationEventListener orientationListener;

    /**
     * @param context the context
     */
    public LoginSuccessDialog(Context context) {
        super(context, R.style.WASdkCNLoginSuccessDialogTheme);
        // A session object of its own is built from the context at construction, before onCreate
        // reads the user name and id from it.
        loginSession = new WALoginSession(context);
    }

    @Override
    public void cancel() {
        super.cancel();
        // Drops the pending auto-close so it cannot fire after the dialog was closed some other
        // way.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                cancel();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_layout_cn_login_success);

        TextView tvLoginMessage = findViewById(R.id.tv_login_success_message);
        tvLoginMessage.setText(String.format(getContext().getString(R.string.wa_sdk_welecome_back), StringUtil.isEmpty(loginSession.getWAUserName()) ? loginSession.getUserId() : loginSession.getWAUserName()));
        updateLayout(getContext().getResources().getConfiguration().orientation);

        orientationListener = new OrientationEventListener(getContext()) {

            int lastOrientation = getContext().getResources().getConfiguration().orientation;

            @Override
            public void onOrientationChanged(int rotation) {
                // The listener fires on small sensor angle changes; comparing the configured
                // orientation means the layout is redone only on a real portrait/landscape switch.
                if (lastOrientation == getContext().getResources().getConfiguration().orientation) {
                    return;
                }
                int curOrientation = getContext().getResources().getConfiguration().orientation;
                lastOrientation = curOrientation;
                updateLayout(curOrientation);
            }
        };

        // auto-cancel after 4 seconds
        handler.sendEmptyMessageDelayed(1, 4000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    private void updateLayout(int orientation) {
        Window window = getWindow();
        if (window != null) {
            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            WindowManager.LayoutParams lp = window.getAttributes();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // On a 1080 px wide portrait screen the dialog is 864 px wide; on a 2400 px wide
                // landscape screen it is 1600 px. Integer division drops any remainder.
                lp.width = width * 4 / 5;
            } else {
                lp.width = width * 2 / 3;
            }
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.TOP;
            window.setAttributes(lp);
        }
    }
}
