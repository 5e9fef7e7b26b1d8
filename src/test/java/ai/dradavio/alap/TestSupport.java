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

import ai.dradavio.alap.view.MainActivity;
import app.api.ApiProvider;
import app.api.NoteService;
import app.error.NoteRepository;
import app.model.note.Note;
import com.google.firebase.auth.GetTokenResult;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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

    // ---- notes on the server, synced by the app (note screen and search tests)

    /** A 16 kHz 16-bit mono WAV of `seconds`, a tone in each {start, end} pair of `bursts` (seconds), else silence. */
    public static byte[] wav(double seconds, double... bursts) {
        int n = (int) (seconds * 16000);
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * n);
        for (int i = 0; i < n; i++) {
            boolean loud = false;
            for (int k = 0; k < bursts.length; k += 2) {
                loud |= i >= bursts[k] * 16000 && i < bursts[k + 1] * 16000;
            }
            b.putShort((short) (loud ? 8000 * Math.sin(i * 0.2) : 0));
        }
        return b.array();
    }

    /** The app's NoteService client and "Bearer " + the signed-in user's ID token. */
    public static NoteService api() {
        return ApiProvider.getRetrofit().create(NoteService.class);
    }

    public static String bearer() throws InterruptedException {
        Task<GetTokenResult> task = FirebaseAuth.getInstance().getCurrentUser().getIdToken(false);
        idleUntil(task::isComplete, 5000);
        return "Bearer " + task.getResult().getToken();
    }

    /** Uploads a note of the signed-in user as UploadWorker sends one (createdAt in the app's format). */
    public static Note upload(String title, String createdAt, byte[] wav) throws Exception {
        MediaType text = MediaType.parse("text/plain");
        return api().uploadNote(bearer(), MultipartBody.Part.createFormData("audio", "a.wav",
                        RequestBody.create(MediaType.parse("audio/wav"), wav)), RequestBody.create(text, title),
                RequestBody.create(text, createdAt), RequestBody.create(text, createdAt),
                RequestBody.create(text, "[]")).execute().body();
    }

    /**
     * Starts MainActivity, whose start without local notes syncs the user's notes, until `count` notes are
     * stored; their audio then plays for `ms` under the MediaPlayer shadow.
     */
    public static ActivityController<MainActivity> startSynced(int count, int ms) throws Exception {
        ActivityController<MainActivity> main = start(MainActivity.class, new Intent());
        runWorkUntil(() -> NoteRepository.getNotes("ONLINE").size() >= count, 30000);
        for (Note note : NoteRepository.getNotes("ONLINE")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.localPath), new ShadowMediaPlayer.MediaInfo(ms, 0));
        }
        return main;
    }

    /** Runs the enqueued work as runWork does until done holds (other work may still be open). */
    public static void runWorkUntil(BooleanSupplier done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            runWork(300);
        }
    }
}
