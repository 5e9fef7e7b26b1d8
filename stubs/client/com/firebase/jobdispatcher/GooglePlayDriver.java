// Replacement for com.firebase:firebase-jobdispatcher (not served here; its Play-services driver cannot run here): GooglePlayDriver. Instead of
// handing the job to Google Play services, it posts it on the main looper for the start of its execution window
// (Trigger.executionWindow(start, end): after start seconds), then creates the job's JobService, attaches the
// application context and calls onCreate and onStartJob (onDestroy when the job is done). A job with the tag of a
// pending one replaces it when setReplaceCurrent(true), else is dropped. A recurring job is posted again after it ran.
// Constraints and lifetime are kept on the job but not enforced.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** Runs jobs on this device. */
public final class GooglePlayDriver implements Driver {

    private static Handler main;
    private static final Map<String, Runnable> pending = new HashMap<>();

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        Runnable current = pending.get(job.getTag());
        if (current != null && !job.shouldReplaceCurrent()) {
            return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
        }
        if (main == null || main.getLooper() != Looper.getMainLooper()) {
            main = new Handler(Looper.getMainLooper());
        } else if (current != null) {
            main.removeCallbacks(current);
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                pending.remove(job.getTag());
                start(job);
                if (job.isRecurring()) {
                    schedule(job);
                }
            }
        };
        pending.put(job.getTag(), run);
        main.postDelayed(run, ((JobTrigger.ExecutionWindowTrigger) job.getTrigger()).getWindowStart() * 1000L);
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }

    private void start(Job job) {
        try {
            JobService service = (JobService) Class.forName(job.getService()).getDeclaredConstructor().newInstance();
            service.start(context, job, this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the job service " + job.getService(), e);
        }
    }
}
