/*
 * Drives each sign-in path through the app from the launcher, with the servers and WorkManager
 * prepared before every test. Starts are read back from the application shadow through started(),
 * which keeps every start not yet matched in STARTED so a later lookup can still find it. login()
 * chains the launcher, the login screen and Dexter's permission screen. Each path is then driven
 * by clicks and faked activity results, and most tests end by checking that MainActivity opened
 * and the registration work succeeded. Sign-in links and SMS codes are taken from the log lines
 * that FirebaseAuth and PhoneAuthProvider write.
 */
package ai.dradavio.alap.view.login;

import static ai.dradavio.alap.TestSupport.context;
import static ai.dradavio.alap.TestSupport.idle;
import static ai.dradavio.alap.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.goodiebag.pinview.Pinview;
import com.google.android.gms.tasks.Tasks;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.karumi.dexter.DexterActivity;
import com.posthog.android.internal.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ai.dradavio.alap.R;
import ai.dradavio.alap.StartActivity;
import ai.dradavio.alap.TestSupport;
import ai.dradavio.alap.view.MainActivity;
import ai.dradavio.alap.workers.NewUserRegisterrWorker;
import app.error.NoteRepository;
import app.login.auth.FacebookCallbackAdapter;
import app.login.auth.FacebookLoginCallback;
import app.login.auth.FacebookLoginListener;
import app.login.ui.EmailLoginFragment;
import app.login.ui.LoginFragment;
import app.login.ui.PhoneLoginFragment;
import app.login.ui.RegistrationFragment;
import app.login.ui.VerifyNumberFragment;

