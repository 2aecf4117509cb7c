/*
 * Static entry points for the common "CMN" module, reached three ways. Logging, permission and
 * update-link calls use one cached component of the "WINGA" platform, created on first use by each
 * method. Float view, announcement, ad-page and analytics calls take a platform name, check that
 * it is registered in WASdkProperties for "CMN", then create that platform's component. Lifecycle
 * callbacks go to every platform registered under "CMN", and activity results are first offered to
 * WACallbackManager.
 */
package com.wa.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.wa.sdk.WAActivityAnalytics;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;

import java.util.Map;
import java.util.Set;

public final class WACommonProxy {

    /**
     * Lazily filled by the first WINGA-based call; if creation returns null it stays null and the
     * next call tries again.
     */
    private static WAICommon mCommonComponent;

    /**
     * Each WINGA-based method repeats the same lazy creation; when the component cannot be created
     * it logs an error and returns without acting.
     */
    public static void enableLogcat(Activity activity) {
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null) {
                Log.e("WA_INTERFACE_3.9.5", "Logcat dose not supported");
                return;
            }
        }
        mCommonComponent.enableLogcat(activity);
    }

    public static void disableLogcat(Activity activity) {
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null) {
                Log.e("WA_INTERFACE_3.9.5", "Logcat dose not supported");
                return;
            }
        }
        mCommonComponent.disableLogcat(activity);
    }

    public static void log(String title, String content) {
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null) {
                Log.e("WA_INTERFACE_3.9.5", "Logcat dose not supported");
                return;
            }
        }
        mCommonComponent.log(title, content);
    }

    public static void logEvent(String logTitle, String content, long duration, String traceId) {
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null) {
                Log.e("WA_INTERFACE_3.9.5", "Logcat dose not supported");
                return;
            }
        }
        mCommonComponent.logEvent(logTitle, content, duration, traceId);
    }

    /**
     * True means a registered callback consumed the result.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return WACallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void checkSelfPermission(Activity activity, String permission, WAPermissionCallback waPermissionCallback) {
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null) {
                Log.e("WA_INTERFACE_3.9.5", "Logcat dose not supported");
                return;
            }
        }
        mCommonComponent.checkSelfPermission(activity, permission, waPermissionCallback);
    }

    /**
     * This overload passes a rationale flag with a title and description along with the permission
     * request.
     */
    public static void checkSelfPermission(Activity activity, String permission, boolean rationale, String title, String description, WAPermissionCallback waPermissionCallback) {
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null) {
                Log.e("WA_INTERFACE_3.9.5", "Logcat dose not supported");
                return;
            }
        }
        mCommonComponent.checkSelfPermission(activity, permission, rationale, title, description, waPermissionCallback);
    }

    /**
     * Returns false when the component cannot be created, the same value as a result it did not
     * handle.
     */
    public static boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null) {
                Log.e("WA_INTERFACE_3.9.5", "Logcat dose not supported");
                return false;
            }
        }
        return mCommonComponent.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Unlike the other WINGA calls, a missing component is also reported to the callback as error
     * 400 so the caller is not left waiting.
     */
    public static void getAppUpdateLink(WACallback<String> callback) {
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null) {
                Log.e("WA_INTERFACE_3.9.5", "Logcat dose not supported");
                if (callback != null) {
                    callback.onError(400, "WINGA platform not support module CMN", null, null);
                }
                return;
            }
        }
        mCommonComponent.getAppUpdateLink(callback);
    }

    /**
     * The platform must be registered in WASdkProperties for "CMN" before the factory is asked; a
     * failure at either step only logs.
     */
    public static void floatView(Activity activity, String platform, boolean isVisible) {
        Object component_object = WASdkProperties.getInstance().getComponent(platform, "CMN");
        if (component_object == null) {
            Log.e("WA_INTERFACE_3.9.5", "Common module dose not supported");
            return;
        }
        WAICommon component = (WAICommon) WAComponentFactory.createComponent(platform, "CMN");
        if (component == null) {
            Log.e("WA_INTERFACE_3.9.5", "Logcat dose not supported");
            return;
        }
        component.floatView(activity, isVisible);
    }

    public static void getAnnouncementInfo(Activity activity, String platform) {
        Object component_object = WASdkProperties.getInstance().getComponent(platform, "CMN");
        if (component_object == null) {
            Log.e("WA_INTERFACE_3.9.5", "Common module dose not supported");
            return;
        }
        WAICommon component = (WAICommon) WAComponentFactory.createComponent(platform, "CMN");
        if (component == null) {
            Log.e("WA_INTERFACE_3.9.5", "Logcat dose not supported");
            return;
        }
        component.getAnnouncementInfo(activity);
    }

    /**
     * Returns null when the named platform has no "CMN" component, and the callback is not invoked
     * in that case.
     */
    public static WAActivityAdPage getActivityAdPage(Activity activity, String path, WACallback<WAResult> callback) {
        Object component_object = WASdkProperties.getInstance().getComponent(path, "CMN");
        if (component_object == null) {
            Log.e("WA_INTERFACE_3.9.5", "Common module dose not supported");
            return null;
        }
        WAICommon component = (WAICommon) WAComponentFactory.createComponent(path, "CMN");
        if (component == null) {
            Log.e("WA_INTERFACE_3.9.5", "Logcat dose not supported");
            return null;
        }
        return component.getActivityAdPage(activity, callback);
    }

    /**
     * Returns null on the same conditions as getActivityAdPage.
     */
    public static WAActivityAnalytics getActivityAnalytics(Activity activity, String path) {
        Object component_object = WASdkProperties.getInstance().getComponent(path, "CMN");
        if (component_object == null) {
            Log.e("WA_INTERFACE_3.9.5", "Common module dose not supported");
            return null;
        }
        WAICommon component = (WAICommon) WAComponentFactory.createComponent(path, "CMN");
        if (component == null) {
            Log.e("WA_INTERFACE_3.9.5", "Logcat dose not supported");
            return null;
        }
        return component.getActivityAnalytics(activity);
    }


    /**
     * Every lifecycle method walks the names registered under "CMN" and forwards the event to each
     * component the factory can create, skipping names that yield null.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("CMN");
        Set<String> names = components.keySet();
        for (String name : names) {
            WAICommon component = (WAICommon) WAComponentFactory.createComponent(name, "CMN");
            if (component != null) {
                component.onCreate(activity, savedInstanceState);
            }
        }

    }

    public static void onStart(Activity activity) {
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("CMN");
        Set<String> names = components.keySet();
        for (String name : names) {
            WAICommon component = (WAICommon) WAComponentFactory.createComponent(name, "CMN");
            if (component != null) {
                component.onStart(activity);
            }
        }
    }

    public static void onResume(Activity activity) {
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("CMN");
        Set<String> names = components.keySet();
        for (String name : names) {
            WAICommon component = (WAICommon) WAComponentFactory.createComponent(name, "CMN");
            if (component != null) {
                component.onResume(activity);
            }
        }
    }

    public static void onPause(Activity activity) {
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("CMN");
        Set<String> names = components.keySet();
        for (String name : names) {
            WAICommon component = (WAICommon) WAComponentFactory.createComponent(name, "CMN");
            if (component != null) {
                component.onPause(activity);
            }
        }
    }

    public static void onStop(Activity activity) {
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("CMN");
        Set<String> names = components.keySet();
        for (String name : names) {
            WAICommon component = (WAICommon) WAComponentFactory.createComponent(name, "CMN");
            if (component != null) {
                component.onStop(activity);
            }
        }
    }

    public static void onRestart(Activity activity) {
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("CMN");
        Set<String> names = components.keySet();
        for (String name : names) {
            WAICommon component = (WAICommon) WAComponentFactory.createComponent(name, "CMN");
            if (component != null) {
                component.onRestart(activity);
            }
        }
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("CMN");
        Set<String> names = components.keySet();
        for (String name : names) {
            WAICommon component = (WAICommon) WAComponentFactory.createComponent(name, "CMN");
            if (component != null) {
                component.onNewIntent(activity, intent);
            }
        }
    }

    /**
     * Components see the result only when WACallbackManager did not consume it.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (onActivityResult(requestCode, resultCode, data)) return;
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("CMN");
        Set<String> names = components.keySet();
        for (String name : names) {
            WAICommon component = (WAICommon) WAComponentFactory.createComponent(name, "CMN");
            if (component != null) {
                component.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Forwarded to components in the order of the registry's key set, as for the other lifecycle
     * events.
     */
    public static void onDestroy(Activity activity) {
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("CMN");
        Set<String> names = components.keySet();
        for (String name : names) {
            WAICommon component = (WAICommon) WAComponentFactory.createComponent(name, "CMN");
            if (component != null) {
                component.onDestroy(activity);
            }
        }
    }
}
