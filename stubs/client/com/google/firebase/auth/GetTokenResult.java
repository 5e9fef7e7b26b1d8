// Stand-in for com.google.firebase:firebase-auth (not served here): GetTokenResult.
package com.google.firebase.auth;

/** An ID token of the signed-in user (format: see FirebaseUser). */
public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
