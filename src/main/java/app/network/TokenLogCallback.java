package app.network;

import ai.dradavio.alap.services.APICallService;

import android.util.Log;

import e.f.a.c.l.d_2;
import e.f.a.c.l.i_2;
import e.f.d.l.t;

public class TokenLogCallback implements d_2<t> {

    public TokenLogCallback(APICallService callService) {
    }

    /**
     * Only logs when task.e() is true; any other outcome passes silently.
     */
    @Override
    public void a(i_2<t> task) {
        if (task.e()) {

            Log.d("API_JOB", "Token received");

        }
    }

}
