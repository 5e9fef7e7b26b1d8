/*
 * Starts the next step after an image upload succeeds. It asks storage for the file's download URL
 * and attaches a DownloadUrlListener, which carries this listener's activity, name and progress
 * dialog on to the profile update.
 */
package app.login.auth;

import ai.dradavio.alap.view.login.LoginActivity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.UploadTask;

public class UploadSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {

    public final LoginActivity activity;
    public final String name;
    public final ProgressDialog dialog;

    @Override
    public void onSuccess(UploadTask.TaskSnapshot snapshot) {
        Task<Uri> downloadUrl = snapshot.getStorage().getDownloadUrl();
        downloadUrl.addOnSuccessListener(new DownloadUrlListener(this, downloadUrl));

        // Shown as soon as the URL is requested, before the profile update has finished.
        Toast.makeText(activity, "Image Uploaded!!", Toast.LENGTH_SHORT).show();
    }

    public UploadSuccessListener(LoginActivity activity, String name, ProgressDialog dialog) {
        this.activity = activity;
        this.name = name;
        this.dialog = dialog;
    }
}
