/*
 * Singleton that runs Google sign-in for the WA user module and also starts the Play in-app
 * review. Call initialize first, since it sets prefHelper and userModule. loginWithGoogle
 * registers two activity-result callbacks with WACallbackManager, then either starts the sign-in
 * intent or shows the Play services error dialog. The sign-in result reaches GoogleSignInCallback,
 * whose success listener fills the shared googleUser and calls back into loginToServer. logout and
 * getGoogleAccountInfo read and clear that same googleUser, and requestReview hands its work to
 * ReviewFlowListener.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.gg.GgSdkTag;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLoginManager2 {

    private static GoogleLoginManager2 instance;
    /**
     * Rebuilt on every attempt that finds Play services available, and null before the first one,
     * so signOutGoogle does nothing until a sign-in has been started.
     */
    private GoogleSignInClient signInClient;

    private WASharedPrefHelper prefHelper;
    private WAIUser userModule;
    /**
     * Once set, later initialize calls return early, even if the user module was not found the
     * first time.
     */
    private boolean initialized = false;
    /**
     * Package-visible so SignInSuccessListener can store the signed-in account here; logout sets
     * it back to null.
     */
    WAUser googleUser=null;

    /**
     * Each code is an offset from the WA callback manager, so that manager routes onActivityResult
     * to the callback registered under the same code in loginWithGoogle.
     */
    private static final int googleLoginRequestCode = WACallbackManagerImpl.RequestCodeOffset.GoogleLogin.toRequestCode();
    private static final int googleErrorRequestCode = WACallbackManagerImpl.RequestCodeOffset.GoogleLoginError.toRequestCode();

    private GoogleLoginManager2() {
    }

    private void logoutUser() {
        if (userModule != null) {
            userModule.logout();
        }
    }

    private void signOutGoogle() {
        if (signInClient != null) {
            signInClient.signOut();
        }
    }

    /**
     * Signs out of Google first (forgetting the account info), but logs out of the WA user module
     * only when the stored login platform is "GOOGLE", so a session opened with another platform
     * is left alone. Does nothing before initialize has run.
     */
    public void logout() {
        // A null prefHelper means initialize has not run yet.
        if (prefHelper == null) {
            return;
        }
        signOutGoogle();
        googleUser = null;
        String platform = prefHelper.getString("wa_sdk_login_platform", "");
        if (!"GOOGLE".equals(platform)) {
            return;
        }
        logoutUser();
    }

    public static GoogleLoginManager2 getInstance() {
        synchronized (GoogleLoginManager2.class) {
            if (instance == null) {
                instance = new GoogleLoginManager2();
            }
        }
        return instance;
    }

    public void initialize(Context context) {
        if (initialized) {
            return;
        }
        // Takes the application context, so the helper holds no reference to the activity that was
        // passed in.
        prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_login_config");

        // A null component is tolerated here; loginToServer later reports the missing dependency
        // to its caller.
        userModule = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userModule != null) {
            userModule.initialize(context);
        }

        initialized = true;

    }
    /**
     * 应用内评价.
     * */
    public void requestReview(Activity activity,WACallback<Boolean> waCallback)
    {
        LogUtil.d(GgSdkTag.tag,"start open google review ");
        ReviewManager manager = ReviewManagerFactory.create(activity);
        // The request is asynchronous. ReviewFlowListener and ReviewLaunchListener pass true to
        // the callback on every path, so the caller cannot tell whether a review was shown.
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new ReviewFlowListener(this,manager,activity,waCallback));
    }

    public void loginWithGoogle(final Activity activity, final boolean silent, final WACallback<WALoginResult> loginCallback,final String extra) {

        // Handles the result of the Play services error dialog. RESULT_OK means the user resolved
        // the problem, so sign-in is retried; cancel and any other code sign out and end the
        // attempt.
        registerCallback(googleErrorRequestCode, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startGoogleSignIn(activity, loginCallback);
                        break;
                    case Activity.RESULT_CANCELED:
                        signOutGoogle();
                        if (loginCallback != null) {
                            loginCallback.onCancel();
                        }
                        break;
                    default:
                        signOutGoogle();
                        if (loginCallback != null) {
                            loginCallback.onError(400, "GoogleLogin failed with unknown error", null, null);
                        }
                        break;
                }
                return true;
            }
        });
        // Must be registered before the intent starts, because the result only arrives later
        // through the callback manager under this code.
        registerCallback(googleLoginRequestCode, new GoogleSignInCallback(this,silent, loginCallback, activity, extra));

        // Silent logins skip the tracking of a started login.
        if (!silent) {
            LoginTrack.getInstance().ghwInitiatedPlatformLogin(activity, "GOOGLE");
        }

        startGoogleSignIn(activity, loginCallback);
    }

    private void startGoogleSignIn(Activity activity, WACallback<WALoginResult> loginCallback) {

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int isAvailable = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (isAvailable == ConnectionResult.SUCCESS) {
            String clientIdString = "google_server_client_id";
            // Looks up the server client ID by resource name at run time; a result of 0 means the
            // app defines no such string, and the attempt ends with 400 before any intent is
            // started.
            int resId = activity.getResources().getIdentifier(clientIdString, "string", activity.getPackageName());
            if (resId == 0) {
                if (loginCallback != null) {
                    loginCallback.onError(400, "string resource named \"" + clientIdString + "\" not found", null, null);
                }
                return;
            }
            // The ID token is requested for that client ID; SignInSuccessListener rejects an
            // account whose token is null or empty.
            GoogleSignInOptions gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestId()
                    .requestEmail()
                    .requestProfile()
                    .requestIdToken(activity.getString(resId))
                    .build();

            // Replaces any earlier client, so logout signs out whichever client was built last.
            signInClient = GoogleSignIn.getClient(activity, gso);
            Intent signInIntent = signInClient.getSignInIntent();
            // The result comes back under googleLoginRequestCode to the GoogleSignInCallback
            // registered in loginWithGoogle.
            activity.startActivityForResult(signInIntent, googleLoginRequestCode);
        } else if (googleApiAvailability.isUserResolvableError(isAvailable)) {
            // Uses the error request code, so the dialog's result reaches the first callback
            // registered in loginWithGoogle.
            Dialog dialog = googleApiAvailability.getErrorDialog(activity, isAvailable, googleErrorRequestCode);
            if (dialog != null) {
                // Dismissing the dialog without resolving the problem reports a cancel instead of
                // an error.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (loginCallback != null) {
                            loginCallback.onCancel();
                        }
                    }
                });
                dialog.show();
            } else {
                if (loginCallback != null) {
                    // The message carries the raw availability status code.
                    loginCallback.onError(400, "Login Google failed: " + isAvailable, null, null);
                }
            }
        } else {
            if (loginCallback != null) {
                loginCallback.onError(400, "Login Google failed: " + isAvailable, null, null);
            }
        }

    }

    /**
     * With a null callback nothing happens. Otherwise the stored account is returned only after a
     * sign-in that yielded a token and before the next logout.
     */
    public void getGoogleAccountInfo(WACallback<WAUser> callback) {
        if (callback != null) {
            if (googleUser == null) {
                callback.onError(400, "Not login by google account", null, null);
                return;
            }
            callback.onSuccess(200, "Get google account info success", googleUser);
        }
    }

    private void registerCallback(int requestCode, WACallbackManagerImpl.Callback googleLoginCallback) {
        WACallbackManager manager = WACallbackManager.getInstance();
        manager.registerCallbackImpl(requestCode, googleLoginCallback);
    }


    /**
     * SignInSuccessListener passes the Google user id, the ID token and the extra string in the
     * parameters named facebookUserId, facebookUserToken and googleUserId.
     */
    final void loginToServer(String platform, String facebookUserId,
                       String facebookUserToken, String googleUserId,
                       WACallback<WALoginResult> callback) {

        if (userModule == null) {
            if (callback != null) {
                callback.onError(400, "Dependence of WA Sdk, you need integrate WA Sdk first", null, null);
            }
            return;
        }

        // If putOpt throws, ext stays "" and the login still goes ahead; otherwise it is
        // {"googleNewAuth":"Y"}.
        String ext = "";
        try {
            JSONObject extJ = new JSONObject();
            extJ.putOpt("googleNewAuth", "Y");
            ext = extJ.toString();
        } catch (JSONException e) {
            LogUtil.e(GgSdkTag.tag, LogUtil.getStackTrace(e));
        }

        // The argument order differs from this method's own: the callback comes before
        // googleUserId and ext.
        userModule.loginWA(platform, facebookUserId,facebookUserToken, callback,googleUserId,ext);
    }

}
