// Stand-in for com.google.firebase:firebase-common (not served here): FirebaseApp, only as the holder of the
// application context that the Firebase stand-ins keep their data in.
package com.google.firebase;

import android.content.Context;

/** The default Firebase app of the running application (the real one starts through its content provider). */
public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** The app of the current application; a new application (e.g. a new Robolectric test) gets a new one. */
    public static synchronized FirebaseApp getInstance() {
        Context application;
        try {
            application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.", e);
        }
        if (instance == null || instance.context != application) {
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
