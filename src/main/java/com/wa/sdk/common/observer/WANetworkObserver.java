/*
 * WANetworkManager observer; either network info may be null, meaning none active.
 */
package com.wa.sdk.common.observer;

import android.net.NetworkInfo;

public abstract class WANetworkObserver {

    public abstract void onNetworkStateChanged(boolean isConnected, NetworkInfo oldInfo, NetworkInfo newInfo);
}
