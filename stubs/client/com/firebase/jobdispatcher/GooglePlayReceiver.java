// Replacement for com.firebase:firebase-jobdispatcher (not served here; its Play-services driver cannot run here): GooglePlayReceiver, the service
// through which Google Play services would start jobs. GooglePlayDriver starts them itself, so nothing binds it.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service Google Play services would bind to run jobs. */
public class GooglePlayReceiver extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
