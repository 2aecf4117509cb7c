/*
 * Checks that a level-up reported from the Unity activity reaches Firebase Analytics as a level_up
 * event carrying the level as the string score, and that setting the manifest meta-data
 * com.wa.sdk.track.ENABLE_FIREBASE to false stops every event. Each test clears the static event
 * list after launch, so only events from its own call are counted.
 */
package com.wa.sdk.firebase.track;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaririo.rtx.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTrackingTest {

    @Test
    public void levelUpReachesFirebaseAsLevelUp() {
        UnityPlayerActivity activity = Host.launch();
        // Clearing after launch drops whatever start-up logged, so index 0 is the level-up event.
        FirebaseAnalytics.events.clear();

        activity.LevelUpReport(5);
        Host.settle();

        Map.Entry<String, Bundle> event = FirebaseAnalytics.events.get(0);
        assertEquals("level_up", event.getKey());
        assertEquals("5", event.getValue().getString("score"));
    }

    @Test
    public void nothingReachesFirebaseWhenTheManifestDisablesIt() {
        Host.launch();
        Application app = RuntimeEnvironment.getApplication();
        // The flag is changed after a first launch, and Host.restart gives a fresh start that sees
        // the false value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("com.wa.sdk.track.ENABLE_FIREBASE", false);
        UnityPlayerActivity activity = Host.restart();
        FirebaseAnalytics.events.clear();

        activity.LevelUpReport(5);
        Host.settle();

        assertTrue(FirebaseAnalytics.events.isEmpty());
    }
}
