/*
 * Runs on the UI thread after a failed account request. It either calls createAccount again with
 * the original task's activity, channel and views or, after four retries, shows an error toast.
 */
package com.wa.sdk.wa.pay.paymentcenter;

import com.wa.sdk.common.utils.ToastUtils;

class RetryAccountTask implements Runnable {

    private final CreateAccountTask task;

    RetryAccountTask(CreateAccountTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.paymentCenterManager.accountRetryCount > 3) {

            ToastUtils.showShortToast(task.activity, "create account error");

        } else {

            task.paymentCenterManager.accountRetryCount++;
            task.paymentCenterManager.createAccount(task.activity, task.channel, task.urlView, task.copyButton);

        }
    }
}
