/*
 * Checks three WACommonProxy features on the launched Unity activity. Debug mode adds a LOG button
 * that opens a log viewer listing WACommonProxy.log lines, including lines logged while it is
 * open; switching debug mode off closes the viewer and removes the button. Permission requests
 * reach the callback with the answer the activity forwards, with a rationale dialog when asked
 * for. The app update link comes from the online parameter cpsDownloadUrl.
 */
package com.wa.sdk.wa.common;

import android.Manifest;

import com.quaririo.rtx.UnityPlayerActivity;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.wa.common.logcat.ui.activity.LogcatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WASdkCommonTest {

    @Test
    public void debugModeShowsTheLogButtonThatOpensTheLogcatWithTheLoggedLines() {
        UnityPlayerActivity activity = Host.launch();
        activity.DebugMode(true);
        Host.settle();
        // Logged before the viewer opens, so the viewer must show earlier lines too; each line
        // appears as tag, space, message.
        WACommonProxy.log("Shop", "opened the shop");

        assertTrue(Host.click("LOG"));

        assertTrue(Host.top() instanceof LogcatActivity);
        assertTrue(Host.screen().contains("Shop opened the shop"));
        WACommonProxy.log("Shop", "bought gold");
        // A line logged while the viewer is open shows after a settle, without reopening it.
        Host.settle();
        assertTrue(Host.screen().contains("Shop bought gold"));

        activity.DebugMode(false);
        Host.settle();

        assertSame(activity, Host.top());
        assertNull(Host.find("LOG"));
    }

    @Test
    public void aPermissionRequestHearsTheAnswerTheActivityForwards() {
        UnityPlayerActivity activity = Host.launch();
        List<String> heard = new ArrayList<>();
        WAPermissionCallback callback = new WAPermissionCallback() {
            @Override
            public void onRequestPermissionResult(String[] permissions, boolean[] granted) {
                heard.add(permissions[0] + "=" + granted[0]);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        };

        // The camera callback stays silent until the host answers; the final list shows it
        // granted, matching Host.permit(true).
        WACommonProxy.checkSelfPermission(activity, Manifest.permission.CAMERA, callback);
        Host.settle();
        assertTrue(heard.isEmpty());
        Host.permit(true);
        // This overload takes a flag and a rationale; the rationale shows on screen, and clicking
        // button1, the dialog's first button, lets the request reach the denial set by
        // permit(false).
        WACommonProxy.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO, true, "Voice chat needs the microphone.", "", callback);
        Host.settle();
        Host.permit(false);
        assertTrue(Host.screen().contains("Voice chat needs the microphone."));
        Host.click("button1");

        assertEquals(Arrays.asList(Manifest.permission.CAMERA + "=true", Manifest.permission.RECORD_AUDIO + "=false"), heard);
    }

    @Test
    public void theAppUpdateLinkIsTheOnlineParametersDownloadUrl() {
        Host.launch();
        // Added after launch without a restart, yet the link returned with code 200 is this value.
        Backend.data("onlineParameters").addProperty("cpsDownloadUrl", "http://127.0.0.1:18080/download/rtx-2.apk");
        List<String> heard = new ArrayList<>();

        WACommonProxy.getAppUpdateLink(new WACallback<String>() {
            @Override
            public void onSuccess(int code, String message, String url) {
                heard.add(code + " " + url);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onError(int code, String message, String url, Throwable throwable) {
                heard.add("error " + code);
            }
        });
        Host.settle();

        assertEquals(Arrays.asList("200 http://127.0.0.1:18080/download/rtx-2.apk"), heard);
    }
}
