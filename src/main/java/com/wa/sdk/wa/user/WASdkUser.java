package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.user.model.WAUserCenterResult;
import com.wa.sdk.user.observer.WAUserObserver;
import com.wa.sdk.wa.user.cn.account2.AccountSwitchFlow;
import com.wa.sdk.wa.user.cn.account2.BindAccountChecker;
import com.wa.sdk.wa.user.cn.account2.LoginFlow;
import com.wa.sdk.wa.user.cn.account2.RealNameFlow;
import com.wa.sdk.wa.user.loginform2.LoginDialog;

import java.util.List;

/**
 * Entry point that forwards each user call to the account, login and real-name managers.
 */
public final class WASdkUser extends WAIUser {

    @Override
    public void initialize(Context context) {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * 绑定账号
     * @param activity 当前activity
     * @param type     绑定的平台账号类型
     * @param name     绑定的平台账号
     * @param callback 执行异步操作之后的回调
     */
    @Override
    public void bindingAccount(Activity activity, String type, String name,
                               WABindCallback callback) {
        WAAccountManager.getInstance().bindAccount(activity, type, name, callback);
    }

    /**
     * 判断是否可以打开绑定管理界面
     * @return boolean
     */
    @Override
    public boolean canOpenAccountManager() {
        // A new checker is made on each call.
        return new BindAccountChecker().isBindAccountEnabled();
    }

    /**
     * 判断是否可以打开切换界面
     * @return boolean
     */
    @Override
    public boolean canOpenAccountSwitch() {
        return LoginFlow.getInstance().isChangeAccountEnabled();
    }

    /**
     * 判断是否可以打开实名界面
     * @param activity：当前调用实名的activity
     * @return boolean
     */
    @Override
    public boolean canOpenRealNameAuth(Activity activity) {
        return new RealNameFlow().needRealNameAuth(activity);
    }

    /**
     * 清除登录缓存
     */
    @Override
    public void clearLoginCache() {
        // Clears only the last login platform, not the session itself.
        LoginWayManager.getInstance().resetLastLoginPlatform();
    }

    /**
     * 打开重新选择游戏账号界面
     * @param callback 执行异步操作之后的回调
     */
    @Override
    public void createNewAccount(WACallback<WALoginResult> callback) {
        WAAccountManager.getInstance().createAccount(callback);
    }

    /**
     * 获取用户中心新消息
     * @param callback 执行异步操作之后的回调
     */
    @Override
    public void getUserCenterNoticeData(WACallback<WAUserCenterResult> callback) {
        UserCenterManager.getInstance().queryUserCenter(callback);
    }

    /**
     * 判断是否绑定平台帐号
     * @return boolean
     */
    @Override
    public boolean isBoundPlatformAccount() {
        return WAAccountManager.getInstance().isAccountBindingEnabled();
    }

    /**
     * 登录
     * @param activity         登录所需要的activity
     * @param isAutoLogin      是否是自动登录
     * @param callback         执行异步操作之后的回调
     * @param callbackExtra    关于回调的其它额外信息
     */
    @Override
    public void login(Activity activity, boolean isAutoLogin,
                      WACallback<WALoginResult> callback, String callbackExtra) {

        // isAutoLogin is not passed on, so it has no effect here.
        LoginWayManager.getInstance().login(activity, callback, callbackExtra);
    }

    /**
     * 登录界面
     * @param activity     登录所需要的activity
     * @param isAutoLogin  是否是自动登录
     * @param callback     执行异步操作之后的回调
     */
    @Override
    public void loginUI(Activity activity, boolean isAutoLogin, WACallback<WALoginResult> callback) {
        // An empty string is passed as the third argument.
        LoginDialog.startLogin(activity, isAutoLogin, "", callback);
    }

    /**
     * 登录（gameCode 与 gameKey 不使用）
     * @param gameCode        	  游戏code
     * @param gameKey         	  游戏appkey
     * @param loginType       	  登录类型名称
     * @param id                  平台账号
     * @param token               登录token
     * @param callback        	  执行异步操作之后的回调
     * @param callbackExtra       关于回调的其它额外信息
     */
    @Override
    public void loginWA(String gameCode,
                        String gameKey,
                        String loginType,
                        String id,
                        String token,
                        WACallback<WALoginResult> callback,
                        String callbackExtra) {
        // gameCode and gameKey are ignored; an empty string is passed in the gameCode position.
        LoginWayManager.getInstance().performLogin(loginType,
                id, token,
                callback,
                callbackExtra,
                "");
    }

    /**
     * 登出
     */
    @Override
    public void logout() {
        // Calls logout2 on LoginWayManager.
        LoginWayManager.getInstance().logout2();
    }

    /**
     * 切换账号
     * @param activity  当前的activity
     * @param callback  执行异步操作之后的回调
     */
    @Override
    public void switchAccount(Activity activity, WACallback<WALoginResult> callback) {

    }

    /**
     * 打开账号中心
     * @param activity  当前的activity
     * @param callback  执行异步操作之后的回调
     */
    @Override
    public void openAccountCenter(Activity activity, WAAccountCallback callback) {
        // Account center opens the account switch flow.
        AccountSwitchFlow.getInstance().startAccountSwitch(activity, callback);
    }

    /**
     * 账号管理
     * @param activity 当前activity
     * @param callback 执行异步操作之后的回调
     */
    @Override
    public void openAccountManager(Activity activity, WAAccountCallback callback) {
        WAAccountManager.getInstance().startAccountActivity(activity, callback);
    }

    /**
     * 切换登录界面
     * @param activity 当前activity
     * @param callback 执行异步操作之后的回调
     */
    @Override
    public void openAccountSwitchManager(Activity activity, WACallback<WALoginResult> callback) {
        // Opening the switch manager starts the login flow.
        LoginFlow.getInstance().startLogin(activity, callback);
    }

    /**
     * 中国用户绑定管理界面
     * @param activity 当前activity
     * @param callback 回调
     */
    @Override
    public void openCNAccountManager(Activity activity, WAAccountCallback callback) {
        WAAccountManager.getInstance().startCnAccountActivity(activity, callback);
    }

    /**
     * 打开实名认证界面
     * @param activity 当前调用activity
     * @param callback 结果回调
     */
    @Override
    public void openRealNameAuthManager(Activity activity, WACallback<WACertificationInfo> callback) {
        new RealNameFlow().startRealNameAuth(activity, callback);
    }

    /**
     * 查询绑定帐号
     * @param isneedLoading 是否需要Loading框
     * @param callback  执行异步操作之后的回调
     */
    @Override
    public void queryBoundAccount(boolean isneedLoading, WACallback<WAAccountResult> callback) {
        WAAccountManager.getInstance().queryBoundAccounts(isneedLoading, callback);
    }

    /**
     * 获取实名信息
     * @param activity 当前调用activity
     * @param callback 异步回调
     */
    @Override
    public void queryUserCertificationInfo(Activity activity, WACallback<WACertificationInfo> callback) {
        LoginWayManager.getInstance().queryCertificationInfo(activity, callback);
    }

    /**
     * 根据WA平台UserId验证用户是否存在
     * @param userId    user id
     * @param okIdList  list
     */
    @Override
    public List<WAUser> queryWAUserIdAndWaite(String userId, List<WAUser> okIdList) {
        // Forwards to WAAccountManager.queryGhwUserIdsWithDivision and returns its list.
        return WAAccountManager.getInstance().queryGhwUserIdsWithDivision(userId, okIdList);
    }

    /**
     * 注册用户观察者，登录状态变化将通知给用户观察者
     *
     * @param mObserver 需要观察的对象
     */
    @Override
    public void registerUserObserver(WAUserObserver mObserver) {
        LoginWayManager.getInstance().addObserver(mObserver);
    }

    /**
     * 展示用户中心公告信息
     * @param context  上下文
     * @param callback 显示结果回调
     */
    @Override
    public void showUserCenterNoticeUI(Context context,
                                       WACallback<WAUserCenterResult> callback) {
        UserCenterManager.getInstance().openUserCenter(context, callback);
    }

    /**
     * 取消绑定
     * @param type     要取消绑定的类型
     * @param unbindId 要取消绑定的id
     * @param callback 处理回调
     */
    @Override
    public void unBindAccount(String type, String unbindId, WACallback<WAResult> callback) {
        WAAccountManager.getInstance().unbindAccount(type, unbindId, callback);
    }

    /**
     * 注销用户观察者
     *
     * @param mObserver 需要观察的对象
     */
    @Override
    public void unregisterUserObserver(WAUserObserver mObserver) {
        LoginWayManager.getInstance().removeObserver(mObserver);
    }

    /**
     *
     * @param loginType 登录类型名称
     * @param id 平台账号
     * @param token 登录token
     * @param callback 登录回调
     * @param callbackExtra 额外的回调信息
     */
    @Override
    public void loginWA(String loginType, String id, String token,
                        WACallback<WALoginResult> callback, String callbackExtra) {
        // Uses login(), not performLogin(), unlike the other two loginWA overloads.
        LoginWayManager.getInstance().login(loginType, id, token, callback, callbackExtra);
    }

    /**
     * 登出
     * @param activity 当前activity
     */
    @Override
    public void logout(Activity activity) {
        // The activity is ignored.
        logout();
    }

    /**
     *
     * @param loginType 登录类型名称
     * @param id 平台账号
     * @param token 登录token
     * @param callback 登录回调
     * @param callbackExtra 额外的回调信息
     * @param gameCode 游戏code
     */
    @Override
    public void loginWA(String loginType, String id, String token, WACallback<WALoginResult> callback,
                        String callbackExtra, String gameCode) {
        // Only overload that forwards a real gameCode.
        LoginWayManager.getInstance().performLogin(loginType, id, token, callback, callbackExtra, gameCode);
    }

}
