/*
 * Hands an entry whose direct upload failed to the logger's file-writing queue.
 */
package com.wa.sdk.wa.pay;

class RequeueLogTask implements Runnable {
    final LogUploadTask task;

    RequeueLogTask(LogUploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.logger.enqueue(this.task.entry);
    }
}
