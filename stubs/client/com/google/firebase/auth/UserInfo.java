// Stand-in for com.google.firebase:firebase-auth (not served here): UserInfo.
package com.google.firebase.auth;

import android.net.Uri;

/** A user's profile as one identity provider knows it. */
public interface UserInfo {

    String getUid();

    String getProviderId();

    String getDisplayName();

    Uri getPhotoUrl();

    String getEmail();

    String getPhoneNumber();

    boolean isEmailVerified();
}
