/*
 * Shows a titled web page in a dialog and reports the outcome to one optional WACallback.
 * show(title, url) checks the url and the activity, loads the page, shows the dialog and then
 * sizes its window. Any dismissal of the dialog runs the dismiss listener, which stops loading and
 * reports success. notifySuccess and notifyError share the callbackDone flag, so each show(title,
 * url) call reports at most once, even after an error followed by a dismiss.
 */
package com.wa.sdk.wa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;

/**
 * Shows the privacy policy page (title and web page) with a close button. It only displays the
 * policy; agreeing happens elsewhere (LoginDialog). The callback hears onSuccess once the user
 * closes the dialog, or onError when there is no page to show.
 */
public class PrivacyDialog extends Dialog {

    private final TextView titleView;
    private final WebView webView;
    private final ProgressBar progressBar;

    private WACallback<WAResult> callback;
    /**
     * Reset by each show(title, url) and set by the first notification. Later notifications for
     * the same show are dropped.
     */
    private boolean callbackDone = false;

    public PrivacyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wa_sdk_dialog_privacy);
        // Only the close button and the back key close the dialog. The back key cancels, and a
        // cancel also dismisses, so it too reports success.
        setCanceledOnTouchOutside(false);

        titleView = (TextView) findViewById(R.id.wa_sdk_tv_privacy_dialog_title);
        progressBar = (ProgressBar) findViewById(R.id.wa_sdk_pb_privacy_dialog);
        webView = (WebView) findViewById(R.id.wa_sdk_wv_privacy_dialog);
        WebSettings settings = webView.getSettings();
        // Pages shown here may run scripts and use DOM storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links stay inside the dialog instead of opening a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar appears at each page start, including links followed inside the dialog,
                // and hides when the page finishes.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.wa_sdk_ibtn_privacy_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops a page that is still loading once the dialog is gone. Success is reported
                // whether or not the page ever finished.
                webView.stopLoading();
                notifySuccess();
            }
        });
    }

    public static void showDialog(Context context, String title, String url) {
        // No callback is set on this path, so its outcome goes unreported.
        new PrivacyDialog(context).show(title, url);
    }

    public void setCallback(WACallback<WAResult> callback) {
        this.callback = callback;
    }

    public void show(String title, String url) {
        // Cleared first, so a dialog that already reported can report again for this show.
        callbackDone = false;
        if (StringUtil.isEmpty(url)) {
            LogUtil.e(SdkConstants.TAG, "PrivacyDialog--Privacy policy url is empty");
            // An empty url reports CODE_ERROR and never shows the dialog, so no dismiss and no
            // success follow.
            notifyError(WACallback.CODE_ERROR, "Privacy policy url is empty");
            return;
        }
        Context context = getContext();
        // A finishing activity can no longer host a window, so this reports CODE_EXCEPTION instead
        // of showing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            notifyError(WACallback.CODE_EXCEPTION, "Activity is finishing");
            return;
        }

        titleView.setText(title == null ? "" : title);
        progressBar.setVisibility(View.VISIBLE);
        // The load starts before show(). The progress bar is made visible first, so it covers the
        // gap until onPageStarted.
        webView.loadUrl(url);
        try {
            show();
        } catch (Exception e) {
            LogUtil.e(SdkConstants.TAG, "PrivacyDialog--Show privacy dialog failed: " + LogUtil.getStackTrace(e));
            // The error sets callbackDone, so a later dismiss of this dialog can't turn it into a
            // success.
            notifyError(WACallback.CODE_EXCEPTION, "Show privacy dialog failed: " + e.getMessage());
            return;
        }
        // Reached only when show() succeeded; the window then gets its fixed share of the screen.
        resizeWindow();
    }

    private void resizeWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sizes are fractions of the current display: on a 1080 x 1920 screen the window becomes
        // 972 x 1536 pixels.
        lp.width = (int) (metrics.widthPixels * 0.9f);
        lp.height = (int) (metrics.heightPixels * 0.8f);
        window.setAttributes(lp);
    }

    private void notifySuccess() {
        if (callbackDone) {
            return;
        }
        callbackDone = true;
        if (callback != null) {
            callback.onSuccess(WACallback.CODE_SUCCESS, "success", new WAResult<>(WACallback.CODE_SUCCESS, "success"));
        }
    }

    private void notifyError(int code, String message) {
        if (callbackDone) {
            return;
        }
        callbackDone = true;
        if (callback != null) {
            // No Throwable is passed; the code and message are repeated inside the WAResult.
            callback.onError(code, message, new WAResult<>(code, message), null);
        }
    }
}
