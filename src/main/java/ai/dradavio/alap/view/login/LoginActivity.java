/*
 * Runs the login screen. A chooser fragment reports a sign-in type, and the activity then drives a
 * Facebook, email-link, phone-code or Google flow through Firebase Authentication, swapping
 * fragments in R.id.fram_layout as each flow moves forward. Results arrive asynchronously: through
 * onActivityResult for the Google, Facebook and image-picker intents, and through Task listeners
 * or phone verification callbacks for Firebase calls. On success the Google, Facebook and
 * email-link paths call registerNewUser on userModel and then navigateToMain, which identifies the
 * user to PostHog, opens MainActivity and finishes this activity. userModel is assigned only in
 * onResume and preferences only in onCreate, so callbacks that use them rely on those lifecycle
 * steps having run first.
 */
package ai.dradavio.alap.view.login;

import app.login.auth.FacebookLoginCallback;
import app.login.auth.PermissionErrorListener;
import app.login.auth.PermissionsListener;
import app.login.auth.SignInListener;
import app.login.auth.UploadFailureListener;
import app.login.auth.UploadProgressListener;
import app.login.auth.UploadSuccessListener;
import app.login.ui.EmailLoginFragment;
import app.login.ui.LoginFragment;
import app.login.ui.PhoneLoginFragment;
import app.login.ui.RegistrationFragment;
import app.login.ui.VerifyNumberFragment;
import app.error.NoteRepository;
import app.viewmodel.MainViewModel;

import ai.dradavio.alap.R;
import ai.dradavio.alap.view.MainActivity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.karumi.dexter.Dexter;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.posthog.android.PostHog;
import com.posthog.android.Properties;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Implements the callback interfaces of the chooser, email, phone, code-verification and
 * registration fragments, so those fragments can hand their events to this activity.
 */
