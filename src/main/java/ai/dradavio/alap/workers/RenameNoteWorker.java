/*
 * Sends one pending note rename to the server. The "position" input index picks the request from
 * the repository's "OPTION_RENAME" requests. doWork waits one second, enqueues an asynchronous
 * title update with the bearer token, then blocks on a latch until a callback sets the shared
 * result. Any server response counts as success and returns the position as output. That includes
 * an error status and an exception while reading it. Only a failed call returns retry. An index
 * outside the list succeeds at once.
 */
package ai.dradavio.alap.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.ApiProvider;
import app.api.NoteService;
import app.model.AuthResponse;
import app.model.ShareRequest;
import app.error.NoteRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RenameNoteWorker extends Worker {
    public Result result = new Result.Retry();
    public CountDownLatch latch;

    public RenameNoteWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context,workerParams);
        Log.d("RenameNoteWorker","RenameNoteWorker Initiated");
    }


    @NonNull
    @Override
    public Result doWork() {
        latch = new CountDownLatch(1);
        result = new Result.Retry();
        String token = getInputData().getString("TOKEN");//get token
        // Falls back to 0 when the request was enqueued without a position.
        int position = getInputData().getInt("position",0); //get receiver data set on enqueunig work
        // Echoed as output on every success path; for example, input position 2 yields output
        // position 2.
        Data data = new Data(new HashMap<String, Object>() {{
            put("position", position);}
        });
        Data.toByteArrayInternal(data);
        List<ShareRequest> requests = new ArrayList<>();
        // The callback reads this local copy, so the index it uses refers to the list as it was
        // loaded here.
        requests.addAll(NoteRepository.getRequests("OPTION_RENAME"));

        // The position must be a valid index. For example, with 3 requests, position 3 skips the
        // call and succeeds.
        if(requests.size() > position){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d("RenameNoteWorker","Rename Note doWork Called");
            NoteService api = ApiProvider.getRetrofit().create(NoteService.class);

            // The request's text is sent as the new title for its note id.
            Call<AuthResponse> renameRequestCall = api.updateNoteTitle("Bearer " + token,requests.get(position).noteId,requests.get(position).text);

            renameRequestCall.enqueue(new Callback<AuthResponse>() {
                @Override
                public void onResponse(@NotNull Call<AuthResponse> call, @NotNull Response<AuthResponse> response) {
                    try{
                        // A null body or status throws here and ends in the catch, which also
                        // returns success.
                        if (response.body().status.equals("success")) {
                            Log.d("RenameNoteWorker", "Response ::" + response.body().status +"::List Size::"+requests.size());
                            result = new Result.Success(data); //overwrite latch result
                        } else {
                            Log.d("RenameNoteWorker", "Api Response Error"+position);
                            // An error status is still success, so WorkManager does not rerun this
                            // rename.
                            result = new Result.Success(data);
                        }
                        latch.countDown();
                    }catch (Exception e){
                        e.printStackTrace();
                        result = new Result.Success(data);
                        latch.countDown();
                    }
                }

                @Override
                public void onFailure(@NotNull Call<AuthResponse> call, @NotNull Throwable t) {
                    Log.d("RenameNoteWorker", "Api onFailure called"+position);
                    // Only a failed call, with no response at all, makes WorkManager retry.
                    result = new Result.Retry(); // overwrite the result var
                    latch.countDown();
                }
            });
        }else {
            result = new Result.Success(data);
            latch.countDown();
        }


        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public void onStopped() {
        Log.d("RenameNoteWorker", "onStopped Called!");
    }


}
