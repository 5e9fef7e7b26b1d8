// Replacement for com.firebase:firebase-jobdispatcher (not served here; its Play-services driver cannot run here): JobParameters.
package com.firebase.jobdispatcher;

import android.os.Bundle;

/** What a job is: its service, tag, trigger and options. */
public interface JobParameters {

    String getService();

    String getTag();

    JobTrigger getTrigger();

    int getLifetime();

    boolean isRecurring();

    int[] getConstraints();

    Bundle getExtras();

    boolean shouldReplaceCurrent();
}
