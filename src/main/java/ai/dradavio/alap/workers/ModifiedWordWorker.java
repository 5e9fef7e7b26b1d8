/*
 * Uploads word edits saved offline. doWork reads a JSON list of words from the
 * "MODIFIED_WORD_OFFLINE" shared preferences entry, and uploadModifiedWords sends the words one at
 * a time through Retrofit. Each response removes the sent word, both from the list and through
 * NoteRepository, then starts the next upload. Meanwhile the worker thread waits on the latch. The
 * shared result field decides the outcome: success when the list empties, failure when handling a
 * response throws, and retry when a call fails outright.
 */
package ai.dradavio.alap.workers;

import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.ApiProvider;
import app.api.NoteService;
import app.model.AuthResponse;
import app.model.note.Word;
import app.error.NoteRepository;
import app.text.TranscriptListTypeToken3;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifiedWordWorker extends Worker {
    /**
     * Reflects only the latest callback: true after a handled response, false after an exception
     * or a failed call.
     */
    public boolean wordSaved;
    /**
     * A new latch is made on each doWork. A callback counts it down once to release the waiting
     * worker thread.
     */
    public CountDownLatch latch;
    /**
     * Written on callback threads and read by doWork only after the latch opens.
     */
    public Result result = new Result.Retry();

    public ModifiedWordWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context,workerParams);
        Log.d("ModifiedWordWorker","ModifiedWordWorker Initiated");
    }


    /**
     * Always sends the element at `position` and removes it on a response. With position 0 the
     * list drains from the front until it is empty. The one-second pause runs on whichever thread
     * calls this: the worker thread first, then a thread started from the callback.
     */
    public void uploadModifiedWords(List<Word> modifiedWords, int position){
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.d("ModifiedWordWorker","ModifiedWordWorker doWork Called");
        String token = getInputData().getString("TOKEN");//get token
            NoteService api = ApiProvider.getRetrofit().create(NoteService.class);
            Word modifiedWord = modifiedWords.get(position);
            // The token from the "TOKEN" input is sent with a "Bearer " prefix, along with the
            // word's note id, previous word id, text and timing.
            Call<AuthResponse> modifyWordResponse = api.modifyWords("Bearer " + token, modifiedWord.noteId,modifiedWord.prevWordId,modifiedWord.word,modifiedWord.startSecond,modifiedWord.durationSecond);
            modifyWordResponse.enqueue(new Callback<AuthResponse>() {
                @Override
                public void onResponse(@NotNull Call<AuthResponse> call, @NotNull Response<AuthResponse> response) {
                    Log.v("ModifiedWordWorker", "Success" + response.raw());
                    try{
                        // Any HTTP response counts as sent, whatever its status code, so the word
                        // is dropped locally and from the repository.
                        wordSaved = true;
                        modifiedWords.remove(position);
                        NoteRepository.removeSentWord(modifiedWord);
                        // The latch stays up while words remain, so doWork keeps waiting until the
                        // last word has had a response.
                        if ((modifiedWords != null) && (modifiedWords.size() > 0)) {
                            new Thread(() -> uploadModifiedWords(modifiedWords, position)).start();
                        }else{//when reach the end of list finish worker
                            result = Result.success();
                            latch.countDown();
                        }

                    }catch (Exception e){
                        // If removing or restarting throws, the run ends as failure and any words
                        // still in the list are not sent in this run.
                        wordSaved = false;
                        result = Result.failure();
                        latch.countDown();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(@NotNull Call<AuthResponse> call, @NotNull Throwable t) {
                    // No response at all: the run ends as retry and the remaining words are not
                    // sent.
                    wordSaved = false;
                    result = new Result.Retry();
                    latch.countDown();
                }
            });
    }


    @NonNull
    @Override
    public Result doWork() {
        latch = new CountDownLatch(1);
        result = new Result.Retry();

        List<Word> t = new ArrayList<>();
        Gson gson = new Gson();//convert json string to list

        SharedPreferences sharedpreferences = KothaApplication.getInstance().getSharedPreferences("MODIFIED_WORD_OFFLINE", Context.MODE_PRIVATE);
        // Defaults to an empty string when nothing is stored, which the check below skips.
        String modifiedWordString = sharedpreferences.getString("MODIFIED_WORD_OFFLINE", "");
        System.out.println(modifiedWordString+"---");
        if (modifiedWordString != null && !modifiedWordString.isEmpty() && modifiedWordString != "") {
            // Gson needs this type to build the List<Word> from the stored JSON.
            Type listType = new TranscriptListTypeToken3().getType();
            List<Word> gsonData = gson.fromJson(modifiedWordString, listType);
            // Copied into t, which uploadModifiedWords shrinks as each word is sent.
            for (Word word : gsonData) {
                t.add(word);
            }
        }
        Log.d("Utils","getting modified words!");


        if ((t != null) && (t.size() > 0)) {
            uploadModifiedWords(t,0);
        }else{
            Log.d("ModifiedWordWorker","No modified word Found");
            // Nothing to send: the latch opens before the await and the run succeeds.
            latch.countDown();
            result = Result.success();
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
        Log.d("ModifiedWordWorker", "onStopped Called!");
    }
}
