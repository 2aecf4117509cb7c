/*
 * Once init's request for the online parameters succeeds, AppsFlyer starts with the returned key
 * and the started flag is set; a failed request is only logged. WAAFTrack hands every event to
 * trackEvent, which checks in turn the started flag, the event's APPSFLYER switch and its
 * APPSFLYER event name. It then logs the event to AppsFlyer and passes a copy to
 * WACommonProxy.logEvent. setDebugMode only toggles AppsFlyer's own debug log and is independent
 * of LogUtil's mode.
 */
package com.wa.sdk.af.track;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.wa.sdk.af.AppsFlyerConfig;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

import java.util.Map;

/**
 * Starts AppsFlyer with the online parameters' afadAppKey and logs the events of the APPSFLYER
 * channel; events are dropped until AppsFlyer is started.
 */
public class AfTracker {

    private static AfTracker instance;
    /**
     * Set only in the success callback and never cleared, so once true it stays true for the life
     * of the singleton.
     */
    private boolean started = false;

    private AfTracker() {
    }

    public static AfTracker getInstance() {
        // Locking on the class keeps two threads from each creating an instance on first use.
        synchronized (AfTracker.class) {
            if (instance == null) {
                instance = new AfTracker();
            }
            return instance;
        }
    }

    /**
     * The CORE components start in name order, APPSFLYER before WINGA, and the key is not kept
     * with the cached parameters, so the parameters are asked for once every core has started
     * and AppsFlyer starts when they arrive.
     */
    public void init(final Application application) {
        // Posting moves the request to a later turn of the main loop, so init returns at once even
        // when it is called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WASdkOnlineParameter.getInstance().requestParameterAsync(new WACallback<WAParameterResult>() {
                    @Override
                    public void onSuccess(int code, String msg, WAParameterResult result) {
                        AppsFlyerLib.getInstance().start(application, result.getAfadAppKey());
                        started = true;
                    }

                    // A cancelled request leaves AppsFlyer unstarted and logs nothing, so every
                    // later event is dropped with only a debug line.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(int code, String msg, WAParameterResult result, Throwable throwable) {
                        // Logged at error level, which LogUtil writes even when debug mode is off.
                        LogUtil.e(AppsFlyerConfig.tag, "AfTracker--AppsFlyer not started, online parameters failed: " + code + " " + msg);
                    }
                });
            }
        });
    }

    public void setDebugMode(boolean debugMode) {
        AppsFlyerLib.getInstance().setDebugLog(debugMode);
    }

    void trackEvent(Context context, WAEvent event) {
        // Checked first, so events sent before the parameters arrive are lost rather than queued.
        if (!started) {
            LogUtil.d(AppsFlyerConfig.tag, "AfTracker--AppsFlyer not started");
            return;
        }
        // Each event can opt out of this channel alone while the other trackers still send it.
        if (!event.isChannelEnabled("APPSFLYER")) {
            LogUtil.d(AppsFlyerConfig.tag, "AfTracker--AppsFlyer track was disabled by event");
            return;
        }
        String eventName = event.getChannelEventName("APPSFLYER");
        // A missing or empty channel name is treated as an error and the event is not sent.
        if (StringUtil.isEmpty(eventName)) {
            LogUtil.e(AppsFlyerConfig.tag, "AfTracker--Error: eventName was null");
            return;
        }
        Map<String, Object> values = event.getChannelEventValues("APPSFLYER");
        // Channel-specific values win; the event's default values are used only when this channel
        // has none of its own.
        if (values == null) {
            values = event.getDefaultEventValues();
        }
        AppsFlyerLib.getInstance().logEvent(context, eventName, values);
        // Mirrors the sent event with the channel, the name, the current time in milliseconds and
        // the values rendered as text.
        WACommonProxy.logEvent("APPSFLYER", eventName, System.currentTimeMillis(), "\ndescription：" + values);
    }
}
