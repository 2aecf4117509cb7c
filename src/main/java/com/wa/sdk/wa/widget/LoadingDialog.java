/*
 * Builds and shows a borderless loading dialog with an optional line of text. The static
 * showLoadingDialog methods create the dialog, store the message and then show it. The view is
 * inflated only in onCreate, which the framework runs on the first show, so the message waits in a
 * field until updateMessage can apply it. Showing is skipped for a finishing activity, and a
 * failed show is only logged. In every case the dialog is returned, so the caller can dismiss it.
 */
package com.wa.sdk.wa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;

/**
 * A small dialog with a progress indicator and an optional message.
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;
    /**
     * Kept apart from messageView because setMessage runs before onCreate has found the view. Null
     * and a zero-length value both mean no text.
     */
    private CharSequence message;

    public LoadingDialog(Context context) {
        super(context);
        // The title feature has to be requested before onCreate sets the content view, so it is
        // done here in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_dialog_loading);
        Window window = getWindow();
        if (window != null) {
            // With a transparent window background, only the layout's own shape shows around the
            // indicator.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        messageView = (TextView) findViewById(R.id.wa_sdk_tv_loading_dialog_message);
        // Applies a message that was stored before the dialog was first shown.
        updateMessage();
    }

    /**
     * Message under the progress indicator; empty hides it.
     */
    private void setMessage(CharSequence message) {
        this.message = message;
        updateMessage();
    }

    private void updateMessage() {
        // There is no view before onCreate, so the stored message waits for onCreate to apply it.
        if (messageView == null) {
            return;
        }
        if (message == null || message.length() == 0) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show a loading dialog that the back key can cancel.
     */
    public static LoadingDialog showLoadingDialog(Context context, String message) {
        return showLoadingDialog(context, message, true, false, null);
    }

    public static LoadingDialog showLoadingDialog(Context context, String message, boolean cancelable,
                                                  boolean cancelOnTouchOutside,
                                                  DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        // An empty string becomes null, so an empty message hides the text line just as null does.
        dialog.setMessage(StringUtil.isEmpty(message) ? null : message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setOnCancelListener(cancelListener);
        // A finishing activity has no window left to show in; the dialog is returned unshown.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            LogUtil.w(SdkConstants.TAG, "LoadingDialog--Activity is finishing, dialog not shown");
            return dialog;
        }
        // show() can still throw if the window can't be added. The failure is logged and the
        // unshown dialog is returned anyway.
        try {
            dialog.show();
        } catch (Exception e) {
            LogUtil.e(SdkConstants.TAG, "LoadingDialog--Show loading dialog failed: " + LogUtil.getStackTrace(e));
        }
        return dialog;
    }
}
