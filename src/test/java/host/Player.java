package host;

import com.quaririo.rtx.UnityPlayerActivity;

/** What a player does in the tests before the job under test: logs in as the device's guest. */
public final class Player {

    private Player() {
    }

    public static void loginAsGuest(UnityPlayerActivity activity) {
        activity.Login("x");
        Host.settle();
        Host.click("wa_sdk_tv_privacy_agree");
        Host.click("GUEST");
    }
}
