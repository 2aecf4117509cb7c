/*
 * Reports whether binding is enabled: true for any nonzero enableBindAccount online client
 * parameter, false for 0.
 */
package com.wa.sdk.wa.user.cn.account2;

import com.wa.sdk.wa.core.WASdkOnlineParameter;

/**
 * BindAccount检查器
 * <p>
 * 检查是否支持BindAccount
 */
public class BindAccountChecker {

    /**
     * 是否开启BindAccount
     */
    public boolean isBindAccountEnabled() {
        return WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() != 0;
    }
}
