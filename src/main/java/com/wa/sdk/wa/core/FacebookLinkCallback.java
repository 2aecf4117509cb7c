/*
 * Receives the result of the Facebook deferred app link fetch started by FacebookLinkTask. A
 * non-empty link URL is built into campaign params and reported from attempt 0. An empty result, a
 * cancellation or an error only releases the Facebook in-progress flag, so a later check can try
 * again.
 */
package com.wa.sdk.wa.core;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.SdkConstants;

class FacebookLinkCallback implements WACallback<String> {

    final FacebookLinkTask task;

    FacebookLinkCallback(FacebookLinkTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(int code, String message, String urlData) {
        String url = StringUtil.isEmpty(urlData) ? "" : urlData;
        LogUtil.i(SdkConstants.TAG, "WACampaignHelper--App link url: " + url);
        // A null URL was turned into "" above, so both null and empty results end here.
        if (StringUtil.isEmpty(url)) {
            task.campaignHelper.markFinished(CampaignHelper.CampaignSource.FACEBOOK);
        } else {
            task.campaignHelper.reportCampaign(task.context, CampaignHelper.CampaignSource.FACEBOOK, 0, task.campaignHelper.buildCampaignParams(task.context, CampaignHelper.CampaignSource.FACEBOOK, url));
        }
    }

    @Override
    public void onCancel() {
        task.campaignHelper.markFinished(CampaignHelper.CampaignSource.FACEBOOK);
    }

    @Override
    public void onError(int errorCode, String errorMessage, String errorData, Throwable throwable) {
        task.campaignHelper.markFinished(CampaignHelper.CampaignSource.FACEBOOK);
        LogUtil.i(SdkConstants.TAG, "WACampaignHelper--Get facebook deep link error: " + errorMessage);
    }

}
