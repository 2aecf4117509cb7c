/*
 * The base for purchase-report listeners. Both callbacks do nothing unless overridden, so a
 * subclass overrides only the outcome it needs.
 */
package com.wa.sdk.pay.observer;

import com.wa.sdk.pay.model.WAPayReportBean;

/**
 * Hears how a purchase report ended.
 */
public abstract class WAPayReportObserver {

    public WAPayReportObserver() {
    }

    protected void onReportError(WAPayReportBean payReportBean, boolean needHandleError) {
    }

    protected void onReportSuccess(WAPayReportBean payReportBean) {
    }
}
