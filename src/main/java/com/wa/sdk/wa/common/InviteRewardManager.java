/*
 * Sends invite creation, install-reward and event-reward requests to the SDK server, and keeps
 * failed invite creations on disk so they can be sent again with a growing delay. The public entry
 * points check init, login, server and game user state, then start one AsyncTask that builds an
 * MD5 signature and a sorted parameter map, posts it, and turns the reply into a WAResult with
 * code 200 or an error code. Only invite creation retries: a failure saves the request as JSON in
 * a SharedPreferences cache and queues a delayed handler message keyed by that cache key. init
 * must run first; it also replays every cached invite left from earlier runs.
 */
package com.wa.sdk.wa.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.SdkVersion;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; every task is an inner class, so it reads prefHelper, handler and
 * contextRef from the single shared instance.
 */
public class InviteRewardManager {
    private static InviteRewardManager instance;
    /**
     * Set once by the first init and never reset, so later init calls only refresh the context
     * reference.
     */
    private boolean initialized = false;
    /**
     * Holds the application context weakly; the install-reward task reads it after success and
     * skips the flag write if it has been cleared.
     */
    private WeakReference<Context> contextRef;
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * first calls getInstance; retries and the replay of cached invites run on that thread.
     */
    private ResendHandler handler = new ResendHandler();
    /**
     * Cache of failed invite creations: each key maps to the JSON made by buildCacheJson. Created
     * in init, so it is null until init has run.
     */
    private WASharedPrefHelper prefHelper;

    private InviteRewardManager(){
    }

    /**
     * Creation is done inside the class lock, so two threads calling at once still get the same
     * instance.
     */
    public static InviteRewardManager getInstance() {
        synchronized (InviteRewardManager.class) {
            if (null == instance) {
                instance = new InviteRewardManager();
            }
            return instance;
        }
    }

    /**
     * A repeat call only replaces a cleared context reference; it does not rebuild the cache
     * helper or replay the cache again.
     */
    public void init(Context context) {
        if (initialized) {
            if (null == contextRef || null == contextRef.get()) {
                contextRef = new WeakReference<Context>(context.getApplicationContext());
            }
            return;
        }

        contextRef = new WeakReference<Context>(context.getApplicationContext());
        // Uses its own preference file, so getAll in resendPendingInvites sees only entries
        // written by scheduleRetry.
        prefHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_invite_reward_cache");

        initialized = true;

        // Runs last, after prefHelper exists and initialized is true, because the posted runnable
        // reads the cache.
        resendPendingInvites();
    }

