/*
 * Runnable that uploads one pay log entry directly; when the result is null or its code is not
 * 200, it posts a RequeueLogTask on the main handler so the entry gets written to file instead.
 */
package com.wa.sdk.wa.pay;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.pay.model.PayLog;

class LogUploadTask implements Runnable {
    final PurchaseLogger logger;
    final PayLog entry;

    LogUploadTask(PurchaseLogger payLogWriter, PayLog payLog) {
        this.logger = payLogWriter;
        this.entry = payLog;
    }

    @Override
    public void run() {

        WAResult waResult = this.logger.sendLogToServer(this.entry.getMessage(), "");
        if (waResult == null || 200 != waResult.getCode()) {
            this.logger.mainHandler.post(new RequeueLogTask(LogUploadTask.this));
        }
    }
}
