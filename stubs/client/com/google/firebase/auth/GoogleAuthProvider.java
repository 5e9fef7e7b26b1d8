// Stand-in for com.google.firebase:firebase-auth (not served here): GoogleAuthProvider. The ID token is read as the
// Google Sign-In stand-in issues it (a JWT whose payload carries sub, email, name); its signature is not checked.
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** Sign-in with a Google account's ID token. */
public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID) {
            @Override
            JSONObject identity(FirebaseAuth auth) throws JSONException, FirebaseAuthInvalidCredentialsException {
                JSONObject claims;
                try {
                    claims = new JSONObject(new String(Base64.decode(idToken.split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
                } catch (RuntimeException | JSONException e) {
                    throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                            "The supplied auth credential is malformed or has expired.");
                }
                return new JSONObject().put("uid", claims.getString("sub")).put("email", claims.optString("email", null))
                        .put("displayName", claims.optString("name", null)).put("photoUrl", claims.optString("picture", null))
                        .put("emailVerified", claims.has("email"));
            }
        };
    }
}
