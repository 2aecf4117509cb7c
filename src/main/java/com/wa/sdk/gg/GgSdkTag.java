/*
 * Holds the log tag built from the version string; the tag is reassigned at runtime.
 */
package com.wa.sdk.gg;

public class GgSdkTag {
	
	public static String tag = "WASDK_" + GgSdkVersion.version;
	
}
