/*
 * Stand-in for Google Play services' AdvertisingIdClient (com.google.android.gms.ads.identifier),
 * which the code reads by reflection: the device's advertising id, made once and kept in the app's
 * private storage.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences store = context.getApplicationContext().getSharedPreferences("com.google.android.gms.ads", Context.MODE_PRIVATE);
        if (!store.contains("adid")) store.edit().putString("adid", UUID.randomUUID().toString()).commit();
        return new Info(store.getString("adid", ""));
    }

    public static final class Info {

        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
