package com.wa.sdk.gg.user;

import android.content.DialogInterface;

/**
 * Dismiss listener for the same dialog; it also fires after a cancel or after the user chose to
 * resolve, so it only ends the pending resolution and reports nothing: the cancel listener or
 * ResolutionResultCallback reports the outcome.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {

    final GoogleLoginManager owner;

    DialogDismissListener(GoogleLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.resolutionPending = false;
    }
}
