/*
 * Handles a finished Firebase Storage upload by asking the uploaded file's reference for its
 * download URL and chaining ProfileImageUrlListener onto that task. It shows a toast right away.
 * The progress dialog is left open here and is dismissed later by ProfileUpdateListener through
 * the parent chain.
 */
package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.UploadTask;

public class ImageUploadSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    public final MainActivity activity;
    public final ProgressDialog progressDialog;

    public ImageUploadSuccessListener(MainActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        Task<Uri> uploadTask = taskSnapshot.getStorage().getDownloadUrl();

        // Only registers the listener, so the toast below appears before the URL lookup has
        // finished.
        uploadTask.addOnSuccessListener(new ProfileImageUrlListener(this, uploadTask));

        // Image uploaded successfully
        Toast
                .makeText(activity,
                        "Image Uploaded!!",
                        Toast.LENGTH_SHORT)
                .show();

    }
}
