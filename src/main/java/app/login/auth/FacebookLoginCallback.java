package app.login.auth;

import ai.dradavio.alap.view.login.LoginActivity;

import e.c.n_2;
import e.c.q0.z;

/**
 * Holds LoginActivity as the context for Facebook login toasts.
 */
public class FacebookLoginCallback implements n_2<z> {

    public final LoginActivity activity;

    public FacebookLoginCallback(LoginActivity activity) {
        this.activity = activity;
    }
}
