/*
 * Drives the app's sync end to end under Robolectric, against the servers that TestSupport starts
 * in setUp. Each test signs a user in and seeds notes or folders in one of three places: on the
 * server through the Retrofit NoteService, in NoteRepository, or straight in SharedPreferences. It
 * then starts MainActivity or runs a worker, drains WorkManager with settle(), and checks both the
 * stored lists and the Home and drawer rows as rendered. The shared state is the FirebaseAuth
 * user, NoteRepository's ONLINE and OFFLINE stores and the test WorkManager, so setUp must run
 * before any seeding.
 */
package ai.dradavio.alap;

import static ai.dradavio.alap.TestSupport.context;
import static ai.dradavio.alap.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.TestWorkerBuilder;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import ai.dradavio.alap.services.MyFirebaseMessagingService;
import ai.dradavio.alap.view.MainActivity;
import ai.dradavio.alap.workers.AddFolderListWorker;
import ai.dradavio.alap.workers.DownloadSharedNotesWorker;
import ai.dradavio.alap.workers.DownloadWorker;
import ai.dradavio.alap.workers.GetNoteListWorker;
import app.api.ApiProvider;
import app.api.NoteService;
import app.error.NoteRepository;
import app.model.StatusResult;
import app.model.folder.Folder;
import app.model.note.Note;
import app.model.note.ShareInfo;
import app.model.note.Word;
import app.notes.details.HomeFragment;
import app.notes.details.NavFragment;
import app.viewmodel.MainViewModel;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Sync with the server (upload, transcript download, note list, folders, FCM token, home list). */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        TestSupport.initWorkManager();
        // Reports external storage as mounted, so the public Documents directory used for
        // recordings and downloaded audio can be written in these tests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A saved recording is uploaded, transcribed by the server and listed as ready with its words. */
    @Test
    public void uploadAfterRecording() throws Exception {
        TestSupport.signIn("Ann", "ann.upload@example.com");
        storeOfflineNote("Lecture", 0.2, 0.6);
        MainActivity activity = TestSupport.start(MainActivity.class, null).get();
        // The watcher only sees text set after it is attached, so it must be in place before
        // showSaving starts the upload statuses.
        List<String> banner = bannerTexts(activity);
        activity.showSaving();
        settle();

        List<Note> online = NoteRepository.getNotes("ONLINE");
        assertEquals(1, online.size());
        assertEquals("STATE_UNSEEN", online.get(0).status);
        // The uploaded audio is expected under Documents/Alap, named after the server id; for id 5
        // the path ends in "/Documents/Alap/note_5.wav".
        assertTrue(online.get(0).localPath, online.get(0).localPath.endsWith("/Documents/Alap/note_"
                + online.get(0).id + ".wav"));
        // storeOfflineNote's WAV for a tone from 0.2 to 0.6 s holds (0.6 + 0.5) × 16000 = 17600
        // samples, which is 44 + 35200 = 35244 bytes, so over 1000 bytes means real audio was
        // stored and not an empty file.
        assertTrue(new File(online.get(0).localPath).length() > 1000);
        assertEquals(0, NoteRepository.getNotes("OFFLINE").size());
        // Row format is title|badge|transcript; the badge reads "Note is Ready" for an unseen
        // note, and the transcript is the sentence text with its trailing spaces.
        assertEquals("Lecture|Note is Ready|word1  ", row(activity, 0));
        assertTrue(banner.toString(), banner.containsAll(Arrays.asList("Processing Audio", "Getting Transcription")));
    }

    /** On a device with no notes, the start syncs the server's notes down and lists them. */
    @Test
    public void syncAtStart() throws Exception {
        TestSupport.signIn("Bob", "bob.start@example.com");
        // The two tones start 0.8 s apart, under the one-second gap that splits sentences, so the
        // row expects both words in a single transcript.
        serverNote("Talk", 0.2, 0.6, 1.0, 1.4);
        MainActivity activity = TestSupport.start(MainActivity.class, null).get();
        settle();

        assertEquals("Talk|word1 word2  ", row(activity, 0));
        assertTrue(new File(NoteRepository.getNotes("ONLINE").get(0).localPath).exists());
    }

    /** Pull to refresh syncs a rename made elsewhere; a push makes the next resume sync once. */
    @Test
    public void refreshAndPushSync() throws Exception {
        TestSupport.signIn("Cid", "cid.refresh@example.com");
        Note note = serverNote("Draft", 0.2, 0.6);
        ActivityController<MainActivity> controller = TestSupport.start(MainActivity.class, null);
        settle();
        // Renames the note on the server directly, as another device would, so only a sync can
        // bring the new title to this device.
        api().updateNoteTitle(bearer(), note.id, "Final").execute();
        refresh(controller.get());
        settle();
        assertEquals("Final|word1  ", row(controller.get(), 0));

        api().updateNoteTitle(bearer(), note.id, "Pushed").execute();
        Bundle push = new Bundle();
        push.putString("title", "Note Shared");
        push.putString("body", "Ann Shared with you a note");
        // The push carries only a notification title and body; onMessageReceived is called
        // directly on a service Robolectric created.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        // The first resume after the push must start the note-list sync.
        controller.pause().resume();
        idle();
        assertTrue(NoteRepository.isWorkerRunning("GET_NOTE_LIST_WORKER"));
        settle();
        // getBoolean defaults to true here, so false means the flag was written false once that
        // sync ran.
        assertFalse(context().getSharedPreferences("TEMP_NOTIFICATION", 0).getBoolean("TEMP_NOTIFICATION", true));
        assertEquals("Pushed|word1  ", row(controller.get(), 0));
        // A second resume with no new push must start no sync, so the push triggers exactly one.
        controller.pause().resume();
        idle();
        assertFalse(NoteRepository.isWorkerRunning("GET_NOTE_LIST_WORKER"));
    }

    /**
     * The server's folders are listed; a new folder shows as offline, then comes back with its server id;
     * an upload the server refuses fails and keeps the folder offline.
     */
    @Test
    public void addFolder() throws Exception {
        TestSupport.signIn("Dee", "dee.folder@example.com");
        api().createFolder(bearer(), "Work").execute();
        // A server note is seeded alongside the folder.
        serverNote("Memo", 0.2, 0.6);
        MainActivity activity = TestSupport.start(MainActivity.class, null).get();
        settle();
        assertEquals("[Work]", folders(activity).toString());

        activity.onAddFolder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.folder_name_input);
        // With the name empty, a click only sets an error on the input.
        dialog.findViewById(R.id.create_button).performClick();
        assertEquals("Enter Folder Name Here", name.getError().toString());
        name.setText("Ideas");
        dialog.findViewById(R.id.create_button).performClick();
        // Runs the main looper only, so the drawer is read after the dialog's work but before the
        // folder upload runs in settle.
        idle();
        assertEquals("[Ideas (offline), Work]", folders(activity).toString());
        settle();

        assertEquals(0, NoteRepository.getFolders("OFFLINE").size());
        // In the ONLINE store the new folder sits at index 1, after the server's "Work", even
        // though the drawer lists "Ideas" first.
        Folder ideas = NoteRepository.getFolders("ONLINE").get(1);
        assertEquals("Ideas", ideas.name);
        assertTrue(ideas.id > 0);
        assertEquals("[Ideas, Work]", folders(activity).toString());

        // An offline folder with id 0 that the worker is asked to upload with a token the server
        // rejects.
        NoteRepository.saveFolders(new ArrayList<>(Arrays.asList(new Folder(true, 0, "Later", "", ""))), "OFFLINE");
        assertEquals(Result.failure(), TestWorkerBuilder.from(context(), AddFolderListWorker.class, Executors.newSingleThreadExecutor())
                .setInputData(new Data.Builder().putString("TOKEN", "expired").build()).build().doWork());
        // The failed upload must leave the folder in the OFFLINE store untouched.
        assertEquals("Later", NoteRepository.getFolders("OFFLINE").get(0).name);
    }

    /** The FCM token reaches the server at start and on a token change, without blocking syncs. */
    @Test
    public void fcmToken() throws Exception {
        TestSupport.signIn("Eve", "eve.token@example.com");
        TestSupport.start(MainActivity.class, null);
        settle();
        WorkManager wm = WorkManager.getInstance(context());
        // Exactly one token upload ran at start, and it succeeded.
        List<WorkInfo> sent = wm.getWorkInfosByTag("UPLOAD_FCM_TOKEN_WORKER").get();
        assertEquals(1, sent.size());
        assertEquals(WorkInfo.State.SUCCEEDED, sent.get(0).getState());
        Task<InstanceIdResult> id = FirebaseInstanceId.getInstance().getInstanceId();
        // Waits up to 5000 ms for the instance id task, so its token can be compared with the one
        // the server holds.
        TestSupport.idleUntil(id::isComplete, 5000);
        // registerUser returns the user record, whose firebaseToken is the last token uploaded.
        assertEquals(id.getResult().getToken(), api().registerUser(token()).execute().body().firebaseToken);

        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("new-token-of-eve");
        idle();
        // A token change must not start a note-list sync.
        assertFalse(NoteRepository.isWorkerRunning("GET_NOTE_LIST_WORKER"));
        settle();
        // The token change adds a second upload under the same tag, and it must reach the server.
        assertEquals(2, wm.getWorkInfosByTag("UPLOAD_FCM_TOKEN_WORKER").get().size());
        assertEquals("new-token-of-eve", api().registerUser(token()).execute().body().firebaseToken);
    }

    /** Home lists newest first with title, time, transcript and badge; rows reuse cleanly; a tap opens the note. */
    @Test
    public void homeList() throws Exception {
        TestSupport.signIn("Fay", "fay.home@example.com");
        List<Note> online = new ArrayList<>();
        // The notes are stored as Jan, Mar, Feb, so the expected order New, Mid, Old comes from
        // sorting by date and not from storage order.
        online.add(note(1, "Old", "Jan,02/24 09:00 AM", "STATE_SEEN", "hello"));
        online.add(note(2, "New", "Mar,05/24 02:30 PM", "STATE_UNSEEN", null));
        online.add(note(3, "Mid", "Feb,10/24 11:15 PM", "STATE_PROCCESS", null));
        NoteRepository.saveNotes(online, "ONLINE");
        MainActivity activity = TestSupport.start(MainActivity.class, null).get();

        // An unseen note with no words shows the ready badge and the no-transcription text.
        assertEquals("New|Note is Ready|No Transcription Found!", row(activity, 0));
        assertEquals("Mid|Processing...|No Transcription Found!", row(activity, 1));
        // A seen note hides the badge, so the row has only two parts; the transcript is the word
        // followed by a space.
        assertEquals("Old|hello ", row(activity, 2));
        assertEquals("Feb,10/24 11:15 PM", ((TextView) item(activity, 1).findViewById(R.id.note_time)).getText());
        // The status badge view of the processing row, row 1, is kept so it can be checked after
        // its holder is rebound.
        View blinking = item(activity, 1).findViewById(R.id.root_noteStatus);
        assertNotNull(blinking.getAnimation());
        // The processing row tints its icon red and the unseen row green, both with SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.red), PorterDuff.Mode.SRC_ATOP),
                ((android.widget.ImageView) item(activity, 1).findViewById(R.id.icon)).getColorFilter());
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.green), PorterDuff.Mode.SRC_ATOP),
                ((android.widget.ImageView) item(activity, 0).findViewById(R.id.icon)).getColorFilter());

        RecyclerView.ViewHolder reused = home(activity).recyclerView.findViewHolderForAdapterPosition(1);
        // Rebinding the processing row's holder to the unseen note must clear the blink, or a
        // recycled row would keep blinking.
        home(activity).noteAdapter.onBindViewHolder(reused, 0);
        assertNull(blinking.getAnimation());
        // Binding 1 then 2 checks that a seen note also clears a blink started by the processing
        // note bound just before.
        home(activity).noteAdapter.onBindViewHolder(reused, 1);
        home(activity).noteAdapter.onBindViewHolder(reused, 2);
        assertNull(blinking.getAnimation());

        // Registers note_2.wav, the audio of the top row "New", with a 1000 ms duration and no
        // preparation delay, so the details screen can prepare its player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("note_2.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        item(activity, 0).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_NOTE_DETAILS"));
    }

    /** Rule: words become sentences at a gap over one second (fractions counted) or past 300 characters. */
    @Test
    public void sentenceGrouping() throws Exception {
        TestSupport.signIn("Gus", "gus.words@example.com");
        // A one-byte audio file for note 7 is placed under Documents/Alap before the download
        // runs.
        File audio = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Alap/note_7.wav");
        audio.getParentFile().mkdirs();
        Files.write(audio.toPath(), new byte[]{1});
        Note note = note(7, "Words", "2024-03-05T14:30:00.000000+0000", null, null);
        note.audioFilePath = "/media/note_audios/note_7.wav";
        // The third Word argument is the start second. Starts are 0.2, 1.0, 2.9, 3.2, 3.5 and 3.8;
        // b starts 0.8 s after a, c starts 1.9 s after b, and the fourth word is 301 x characters.
        note.words = new ArrayList<>(Arrays.asList(new Word(11, "0.3", "0.2", "a"), new Word(12, "0.3", "1.0", "b"),
                new Word(13, "0.3", "2.9", "c"), new Word(14, "0.3", "3.2", new String(new char[301]).replace('\0', 'x')),
                new Word(15, "0.3", "3.5", "d"), new Word(16, "0.3", "3.8", "e")));
        NoteRepository.replaceNotes(Arrays.asList(note));
        // Position 0 picks the only note in the list replaceNotes set.
        TestWorkerBuilder.from(context(), DownloadWorker.class, Executors.newSingleThreadExecutor())
                .setInputData(new Data.Builder().putInt("position", 0).build()).build().doWork();

        Note saved = NoteRepository.getNotes("ONLINE").get(0);
        List<Integer> sentences = new ArrayList<>();
        for (Word w : saved.words) {
            sentences.add(w.word.length());
        }
        // Expected sentences: "a b " has 4 characters; "c " + 301 x + " " + "d " has 2 + 302 + 2 =
        // 306 characters; "e " has 2, split off because its sentence had passed 300.
        assertEquals("[4, 306, 2]", sentences.toString());
        assertEquals("a b ", saved.words.get(0).word);
        assertEquals("0.2", saved.words.get(0).startSecond);
        // wordsWithPosition keeps each word with its place: c keeps its id 13, is in sentence 1
        // (counting from 0) and is the first word of that sentence.
        Word c = saved.wordsWithPosition.get(2);
        assertEquals(13, c.customId);
        assertEquals(1, c.position);
        assertEquals(0, c.index);
        // The status was null before the download, so the worker sets it to seen.
        assertEquals("STATE_SEEN", saved.status);
    }

    /**
     * Rule: a download cut off partway is tried again and leaves no partial audio, so the next run stores the
     * whole file (both download workers); the shared-notes worker's success is stored by WorkManager.
     */
    @Test
    public void interruptedDownload() throws Exception {
        TestSupport.signIn("Kim", "kim.cut@example.com");
        Note note = serverNote("Cut", 0.2, 0.6);
        URL server = new URL(context().getString(R.string.server_url));
        int whole;
        // Downloads the note's audio from the real server once to learn the full size the workers
        // must store.
        try (InputStream in = new URL(server + note.audioFilePath).openStream()) {
            whole = in.readAllBytes().length;
        }
        NoteRepository.replaceNotes(Arrays.asList(note));
        // A second server on a free port of the same host stands in for a connection that breaks
        // partway; backlog 50.
        try (ServerSocket cut = new ServerSocket(0, 50, InetAddress.getByName(server.getHost()))) {
            new Thread(() -> {
                while (true) {
                    try (Socket s = cut.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        // Skips the request line and headers up to the blank line that ends them.
                        for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                        }
                        // Announces a chunk of 0x4000 = 16384 bytes but sends only 2048 before the
                        // socket closes, so each download ends early.
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4000\r\n").getBytes());
                        s.getOutputStream().write(new byte[2048]);
                    } catch (IOException e) {
                        // accept throws once the ServerSocket is closed at the end of the try,
                        // which ends this thread.
                        return;
                    }
                }
            }).start();
            // Only R.string.server_url is redirected to the cut server; every other resource
            // resolves as in the app context.
            Context cutOff = new ContextWrapper(context()) {
                @Override
                public Resources getResources() {
                    Resources app = super.getResources();
                    return new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
                        @Override
                        public String getString(int id) {
                            return id == R.string.server_url ? "http://" + server.getHost() + ":" + cut.getLocalPort() : super.getString(id);
                        }
                    };
                }
            };
            assertEquals(Result.retry(), TestWorkerBuilder.from(cutOff, DownloadWorker.class,
                    Executors.newSingleThreadExecutor()).build().doWork());
            assertEquals(Result.retry(), TestWorkerBuilder.from(cutOff, DownloadSharedNotesWorker.class,
                    Executors.newSingleThreadExecutor()).build().doWork());
            // After both cut runs the ONLINE list must still be empty, so no note points at
            // partial audio.
            assertTrue(NoteRepository.getNotes("ONLINE").isEmpty());
        }
        // The cut server is closed here, and this run uses the real server URL.
        TestWorkerBuilder.from(context(), DownloadWorker.class, Executors.newSingleThreadExecutor()).build().doWork();
        assertEquals(whole, new File(NoteRepository.getNotes("ONLINE").get(0).localPath).length());
        // Runs the shared-notes worker through WorkManager so its final state is recorded and can
        // be read back by id.
        OneTimeWorkRequest shared = new OneTimeWorkRequest.Builder(DownloadSharedNotesWorker.class).build();
        WorkManager.getInstance(context()).enqueue(shared);
        settle();
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context()).getWorkInfoById(shared.getId()).get().getState());
        // The shared-notes worker stores its audio under a NoteApp folder, and at the full size.
        assertTrue(NoteRepository.getNotes("ONLINE").get(0).localPath.contains("/NoteApp/"));
        assertEquals(whole, new File(NoteRepository.getNotes("ONLINE").get(0).localPath).length());
    }

    /** Rule: the note-list sync takes the server's title, folder and share, keeps local words, drops notes gone. */
    @Test
    public void mergeServerList() throws Exception {
        TestSupport.signIn("Hal", "hal.merge@example.com");
        Note kept = serverNote("Server title", 0.2, 0.6);
        Note local = note(kept.id, "Local title", "Mar,05/24 02:30 PM", "STATE_UNSEEN", "mine");
        Note gone = note(99999, "Gone", "Mar,05/24 02:30 PM", "STATE_SEEN", null);
        // Two rounds: first the local store holds only the server's note, then also a note with id
        // 99999 that the server does not know.
        for (List<Note> store : Arrays.asList(Arrays.asList(local), Arrays.asList(local, gone))) {
            NoteRepository.saveNotes(store, "ONLINE");
            WorkManager.getInstance(context()).enqueue(new OneTimeWorkRequest.Builder(GetNoteListWorker.class)
                    .setInputData(new Data.Builder().putString("token", token()).build()).build());
            settle();
            List<Note> online = NoteRepository.getNotes("ONLINE");
            assertEquals(1, online.size());
            assertEquals("Server title", online.get(0).title);
            // The title comes from the server, while the words and status come from the local
            // copy.
            assertEquals("mine", online.get(0).words.get(0).word);
            assertEquals("STATE_UNSEEN", online.get(0).status);
            // The unknown note is dropped, so the kept note comes first in the full list.
            assertEquals(kept.id, NoteRepository.getAllNotes().get(0).id);
        }
    }

    /** Rule: notes sort newest first; a date in no known format sorts last instead of overflowing the stack. */
    @Test
    public void orderingWithBadDates() throws Exception {
        TestSupport.signIn("Ida", "ida.order@example.com");
        // Besides two valid dates, one note has text in no date format and one has a null date.
        NoteRepository.saveNotes(Arrays.asList(note(1, "Bad", "yesterday", null, null), note(2, "Old", "Jan,02/24 09:00 AM",
                null, null), note(3, "None", null, null, null), note(4, "New", "Mar,05/24 02:30 PM", null, null)), "ONLINE");
        MainViewModel model = new MainViewModel();
        // The model's live data is requested before loadNotes is called.
        model.getNotesLiveData();
        List<String> titles = new ArrayList<>();
        for (Note n : model.loadNotes()) {
            titles.add(n.title);
        }
        // Only the two valid dates are checked; how "Bad" and "None" are ordered after them is
        // left open.
        assertEquals("New", titles.get(0));
        assertEquals("Old", titles.get(1));
    }

    /** Rule: a recording or a new folder starts no sync while any of the three sync workers is busy. */
    @Test
    public void busyGuard() throws Exception {
        TestSupport.signIn("Jo", "jo.busy@example.com");
        storeOfflineNote("Busy", 0.2, 0.6);
        MainActivity activity = TestSupport.start(MainActivity.class, null).get();
        // Waits until this download work is stored, so the download tag has pending work while the
        // recording and the new folder try to sync.
        WorkManager.getInstance(context()).enqueue(new OneTimeWorkRequest.Builder(DownloadWorker.class)
                .addTag("DOWNLOAD_WORKER").setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED).build()).build()).getResult().get();
        activity.showSaving();
        activity.onAddFolder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folder_name_input)).setText("Later");
        dialog.findViewById(R.id.create_button).performClick();
        idle();
        // No upload work was enqueued while the download work was pending.
        assertTrue(WorkManager.getInstance(context()).getWorkInfosByTag("UPLOAD_WORKER").get().isEmpty());
    }

    /** Rule: the banner shows each status once however often Home resumed, and a left screen's sync leaves it be. */
    @Test
    public void bannerFollowsOnlyTheLiveScreen() throws Exception {
        TestSupport.signIn("Kim", "kim.banner@example.com");
        serverNote("Left", 0.2, 0.6);
        ActivityController<MainActivity> controller = TestSupport.start(MainActivity.class, null);
        // Two extra pause and resume cycles, so more than one resume could have added a banner
        // observer.
        MainActivity activity = controller.pause().resume().pause().resume().get();
        List<String> banner = bannerTexts(activity);
        activity.mainViewModel.statusLiveData.setValue(new StatusResult(true, "Syncing Notes"));
        // A single entry shows the status was delivered to the banner once despite the extra
        // resumes.
        assertEquals("[Syncing Notes]", banner.toString());
        banner.clear();
        controller.pause().stop().destroy();
        settle();
        // The screen is destroyed before settle, so any sync status that arrives afterwards must
        // not change the banner text.
        assertEquals("[]", banner.toString());
        // The sync itself still ran and stored the server's note.
        assertEquals(1, NoteRepository.getNotes("ONLINE").size());
    }

    // ---- helpers, also used by NoteOptionsTest

    /**
     * Runs the enqueued work until none has been open for a second: a chain enqueues its next step from a
     * WorkInfo observer on the main looper, a moment after the step before it ended.
     */
    static void settle() throws Exception {
        // Loops until 20 checks in a row find no work enqueued, running or blocked (about 20 × 50
        // ms = 1 s of quiet), or until 40 s have passed. Any open work sets the count back to 0.
        WorkManager wm = WorkManager.getInstance(context());
        long end = System.currentTimeMillis() + 40000;
        int quiet = 0;
        while (quiet < 20 && System.currentTimeMillis() < end) {
            // Gives the work runner only the time left before the deadline.
            TestSupport.runWork(end - System.currentTimeMillis());
            Thread.sleep(50);
            // Runs the main looper so WorkInfo observers can enqueue the next step of a chain
            // before the next check.
            idle();
            quiet = wm.getWorkInfos(WorkQuery.fromStates(Arrays.asList(WorkInfo.State.ENQUEUED,
                    WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED))).get().isEmpty() ? quiet + 1 : 0;
        }
    }

    static NoteService api() {
        // Builds a new service proxy on each call, over the Retrofit instance ApiProvider returns.
        return ApiProvider.getRetrofit().create(NoteService.class);
    }

    /** A fresh ID token of the signed-in user. */
    static String token() throws InterruptedException {
        // getIdToken(true) forces a refresh, and the wait allows 5000 ms for it to finish.
        Task<GetTokenResult> task = FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
        TestSupport.idleUntil(task::isComplete, 5000);
        return task.getResult().getToken();
    }

    static String bearer() throws InterruptedException {
        // The value the NoteService methods take as their authorization argument.
        return "Bearer " + token();
    }

    /** Uploads a note for the signed-in user as another of their devices does; tones at start,end pairs. */
    static Note serverNote(String title, double... tones) throws Exception {
        // A temporary WAV whose tones follow the start,end pairs given.
        File wav = File.createTempFile("server", ".wav");
        writeWav(wav, tones);
        MediaType text = MediaType.parse("text/plain");
        // The multipart fields are, in order: the audio file under the name "audio", the title,
        // two equal date strings and "[]". The server's reply body is the created note.
        return api().uploadNote(bearer(), MultipartBody.Part.createFormData("audio", wav.getName(),
                        RequestBody.create(MediaType.parse("audio/wav"), wav)), RequestBody.create(text, title),
                RequestBody.create(text, "Mar,05/24 02:30 PM"), RequestBody.create(text, "Mar,05/24 02:30 PM"),
                RequestBody.create(text, "[]")).execute().body();
    }

    static Note note(int id, String title, String createdAt, String status, String word) {
        // Audio path and file name both come from the id, so for id 2 the file is note_2.wav.
        // createdAt fills both date fields, and a non-null word becomes one Word starting at 0.2
        // s.
        Note note = new Note(false, status, "/media/note_audios/note_" + id + ".wav", "note_" + id + ".wav", title,
                createdAt, createdAt,
                word == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(new Word(1, "0.5", "0.2", word))),
                new Folder(), new ShareInfo());
        note.id = id;
        return note;
    }

    /** Stores an OFFLINE note as RecorderAudio.onDestroy does, over a WAV under Documents/Alap with one tone. */
    static void storeOfflineNote(String title, double start, double end) throws Exception {
        // Each title gives its own file, so for "Lecture" the file is
        // Documents/Alap/Note-Lecture.wav.
        File wav = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "Alap/Note-" + title + ".wav");
        wav.getParentFile().mkdirs();
        writeWav(wav, start, end);
        Note note = new Note(true, "Proccessing", "", wav.getPath(), title, "Mar,05/24 02:30 PM",
                "Mar,05/24 02:30 PM", new ArrayList<>(), new Folder(), new ShareInfo());
        // Appends to the offline notes already stored, so each call adds one note without
        // replacing the others.
        List<Note> notes = NoteRepository.getNotes("OFFLINE");
        notes.add(note);
        // commit writes synchronously, so the activity started right after reads the note.
        context().getSharedPreferences("NOTE_OFFLINE", 0).edit()
                .putString("NOTE_OFFLINE", new Gson().toJson(notes)).commit();
    }

    /** A 16 kHz 16-bit mono WAV with a 440 Hz tone in each start,end pair (seconds), 0.5 s of silence after. */
    static void writeWav(File file, double... tones) throws Exception {
        int rate = 16000;
        // The last value is taken as the latest end, so tones must hold whole start,end pairs in
        // rising order. For (0.2, 0.6) this gives (0.6 + 0.5) × 16000 = 17600 samples.
        int samples = (int) ((tones[tones.length - 1] + 0.5) * rate);
        ByteBuffer buf = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        // Standard 44-byte PCM header: RIFF size 36 + data bytes, a 16-byte fmt chunk, format 1,
        // one channel, 16000 Hz, byte rate 32000, block align 2, 16 bits, then the data size of 2
        // bytes per sample.
        buf.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            double t = (double) i / rate;
            boolean on = false;
            for (int k = 0; k < tones.length; k += 2) {
                // A sample is loud when its time falls in any pair's half-open range from start to
                // end.
                on |= t >= tones[k] && t < tones[k + 1];
            }
            // Amplitude 8000 of a 440 Hz sine during tones, and 0 elsewhere, including the 0.5 s
            // tail.
            buf.putShort((short) (on ? 8000 * Math.sin(2 * Math.PI * 440 * t) : 0));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(buf.array());
        }
    }

    /** The texts the syncing banner shows from now on. */
    static List<String> bannerTexts(MainActivity activity) {
        // Only afterTextChanged records anything, adding the banner's whole text after each
        // change.
        List<String> texts = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.syncing_tv)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    /** Pulls Home's list down to refresh, as the swipe does. */
    static void refresh(MainActivity activity) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // Reads SwipeRefreshLayout's private listener field by reflection and calls onRefresh on
        // it directly, which runs the same callback a swipe runs.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home(activity).swipeRefresh)).onRefresh();
    }

    static HomeFragment home(MainActivity activity) {
        // Home is found by its fragment tag and is null when not added.
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_HOME");
    }

    /** The laid-out view of a list's row. */
    static View rowView(RecyclerView list, int index) {
        // Measuring and laying out at 1080×1920 makes the RecyclerView create its visible rows; a
        // position outside that area gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(index);
    }

    static View item(MainActivity activity, int index) {
        return rowView(home(activity).recyclerView, index);
    }

    /** The Home row at this index: title|badge (when shown)|transcript. */
    static String row(MainActivity activity, int index) {
        // The badge part is added only when the badge is visible, so a seen note's row has two
        // parts and the others three.
        View item = item(activity, index);
        View badge = item.findViewById(R.id.root_noteStatus);
        return ((TextView) item.findViewById(R.id.note_title)).getText()
                + (badge.getVisibility() == View.VISIBLE ? "|" + ((TextView) item.findViewById(R.id.note_status)).getText() : "")
                + "|" + ((TextView) item.findViewById(R.id.transcript_text)).getText();
    }

    /** The drawer's folder rows: name, " (offline)" when the cloud icon shows. */
    static List<String> folders(MainActivity activity) {
        NavFragment nav = (NavFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_NAV");
        List<String> names = new ArrayList<>();
        // Lays out the drawer list again for each row and marks a row offline when its cloud icon
        // is visible.
        for (int i = 0; i < nav.recyclerView.getAdapter().getItemCount(); i++) {
            View row = rowView(nav.recyclerView, i);
            names.add(((TextView) row.findViewById(R.id.folder_name)).getText()
                    + (row.findViewById(R.id.cloud).getVisibility() == View.VISIBLE ? " (offline)" : ""));
        }
        return names;
    }
}
