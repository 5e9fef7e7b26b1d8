package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import android.app.ProgressDialog;

import e.f.d.z.f_2;
import e.f.d.z.h0;

public class UploadProgressListener implements f_2 {

    public final ProgressDialog progressDialog;

    public UploadProgressListener(MainActivity activity, ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    public void a(Object snapshot) {
        // Computes 100 * b() / c(), truncated by the int cast: b() = 512 and c() = 2048 give
        // "Uploaded 25%".
        double progress = (100.0
                * ((h0.b_2) snapshot).b()
                / ((h0.b_2) snapshot).c());
        progressDialog.setMessage("Uploaded "
                + (int) progress + "%");
    }
}
