/*
 * Watches pay report outcomes for the "GOOGLE" platform. When a report is finished with, it queues
 * the attached purchase for consumption on the GooglePayReporter and caches the bean in its
 * reportCache under the platform order id. A success does this only at order status 1. An error
 * does it only when enable is true and the purchase is more than seven days old.
 */
package com.wa.sdk.google.pay;

import com.android.billingclient.api.Purchase;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.observer.WAPayReportObserver;

class GoogleReportObserver extends WAPayReportObserver {
    final GooglePayReporter manager;

    GoogleReportObserver(GooglePayReporter manager) {
        super();
        this.manager = manager;
    }

    @Override
    protected void onReportError(WAPayReportBean payReportBean, boolean enable) {
        if (payReportBean != null && "GOOGLE".equals(payReportBean.getPlatform()) && enable) {
            // 604800000 ms is 7 × 24 × 3600 × 1000. A purchase made eight days ago is consumed
            // despite the failed report, while one made yesterday is left alone here.
            long purchaseTime = payReportBean.getPurchaseTime();
            // older than seven days
            if ((System.currentTimeMillis() - purchaseTime)
                    > 604800000L) {
                Purchase purchase = (Purchase) payReportBean.getExtra("extra_google_purchase");
                // A bean without the "extra_google_purchase" extra has nothing to consume and is
                // skipped, so it is also not cached.
                if (purchase != null) {
                    manager.enqueueConsume(purchase);
                    manager.reportCache.put(payReportBean.getPlatformOrderId(), payReportBean);
                }
            }
        }
    }

    @Override
    protected void onReportSuccess(WAPayReportBean payReportBean) {
        if (payReportBean != null && "GOOGLE".equals(payReportBean.getPlatform())) {
            Purchase purchase = (Purchase) payReportBean.getExtra("extra_google_purchase");
            // Reports with any other order status are neither consumed nor cached.
            if (purchase != null && (1 == payReportBean.getOrderStatus())) {
                manager.enqueueConsume(purchase);
                manager.reportCache.put(payReportBean.getPlatformOrderId(), payReportBean);
            }
        }
    }
}
