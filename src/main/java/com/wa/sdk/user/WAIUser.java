package com.wa.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUserCenterResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.user.observer.WAUserObserver;

import java.util.List;
import java.util.Map;

/**
* 用户统一接口，包括渠道接入层和底层SDK。
* 接入层基础实现需注入到 {@link #login(Activity, boolean, WACallback, String)} 接口中
*/
public abstract class WAIUser {

    /**
    * 初始化，于渠道接入层调用
    */
    abstract public void initialize(final Context context);

    /**
    * 登陆，于渠道接入层调用，渠道需真实实现此接口，返回登陆结果参数
    * @param activity activity 用于登陆和登陆弹框
    * @param autoLogin boolean 是否需要验证服务器端 token，true 需要，false 不需要
    * @param callback WACallback 登陆结果回调，渠道登陆成功需回调 onSuccess 接口，并将登陆结果参数进行回调
    * @param extInfo String 其他扩展参数，一般传空字符串即可
    */
    abstract public void login(final Activity activity, final boolean autoLogin, final WACallback<WALoginResult> callback, final String extInfo);

    /**
        * 登录，WA返回渠道id和渠道token
        * @param userId wa用户id
        * @param token wa用户token
        * @param platform 渠道标识
        * @param channelUserId 渠道id
        * @param channelToken 渠道token
        * @param callback 渠道登录结果回调
        * @param extInfo 其他扩展参数，一般传空字符串即可
        */
    public void loginWA(String userId, String token, String platform, String channelUserId, String channelToken, WACallback<WALoginResult> callback, String extInfo) {
    }

    /**
    * 登录，WA返回渠道id和渠道token
    * @param callback 渠道登录结果回调
    * @param extInfo 其他扩展参数，一般传空字符串即可
    */
    public void loginWA(String channelUserId, String channelToken, String channelFlag, WACallback<WALoginResult> callback, String extInfo, String specialChannel) {
    }




    /**
     * 登录，WA返回渠道id和渠道token
     * @param callback 渠道登录结果回调
     * @param extInfo 其他扩展参数，一般传空字符串即可
     */
    public void loginWA(String channelUserId, String channelToken, String channelFlag, WACallback<WALoginResult> callback, String extInfo) {
    }

    /**
     * 拉起登录界面
     * @param activity activity 用于登陆和登陆弹框
     * @param autoLogin boolean 是否用户已在APP操作登陆后再调用
     * @param callback WACallback 登陆结果回调，渠道登陆成功需回调 onSuccess 接口，并将登陆结果参数进行回调
     */
    public void loginUI(final Activity activity, final boolean autoLogin, final WACallback<WALoginResult> callback) {
    }

    /**
     * 清除登陆缓存
     */
    public void clearLoginCache() {
    }

    /**
    * 登出
    */
    abstract public void logout();



    /**
    * 登出，让渠道进行数据保存、上传和清除等操作
    * @param activity activity
    */
    public void logout(final Activity activity) {
    }

    /**
    * 渠道账号绑定
    *
    * @param activity activity 用于登陆和登陆弹框
    * @param channelFlag 需要绑定的渠道标识
    * @param extInfo 其他扩展参数，一般传空字符串即可
    * @param callback WABindCallback 绑定结果回调
    */
    public void bindingAccount(final Activity activity, final String channelFlag, final String extInfo, final WABindCallback callback) {
    }
    /**
    * 渠道绑定信息查询接口
    * @param filterGuest 是否过滤游客账号
    * @param callback WACallback 会带回用户绑定的渠道信息，参见WAAccountResult
    */
    public void queryBoundAccount(final boolean filterGuest, final WACallback<WAAccountResult> callback) {
    }



    /**
     * The default does nothing and never calls back. WAUserProxy sends unbinding only to the
     * "WINGA" component, so only that implementation needs to override this.
     */
    public void unBindAccount(String channelFlag, String loginUserId, final WACallback<WAResult> callback) {
    }

    /**
     * The default reports true, so a channel that does not override this counts as bound.
     * WAUserProxy.isBoundPlatformAccount returns false instead when the "WINGA" component cannot
     * be created.
     */
    public boolean isBoundPlatformAccount() {
        return true;
    }

