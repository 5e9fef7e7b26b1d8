/*
 * Runs once the uploaded image's download URL is known: it sets the signed-in user's display name
 * to the name held by the upload listener and the photo to that URL, then hands the profile update
 * to a ProfileUpdateListener that keeps a reference back to this object.
 */
package app.login.auth;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.auth.FirebaseUser;

public class DownloadUrlListener implements OnSuccessListener<Uri> {

    public final UploadSuccessListener uploadListener;
    public final Task<Uri> task;

    @Override
    public void onSuccess(Uri uri) {
        Log.d("LOGIN_ACTIVITY", "File Url::" + task.getResult());
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String displayName = "" + uploadListener.name;
        // Read from the task this listener was added to; on success its result is the same URL
        // passed in as uri.
        Uri photoUri = task.getResult();
        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().setDisplayName(displayName).setPhotoUri(photoUri).build();

        user.updateProfile(profileUpdates)
                .addOnCompleteListener(new ProfileUpdateListener(this));
    }

    public DownloadUrlListener(UploadSuccessListener uploadListener, Task<Uri> task) {
        this.uploadListener = uploadListener;
        this.task = task;
    }
}
