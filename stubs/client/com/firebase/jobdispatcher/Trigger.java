// Replacement for com.firebase:firebase-jobdispatcher (not served here; its Play-services driver cannot run here): Trigger.
package com.firebase.jobdispatcher;

/** Makes JobTriggers. */
public final class Trigger {

    private Trigger() {
    }

    public static JobTrigger.ExecutionWindowTrigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("Window start can't be negative or after the window end");
        }
        return new JobTrigger.ExecutionWindowTrigger(windowStart, windowEnd);
    }
}
