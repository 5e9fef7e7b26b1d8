/*
 * Receives Dexter's report for several permissions at once. If all are granted it only logs. If
 * any is denied, showPermissionRationaleFor is called once, whether the denial is temporary or
 * permanent.
 */
package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import android.util.Log;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class PermissionsCheckListener implements MultiplePermissionsListener {
    public final MainActivity activity;

    public PermissionsCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {

        // A permanent denial is left to the second check, so a partial grant with one calls
        // showPermissionRationaleFor once.
        if (report.areAllPermissionsGranted()) {
            Log.d("MainActivity", "ALL Permission Added");
        } else if (!report.isAnyPermissionPermanentlyDenied()) {
            MainActivity.showPermissionRationaleFor(activity);
        }

        // check for permanent denial of any permission
        if (report.isAnyPermissionPermanentlyDenied()) {

            MainActivity.showPermissionRationaleFor(activity);
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // Continuing the request lets the system permission dialog appear again without the app
        // first showing its own rationale.
        token.continuePermissionRequest();
    }
}
