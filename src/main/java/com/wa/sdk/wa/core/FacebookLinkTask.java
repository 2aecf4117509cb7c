/*
 * Runnable queued on the executor by the Facebook campaign check; it asks the Facebook core
 * component for deferred app link data and hands the result to FacebookLinkCallback.
 */
package com.wa.sdk.wa.core;

import android.content.Context;

import com.wa.sdk.core.WAICore;

class FacebookLinkTask implements Runnable {

    final CampaignHelper campaignHelper;

    final WAICore core;

    final Context context;

    FacebookLinkTask(CampaignHelper campaignHelper, WAICore core, Context context) {
        this.campaignHelper = campaignHelper;
        this.core = core;
        this.context = context;
    }

    @Override
    public void run() {
        core.fetchDeferredAppLinkData(context, new FacebookLinkCallback(this));
    }

}
