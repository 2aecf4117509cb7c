/*
 * Extends the result callback with two hooks, each of which is given the platform as a string.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WACallback;

public interface WABindCallback extends WACallback<WABindResult> {

    void onLoginAccount(String platform);

    void onBindingAccount(String accessToken, String platform);
}
