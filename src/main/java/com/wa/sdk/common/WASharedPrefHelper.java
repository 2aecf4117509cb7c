/*
 * newInstance opens the named preferences file in private mode through the application context.
 * Each getter returns the given default when the key is absent. Each save and remove builds its
 * own editor and commits at once, so every call is a separate synchronous write whose boolean
 * reports whether it reached storage.
 */
package com.wa.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Reads and writes one SharedPreferences file.
 */
public class WASharedPrefHelper {

    private final SharedPreferences mPreferences;

    private WASharedPrefHelper(Context context, String name) {
        // Using the application context means the helper holds no reference to an activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static WASharedPrefHelper newInstance(Context context, String name) {
        return new WASharedPrefHelper(context, name);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public boolean saveString(String key, String value) {
        // commit writes on the calling thread and returns the outcome, unlike apply, so
        // main-thread callers pay for the disk write.
        return mPreferences.edit().putString(key, value).commit();
    }

    public boolean saveInt(String key, int value) {
        return mPreferences.edit().putInt(key, value).commit();
    }

    public boolean saveLong(String key, long value) {
        return mPreferences.edit().putLong(key, value).commit();
    }

    public boolean saveBoolean(String key, boolean value) {
        return mPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean remove(String key) {
        return mPreferences.edit().remove(key).commit();
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    /**
     * The returned map comes straight from SharedPreferences and should be treated as read-only.
     */
    public Map<String, ?> getAll() {
        return mPreferences.getAll();
    }
}
