// Stand-in for com.google.firebase:firebase-auth (not served here): AuthCredential.
package com.google.firebase.auth;

import org.json.JSONException;
import org.json.JSONObject;

/** Proof of an identity from one provider, exchanged for a user by FirebaseAuth.signInWithCredential. */
public abstract class AuthCredential {

    private final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    /** The provider's profile of this identity (JSON keys as in StoredUserInfo, uid = the provider's user id). */
    abstract JSONObject identity(FirebaseAuth auth) throws JSONException, FirebaseAuthInvalidCredentialsException;
}
