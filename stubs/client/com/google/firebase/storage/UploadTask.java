// Replacement for com.google.firebase:firebase-storage (not served here): UploadTask. Reads the Uri's content,
// writes it to the object's file in chunks, reporting each chunk as progress, then succeeds (or fails with
// StorageException).
package com.google.firebase.storage;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The upload of a Uri's content to a storage object. */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private static final int CHUNK = 64 * 1024;

    private final StorageReference reference;
    private final Uri uri;

    UploadTask(StorageReference reference, Uri uri) {
        this.reference = reference;
        this.uri = uri;
        new Thread(this::upload, "FirebaseStorage-upload").start();
    }

    private void upload() {
        try {
            // Unlike the real UploadTask, which sends the content in chunks as it reads it, this
            // stub reads all of it into memory before writing any, so progress events only track
            // the local file write.
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK];
            try (InputStream in = reference.storage.context.getContentResolver().openInputStream(uri)) {
                for (int read; (read = in.read(buffer)) != -1; ) {
                    content.write(buffer, 0, read);
                }
            }
            byte[] bytes = content.toByteArray();
            File file = reference.storage.file(reference.path);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                for (int done = 0; done < bytes.length; ) {
                    int length = Math.min(CHUNK, bytes.length - done);
                    out.write(bytes, done, length);
                    done += length;
                    progress(new TaskSnapshot(done, bytes.length));
                }
            }
            finish(new TaskSnapshot(bytes.length, bytes.length), null);
        } catch (IOException e) {
            finish(null, new StorageException(e.getMessage(), e));
        }
    }

    /** The state of the upload at one moment. */
    public class TaskSnapshot {

        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        public StorageReference getStorage() {
            return reference;
        }
    }
}
