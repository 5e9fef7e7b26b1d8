/*
 * Handles the end of a Firebase credential sign-in for the login activity. On success it registers
 * the user through the activity's user model, sends a user with no display name to registration,
 * and sends everyone else to the main screen after a one-second delay. On failure it logs the
 * error.
 */
package app.login.auth;

import ai.dradavio.alap.view.login.LoginActivity;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

public class SignInListener implements OnCompleteListener<AuthResult> {

    public final LoginActivity activity;

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Log.d("LOGIN_ACTIVITY", "signInWithCredential:success");
            // Runs before the current user is read, on every successful sign-in, whether or not
            // the user already has a profile.
            activity.userModel.registerNewUser();
            FirebaseUser user = activity.firebaseAuth.getCurrentUser();

            if (user != null) {
                String name = user.getDisplayName();
                // A null or empty display name opens registration; any other name goes on to the
                // main screen.
                if (name == null || name=="" || name.isEmpty()) {
                    activity.showRegistrationFragment();
                } else {
                    String email = user.getEmail();
                    String phone = user.getPhoneNumber();
                    Log.d("LOGIN_ACTIVITY", name + user.getPhotoUrl() + email + phone);

                    // Wait a second before moving on
                    int SPLASH_TIME_OUT = 1000;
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
            Log.w("LOGIN_ACTIVITY", "signInWithCredential:failure", task.getException());
            // Only invalid-credential failures, such as a wrong verification code, reach the user;
            // other failures are only logged.
            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                Toast.makeText(activity, "The verification code entered was invalid",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    public SignInListener(LoginActivity activity) {
        this.activity = activity;
    }
}
