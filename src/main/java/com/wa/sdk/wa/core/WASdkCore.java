/*
 * Implements the WAICore hooks for this SDK. Initialization sets the version and log tag, then
 * starts the crash handler, logcat, online parameters, event tracking, login-way, account and
 * invite-reward managers in that order. It then applies the locally configured debug mode and
 * checks the install referrer. The client id is computed once and cached in the "wa_sdk_config"
 * preferences, either as an MD5 of the Android ID or as a hash of device properties. The privacy
 * URL and its update time are read from the same preferences that WASdkOnlineParameter fills after
 * a successful fetch.
 */
package com.wa.sdk.wa.core;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.common.InviteRewardManager;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.core.referrer.InstallReferrerHelper;
import com.wa.sdk.wa.track.EventTracker;
import com.wa.sdk.wa.user.LoginWayManager;
import com.wa.sdk.wa.user.WAAccountManager;
import com.wa.sdk.wa.widget.PrivacyDialog;

import java.security.NoSuchAlgorithmException;

public class WASdkCore extends WAICore {

    // Derives an id from device properties when no usable Android ID is available.
    private String buildFallbackClientId(Context context) {
        // The variable is reused: it first holds the OS version text, and later holds the combined
        // hash result that is returned.
        String factors = WAUtil.getClientOsVersion() + WAUtil.getClientOsVersionName();
        String deviceInfo = WAUtil.getClientBoard() +
                WAUtil.getClientDevice() +
                WAUtil.getClientBuildId() +
                WAUtil.getClientBrand() +
                WAUtil.getClientModel();
        String storageSize = WAUtil.getStorageSize(context);
        long buildTimeStamp = WAUtil.getClientBuildTime();
        String countryCode = WAUtil.getCurrentCountryCode();
        String languageCode = WAUtil.getCurrentLanguage(context);
        String deviceName = WAUtil.getDeviceName();
        String simOperator = WAUtil.getSimOperator(context);
        String info1;
        String info2;
        try {
            // Each digest contributes characters 8 to 23 of its hex form, which is 16 characters,
            // so the two parts join into a 32-character id.
            info1 = WAUtil.getMD5Hex(factors + deviceInfo + storageSize).substring(8, 24);
            info2 = WAUtil.getMD5Hex(buildTimeStamp + countryCode + languageCode + deviceName + simOperator).substring(8, 24);
            factors = info1 + info2;
        } catch (NoSuchAlgorithmException e) {
            // If the hash cannot be computed, an empty string is returned. getClientId saves it,
            // but because it is empty the next call computes the id again.
            factors = "";
            LogUtil.e(SdkConstants.TAG, LogUtil.getStackTrace(e));
        }
        return factors;
    }

    @Override
    public void initialize(Activity activity) {
        // The version and tag are set before any component starts, so every later log line and the
        // sign built in fetchOnlineParameter use this version.
        SdkVersion.VERSION = "3.9.5_WINGA3.9.5";
        SdkConstants.TAG = "WASDK_" + SdkVersion.VERSION;

        // The crash handler is set up before any other component is initialized.
        CrashHandler.getInstance().init(activity);

        WALogcat.getInstance().init(activity);

        // Stores the preferences helper and starts a background fetch of the online parameters.
        // Their stored values become readable only after this call.
        WASdkOnlineParameter.getInstance().init(activity);

        EventTracker.getInstance().init(activity);
        LoginWayManager.getInstance().init(activity);

        WAAccountManager.getInstance().init(activity);

        InviteRewardManager.getInstance().init(activity);

        // Applies the debug mode from the local properties after logcat has started. A later
        // successful parameter save may switch it on for test devices.
        WALogcat.getInstance().setDebugMode(WASdkProperties.getInstance().isDebugMode());

        // check install referrer
        InstallReferrerHelper.getInstance().checkInstallReferrer(activity);
    }

    @Override
    public void reportInstallCampaign(Context context) {
        CampaignHelper.getInstance().startCampaignCheck(context);
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        WALogcat.getInstance().setDebugMode(debugMode);
    }

    @Override
    public boolean loadOnlineParameterAndWaite() {
        // Runs the network request synchronously on the calling thread. Returns true only when the
        // server's JSON code is 200; HTTP errors and exceptions come back as code 400, giving
        // false.
        WAParameterResult parameterResult = WASdkOnlineParameter.getInstance().fetchOnlineParameter();
        if (200 == parameterResult.getCode()) {
            return true;
        }
        return false;
    }

    @Override
    public String getClientId(Context context) {
        // Once a non-empty id is stored, it is returned unchanged, even if the device properties
        // later differ.
        WASharedPrefHelper prefHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        String clientId = prefHelper.getString("wa_sdk_client_id", "");
        if (StringUtil.isEmpty(clientId)) {
            String androidId = WAUtil.getAndroidId(context);
            try {
                // Uses the MD5 of the Android ID unless that ID is empty or equals the fixed
                // excluded value; in either of those cases the device-property fallback is used.
                if (!"9774d56d682e549c".equals(androidId) && !StringUtil.isEmpty(androidId)) {
                    clientId = WAUtil.getMD5Hex(androidId);
                } else {
                    clientId = buildFallbackClientId(context);
                }
            } catch (NoSuchAlgorithmException e) {
                clientId = buildFallbackClientId(context);
            }

            // The id is stored even when it is empty. Since an empty stored value fails the
            // isEmpty check, it is recomputed on the next call.
            prefHelper.saveString("wa_sdk_client_id", clientId);
        }

        return clientId;
    }

    @Override
    public void showPrivacyUI(Context context, WACallback<WAResult> callback) {
        PrivacyDialog privacyDialog = new PrivacyDialog(context);
        privacyDialog.setCallback(callback);
        // The title comes from resources, and the URL comes from the saved online parameters. The
        // URL is an empty string until a fetch has succeeded and been saved.
        privacyDialog.show(context.getString(R.string.privacy_and_cookie_policy), getPrivacyUrl(context));
    }

    @Override
    public void exitGame(Activity activity, WACallback<WAResult> callback) {
        // The base class handling runs first, and then the callback always receives success with
        // code 200.
        super.exitGame(activity, callback);

        if (null != callback) {
            callback.onSuccess(200, "success", new WAResult<>(200, "success"));
        }
    }

    @Override
    public String getPrivacyUpdateTime(Context context) {
        // Uses the application context, so the preferences helper does not hold on to an Activity.
        return WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config").getString("online_privacy_and_cookie_policy_time", "");
    }

    @Override
    public String getPrivacyUrl(Context context) {
        return WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config").getString("online_privacy_and_cookie_policy", "");
    }
}
