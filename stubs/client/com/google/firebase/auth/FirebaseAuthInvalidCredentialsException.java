// Stand-in for com.google.firebase:firebase-auth (not served here): FirebaseAuthInvalidCredentialsException.
package com.google.firebase.auth;

/** A credential, code, link, e-mail or phone number that the sign-in service rejects. */
public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
