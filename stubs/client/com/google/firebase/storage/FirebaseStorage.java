// Replacement for com.google.firebase:firebase-storage (not served here): FirebaseStorage. A bucket is the folder
// firebase-storage/<bucket> under the app's files dir; an object is the file at its path there.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** A storage bucket. */
public class FirebaseStorage {

    private static final Map<String, FirebaseStorage> instances = new HashMap<>();

    final Context context;
    final String bucket;

    private FirebaseStorage(Context context, String bucket) {
        this.context = context;
        this.bucket = bucket;
    }

    /** The bucket of a gs:// url. */
    public static synchronized FirebaseStorage getInstance(String url) {
        Uri uri = Uri.parse(url);
        if (!"gs".equals(uri.getScheme())) {
            throw new IllegalArgumentException("Please use a gs:// URL for your Firebase Storage bucket.");
        }
        Context application = FirebaseApp.getInstance().getApplicationContext();
        FirebaseStorage storage = instances.get(uri.getAuthority());
        if (storage == null || storage.context != application) {
            storage = new FirebaseStorage(application, uri.getAuthority());
            instances.put(uri.getAuthority(), storage);
        }
        return storage;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    File file(String path) {
        return new File(context.getFilesDir(), "firebase-storage/" + bucket + "/" + path);
    }
}
