/*
 * Sends a pay event and its value, tagged "GOOGLE", to the PAY component created under "WINGA",
 * and does nothing when no such component is returned.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.pay.WAIPay;

public class GooglePayLogger {

    public static void log(String event, String value) {
        WAIPay pay = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (pay == null) {
            return;
        }
        pay.payLog("GOOGLE", event, value);
    }
}
