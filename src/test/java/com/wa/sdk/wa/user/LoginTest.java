/*
 * Robolectric tests of login as started from Unity through UnityPlayerActivity and from code
 * through WAUserProxy. They cover the login dialog, the cached platform, account change, logout,
 * privacy consent and server errors. Replies to Unity are read from Host.messages() as REPLY
 * followed by JSON or an error text. Session state is read from the wa_sdk_login_config
 * preferences. loginAsGuest drives the dialog from start to finish, while observe and record turn
 * observer and callback calls into short strings, so a whole sequence is checked with one
 * assertEquals.
 */
package com.wa.sdk.wa.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.GridView;

import com.quaririo.rtx.UnityPlayerActivity;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObserver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Backend;
import host.CoreRoutes;
import host.Host;
import host.UserRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Prefix of each login message to Unity. lastReply strips it, trailing space included, before
     * parsing the JSON.
     */
    private static final String REPLY = "SDKHandleReply.HandleWINGLoginReply ";

    @Test
    public void guestLoginTellsUnityAndStoresTheSession() throws Exception {
        UnityPlayerActivity activity = Host.launch();

        JSONObject reply = loginAsGuest(activity);

        String uid = reply.getString("uid");
        assertEquals("GUEST", reply.getString("platform"));
        // appid and secureKey are only checked for presence, not for value.
        assertTrue(reply.has("appid") && reply.has("secureKey"));
        assertEquals(uid, WASdkProperties.getInstance().getUserId());
        // The reply uid must match both WASdkProperties and the stored session, and the stored
        // token must match the reply token.
        assertEquals(uid, session().getString("wa_sdk_login_wa_sdk_user_id", ""));
        assertEquals(reply.getString("token"), session().getString("wa_sdk_login_wa_token", ""));
        assertEquals("GUEST", session().getString("wa_sdk_login_platform", ""));
        // One guest login must yield exactly one ghw_login event and one
        // ghw_initiated_platform_login event.
        assertEquals(1, CoreRoutes.events("ghw_login").size());
        assertEquals(1, CoreRoutes.events("ghw_initiated_platform_login").size());
    }

    @Test
    public void loginAfterARestartUsesTheCachedPlatform() throws Exception {
        String uid = loginAsGuest(Host.launch()).getString("uid");

        // After a restart, Login must skip the dialog because of the platform cached by the
        // earlier login, and must return the same uid.
        UnityPlayerActivity activity = Host.restart();
        activity.Login("x");
        Host.settle();

        assertNull(Host.find("wa_sdk_gv_login_form"));
        assertEquals(uid, lastReply().getString("uid"));
        assertEquals(uid, WASdkProperties.getInstance().getUserId());
    }

    @Test
    public void cancellingTheDialogTellsUnity() {
        UnityPlayerActivity activity = Host.launch();
        activity.Login("x");
        Host.settle();

        // Backing out of the open dialog must leave REPLY plus onCancel as the last message, not
        // JSON.
        Host.back();

        assertEquals(REPLY + "onCancel", Host.messages().get(Host.messages().size() - 1));
    }

    @Test
    public void changeAccountLogsOutAndShowsTheDialog() throws Exception {
        UnityPlayerActivity activity = Host.launch();
        String uid = loginAsGuest(activity).getString("uid");

        activity.ChangeAcc("x");
        Host.settle();

        assertNotNull(Host.find("wa_sdk_gv_login_form"));
        // "-1" is the user id expected once the account is dropped.
        assertEquals("-1", WASdkProperties.getInstance().getUserId());
        // ChangeAcc clears the cached type, which is why the dialog appears instead of an
        // automatic login. Picking GUEST again returns the earlier uid.
        assertEquals("", session().getString("wa_sdk_login_cached_type", ""));
        Host.click("GUEST");
        assertEquals(uid, lastReply().getString("uid"));
    }

    @Test
    public void logoutResetsTheSessionAndTellsObservers() throws Exception {
        UnityPlayerActivity activity = Host.launch();
        loginAsGuest(activity);
        List<String> heard = observe();

        activity.Logout();
        Host.settle();

        assertEquals("-1", WASdkProperties.getInstance().getUserId());
        assertEquals("", session().getString("wa_sdk_login_wa_token", ""));
        // Unlike ChangeAcc, Logout clears the token but keeps the cached type GUEST.
        assertEquals("GUEST", session().getString("wa_sdk_login_cached_type", ""));
        assertEquals("[logout]", heard.toString());
    }

    @Test
    public void clearLoginCacheForgetsOnlyTheLastPlatform() throws Exception {
        UnityPlayerActivity activity = Host.launch();
        String uid = loginAsGuest(activity).getString("uid");

        activity.ClearLoginCache();
        Host.settle();

        assertEquals("", session().getString("wa_sdk_login_cached_type", ""));
        // Only the cached type is cleared; the stored user id stays.
        assertEquals(uid, session().getString("wa_sdk_login_wa_sdk_user_id", ""));
    }

    @Test
    public void proxyLoginAndSwitchLogInTheDeviceGuest() {
        UnityPlayerActivity activity = Host.launch();
        List<String> heard = observe();
        // Flow type 2 is expected to reach /v12/init.do as bindType "2".
        WAUserProxy.setLoginFlowType(2);

        WAUserProxy.login(activity, "WINGA", record(heard), "");
        Host.settle();
        WAUserProxy.switchAccount(activity, "WINGA", record(heard));
        Host.settle();
        WAUserProxy.login(activity, "FACEBOOK", record(heard), "");

        assertEquals("2", Backend.received("/v12/init.do").get(0).params.get("bindType"));
        // Expected trace: the first WINGA login gives success 10001 marked first, and the observer
        // hears login 200. The switch gives logout, then success 10001 without "first", then login
        // 200. The FACEBOOK login fails with -102 and the observer hears nothing for it.
        assertEquals("[success 10001 first, login 200, logout, success 10001, login 200, error -102]", heard.toString());
        assertTrue(WAUserProxy.isAvailable("WINGA"));
        assertEquals("GOOGLE", WAUserProxy.getCurrChannel());
    }

    @Test
    public void onlyPlatformsWithAUserComponentAreOffered() {
        UnityPlayerActivity activity = Host.launch();
        activity.Login("x");
        Host.settle();
        Host.click("wa_sdk_tv_privacy_agree");

        GridView grid = (GridView) Host.find("wa_sdk_gv_login_form");
        // The backend lists three login ways but the grid holds two; the way without a user
        // component is left out.
        assertEquals(3, Backend.data("loginWays").getAsJsonArray("data").size());
        assertEquals(2, grid.getAdapter().getCount());
        assertNotNull(Host.find("GUEST"));
        assertNotNull(Host.find("GOOGLE"));
    }

    @Test
    public void guestCanOnlyBeChosenAfterAgreeingToThePrivacyPolicy() {
        UnityPlayerActivity activity = Host.launch();
        activity.Login("x");
        Host.settle();

        // After a reject, GUEST sends nothing to /v12/init.do and a toast asks for agreement.
        // Ticking cb_privacy is enough for the next GUEST click to send exactly one init request.
        Host.click("wa_sdk_tv_privacy_reject");
        Host.click("GUEST");
        assertTrue(Backend.received("/v12/init.do").isEmpty());
        assertEquals(activity.getString(com.wa.sdk.wa.R.string.please_agree_to_the_privacy_policy_first), ShadowToast.getTextOfLatestToast());

        Host.click("cb_privacy");
        Host.click("GUEST");
        assertEquals(1, Backend.received("/v12/init.do").size());
    }

    @Test
    public void theCachedPlatformIsUsedOnlyForAutoLogin() throws Exception {
        UnityPlayerActivity activity = Host.launch();
        loginAsGuest(activity);
        List<String> heard = new ArrayList<>();

        // With autoLogin false the dialog opens despite the cached GUEST, and back cancels it.
        // With true the cached platform logs in silently, which gives "[cancel, success 10001]".
        WAUserProxy.loginUI(activity, false, record(heard));
        Host.settle();
        assertNotNull(Host.find("wa_sdk_gv_login_form"));
        Host.back();
        WAUserProxy.loginUI(activity, true, record(heard));
        Host.settle();

        assertNull(Host.find("wa_sdk_gv_login_form"));
        assertEquals("[cancel, success 10001]", heard.toString());
    }

    @Test
    public void autoGuestLoginSwitchLogsInWithoutTheDialog() throws Exception {
        Host.launch();
        // The value is set after the first launch, and the restarted host starts with it; Login
        // must then sign in as GUEST with no dialog.
        Backend.data("onlineParameters").addProperty("autoGuestLogin", 0);
        UnityPlayerActivity activity = Host.restart();

        activity.Login("x");
        Host.settle();

        assertNull(Host.find("wa_sdk_gv_login_form"));
        assertEquals("GUEST", lastReply().getString("platform"));
    }

    @Test
    public void aServerErrorReachesUnityWithItsCode() throws Exception {
        UnityPlayerActivity activity = Host.launch();
        String uid = loginAsGuest(activity).getString("uid");
        // Changing the backend's stored token makes the next login fail its token check.
        UserRoutes.users.get(uid).token = "expired";

        activity.Login("x");
        Host.settle();

        // The second init request carries the cached uid. The failure reaches Unity as "code:4014"
        // and "message:Token invalid" lines rather than JSON, and 4014 is also recorded as
        // loginStatus.
        assertEquals(uid, Backend.received("/v12/init.do").get(1).params.get("userId"));
        assertEquals(REPLY + "code:4014\nmessage:Token invalid", Host.messages().get(Host.messages().size() - 1));
        assertEquals("4014", CoreRoutes.events("ghw_post_wing_login").get(0).getAsJsonObject("context").get("loginStatus").getAsString());
    }

    /** Login through the dialog: agree to the privacy policy and choose GUEST. */
    private static JSONObject loginAsGuest(UnityPlayerActivity activity) throws Exception {
        activity.Login("x");
        Host.settle();
        // Agreeing comes before GUEST; without it the guest choice is refused, as the privacy test
        // shows.
        assertTrue(Host.click("wa_sdk_tv_privacy_agree"));
        assertTrue(Host.click("GUEST"));
        return lastReply();
    }

    /**
     * Takes the newest Unity message and fails, quoting it, unless it is REPLY followed by a JSON
     * object; an error reply such as "code:4014" fails here.
     */
    private static JSONObject lastReply() throws Exception {
        String last = Host.messages().get(Host.messages().size() - 1);
        assertTrue(last, last.startsWith(REPLY + "{"));
        return new JSONObject(last.substring(REPLY.length()));
    }

    private static SharedPreferences session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("wa_sdk_login_config", Context.MODE_PRIVATE);
    }

    /**
     * Registers on the WINGA user component, so the list fills with login results and logouts that
     * happen after this call.
     */
    private static List<String> observe() {
        List<String> heard = new ArrayList<>();
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        user.registerUserObserver(new WAUserObserver() {
            @Override
            public void onLoginResult(int code, String msg, WALoginResult result) {
                heard.add("login " + code);
            }

            @Override
            public void onLogout() {
                heard.add("logout");
            }
        });
        return heard;
    }

    /**
     * Writes each outcome to the shared list. A success adds the user id and " first" when
     * isFirstLogin, so a first login of 10001 reads "success 10001 first".
     */
    private static WACallback<WALoginResult> record(List<String> heard) {
        return new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String msg, WALoginResult result) {
                heard.add("success " + result.getUserId() + (result.isFirstLogin() ? " first" : ""));
            }

            @Override
            public void onError(int code, String msg, WALoginResult result, Throwable throwable) {
                heard.add("error " + code);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        };
    }
}
