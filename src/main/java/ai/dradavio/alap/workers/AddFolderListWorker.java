/*
 * Uploads the folders stored locally under the "OFFLINE" key one at a time. Each folder the server
 * accepts is moved out of the offline list, and the folder list the server returns is stored under
 * "ONLINE". doWork starts the chain and then blocks its background thread on a one-count latch.
 * The Retrofit callbacks run on other threads, set the shared result field and release that latch.
 * Each accepted upload removes the head entry and starts a new thread for the next upload at the
 * same index, so the list drains front to back until it is empty or a call ends the chain.
 */
package ai.dradavio.alap.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.ApiProvider;
import app.api.NoteService;
import app.error.NoteRepository;
import app.model.folder.Folder;
import app.model.folder.FolderListResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AddFolderListWorker extends Worker {
    /**
     * Counted down by whichever branch ends the upload chain, which lets doWork return the result
     * that branch set.
     */
    public CountDownLatch latch;
    /**
     * Written from callback threads and read by doWork after the latch opens; retry stays in place
     * if no branch overwrites it.
     */
    public Result result = Result.retry();
    /**
     * True after the server returned a non-empty folder list, false after an exception or a
     * transport failure.
     */
    public boolean hasResults;


    public AddFolderListWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        Log.d("AddFolderListWorker","AddFolderListWorker" + " Initiated");
    }

    @Override
    public Result doWork()
    {


        // A fresh latch and result for each run, so a count or outcome left over from earlier
        // cannot leak into this one.
        latch = new CountDownLatch(1);
        result = Result.retry();
        List<Folder> folderList =  new ArrayList<>();
        // A null or empty offline list means there is nothing to send, and the run ends at once
        // with success.
        folderList = NoteRepository.getFolders("OFFLINE");
        if(folderList != null && folderList.size() > 0)
        {
            // The chain always passes index 0, and the head changes only because each accepted
            // folder is removed before the next call.
            uploadFolder(folderList, 0);
        }
        else
        {
            Log.d("AddFolderListWorker","No Folders Found");
            latch.countDown();
            result = Result.success();
        }
        try {
            // Waits for a callback or the empty-list branch; if interrupted, whatever result is
            // set at that moment is returned.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public void onStopped() {
        Log.d("AddFolderListWorker","onStopped Called!");
    }


    /**
     * Enqueues one create-folder request for folders.get(position) and returns at once. The caller
     * must pass a non-empty list with position in range.
     */
    public void uploadFolder(List<Folder> folders, final int position)
    {

        try
        {
            // A one-second pause before every request, which spaces uploads in the chain at least
            // that far apart.
            Thread.sleep(1000);
        }
        catch ( InterruptedException e)
        {
            e.printStackTrace();
        }

        Log.d("AddFolderListWorker","AddFolderListWorker" + " doWork Called");
        String token = getInputData().getString("TOKEN");

        //Connecting to api
        Retrofit retrofit = ApiProvider.getRetrofit();
        NoteService noteService = retrofit.create(NoteService.class);
        Call<FolderListResponse> call = noteService.createFolder("Bearer " + token, folders.get(position).name);
        call.enqueue(new Callback<FolderListResponse>() {
            @Override

                    public void onResponse(Call<FolderListResponse> call, Response<FolderListResponse> response) {
                        Log.v("AddFolderListWorker", "Success" + response.raw());
                        try {
                            // A null body throws here and is caught below, ending the run with
                            // failure.
                            List<Folder> tempList = response.body().folders;

                            if (tempList != null && tempList.size() > 0) {
                                    hasResults = true;
                                    Log.d("AddFolderListWorker", "LIST_SIZE:" + tempList.size());
                                    // Removing the uploaded folder before saving shrinks the
                                    // offline list by one per accepted upload. For example, with
                                    // three offline folders, two are saved back after the first
                                    // success and the next call again uses index 0.
                                    folders.remove(position);
                                    NoteRepository.saveFolders(folders, "OFFLINE");
                                    NoteRepository.saveFolders(tempList, "ONLINE");
                                    if(folders != null && folders.size() > 0){
                                        // The next upload runs on a new thread, so its sleep and
                                        // request stay off the callback thread; the latch stays
                                        // closed until the last folder is done.
                                        new Thread(() -> uploadFolder(folders, position)).start();
                                    } else {
                                        result = Result.success();
                                        latch.countDown();
                                    }

                            } else {
                                    // An empty reply ends the chain with success, and the current
                                    // folder is left in the offline list.
                                    result = Result.success();
                                    latch.countDown();
                                    Log.d("AddFolderListWorker", "Notelist Null Value!");
                            }
                        } catch (Exception e) {
                            hasResults = false;
                            // Failure tells WorkManager not to run this work again, unlike the
                            // retry set on transport errors.
                            result = Result.failure();
                            latch.countDown();
                            e.printStackTrace();
                        }


            }

            @Override
            public void onFailure(Call<FolderListResponse> call, Throwable t) {
                hasResults = false;
                // A transport or conversion error asks WorkManager to reschedule, and every folder
                // not yet accepted stays in the offline list.
                result = Result.retry();
                latch.countDown();
            }
        });



    }


}
