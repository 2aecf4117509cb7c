/*
 * Runs the Facebook invite reward flow by handing each step to a common component obtained from
 * WAComponentFactory. createInviteRecord and claimInviteReward both first call
 * sendInviteEventReward with a null activity name, and they continue only from its onSuccess; a
 * cancel or an error goes straight to the caller's callback. A claim reads a per-user boolean flag
 * from shared preferences. If the flag is not set, it loads game requests, keeps the ids of those
 * marked as invites, and sends them comma-joined with the current access token. When the component
 * is missing, callers get onError with code 400.
 */
package com.wa.sdk.fb.social.invite;

import android.app.Activity;

import com.facebook.AccessToken;
import com.wa.sdk.common.WAICommon;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.fb.FbBaseModule;
import com.wa.sdk.fb.FbTags;
import com.wa.sdk.fb.social.FbGameRequestLoader;
import com.wa.sdk.social.model.WAFBGameRequestData;
import com.wa.sdk.social.model.WAFBGameRequestResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so each call reads its state from the component factory, the current access
 * token and shared preferences.
 */
public class FbInviteReward extends FbBaseModule{

    /***
     * 用户邀请记录
     * @param ids    thirdId集合
     * @param callback 回调
     */
    public void createInviteRecord(final String userId, final Collection<String> ids, final WACallback<WAResult> callback){
        // The record is created only after the invite event succeeds; the ids are joined into one
        // string, so ["a","b"] is sent as "a,b".
        sendInviteEventReward(null, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult data) {
                // The component is looked up again here rather than reused from
                // sendInviteEventReward; if it is missing, no record is created and the caller
                // gets 400.
                WAICommon wacmn = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
                if (wacmn == null) {
                    LogUtil.e("WA_INTERFACE_3.9.3", "WA common module not supported");
                    if (callback != null) {
                        callback.onError(400, "Create invite reward error: WA common module not supported", null, null);
                    }
                    return;
                }

                wacmn.createInviteRecord("FACEBOOK", userId, joinIds(ids), callback);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String msg, WAResult data, Throwable error) {
                if (callback != null) {
                    callback.onError(code, msg, data, error);
                }
            }
        });
    }

    /**
     *  邀请礼品领取
     */
    public void claimInviteReward(final Activity context, final WACallback<WAResult> callback){
        // The install reward check runs only after the invite event succeeds, so a failure there
        // ends the claim before any game request is loaded.
        sendInviteEventReward(null, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult data) {
                checkInviteInstallReward(context, callback);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String msg, WAResult data, Throwable error) {
                if (callback != null) {
                    callback.onError(code, msg, data, error);
                }
            }
        });
    }

    /**
     *  发送邀请完成事件
     * @param activityName
     */
    public void sendInviteEventReward(String activityName, final WACallback<WAResult> callback) {
        // If the component is missing, inviteEventReward is not called and the caller, when not
        // null, gets onError with code 400.
        WAICommon wacmn = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
        if (wacmn == null) {
            LogUtil.e("WA_INTERFACE_3.9.3", "WA common module not supported");
            if(callback != null){
                callback.onError(400, "Create invite reward error: WA common module not supported", null, null);
            }
            return;
        }
        wacmn.inviteEventReward("FACEBOOK", activityName, callback);
    }

    /**
     *  获取邀请奖励状态的存储key
     */
    private String getInviteRewardStatusKey(String userId) {
        String key = "";
        // When the component is missing, the initial empty key is returned instead of a per-user
        // key.
        WAICommon wacmn = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
        if (wacmn == null) {
            LogUtil.e("WA_INTERFACE_3.9.3", "WA common module not supported");
            return key;
        }
        key = wacmn.getInviteRewardStatusSPKey("FACEBOOK", userId);
        return key;
    }

    private void checkInviteInstallReward(final Activity context, final WACallback<WAResult> callback){
        // The "wa_sdk_config" preferences hold the per-user flag; once it is true, later claims
        // for that user report success without loading requests.
        final WASharedPrefHelper sharedPreferences = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Needs a current Facebook access token, whose user id selects the status key.
        final String statusKey = getInviteRewardStatusKey(accessToken.getUserId());
        boolean isSentToServer = sharedPreferences.getBoolean(statusKey, false);
        if (isSentToServer) {
            LogUtil.i(FbTags.TAG, "WAFBInviteReward-- Facebook invite install reward has been sent to server.");
            if(callback != null){
                callback.onSuccess(200, "Facebook invite install reward has been sent to server.", null);
            }
            return;
        }
        new FbGameRequestLoader().load(context, "", new WACallback<WAFBGameRequestResult>() {
            @Override
            public void onSuccess(int code, String msg, WAFBGameRequestResult data) {
                List<WAFBGameRequestData> requests = data.getRequests();
                if (requests == null || requests.isEmpty()) {
                    if(callback != null){
                        WAResult result = new WAResult(200, "Nobody invite you!");
                        callback.onSuccess(200, "Nobody invite you!", result);
                    }
                    // The flag is saved only on this no-request path, after the callback is
                    // notified; the path that sends ids to inviteInstallReward does not set it
                    // here.
                    sharedPreferences.saveBoolean(statusKey, true);
                    return;
                }
                // Keeps a request only when its data parses as JSON with actionType exactly
                // "invite". Empty data, other types and unparseable JSON are skipped, so ids may
                // stay empty. Example: id "123" with data {"actionType":"invite"} is added.
                List<String> ids = new ArrayList<String>();
                for(WAFBGameRequestData bean : requests){
                    String requestData = bean.getData();
                    if (StringUtil.isEmpty(requestData)) {
                        continue;
                    }

                    try {
                        String actionType = new JSONObject(requestData).optString("actionType");
                        if (!"invite".equals(actionType)) {
                            continue;
                        }

                        ids.add(bean.getId());
                    } catch (JSONException e) {
                        continue;
                    }
                }
                WAICommon wacmn = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
                if (wacmn != null) {
                    // Sends the user id, the token and the joined request ids; the caller's
                    // callback receives the server result directly.
                    wacmn.inviteInstallReward("FACEBOOK", accessToken.getUserId(), accessToken.getToken(), joinIds(ids), callback);
                } else {
                    LogUtil.e("WA_INTERFACE_3.9.3", "WA common module not supported");
                    if(callback != null){
                        callback.onError(400, "Create invite reward error: WA common module not supported", null, null);
                    }
                }
            }

            @Override
            public void onCancel() {
                if(callback != null){
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String msg, WAFBGameRequestResult data, Throwable error) {
                if(callback != null){
                    // Passes null as data because the loader's result type is not a WAResult.
                    callback.onError(code, msg, null, error);
                }
            }
        });
    }

    private String joinIds(Collection<String> ids){
        // A null or empty collection gives an empty string.
        if(ids == null || ids.isEmpty()){
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String id : ids) {
            builder.append(id);
            builder.append(",");
        }
        // Each id is followed by a comma, so the last comma is removed: ids "1" and "2" build
        // "1,2," and return "1,2".
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.lastIndexOf(","));
        }

        return builder.toString();
    }
}
