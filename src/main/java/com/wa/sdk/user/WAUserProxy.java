/*
 * Static facade that routes user-module calls to WAIUser implementations, looked up through
 * WAComponentFactory by channel flag and the "USR" module. Most methods resolve either a channel
 * the caller names or a fixed built-in account channel. When no component is found they stop early
 * with an error callback or a log line; otherwise they pass the call on. logout and entryLoginInit
 * fan out to every component that WASdkProperties lists for the module. login reshapes extInfo for
 * one channel prefix, and switchAccount chains logout and login for most channels; the class keeps
 * no state of its own.
 */
package com.wa.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUserCenterResult;
import com.wa.sdk.user.model.WAUser;

import java.util.Iterator;
import java.util.Map;

/**
 * All members are static, so callers never create an instance; each call does a fresh factory
 * lookup instead of caching a component.
 */
public final class WAUserProxy {
    /**
     * Log tag passed to LogUtil.e for every error this class writes.
     */
    private static final String TAG = "WA_INTERFACE_3.10.0";
    /**
     * Class label put in front of several log messages, so they can be told apart under the shared
     * TAG.
     */
    private static final String mTag = "WAUserProxy";

    /**
     * A channel counts as available only if the factory returns a non-null component for it in the
     * "USR" module.
     */
    public static boolean isAvailable(String channelFlag) {
        return (WAIUser) WAComponentFactory.createComponent(channelFlag, "USR") != null;
    }

    public static String getCurrChannel() {
        // Components for the user module come keyed by channel flag; an empty map returns "" at
        // once, and the manifest fallback below is not reached.
        Map<String, WAComponent> pMap = WASdkProperties.getInstance().getComponentsByModule("USR");
        if (pMap.isEmpty()) {
            return "";
        }
        Iterator it = pMap.keySet().iterator();
        // Returns the first key, in the map's iteration order, that is not one of the three
        // excluded flags. For keys {excluded A, C} the result is C.
        while (it.hasNext()) {
             String key = (String)it.next();
            if(key.equals("WINGA")||key.equals("WECHAT")||key.equals("QQ")){
                continue;
            }else {
                return key;
            }
        }

        //如果不是账号体系则直接返回meta-data中的渠道标识
            String channelFlag = WAUtil.getMataDataFromManifest(WASdkProperties.getInstance().getApplicationContext(), "com.wa.sdk.CHANNEL_CONFIG_MARK");
            if (!StringUtil.isEmpty(channelFlag)) {
                return channelFlag;
        }
        return  "";
    }

    /**
     * Only stores the value in WASdkProperties; nothing in this class reads it back.
     */
    public static void setLoginFlowType(int flowType) {
        WASdkProperties.getInstance().setLoginFlowType(flowType);
    }

    public static void login(Activity activity, String channelFlag, WACallback<WALoginResult> callback, String extInfo) {
        // The channel is resolved by the caller's flag, not by the fixed account channel. A
        // missing component reports -102 and the channel is never called.
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent(channelFlag, "USR");
        if (channelAPI == null) {
            if (callback != null) {
                callback.onError(-102, "Login api not supported for " + channelFlag + " platform : load api failed", null, null);
            }

            return;
        }

        // YSDK 渠道需将原始扩展参数包装为 JSON
        StringBuffer temp = new StringBuffer();
        if (channelFlag.startsWith("YSDK")) {
            temp.append("{");
            temp.append("\"platform\":" + "\"" + channelFlag + "\"");
            // extInfo is spliced in raw, so it must itself be valid JSON. For flag F and extInfo
            // {"k":1} the channel gets {"platform":"F","realExtInfo":{"k":1}}; an empty extInfo
            // becomes "realExtInfo":"".
            temp.append(",\"realExtInfo\":" + (StringUtil.isEmpty(extInfo) ? "\"\"" : extInfo));
            temp.append("}");
        }
        // autoLogin is always false on this path, whatever the caller wants.
        channelAPI.login(activity, false, callback, temp.length() > 0 ? temp.toString() : extInfo);
    }

