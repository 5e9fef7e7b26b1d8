package app.login.auth;

import android.net.Uri;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;

import e.f.a.c.l.i_2;
import e.f.d.l.g0;
import e.f.d.l.FirebaseUser;

/**
 * Builds a profile update from the entered name and the photo URI, then applies it to the current
 * user.
 */
public class DownloadUrlListener implements e.f.a.c.l.f_2 {

    public final UploadSuccessListener uploadListener;
    public final i_2 task;

    @Override
    public void a(Object o) {
        Uri downloadUrl = (Uri) o;
        Log.d("LOGIN_ACTIVITY", "File Url::" + task.b());
        FirebaseUser user = FirebaseAuth.getInstance().a();
        String displayName = "" + uploadListener.name;
        Uri photoUri = (Uri) task.b();
        // the two flags mark a name or photo that is not set
        g0 profileUpdates
                = new g0(displayName, photoUri != null ? photoUri.toString() : null,
                displayName == null, photoUri == null);

        // ProfileUpdateListener handles completion by closing the dialog and moving on.
        user.a(profileUpdates)
                .a(new ProfileUpdateListener(this));
    }

    public DownloadUrlListener(UploadSuccessListener uploadListener, i_2 task) {
        this.uploadListener = uploadListener;
        this.task = task;
    }
}
