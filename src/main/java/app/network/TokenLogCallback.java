package app.network;

import ai.dradavio.alap.services.APICallService;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;

public class TokenLogCallback implements OnCompleteListener<GetTokenResult> {

    public TokenLogCallback(APICallService callService) {
    }

    /**
     * Only logs when the task is successful; any other outcome passes silently.
     */
    @Override
    public void onComplete(Task<GetTokenResult> task) {
        if (task.isSuccessful()) {

            Log.d("API_JOB", "Token received");

        }
    }

}