    /**
     * 通用的登录UI，有游客登录和渠道登录等等登录方式
     * @param activity
     * @param isBindCurrentLogining
     * @param callback 具体的参数WALoginResult
     */
    public static void loginUI(Activity activity,boolean isBindCurrentLogining, WACallback<WALoginResult> callback) {
        // The login UI always comes from the fixed built-in account channel, whatever the current
        // channel is.
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (channelAPI == null) {
            if (callback != null) {
                callback.onError(-102, "Login api not supported ui login : load api failed", null, null);
            }

            return;
        }


       channelAPI.loginUI(activity,isBindCurrentLogining,callback);
    }

    /**
     * 清除登录缓存
     */
    public static void clearLoginCache() {
        // Does nothing at all when the built-in account component is missing.
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (channelAPI == null) {
            return;
        }

        channelAPI.clearLoginCache();
    }


    public static void logout() {
        //遍历user 模块中的所有已初始化的插件，并调用登出接口
        Map<String, WAComponent> componentMap = WASdkProperties.getInstance().getComponentsByModule("USR");
        // Each registered component is looked up again through the factory by its platform and
        // module. Entries the factory cannot build are skipped, so logout still reaches the rest.
        for (WAComponent component : componentMap.values()) {
            WAIUser api = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (api != null) {
                api.logout();
            }
        }
    }


    public static void logout(Activity activity) {
        //遍历user 模块中的所有已初始化的插件，并调用登出接口
        Map<String, WAComponent> componentMap = WASdkProperties.getInstance().getComponentsByModule("USR");
        // Same fan-out as logout(), but it calls the Activity overload, whose base implementation
        // does nothing.
        for (WAComponent component : componentMap.values()) {
            WAIUser api = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (api != null) {
                api.logout(activity);
            }
        }
    }


    public static  void bindingAccount(final Activity activity, String channelFlag, String extInfo, WABindCallback callback) {
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        // When the component is missing the callback is never invoked; a log line is written only
        // if a callback was passed, so a caller with no callback gets no trace at all.
        if (channelAPI == null) {
            if (callback != null) {
                LogUtil.e(TAG, mTag + "--WA account manager not supported");
            }

            return;
        }

        channelAPI.bindingAccount(activity,channelFlag,extInfo, callback);
    }


    public static void queryBoundAccount( WACallback<WAAccountResult> callback){
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (channelAPI == null) {
            if (callback != null) {
                LogUtil.e(TAG, mTag + "--WA account manager not supported");
            }
            return;
        }

        // Guest accounts are always filtered here; callers cannot ask for them.
        channelAPI.queryBoundAccount(true,callback);
    }

    public static void unBindAccount(String channelFlag,String loginUserId,WACallback<WAResult> callback){
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (channelAPI == null) {
            // Same pattern as binding: the callback is not notified, only logged about.
            if (callback != null) {
                LogUtil.e(TAG, mTag + "--WA account manager not supported");
            }
            return;
        }

        channelAPI.unBindAccount(channelFlag,loginUserId,callback);
    }

    public static void switchAccount(final Activity activity, final String channelFlag, final WACallback<WALoginResult> callback) {
        // Only this one hard-coded flag uses the channel's own switchAccount. Every other flag
        // goes through a full logout of all user components followed by a new login.
        if ("QIHU360".equals(channelFlag)) {
            WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent(channelFlag, "USR");
            if (channelAPI == null) {
                LogUtil.e(TAG, "Login platform " + channelFlag + " not supported!");
                if (callback != null) {
                    callback.onError(-102, "Login platform " + channelFlag + " not supported!", null, null);
                }
                return;
            }

            channelAPI.switchAccount(activity, callback);
        } else {
            // The logout runs before the login starts, so if the new login fails or is cancelled,
            // the previous session is already gone.
            logout();

            // Calls this class's login, so the extInfo wrapping for the prefixed channel applies
            // here too, with a null extInfo.
            login(activity, channelFlag, new WACallback<WALoginResult>() {
                @Override
                public void onSuccess(int code, String msg, WALoginResult ld) {
                    if (callback != null) {
                        callback.onSuccess(code, msg, ld);
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onError(-203, "Login failed!", null, null);
                    }
                }

                @Override
                public void onError(int code, String msg, WALoginResult ld, Throwable throwable) {
                    if (callback != null) {
                        callback.onError(code, msg, ld, throwable);
                    }
                }
            }, null);
        }
    }

