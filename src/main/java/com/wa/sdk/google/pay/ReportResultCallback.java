/*
 * Turns the outcome of reporting a purchase to the server into the caller's final answer, reusing
 * one WAPurchaseResult. When the report succeeds, its order status picks the path: 1 gives success
 * 200, 4 gives error -508, 3 gives cancel, and any other status gives error 400. When the report
 * itself fails, a purchase that already carries code 200 is still returned as a success with code
 * -507; otherwise it is returned as error 400.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;

class ReportResultCallback implements WACallback<WAPayReportResult> {

    final WACallback callback;
    final WAPurchaseResult purchaseResult;

    ReportResultCallback(final GoogleIab pay, WACallback callback, WAPurchaseResult purchaseResult) {
        this.callback = callback;
        this.purchaseResult = purchaseResult;
    }

    @Override
    public void onSuccess(int i, String s, WAPayReportResult result) {
        if (1 == result.getOrderStatus()) {
            if (callback != null) {
                callback.onSuccess(200, "Purchase success: " +
                        (result != null ? result.getMessage() : s), purchaseResult);
            }
        } else if (4 == result.getOrderStatus()) {
            if (callback != null) {
                purchaseResult.setCode(-508);
                // The code on the shared purchaseResult is overwritten before it is handed on, so
                // the caller sees -508 both as the argument and inside the result.
                callback.onError(-508, "Report order error: " + (result != null ? result.getMessage() : s), purchaseResult, null);
            }
        } else if (3 == result.getOrderStatus()) {
            if (callback != null) {
                callback.onCancel();
            }
        } else {
            if (callback != null) {
                purchaseResult.setCode(400);
                callback.onError(400, "Purchase failed: " +
                        (result != null ? result.getMessage() : s), purchaseResult, null);
            }
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int i, String s, WAPayReportResult result, Throwable throwable) {
        // A purchase already at code 200 is still reported as a success even though the server
        // report failed, with -507 marking that the report did not go through.
        if (200 == purchaseResult.getCode()) {
            if (callback != null) {
                purchaseResult.setCode(-507);
                callback.onSuccess(-507, "Purchase success: " +
                        (result != null ? result.getMessage() : s), purchaseResult);
            }
        } else {
            if (callback != null) {
                // The result keeps the report's own error code while the callback gets 400. For
                // example, a report error 500 leads to onError(400, ...) with purchaseResult code
                // 500.
                purchaseResult.setCode(i);
                callback.onError(400, "Purchase failed: " +
                        (result != null ? result.getMessage() : s), purchaseResult, null);
            }
        }
    }
}
