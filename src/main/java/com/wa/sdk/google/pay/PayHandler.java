/*
 * Main-thread Handler bound to one GoogleIab. A message with what 256 makes it call clearBusy, and
 * every message then gets the default Handler handling.
 */
package com.wa.sdk.google.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PayHandler extends Handler {

    final GoogleIab pay;

    public PayHandler(GoogleIab pay) {
        super(Looper.getMainLooper());
        this.pay = pay;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 256) {
            pay.clearBusy();
        }
        super.handleMessage(msg);
    }
}
