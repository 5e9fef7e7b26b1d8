// Replacement for com.firebase:firebase-jobdispatcher (not served here; its Play-services driver cannot run here): Driver.
package com.firebase.jobdispatcher;

/** What schedules jobs for a dispatcher. */
public interface Driver {

    int schedule(Job job);
}
