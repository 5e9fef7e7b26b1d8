/*
 * Reports the result of a Firebase sign-in task with a toast. It reaches the activity through the
 * adapter's stored login callback; success shows the auth result and failure shows the exception.
 */
package app.login.auth;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

public class FacebookLoginListener implements OnCompleteListener<AuthResult> {

    public final FacebookCallbackAdapter callback;

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()){
            Toast.makeText(callback.listener.activity, "FACEBOOK_USER Success"+task.getResult(), Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(callback.listener.activity, "FACEBOOK_USER Faild"+task.getException(), Toast.LENGTH_SHORT).show();
        }
    }

    public FacebookLoginListener(FacebookCallbackAdapter callback) {
        this.callback=callback;
    }
}
