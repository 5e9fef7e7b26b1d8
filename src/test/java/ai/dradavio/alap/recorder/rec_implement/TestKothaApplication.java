package ai.dradavio.alap.recorder.rec_implement;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.Signature;

/**
 * The host's part under Robolectric: it grants the normal permissions that a device grants at install,
 * gives the installed package a signing certificate as an installed APK has
 * (Robolectric picks this class up in place of KothaApplication by its name).
 */
public class TestKothaApplication extends KothaApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c0d")};
        super.onCreate();
    }
}
