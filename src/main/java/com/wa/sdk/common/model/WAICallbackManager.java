/*
 * Forwards activity results. Each Factory.create call builds a new WACallbackManagerImpl.
 */
package com.wa.sdk.common.model;

import android.content.Intent;

public interface WAICallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static WAICallbackManager create() {
            return new WACallbackManagerImpl();
        }
    }
}
