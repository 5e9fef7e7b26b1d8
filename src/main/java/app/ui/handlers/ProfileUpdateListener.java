package app.ui.handlers;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import e.f.a.c.l.d_2;
import e.f.a.c.l.i_2;

public class ProfileUpdateListener implements d_2<Void> {
    public final Uri imageUri;
    public final ProfileImageUrlListener parentListener;

    public ProfileUpdateListener(ProfileImageUrlListener profileImageUrlListener, Uri imageUri) {
        this.parentListener = profileImageUrlListener;
        this.imageUri = imageUri;
    }

    @Override
    public void a(i_2<Void> task) {
        // Only the success branch dismisses the dialog and stores imageUri in the view model;
        // failure just shows a toast.
        if (task.e()) {
            Log.d("MainActivity", "User profile updated.");
            parentListener.parentListener.progressDialog.dismiss();
            parentListener.parentListener.activity.mainViewModel.setProfileImage(imageUri);
        } else {
            Toast.makeText(parentListener.parentListener.activity, "Failed,Try Again Later", Toast.LENGTH_SHORT).show();
        }
    }
}
