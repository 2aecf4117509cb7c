/*
 * Stand-in for the AIHelp SDK's entry class (net.aihelp.init.AIHelpSupport), a customer-service
 * SDK with its own server that is not rebuilt here. init keeps and prints the app settings it is
 * given and, like the real SDK, reports back later on the main thread through the initialised
 * callback.
 */
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

public final class AIHelpSupport {

    /** What init was given, for the tests and the launcher. */
    public static String appKey, domain, appId;

    private static OnAIHelpInitializedCallback initializedCallback;

    public static void init(Context context, String appKey, String domain, String appId) {
        AIHelpSupport.appKey = appKey;
        AIHelpSupport.domain = domain;
        AIHelpSupport.appId = appId;
        System.out.println("AIHelpSupport init appKey=" + appKey + " domain=" + domain + " appId=" + appId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (initializedCallback != null) initializedCallback.onAIHelpInitialized();
        });
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        initializedCallback = callback;
    }
}
