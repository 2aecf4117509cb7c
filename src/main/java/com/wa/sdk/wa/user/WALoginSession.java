/*
 * Persists the current login session in the "wa_sdk_login_config" preferences file through
 * WASharedPrefHelper, using one key per value. saveLoginData writes a whole WALoginResult, and
 * getLoginData rebuilds one only when both the login platform and the WA token are non-empty. The
 * bound-account list is stored as Gson JSON under a key suffixed with the stored WA user id, so it
 * must be read, written and removed while that id is present. reset clears most keys but leaves
 * the last login platform, the WA user name and the game addiction value in place.
 */
package com.wa.sdk.wa.user;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.JsonUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WALoginResult;

import java.lang.reflect.Type;
import java.util.List;

public class WALoginSession {
    private WASharedPrefHelper mSharedPrefHelper;

    /**
     * login session helper
     * @param context 上下文
     */
    public WALoginSession(Context context) {
        // Every instance opens the same named file, so separate instances read and write shared
        // data.
        mSharedPrefHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_login_config");
    }

    /**
     * 获取用户年龄（防沉迷）
     *
     * @return int，未保存时为-1
     */
    public int getAge() {
        // The -1 default distinguishes "never saved" from any stored age.
        return mSharedPrefHelper.getInt("sp_key_real_name_age", -1);
    }

    /**
     * 获取绑定账号
     * @return 绑定账号列表，未保存时为null
     */
    public List<WAAccount> getBoundAccount() {
        // The key depends on the current user id; for user id "123" it is
        // "wa_sdk_account_bind_list-123", and with no stored id it is "wa_sdk_account_bind_list-".
        String jsonStr = mSharedPrefHelper.getString("wa_sdk_account_bind_list-"
                + getUserId(), "");
        // The anonymous TypeToken subclass preserves the List<WAAccount> generic type so Gson can
        // deserialize the elements.
        Type type = new TypeToken<List<WAAccount>>(){}.getType();

        // An empty or missing value yields null rather than an empty list, so callers must check
        // for null.
        if (!StringUtil.isEmpty(jsonStr)) {
            return JsonUtil.createGson().fromJson(jsonStr, type);
        }

        return null;
    }

    /**
     * 获取游戏防沉迷（防沉迷）
     *
     * @return int，未保存时为-1
     */
    public int getGameAddiction() {
        return mSharedPrefHelper.getInt("sp_key_game_addiction", -1);
    }

    /**
     * 获取是否已绑定手机号 bool
     *
     * @return boolean
     */
    public boolean getIsBindMobile() {
        return mSharedPrefHelper.getBoolean("wa_sdk_is_bind_mobile", false);
    }

    /**
     * 最后一次的登录平台
     * @return String
     */
    public String getLastLoginPlatform() {
        // Separate from getLoginPlatform; saveLoginPlatform updates both, but reset clears only
        // the current platform, so this value survives reset until resetLastLoginPlatform or
        // clearing the login cache.
        return mSharedPrefHelper.getString("wa_sdk_login_cached_type", "");
    }

    /**
     * 返回登录类型数据
     * @return WALoginResult object or null
     */
    public WALoginResult getLoginData() {
        String platform = getLoginPlatform();
        String token = getToken();

        // Both values must be present; every other field is copied as stored, so unsaved ints come
        // back as -1 and strings as "".
        if (!StringUtil.isEmpty(platform) && !StringUtil.isEmpty(token)) {
            WALoginResult result = new WALoginResult();
            result.setPlatform(platform);
            result.setUserId(getUserId());
            result.setToken(token);
            result.setPlatformUserId(getPlatformUserId());
            result.setPlatformToken(getPlatformToken());
            result.setBindMobile(getIsBindMobile());
            result.setUserRealNameStatus(getUserRealNameStatus());
            result.setAge(getAge());
            result.setGameAddiction(getGameAddiction());

            return result;
        }

        return null;
    }

    /**
     * 获取登录流程类型
     *
     * @return int
     */
    public int getLoginFlowType() {
        // A missing value reads as 1, not -1 like the real-name getters.
        return mSharedPrefHelper.getInt("wa_sdk_login_flow", 1);
    }

