/*
 * Tests for the options on a Home row (rename, assign to folder, share, delete) and for delivered
 * pushes. Each test signs in, usually puts a note on the server through synced() and lets
 * SyncTest.settle() sync it onto Home. It then picks an option through option(), answers the
 * dialog and checks the row, the local store and the server's notes from serverNotes(). Pushes
 * kept by the test servers are passed to MyFirebaseMessagingService through deliver(), which
 * builds the RemoteMessage the service receives. The option index in option() follows the item
 * order the options test asserts.
 */
package ai.dradavio.alap;

import static ai.dradavio.alap.SyncTest.api;
import static ai.dradavio.alap.SyncTest.bearer;
import static ai.dradavio.alap.SyncTest.home;
import static ai.dradavio.alap.SyncTest.item;
import static ai.dradavio.alap.SyncTest.row;
import static ai.dradavio.alap.SyncTest.rowView;
import static ai.dradavio.alap.SyncTest.settle;
import static ai.dradavio.alap.TestSupport.context;
import static ai.dradavio.alap.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ai.dradavio.alap.services.MyFirebaseMessagingService;
import ai.dradavio.alap.view.MainActivity;
import ai.dradavio.alap.workers.SendFCMNotificationWorker;
import app.error.NoteRepository;
import app.model.folder.Folder;
import app.model.note.Note;
import app.notes.details.FolderNotesFragment;
import app.notes.details.NavFragment;
import app.notes.details.NoteDetailsFragment;
import app.notes.details.ShareWithMeFragment;
import com.google.firebase.messaging.RemoteMessage;

/** A Home row's options (rename, assign to folder, share with its push, delete) and receiving a push. */
@RunWith(RobolectricTestRunner.class)
public class NoteOptionsTest {

    /**
     * External storage is mounted because synced notes are kept as local files.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        TestSupport.initWorkManager();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A note still processing only says so; a ready note offers the four options. */
    @Test
    public void options() throws Exception {
        TestSupport.signIn("Kim", "kim.options@example.com");
        // A note still stored offline comes first on Home and counts as processing; the seen note
        // saved under ONLINE is the ready one at row 1.
        SyncTest.storeOfflineNote("Fresh", 0.2, 0.6);
        NoteRepository.saveNotes(Arrays.asList(SyncTest.note(5, "Ready", "Jan,02/24 09:00 AM", "STATE_SEEN", null)), "ONLINE");
        MainActivity activity = TestSupport.start(MainActivity.class, null).get();

        item(activity, 0).findViewById(R.id.options).performClick();
        // The toast text is compared character for character, spaces included.
        assertEquals("Note is  Proccessing", ShadowToast.getTextOfLatestToast());
        // The processing row opens no options dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        item(activity, 1).findViewById(R.id.options).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Options", shadowOf(dialog).getTitle().toString());
        // The indices 0 to 3 used with option() follow this order.
        assertEquals("[Rename, Assign to Folder, Share, Delete]", Arrays.toString(shadowOf(dialog).getItems()));
    }

    /** Rename from the options, prefilled; the row shows the title and the server takes it. */
    @Test
    public void rename() throws Exception {
        MainActivity activity = synced("Lee", "lee.rename@example.com", "Draft");
        // Rename reuses the folder-name input and create button ids, prefilled with the current
        // title.
        Dialog dialog = option(activity, 0);
        EditText input = dialog.findViewById(R.id.folder_name_input);
        assertEquals("Draft", input.getText().toString());
        input.setText("");
        dialog.findViewById(R.id.create_button).performClick();
        // An empty title is refused with an error on the input, and the dialog stays usable for
        // the second try.
        assertEquals("Enter Note Title Here", input.getError().toString());
        input.setText("Minutes");
        dialog.findViewById(R.id.create_button).performClick();
        assertEquals("Minutes|word1  ", row(activity, 0));
        // Before sync the rename waits as an OPTION_RENAME request; settle() sends it and the
        // queue empties.
        assertEquals("Minutes", NoteRepository.getRequests("OPTION_RENAME").get(0).text);
        settle();
        assertEquals("Minutes", serverNotes().get(0).title);
        assertTrue(NoteRepository.getRequests("OPTION_RENAME").isEmpty());
    }

