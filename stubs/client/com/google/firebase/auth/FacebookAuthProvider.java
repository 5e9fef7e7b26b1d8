// Stand-in for com.google.firebase:firebase-auth (not served here): FacebookAuthProvider. The access token is looked
// up where the Facebook Login stand-in keeps the tokens it issued (SharedPreferences "com.facebook.standin",
// key token.<token> -> {"id","name","email"}), standing for Facebook's Graph API; a revoked token is gone from there.
package com.google.firebase.auth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** Sign-in with a Facebook access token. */
public class FacebookAuthProvider {

    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(PROVIDER_ID) {
            @Override
            JSONObject identity(FirebaseAuth auth) throws JSONException, FirebaseAuthInvalidCredentialsException {
                String profile = auth.context.getSharedPreferences("com.facebook.standin", Context.MODE_PRIVATE)
                        .getString("token." + accessToken, null);
                if (profile == null) {
                    throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                            "The supplied auth credential is malformed or has expired.");
                }
                JSONObject user = new JSONObject(profile);
                return new JSONObject().put("uid", user.getString("id")).put("displayName", user.optString("name", null))
                        .put("email", user.optString("email", null));
            }
        };
    }
}
