/*
 * The status code and message are fixed when the result is constructed. The body is attached later
 * and stays null until setResponseData is called.
 */
package com.wa.sdk.common.http;

/**
 * HTTP status, message and body of one request.
 */
public class HttpResult<T> {

    private final int responseCode;
    private final String responseMessage;
    /**
     * Not final, because the body is parsed after the status line is already known.
     */
    private T responseData;

    public HttpResult(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public T getResponseData() {
        return responseData;
    }

    public void setResponseData(T responseData) {
        this.responseData = responseData;
    }

    @Override
    public String toString() {
        return "HttpResult{" +
                "responseCode=" + responseCode +
                ", responseMessage='" + responseMessage + '\'' +
                ", responseData=" + responseData +
                '}';
    }
}
