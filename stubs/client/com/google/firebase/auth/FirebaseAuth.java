// Stand-in for com.google.firebase:firebase-auth (not served here): FirebaseAuth, the sign-in service, keeping its
// users on the device in the SharedPreferences file "com.google.firebase.auth.standin" of the application:
//   current                  uid of the signed-in user (absent when signed out)
//   user.<uid>               the user as JSON: uid, displayName, email, phoneNumber, photoUrl, emailVerified and
//                            providers (providerId -> that provider's profile, same keys plus providerId)
//   id.<providerId>:<id>     uid of the user that this provider identity signs in as
//   link.<oobCode>           e-mail that the sign-in link with this code was sent to (one use)
//   lastLink.<email>         the last sign-in link sent to that e-mail (also written to the log, tag FirebaseAuth)
//   phone.<verificationId>   "<phone number> <code>" of a pending phone verification (see PhoneAuthProvider)
// Tasks are play-services-tasks' own and complete on the main looper.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/** The sign-in service: current user, sign-in by credential or e-mail link, sign-out. */
public class FirebaseAuth {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseAuth instance;

    final Context context;
    private final FirebaseAuthSettings settings = new FirebaseAuthSettings();
    private String languageCode;

    private FirebaseAuth(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAuth getInstance() {
        Context application = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new FirebaseAuth(application);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        String uid = prefs().getString("current", null);
        return uid == null ? null : new FirebaseUser(this, uid);
    }

    public void signOut() {
        prefs().edit().remove("current").apply();
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public FirebaseAuthSettings getFirebaseAuthSettings() {
        return settings;
    }

    /** Records (and logs) the link that would be mailed: the settings' url with mode=signIn and a one-use oobCode. */
    public Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings actionCodeSettings) {
        if (!actionCodeSettings.canHandleCodeInApp()) {
            throw new IllegalArgumentException("You must set canHandleCodeInApp in your ActionCodeSettings to true for Email-Link Sign-in.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+")) {
            return complete(null, new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        String code = random(24);
        Uri.Builder link = Uri.parse(actionCodeSettings.getUrl()).buildUpon()
                .appendQueryParameter("mode", "signIn").appendQueryParameter("oobCode", code);
        if (languageCode != null) {
            link.appendQueryParameter("lang", languageCode);
        }
        if (actionCodeSettings.getAndroidPackageName() != null) {
            link.appendQueryParameter("apn", actionCodeSettings.getAndroidPackageName());
        }
        prefs().edit().putString("link." + code, email).putString("lastLink." + email, link.toString()).apply();
        Log.i("FirebaseAuth", "Sign-in link for " + email + ": " + link);
        return complete(null, null);
    }

    public boolean isSignInWithEmailLink(String link) {
        Uri uri = Uri.parse(link);
        return uri.isHierarchical() && "signIn".equals(uri.getQueryParameter("mode")) && uri.getQueryParameter("oobCode") != null;
    }

    /** Signs in (creating the user) when the link is one sent to this e-mail and not used yet. */
    public Task<AuthResult> signInWithEmailLink(String email, String emailLink) {
        String code = isSignInWithEmailLink(emailLink) ? Uri.parse(emailLink).getQueryParameter("oobCode") : null;
        String sentTo = code == null ? null : prefs().getString("link." + code, null);
        if (sentTo == null) {
            return complete(null, new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_ACTION_CODE",
                    "The action code is invalid. This can happen if the code is malformed, expired, or has already been used."));
        }
        if (!sentTo.equalsIgnoreCase(email)) {
            return complete(null, new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                    "The email provided does not match the sign-in email address."));
        }
        prefs().edit().remove("link." + code).apply();
        try {
            return complete(signIn("password", new JSONObject().put("uid", sentTo).put("email", sentTo).put("emailVerified", true)), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            return complete(signIn(credential.getProvider(), credential.identity(this)), null);
        } catch (FirebaseAuthInvalidCredentialsException e) {
            return complete(null, e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finds or creates the user of this provider identity, adds the identity to its profiles, makes it current. */
    private AuthResult signIn(String provider, JSONObject identity) throws JSONException {
        SharedPreferences prefs = prefs();
        String key = "id." + provider + ":" + identity.getString("uid");
        String uid = prefs.getString(key, null);
        JSONObject user;
        if (uid == null) {
            uid = random(28);
            user = new JSONObject().put("uid", uid).put("providers", new JSONObject());
        } else {
            user = load(uid);
        }
        user.getJSONObject("providers").put(provider, identity.put("providerId", provider));
        for (String field : new String[] {"displayName", "photoUrl", "email", "phoneNumber", "emailVerified"}) {
            if (!user.has(field) && identity.has(field)) {
                user.put(field, identity.get(field));
            }
        }
        prefs.edit().putString(key, uid).putString("user." + uid, user.toString()).putString("current", uid).apply();
        FirebaseUser firebaseUser = new FirebaseUser(this, uid);
        return () -> firebaseUser;
    }

    SharedPreferences prefs() {
        return context.getSharedPreferences("com.google.firebase.auth.standin", Context.MODE_PRIVATE);
    }

    JSONObject load(String uid) {
        try {
            return new JSONObject(prefs().getString("user." + uid, null));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    void save(JSONObject user) {
        prefs().edit().putString("user." + user.optString("uid"), user.toString()).apply();
    }

    static String random(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }

    /** A task that gets its result (or exception) on the main looper. */
    static <T> Task<T> complete(T result, Exception exception) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (exception == null) {
                source.setResult(result);
            } else {
                source.setException(exception);
            }
        });
        return source.getTask();
    }
}
