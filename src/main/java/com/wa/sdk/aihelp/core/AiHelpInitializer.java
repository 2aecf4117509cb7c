/*
 * Reads the AIHelp app key, domain and app ID from the application's manifest meta-data and starts
 * the AIHelp chat SDK with them, once per process. A single shared instance holds an initialized
 * flag that makes later initialize calls return early. The app name is pushed to the chat SDK
 * straight after init and again when the SDK reports that initialization has finished.
 */
package com.wa.sdk.aihelp.core;

import android.app.Activity;
import android.os.Bundle;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.internal.WAConstants;

public class AiHelpInitializer {
    private static AiHelpInitializer instance;
    
    /**
     * Set only after the init attempt runs; failed config checks leave it false, so a later call
     * tries again.
     */
    private boolean initialized;

    private AiHelpInitializer() {
        initialized = false;
    }

    public static AiHelpInitializer getInstance() {
        synchronized (AiHelpInitializer.class) {
            if (instance == null) {
                instance = new AiHelpInitializer();
            }
            return instance;
        }

    }

    /**
     * Exceptions from reading or setting the app name are printed and swallowed.
     */
    private void setAppName(final Activity activity) {
        try {
            String appName = WAUtil.getAppName(activity);
            ELvaChatServiceSdk.setName(appName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initialize(final Activity activity) {

        if (initialized) {
            return;
        }
        Bundle metaData = WAUtil.getMataDatasFromManifest(activity);
        // All three meta-data keys must be present before any value is read.
        if (metaData == null || metaData.isEmpty()
                || !metaData.containsKey("com.wa.sdk.AIHelp_appKey")
                || !metaData.containsKey("com.wa.sdk.AIHelp_domain")
                || !metaData.containsKey("com.wa.sdk.AIHelp_appId")) {
            LogUtil.e(WAConstants.LOG_CSC, "WACscProperties--initialize failed, AIHelp App Key and Domain and AppID config error!");
            initialized = false;
            return;
        }

        String aiAppKey = metaData.getString("com.wa.sdk.AIHelp_appKey");
        String aiDomain = metaData.getString("com.wa.sdk.AIHelp_domain");
        String aiAppId = metaData.getString("com.wa.sdk.AIHelp_appId");

        // A key can be present yet hold an empty value, which is rejected the same way.
        if (StringUtil.isEmpty(aiAppKey) || StringUtil.isEmpty(aiDomain) || StringUtil.isEmpty(aiAppId)) {
            LogUtil.e(WAConstants.LOG_CSC, "WACscProperties--initialize failed, AIHelp App Key and Domain and AppID config error!");
            initialized = false;
            return;
        }

        try {
            // The callback is registered before init so the completion event is not missed.
            ELvaChatServiceSdk.setOnInitializedCallback(new ELvaChatServiceSdk.OnInitializationCallback() {
                @Override
                public void onInitialized() {
                    LogUtil.i(WAConstants.LOG_CSC, "AIHelp elva Initialization Done!");
                    setAppName(activity);
                }
            });
            ELvaChatServiceSdk.init(activity, aiAppKey, aiDomain, aiAppId);
            setAppName(activity);
        } catch (Exception e) {
            LogUtil.i(WAConstants.LOG_CSC, e.getMessage());
        }
        // Reached whether or not init threw inside the try block, so later calls return early
        // either way.
        initialized = true;
    }


}
