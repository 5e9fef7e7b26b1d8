/*
 * When Dexter cannot run the permission request itself, shows a short toast of "Error occurred! "
 * followed by the error's toString, using the application context.
 */
package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import android.widget.Toast;

import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;

public class PermissionErrorListener implements PermissionRequestErrorListener {

    public final MainActivity activity;

    public PermissionErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(DexterError error) {

        // The application context keeps the toast independent of the activity's window.
        Toast.makeText(activity.getApplicationContext(), "Error occurred! " + error.toString(), Toast.LENGTH_SHORT).show();
    }
}
