// Replacement for com.firebase:firebase-jobdispatcher (not served here; its Play-services driver cannot run here): FirebaseJobDispatcher.
package com.firebase.jobdispatcher;

/** Schedules jobs through its driver. */
public final class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        return driver.schedule(job);
    }

    /** Schedules the job (the driver here never refuses one). */
    public void mustSchedule(Job job) {
        driver.schedule(job);
    }
}
