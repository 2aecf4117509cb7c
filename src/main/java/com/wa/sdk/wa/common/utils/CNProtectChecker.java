package com.wa.sdk.wa.common.utils;

/**
 * Real-name rules. A level (the online parameters loginRna and paymentRna) is 0 off, 1 a reminder
 * that may be put off, 2 forced. A user's real-name status is -1 unknown, 0 not verified,
 * 1 verified.
 */
public final class CNProtectChecker {

    public static boolean isShowRealNameLogin(int loginRna, int userRealNameStatus) {
        return loginRna != 0 && !isRealName(userRealNameStatus);
    }

    public static boolean isEnableRealNameLoginForce(int level) {
        return level == 2;
    }

    public static boolean isEnableRealNameLoginTip(int level) {
        return level == 1;
    }

    /** True where paying without a verified real name is allowed. */
    public static boolean isEnableRealNamePayment(int level) {
        return level != 2;
    }

    public static boolean isRealName(int status) {
        return status == 1;
    }

    public static boolean isUnknownRealName(int status) {
        return status == -1;
    }
}
