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

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ai.dradavio.alap.services.RecorderAudio;
import ai.dradavio.alap.view.MainActivity;
import ai.dradavio.alap.view.login.LoginActivity;
import app.error.NoteRepository;
import app.model.folder.Folder;

/** Issue 14, job 4: logging out from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.initWorkManager();
        TestSupport.servers();
    }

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
        AccessToken.setCurrentAccessToken(new AccessToken("EAAada", "42", Arrays.asList("public_profile", "email")));
        for (String state : new String[] {"OFFLINE", "ONLINE", "SHAREBY"}) {
            NoteRepository.saveNotes(Arrays.asList(note(1, "Mine", "Mar,05/24 02:30 PM", null)), state);
        }
        NoteRepository.saveFolders(Arrays.asList(new Folder(true, 0, "Ideas", "x", "x")), "OFFLINE");
        NoteRepository.saveFolders(Arrays.asList(new Folder(false, 7, "Work", "x", "x")), "ONLINE");
        MainActivity activity = TestSupport.start(MainActivity.class, null).get();
        ActivityManager.RunningServiceInfo recording = new ActivityManager.RunningServiceInfo();
        recording.service = new ComponentName(activity, RecorderAudio.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(recording));
        activity.mainViewModel.uploadNotes();
        TestSupport.idleUntil(() -> !queued(activity).isEmpty(), 5000);
        List<WorkInfo> queued = queued(activity);

        screen(activity, "FRAGMENT_HOME").findViewById(R.id.menu_btn).performClick();
        screen(activity, "FRAGMENT_NAV").findViewById(R.id.logout_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        screen(activity, "FRAGMENT_NAV").findViewById(R.id.logout_btn).performClick();
        Dialog logout = ShadowDialog.getLatestDialog();
        logout.findViewById(R.id.logout).performClick();
        idle();
        assertFalse(logout.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(RecorderAudio.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null
                && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
        }
        assertNotNull("LoginActivity started", next);
        for (String state : new String[] {"OFFLINE", "ONLINE", "SHAREBY"}) {
            assertTrue(state, NoteRepository.getNotes(state).isEmpty());
            if (!state.equals("SHAREBY")) {
                assertTrue("folders " + state, NoteRepository.getFolders(state).isEmpty());
            }
        }
        for (WorkInfo info : queued) {
            assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(activity).getWorkInfoById(info.getId()).get().getState());
        }
    }
}
