// Replacement for com.google.firebase:firebase-storage (not served here): StorageException.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

/** A failed storage operation. */
public class StorageException extends FirebaseException {

    StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
