/*
 * load sends one asynchronous Graph request for "me/apprequests" with the current access token.
 * The response callback turns each item of the "data" array into a WAFBGameRequestData and skips
 * items whose action type does not match the filter. It passes the list in a WAFBGameRequestResult
 * to onSuccess with code 200 and "success". A Graph error goes to onError with code 400 and the
 * Graph message, and no list is built. toUser converts the "from" and "to" objects into WAUser
 * beans marked as Facebook users.
 */
package com.wa.sdk.fb.social;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.fb.FbBaseModule;
import com.wa.sdk.fb.FbTags;
import com.wa.sdk.social.model.WAFBApplication;
import com.wa.sdk.social.model.WAFBGameRequestData;
import com.wa.sdk.social.model.WAFBGameRequestResult;
import com.wa.sdk.social.model.WAFBGraphObject;
import com.wa.sdk.user.model.WAUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the game requests the signed-in Facebook user has received (Graph "me/apprequests").
 */
public class FbGameRequestLoader extends FbBaseModule {

    /**
     * @param actionType keeps only the requests of this Facebook action type; empty keeps all
     */
    public void load(Activity activity, final String actionType, final WACallback<WAFBGameRequestResult> callback) {
        GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/apprequests", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    LogUtil.e(FbTags.TAG, "FbGameRequestLoader--Load game requests error: " + response.getError().getErrorMessage());
                    // Every Graph error is reported as 400, whatever its real cause, with a null
                    // result and a null throwable.
                    callback.onError(400, response.getError().getErrorMessage(), null, null);
                    return;
                }
                JSONArray data = response.getJSONObject().optJSONArray("data");
                List<WAFBGameRequestData> requests = new ArrayList<>();
                // When "data" is missing the loop does not run, and the caller still gets success
                // with an empty list.
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    // A missing action_type stays null. With a filter such as "send", an item of
                    // type "askfor" or with no type fails the equals test and is skipped, while an
                    // item of type "send" is kept.
                    String type = item.optString("action_type", null);
                    if (!StringUtil.isEmpty(actionType) && !actionType.equals(type)) {
                        continue;
                    }
                    WAFBGameRequestData request = new WAFBGameRequestData();
                    // optString with no default gives "" for a missing id; the fields read with a
                    // null default stay null instead.
                    request.setId(item.optString("id"));
                    request.setMessage(item.optString("message", null));
                    request.setCreatedTime(item.optString("created_time", null));
                    request.setActionType(type);
                    request.setFrom(toUser(item.optJSONObject("from")));
                    request.setTo(toUser(item.optJSONObject("to")));
                    JSONObject object = item.optJSONObject("object");
                    // The object and application beans are set only when the JSON holds them, so
                    // those fields keep their defaults otherwise.
                    if (object != null) {
                        WAFBGraphObject graphObject = new WAFBGraphObject();
                        graphObject.setId(object.optString("id"));
                        graphObject.setName(object.optString("name", null));
                        request.setObject(graphObject);
                    }
                    JSONObject application = item.optJSONObject("application");
                    if (application != null) {
                        WAFBApplication app = new WAFBApplication();
                        app.setId(application.optString("id"));
                        app.setName(application.optString("name", null));
                        request.setApplication(app);
                    }
                    // The request's attached "data" string is copied as it is, or left null when
                    // the request has none.
                    request.setData(item.optString("data", null));
                    requests.add(request);
                }
                LogUtil.d(FbTags.TAG, "FbGameRequestLoader--Loaded " + requests.size() + " game request(s)");
                WAFBGameRequestResult result = new WAFBGameRequestResult();
                // The code and message are set on the result and also passed as the callback's own
                // arguments.
                result.setCode(200);
                result.setMessage("success");
                result.addRequests(requests);
                callback.onSuccess(200, "success", result);
            }
        }).executeAsync();
    }

    private static WAUser toUser(JSONObject json) {
        // A missing "from" or "to" gives a null user rather than an empty one.
        if (json == null) {
            return null;
        }
        WAUser user = new WAUser();
        user.setId(json.optString("id"));
        user.setName(json.optString("name", null));
        // Every user built here is marked FACEBOOK, whatever the JSON holds.
        user.setPlatform("FACEBOOK");
        return user;
    }
}
