/*
 * Robolectric tests that drive MainActivity's drawer with real clicks and check the screens it
 * opens. Each test first fills the sign-in and NoteRepository stores, then starts the activity
 * through TestSupport and moves around with shared helpers. screen() idles the main looper and
 * returns the view of a visible fragment found by tag. rows() forces a RecyclerView to lay out so
 * its child rows exist, and text() reads a TextView. Data saved before start is read at launch;
 * folders saved later show up only after mainViewModel.loadFolders(). LogoutTest reuses note() and
 * screen() through static imports.
 */
package ai.dradavio.alap;

import static ai.dradavio.alap.TestSupport.idle;
import static ai.dradavio.alap.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import ai.dradavio.alap.view.MainActivity;
import app.error.NoteRepository;
import app.model.folder.Folder;
import app.model.note.Note;
import app.model.note.ShareInfo;
import app.model.note.SharedByPerson;
import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;

/** The drawer, its profile header and folders, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Each test assigns this; openDrawer() and drawerOpen() read it, so they work only after the
     * activity has been started.
     */
    private MainActivity activity;

    /**
     * Runs before every test: WorkManager is set up first, then TestSupport.servers(), so each
     * test starts from the same fixtures.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.initWorkManager();
        TestSupport.servers();
    }

    /** Signs Ada in with a profile photo, as the settings screen leaves it: a file under the app's files dir. */
    private static void signInWithPhoto() throws Exception {
        // The returned user is the one whose profile gets the photo below.
        FirebaseUser user = TestSupport.signIn("Ada Lovelace", "ada@example.com");
        File photo = new File(TestSupport.context().getFilesDir(), "photo.png");
        // A blank 40x40 RGB image; the drawer test later checks the decoded bitmap's width of 40,
        // so a placeholder drawable cannot pass.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
        // updateProfile is asynchronous; idleUntil keeps the loopers moving until the Task
        // completes, with 5000 as its limit.
        Task<Void> update = user.updateProfile(new UserProfileChangeRequest.Builder()
                .setPhotoUri(Uri.fromFile(photo)).build());
        idleUntil(update::isComplete, 5000);
    }

    /**
     * Builds a seen note whose two date fields both get createdAt, in the "Mar,05/24 02:30 PM"
     * form the app stores. The constructor takes no id, so the id is set afterwards.
     */
    static Note note(int id, String title, String createdAt, Folder folder) {
        Note note = new Note(false, "STATE_SEEN", null, null, title, createdAt, createdAt, null, folder, new ShareInfo());
        note.id = id;
        return note;
    }

    /**
     * idle() first lets pending fragment transactions commit. The assertion fails with the tag as
     * its message when the fragment is missing or hidden, and requireView() throws if it has no
     * view.
     */
    static View screen(MainActivity activity, String tag) {
        idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag, fragment != null && fragment.isVisible());
        return fragment.requireView();
    }

    /** The rows the list shows once it is laid out. */
    static List<View> rows(View screen, int listId) {
        // A RecyclerView creates child rows only when it is measured and laid out. Here it gets an
        // exact 480x1600 box, which is enough for the few rows these tests seed. Only attached
        // children are returned, so rows below 1600 px would be missing.
        RecyclerView list = screen.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits for Picasso to show the photo (its dispatcher batches results for 200 ms of the clock). */
    static void shownByPicasso(ImageView view) throws InterruptedException {
        // Up to 200 rounds, each moving the main looper clock 50 ms and sleeping 10 ms of real
        // time so the background decode can finish. That is at most 10 s of looper clock and about
        // 2 s of wall time.
        for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Fails here if the loop ran out without the bitmap being set.
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
    }

    private View openDrawer() {
        // The Home menu button opens the drawer; the nav fragment's view is returned only after
        // the drawer reports itself open.
        screen(activity, "FRAGMENT_HOME").findViewById(R.id.menu_btn).performClick();
        assertTrue(drawerOpen());
        return screen(activity, "FRAGMENT_NAV");
    }

    private boolean drawerOpen() {
        // Reads the DuoDrawerLayout state directly rather than going through fragment visibility.
        return ((DuoDrawerLayout) activity.findViewById(R.id.drawer)).isDrawerOpen();
    }

    @Test
    public void drawerShowsUserAndFoldersAndOpensAFoldersNotes() throws Exception {
        signInWithPhoto();
        // A server's folder id above 127: Integer ids compared with == matched no note.
        Folder work = new Folder(false, 300, "Work", "x", "x");
        // One folder is saved under each state. The expected rows put the OFFLINE folder first,
        // showing the cloud mark instead of the folder icon, and the ONLINE one second without it.
        NoteRepository.saveFolders(Arrays.asList(new Folder(true, 0, "Ideas", "x", "x")), "OFFLINE");
        NoteRepository.saveFolders(Arrays.asList(work), "ONLINE");
        // Two notes are in folder 300 and one is in folder 8, so the folder screen should list
        // only the two. The expected order puts the April note before the March one, which is the
        // reverse of the save order.
        NoteRepository.saveNotes(Arrays.asList(note(1, "Older", "Mar,05/24 02:30 PM", work),
                note(2, "Elsewhere", "Mar,06/24 02:30 PM", new Folder(false, 8, "Home", "x", "x")),
                note(3, "Newer", "Apr,01/24 09:00 AM", work)), "ONLINE");
        // Started only after the stores are filled, so the first load already holds them.
        activity = TestSupport.start(MainActivity.class, null).get();

        View nav = openDrawer();
        assertEquals("Ada Lovelace", text(nav, R.id.name));
        assertEquals("ada@example.com", text(nav, R.id.email));
        ImageView photo = nav.findViewById(R.id.profile_image);
        // The photo is loaded asynchronously from the file URI set on the profile, so the test
        // waits for the bitmap.
        shownByPicasso(photo);
        assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        List<View> folders = rows(nav, R.id.recycler_view);
        assertEquals(2, folders.size());
        assertEquals("Ideas", text(folders.get(0), R.id.folder_name));
        assertEquals(View.VISIBLE, folders.get(0).findViewById(R.id.cloud).getVisibility());
        assertEquals(View.GONE, folders.get(0).findViewById(R.id.folder_ic).getVisibility());
        assertEquals("Work", text(folders.get(1), R.id.folder_name));
        assertEquals(View.GONE, folders.get(1).findViewById(R.id.cloud).getVisibility());

        // Clicking a folder row closes the drawer and opens the folder screen, whose title is the
        // folder's name.
        folders.get(1).performClick();
        assertFalse(drawerOpen());
        View folderNotes = screen(activity, "FRAGMENT_FOLDER_LIST");
        assertEquals("Work", text(folderNotes, R.id.title));
        List<View> notes = rows(folderNotes, R.id.recycler_view);
        // The folder-8 note is left out: 2 rows, not 3.
        assertEquals(2, notes.size());
        assertEquals("Newer", text(notes.get(0), R.id.note_title));
        assertEquals("Older", text(notes.get(1), R.id.note_title));

        // The folder screen's own back button returns to Home, which screen() checks by tag.
        folderNotes.findViewById(R.id.back_btn).performClick();
        screen(activity, "FRAGMENT_HOME");
    }

    @Test
    public void screensWithoutDataShowTheirEmptyMessagesAndTheDrawerFollowsNewFolders() throws Exception {
        // No stores are filled here, so every list starts empty.
        TestSupport.signIn("Ada Lovelace", "ada@example.com");
        activity = TestSupport.start(MainActivity.class, null).get();
        View nav = openDrawer();
        // With no folders the drawer shows its empty message and hides the list.
        assertEquals(View.VISIBLE, nav.findViewById(R.id.empty_msg_tv).getVisibility());
        assertEquals(View.GONE, nav.findViewById(R.id.recycler_view).getVisibility());

        nav.findViewById(R.id.share_with_me_btn).performClick();
        View shared = screen(activity, "FRAGMENT_SHARE_WITH_ME");
        assertEquals(View.VISIBLE, shared.findViewById(R.id.empty_msg_layout).getVisibility());
        assertEquals(View.GONE, shared.findViewById(R.id.recycler_view).getVisibility());
        // System back leaves the shared screen before the drawer is reopened.
        activity.onBackPressed();

        // Saved after start, so the drawer sees it only once loadFolders() reloads. No note uses
        // folder 9, so its screen shows the empty message.
        NoteRepository.saveFolders(Arrays.asList(new Folder(false, 9, "Empty", "x", "x")), "ONLINE");
        activity.mainViewModel.loadFolders();
        nav = openDrawer();
        assertEquals(View.GONE, nav.findViewById(R.id.empty_msg_tv).getVisibility());
        rows(nav, R.id.recycler_view).get(0).performClick();
        View folderNotes = screen(activity, "FRAGMENT_FOLDER_LIST");
        assertEquals(View.VISIBLE, folderNotes.findViewById(R.id.empty_msg_layout).getVisibility());
        assertEquals(View.GONE, folderNotes.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void drawerOpensSharedWithMeSettingsAndMyNotes() throws Exception {
        TestSupport.signIn("Ada Lovelace", "ada@example.com");
        // A shared note with no folder, saved under SHAREBY, which is the state the shared-with-me
        // list reads.
        Note shared = note(5, "From Bob", "Mar,05/24 02:30 PM", null);
        // Only a path; the file itself is never written.
        shared.localPath = new File(TestSupport.context().getFilesDir(), "shared.wav").getPath();
        // Registers a 3000 ms duration with no preparation delay for that path, so the player
        // created by the details screen can prepare it under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shared.localPath), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Gives the share a sender with an email, as a note shared by another user carries.
        shared.share.sharedBy = new SharedByPerson();
        shared.share.sharedBy.email = "bob@example.com";
        NoteRepository.saveNotes(Arrays.asList(shared), "SHAREBY");
        activity = TestSupport.start(MainActivity.class, null).get();

        openDrawer().findViewById(R.id.share_with_me_btn).performClick();
        assertFalse(drawerOpen());
        View sharedScreen = screen(activity, "FRAGMENT_SHARE_WITH_ME");
        List<View> notes = rows(sharedScreen, R.id.recycler_view);
        assertEquals(1, notes.size());
        assertEquals("From Bob", text(notes.get(0), R.id.note_title));
        // The row opens the details screen. System back returns to the shared list, and that
        // list's back button returns to Home.
        notes.get(0).performClick();
        screen(activity, "FRAGMENT_NOTE_DETAILS");
        activity.onBackPressed();
        screen(activity, "FRAGMENT_SHARE_WITH_ME").findViewById(R.id.back_btn).performClick();
        screen(activity, "FRAGMENT_HOME");

        // Settings closes the drawer too, and system back from it lands on Home.
        openDrawer().findViewById(R.id.settings_btn).performClick();
        assertFalse(drawerOpen());
        screen(activity, "FRAGMENT_SETTINGS");
        activity.onBackPressed();
        screen(activity, "FRAGMENT_HOME");

        // My Notes closes the drawer and stays on Home.
        openDrawer().findViewById(R.id.my_notes_btn).performClick();
        assertFalse(drawerOpen());
        screen(activity, "FRAGMENT_HOME");
    }

    /** After a photo pick in Settings one back returns to Home; back on Home leaves the drawer's content. */
    @Test
    public void backReturnsThroughOpenedScreensAndLeavesTheDrawersContent() throws Exception {
        TestSupport.signIn("Ada Lovelace", "ada@example.com");
        ActivityController<MainActivity> controller = TestSupport.start(MainActivity.class, null);
        activity = controller.get();
        openDrawer().findViewById(R.id.settings_btn).performClick();
        // Tapping the profile image in Settings starts an activity for result; the captured intent
        // is used below to answer it.
        screen(activity, "FRAGMENT_SETTINGS").findViewById(R.id.profile_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File picked = new File(TestSupport.context().getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png", picked);
        // Stopping before the result and restarting after it follows the lifecycle the app goes
        // through while the picker covers it.
        controller.pause().stop();
        // The result is matched to the request through the original pick intent and carries the
        // picked file's URI as its data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        controller.restart().resume();
        // The picked photo starts an upload with a progress dialog. The cast fails if the latest
        // dialog is of another kind, and the test waits until the dialog is dismissed.
        ProgressDialog upload = (ProgressDialog) ShadowDialog.getLatestDialog();
        idleUntil(() -> !upload.isShowing(), 5000);
        activity.onBackPressed();
        screen(activity, "FRAGMENT_HOME");

        openDrawer();
        activity.onBackPressed();
        // screen() also requires FRAGMENT_NAV to be still visible after the back press, not only
        // the name text.
        assertEquals("Ada Lovelace", text(screen(activity, "FRAGMENT_NAV"), R.id.name));
    }

    /** How many observers `data` holds (LiveData keeps them in its mObservers map). */
    static int observers(LiveData<?> data) throws Exception {
        // Reflection on LiveData's private field; getDeclaredField throws NoSuchFieldException if
        // the androidx class has no field of that name.
        Field map = LiveData.class.getDeclaredField("mObservers");
        map.setAccessible(true);
        // Counts every registered observer, active or not, so observers left behind by destroyed
        // views are counted as well.
        return ((SafeIterableMap<?, ?>) map.get(data)).size();
    }

    @Test
    public void screensThatGoLeaveNoObserverOnTheViewModel() throws Exception {
        TestSupport.signIn("Ada Lovelace", "ada@example.com");
        ActivityController<MainActivity> controller = TestSupport.start(MainActivity.class, null);
        activity = controller.get();
        // These five LiveData are the ones the screens in this loop observe.
        List<LiveData<?>> data = Arrays.asList(activity.mainViewModel.getNotesLiveData(),
                activity.mainViewModel.getLoadingLiveData(), activity.mainViewModel.getFoldersLiveData(),
                activity.mainViewModel.getUriLiveData(), activity.mainViewModel.getTextLiveData());
        // The baseline is taken after startup, so observers added once at launch are not counted
        // as a leak.
        List<Integer> before = new ArrayList<>();
        for (LiveData<?> each : data) {
            before.add(observers(each));
        }
        // settings opened and left (the home list's view is made again), then the app left and resumed (a new drawer)
        for (int i = 0; i < 2; i++) {
            openDrawer().findViewById(R.id.settings_btn).performClick();
            screen(activity, "FRAGMENT_SETTINGS");
            activity.onBackPressed();
            screen(activity, "FRAGMENT_HOME");
            // A full stop and restart without destroying the activity; the drawer is built again
            // on this path.
            controller.pause().stop().restart().start().resume();
            idle();
        }
        // Each count must equal its baseline. An observer left behind in each round would raise a
        // count by one per round, that is by 2 after this loop. The message names the index of the
        // LiveData that differs.
        for (int i = 0; i < data.size(); i++) {
            assertEquals("LiveData " + i, before.get(i).intValue(), observers(data.get(i)));
        }
    }
}
