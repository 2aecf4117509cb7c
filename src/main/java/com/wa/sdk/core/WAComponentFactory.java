package com.wa.sdk.core;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the class that the component table names for a platform and module, with its no-arg
 * constructor. One instance is kept per pair; null when the row or the class is missing.
 */
public final class WAComponentFactory {

    private static final String TAG = "WA_INTERFACE_3.9.5";
    private static final Map<String, Object> mInstances = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T createComponent(String plaf, String module) {
        WAComponent component = WASdkProperties.getInstance().getComponent(plaf, module);
        if (component == null || StringUtil.isEmpty(component.getValue())) {
            return null;
        }
        String key = plaf + "/" + module;
        synchronized (mInstances) {
            Object instance = mInstances.get(key);
            if (instance == null) {
                try {
                    instance = Class.forName(component.getValue()).getConstructor().newInstance();
                    mInstances.put(key, instance);
                } catch (Exception e) {
                    LogUtil.e(TAG, "Create component " + key + " failed: " + LogUtil.getStackTrace(e));
                    return null;
                }
            }
            return (T) instance;
        }
    }
}
