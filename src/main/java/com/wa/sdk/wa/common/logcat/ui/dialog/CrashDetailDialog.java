/*
 * Holds one crash text in a scrollable view. The caller builds it with an Activity, passes the
 * text to setContent and then calls show. show does nothing for a missing or finishing Activity
 * and, after a successful show, sizes the window from the screen's pixel size.
 */
package com.wa.sdk.wa.common.logcat.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;

/**
 * Shows the text of one crash file, scrollable, with a close button.
 */
public class CrashDetailDialog extends Dialog {

    /**
     * Kept to check isFinishing before showing and to read the display metrics for sizing.
     */
    private final Activity activity;
    private final TextView contentText;

    public CrashDetailDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wa_sdk_dialog_crash_detail);

        contentText = (TextView) findViewById(R.id.wa_sdk_tv_crash_detail_content);
        findViewById(R.id.wa_sdk_btn_crash_detail_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setContent(String content) {
        // A null text shows as an empty view rather than reaching setText.
        contentText.setText(content == null ? "" : content);
    }

    @Override
    public void show() {
        // A dialog cannot attach to a finishing Activity, so nothing is shown in that case.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            super.show();
        } catch (Exception e) {
            LogUtil.e(SdkConstants.TAG, "CrashDetailDialog--Show dialog failed: " + LogUtil.getStackTrace(e));
            return;
        }
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = window.getAttributes();
            // On a 1080×2400 screen this gives a 1026×2040 pixel window; the cast truncates any
            // fraction.
            lp.width = (int) (metrics.widthPixels * 0.95f);
            lp.height = (int) (metrics.heightPixels * 0.85f);
            window.setAttributes(lp);
        }
    }
}
