package com.wa.sdk.firebase.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.firebase.FirebaseSdkTag;

/**
 * Hears the tap on a push notification (its PendingIntent broadcasts
 * com.wa.sdk.push.intent.INTERNAL_NOTIFICATION_OPENED with the message as extras) and reports the
 * open.
 */
public class WAPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.wa.sdk.push.intent.INTERNAL_NOTIFICATION_OPENED".equals(intent.getAction())) {
            return;
        }
        String msgId = intent.getStringExtra("msgId");
        LogUtil.d(FirebaseSdkTag.TAG, "WAPushReceiver--Notification opened, msgId=" + msgId);
        PushApi.getInstance().reportNotificationOpened(context.getApplicationContext(), msgId, intent.getStringExtra("actionType"), 0);
    }
}
