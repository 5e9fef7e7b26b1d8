// Stand-in for com.google.android.gms:play-services-auth (GoogleSignIn). GoogleSignInOptions, GoogleSignInAccount,
// ApiException and Status are the real classes of the served play-services-base/basement.
//
// The sign-in "activity" is whoever answers the Intent of GoogleSignInClient.getSignInIntent() (action
// "com.google.android.gms.auth.GOOGLE_SIGN_IN"; in a Robolectric test: shadowOf(activity).receiveResult(...)).
// Its result Intent carries the chosen account in String extras:
//   email        the account's e-mail (required; without it, or without a result Intent, sign-in fails with
//                ApiException status 12501 = sign-in cancelled)
//   displayName  the account's name (optional)
//   id           the Google user id (optional; else derived from the e-mail)
//   idToken      the ID token (optional; else issued here: an unsigned JWT
//                base64url({"alg":"none","typ":"JWT"}) + "." + base64url({"sub":id,"email":..,"name":..}) + ".",
//                which the Firebase Auth stand-in reads in GoogleAuthProvider.getCredential)
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Entry point of Google Sign-In. */
public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The account that the sign-in result Intent carries (extras above). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(12501, "Sign in cancelled")));
        }
        String name = data.getStringExtra("displayName");
        String id = data.hasExtra("id") ? data.getStringExtra("id")
                : Long.toString(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        try {
            String idToken = data.hasExtra("idToken") ? data.getStringExtra("idToken")
                    : base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "."
                    + base64(new JSONObject().put("sub", id).put("email", email).put("name", name).toString()) + ".";
            long expires = System.currentTimeMillis() / 1000 + 3600;
            return Tasks.forResult(GoogleSignInAccount.zaa(new JSONObject().put("id", id).put("tokenId", idToken)
                    .put("email", email).put("displayName", name).put("expirationTime", Long.toString(expires))
                    .put("obfuscatedIdentifier", id).put("grantedScopes", new JSONArray().put("email").put("profile").put("openid"))
                    .toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
