/*
 * Covers Google sign-in in the SDK user layer. A login started from Unity passes the privacy
 * agreement and the platform dialog, then sends the Google account id and id token to the backend
 * init route. It then answers Unity with the platform, uid and token of the user the backend
 * holds. A login through WAUserProxy keeps account info available until Logout. A failed Google
 * sign-in reaches the callback without any init call, and ShowComment and openReview each run one
 * review flow.
 */
package com.wa.sdk.gg.user;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.play.core.review.ReviewManager;
import com.quaririo.rtx.UnityPlayerActivity;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.Heard;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import host.Backend;
import host.Host;
import host.UserRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {

    /**
     * Prefix of the Unity message for a login answer; the JSON payload follows the space.
     */
    private static final String REPLY = "SDKHandleReply.HandleWINGLoginReply ";

    @Test
    public void googleLoginThroughTheDialogTellsUnity() throws Exception {
        UnityPlayerActivity activity = Host.launch();
        activity.Login("x");
        Host.settle();
        Host.click("wa_sdk_tv_privacy_agree");

        assertTrue(Host.click("GOOGLE"));

        // The login answer is the newest Unity message, so it is read from the end of the list.
        String last = Host.messages().get(Host.messages().size() - 1);
        assertTrue(last, last.startsWith(REPLY + "{"));
        // The prefix length is cut off before parsing, and the uid found in the JSON leads to the
        // user record the backend routes keep.
        JSONObject reply = new JSONObject(last.substring(REPLY.length()));
        Map<String, String> sent = Backend.received("/v12/init.do").get(0).params;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        UserRoutes.User user = UserRoutes.users.get(reply.getString("uid"));
        assertEquals("GOOGLE", reply.getString("platform"));
        assertEquals(user.token, reply.getString("token"));
        assertEquals("GOOGLE", sent.get("platform"));
        // puserId and accessToken must be the Google account id and id token, and that id is also
        // what the backend stored for the user.
        assertEquals(account.getId(), sent.get("puserId"));
        assertEquals(account.getIdToken(), sent.get("accessToken"));
        assertEquals(account.getId(), user.puserId);
    }

    @Test
    public void accountInfoLastsUntilLogout() {
        UnityPlayerActivity activity = Host.launch();
        Heard<WALoginResult> login = new Heard<>();
        WAUserProxy.login(activity, "GOOGLE", login, "");
        Host.settle();
        Heard<WAUser> info = new Heard<>();
        WAUserProxy.getAccountInfo(activity, "GOOGLE", info);

        assertEquals("[success 200]", login.calls.toString());
        assertEquals("GOOGLE", login.result.getPlatform());
        assertEquals(GoogleSignIn.getLastSignedInAccount(activity).getPhotoUrl().toString(), info.result.getPicture());
        assertEquals("RTX Player", info.result.getName());

        // Logout goes through the Unity activity; once it settles, the Google account, the SDK
        // user id (back to "-1") and account info all read as signed out.
        activity.Logout();
        Host.settle();
        WAUserProxy.getAccountInfo(activity, "GOOGLE", info);

        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertEquals("-1", WASdkProperties.getInstance().getUserId());
        // The same Heard is reused, so its last entry is the answer to the call made after logout.
        assertEquals("error 400 Not login by google account", info.last());
    }

    @Test
    public void aSignInFailureReachesTheLoginCallback() {
        UnityPlayerActivity activity = Host.launch();
        // Makes the Google sign-in fail with this status code, which the SDK passes on as a 400
        // error whose message starts with the numeric code.
        GoogleSignIn.failNextSignIn(GoogleSignInStatusCodes.SIGN_IN_FAILED);
        Heard<WALoginResult> login = new Heard<>();

        WAUserProxy.login(activity, "GOOGLE", login, "");
        Host.settle();

        assertEquals("[error 400 12500: A non-recoverable sign in failure occurred]", login.calls.toString());
        assertTrue(Backend.received("/v12/init.do").isEmpty());
    }

    @Test
    public void showCommentRunsTheReviewFlow() {
        UnityPlayerActivity activity = Host.launch();
        // flowsShown is a running static count, so the test compares against the value read before
        // its own calls.
        int shown = ReviewManager.flowsShown;
        Heard<Boolean> review = new Heard<>();

        activity.ShowComment();
        WAUserProxy.openReview(activity, review);
        Host.settle();

        // ShowComment and openReview each run one flow, hence two more.
        assertEquals(shown + 2, ReviewManager.flowsShown);
        assertEquals("[success 200]", review.calls.toString());
        assertTrue(review.result);
    }
}