    // INVITE CREATION
    public void createInvite(String platform, String requestId, String inviteeIds, WACallback<WAResult> callback) {
        // The four guards run in a fixed order and stop at the first failure, so a caller that is
        // neither initialized nor logged in gets only -200. A null callback is allowed; errors are
        // then dropped without a trace.
        if (!initialized) {
            if (null != callback) {
                callback.onError(-200, "Sdk uninitialized", null, null);
            }
            return;
        }
        if(!WASdkProperties.getInstance().isLogin()) {
            if (null != callback) {
                callback.onError(-202, "Not loginAccount yet!", null, null);
            }
            return;
        }
        if(!WASdkProperties.getInstance().isOnServer()) {
            if (null != callback) {
                callback.onError(-208, "Not enter a server yet", null, null);
            }
            return;
        }
        if(StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserId())) {
            if (null != callback) {
                callback.onError(-212, "Game user id not set yet", null, null);
            }
            return;
        }
        // A fresh request starts with duration 0 and no cache key, so its first failure creates a
        // new cache entry and waits one minute.
        new CreateInviteTask(platform, requestId, inviteeIds, WASdkProperties.getInstance().getUserId(), WASdkProperties.getInstance().getGameUserId(), WASdkProperties.getInstance().getServerId(), 0L, null, callback).execute();
    }

    // INSTALL REWARD
    public void claimInstallReward(String platform, String requestId, String accessToken, String inviteIds, WACallback<WAResult> callback) {
        // Same guard chain and error codes as createInvite; install-reward requests are never
        // cached or retried.
        if (!initialized) {
            if (null != callback) {
                callback.onError(-200, "Sdk uninitialized", null, null);
            }
            return;
        }
        if(!WASdkProperties.getInstance().isLogin()) {
            if (null != callback) {
                callback.onError(-202, "Not loginAccount yet!", null, null);
            }
            return;
        }
        if(!WASdkProperties.getInstance().isOnServer()) {
            if (null != callback) {
                callback.onError(-208, "Not enter a server yet", null, null);
            }
            return;
        }
        if(StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserId())) {
            if (null != callback) {
                callback.onError(-212, "Game user id not set yet", null, null);
            }
            return;
        }
        // The task reads user, game user and server ids itself when it is built, not when it runs.
        new InviteInstallRewardTask(platform, requestId, accessToken, inviteIds, 0L, callback).execute();
    }

    // EVENT REWARD
    public void claimEventReward(String platform, String eventName, WACallback<WAResult> callback) {
        // Same guard chain; event-reward requests are sent once, with no retry.
        if (!initialized) {
            if (null != callback) {
                callback.onError(-200, "Sdk uninitialized", null, null);
            }
            return;
        }
        if(!WASdkProperties.getInstance().isLogin()) {
            if (null != callback) {
                callback.onError(-202, "Not loginAccount yet!", null, null);
            }
            return;
        }
        if(!WASdkProperties.getInstance().isOnServer()) {
            if (null != callback) {
                callback.onError(-208, "Not enter a server yet", null, null);
            }
            return;
        }
        if(StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserId())) {
            if (null != callback) {
                callback.onError(-212, "Game user id not set yet", null, null);
            }
            return;
        }
        // Like the install task, the ids are taken from WASdkProperties in the constructor.
        new InviteEventRewardTask(platform, eventName, 0L, callback).execute();
    }

    /**
     * Posts one invite creation. It is used both for new calls from createInvite and for replays
     * from the cache; a replay carries the cache key and the last delay so the backoff goes on.
     */
    private class CreateInviteTask extends AsyncTask<String, Integer, WAResult> {
        private String userId;
        private String gameUserId;
        private String serverId;
        private String platform;
        private String requestId;
        private String inviteeIds;
        private long duration;
        private String cacheKey;
        private WACallback<WAResult> callback;

        /**
         * The ids are passed in rather than read from WASdkProperties, so a replayed invite is
         * sent with the user and server stored when it first failed.
         */
        public CreateInviteTask(String platform, String requestId, String inviteeIds, String userId, String gameUserId, String serverId, long duration, String cacheKey, WACallback<WAResult> callback) {
            this.userId = userId;
            this.gameUserId = gameUserId;
            this.serverId = serverId;
            this.platform = platform;
            this.requestId = requestId;
            this.inviteeIds = inviteeIds;
            this.duration = duration;
            this.cacheKey = cacheKey;
            this.callback = callback;
        }

        /**
         * Runs off the main thread. The result code is 200 only when both the HTTP status and the
         * JSON "code" are 200; every other outcome, including IO and parse errors, becomes 400.
         */
        @Override
        protected WAResult doInBackground(String... strings) {
            WAResult ret = new WAResult();
            // sign
            StringBuilder signOrg = new StringBuilder();
            // The signature input is a plain join with no separators, in the fixed order appId,
            // appKey, SDK version, clientId, userId, serverId, gameUserId, requestId, inviteeIds,
            // platform; a null field is appended as the text "null".
            signOrg.append(WASdkProperties.getInstance().getSdkAppId());
            signOrg.append(WASdkProperties.getInstance().getSdkAppKey());
            signOrg.append(SdkVersion.VERSION);
            signOrg.append(WASdkProperties.getInstance().getClientId());
            signOrg.append(userId);
            signOrg.append(serverId);
            signOrg.append(gameUserId);
            signOrg.append(requestId);
            signOrg.append(inviteeIds);
            signOrg.append(platform);
            // If MD5 is unavailable, sign stays null and is still put into the map as osign.
            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(signOrg.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.TAG, "WASdkInviteReward----Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(SdkConstants.TAG, "WASdkInviteReward----sign:" + sign);

            // params
            SortedMap<String, String> params = new TreeMap<String, String>();
            // The TreeMap keeps the parameters sorted by name; the app key goes only into the
            // signature, never into the parameters.
            params.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params.put("clientId", WASdkProperties.getInstance().getClientId());
            params.put("os", WASdkProperties.getInstance().getOS());
            params.put("sdkVer", SdkVersion.VERSION);
            params.put("userId", userId);
            params.put("serverId", serverId);
            params.put("gameUserId", gameUserId);
            params.put("requestId", requestId);
            params.put("inviteeIds", inviteeIds);
            params.put("platform", platform);
            params.put("osign", sign);

            try {
                // The full map is posted to the create_invite endpoint under the SDK base URL; the
                // raw body is logged at debug level.
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/create_invite.do", params);
                String resultString = httpResult.getResponseData();
                LogUtil.d(SdkConstants.TAG, "WASdkInviteReward--Invite reward response:" + resultString);
                // A 200 status with any other JSON code is still a failure here; the server
                // message is kept when present.
                if(200 == httpResult.getResponseCode()) {
                    JSONObject jd = new JSONObject(resultString);
                    int code = jd.optInt("code");
                    String msg = jd.optString("msg", null);
                    if(200 == code) {
                        ret.setCode(200);
                        if (null != msg) {
                            ret.setMessage(msg);
                        } else {
                            ret.setMessage("Invite reward http request success");
                        }
                    } else {
                        ret.setCode(400);
                        if (null != msg) {
                            ret.setMessage(msg);
                        } else {
                            ret.setMessage("Invite reward http request error");
                        }
                    }
                } else {
                    // Error bodies are also parsed as JSON; a body that is not JSON throws
                    // JSONException and ends in the catch below with code 400.
                    JSONObject jd = new JSONObject(resultString);
                    int code = jd.optInt("code");
                    String msg = jd.optString("msg", null);
                    ret.setCode(400);
                    if (null != msg) {
                        ret.setMessage(msg);
                    } else {
                        ret.setMessage("Invite reward http request error: " + code);
                    }
                }
            } catch (IOException | JSONException e) {
                // Network and parse failures keep the exception text as the message, so the caller
                // sees why it failed.
                ret.setCode(400);
                ret.setMessage(e.toString());
                LogUtil.e(SdkConstants.TAG, "WASdkInviteReward--Invite reward error: " + LogUtil.getStackTrace(e));
            }

            return ret;
        }

        /**
         * Runs on the main thread, so callbacks and the retry scheduling happen there. A cancelled
         * task does nothing: no cache change, no retry and no callback.
         */
        @Override
        protected void onPostExecute(WAResult waResult) {
            super.onPostExecute(waResult);
            if(isCancelled()) {
                return;
            }
            // On 200 the cache entry, if this was a replay, is removed, which ends its retries.
            // Every other code takes the failure branch.
            switch (waResult.getCode()) {
                case 200: {
                    // success
                    if (null != cacheKey && InviteRewardManager.this.prefHelper.contains(cacheKey)) {
                        InviteRewardManager.this.prefHelper.remove(cacheKey);
                    }
                    LogUtil.i(SdkConstants.TAG, "WASdkInviteReward--Create invite request success(/v2/create_invite.do): " + waResult.getCode());
                    if (null != callback) {
                        callback.onSuccess(200, waResult.getMessage(), waResult);
                    }
                    break;
                }
                // Each failure is rescheduled, whether it came from createInvite or from a replay;
                // a replay has a null callback, so only the first attempt reports the error.
                case 400:
                default: {
                    // bad request
                    scheduleRetry(platform, userId, gameUserId, serverId, requestId, inviteeIds, duration, cacheKey);
                    LogUtil.i(SdkConstants.TAG, "WASdkInviteReward--Create invite request error(/v2/create_invite.do): " + waResult.getCode());
                    if (null != callback) {
                        callback.onError(400, waResult.getMessage(), waResult, null);
                    }
                    break;
                }
            }

        }

        /**
         * Each call writes the entry before queuing the message, so ResendHandler reads the
         * current state when the delay ends.
         */
        private void scheduleRetry(String platform, String userId, String gameUserId, String serverId, String requestId, String inviteIds, long duration, String cacheKey) {
            // Example: a new request has duration 0, so it waits 1 minute; that retry stores 60000
            // and next waits 5 minutes.
            long retryDuration = computeRetryDelay(duration);
            // A replay reuses its key, so the saved entry is overwritten with the new delay
            // instead of a second entry being added.
            String key = (null != cacheKey) ? cacheKey : generateCacheKey(platform);
            String invite = buildCacheJson(platform, userId, gameUserId, serverId, requestId, inviteIds, retryDuration, key);
            // buildCacheJson returns null on error; the save is then skipped, but the message is
            // still queued with the key.
            if (!StringUtil.isEmpty(invite)) {
                InviteRewardManager.this.prefHelper.saveString(key, invite);
            }
            // what=1 is the only code ResendHandler acts on; the key travels as the message
            // object.
            Message m = InviteRewardManager.this.handler.obtainMessage(1, key);
            InviteRewardManager.this.handler.sendMessageDelayed(m, retryDuration);
        }
    }

    /**
     * Posts an install-reward claim once. On success it marks the platform and request pair as
     * rewarded in the wa_sdk_config preferences.
     */
    private class InviteInstallRewardTask extends AsyncTask<String, Integer, WAResult> {
        private String userId;
        private String gameUserId;
        private String serverId;
        private String platform;
        private String requestId;
        private String accessToken;
        private String inviteIds;
        private WACallback<WAResult> callback;

        /**
         * The duration argument is not stored, and the ids are captured at build time from
         * WASdkProperties.
         */
        public InviteInstallRewardTask(String platform, String requestId, String accessToken, String inviteIds, long duration, WACallback<WAResult> callback) {
            this.userId = WASdkProperties.getInstance().getUserId();
            this.gameUserId = WASdkProperties.getInstance().getGameUserId();
            this.serverId = WASdkProperties.getInstance().getServerId();
            this.platform = platform;
            this.requestId = requestId;
            this.accessToken = accessToken;
            this.inviteIds = inviteIds;
            this.callback = callback;
        }

        /**
         * The signature joins appId, appKey, SDK version, clientId, userId, serverId, gameUserId,
         * accessToken, inviteIds and platform with no separators; the parameters use
         * invitee-prefixed names for the three ids.
         */
        @Override
        protected WAResult doInBackground(String... strings) {
            WAResult ret = new WAResult();
            // sign
            StringBuilder signOrg = new StringBuilder();
            signOrg.append(WASdkProperties.getInstance().getSdkAppId());
            signOrg.append(WASdkProperties.getInstance().getSdkAppKey());
            signOrg.append(SdkVersion.VERSION);
            signOrg.append(WASdkProperties.getInstance().getClientId());
            signOrg.append(userId);
            signOrg.append(serverId);
            signOrg.append(gameUserId);
            signOrg.append(accessToken);
            signOrg.append(inviteIds);
            signOrg.append(platform);
            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(signOrg.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.TAG, "WASdkInviteReward--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(SdkConstants.TAG, "WASdkInviteReward--sign:" + sign);

            // params
            SortedMap<String, String> params = new TreeMap<String, String>();
            params.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params.put("clientId", WASdkProperties.getInstance().getClientId());
            params.put("os", WASdkProperties.getInstance().getOS());
            params.put("sdkVer", SdkVersion.VERSION);
            params.put("inviteeUserId", userId);
            params.put("inviteeGameUserId", gameUserId);
            params.put("inviteeServerId", serverId);
            params.put("platform", platform);
            params.put("accessToken", accessToken);
            params.put("inviteIds", inviteIds);
            params.put("osign", sign);

            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/invite_install.do", params);
                String resultString = httpResult.getResponseData();
                LogUtil.d(SdkConstants.TAG, "WASdkInviteReward--Invite reward response:" + resultString);
                // The result is 200 only for HTTP 200 with JSON code 200; other outcomes become
                // 400, apart from the case below.
                if(200 == httpResult.getResponseCode()) {
                    JSONObject jd = new JSONObject(resultString);
                    int code = jd.optInt("code");
                    String msg = jd.optString("msg", null);
                    if(200 == code) {
                        ret.setCode(200);
                        if (null != msg) {
                            ret.setMessage(msg);
                        } else {
                            ret.setMessage("Invite reward http request success");
                        }
                    } else {
                        // Unlike the other tasks, a non-200 JSON code under HTTP 200 is kept as
                        // is; onPostExecute still reports it as 400, since every code other than
                        // 200 goes to the default branch.
                        ret.setCode(code);
                        if (null != msg) {
                            ret.setMessage(msg);
                        } else {
                            ret.setMessage("Invite reward http request error");
                        }
                    }
                } else {
                    JSONObject jd = new JSONObject(resultString);
                    int code = jd.optInt("code");
                    String msg = jd.optString("msg", null);
                    ret.setCode(400);
                    if (null != msg) {
                        ret.setMessage(msg);
                    } else {
                        ret.setMessage("Invite reward http request error: " + code);
                    }
                }
            } catch (IOException | JSONException e) {
                ret.setCode(400);
                ret.setMessage(e.toString());
                LogUtil.e(SdkConstants.TAG, "WASdkInviteReward--Invite reward error: " + LogUtil.getStackTrace(e));
            }

            return ret;
        }

        /**
         * Runs on the main thread; a cancelled task gives no callback and writes no flag.
         */
        @Override
        protected void onPostExecute(WAResult waResult) {
            super.onPostExecute(waResult);
            if(isCancelled()) {
                return;
            }
            // Only 200 counts as success; each other code, including a passed-through server code,
            // goes to the error branch as 400.
            switch (waResult.getCode()) {
                case 200: {
                    // success
                    if (null != callback) {
                        callback.onSuccess(200, waResult.getMessage(), waResult);
                    }
                    // The callback fires before the flag is written; if the weak context was
                    // cleared, the reward is reported but not recorded.
                    Context context = InviteRewardManager.this.contextRef.get();
                    if (null != context) {
                        // The flag is written under getAlreadyRewardedKey with the same platform
                        // and requestId that were sent, so callers can build the same key to check
                        // it later.
                        WASharedPrefHelper prefHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
                        prefHelper.saveBoolean(getAlreadyRewardedKey(platform, requestId), true);
                    }
                    break;
                }
                // Failures are only reported; nothing is cached or retried.
                case 400:
                default: {
                    // bad request
                    if (null != callback) {
                        callback.onError(400, waResult.getMessage(), waResult, null);
                    }
                    break;
                }
            }

        }
    }

    /**
     * Posts an event-reward claim once, with no cache, retry or local flag.
     */
    private class InviteEventRewardTask extends AsyncTask<String, Integer, WAResult> {
        private String userId;
        private String gameUserId;
        private String serverId;
        private String platform;
        private String eventName;
        private WACallback<WAResult> callback;

        /**
         * The duration argument is not stored; the ids are read from WASdkProperties when the task
         * is built.
         */
        public InviteEventRewardTask(String platform, String eventName, long duration, WACallback<WAResult> callback) {
            this.userId = WASdkProperties.getInstance().getUserId();
            this.gameUserId = WASdkProperties.getInstance().getGameUserId();
            this.serverId = WASdkProperties.getInstance().getServerId();
            this.platform = platform;
            this.eventName = eventName;
            this.callback = callback;
        }

        @Override
        protected WAResult doInBackground(String... strings) {
            WAResult ret = new WAResult();
            // sign
            StringBuilder signOrg = new StringBuilder();
            signOrg.append(WASdkProperties.getInstance().getSdkAppId());
            signOrg.append(WASdkProperties.getInstance().getSdkAppKey());
            signOrg.append(SdkVersion.VERSION);
            signOrg.append(WASdkProperties.getInstance().getClientId());
            signOrg.append(userId);
            signOrg.append(serverId);
            signOrg.append(gameUserId);
            signOrg.append(eventName);
            signOrg.append(platform);
            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(signOrg.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.TAG, "WASdkInviteReward--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(SdkConstants.TAG, "WASdkInviteReward--sign:" + sign);

            // params
            SortedMap<String, String> params = new TreeMap<String, String>();
            params.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params.put("clientId", WASdkProperties.getInstance().getClientId());
            params.put("os", WASdkProperties.getInstance().getOS());
            params.put("sdkVer", SdkVersion.VERSION);
            params.put("inviteeUserId", userId);
            params.put("inviteeServerId", serverId);
            params.put("inviteeGameUserId", gameUserId);
            params.put("platform", platform);
            params.put("eventName", eventName);
            params.put("osign", sign);

            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/invite_reward.do", params);
                String resultString = httpResult.getResponseData();
                LogUtil.d(SdkConstants.TAG, "WASdkInviteReward--Invite event reward response:" + resultString);
                // Signature order is appId, appKey, SDK version, clientId, userId, serverId,
                // gameUserId, eventName, platform. As in the invite task, any non-200 outcome
                // becomes 400.
                if(200 == httpResult.getResponseCode()) {
                    JSONObject jd = new JSONObject(resultString);
                    int code = jd.optInt("code");
                    String msg = jd.optString("msg", null);
                    if(200 == code) {
                        ret.setCode(200);
                        if (null != msg) {
                            ret.setMessage(msg);
                        } else {
                            ret.setMessage("Invite event reward http request success");
                        }
                    } else {
                        ret.setCode(400);
                        if (null != msg) {
                            ret.setMessage(msg);
                        } else {
                            ret.setMessage("Invite event reward http request error");
                        }
                    }
                } else {
                    JSONObject jd = new JSONObject(resultString);
                    int code = jd.optInt("code");
                    String msg = jd.optString("msg", null);
                    ret.setCode(400);
                    if (null != msg) {
                        ret.setMessage(msg);
                    } else {
                        ret.setMessage("Invite event reward http request error: " + code);
                    }
                }
            } catch (IOException | JSONException e) {
                ret.setCode(400);
                ret.setMessage(e.toString());
                LogUtil.e(SdkConstants.TAG, "WASdkInviteReward--Invite event reward error: " + LogUtil.getStackTrace(e));
            }

            return ret;
        }

        /**
         * Callbacks run on the main thread; a cancelled task reports nothing.
         */
        @Override
        protected void onPostExecute(WAResult waResult) {
            super.onPostExecute(waResult);
            if(isCancelled()) {
                return;
            }
            switch (waResult.getCode()) {
                case 200: {
                    // success
                    if (null != callback) {
                        callback.onSuccess(200, waResult.getMessage(), waResult);
                    }
                    break;
                }
                case 400:
                default: {
                    // bad request
                    if (null != callback) {
                        callback.onError(400, waResult.getMessage(), waResult, null);
                    }
                    break;
                }
            }

        }
    }

    /**
     * Fires the delayed retries queued by scheduleRetry on this handler's looper thread.
     */
    private class ResendHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what=1 is handled, and its object is always a cache key string.
            if (msg.what == 1) {
                String key = (String) msg.obj;
                // The JSON is read when the delay ends, not when it was queued; a missing entry
                // reads as the empty default, which resendInvite's emptiness check turns away.
                String value = InviteRewardManager.this.prefHelper.getString(key, "");
                resendInvite(key, value);
            }
        }
    }

    /**
     * Posted rather than run inline, so the replay happens on the handler's thread after init
     * returns.
     */
    private void resendPendingInvites() {
        InviteRewardManager.this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Reads every entry in the invite cache file, so each saved failed invite is
                // considered once per first init.
                Map<String, ?> cache = InviteRewardManager.this.prefHelper.getAll();
                if (cache.isEmpty()) {
                    return;
                }
                Set<String> keys = cache.keySet();
                for (String key : keys) {
                    // Keys that already have a queued retry message are left to that message, so
                    // the same invite is not sent twice at once.
                    if (!InviteRewardManager.this.handler.hasMessages(1, key)) {
                        String invite = (String) cache.get(key);
                        resendInvite(key, invite);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds a CreateInviteTask from one cached JSON entry and starts it with no callback, so
     * the outcome only updates the cache and the retry chain.
     */
    private void resendInvite(String key, String invite) {
        if (StringUtil.isEmpty(invite)) {
            return;
        }
        try {
            // Missing string fields come back from optString as empty strings, and a missing
            // duration as 0, which restarts the delay at one minute.
            JSONObject jd = new JSONObject(invite);
            String resPlatform = jd.optString("platform");
            String resUserId = jd.optString("userId");
            String resGameUserId = jd.optString("gameUserId");
            String resServerId = jd.optString("serverId");
            String resRequestId = jd.optString("requestId");
            String resInviteeIds = jd.optString("inviteeIds");
            long resDuration = jd.optLong("duration");
            // Passing the key makes a success delete this entry and a failure overwrite it with
            // the next delay.
            new InviteRewardManager.CreateInviteTask(resPlatform, resRequestId, resInviteeIds, resUserId, resGameUserId, resServerId, resDuration, key, null).execute();
        } catch (JSONException e) {
            LogUtil.e(SdkConstants.TAG, "WASdkInviteReward--" + LogUtil.getStackTrace(e));
            // An entry that cannot be parsed is deleted, so it is not replayed on every start.
            InviteRewardManager.this.prefHelper.remove(key);
        }
    }

    /**
     * Writes the fields that resendInvite reads back, plus the cache key. putOpt leaves out null
     * values, so a null field is absent from the JSON and comes back empty on replay.
     */
    private String buildCacheJson(String platform, String userId, String gameUserId, String serverId, String requestId, String inviteIds, long duration, String cacheKey) {
        JSONObject invite = new JSONObject();
        try {
            invite.putOpt("platform", platform);
            invite.putOpt("userId", userId);
            invite.putOpt("gameUserId", gameUserId);
            invite.putOpt("serverId", serverId);
            invite.putOpt("requestId", requestId);
            invite.putOpt("inviteeIds", inviteIds);
            invite.putOpt("duration", duration);
            invite.putOpt("cacheKey", cacheKey);
        } catch (JSONException e) {
            LogUtil.e(SdkConstants.TAG, "WASdkInviteReward--" + LogUtil.getStackTrace(e));
            // Returning null makes scheduleRetry skip the save.
            return null;
        }

        return invite.toString();
    }

    /**
     * Public so callers can look up the flag that the install-reward task stores in wa_sdk_config;
     * the key changes with both platform and requestId.
     */
    public String getAlreadyRewardedKey(String platform, String requestId) {
        return "wa_invite_reward_already" + "_" + platform + "_" + requestId;
    }

    /**
     * The current time in milliseconds keeps keys unique across failures for the same platform
     * made at different times.
     */
    private String generateCacheKey(String platform) {
        return "cache_" + platform + "_" + System.currentTimeMillis();
    }

    /**
     * Maps the previous delay to the next one, in milliseconds. Traced from 0: 60000, then 300000,
     * then 600000, 900000 and so on in 5-minute steps up to 1800000.
     */
    private long computeRetryDelay(long duration) {
        long retryDuration;
        // The branches test the previous delay, not an attempt count; under 1 minute (including
        // the 0 of a new request) it goes to 1 minute, and under 5 minutes it goes to 5.
        if (duration < 1 * 60 * 1000L) {
            // 1 min
            retryDuration = 1 * 60 * 1000L;
        } else if (duration < 5 * 60 * 1000L) {
            // 5 min
            retryDuration = 5 * 60 * 1000L;
        } else if(duration < 30 * 60 * 1000L) {
            // 30 min
            retryDuration = duration + 5 * 60 * 1000L;
        } else {
            // Reached once the previous delay is 30 minutes or more, so after 1500000 becomes
            // 1800000 every later retry stays at 30 minutes.
            retryDuration = 30 * 60 * 1000L;
        }
        return retryDuration;
    }
}
