/*
 * Forms the base class for social features: groups, sharing, friend requests and gifts, invites,
 * achievements and rank lists. Only onActivityResult is abstract. Every other method has an empty
 * body or returns a fixed value, so a subclass overrides just the features it supports. Results
 * travel through WACallback objects, and the default bodies never call them, so a caller of a
 * method that is not overridden receives no callback at all.
 */
package com.wa.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.social.model.WAFBGameRequestResult;
import com.wa.sdk.social.model.WAFBGraphObjectResult;
import com.wa.sdk.social.model.WAFriendsResult;
import com.wa.sdk.social.model.WAGiftingResult;
import com.wa.sdk.social.model.WAGroupResult;
import com.wa.sdk.social.model.WAInviteResult;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WARankResult;
import com.wa.sdk.social.model.WARequestSendResult;
import com.wa.sdk.social.model.WAShareContent;
import com.wa.sdk.social.model.WAShareResult;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

import java.util.Collection;
import java.util.List;

/**
 * A subclass must implement onActivityResult, which receives the same request code, result code
 * and Intent as an Activity's method of that name; every other method may be overridden
 * optionally.
 */
public abstract class WAISocial {
    /* -------------------- */
    /* ---------- All SDK ---------- */
    /* -------------------- */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /* -------------------- */
    /* ---------- Group Module ---------- */
    /* -------------------- */
    public void getCurrentUserGroup(Activity activity, String appId, WACallback<WAGroupResult> callback) {
    }

    /**
     * Accepts several group IDs in one call; the default ignores them and never invokes the
     * callback.
     */
    public void getGroupByGid(Activity activity, String[] gids, String appId, WACallback<WAGroupResult> callback) {
    }

    public void getCurrentAppLinkedGroup(Activity activity, String appId, WACallback<WAGroupResult> callback) {
    }

    /**
     * The membership answer arrives as a Boolean through the callback; by default the callback is
     * never called.
     */
    public void isCurrentUserGroupMember(Activity activity, String groupId, String appId, WACallback<Boolean> callback) {
    }

    public void joinGroup(Activity activity, String groupId, String appId, WACallback<WAResult> callback) {
    }

    /**
     * Takes no callback, so callers get no report back from this method, even when it is
     * overridden.
     */
    public void openGroupPage(Activity activity, String groupId, String pageType) {
    }

    /* -------------------- */
    /* --------- Share Module ---------- */
    /* -------------------- */

    public void share(Activity activity, WAShareContent shareContent, boolean autoFail, String packageName, WACallback<WAShareResult> callback) {
    }

    /**
     * Receives the Intent that started the activity; the default ignores it.
     */
    public void entryShareInit(Activity activity, Intent intent) {
    }

    /* -------------------- */
    /* ---------- FB Module  ---------- */
    /* -------------------- */

    public void inviteFriendUI(Activity activity, String titleLabel, WACallback<WARequestSendResult> callback) {
    }

    /**
     * This overload omits the action type, object ID and recipient list taken by the next one;
     * both defaults do nothing.
     */
    public void sendRequest(Activity activity, String message, String title, WACallback<WARequestSendResult> callback, String requestType) {
    }

    public void sendRequest(Activity activity, String message, String title, String actionType, String objectId, List<String> to, WACallback<WARequestSendResult> callback, String requestType) {
    }

    public void queryInvitableFriends(Activity activity, long offset, WACallback<WAFriendsResult> callback) {
    }

    public void signInGame(Activity activity, WACallback<WAPlayer> callback) {
    }

    /**
     * Returns false unless overridden, so a subclass without game sign-in always reports signed
     * out.
     */
    public boolean isGameSignedIn(Context context) {
        return false;
    }

    /**
     * Takes no callback, so the completion of sign-out cannot be observed through this base class.
     */
    public void signOutGame() {
    }

    public void queryFriends(Activity activity, WACallback<WAFriendsResult> callback) {
    }

    public void queryFBGraphObjects(Activity activity, String graphPath, WACallback<WAFBGraphObjectResult> callback) {
    }

    public void queryUserDetail(Activity activity, String scopeId, WACallback<String> callback) {
    }

    public void queryInitInfoIntent(Activity activity, WACallback<String> callback) {
    }

    public void createInviteRecord(String appId, Collection<String> UserIdList, WACallback<WAResult> callback) {
    }

    public void inviteEventReward(String appId, WACallback<WAResult> callback) {
    }

    public void appInvite(Activity activity, String title, String message, WACallback<WAResult> callback) {
    }

    public void inviteInstallReward(Activity activity, WACallback<WAResult> callback) {
    }

    /**
     * The gift methods share one argument shape (message, title, object ID, recipient list), and
     * their defaults never call back.
     */
    public void fbAskForGift(Activity activity, String message, String title, String objectId, List<String> to, WACallback<WAGiftingResult> callback) {
    }

    public void fbSendGift(Activity activity, String message, String title, String objectId, List<String> to, WACallback<WAGiftingResult> callback) {
    }

    public void fbQueryAskForGiftRequests(Activity activity, WACallback<WAFBGameRequestResult> callback) {
    }

    public void fbQueryReceivedGifts(Activity activity, WACallback<WAFBGameRequestResult> callback) {
    }

    public void fbDeleteRequest(Activity activity, String requestId, WACallback<WAResult> callback) {
    }

    /* -------------------- */
    /* -------------------- */
    /*   Google Games Module     */
    /* -------------------- */
    /* -------------------- */
    public void gameInvite(Activity activity, String title, String message, List<String> toList, WACallback<WAInviteResult> callback) {
    }

    public void queryGlobalRankListUI(Activity activity, int socialType, WACallback<Integer> callback) {
    }

    /**
     * Returns 400 unless overridden; this overload has no callback, so the int is its only result.
     */
    public int displayAchievement(Activity activity) {
        return 400;
    }

    /**
     * Returns the same fixed 400 as the overload above and leaves the callback uncalled.
     */
    public int displayAchievement(Activity activity, WACallback<WAResult> callback) {
        return 400;
    }

    public void increaseAchievement(Context context, String achievementId, int numSteps, WACallback<WAUpdateAchievementResult> callback) {
    }

    public void loadAchievements(Context context, boolean isForceReload, WACallback<WALoadAchievementResult> callback) {
    }

    /**
     * The int collection argument is only read by overrides; the default ignores it.
     */
    public void queryGlobalRankList(Activity activity, int collection, boolean forceUpdate, WACallback<WARankResult> callback) {
    }

    public void queryRankFriend(Activity activity, int collection, boolean forceUpdate, WACallback<WARankResult> callback) {
    }

    public void revealAchievement(Context context, String achievementId, WACallback<WAUpdateAchievementResult> callback) {
    }

    public void setStepsAchievement(Context context, String achievementId, int numSteps, WACallback<WAUpdateAchievementResult> callback) {
    }

    public void uploadScore(Activity activity, int score, String rankId, WACallback<Integer> callback) {
    }

    /**
     * Like increaseAchievement, revealAchievement and setStepsAchievement, this takes a Context
     * rather than an Activity and by default never calls the callback.
     */
    public void unlockAchievement(Context context, String achievementId, WACallback<WAUpdateAchievementResult> callback) {
    }
}
