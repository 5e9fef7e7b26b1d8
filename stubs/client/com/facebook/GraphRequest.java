// Stand-in for com.facebook.android:facebook-core (not served here with usable dependencies): GraphRequest, answered
// locally from the tokens the Login stand-in issued (SharedPreferences "com.facebook.standin", key token.<token>):
// DELETE /me/permissions/ revokes the token (removes it) and answers {"success":true}; an unknown or revoked token
// answers error 190; any other request answers error 100 (unsupported here).
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/** A request to the Graph API. */
public class GraphRequest {

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** Answers the request and hands the response to the callback on the main looper. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = answer();
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        SharedPreferences tokens = FacebookSdk.getApplicationContext().getSharedPreferences("com.facebook.standin", Context.MODE_PRIVATE);
        String key = "token." + accessToken.getToken();
        try {
            if (!tokens.contains(key)) {
                return error(190, "Error validating access token: The session has been invalidated.");
            }
            if (httpMethod == HttpMethod.DELETE && graphPath.replaceAll("^/+|/+$", "").equals("me/permissions")) {
                tokens.edit().remove(key).apply();
                return new GraphResponse(new JSONObject().put("success", true));
            }
            return error(100, "Unsupported " + httpMethod + " request to " + graphPath);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static GraphResponse error(int code, String message) throws JSONException {
        return new GraphResponse(new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
    }

    /** Receives the response of a request. */
    public interface Callback {

        void onCompleted(GraphResponse response);
    }

    /** Receives the JSON object of a response. */
    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }
}
