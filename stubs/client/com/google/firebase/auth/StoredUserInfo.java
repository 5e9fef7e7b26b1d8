// Part of the stand-in for com.google.firebase:firebase-auth (not served here): the UserInfo entries of
// FirebaseUser.getProviderData(), read from the stored profile (JSON keys uid, providerId, displayName, photoUrl,
// email, phoneNumber, emailVerified).
package com.google.firebase.auth;

import android.net.Uri;

import org.json.JSONObject;

/** One stored provider profile of a user. */
class StoredUserInfo implements UserInfo {

    private final JSONObject json;

    StoredUserInfo(JSONObject json) {
        this.json = json;
    }

    static String get(JSONObject json, String key) {
        return json.has(key) ? json.optString(key) : null;
    }

    @Override
    public String getUid() {
        return get(json, "uid");
    }

    @Override
    public String getProviderId() {
        return get(json, "providerId");
    }

    @Override
    public String getDisplayName() {
        return get(json, "displayName");
    }

    @Override
    public Uri getPhotoUrl() {
        return json.has("photoUrl") ? Uri.parse(json.optString("photoUrl")) : null;
    }

    @Override
    public String getEmail() {
        return get(json, "email");
    }

    @Override
    public String getPhoneNumber() {
        return get(json, "phoneNumber");
    }

    @Override
    public boolean isEmailVerified() {
        return json.optBoolean("emailVerified");
    }
}