    /**
     * This is abstract because every channel must take part in activity results. The parameters
     * follow Activity.onActivityResult, and the returned boolean is passed straight back to the
     * caller.
     */
    abstract public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data);

    /**
    * 渠道切换用户接口
    * @param activity Activity 用于登陆和登陆弹框
    * @param callback WACallback
    * 登陆结果回调，渠道登陆成功需回调 onSuccess 接口，并将登陆结果参数进行回调
    */
    public void switchAccount(Activity activity, final WACallback<WALoginResult> callback) {
    }

    /**
    * 向渠道平台提交用户相关参数
    * @param activity activity
    * @param roleData 攜帶游戏信息
    */
    public void submitRoleData(final Activity activity, final Map<String, Object> roleData) {
    }

    /**
    * 渠道元素接口回调
    * @param context context
    * @param intent intent
    */
    public void entryLoginInit(final Context context, final Intent intent) {
    }

    /**
    * 点击礼券 获取公告
    * @param waCallback 回调
    */
    public void getUserCenterNoticeData(WACallback<WAUserCenterResult> waCallback) {
    }

    /**
    * 点击礼券 显示
    * @param context context
    * @param waCallback 回调
    */
    public void showUserCenterNoticeUI(Context context, WACallback<WAUserCenterResult> waCallback) {
    }

    /**
     * The default returns null, not the list passed in, so callers must handle null unless a
     * subclass overrides this.
     */
    public List<WAUser> queryWAUserIdAndWaite(final String userId, final List<WAUser> okIdList) {
        return null;
    }

    /**
     * The default does nothing and never invokes the callback. A caller waiting on it will get no
     * answer from a channel that does not override this.
     */
    public void queryUserCertificationInfo(final Activity activity, final WACallback<WACertificationInfo> callback) {
    }

    /**
     * The default does nothing and never invokes the callback. The same holds for the other open*
     * methods below.
     */
    public void openAccountManager(final Activity activity, final WAAccountCallback callback) {
    }

    public void openAccountCenter(final Activity activity, final WAAccountCallback callback) {
    }

    public void openCNAccountManager(final Activity activity, final WAAccountCallback callback) {
    }

    public void openRealNameAuthManager(final Activity activity, final WACallback<WACertificationInfo> callback) {
    }

    /**
     * The default reports false, so this check fails for any channel that does not override it.
     * canOpenAccountSwitch and canOpenAccountManager behave the same way.
     */
    public boolean canOpenRealNameAuth(final Activity activity) {
        return false;
    }

    public void openAccountSwitchManager(final Activity activity, final WACallback<WALoginResult> callback) {
    }

    public boolean canOpenAccountSwitch() {
        return false;
    }

    public boolean canOpenAccountManager() {
        return false;
    }

    /**
     * The default does nothing and never calls back. WAUserProxy sends review requests only to the
     * "GOOGLE" component.
     */
    public void openReview(final Activity activity, final WACallback<Boolean> callback) {
    }

    /**
     * The default does nothing and never invokes the callback.
     */
    public void openPrivacyAgreementWindow(final Activity activity, final WACallback<Boolean> callback) {
    }


    /**
    * 向渠道请求账号信息
    * @param activity  activity
    * @param callback  渠道回调接口
    */
    public void getAccountInfo(final Activity activity, final WACallback<WAUser> callback) {

    }

    /**
    * 向渠道请求认证状态
    * @param activity  activity
    * @param callback  渠道回调接口
    */
    public void queryLoginUserAuthenticateState(final Activity activity, final WACallback<Integer> callback) {
    }


    /**
    * 设置悬浮窗切换账号监听
    * @param activity  activity
    * @param callback  渠道回调接口
    */
    public void setSuspendWindowChangeAccountListener(final Activity activity, final WACallback<WALoginResult> callback) {
    }

    /**
    * 设置会话失效监听
    * @param  callback  渠道回调接口
    */
    public void setSessionInvalidListener(final WACallback<WAResult> callback) {
    }
    /**
    * 启动创建账号流程
    * @param  callback  渠道回调接口
    */
    public void createNewAccount(final WACallback<WALoginResult> callback) {
    }

    /**
     * The default ignores observers, so registering has no effect unless a subclass keeps them.
     */
    public void registerUserObserver(WAUserObserver observer) {
    }

    /**
     * This must match registerUserObserver in any subclass that stores observers, so an observer
     * that was added can also be removed.
     */
    public void unregisterUserObserver(WAUserObserver observer) {
    }
}
