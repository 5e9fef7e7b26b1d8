package app.login.auth;

import ai.dradavio.alap.view.login.LoginActivity;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import e.f.a.c.l.i_2;
import e.f.d.l.i0.c0;
import e.f.d.l.FirebaseUser;

/**
 * Reacts to a credential sign-in result for LoginActivity and routes to registration or the main
 * screen.
 */
public class SignInListener implements e.f.a.c.l.d_2<e.f.d.l.e_2> {

    public final LoginActivity activity;

    @Override
    public void a(i_2<e.f.d.l.e_2> task) {
        if (task.e()) {
            Log.d("LOGIN_ACTIVITY", "signInWithCredential:success");
            activity.userModel.o();
            FirebaseUser user = activity.firebaseAuth.a();

            // With no current user, nothing more happens: no screen change and no toast.
            if (user != null) {
                String name = ((c0) user).c_4.d;
                // A missing or empty display name sends the user to registration instead of the
                // main screen.
                if (name == null || name=="" || name.isEmpty()) {
                    activity.showRegistrationFragment();
                } else {
                    String by = ((c0) user).c_4.g;
                    String ph = ((c0) user).c_4.h;
                    Log.d("LOGIN_ACTIVITY", name + user.b() + by + ph);

                    // Wait a second before moving on
                    int SPLASH_TIME_OUT = 1000;
                    // The switch to the main screen waits 1000 ms, posted on the calling thread's
                    // Looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoginActivity.proceedToMain(activity);
                        }
                    }, SPLASH_TIME_OUT);
                }
            }
        } else {
            // Sign in failed
            Log.w("LOGIN_ACTIVITY", "signInWithCredential:failure", task.a());
            // Only this exception type gets a toast; other failures are only logged.
            if (task.a() instanceof e.f.d.l.k_2) {
                Toast.makeText(activity, "The verification code entered was invalid",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    public SignInListener(LoginActivity activity) {
        this.activity = activity;
    }
}
