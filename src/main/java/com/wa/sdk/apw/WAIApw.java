package com.wa.sdk.apw;

import android.app.Activity;

/**
 * Base class for app-wall components.
 */
public abstract class WAIApw {

    public abstract void showEntryFlowIcon(Activity activity);

    public abstract void hideEntryFlowIcon(Activity activity);
}
