// Stand-in for com.facebook.android:facebook-core (not served here with usable dependencies): FacebookCallback.
package com.facebook;

/** Receives the outcome of a Facebook operation such as login. */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
