/*
 * Robolectric tests of ShowUserCenterNoticeUI. On success, the user center view shows the account
 * stored in UserCenterRoutes and the texts from the userCenter backend data, and Unity gets three
 * log messages. On failure, three log messages carry the error code and message instead. login
 * signs in as WINGA through WAUserProxy with a callback that does nothing and returns the
 * resulting user id. assertError runs the call, checks the last three messages, and checks that no
 * user center view opened.
 */
package com.wa.sdk.wa.user;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.quaririo.rtx.UnityPlayerActivity;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import host.Backend;
import host.Host;
import host.UserCenterRoutes;
import host.UserRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Prefix of each log message to Unity; the expected lists append the message text to it.
     */
    private static final String LOG = "GameMain.LogTest ";
    /**
     * Account endpoint whose request count tells whether a call reached the server.
     */
    private static final String PATH = "/v2/game/create_winga_account.do";

    @Test
    public void showUserCenterNoticeUIShowsTheServerAccount() {
        UnityPlayerActivity activity = Host.launch();
        String uid = login(activity);
        // Message count before the call, so that only this call's messages are compared.
        int start = Host.messages().size();

        activity.ShowUserCenterNoticeUI();
        Host.settle();

        assertEquals(Arrays.asList(LOG + "Android GetUserCenterNotice", LOG + "GetUserCenterNotice Success",
                LOG + "Open UserCenterNoticeUI"), Host.messages().subList(start, Host.messages().size()));
        String[] account = UserCenterRoutes.accounts.get(uid);
        assertEquals(account[0], text("wa_sdk_tv_user_center_user_name"));
        assertEquals(account[1], text("wa_sdk_tv_user_center_password"));
        assertEquals(Backend.data("userCenter").get("userCenterInfo").getAsString(), text("wa_sdk_tv_user_center_info"));
        assertEquals(Backend.data("userCenter").get("rechargeCenterDomain").getAsString(), text("wa_sdk_tv_user_center_recharge_center"));
        assertNull(Host.find("wa_sdk_pb_user_center_loading"));

        // Opening the user center sets wa_sdk_payment_report_flag. Once it is set, idling the main
        // looper for 15 minutes must cause exactly one more order_list request.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("wa_sdk_config", Context.MODE_PRIVATE)
                .getBoolean("wa_sdk_payment_report_flag", false));
        int queries = Backend.received("/v2/pay/order_list.do").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        Host.settle();
        assertEquals(queries + 1, Backend.received("/v2/pay/order_list.do").size());

        Host.click("wa_sdk_ibtn_user_center_close");
        // Closing sends one last log message and removes the user name view.
        assertEquals(LOG + "窗口关闭", Host.messages().get(Host.messages().size() - 1));
        assertNull(Host.find("wa_sdk_tv_user_center_user_name"));
    }

    @Test
    public void notLoggedInAndServerErrorsReachUnity() {
        UnityPlayerActivity activity = Host.launch();
        // Before any login the error is -202 and no request is sent. With an expired token the
        // server answers 4014 after exactly one request.
        assertError(activity, -202, "Not login yet");
        assertTrue(Backend.received(PATH).isEmpty());

        UserRoutes.users.get(login(activity)).token = "expired";
        assertError(activity, 4014, "Token invalid");
        assertEquals(1, Backend.received(PATH).size());
    }

    @Test
    public void userCenterStatusOffIsError4059() {
        Host.launch();
        // Setting the value before the restart makes the restarted host start with
        // userCenterStatus 0. The call then fails with 4059, sends no request and leaves the
        // payment flag false.
        Backend.data("onlineParameters").addProperty("userCenterStatus", 0);
        UnityPlayerActivity activity = Host.restart();
        login(activity);

        assertError(activity, 4059, "User center close");
        assertTrue(Backend.received(PATH).isEmpty());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("wa_sdk_config", Context.MODE_PRIVATE)
                .getBoolean("wa_sdk_payment_report_flag", false));
    }

    private static void assertError(UnityPlayerActivity activity, int code, String msg) {
        activity.ShowUserCenterNoticeUI();
        Host.settle();
        List<String> heard = Host.messages();
        assertEquals(Arrays.asList(LOG + "GetUserCenterNotice Error", LOG + "GetUserCenterNotice ErrorCode = " + code,
                LOG + "GetUserCenterNotice ErrorMsg = " + msg), heard.subList(heard.size() - 3, heard.size()));
        assertNull(Host.find("wa_sdk_tv_user_center_user_name"));
    }

    /**
     * The callback ignores the outcome; the id is read from WASdkProperties once settle has run.
     */
    private static String login(UnityPlayerActivity activity) {
        WAUserProxy.login(activity, "WINGA", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String msg, WALoginResult result) {
            }

            @Override
            public void onError(int code, String msg, WALoginResult result, Throwable throwable) {
            }

            @Override
            public void onCancel() {
            }
        }, "");
        Host.settle();
        return WASdkProperties.getInstance().getUserId();
    }

    private static String text(String id) {
        return ((TextView) Host.find(id)).getText().toString();
    }
}
