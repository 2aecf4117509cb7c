/*
 * Exercises real-name verification through WAUserProxy: whether it can be opened, checks on the
 * form, submissions to the verification path of the local Backend, refusals counting down to a
 * frozen state, and the login-time check dialog. The manager is opened only after the login()
 * helper has logged in, and submit() fills and sends the form in one step. Outcomes reach heard
 * through record() and are compared as strings.
 */
package com.wa.sdk.wa.user.cn.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.quaririo.rtx.UnityPlayerActivity;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.china.CNUserDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import host.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest {

    /**
     * Every form submission posts here, so counting the requests received on this path shows
     * whether the form reached the server.
     */
    private static final String PATH = "/v3/real_name_authentication.do";

    private final List<String> heard = new ArrayList<>();

    @Test
    public void verificationThroughTheProxyStoresWhatTheServerKeeps() {
        UnityPlayerActivity activity = Host.launch();
        // Verification is not offered before login, is offered after it, and is expected to stop
        // being offered once verification has succeeded.
        assertFalse(WAUserProxy.canOpenRealNameAuth(activity));
        login(activity);
        assertTrue(WAUserProxy.canOpenRealNameAuth(activity));

        submit(activity, "张三", "110105201501010017");

        // The submitted ID number carries the birth date 2015-01-01 (digits 7 to 14 of the
        // 18-digit resident ID), so the expected age is the whole years since then.
        int age = Period.between(LocalDate.of(2015, 1, 1), LocalDate.now()).getYears();
        assertEquals("[success 200 1 " + age + "]", heard.toString());
        // -1 is the default returned when the key is absent, so this fails if the verification
        // result was not stored.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("wa_sdk_login_config", Context.MODE_PRIVATE).getInt("sp_key_game_addiction", -1));
        assertFalse(WAUserProxy.canOpenRealNameAuth(activity));
        WAUserProxy.logout();
        login(activity);
        WAUserProxy.queryUserCertificationInfo(activity, "WINGA", record());
        // Index 0 holds the submission's success; the query after logging out and in again must
        // report the same status and age.
        assertEquals("success 200 1 " + age, heard.get(1));
        assertFalse(WAUserProxy.canOpenRealNameAuth(activity));
    }

    @Test
    public void theFormIsCheckedBeforeSubmittingAndBackCancels() {
        UnityPlayerActivity activity = login(Host.launch());
        WAUserProxy.openRealNameAuthManager(activity, record());
        Host.settle();
        // Opened from the manager, the form offers no next-time button.
        assertNull(Host.find("btn_real_name_auth_next_time"));

        // A Latin-letter name is expected to be refused with the name hint toast; the Chinese name
        // typed next passes that check.
        Host.type("et_real_name_auth_id_name", "Zhang San");
        Host.click("btn_real_name_auth_submit_auth");
        assertEquals(activity.getString(R.string.wa_sdk_id_card_name_hint), ShadowToast.getTextOfLatestToast());
        Host.type("et_real_name_auth_id_name", "张三");
        // This ID number has 16 digits, so it is refused locally and PATH stays empty.
        Host.type("et_real_name_auth_id_no", "1101052015010100");
        Host.click("btn_real_name_auth_submit_auth");
        assertEquals(activity.getString(R.string.wa_sdk_id_card_number_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.received(PATH).isEmpty());

        Host.back();
        assertEquals("[cancel]", heard.toString());
    }

    @Test
    public void refusedSubmissionsCountDownToTheFrozenState() {
        UnityPlayerActivity activity = login(Host.launch());
        String tries = activity.getString(R.string.wa_sdk_real_name_error_remain_failure_times);
        // Keeps only the text before the first placeholder, so startsWith holds whatever value is
        // filled into the frozen message.
        String frozen = activity.getString(R.string.wa_sdk_real_name_error_frozen_auth).split("%s")[0];

        // Five refused submissions: the first four must end with the remaining-tries text for 4,
        // 3, 2 and 1, and the fifth must start with the frozen text.
        for (int left = 4; left >= 0; left--) {
            // This ID differs from the accepted one only in its last digit, and the test expects
            // every submission of it to be refused.
            submit(activity, "张三", "110105201501010018");
            String shown = ((TextView) Host.find("tv_real_name_auth_error_msg")).getText().toString();
            assertTrue(shown, left > 0 ? shown.endsWith(String.format(tries, left)) : shown.startsWith(frozen));
            Host.click("btn_real_name_auth_error_confirm");
        }
        // After restart and login, opening the manager is expected to show the frozen message at
        // once without a sixth request.
        activity = login(Host.restart());
        WAUserProxy.openRealNameAuthManager(activity, record());
        Host.settle();

        assertTrue(((TextView) Host.find("tv_real_name_auth_error_msg")).getText().toString().startsWith(frozen));
        assertEquals(5, Backend.received(PATH).size());
        // One cancel is expected for each confirmed error dialog; none comes yet from the manager
        // opened after the restart.
        assertEquals("[cancel, cancel, cancel, cancel, cancel]", heard.toString());
    }

    @Test
    public void aLoginCheckMayBePutOffOnlyBelowTheForcedLevel() {
        UnityPlayerActivity activity = Host.launch();
        // With level 1 the dialog offers next time, which finishes it with RESULT_NEXT_TIME.
        Activity dialog = openLoginCheck(activity, 1);
        Host.click("btn_real_name_auth_next_time");
        assertEquals(CNUserDialogActivity.RESULT_NEXT_TIME, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());

        dialog = openLoginCheck(activity, 2);
        assertNull(Host.find("btn_real_name_auth_next_time"));
        // With level 2 there is no next-time button, and back pressed while the ID field has focus
        // must leave the dialog on top.
        Host.find("et_real_name_auth_id_no").requestFocus();
        Host.back();
        assertSame(dialog, Host.top());
    }

    private Activity openLoginCheck(UnityPlayerActivity activity, int level) {
        // The level under test goes in extra_real_name_type_2; the dialog is started for a result
        // so that its result code can be read.
        activity.startActivityForResult(new Intent(activity, CNUserDialogActivity.class)
                .putExtra("extra_dialog_type", 2)
                .putExtra("extra_real_name_type_1", 1)
                .putExtra("extra_real_name_type_2", level), 1);
        Host.settle();
        return Host.top();
    }

    private static UnityPlayerActivity login(UnityPlayerActivity activity) {
        // The login result is not recorded here; the same activity is returned so that calls can
        // be chained, as in login(Host.launch()).
        WAUserProxy.login(activity, "WINGA", null, "");
        Host.settle();
        return activity;
    }

    /**
     * Opens a new manager with a fresh record() callback on each call, which is why every refused
     * submission in the countdown test adds its own cancel.
     */
    private void submit(UnityPlayerActivity activity, String name, String idNo) {
        WAUserProxy.openRealNameAuthManager(activity, record());
        Host.settle();
        Host.type("et_real_name_auth_id_name", name);
        Host.type("et_real_name_auth_id_no", idNo);
        Host.click("btn_real_name_auth_submit_auth");
    }

    /**
     * Records "success <code> <realNameStatus> <age>", "error <code>" or "cancel" in heard.
     */
    private WACallback<WACertificationInfo> record() {
        return new WACallback<WACertificationInfo>() {
            @Override
            public void onSuccess(int code, String msg, WACertificationInfo info) {
                heard.add("success " + code + " " + info.getUserRealNameStatus() + " " + info.getAge());
            }

            @Override
            public void onError(int code, String msg, WACertificationInfo info, Throwable t) {
                heard.add("error " + code);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        };
    }
}
