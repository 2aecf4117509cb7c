/*
 * Drives the China account screens (switch manager, account center, mobile binding, password
 * change) through WAUserProxy under Robolectric, clicking and typing into views that Host looks up
 * by resource id name. Each test opens a screen and calls Host.settle before touching its views.
 * Callback outcomes are recorded as short strings in heard by the login() and account() callbacks.
 * The tests then compare heard.toString() with the expected sequence, check what the local Backend
 * received with Backend.received, and read toasts through ShadowToast.
 */
package com.wa.sdk.wa.user.cn.account;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaririo.rtx.UnityPlayerActivity;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.Backend;
import host.CnAccountRoutes;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time; assertions
     * read it through ArrayList.toString, e.g. "[success 10001 WINGA]".
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void switchManagerSignsInWithAMobileAndItsCode() {
        Host.launch();

        WAUserProxy.openAccountSwitchManager(Host.top(), login());
        Host.settle();
        signInWithCode("13800000001");

        // Exactly one success is expected, and the sign-in request must carry the typed mobile as
        // userName.
        assertEquals("[success 10001 WINGA]", heard.toString());
        assertEquals("13800000001", Backend.received("/v5/sign_in.do").get(0).params.get("userName"));
        assertEquals("Welcome back, 13800000001", text("tv_login_success_message"));
    }

    @Test
    public void switchManagerBackCancels() {
        Host.launch();
        WAUserProxy.openAccountSwitchManager(Host.top(), login());
        Host.settle();

        // Leaving the switch manager with back is expected to reach onCancel and nothing else.
        Host.back();

        assertEquals("[cancel]", heard.toString());
    }

    @Test
    public void aGuestBindsAMobileAfterLoginAndThenSignsInWithItsPassword() {
        Host.launch();
        // Backend.data returns a cached JsonObject, so this property stays in what later reads see
        // until Backend.reset clears the cache; it is set before Host.restart so the relaunched
        // SDK can read it.
        Backend.data("onlineParameters").addProperty("guestLoginBindAlert", 1);
        Host.restart();
        WAUserProxy.openAccountSwitchManager(Host.top(), login());
        Host.settle();

        // The first expected callback is a GUEST success, so this first entry of the login box is
        // the one that signs in as guest.
        Host.click("ll_account_change_box/0");
        Host.click("tv_bind_mobile_do_bind");
        Host.type("et_bind_mobile_user_name", "13800000002");
        Host.click("btn_bind_mobile_get_verification_code");
        Host.type("et_bind_mobile_verification_code", CnAccountRoutes.code("13800000002"));
        Host.type("et_bind_mobile_pwd", "abc123");
        Host.click("btn_bind_mobile_confirm");
        // The switch manager is opened a second time, now to sign in with the bound mobile and the
        // password set during binding.
        WAUserProxy.openAccountSwitchManager(Host.top(), login());
        Host.settle();
        Host.click("btn_account_change_change_phone_type");
        Host.type("edt_account_change_mobile", "13800000002");
        Host.type("edt_account_change_pwd", "abc123");
        Host.click("btn_account_change_submit");

        // Both callbacks carry user id 10001, so signing in with the bound mobile is expected to
        // reach the same user as the guest it was bound to.
        assertEquals("[success 10001 GUEST, success 10001 WINGA]", heard.toString());
    }

    @Test
    public void changingThePasswordChecksItAndLogsIn() {
        Host.launch();
        WAUserProxy.openAccountSwitchManager(Host.top(), login());
        Host.settle();
        // Signs in with a code first so that the mobile has an account whose password can then be
        // changed.
        signInWithCode("13800000003");
        WAUserProxy.openAccountSwitchManager(Host.top(), login());
        Host.settle();
        Host.click("btn_account_change_change_phone_type");
        Host.click("btn_account_change_change_pwd");
        Host.type("et_find_or_update_pwd_mobile", "13800000003");
        Host.click("btn_find_or_update_pwd_get_verification_code");
        Host.type("et_find_or_update_pwd_verification_code", CnAccountRoutes.code("13800000003"));
        Host.click("btn_find_or_update_pwd_next");

        // Both fields match here, yet the test expects "abcdef" to be refused with the
        // right-password toast.
        assertToast(R.string.wa_sdk_please_enter_right_psw, "abcdef", "abcdef");
        assertToast(R.string.wa_sdk_password_is_diff, "abc123", "abc124");
        // Only the confirm field is retyped: the new-password field still holds "abc123" from the
        // previous assertToast call.
        Host.type("et_set_pwd_confirm", "abc123");
        Host.click("btn_set_pwd_submit");

        assertEquals("[success 10001 WINGA, success 10001 WINGA]", heard.toString());
        // Two successes are expected: the first sign-in and the login after the new password. The
        // two refused attempts send nothing, so update_pwd.do is received only once.
        assertEquals(1, Backend.received("/v4/update_pwd.do").size());
    }

    @Test
    public void accountCenterBindsAMobileAndSwitchesToIt() {
        UnityPlayerActivity activity = Host.launch();
        // The expected sequence starts with "success 10001 GUEST", so this login is taken to
        // report a guest user even though WINGA is passed.
        WAUserProxy.login(activity, "WINGA", login(), "");
        Host.settle();
        WAUserProxy.openAccountCenter(activity, account());
        Host.settle();

        Host.click("btn_account_center_account_change");
        // The account-change screen opened from the center is expected to offer a go-bind button;
        // back then returns to the center.
        assertNotNull(Host.find("btn_account_change_go_bind"));
        Host.back();
        Host.click("btn_account_center_account_bind");
        Host.type("et_cn_account_bind_mobile", "13800000004");
        Host.click("btn_cn_account_bind_get_verification_code");
        Host.type("edt_cn_account_bind_verification_code", CnAccountRoutes.code("13800000004"));
        Host.click("btn_cn_account_bind_submit");
        Host.click("ibtn_cn_user_titlebar_back");
        // The second row of the bound list shows the mobile masked: "13800000004" keeps its first
        // three and last four digits, which gives "138****0004".
        assertEquals("138****0004", ((TextView) Host.find("ll_account_center_binded_list/1")).getText().toString());
        Host.click("btn_account_center_account_change");
        signInWithCode("13800000004");

        // Binding and switching from the account center are reported through account(), not
        // login(), which is why they appear as "bound" and "changed".
        assertEquals("[success 10001 GUEST, bound true WINGA, changed 10001 WINGA]", heard.toString());
        assertEquals("Welcome back, 13800000004", text("tv_login_success_message"));
    }

    @Test
    public void switchAndBindAreOfferedAsTheOnlineParametersSay() {
        Host.launch();
        assertTrue(WAUserProxy.canOpenAccountSwitch());
        assertTrue(WAUserProxy.canOpenAccountManager());

        // Both checks were true with the data file's parameters; setting each flag to 0 before
        // restart is expected to turn both off.
        Backend.data("onlineParameters").addProperty("enableChangeAccount", 0);
        Backend.data("onlineParameters").addProperty("enableBindAccount", 0);
        Host.restart();

        assertFalse(WAUserProxy.canOpenAccountSwitch());
        assertFalse(WAUserProxy.canOpenAccountManager());
    }

    @Test
    public void theSignInFormChecksWhatIsTyped() {
        Host.launch();
        WAUserProxy.openAccountSwitchManager(Host.top(), login());
        Host.settle();

        // Each step leaves out a different field, and the latest toast names the check that
        // failed: empty name, then a 7-digit mobile, then a missing code.
        Host.click("btn_account_change_submit");
        assertEquals(string(R.string.wa_sdk_user_name_is_empty), ShadowToast.getTextOfLatestToast());
        Host.type("edt_account_change_mobile", "1380000");
        Host.click("btn_account_change_get_verification_code");
        assertEquals(string(R.string.wa_sdk_please_enter_right_phone), ShadowToast.getTextOfLatestToast());
        Host.type("edt_account_change_mobile", "13800000005");
        Host.click("btn_account_change_submit");
        assertEquals(string(R.string.wa_sdk_validate_code_is_empty), ShadowToast.getTextOfLatestToast());
        // A wrong code does reach the server, since sign_in.do is received once. The failure is
        // shown as a toast only: no callback is recorded and the form stays open.
        Host.type("edt_account_change_verification_code", "000000");
        Host.click("btn_account_change_submit");

        assertEquals(string(R.string.wa_sdk_login_faild), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Backend.received("/v5/sign_in.do").size());
        assertTrue(heard.isEmpty());
        assertNotNull(Host.find("edt_account_change_mobile"));
    }

    @Test
    public void qqHasNoComponentAndEndsInTheNotSupportedAnswer() {
        Host.launch();
        // A QQ entry is appended to the login ways before restart, so it shows up as the second
        // box entry.
        JsonObject qq = new JsonObject();
        qq.addProperty("platform", "QQ");
        Backend.data("loginWays").getAsJsonArray("data").add(qq);
        Host.restart();
        WAUserProxy.openAccountSwitchManager(Host.top(), login());
        Host.settle();

        Host.click("ll_account_change_box/1");

        // Choosing it is expected to end in the login-failed toast with no callback and no init.do
        // request.
        assertEquals(string(R.string.wa_sdk_login_faild), ShadowToast.getTextOfLatestToast());
        assertTrue(heard.isEmpty());
        assertTrue(Backend.received("/v12/init.do").isEmpty());
    }

    @Test
    public void theResendCountdownBlocksASecondCode() {
        Host.launch();
        WAUserProxy.openAccountSwitchManager(Host.top(), login());
        Host.settle();
        Host.type("edt_account_change_mobile", "13800000006");

        Host.click("btn_account_change_get_verification_code");
        Host.click("btn_account_change_get_verification_code");
        ((TextView) Host.find("edt_account_change_mobile")).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        Host.settle();
        assertEquals(1, Backend.received("/v3/send_validate_code.do").size());
        assertFalse(Host.find("btn_account_change_get_verification_code").isEnabled());

        // Advancing the main looper by 62 seconds runs the countdown out, and the next click is
        // expected to send a second request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        Host.click("btn_account_change_get_verification_code");
        assertEquals(2, Backend.received("/v3/send_validate_code.do").size());
    }

    /**
     * The order matters: the code can only be typed once it has been requested for that mobile,
     * and submit comes last.
     */
    private void signInWithCode(String mobile) {
        Host.type("edt_account_change_mobile", mobile);
        Host.click("btn_account_change_get_verification_code");
        Host.type("edt_account_change_verification_code", CnAccountRoutes.code(mobile));
        Host.click("btn_account_change_submit");
    }

    /**
     * Fills both password fields of the set-password screen, submits, and compares the latest
     * toast with the given string resource.
     */
    private static void assertToast(int message, String password, String confirm) {
        Host.type("et_set_pwd_new", password);
        Host.type("et_set_pwd_confirm", confirm);
        Host.click("btn_set_pwd_submit");
        assertEquals(string(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Resolves through the top activity so that the expected text matches the strings the screens
     * show.
     */
    private static String string(int resId) {
        return Host.top().getString(resId);
    }

    private static String text(String idName) {
        return ((TextView) Host.find(idName)).getText().toString();
    }

    /**
     * Records each login outcome as "success <userId> <platform>", "error <code>" or "cancel" in
     * heard.
     */
    private WACallback<WALoginResult> login() {
        return new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String msg, WALoginResult result) {
                heard.add("success " + result.getUserId() + " " + result.getPlatform());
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

    /**
     * Records account-center events as "changed", "bound <isBind> <platform>" or "real name
     * <code>"; the last is never expected in these tests.
     */
    private WAAccountCallback account() {
        return new WAAccountCallback() {
            @Override
            public void onLoginAccountChanged(WALoginResult result) {
                heard.add("changed " + result.getUserId() + " " + result.getPlatform());
            }

            @Override
            public void onBoundAccountChanged(boolean isBind, WABindResult result) {
                heard.add("bound " + isBind + " " + result.getPlatform());
            }

            @Override
            public void onRealNameAuthChanged(WAResult<WACertificationInfo> result) {
                heard.add("real name " + result.getCode());
            }
        };
    }
}
