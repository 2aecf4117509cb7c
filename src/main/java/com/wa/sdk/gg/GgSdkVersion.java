package com.wa.sdk.gg;

/**
 * Google SDK 版本号
 */
public class GgSdkVersion {

	/**
	 * Overwritten by WAGGCore.initialize, so this value only shows before initialization.
	 */
	public static String version = "GOOGLE3.9.4";
	
}
