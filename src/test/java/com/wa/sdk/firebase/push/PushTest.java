/*
 * Robolectric tests of Firebase push: uploading the device token at start-up and handling incoming
 * messages. Host.push delivers a data message built by message(), and Host.notifications lists
 * what was posted. PushRoutes records the tokens, delivery receipts and opens that reached the
 * test backend. The upload state is kept in the wa_sdk_push_config preferences and decides whether
 * a restart uploads again.
 */
package com.wa.sdk.firebase.push;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.firebase.WAPushProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import host.Backend;
import host.Host;
import host.PushRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void theTokenIsUploadedAtStartOnlyOnce() {
        Host.launch();

        String token = WAPushProxy.getFireabseDeviceToken();
        assertFalse(token.isEmpty());
        // The backend keeps the token under the device's WA client id.
        assertEquals(token, PushRoutes.tokens.get(WASdkProperties.getInstance().getClientId()));

        Host.restart();
        // A confirmed upload is not repeated on restart, so there is one request in total.
        assertEquals(1, Backend.received("/v1/push_message/refresh_token.do").size());
    }

    @Test
    public void aTokenWhoseUploadWasNotConfirmedIsUploadedAgainAtTheNextStart() {
        Host.launch();
        // commit() writes synchronously, so the restart below already sees the flag cleared.
        RuntimeEnvironment.getApplication().getSharedPreferences("wa_sdk_push_config", Context.MODE_PRIVATE)
                .edit().putBoolean("wa_sdk_token_uploaded", false).commit();

        Host.restart();
        assertEquals(2, Backend.received("/v1/push_message/refresh_token.do").size());
    }

    @Test
    public void aMessageShowsANotificationWithReceiptAndItsOpenIsReported() throws Exception {
        Host.launch();

        Host.push(message("m1", "WA", "1"));

        // The notification title comes from the message's title field.
        Notification shown = Host.notifications().get(0);
        assertEquals("Hello", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A receipt for m1 is sent when the message is shown.
        assertEquals(Collections.singletonList("m1"), PushRoutes.receipts);

        Host.openNotification(0);
        assertEquals(Collections.singletonList("m1"), PushRoutes.opened);
    }

    @Test
    public void onlyWaMessagesAreShownTypeThreeNeverAndTypeFiveWithoutReceipt() throws Exception {
        Host.launch();

        // m1 is skipped for its source and m2 for action type 3. Only m3 is shown, and it sends no
        // receipt.
        Host.push(message("m1", "OTHER", "1"));
        Host.push(message("m2", "WA", "3"));
        Host.push(message("m3", "WA", "5"));

        assertEquals(1, Host.notifications().size());
        assertTrue(PushRoutes.receipts.isEmpty());
    }

    /**
     * Builds the data fields a push message carries; msgSource and actionType decide whether it is
     * shown and whether a receipt is sent.
     */
    private static Bundle message(String msgId, String msgSource, String actionType) {
        Bundle message = new Bundle();
        message.putString("from", "sender-1");
        message.putString("msgSource", msgSource);
        message.putString("msgId", msgId);
        message.putString("actionType", actionType);
        message.putString("title", "Hello");
        message.putString("content", "World");
        return message;
    }
}
