/*
 * Robolectric tests of the Facebook invite rewards reached through WASocialProxy. They cover
 * recording an invite, rewarding the invitee's install, claiming an event reward, and the checks
 * made before any of these. Tests log in and enter a game through enterGame and stub Facebook with
 * AccessToken and GraphRequest app requests. They let queued work run with Host.settle, then
 * compare heard, the callback trace built by record(), with the requests the test backend
 * received. Two SharedPreferences files show what is kept on the device.
 */
package com.wa.sdk.fb.social.invite;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.quaririo.rtx.UnityPlayerActivity;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.social.WASocialProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import host.Backend;
import host.Host;
import host.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FbInviteRewardTest {

    /**
     * JUnit makes a new test-class instance for each test, so every test starts with an empty
     * trace.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void anInviteRecordedByTheInviterRewardsTheInviteesInstall() {
        UnityPlayerActivity activity = enterGame("g1");
        // The inviter, game user g1, records request req1 for two invitees.
        WASocialProxy.createInviteRecord("FACEBOOK", "req1", Arrays.asList("fb2", "fb3"), record());
        Host.settle();

        // The same device then plays as the invitee: game user g2, signed in to Facebook as fb2.
        activity.SetGameUserId("g2");
        AccessToken.setCurrentAccessToken(new AccessToken("fbtoken2", "fb2"));
        GraphRequest.addAppRequest("req1", "fb1", "fb2", "{\"actionType\":\"invite\"}");
        // This is a gift request from another sender. Only the invite-typed req1 is sent as
        // inviteIds below.
        GraphRequest.addAppRequest("req9", "fb4", "fb2", "{\"actionType\":\"gift\"}");
        WASocialProxy.inviteInstallReward(activity, "FACEBOOK", record());
        Host.settle();

        assertEquals("[success 200, success 200]", heard.toString());
        Map<String, String> created = Backend.received("/v2/create_invite.do").get(0).params;
        assertEquals("req1 fb2,fb3 g1 FACEBOOK", created.get("requestId") + " " + created.get("inviteeIds") + " " + created.get("gameUserId") + " " + created.get("platform"));
        Map<String, String> install = Backend.received("/v2/invite_install.do").get(0).params;
        assertEquals("fbtoken2 req1 g2", install.get("accessToken") + " " + install.get("inviteIds") + " " + install.get("inviteeGameUserId"));
        // After the install, the reward call is made without an event name, which is sent as the
        // text "null".
        assertEquals("null", Backend.received("/v2/invite_reward.do").get(0).params.get("eventName"));
        // A flag keyed by platform and Facebook user records that this install reward was sent.
        assertTrue(config().getBoolean("wa_invite_reward_already_FACEBOOK_fb2", false));
    }

    @Test
    public void anUnknownInviteIsRefusedAndARewardedInstallIsNotClaimedAgain() {
        UnityPlayerActivity activity = enterGame("g2");
        AccessToken.setCurrentAccessToken(new AccessToken("fbtoken2", "fb2"));
        GraphRequest.addAppRequest("req1", "fb1", "fb2", "{\"actionType\":\"invite\"}");

        // No record exists yet, so the server refuses req1.
        WASocialProxy.inviteInstallReward(activity, "FACEBOOK", record());
        Host.settle();
        WASocialProxy.createInviteRecord("FACEBOOK", "req1", Collections.singletonList("fb2"), record());
        Host.settle();
        WASocialProxy.inviteInstallReward(activity, "FACEBOOK", record());
        Host.settle();
        // The third claim is answered without the server: the callback gets no result, so record()
        // adds the message, and the install count stays at two.
        WASocialProxy.inviteInstallReward(activity, "FACEBOOK", record());
        Host.settle();

        assertEquals("[error 400 Unknown invite req1, success 200, success 200, success 200 Facebook invite install reward has been sent to server.]", heard.toString());
        assertEquals(2, Backend.received("/v2/invite_install.do").size());
    }

    @Test
    public void anEventRewardIsClaimedForTheGameUser() {
        enterGame("g1");

        WASocialProxy.inviteEventReward("FACEBOOK", "level_10", record());
        Host.settle();

        assertEquals("[success 200]", heard.toString());
        Map<String, String> claim = Backend.received("/v2/invite_reward.do").get(0).params;
        // The claim carries the event name, the game user and the server entered in enterGame.
        assertEquals("level_10 g1 12", claim.get("eventName") + " " + claim.get("inviteeGameUserId") + " " + claim.get("inviteeServerId"));
    }

    @Test
    public void aRefusedInviteRecordIsCachedAndSentAgainAMinuteLater() {
        enterGame("g1");

        WASocialProxy.createInviteRecord("FACEBOOK", "req1", Collections.emptyList(), record());
        Host.settle();
        // An empty invitee list is refused by the server with 400.
        assertEquals("[error 400 No invitees]", heard.toString());
        // The refused record is kept in the retry cache.
        assertEquals(1, cache().getAll().size());

        // Moving the main looper's clock forward one minute fires the retry, which sends the
        // record again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Host.settle();
        assertEquals(2, Backend.received("/v2/create_invite.do").size());
    }

    @Test
    public void rewardsNeedALoginAServerAndAGameUser() {
        UnityPlayerActivity activity = Host.launch();
        WASocialProxy.inviteEventReward("FACEBOOK", "level_10", record());
        Player.loginAsGuest(activity);
        WASocialProxy.createInviteRecord("FACEBOOK", "req1", Collections.singletonList("fb2"), record());
        activity.ChangeServer("12");
        activity.SetGameUserId("");
        WASocialProxy.inviteInstallReward(activity, "FACEBOOK", record());
        Host.settle();

        // The errors follow the order of the calls: no login, then no server, then an empty game
        // user id, which counts as not set.
        assertEquals("[error -202 Not loginAccount yet!, error -208 Not enter a server yet, error -212 Game user id not set yet]", heard.toString());
        // None of the refused calls reached the reward endpoint.
        assertTrue(Backend.received("/v2/invite_reward.do").isEmpty());
    }

    /** Starts the game, logs in as the device's guest and enters server 12 as the game user. */
    private static UnityPlayerActivity enterGame(String gameUserId) {
        UnityPlayerActivity activity = Host.launch();
        Player.loginAsGuest(activity);
        activity.ChangeServer("12");
        activity.SetGameUserId(gameUserId);
        return activity;
    }

    private WACallback<WAResult> record() {
        return new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult result) {
                // The message is added only when the result is null, which marks a reply that
                // carried no result.
                heard.add("success " + code + (result == null ? " " + msg : ""));
            }

            @Override
            public void onError(int code, String msg, WAResult result, Throwable throwable) {
                heard.add("error " + code + " " + msg);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        };
    }

    /**
     * The SDK's general settings file, where the reward-sent flag is kept.
     */
    private static android.content.SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("wa_sdk_config", Context.MODE_PRIVATE);
    }

    /**
     * Holds invite records that wait to be sent again.
     */
    private static android.content.SharedPreferences cache() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("wa_sdk_invite_reward_cache", Context.MODE_PRIVATE);
    }
}
