/*
 * Holds one lazily created, process-wide wrapper around the WAICallbackManager that the Factory
 * returns. Callers use it to register request-code callbacks and to forward activity results to
 * the wrapped manager.
 */
package com.wa.sdk.common.model;

import android.content.Intent;

public class WACallbackManager {
    private static WACallbackManager mInstance;
    private final WAICallbackManager mCallbackManager;

    private WACallbackManager() {
        this.mCallbackManager = WAICallbackManager.Factory.create();
    }

    /**
     * Creation and reading share the class lock, so concurrent first calls still produce a single
     * instance.
     */
    public static WACallbackManager getInstance() {
        synchronized (WACallbackManager.class) {
            if (mInstance == null) {
                mInstance = new WACallbackManager();
            }
            return mInstance;
        }
    }

    public void registerCallbackImpl(int requestCode, WACallbackManagerImpl.Callback callback) {
        // Registration needs the concrete WACallbackManagerImpl, and any other factory result
        // makes this throw IllegalStateException.
        if(!(mCallbackManager instanceof WACallbackManagerImpl)){
            throw new IllegalStateException(
                    "Unexpected CallbackManager, " +
                            "please use the provided Factory.");
        }
        ((WACallbackManagerImpl)mCallbackManager).registerCallback(
                requestCode,
                callback
        );

    }

    /**
     * Returns whatever the wrapped manager reports about handling the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
