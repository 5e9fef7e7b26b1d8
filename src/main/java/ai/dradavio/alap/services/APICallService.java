/*
 * Job run by the Firebase job dispatcher that, when a user is signed in, forces a fresh Firebase
 * ID token and passes the result to TokenLogCallback.
 */
package ai.dradavio.alap.services;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;

import app.network.TokenLogCallback;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;

public class APICallService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d("API_JOB","API JOB Started");
        //getting the current token
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            user.getIdToken(true).addOnCompleteListener(new TokenLogCallback(this));
        }
        // Returning false tells the dispatcher the job is already done; the token request
        // completes on its own afterwards.
        return false;
    }

    public APICallService() {
        new ArrayList<>();
        new ArrayList<>();
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d("API_JOB","API JOB Stoped");
        return false;
    }
}
