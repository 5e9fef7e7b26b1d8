// Replacement for com.firebase:firebase-jobdispatcher (not served here; its Play-services driver cannot run here): JobTrigger.
package com.firebase.jobdispatcher;

/** When a job may run. */
public class JobTrigger {

    JobTrigger() {
    }

    /** Run between windowStart and windowEnd seconds from scheduling. */
    public static final class ExecutionWindowTrigger extends JobTrigger {

        private final int windowStart;
        private final int windowEnd;

        ExecutionWindowTrigger(int windowStart, int windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
        }

        public int getWindowStart() {
            return windowStart;
        }

        public int getWindowEnd() {
            return windowEnd;
        }
    }
}
