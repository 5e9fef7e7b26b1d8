package ai.dradavio.alap.recorder.rec_implement;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.Signature;

import com.posthog.android.PostHog;
import com.squareup.picasso.Picasso;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The host's part under Robolectric: it grants the normal permissions that a device grants at install,
 * gives the installed package a signing certificate as an installed APK has, and starts each test's
 * application as a new process would, without the library singletons of the test before
 * (Robolectric picks this class up in place of KothaApplication by its name).
 */
public class TestKothaApplication extends KothaApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c0d")};
        ReflectionHelpers.setStaticField(PostHog.class, "singleton", null);
        ReflectionHelpers.<List<?>>getStaticField(PostHog.class, "INSTANCES").clear();
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        super.onCreate();
    }
}
