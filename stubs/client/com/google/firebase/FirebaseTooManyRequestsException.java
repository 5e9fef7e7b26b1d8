// Stand-in for com.google.firebase:firebase-common (not served here): FirebaseTooManyRequestsException.
package com.google.firebase;

/** Thrown when the service has blocked requests from this device for unusual activity. */
public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
