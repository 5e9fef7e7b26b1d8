/*
 * Fetches the folder list with the TOKEN input as a bearer token and stores a non-empty list
 * through NoteRepository with state ONLINE. doWork blocks on a latch until the Retrofit callback
 * sets the result. Any response that arrives ends in success, even an empty list or one whose
 * handling throws, and only onFailure asks for a retry.
 */
package ai.dradavio.alap.workers;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.ApiProvider;
import app.api.NoteService;
import app.error.NoteRepository;
import app.model.folder.FolderListResponse;
import app.model.note.Note;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetFolderListWorker extends Worker {


    /**
     * Set true only after a non-empty list is handed to saveFolders, and set false on errors.
     */
    public boolean succeeded=false;
    public GetFolderListWorker(Context context, WorkerParameters params) {
        super(context, params);
        List<Note> all = new ArrayList<>();
        Log.d("GetFolderListWorker","GetFolderListWorker Initiated");
    }

    @Override
    public Result doWork() {
        final CountDownLatch doneSignal = new CountDownLatch(1);
        // A one-element array lets the anonymous callback assign the result, since a captured
        // local must be effectively final.
        final Result[] result = {Result.retry()};
        Log.d("GetFolderListWorker","GetFolderListWorker doWork Called");
        List<Note> noteList = new ArrayList<>();
        // Uses the uppercase key "TOKEN".
        String token= getInputData().getString("TOKEN");

        Call<FolderListResponse> call = ApiProvider.getRetrofit().create(NoteService.class).listFolders("Bearer "+token);
        call.enqueue(new Callback<FolderListResponse>() {
            @Override
            public void onResponse(Call<FolderListResponse> call, Response<FolderListResponse> response) {
                Log.v("GetFolderListWorker","Success"+response.raw());
                try {
                    List noteList = new ArrayList<>();
                    noteList=response.body().folders;
                    if(noteList!=null && noteList.size()>0){
                        GetFolderListWorker.this.succeeded =true;

                        Log.d("GetFolderListWorker","LIST_SIZE:"+noteList.size());

                        NoteRepository.saveFolders(noteList,"ONLINE");
                        result[0] = Result.success();
                        doneSignal.countDown();
                    }else{
                        // An empty or null list succeeds without changing the stored folders.
                        result[0] = Result.success();
                        doneSignal.countDown();
                        Log.d("GetFolderListWorker","Notelist Null Value!");
                    }


                } catch (Exception e) {
                    GetFolderListWorker.this.succeeded =false;
                    // Failures inside handling, such as a missing body on an error status, still
                    // report success, so the job is not retried.
                    result[0] = Result.success();
                    doneSignal.countDown();
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(Call<FolderListResponse> call, Throwable throwable) {

                GetFolderListWorker.this.succeeded =false;
                // Only a transport failure makes WorkManager run the job again.
                result[0] = Result.retry();
                doneSignal.countDown();
            }
        });

        try {
            doneSignal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }


    @Override
    public void onStopped() {
        Log.d("GetFolderListWorker","onStopped Called!");
    }
}
