package ai.dradavio.alap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

import ai.dradavio.alap.view.MainActivity;
import ai.dradavio.alap.view.login.LoginActivity;

/**
 * Launcher: opens the login screen (handing on an email sign-in link) or, for a signed-in user,
 * the main screen.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        Uri data = getIntent().getData();
        String link = data == null ? null : data.toString();
        Intent intent;
        if (link != null && auth.isSignInWithEmailLink(link)) {
            // LoginActivity saved the address under KEY_PENDING_EMAIL when it sent the link.
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("isEmailVerifyed", true);
            intent.putExtra("email", getSharedPreferences("KEY_PENDING_EMAIL", MODE_PRIVATE)
                    .getString("KEY_PENDING_EMAIL", null));
            intent.putExtra("emailLink ", link);
        } else if (auth.getCurrentUser() == null) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
