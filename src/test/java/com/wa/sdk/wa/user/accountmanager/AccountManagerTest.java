/*
 * Robolectric tests of the account manager: the WAAccountActivity screen opened by
 * AccountManagement or openAccountManager, and the WAUserProxy calls that bind, query, unbind and
 * create accounts. Google sign-in goes through the imported GoogleSignIn, whose
 * withholdNextIdToken and getLastSignedInAccount let tests steer the sign-in and read the Google
 * id. Results are collected in Heard objects, read through calls, result and last(), or in string
 * lists filled by accountCallback and bindCallback. Backend request counts show whether a step
 * reached the server.
 */
package com.wa.sdk.wa.user.accountmanager;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.quaririo.rtx.UnityPlayerActivity;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.Heard;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Backend;
import host.Host;
import host.UserRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /**
     * Message Unity gets when the account manager changes the logged-in account; both create and
     * switch must end with it.
     */
    private static final String CHANGED = "SDKHandleReply.HandleAccountManagementChangeAcct 1";

    @Test
    public void accountManagementCreatesANewAccountAndUnityHearsIt() {
        UnityPlayerActivity activity = Host.launch();
        String guest = login(activity, "WINGA");

        activity.AccountManagement();
        Host.settle();
        assertTrue(Host.top() instanceof WAAccountActivity);
        // A WINGA guest has a single bind row, for GOOGLE, shown as unbound.
        assertEquals(1, ((ListView) Host.find("wa_sdk_lv_account_list")).getCount());
        assertEquals("GOOGLE: ", text("wa_sdk_tv_item_bind_account_label"));
        assertEquals(string(R.string.wa_sdk_account_unbound), text("wa_sdk_tv_item_bind_account_id"));
        Host.click("wa_sdk_btn_account_create");
        assertEquals(string(R.string.wa_sdk_warning_new_account), text("wa_sdk_tv_message_dialog_message"));
        // Create asks for confirmation first. Only the positive button makes a new user, whose
        // token then replaces the stored session token, and the game activity is left on top.
        Host.click("wa_sdk_btn_message_dialog_positive");

        String user = WASdkProperties.getInstance().getUserId();
        assertNotEquals(guest, user);
        assertEquals(UserRoutes.users.get(user).token, RuntimeEnvironment.getApplication()
                .getSharedPreferences("wa_sdk_login_config", Context.MODE_PRIVATE).getString("wa_sdk_login_wa_token", ""));
        assertEquals(CHANGED, lastMessage());
        assertSame(activity, Host.top());
    }

    @Test
    public void bindThenUnbindInTheAccountManagerTellsTheGame() {
        UnityPlayerActivity activity = Host.launch();
        login(activity, "WINGA");
        List<String> heard = new ArrayList<>();
        WAUserProxy.openAccountManager(activity, accountCallback(heard));
        Host.settle();

        // The same button first binds; once its label reads unbind, the next click unbinds.
        Host.click("wa_sdk_btn_facebook_bind");
        String puserId = GoogleSignIn.getLastSignedInAccount(activity).getId();
        // The row shows a masked id rather than puserId itself.
        assertEquals("117****0042", text("wa_sdk_tv_item_bind_account_id"));
        assertEquals(string(R.string.wa_sdk_unbind), text("wa_sdk_btn_facebook_bind"));
        Host.click("wa_sdk_btn_facebook_bind");
        // Unbinding the only bound account shows the last-account warning, and the positive button
        // confirms it. The callback hears "bound true", then "bound false", and disbind receives
        // the Google id as pUserId.
        assertEquals(string(R.string.wa_sdk_warning_last_account), text("wa_sdk_tv_message_dialog_message"));
        Host.click("wa_sdk_btn_message_dialog_positive");

        assertEquals("[bound true 200 GOOGLE " + puserId + ", bound false 200 GOOGLE " + puserId + "]", heard.toString());
        assertEquals(puserId, Backend.received("/v2/disbind.do").get(0).params.get("pUserId"));
        assertEquals(string(R.string.wa_sdk_account_unbound), text("wa_sdk_tv_item_bind_account_id"));
    }

    @Test
    public void switchAccountLogsInWithTheChosenWay() {
        UnityPlayerActivity activity = Host.launch();
        login(activity, "WINGA");
        activity.AccountManagement();
        Host.settle();

        Host.click("wa_sdk_btn_account_switch");
        // The switch list offers two ways; choosing GOOGLE logs in a user whose backend platform
        // is GOOGLE.
        assertEquals(2, ((ListView) Host.find("wa_sdk_lv_change_account_list")).getCount());
        Host.click("GOOGLE");

        assertEquals("GOOGLE", UserRoutes.users.get(WASdkProperties.getInstance().getUserId()).platform);
        assertEquals(CHANGED, lastMessage());
        assertSame(activity, Host.top());
    }

    @Test
    public void theProxyCallsBindQueryUnbindAndCreate() {
        UnityPlayerActivity activity = Host.launch();
        String guest = login(activity, "WINGA");
        // A fresh WINGA login has nothing bound.
        assertFalse(WAUserProxy.isBoundPlatformAccount());

        List<String> bind = new ArrayList<>();
        WAUserProxy.bindingAccount(activity, "GOOGLE", "", bindCallback(bind));
        Host.settle();
        String puserId = GoogleSignIn.getLastSignedInAccount(activity).getId();
        Heard<WAAccountResult> query = new Heard<>();
        WAUserProxy.queryBoundAccount(query);
        Host.settle();
        Heard<WAResult> unbind = new Heard<>();
        WAUserProxy.unBindAccount("GOOGLE", puserId, unbind);
        Host.settle();
        Heard<WALoginResult> create = new Heard<>();
        WAUserProxy.createNewAccount(create);
        Host.settle();

        // bindingAccount first signs in with Google, then binds, then succeeds with the Google id.
        // Settling after each call lets the query see the binding, lets unbind remove it, and lets
        // createNewAccount make the new current user.
        assertEquals("[login GOOGLE, binding GOOGLE, success 200 " + puserId + "]", bind.toString());
        assertEquals(1, query.result.getAccounts().size());
        assertEquals(puserId, query.result.getAccounts().get(0).getPlatformUserId());
        assertEquals("[success 200]", unbind.calls.toString());
        assertEquals("[success 200]", create.calls.toString());
        assertNotEquals(guest, create.result.getUserId());
        assertEquals(create.result.getUserId(), WASdkProperties.getInstance().getUserId());
    }

    @Test
    public void aGoogleSignInWithoutAnIdTokenBindsNothing() {
        UnityPlayerActivity activity = Host.launch();
        login(activity, "WINGA");
        GoogleSignIn.withholdNextIdToken();

        List<String> bind = new ArrayList<>();
        WAUserProxy.bindingAccount(activity, "GOOGLE", "", bindCallback(bind));
        Host.settle();

        // Without an ID token, the sign-in step is reported but binding fails with 400, and no
        // request reaches BIND_ACCOUNT_PATH.
        assertEquals("[login GOOGLE, error 400 Binding account failed, loginAccount to account error:]", bind.toString());
        assertTrue(Backend.received(SdkConstants.BIND_ACCOUNT_PATH).isEmpty());
    }

    @Test
    public void theLastAccountCannotBeUnbound() {
        UnityPlayerActivity activity = Host.launch();
        // A user who logged in with GOOGLE has that as the only account. Both the screen and the
        // proxy refuse to unbind it, with -210 for the proxy, and no disbind request is sent.
        login(activity, "GOOGLE");
        activity.AccountManagement();
        Host.settle();

        Host.click("wa_sdk_btn_facebook_bind");
        assertEquals(string(R.string.wa_sdk_error_not_allow_unbind), text("wa_sdk_tv_message_dialog_message"));
        Heard<WAResult> unbind = new Heard<>();
        WAUserProxy.unBindAccount("GOOGLE", GoogleSignIn.getLastSignedInAccount(activity).getId(), unbind);
        Host.settle();

        assertEquals("error -210 Account not allow to unbind", unbind.last());
        assertTrue(Backend.received("/v2/disbind.do").isEmpty());
    }

    @Test
    public void anAccountOfAnotherUserIsNotBound() {
        UnityPlayerActivity activity = Host.launch();
        login(activity, "GOOGLE");
        // The Google account stays with the previous user, so binding it to the newly created user
        // shows the bound-to-other-user toast and the row stays unbound.
        WAUserProxy.createNewAccount(new Heard<>());
        Host.settle();
        activity.AccountManagement();
        Host.settle();

        Host.click("wa_sdk_btn_facebook_bind");

        assertEquals(string(R.string.wa_sdk_account_bound_other_user), ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.wa_sdk_account_unbound), text("wa_sdk_tv_item_bind_account_id"));
    }

    @Test
    public void anExpiredTokenIsRefreshedOnceAndTheQueryRepeated() {
        UnityPlayerActivity activity = Host.launch();
        String user = login(activity, "WINGA");
        // With the token expired, the first bind_list call fails and one refresh_token request
        // follows. The query is then repeated with the new token, so the callback still hears only
        // one success.
        UserRoutes.expire(user);

        Heard<WAAccountResult> query = new Heard<>();
        WAUserProxy.queryBoundAccount(query);
        Host.settle();

        assertEquals("[success 200]", query.calls.toString());
        assertEquals(2, Backend.received("/v3/bind_list.do").size());
        assertEquals(1, Backend.received("/v3/refresh_token.do").size());
        assertEquals(UserRoutes.users.get(user).token, Backend.received("/v3/bind_list.do").get(1).params.get("ghwToken"));
    }

    @Test
    public void createAndSwitchShowOnlyWhenTheOnlineParametersAllow() {
        Host.launch();
        // Both switches are set to 0 before the restart; the screen still opens, but without
        // create and switch buttons.
        Backend.data("onlineParameters").addProperty("enableNewAccount", 0);
        Backend.data("onlineParameters").addProperty("enableChangeAccount", 0);
        UnityPlayerActivity activity = Host.restart();
        login(activity, "WINGA");

        activity.AccountManagement();
        Host.settle();

        assertTrue(Host.top() instanceof WAAccountActivity);
        assertNull(Host.find("wa_sdk_btn_account_create"));
        assertNull(Host.find("wa_sdk_btn_account_switch"));
    }

    /** Logs in with the platform through the proxy; the user id. */
    private static String login(Activity activity, String platform) {
        Heard<WALoginResult> login = new Heard<>();
        WAUserProxy.login(activity, platform, login, "");
        Host.settle();
        // Fails the test unless the login reported exactly one success, with code 200.
        assertEquals("[success 200]", login.calls.toString());
        return login.result.getUserId();
    }

    /**
     * Turns each event into one string. Bound lines hold isBind, code, platform and platform user
     * id, so a bind then an unbind reads "bound true …, bound false …".
     */
    private static WAAccountCallback accountCallback(List<String> heard) {
        return new WAAccountCallback() {
            @Override
            public void onLoginAccountChanged(WALoginResult result) {
                heard.add("changed " + result.getUserId());
            }

            @Override
            public void onBoundAccountChanged(boolean isBind, WABindResult result) {
                heard.add("bound " + isBind + " " + result.getCode() + " " + result.getPlatform() + " " + result.getPlatformUserId());
            }

            @Override
            public void onRealNameAuthChanged(WAResult<WACertificationInfo> result) {
                heard.add("real name");
            }
        };
    }

    private static WABindCallback bindCallback(List<String> heard) {
        return new WABindCallback() {
            @Override
            public void onLoginAccount(String platform) {
                heard.add("login " + platform);
            }

            @Override
            public void onBindingAccount(String accessToken, String platform) {
                heard.add("binding " + platform);
            }

            @Override
            public void onSuccess(int code, String msg, WABindResult result) {
                heard.add("success " + code + " " + result.getPlatformUserId());
            }

            @Override
            public void onError(int code, String msg, WABindResult result, Throwable t) {
                heard.add("error " + code + " " + msg);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        };
    }

    private static String lastMessage() {
        return Host.messages().get(Host.messages().size() - 1);
    }

    private static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * Host.find returns null for a missing view, so calling this on an absent id throws instead of
     * returning text.
     */
    private static String text(String idName) {
        return ((TextView) Host.find(idName)).getText().toString();
    }
}