    public static void createNewAccount(WACallback<WALoginResult> callback) {
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        // A missing component only logs, and only when a callback is present; the callback itself
        // is never called.
        if (channelAPI == null) {
            if (callback != null) {
                LogUtil.e(TAG, mTag + "--WA account manager not supported");
            }

            return;
        }

        channelAPI.createNewAccount(callback);
    }

    public static void openAccountManager(Activity activity, WAAccountCallback callback) {
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        // Same silent path: with no component the callback is not invoked.
        if (channelAPI == null) {
            if (callback != null) {
                LogUtil.e(TAG, mTag + "--WA account manager not supported");
            }

            return;
        }
        channelAPI.openAccountManager(activity, callback);
    }

    public static boolean isBoundPlatformAccount() {
        // A missing component gives false, although the WAIUser base method returns true when a
        // channel does not override it.
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (channelAPI == null) {
            return false;
        }

        return channelAPI.isBoundPlatformAccount();
    }

    public static void getAccountInfo(Activity activity, final String platform, WACallback<WAUser> callback) {
        // Lookup by the caller's platform; a missing one reports code 400, not the -102 that login
        // uses.
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
        if (channelAPI == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not supported!", null, null);
            }
            LogUtil.e(TAG, "Get account info failed: Platform \"" + platform + "\" not found");
            return;
        }

