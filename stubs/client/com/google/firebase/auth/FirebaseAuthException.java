// Stand-in for com.google.firebase:firebase-auth (not served here): FirebaseAuthException.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/** A failed sign-in operation, with the service's error code. */
public class FirebaseAuthException extends FirebaseException {

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
