/*
 * Holds the SDK's process-wide configuration and session state in one lazily created singleton.
 * initialize scans the wingsdk asset folder for component XML files to build a platform-to-module
 * component table and a fingerprint string, then reads required manifest meta-data, device details
 * and values kept in two shared-preference files. It sets mInitialized only as its last step, so a
 * failed call can be repeated, and a successful one makes later calls return at once. Most getters
 * and setters are synchronized on the instance, and the component queries also lock the table.
 * Methods that touch the preference helpers need initialize to have run, since the helpers are
 * created there.
 */
package com.wa.sdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.track.WAITrack;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public final class WASdkProperties
{
    private static final String SDK_CONFIG_FILE_PATH              = "wingsdk";
    /**
     * String.matches must match the whole name, and \w* allows zero or more letters, digits or
     * underscores, so a name like wa_sdk_impl_config_pay.xml is picked up while wa_sdk_config.xml
     * is not.
     */
    private static final String SDK_CONFIG_FILE_REGULAR_EXPRESSION = "wa_sdk_impl_config_\\w*.xml";

    public static final String SDK_ID           = "com.wa.sdk";
    public static final String VALUE_UNKNOWN   = "_unknown";
    public static final String VALUE_INVALID   = "-1";
    public static final String VALUE_ORGANIC   = "_organic";
    public static final String DEFAULT_PLATFORM = "android";
    public static final String VALUE_OTHERS     = "others";
    //key在meta-data中的配置要相同
    private static final String META_KEY_SDK_APP_ID     = "com.wa.sdk.APP_ID";
    private static final String META_KEY_SDK_APP_KEY    = "com.wa.sdk.APP_KEY";
    private static final String META_KEY_SDK_HTTP_BASE_URL = "com.wa.sdk.HTTP_BASE_URL";
    private static final String SDK_CONFIG_FILE            = "wa_sdk_config.xml";
    private final        String SP_KEY_ENABLE_TRACKING     = "sdk_enable_tracking";

    /**
     * Created only inside getInstance, under the class lock.
     */
    private static WASdkProperties mInstance;
    private String        userFlag;
    //从META-INF读取的channel
    private String mChannel = "";
    //sdk框架id
    private String mSdkFingerId   = VALUE_UNKNOWN;
    //sdk配置信息
    private String mSdkAppId;
    private String mSdkAppKey;
    private String mSdkBaseUrl;

    private String mOS            = DEFAULT_PLATFORM;
    private String mAppPackageName = "";
    private String mAndroidId     = VALUE_UNKNOWN;
    private String mClientId      = VALUE_UNKNOWN;
    private String mDeviceId      = VALUE_UNKNOWN;
    private String mMac           = VALUE_UNKNOWN;

    private boolean mDebugMode;

    private String mUserId;
    private String mPlatformUserName;
    private String mGameUserId;
    private String mGameUserNickname;
    private String mServerId;
    private Integer mLevel;
    private String  mSessionId;
    private String mAppSessionId;
    private int mLoginFlowType;

    private boolean mInitialized;

    private WASharedPrefHelper mSdkConfigSPHelper;

    private WASharedPrefHelper mLoginSPHelper;

    /**
     * Outer key is the platform (plaf), inner key the module; TreeMap keeps both sorted, so
     * getComponentsByModule visits platforms in key order.
     */
    private final SortedMap<String, SortedMap<String, WAComponent>> mSupportedComponents;

    private String mCollectionInfo = "";

    //标志设置ClientId但是没有写入SharePreference
    private boolean mClientSetWithUnSave = false;
    private final Bundle mProperties = new Bundle();

    private int mPublishAppVer;

    /**
     * User ids start as VALUE_INVALID and server id as VALUE_UNKNOWN, so isLogin and isOnServer
     * report false until they are set; login flow 1 is read by initialize as no explicit choice
     * made yet.
     */
    private WASdkProperties() {
        super();
        mSupportedComponents = new TreeMap<>();
        mDebugMode = false;
        userFlag = "";
        mLevel = 0;
        mUserId = VALUE_INVALID;
        mPlatformUserName = "";
        mGameUserId = VALUE_INVALID;
        mGameUserNickname = "";
        mServerId = VALUE_UNKNOWN;
        mSessionId = VALUE_UNKNOWN;
        mAppSessionId = VALUE_UNKNOWN;
        mLoginFlowType = 1;
        mInitialized = false;
    }

    public static WASdkProperties getInstance() {
        synchronized (WASdkProperties.class) {
            if (mInstance == null) {
                mInstance = new WASdkProperties();
            }
            return mInstance;
        }
    }

    /**
     * Throws IllegalStateException when the manifest meta-data is missing or lacks a required key;
     * mInitialized then stays false and the next call repeats the whole scan.
     */
    public void initialize(Context context) {
        if (mInitialized) {
            return;
        }
        mApplicationContext = context.getApplicationContext();
        Bundle meta = null;
        try {
            String[] files = context.getAssets().list(SDK_CONFIG_FILE_PATH);
            WASdkConfig config = null;
            // The fingerprint starts from this literal prefix; each parsed implementation file
            // appends an underscore and its version, so two files with versions 1.0 and 2.1 add
            // "_1.0_2.1", in the order the asset list returns them.
            StringBuilder sb = new StringBuilder("3.9.5");
            // putAll works per platform key, so a later file with the same platform replaces that
            // platform's whole module map instead of merging modules into it.
            for (String file : files) {
                if (file.matches(SDK_CONFIG_FILE_REGULAR_EXPRESSION)) {
                    InputStream is = context.getAssets().open(SDK_CONFIG_FILE_PATH + "/" + file);
                    WASdkConfig cfg = WASdkConfigParser.parse(is);
                    if (cfg != null) {
                        sb.append("_");
                        sb.append(cfg.getVersion());
                        mSupportedComponents.putAll(cfg.getSupportedComponents());
                    }
                }
                else if (SDK_CONFIG_FILE.equals(file)) {
                    InputStream is = context.getAssets().open(SDK_CONFIG_FILE_PATH + "/" + SDK_CONFIG_FILE);
                    config = WASdkConfigParser.parse(is);
                    mSupportedComponents.putAll(config.getSupportedComponents());
                    // 主配置文件找到后不再继续扫描
                    break;
                }
            }
            // When the main file was found its version alone becomes the fingerprint, discarding
            // anything accumulated from implementation files.
            if (config == null) {
                mSdkFingerId = sb.toString();
            }
            else {
                mSdkFingerId = config.getVersion();
            }
        }
        catch (IOException e) {
            LogUtil.e("WA_INTERFACE_3.9.5", "sdk config file not found." + e);
        }
        catch (XmlPullParserException e) {
            LogUtil.e("WA_INTERFACE_3.9.5", "sdk config file parse error." + e);
        }
        //从配置文件里读取SdkAppId和SdkAppKey
        meta = WAUtil.getMataDatasFromManifest(context);
        // Checked before any preference helper is created, so a throw here leaves
        // mSdkConfigSPHelper and mLoginSPHelper unset.
        if (meta == null || meta.isEmpty()) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error");
        }
        checkMetaData(meta);
        mSdkConfigSPHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        // The tracking flag is left as stored, so a setTrackingEnable(false) from an earlier run
        // survives a restart; isTrackingEnabled reads an absent flag as true.
        // String.valueOf turns a value that is present but null into the text "null", not a Java
        // null. checkMetaData only checks that the keys exist.
        mSdkAppId = String.valueOf(meta.get(META_KEY_SDK_APP_ID));
        mSdkAppKey = String.valueOf(meta.get(META_KEY_SDK_APP_KEY));
        mSdkBaseUrl = String.valueOf(meta.get(META_KEY_SDK_HTTP_BASE_URL));
        mOS = DEFAULT_PLATFORM;
        mAndroidId = WAUtil.getAndroidId(context);
        // A client id set before initialize could only be kept in the field because the helper was
        // null; it is persisted now and the flag cleared, otherwise the id is loaded through
        // WACoreProxy.
        if (mClientSetWithUnSave) {
            mSdkConfigSPHelper.saveString("wa_sdk_client_id", mClientId);
            mClientSetWithUnSave = false;
        }
        else {
            mClientId = WACoreProxy.getClientId(context);
        }
        mDeviceId = WAUtil.getDeviceId(context);
        // An empty device id becomes VALUE_UNKNOWN, which is also what updateSessionId then
        // concatenates into the hash input.
        if (mDeviceId == null || mDeviceId.length() == 0) {
            mDeviceId = VALUE_UNKNOWN;
        }
        mMac = WAUtil.getMac(context);
        mChannel = WAUtil.getChannelFromMetaInf(context, "WA");
        // Runs after the device id is set because createCollectionInfo reads it back through the
        // singleton; level and sessionId captured here are refreshed later by getCollectionInfo.
        mCollectionInfo = createCollectionInfo(context);
        mLoginSPHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(),
                "wa_sdk_login_config");
        // A value other than 1 can only come from setLoginFlowType(2) called before initialize,
        // when no helper existed to save it, so it is persisted here; a value of 1 defers to the
        // stored one, default 1.
        if (1 == mLoginFlowType) {
            mLoginFlowType = mLoginSPHelper.getInt("wa_sdk_login_flow", 1);
        }
        else {
            mLoginSPHelper.saveInt("wa_sdk_login_flow", mLoginFlowType);
        }
        mAppPackageName = context.getPackageName();
        // If the package lookup fails the error is logged and mPublishAppVer stays 0.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo pkgInfo = manager.getPackageInfo(mAppPackageName, 0);
            mPublishAppVer = pkgInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            LogUtil.w("GhwSdkProperties",
                    "---Error happen when getting the app version code---" + e.getMessage());
        }
        // Set last so that any throw above leaves the object marked as not initialized.
        mInitialized = true;
    }

    /**
     * Loads the component table, with the rest of the properties, where that has not happened yet.
     */
    public void initComponents(Context context) {
        initialize(context);
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Replaces any earlier value under the same key; getProperty returns an empty string for keys
     * never added.
     */
    public void addProperty(String key, String value) {
        if (mProperties.containsKey(key)) {
            mProperties.remove(key);
        }
        mProperties.putString(key, value);
    }

    public String getProperty(String key) {
        return mProperties.getString(key, "");
    }

    /**
     * Builds a JSON snapshot of device details; idfa is always empty and ipaAmount always 1. On
     * JSONException the error is logged and the keys added before it are still returned.
     */
    private String createCollectionInfo(Context pContext) {
        JSONObject obj = new JSONObject();
        try {
            // only for iphone, empty on android
            obj.putOpt("idfa", "");
            obj.putOpt("ipaAmount", 1);
            obj.putOpt("level", WASdkProperties.getInstance().getLevel());
            obj.putOpt("sessionId", WASdkProperties.getInstance().getSessionId());
            // device id
            obj.putOpt("deviceId", WASdkProperties.getInstance().getDeviceId());
            obj.putOpt("device", Build.DEVICE);
            // timezone
            obj.putOpt("tz", WAUtil.getTimeZone());
            obj.putOpt("deviceType", WAUtil.getDeviceType());
            // get the carrier
            String carrie = "_unknown";
            // The carrier stays "_unknown" only when no TelephonyManager is available; otherwise
            // the operator name is used as returned.
            TelephonyManager telephonyManager = (TelephonyManager) pContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                carrie = telephonyManager.getNetworkOperatorName();
            }
            obj.putOpt("op", carrie);

            // get the current network
            NetworkInfo info = WANetworkManager.getInstance().getCurrentNetwork();
            String tNetwork = "_unknown";
            // 3g wifi or mobile
            if (null != info) {
                tNetwork = info.getTypeName();
            }
            obj.putOpt("network", tNetwork);
            // the resolution
            DisplayMetrics displayMetrics = pContext.getResources().getDisplayMetrics();
            // Written as width*height in pixels, for example 1080*2340.
            obj.putOpt("resolution", displayMetrics.widthPixels + "*" + displayMetrics.heightPixels);
            // get the model
            obj.putOpt("model", android.os.Build.MODEL);
            obj.putOpt("product", android.os.Build.PRODUCT);
            obj.putOpt("deviceBrand", android.os.Build.BRAND);
        }
        catch (JSONException e) {
            LogUtil.e("WASdkProperties", LogUtil.getStackTrace(e));
        }
        return obj.toString();
    }

    /**
     * sdk类型标识，保存到sdk配置中
     */
    public void setSDKType(int sdkType) {
        mSdkConfigSPHelper.saveInt("wa_sdk_type", sdkType);
    }

    public int getSDKType() {
        return mSdkConfigSPHelper.getInt("wa_sdk_type", 0);
    }

    /**
     * Ignored before initialize, so the choice is neither stored nor remembered.
     */
    public void setTrackingEnable(boolean enabled) {
        if (mInitialized) {
            mSdkConfigSPHelper.saveBoolean(SP_KEY_ENABLE_TRACKING, enabled);
        }
    }

    public boolean isTrackingEnabled() {
        // Before initialize tracking is reported as enabled.
        return !mInitialized || mSdkConfigSPHelper.getBoolean(SP_KEY_ENABLE_TRACKING, true);
    }

    /**
     * Also pushes the id to every tracking component; the nested call to getComponentsByModule
     * reacquires the same instance lock, which Java monitors allow.
     */
    public synchronized void setUserId(String uid) {
        mUserId = uid;
        // 同步userId到各tracking组件
        setUserIdForTrackModule(uid);
    }

    public synchronized String getUserId() {
        return mUserId;
    }

    public synchronized void setPlatformUserName(String name) {
        mPlatformUserName = name;
    }

    public synchronized String getPlatformUserName() {
        return mPlatformUserName;
    }

    public synchronized void setGameUserId(String uid) {
        mGameUserId = uid;
    }

    public synchronized String getGameUserId() {
        return mGameUserId;
    }

    public synchronized void setGameUserNickname(String nickname) {
        mGameUserNickname = nickname;
    }

    public synchronized String getGameUserNickname() {
        return mGameUserNickname;
    }

    public synchronized void setServerId(String serverId) {
        mServerId = serverId;
    }

    public synchronized String getServerId() {
        return mServerId;
    }

    public synchronized void setLevel(int paramLevel) {
        mLevel = paramLevel;
    }

    // 更新SessionId
    public synchronized void updateSessionId() {
        try {
            mSessionId = WAUtil.getMD5Hex(
                    System.currentTimeMillis() + mSdkAppId + mDeviceId);
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public synchronized String getSessionId() {
        return mSessionId;
    }

    // 更新AppSessionId
    public synchronized void updateAppSessionId() {
        try {
            mAppSessionId = WAUtil.getMD5Hex(
                    System.currentTimeMillis() + mSdkAppId + mDeviceId);
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public synchronized String getAppSessionId() {
        return mAppSessionId;
    }

    public synchronized int getLevel() {
        return mLevel;
    }

    public synchronized String getSdkAppId() {
        return mSdkAppId;
    }

    public synchronized String getSdkAppKey() {
        return mSdkAppKey;
    }

    public synchronized String getSdkId() {
        return SDK_ID;
    }

    /**
     * Patch id and version come from the config preferences, default 0, and need initialize to
     * have created the helper.
     */
    public synchronized int getPatchId() {
        return mSdkConfigSPHelper.getInt("wa_sdk_patch_id", 0);
    }

    public synchronized int getPatchVersion() {
        return mSdkConfigSPHelper.getInt("wa_sdk_patch_version", 0);
    }

    public synchronized String getAppPackageName() {
        return mAppPackageName;
    }

    public synchronized int getPublishAppVer() {
        return mPublishAppVer;
    }

    public synchronized void setPatchVersion(int patchVersion) {
        mSdkConfigSPHelper.saveInt("wa_sdk_patch_version", patchVersion);
    }

    public synchronized String getSdkFingerId() {
        return mSdkFingerId;
    }

    public synchronized String getOS() {
        return mOS;
    }

    public synchronized String getSdkRequestBaseUrl() {
        return mSdkBaseUrl;
    }

    public synchronized String getAndroidId() {
        return mAndroidId;
    }

    /**
     * Before initialize the id is only held in memory and flagged; initialize writes it out later.
     */
    public synchronized void setClientId(String clientId) {
        this.mClientId = clientId;
        if (mSdkConfigSPHelper == null) {
            mClientSetWithUnSave = true;
        }
        else {
            mSdkConfigSPHelper.saveString("wa_sdk_client_id", clientId);
        }
    }

    public synchronized String getClientId() {
        // Refetches through WACoreProxy while the field still holds the VALUE_UNKNOWN constant, as
        // after clearClientId; it uses the application context stored by initialize.
        if (mClientId == VALUE_UNKNOWN) {
            mClientId = WACoreProxy.getClientId(getApplicationContext());
        }
        return mClientId;
    }

    public synchronized String getDeviceId() {
        return mDeviceId;
    }

    public synchronized String getMac() {
        return mMac;
    }

    /**
     * 根据游戏渠道获取分配给游戏的渠道ID
     */
    public synchronized String getChannel() {
        return mChannel;
    }

    /**
     * Reparses the cached JSON and refreshes sessionId, level and network, storing the result
     * back; the other fields keep their values from initialize. Before initialize the cache is
     * empty, parsing fails, the error is logged and the empty cache is returned.
     */
    public synchronized String getCollectionInfo() {
        try {
            JSONObject obj = new JSONObject(mCollectionInfo);
            // add sessionId
            if (obj.has("sessionId")) {
                obj.remove("sessionId");
            }
            obj.putOpt("sessionId", WASdkProperties.getInstance().getSessionId());
            if (obj.has("level")) {
                obj.remove("level");
            }
            obj.putOpt("level", WASdkProperties.getInstance().getLevel());
            // refresh the current network
            if (obj.has("network")) {
                obj.remove("network");
            }
            NetworkInfo info = WANetworkManager.getInstance().getCurrentNetwork();
            String tNetwork = "_unknown";
            // 3g wifi or mobile
            if (null != info) {
                tNetwork = info.getTypeName();
            }
            obj.putOpt("network", tNetwork);
            mCollectionInfo = obj.toString();
        }
        catch (JSONException e) {
            LogUtil.e("WA_INTERFACE_3.9.5", LogUtil.getStackTrace(e));
        }

        return mCollectionInfo;
    }

    /**
     * Logged in only when a user id is set, is not VALUE_INVALID, and a non-empty WA token is
     * stored in the login preferences; without the login helper there is no token to find.
     */
    public synchronized boolean isLogin() {
        String waToken = (mLoginSPHelper == null) ? null : mLoginSPHelper.getString(
                "wa_sdk_login_wa_token", "");
        if (StringUtil.isEmpty(mUserId) || VALUE_INVALID.equals(mUserId) || StringUtil.isEmpty(waToken)) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * On a server only when a server id has been set to something other than VALUE_UNKNOWN.
     */
    public synchronized boolean isOnServer() {
        if (StringUtil.isEmpty(mServerId) || VALUE_UNKNOWN.equals(mServerId)) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Resets only the in-memory user fields; the stored token and both session ids are left as
     * they are.
     */
    public synchronized void logout() {
        mUserId = VALUE_INVALID;
        mGameUserId = VALUE_INVALID;
        mServerId = VALUE_UNKNOWN;
        mLevel = 0;
        mPlatformUserName = "";
        mGameUserNickname = "";
    }

    public void setDebugMode(boolean isDebug) {
        mDebugMode = isDebug;
        LogUtil.setDebugMode(isDebug);
    }

    public boolean isDebugMode() {
        return mDebugMode;
    }

    /**
     * Extensions default to enabled both before initialize and when no flag is stored.
     */
    public boolean isExtendEnabled() {
        if (!mInitialized) {
            return true;
        }
        return mSdkConfigSPHelper.getBoolean("wa_sdk_enable_extend", true);
    }

    public boolean isHotPatchEnabled() {
        // Hot patching is off before initialize but defaults to on once the stored flag can be
        // read.
        if (!mInitialized) {
            return false;
        }
        return mSdkConfigSPHelper.getBoolean("wa_sdk_enable_patch", true);
    }

    /**
     * Locks the instance, then the table; the other component queries take the locks in the same
     * order.
     */
    public synchronized boolean isComponentSupported(String plaf, String module) {
        if (StringUtil.isEmpty(plaf) || StringUtil.isEmpty(module)) {
            return false;
        }
        synchronized (mSupportedComponents) {
            if (mSupportedComponents.containsKey(plaf)) {
                return mSupportedComponents.get(plaf).containsKey(module);
            }
            return false;
        }
    }

    public synchronized WAComponent getComponent(String plaf, String module) {
        if (StringUtil.isEmpty(plaf) || StringUtil.isEmpty(module)) {
            return null;
        }
        synchronized (mSupportedComponents) {
            if (mSupportedComponents.containsKey(plaf)) {
                return mSupportedComponents.get(plaf).get(module);
            }
            return null;
        }
    }

    /**
     * Returns the live inner map, so changes by the caller alter the table, and null when the
     * platform is absent, unlike an empty argument which yields a new empty map.
     */
    public synchronized SortedMap<String, WAComponent> getCompoentsByPlatform(String plaf) {
        if (StringUtil.isEmpty(plaf)) {
            return new TreeMap<String, WAComponent>();
        }
        synchronized (mSupportedComponents) {
            return mSupportedComponents.get(plaf);
        }
    }

    /**
     * Builds a new map from platform to that module's component; for {"A":{"TRA":x},"B":{"PAY":y}}
     * and module "TRA" it returns {"A":x}.
     */
    public synchronized SortedMap<String, WAComponent> getComponentsByModule(String module) {
        if (StringUtil.isEmpty(module)) {
            return new TreeMap<String, WAComponent>();
        }
        synchronized (mSupportedComponents) {
            SortedMap<String, WAComponent> modules = new TreeMap<String, WAComponent>();
            SortedMap<String, WAComponent> subModule;
            Set<String> plafs = mSupportedComponents.keySet();
            for (String plaf : plafs) {
                subModule = mSupportedComponents.get(plaf);
                if (subModule.containsKey(module)) {
                    modules.put(plaf, subModule.get(module));
                }
            }
            return modules;
        }
    }

    /**
     * Values other than 1 and 2 are ignored; before initialize the choice stays in memory until
     * initialize persists or reloads it.
     */
    public void setLoginFlowType(int type) {
        if (1 == type || 2 == type) {
            mLoginFlowType = type;
            if (mLoginSPHelper != null) {
                mLoginSPHelper.saveInt("wa_sdk_login_flow", type);
            }
        }
    }

    public int getLoginFlowType() {
        return mLoginFlowType;
    }

    /**
     * Checks only that each key exists, in a fixed order, so the message names the first missing
     * key.
     */
    private void checkMetaData(Bundle meta) {
        if (!meta.containsKey(META_KEY_SDK_APP_ID)) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing " + "\""
                    + META_KEY_SDK_APP_ID + "\"");
        }
        if (!meta.containsKey(META_KEY_SDK_APP_KEY)) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing " + "\""
                    + META_KEY_SDK_APP_KEY + "\"");
        }
        if (!meta.containsKey(META_KEY_SDK_HTTP_BASE_URL)) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing " + "\""
                    + META_KEY_SDK_HTTP_BASE_URL + "\"");
        }
    }

    /**
     * 为各tracking组件设置userId
     */
    private void setUserIdForTrackModule(String uid) {
        WAITrack track;
        SortedMap<String, WAComponent> map;
        map = getComponentsByModule("TRA");
        for (WAComponent c : map.values()) {
            track = (WAITrack) WAComponentFactory.createComponent(c.getPlaf(), c.getModule());
            if (track != null) {
                track.setUserId(uid);
            }
        }
    }

    /**
     * 客制化游戏的标识FLAG
     */
    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }

    public String getUserFlag() {
        return userFlag;
    }

    private Context mApplicationContext;
    /**
     * Runs once per install: when the marker key is absent it blanks the stored client id, resets
     * the field so getClientId refetches it, and writes the marker; later calls change nothing.
     */
    public void clearClientId(Context appContext) {
        WASharedPrefHelper helper = WASharedPrefHelper.newInstance(appContext, "wa_sdk_config");
        String mark = helper.getString("wa_sdk_ddts_marwee_clientId", null);
        if (mark == null) {
            helper.saveString("wa_sdk_client_id", "");
            mClientId = VALUE_UNKNOWN;
            helper.saveString("wa_sdk_ddts_marwee_clientId", "1");
        }
    }

    /**
     * Null until initialize has run.
     */
    public Context getApplicationContext(){
        return  mApplicationContext;
    }

}
