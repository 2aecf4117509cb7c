/*
 * Builds a new Gson with default settings on each call.
 */
package com.wa.sdk.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class JsonUtil {

    public static Gson createGson() {
        return new GsonBuilder().create();
    }
}
