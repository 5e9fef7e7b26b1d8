// Replacement for com.google.firebase:firebase-storage (not served here): OnProgressListener.
package com.google.firebase.storage;

/** Told of a task's progress, on the main thread. */
public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
