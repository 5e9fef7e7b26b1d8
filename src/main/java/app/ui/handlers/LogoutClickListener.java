/*
 * Logs the user out on click. It cancels all WorkManager work, signs out of Firebase and clears
 * eight SharedPreferences files. If the recorder service is running, it finishes the recording and
 * stops the service. It then runs the activity's own sign-out and Facebook revocation, opens
 * LoginActivity and finishes MainActivity.
 */
package app.ui.handlers;

import ai.dradavio.alap.recorder.rec_implement.KothaApplication;
import ai.dradavio.alap.services.RecorderAudio;
import ai.dradavio.alap.view.MainActivity;
import ai.dradavio.alap.view.login.LoginActivity;
import app.recorder.impl.RecorderControlImpl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.work.WorkManager;

import com.google.firebase.auth.FirebaseAuth;

public class LogoutClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final Dialog dialog;

    public LogoutClickListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Work is cancelled first, before the sign-out and before any stored data is cleared.
        WorkManager.getInstance(KothaApplication.instance).cancelAllWork();
        FirebaseAuth.getInstance().signOut();
        // commit writes each cleared file synchronously, so all eight are empty before
        // LoginActivity starts.
        activity.getSharedPreferences("NOTE_OFFLINE", Context.MODE_PRIVATE).edit().clear().commit();
        activity.getSharedPreferences("NOTE_ONLINE", Context.MODE_PRIVATE).edit().clear().commit();
        activity.getSharedPreferences("FOLDER_OFFLINE", Context.MODE_PRIVATE).edit().clear().commit();
        activity.getSharedPreferences("FOLDER_ONLINE", Context.MODE_PRIVATE).edit().clear().commit();
        activity.getSharedPreferences("SHAREBY", Context.MODE_PRIVATE).edit().clear().commit();
        activity.getSharedPreferences("TEMP_NOTE", Context.MODE_PRIVATE).edit().clear().commit();
        activity.getSharedPreferences("TOKEN", Context.MODE_PRIVATE).edit().clear().commit();
        activity.getSharedPreferences("MODIFIED_WORD_OFFLINE", Context.MODE_PRIVATE).edit().clear().commit();
        // The stop steps run only when the recorder service is found running; otherwise they are
        // skipped.
        if (MainActivity.isServiceRunningFor(activity, RecorderAudio.class)) {
            // The sheet's recording is finished first, as the notification's stop does.
            RecorderControlImpl.instance.stopRecording();
            activity.stopService(new Intent(activity, RecorderAudio.class));
        }
        activity.signOut();
        activity.revokeFacebookPermissions();
        // LoginActivity is started before finish, so Back from the login screen does not lead back
        // to MainActivity.
        Intent mainIntent = new Intent(activity, LoginActivity.class);
        activity.startActivity(mainIntent);
        dialog.dismiss();
        activity.finish();
    }
}
