/*
 * Fetches the user's notes with the "token" input as a bearer token and replaces the stored notes
 * with NoteRepository.mergeServerNotes applied to the server list. doWork blocks on a latch until
 * the Retrofit callback sets the result through a one-element array. Any response that arrives
 * ends in success, including a null list or an exception during handling, and only onFailure asks
 * for a retry.
 */
package ai.dradavio.alap.workers;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.ApiProvider;
import app.api.NoteService;
import app.error.NoteRepository;
import app.model.note.Note;
import app.model.note.NoteListResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetNoteListWorker extends Worker {

    /**
     * True once a non-null list has been received, and false after a handling exception or
     * failure.
     */
    public boolean succeeded=false;
    public GetNoteListWorker(Context context, WorkerParameters params) {
        super(context, params);
        List<Note> all = new ArrayList<>();
        Log.d("GetNoteListWorker","GetNoteListWorker Initiated");
    }

    @Override
    public Result doWork() {
        final CountDownLatch doneSignal = new CountDownLatch(1);
        final Result[] result = {Result.retry()};
        Log.d("GetNoteListWorker","GetNoteListWorker doWork Called");
        List<Note> noteList = new ArrayList<>();
        // Uses the lowercase key "token", unlike the folder worker's "TOKEN".
        String token= getInputData().getString("token");
        Call<NoteListResponse> call = ApiProvider.getRetrofit().create(NoteService.class).listNotes("Bearer "+token);
        call.enqueue(new Callback<NoteListResponse>() {
            @Override
            public void onResponse(Call<NoteListResponse> call, Response<NoteListResponse> response) {
                Log.v("GetNoteListWorker","Success"+response.raw());
                try {
                    List<Note> noteList = new ArrayList<>();
                    noteList=response.body().noteList;
                    // A null list succeeds with nothing stored. An empty but non-null list still
                    // goes through the merge and replace below.
                    if(noteList!=null){
                        GetNoteListWorker.this.succeeded =true;

                        Log.d("GetNoteListWorker","LIST_SIZE:"+noteList.size());
                        List<Note> saved_notes = new ArrayList<>();
                        // Counts the stored ONLINE and SHAREBY notes together, to compare that
                        // count with the server list size.
                        saved_notes.addAll(NoteRepository.getNotesByState("ONLINE"));
                        saved_notes.addAll(NoteRepository.getNotesByState("SHAREBY"));
                        if(saved_notes.size()>0) {
                            List<Note> fNoteList = new ArrayList<>();
                            // Every branch ends in replaceNotes with the merged server list. Only
                            // this branch catches exceptions from it itself; in the others they
                            // reach the outer catch, which still reports success.
                            if(saved_notes.size()==noteList.size()){
                                try {
                                    NoteRepository.replaceNotes(NoteRepository.mergeServerNotes(noteList));
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }else {
                                List<Note> fNotelist = new ArrayList<>();
                                NoteRepository.addNotesByState(fNotelist, "ONLINE");
                                NoteRepository.addNotesByState(fNotelist, "SHAREBY");
                                NoteRepository.replaceNotes(NoteRepository.mergeServerNotes(noteList));
                            }
                        }else{
                            List<Note> fNotelist = new ArrayList<>();
                            NoteRepository.addNotesByState(fNotelist, "ONLINE");
                            NoteRepository.addNotesByState(fNotelist, "SHAREBY");

                            NoteRepository.replaceNotes(NoteRepository.mergeServerNotes(noteList));
                        }
                        result[0] = Result.success();
                        doneSignal.countDown();
                    }else{
                        result[0] = Result.success();
                        doneSignal.countDown();
                        Log.d("GetNoteListWorker","Notelist Null Value!");
                    }


                } catch (Exception e) {
                    GetNoteListWorker.this.succeeded =false;
                    // A missing body or a repository error still gives success, so the job is not
                    // retried.
                    result[0] = Result.success();
                    doneSignal.countDown();
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(Call<NoteListResponse> call, Throwable throwable) {

                GetNoteListWorker.this.succeeded =false;
                // A transport failure leaves the job to be retried.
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
        Log.d("GetNoteListWorker","onStopped Called!");
    }
}
