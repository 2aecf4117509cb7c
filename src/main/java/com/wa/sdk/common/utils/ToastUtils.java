/*
 * Shows short toasts from a string resource id or plain text. Toast needs a thread with a Looper,
 * normally the main thread.
 */
package com.wa.sdk.common.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    public static void showShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
