/*
 * Shows or hides the app-wall entry icon by looking up the "APW" module of the "WAAPW" platform on
 * each call; when that component cannot be created, an error is logged and the call does nothing.
 */
package com.wa.sdk.apw;

import android.app.Activity;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;

public final class WAApwProxy {

    public static void showEntryFlowIcon(Activity activity) {
        WAIApw component = (WAIApw) WAComponentFactory.createComponent("WAAPW", "APW");
        if (component == null) {
            LogUtil.e("WA_INTERFACE_3.9.5", "App wall module dose not supported");
            return;
        }
        component.showEntryFlowIcon(activity);
    }

    public static void hideEntryFlowIcon(Activity activity) {
        WAIApw component = (WAIApw) WAComponentFactory.createComponent("WAAPW", "APW");
        if (component == null) {
            LogUtil.e("WA_INTERFACE_3.9.5", "App wall module dose not supported");
            return;
        }
        component.hideEntryFlowIcon(activity);
    }

}
