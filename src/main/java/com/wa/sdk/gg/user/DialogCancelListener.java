/*
 * Clears the owner's pending-resolution flag when the Google Play services error dialog is
 * cancelled, then reports onCancel to any login callback that is set.
 */
package com.wa.sdk.gg.user;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final GoogleLoginManager owner;

    DialogCancelListener(GoogleLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.resolutionPending = false;
        if (null != owner.loginCallback) {
            owner.loginCallback.onCancel();
        }
    }
}
