// Stand-in for com.google.firebase:firebase-iid (not served here): FirebaseInstanceId. The id (22 base64url
// characters) and the messaging token ("<id>:APA91b" + 134 base64url characters) are made once per install and
// kept in the SharedPreferences file "com.google.firebase.iid.standin" (keys id, token).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

/** The identity of this install for messaging. */
public class FirebaseInstanceId {

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    /** The id and token of this install (made on first use); completes on the main looper. */
    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.iid.standin", Context.MODE_PRIVATE);
        if (!prefs.contains("id")) {
            String id = random(16);
            prefs.edit().putString("id", id).putString("token", id + ":APA91b" + random(100)).apply();
        }
        String id = prefs.getString("id", null);
        String token = prefs.getString("token", null);
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        }));
        return source.getTask();
    }

    private static String random(int bytes) {
        byte[] data = new byte[bytes];
        new SecureRandom().nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
