// Stand-in for com.facebook.android:facebook-core (not served here with usable dependencies): FacebookSdk.
package com.facebook;

import android.content.Context;

/** The SDK's global state: the application context (the real SDK initialises itself at start-up). */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The SDK has not been initialized.", e);
        }
    }

    /** Request codes of the SDK's activities start here (0xface). */
    public static int getCallbackRequestCodeOffset() {
        return 0xface;
    }
}
