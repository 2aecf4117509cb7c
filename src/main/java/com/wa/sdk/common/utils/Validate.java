/*
 * Throws NullPointerException naming the argument when it is null; otherwise does nothing.
 */
package com.wa.sdk.common.utils;

public final class Validate {

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }
}