        channelAPI.getAccountInfo(activity, callback);
    }

    public static void queryLoginUserAuthenticateState(Activity activity, final String channelFlag, WACallback<Integer> callback) {
        // The callback is told with 400 before the log line is written; the channel call is
        // skipped.
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent(channelFlag, "USR");
        if (channelAPI == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + channelFlag + "\" not supported!", null, null);
            }
            LogUtil.e(TAG, "Query loginUser authenticate state failed: Platform \"" + channelFlag + "\" not found");
            return;
        }
        channelAPI.queryLoginUserAuthenticateState(activity, callback);
    }

    public static void setSuspendWindowChangeAccountListener(Activity activity, final String channelFlag, WACallback<WALoginResult> callback) {
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent(channelFlag, "USR");
        // Listener registration fails at once with 400 when the channel is missing; nothing is
        // stored in that case.
        if (channelAPI == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + channelFlag + "\" not supported!", null, null);
            }
            LogUtil.e(TAG, "Set suspend window change account listener failed: Platform \"" + channelFlag + "\" not found");
            return;
        }
        channelAPI.setSuspendWindowChangeAccountListener(activity, callback);
    }

    public static void setSessionInvalidListener(final String channelFlag, WACallback<WAResult> callback) {
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent(channelFlag, "USR");
        // Same pattern as the other listener setter: error callback with 400, then a log line.
        if (channelAPI == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + channelFlag + "\" not supported!", null, null);
            }
            LogUtil.e(TAG, "Set session invalid listener failed: Platform \"" + channelFlag + "\" not found");
            return;
        }
        channelAPI.setSessionInvalidListener(callback);
    }

    public static void submitRoleData(final String channelFlag, Activity activity, Map<String, Object> roleInfo) {
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent(channelFlag, "USR");
        // There is no callback here, so a missing channel only shows up in the log.
        if (channelAPI == null) {
            LogUtil.e(TAG, "Submit role data failed: Platform \"" + channelFlag + "\" not found");
            return;
        }
        channelAPI.submitRoleData(activity, roleInfo);
    }

    public static void entryLoginInit(final Context app, final Intent intent) {
        Map<String, WAComponent> componentMap = WASdkProperties.getInstance().getComponentsByModule("USR");

        // Every registered user component gets the same Context and Intent, in the map's iteration
        // order.
        for (WAComponent component : componentMap.values()) {
            WAIUser api = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (api != null) {
                api.entryLoginInit(app, intent);
            }
        }
    }
    public static void getUserCenterNotice(WACallback<WAUserCenterResult> callback) {
        // The error message holds a literal text rather than the resolved flag value.
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (channelAPI == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"WAConstants.CHANNEL_WA\" not supported!", null, null);
            }
            LogUtil.e(TAG, mTag + "--WA get user center Notice not supported");
            return;
        }

        channelAPI.getUserCenterNoticeData(callback);
    }

    public static void showUserCenterNoticeUI(Activity activity, WACallback<WAUserCenterResult> callback) {
        // Same lookup and 400 error as getUserCenterNotice, but it opens UI instead of fetching
        // data.
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (channelAPI == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"WAConstants.CHANNEL_WA\" not supported!", null, null);
            }
            LogUtil.e(TAG, mTag + "--WA show user center ui not supported");
            return;
        }

        channelAPI.showUserCenterNoticeUI(activity, callback);
    }

    public static void queryUserCertificationInfo(Activity activity, final String channelFlag, WACallback<WACertificationInfo> callback) {
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent(channelFlag, "USR");
        if (channelAPI == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + channelFlag + "\" not supported!", null, null);
            }
            // The log text is the same as in the authenticate-state query, so the two failures
            // look alike in logs.
            LogUtil.e(TAG, "Query loginUser authenticate state failed: Platform \"" + channelFlag + "\" not found");
            return;
        }
        channelAPI.queryUserCertificationInfo(activity, callback);
    }

    public static void openAccountCenter(Activity activity, WAAccountCallback waAccountCallback) {
        // With no component this only logs; waAccountCallback is not invoked.
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (channelAPI == null) {
            LogUtil.e(TAG, mTag + "--WA AccountCenter not supported");
            return;
        }
        channelAPI.openAccountCenter(activity, waAccountCallback);
    }

    public static void openRealNameAuthManager(Activity activity, WACallback<WACertificationInfo> waCallback) {
        // A missing component drops the call; the callback is never called.
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (channelAPI == null) {
            LogUtil.e(TAG, mTag + "--WA RealNameAuth not supported");
            return;
        }
        channelAPI.openRealNameAuthManager(activity, waCallback);
    }

    public static boolean canOpenRealNameAuth(Activity activity) {
        // Any missing component means false, the same as the WAIUser default for channels that do
        // not override it.
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (channelAPI == null) {
            LogUtil.e(TAG, mTag + "--WA RealNameAuth not supported");
            return false;
        }
        return channelAPI.canOpenRealNameAuth(activity);
    }

    public static void openAccountSwitchManager(Activity activity, final WACallback<WALoginResult> callback) {
        // Silent failure: logs only, callback untouched.
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (channelAPI == null) {
            LogUtil.e(TAG, mTag + "--WA AccountSwitch not supported");
            return;
        }
        channelAPI.openAccountSwitchManager(activity, callback);
    }

    public static boolean canOpenAccountSwitch() {
        // Returns false both when the component is missing and when the channel keeps the base
        // default.
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (channelAPI == null) {
            LogUtil.e(TAG, mTag + "--WA canOpenAccountSwitch not supported");
            return false;
        }
        return channelAPI.canOpenAccountSwitch();
    }

    public static boolean canOpenAccountManager() {
        // Same rule as canOpenAccountSwitch: false for a missing component or the base default.
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (channelAPI == null) {
            LogUtil.e(TAG, mTag + "--WA canOpenAccountManager not supported");
            return false;
        }
        return channelAPI.canOpenAccountManager();
    }

    public static void openReview(Activity activity, WACallback<Boolean> callback) {
        // The only method here that uses this other fixed channel flag instead of the built-in
        // account channel.
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent("GOOGLE", "USR");
        if (channelAPI == null) {
            LogUtil.e(TAG, mTag + "--WA openReview not supported");
            return;
        }
        channelAPI.openReview(activity, callback);
    }

    public static void openPrivacyAgreementWindow(Activity activity, WACallback<Boolean> callback) {
        // Unlike every other method in this class, this one calls initComponents with the activity
        // before the factory lookup.
        WASdkProperties.getInstance().initComponents(activity);
        WAIUser channelAPI = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (channelAPI == null) {
            LogUtil.e(TAG, mTag + "--WA openPrivacyAgreementWindow not supported");
            return;
        }
        channelAPI.openPrivacyAgreementWindow(activity, callback);
    }
}
