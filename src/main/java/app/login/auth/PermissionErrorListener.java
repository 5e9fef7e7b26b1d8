/*
 * Handles a Dexter permission request error by showing a short toast with the error's text.
 */
package app.login.auth;

import ai.dradavio.alap.view.login.LoginActivity;

import android.widget.Toast;

import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;

public class PermissionErrorListener implements PermissionRequestErrorListener {

    public final LoginActivity activity;

    @Override
    public void onError(DexterError error) {
        // The toast uses the application context, not the activity itself.
        Toast.makeText(activity.getApplicationContext(), "Error occurred! " + error.toString(), Toast.LENGTH_SHORT)
                .show();
    }

    public PermissionErrorListener(LoginActivity activity) {
        this.activity = activity;
    }
}
