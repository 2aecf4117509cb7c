/*
 * Fans out a purchase report's success or error to the WAPayReportObserver instances registered
 * through Android's Observable base. Reads of the base class's mObservers list lock on that list.
 */
package com.wa.sdk.pay.observer;

import android.database.Observable;

import com.wa.sdk.pay.model.WAPayReportBean;

import java.util.ArrayList;

public class WAPayReportObservable extends Observable<WAPayReportObserver> {

    public boolean containsObserver(WAPayReportObserver observer) {
        synchronized (mObservers) {
            return mObservers.contains(observer);
        }
    }

    public void notifyReportError(WAPayReportBean payReportBean, boolean needHandleError) {
        // Observers run on a copy, outside the lock. This lets one unregister itself during a
        // notification without breaking the loop.
        for (WAPayReportObserver observer : snapshot()) {
            observer.onReportError(payReportBean, needHandleError);
        }
    }

    public void notifyReportSuccess(WAPayReportBean payReportBean) {
        for (WAPayReportObserver observer : snapshot()) {
            observer.onReportSuccess(payReportBean);
        }
    }

    private ArrayList<WAPayReportObserver> snapshot() {
        synchronized (mObservers) {
            return new ArrayList<>(mObservers);
        }
    }
}
