// Stand-in for com.google.firebase:firebase-auth (not served here): FirebaseUser, read live from the user that
// FirebaseAuth keeps on the device.
//
// ID token (getIdToken) format, which the server replacement maps to the user: an unsigned JWT
//   base64url({"alg":"none","typ":"JWT"}) + "." + base64url(claims) + "."
// (base64url without padding, claims in UTF-8 JSON) with the claims
//   sub           the user's uid
//   name          display name            (only when set)
//   email         e-mail                  (only when set)
//   phone_number  phone number, E.164     (only when set)
//   iat, exp      issued / expiry time, seconds since 1970 (exp = iat + 3600)
// The app sends it as is or after "Bearer "; nothing in it is secret.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A user of the sign-in service. */
public class FirebaseUser implements UserInfo {

    private final FirebaseAuth auth;
    private final String uid;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String getDisplayName() {
        return StoredUserInfo.get(auth.load(uid), "displayName");
    }

    @Override
    public Uri getPhotoUrl() {
        return new StoredUserInfo(auth.load(uid)).getPhotoUrl();
    }

    @Override
    public String getEmail() {
        return StoredUserInfo.get(auth.load(uid), "email");
    }

    @Override
    public String getPhoneNumber() {
        return StoredUserInfo.get(auth.load(uid), "phoneNumber");
    }

    @Override
    public boolean isEmailVerified() {
        return auth.load(uid).optBoolean("emailVerified");
    }

    /** The "firebase" profile first, then one per provider the user has signed in with. */
    public List<? extends UserInfo> getProviderData() {
        JSONObject user = auth.load(uid);
        List<UserInfo> data = new ArrayList<>();
        try {
            data.add(new StoredUserInfo(new JSONObject(user.toString()).put("providerId", "firebase")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        JSONObject providers = user.optJSONObject("providers");
        for (Iterator<String> it = providers.keys(); it.hasNext(); ) {
            data.add(new StoredUserInfo(providers.optJSONObject(it.next())));
        }
        return data;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        JSONObject user = auth.load(uid);
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject claims = new JSONObject().put("sub", uid).put("name", StoredUserInfo.get(user, "displayName"))
                    .put("email", StoredUserInfo.get(user, "email")).put("phone_number", StoredUserInfo.get(user, "phoneNumber"))
                    .put("iat", now).put("exp", now + 3600);
            return FirebaseAuth.complete(new GetTokenResult(base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(claims.toString()) + "."), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the fields the request sets (null removes one). */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        JSONObject user = auth.load(uid);
        try {
            if (request.displayNameSet) {
                user.put("displayName", request.displayName);
            }
            if (request.photoUriSet) {
                user.put("photoUrl", request.photoUri == null ? null : request.photoUri.toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        auth.save(user);
        return FirebaseAuth.complete(null, null);
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
