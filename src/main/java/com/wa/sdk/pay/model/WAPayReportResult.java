package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Recharge result object.
 * <p> When receiving a callback indicating a successful recharge, obtain the orderStatus in this object after the success is confirmed.
 * <p> Note:
 * Whether the recharge is successful here is only based on the response of the third-party recharge platform on the C terminal (game client).
 */
public final class WAPayReportResult extends WAResult {
    /** Successful */
    public static final int ORDER_STATUS_SUCCESS = 1;
    /** Failure */
    public static final int ORDER_STATUS_FAILED = 2;
    /** Cancelled */
    public static final int ORDER_STATUS_CANCELED = 3;
    /** Platform checking failed */
    public static final int ORDER_STATUS_PLATFORM_CHECKING_FAILED = 4;

    /** Order confirmation result */
    private int orderStatus;

    /** Obtain the order confirmation result */
    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * Set the order confirmation result
     * <br>{@value #ORDER_STATUS_SUCCESS}:{@value ORDER_STATUS_SUCCESS}
     * {@value #ORDER_STATUS_FAILED}:{@value ORDER_STATUS_FAILED}
     * {@value #ORDER_STATUS_CANCELED}:{@value ORDER_STATUS_CANCELED}
     * {@value #ORDER_STATUS_PLATFORM_CHECKING_FAILED}:{@value ORDER_STATUS_PLATFORM_CHECKING_FAILED}
     */
    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    @Override
    public String toString() {
        // Appends the parent's string after the closing brace, so the output reads
        // "WAPayReportResult{orderStatus=1} " followed by the WAResult fields.
        return "WAPayReportResult{" +
                "orderStatus=" + orderStatus +
                "} " + super.toString();
    }

    /** Maps a payment result code to an order status. */
    public static int fromPayStatus(int payStatus) {
        // Only -100 and 200 have their own mapping; every other code, including 0 and unknown
        // values, is reported as ORDER_STATUS_FAILED. ORDER_STATUS_PLATFORM_CHECKING_FAILED is
        // never returned here.
        switch (payStatus) {
            case -100:
                return ORDER_STATUS_CANCELED;

            case 200:
                return ORDER_STATUS_SUCCESS;

            default:
                return ORDER_STATUS_FAILED;
        }
    }
}
