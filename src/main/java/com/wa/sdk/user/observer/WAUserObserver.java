/*
 * Abstract listener that is told each login result, with its code and message, and each logout.
 */
package com.wa.sdk.user.observer;

import com.wa.sdk.user.model.WALoginResult;

public abstract class WAUserObserver {

    public abstract void onLoginResult(int code, String msg, WALoginResult result);

    public abstract void onLogout();
}
