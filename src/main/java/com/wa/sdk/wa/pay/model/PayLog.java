/*
 * Holds one payment log entry, with a file name, a message and a pay channel, read through getters
 * and summed up by toString.
 */
package com.wa.sdk.wa.pay.model;

import com.wa.sdk.common.utils.StringUtil;

public class PayLog {

    private String filename;
    private String message;

    private String payChannel = "";

    public String getFilename() {
        return filename;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "WAPayLog{" +
                "filename='" + filename + '\'' +
                ", payChannel='" + payChannel + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    public PayLog() {

    }

    public PayLog(String payChannel, String filename, String message) {
        // A null or empty channel is stored as "", so payChannel is never null after either
        // constructor, while filename and message keep whatever is passed.
        this.payChannel = StringUtil.isEmpty(payChannel) ? "" : payChannel;
        this.filename = filename;
        this.message = message;
    }
}
