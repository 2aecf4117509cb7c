/*
 * Forwards SDK events to Firebase Analytics through one shared instance. initialize reads the
 * manifest metadata once to decide whether Firebase is on and, if so, gets the analytics instance.
 * track must run after that, or the event is only logged and dropped. For each event, track picks
 * the Firebase-specific name or falls back to the default one and renames a few default names. It
 * then copies the parameters into a Bundle of strings, sends it, and echoes it to the common proxy
 * log. The two name maps are filled once in the constructor and are only read after that.
 */
package com.wa.sdk.firebase.track;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.firebase.FirebaseSdkTag;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;

public class FirebaseTracker {
	
	/**
	 * Created on the first getInstance call and shared by every caller after that.
	 */
	private static FirebaseTracker instance;
	private FirebaseAnalytics analytics;
	/**
	 * Maps default event names to Firebase event names. It is consulted only when the event
	 * carries no Firebase-specific name.
	 */
	private final Map<String , String> eventNameMap = new HashMap<String, String>();
	/**
	 * Maps default parameter keys to Firebase parameter names. Several keys share a target: for
	 * example, price and currencyAmount both become "price", and itemAmount, quantity and
	 * iapAmount all become "quantity".
	 */
	private final Map<String, String> paramNameMap = new HashMap<String, String>();
	/**
	 * Stays false when the manifest metadata is missing, so a later initialize call tries again.
	 */
	private boolean initialized = false;
	private boolean firebaseEnabled = false;
	
	private FirebaseTracker() {
		initEventNameMap();
		initParamNameMap();
	}
	
	public static FirebaseTracker getInstance() {
		if(null == instance) {
			synchronized (FirebaseTracker.class) {
				if(null == instance) {
					instance = new FirebaseTracker();
				}
			}
		}
		return instance;
	}
	
	private void initEventNameMap() {
		eventNameMap.put("ghw_login", "login");
		eventNameMap.put("ghw_initiated_payment", "begin_checkout");
		eventNameMap.put("ghw_purchase", "spend_virtual_currency");
		eventNameMap.put("ghw_level_achieved", "level_up");
	}
	
	/**
	 * 事件参数名称
	 */
	private void initParamNameMap() {
		paramNameMap.put("success", "success");
		paramNameMap.put("level", "level");
		paramNameMap.put("itemName", "item_name");
		paramNameMap.put("itemAmount", "quantity");
		paramNameMap.put("score", "score");
		paramNameMap.put("price", "price");
		paramNameMap.put("currencyAmount", "price");
		
		paramNameMap.put("contentType", "item_category");
		paramNameMap.put("contentId", "item_id");
		paramNameMap.put("quantity", "quantity");
		paramNameMap.put("searchString", "search_term");
		
		paramNameMap.put("iapName", "item_name");
		paramNameMap.put("iapId", "item_id");
		paramNameMap.put("iapAmount", "quantity");
		
		paramNameMap.put("transactionId", "transaction_id");
	}
	
	public void initialize(Activity activity) {
		if (initialized) {
			return;
		}
		// 检查AndroidManifest中的配置信息
		Bundle bundle = WAUtil.getMataDatasFromManifest(activity);
		if(null == bundle) {
			return ;
		}
		// 检查是否需要禁用Firebase SDK
		firebaseEnabled = bundle.getBoolean("com.wa.sdk.track.ENABLE_FIREBASE", true);
		if (firebaseEnabled) { // 如果启用了Firebase
			analytics = FirebaseAnalytics.getInstance(activity);
		}
		// Set even when Firebase is disabled, so track then stops at the disabled check rather
		// than the uninitialized one.
		initialized = true;
	}
	
	public void track(Context context, WAEvent event) {
		if(!initialized) {
			LogUtil.d(FirebaseSdkTag.tag, "WAFirebaseTrack::Firebase track uninitialized");
			return ;
		} else if(!firebaseEnabled) {
			LogUtil.d(FirebaseSdkTag.tag, "WAFirebaseTrack::Firebase tracking was disabled");
			return ;
		} else if(!event.isChannelEnabled("FIREBASE")) {
			LogUtil.d(FirebaseSdkTag.tag, "WAFirebaseTrack::Firebase tracking was disabled by event");
			return ;
		}
		String eventName = event.getChannelEventName("FIREBASE");
		if(StringUtil.isEmpty(eventName)) {
			eventName = event.getDefaultEventName();
		}
		
		if(StringUtil.isEmpty(eventName)) {
			LogUtil.e(FirebaseSdkTag.tag, "WAFirebaseTrack::Firebase tracking error: eventName was null");
			return ;
		}
		Bundle bundle = new Bundle();
		// Renaming applies only when the default name was chosen. For example, a default
		// "ghw_login" is sent as "login", while a Firebase-specific name is sent exactly as given.
		if(event.isDefaultEventName("FIREBASE") && eventNameMap.containsKey(eventName)) {
			eventName = eventNameMap.get(eventName);
		}
		
		putEventValues(event, bundle);
		// analytics is non-null here because firebaseEnabled being true means initialize assigned
		// it.
		analytics.logEvent(eventName, bundle);
		WACommonProxy.logEvent("FIREBASE", eventName, System.currentTimeMillis(), "\ndescription：" + bundle);
	}
	
	/**
	 * Firebase-specific values replace the default values entirely and are copied with their keys
	 * unchanged. Only default keys are translated through paramNameMap, and unknown keys pass
	 * through as they are. Every value is stored through String.valueOf, so a null value becomes
	 * "null". When two default keys map to the same name, the one iterated last overwrites the
	 * other.
	 */
	private void putEventValues(WAEvent event, Bundle bundle) {
		Map<String, Object> channelValues = event.getChannelEventValues("FIREBASE");
		if(null == channelValues) {
			Map<String, Object> defaultValues = event.getDefaultEventValues();
			if(null != defaultValues) {
				for(String key : defaultValues.keySet()) {
					if(paramNameMap.containsKey(key)) {
						bundle.putString(paramNameMap.get(key), String.valueOf(defaultValues.get(key)));
					} else {
						bundle.putString(key, String.valueOf(defaultValues.get(key)));
					}
				}
			}
		} else {
			for(String key : channelValues.keySet()) {
				bundle.putString(key, String.valueOf(channelValues.get(key)));
			}
		}
	}
}
