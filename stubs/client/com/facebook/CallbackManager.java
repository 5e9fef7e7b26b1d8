// Stand-in for com.facebook.android:facebook-core (not served here with usable dependencies): CallbackManager.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/** Routes activity results to the SDK callbacks registered for their request codes. */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Makes CallbackManagers. */
    class Factory {

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
