package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.Toast;

import e.f.a.c.l.f_2;
import e.f.a.c.l.i_2;
import e.f.d.z.h0;

public class ImageUploadSuccessListener implements f_2 {
    public final MainActivity activity;
    public final ProgressDialog progressDialog;

    public ImageUploadSuccessListener(MainActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void a(Object taskSnapshot) {
        // The toast below fires right away; the profile update happens later, in
        // ProfileImageUrlListener.
        i_2<Uri> uploadTask = ((h0.b_2) taskSnapshot).a().d();

        // The task itself is passed along, so the next listener can read its result directly.
        uploadTask.a(new ProfileImageUrlListener(this, uploadTask));

        // Image uploaded successfully
        Toast
                .makeText(activity,
                        "Image Uploaded!!",
                        Toast.LENGTH_SHORT)
                .show();

    }
}
