/*
 * Wraps one plain Dialog whose content is inflated in the constructor, so each setter writes
 * straight into the dialog's views and returns the builder for chaining. Both button setters go
 * through setupButton. It calls the caller's listener with the dialog and the DialogInterface
 * button constant, then dismisses. show() displays the dialog and returns it even when showing
 * fails.
 */
package com.wa.sdk.wa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;

/**
 * Chainable builder of a message dialog: optional title, message, and up to two buttons. A button
 * click hands the dialog to its listener and then dismisses it; cancel() on that dialog fires the
 * cancel listener.
 */
public class MessageDialogBuilder {

    private final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final Button negativeButton;
    private final Button positiveButton;

    public MessageDialogBuilder(Context context) {
        // Default form: the back key can cancel, and there is no cancel listener.
        this(context, true, null);
    }

    public MessageDialogBuilder(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        dialog = new Dialog(context);
        // Must come before setContentView, because the framework refuses window features once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.wa_sdk_dialog_message);
        // cancelable only governs the back key. Touching outside never cancels, whatever is
        // passed.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);

        // The views exist right after setContentView, so they are looked up here rather than in
        // onCreate. Every setter relies on these fields being non-null.
        titleView = (TextView) dialog.findViewById(R.id.wa_sdk_tv_message_dialog_title);
        messageView = (TextView) dialog.findViewById(R.id.wa_sdk_tv_message_dialog_message);
        negativeButton = (Button) dialog.findViewById(R.id.wa_sdk_btn_message_dialog_negative);
        positiveButton = (Button) dialog.findViewById(R.id.wa_sdk_btn_message_dialog_positive);
    }

    public MessageDialogBuilder setTitle(int resId) {
        titleView.setText(resId);
        // Only the title and the buttons are switched to VISIBLE. setMessage leaves the message
        // view's visibility as the layout sets it.
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialogBuilder setMessage(int resId) {
        messageView.setText(resId);
        return this;
    }

    public MessageDialogBuilder setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public MessageDialogBuilder setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
        setupButton(negativeButton, textResId, listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    public MessageDialogBuilder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
        setupButton(positiveButton, textResId, listener, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    /**
     * which is DialogInterface.BUTTON_NEGATIVE or BUTTON_POSITIVE, passed through so one listener
     * can serve both buttons. Setting the same button twice replaces its earlier click handler.
     */
    private void setupButton(Button button, int textResId, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(textResId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                // The listener runs first, while the dialog is still showing. dismiss() rather
                // than cancel() means a button click never fires the cancel listener.
                dialog.dismiss();
            }
        });
    }

    public Dialog show() {
        // A failed show is logged, and the dialog is returned unshown.
        try {
            dialog.show();
        } catch (Exception e) {
            LogUtil.e(SdkConstants.TAG, "MessageDialogBuilder--Show dialog failed: " + LogUtil.getStackTrace(e));
        }
        return dialog;
    }
}
