// Stand-in for com.facebook.android:facebook-core (not served here with usable dependencies): AccessToken. The
// current token is kept in the SharedPreferences file "com.facebook.standin" (key current, JSON token/userId/permissions).
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** A Facebook access token of a user. */
public final class AccessToken {

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    /** (The stand-in's constructor: the real one has more fields.) */
    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        // A null collection throws here, whereas the SDK treats null as no permissions and keeps
        // an unmodifiable copy.
        this.permissions = new HashSet<>(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        String current = prefs().getString("current", null);
        if (current == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(current);
            JSONArray list = json.getJSONArray("permissions");
            Set<String> permissions = new HashSet<>();
            for (int i = 0; i < list.length(); i++) {
                permissions.add(list.getString(i));
            }
            return new AccessToken(json.getString("token"), json.getString("userId"), permissions);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unlike the SDK, no listener or AccessTokenTracker hears of the change; only the stored
     * preference is written or removed.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        if (accessToken == null) {
            prefs().edit().remove("current").apply();
            return;
        }
        try {
            prefs().edit().putString("current", new JSONObject().put("token", accessToken.token).put("userId", accessToken.userId)
                    .put("permissions", new JSONArray(accessToken.permissions)).toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    private static SharedPreferences prefs() {
        return FacebookSdk.getApplicationContext().getSharedPreferences("com.facebook.standin", Context.MODE_PRIVATE);
    }
}
