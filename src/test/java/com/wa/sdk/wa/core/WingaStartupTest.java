/*
 * Checks what each start of the SDK does against the backend. It loads online parameters such as
 * the privacy URL and user centre status, and tracks a ghw_startup event on every launch. It sends
 * the first_launch install event only once across restarts. A crash from an uncaught exception on
 * another thread is reported at the next start rather than at once.
 */
package com.wa.sdk.wa.core;

import com.wa.sdk.core.WACoreProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Backend;
import host.CoreRoutes;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WingaStartupTest {

    @Test
    public void startUpFetchesParametersTracksStartAndReportsTheInstallOnce() {
        Host.launch();

        assertEquals("http://127.0.0.1:18080/privacy.html", WACoreProxy.getPrivacyUrl(Host.top()));
        assertEquals(1, WASdkOnlineParameter.getInstance().getClientParameter().getUserCenterStatus());
        assertFalse(CoreRoutes.events("ghw_startup").isEmpty());
        assertEquals(1, Backend.received("/v2/event/install/first_launch.do").size());

        // The restart is a second start: ghw_startup rises to 2 while first_launch stays at 1.
        Host.restart();

        assertEquals(1, Backend.received("/v2/event/install/first_launch.do").size());
        assertEquals(2, CoreRoutes.events("ghw_startup").size());
    }

    @Test
    public void aCrashIsReportedAtTheNextStart() throws Exception {
        Host.launch();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in the game");
        });
        crashing.start();
        crashing.join();
        // Nothing is sent when the thread dies; the report waits for the restart.
        assertTrue(Backend.received("/v1/crash_report.do").isEmpty());

        Host.restart();

        assertEquals(1, Backend.received("/v1/crash_report.do").size());
        assertTrue(Backend.received("/v1/crash_report.do").get(0).params.get("exceptionInfo").contains("boom in the game"));
    }
}
