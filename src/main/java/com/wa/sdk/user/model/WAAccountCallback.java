package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * What the account screens tell the game.
 */
public interface WAAccountCallback {

    void onLoginAccountChanged(WALoginResult result);

    void onBoundAccountChanged(boolean isBind, WABindResult result);

    void onRealNameAuthChanged(WAResult<WACertificationInfo> result);
}
