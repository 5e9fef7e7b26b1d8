// Stand-in for com.facebook.android:facebook-core (not served here with usable dependencies): FacebookException.
package com.facebook;

/** An error of the Facebook SDK. */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
