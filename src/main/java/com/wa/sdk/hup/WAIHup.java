/*
 * The contract for hot-update components: check for an update, with or without a callback, then
 * start an update from the info a check produced.
 */
package com.wa.sdk.hup;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.hup.model.WAUpdateInfo;

/**
 * Base class for hot-update components.
 */
public abstract class WAIHup {

    public abstract void checkUpdate();

    public abstract void checkUpdate(WACallback<WAUpdateInfo> callback);

    public abstract void startUpdate(WAUpdateInfo updateInfo, WACallback<String> callback);
}
