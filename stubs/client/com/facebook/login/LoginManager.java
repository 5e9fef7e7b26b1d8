// Stand-in for com.facebook.android:facebook-login (not served here with usable dependencies): LoginManager.
//
// logInWithReadPermissions starts, for a result with request code
// CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() (0xface), an Intent with action
// "com.facebook.login.LOGIN" and the asked permissions (String list extra "permissions"). Whoever answers it (in a
// Robolectric test: shadowOf(activity).receiveResult(...)) is Facebook's login screen; its result, passed on by
// CallbackManager.onActivityResult, goes to the registered FacebookCallback<LoginResult>:
//   RESULT_CANCELED                     -> onCancel()
//   extra "error" (String)              -> onError(FacebookException(error))
//   no result Intent, or neither
//   "user_id" nor "email"               -> onError
//   otherwise                           -> onSuccess: the user is "user_id" (else derived from "email"), "name",
//                                          "email" (kept only when "email" permission was asked); the token is
//                                          extra "access_token" or a new one. The token becomes the current
//                                          AccessToken and is registered as issued (SharedPreferences
//                                          "com.facebook.standin", token.<token> -> {"id","name","email"}).
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Logs the user in and out of Facebook. */
public class LoginManager {

    private static LoginManager instance;

    private Set<String> permissions = new HashSet<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = new HashSet<>(permissions);
        activity.startActivityForResult(new Intent("com.facebook.login.LOGIN").setPackage(activity.getPackageName())
                        .putStringArrayListExtra("permissions", new ArrayList<>(permissions)),
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String email = data == null ? null : data.getStringExtra("email");
        String userId = data == null ? null : data.getStringExtra("user_id");
        String error = data == null ? "Unexpected call to LoginManager.onActivityResult" : data.getStringExtra("error");
        if (error == null && userId == null && email == null) {
            error = "The login result carries no user";
        }
        if (error != null) {
            callback.onError(new FacebookException(error));
            return true;
        }
        if (userId == null) {
            userId = Long.toString(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        }
        String token = data.hasExtra("access_token") ? data.getStringExtra("access_token") : "EAA" + Long.toHexString(new SecureRandom().nextLong())
                + Long.toHexString(new SecureRandom().nextLong());
        try {
            JSONObject user = new JSONObject().put("id", userId).put("name", data.getStringExtra("name"))
                    .put("email", permissions.contains("email") ? email : null);
            FacebookSdk.getApplicationContext().getSharedPreferences("com.facebook.standin", Context.MODE_PRIVATE).edit()
                    .putString("token." + token, user.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        AccessToken accessToken = new AccessToken(token, userId, permissions);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken, new HashSet<>(permissions), new HashSet<>()));
        return true;
    }
}
