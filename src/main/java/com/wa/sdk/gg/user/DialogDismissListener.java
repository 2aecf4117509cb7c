package com.wa.sdk.gg.user;

import android.content.DialogInterface;

/**
 * Dismiss listener for the same dialog; it also fires after a cancel, so onCancel may be reported
 * twice.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {

    final GoogleLoginManager owner;

    DialogDismissListener(GoogleLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.resolutionPending = false;
        if (null != owner.loginCallback) {
            owner.loginCallback.onCancel();
        }
    }
}
