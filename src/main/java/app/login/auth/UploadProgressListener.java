package app.login.auth;

import ai.dradavio.alap.view.login.LoginActivity;

import android.app.ProgressDialog;

import e.f.d.z.h0;

public class UploadProgressListener implements e.f.d.z.f_2 {
    public final ProgressDialog dialog;

    @Override
    public void a(Object o) {
        h0.b_2 taskSnapshot = (h0.b_2) o;
        // The ratio is scaled to a percent, e.g. 512 over 2048 gives 25.0. The int cast truncates,
        // so 99.9 shows as 99.
        double progress = (taskSnapshot.b() * 100.0) / taskSnapshot
                .c();
        dialog.setMessage("Uploaded " + ((int) progress) + "%");
    }


    public UploadProgressListener(LoginActivity activity, ProgressDialog dialog) {
        this.dialog = dialog;
    }
}
