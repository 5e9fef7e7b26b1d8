/*
 * Registers the current user with the server. doWork calls registerNewUser, which enqueues an
 * asynchronous Retrofit call with the token from the input data. doWork then blocks on a latch
 * until a callback sets the result. A response whose status is "success" gives success. Any other
 * status, or an exception such as a missing body, gives failure. A call that fails outright gives
 * retry, so WorkManager runs the worker again.
 */
package ai.dradavio.alap.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.ApiProvider;
import app.api.NoteService;
import app.model.AuthResponse;

import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewUserRegisterrWorker extends Worker {
    /**
     * Set by the Retrofit callback before it counts the latch down; doWork returns it after the
     * await.
     */
    public Result result = new Result.Retry();
    public CountDownLatch latch;

    public NewUserRegisterrWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context,workerParams);
        Log.d("NewUserRegisterrWorker","NewUserRegisterrWorker Initiated");
    }


    @NonNull
    @Override
    public Result doWork() {
        // Fresh latch and retry result on each run, so a rerun does not see the previous outcome.
        latch = new CountDownLatch(1);
        result = new Result.Retry();
        registerNewUser();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public void onStopped() {
        Log.d("NewUserRegisterrWorker", "onStopped Called!");
    }


    public void registerNewUser(){

        Log.d("NewUserRegisterrWorker","NewUserRegisterrWorker doWork Called");
        String token = getInputData().getString("TOKEN");//get token
        //Call new user info to server

        NoteService api = ApiProvider.getRetrofit().create(NoteService.class);
        // The token is passed as read, without the "Bearer " prefix the other requests use.
        Call<AuthResponse> responseCall = api.registerUser(token);
        responseCall.enqueue(new Callback<AuthResponse>() {
            @Override
            public void onResponse(@NotNull Call<AuthResponse> call, @NotNull Response<AuthResponse> response) {

                 try{
                     Log.d("NewUserRegisterrWorker", "Api Response " + response.body().toString());
                     // A null status falls to the failure branch instead of throwing.
                     if (response.body().status != null && response.body().status.equals("success")) {
                         result = Result.success();
                         latch.countDown();
                     } else {
                         result = Result.failure();
                         latch.countDown();
                     }
                }catch (Exception e){
                         // Any exception while reading the response, for example a null body, also
                         // ends as failure.
                         e.printStackTrace();
                         result = Result.failure();
                         latch.countDown();
                     }
            }

            @Override
            public void onFailure(@NotNull Call<AuthResponse> call, @NotNull Throwable t) {
                Log.d("NewUserRegisterrWorker", "Api onFailure called");
                // The call itself failed, so WorkManager is asked to retry.
                result = new Result.Retry();
                latch.countDown();
            }
        });
    }
}
