/*
 * Starts the AppsFlyer tracker as an SDK core component and hands it a Huawei advertising ID when
 * one can be obtained. initialize first rewrites the shared version string and then the log tag
 * built from it. It then starts AfTracker on the application and applies the SDK-wide debug flag,
 * which setDebugMode can change later. The ID arrives through a callback, so it may reach
 * AppsFlyer only after initialize returns.
 */
package com.wa.sdk.af.core;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.wa.sdk.WAConstants;
import com.wa.sdk.af.AppsFlyerConfig;
import com.wa.sdk.af.AppsFlyerVersion;
import com.wa.sdk.af.track.AfTracker;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;

public class WAAFCore extends WAICore {

    @Override
    public void setDebugMode(boolean isDebugMode) {
        AfTracker.getInstance().setDebugMode(isDebugMode);
    }

    @Override
    public void initialize(Activity activity) {
        // Must run before the tag is built on the next line, because the tag copies the version
        // string as it stands at that moment.
        AppsFlyerVersion.version = "3.9.7_APPSFLYER3.9.7";
        AppsFlyerConfig.tag = "WASDK_" + AppsFlyerVersion.version;
        AfTracker.getInstance().init(activity.getApplication());
        AfTracker.getInstance().setDebugMode(WASdkProperties.getInstance().isDebugMode());

        //华为Ad ID
        WAICore core = (WAICore) WAComponentFactory.createComponent(WAConstants.CHANNEL_HUAWEI_HMS, WAConstants.MODULE_CORE);
        // When the factory returns null, no OAID is set and only the tracker setup above takes
        // effect.
        if (core != null) {
            core.getHWAdvertisingId(activity, new WACallback<String>() {
                @Override
                public void onSuccess(int code, String msg, String obj) {
                    LogUtil.d(AppsFlyerConfig.tag, " AppsFlyerLib.getInstance().setOaidData=" + obj);
                    // Called only on success; cancel and error are just logged, so AppsFlyer then
                    // runs without an OAID.
                    AppsFlyerLib.getInstance().setOaidData(obj);
                    LogUtil.d("WASDK", "AppsFlyer setOaidData success. " + obj);
                }

                @Override
                public void onCancel() {
                    LogUtil.d("WASDK", "AppsFlyer setOaidData cancel.");
                }

                @Override
                public void onError(int code, String msg, String obj, Throwable throwable) {
                    LogUtil.d("WASDK", "AppsFlyer setOaidData error. code: " + code + " msg:" + msg + " result:" + obj + " throwable:" + throwable);
                }
            });
        }


    }
}
