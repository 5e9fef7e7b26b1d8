// Replacement for com.firebase:firebase-jobdispatcher (not served here; its Play-services driver cannot run here): Lifetime.
package com.firebase.jobdispatcher;

/** How long a scheduled job survives. */
public final class Lifetime {

    public static final int UNTIL_NEXT_BOOT = 1;
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
