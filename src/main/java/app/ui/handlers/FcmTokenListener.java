package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import timber.log.Timber;

public class FcmTokenListener implements OnCompleteListener<InstanceIdResult> {


    public FcmTokenListener(MainActivity activity) {

    }

    /**
     * On failure it logs and returns; on success it only logs the token and keeps nothing.
     */
    @Override
    public void onComplete(Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            // tag the next log call on every planted tree
            Timber.tag("MainActivity").w(task.getException(), "getInstanceId failed");
            return;
        }
        Log.d("MainActivity", "FCM_TOKEN" + task.getResult().getToken());
    }
}
