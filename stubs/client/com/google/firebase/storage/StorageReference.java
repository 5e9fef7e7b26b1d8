// Replacement for com.google.firebase:firebase-storage (not served here): StorageReference.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;

/** A path in a bucket. */
public class StorageReference {

    final FirebaseStorage storage;
    final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    /** Copies the content of the Uri to this object on a worker thread. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri);
    }

    /** A file:// Uri of the stored object (completes on the main looper), or StorageException when there is none. */
    public Task<Uri> getDownloadUrl() {
        File file = storage.file(path);
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (file.isFile()) {
                source.setResult(Uri.fromFile(file));
            } else {
                source.setException(new StorageException("Object does not exist at location.", null));
            }
        });
        return source.getTask();
    }
}
