/*
 * Sends one queued note deletion to the server and waits for the answer. The deletion is chosen by
 * the "position" input from the requests stored under "OPTION_DELETE". The Retrofit call runs
 * asynchronously, and its callbacks write the shared result field and release a one-count latch
 * that doWork blocks on. The worker therefore returns only after a reply or a failure arrives. Any
 * reply or reading error maps to success carrying the position as output; only a transport failure
 * maps to retry.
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
import app.error.NoteRepository;
import app.model.AuthResponse;
import app.model.ShareRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DeleteNoteWorker extends Worker {
    /**
     * Counted down once the callback or the out-of-range branch has decided the outcome.
     */
    public CountDownLatch latch;
    /**
     * Shared between doWork and the callback thread; holds retry until a branch replaces it.
     */
    public Result result = Result.retry();


    public DeleteNoteWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        Log.d("DeleteNoteWorker","DeleteNoteWorker" + " Initiated");
    }

    @Override
    public Result doWork() {
        latch = new CountDownLatch(1);
        // Cleared at the start of each run so an earlier outcome cannot be returned.
        result = Result.retry();

        String token = getInputData().getString("TOKEN");
        // Selects which stored deletion to send; a missing key defaults to 0.
        final int position = getInputData().getInt("position",0);
        Map<String, Object> input_remove = new HashMap<String, Object>();
        input_remove.put("position", position);      // Put whatever is needed later on the queue
        // Output data echoing the index, attached to every success result below.
        final Data data = new Data(input_remove);
        Data.toByteArrayInternal(data);         // checks that the data fits the size limit
        List<ShareRequest> requests = new ArrayList<>();
        // A local copy of the stored deletions, so the callback and the size check refer to the
        // same list.
        requests.addAll(NoteRepository.getRequests("OPTION_DELETE"));

        // An index beyond the stored list, for example 5 with two entries, skips the call and
        // succeeds immediately.
        if(requests.size() > position)
        {
            try
            {
                // One-second delay before the request goes out.
                Thread.sleep(1000);
            }
            catch ( InterruptedException e)
            {
                e.printStackTrace();
            }

            Log.d("DeleteNoteWorker","DeleteNoteWorker" + "  doWork Called");

            //Connecting to api
            Retrofit retrofit = ApiProvider.getRetrofit();
            NoteService noteService = retrofit.create(NoteService.class);
            // Only the note id is taken from the request; the token goes in a Bearer header.
            Call<AuthResponse> call = noteService.deleteNote("Bearer " + token, requests.get(position).noteId);
            call.enqueue(new Callback<AuthResponse>() {
                @Override
                public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                    try {

                        // A missing body throws on this access and is handled by the catch as
                        // success.
                        if(response.body().status != null)
                        {
                            // A status other than "success" is logged but treated the same as
                            // success.
                            if(response.body().status.equals("success"))
                            {
                                Log.d("DeleteNoteWorker" , "Response ::" + response.body().status + "::List Size::" + requests.size());
                                result = Result.success(data);
                                latch.countDown();
                            }
                            else
                            {
                                Log.d("DeleteNoteWorker", "Api Response Error" + position);
                                result = Result.success(data);
                                latch.countDown();
                            }
                        }
                        else
                        {
                            Log.d("DeleteNoteWorker", "Api Response Error" + position);
                            result = Result.success(data);
                            latch.countDown();
                        }

                    } catch (Exception e) {
                        // Reading errors are swallowed as success, so WorkManager will not run
                        // this deletion again.
                        e.printStackTrace();
                        result = Result.success(data);
                        latch.countDown();

                    }
                }

                @Override
                public void onFailure(Call<AuthResponse> call, Throwable t) {
                    Log.d("DeleteNoteWorker", "Api onFailure called" + position);
                    // Transport failures are the only case returned as retry.
                    result = Result.retry();
                    latch.countDown();
                }
            });
        }
        else
        {
            result = Result.success(data);
            latch.countDown();
        }


        try {
            // If interrupted, the current value of result is returned, which may still be retry.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onStopped() {
        Log.d("DeleteNoteWorker","onStopped Called!");
    }
}
