/*
 * Initializes the AIHelp support SDK from three manifest meta-data entries: app key, domain and
 * app ID. getInstance creates the single instance lazily under a class lock. initAIHelp returns at
 * once after a completed attempt. Missing or empty entries leave the flag false, so a later call
 * tries again.
 */
package com.wa.sdk.aihelp.core;

import android.app.Activity;
import android.os.Bundle;

import ad.version.AIHelpLogTag;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;

import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

/**
 * AIHelp initialization for CSC, configured from manifest meta-data
 */
public class AIHelpManager {

	private static AIHelpManager instance;

	private boolean initialized = false;

	private AIHelpManager() {
	}

	public static AIHelpManager getInstance() {
		synchronized (AIHelpManager.class) {
			if(instance == null) {
				instance = new AIHelpManager();
			}
			return instance;
		}
	}

	/**
	 * Package-private, and called from WAAiHelpCore.initialize with the current activity.
	 */
	void initAIHelp(final Activity activity) {
		if(initialized) {
			return;
		}
		// 读取配置
		Bundle bundle = WAUtil.getMataDatasFromManifest(activity);
		// Checks for a missing bundle or any absent key before reading values, so a manifest with
		// only two of the three entries fails here.
		if(bundle == null || bundle.isEmpty() || !bundle.containsKey("com.wa.sdk.AIHelp_appKey") || !bundle.containsKey("com.wa.sdk.AIHelp_domain") || !bundle.containsKey("com.wa.sdk.AIHelp_appId")) {
			LogUtil.e(AIHelpLogTag.tag, "WACscProperties--initialize failed, AIHelp App Key and Domain and AppID config error!");
			initialized = false;
			return;
		}
		String appKey = bundle.getString("com.wa.sdk.AIHelp_appKey");
		String domain = bundle.getString("com.wa.sdk.AIHelp_domain");
		String appId = bundle.getString("com.wa.sdk.AIHelp_appId");

		// A key can be present with an empty value; that case is caught here and also leaves the
		// flag false.
		if(StringUtil.isEmpty(appKey) || StringUtil.isEmpty(domain) || StringUtil.isEmpty(appId)) {
			LogUtil.e(AIHelpLogTag.tag, "WACscProperties--initialize failed, AIHelp App Key and Domain and AppID config error!");
			initialized = false;
			return;
		}
		try {
			AIHelpSupport.init(activity, appKey, domain, appId);
			AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
				@Override
				public void onAIHelpInitialized() {
					LogUtil.i(AIHelpLogTag.tag,"AIHelp elva Initialization Done!");
				}
			});
		} catch (Exception e){
			LogUtil.i(AIHelpLogTag.tag,e.getMessage());
			e.printStackTrace();
		}
		// Set even when AIHelpSupport.init throws, because the exception is only logged; such a
		// failure is never retried.
		initialized = true;
	}
}
