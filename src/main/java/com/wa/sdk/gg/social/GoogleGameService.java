/*
 * Bridges Google Play Games sign-in and achievements to the SDK's WACallback model through a
 * lazily created singleton. Sign-in starts in signIn. startSignIn registers result handlers by
 * request code with WACallbackManager, then launchSignInIntent opens the account picker.
 * SignInCallback handles the picker's result, and SignInSuccessListener stores the player in the
 * player field. Each achievement operation first looks up the last signed-in Google account and
 * reports -605 when there is none. Otherwise it calls the achievements client and maps task
 * success to code 200 and task failure to 400. Converters copy Google Player and Achievement data
 * into SDK model objects.
 */
package com.wa.sdk.gg.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerLevel;
import com.google.android.gms.games.PlayerLevelInfo;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.social.model.WAAchievement;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WAPlayerLevel;
import com.wa.sdk.social.model.WAPlayerLevelInfo;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleGameService {
    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static GoogleGameService instance = null;

    /**
     * Private, so getInstance is the only way to obtain the service.
     */
    private GoogleGameService(){}

    //-------------------- Variables --------------------
    private static final int signInErrorRequestCode = WACallbackManagerImpl.RequestCodeOffset.SignInGameServiceError.toRequestCode();
    /**
     * Each request code comes from its own RequestCodeOffset entry. The same code is used both
     * when an activity is started for result and when its handler is registered with
     * WACallbackManager, so each result reaches the matching handler.
     */
    private static final int achievementRequestCode = WACallbackManagerImpl.RequestCodeOffset.DisplayAchievement.toRequestCode();
    private static final int pickAccountRequestCode = WACallbackManagerImpl.RequestCodeOffset.SignInGameServicePickAccount.toRequestCode();
    /**
     * Assigned only by launchSignInIntent, so signOut does nothing until this instance has
     * launched a sign-in intent.
     */
    private GoogleSignInClient signInClient;
    /**
     * Package-private player cache. SignInSuccessListener writes it after a successful sign-in,
     * and it is set back to null when the achievements screen returns RESULT_RECONNECT_REQUIRED.
     */
    WAPlayer player;

    //region Interface method

    public void signIn(final Activity activity, final WACallback<WAPlayer> callback) {
        // Handlers are registered before any activity is started, so a result for either request
        // code already has its handler. This runs even when Play Services turn out to be
        // unavailable.
        startSignIn(activity, callback);

        // Play Services must be usable before the sign-in intent is launched. A resolvable problem
        // shows the library's error dialog, whose result comes back under signInErrorRequestCode
        // and relaunches sign-in once resolved.
        int availableGoogle = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (availableGoogle == ConnectionResult.SUCCESS) {
            launchSignInIntent(activity);
        } else if (GoogleApiAvailability.getInstance().isUserResolvableError(availableGoogle)) {
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity,
                    availableGoogle, signInErrorRequestCode);
            // getErrorDialog can yield null; that case is reported like an unresolvable one, with
            // the availability code appended to the message.
            if (errorDialog != null) {
                errorDialog.show();
            } else {
                if (callback != null) {
                    callback.onError(400, "Sign in google game failed: Google Service unavailable-" + availableGoogle, null, null);
                }
            }
        } else {
            if (callback != null) {
                callback.onError(400, "Sign in google game failed: Google Service unavailable-" + availableGoogle, null, null);
            }
        }
    }

    /**
     * True only for a non-null context that has an account cached by GoogleSignIn; no request is
     * made.
     */
    public boolean isSignedIn(Context context) {
        return context != null && GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    /**
     * Opens the achievements screen without a result handler, returning -605 when not signed in
     * and 200 otherwise.
     */
    public int showAchievements(Activity activity) {
        return showAchievements(activity, null);
    }

    /**
     * Unlocks at once on the server. The callback gets -605 when no account is signed in, 200 with
     * a result naming the achievement on success, or 400 with the task's exception.
     */
    public void unlockAchievement(Context context, final String achievementId, final WACallback<WAUpdateAchievementResult> callback) {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (googleSignInAccount == null) {
            // Not signed in to the google game service
            if (callback != null) {
                callback.onError(-605, "unlock achievement failed: not login google game service!", null, null);
            }
            return;
        }

        Games.getAchievementsClient(context, googleSignInAccount)
                .unlockImmediate(achievementId)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (callback != null) {
                            WAUpdateAchievementResult updateAchievementResult = new WAUpdateAchievementResult(200, "Unlock achievement success!");
                            updateAchievementResult.setAchievementId(achievementId);
                            callback.onSuccess(200, "Unlock achievement success!", updateAchievementResult);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onError(400, "Unlock achievement failure: " + e.getMessage(), null, e);
                        }
                    }
                });
    }

    /**
     * Returns 200 as soon as the intent request has been started, before the screen appears. The
     * screen's eventual result arrives through WACallbackManager under achievementRequestCode.
     */
    public int showAchievements(final Activity activity, final WACallback<WAResult> callback) {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        if (googleSignInAccount == null) {
            // Not signed in to the google game service
            return -605;
        }

        if (callback != null) {
            // Registered only when a callback is given, and it reacts only to
            // RESULT_RECONNECT_REQUIRED: the cached player is dropped and -605 is reported as a
            // sign-out. Every other result code is ignored.
            registerCallback(achievementRequestCode, new WACallbackManagerImpl.Callback() {
                @Override
                public boolean onActivityResult(int resultCode, Intent data) {
                    if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                        player = null;
                        callback.onError(-605, "Google Game service had been sign out", null, null);
                    }
                    return false;
                }
            });
        }


        Games.getAchievementsClient(activity, googleSignInAccount)
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // Started with achievementRequestCode so its result reaches the handler
                        // registered above.
                        activity.startActivityForResult(intent, achievementRequestCode);
                    }
                });
        return 200;
    }

    public void signOut() {
        if (signInClient == null) return;
        // Signs out through the GoogleSignIn client only; the cached player field is left as it
        // is.
        signInClient.signOut();
    }

    /**
     * Sets the achievement's progress to numSteps instead of adding to it. The Boolean the task
     * yields is copied into the result's unlocked flag.
     */
    public void setAchievementSteps(Context context, final String achievementId, final int numSteps, final WACallback<WAUpdateAchievementResult> callback) {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (googleSignInAccount == null) {
            // Not signed in to the google game service
            if (callback != null) {
                callback.onError(-605, "Set achievement step failed: not login google game service!", null, null);
            }
            return;

        }
        Games.getAchievementsClient(context, googleSignInAccount)
                .setStepsImmediate(achievementId, numSteps)
                .addOnSuccessListener(new OnSuccessListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {

                        if (callback != null) {
                            WAUpdateAchievementResult updateAchievementResult = new WAUpdateAchievementResult(200, "Set achievement step success!");
                            updateAchievementResult.setAchievementId(achievementId);
                            updateAchievementResult.setUnlocked(aBoolean);
                            callback.onSuccess(200, "Set achievement step success!", updateAchievementResult);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onError(400, "Set achievement step failure: " + e.getMessage(), null, e);
                        }
                    }
                });

    }

    /**
     * Adds numSteps to the current progress, unlike setAchievementSteps, which replaces it: from 3
     * steps, incrementing by 2 asks for 5. The callback codes match the other achievement methods.
     */
    public void incrementAchievement(Context context, final String achievementId, final int numSteps, final WACallback<WAUpdateAchievementResult> callback) {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (googleSignInAccount == null) {
            // Not signed in to the google game service
            if (callback != null) {
                callback.onError(-605, "Increase achievement failed: not login google game service!", null, null);
            }
            return;

        }
        Games.getAchievementsClient(context, googleSignInAccount)
                .incrementImmediate(achievementId, numSteps)
                .addOnSuccessListener(new OnSuccessListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {

                        if (callback != null) {
                            WAUpdateAchievementResult updateAchievementResult = new WAUpdateAchievementResult(200, "Increase achievement success!");
                            updateAchievementResult.setAchievementId(achievementId);
                            updateAchievementResult.setUnlocked(aBoolean);
                            callback.onSuccess(200, "Increase achievement success!", updateAchievementResult);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onError(400, "Increase achievement failure: " + e.getMessage(), null, e);
                        }
                    }
                });
    }
    //endregion

    private void startSignIn(final Activity activity, final WACallback<WAPlayer> callback) {
        // SignInCallback handles the account picker's result, and the anonymous handler below
        // handles the Play Services error dialog's result.
        registerCallback(pickAccountRequestCode, new SignInCallback(this, callback, activity));
        registerCallback(signInErrorRequestCode, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // The intent returned by the failed connection resolution
                if (resultCode == Activity.RESULT_OK) {
                    // If we've resolved the failure, we'll connect
                    launchSignInIntent(activity);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // The resolution was canceled
                    if (callback != null) {
                        // A cancelled resolution of the error dialog reaches the caller as a
                        // cancel, not as an error.
                        callback.onCancel();
                    }
                } else {
                    // If there was an unknown error
                    if (callback != null) {
                        callback.onError(400, "Sign in google game failed with unknown error", null, null);
                    }
                }
                // Returns false in every branch, whereas SignInCallback returns true on most
                // paths.
                return false;
            }
        });
    }

    /**
     * Makes a hidden achievement visible, with the same not-signed-in, success and failure
     * handling as unlockAchievement.
     */
    public void revealAchievement(Context context, final String achievementId, final WACallback<WAUpdateAchievementResult> callback) {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (googleSignInAccount == null) {
            // Not signed in to the google game service
            if (callback != null) {
                callback.onError(-605, "reveal achievement failed: not login google game service!", null, null);
            }
            return;
        }

        Games.getAchievementsClient(context, googleSignInAccount)
                .revealImmediate(achievementId)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (callback != null) {
                            WAUpdateAchievementResult updateAchievementResult = new WAUpdateAchievementResult(200, "reveal achievement success!");
                            updateAchievementResult.setAchievementId(achievementId);
                            callback.onSuccess(200, "reveal achievement success!", updateAchievementResult);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onError(400, "reveal achievement failure: " + e.getMessage(), null, e);
                        }
                    }
                });
    }

    /**
     * forceReload is passed to the client's load, which chooses between fresh server data and
     * cached data.
     */
    public void loadAchievements(Context context, boolean forceReload, final WACallback<WALoadAchievementResult> callback) {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (googleSignInAccount == null) {
            // Not signed in to the google game service
            if (callback != null) {
                callback.onError(-605, "reveal achievement failed: not login google game service!", null, null);
            }
            return;
        }

        Games.getAchievementsClient(context, googleSignInAccount)
                .load(forceReload)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
                    @Override
                    public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData) {
                        // The buffer's achievements are only valid until release(), so they are
                        // converted into SDK objects first.
                        AchievementBuffer achievementBuffer = annotatedData.get();
                        if (callback != null) {
                            WALoadAchievementResult loadResult = new WALoadAchievementResult(200, "Load achievement success");
                            // A null or empty buffer yields null from convertAchievements rather
                            // than an empty list.
                            loadResult.addAll(convertAchievements(achievementBuffer));
                            callback.onSuccess(200, "Load achievement success", loadResult);
                        }
                        // Released whether or not a callback exists, and only after the callback
                        // has run with the copied data.
                        if (achievementBuffer != null) {
                            achievementBuffer.release();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onError(400, "reveal achievement failure: " + e.getMessage(), null, e);
                        }
                    }
                });
    }

    /**
     * Returns null for a null player. Otherwise copies identity, images, timestamps and level data
     * into a WAPlayer created with "GOOGLE".
     */
    WAPlayer convertPlayer(Player googlePlayer) {
        if (googlePlayer == null) {
            return null;
        }
        WAPlayer player = new WAPlayer("GOOGLE");
        player.setPlayerId(googlePlayer.getPlayerId());

        // The display name fills both the display name and name fields, and the title is always
        // empty.
        player.setDisplayName(googlePlayer.getDisplayName());
        player.setName(googlePlayer.getDisplayName());
        player.setTitle("");

        PlayerLevelInfo googleLevelInfo = googlePlayer.getLevelInfo();
        // Level info is optional; when it is present, the current and next levels are each copied
        // only if non-null.
        if (googleLevelInfo != null) {
            WAPlayerLevelInfo levelInfo = new WAPlayerLevelInfo();

            PlayerLevel googleCurrentPlayerLevel = googleLevelInfo.getCurrentLevel();
            if (googleCurrentPlayerLevel != null) {
                WAPlayerLevel currentLevel = new WAPlayerLevel();
                currentLevel.setLevelNumber(googleCurrentPlayerLevel.getLevelNumber());
                currentLevel.setMaxXp(googleCurrentPlayerLevel.getMaxXp());
                currentLevel.setMinXp(googleCurrentPlayerLevel.getMinXp());
                levelInfo.setCurrentLevel(currentLevel);
            }
            levelInfo.setCurrentXpTotal(googleLevelInfo.getCurrentXpTotal());
            levelInfo.setLastLevelUpTimestamp(googleLevelInfo.getLastLevelUpTimestamp());

            PlayerLevel googleNextPlayerLevel = googleLevelInfo.getNextLevel();
            if (googleNextPlayerLevel != null) {
                WAPlayerLevel nextLevel = new WAPlayerLevel();
                nextLevel.setLevelNumber(googleNextPlayerLevel.getLevelNumber());
                nextLevel.setMaxXp(googleNextPlayerLevel.getMaxXp());
                nextLevel.setMinXp(googleNextPlayerLevel.getMinXp());
                levelInfo.setNextLevel(nextLevel);
            }
            levelInfo.setMaxLevel(googleLevelInfo.isMaxLevel());
            player.setLevelInfo(levelInfo);
        }

        player.setBannerImageLandScapeUri(googlePlayer.getBannerImageLandscapeUri());
        player.setBannerImageLandScapeUrl(googlePlayer.getBannerImageLandscapeUrl());
        player.setBannerImagePortraitUri(googlePlayer.getBannerImagePortraitUri());
        player.setBannerImagePortraitUrl(googlePlayer.getBannerImagePortraitUrl());
        player.setHiResImageUri(googlePlayer.getHiResImageUri());
        player.setHiResImageUrl(googlePlayer.getHiResImageUrl());
        player.setIconImageUri(googlePlayer.getIconImageUri());
        player.setIconImageUrl(googlePlayer.getIconImageUrl());
        player.setLastPlayedWithTimestamp(googlePlayer.getLastPlayedWithTimestamp());
        player.setRetrievedTimestamp(googlePlayer.getRetrievedTimestamp());
        player.setHasHiResImage(googlePlayer.hasHiResImage());
        player.setHasIconImage(googlePlayer.hasIconImage());

        return player;
    }


    /**
     * Builds a client from the default games sign-in options each time, replacing any earlier one.
     * It starts the picker with pickAccountRequestCode so that SignInCallback receives the result.
     */
    private void launchSignInIntent(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .build();
        signInClient = GoogleSignIn.getClient(activity, gso);

        Intent intent = signInClient.getSignInIntent();
        activity.startActivityForResult(intent, pickAccountRequestCode);
    }

    /**
     * Returns null, not an empty list, for a null buffer or one whose count is below 1; null
     * entries are skipped.
     */
    private List<WAAchievement> convertAchievements(AchievementBuffer integerAchievementMap) {
        if (integerAchievementMap == null || integerAchievementMap.getCount() < 1) {
            return null;
        }

        List<WAAchievement> achievements = new ArrayList<>();

        // Each Achievement read here is backed by the buffer, so its fields are copied one by one
        // into a separate WAAchievement.
        for (Achievement integerAchievement : integerAchievementMap) {
            if (integerAchievement == null) {
                continue;
            }
            WAAchievement achievement = new WAAchievement();
            achievement.setAchievementId(integerAchievement.getAchievementId());
            achievement.setName(integerAchievement.getName());

            // Step fields are copied only for incremental achievements. A type outside the two
            // cases is not copied at all.
            switch (integerAchievement.getType()) {
                case Achievement.TYPE_STANDARD:
                    achievement.setType(Achievement.TYPE_STANDARD);
                    break;
                case Achievement.TYPE_INCREMENTAL:
                    achievement.setType(Achievement.TYPE_INCREMENTAL);
                    achievement.setCurrentSteps(integerAchievement.getCurrentSteps());
                    achievement.setFormattedCurrentSteps(integerAchievement.getFormattedCurrentSteps());
                    achievement.setFormattedTotalSteps(integerAchievement.getFormattedTotalSteps());
                    achievement.setTotalSteps(integerAchievement.getTotalSteps());
                    break;
            }

            // States other than hidden, revealed and unlocked are not copied.
            switch (integerAchievement.getState()) {
                case Achievement.STATE_HIDDEN:
                    achievement.setState(Achievement.STATE_HIDDEN);
                    break;
                case Achievement.STATE_REVEALED:
                    achievement.setState(Achievement.STATE_REVEALED);
                    break;
                case Achievement.STATE_UNLOCKED:
                    achievement.setState(Achievement.STATE_UNLOCKED);
                    break;
            }
            achievement.setDescription(integerAchievement.getDescription());
            achievement.setLastUpdatedTimestamp(integerAchievement.getLastUpdatedTimestamp());
            achievement.setRevealedImageUri(integerAchievement.getRevealedImageUri());
            achievement.setUnlockedImageUri(integerAchievement.getUnlockedImageUri());
            achievement.setXpValue(integerAchievement.getXpValue());
            achievements.add(achievement);
        }
        return achievements;
    }

    /**
     * Every handler goes through the shared WACallbackManager instance, keyed by request code.
     */
    private void registerCallback(int requestCode, WACallbackManagerImpl.Callback callback) {
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, callback);
    }

    /**
     * The lock covers both the null check and the construction, so concurrent first calls create
     * only one instance.
     */
    public static GoogleGameService getInstance() {
        synchronized (GoogleGameService.class){
            if(instance == null){
                instance = new GoogleGameService();
            }
        }
        return instance;
    }
}
