/*
 * Uploads one offline recording in the background. It reads "TOKEN" and "position" from the input
 * data and sends the note's file as an "audio/wav" part, with the title, dates and words JSON as
 * text parts. It passes the server's note to NoteRepository.saveUploadedNote, which removes the
 * offline entry and stores the note in TEMP_NOTE. A network failure asks WorkManager to run it
 * again.
 */
package ai.dradavio.alap.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;

import app.api.ApiProvider;
import app.api.NoteService;
import app.error.NoteRepository;
import app.model.note.Note;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads the OFFLINE note at input "position" (audio, title, dates, words) with the "TOKEN", moves
 * the server's note into the user notes and answers its index there as "position".
 */
public class UploadWorker extends Worker {

    public UploadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        Log.d("UploadWorker", "UploadWorker Initiated");
    }

    @Override
    public Result doWork() {
        String token = getInputData().getString("TOKEN");
        // An index into NOTE_OFFLINE as stored when the work runs. It defaults to 0, and a value
        // past the list's end makes get throw.
        int position = getInputData().getInt("position", 0);
        Note note = NoteRepository.getNotes("OFFLINE").get(position);
        File audio = new File(note.localPath);
        MediaType text = MediaType.parse("text/plain");
        try {
            // execute() blocks on the worker's background thread, so no callback is needed, and
            // only IOException from the transport reaches the catch below.
            Note uploaded = ApiProvider.getRetrofit().create(NoteService.class).uploadNote("Bearer " + token,
                    MultipartBody.Part.createFormData("audio", audio.getName(),
                            RequestBody.create(MediaType.parse("audio/wav"), audio)),
                    RequestBody.create(text, note.title), RequestBody.create(text, note.createdAt),
                    RequestBody.create(text, note.updatedAt),
                    RequestBody.create(text, new Gson().toJson(note.words))).execute().body();
            // The offline entry is removed only after an answer arrives. A retried run therefore
            // still finds the note at the same position.
            int index = NoteRepository.saveUploadedNote(position, uploaded);
            return Result.success(new Data.Builder().putInt("position", index).build());
        } catch (IOException e) {
            Log.e("UploadWorker", "upload failed, will retry", e);
            return Result.retry();
        }
    }
}
