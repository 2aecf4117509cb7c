/*
 * Checks the Google core component at start-up: the reported version string, and that the
 * first-launch install event sent to the backend carries the device's advertising id. It also
 * checks that a GOOGLE CORE component created after the manifest flag
 * com.wa.sdk.interface.ENABLE_ADS is set to false returns an empty advertising id.
 */
package com.wa.sdk.gg.core;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.quaririo.rtx.UnityPlayerActivity;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.gg.GgSdkVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleCoreTest {

    @Test
    public void startUpInitializesGoogleAndSendsTheAdsIdUnlessAdsAreOff() {
        UnityPlayerActivity activity = Host.launch();
        String adsId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();

        assertEquals("3.9.4_GOOGLE3.9.4", GgSdkVersion.version);
        assertFalse(adsId.isEmpty());
        assertEquals(adsId, Backend.received("/v2/event/install/first_launch.do").get(0).params.get("adsId"));

        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("com.wa.sdk.interface.ENABLE_ADS", false);
        // Created after the flag is cleared, so getGGAdvertisingId sees ads switched off and must
        // answer with an empty string.
        WAICore core = WAComponentFactory.createComponent("GOOGLE", "CORE");
        assertEquals("", core.getGGAdvertisingId(activity));
    }
}
