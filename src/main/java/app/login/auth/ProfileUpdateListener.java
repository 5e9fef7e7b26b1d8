/*
 * Finishes the profile update that follows an image upload. It reaches the progress dialog and the
 * activity through the DownloadUrlListener that created it and that listener's
 * UploadSuccessListener. On success it dismisses the dialog and sends the activity on to the main
 * screen.
 */
package app.login.auth;

import ai.dradavio.alap.view.login.LoginActivity;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class ProfileUpdateListener implements OnCompleteListener<Void> {
    public final DownloadUrlListener parent;


    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            Log.d("LOGIN_ACTIVITY", "User profile updated.");
            parent.uploadListener.dialog.dismiss();
            LoginActivity.proceedToMain(parent.uploadListener.activity);
        } else {
            // The progress dialog is dismissed and no navigation happens, so the user can try again.
            parent.uploadListener.dialog.dismiss();
            Toast.makeText(parent.uploadListener.activity, "Failed,Try Again Later",
                    Toast.LENGTH_SHORT).show();
        }
    }


    public ProfileUpdateListener(DownloadUrlListener parent) {
        this.parent = parent;
    }
}
