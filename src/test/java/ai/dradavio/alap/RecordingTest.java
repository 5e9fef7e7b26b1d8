/*
 * Drives MainActivity under Robolectric through a whole note recording: starting capture, the
 * timer, amplitude and live words, pausing, renaming, stopping, and checking the saved WAV file
 * and the stored note. The until helper runs the main looper one task at a time. Between tasks it
 * starts any RecorderAudio the app asked for through a ServiceController, and destroys it when the
 * app stops it, so the service field tells whether a recording is live. Each AudioRecord reads
 * from its own Microphone, a sample source paced to real time. tearDown stops the shared
 * WavRecorder and clears the RecorderControlImpl and FileStorage instances so the next test builds
 * its own.
 */
package ai.dradavio.alap;

import static ai.dradavio.alap.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.work.WorkManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import ai.dradavio.alap.services.RecorderAudio;
import ai.dradavio.alap.view.MainActivity;
import ai.dradavio.alap.workers.UploadWorker;
import app.error.NoteRepository;
import app.model.note.Note;
import app.recorder.impl.FileStorage;
import app.recorder.impl.RecorderControlImpl;
import app.recorder.impl.WavRecorder;

/**
 * Recording a note from MainActivity: record, live transcript, pause, rename, stop and save, with the
 * microphone fed a tone of 0.25 s then 0.35 s of silence over and over and the speech stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * runServices sets this when the app starts RecorderAudio and sets it back to null when the
     * app stops it; tests wait for null to know a stop has finished.
     */
    private ServiceController<RecorderAudio> service;

    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        TestSupport.initWorkManager();
        app = (Application) context();
        // The recording file is expected under the public Documents directory, so external storage
        // must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The weak map gives each AudioRecord one Microphone, whose sample counter then runs on
        // across reads and whose entry can drop out once the record is discarded; the synchronized
        // wrapper keeps concurrent lookups from corrupting the map.
        Map<AudioRecord, Microphone> microphones = Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> microphones.computeIfAbsent(record, r -> new Microphone()));
        TestSupport.signIn("Rita Rec", "rita@example.com");
    }

    /** A process ends with its test: the recorder singletons of this one go with it. */
    @After
    public void tearDown() throws Exception {
        // WavRecorder is a process-wide singleton, so a capture still running here has to be
        // stopped before the next test begins.
        WavRecorder engine = WavRecorder.SingletonHolder.INSTANCE;
        if (engine.recording) {
            engine.stop();
        }
        if (service != null) {
            // Destroys a service the test left running, so its capture and socket do not outlive
            // the test.
            service.destroy();
        }
        // Clearing the static instances makes the next test create fresh ones instead of reusing
        // ones built in this test's application.
        RecorderControlImpl.instance = null;
        FileStorage.instance = null;
    }

    @Test
    public void recordStartsRecorderServiceAndNotification() throws Exception {
        startRecording();
        // The file is read from the engine singleton rather than the service, which checks where
        // capture actually writes.
        File wav = WavRecorder.SingletonHolder.INSTANCE.file;
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "Alap"), wav.getParentFile());
        assertTrue(wav.getName(), wav.getName().matches("Note-.*\\.wav"));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.bottomSheet.getState());
        assertEquals(R.drawable.ic_pause, shadowOf(activity.playPauseButton.getDrawable()).getCreatedFromResId());
        String name = activity.noteNameInput.getText().toString();
        // The default name is built from the clock, for example "Note - 09:41 AM".
        assertTrue(name, name.matches("Note - \\d\\d:\\d\\d [AP]M"));
        // The service's output path holds the note name followed by an underscore, for example
        // ".../Note - 09:41 AM_...".
        assertTrue(service.get().outputPath, service.get().outputPath.contains("/" + name + "_"));
        // start_recording only becomes visible once PostHog has written it to its disk queue, so
        // the test waits for it.
        until(() -> posthog().contains("start_recording"), 10000);
        View notification = notificationView();
        // Directly after the start, the notification title shows zero elapsed time in hh:mm:ss
        // form.
        assertEquals("00:00:00", text(notification, R.id.title));
        assertNotNull(notification.findViewById(R.id.stop_icon));
    }

    /** Without the microphone, then without storage, the record button asks (303, then 404) and starts nothing. */
    @Test
    public void recordWithoutPermissionsAsksAndStartsNothing() throws Exception {
        startActivity();
        activity.findViewById(R.id.reccord_btn).performClick();
        // An always-true condition with a zero timeout drains the main looper once, runs services
        // and returns.
        until(() -> true, 0);
        assertEquals(303, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.reccord_btn).performClick();
        until(() -> true, 0);
        assertEquals(404, shadowOf(activity).getLastRequestedPermission().requestCode);
        // No start of RecorderAudio was queued and the engine never started, so no file was made
        // and the sheet never opened.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(WavRecorder.SingletonHolder.INSTANCE.recording);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.bottomSheet.getState());
        assertEquals("", activity.noteNameInput.getText().toString());
    }

    @Test
    public void timerCountsAndAmplitudeMoves() throws Exception {
        startRecording();
        // The string comparison works because mm:ss is zero-padded and fixed-width, which makes
        // lexicographic order match time order: "00:00" sorts below "00:01" and "00:02" sorts
        // above it.
        until(() -> activity.timerText.getText().toString().compareTo("00:01") >= 0, 10000);
        String time = activity.timerText.getText().toString();
        int amplitude = activity.amplitudeBar.getProgress();
        // The microphone alternates 0.25 s of tone with 0.35 s of silence, so the level should
        // change within one 0.6 s cycle.
        until(() -> activity.amplitudeBar.getProgress() != amplitude, 10000);
        until(() -> activity.timerText.getText().toString().compareTo(time) > 0, 10000);
        // The notification timer is expected at exactly 00:00:02 after 2 s of looper time, even
        // though the sheet's timer has already counted real seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:00:02", text(notificationView(), R.id.title));
    }

    @Test
    public void liveTranscriptReachesNoteSheetAndNotification() throws Exception {
        startRecording();
        until(() -> activity.partialText.getText().toString().matches("word\\d+"), 10000);
        until(() -> text(notificationView(), R.id.text).matches("word\\d+"), 10000);
        until(() -> activity.folders.size() >= 2, 10000);
        // The activity's list is checked for equality with the service's labels, and the adapter
        // row count must match it.
        assertEquals(service.get().labels, activity.folders);
        // Finished words keep a trailing space.
        assertEquals("word1 ", activity.folders.get(0).word);
        assertEquals(activity.folders.size(), activity.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
        assertEquals(View.GONE, activity.emptyMessage.getVisibility());
        LinearLayoutManager rows = (LinearLayoutManager) activity.recyclerView.getLayoutManager();
        // Each poll advances the looper 20 ms so the RecyclerView can lay out and scroll. The test
        // passes once the newest row is visible and the first row has scrolled off.
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return rows.findFirstVisibleItemPosition() > 0 && rows.findLastVisibleItemPosition() == activity.folders.size() - 1;
        }, 10000);
    }

    /**
     * Pause holds the sheet's capture and timer and the note's own recording: its WAV file, its audio to the speech
     * server and its notification timer; resume goes on with all of them, and the saved note lacks the paused stretch.
     */
    @Test
    public void pauseStopsCaptureAndTimerAndResumeRestartsThem() throws Exception {
        startRecording();
        WavRecorder engine = WavRecorder.SingletonHolder.INSTANCE;
        RecorderAudio recorder = service.get();
        File audio = new File(recorder.outputPath);
        // The pause has to come mid-stream, with samples written and at least one word received,
        // so that every counter has a baseline to freeze at.
        until(() -> engine.samples > 0 && recorder.labels.size() >= 1, 10000);
        activity.playPauseButton.performClick();
        // The real-time sleep gives the capture and socket threads time to see the pause before
        // the baseline values are read.
        Thread.sleep(500);
        until(() -> true, 0);
        assertEquals(R.drawable.ic_record_dot, shadowOf(activity.playPauseButton.getDrawable()).getCreatedFromResId());
        long samples = engine.samples;
        long bytes = audio.length();
        int words = recorder.labels.size();
        String time = activity.timerText.getText().toString();
        String shownTime = text(notificationView(), R.id.title);
        // 1.5 s of real time plus 2 s of looper time pass. If anything kept running, the sample
        // count, file size, word count or either timer would have moved.
        Thread.sleep(1500);
        until(() -> true, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(samples, engine.samples);
        assertEquals(time, activity.timerText.getText().toString());
        assertEquals(bytes, audio.length());
        assertEquals(words, recorder.labels.size());
        assertEquals(shownTime, text(notificationView(), R.id.title));
        // Marks when the resume happens, for the file-size bound checked after the stop.
        long resumed = System.nanoTime();
        activity.playPauseButton.performClick();
        // A resume must move all three together: engine samples, file bytes and speech words.
        until(() -> engine.samples > samples && audio.length() > bytes && recorder.labels.size() > words, 10000);
        assertEquals(R.drawable.ic_pause, shadowOf(activity.playPauseButton.getDrawable()).getCreatedFromResId());
        until(() -> !activity.timerText.getText().toString().equals(time), 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // hh:mm:ss strings compare in time order, so a greater string means the notification timer
        // went on counting.
        assertTrue(text(notificationView(), R.id.title).compareTo(shownTime) > 0);
        activity.stopButton.performClick();
        // service turns null only when runServices has destroyed RecorderAudio after the app
        // stopped it.
        until(() -> service == null, 10000);
        // The note's file is the same one measured below. Its growth since the pause baseline must
        // fit the time since the resume at 32 bytes per ms: 3000 ms allows under 96000 + 8000
        // bytes, whereas 1.5 s of writing during the pause would add about 48000 more.
        assertEquals(audio.getPath(), NoteRepository.getNotes("OFFLINE").get(0).localPath);
        // 32 bytes of audio a millisecond since the resume, and no more than a chunk besides.
        assertTrue(audio.length() - bytes < (System.nanoTime() - resumed) / 1000000 * 32 + 8000);
    }

    @Test
    public void renameWhileRecordingNamesTheSavedNote() throws Exception {
        startRecording();
        activity.noteNameInput.setText("Standup notes");
        // The test does not pump the looper, so the engine's name is expected to change as soon as
        // the text is set.
        assertEquals("Standup notes", WavRecorder.SingletonHolder.INSTANCE.recordInfo.name);
        activity.stopButton.performClick();
        until(() -> service == null, 10000);
        assertEquals("Standup notes", NoteRepository.getNotes("OFFLINE").get(0).title);
    }

    /**
     * Stop finishes the WAV file and the service saves an OFFLINE "Processing..." note with the live words;
     * a second recording keeps the first note (the stored notes are read back, createdAt among them).
     */
    @Test
    public void stopFinishesWavAndSavesProcessingNote() throws Exception {
        startRecording();
        String name = activity.noteNameInput.getText().toString();
        RecorderAudio recorder = service.get();
        // Waits for at least one word so the saved note has words to check.
        until(() -> recorder.labels.size() >= 1, 10000);
        File wav = WavRecorder.SingletonHolder.INSTANCE.file;
        activity.stopButton.performClick();
        until(() -> service == null, 10000);
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // The standard WAV layout is a 44-byte header with the data size as a little-endian int at
        // offset 40.
        assertEquals("RIFF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(bytes.length - 44, ByteBuffer.wrap(bytes, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        // Each sample is 2 bytes, so 1000 samples make a 2044-byte file.
        assertEquals(44 + 2 * WavRecorder.SingletonHolder.INSTANCE.samples, bytes.length);
        // More than 16000 data bytes is more than 0.5 s of audio at 32 bytes per ms.
        assertTrue(bytes.length > 44 + 16000);
        Note note = NoteRepository.getNotes("OFFLINE").get(0);
        assertEquals(name, note.title);
        // The status is compared with the literal the app stores.
        assertEquals("STATE_PROCCESS", note.status);
        assertEquals(recorder.outputPath, note.localPath);
        assertEquals("word1 ", note.words.get(0).word);
        assertNotNull(note.createdAt);
        until(() -> recorder.socketClient.isClosed(), 10000);
        until(() -> posthog().contains("stop_recording"), 10000);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.bottomSheet.getState());
        // The upload is found by looking up WorkManager work tagged with UploadWorker's class
        // name.
        until(this::uploadQueued, 10000);
        until(() -> shownTexts(activity.getWindow().getDecorView()).contains("Processing..."), 10000);
        // The recording notification (id 1005) is gone once the service has stopped.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1005));

        // Permissions are already granted, so a second tap starts a new recording in the same
        // activity.
        activity.findViewById(R.id.reccord_btn).performClick();
        until(() -> service != null, 10000);
        activity.noteNameInput.setText("Second");
        activity.stopButton.performClick();
        until(() -> service == null, 10000);
        List<Note> notes = NoteRepository.getNotes("OFFLINE");
        // Both notes are kept, and the list returns the earlier recording first.
        assertEquals(2, notes.size());
        assertEquals(name, notes.get(0).title);
        assertEquals("Second", notes.get(1).title);
    }

    /** The notification's stop button (an immutable broadcast to StopBroadCast) stops and saves as the sheet's does. */
    @Test
    public void notificationStopButtonFinishesAndSaves() throws Exception {
        startRecording();
        String name = activity.noteNameInput.getText().toString();
        // FLAG_NO_CREATE only returns a PendingIntent the app has already made with a matching
        // intent and action; otherwise the result is null and shadowOf would fail.
        PendingIntent stop = PendingIntent.getBroadcast(app, 0, new Intent(app, RecorderAudio.StopBroadCast.class)
                .setAction("myOnClickTag"), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertTrue(shadowOf(stop).isImmutable());
        // The notification's content intent uses request code 1020 and must also be immutable.
        assertTrue(shadowOf(PendingIntent.getBroadcast(app, 1020, new Intent(app, MainActivity.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE)).isImmutable());
        Intent sent = shadowOf(stop).getSavedIntent();
        // The saved intent is delivered straight to a new receiver, the way a tap would deliver
        // it.
        new RecorderAudio.StopBroadCast().onReceive(app, sent);
        until(() -> service == null, 10000);
        assertFalse(WavRecorder.SingletonHolder.INSTANCE.recording);
        assertEquals(name, NoteRepository.getNotes("OFFLINE").get(0).title);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.bottomSheet.getState());
    }

    /** Storage the note's own file can't be made in (a file where its folder goes): stop still closes the speech socket. */
    @Test
    public void stopClosesSpeechSocketOfFailedStart() throws Exception {
        // An empty regular file at this path prevents a directory of the same name from being
        // created; the parent is made first so the write can succeed.
        File folder = new File(Environment.getExternalStorageDirectory(), ".android_r");
        folder.getParentFile().mkdirs();
        Files.write(folder.toPath(), new byte[0]);
        startRecording();
        RecorderAudio recorder = service.get();
        // The test waits for an open socket so that the stop is made against a live connection.
        until(() -> recorder.socketClient.isOpen(), 10000);
        activity.stopButton.performClick();
        until(() -> service == null, 10000);
        until(() -> recorder.socketClient.isClosed(), 10000);
    }

    @Test
    public void savedRecordingSchedulesJobThatGetsIdToken() throws Exception {
        startRecording();
        activity.stopButton.performClick();
        until(() -> service == null, 10000);
        // Advances the looper 3 s so that any delayed work scheduled after the save gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        until(() -> ShadowLog.getLogsForTag("API_JOB").stream()
                .anyMatch(l -> l.msg.equals("Token received")), 10000);
    }

    @Test
    public void returningWhileRecordingExpandsSheetWithName() throws Exception {
        startRecording();
        String name = activity.noteNameInput.getText().toString();
        // The activity is destroyed while the service keeps recording. The new activity must bring
        // back the expanded sheet, the note name and the running timer.
        controller.pause().stop().destroy();
        startActivity();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.bottomSheet.getState());
        assertEquals(name, activity.noteNameInput.getText().toString());
        until(() -> activity.timerText.getText().toString().compareTo("00:01") >= 0, 10000);
    }

    @Test
    public void chooseImageIsUnderConstructionAndSheetStatesMoveRecordLayout() throws Exception {
        startActivity();
        activity.chooseImageButton.performClick();
        assertEquals("Under Construction", ShadowToast.getTextOfLatestToast());
        View recordLayout = activity.findViewById(R.id.record_layout);
        View frame = activity.findViewById(R.id.fram_layout);
        activity.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // A collapsed sheet moves the record layout into the top container and gives the frame a
        // bottom margin of 310; an expanded sheet moves it back and sets the margin to 0.
        settle();
        assertEquals(R.id.record_top_layout, ((View) recordLayout.getParent()).getId());
        assertEquals(310, ((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).bottomMargin);
        activity.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        settle();
        assertEquals(R.id.record_bottom_layout, ((View) recordLayout.getParent()).getId());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).bottomMargin);
        activity.partialText.setText("word1");
        activity.noteNameInput.setText("Draft");
        // Hiding the sheet clears the live text and the name and shows the empty message again.
        activity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        settle();
        assertEquals("", activity.partialText.getText().toString());
        assertEquals("", activity.noteNameInput.getText().toString());
        assertEquals(View.VISIBLE, activity.emptyMessage.getVisibility());
    }

    // ---- the host's part and helpers ----

    /** Grants both permissions, starts MainActivity, lets its start-up sync end and taps Home's record button. */
    private void startRecording() throws Exception {
        // Both grants must be in place before the click, or the button only asks for permissions,
        // as the permissions test shows.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startActivity();
        // Lets the start-up sync work finish before recording, so it does not interleave with the
        // recording's work.
        TestSupport.runWork(10000);
        activity.findViewById(R.id.reccord_btn).performClick();
        // runServices sets service when it handles the start intent.
        until(() -> service != null, 10000);
    }

    private void startActivity() {
        controller = TestSupport.start(MainActivity.class, new Intent(app, MainActivity.class));
        activity = controller.get();
    }

    /**
     * Runs the main looper message by message until done holds, the host starting and stopping RecorderAudio
     * after each message as a device's system does.
     */
    private void until(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // When timeoutMs is 0, the condition is still checked once after one drain, because the
        // timeout is tested only after the condition.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Runs services before draining as well, so a start or stop requested while the looper
            // was already idle still gets handled.
            runServices();
            while (!looper.isIdle()) {
                looper.runOneTask();
                // Any task may start or stop RecorderAudio, so services are checked after each
                // task rather than once at the end.
                runServices();
            }
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The short real sleep lets capture and socket threads progress between polls.
            Thread.sleep(10);
        }
    }

    /** Runs RecorderAudio when the app starts it and destroys it when the app stops it, as the host does. */
    private void runServices() {
        // Each call takes one queued start intent, so a second start is handled on the next pass.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            // create() then onStartCommand with flags 0 and startId 1, as the system would call
            // them.
            service = Robolectric.buildService(RecorderAudio.class, started).create().startCommand(0, 1);
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, RecorderAudio.class);
            // Registers RecorderAudio as running so the ActivityManager reports it while the
            // service lives.
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(Collections.singletonList(info));
        }
        // getNextStoppedService is called first and so consumes a stop request even when no
        // service is held.
        if (shadowOf(app).getNextStoppedService() != null && service != null) {
            service.destroy();
            service = null;
            // Empties the running-services list again once the service is destroyed.
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(new ArrayList<>());
        }
    }

    private boolean uploadQueued() {
        try {
            // get() blocks on the future; any failure is rethrown as an assertion error.
            return !WorkManager.getInstance(app).getWorkInfosByTag(UploadWorker.class.getName()).get().isEmpty();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void settle() {
        // One second of looper time lets the sheet's state changes settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the shown TextViews under root. */
    private static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        // isShown also requires every ancestor to be visible, so text inside hidden containers is
        // left out.
        if (root instanceof TextView && root.isShown()) {
            texts.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The recording notification, laid out. */
    private View notificationView() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1005);
        assertNotNull("no recording notification", n);
        // Inflates the notification's RemoteViews into a throwaway parent so its texts can be
        // read.
        return n.contentView.apply(app, new FrameLayout(app));
    }

    /** What PostHog has queued to send (its disk queue). */
    private String posthog() {
        StringBuilder all = new StringBuilder();
        File[] files = app.getDir("posthog-disk-queue", Context.MODE_PRIVATE).listFiles();
        // listFiles returns null when the directory can't be listed; that case counts as an empty
        // queue.
        for (File f : files == null ? new File[0] : files) {
            try {
                // ISO-8859-1 maps every byte to one char, so binary queue files decode without
                // error and ASCII event names still match.
                all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        return all.toString();
    }

    /** A microphone in real time: 16 kHz, 0.25 s of a 440 Hz tone then 0.35 s of silence, over and over. */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Running sample index, kept across reads so the waveform carries on where the last read
         * stopped.
         */
        private long n;

        private short next() {
            // 9600 samples make 0.6 s at 16 kHz. Indices 0 to 3999 (0.25 s) are tone and 4000 to
            // 9599 (0.35 s) are silence.
            long t = n++ % 9600;
            // A peak of 6000 stays well inside the 16-bit range of ±32767.
            return t < 4000 ? (short) (6000 * Math.sin(2 * Math.PI * 440 * t / 16000)) : 0;
        }

        private void pace(int samples) {
            try {
                // At 16 samples per ms, a read of 3200 samples sleeps 200 ms.
                Thread.sleep(samples / 16);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again so the reading thread can still see the interrupt.
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            pace(size);
            for (int i = 0; i < size; i++) {
                data[offset + i] = next();
            }
            return size;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            pace(size / 2);
            // Samples are written little-endian, low byte first. With an odd size, the last byte
            // is left unwritten.
            for (int i = 0; i + 1 < size; i += 2) {
                short v = next();
                data[offset + i] = (byte) v;
                data[offset + i + 1] = (byte) (v >> 8);
            }
            // Returns the even byte count, so a request for 7 bytes returns 6.
            return size / 2 * 2;
        }
    }
}
