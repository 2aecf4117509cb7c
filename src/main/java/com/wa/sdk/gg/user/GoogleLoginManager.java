/*
 * Runs Google sign-in through one shared singleton and hands the resulting Google account to the
 * WA login component. startSignIn lazily builds a GoogleApiClient and connects it if needed;
 * onConnected then calls startSignIn again, which launches the sign-in intent under the
 * pick-account request code. SignInResultCallback receives that result and calls startSignIn with
 * the account, which starts TokenFetchTask, whose success path ends in loginWithPlatform.
 * Connection failures go through onConnectionFailed, which starts a resolution or shows an error
 * dialog, and resolutionPending keeps a second one from being opened meanwhile. The listener and
 * callback classes work on this object's package-private fields, notably loginCallback,
 * activityRef and resolutionPending, and report outcomes through loginCallback.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.gg.GgSdkTag;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages Google sign-in through a {@link GoogleApiClient} and forwards the obtained
 * Google account to the WA login component.
 */
public class GoogleLoginManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the account chooser and for sign-in-required resolutions; results under it
     * go to SignInResultCallback, registered in the constructor.
     */
    private static final int pickAccountRequestCode;

    /**
     * Request code for other resolutions, the error dialog and token recovery intents; results
     * under it go to ResolutionResultCallback.
     */
    static final int errorRequestCode;

    /**
     * Built by the first startSignIn that finds it null and kept afterwards, so later sign-ins
     * reuse the same client.
     */
    public GoogleApiClient googleClient;

    /**
     * Weak so the singleton does not keep the activity alive; get() may return null once the
     * activity is gone.
     */
    WeakReference<Activity> activityRef;

    private static GoogleLoginManager instance;

    private WAIUser userComponent;

    WACallback<WALoginResult> loginCallback = null;

    Context appContext;

    /**
     * Passed unchanged as the extra argument of loginWA.
     */
    private String platformExtra = "";

    /**
     * True while a resolution activity or error dialog is open; set in onConnectionFailed and
     * cleared by the dialog listeners and both result callbacks.
     */
    boolean resolutionPending = false;

    private boolean initialized = false;

    /**
     * When true, a successful token fetch is reported straight to loginCallback without tracking
     * or WA login.
     */
    boolean skipTracking = false;

    /**
     * Filled by TokenFetchTask after a successful token fetch.
     */
    WAUser currentUser = null;

    static {
        int offset = WACallbackManagerImpl.RequestCodeOffset.GoogleLoginPickAccount.toRequestCode();
        pickAccountRequestCode = offset;
        errorRequestCode = WACallbackManagerImpl.RequestCodeOffset.GoogleLoginError.toRequestCode();
    }

    /**
     * Registers both result handlers with the shared WACallbackManager once, when the singleton is
     * created, so activity results under either request code reach them.
     */
    private GoogleLoginManager() {
        registerCallback(pickAccountRequestCode, new SignInResultCallback(this));
        registerCallback(errorRequestCode, new ResolutionResultCallback(this));
    }

    @Override
    public void onConnected(Bundle bundle) {
        LogUtil.d(GgSdkTag.tag, "WAGGLogin--on service connected");
        // Passing null starts the flow at the account chooser now that the client is connected.
        startSignIn(null);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (null != googleClient) {
            // Reconnects the existing client; a later onConnected resumes sign-in.
            googleClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtil.e(GgSdkTag.tag, "WAGGLogin--on service connect failed");
        if (resolutionPending) {
            // 弹出对话框时，如果还没处理完，就再来处理，就跳过。
            return;
        }
        if (connectionResult.hasResolution()) {
            // This disconnection means, we should let user to resolve the error.
            // Update resolution pending status to true, then, don't try to resolve error
            // again, unless user has resolved current error

            try {
                resolutionPending = true;
                // Sign-in-required and invalid-account errors use the pick-account code, so their
                // result lands in SignInResultCallback like a normal chooser result; any other
                // resolvable error uses the error code, whose callback retries startSignIn on
                // RESULT_OK.
                if (ConnectionResult.SIGN_IN_REQUIRED == connectionResult.getErrorCode()
                    || ConnectionResult.INVALID_ACCOUNT == connectionResult.getErrorCode()) {
                    // This error code means, you need sign in to Google first
                    connectionResult.startResolutionForResult(activityRef.get(),
                        pickAccountRequestCode);
                } else {
                    connectionResult.startResolutionForResult(activityRef.get(),
                        errorRequestCode);
                }
            } catch (IntentSender.SendIntentException e) {
                // The resolution could not be started, so the guard is cleared and the connection
                // retried; a further failure comes back to this method.
                resolutionPending = false;
                if (null != googleClient) {
                    googleClient.connect();
                }
            }
        } else {
            // This disconnection means, we can not resolve the error with user interaction directly.
            // The most valuable way to tell the user happen what, use the default error message dialog
            // which provided by system.
            Dialog dialog = GoogleApiAvailability.getInstance().
                getErrorDialog(activityRef.get(), connectionResult.getErrorCode(), errorRequestCode);
            // getErrorDialog returns null when it has no dialog for this error code.
            if (null == dialog) {
                // We have not display the dialog as system, we'd better to use some message
                // tell the user something happened
                if (null != loginCallback) {
                    loginCallback.onError(400,
                        "Connection failed with no resolution", null, null);
                }
                return;
            }
            dialog.setOnCancelListener(new DialogCancelListener(this));
            dialog.setOnDismissListener(new DialogDismissListener(this));
            dialog.show();
            // Both listeners clear this flag again; only a cancel reports onCancel.
            resolutionPending = true;
        }
    }

    /**
     * Acts only on a connected client. Unregistering this object first keeps the reconnect started
     * by clearDefaultAccountAndReconnect from calling onConnected and restarting sign-in;
     * startSignIn registers it again before its next connect.
     */
    final void disconnectClient() {
        if (null != googleClient && googleClient.isConnected()) {
            googleClient.unregisterConnectionCallbacks(this);
            googleClient.clearDefaultAccountAndReconnect();
        }
    }

    /**
     * Get a singleton instance.
     *
     * @return A {@link GoogleLoginManager} instance.
     */
    public static GoogleLoginManager getInstance() {
        // Lazily creates the single instance under the class lock, so concurrent first calls get
        // one object and one registration of the result handlers.
        synchronized (GoogleLoginManager.class) {
            if (instance == null) {
                instance = new GoogleLoginManager();
            }
            return instance;
        }
    }

    /**
     * The operation when initialize SDK. It will initialize {@link WAIUser} component.
     *
     * @param context A context to initialize SDK and component.
     */
    public void initialize(Context context) {
        // Repeated calls return early, so the user component is created and initialized only once
        // for this instance.
        if (initialized) {
            return;
        }
        // Keeps the application context rather than the caller's, since the long-lived singleton
        // holds it and later passes it to tracking.
        appContext = context.getApplicationContext();
        WASharedPrefHelper.newInstance(appContext, "wa_sdk_login_config");
        // The factory result may be null; loginWithPlatform then reports error 400 instead of
        // logging in.
        userComponent = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (null != userComponent) {
            userComponent.initialize(context);
        }
        initialized = true;
    }

    private void registerCallback(int offset, WACallbackManagerImpl.Callback callback) {
        WACallbackManager.getInstance().registerCallbackImpl(offset, callback);
    }

    /**
     * A null acct means the account chooser must be shown; a non-null acct means the chooser
     * already returned and the token fetch should run.
     */
    void startSignIn(GoogleSignInAccount acct) {
        if (googleClient == null) {
            // The client is built from the current activity; with no activity the login fails with
            // 400.
            Activity reference = activityRef.get();
            if (null == reference) {
                if (null != loginCallback) {
                    loginCallback.onError(400,
                        "Login failed with unknown error.", null, null);
                }
                return;
            }
            Resources resources = reference.getResources();
            // getIdentifier returns 0 when the app defines no such string, so no ID token can be
            // requested and the login fails with 400.
            int resId = resources.getIdentifier("google_server_client_id", "string",
                reference.getPackageName());
            if (0 == resId) {
                if (null != loginCallback) {
                    loginCallback.onError(400,
                        "string resource named \"google_server_client_id\" not found", null, null);
                }
                return;
            }
            // Requests an ID token for the server client id read from that resource, along with
            // id, email and profile.
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .requestProfile()
                .requestIdToken(reference.getString(resId))
                .build();

            googleClient = new GoogleApiClient.Builder(activityRef.get())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();
        }
        // Three cases: a connected client runs the step for acct; an idle one connects and lets
        // onConnected call back here with null; one already connecting is reported as error 400.
        if (googleClient.isConnected()) {
            if (null == acct) {
                Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleClient);
                Activity activity = activityRef.get();
                activity.startActivityForResult(
                    intent, pickAccountRequestCode);
            } else {
                // Token work runs off the main thread; its result arrives in
                // TokenFetchTask.onPostExecute.
                new TokenFetchTask(this).execute(acct);
            }
        } else if (!googleClient.isConnecting()) {
            // Registering again undoes the unregister done in disconnectClient.
            googleClient.registerConnectionCallbacks(this);
            googleClient.connect();
        } else {
            if (null != loginCallback) {
                loginCallback.onError(400,
                    "Login failed with unknown error.", null, null);
            }
        }
    }

    /**
     * Hands the Google identity to the WA login component with platformData {"googleNewAuth":"Y"};
     * if building that JSON fails, an empty string is sent instead. Without a user component the
     * callback gets error 400.
     */
    final void loginWithPlatform(String platform, String platformUserId, String platformToken,
                                 WACallback<WALoginResult> callback) {
        if (null != userComponent) {
            String platformData = "";
            try {
                JSONObject jo = new JSONObject();
                jo.putOpt("googleNewAuth", "Y");
                platformData = jo.toString();
            } catch (JSONException e) {
                LogUtil.e(GgSdkTag.tag, LogUtil.getStackTrace(e));
            }
            userComponent.loginWA(platform, platformUserId, platformToken, callback,
                platformExtra, platformData);
        } else if (null != callback) {
            callback.onError(400,
                "Dependence of WA Sdk, you need integrate WA Sdk first", null, null);
        }
    }
}
