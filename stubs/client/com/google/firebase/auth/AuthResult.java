// Stand-in for com.google.firebase:firebase-auth (not served here): AuthResult.
package com.google.firebase.auth;

/** The outcome of a successful sign-in. */
public interface AuthResult {

    FirebaseUser getUser();
}
