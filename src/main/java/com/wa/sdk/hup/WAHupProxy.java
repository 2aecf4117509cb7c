/*
 * Routes hot-update calls to whatever WAComponentFactory returns for platform "WAHUP" and module
 * "HUP", looking it up again on every call and keeping no state here. When no component comes
 * back, the callback overloads report error -102 to a non-null callback and return.
 */
package com.wa.sdk.hup;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.hup.model.WAUpdateInfo;

public final class WAHupProxy {

    // ==========================================
    // checkUpdate
    // ==========================================

    public static void checkUpdate() {
        WAIHup hup = ((WAIHup) WAComponentFactory.createComponent("WAHUP", "HUP"));
        if (hup != null) {
            hup.checkUpdate();
        } else {
            // With no callback to notify, a missing component is only logged, and the call returns
            // with nothing reported to the caller.
            LogUtil.e("WA_INTERFACE_3.9.5", "Hot update not supported by sdk");
        }
    }

    public static void checkUpdate(WACallback<WAUpdateInfo> callback) {
        // Like the other two methods, this one looks up the component under "WAHUP", so the two
        // checkUpdate overloads resolve to the same component.
        WAIHup hup = ((WAIHup) WAComponentFactory.createComponent("WAHUP", "HUP"));
        if (hup != null) {
            hup.checkUpdate(callback);
        } else {
            // A null callback is allowed, and the failure is then dropped silently.
            if (callback != null) {
                callback.onError(-102, "Hup not supported by sdk", null, null);
            }
        }
    }

    public static void startUpdate(WAUpdateInfo updateInfo, WACallback<String> callback) {
        WAIHup hup = ((WAIHup) WAComponentFactory.createComponent("WAHUP", "HUP"));
        if (hup != null) {
            hup.startUpdate(updateInfo, callback);
        } else {
            if (callback != null) {
                callback.onError(-102, "Hup not supported by sdk", null, null);
            }
        }
    }
}
