package app.ui.handlers;

import android.net.Uri;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;

import e.f.a.c.l.f_2;
import e.f.a.c.l.i_2;
import e.f.d.l.g0;
import e.f.d.l.r_2;

public class ProfileImageUrlListener implements f_2 {
    public final i_2 uploadTask;
    public final ImageUploadSuccessListener parentListener;

    public ProfileImageUrlListener(ImageUploadSuccessListener imageUploadSuccessListener, i_2 uploadTask) {
        this.parentListener = imageUploadSuccessListener;
        this.uploadTask = uploadTask;
    }

    /**
     * Both result and uploadTask.b() are cast to Uri; the profile gets uploadTask.b(), while
     * imageUri is passed on to the view model.
     */
    @Override
    public void a(Object result) {
        Uri imageUri = (Uri) result;
        Log.d("MainActivity", "File Url::" + uploadTask.b());
        r_2 user = FirebaseAuth.getInstance().a();
        Uri photoUri = (Uri) uploadTask.b();
        // a missing photo URI clears the profile photo
        boolean removePhoto = photoUri == null;
        g0 profileUpdates = new g0(null, photoUri == null ? null : photoUri.toString(), false, removePhoto);

        user.a(profileUpdates)
                .a(new ProfileUpdateListener(this, imageUri));
    }
}
