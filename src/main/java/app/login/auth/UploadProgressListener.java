/*
 * Writes the upload's percentage into the progress dialog each time the upload reports progress.
 */
package app.login.auth;

import ai.dradavio.alap.view.login.LoginActivity;

import android.app.ProgressDialog;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;

public class UploadProgressListener implements OnProgressListener<UploadTask.TaskSnapshot> {
    public final ProgressDialog dialog;

    @Override
    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
        // Bytes sent times 100, divided by the total, then cut to a whole number: 512 of 2048
        // bytes gives 25, and 99.9 shows as 99.
        double progress = (taskSnapshot.getBytesTransferred() * 100.0) / taskSnapshot
                .getTotalByteCount();
        dialog.setMessage("Uploaded " + ((int) progress) + "%");
    }


    public UploadProgressListener(LoginActivity activity, ProgressDialog dialog) {
        this.dialog = dialog;
    }
}
