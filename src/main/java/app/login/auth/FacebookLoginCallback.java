/*
 * Receives the outcome of a Facebook login for the login activity. Success forwards the access
 * token to the activity's static handler. Cancel and error only show a short toast, and the error
 * toast carries the exception message.
 */
package app.login.auth;

import ai.dradavio.alap.view.login.LoginActivity;

import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    public final LoginActivity activity;

    public FacebookLoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The handler is static, so the activity is passed in along with the token.
        LoginActivity.forwardFacebookToken(activity, loginResult.getAccessToken());
    }

    @Override
    public void onCancel() {
        Toast.makeText(activity, "Facebook login cancelled", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(FacebookException error) {
        Toast.makeText(activity, "Facebook login failed: " + error.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
