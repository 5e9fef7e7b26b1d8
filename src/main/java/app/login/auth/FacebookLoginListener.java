package app.login.auth;

import android.widget.Toast;

import e.f.a.c.l.i_2;
import e.f.d.l.i0.m0;

/**
 * Reports the Facebook sign-in task outcome only as a toast and never navigates.
 */
public class FacebookLoginListener implements e.f.a.c.l.d_2<m0> {

    public final FacebookCallbackAdapter callback;

    @Override
    public void a(i_2<m0> task) {
        if (task.e()){
            // The activity is reached through the adapter's FacebookLoginCallback.
            Toast.makeText(callback.listener.activity, "FACEBOOK_USER Success"+task.b(), Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(callback.listener.activity, "FACEBOOK_USER Faild"+task.b(), Toast.LENGTH_SHORT).show();
        }
    }

    public FacebookLoginListener(FacebookCallbackAdapter callback) {
        this.callback=callback;
    }
}
