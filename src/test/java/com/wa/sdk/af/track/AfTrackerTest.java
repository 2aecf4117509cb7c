/*
 * Robolectric tests of the AppsFlyer tracking channel. They read AppsFlyerLib.received, the list
 * of calls the test library records as text. Each test launches the game and drives it through the
 * activity or WATrackProxy. It then lets queued work run with Host.settle and reads the recorded
 * calls and the events the backend received.
 */
package com.wa.sdk.af.track;

import com.appsflyer.AppsFlyerLib;
import com.quaririo.rtx.UnityPlayerActivity;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.CoreRoutes;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AfTrackerTest {

    @Test
    public void startUpStartsAppsFlyerWithTheOnlineKeyAndDebugModeReachesIt() {
        UnityPlayerActivity activity = Host.launch();
        // Start-up alone has already started AppsFlyer with the key from the online settings.
        assertTrue(AppsFlyerLib.received.contains("start rtx-af-key"));

        activity.DebugMode(true);
        // The debug switch reaches AppsFlyer only after queued work runs, so the last recorded
        // call is read after settling.
        Host.settle();

        assertEquals("setDebugLog true", AppsFlyerLib.received.get(AppsFlyerLib.received.size() - 1));
    }

    @Test
    public void levelUpReachesAppsFlyerUnderItsAppsFlyerName() {
        UnityPlayerActivity activity = Host.launch();

        // Level 5 becomes AppsFlyer's own level-achieved event, with the level as its score.
        activity.LevelUpReport(5);
        Host.settle();

        assertTrue(AppsFlyerLib.received.contains("logEvent af_level_achieved {score=5}"));
    }

    @Test
    public void aDisabledChannelIsNotSentAndChannelValuesReplaceTheDefaults() {
        UnityPlayerActivity activity = Host.launch();

        // disableChannel keeps this event away from AppsFlyer only.
        WATrackProxy.trackEvent(activity, new WAEvent.Builder().setDefaultEventName("quiet").disableChannel("APPSFLYER").build());
        // For AppsFlyer the channel values replace the default ones, so price=2 is dropped and
        // only af_revenue=2 is sent.
        WATrackProxy.trackEvent(activity, new WAEvent.Builder().setDefaultEventName("paid").addDefaultEventValue("price", 2)
                .addChannelEventValue("APPSFLYER", "af_revenue", 2).build());
        Host.settle();

        // The event disabled for AppsFlyer still reaches the backend, exactly once, under its
        // prefixed name.
        assertEquals(1, CoreRoutes.events("ghw_self_quiet").size());
        // Only the two events sent here: whether start-up's ghw_post_login_way reaches AppsFlyer
        // depends on which of two start-up requests answers first.
        List<String> logged = new ArrayList<>();
        for (String call : AppsFlyerLib.received) {
            if (call.startsWith("logEvent quiet") || call.startsWith("logEvent paid")) logged.add(call);
        }
        // quiet is absent, and paid carries only its channel value.
        assertEquals(Collections.singletonList("logEvent paid {af_revenue=2}"), logged);
    }
}
