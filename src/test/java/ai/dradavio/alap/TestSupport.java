package ai.dradavio.alap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Servers;

/**
 * Test plumbing shared by the job tests: the servers on the ports of the app's settings (started once per
 * test run), WorkManager on a background executor as on a device, and waiting on the main looper.
 */
public final class TestSupport {

    private static Servers servers;

    private TestSupport() {
    }

    /** The servers on 127.0.0.1, at the ports that settings.xml gives server_url and speech_url. */
    public static synchronized Servers servers() throws Exception {
        if (servers == null) {
            String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")),
                    StandardCharsets.UTF_8);
            servers = new Servers(port(xml, "server_url"), port(xml, "speech_url"));
            servers.start();
            Servers started = servers;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    started.stop();
                } catch (Exception ignored) {
                }
            }));
        }
        return servers;
    }

    private static int port(String xml, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\">[a-z]+://[^:]+:(\\d+)").matcher(xml);
        if (!m.find()) {
            throw new IllegalStateException("no port for " + name);
        }
        return Integer.parseInt(m.group(1));
    }

    /** WorkManager with its test scheduler, running work on a background thread as a device does. */
    public static void initWorkManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context(),
                new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
    }

    /**
     * Runs the enqueued work as the device would once its constraints hold, until none is left enqueued or
     * running (work that asks to retry stays enqueued: that ends the wait after timeoutMs).
     */
    public static void runWork(long timeoutMs) throws Exception {
        WorkManager wm = WorkManager.getInstance(context());
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(context());
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            List<WorkInfo> open = wm.getWorkInfos(WorkQuery.fromStates(Arrays.asList(
                    WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED))).get();
            if (open.isEmpty()) {
                idle();
                return;
            }
            for (WorkInfo info : open) {
                if (info.getState() == WorkInfo.State.ENQUEUED) {
                    driver.setAllConstraintsMet(info.getId());
                }
            }
            Thread.sleep(20);
        }
    }

    /** Idles the main looper until done holds, failing after timeoutMs. */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            Thread.sleep(10);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a user in through the Google credential of the sign-in stand-ins. */
    public static FirebaseUser signIn(String name, String email) throws InterruptedException {
        String claims = "{\"sub\":\"g-" + email + "\",\"email\":\"" + email + "\",\"name\":\"" + name + "\"}";
        String idToken = "e30." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".";
        Task<AuthResult> task = FirebaseAuth.getInstance()
                .signInWithCredential(GoogleAuthProvider.getCredential(idToken, null));
        idleUntil(task::isComplete, 5000);
        return task.getResult().getUser();
    }

    /**
     * Starts an activity as a device does: the messages posted while it is created, started and resumed
     * (LiveData values among them) run before its first layout.
     */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create().start()
                .postCreate(null).resume();
        idle();
        controller.visible();
        idle();
        return controller;
    }

    public static Context context() {
        return ApplicationProvider.getApplicationContext();
    }
}
