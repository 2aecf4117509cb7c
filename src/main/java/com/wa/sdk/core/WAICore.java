/*
 * Base class for platform core components. Only initialize and setDebugMode must be implemented.
 * Every other hook does nothing or returns "" or false, so a subclass overrides just what its
 * platform supports. Default callback-taking methods never invoke the callback.
 */
package com.wa.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

public abstract class WAICore {

	/**
	 * 激活Application对象
	 */
	public void onAppCreate(Application application) {

	}

	public void reportInstallCampaign(Context context) {
	}

	/**
	 * 关闭SDK清理数据
	 * @param context 上下文
	 */
	public void destroy(Context context) {

	}

	/**
	 * By default the callback is never called, so a caller waiting on it gets no answer unless a
	 * subclass overrides this.
	 */
	public void getHWAdvertisingId(Context context, WACallback<String> callback){
	}

	/**
	 * 获取AdvertisingId
	 * @param context 上下文
	 */
	public String getGGAdvertisingId(Context context){
		// Empty string is the "not available" default, matching the other string getters.
		return "";
	}

	/**
	 * 获取deferredAppLink 数据
	 */
	public void fetchDeferredAppLinkData(Context context, WACallback<String> callback){
	}

	/**
	 * 初始化SDK
	 */
	public abstract void initialize(Activity activity);

	/**
	 * 设置是否调试模式
	 */
	public abstract void setDebugMode(boolean flag);

	/**
	 * 游戏自定义界面接入，退出游戏（应用）
	 * 由具体的平台实现游戏退出（应用）什么行为
	 * @param activity 不可以为null
	 */
	public void exitGame(Activity activity, WACallback<WAResult> callback) {

	}

	/**
	 * Default false; only subclasses that override this can return true.
	 */
	public boolean loadOnlineParameterAndWaite() {
		return false;
	}

	/**
	 * 获取客户端识别ID
	 * @return 客户端识别ID
	 */
	public String getClientId(Context context){
		return "";
	}

	/**
	 * 获取隐私协议更新时间
	 */
	public String getPrivacyUpdateTime(Context context) {
		return "";
	}

	/**
	 * 获取隐私协议超链接
	 */
	public String getPrivacyUrl(Context context) {
		return "";
	}

	/**
	 * 显示隐私协议UI相关
	 */
	public void showPrivacyUI(Context context, WACallback<WAResult> callback){

	}

}
