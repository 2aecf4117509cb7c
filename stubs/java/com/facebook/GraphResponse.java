/*
 * Stand-in for the Facebook SDK's Graph API response (com.facebook.GraphResponse): the JSON
 * answer, or the error, of a GraphRequest stand-in.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject json;
    private final FacebookRequestError error;

    GraphResponse(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
