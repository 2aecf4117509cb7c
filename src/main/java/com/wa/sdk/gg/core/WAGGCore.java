/*
 * Core hook for the Google module. initialize stamps the runtime version into GgSdkVersion and
 * GgSdkTag and starts GoogleLoginManager2. getGGAdvertisingId looks up the device advertising ID
 * through reflection, so the ads library is not needed at compile time. When the class or method
 * is absent, the reflective exceptions are logged and an empty string is returned.
 */
package com.wa.sdk.gg.core;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.gg.GgSdkTag;
import com.wa.sdk.gg.GgSdkVersion;
import com.wa.sdk.gg.user.GoogleLoginManager2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WAGGCore extends WAICore {

	@Override
	public void initialize(Activity activity) {
		// The tag is rebuilt right after the version because its initializer captured the earlier
		// version value when the class loaded.
		GgSdkVersion.version = "3.9.4_GOOGLE3.9.4";
		GgSdkTag.tag = "WASDK_" + GgSdkVersion.version;

		GoogleLoginManager2.getInstance().initialize(activity);
	}

	@Override
	public void setDebugMode(boolean open) {

	}
	@Override
	public String getGGAdvertisingId(Context context) {

		// When the manifest flag is false, this returns an empty ID without any lookup; the flag
		// defaults to true.
		boolean isAds=WAUtil.getMataDatasFromManifest(context).getBoolean("com.wa.sdk.interface.ENABLE_ADS", true);
		if(!isAds){
			return "";
		}

		LogUtil.i("WAGGCore", "------::::::getGAId::::::------");
		String adsId = "";
		try {
			// 通过反射获取广告ID，类名分段拼接
			Class aIDclass = Class.forName("com.google.and" + "roi" + "d.gm" + "s.ad" + "s.iden" + "tifier.Advert" + "isingId" + "Client");

			if (null == aIDclass) {
				LogUtil.i("WAGGCore", "------getGAId error, Check Google Play Service is installed or not------");
			} else {
				LogUtil.i("WAGGCore", "------Getting GAId------");
				Method gettAdIdObjMethod = aIDclass.getMethod("getA"+"dv"+"er"+"t"+"is"+"ing"+"Id"+"In"+"fo",Context.class);
				gettAdIdObjMethod.invoke(null,context);
				// The static info method returns an info object, and the result of its getId
				// becomes the ID. A null ID leaves adsId as the empty string.
				Object thisManager = gettAdIdObjMethod.invoke(null,context);
				Method getAdIdMethod = thisManager.getClass().getMethod("getId");
				Object adsInfo = getAdIdMethod.invoke(thisManager);
				if (adsInfo != null) {
					adsId = adsInfo.toString();
				}
			}
		} catch (ClassNotFoundException e) {
			LogUtil.w("WAGGCore", "------Could not invoke aIDmethod, ClassNotFoundException------"+e.getMessage());
		} catch (NoSuchMethodException e) {
			LogUtil.w("WAGGCore", "------Could not invoke aIDmethod, NoSuchMethodException------"+e.getMessage());
		}catch (IllegalAccessException e) {
			LogUtil.w("WAGGCore", "------Could not invoke aIDmethod, IllegalAccessException------"+e.getMessage());
		}catch (InvocationTargetException e) {
			LogUtil.w("WAGGCore", "------Could not invoke aIDmethod, InvocationTargetException------"+e.getMessage());
		}
		LogUtil.i("WAGGCore", "------adsId1 is: " + adsId + " ------");
		return adsId;
	}

}
