package app.login.auth;

import e.c.x;

/**
 * Wraps FacebookLoginCallback so listeners can reach its activity.
 */
public class FacebookCallbackAdapter implements x.d_2 {

    public final FacebookLoginCallback listener;

    public FacebookCallbackAdapter(FacebookLoginCallback listener) {
        this.listener = listener;
    }
}
