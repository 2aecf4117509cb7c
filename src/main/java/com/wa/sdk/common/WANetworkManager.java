/*
 * initialized runs once: it takes the connectivity service, saves the current network and
 * registers a CONNECTIVITY_ACTION receiver on the application context. Each broadcast runs
 * onNetworkChanged. It swaps the saved network and copies the observer list under the lock, then
 * notifies outside the lock. Until initialized is called, getCurrentNetwork returns null and
 * isNetworkConnected returns false.
 */
package com.wa.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wa.sdk.common.observer.WANetworkObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the connectivity broadcasts and tells its observers when the network comes or goes.
 */
public final class WANetworkManager {

    private static WANetworkManager mInstance;
    private final List<WANetworkObserver> mObservers = new ArrayList<>();
    private ConnectivityManager mConnectivityManager;
    /**
     * The snapshot from the last change, passed to observers as oldInfo when the next one arrives.
     */
    private NetworkInfo mNetworkInfo;

    private WANetworkManager() {
    }

    public static WANetworkManager getInstance() {
        synchronized (WANetworkManager.class) {
            if (mInstance == null) {
                mInstance = new WANetworkManager();
            }
            return mInstance;
        }
    }

    public synchronized void initialized(Context context) {
        // A non-null service marks an earlier call, so later calls return early and only one
        // receiver is ever registered.
        if (mConnectivityManager != null) return;
        // The receiver goes on the application context, so it does not depend on the lifetime of
        // the context that was passed in.
        Context appContext = context.getApplicationContext();
        mConnectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetworkInfo = getCurrentNetwork();
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                onNetworkChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void onNetworkChanged() {
        NetworkInfo oldInfo;
        NetworkInfo newInfo = getCurrentNetwork();
        List<WANetworkObserver> observers;
        synchronized (this) {
            oldInfo = mNetworkInfo;
            mNetworkInfo = newInfo;
            // Observers are notified from a copy, so one can register another during the callback
            // without changing the list being walked, and no callback runs while the lock is held.
            observers = new ArrayList<>(mObservers);
        }
        // No active network at all counts as disconnected.
        boolean connected = newInfo != null && newInfo.isConnected();
        for (WANetworkObserver observer : observers) {
            observer.onNetworkStateChanged(connected, oldInfo, newInfo);
        }
    }

    public NetworkInfo getCurrentNetwork() {
        return mConnectivityManager == null ? null : mConnectivityManager.getActiveNetworkInfo();
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = getCurrentNetwork();
        return info != null && info.isConnected();
    }

    public synchronized void registerNetworkObserver(WANetworkObserver observer) {
        // Null observers and ones already registered are ignored, so each one is told of a change
        // only once.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }
}
