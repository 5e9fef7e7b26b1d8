/*
 * Last step of the profile photo chain: when the Firebase profile update completes, it reaches the
 * progress dialog and the activity through ProfileImageUrlListener and that listener's
 * ImageUploadSuccessListener parent.
 */
package app.ui.handlers;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class ProfileUpdateListener implements OnCompleteListener<Void> {
    public final Uri imageUri;
    public final ProfileImageUrlListener parentListener;

    public ProfileUpdateListener(ProfileImageUrlListener profileImageUrlListener, Uri imageUri) {
        this.parentListener = profileImageUrlListener;
        this.imageUri = imageUri;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // Either way the progress dialog is dismissed. Success stores imageUri in the view model;
        // failure just shows a toast.
        if (task.isSuccessful()) {
            Log.d("MainActivity", "User profile updated.");
            // parentListener.parentListener is the ImageUploadSuccessListener, which holds both
            // the progress dialog and the activity.
            parentListener.parentListener.progressDialog.dismiss();
            parentListener.parentListener.activity.mainViewModel.setUri(imageUri);
        } else {
            parentListener.parentListener.progressDialog.dismiss();
            Toast.makeText(parentListener.parentListener.activity, "Failed,Try Again Later", Toast.LENGTH_SHORT).show();
        }
    }
}
