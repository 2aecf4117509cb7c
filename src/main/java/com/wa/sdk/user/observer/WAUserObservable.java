/*
 * Broadcasts login results and logouts to WAUserObserver instances, which are registered and
 * unregistered through Android's Observable.
 */
package com.wa.sdk.user.observer;

import android.database.Observable;

import com.wa.sdk.user.model.WALoginResult;

import java.util.ArrayList;

public class WAUserObservable extends Observable<WAUserObserver> {

    public boolean containsObserver(WAUserObserver observer) {
        synchronized (mObservers) {
            return mObservers.contains(observer);
        }
    }

    public void notifyLoginResult(int code, String msg, WALoginResult result) {
        for (WAUserObserver observer : snapshot()) {
            observer.onLoginResult(code, msg, result);
        }
    }

    public void notifyLogout() {
        for (WAUserObserver observer : snapshot()) {
            observer.onLogout();
        }
    }

    /**
     * Copies the list under the lock so the observers run outside it. An observer can then
     * register or unregister during a callback without changing the list being iterated.
     */
    private ArrayList<WAUserObserver> snapshot() {
        synchronized (mObservers) {
            return new ArrayList<>(mObservers);
        }
    }
}
