/*
 * Tests that logging out from the drawer ends the session and clears what the signed-out user
 * left. Each test fills the stores, queues sync work and marks a recording service as running,
 * then confirms logout through the drawer's dialog. It then checks the auth state, the stopped
 * service, the started LoginActivity, the emptied NoteRepository stores and the cancelled
 * WorkManager work. queued() snapshots enqueued, running and blocked work, so work queued before
 * logout can be checked again afterwards.
 */
package ai.dradavio.alap;

import static ai.dradavio.alap.DrawerTest.note;
import static ai.dradavio.alap.DrawerTest.screen;
import static ai.dradavio.alap.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ai.dradavio.alap.services.RecorderAudio;
import ai.dradavio.alap.view.MainActivity;
import ai.dradavio.alap.view.login.LoginActivity;
import app.error.NoteRepository;
import app.model.folder.Folder;
import app.model.note.Note;
import app.recorder.impl.WavRecorder;

/** Logging out from the drawer; nothing of the signed-out user is left to the next. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /**
     * Same setup as the other UI tests: WorkManager first, then TestSupport.servers().
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.initWorkManager();
        TestSupport.servers();
    }

    /**
     * get() blocks for the query. Any failure is rethrown as an AssertionError, so the idleUntil
     * lambdas need no checked-exception handling.
     */
    private static List<WorkInfo> queued(Context context) {
        try {
            return WorkManager.getInstance(context).getWorkInfos(WorkQuery.fromStates(Arrays.asList(
                    WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED))).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void logoutEndsTheSessionClearsTheStoresAndOpensLogin() throws Exception {
        TestSupport.signIn("Ada Lovelace", "ada@example.com");
        // A Facebook token is set so the test can check that logout clears it as well.
        AccessToken.setCurrentAccessToken(new AccessToken("EAAada", "42", Arrays.asList("public_profile", "email")));
        // The same note is saved under all three states and folders under two, so every store has
        // something to clear.
        for (String state : new String[] {"OFFLINE", "ONLINE", "SHAREBY"}) {
            NoteRepository.saveNotes(Arrays.asList(note(1, "Mine", "Mar,05/24 02:30 PM", null)), state);
        }
        NoteRepository.saveFolders(Arrays.asList(new Folder(true, 0, "Ideas", "x", "x")), "OFFLINE");
        NoteRepository.saveFolders(Arrays.asList(new Folder(false, 7, "Work", "x", "x")), "ONLINE");
        MainActivity activity = TestSupport.start(MainActivity.class, null).get();
        // Registers RecorderAudio as running in the shadow ActivityManager, so logout finds a
        // recording service to stop.
        ActivityManager.RunningServiceInfo recording = new ActivityManager.RunningServiceInfo();
        recording.service = new ComponentName(activity, RecorderAudio.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(recording));
        // The work list is snapshotted once work is queued; checking the same ids later proves
        // they were cancelled, not merely finished.
        activity.mainViewModel.uploadNotes();
        TestSupport.idleUntil(() -> !queued(activity).isEmpty(), 5000);
        List<WorkInfo> queued = queued(activity);

        screen(activity, "FRAGMENT_HOME").findViewById(R.id.menu_btn).performClick();
        screen(activity, "FRAGMENT_NAV").findViewById(R.id.logout_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel only dismisses the dialog, and the user stays signed in.
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        screen(activity, "FRAGMENT_NAV").findViewById(R.id.logout_btn).performClick();
        Dialog logout = ShadowDialog.getLatestDialog();
        logout.findViewById(R.id.logout).performClick();
        idle();
        assertFalse(logout.isShowing());
        // The activity finishes on logout, so back cannot return to the signed-out session.
        assertTrue(activity.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        // The first stopped service must be the recorder registered above.
        assertEquals(RecorderAudio.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        Intent next;
        // The empty loop skips other started activities until LoginActivity. If none is found,
        // next ends up null and the next assertion fails.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null
                && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
        }
        assertNotNull("LoginActivity started", next);
        for (String state : new String[] {"OFFLINE", "ONLINE", "SHAREBY"}) {
            assertTrue(state, NoteRepository.getNotes(state).isEmpty());
            // Folders are checked only for the two states that had them; none were saved under
            // SHAREBY.
            if (!state.equals("SHAREBY")) {
                assertTrue("folders " + state, NoteRepository.getFolders(state).isEmpty());
            }
        }
        // Every item of the snapshot must now be CANCELLED.
        for (WorkInfo info : queued) {
            assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(activity).getWorkInfoById(info.getId()).get().getState());
        }
    }

    /**
     * Ada logs out with a new folder's sync queued and a recording running; Bea then signs in and syncs: no work of
     * Ada's runs, the microphone is free, and Bea's stores and screens hold Bea's note and folder alone.
     */
    @Test
    public void theNextUserGetsNothingOfTheSignedOutOne() throws Exception {
        // The second user's folder and note go onto the server before the first user signs in, so
        // a leak of either user's data would show in the final lists.
        TestSupport.signIn("Bea", "bea.next@example.com");
        TestSupport.api().createFolder(TestSupport.bearer(), "Bea's").execute();
        TestSupport.upload("Bea's note", "Mar,05/24 02:30 PM", TestSupport.wav(1, 0.2, 0.6));
        TestSupport.signIn("Ada", "ada.first@example.com");
        for (String name : new String[] {"Ada 1", "Ada 2"}) {
            TestSupport.api().createFolder(TestSupport.bearer(), name).execute();
            TestSupport.upload(name, "Mar,05/24 02:30 PM", TestSupport.wav(1, 0.2, 0.6));
        }
        // Recording needs both permissions and mounted storage, and RecordingTest.Microphone
        // supplies the AudioRecord input.
        Application app = (Application) TestSupport.context();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAudioRecord.setSourceProvider(record -> new RecordingTest.Microphone());
        MainActivity ada = TestSupport.start(MainActivity.class, null).get();
        // After sync Home holds the first user's 2 server notes.
        SyncTest.settle();
        assertEquals(2, NoteRepository.getNotes("ONLINE").size());
        // Creating a folder queues its sync work; the wait ensures that work is pending when
        // logout happens.
        ada.onAddFolder();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.folder_name_input)).setText("Ada 3");
        add.findViewById(R.id.create_button).performClick();
        TestSupport.idleUntil(() -> !queued(ada).isEmpty(), 5000);
        ada.findViewById(R.id.reccord_btn).performClick();
        idle();
        // Robolectric does not run started services by itself, so the started intent is used to
        // build the service and run onCreate and onStartCommand(flags 0, start id 1).
        ServiceController<RecorderAudio> recording = Robolectric.buildService(RecorderAudio.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, RecorderAudio.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // A canonical PCM WAV header is 44 bytes, so a longer file means audio frames have been
        // written.
        TestSupport.idleUntil(() -> new File(recording.get().outputPath).length() > 44, 5000);

        screen(ada, "FRAGMENT_HOME").findViewById(R.id.menu_btn).performClick();
        screen(ada, "FRAGMENT_NAV").findViewById(R.id.logout_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logout).performClick();
        idle();
        // Logout must have stopped the shared recorder and asked for the service to stop.
        assertFalse(WavRecorder.SingletonHolder.INSTANCE.recording);
        assertNotNull(shadowOf(app).getNextStoppedService());
        // The test destroys the service and empties the running list itself, as the system would
        // once the service stops.
        recording.destroy();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<>());
        idle();
        // The queued folder sync must be gone and the first user's offline notes cleared.
        assertTrue(queued(ada).isEmpty());
        assertTrue(NoteRepository.getNotes("OFFLINE").isEmpty());

        // A fresh activity for the second user, whose sync must fill the stores only from that
        // user's account.
        TestSupport.signIn("Bea", "bea.next@example.com");
        MainActivity bea = TestSupport.start(MainActivity.class, null).get();
        SyncTest.settle();
        List<String> titles = new ArrayList<>();
        for (String state : new String[] {"ONLINE", "OFFLINE"}) {
            for (Note note : NoteRepository.getNotes(state)) {
                titles.add(note.title);
            }
        }
        // Across both note stores only the second user's single note is present.
        assertEquals(Arrays.asList("Bea's note"), titles);
        assertEquals(1, SyncTest.home(bea).recyclerView.getAdapter().getItemCount());
        // The drawer's folders hold only the second user's folder.
        assertEquals(Arrays.asList("Bea's"), SyncTest.folders(bea));
    }
}