/** The sign-in jobs, started at the launcher as a user goes through them, with the servers on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The two permissions Dexter asks for; answerPermissions expects a request of exactly this
     * length when it denies them.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    /**
     * Starts seen but not yet matched by started(), kept oldest first; it is static, so setUp
     * empties it or a start from an earlier test could satisfy a lookup.
     */
    private static final List<Intent> STARTED = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        STARTED.clear();
        // Starts the loopback servers on the first call only; each later test reuses them.
        TestSupport.servers();
        // Each test runs in a new application, so WorkManager is set up again with its test driver
        // and background executor.
        TestSupport.initWorkManager();
    }

    /**
     * The oldest activity start not yet looked at whose action is this, or whose class is this (or in
     * this package); null when there is none. The host records the starts of all activities of the app.
     */
    private static Intent started(String what) {
        // Gathers every start recorded since the last call before searching, so a start the caller
        // does not ask for now stays available for a later call.
        List<Intent> newest = new ArrayList<>();
        for (Intent next; (next = shadowOf((Application) context()).getNextStartedActivity()) != null; ) {
            // Inserting each start at the front reverses the order in which the shadow hands them
            // back, so that STARTED stays oldest first as the docstring promises.
            newest.add(0, next);
        }
        STARTED.addAll(newest);
        for (Intent intent : STARTED) {
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            // Matches on action, exact class, or any class under the package; for example, what =
            // "ai.dradavio.alap" matches "ai.dradavio.alap.view.login.LoginActivity" because of
            // the trailing dot, but would not match a class in "ai.dradavio.alapx".
            if (what.equals(intent.getAction()) || name.equals(what) || name.startsWith(what + ".")) {
                // Removing inside the for-each is safe only because the method returns right
                // after.
                STARTED.remove(intent);
                return intent;
            }
        }
        return null;
    }

    /** The activity the launcher opens for this intent. */
    private static Intent launch(Intent intent) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // The launcher only routes: it must have finished itself after starting the next screen.
        assertTrue(start.isFinishing());
        // The package name accepts whichever of the app's activities the launcher picked; the
        // callers then check which one it was.
        return started(StartActivity.class.getPackage().getName());
    }

    /** The login screen the launcher opens, with Dexter's request answered as the host would. */
    private static LoginActivity login(Intent intent, boolean grant) {
        Intent next = launch(intent);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        if (grant) {
            // Granting before the screen starts means Dexter finds both permissions held and asks
            // the user nothing.
            shadowOf((Application) context()).grantPermissions(PERMISSIONS);
        }
        LoginActivity login = TestSupport.start(LoginActivity.class, next).get();
        // Dexter runs as its own activity, so the login screen only shows its result after that
        // activity is driven.
        answerPermissions(login, grant);
        return login;
    }

    /** Runs the DexterActivity that the host started; the user refuses what was not granted before. */
    private static void answerPermissions(Activity host, boolean granted) {
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class,
                started(DexterActivity.class.getName())).setup().get();
        if (!granted) {
            // With nothing granted, Dexter must have asked for both permissions at once; both are
            // then refused as a user would.
            ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
            assertEquals(2, request.requestedPermissions.length);
            dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        }
        // Lets the denial callbacks posted to the main looper run, so that Dexter finishes and the
        // host can show its dialog.
        idle();
        assertTrue(dexter.isFinishing());
    }

    private static void assertOpened(Class<?> screen) {
        assertNotNull(started(screen.getName()));
    }

    @Test
    public void launchOpensLoginWhenSignedOutAndMainWhenSignedIn() throws Exception {
        // Permissions are granted here so that no dialog hides the five entry buttons checked
        // below.
        LoginActivity login = login(new Intent(), true);
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.fram_layout) instanceof LoginFragment);
        for (int id : new int[] {R.id.facebook_btn, R.id.google_btn, R.id.email_btn, R.id.phone_btn, R.id.singup_btn}) {
            assertTrue(login.findViewById(id).isShown());
        }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        TestSupport.signIn("Ada", "ada@example.com");
        // Once a user is signed in, the same launch intent routes to MainActivity instead of the
        // login screen.
        assertEquals(MainActivity.class.getName(), launch(new Intent()).getComponent().getClassName());
    }

    @Test
    public void refusedPermissionsShowTheDialogOnceAndItOpensSettings() throws Exception {
        LoginActivity login = login(new Intent(), false);
        // Refusing both permissions must show exactly one dialog, not one per permission.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button leads to the app's settings page and dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        Intent settings = started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings intent targets this app through a package: URI.
        assertEquals("package:ai.dradavio.alap", settings.getDataString());
    }

    @Test
    public void mainScreenAlsoShowsThePermissionDialogOnce() throws Exception {
        TestSupport.signIn("Ada", "ada@example.com");
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        // The main screen gets its own Dexter request, refused here, and must also show its dialog
        // only once.
        answerPermissions(main, false);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** Waits until the registration worker ran: the server knows the user, and the first sync is not held back. */
    private static void assertRegistered() throws Exception {
        WorkQuery query = WorkQuery.fromTags(NewUserRegisterrWorker.class.getName());
        WorkManager wm = WorkManager.getInstance(context());
        // Registration work is enqueued asynchronously after sign-in, so the query is polled until
        // the worker appears.
        idleUntil(() -> !get(wm.getWorkInfos(query)).isEmpty(), 5000);
        // The note list sync must not have started before registration ran.
        assertFalse(NoteRepository.isWorkerRunning("GET_NOTE_LIST_WORKER"));
        // Runs all open work to completion, including the registration worker.
        TestSupport.runWork(5000);
        assertEquals(WorkInfo.State.SUCCEEDED, get(wm.getWorkInfos(query)).get(0).getState());
    }

    /**
     * Turns the future's checked exceptions into an AssertionError so the call can sit inside a
     * BooleanSupplier lambda.
     */
    private static <T> T get(ListenableFuture<T> future) {
        try {
            return future.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void googleSignInRegistersTheUserAndOpensMain() throws Exception {
        LoginActivity login = login(new Intent(), true);
        login.findViewById(R.id.google_btn).performClick();
        // The Google button starts the Google sign-in activity; its intent is needed to route the
        // result back to the same request.
        Intent signIn = started("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        // The extras carry the account that the Google path signs in with, so the display name
        // checked below comes from here.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("email", "grace@example.com").putExtra("displayName", "Grace"));
        idleUntil(login::isFinishing, 5000);
        assertOpened(MainActivity.class);
        assertEquals("Grace", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertRegistered();
    }

    @Test
    public void googleResultWithoutAccountStaysOnLogin() throws Exception {
        LoginActivity login = login(new Intent(), true);
        login.findViewById(R.id.google_btn).performClick();
        shadowOf(login).receiveResult(started("com.google.android.gms.auth.GOOGLE_SIGN_IN"), Activity.RESULT_CANCELED, null);
        idle();
        // A cancelled result without an account is only logged under LOGIN_ACTIVITY; nobody is
        // signed in and the login screen stays.
        assertTrue(ShadowLog.getLogsForTag("LOGIN_ACTIVITY").stream().anyMatch(l -> l.msg.equals("Google sign in failed")));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void facebookLoginSignsInAndCancelOrErrorStays() throws Exception {
        LoginActivity login = login(new Intent(), true);
        // Three outcomes in order: a cancel without data, an OK result carrying an error, and an
        // OK result with an account; only the last one signs in.
        Intent[] results = {null, new Intent().putExtra("error", "network"),
                new Intent().putExtra("email", "linus@example.com").putExtra("name", "Linus")};
        for (Intent result : results) {
            login.findViewById(R.id.facebook_btn).performClick();
            Intent facebook = started("com.facebook.login.LOGIN");
            shadowOf(login).receiveResult(facebook, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
            idle();
            // Compared by identity, so the first two results are checked at once, while the third
            // is left to finish signing in below.
            if (result != results[2]) {
                assertFalse(login.isFinishing());
                assertNull(FirebaseAuth.getInstance().getCurrentUser());
            }
        }
        // A failed Firebase task on the Facebook path gets its failure toast.
        new FacebookLoginListener(new FacebookCallbackAdapter(new FacebookLoginCallback(login))).onComplete(
                Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "Token expired")));
        // The listener is built around the same login screen and fed a failed task directly, so
        // its toast can be checked without a failing server.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("FACEBOOK_USER Faild"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Token expired"));
        // The third Facebook result's sign-in completes asynchronously; the screen finishes once
        // MainActivity has been started.
        idleUntil(login::isFinishing, 5000);
        assertOpened(MainActivity.class);
        assertEquals("Linus", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertRegistered();
    }

    private static Fragment shown(LoginActivity login) {
        // Idling first commits pending fragment transactions, so that the frame holds the screen
        // the last click asked for.
        idle();
        return login.getSupportFragmentManager().findFragmentById(R.id.fram_layout);
    }

    /** The last text logged under this tag after this prefix. */
    private static String logged(String tag, String prefix) {
        // Later matches overwrite earlier ones, so the newest log line wins; null when no line
        // under the tag starts with the prefix.
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                found = item.msg.substring(prefix.length());
            }
        }
        return found;
    }

    /** Asks for a sign-in link for this address on the email screen; returns the link as mailed. */
    private static String requestLink(LoginActivity login, String address) {
        // Opens the email screen only on the first request; a second request on the same login
        // screen reuses it.
        if (!(shown(login) instanceof EmailLoginFragment)) {
            login.findViewById(R.id.email_btn).performClick();
            assertTrue(shown(login) instanceof EmailLoginFragment);
        }
        EditText email = login.findViewById(R.id.email);
        email.setText(address);
        login.findViewById(R.id.login_button).performClick();
        idle();
        // The link is read back from the FirebaseAuth log; null when the screen rejected the
        // address and nothing was sent.
        return logged("FirebaseAuth", "Sign-in link for " + address + ": ");
    }

    @Test
    public void emailLinkSignsInThroughTheLauncherAndRegistersTheName() throws Exception {
        LoginActivity login = login(new Intent(), true);
        String link = requestLink(login, "mary@example.com");
        assertEquals("Link has been sent to your email", ShadowToast.getTextOfLatestToast());
        // The address waiting for its link is kept in a preferences file and under a key both
        // named KEY_PENDING_EMAIL.
        assertEquals("mary@example.com", context().getSharedPreferences("KEY_PENDING_EMAIL", 0)
                .getString("KEY_PENDING_EMAIL", null));

        // The mailed link comes back as a VIEW intent through the launcher, as tapping it in a
        // mail app would.
        LoginActivity linked = login(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), true);
        assertTrue(shown(linked) instanceof RegistrationFragment);
        assertEquals("mary@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertRegistered();

        linked.findViewById(R.id.finishButtonId).performClick();
        // A click with an empty name sets an error on the field and does not finish the screen.
        assertEquals("Enter your name here", ((EditText) linked.findViewById(R.id.userNameId)).getError());
        ((EditText) linked.findViewById(R.id.userNameId)).setText("Mary");
        linked.findViewById(R.id.finishButtonId).performClick();
        idleUntil(linked::isFinishing, 5000);
        assertOpened(MainActivity.class);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Mary", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        // PostHog keeps its state in preferences named for the API key, under a key that is the
        // API key itself.
        SharedPreferences posthog = Utils.getPostHogSharedPreferences(context(),
                context().getString(R.string.posthog_api_key));
        // Polls until PostHog has stored the new user's uid as its distinctId after registration
        // finished.
        idleUntil(() -> posthog.getString(context().getString(R.string.posthog_api_key), "")
                .contains("\"distinctId\":\"" + uid + "\""), 5000);
    }

    @Test
    public void phoneCodeSignsInAndRegistersWithAPicture() throws Exception {
        LoginActivity login = login(new Intent(), true);
        login.findViewById(R.id.phone_btn).performClick();
        assertTrue(shown(login) instanceof PhoneLoginFragment);
        ((EditText) login.findViewById(R.id.enter_PhoneNoId)).setText("1712345678");
        login.findViewById(R.id.sendOTP_buttonId).performClick();
        VerifyNumberFragment code = (VerifyNumberFragment) shown(login);
        // Two back stack entries: the phone screen and the code screen on top of it.
        assertEquals(2, login.getSupportFragmentManager().getBackStackEntryCount());
        assertNotNull(code.verificationId);
        // The code screen and the activity must hold the same verification id returned by the code
        // request.
        assertEquals(login.verificationId, code.verificationId);
        assertTrue(login.findViewById(R.id.time_countId).isShown());
        assertEquals("Change Number", ((TextView) login.findViewById(R.id.change_number)).getText().toString());
        ((Pinview) login.findViewById(R.id.pinViewId)).setValue(logged("PhoneAuthProvider", "SMS code for +8801712345678: "));
        login.findViewById(R.id.verify_btn).performClick();
        idleUntil(() -> shown(login) instanceof RegistrationFragment, 5000);
        assertEquals("+8801712345678", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        assertRegistered();

        login.findViewById(R.id.addImageId).performClick();
        // Adding a picture opens a content picker filtered to images.
        Intent pick = started(Intent.ACTION_GET_CONTENT);
        assertEquals("image/*", pick.getType());
        File picture = new File(context().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8x8 PNG written to the cache, so that a real file can be uploaded and its bytes
            // compared afterwards.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(Uri.fromFile(picture), ((RegistrationFragment) shown(login)).imageUri);
        ((EditText) login.findViewById(R.id.userNameId)).setText("Rahim");
        login.findViewById(R.id.finishButtonId).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The finish click uploads the picture behind a progress dialog titled Uploading...
        assertEquals("Uploading...", shadowOf(progress).getTitle().toString());
        idleUntil(login::isFinishing, 5000);
        // Once the upload completes the dialog reports 100% and is dismissed before MainActivity
        // opens.
        assertEquals("Uploaded 100%", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        assertOpened(MainActivity.class);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("Rahim", user.getDisplayName());
        // The profile photo URL points to a file holding exactly the bytes that were picked.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(user.getPhotoUrl().getPath()).toPath()));
    }

    @Test
    public void phoneCodeReadFromTheSmsFillsTheCodeScreenAndSignsIn() throws Exception {
        // With an auto-retrieved code set for the number, the code screen is filled without anyone
        // typing.
        FirebaseAuth.getInstance().getFirebaseAuthSettings().setAutoRetrievedSmsCodeForPhoneNumber("+8801712345678", "246810");
        LoginActivity login = login(new Intent(), true);
        List<VerifyNumberFragment> codeScreens = new ArrayList<>();
        List<String> pinsOnResume = new ArrayList<>();
        // Recording each resume of a code screen, and its pin at that moment, shows whether the
        // pin started empty before the retrieved code arrived.
        login.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager manager, Fragment fragment) {
                if (fragment instanceof VerifyNumberFragment) {
                    codeScreens.add((VerifyNumberFragment) fragment);
                    pinsOnResume.add(((VerifyNumberFragment) fragment).pinView.getValue());
                }
            }
        }, false);
        login.findViewById(R.id.phone_btn).performClick();
        assertTrue(shown(login) instanceof PhoneLoginFragment);
        ((EditText) login.findViewById(R.id.enter_PhoneNoId)).setText("1712345678");
        login.findViewById(R.id.sendOTP_buttonId).performClick();
        idleUntil(() -> shown(login) instanceof RegistrationFragment, 5000);
        // One resume only, so the filled code led straight to registration without the code screen
        // being shown twice.
        assertEquals(1, codeScreens.size());
        assertEquals("246810", codeScreens.get(0).pinView.getValue());
        assertEquals("+8801712345678", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());

        // Back to that code screen, Change Number and another number: its code screen starts empty.
        FirebaseAuth.getInstance().getFirebaseAuthSettings().setAutoRetrievedSmsCodeForPhoneNumber("+8801733445566", "135790");
        // Back from registration returns to the same code screen, which counts as its second
        // resume.
        login.findViewById(R.id.back_btn).performClick();
        assertTrue(shown(login) instanceof VerifyNumberFragment);
        login.findViewById(R.id.change_number).performClick();
        assertTrue(shown(login) instanceof PhoneLoginFragment);
        ((EditText) login.findViewById(R.id.enter_PhoneNoId)).setText("1733445566");
        login.findViewById(R.id.sendOTP_buttonId).performClick();
        idleUntil(() -> shown(login) instanceof RegistrationFragment, 5000);
        // Third resume is the new code screen for the second number, after the two resumes of the
        // first.
        assertEquals(3, codeScreens.size());
        // The new code screen must not inherit the first number's code: it was empty when resumed.
        assertEquals("", pinsOnResume.get(2));
        assertEquals("135790", codeScreens.get(2).pinView.getValue());
        assertEquals("+8801733445566", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
    }

    @Test
    public void phoneRejectsShortNumbersAndPinsAndWrongCodesThenResendsAndChangesNumber() throws Exception {
        LoginActivity login = login(new Intent(), true);
        // The sign-up button opens the same phone screen, so the field is looked up inside the
        // shown fragment.
        login.findViewById(R.id.singup_btn).performClick();
        EditText number = (EditText) shown(login).getView().findViewById(R.id.enter_PhoneNoId);
        // Nine digits are one short of a valid number and only set an error on the field.
        number.setText("171234567");
        login.findViewById(R.id.sendOTP_buttonId).performClick();
        assertEquals("Enter validate phone number", number.getError());
        number.setText("1712345678");
        login.findViewById(R.id.sendOTP_buttonId).performClick();
        String sent = logged("PhoneAuthProvider", "SMS code for +8801712345678: ");
        shown(login);
        Pinview pin = login.findViewById(R.id.pinViewId);
        // Five digits are rejected with a toast before any verification is attempted.
        pin.setValue("12345");
        login.findViewById(R.id.verify_btn).performClick();
        assertEquals("Please enter pin number", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that differs from the sent one whatever that code is, so the
        // failure comes from verification.
        pin.setValue(sent.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.verify_btn).performClick();
        idle();
        assertEquals("The verification code entered was invalid", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        View resend = login.findViewById(R.id.send_againId);
        assertFalse(resend.isShown());
        // The resend button stays hidden until the 60-second countdown on the main looper has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(resend.isShown());
        resend.performClick();
        VerifyNumberFragment again = (VerifyNumberFragment) shown(login);
        assertEquals(2, login.getSupportFragmentManager().getBackStackEntryCount());
        // Resending keeps the stack at two entries and gives the new code screen the activity's
        // current verification id.
        assertEquals(login.verificationId, again.verificationId);
        assertTrue(login.findViewById(R.id.time_countId).isShown());
        // Two log lines mean two codes were sent: the first request and the resend.
        assertEquals(2, ShadowLog.getLogsForTag("PhoneAuthProvider").size());

        login.findViewById(R.id.change_number).performClick();
        assertTrue(shown(login) instanceof PhoneLoginFragment);
        // Change Number pops the code screen, leaving only the phone screen on the stack.
        assertEquals(1, login.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void emailScreenRejectsAnEmptyAddressAndANamedUserGoesStraightToMain() throws Exception {
        LoginActivity login = login(new Intent(), true);
        // An empty address logs no link, so requestLink returns null and the field shows its
        // error.
        assertNull(requestLink(login, ""));
        assertEquals("Enter Email!", ((EditText) login.findViewById(R.id.email)).getError());
        // On the first link visit the user has no name yet, so registration is shown.
        LoginActivity first = login(new Intent(Intent.ACTION_VIEW, Uri.parse(requestLink(login, "ada@example.com"))), true);
        assertTrue(shown(first) instanceof RegistrationFragment);
        // Ada gave her name on that visit and signed out since.
        idleUntil(FirebaseAuth.getInstance().getCurrentUser().updateProfile(
                new UserProfileChangeRequest.Builder().setDisplayName("Ada").build())::isComplete, 5000);
        // Signing out leaves the named account on the auth side, as if the user came back later.
        FirebaseAuth.getInstance().signOut();

        LoginActivity named = login(new Intent(Intent.ACTION_VIEW, Uri.parse(requestLink(login, "ada@example.com"))), true);
        // A user who already has a display name skips registration and goes straight to
        // MainActivity.
        idleUntil(named::isFinishing, 5000);
        assertOpened(MainActivity.class);
        assertEquals("Ada", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
    }
}
