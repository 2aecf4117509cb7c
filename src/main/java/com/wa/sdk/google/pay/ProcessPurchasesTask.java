package com.wa.sdk.google.pay;

import java.util.List;

/**
 * Lets querySkuDetailsList run as a Runnable on another thread or queue.
 */
class ProcessPurchasesTask implements Runnable {
    final GoogleIab pay;
    final List purchases;

    ProcessPurchasesTask(GoogleIab pay, List purchases) {
        this.pay = pay;
        this.purchases = purchases;
    }

    @Override
    public void run() {
        pay.querySkuDetailsList(purchases);
    }
}
