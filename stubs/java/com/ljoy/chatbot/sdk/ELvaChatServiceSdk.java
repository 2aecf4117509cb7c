/*
 * Stand-in for the AIHelp Elva chat SDK (com.ljoy.chatbot.sdk.ELvaChatServiceSdk), a
 * customer-service SDK with its own server that is not rebuilt here. It keeps and prints what it is
 * set up with and each screen it is asked to show (screen, user, server, language, contact flag,
 * custom data); init reports back later on the main thread through the initialised callback.
 */
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ELvaChatServiceSdk {

    public interface OnInitializationCallback {
        void onInitialized();
    }

    /** What the SDK was set up with, for the tests and the launcher. */
    public static String appKey, domain, appId, name, language;
    /** The user as last set or passed to a screen. */
    public static String userName, userId, serverId;
    /** The last screen's contact flag ("1"/"0", null where the screen takes none) and config. */
    public static String showContactUs;
    public static HashMap config;
    /** Every screen shown, in order. */
    public static final List<String> screens = new ArrayList<>();

    private static OnInitializationCallback initializationCallback;

    public static void setOnInitializedCallback(OnInitializationCallback callback) {
        initializationCallback = callback;
    }

    public static void init(Activity activity, String appKey, String domain, String appId) {
        ELvaChatServiceSdk.appKey = appKey;
        ELvaChatServiceSdk.domain = domain;
        ELvaChatServiceSdk.appId = appId;
        System.out.println("ELvaChatServiceSdk init appKey=" + appKey + " domain=" + domain + " appId=" + appId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (initializationCallback != null) initializationCallback.onInitialized();
        });
    }

    public static void setName(String name) {
        ELvaChatServiceSdk.name = name;
    }

    public static void setSDKLanguage(String language) {
        ELvaChatServiceSdk.language = language;
    }

    public static void setServerId(String serverId) {
        ELvaChatServiceSdk.serverId = serverId;
    }

    public static void setUserId(String userId) {
        ELvaChatServiceSdk.userId = userId;
    }

    public static void setUserName(String userName) {
        ELvaChatServiceSdk.userName = userName;
    }

    public static void showElva(String userName, String userId, String serverId, String showContactUs, HashMap config) {
        setUser(userName, userId, serverId);
        show("showElva", showContactUs, config);
    }

    public static void showElvaOP(String userName, String userId, String serverId, String showContactUs, HashMap config, int tab) {
        setUser(userName, userId, serverId);
        show("showElvaOP tab=" + tab, showContactUs, config);
    }

    public static void showConversation(String userId, String serverId, HashMap config) {
        setUser(userName, userId, serverId);
        show("showConversation", null, config);
    }

    public static void showFAQSection(String sectionId, HashMap config) {
        show("showFAQSection " + sectionId, null, config);
    }

    public static void showFAQs(HashMap config) {
        show("showFAQs", null, config);
    }

    public static void showSingleFAQ(String faqId, HashMap config) {
        show("showSingleFAQ " + faqId, null, config);
    }

    private static void setUser(String userName, String userId, String serverId) {
        ELvaChatServiceSdk.userName = userName;
        ELvaChatServiceSdk.userId = userId;
        ELvaChatServiceSdk.serverId = serverId;
    }

    private static void show(String screen, String showContactUs, HashMap config) {
        ELvaChatServiceSdk.showContactUs = showContactUs;
        ELvaChatServiceSdk.config = config;
        screens.add(screen);
        System.out.println("AIHelp " + screen + " language=" + language + " user=" + userId + " name=" + userName
                + " server=" + serverId + " contactUs=" + showContactUs + " config=" + config);
    }
}
