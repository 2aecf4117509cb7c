/*
 * Forwards the social component's game sign-in and achievement calls to the GoogleGameService
 * singleton. Contexts, activities, ids, step counts and callbacks are passed through unchanged.
 * The component holds no state of its own, so every outcome, callback and integer return comes
 * from that service.
 */
package com.wa.sdk.gg.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.social.WAISocial;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

/**
 * Google implementation of the WA social component: Play Games sign-in and achievements, each
 * handed to GoogleGameService. Activity results are served through WACallbackManager.
 */
public final class WAGGSocial extends WAISocial {

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for every request code, so this class handles no activity result directly.
        return false;
    }

    @Override
    public void signInGame(Activity activity, WACallback<WAPlayer> callback) {
        GoogleGameService.getInstance().signIn(activity, callback);
    }

    @Override
    public void signOutGame() {
        GoogleGameService.getInstance().signOut();
    }

    @Override
    public boolean isGameSignedIn(Context context) {
        // The signed-in answer comes straight from the service for the given context.
        return GoogleGameService.getInstance().isSignedIn(context);
    }

    @Override
    public void unlockAchievement(Context context, String achievementId, WACallback<WAUpdateAchievementResult> callback) {
        GoogleGameService.getInstance().unlockAchievement(context, achievementId, callback);
    }

    @Override
    public void increaseAchievement(Context context, String achievementId, int numSteps, WACallback<WAUpdateAchievementResult> callback) {
        // increaseAchievement maps to the service's incrementAchievement, so numSteps is added to
        // the achievement's progress rather than set.
        GoogleGameService.getInstance().incrementAchievement(context, achievementId, numSteps, callback);
    }

    @Override
    public void setStepsAchievement(Context context, String achievementId, int numSteps, WACallback<WAUpdateAchievementResult> callback) {
        // setStepsAchievement maps to setAchievementSteps, which sets the progress to numSteps
        // rather than adding to it.
        GoogleGameService.getInstance().setAchievementSteps(context, achievementId, numSteps, callback);
    }

    @Override
    public void revealAchievement(Context context, String achievementId, WACallback<WAUpdateAchievementResult> callback) {
        GoogleGameService.getInstance().revealAchievement(context, achievementId, callback);
    }

    @Override
    public void loadAchievements(Context context, boolean isForceReload, WACallback<WALoadAchievementResult> callback) {
        // isForceReload is passed through to the service as given.
        GoogleGameService.getInstance().loadAchievements(context, isForceReload, callback);
    }

    @Override
    public int displayAchievement(Activity activity) {
        // The int returned here is the service's own return value, unchanged. Both
        // displayAchievement overloads behave this way.
        return GoogleGameService.getInstance().showAchievements(activity);
    }

    @Override
    public int displayAchievement(Activity activity, WACallback<WAResult> callback) {
        return GoogleGameService.getInstance().showAchievements(activity, callback);
    }
}
