package app.login.auth;

import ai.dradavio.alap.view.login.LoginActivity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.Toast;

import e.f.a.c.l.i_2;
import e.f.d.z.h0;

/**
 * First step after the image upload. It holds the name and dialog so later listeners in the chain
 * can reach them.
 */
public class UploadSuccessListener implements e.f.a.c.l.f_2 {

    public final LoginActivity activity;
    public final String name;
    public final ProgressDialog dialog;

    @Override
    public void a(Object o) {
        i_2<Uri> downloadUrl = ((h0.b_2) o).a().d();
        // The pending task is handed on together with this listener, which carries the name and
        // dialog.
        downloadUrl.a(new DownloadUrlListener(this, downloadUrl));

        // This toast appears as soon as the upload succeeds, before the profile update has
        // finished.
        Toast.makeText(activity, "Image Uploaded!!", Toast.LENGTH_SHORT).show();
    }

    public UploadSuccessListener(LoginActivity activity, String name, ProgressDialog dialog) {
        this.activity = activity;
        this.name = name;
        this.dialog = dialog;
    }
}
