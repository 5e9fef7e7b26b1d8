/*
 * Ends a failed image upload by dismissing the progress dialog and showing a toast with the
 * exception message.
 */
package app.login.auth;

import ai.dradavio.alap.view.login.LoginActivity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

public class UploadFailureListener implements OnFailureListener {

    public final LoginActivity activity;
    public final ProgressDialog dialog;

    public UploadFailureListener(LoginActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(Exception e) {
        // Dismissed first so the dialog does not stay open after the upload has stopped.
        dialog.dismiss();
        Toast.makeText(activity, "Failed " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