    /**
     * 获取登录平台
     * @return String
     */
    public String getLoginPlatform() {
        return mSharedPrefHelper.getString("wa_sdk_login_platform", "");
    }

    /**
     * 获取平台账号token
     *
     * @return String
     */
    public String getPlatformToken() {
        return mSharedPrefHelper.getString("wa_sdk_login_platform_token", "");
    }

    /**
     * 获取平台账号id
     *
     * @return String
     */
    public String getPlatformUserId() {
        return mSharedPrefHelper.getString("wa_sdk_login_platform_user_id", "");
    }

    /**
     * 获取Token
     *
     * @return String
     */
    public String getToken() {
        return mSharedPrefHelper.getString("wa_sdk_login_wa_token", "");
    }

    /**
     * 获取用户id
     *
     * @return String
     */
    public String getUserId() {
        return mSharedPrefHelper.getString("wa_sdk_login_wa_sdk_user_id", "");
    }

    /**
     * 返回用户身份认证状态
     *
     * @return int，未保存时为-1
     */
    public int getUserRealNameStatus() {
        return mSharedPrefHelper.getInt("wa_sdk_real_name_status", -1);
    }

    /**
     * 获取WA平台用户名
     *
     * @return String
     */
    public String getWAUserName() {
        return mSharedPrefHelper.getString("wa_sdk_login_wa_sdk_user_name", "");
    }

    /**
     * resetBoundAccount must run before resetWALoginData, because its key is built from the user
     * id that resetWALoginData removes; in the reverse order the list under
     * "wa_sdk_account_bind_list-<id>" would stay behind.
     */
    public void reset() {
        resetBoundAccount();
        resetLoginPlatform();
        resetWALoginData();
        resetPlatformLoginData();
        resetLoginFlowType();
        resetIsBindMobiel();
        resetRealNameStatus();
        resetAge();
    }

    public void resetAge() {
        mSharedPrefHelper.remove("sp_key_real_name_age");
    }

    public void resetBoundAccount() {
        // Removes only the list belonging to the currently stored user id; lists saved under other
        // ids remain.
        mSharedPrefHelper.remove("wa_sdk_account_bind_list-" + getUserId());
    }

    public void resetIsBindMobiel() {
        mSharedPrefHelper.remove("wa_sdk_is_bind_mobile");
    }

    public void resetLastLoginPlatform() {
        mSharedPrefHelper.remove("wa_sdk_login_cached_type");
    }

    public void resetLoginFlowType() {
        mSharedPrefHelper.remove("wa_sdk_login_flow");
    }

    public void resetLoginPlatform() {
        mSharedPrefHelper.remove("wa_sdk_login_platform");
    }

    @Deprecated
    public void resetLoginRealName() {
        mSharedPrefHelper.remove("wa_sdk_login_need_real_name");
    }

    @Deprecated
    public void resetPaymentRealName() {
        mSharedPrefHelper.remove("wa_sdk_payment_need_real_name");
    }

    public void resetPlatformLoginData() {
        mSharedPrefHelper.remove("wa_sdk_login_platform_user_id");
        mSharedPrefHelper.remove("wa_sdk_login_platform_token");
        // Also removes a refresh-token key, which none of the save methods in this class write.
        mSharedPrefHelper.remove("wa_sdk_login_platform_refresh_token");
    }

    public void resetRealNameStatus() {
        mSharedPrefHelper.remove("wa_sdk_real_name_status");
    }

    public void resetWALoginData() {
        mSharedPrefHelper.remove("wa_sdk_login_wa_sdk_user_id");
        mSharedPrefHelper.remove("wa_sdk_login_wa_token");
    }

    public void resetWAUserName() {
        mSharedPrefHelper.remove("wa_sdk_login_wa_sdk_user_name");
    }

    /**
     * 保存用户年龄（防沉迷）
     *
     * @param age 用户年龄
     */
    public void saveAge(int age) {
        mSharedPrefHelper.saveInt("sp_key_real_name_age", age);
    }

