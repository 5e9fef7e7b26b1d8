/*
 * Updates the progress dialog's message with the whole-number percentage of bytes uploaded each
 * time Firebase Storage reports progress; the activity argument is not kept.
 */
package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import android.app.ProgressDialog;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;

public class UploadProgressListener implements OnProgressListener<UploadTask.TaskSnapshot> {

    public final ProgressDialog progressDialog;

    public UploadProgressListener(MainActivity activity, ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    public void onProgress(UploadTask.TaskSnapshot snapshot) {
        // Computes 100 * transferred / total bytes, truncated by the int cast: 512 of 2048 give
        // "Uploaded 25%".
        double progress = (100.0
                * snapshot.getBytesTransferred()
                / snapshot.getTotalByteCount());
        // If the total is 0 and nothing has been sent, 0/0 gives NaN and the cast shows 0%; if
        // bytes have been sent, the result is Infinity and the cast gives Integer.MAX_VALUE.
        progressDialog.setMessage("Uploaded "
                + (int) progress + "%");
    }
}
