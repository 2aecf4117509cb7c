/*
 * Stand-in for the Facebook SDK's Graph API request (com.facebook.GraphRequest): a social service
 * that is not rebuilt here. It answers "me/apprequests" with the game requests sent to the token's
 * user, which a test's or the launcher's call to addAppRequest hands it; the answer comes on the
 * main thread, as the SDK delivers it.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final List<JSONObject> appRequests = new ArrayList<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer()));
    }

    private GraphResponse answer() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used to query information about the current user."));
        }
        if (!"me/apprequests".equals(graphPath)) {
            return new GraphResponse(null, new FacebookRequestError("Unknown path components: /" + graphPath));
        }
        JSONArray data = new JSONArray();
        synchronized (appRequests) {
            for (JSONObject request : appRequests) {
                if (accessToken.getUserId().equals(request.optJSONObject("to").optString("id"))) data.put(request);
            }
        }
        try {
            return new GraphResponse(new JSONObject().put("data", data), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A game request one Facebook user sent another, with the game's data string. */
    public static void addAppRequest(String requestId, String fromUserId, String toUserId, String data) {
        try {
            JSONObject request = new JSONObject().put("id", requestId).put("data", data)
                    .put("from", new JSONObject().put("id", fromUserId))
                    .put("to", new JSONObject().put("id", toUserId));
            synchronized (appRequests) {
                appRequests.add(request);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Forgets every game request. */
    public static void reset() {
        synchronized (appRequests) {
            appRequests.clear();
        }
    }
}