public class LoginActivity extends AppCompatActivity implements
        LoginFragment.LoginOptionListener,
        EmailLoginFragment.EmailLoginCallbacks,
        PhoneLoginFragment.PhoneLoginCallbacks,
        VerifyNumberFragment.VerifyNumberCallbacks,
        RegistrationFragment.RegistrationCallbacks {

    /**
     * Reassigned to FirebaseAuth.getInstance() by most sign-in methods; signInWithPhoneCredential
     * reads it without assigning it, so an earlier method must have set it.
     */
    public FirebaseAuth firebaseAuth;
    public MainViewModel userModel;
    public SharedPreferences preferences;
    public GoogleSignInClient googleSignInClient;
    /**
     * Created fresh on each Facebook selection and fed by onActivityResult; it stays null until
     * Facebook login has been chosen once.
     */
    public CallbackManager callbackManager;
    public boolean pendingVerification;
    /**
     * Set by onCodeSent and read by onVerificationCompleted when the credential carries an SMS
     * code, so that branch depends on a code-sent event having come first.
     */
    public String verificationId;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks phoneCallbacks;
    /**
     * Token from the latest code-sent event; onResendCode passes it back so the provider treats
     * the call as a resend of the same verification.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;

    /**
     * Static entry points that take the activity as an argument and call the matching instance
     * method on it.
     */
    public static void proceedToMain(LoginActivity activity) {
        activity.navigateToMain();
    }

    public static void forwardFacebookToken(LoginActivity activity, AccessToken accessToken) {
        activity.handleFacebookAccessToken(accessToken);
    }

    /**
     * Only the credential is passed on; the errorCode argument does not reach
     * signInWithPhoneCredential.
     */
    public static void forwardPhoneCredential(LoginActivity activity, PhoneAuthCredential phoneAuthCredential, String errorCode) {
        activity.signInWithPhoneCredential(phoneAuthCredential);
    }

    public static void forwardPhoneCodeSent(LoginActivity activity, String phoneNumber, String verificationId, int verificationCode) {
        activity.showPhonePinFragment(phoneNumber, verificationId, verificationCode);
    }

    public static void showPermissionDialogFor(LoginActivity activity) {
        activity.showPermissionRationale();
    }

    public static void openAppSettingsFor(LoginActivity activity) {
        activity.openAppSettings();
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onProfileImageClick() {
        // Opens any app that can return an image; the chosen content Uri comes back through the
        // RESULT_OK branch of onActivityResult.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 111);
    }

    @Override
    public void onChangeNumber() {
        onBackPressed();
    }

    @Override
    public void onBackClick3() {
        onBackPressed();
    }

    @Override
    public void onLoginTypeSelected(String uid) {
        // A type string matching none of the cases does nothing, and a null type throws
        // NullPointerException, because switch on a String dereferences it.
        switch (uid) {
            case "TYPE_FACEBOOK":
                // A new manager replaces any earlier one, so onActivityResult always forwards
                // Facebook results to the manager of the latest attempt.
                callbackManager = CallbackManager.Factory.create();
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                FacebookLoginCallback fcb = new FacebookLoginCallback(this);
                // Register the login callback with the callback manager
                loginManager.registerCallback(callbackManager, fcb);
                break;
            case "TYPE_EMAIL":
                // Added to the back stack so that onBackClick, via onBackPressed, returns to the
                // chooser fragment.
                FragmentTransaction ftEL = getSupportFragmentManager().beginTransaction();
                EmailLoginFragment emailFragment = new EmailLoginFragment();
                ftEL.replace(R.id.fram_layout, emailFragment, "FRAGMENT_EMAIL_LOGIN");
                ftEL.addToBackStack("FRAGMENT_EMAIL_LOGIN");
                ftEL.commit();
                break;

            case "TYPE_PHONE":
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                PhoneLoginFragment phoneLoginFragment = new PhoneLoginFragment();
                ft.replace(R.id.fram_layout, phoneLoginFragment, "FRAGMENT_PHONE_LOGIN");
                ft.addToBackStack("FRAGMENT_PHONE_LOGIN");
                ft.commit();
                break;
            case "TYPE_GOOGLE":
                GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
                String clientId = getString(R.string.default_web_client_id);
                // Request an ID token for the web client id
                googleSignInClient = GoogleSignIn.getClient(this, gsoBuilder.requestIdToken(clientId).requestEmail().requestId().requestProfile().build());
                Intent signInIntent = googleSignInClient.getSignInIntent();
                // Request code 98 is the one onActivityResult checks to route the result to the
                // Google branch.
                startActivityForResult(signInIntent, 98);
                break;

        }
    }

    @Override
    public void onPhoneSubmitted(final String phoneNumber) {
        firebaseAuth = FirebaseAuth.getInstance();
        // Registers a fixed SMS code for the number exactly as passed, which is the raw input
        // without the +880 prefix added below.
        firebaseAuth.getFirebaseAuthSettings().setAutoRetrievedSmsCodeForPhoneNumber(phoneNumber, "101");
        firebaseAuth.setLanguageCode("bn");

        // The prefix is prepended with no trimming or validation, so an input of "1712345678"
        // becomes "+8801712345678", and an input that already starts with the country code gets it
        // twice.
        final String fullNumber = "+880" + phoneNumber;
        Log.d("LOGIN_ACTIVITY", "phoneNumber::" + fullNumber);


        phoneCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String newVerificationId, PhoneAuthProvider.ForceResendingToken token) {
                Log.d("LOGIN_ACTIVITY", "onCodeSent:" + newVerificationId);
                // The code screen receives the full prefixed number and the new verification id
                // before the fields are updated; the fragment takes both from its bundle, not from
                // the fields.
                forwardPhoneCodeSent(LoginActivity.this, fullNumber, newVerificationId, 101);
                verificationId = newVerificationId;
                resendToken = token;
                pendingVerification = false;
            }

            @Override
                public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                    Log.d("LOGIN_ACTIVITY", "onVerificationCompleted:" + phoneAuthCredential);
                    final String tmpCode = phoneAuthCredential.getSmsCode();
                    // A credential without an SMS code signs in straight away; with a code, the
                    // code is handed to userModel and then verified against the stored
                    // verificationId, just like a manually entered code.
                    if (tmpCode == null || tmpCode.isEmpty()) {
                        forwardPhoneCredential(LoginActivity.this, phoneAuthCredential, "534325");
                    } else {
                        userModel.setError(tmpCode);
                        onVerifyCode(verificationId, tmpCode);
                    }
                }

            @Override
                public void onVerificationFailed(FirebaseException exception) {
                    Log.w("LOGIN_ACTIVITY", "onVerificationFailed", exception);
                    // The toast appears for every failure type; the two instanceof branches below
                    // add no further handling.
                    Toast.makeText(LoginActivity.this, "Verification failed.", Toast.LENGTH_SHORT).show();
                    if (exception instanceof FirebaseAuthInvalidCredentialsException) {

                    } else if (exception instanceof FirebaseTooManyRequestsException) {

                    }
                }

            };


            // Starts verification with a 60-second timeout, with the activity as the host for the
            // callbacks; the outcome arrives only through phoneCallbacks.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(fullNumber, 60L, TimeUnit.SECONDS, this, phoneCallbacks);


        }

        @Override
        public void onEmailSubmitted(final String email) {
            firebaseAuth = FirebaseAuth.getInstance();
            Log.d("LOGIN_ACTIVITY", "Email executing.");
            // Only the exact empty string is rejected here; a null email throws
            // NullPointerException at equals, and a blank string of spaces goes on to Firebase.
            if (email.equals("")) {
                Toast.makeText(getApplicationContext(), "Enter Email Address!", Toast.LENGTH_SHORT).show();
                return;
            }
            // setHandleCodeInApp(true) makes the emailed link open in this app, whose package name
            // is set here; no minimum version is required and installing the app is not requested.
            ActionCodeSettings actionCodeSettings = ActionCodeSettings.newBuilder().setUrl("https://links.example/V9Hh").setHandleCodeInApp(true).setAndroidPackageName(getPackageName(), false, null).build();
            firebaseAuth.sendSignInLinkToEmail(email, actionCodeSettings)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // A failed send shows nothing to the user and saves nothing.
                            if (task.isSuccessful()) {
                                // The address is kept under KEY_PENDING_EMAIL, and commit writes
                                // it synchronously; signInWithEmailLink removes it again once
                                // sign-in succeeds.
                                SharedPreferences.Editor _editor = preferences.edit();
                                _editor.putString("KEY_PENDING_EMAIL", email);

                                _editor.commit();
                                Toast.makeText(getApplicationContext(), "Link has been sent to your email", Toast.LENGTH_SHORT).show();
                                final Handler h = new Handler();
                                final int delay = 1500; //milliseconds

                                // After 1.5 seconds a chooser offers the apps that handle mailto:
                                // URIs, so the user can open their inbox and follow the link.
                                h.postDelayed(new Runnable() {
                                    public void run() {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
                                        PackageManager pm = getPackageManager();
                                        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
                                        // When no app handles mailto: URIs, no chooser is shown
                                        // and nothing opens.
                                        if (resInfo.size() > 0) {
                                            // The first matching app becomes the chooser's main
                                            // target, and each remaining app is added as a
                                            // labelled initial intent, so every resolved app
                                            // appears once. With three mail apps, index 0 is the
                                            // target and indices 1 and 2 go into intentList.
                                            Intent emailIntent = pm.getLaunchIntentForPackage(resInfo.get(0).activityInfo.packageName);
                                            Intent openInChooser = Intent.createChooser(emailIntent, "Open Email");

                                            List<LabeledIntent> intentList = new ArrayList<>();
                                            for (int i = 1; i < resInfo.size(); i++) {
                                                // Extract the label, append it, and repackage it in a LabeledIntent
                                                ResolveInfo ri = resInfo.get(i);
                                                String packageName = ri.activityInfo.packageName;
                                                Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                                                intentList.add(new LabeledIntent(launchIntent, packageName, ri.loadLabel(pm), ri.icon));
                                            }
                                            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
                                            startActivity(openInChooser);
                                        }
                                    }
                                }, delay);
                            }
                        }
                    });
        }

        public final void navigateToMain() {
            // Every exception in the identification block is caught and printed, so a null current
            // user (a NullPointerException at getUid) or an analytics error still lets the
            // activity navigate to main.
            try {
                firebaseAuth = FirebaseAuth.getInstance();
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                PostHog analytics = PostHog.with(this);
                String id = firebaseUser.getUid();
                Properties properties = new Properties();
                String name = firebaseUser.getDisplayName();
                properties.putValue("name", name);
                String email = firebaseUser.getEmail();
                properties.putValue("email", email);
                String phone = firebaseUser.getPhoneNumber();
                properties.putValue("phone", phone);
                Uri photo = firebaseUser.getPhotoUrl();
                properties.putValue("photo", photo);
                // Identifies the user to PostHog under their Firebase uid, with name, email, phone
                // and photo as properties; any of these can be null for a given sign-in provider.
                analytics.identify(id, properties, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Finishing removes the login screen from the task, so pressing back in MainActivity
            // does not return here.
            finish();
        }

        public final void showPermissionRationale() {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be dismissed by back or by an outside tap; its only button closes
            // it and opens the app settings page.
            builder.setCancelable(false);
            builder.setTitle("Need Permissions");
            builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
            builder.setPositiveButton("GOTO SETTINGS", (dialog, which) -> {
                dialog.cancel();
                openAppSettingsFor(LoginActivity.this);
            });
            builder.create().show();
        }

        @Override
        public void onActivityResult ( int requestCode, int resultCode, Intent data){
            super.onActivityResult(requestCode, resultCode, data);
            // Routing order matters: the Google code 98 is checked first, then Facebook's login
            // request code, and every other request code with RESULT_OK is treated as an image
            // pick whose Uri goes to userModel.
            if (requestCode == 98) {
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // Google Sign In was successful, authenticate with Firebase
                    GoogleSignInAccount account1 = task.getResult(ApiException.class);
                    firebaseAuthWithGoogle(account1);
                } catch (ApiException e) {
                    // Google Sign In failed
                    Log.w("LOGIN_ACTIVITY", "Google sign in failed", e);
                }
            } else if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
                // Hands the intent result to the manager created in onLoginTypeSelected, which
                // then calls the registered FacebookLoginCallback.
                callbackManager.onActivityResult(requestCode, resultCode, data);
                super.onActivityResult(requestCode, resultCode, data);
            } else if (resultCode == RESULT_OK) {
                // data is dereferenced directly, so a RESULT_OK return without an intent throws
                // NullPointerException here.
                Uri uri = data.getData();
                userModel.setUri(uri);
            }
        }

        public final void firebaseAuthWithGoogle (GoogleSignInAccount acct){
            Log.d("LOGIN_ACTIVITY", "firebaseAuthWithGoogle:" + acct.getId());
            firebaseAuth = FirebaseAuth.getInstance();
            // Uses the Google ID token as the only credential part; the access token argument is
            // null.
            final AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
            firebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.d("LOGIN_ACTIVITY", "signInWithCredential:success");
                                userModel.registerNewUser();
                                FirebaseUser user = firebaseAuth.getCurrentUser();
                                // A successful task with no current user neither navigates nor
                                // reports anything.
                                if (user != null) {
                                    String uName = user.getDisplayName();
                                    String uEmail = user.getEmail();
                                    String uPhone = user.getPhoneNumber();
                                    Log.d("LOGIN_ACTIVITY", uName + user.getPhotoUrl() + uEmail + uPhone);
                                    navigateToMain();
                                }
                            } else {
                                Log.w("LOGIN_ACTIVITY", "signInWithCredential:failure", task.getException());
                            }
                        }
                    });
        }

        @Override
        public void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);
            // An intent carrying isEmailVerifyed=true starts email-link sign-in at once. It reads
            // the extra key "emailLink " exactly as written, including the trailing space.
            if (getIntent().getBooleanExtra("isEmailVerifyed", false)) {
                signInWithEmailLink(getIntent().getStringExtra("email"), getIntent().getStringExtra("emailLink "));
            }
            // The preferences file is also named KEY_PENDING_EMAIL; it is assigned after the
            // email-link call above, but that call's callback only reads it once the sign-in task
            // completes.
            preferences = getApplicationContext().getSharedPreferences("KEY_PENDING_EMAIL", Context.MODE_PRIVATE);
            // Asks for storage-write and audio-record permissions on every creation;
            // PermissionsListener and PermissionErrorListener receive the outcome and the errors,
            // and onSameThread delivers the callbacks on the calling thread.
            Dexter
                    .withActivity(this)
                    .withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO
                    )
                    .withListener(new PermissionsListener(this))
                    .withErrorListener(new PermissionErrorListener(this))
                    .onSameThread()
                    .check();
            Window w = getWindow();
            // Clearing translucency and letting the window draw the system bar background lets the
            // light-status-bar flag take effect, so the status bar icons are drawn dark.
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            // Log the hashes of the app's signing certificates
            try {
                final PackageInfo info = getPackageManager().getPackageInfo(
                        "ai.dradavio.alap",
                        PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    // "SHA" names SHA-1 in the Java security providers, so each certificate is
                    // logged as the Base64 form of its 20-byte SHA-1 digest.
                    final MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("KeyHash:", e.toString());
            } catch (NoSuchAlgorithmException e) {
                Log.e("KeyHash:", e.toString());
            }

            // The chooser is not added to the back stack, so it is the base screen that each
            // addToBackStack transaction returns to.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            LoginFragment loginFragment = new LoginFragment();
            ft.replace(R.id.fram_layout, loginFragment, "FRAGMENT_LOGIN");
            ft.commit();
            NoteRepository.setNotificationOn(true);
        }

        public final void handleFacebookAccessToken (AccessToken token){
            Log.d("LOGIN_ACTIVITY", "handleFacebookAccessToken:" + token);
            firebaseAuth = FirebaseAuth.getInstance();
            // Only the token string from the Facebook AccessToken is used to build the Firebase
            // credential.
            AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
            firebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                userModel.registerNewUser();
                                FirebaseUser user = firebaseAuth.getCurrentUser();
                                if (user != null) {
                                    navigateToMain();
                                }
                            } else {
                                // If sign in fails, display a message to the user.
                                Log.w("LOGIN_ACTIVITY", "signInWithCredential:failure", task.getException());
                                // Google and email-link sign-in failures are only logged; this path,
                                // a wrong phone code and a failed phone verification tell the user.
                                Toast.makeText(LoginActivity.this, "Authentication failed.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }

        @Override
        public void onRegistrationBack () {
            onBackPressed();
        }

        @Override
        public void onFinishRegistration ( final Uri uri, String userName){
            // With an image, the profile update is left to the upload listeners; without one, only
            // the display name is set here.
            if (uri != null) {
                FirebaseStorage storage = FirebaseStorage.getInstance("gs://storage-bucket.example/");
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("Uploading...");
                progressDialog.show();

                UploadTask uploadTask = storage.getReference()
                        .child("images/" + UUID.randomUUID().toString() + ".jpg").putFile(uri);
                uploadTask.addOnSuccessListener(new UploadSuccessListener(this, userName, progressDialog));
                uploadTask.addOnFailureListener(new UploadFailureListener(this, progressDialog));
                uploadTask.addOnProgressListener(new UploadProgressListener(this, progressDialog));
            } else {
                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                // Concatenating with "" turns a null userName into the four-character string
                // "null", which then becomes the display name.
                String displayName = userName + "";
                UserProfileChangeRequest req = new UserProfileChangeRequest.Builder().setDisplayName(displayName).build();
                // Assumes a signed-in user; if getCurrentUser returns null, updateProfile throws
                // NullPointerException before any request is sent.
                firebaseUser.updateProfile(req).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("LOGIN_ACTIVITY", "User profile updated.");
                            proceedToMain(LoginActivity.this);
                        } else {
                            Toast.makeText(LoginActivity.this, "Failed,Try Again Later", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        public final void signInWithPhoneCredential (PhoneAuthCredential phoneAuthCredential){
            // Reads the firebaseAuth field without assigning it, so onPhoneSubmitted or another
            // sign-in method must have set it first. SignInListener, bound to the activity,
            // receives the result.
            firebaseAuth.signInWithCredential(phoneAuthCredential)
                    .addOnCompleteListener(this, new SignInListener(this));
        }

        @Override
        public void onVerifyCode(String verificationId, String verifyCode) {
            // Pairs the verification id from onCodeSent with the code entered by the user or
            // auto-retrieved; the credential is checked only when it is used to sign in.
            PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(verificationId, verifyCode);
            signInWithPhoneCredential(phoneAuthCredential);
        }

        @Override
        public void onVerifyBack () {
            onBackPressed();
        }

        public final void showPhonePinFragment(final String num, final String id, final int code) {

            VerifyNumberFragment verifyFragment = new VerifyNumberFragment();

            // Arguments are attached before the fragment is added, the point after which the
            // fragment framework no longer accepts setArguments on a fragment whose state is
            // saved.
            Bundle bundle = new Bundle();
            bundle.putString("mobileNumber", num);
            bundle.putString("verificationId", id);
            bundle.putInt("verificationCode", code);

            verifyFragment.setArguments(bundle);

            // A code sent again replaces the code screen of the code before.
            getSupportFragmentManager().popBackStack("FRAGMENT_PHONE_PIN_LOGIN", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fram_layout, verifyFragment, "FRAGMENT_PHONE_PIN_LOGIN");
            ft.addToBackStack("FRAGMENT_PHONE_PIN_LOGIN");
            ft.commit();
        }

        @Override
        public void onResendCode(String mobileNumber) {
            // The same callbacks as the first request are reused, so a new code-sent event updates
            // verificationId and resendToken again.
            // resendToken stays null until a code has been sent once. Before that, this call
            // matches a first request.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(mobileNumber, 60L, TimeUnit.SECONDS, this, phoneCallbacks, resendToken);
        }

        public void signInWithEmailLink(String email, String emailLink) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            // No activity is given to this listener, so it runs even if the activity has stopped
            // by the time the link check completes.
            auth.signInWithEmailLink(email, emailLink).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        Log.d("LOGIN_ACTIVITY", "Successfully signed in with email link!");
                        SharedPreferences.Editor _editor = preferences.edit();
                        // Sign-in has consumed the pending address, so it is removed, and a later
                        // email submission starts with a clean entry.
                        _editor.remove("KEY_PENDING_EMAIL");
                        _editor.commit();
                        userModel.registerNewUser();
                        FirebaseUser user = auth.getCurrentUser();
                        if (user != null) {
                            String uName = user.getDisplayName();
                            // The display name decides where the user goes: null or empty sends
                            // them to registration to choose a name and picture, and any other
                            // value goes straight to main.
                            if (uName == null || uName == "" || uName.isEmpty()) {
                                showRegistrationFragment();
                            } else {
                                Log.d("LOGIN_ACTIVITY", user.getDisplayName() + user.getPhotoUrl() + user.getEmail() + user.getPhoneNumber());
                                navigateToMain();
                            }

                        }
                    } else {
                        Log.e("LOGIN_ACTIVITY", "Error signing in with email link", task.getException());
                    }
                }
            });
        }

        /**
         * Added to the back stack so that onRegistrationBack returns to the previous screen.
         */
        public final void showRegistrationFragment () {
            RegistrationFragment rFragment = new RegistrationFragment();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fram_layout, rFragment, "FRAGMENT_USER_REGISTRATION");
            ft.addToBackStack("FRAGMENT_USER_REGISTRATION");
            ft.commit();
        }

        public final void openAppSettings () {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Targets this app's own settings page, where the user can grant the permissions that
            // the rationale dialog asks for.
            Uri uri = Uri.fromParts("package", getPackageName(), (String) null);
            intent.setData(uri);
            startActivityForResult(intent, 101);
        }

        @Override
        public void onStart () {
            super.onStart();
        }

        @Override
        public void onResume () {
            super.onResume();
            // Fetches the view model through NoteRepository on each resume; sign-in callbacks that
            // use userModel depend on this having run at least once.
            userModel = NoteRepository.viewModelProvider(this).get(MainViewModel.class);
        }
    }
