/*
 * Exercises Google game services through WASocialProxy with the GOOGLE platform name. The first
 * test signs in and waits for it to settle, then unlocks and loads achievements and opens the
 * achievements screen. The second shows that unlock, increase and display calls made while not
 * signed in, including after signOutGame, fail with -605 and a reason in the message. Heard
 * callbacks keep each answer as text, so order and codes can be compared as one string.
 */
package com.wa.sdk.gg.social;

import com.google.android.gms.games.AchievementsActivity;
import com.google.android.gms.games.achievement.Achievement;
import com.quaririo.rtx.UnityPlayerActivity;
import com.wa.sdk.gg.Heard;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoogleGameTest {

    @Test
    public void signInThenUnlockAnAchievement() {
        UnityPlayerActivity activity = Host.launch();
        Heard<WAPlayer> player = new Heard<>();
        Heard<WAUpdateAchievementResult> unlock = new Heard<>();
        Heard<WALoadAchievementResult> load = new Heard<>();

        WASocialProxy.signInGame(activity, "GOOGLE", player);
        // The settle has to come before the achievement calls, since calls made before sign-in
        // completes are refused.
        Host.settle();
        WASocialProxy.unlockAchievement(activity, "GOOGLE", "achievement_first_victory", unlock);
        WASocialProxy.loadAchievements(activity, "GOOGLE", true, load);

        assertEquals("RTX Player", player.result.getDisplayName());
        assertEquals(1, player.result.getLevelInfo().getCurrentLevel().getLevelNumber());
        assertEquals("[success 200]", unlock.calls.toString());
        assertEquals("achievement_first_victory", unlock.result.getAchievementId());
        assertEquals(Achievement.STATE_UNLOCKED, load.result.getAchievement(0).getState());
        assertEquals(Achievement.STATE_HIDDEN, load.result.getAchievement(2).getState());
        // displayAchievement answers 200 at once, but the achievements screen is only the top
        // activity after the following settle.
        assertEquals(200, WASocialProxy.displayAchievement(activity, "GOOGLE"));
        Host.settle();
        assertTrue(Host.top() instanceof AchievementsActivity);
    }

    @Test
    public void callsOutsideASignInAreRefused() {
        UnityPlayerActivity activity = Host.launch();
        Heard<WAUpdateAchievementResult> unlock = new Heard<>();

        WASocialProxy.unlockAchievement(activity, "GOOGLE", "achievement_first_victory", unlock);
        // -605 is the not-signed-in code, the same code the callbacks receive below.
        assertEquals(-605, WASocialProxy.displayAchievement(activity, "GOOGLE"));
        WASocialProxy.signInGame(activity, "GOOGLE", new Heard<>());
        Host.settle();
        assertTrue(WASocialProxy.isGameSignedIn(activity, "GOOGLE"));
        // Signing out right after a successful sign-in makes isGameSignedIn false again and sends
        // the next achievement call back to the -605 path.
        WASocialProxy.signOutGame("GOOGLE");
        WASocialProxy.increaseAchievement(activity, "GOOGLE", "achievement_veteran", 3, unlock);

        assertFalse(WASocialProxy.isGameSignedIn(activity, "GOOGLE"));
        // The unlock callback is reused, so it records both refusals in call order: the unlock
        // before sign-in, then the increase after sign-out.
        assertEquals("[error -605 unlock achievement failed: not login google game service!, "
                + "error -605 Increase achievement failed: not login google game service!]", unlock.calls.toString());
    }
}
