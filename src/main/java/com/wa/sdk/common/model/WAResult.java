/*
 * The no-arg constructor leaves the code at 0 and the message null. Subclasses can fill data
 * directly through the protected field, and toString shows all three values.
 */
package com.wa.sdk.common.model;

/**
 * Result of an SDK call: a code, a message and the data it carries.
 */
public class WAResult<T> {

    private int code;
    private String message;
    /**
     * Protected so that result subclasses can fill it without going through setData.
     */
    protected T data;

    public WAResult() {
    }

    public WAResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "WAResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
