// Stand-in for com.facebook.android:facebook-core (not served here with usable dependencies): HttpMethod.
package com.facebook;

/** HTTP method of a Graph request. */
public enum HttpMethod {
    GET, POST, DELETE
}