    /**
     * 保存绑定账号
     * @param boundAccount account list
     */
    public void saveBoundAccount(List<WAAccount> boundAccount) {
        // A null or empty list is written as null instead of an empty JSON array.
        if (boundAccount != null && !boundAccount.isEmpty()) {
            String jsonStr = JsonUtil.createGson().toJson(boundAccount,
                    new TypeToken<List<WAAccount>>(){}.getType());
            mSharedPrefHelper.saveString("wa_sdk_account_bind_list-"
                    + getUserId(), jsonStr);
        } else {
            mSharedPrefHelper.saveString("wa_sdk_account_bind_list-"
                    + getUserId(), null);
        }
    }

    /**
     * 保存游戏防沉迷
     * @param app_addiction 防沉迷状态
     */
    public void saveGameAddiction(int app_addiction) {
        mSharedPrefHelper.saveInt("sp_key_game_addiction", app_addiction);
    }

    /**
     * 保存是否绑定手机号 bool
     * @param isBindMobile 是否绑定手机号
     */
    public void saveIsBindMobile(boolean isBindMobile) {
        mSharedPrefHelper.saveBoolean("wa_sdk_is_bind_mobile", isBindMobile);
    }

    /**
     * 保存最后一次登录平台
     * @param platform 平台名称
     */
    public void saveLastLoginPlatform(String platform) {
        mSharedPrefHelper.saveString("wa_sdk_login_cached_type", platform);
    }

    /**
     * 保存登录类型数据
     * @param info 登录结果
     */
    public void saveLoginData(WALoginResult info) {
        // Dereferences info immediately, so a null result throws NullPointerException.
        // saveLoginPlatform also overwrites the last-login-platform key.
        saveLoginPlatform(info.getPlatform());
        saveWALoginData(info.getUserId(), info.getToken());

        // For "WINGA" the WA data is written a second time and platform data is cleared;
        // for any other platform the platform id and token are stored too.
        if ("WINGA".equals(info.getPlatform())) {
            saveWALoginData(info.getUserId(), info.getToken());
            resetPlatformLoginData();
        } else {
            savePlatformLoginData(info.getPlatformUserId(),
                    info.getPlatformToken());
        }

        // These four values are written unconditionally, so whatever info holds replaces the
        // previously stored values, including defaults.
        saveIsBindMobile(info.isBindMobile());
        saveRealNameStatus(info.getUserRealNameStatus());
        saveAge(info.getAge());
        saveGameAddiction(info.getGameAddiction());
    }

    /**
     * 保存登录流程类型
     *
     * @param loginFlow 登录流程类型值
     */
    public void saveLoginFlowType(int loginFlow) {
        mSharedPrefHelper.saveInt("wa_sdk_login_flow", loginFlow);
    }

    /**
     * 保存登录平台
     * @param platform 平台名称
     */
    public void saveLoginPlatform(String platform) {
        mSharedPrefHelper.saveString("wa_sdk_login_platform", platform);
        // 每次登录时直接更新lastLoginPlatform
        saveLastLoginPlatform(platform);
    }

    /**
     * 保存平台账号登录的用户数据
     * @param platformUserId 平台账号id
     * @param platformToken  平台token
     */
    public void savePlatformLoginData(String platformUserId, String platformToken) {
        mSharedPrefHelper.saveString("wa_sdk_login_platform_user_id", platformUserId);
        mSharedPrefHelper.saveString("wa_sdk_login_platform_token", platformToken);
    }

    /**
     * 保存用户实名注册状态
     *
     * @param realNameStatus 实名认证状态
     */
    public void saveRealNameStatus(int realNameStatus) {
        mSharedPrefHelper.saveInt("wa_sdk_real_name_status", realNameStatus);
    }

    /**
     * 保存WA平台id和Token
     * @param WAUserId   用户id
     * @param WAToken    用户token
     */
    public void saveWALoginData(String WAUserId, String WAToken) {
        // Changing the user id also changes the bound-account key, so a list saved under the
        // previous id is no longer returned by getBoundAccount or removed by resetBoundAccount.
        mSharedPrefHelper.saveString("wa_sdk_login_wa_sdk_user_id", WAUserId);
        mSharedPrefHelper.saveString("wa_sdk_login_wa_token", WAToken);
    }

    /**
     * 保存WA平台用户名
     * @param userName 用户名
     */
    public void saveWAUserName(String userName) {
        mSharedPrefHelper.saveString("wa_sdk_login_wa_sdk_user_name", userName);
    }
}