    /** Without folders the option says so; with one, the note is assigned and the folder's screen lists it. */
    @Test
    public void assignToFolder() throws Exception {
        MainActivity activity = synced("Max", "max.assign@example.com", "Plan");
        item(activity, 0).findViewById(R.id.options).performClick();
        // Item 1 is Assign to Folder; with no folders it only shows the toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("No Folder Found!", ShadowToast.getTextOfLatestToast());

        // The folder is made on the server directly; its id is what the note must end up with.
        int folderId = api().createFolder(bearer(), "Work").execute().body().folders.get(0).id;
        // Refresh and settle let the app load the new folder before the option is picked again.
        SyncTest.refresh(activity);
        settle();
        // Confirming with the default choice assigns the only folder there is.
        option(activity, 1).findViewById(R.id.create_button).performClick();
        settle();
        assertEquals(folderId, (int) serverNotes().get(0).folder.id);

        NavFragment nav = (NavFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_NAV");
        // The drawer's first folder row opens that folder's screen, which must list the assigned
        // note.
        rowView(nav.recyclerView, 0).performClick();
        idle();
        FolderNotesFragment folder = (FolderNotesFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FRAGMENT_FOLDER_LIST");
        assertEquals("Plan", ((TextView) rowView(folder.recyclerView, 0).findViewById(R.id.note_title)).getText());
    }

    /**
     * Sharing to another user's email shares on the server, pushes "Note Shared" to them with the sharer's name
     * intact whatever its letters, lists them on the note.
     */
    @Test
    public void share() throws Exception {
        TestSupport.signIn("Zoe", "zoe.share@example.com");
        // The recipient registers a messaging token first, so the share's push can be routed to
        // that token.
        api().sendFirebaseToken(bearer(), "fcm-token-of-zoe").execute();
        // The sharer's name begins with a non-ASCII letter, which the push body must keep as it
        // is.
        MainActivity activity = synced("Żaneta", "ned.share@example.com", "Recipe");
        Dialog dialog = option(activity, 2);
        EditText input = dialog.findViewById(R.id.folder_name_input);
        // Submitting with nothing entered is refused with an error on the input.
        dialog.findViewById(R.id.create_button).performClick();
        assertEquals("Enter Email or Phone Here", input.getError().toString());
        input.setText("zoe.share@example.com");
        dialog.findViewById(R.id.create_button).performClick();
        settle();

        assertEquals("zoe.share@example.com", serverNotes().get(0).share.sharedTo.get(0).email);
        List<JsonObject> pushes = TestSupport.servers().messagesFor("fcm-token-of-zoe");
        assertEquals(1, pushes.size());
        // The push carries its title and body in the data payload, compared as exact JSON.
        assertEquals("{\"title\":\"Note Shared\",\"body\":\"Żaneta Shared with you a note\"}", pushes.get(0).get("data").toString());
        deliver(pushes.get(0));
        assertEquals("Żaneta Shared with you a note", shadowOf((NotificationManager) context().getSystemService(
                context().NOTIFICATION_SERVICE)).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // The push goes out through SEND_NOTIFICATION_WORKER, whose output keeps the response;
        // "success":1 means one message was accepted.
        WorkInfo sent = WorkManager.getInstance(context()).getWorkInfosByTag("SEND_NOTIFICATION_WORKER").get().get(0);
        assertEquals(WorkInfo.State.SUCCEEDED, sent.getState());
        assertTrue(sent.getOutputData().getString("response").contains("\"success\":1"));

        // Registers a 1000 ms duration for the synced note's local file, so the details screen can
        // prepare its player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(NoteRepository.getNotes("ONLINE").get(0).localPath),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        item(activity, 0).performClick();
        idle();
        NoteDetailsFragment details = (NoteDetailsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FRAGMENT_NOTE_DETAILS");
        // The details screen shows each recipient's email as a tag.
        assertEquals("zoe.share@example.com", ((TextView) details.tagContainer.getChildAt(0)).getText());
    }

    /** Cancel keeps the note; Confirm removes the row and the server's note. */
    @Test
    public void delete() throws Exception {
        MainActivity activity = synced("Oli", "oli.delete@example.com", "Old");
        // Cancel leaves the single row in place.
        option(activity, 3).findViewById(R.id.cancel_btn).performClick();
        assertEquals(1, home(activity).noteAdapter.getItemCount());
        // Confirm removes the row at once, before any sync; settle() then deletes the note on the
        // server and in the store.
        option(activity, 3).findViewById(R.id.confirm).performClick();
        assertEquals(0, home(activity).noteAdapter.getItemCount());
        settle();
        assertTrue(serverNotes().isEmpty());
        assertTrue(NoteRepository.getNotes("ONLINE").isEmpty());
    }

    /** A kept push shows its notification and makes the next resume sync the shared note into "Shared with me". */
    @Test
    public void receivePush() throws Exception {
        TestSupport.signIn("Pia", "pia.push@example.com");
        SyncTest.serverNote("Own", 0.2, 0.6);
        ActivityController<MainActivity> controller = TestSupport.start(MainActivity.class, null);
        settle();
        // registerUser returns the token the server holds for the recipient; the push below is
        // addressed to it.
        String token = api().registerUser(SyncTest.token()).execute().body().firebaseToken;
        // The sharer signs in, makes a note and shares it with the recipient's email.
        TestSupport.signIn("Ray", "ray.push@example.com");
        Note shared = SyncTest.serverNote("Gift", 0.2, 0.6);
        api().shareNote(bearer(), shared.id, "pia.push@example.com").execute();
        // The worker is enqueued by hand with the token, title and body, as the share flow does,
        // and settle() runs it.
        WorkManager.getInstance(context()).enqueue(new OneTimeWorkRequest.Builder(SendFCMNotificationWorker.class)
                .setInputData(new Data.Builder()
                .putString("TOKEN", token).putString("title", "Note Shared").putString("body", "Ray Shared with you a note")
                .build()).build());
        settle();
        // Back to the recipient before the push is delivered.
        TestSupport.signIn("Pia", "pia.push@example.com");

        deliver(TestSupport.servers().messagesFor(token).get(0));
        Notification shown = shadowOf((NotificationManager) context().getSystemService(context().NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Note Shared", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ray Shared with you a note", shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification's intent must be immutable and open StartActivity.
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
        assertEquals(StartActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // The TEMP_NOTIFICATION flag is what makes the next resume sync.
        assertTrue(context().getSharedPreferences("TEMP_NOTIFICATION", 0).getBoolean("TEMP_NOTIFICATION", false));
        // Pausing and resuming lets the flagged sync pull the shared note, which then shows under
        // Shared with me.
        controller.pause().resume();
        settle();
        controller.get().onShareWithMe();
        idle();
        ShareWithMeFragment list = (ShareWithMeFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("FRAGMENT_SHARE_WITH_ME");
        assertEquals("Gift", ((TextView) rowView(list.recyclerView, 0).findViewById(R.id.note_title)).getText());
    }

    /** Branch: a folder's screen finds its notes by folder id also past the small ids Java shares. */
    @Test
    public void folderScreenWithLargeIds() throws Exception {
        TestSupport.signIn("Sam", "sam.folders@example.com");
        Note inFolder = SyncTest.note(1, "Filed", "Jan,02/24 09:00 AM", "STATE_SEEN", null);
        // 1000 lies outside the -128..127 range that Integer.valueOf caches.
        inFolder.folder = new Folder(false, 1000, "Big", "", "");
        NoteRepository.saveNotes(Arrays.asList(inFolder, SyncTest.note(2, "Loose", "Mar,05/24 02:30 PM", "STATE_SEEN", null)), "ONLINE");
        MainActivity activity = TestSupport.start(MainActivity.class, null).get();
        // A separate Folder object with the same id is passed, so only an id value match can find
        // the note.
        activity.onFolderClicked(new Folder(false, 1000, "Big", "", ""));
        idle();
        FolderNotesFragment folder = (FolderNotesFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FRAGMENT_FOLDER_LIST");
        assertEquals(1, folder.recyclerView.getAdapter().getItemCount());
        assertEquals("Filed", ((TextView) rowView(folder.recyclerView, 0).findViewById(R.id.note_title)).getText());
    }

    /** Branch: with notifications off in settings a push shows nothing but still marks a sync as due. */
    @Test
    public void pushWithNotificationsOff() throws Exception {
        // Notifications are turned off in the stored settings before the push arrives.
        NoteRepository.setNotificationOn(false);
        JsonObject message = new JsonObject();
        // Built in the same shape as the kept messages: the payload sits under "data".
        message.add("data", new com.google.gson.JsonParser().parse("{\"title\":\"Note Shared\",\"body\":\"x\"}"));
        deliver(message);
        assertTrue(shadowOf((NotificationManager) context().getSystemService(context().NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        assertTrue(context().getSharedPreferences("TEMP_NOTIFICATION", 0).getBoolean("TEMP_NOTIFICATION", false));
    }

    /** Branch: a push whose data lacks a title still shows its notification and marks a sync as due. */
    @Test
    public void pushWithoutTitle() throws Exception {
        JsonObject message = new JsonObject();
        // The payload has only a body, with no title key.
        message.add("data", new com.google.gson.JsonParser().parse("{\"body\":\"Ray Shared with you a note\"}"));
        deliver(message);
        assertEquals("Ray Shared with you a note", shadowOf((NotificationManager) context().getSystemService(
                context().NOTIFICATION_SERVICE)).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(context().getSharedPreferences("TEMP_NOTIFICATION", 0).getBoolean("TEMP_NOTIFICATION", false));
    }

    // ---- helpers

    /** Signs in, puts one note with a tone on the server and starts the app, which syncs it onto Home. */
    static MainActivity synced(String name, String email, String title) throws Exception {
        // The app syncs the server note on start; settle() lets that finish before the activity is
        // returned.
        TestSupport.signIn(name, email);
        SyncTest.serverNote(title, 0.2, 0.6);
        MainActivity activity = TestSupport.start(MainActivity.class, null).get();
        settle();
        return activity;
    }

    /** Picks an option of the first Home row and answers the dialog it opens. */
    static Dialog option(MainActivity activity, int which) {
        // Always acts on the first Home row.
        item(activity, 0).findViewById(R.id.options).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        // Returns the latest dialog, which is the one the chosen option opened.
        return ShadowDialog.getLatestDialog();
    }

    static List<Note> serverNotes() throws Exception {
        // Lists the notes of whichever user is signed in at the time of the call.
        return api().listNotes(bearer()).execute().body().noteList;
    }

    /** Hands a message that the FCM stand-in kept to the app's messaging service, as FCM delivers it. */
    static void deliver(JsonObject message) {
        // Each data entry is copied as a string; getAsString throws for a value that is not a
        // primitive.
        Bundle extras = new Bundle();
        for (Map.Entry<String, com.google.gson.JsonElement> e : message.getAsJsonObject("data").entrySet()) {
            extras.putString(e.getKey(), e.getValue().getAsString());
        }
        // setupService creates the service, and onMessageReceived is called directly with a
        // message built from the copied extras.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(extras));
    }
}
