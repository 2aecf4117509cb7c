/*
 * Robolectric tests that call UnityPlayerActivity report methods and then read what CoreRoutes
 * recorded under each event name. They check field values, the name prefix, the osign signature
 * and delivery after being offline. Each test launches the host, calls a report, settles and only
 * then queries CoreRoutes. The network helper changes the shadowed connectivity state and
 * broadcasts the change so that the SDK reacts to it.
 */
package com.wa.sdk.wa.track;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.quaririo.rtx.UnityPlayerActivity;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import host.CoreRoutes;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {

    @Test
    public void levelUpReachesTheTrackerWithItsLevel() {
        UnityPlayerActivity activity = Host.launch();
        // The server id "12" set here is the value the serverId assertion expects later.
        activity.ChangeServer("12");

        activity.LevelUpReport(5);
        Host.settle();

        JsonObject event = CoreRoutes.events("ghw_level_achieved").get(0);
        // The single argument 5 is expected in both context.score and context.level.
        assertEquals(5, event.getAsJsonObject("context").get("score").getAsInt());
        assertEquals(5, event.getAsJsonObject("context").get("level").getAsInt());
        assertEquals("12", event.get("serverId").getAsString());
    }

    @Test
    public void namesOutsideTheReservedListGetThePrefix() {
        UnityPlayerActivity activity = Host.launch();

        activity.TutorialCompletedReport();
        activity.LoginReport(true);
        Host.settle();

        // The tutorial report is expected under a name with "self_" inserted, while the login
        // report keeps the name ghw_user_import.
        assertEquals(1, CoreRoutes.events("ghw_self_tutorial_completed").size());
        // LoginReport(true) is expected to arrive as isFirstEnter 1.
        assertEquals(1, CoreRoutes.events("ghw_user_import").get(0).getAsJsonObject("context").get("isFirstEnter").getAsInt());
    }

    @Test
    public void userCreateIsSigned() throws Exception {
        UnityPlayerActivity activity = Host.launch();
        activity.ChangeServer("12");

        activity.UserCreateReport("hero", "1700000000");
        Host.settle();

        WASdkProperties p = WASdkProperties.getInstance();
        // The expected signature is the MD5 hex of app id, app key, user id, the server id "12"
        // and device id, joined in that order. Changing the order, or the id passed to
        // ChangeServer, breaks the match.
        String sign = WAUtil.getMD5Hex(p.getSdkAppId() + p.getSdkAppKey() + p.getUserId() + "12" + p.getDeviceId());
        JsonObject context = CoreRoutes.events("ghw_user_create").get(0).getAsJsonObject("context");
        assertEquals(sign, context.get("osign").getAsString());
        assertEquals("hero", context.get("nickname").getAsString());
    }

    @Test
    public void eventsMadeOfflineAreSentOnceOnlineAgain() {
        UnityPlayerActivity activity = Host.launch();
        network(false);

        activity.LevelUpReport(7);
        Host.settle();
        assertTrue(CoreRoutes.events("ghw_level_achieved").isEmpty());

        network(true);
        // After reconnecting, the host is restarted instead of only settled. The event made
        // offline must then appear exactly once, not zero times and not twice.
        Host.restart();

        assertEquals(1, CoreRoutes.events("ghw_level_achieved").size());
    }

    private static void network(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Builds a Wi-Fi NetworkInfo whose detailed state and state both follow the flag, with
        // subtype 0 and isAvailable true.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        // Setting the active network alone raises no event, so CONNECTIVITY_ACTION is sent and
        // settled so that listeners run before the caller continues.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
    }
}
