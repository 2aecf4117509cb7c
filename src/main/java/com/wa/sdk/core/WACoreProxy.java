/*
 * Static entry point for the SDK core. Player and session values go into the WASdkProperties
 * singleton, and behaviour is delegated to "CORE" components created by WAComponentFactory.
 * setDebugMode, initialize and destroy loop over every core name the properties list under "CORE".
 * The client ID, privacy and install-campaign calls target only the "WINGA" core, and exitGame
 * targets the platform key the caller passes in. A null component is skipped, so the getters then
 * return an empty string.
 */
package com.wa.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

import java.util.Set;

public final class WACoreProxy {


	/**
	 * 设置SDK类型
	 * @param sdkType SDK类型
	 */
	public static void setSDKType(int sdkType) {
		WASdkProperties.getInstance().setSDKType(sdkType);
	}

	/**
	 * 设置游戏渠道识别ID
	 * @param clientId 渠道识别ID
	 */
	public static void setClientId(String clientId) {
		WASdkProperties.getInstance().setClientId(clientId);
	}

	/**
	 * 设置用户ID
	 * @param userId 用户ID
	 */
	public static void setUserId(String userId) {
		WASdkProperties.getInstance().setUserId(userId);
	}

	/**
	 * 设置游戏用户ID
	 */
	public static void setGameUserId(String userId) {
		WASdkProperties.getInstance().setGameUserId(userId);
	}

	/**
	 * 设置角色名称/昵称
	 * @param nickname 游戏角色名称/昵称
	 */
	public static void setNickname(String nickname) {
		WASdkProperties.getInstance().setGameUserNickname(nickname);
	}

	/**
	 * 设置游戏用户的标签信息
	 */
	public static void setUserFlag(String userFlag) {
		WASdkProperties.getInstance().setUserFlag(userFlag);
	}

	/**
	 * 获取用户标签
	 */
	public static String getUserFlag() {
		return WASdkProperties.getInstance().getUserFlag();
	}

	/**
	 * 设置游戏服标识
	 * @param serverId 游戏服标识
	 */
	public static void setServerId(String serverId) {
		WASdkProperties.getInstance().setServerId(serverId);
	}

	/**
	 * 设置游戏角色等级
	 * @param level 游戏角色等级
	 */
	public static void setLevel(int level) {
		WASdkProperties.getInstance().setLevel(level);
	}

	/**
	 * 设置调试模式，并同步到所有内核组件
	 * @param flag 是否调试模式
	 */
	public static void setDebugMode(boolean flag) {
		// The flag is stored in the properties first, then pushed to each registered core. Names
		// the factory cannot turn into a component are skipped, so one missing platform does not
		// stop the rest.
		WASdkProperties.getInstance().setDebugMode(flag);

		Set<String> coreNames = WASdkProperties.getInstance().getComponentsByModule("CORE").keySet();
		for (String coreName : coreNames) {
			WAICore core = (WAICore) WAComponentFactory.createComponent(coreName, "CORE");
			if (null == core) continue;
			core.setDebugMode(flag);
		}
	}

	/**
	 * 获取客户端识别ID
	 * @return 客户端识别ID
	 */
	public static String getClientId(Context context){
		// Stays "" when the "WINGA" core cannot be created; otherwise the core's own value is
		// returned.
		String clientId = "";
		WAICore core = (WAICore) WAComponentFactory.createComponent("WINGA", "CORE");
		if (null != core) clientId = core.getClientId(context);
		return clientId;
	}

	/**
	 * 获取隐私协议更新时间
	 */
	public static String getPrivacyUpdateTime(Context context) {
		String time = "";
		WAICore core = (WAICore) WAComponentFactory.createComponent("WINGA", "CORE");
		if(null != core) time = core.getPrivacyUpdateTime(context);
		return time;
	}

	/**
	 * 获取隐私协议超链接
	 */
	public static String getPrivacyUrl(Context context) {
		String url = "";
		WAICore core = (WAICore) WAComponentFactory.createComponent("WINGA", "CORE");
		if(null != core) url = core.getPrivacyUrl(context);
		return url;
	}

	/**
	 * 显示隐私协议UI相关
	 */
	public static void showPrivacyUI(Context context, WACallback<WAResult> callback) {
		WAICore core = (WAICore) WAComponentFactory.createComponent("WINGA", "CORE");
		// When the core is absent, the callback is never invoked, unlike exitGame, which reports
		// success in that case.
		if(null != core) core.showPrivacyUI(context, callback);
	}

	/**
	 * 初始化内核模块
	 */
	public static void initialize(Activity activity) {

		// 初始化网络处理结构
		WANetworkManager.getInstance().initialized(activity);

		System.currentTimeMillis();
		// Properties are initialized before the core loop, which reads the "CORE" component names
		// from them.
		WASdkProperties.getInstance().initialize(activity);
		coreInitialize(activity);

		// Runs last, after every available core has had initialize called.
		reportInstallCampaign(activity);
	}

	/**
	 * Calls initialize on each core listed for the "CORE" module, in the key-set order the
	 * properties return; null components are skipped.
	 */
	private static void coreInitialize(Activity activity) {

		Set<String> coreNames = WASdkProperties.getInstance().getComponentsByModule("CORE").keySet();
		for (String coreName : coreNames) {
			WAICore core = (WAICore) WAComponentFactory.createComponent(coreName, "CORE");
			if (null != core) core.initialize(activity);
		}
	}

	/**
	 * Only the "WINGA" core reports the campaign; nothing happens if it is absent.
	 */
	private static void reportInstallCampaign(Context context){
		WAICore core = (WAICore) WAComponentFactory.createComponent("WINGA", "CORE");
		if (null != core ) core.reportInstallCampaign(context);
	}

	/**
	 * 关闭SDK清理数据
	 * @param context 上下文
	 */
	public static void destroy(Context context) {
		// Same loop as coreInitialize, but calls destroy on each core that can be created.
		Set<String> coreNames = WASdkProperties.getInstance().getComponentsByModule("CORE").keySet();
		for (String coreName : coreNames) {
			WAICore core = (WAICore) WAComponentFactory.createComponent(coreName, "CORE");
			if (null != core) core.destroy(context);
		}
	}

	/**
	 * 游戏自定义界面接入，退出游戏（应用）
	 * 由具体的平台实现退出行为；找不到对应平台时直接回调成功
	 * @param activity 不可以为null
	 */
	public static void exitGame(Activity activity, String plaf, WACallback<WAResult> callback) {

		WAICore core = (WAICore) WAComponentFactory.createComponent(plaf, "CORE");
		// An unknown platform key still completes the exit flow: the callback gets code 200, "exit
		// success" and null data. A null callback is tolerated.
		if (null == core) {
			if (null != callback) callback.onSuccess(200, "exit success", null);
			return;
		}
		core.exitGame(activity, callback);

	}

	/**
	 * 清理clientId
	 */
	public static void clearClientId(Context context) {
		// Clears the ID in the properties, not in any core component.
		WASdkProperties.getInstance().clearClientId(context);
	}
}
