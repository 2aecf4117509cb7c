/*
 * Extends the SDK result type with an ordered list of pay report beans, which callers fill through
 * addOrderData.
 */
package com.wa.sdk.wa.pay.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAPayReportBean;

import java.util.ArrayList;
import java.util.List;

public class PayOrderResult extends WAResult {

    private final List<WAPayReportBean> mOrderData = new ArrayList<>();

    /**
     * Returns the internal list itself, so a caller's changes show in this result and in toString.
     */
    public List<WAPayReportBean> getOrderData() {
        return mOrderData;
    }

    @Override
    public String toString() {
        return "WAPayOrderResult{" +
                "mOrderData=" + mOrderData +
                "} " + super.toString();
    }

    public void addOrderData(WAPayReportBean waPayReportBean) {
        mOrderData.add(waPayReportBean);
    }

}
