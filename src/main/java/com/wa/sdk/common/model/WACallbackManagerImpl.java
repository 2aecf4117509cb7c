/*
 * Routes activity results to callbacks keyed by request code, checking this instance's map first
 * and falling back to a static map shared by all instances. Request codes come from
 * RequestCodeOffset, each one a fixed offset added to a single base value.
 */
package com.wa.sdk.common.model;

import android.content.Intent;

import com.wa.sdk.common.utils.Validate;

import java.util.HashMap;
import java.util.Map;

public final class WACallbackManagerImpl implements WAICallbackManager {
    /**
     * Shared by all instances and reached only through synchronized methods; the first
     * registration for a code wins and later ones are ignored.
     */
    private static Map<Integer, Callback> mStaticCallbacks = new HashMap<Integer, Callback>();
    /**
     * Belongs to each instance and is unsynchronized; put replaces any earlier callback for the
     * same code.
     */
    private Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    /**
     * The base for all request codes, e.g. GoogleLogin is 64306 + 4 = 64310 and AptoideOneStepPay
     * is 64306 + 20 = 64326.
     */
    private static int mCallbackRequestCodeOffset = 64306;

    public enum RequestCodeOffset {
        FacebookLogin(0),
        FacebookShare(1),

        PickImage(2),
        PickVideo(3),

        GoogleLogin(4),
        GoogleLoginPickAccount(5),
        GoogleLoginError(6),
        GoogleIabBilling(7),

        AccountManager(8),
        SwitchAccount(9),

        WebPay(10),
        ApplicationSettings(11),
        DisplayAchievement(12),
        SignInGameServicePickAccount(13),

        SignInGameServiceError(14),
        InstagramLogin(15),
        GoogleServiceError(16),

        CNUILogin(17),
        CNRealName(18),
        DisplayVideoAd(19)
        ,AptoideOneStepPay(20);

        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        /**
         * Reads the static base on each call instead of storing a precomputed code.
         */
        public int toRequestCode() {
            return mCallbackRequestCodeOffset + offset;
        }
    }

    public static synchronized void registerStaticCallback(int requestCode, Callback callback) {
        Validate.notNull(callback, "callback");
        if(mStaticCallbacks.containsKey(requestCode)){
            return;
        }
        mStaticCallbacks.put(requestCode, callback);
    }

    private static synchronized Callback getStaticCallback(Integer requestCode) {
        return mStaticCallbacks.get(requestCode);
    }

    /**
     * The lookup holds the class lock, but the callback itself runs after that lock is released.
     */
    private static boolean runStaticCallback(
            int requestCode, int resultCode, Intent data) {
        Callback callback = getStaticCallback(requestCode);
        if (callback != null) {
            return callback.onActivityResult(resultCode, data);
        }
        return false;
    }

    public void registerCallback(
            int requestCode,
            Callback callback
    ) {
        Validate.notNull(callback, "callback");
        callbacks.put(requestCode, callback);
    }

    /**
     * An instance callback shadows a static one with the same code. false means no callback
     * matched or the matched callback returned false.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback != null) {
            return callback.onActivityResult(resultCode, data);
        }
        return runStaticCallback(requestCode, resultCode, data);
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }
}
