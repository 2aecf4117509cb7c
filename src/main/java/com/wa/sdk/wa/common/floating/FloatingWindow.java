/*
 * Holds a window manager, its layout parameters and a view, and adds, moves or removes that view
 * as an overlay window. Callers set the three public fields before show, change layoutParams and
 * then call update to move the view, and call remove when done.
 */
package com.wa.sdk.wa.common.floating;

import android.view.View;
import android.view.WindowManager;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.SdkConstants;

public class FloatingWindow {
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View view;

    public void remove() {
        try {
            // Any failure while removing is swallowed, so removing the same view twice ends
            // quietly.
            if (windowManager != null && view != null) {
                windowManager.removeViewImmediate(view);
            }
        } catch (Exception e) { }
    }

    public void show() {
        if (windowManager != null && layoutParams != null && view != null) {
            try {
                windowManager.addView(view, layoutParams);
            } catch (Exception e) {
                LogUtil.e(SdkConstants.TAG, "FlowBean--" + LogUtil.getStackTrace(e));
            }
        } else {
            LogUtil.e(SdkConstants.TAG, "FlowBean--Logcat Uninitialized");
        }
    }

    public void update() {
        if (windowManager != null) {
            if (view != null && layoutParams != null) {
                windowManager.updateViewLayout(view, layoutParams);
            }
        }
    }
}
