/*
 * Reads a JSON string of notes from the input data, parses it into notes, and builds one
 * DownloadWorker request per note. Each request carries that note's index and the whole JSON
 * string. All requests are handed to WorkManager in a single call, as a unique chain named "TAG"
 * with the APPEND policy. The worker then succeeds with an output of "Success". With no notes it
 * succeeds at once and enqueues nothing. Both branches count the latch down on this thread before
 * the await, so the wait returns at once.
 */
package ai.dradavio.alap.workers;

import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.model.note.Note;
import app.error.NoteRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class InitDownloadWorker extends Worker {

    public String fileContentList;
    public List<Note> fileEntries = new ArrayList<>();

    @Override
    public Result doWork() {
        CountDownLatch latch = new CountDownLatch(1);
        fileEntries = new ArrayList<>();
        fileContentList = getInputData().getString("FILECONTENTLIST_WORKER");//get json string
        Log.d("InitDownloadWorker","DATA_STRING"+fileContentList);
        fileEntries = NoteRepository.parseNotes(fileContentList);
        List<OneTimeWorkRequest> workRequestList = new ArrayList<>();
        // Starts as retry; each branch below replaces it with success before it is returned.
        final Result[] result = {new Result.Retry()};
        Data outputData = new Data(new HashMap<String, String>() {{
            put("FILECONTENTLIST_WORKER", "Success");
        }});
        Data.toByteArrayInternal(outputData);

        Log.d("InitDownloadWorker", "Download Worker doWork Called");
        if ((fileEntries != null) && (fileEntries.size() > 0)) {
            for(int i = 0; i < fileEntries.size(); i++) {
                Map<String, Object> values = new HashMap<>();
                // Every DownloadWorker gets the full JSON plus its own index. For example, three
                // notes yield requests with positions 0, 1 and 2, tagged "pos0P", "pos1P" and
                // "pos2P".
                values.put("position", i);
                values.put("FILECONTENTLIST_WORKER", fileContentList);
                Data data = new Data(values);
                Data.toByteArrayInternal(data);
                // An empty builder, so the download requests have no run conditions.
                Constraints constraints = new Constraints.Builder()
                        .build();

                WorkRequest request = new OneTimeWorkRequest.Builder(DownloadWorker.class)
                        .setConstraints(constraints)
                        .setInputData(data)
                        .addTag("pos" + i + "P")
                        .build();
                workRequestList.add((OneTimeWorkRequest) request);
                Log.d("InitDownloadWorker", "Position" + i);
                //for last
                if (fileEntries.size()-1==i) {
                    Log.d("InitDownloadWorker", "Count Down Stoped");
                    result[0] = new Result.Success(outputData);
                    Log.d("InitDownloadWorker", "Count Down Stoped Done");
                    // Runs once, on the last pass, when the list already holds every request.
                    // APPEND makes this chain run after any unfinished work already queued under
                    // the unique name "TAG".
                    WorkManager.getInstance(KothaApplication.getInstance()).beginUniqueWork("TAG", ExistingWorkPolicy.APPEND, workRequestList).enqueue();
                    result[0] =  new Result.Success(outputData);
                    latch.countDown();
                }
            }
        } else {
            result[0] = new Result.Success(outputData);
            latch.countDown();
        }

        try {
            // The count is already zero by here, so this does not block.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    public InitDownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context,workerParams);
        Log.d("InitDownloadWorker","DownloadWorker Initiated");
    }

    @Override
    public void onStopped() {
        Log.d("InitDownloadWorker", "DownloadWorker onStopped Called!");
    }
}
