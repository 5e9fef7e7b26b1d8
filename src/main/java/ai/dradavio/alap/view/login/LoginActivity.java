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

import c.b.k.h_2;
import c.b.k.i_2;
import c.n.d.k0;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.karumi.dexter.Dexter;

import e.c.k_2;
import e.c.p_2;
import e.c.q0.u;
import e.c.q0.x;
import e.f.d.l.a0;
import e.f.d.l.b0;
import e.f.d.l.g0;
import e.f.d.l.g_2;
import e.f.d.l.i0.c0;
import e.f.d.l.i0.d0;
import e.f.d.l.i0.w;
import e.f.d.l.r_2;
import e.f.d.l.v;
import e.f.d.z.i0.f_2;
import e.h.a.f0;
import e.h.a.z;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Hosts the login fragments in R.id.fram_layout and handles their callbacks. It runs Facebook,
 * email-link, phone and Google sign-in, and each successful path ends in navigateToMain or the
 * registration screen.
 */
public class LoginActivity extends i_2 implements
        LoginFragment.LoginOptionListener,
        EmailLoginFragment.EmailLoginCallbacks,
        PhoneLoginFragment.PhoneLoginCallbacks,
        VerifyNumberFragment.VerifyNumberCallbacks,
        RegistrationFragment.RegistrationCallbacks {

    public FirebaseAuth firebaseAuth;
    public MainViewModel userModel;
    public SharedPreferences preferences;
    public e.f.a.c.b.a.d.b_2 googleSignInClient;
    public e.c.k_2 callbackManager;
    public boolean pendingVerification;
    public String verificationId;
    public b0.b_2 phoneCallbacks;
    public b0.a_2 resendToken;

    public static void proceedToMain(LoginActivity activity) {
        activity.navigateToMain();
    }

    public static void forwardFacebookToken(LoginActivity activity, e.c.a_2 accessToken) {
        activity.handleFacebookAccessToken(accessToken);
    }

    public static void forwardPhoneCredential(LoginActivity activity, a0 phoneAuthCredential, String errorCode) {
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
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The result comes back to the final RESULT_OK branch of onActivityResult, not to a check
        // on 111.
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
        switch (uid) {
            case "TYPE_FACEBOOK":
                // A fresh callback manager is made on every Facebook click. onActivityResult reads
                // this field, so it must stay set until the login result arrives.
                callbackManager = new e.c.p0.d_2();
                x em = x.b();
                // The login asks only for the public_profile and email permissions.
                em.a(this, Arrays.asList("public_profile", "email"));
                k_2 cm = callbackManager;
                FacebookLoginCallback fcb = new FacebookLoginCallback(this);
                // Register the login callback with the callback manager
                if (!(cm instanceof e.c.p0.d_2)) {
                    throw new p_2("Unexpected CallbackManager, please use the provided Factory.");
                }
                ((e.c.p0.d_2) cm).a(e.c.p0.d_2.c_2.Login.d(), new u(em, fcb));
                break;
            case "TYPE_EMAIL":
                k0 ftEL = U().a();
                EmailLoginFragment emailFragment = new EmailLoginFragment();
                ftEL.a(R.id.fram_layout, emailFragment, "FRAGMENT_EMAIL_LOGIN");
                ftEL.a("FRAGMENT_EMAIL_LOGIN");
                ftEL.a();
                break;

            case "TYPE_PHONE":
                k0 ft = U().a();
                PhoneLoginFragment phoneLoginFragment = new PhoneLoginFragment();
                ft.a(R.id.fram_layout, phoneLoginFragment, "FRAGMENT_PHONE_LOGIN");
                ft.a("FRAGMENT_PHONE_LOGIN");
                ft.a();
                break;
            case "TYPE_GOOGLE":
                GoogleSignInOptions.a_2 gsoBuilder = new GoogleSignInOptions.a_2(GoogleSignInOptions.q);
                String clientId = getString(R.string.default_web_client_id);
                // Request an ID token for the web client id
                gsoBuilder.d = true;
                c.z.v.c(clientId);
                String serverClientId = gsoBuilder.e;
                // The builder takes only one server client id. A different id set earlier fails
                // this check, while the same id again passes.
                c.z.v.a(serverClientId == null || serverClientId.equals(clientId), "two different server client ids provided");
                gsoBuilder.e = clientId;
                gsoBuilder.b();
                gsoBuilder.d();
                gsoBuilder.c();
                googleSignInClient = c.z.v.a(this, gsoBuilder.a());
                Context clientContext = googleSignInClient.a;
                Intent signInIntent;
                // The client's state picks one of three sign-in intents. Case 2 uses the plain
                // intent, and the other two differ only in the action set on it afterwards.
                switch (e.f.a.c.b.a.d.i_2.a[googleSignInClient.c() - 1]) {
                    case 1: {
                        GoogleSignInOptions options = googleSignInClient.c_4;
                        e.f.a.c.b.a.d.d.i_2.a.a("getFallbackSignInIntent()");
                        signInIntent = e.f.a.c.b.a.d.d.i_2.a(clientContext, options);
                        signInIntent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
                        break;
                    }
                    case 2:
                        signInIntent = e.f.a.c.b.a.d.d.i_2.a(clientContext, googleSignInClient.c_4);
                        break;
                    default: {
                        GoogleSignInOptions options = googleSignInClient.c_4;
                        e.f.a.c.b.a.d.d.i_2.a.a("getNoImplementationSignInIntent()");
                        signInIntent = e.f.a.c.b.a.d.d.i_2.a(clientContext, options);
                        signInIntent.setAction("com.google.android.gms.auth.NO_IMPL");
                        break;
                    }
                }
                // 98 must match the request code checked first in onActivityResult.
                startActivityForResult(signInIntent, 98);
                break;

        }
    }

    @Override
    public void onPhoneSubmitted(final String phoneNumber) {
        firebaseAuth = FirebaseAuth.getInstance();
        d0 authSettings = firebaseAuth.b();
        authSettings.a = phoneNumber;
        authSettings.b = "101";
        firebaseAuth.c("bn");

        b0.a();
        // The number is expected without its country prefix, which is prepended here. A number
        // that already has the prefix gets it twice.
        final String fullNumber = "+880" + phoneNumber;
        Log.d("LOGIN_ACTIVITY", "phoneNumber::" + fullNumber);


        phoneCallbacks = new b0.b_2() {
            @Override
            public void a(String newVerificationId, b0.a_2 token) {
                Log.d("LOGIN_ACTIVITY", "onCodeSent:" + newVerificationId);
                // The fragment gets the new id through its arguments. The fields below keep it for
                // auto-completed codes and for onResendCode.
                forwardPhoneCodeSent(LoginActivity.this, fullNumber, newVerificationId, 101);
                verificationId = newVerificationId;
                resendToken = token;
                pendingVerification = false;
            }

            @Override
                public void a(a0 phoneAuthCredential) {
                    Log.d("LOGIN_ACTIVITY", "onVerificationCompleted:" + phoneAuthCredential);
                    final String tmpCode = phoneAuthCredential.c_4;
                    // A credential without a code is signed in directly. One that carries a code
                    // goes through onVerifyCode with the stored verificationId, as a typed code
                    // would.
                    if (tmpCode == null || tmpCode.isEmpty()) {
                        forwardPhoneCredential(LoginActivity.this, phoneAuthCredential, "534325");
                    } else {
                        userModel.setError(tmpCode);
                        onVerifyCode(verificationId, tmpCode);
                    }
                }

            @Override
                public void a(e.f.d.e_2 exception) {
                    Log.w("LOGIN_ACTIVITY", "onVerificationFailed", exception);
                    if (exception instanceof e.f.d.l.k_2) {

                    } else if (exception instanceof e.f.d.i_2) {

                    }
                }

            };


            b0 provider = b0.a();
            b0.b_2 callbacks = phoneCallbacks;
            c.z.v.c(fullNumber);
            c.z.v.a((Object) this);
            Executor executor = e.f.a.c.l.k_2.a;
            c.z.v.a(callbacks);
            // The code request times out after 60 seconds. Passing no resend token makes this a
            // first request, not a resend.
            provider.a(fullNumber, 60L, TimeUnit.SECONDS, this, executor, callbacks, (b0.a_2) null);

            showPhonePinFragment(fullNumber, verificationId, 101);

        }

        @Override
        public void onEmailSubmitted(final String email) {
            firebaseAuth = FirebaseAuth.getInstance();
            Log.d("LOGIN_ACTIVITY", "Email executing.");
            // Only an exactly empty string is rejected here. Whitespace-only input is passed on.
            if (email.equals("")) {
                Toast.makeText(getApplicationContext(), "Enter Email Address!", Toast.LENGTH_SHORT).show();
                return;
            }
            e.f.d.l.a_2.a_3 settingsBuilder = e.f.d.l.a_2.l();
            settingsBuilder.c = getPackageName();
            settingsBuilder.d = false;
            settingsBuilder.e = null;
            settingsBuilder.f = true;
            settingsBuilder.a = "https://links.example/V9Hh";
            if (settingsBuilder.a == null) {
                throw new IllegalArgumentException("Cannot build ActionCodeSettings with null URL. Call #setUrl(String) before calling build()");
            }
            e.f.d.l.a_2 actionCodeSettings = new e.f.d.l.a_2(settingsBuilder, null);
            firebaseAuth.a(email, actionCodeSettings)
                    .a(new e.f.a.c.l.d_2<Void>() {
                        @Override
                        public void a(e.f.a.c.l.i_2<Void> task) {
                            if (task.e()) {
                                SharedPreferences.Editor _editor = preferences.edit();
                                // The email stays stored until signInWithEmailLink succeeds and
                                // removes it. commit writes synchronously, so it is on disk before
                                // the mail app opens.
                                _editor.putString("KEY_PENDING_EMAIL", email);

                                _editor.commit();
                                Toast.makeText(getApplicationContext(), "Link has been sent to your email", Toast.LENGTH_SHORT).show();
                                final Handler h = new Handler();
                                final int delay = 1500; //milliseconds

                                // The chooser opens 1.5 seconds after the toast is shown. If no
                                // app handles mailto:, nothing opens.
                                h.postDelayed(new Runnable() {
                                    public void run() {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
                                        PackageManager pm = getPackageManager();
                                        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
                                        if (resInfo.size() > 0) {
                                            // The first mail app becomes the chooser's main
                                            // intent. The loop below starts at 1 so that app is
                                            // not listed twice.
                                            Intent emailIntent = pm.getLaunchIntentForPackage(resInfo.get(0).activityInfo.packageName);
                                            Intent openInChooser = Intent.createChooser(emailIntent, "Open Email");

                                            List<LabeledIntent> intentList = new ArrayList<>();
                                            for (int i = 1; i < resInfo.size(); i++) {
                                                // Extract the label, append it, and repackage it in a LabeledIntent
                                                ResolveInfo ri = resInfo.get(i);
                                                String packageName = ri.activityInfo.packageName;
                                                Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                                                // Each extra entry is labelled with the app's own
                                                // label and icon, under its package name.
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
            // Any failure in this block, including having no signed-in user, is only printed.
            // Navigation to MainActivity always follows.
            try {
                r_2 firebaseUser = firebaseAuth.a();
                z analytics = z.b(this);
                String id = ((c0) firebaseUser).c_4.b;
                f0 properties = new f0();
                String name = ((c0) firebaseUser).c_4.d;
                properties.b.put("name", name);
                String email = ((c0) firebaseUser).c_4.g;
                properties.b.put("email", email);
                String phone = ((c0) firebaseUser).c_4.h;
                properties.b.put("phone", phone);
                Uri photo = firebaseUser.b();
                properties.b.put("photo", photo);
                analytics.a();
                // This throws only when both the id and the properties are empty. The catch below
                // absorbs it.
                if (f_2.c((CharSequence) id) && f_2.a(properties)) {
                    throw new IllegalArgumentException("Either distinctId or some properties must be provided.");
                }
                analytics.q.submit(new e.h.a.a0(analytics, id, properties, null));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // finish removes the login screen, so back from MainActivity does not return here.
            finish();
        }

        public final void showPermissionRationale() {
            final h_2.a_2 builder = new h_2.a_2(this);
            builder.a.r = false;
            builder.a.f = "Need Permissions";
            builder.a.h = "This app needs permission to use this feature. You can grant them in app settings.";
            builder.a.i = "GOTO SETTINGS";
            builder.a.k = (dialog, which) -> {
                dialog.cancel();
                // The dialog is cancelled before settings open, so it is gone when the user comes
                // back.
                openAppSettingsFor(LoginActivity.this);
            };
            builder.a().show();
        }

        @Override
        public void onActivityResult ( int requestCode, int resultCode, Intent data){
            super.onActivityResult(requestCode, resultCode, data);
            // Request codes are checked in this order: 98 for Google, then the Facebook login
            // code. Any other code is handled only on RESULT_OK.
            if (requestCode == 98) {
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                e.f.a.c.b.a.d.c_2 result = e.f.a.c.b.a.d.d.i_2.a(data);
                e.f.a.c.l.i_2<GoogleSignInAccount> task;
                if (result == null) {
                    // With no result, the failed task has a fixed status, so the catch below still
                    // runs.
                    task = c.z.v.a(c.z.v.a(Status.h));
                } else {
                    Status state = result.b;
                    GoogleSignInAccount account = result.c;
                    // Success needs both a successful status and a non-null account. Otherwise the
                    // task fails with the returned status.
                    if (state.l() && account != null) {
                        task = c.z.v.c(account);
                    } else {
                        task = c.z.v.a(c.z.v.a(state));
                    }
                }
                try {
                    // Google Sign In was successful, authenticate with Firebase
                    GoogleSignInAccount account1 = task.a(e.f.a.c.d.n.b_2.class);
                    firebaseAuthWithGoogle(account1);
                } catch (e.f.a.c.d.n.b_2 e) {
                    // Google Sign In failed
                    Log.w("LOGIN_ACTIVITY", "Google sign in failed", e);
                }
            } else if (requestCode == e.c.p0.d_2.c_2.Login.d()) {
                // A callback registered on this manager wins. A static callback for the same code
                // is used only when none is registered.
                e.c.p0.d_2.a_2 callback = ((e.c.p0.d_2) callbackManager).a.get(requestCode);
                if (callback != null) {
                    callback.a(resultCode, data);
                } else {
                    e.c.p0.d_2.a_2 staticCallback = e.c.p0.d_2.c.a(requestCode);
                    if (staticCallback != null) {
                        staticCallback.a(resultCode, data);
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
            } else if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                userModel.setAvatarUri(uri);
            }
        }

        public final void firebaseAuthWithGoogle (GoogleSignInAccount acct){
            Log.d("LOGIN_ACTIVITY", "firebaseAuthWithGoogle:" + acct.c_4);
            firebaseAuth = FirebaseAuth.getInstance();
            final v credential = new v(acct.d, null);
            firebaseAuth.a(credential)
                    .a(this, new e.f.a.c.l.d_2<e.f.d.l.e_2>() {
                        @Override
                        public void a(e.f.a.c.l.i_2<e.f.d.l.e_2> task) {
                            if (task.e()) {
                                Log.d("LOGIN_ACTIVITY", "signInWithCredential:success");
                                e.f.d.l.e_2 authResult = task.b();
                                w authResultImpl = (w) authResult;
                                e.f.d.l.i0.v resultUser = authResultImpl.c_4;
                                // The user is registered in the model before the current user is
                                // checked. With no current user, the screen stays.
                                userModel.registerNewUser();
                                r_2 user = firebaseAuth.a();
                                if (user != null) {
                                    c0 userImpl = (c0) user;
                                    String uName = userImpl.c_4.d;
                                    String uEmail = userImpl.c_4.g;
                                    String uPhone = userImpl.c_4.h;
                                    Log.d("LOGIN_ACTIVITY", uName + user.b() + uEmail + uPhone);
                                    navigateToMain();
                                }
                            } else {
                                Log.w("LOGIN_ACTIVITY", "signInWithCredential:failure", task.a());
                            }
                        }
                    });
        }

        @Override
        public void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);
            if (getIntent().getBooleanExtra("isEmailVerifyed", false)) {
                signInWithEmailLink(getIntent().getStringExtra("email"), getIntent().getStringExtra("emailLink "));
            }
            // The preferences file and the stored key share the name KEY_PENDING_EMAIL.
            preferences = getApplicationContext().getSharedPreferences("KEY_PENDING_EMAIL", Context.MODE_PRIVATE);
            // WRITE_EXTERNAL_STORAGE and RECORD_AUDIO are requested every time the screen is
            // created. Denials go to PermissionsListener and errors to PermissionErrorListener.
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
            // The status bar is made opaque and drawn by the window, and light-status-bar mode
            // gives it dark icons.
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            // Log the hashes of the app's signing certificates
            try {
                final PackageInfo info = getPackageManager().getPackageInfo(
                        "ai.dradavio.alap",
                        PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    // Each signing certificate is hashed with SHA and logged in Base64. The two
                    // caught exceptions only log, so startup continues.
                    final MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("KeyHash:", e.toString());
            } catch (NoSuchAlgorithmException e) {
                Log.e("KeyHash:", e.toString());
            }

            // The login chooser is the first fragment shown in R.id.fram_layout.
            k0 ft = U().a();
            LoginFragment loginFragment = new LoginFragment();
            ft.a(R.id.fram_layout, loginFragment, "FRAGMENT_LOGIN");
            ft.a();
            NoteRepository.setEnabled(true);
        }

        public final void handleFacebookAccessToken (e.c.a_2 token){
            Log.d("LOGIN_ACTIVITY", "handleFacebookAccessToken:" + token);
            firebaseAuth = FirebaseAuth.getInstance();
            g_2 credential = new g_2(token.f);
            firebaseAuth.a(credential)
                    .a(this, new e.f.a.c.l.d_2<e.f.d.l.e_2>() {
                        @Override
                        public void a(e.f.a.c.l.i_2<e.f.d.l.e_2> task) {
                            if (task.e()) {
                                e.f.d.l.e_2 authResult = task.b();
                                w authResultImpl = (w) authResult;
                                e.f.d.l.i0.v resultUser = authResultImpl.c_4;
                                // Same flow as the Google path: register in the model, then leave
                                // only when a current user exists.
                                userModel.registerNewUser();
                                r_2 user = firebaseAuth.a();
                                if (user != null) {
                                    navigateToMain();
                                }
                            } else {
                                // If sign in fails, display a message to the user.
                                Log.w("LOGIN_ACTIVITY", "signInWithCredential:failure", task.a());
                                // Only this path tells the user about a failure. The other sign-in
                                // failures are only logged.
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
            if (uri != null) {
                e.f.d.z.b_2 storage = e.f.d.z.b_2.a("gs://storage-bucket.example/");
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("Uploading...");
                progressDialog.show();

                e.f.d.z.a0 uploadTask = storage.a()
                        .a("images/" + UUID.randomUUID().toString() + ".jpg").a(uri);
                // The listeners take the dialog, so they are the ones that close it when the
                // upload ends.
                uploadTask.a_7(new UploadSuccessListener(this, userName, progressDialog));
                uploadTask.a_6(new UploadFailureListener(this, progressDialog));
                uploadTask.a(new UploadProgressListener(this, progressDialog));
            } else {
                // Without an image, only the display name is set, and navigation waits for that
                // update to succeed.
                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                r_2 firebaseUser = firebaseAuth.a();
                String displayName = userName + "";
                boolean removeDisplayName;
                if (displayName == null) {
                    removeDisplayName = true;
                    displayName = null;
                } else {
                    removeDisplayName = false;
                }
                g0 req = new g0(displayName, null, removeDisplayName, false);
                firebaseUser.a(req).a(new e.f.a.c.l.d_2<Void>() {
                    @Override
                    public void a(e.f.a.c.l.i_2<Void> task) {
                        if (task.e()) {
                            Log.d("LOGIN_ACTIVITY", "User profile updated.");
                            proceedToMain(LoginActivity.this);
                        } else {
                            Toast.makeText(LoginActivity.this, "Failed,Try Again Later", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        public final void signInWithPhoneCredential (a0 phoneAuthCredential){
            // SignInListener receives the result on this activity. phoneCallbacks and onVerifyCode
            // both end here.
            firebaseAuth.a(phoneAuthCredential)
                    .a(this, new SignInListener(this));
        }

        @Override
        public void onVerifyCode(String verificationId, String verifyCode) {
            a0 phoneAuthCredential = b0.a(verificationId, verifyCode);
            signInWithPhoneCredential(phoneAuthCredential);
        }

        @Override
        public void onVerifyBack () {
            onBackPressed();
        }

        public final void showPhonePinFragment(final String num, final String id, final int code) {

            VerifyNumberFragment verifyFragment = new VerifyNumberFragment();

            Bundle bundle = new Bundle();
            bundle.putString("mobileNumber", num);
            bundle.putString("verificationId", id);
            bundle.putInt("verificationCode", code);

            verifyFragment.k(bundle);

            k0 ft = U().a();
            ft.a(R.id.fram_layout, verifyFragment, "FRAGMENT_PHONE_PIN_LOGIN");
            ft.a("FRAGMENT_PHONE_PIN_LOGIN");
            ft.a();
        }

        @Override
        public void onResendCode(String mobileNumber) {
            // The same callbacks as the first request are reused, so a new code-sent event updates
            // verificationId and resendToken again.
            b0 provider = b0.a();
            b0.b_2 callbacks = phoneCallbacks;
            // resendToken stays null until a code has been sent once. Before that, this call
            // matches a first request.
            b0.a_2 token = resendToken;
            c.z.v.c(mobileNumber);
            c.z.v.a((Object) this);
            Executor executor = e.f.a.c.l.k_2.a;
            c.z.v.a(callbacks);
            provider.a(mobileNumber, 60L, TimeUnit.SECONDS, this, executor, callbacks, token);
        }

        public void signInWithEmailLink(String email, String emailLink) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            auth.a(email, emailLink).a(new e.f.a.c.l.d_2<e.f.d.l.e_2>() {
                @Override
                public void a(e.f.a.c.l.i_2<e.f.d.l.e_2> task) {
                    // The pending email is removed only after a successful sign-in. A failed link
                    // keeps it stored.
                    if (task.e()) {
                        Log.d("LOGIN_ACTIVITY", "Successfully signed in with email link!");
                        e.f.d.l.e_2 result = task.b();
                        SharedPreferences.Editor _editor = preferences.edit();
                        _editor.remove("KEY_PENDING_EMAIL");
                        _editor.commit();
                        userModel.registerNewUser();
                        r_2 user = auth.a();
                        if (user != null) {
                            c0 userImpl = (c0) user;
                            String uName = userImpl.c_4.d;
                            // A user with no display name registers first. Everyone else goes
                            // straight to MainActivity.
                            if (uName == null || uName == "" || uName.isEmpty()) {
                                showRegistrationFragment();
                            } else {
                                Log.d("LOGIN_ACTIVITY", userImpl.c_4.d + user.b() + userImpl.c_4.g + userImpl.c_4.h);
                                navigateToMain();
                            }

                        }
                    } else {
                        Log.e("LOGIN_ACTIVITY", "Error signing in with email link", task.a());
                    }
                }
            });
        }

        public final void showRegistrationFragment () {
            RegistrationFragment rFragment = new RegistrationFragment();

            k0 ft = U().a();
            ft.a(R.id.fram_layout, rFragment, "FRAGMENT_USER_REGISTRATION");
            ft.a("FRAGMENT_USER_REGISTRATION");
            ft.a();
        }

        public final void openAppSettings () {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), (String) null);
            intent.setData(uri);
            // The result comes back with code 101 and reaches onActivityResult only in its final
            // RESULT_OK branch.
            startActivityForResult(intent, 101);
        }

        @Override
        public void onStart () {
            super.onStart();
        }

        @Override
        public void onResume () {
            super.onResume();
            // userModel is first assigned here, so it is null until the activity has been resumed
            // once.
            userModel = NoteRepository.of(this).get(MainViewModel.class);
        }
    }
