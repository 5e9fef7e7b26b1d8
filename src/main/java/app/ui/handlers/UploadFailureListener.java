/*
 * When the upload fails, dismisses the progress dialog and shows a short toast of "Failed "
 * followed by the exception message.
 */
package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

public class UploadFailureListener implements OnFailureListener {
    public final MainActivity activity;
    public final ProgressDialog progressDialog;

    public UploadFailureListener(MainActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onFailure(Exception e) {

        progressDialog.dismiss();
        Toast
                .makeText(activity,
                        "Failed "
                                + e.getMessage(),
                        Toast.LENGTH_SHORT)
                .show();
    }
}
