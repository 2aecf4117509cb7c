/*
 * Reads the Google Play install referrer and passes it to CampaignHelper, through one lazily
 * created shared instance. checkInstallReferrer returns at once if a flag in the
 * "sp_campaign_cache" preferences is set; otherwise it opens an InstallReferrerClient connection.
 * On an OK response handleReferrerDetails fetches the referrer, forwards it when non-empty and
 * closes the connection, while other responses only close it. A lost service connection closes the
 * client and restarts the whole check.
 */
package com.wa.sdk.wa.core.referrer;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.core.CampaignHelper;

public class InstallReferrerHelper {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile InstallReferrerHelper instance;

    private InstallReferrerHelper() {
    }

    public static InstallReferrerHelper getInstance() {
        if (instance == null) {
            synchronized (InstallReferrerHelper.class) {
                // Checked again under the lock because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new InstallReferrerHelper();
                }
            }
        }
        return instance;
    }

    public void checkInstallReferrer(final Context context) {
        Context appContext = context.getApplicationContext();
        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(appContext, "sp_campaign_cache");
        if (sharedPrefHelper.getBoolean(CampaignHelper.googleSentFlagKey, false)) {
            return;
        }

        // Only exceptions raised while building the client or starting the connection are caught
        // here; listener callbacks that arrive after startConnection returns are not covered by
        // this block.
        try {
            final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Response codes other than the three handled close the connection with no log.
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            handleReferrerDetails(client, context);
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            LogUtil.e(SdkConstants.TAG, "SERVICE_UNAVAILABLE");
                            closeConnection(client);
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            LogUtil.e(SdkConstants.TAG, "FEATURE_NOT_SUPPORTED");
                            closeConnection(client);
                            break;
                        default:
                            closeConnection(client);
                            break;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    closeConnection(client);
                    // Retrying re-enters checkInstallReferrer, so the sent flag is read again and
                    // a fresh client is built before reconnecting.
                    checkInstallReferrer(context);
                }
            });
        } catch (Exception e) {
            LogUtil.e(SdkConstants.TAG, "谷歌Play Install Referrer exception: " + LogUtil.getStackTrace(e));
        }
    }

    private void handleReferrerDetails(InstallReferrerClient referrerClient, Context context) {
        if (referrerClient == null) {
            return;
        }
        String referrer = "";

        try {
            ReferrerDetails response = referrerClient.getInstallReferrer();
            referrer = response.getInstallReferrer();
        } catch (RemoteException e) {
            e.printStackTrace();
            closeConnection(referrerClient);
            return;
        }

        // An empty referrer is not passed on, yet the connection is still closed below.
        if (!StringUtil.isEmpty(referrer)) {
            CampaignHelper.getInstance().onGoogleReferenceReceived(context, referrer);
        }

        closeConnection(referrerClient);
    }

    private void closeConnection(InstallReferrerClient referrerClient) {
        if (referrerClient != null) {
            referrerClient.endConnection();
        }
    }
}
