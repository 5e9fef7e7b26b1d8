package app.login.auth;

import ai.dradavio.alap.view.login.LoginActivity;

import android.util.Log;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class PermissionsListener implements MultiplePermissionsListener {

    public final LoginActivity activity;

    /**
     * A permanently denied permission also fails the all-granted check, so the first check leaves it
     * to the second and the dialog is requested once.
     */
    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        /* check if all permissions are granted */
        if (report.areAllPermissionsGranted())
            Log.d("LOGIN_ACTIVITY", "ALL Permission Added");
        else if (!report.isAnyPermissionPermanentlyDenied())
            LoginActivity.showPermissionDialogFor(activity);

        //...check for permanent denial of any permission
        if (report.isAnyPermissionPermanentlyDenied())
            LoginActivity.showPermissionDialogFor(activity);
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // Continues without showing a rationale, so the system prompt is shown again directly.
        token.continuePermissionRequest();
    }

    public PermissionsListener(LoginActivity activity) {
        this.activity = activity;
    }
}
