/*
 * Sends the FCM token from the input data to the server with a bearer token, then blocks until
 * Retrofit's asynchronous callback counts down the shared latch. The job succeeds only when the
 * response body's status is "success". A different status, a missing body or a network failure
 * leaves the default retry.
 */
package ai.dradavio.alap.workers;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.ApiProvider;
import app.api.NoteService;
import app.model.AuthResponse;

import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FireBaseTokenUpdateWorker extends Worker {

    public Result result;
    public CountDownLatch doneSignal;

    public FireBaseTokenUpdateWorker(Context context, WorkerParameters params) {
        super(context, params);
        result = Result.retry();
        Log.d("FireBaseToken","FireBaseTokenUpdateWorker Initiated");

    }

    @Override
    public Result doWork() {
        // A new latch for each run, released exactly once by either callback.
        doneSignal = new CountDownLatch(1);
        result = Result.retry();
        sendToken();
        try {
            doneSignal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onStopped() {
        Log.d("FireBaseToken","onStopped Called!");
    }

    public void sendToken(){

        Log.d("FireBaseToken","FireBaseTokenUpdateWorker doWork Called");
        String token= getInputData().getString("TOKEN");
        String fToken = getInputData().getString("FCM_TOKEN");
        // Reads the input keys TOKEN and FCM_TOKEN. A missing TOKEN is concatenated as the text
        // "null" after "Bearer ".
        Call<AuthResponse> call = ApiProvider.getRetrofit().create(NoteService.class).sendFirebaseToken("Bearer "+token,fToken);
        call.enqueue(new Callback<AuthResponse>() {
            @Override
            public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {

                try {
                    // A response without a body throws here. The exception is caught and result
                    // stays retry.
                    String msg  = response.body().message;
                    String status = response.body().status;
                    Log.d("FireBaseToken","Response::"+msg+status);
                    if ("success".equals(status)) {
                        result = Result.success();
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }
                doneSignal.countDown();

            }

            @Override
            public void onFailure(Call<AuthResponse> call, Throwable throwable) {

                // Network or conversion failures leave result as retry.
                doneSignal.countDown();
            }
        });


    }
}
