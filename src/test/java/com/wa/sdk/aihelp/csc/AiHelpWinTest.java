/*
 * Robolectric tests of the AIHelp customer-service window. Results are read back through fields
 * that the ELvaChatServiceSdk and AIHelpSupport test libraries record, among them the
 * ELvaChatServiceSdk.screens list. The isOpenKefu online parameter chooses what ShowAIHelpWin
 * opens. The tests change it in the test backend, then either fetch the parameters again or
 * restart the game before calling ShowAIHelpWin. Each test then checks the screen that opened, the
 * flags and ids passed with it, or the message sent to Unity.
 */
package com.wa.sdk.aihelp.csc;

import android.content.Intent;
import android.view.View;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.quaririo.rtx.UnityPlayerActivity;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.china.CNUserDialogActivity;

import net.aihelp.init.AIHelpSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import host.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AiHelpWinTest {

    private static String lastScreen() {
        // Throws when no screen has been recorded yet, so it is called only after something
        // opened.
        return ELvaChatServiceSdk.screens.get(ELvaChatServiceSdk.screens.size() - 1);
    }

    /** The server's switch becomes isOpenKefu, fetched again as the SDK does. */
    private static void switchTo(int isOpenKefu) {
        Backend.data("onlineParameters").addProperty("isOpenKefu", isOpenKefu);
        // With a null callback only the stored parameters matter; settling lets the fetch finish.
        WASdkOnlineParameter.getInstance().requestParameterAsync(null);
        Host.settle();
    }

    @Test
    public void startUpInitialisesAiHelpWithTheManifestSettings() {
        // Cleared first, so the asserts prove that launching set them.
        ELvaChatServiceSdk.appKey = null;
        AIHelpSupport.appKey = null;
        ELvaChatServiceSdk.name = null;

        Host.launch();

        assertEquals("rtx_aihelp_key", AIHelpSupport.appKey);
        assertEquals("rtx.aihelp.net", AIHelpSupport.domain);
        assertEquals("rtx_aihelp_app", AIHelpSupport.appId);
        assertEquals("rtx_aihelp_key", ELvaChatServiceSdk.appKey);
        assertEquals("rtx.aihelp.net", ELvaChatServiceSdk.domain);
        assertEquals("rtx_aihelp_app", ELvaChatServiceSdk.appId);
        // The chat's display name comes from the app_name resource of the top activity.
        assertEquals(Host.top().getString(com.wa.sdk.wa.R.string.app_name), ELvaChatServiceSdk.name);
    }

    @Test
    public void showAIHelpWinOpensTheChatWithLanguageUserAndMetadata() {
        UnityPlayerActivity activity = Host.launch();
        activity.ChangeServer("12");
        activity.SetGameUserId("g-7");

        // "cn" is passed on as zh_CN, and the second argument becomes showContactUs.
        activity.ShowAIHelpWin("cn", "1");
        Host.settle();

        // The reply sent to Unity has empty text after the method name.
        assertTrue(Host.messages().contains("SDKHandleReply.HandleWINGAIHelp "));
        assertEquals("showElva", lastScreen());
        assertEquals("zh_CN", ELvaChatServiceSdk.language);
        assertEquals("1", ELvaChatServiceSdk.showContactUs);
        assertEquals("g-7", ELvaChatServiceSdk.userId);
        assertEquals("12", ELvaChatServiceSdk.serverId);
        // The custom metadata map carries the device's WA client id.
        Map<?, ?> metadata = (Map<?, ?>) ELvaChatServiceSdk.config.get("WASDK-custom-metadata");
        assertEquals(WASdkProperties.getInstance().getClientId(), metadata.get("WAClientId"));
    }

    @Test
    public void showAIHelpWinWithTheSwitchOffTellsUnityAndOpensNothing() {
        Host.launch();
        Backend.data("onlineParameters").addProperty("isOpenKefu", 0);
        // Restarting makes the game read the switch value 0 from the backend.
        UnityPlayerActivity activity = Host.restart();
        // Counted before the call, so the assert below shows that nothing new opened.
        int shown = ELvaChatServiceSdk.screens.size();

        activity.ShowAIHelpWin("en", "1");
        Host.settle();

        // The whole message list is this one reply, which also names the language passed in.
        assertEquals("[SDKHandleReply.HandleWINGAIHelp 后台未开启AIHelp客服开关 language = en]", Host.messages().toString());
        assertEquals(shown, ELvaChatServiceSdk.screens.size());
    }

    @Test
    public void theSwitchChoosesTheScreenAndItsContactFlags() {
        UnityPlayerActivity activity = Host.launch();

        // There is no Host.settle after ShowAIHelpWin, so each screen is recorded during the call
        // itself.
        switchTo(2);
        activity.ShowAIHelpWin("en", "1");
        assertEquals("showConversation", lastScreen());
        // No user name is set, so the placeholder _unknown is sent.
        assertEquals("_unknown", ELvaChatServiceSdk.userName);

        switchTo(3);
        activity.ShowAIHelpWin("en", "0");
        // Value 3 opens the operation screen on tab 0, and the "0" argument becomes showContactUs
        // "0".
        assertEquals("showElvaOP tab=0", lastScreen());
        assertEquals("0", ELvaChatServiceSdk.showContactUs);

        switchTo(4);
        activity.ShowAIHelpWin("en", "0");
        assertEquals("showFAQs", lastScreen());
        // Value 4 shows the FAQs with the contact button flag set and no conversation flag.
        assertEquals("1", ELvaChatServiceSdk.config.get("showContactButtonFlag"));
        assertNull(ELvaChatServiceSdk.config.get("showConversationFlag"));

        switchTo(5);
        activity.ShowAIHelpWin("en", "1");
        assertEquals("showFAQs", lastScreen());
        // Value 5 asks the FAQs to go straight to a conversation. This test entered no server, so
        // the server id is the placeholder.
        assertEquals("1", ELvaChatServiceSdk.config.get("directConversation"));
        assertEquals("_unknown", ELvaChatServiceSdk.serverId);

        int shown = ELvaChatServiceSdk.screens.size();
        switchTo(6);
        activity.ShowAIHelpWin("en", "1");
        // Value 6 opens no screen.
        assertEquals(shown, ELvaChatServiceSdk.screens.size());
    }

    @Test
    public void theLoginWayScreensButtonOpensTheChat() {
        Host.launch();
        Backend.data("onlineParameters").addProperty("autoGuestLogin", 1);
        // The switch was set before the restart, so the restarted game reads it.
        UnityPlayerActivity activity = Host.restart();

        activity.startActivity(new Intent(activity, CNUserDialogActivity.class)
                .putExtra(CNUserDialogActivity.EXTRA_DIALOG_TYPE, CNUserDialogActivity.DIALOG_TYPE_LOGIN));
        Host.settle();
        // The login dialog shows the customer-service button. Host.find and Host.click take the
        // view's id name.
        assertEquals(View.VISIBLE, Host.find("ibtn_cn_user_customer_service").getVisibility());
        int shown = ELvaChatServiceSdk.screens.size();

        Host.click("ibtn_cn_user_customer_service");
        Host.settle();

        assertEquals(shown + 1, ELvaChatServiceSdk.screens.size());
        assertEquals("showElva", lastScreen());
        // Opened from this button, the chat gets showContactUs "0".
        assertEquals("0", ELvaChatServiceSdk.showContactUs);
    }
}
