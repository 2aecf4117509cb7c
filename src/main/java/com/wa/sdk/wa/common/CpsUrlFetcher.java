/*
 * Fetches the CPS channel download link by asking the online SDK parameters asynchronously and
 * forwarding the outcome to a String callback. On success it passes on the URL taken from the
 * parameter result. Cancel is relayed unchanged. Errors keep the code, message and throwable but
 * pass null as the result.
 */
package com.wa.sdk.wa.common;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

/**
 * 获取 CPS 渠道的下载链接
 */
public class CpsUrlFetcher {

    private CpsUrlFetcher() {

    }

    public static CpsUrlFetcher create() {
        return new CpsUrlFetcher();
    }

    /**
     * 获取 CPS 渠道的下载链接
     *
     * @param cpsCallback {@link WACallback} 回调接口
     */
    public void fetchCpsDownloadUrl(WACallback<String> cpsCallback) {
        WASdkOnlineParameter.getInstance().requestParameterAsync(new WACallback<WAParameterResult>() {
            @Override
            public void onSuccess(int code, String message, WAParameterResult result) {
                // The null check is made separately in each outcome, so the parameter request is
                // still sent and simply ignored when no callback is given.
                if (null != cpsCallback) {
                    cpsCallback.onSuccess(code, message, result.getCpsDownloadUrl());
                }
            }

            @Override
            public void onCancel() {
                if (null != cpsCallback) {
                    cpsCallback.onCancel();
                }
            }

            @Override
            public void onError(int code, String message, WAParameterResult result, Throwable throwable) {
                if (null != cpsCallback) {
                    cpsCallback.onError(code, message, null, throwable);
                }
            }
        });
    }

}
