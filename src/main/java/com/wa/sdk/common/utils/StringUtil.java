/*
 * Null or zero length counts as empty; text made only of whitespace does not.
 */
package com.wa.sdk.common.utils;

public final class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
