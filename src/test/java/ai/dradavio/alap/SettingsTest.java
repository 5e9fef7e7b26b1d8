/*
 * Tests the settings and about screens reached from Home's menu drawer, checking that edits reach
 * the Firebase user profile and show up in the drawer. A name is edited through a dialog that
 * rejects empty input. A photo is chosen by feeding a picked-image result to the activity, then
 * waiting for the upload's progress dialog to close. The notification switch is toggled, and a
 * push is sent through MyFirebaseMessagingService to see whether it is shown. openSettings starts
 * MainActivity and taps through Home's menu to the settings screen.
 */
package ai.dradavio.alap;

import static ai.dradavio.alap.DrawerTest.screen;
import static ai.dradavio.alap.DrawerTest.shownByPicasso;
import static ai.dradavio.alap.DrawerTest.text;
import static ai.dradavio.alap.TestSupport.idle;
import static ai.dradavio.alap.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import ai.dradavio.alap.services.MyFirebaseMessagingService;
import ai.dradavio.alap.view.MainActivity;

/** The settings screen (name, photo, notifications) and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.initWorkManager();
        TestSupport.servers();
    }

    private View openSettings() {
        // The activity is started with a null intent.
        activity = TestSupport.start(MainActivity.class, null).get();
        screen(activity, "FRAGMENT_HOME").findViewById(R.id.menu_btn).performClick();
        screen(activity, "FRAGMENT_NAV").findViewById(R.id.settings_btn).performClick();
        return screen(activity, "FRAGMENT_SETTINGS");
    }

    @Test
    public void editedNameGoesToTheProfileTheScreenAndTheDrawer() throws Exception {
        TestSupport.signIn("Ada Lovelace", "ada@example.com");
        View settings = openSettings();
        assertEquals("Ada Lovelace", text(settings, R.id.name));
        assertEquals("ada@example.com", text(settings, R.id.email));

        settings.findViewById(R.id.name_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.folder_name_input);
        assertEquals("Ada Lovelace", input.getText().toString());
        // An empty name sets an error on the input and keeps the dialog open.
        input.setText("");
        dialog.findViewById(R.id.create_button).performClick();
        assertEquals("Enter your Name Here", input.getError().toString());
        assertTrue(dialog.isShowing());

        input.setText("Ada King");
        dialog.findViewById(R.id.create_button).performClick();
        assertFalse(dialog.isShowing());
        // The profile update completes asynchronously, so the test waits for the screen to show
        // the new name.
        idleUntil(() -> text(settings, R.id.name).equals("Ada King"), 5000);
        assertEquals("Ada King", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());

        activity.onBackPressed();
        screen(activity, "FRAGMENT_HOME").findViewById(R.id.menu_btn).performClick();
        // The drawer is opened again and must show the updated name.
        assertEquals("Ada King", text(screen(activity, "FRAGMENT_NAV"), R.id.name));
    }

    @Test
    public void pickedPhotoIsUploadedSetOnTheProfileAndShown() throws Exception {
        TestSupport.signIn("Ada Lovelace", "ada@example.com");
        View settings = openSettings();
        File picked = new File(TestSupport.context().getCacheDir(), "picked.png");
        // A 30x30 image lets the shown bitmap be identified by its width.
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png", picked);

        settings.findViewById(R.id.profile_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The picked file is delivered as the result of the content-picker request.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Uploading...", shadowOf(progress).getTitle().toString());
        assertTrue(progress.isShowing());

        idleUntil(() -> !progress.isShowing(), 5000);
        // Once the dialog closes, its last message reports the finished upload.
        assertEquals("Uploaded 100%", shadowOf(progress).getMessage().toString());
        assertEquals("Image Uploaded!!", ShadowToast.getTextOfLatestToast());
        Uri photo = FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl();
        File stored = new File(photo.getPath());
        // The uploaded photo is stored under the storage folder in the app's files directory, and
        // the profile URL points there.
        assertTrue(stored.getPath(), stored.getPath().startsWith(new File(TestSupport.context().getFilesDir(),
                "firebase-storage/notes-bucket.example/images/").getPath()));
        // An equal length shows that the whole picked file was stored.
        assertEquals(picked.length(), stored.length());
        ImageView shown = settings.findViewById(R.id.profile_image);
        shownByPicasso(shown);
        assertEquals(30, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        activity.onBackPressed();
        screen(activity, "FRAGMENT_HOME").findViewById(R.id.menu_btn).performClick();
        ImageView drawer = screen(activity, "FRAGMENT_NAV").findViewById(R.id.profile_image);
        shownByPicasso(drawer);
        // The drawer loads the same new photo.
        assertEquals(30, ((BitmapDrawable) drawer.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void pickResultsWithoutAnImageOrWithAnUnreadableOneChangeNoPhoto() throws Exception {
        TestSupport.signIn("Ada Lovelace", "ada@example.com");
        View settings = openSettings();
        settings.findViewById(R.id.profile_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;

        // A cancelled pick opens no progress dialog.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(ShadowDialog.getLatestDialog());
        // An OK result without data opens no dialog and shows a cancellation toast.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Image selection cancelled", ShadowToast.getTextOfLatestToast());

        File gone = new File(TestSupport.context().getCacheDir(), "gone.png");
        // A file that does not exist still starts an upload, which then fails with a toast naming
        // the path and leaves the profile photo unset.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing(), 5000);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Failed ") && toast.contains(gone.getPath()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl());
    }

    @Test
    public void notificationSwitchDecidesWhetherPushesShowAndAboutOpens() throws Exception {
        TestSupport.signIn("Ada Lovelace", "ada@example.com");
        View settings = openSettings();
        CheckBox box = settings.findViewById(R.id.checkbox);
        assertTrue(box.isChecked());
        NotificationManager notifications =
                (NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);

        settings.findViewById(R.id.btn_notification).performClick();
        // Tapping the row flips the checkbox; with it off, a push posts no notification.
        assertFalse(box.isChecked());
        push();
        assertEquals(0, shadowOf(notifications).size());

        settings.findViewById(R.id.btn_notification).performClick();
        assertTrue(box.isChecked());
        push();
        // With the checkbox on again, the same push posts one notification.
        assertEquals(1, shadowOf(notifications).size());

        settings.findViewById(R.id.btn_about).performClick();
        screen(activity, "FRAGMENT_ABOUT").findViewById(R.id.back_btn).performClick();
        // The about screen's back button returns to settings.
        screen(activity, "FRAGMENT_SETTINGS");
    }

    private static void push() {
        Bundle data = new Bundle();
        data.putString("title", "Note Shared");
        data.putString("body", "Bob Shared with you a note");
        // Builds the messaging service and hands it a message directly, then idles so any posted
        // work runs.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        idle();
    }
}
