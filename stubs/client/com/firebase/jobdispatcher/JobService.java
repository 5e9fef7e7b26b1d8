// Replacement for com.firebase:firebase-jobdispatcher (not served here; its Play-services driver cannot run here): JobService.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/** The service that does a job's work. */
public abstract class JobService extends Service {

    private GooglePlayDriver driver;

    /** Starts the work; true while work goes on (then call jobFinished), false when it is done. */
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        onDestroy();
        if (needsReschedule) {
            driver.schedule((Job) job);
        }
    }

    void start(Context context, Job job, GooglePlayDriver driver) {
        this.driver = driver;
        attachBaseContext(context);
        onCreate();
        if (!onStartJob(job)) {
            onDestroy();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
