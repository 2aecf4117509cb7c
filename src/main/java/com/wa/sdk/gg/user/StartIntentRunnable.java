/*
 * Launches a recovery intent from the UI thread under the error request code, so
 * ResolutionResultCallback restarts sign-in when the user completes it.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.content.Intent;

class StartIntentRunnable implements Runnable {

    final TokenFetchTask task;

    final Intent intent;

    StartIntentRunnable(TokenFetchTask task, Intent intent) {
        this.task = task;
        this.intent = intent;
    }

    @Override
    public void run() {
        Activity activity = task.owner.activityRef.get();
        activity.startActivityForResult(intent, GoogleLoginManager.errorRequestCode);
    }
}
