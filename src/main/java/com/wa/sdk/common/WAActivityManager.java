/*
 * Keeps the current Activity behind a weak reference in a lazily created singleton, so holding it
 * does not stop the Activity from being garbage collected.
 */
package com.wa.sdk.common;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class WAActivityManager {
    private WeakReference<Activity> mCurrentActivityWeakRef;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static WAActivityManager mInstance = null;

    private WAActivityManager() {
    }

    public static WAActivityManager getInstance() {
        if (mInstance == null) {
            synchronized (WAActivityManager.class){
                if (mInstance == null){
                    mInstance = new WAActivityManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns null if no Activity was ever set or the one set has been collected.
     */
    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        if (mCurrentActivityWeakRef != null) {
            currentActivity = mCurrentActivityWeakRef.get();
        }
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivityWeakRef = new WeakReference<>(activity);
    }
}
