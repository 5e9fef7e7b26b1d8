// Replacement for com.firebase:firebase-jobdispatcher (not served here; its Play-services driver cannot run here): Job and its Builder.
package com.firebase.jobdispatcher;

import android.os.Bundle;

/** A scheduled piece of work. */
public final class Job implements JobParameters {

    private final Builder builder;

    private Job(Builder builder) {
        // The job reads its builder's fields each time, so changing the builder after build()
        // changes the built job; the library's Job copies them at build time.
        this.builder = builder;
    }

    @Override
    public String getService() {
        return builder.service;
    }

    @Override
    public String getTag() {
        return builder.tag;
    }

    @Override
    public JobTrigger getTrigger() {
        return builder.trigger;
    }

    @Override
    public int getLifetime() {
        return builder.lifetime;
    }

    @Override
    public boolean isRecurring() {
        return builder.recurring;
    }

    @Override
    public int[] getConstraints() {
        return builder.constraints;
    }

    @Override
    public Bundle getExtras() {
        return builder.extras;
    }

    @Override
    public boolean shouldReplaceCurrent() {
        return builder.replaceCurrent;
    }

    /** Builds a Job (from FirebaseJobDispatcher.newJobBuilder()). */
    public static final class Builder {

        private String service;
        private String tag;
        /**
         * Defaults to a 0-to-30-second window, where the library defaults to Trigger.NOW.
         */
        private JobTrigger trigger = Trigger.executionWindow(0, 30);
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private boolean recurring;
        private int[] constraints = new int[0];
        private Bundle extras;
        private boolean replaceCurrent;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> serviceClass) {
            service = serviceClass.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalStateException("A job needs a service and a tag.");
            }
            return new Job(this);
        }
    }
}
