// Stand-in for com.google.firebase:firebase-iid (not served here): InstanceIdResult.
package com.google.firebase.iid;

/** The instance id of this install and its messaging token. */
public interface InstanceIdResult {

    String getId();

    String getToken();
}
