package app.ui.handlers;

import android.net.Uri;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.auth.FirebaseUser;

public class ProfileImageUrlListener implements OnSuccessListener<Uri> {
    public final Task<Uri> uploadTask;
    public final ImageUploadSuccessListener parentListener;

    public ProfileImageUrlListener(ImageUploadSuccessListener imageUploadSuccessListener, Task<Uri> uploadTask) {
        this.parentListener = imageUploadSuccessListener;
        this.uploadTask = uploadTask;
    }

    /**
     * Both imageUri and uploadTask.getResult() are the URL; the profile gets the task's result, while
     * imageUri is passed on to the view model.
     */
    @Override
    public void onSuccess(Uri imageUri) {
        Log.d("MainActivity", "File Url::" + uploadTask.getResult());
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Uri photoUri = uploadTask.getResult();
        // a missing photo URI clears the profile photo
        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().setPhotoUri(photoUri).build();

        user.updateProfile(profileUpdates)
                .addOnCompleteListener(new ProfileUpdateListener(this, imageUri));
    }
}
