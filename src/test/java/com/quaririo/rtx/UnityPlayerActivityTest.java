/*
 * Robolectric tests that launch the game's UnityPlayerActivity through Host and check what
 * start-up and later calls leave behind. They check the Unity view in the content area and the SDK
 * settings read into WASdkProperties. They also check the messages sent to Unity and activity
 * results handed to a callback registered with WACallbackManager.
 */
package com.quaririo.rtx;

import android.content.Intent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.core.WASdkProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Test
    public void startShowsTheGameAndReadsTheSdkSettings() {
        UnityPlayerActivity activity = Host.launch();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The Unity player view is the first child of the activity's content frame.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        WASdkProperties properties = WASdkProperties.getInstance();
        assertTrue(properties.isInitialized());
        assertEquals("rtx_app_1", properties.getSdkAppId());
        // Only the prefix is fixed: the base url points at a local loopback server, and its port
        // is left unchecked.
        assertTrue(properties.getSdkRequestBaseUrl().startsWith("http://127.0.0.1:"));
        assertEquals("3.9.5", properties.getSdkFingerId());
        assertEquals(4531, properties.getPublishAppVer());
    }

    @Test
    public void changeServerTellsUnityAndKeepsTheServer() {
        UnityPlayerActivity activity = Host.launch();

        // ChangeServer both sends a debug message to Unity and stores the server id in
        // WASdkProperties.
        activity.ChangeServer("12");
        activity.SetGameUserId("g-7");

        assertTrue(Host.messages().contains("GameMain.HandleWINGServerIDDebug 12"));
        assertEquals("12", WASdkProperties.getInstance().getServerId());
        assertEquals("g-7", WASdkProperties.getInstance().getGameUserId());
    }

    @Test
    public void activityResultsReachTheRegisteredCallback() {
        UnityPlayerActivity activity = Host.launch();
        // A one-element array lets the lambda record the result code, since a lambda can't assign
        // a local variable.
        final int[] heard = new int[1];
        WACallbackManager.getInstance().registerCallbackImpl(64314, (resultCode, data) -> {
            heard[0] = resultCode;
            return true;
        });

        // The request code matches the registered callback, so the activity passes the result on.
        // The callback returns true to mark it handled.
        shadowOf(activity).callOnActivityResult(64314, 2, new Intent());

        assertEquals(2, heard[0]);
    }
}
